import javax.microedition.lcdui.Image;

/**
 * An image of the registries known by id (AnimationRegistry.getRegion / getSheet / getAnimation): the
 * picture and its size. id is -1 when no art was found for the id asked for; the image is then a blank one.
 */
public class ImageRegion {
  public short id = -1;

  public Image image;

  public int width;

  public int height;

  public ImageRegion(int id, Image image) {
    this.id = (short) id;
    this.image = image;
    this.width = image.getWidth();
    this.height = image.getHeight();
  }
}
