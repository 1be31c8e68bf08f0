import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Cache of the item and map images the screens draw by id: an item image is the strip /item/id.png, a map
 * sprite the strip /sprite/id.png (see SpriteAnimation). A sprite's frames[state][step] is the cell shown
 * in that action state at that step; a sprite strip of n cells runs through its n cells in every state.
 * Missing art comes back with id -1 (drawn as nothing). reset() forgets everything (on leaving the game).
 */
public final class Lookup {
  /** States and steps a sprite answers for (Bat indexes frames[actionState][animIndex]). */
  private static final int STATES = 8;

  private static final int STEPS = 8;

  private static Hashtable images = new Hashtable();

  private static Hashtable sprites = new Hashtable();

  private Lookup() {
  }

  /** The item image with this id. */
  public static SpriteAnimation getImage(int id) {
    Integer key = new Integer(id);
    SpriteAnimation image = (SpriteAnimation) images.get(key);
    if (image == null) {
      image = load("/item/", id);
      images.put(key, image);
    }
    return image;
  }

  /** Draws the item image with this id (its first cell). */
  public static void drawImage(Graphics g, int id, int x, int y, int anchor) {
    getImage(id).draw(g, 0, x, y, anchor);
  }

  /** Draws the item image with this id as an icon (its first cell). */
  public static void drawIcon(Graphics g, int id, int x, int y, int anchor) {
    drawImage(g, id, x, y, anchor);
  }

  /** The map sprite with this id. */
  public static SpriteAnimation getSprite(int id) {
    Integer key = new Integer(id);
    SpriteAnimation sprite = (SpriteAnimation) sprites.get(key);
    if (sprite == null) {
      sprite = load("/sprite/", id);
      int cells = Math.max(1, sprite.cellCount());
      sprite.frames = new byte[STATES][STEPS];
      for (int state = 0; state < STATES; state++) {
        for (int step = 0; step < STEPS; step++) {
          sprite.frames[state][step] = (byte) (step % cells);
        }
      }
      sprites.put(key, sprite);
    }
    return sprite;
  }

  public static void reset() {
    images.clear();
    sprites.clear();
  }

  private static SpriteAnimation load(String folder, int id) {
    Image image = ResourceLoader.read(folder + id + ".png");
    return image != null ? new SpriteAnimation(id, image) : new SpriteAnimation(-1, ResourceLoader.blank(1, 1));
  }
}
