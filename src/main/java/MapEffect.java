import javax.microedition.lcdui.Graphics;

/**
 * Short-lived map animation that takes itself out of its layer's list when done.
 */
public final class MapEffect extends MapObject
{
	// offset position relative to fighter position
	public short offsetX, offsetY = 0;
	
	// id of the fighter the effect follows while on layer 0
	public int fighterId;
	
	// defines which layer effect is located at
	public byte layer;
	
	private byte frame;

	public short effectId;

	// what the object is (6: an effect)
	public byte objectType;

	// position on the map (map pixels) where the effect is drawn
	public int posX, posY;
	

	public MapEffect()
	{
		offsetX = 0;
		objectType = 6;
		frame = 0;
	}

	/**
	 * Advances one frame. Removes the effect after the last frame, or at once if its animation is
	 * missing.
	 */
	public final void tick()
	{
		SpriteAnimation animation;
		if ((animation = AnimationRegistry.getAnimation(effectId)) != null) {
			frame++;
			if (frame < animation.frames.length)
				return;
		}

		removeFromWorld();  // selfdestruction
	}
	
	public final void draw(Graphics g)
	{
		// Effects are hidden while the menu screen is in transition.
		if (Display2.transitionTimer > 0 && Display2.currentScreen == MenuScreen.getInstance())
			return;
		
		SpriteAnimation animation;
		
		if ((animation = AnimationRegistry.getAnimation(effectId)) == null)
			return;
		
		// Layer 0 follows a fighter. If that fighter is gone, the effect removes itself.
		if (layer == 0) {
			Fighter fighter;
			
			if ((fighter = FighterHelper.getFighter(fighterId)) == null) {
				removeFromWorld();
				return;
			}
			
			posX = fighter.x + offsetX;
			posY = fighter.y + offsetY;
		}
		
		animation.draw(g, posX, posY, frame);
	}
	
	private void removeFromWorld()
	{
		// A layer outside 0 to 3 matches no list, so nothing is removed.
		switch (layer) {
			case 0: FighterHelper.effectLayer0.removeElement(this); break;
			case 1: FighterHelper.effectLayer1.removeElement(this); break;
			case 2: FighterHelper.effectLayer2.removeElement(this); break;
			case 3: FighterHelper.effectLayer3.removeElement(this); break;
		}
	}

	/** The map's per-frame hooks (the world screen calls them): the effect's own tick and draw. */
	public final void update()
	{
		// An animation id of -1 means there is no art. A ring is shown instead for 12 frames.
		if (AnimationRegistry.getAnimation(effectId).id == -1) {
			// no art for this effect: a plain ring that grows for 12 frames
			if (++frame > 12)
				removeFromWorld();
			return;
		}
		tick();
	}

	public final void paint(Graphics g)
	{
		if (AnimationRegistry.getAnimation(effectId).id != -1) {
			draw(g);
			return;
		}
		if (layer == 0) {
			Fighter fighter;
			if ((fighter = FighterHelper.getFighter(fighterId)) == null)
				return;
			posX = fighter.x + offsetX;
			posY = fighter.y + offsetY;
		}
		int s = ItemScreen.scale;
		// The radius is (4 + 2*frame)*scale, drawn as an ellipse half as tall as it is wide.
		// Example: frame 12 at scale 2 gives r 56 and a 112x56 ring. The colour alternates every 2
		// frames.
		int r = (4 + frame * 2) * s;
		g.setColor(frame % 4 < 2 ? 0xFFF080 : 0xFFFFFF);
		g.drawArc(posX * s - r, posY * s - r / 2, r * 2, r, 0, 360);
	}
}
