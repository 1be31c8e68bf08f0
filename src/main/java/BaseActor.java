/**
 * A sprite that moves towards a target point: a gem or an effect of the match board (x, y,
 * targetX, targetY, moving, turnRate, marked) or a tile of a map group (ownerId: who holds it, 0 free).
 */
public abstract class BaseActor extends MapObject {
  /** The drawing scale as the map's sprites name it: copies of ItemScreen.scale (WorldScreen sets them each frame). */
  public static int zoom = 1;
  public static int tileSize = 1;
  /** Position of a map tile actor (MapConfig's tile groups). */
  public int posX;
  public int posY;
  public int x;
  public int y;
  public int ownerId;
  public byte moving;
  public short turnRate;
  public boolean marked;
}
