/**
 * Something placed at a point: a map label (NameTag, at map pixels x, y) or a text entry of a panel
 * (ScrollingLabel). tileSpan: how many animation steps a map label's bobbing takes.
 */
public abstract class PositionedBase extends MapObject {
  public int x;
  public int y;
  public int tileSpan;
  /** Position of a map label (NameTag), in map pixels. */
  public int tileX;
  public int tileY;

  /** The per-frame hook of the map: a label's own step is tick(). */
  public void update() {
    tick();
  }

  public void tick() {
  }
}
