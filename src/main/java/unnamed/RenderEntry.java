/*
 * IntHolder that starts at zero and also carries one ActorBehavior item.
 */
package unnamed;

public final class RenderEntry extends IntHolder
{
    public ActorBehavior item;
    
    public RenderEntry(final ActorBehavior item) {
        super(0);
        this.item = item;
    }
}
