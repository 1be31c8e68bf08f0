/** The game value chosen in a list of values (SetValueCommand, other modes). */
public final class GameSettings {
  public static short selectedValue;
}
