/** The room value chosen in a list of values (SetValueCommand mode 2). */
public final class RoomSettings {
  public static short selectedValue;
}
