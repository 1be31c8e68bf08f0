import javax.microedition.lcdui.Graphics;

/**
 * The world map's camera and painter. cameraX / cameraY: the map point (map pixels times
 * ItemScreen.scale) at the top left of the screen. The camera follows the local player, keeping
 * it at the screen column set by scrollTo; paused stops the following. MapView is this class
 * under the name the lobby uses (dirty / refresh: the view must be drawn again).
 */
public class Renderer {
  private static Renderer instance;

  public static boolean paused;

  public int cameraX;
  public int cameraY;
  /** The camera as the fishing line and screen name it: set with cameraX / cameraY (place()). */
  public int offsetX;
  public int offsetY;
  /** Screen column where the followed player is kept; -1 keeps it centred. */
  public int anchorX = -1;
  public boolean dirty = true;

  Renderer() {
  }

  public static Renderer getInstance() {
    return instance != null ? instance : (instance = new Renderer());
  }

  /** Keeps the local player at screen column x from now on. */
  public static void scrollTo(int x) {
    getInstance().anchorX = x;
    getInstance().dirty = true;
  }

  public static void refresh() {
    getInstance().dirty = true;
  }

  /** Forgets the map's effects and centres the camera again. */
  public final void clear() {
    GameMap.effectLayer0.removeAllElements();
    GameMap.effectLayer1.removeAllElements();
    GameMap.effectLayer2.removeAllElements();
    GameMap.effectLayer3.removeAllElements();
    this.anchorX = -1;
    this.dirty = true;
  }

  /** Moves the camera towards the followed point (map pixels), inside the map. */
  public final void follow(int x, int y, int viewWidth, int viewHeight) {
    if(paused) {
      return;
    }
    int dx = wantX(x, viewWidth) - this.cameraX;
    int dy = wantY(y, viewHeight) - this.cameraY;
    place(this.cameraX + (dx / 4 != 0 ? dx / 4 : dx), this.cameraY + (dy / 4 != 0 ? dy / 4 : dy));
  }

  private void place(int x, int y) {
    this.cameraX = this.offsetX = x;
    this.cameraY = this.offsetY = y;
  }

  /** Centres the camera on (x, y) at once. */
  public final void jumpTo(int x, int y, int viewWidth, int viewHeight) {
    place(wantX(x, viewWidth), wantY(y, viewHeight));
  }

  private int wantX(int x, int viewWidth) {
    int ax = this.anchorX < 0 ? viewWidth / 2 : this.anchorX;
    return clamp(x * ItemScreen.scale - ax, GameMap.mapWidth * GameMap.TILE * ItemScreen.scale - viewWidth);
  }

  private static int wantY(int y, int viewHeight) {
    return clamp(y * ItemScreen.scale - viewHeight / 2, GameMap.mapHeight * GameMap.TILE * ItemScreen.scale - viewHeight);
  }

  private static int clamp(int value, int max) {
    if(value > max) {
      value = max;
    }
    return value < 0 ? 0 : value;
  }

  /** Draws the tiles under the camera; the graphics must already be translated by -camera. */
  public final void paintMap(Graphics g, int viewWidth, int viewHeight) {
    GameMap.paintTiles(g, this.cameraX, this.cameraY, viewWidth, viewHeight);
    this.dirty = false;
  }
}
