import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Root of everything the world screen keeps on the map. Each frame the world screen calls
 * update() and then paint(Graphics) on every object, with the graphics translated by the camera
 * (so objects draw at their map position times ItemScreen.scale).
 * kind: 0 a player (Fighter), 4 a pet (MonsterSprite), 5 an NPC, 6 an effect (MapEffect), 7 a bat.
 */
public abstract class MapObject {
  /** Transform used to draw a sprite facing the other way. */
  public static final byte mirrorTransform = (byte)Sprite.TRANS_MIRROR;

  /**
   * Which kind of map object this is (values in the class comment). Left unset it stays 0, the
   * player's value.
   */
  public byte kind;

  /** Per-frame step. */
  public void update() {
  }

  /** Draws the object in map coordinates. */
  public void paint(Graphics g) {
  }
}
