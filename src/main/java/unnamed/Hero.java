/*
 * Drives the player character. A four-state machine in update walks the sprite between numbered
 * layers of the GameScreen, moving sideways to a crossing point and then vertically, until it
 * stands at its target's x on the target's layer; it then releases the target to the Controller.
 * Two hand slots, leftTarget and rightTarget, hold carried items. Filling or clearing a slot adds
 * or removes a matching carry frame in the shared static composites, and setState picks the carry
 * or plain animation set depending on whether either slot is filled. loadFrames must run before
 * any Hero is built, because the constructor passes idleAnims to the superclass.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Hero
extends AnimatedSprite
{
	  // state: 0 idle, 1 choose next move towards target, 2 moving, 3 target reached
	  // frameIndex: 0 left, 1 right, 2 up, 3 down
	  
		private static final int MOVEMENT_SPEED = 4;
	    
		/**
		 * Assigned only through setState, which keeps the frames array in step with it; only state
		 * 2 selects walking animations.
		 */
		public int state;
		private GameScreen map;
		/**
		 * Holds the animation frame at which the last step was taken. update moves only when
		 * walkFrames[frameIndex].frameAt(elapsed) changes, so walking speed follows the walk
		 * animation's frame rate rather than the update rate.
		 */
		public int lastStepFrame = -1;
		public TrackedNode target;
		/**
		 * This is the waypoint of the current leg, set in state 1 and approached in state 2. Each
		 * leg changes only x or only y.
		 */
		private int targetX;
		private int targetY;
		/**
		 * pendingIndex is the layer the hero stands on, or -1 during a vertical leg. prevIndex is
		 * the layer above it (lower number) and nextIndex the layer below.
		 */
		public int nextIndex;
		public int prevIndex;
		public int pendingIndex;
		/**
		 * Shared by every Hero, so one instance's attached carry frames show on all of them.
		 */
		public static AnimComposite[] walkAnims = new AnimComposite[4];
		public static AnimComposite[] idleAnims = new AnimComposite[4];
		public static FrameAnimation[] walkFrames = new FrameAnimation[4];
		public static FrameAnimation capRight;
		public static FrameAnimation capLeft;
		public static FrameAnimation rootBackRight;
		public static FrameAnimation rootBackLeft;
		public static FrameAnimation rootVeinRight;
		public static FrameAnimation rootVeinLeft;
		public static FrameAnimation waterRight;
		public static FrameAnimation waterLeft;
		public static AnimComposite[] walkCarryAnims = new AnimComposite[4];
		public static AnimComposite[] idleCarryAnims = new AnimComposite[4];
		public static FrameAnimation[] carryFrames = new FrameAnimation[4];
		public IntHolder leftTarget;
		public IntHolder rightTarget;
		/**
		 * Records which carry frame each slot added. The field is static, so the value left by one
		 * Hero is what another Hero's setLeftTarget(null) removes.
		 */
		private static FrameAnimation leftAttachFrame;
		private static FrameAnimation rightAttachFrame;
		private Controller controller;

	  /**
	   * Loads frames.
	   * @param loader ResourceLoader
	   */
	  public final static void loadFrames(ResourceLoader loader)
	  {
	    // The frames in walkFrames are wrapped in walkAnims below. update reads walkFrames for
	    // step timing even while a carry set is being drawn.
	    walkFrames[0] = loader.getAnimation("hero_left");
	    walkFrames[1] = loader.getAnimation("hero_right");
	    walkFrames[2] = loader.getAnimation("hero_up");
	    walkFrames[3] = loader.getAnimation("hero_down");
	    
	    carryFrames[0] = loader.getAnimation("hero_left_c");
	    carryFrames[1] = loader.getAnimation("hero_right_c");
	    carryFrames[2] = loader.getAnimation("hero_up_c");
	    carryFrames[3] = loader.getAnimation("hero_down_c");


	    walkAnims[0] = new AnimComposite(new FrameAnimation[]{walkFrames[0]});
	    walkAnims[1] = new AnimComposite(new FrameAnimation[]{walkFrames[1]});
	    walkAnims[2] = new AnimComposite(new FrameAnimation[]{walkFrames[2]});
	    walkAnims[3] = new AnimComposite(new FrameAnimation[]{walkFrames[3]});

	    walkCarryAnims[0] = new AnimComposite(new FrameAnimation[]{carryFrames[0]});
	    walkCarryAnims[1] = new AnimComposite(new FrameAnimation[]{carryFrames[1]});
	    walkCarryAnims[2] = new AnimComposite(new FrameAnimation[]{carryFrames[2]});
	    walkCarryAnims[3] = new AnimComposite(new FrameAnimation[]{carryFrames[3]});

	    idleAnims[0] = new AnimComposite(new FrameAnimation[]{loader.getAnimation("hero_left_stay")});
	    idleAnims[1] = new AnimComposite(new FrameAnimation[]{loader.getAnimation("hero_right_stay")});
	    idleAnims[2] = new AnimComposite(new FrameAnimation[]{loader.getAnimation("hero_up_stay")});
	    idleAnims[3] = new AnimComposite(new FrameAnimation[]{loader.getAnimation("hero_down_stay")});

	    idleCarryAnims[0] = new AnimComposite(new FrameAnimation[]{loader.getAnimation("hero_left_stay_c")});
	    idleCarryAnims[1] = new AnimComposite(new FrameAnimation[]{loader.getAnimation("hero_right_stay_c")});
	    idleCarryAnims[2] = new AnimComposite(new FrameAnimation[]{loader.getAnimation("hero_up_stay_c")});
	    idleCarryAnims[3] = new AnimComposite(new FrameAnimation[]{loader.getAnimation("hero_down_stay_c")});

	    capRight = loader.getAnimation("hero_cap_r");
	    capLeft = loader.getAnimation("hero_cap_l");
	    rootBackRight = loader.getAnimation("hero_root_b_r");
	    rootBackLeft = loader.getAnimation("hero_root_b_l");
	    rootVeinRight = loader.getAnimation("hero_root_v_r");
	    rootVeinLeft = loader.getAnimation("hero_root_v_l");
	    waterRight = loader.getAnimation("hero_water_r");
	    waterLeft = loader.getAnimation("hero_water_l");
	  }  
	  
	  /**
	   * Constructor.
	   * @param map GameScreen
	   */
	  public Hero(GameScreen map, Controller controller)
	  {
	    // With both slots still null here, setState(0) selects the plain idle set.
	    super(idleAnims);
	    setState(0);
	    this.map = map;
	    this.pendingIndex = -1;
	    frameIndex = 3;
	    
	    // Clearing both slots also strips whatever carry frames the static attach fields recorded,
	    // even if another Hero added them.
	    this.setLeftTarget(null);
	    this.setRightTarget(null);
	    
	    this.controller = controller;
	  }

	  /**
	   * @param time long
	   */
	  public final void update(long time)
	  {
	    super.update(time);

	    
	    // Sprite steps
	    switch (state)
	    {
		    case 0 : return;
		    case 1 : 
		    	// A non-negative pendingIndex means the hero is on that layer; the branches below
		    	// compare it with the target's layer.
		    	if (pendingIndex >= 0)
		    	{
		    		// When the target is on the same layer, the hero walks sideways to the
		    		// target's posX, or finishes facing down if it is already there.
		    		if (target.owner.layer == pendingIndex)
		    		{
		    			targetX = target.owner.posX;
		    		    
		    			if (targetX == x)
		    			{
		    				setState(3);
		    				frameIndex = 3;
		    				return;
		    			}
		    			
		    			targetY = y;
		    			
		    			if (targetX < x) 	    
		    				frameIndex = 0;
		    			else
		                    frameIndex = 1;
		    			
		    			setState(2);
		    			
		    			return;
		    		}
		            
		            // When the target is on a lower-numbered layer, the hero climbs using the up
		            // frame.
		            if (target.owner.layer < pendingIndex)
		            {
		            	// Going from layer 1 to layer 0 is a straight climb with no crossing
		            	// lookup.
		            	if (pendingIndex == 1)
		            	{
		            		targetX = x;
		            		targetY = map.getLayerCount(0);
		            	    
		            	    setState(2);

		            	    // The layer being left is kept as nextIndex and pendingIndex becomes
		            	    // -1. This lets the arrival branch in state 2 tell which layer was
		            	    // reached.
		            	    this.nextIndex = this.pendingIndex;
		            	    this.pendingIndex = -1;
		            	    frameIndex = 2;
		            	    
		            	    return;
		            	}
		            	
		            	// Asks for the crossing x toward the layer above. If the hero is already
		            	// at it, the hero climbs; otherwise it walks sideways first, and state 1
		            	// runs again on arrival with pendingIndex unchanged.
		            	targetX = map.getLayerValue(pendingIndex - 1, x);
		            	
		            	if (targetX == x)
		            	{
		            	    targetY = map.getLayerCount(pendingIndex - 1);
		            	    setState(2);

		            	    this.nextIndex = this.pendingIndex;
		            	    this.pendingIndex = -1;
		            	    frameIndex = 2;
		            	    
		            	    return;
		            	}
		            	
		    			targetY = y;
		    			
		    			if (targetX < x) 	    
		    				frameIndex = 0;
		    			else
		                    frameIndex = 1;
		    			
		    			setState(2);
		            	
		            	return;
		            }
		            else
		            	if (pendingIndex == 0)
		            	{
		            		targetX = x;
		            		targetY = map.getLayerCount(1);
		            		setState(2);
		            		
		            		this.prevIndex = this.pendingIndex;
		             	    this.pendingIndex = -1;
		             	    frameIndex = 3;
		            		
		            		return;
		            	}

		            	// Going down, the crossing is looked up with pendingIndex itself; going
		            	// up, it uses pendingIndex - 1.
		            	targetX = map.getLayerValue(pendingIndex, x);
		            	
		            	if (targetX == x)
		            	{
		            	    targetY = map.getLayerCount(pendingIndex + 1);
		            	    setState(2);
		            		
		            		this.prevIndex = this.pendingIndex;
		             	    this.pendingIndex = -1;
		             	    frameIndex = 3;
		             	    
		             	    return;
		            	}
		            	
		    			targetY = y;
		    			
		    			if (targetX < x) 	    
		    				frameIndex = 0;
		    			else
		                    frameIndex = 1;
		    			
		    			setState(2);
		            	
		            	return;
		    	}
		    	
		    	// This point is reached when a target is set during a vertical leg. The hero keeps
		    	// its x and heads for the layer above if the target is on prevIndex or higher,
		    	// otherwise for the layer below.
		    	targetX = x;
		    	    
		    	if (target.owner.layer <= this.prevIndex)
		    	{
		    	    targetY = map.getLayerCount(this.prevIndex);
		    	    frameIndex = 2;
		    	}
		    	else
		    	{
		    	    targetY = map.getLayerCount(this.nextIndex);
		    	    frameIndex = 3;
		    	}
		    	
		    	setState(2);
		    	
		    	return;
		    case 2 : 
		    	int frame = walkFrames[frameIndex].frameAt(elapsed);
		    	
		    	// move one step per animation frame
	    	    if (lastStepFrame == frame)
	    	    	return;
	
	    	    lastStepFrame = frame;
	    	    
	    	    int x1, y1;
	    	    
	    	    x1 = x;
	    	    y1 = y;
	    	    
	    	    // Moves up to MOVEMENT_SPEED on each axis, then snaps when close. For example, x
	    	    // 10 with targetX 13 steps to 14, which is less than 4 away, so x becomes 13.
	    	    if (x1 < targetX)
	    	    {
	    	    	x1 += MOVEMENT_SPEED;
	    	    }
	    	    else
	    	    {
	    	    	if (x1 > targetX)
	    	    	{
	    	    		x1 -= MOVEMENT_SPEED;
	    	    	}
	    	    }
	    	    
	    	    if (y1 < targetY)
	    	    {
	    	    	y1 += MOVEMENT_SPEED;
	    	    }
	    	    else
	    	    {
	    	    	if (y1 > targetY)
	    	    	{
	    	    		y1 -= MOVEMENT_SPEED;
	    	    	}
	    	    }

	    	    if(GameScreen.absDifference(x1, targetX) < MOVEMENT_SPEED)
	    	    {
	    	    	x1 = targetX;
	    	    }
	    	    
	    	    if(GameScreen.absDifference(y1, targetY) < MOVEMENT_SPEED)
	    	    {
	    	    	y1 = targetY;
	    	    } 
	    	    
	    	    setPosition(x1, y1);
	
	    	    // Arrival returns to state 1, which chooses the next leg or enters state 3.
	    	    if ((x1 == targetX) && (y1 == targetY))
	    	    {
	    	    	setState(1);
	    	    	
	    	    	// pendingIndex is negative only after a vertical leg, so the reached Y shows
	    	    	// the direction taken. For example, on layer 3 (prev 2, next 4), a climb to
	    	    	// layer 2's Y sets pendingIndex 2, prevIndex 1 and nextIndex 3.
	    	    	if (pendingIndex < 0)
	    	    	{
	    	    		if (targetY == map.getLayerCount(prevIndex))
	    	    		{
	    	    			{
	    	    				this.pendingIndex = prevIndex;
	    	    				prevIndex--;
	    	    			}
	    	    		}
	    	    		else
	    	    		{
	    	    			{
	    	    				this.pendingIndex = nextIndex;
	    	    				nextIndex++;
	    	    			}
	    	    		}
	    	    	}
	    	    }
	    	    
	    	    return;
	    	// Hands the target back to the controller before clearing it, then goes idle.
	    	case 3 :
	    		if (target != null) controller.release(target);
	    		target = null;
	    		setState(0);
	    		return;
	    	default : return;
	    }
	  }

	  /**
	   * @param g Graphics
	   */
	  public final void render(Graphics g)
	  {
		  super.render(g);
	  }

	  /**
	   * @param owner ItemGroup
	   */
	  public final void onMoveEvent(ItemGroup owner)
	  {
		  	// Puts the hero on the owner's layer and derives both neighbouring layer indices from
		  	// it.
		  	this.setPosition(owner.posX, map.getLayerCount(owner.layer));
		  	this.pendingIndex = owner.layer;
		  	this.prevIndex = this.pendingIndex - 1;
		  	this.nextIndex = this.pendingIndex + 1;

		  	frameIndex = 3;
	  }
 
	/**
	 * The frames array is chosen only here, so a slot filled mid-walk changes the drawn set only
	 * at the next setState call.
	 */
	public final void setState(int state)
	{
		this.state = state;
		if (state == 2)
		{
			if (this.rightTarget != null || this.leftTarget != null)
				this.frames = walkCarryAnims;
			else
				this.frames = walkAnims;
		}
		else
		{
			if (this.rightTarget != null || this.leftTarget != null)
				this.frames = idleCarryAnims;
			else
				this.frames = idleAnims;
		}
	}
	
	/**
	 * A slot whose value is 1 counts as a detour.
	 */
	public final boolean isDetoured()
	{
    	if ((this.leftTarget != null) && 
    			this.leftTarget.value == 1)
    		return true;

    	if ((this.rightTarget != null)&& 
    			this.rightTarget.value == 1)
    		return true;

    	return false;
	}

	/**
	 * Value-0 slots are read as RenderEntry; they count only while their item's state is not 5.
	 */
	public final boolean hasActiveTarget()
	{
    	if ((this.leftTarget != null) && 
    			this.leftTarget.value == 0)
    	{
    	    if ( !(((RenderEntry)this.leftTarget).item.state == 5) )
	    		return true;
    	}

    	if ((this.rightTarget != null)&&
    			this.rightTarget.value == 0)
    	{
    	    if ( !(((RenderEntry)this.rightTarget).item.state == 5) )
	    		return true;
    	}

    	return false;
	}

	/**
	 * Compares the item by identity, and only in value-0 slots.
	 */
	public final boolean isTargeting(ActorBehavior item)
	{
    	if ((this.leftTarget != null) && 
    			this.leftTarget.value == 0)
    	{
    	    if ( ((RenderEntry)this.leftTarget).item == item )
	    		return true;
    	}

    	if ((this.rightTarget != null)&&
    			this.rightTarget.value == 0)
    	{
    	    if ( ((RenderEntry)this.rightTarget).item == item)
	    		return true;
    	}

    	return false;
	}

	/**
	 * Value-2 slots are read as StateEvent and their behavior is compared by identity.
	 */
	public final boolean isHolding(ActorBehavior obj)
	{
    	if ((this.leftTarget != null) && 
    			this.leftTarget.value == 2)
    	{
    	    if ( ((StateEvent)this.leftTarget).behavior == obj )
	    		return true;
    	}

    	if ((this.rightTarget != null)&&
    			this.rightTarget.value == 2)
    	{
    	    if ( ((StateEvent)this.rightTarget).behavior == obj)
	    		return true;
    	}

    	return false;
	}

	/**
	 * Returns true while at least one slot is empty.
	 */
	public final boolean isFree()
	{
		if ((this.leftTarget != null) && (this.rightTarget != null))
			return false;
		
		return true;
	}

	/**
	 * A null target leaves the current state as it is.
	 */
	public final void setTarget(TrackedNode target)
	{
		this.target = target;
		if (target != null)
			this.setState(1);
	}

	/**
	 * The left slot is filled first. If both slots are full, the argument is dropped.
	 */
	public final void attachTarget(IntHolder target)
	{
		if (this.leftTarget == null)
			this.setLeftTarget(target);
		else
			if (this.rightTarget == null)
				this.setRightTarget(target);
	}

	
	/**
	 * Prints a stack trace when walkCarryAnims[0] already holds 3 or more entries, but adds the
	 * frame anyway. These composites were built from arrays, so their offsets stay null and the
	 * 0,0 offsets are not stored.
	 */
	public final void setCarryFrame(FrameAnimation anim)
	{
	    if (walkCarryAnims[0].size() >= 3)
	    	new Exception("sdf").printStackTrace();
	    walkCarryAnims[0].addFrame(anim, 0, 0);
	    walkCarryAnims[1].addFrame(anim, 0, 0);
	    walkCarryAnims[2].addFrame(anim, 0, 0);
	    walkCarryAnims[3].addFrame(anim, 0, 0);

	    idleCarryAnims[0].addFrame(anim, 0, 0);
	    idleCarryAnims[1].addFrame(anim, 0, 0);
	    idleCarryAnims[2].addFrame(anim, 0, 0);
	    idleCarryAnims[3].addFrame(anim, 0, 0);
	}

	/**
	 * Each shared composite drops the matching entry, together with its offsets if it has any.
	 */
	public final void removeCarryFrame(FrameAnimation anim)
	{
	    walkCarryAnims[0].removeFrame(anim);
	    walkCarryAnims[1].removeFrame(anim);
	    walkCarryAnims[2].removeFrame(anim);
	    walkCarryAnims[3].removeFrame(anim);
	    
	    idleCarryAnims[0].removeFrame(anim);
	    idleCarryAnims[1].removeFrame(anim);
	    idleCarryAnims[2].removeFrame(anim);
	    idleCarryAnims[3].removeFrame(anim);
	}
	
	/**
	 * Value 0 attaches the cap, 2 the water, and 1 a root frame. Any other value attaches nothing
	 * and leaves rightAttachFrame as it was. Only a null argument removes a frame.
	 */
	public final void setRightTarget(IntHolder state)
	{
		this.rightTarget = state;
	    if (this.rightTarget == null)
	    {
	    	this.removeCarryFrame(rightAttachFrame);
	    	rightAttachFrame = null;
	    	return;
	    }

	    if (this.rightTarget.value == 0)
	    {
	    	this.setCarryFrame(capRight);
	    	rightAttachFrame = capRight;
	    }

	    if (this.rightTarget.value == 2)
	    {
	    	this.setCarryFrame(waterRight);
	    	rightAttachFrame = waterRight;
	    }
	    
	    if (this.rightTarget.value == 1)
	    {
	    	// Value-1 slots are read as Lane; variant 0 selects the back root and any other
	    	// variant the vein root.
	    	Lane connection = (Lane)this.rightTarget;
	    	if (connection.variant == 0)
	    	{
	    		this.setCarryFrame(rootBackRight);
		    	rightAttachFrame = rootBackRight;
	    	}
	    	else
	    	{
	    		this.setCarryFrame(rootVeinRight);
		    	rightAttachFrame = rootVeinRight;
	    	}
	    }
	}

	/**
	 * Mirrors setRightTarget for the left slot and uses the left-facing frames.
	 */
	public final void setLeftTarget(IntHolder state)
	{
		this.leftTarget = state;
	    if (this.leftTarget == null)
	    {
	    	this.removeCarryFrame(leftAttachFrame);
	    	leftAttachFrame = null;
	    	return;
	    }

	    if (this.leftTarget.value == 0)
	    {
	    	this.setCarryFrame(capLeft);
	    	leftAttachFrame = capLeft;
	    }

	    if (this.leftTarget.value == 2)
	    {
	    	this.setCarryFrame(waterLeft);
	    	leftAttachFrame = waterLeft;
	    }
	    
	    if (this.leftTarget.value == 1)
	    {
	    	Lane connection = (Lane)this.leftTarget;
	    	if (connection.variant == 0)
	    	{
	    		this.setCarryFrame(rootBackLeft);
		    	leftAttachFrame = rootBackLeft;
	    	}
	    	else
	    	{
	    		this.setCarryFrame(rootVeinLeft);
		    	leftAttachFrame = rootVeinLeft;
	    	}
	    }
	}
}
