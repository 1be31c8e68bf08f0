/*
 * A short-lived text, optionally with an icon, that floats at a point over the game. One
 * constructor builds a signed number such as +5 or -3, shown with an image or an item icon. The
 * other builds a styled message. update first counts down a start delay, then ages the text and
 * moves it, removing it from Display2.floatingTexts once its age passes 40. paint draws nothing
 * until the delay has run out.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FloatingText {
   private String text = "";
   private int x;
   private int y;
   private int age;
   private int delay;
   private boolean isMessage = false;
   private Image icon;
   /**
    * This is the vertical step per tick, and both constructors set it to -1.
    */
   private byte velocity;
   private byte style = -1;
   private short itemIconId = -1;
   private short animationIconId = -1;

   public FloatingText(int x, int y, int value, Image icon, int delay, int itemIconId) {
      this.delay = delay;
      this.velocity = -1;
      this.x = x;
      this.y = y;
      // Positive values get a leading plus, while negatives already carry their minus. Zero shows
      // no text at all, so only the icon appears.
      if(value > 0) {
         this.text = "+";
      }

      this.text = (new StringBuffer()).append(this.text).append(value).toString();
      if(value == 0) {
         this.text = "";
      }

      this.icon = icon;
      this.isMessage = false;
      this.style = -1;
      this.itemIconId = (short)itemIconId;
      this.animationIconId = -1;
   }

   public FloatingText(int x, int y, String text, int style, int delay) {
      this.delay = delay;
      this.velocity = -1;
      this.x = x;
      this.y = y;
      this.text = text;
      this.age = 0;
      this.isMessage = true;
      this.style = (byte)style;
      this.itemIconId = -1;
      this.animationIconId = -1;
   }

   public final void update() {
      if(this.delay > 0) {
         --this.delay;
      } else {
         ++this.age;
         // At age 41 the text drops its image and leaves the shared list, but this call still goes
         // on to move it once more.
         if(this.age > 40) {
            this.icon = null;
            Display2.floatingTexts.removeElement(this);
         }

         // jump up briefly, then drift
         if(this.age < 3) {
            // With velocity -1, ages 1 and 2 add 2 to y. From age 3 on, y falls by 1 each tick.
            this.y += -2 * this.velocity;
         } else {
            this.y += this.velocity;
         }

      }
   }

   public final void paint(Graphics g) {
      if(Display2.currentScreen == OverlayScreen.instance) {
         Display2.paintBackground(g);
      }

      if(this.delay <= 0) {
         // on the map the text stands at map pixels: draw it under the camera
         int cameraX = WorldScreen.showsMap() ? Renderer.getInstance().cameraX : 0;
         int cameraY = WorldScreen.showsMap() ? Renderer.getInstance().cameraY : 0;
         // The opposite translate at the end of paint restores the origin for later drawing.
         g.translate(-cameraX, -cameraY);
         int scale = ItemScreen.scale;
         // Positions are multiplied by the screen scale, except on the zoomed-out or map game
         // scene and on the overlay screen, where they are drawn 1:1.
         if(Display2.currentScreen == GameScene.instance && (GameScene.mapOpen || GameScene.zoomedOut) || Display2.currentScreen == OverlayScreen.instance) {
            scale = 1;
         }

         BitmapFont font = Display2.numberFont;
         // Messages use the message font for style 0 and the highlight font for any other style.
         // Numbers always use the number font.
         if(this.isMessage) {
            if(this.style == 0) {
               font = Display2.messageFont;
            } else {
               font = Display2.highlightFont;
            }
         }

         font.drawString(g, this.text, this.x * scale, this.y * scale, 2);
         // Without an image, an item icon takes priority over an animation icon, drawn 5 units
         // above the text. The anchor 33 is HCENTER | BOTTOM. An image is drawn only for number
         // texts.
         if(this.icon == null) {
            if(this.itemIconId != -1) {
               Lookup.drawIcon(g, this.itemIconId, this.x * scale, (this.y - 5) * scale, 33);
            } else if(this.animationIconId != -1) {
               AnimationRegistry.drawIcon(g, this.animationIconId, this.x * scale, (this.y - 5) * scale, 33);
            }
         } else if(!this.isMessage) {
            g.drawImage(this.icon, this.x * scale, this.y * scale, 33);
         }
         g.translate(cameraX, cameraY);

      }
   }
}
