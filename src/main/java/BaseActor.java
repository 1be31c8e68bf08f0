/**
 * A sprite that moves towards a target point: a gem or an effect of the match board (x, y,
 * targetX, targetY, moving, turnRate, marked) or a tile of a map group (ownerId: who holds it, 0 free).
 */
public abstract class BaseActor extends MapObject {
  public int x;
  public int y;
  public int ownerId;
  public byte moving;
  public short turnRate;
  public boolean marked;
}
