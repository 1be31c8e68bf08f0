import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprite sheet utility.
 * Splits a vertical-strip image into frames for animation.
 */
public final class SpriteSheet {
    public Image image;
    public int frameWidth;
    public int frameHeight;
    public int frameCount;

    public SpriteSheet(Image image, int frameWidth, int frameHeight) {
        this.image = image;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        this.frameCount = image.getHeight() / frameHeight;
    }

    /**
     * Loads an image and derives the frame count from its height.
     */
    public static SpriteSheet load(String name, int frameWidth, int frameHeight) {
        return new SpriteSheet(ResourceLoader.loadImage(name), frameWidth, frameHeight);
    }

    /**
     * Draw a specific frame with flip and anchor.
     */
    public final void drawFrame(int frame, int x, int y, int flip, int anchor, Graphics g) {
        if (frame >= 0 && frame < frameCount) {
            g.drawRegion(image, 0, frame * frameHeight, frameWidth, frameHeight, flip, x, y, anchor);
        }
    }

    /**
     * Draw a specific frame with default anchor.
     */
    public final void drawFrameDefault(int frame, int x, int y, int flip, Graphics g) {
        g.drawRegion(image, 0, frame * frameHeight, frameWidth, frameHeight, flip, x, y, 0);
    }

    /**
     * Draw the tile at the given column and row at (x,y) with anchor 0.
     */
    public final void drawTile(int frame, int row, int x, int y, Graphics g) {
        if (frame >= 0 && frame < frameCount) {
            g.drawRegion(image, frame * frameWidth, row * frameHeight, frameWidth, frameHeight, 0, x, y, 0);
        }
    }

    /**
     * Draw the tile at the given column and row with the given anchor.
     */
    public final void drawTileWithFlag(int frame, int row, int x, int y, int anchor, Graphics g) {
        if (frame >= 0 && frame < frameCount) {
            g.drawRegion(image, frame * frameWidth, row * frameHeight, frameWidth, frameHeight, 0, x, y, anchor);
        }
    }
}
