/** A skill of a player, as the server lists it in a character frame (51): its id. */
public final class Skill {
  public short id;

  public Skill(short id) {
    this.id = id;
  }
}
