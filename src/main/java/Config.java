/** The layout values as TextScreen names them: copies of the ItemScreen statics, set with them (Display2.refreshLayout). */
public final class Config {
  public static int scale = 1;
  public static byte smallFontHeight;
  public static byte mainFontHeight;
  public static byte labelFontHeight;
  public static int screenWidthUnit;

  private Config() {
  }
}
