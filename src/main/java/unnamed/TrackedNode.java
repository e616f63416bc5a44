/*
 * Node holding a position, an owning ItemGroup, a parent node, a visibility flag, active and dirty
 * flags, and a reference counter. It starts active and clean with a count of zero, and retain and
 * release adjust the counter without bounds.
 */
package unnamed;

public final class TrackedNode
{
  public int x;
  public int y;
  public ItemGroup owner;
  public TrackedNode parent;
  public boolean visible;
  public boolean active;
  public boolean dirty;
  public int refCount;
  
  public TrackedNode(final int x, final int y, final ItemGroup owner, final TrackedNode parent, final boolean visible) {
    this.x = x;
    this.y = y;
    this.owner = owner;
    this.parent = parent;
    this.visible = visible;
    this.active = true;
    this.dirty = false;
    this.refCount = 0;
  }
  
  public final void retain() {
    ++this.refCount;
  }
  
  public final void release() {
    --this.refCount;
  }
}
