/**
 * A character standing on the map (a player or an NPC): an id, a name and a position in map
 * pixels (unscaled, 24 per tile).
 */
public abstract class Actor extends MapObject {
  /** Facing used when nothing asks for another one: 1 looks left, 0 looks right. */
  public static final byte defaultFacing = 1;

  public int id;

  public String name = "";

  public int x;

  public int y;

  public byte facing = defaultFacing;
}
