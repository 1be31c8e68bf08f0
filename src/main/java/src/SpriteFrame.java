import javax.microedition.lcdui.Graphics;

public final class SpriteFrame {
   public short id;
   public short sheetId;
   public short srcX;
   public short srcY;
   public short width;
   public short height;

   public final void draw(Graphics g, int x, int y, int anchor) {
      int scaledX = this.srcX * ItemScreen.scale;
      int scaledY = this.srcY * ItemScreen.scale;
      int scaledWidth = this.width * ItemScreen.scale;
      int scaledHeight = this.height * ItemScreen.scale;
      g.drawRegion(AnimationRegistry.getSheet((int)this.sheetId).image, scaledX, scaledY, scaledWidth, scaledHeight, 0, x, y, anchor);
   }
}
