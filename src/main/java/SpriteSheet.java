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
    /** The frame size under the names the popup list uses (ListPopup), and the frames in a row. */
    public int tileWidth;
    public int tileHeight;
    public int columns;

    public SpriteSheet(Image image, int frameWidth, int frameHeight) {
        this.image = image;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        // Frames are stacked vertically, and leftover rows at the bottom are ignored. For example,
        // 100 high with frameHeight 32 gives 3 frames.
        this.frameCount = image.getHeight() / frameHeight;
        this.tileWidth = frameWidth;
        this.tileHeight = frameHeight;
        // The number of frames across one row, used by drawTileWithFlag and drawCell.
        this.columns = image.getWidth() / frameWidth;
        if (frameWidth > image.getWidth()) {
            this.frameCount = 0; // the art is smaller than the frame: nothing to draw
        }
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
        // Frames outside 0..frameCount-1 are skipped without drawing. Frame 2 at height 16 reads
        // from source y 32.
        if (frame >= 0 && frame < frameCount) {
            g.drawRegion(image, 0, frame * frameHeight, frameWidth, frameHeight, flip, x, y, anchor);
        }
    }

    /**
     * Draw a specific frame with default anchor.
     */
    public final void drawFrameDefault(int frame, int x, int y, int flip, Graphics g) {
        // The frame isn't range-checked here; the caller must keep it within 0..frameCount-1.
        g.drawRegion(image, 0, frame * frameHeight, frameWidth, frameHeight, flip, x, y, 0);
    }

    /**
     * Draw a frame of the strip at (x,y) with a flip and anchor 0.
     */
    public final void drawTile(int frame, int x, int y, int flip, Graphics g) {
        if (frame >= 0 && frame < frameCount) {
            g.drawRegion(image, 0, frame * frameHeight, frameWidth, frameHeight, flip, x, y, 0);
        }
    }

    /**
     * Draw the tile at the given column and row with the given anchor.
     */
    public final void drawTileWithFlag(int frame, int row, int x, int y, int anchor, Graphics g) {
        // frame picks the column and row picks the strip row; both must be in range or nothing is
        // drawn.
        if (frame >= 0 && frame < columns && row >= 0 && row < frameCount) {
            g.drawRegion(image, frame * frameWidth, row * frameHeight, frameWidth, frameHeight, 0, x, y, anchor);
        }
    }

    /**
     * Draw a frame of the strip at (x,y) with a flip and anchor 0 (as drawTile).
     */
    public final void drawSprite(int frame, int x, int y, int flip, Graphics g) {
        drawTile(frame, x, y, flip, g);
    }

    /**
     * Draw a frame with flip and anchor (as drawFrame).
     */
    public final void drawSprite(int frame, int x, int y, int flip, int anchor, Graphics g) {
        drawFrame(frame, x, y, flip, anchor, g);
    }

    /**
     * Draw the icon with this frame number with flip and anchor (as drawFrame).
     */
    public final void drawIcon(int frame, int x, int y, int flip, int anchor, Graphics g) {
        drawFrame(frame, x, y, flip, anchor, g);
    }

    /**
     * Draw the cell at the given row and column (columns cells a row) with the given anchor.
     */
    public final void drawCell(int row, int column, int x, int y, int anchor, Graphics g) {
        // Same cell as drawTileWithFlag, with row given first.
        if (row >= 0 && row < frameCount && column >= 0 && column < columns) {
            g.drawRegion(image, column * frameWidth, row * frameHeight, frameWidth, frameHeight, 0, x, y, anchor);
        }
    }
}
