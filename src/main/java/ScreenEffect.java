import javax.microedition.lcdui.Graphics;

/** A full-screen effect (a dimming fade) drawn over the screen while active. */
public final class ScreenEffect {
  public static boolean active = false;

  private ScreenEffect() {
  }

  public static void paint(Graphics g) {
    if (active) {
      Display2.drawBackdrop(g);
    }
  }
}
