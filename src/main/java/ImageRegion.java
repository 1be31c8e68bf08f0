import javax.microedition.lcdui.Image;

/**
 * An image of the registries known by id (AnimationRegistry.getRegion / getSheet / getAnimation): the
 * picture and its size. id is -1 when no art was found for the id asked for; the image is then a blank one.
 * Both are set once: index is the id and bitmap the image under the names some callers use.
 */
public class ImageRegion {
  public short id = -1;

  /** The id as the equipment panel names it (EquipSlotPanel): the same value. */
  public short index = -1;

  public Image image;

  /** The picture as the pets name it (MonsterSprite): the same image. */
  public Image bitmap;

  public int width;

  public int height;

  public ImageRegion(int id, Image image) {
    this.id = this.index = (short) id;
    this.image = this.bitmap = image;
    this.width = image.getWidth();
    this.height = image.getHeight();
  }
}
