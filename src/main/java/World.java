/** The map object the local player has targeted (tapped or walked up to): a Fighter or an Npc. */
public final class World {
  public static Actor target;

  private World() {
  }
}
