import javax.microedition.lcdui.Graphics;

/**
 * What a fishing line brings up (a definition of the registry, AnimationRegistry.get(id)): its name and
 * icon. The world screen registers the catches (ids 1..6) that frames 84 and 85 name.
 */
public final class Catch extends Army {
  /** The sprite frame of its icon (AnimationRegistry.frames). */
  public int iconFrame;

  public Catch(int id, String name, int iconFrame) {
    // The icon frame also serves as Army's iconId, so draw() paints it.
    super(id, name, iconFrame);
    this.iconFrame = iconFrame;
  }

  /** Draws the catch over a player, its name under the icon. */
  public final void drawAt(Graphics g, int x, int y, int anchor) {
    this.draw(g, x, y, anchor);
    g.setColor(0xFFFFFF);
    // The name is drawn in white, centred on x, with its top at the anchor point.
    g.drawString(this.name, x, y, Graphics.HCENTER | Graphics.TOP);
  }
}
