/**
 * Where TextScreen places an image of its text: the image's key (id), its alignment code in x
 * (0 left, 1 centre, 2 right), its top y, its anchor in w and its height in extra.
 */
public final class ImagePlacement {
  public int id;

  public int x;

  public int y;

  public int w;

  public int extra;

  public ImagePlacement(int id, int x, int y, int w) {
    this.id = id;
    this.x = x;
    this.y = y;
    this.w = w;
  }
}
