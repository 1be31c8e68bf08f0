/** The layout values as ItemRowScreen names them: copies of the ItemScreen statics, set with them (Display2.refreshLayout). */
public final class ScreenConfig {
  /**
   * 1 until the layout is refreshed.
   */
  public static int scale = 1;
  public static byte smallFontHeight;

  private ScreenConfig() {
  }
}
