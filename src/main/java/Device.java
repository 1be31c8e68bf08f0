/** What the phone is like: wide is a landscape screen (set by Display2's layout). */
public final class Device {
  public static boolean wide = false;

  private Device() {
  }
}
