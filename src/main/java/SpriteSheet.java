import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprite sheet utility.
 * Splits a vertical-strip image into frames for animation.
 */
public final class SpriteSheet {
    public Image image;
    public int tileWidth;
    public int tileHeight;
    public int frameCount;
    public int columns;

    public SpriteSheet(Image image, int frameWidth, int frameHeight) {
        this.image = image;
        this.tileWidth = frameWidth;
        this.tileHeight = frameHeight;
        this.frameCount = frameWidth <= image.getWidth() ? image.getHeight() / frameHeight : 0;
        this.columns = image.getWidth() / frameWidth;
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
            g.drawRegion(image, 0, frame * tileHeight, tileWidth, tileHeight, flip, x, y, anchor);
        }
    }

    /**
     * Draw a specific frame with default anchor.
     */
    public final void drawSprite(int frame, int x, int y, int flip, Graphics g) {
        if (frame >= 0 && frame < frameCount) g.drawRegion(image, 0, frame * tileHeight, tileWidth, tileHeight, flip, x, y, 0);
    }

    /**
     * Draw a frame of the strip at (x,y) with a flip and anchor 0.
     */
    public final void drawTile(int frame, int x, int y, int flip, Graphics g) {
        if (frame >= 0 && frame < frameCount) {
            g.drawRegion(image, 0, frame * tileHeight, tileWidth, tileHeight, flip, x, y, 0);
        }
    }

    /**
     * Draw the tile at the given column and row with the given anchor.
     */
    public final void drawCell(int row, int column, int x, int y, int anchor, Graphics g) {
        if (row >= 0 && row < frameCount && column >= 0 && column < columns) {
            g.drawRegion(image, column * tileWidth, row * tileHeight, tileWidth, tileHeight, 0, x, y, anchor);
        }
    }
}
