/** The layout values as TextScreen names them: copies of the ItemScreen statics, set with them (Display2.refreshLayout). */
public final class Config {
  public static int scale = 1;
  public static byte softKeyLeft;
  public static byte fontStyle;
  public static byte gameMode;
  public static int screenWidthUnit;

  private Config() {
  }
}
