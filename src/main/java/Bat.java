/*
 * A map creature that moves on a 24-pixel grid and draws a growing ring beside itself. Each update
 * re-anchors and grows the ring, picks the animation frame, and sometimes starts an eight-tick
 * flash that lifts the sprite, then hands over to MapEntity.update. paint draws the ring after the
 * sprite. The placement methods only set destination, and moveBy turns a step request into a
 * velocity or a stop.
 */
import javax.microedition.lcdui.Graphics;

public final class Bat extends MapEntity {
	public static int baseSpeed = 5;
	 private byte flashTimer;
	 private Bubble flashBox;
	  
	 public Bat(int id, byte entityType) {
		 super(id, entityType);
		    category = 7;
		    groupIndex = 1;
		    status = 0;
		    // An x of -10 marks the ring as not yet placed, so the first update moves it beside
		    // the creature.
		    flashBox = new Bubble(-10, 0, MathUtil.random(8));
	  }
	  
	  public final void update() {
	    // The ring is re-anchored when its size reaches 6. It sits 3 pixels right of the creature
	    // at level 2 when facing is 0, and 3 pixels left in every other case.
	    if (flashBox.size == 6 || flashBox.x == -10) { flashBox.x = posX + (level == 2 && facing == 0 ? 3 : -3); flashBox.y = posY + 2; }

	    flashBox.size++;
	    // The ring restarts after 17*(3-level) ticks, which is 34 at level 1 and 17 at level 2. It
	    // is held at 0 during a flash, and paint shows only sizes below 16.
	    if (flashBox.size > 17 * (3 - level) || flashTimer > 0) flashBox.size = 0;
	    
	    frame = Lookup.getSprite(spriteId).frames[actionState][animIndex];

	    if (MathUtil.random(100) == 2 && flashTimer <= 0 && actionState == 0) flashTimer = 8;

	    if (flashTimer > 0) { 
	    	// As the timer counts down, the frame steps from 2 to 4: a timer of 8 gives 2, 5 gives
	    	// 3 and 2 gives 4. offsetY then lifts the sprite by 5 to 9 pixels. For example, a
	    	// timer of 8 drops to 7, giving 4-3+5 = 6 and so an offset of -6.
	    	frame = (byte)(2 - flashTimer / 3 + 2); flashTimer--;
	      offsetY = flashTimer;
	      if (offsetY >= 4) offsetY = (byte)(4 - flashTimer % 4);
	      offsetY += 5;
	      offsetY = (byte)(-offsetY); } else {
	      offsetY = 0;
	    }
	    super.update();
	  }
	  
	  public final void paint(Graphics g) {
	    super.paint(g);
	    if (flashBox.size < 16) {
	      g.setColor(Rope.colors[FighterHelper.colorIndex]);
	      // Draws an ellipse as wide as the ring size and half as tall, centred on the ring point
	      // and scaled by Viewport.scale.
	      g.drawRoundRect((flashBox.x - flashBox.size / 2) * Viewport.scale, (flashBox.y - flashBox.size / 4) * Viewport.scale, flashBox.size * Viewport.scale, flashBox.size / 2 * Viewport.scale, flashBox.size * Viewport.scale, flashBox.size * Viewport.scale);
	    }
	  }
	  
	  public final void placeAtStart()
	  {
	    destination = new Bubble();
	    // The start cell is a random column from the origin and one of two rows, offset 12 pixels
	    // down. Position, base and destination are set equal, so the creature starts at rest.
	    int bx = MapConfig.origin.x + MathUtil.random(MapConfig.columns - 1) * 24;
	    destination.x =bx;
	    baseX = bx;
	    posX = bx;
	    int by = MapConfig.origin.y + 12 + MathUtil.random(2) * 24;
	    destination.y = by;
	    baseY = by;
	    posY = by;
	    new StringBuffer("777777777777777777777: ").append(posX).append(posY);
	  }
	  
	  public final void randomizePosition()
	  {
	    // Picks a new destination on the same grid, shifted 30 pixels right and one column
	    // narrower. The current position is left as it is, so the creature walks there.
	    destination = new Bubble(MapConfig.origin.x + 30 + MathUtil.random(MapConfig.columns - 2) * 24, MapConfig.origin.y + 12 + MathUtil.random(2) * 24);
	  }
	  
	  public final void placeNear(Bubble anchor) {
	    // The destination lands within about 10 pixels of the anchor on each axis.
	    destination = new Bubble(anchor.x - 10 + MathUtil.random(20), anchor.y - 10 + MathUtil.random(20));
	  }
	  
	  public final boolean moveBy(int dx, int dy) {
		if (actionState == -1) {
			this.velX = 0;
			this.velY = 0;
	    	return true;
	    }
	    else if (actionState == 0 || actionState == 1) {
	    	// States 0 and 1 accept a step and set state 1. If the target cell is blocked, the
	    	// creature stops and the method returns true.
	    	actionState = 1;
	    	if (FighterHelper.isBlocked(baseX + dx, baseY + dy)) {
	    		velX = 0;
	    		velY = 0;
	    		return true;
	    	}
	    
	    	// Each non-zero axis gets full speed in its direction. An axis with a zero delta keeps
	    	// its previous velocity. Returning false means the step was taken.
	    	if (dx != 0) { if (dx > 0) { velX = speed; } else { velX = -speed; } }
	    
	    	if (dy != 0) { if (dy > 0) { velY = speed; } else { velY = -speed; } }
	    
	    	return false;
	    } 
	    else
	    {
	    	velX = 0;
	    	velY = 0;
	    	return true;
	    }
	  }
	  
	  public final SpriteActor pickFreeTile()
	  {
	    // Only one random tile from group groupIndex is tried. null means that tile was blocked or
	    // already owned, so the caller has to try again.
	    SpriteActor s = (SpriteActor)MapConfig.tileGroups[groupIndex].elementAt(MathUtil.random(MapConfig.tileGroups[groupIndex].size()));
	    if (!FighterHelper.isBlocked(s.posX, s.posY) && s.ownerId == 0) return s;
	    return null;
	  }
	}
