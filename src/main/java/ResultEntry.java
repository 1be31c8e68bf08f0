import javax.microedition.lcdui.Graphics;

/**
 * An entry of the fishing result panel (frame 88): who fished, the place and status of the catch,
 * the score and the time it took. Focused, it fills the panel's info lines.
 */
final class ResultEntry extends MenuItem {
  private final Fighter fighter;
  private final byte place;
  private final byte status;
  private final int score;
  private final short duration;

  ResultEntry(Fighter fighter, byte place, byte status, int score, short duration) {
    super(fighter.name, 0);
    this.fighter = fighter;
    this.place = place;
    this.status = status;
    this.score = score;
    this.duration = duration;
  }

  /** Menu shows a lone result as a whole panel: the fisher, then the lines of update(). */
  public final void draw(Graphics g, int x, int y) {
    // The fisher stands centred in the icon cell; the lines start 4 px below it, one line height
    // plus 2 apart.
    this.fighter.draw(g, x + Menu.iconSize / 2, y + Menu.iconSize - 2, false);
    String[] lines = this.lines();
    for (int i = 0; i < lines.length; ++i) {
      Display2.font.drawText(g, lines[i], x, y + Menu.iconSize + 4 + i * (Display2.font.getLineHeight() + 2), Graphics.TOP | Graphics.LEFT);
    }
  }

  public final void update() {
    String[] lines = this.lines();
    for (int i = 0; i < lines.length; ++i) {
      // Four lines are always added; the fish line is empty when nothing was caught.
      Menu.addInfoLine(lines[i]);
    }
  }

  /** status: the catch's id (AnimationRegistry, a Catch), 0 for none. */
  private String[] lines() {
    // status 0 means no catch and skips the lookup; any other value is a catch id.
    Army fish = this.status == 0 ? null : AnimationRegistry.get((short)this.status);
    return new String[] {this.fighter.name + (this.status == 0 ? " - no catch" : " - caught it"), fish == null ? "" : fish.name,
        "Place: " + this.place + "  Score: " + this.score, "Time: " + this.duration + " s"};
  }
}
