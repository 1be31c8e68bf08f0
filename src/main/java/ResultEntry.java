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

  public final void draw(Graphics g, int x, int y) {
    this.fighter.draw(g, x + Menu.iconSize / 2, y + Menu.iconSize - 2, false);
  }

  public final void update() {
    Menu.addInfoLine(this.fighter.name + (this.status == 0 ? " - no catch" : " - caught it"));
    Menu.addInfoLine("Place: " + this.place + "  Score: " + this.score);
    Menu.addInfoLine("Time: " + this.duration + " s");
  }
}
