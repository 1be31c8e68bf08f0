/** Margins, in tiles, that the map keeps free at its left and right edges when placing units. */
public final class MapLayout {
  public static int leftMargin = 2;

  public static int rightMargin = 8;

  private MapLayout() {
  }
}
