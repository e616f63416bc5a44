package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Compositing class for animations.
 */
public final class AnimComposite
{
  /** Names of the animations to load.*/
  public Vector names = new Vector();
  /**
   * Drawn in order, so later entries paint on top.
   */
  public Vector anims = new Vector();

  /** Offsets (x, y pairs) of the animations.*/
  public Vector offsets = null;

  /** Longest duration among the animations.*/
  public int maxDuration;

  /**
   * Constructor.
   * @param composite String
   */
  public AnimComposite(String composite)
  {
  }

  public AnimComposite(FrameAnimation[] animated)
  {
	for(int i = 0; i < animated.length; i++ )
	  this.anims.addElement(animated[i]);
	
    maxDuration = 0;
    for (int i = 0; i < anims.size(); i++)
    {
      FrameAnimation anim = (FrameAnimation)anims.elementAt(i);
      if (anim != null)
        if (anim.totalLength > maxDuration) maxDuration = anim.totalLength;
    }
  }

  /**
   * Add One animation.
   *
   * @param name
   * @param offsetx
   * @param offsety
   */
  public final void addAnim(String name, int offsetx, int offsety)
  {
    names.addElement(name);
    if (offsets == null) offsets = new Vector();

    offsets.addElement(new Integer(offsetx));
    offsets.addElement(new Integer(offsety));
  }

  /**
   * Load animations.
   */
  public final void load(ResourceLoader loader)
  {
    for (int i = 0; i < names.size(); i++)
      anims.addElement(loader.getAnimation((String) names.elementAt(i)));

    maxDuration = 0;
    FrameAnimation anim;
    for (int i = 0; i < anims.size(); i++)
    {
      anim = (FrameAnimation) anims.elementAt(i);
      if (anim == null)
      {
        Debug.log("AnimComposite: anims[i] is null, i = " + i);
        continue;
      }
      if (anim.totalLength > maxDuration) maxDuration = anim.totalLength;
    }
  }

  /**
   * Draw it.
   *
   * @param g Graphics
   * @param elapsed
   * @param x
   * @param y
   */
  public final void paint(Graphics g, long elapsed, int x, int y)
  {
    FrameAnimation anim;
    int offx, offy;
    for (int i = 0; i < anims.size(); i++)
    {
      anim = (FrameAnimation) anims.elementAt(i);
      // load keeps an unresolved name as null, and it draws nothing
      if (anim == null) continue;
      // no offset by default
      offx = 0;
      offy = 0;
      // apply offset if present
      if (offsets != null)
      {
        // Offsets hold x,y pairs, so entry i uses slots 2i and 2i+1 and must stay in step with
        // anims.
        offx = ( (Integer) offsets.elementAt(i * 2)).intValue();
        offy = ( (Integer) offsets.elementAt(i * 2 + 1)).intValue();
      }

      // visible is set only for the draw, leaving shared Animations hidden elsewhere.
      anim.visible = true;
      anim.draw(g, elapsed, x + offx, y + offy);
      anim.visible = false;
    }
  }

  public final FrameAnimation getAnim(int index)
  {
    return (FrameAnimation) anims.elementAt(index);
  }
  
  public final void addFrame(FrameAnimation anim, int offx, int offy)
  {
	  anims.addElement(anim);
	  if (offsets != null)
	  {
		  offsets.addElement(new Integer(offx));
		  offsets.addElement(new Integer(offy));
	  }
  }

  public final void removeFrame(FrameAnimation anim)
  {
	  // Index is taken before removal so the matching offset pair can go too; the second removal
	  // hits the shifted y slot.
	  int index = anims.indexOf(anim);
	  if (anims.removeElement(anim) == true)
		  if (offsets != null)
		  {
			  offsets.removeElementAt(index * 2);
			  offsets.removeElementAt(index * 2);
		  }
  }
 

  public final int size()
  {
	  return anims.size();
  }
  

}
