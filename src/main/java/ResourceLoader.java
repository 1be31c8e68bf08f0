import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Loads the images of a resource pack. A pack is a folder of PNG files on the class path
 * (src/main/resources/&lt;pack&gt;/&lt;name&gt;.png): init(pack) opens it, loadImage(name) reads one image from it,
 * dispose() closes it. Images are also looked up at the top of the class path, so a loose image
 * can be loaded without a pack. A missing image is reported and replaced by a blank one.
 */
public final class ResourceLoader {
  /** Folder of the open pack ("/main/"), or null. */
  private static String folder;

  private ResourceLoader() {
  }

  public static void init(String pack) {
    folder = "/" + pack + "/";
  }

  public static Image loadImage(String name) {
    String file = name.endsWith(".png") ? name : name + ".png";
    if (folder != null) {
      Image image = read(folder + file);
      if (image != null) {
        return image;
      }
    }
    Image image = read("/" + file);
    if (image != null) {
      return image;
    }
    System.out.println("ResourceLoader: no image " + file + " in " + folder);
    return blank(1, 1);
  }

  public static void dispose() {
    folder = null;
  }

  /** The image at a class-path location, or null when there is none. */
  static Image read(String path) {
    try {
      return Image.createImage(path);
    } catch (IOException e) {
      return null;
    } catch (RuntimeException e) {
      return null;
    }
  }

  /** A fully transparent image of the given size (stands in for missing art). */
  static Image blank(int width, int height) {
    if (width < 1) {
      width = 1;
    }
    if (height < 1) {
      height = 1;
    }
    return Image.createRGBImage(new int[width * height], width, height, true);
  }
}
