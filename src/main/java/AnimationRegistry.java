import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Registry of what the screens draw by id, and of the definitions (Army) items, units and body parts are
 * drawn from.
 * - Sprite frames (frames[id], also the icons): frame id is cell (id % 64) of sheet (id / 64), cells of
 *   16x16 in 8 columns; sheet n is the image /sheets/n.png (scaled art: 128 * ItemScreen.scale square).
 * - Images by id (getRegion): /img/id.png. Animations by id (getAnimation): the strip /anim/id.png
 *   (/anim/id@2.png at scale 2).
 * - Definitions: registered with register(Army), looked up by id.
 * Art that is not on the class path comes back with id -1 and a blank image, so callers skip or draw nothing.
 */
public final class AnimationRegistry {
  private static final int CELL = 16;

  private static final int CELLS_PER_SHEET = 64;

  private static final int FRAME_COUNT = 1024;

  /** Sprite frames by frame id. */
  public static SpriteFrame[] frames = new SpriteFrame[FRAME_COUNT];

  /** Item icons by sprite index: the same frames. */
  public static SpriteFrame[] icons = frames;

  private static Hashtable sheets = new Hashtable();

  private static Hashtable regions = new Hashtable();

  private static Hashtable animations = new Hashtable();

  /** Army definitions by id (Integer). */
  private static Hashtable armies = new Hashtable();

  static {
    for (int i = 0; i < FRAME_COUNT; i++) {
      SpriteFrame frame = new SpriteFrame();
      frame.id = (short) i;
      frame.sheetId = (short) (i / CELLS_PER_SHEET);
      frame.srcX = (short) (i % 8 * CELL);
      frame.srcY = (short) (i % CELLS_PER_SHEET / 8 * CELL);
      frame.width = CELL;
      frame.height = CELL;
      frames[i] = frame;
    }
  }

  private AnimationRegistry() {
  }

  /** Forgets the loaded art (sheets, images, animations) so that it is read again when next drawn. */
  public static void reload() {
    sheets.clear();
    regions.clear();
    animations.clear();
  }

  // ---- sprite frames and icons

  /** The frame with this id, or null when there is none. */
  public static SpriteFrame find(int frameId) {
    return frameId >= 0 && frameId < FRAME_COUNT ? frames[frameId] : null;
  }

  /** The frame with this id (frame 0 when there is none). */
  public static SpriteFrame getFrame(int frameId) {
    SpriteFrame frame = find(frameId);
    return frame != null ? frame : frames[0];
  }

  /** Draws the frame (icon) with this id; nothing for an unknown id. */
  public static void drawIcon(Graphics g, int frameId, int x, int y, int anchor) {
    SpriteFrame frame = find(frameId);
    if (frame != null) {
      frame.draw(g, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
    }
  }

  /** The sheet image with this id (a blank sheet when it is not on the class path). */
  public static ImageRegion getSheet(int sheetId) {
    Integer key = new Integer(sheetId);
    ImageRegion sheet = (ImageRegion) sheets.get(key);
    if (sheet == null) {
      Image image = ResourceLoader.read("/sheets/" + sheetId + ".png");
      if (image != null) {
        sheet = new ImageRegion(sheetId, image);
      } else {
        int size = 8 * CELL * Math.max(1, ItemScreen.scale);
        sheet = new ImageRegion(-1, ResourceLoader.blank(size, size));
      }
      sheets.put(key, sheet);
    }
    return sheet;
  }

  // ---- images and animations

  /** The image with this id (id -1 when there is none). */
  public static ImageRegion getRegion(int imageId) {
    Integer key = new Integer(imageId);
    ImageRegion region = (ImageRegion) regions.get(key);
    if (region == null) {
      Image image = ResourceLoader.read("/img/" + imageId + ".png");
      region = image != null ? new ImageRegion(imageId, image) : new ImageRegion(-1, ResourceLoader.blank(1, 1));
      regions.put(key, region);
    }
    return region;
  }

  /**
   * The animation with this id (id -1 and imageId -1 when there is none). Its strip is drawn in pixels of
   * the screen's scale, so at scale 2 it is read from /anim/id@2.png (and there is none without that file).
   */
  public static Animation getAnimation(int animationId) {
    Integer key = new Integer(animationId);
    Animation animation = (Animation) animations.get(key);
    if (animation == null) {
      int scale = ItemScreen.scale;
      Image image = ResourceLoader.read("/anim/" + animationId + (scale > 1 ? "@" + scale : "") + ".png");
      animation = image != null ? new Animation(animationId, image) : new Animation(-1, ResourceLoader.blank(1, 1));
      animations.put(key, animation);
    }
    return animation;
  }

  /** Draws the animation with this id at the step the clock is at (10 steps a second). */
  public static void drawAnimation(Graphics g, int animationId, int x, int y, int anchor) {
    Animation animation = getAnimation(animationId);
    animation.draw(g, (int) (System.currentTimeMillis() / 100L % 1000L), x, y, anchor);
  }

  // ---- definitions

  /** Adds or replaces a definition (by its id). */
  public static void register(Army army) {
    armies.put(new Integer(army.id), army);
  }

  /** The definition with this id, or null. */
  public static Army get(int id) {
    return (Army) armies.get(new Integer(id));
  }

  /** The definition with this id, or an empty one (typeId -1) when none is registered. */
  public static Army lookup(int id) {
    Army army = get(id);
    if (army == null) {
      army = new Army(id, "", 0);
      army.typeId = -1;
    }
    return army;
  }

  /** The army with this id, or an empty one (typeId -1). */
  public static Army getArmy(int id) {
    return lookup(id);
  }

  /** The body part of this kind with this id, or a part with no offsets when none is registered. */
  public static Army find(int id, int kind) {
    Army army = get(id);
    if (army != null && army.kind == kind) {
      return army;
    }
    ArmyDetail part = new ArmyDetail();
    part.id = id;
    part.kind = kind;
    part.typeId = -1;
    part.frameIds = new short[16];
    part.offsetX = new short[16];
    part.offsetY = new short[16];
    return part;
  }

  /** Title line of an army: its name. */
  public static String getArmyTitle(Army army) {
    return army.name;
  }

  /** Detail line of an army: attack / defence. */
  public static String getArmyDetail(Army army) {
    return army.stats[0] + "/" + army.stats[1];
  }

  /** Description of a definition: its name. */
  public static String describe(Army army) {
    return army.name;
  }

  /** The stat shown for a definition: its first stat. */
  public static String describeStat(Army army) {
    return String.valueOf(army.stats[0]);
  }

  /** Whether a tier needs no unlocking (tier 0). */
  public static boolean isUnlocked(int tier) {
    return tier <= 0;
  }
}
