import javax.microedition.lcdui.Graphics;

/** A non-player character on the map; choosing it asks the server to interact (Actions.interact(npcId)). */
public final class Npc extends Actor {
  public int npcId;

  public Npc(int npcId, String name, int x, int y) {
    this.kind = 5;
    this.npcId = npcId;
    // id holds the negated npc id, while npcId keeps it as given.
    this.id = -npcId;
    this.name = name;
    this.x = x;
    this.y = y;
  }

  public final void paint(Graphics g) {
    int s = ItemScreen.scale;
    g.setColor(0x6A4A9A);
    // Map units times scale: at scale 2 and y 100 the body's top is at pixel 156.
    g.fillRoundRect((x - 6) * s, (y - 22) * s, 12 * s, 22 * s, 6 * s, 6 * s);
    g.setColor(0xF2D2B0);
    g.fillArc((x - 5) * s, (y - 31) * s, 10 * s, 10 * s, 0, 360);
    g.setColor(0xFFFF80);
    g.drawString(name, x * s, (y - 33) * s, Graphics.HCENTER | Graphics.BOTTOM);
  }
}
