/*
 * Describes one rectangle of a sprite sheet and draws it unflipped at a point with a given anchor.
 */
import javax.microedition.lcdui.Graphics;

public final class SpriteFrame {
   public short id;
   public short sheetId;
   public short srcX;
   public short srcY;
   public short width;
   public short height;

   public final void paint(Graphics g, int x, int y, int anchor) {
      // The source rectangle is multiplied by the screen scale. For example, a width of 16 at
      // scale 2 copies 32 pixels.
      int scaledX = this.srcX * ItemScreen.scale;
      int scaledY = this.srcY * ItemScreen.scale;
      int scaledWidth = this.width * ItemScreen.scale;
      int scaledHeight = this.height * ItemScreen.scale;
      g.drawRegion(AnimationRegistry.getSheet(this.sheetId).bitmap, scaledX, scaledY, scaledWidth, scaledHeight, 0, x, y, anchor);
   }

   /** Draws the frame at (x, y) with the anchor (as paint: AnimationRegistry.icons are frames). */
   public final void draw(Graphics g, int x, int y, int anchor) {
      this.paint(g, x, y, anchor);
   }
}
