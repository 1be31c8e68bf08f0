/** Starting values of a match player. startVelocity: the opponent's bar speed at the start of a match. */
public final class FighterDefaults {
  public static int startVelocity = -4;

  private FighterDefaults() {
  }
}
