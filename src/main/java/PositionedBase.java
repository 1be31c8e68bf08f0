/**
 * Something placed at a point: a map label (NameTag, at map pixels x, y) or a text entry of a panel
 * (ScrollingLabel). tileSpan: how many animation steps a map label's bobbing takes.
 */
public abstract class PositionedBase extends MapObject {
  public int x;
  public int y;
  public int tileSpan;
}
