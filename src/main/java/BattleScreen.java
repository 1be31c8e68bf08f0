import javax.microedition.lcdui.Graphics;

/**
 * The world screen under the name NetworkHandler and the stats panel use (see MapScreen): the players
 * the server sends (51 receiveFighter, 53 receiveFighterId, 57 receiveStatus, 58 updateSituation,
 * 59 updateStruggle, 93 receiveValues), the option of frame 92, the fighter of a -68 prompt, and the
 * stats font.
 */
public abstract class BattleScreen extends GameActions {
  public static boolean optionEnabled;
  /**
   * -1 while no fighter waits on a -68 prompt.
   */
  public static int pendingFighterId = -1;
  public static TextRenderer statFont;

  /**
   * Always answers the world screen's instance.
   */
  public static BattleScreen getInstance() {
    return WorldScreen.getInstance();
  }

  /** 51: a player comes onto the map. */
  public static void receiveFighter(Fighter fighter) {
    WorldScreen.addPlayer(fighter);
  }

  /** 53: a player leaves the map. */
  public static void receiveFighterId(int fighterId) {
    WorldScreen.removePlayer(fighterId);
  }

  /** 57: a player's status. */
  public static void receiveStatus(int fighterId, byte status) {
    WorldScreen.setStatus(fighterId, status);
  }

  /** 58: something from one player to another. */
  public abstract void updateSituation(int fromId, int toId, short code, String text, int amount, byte kind);

  /** 59: a struggle between two players. */
  public abstract void updateStruggle(int fromId, int toId, short code, String text, short extra);

  /** 93: two values of the local player. */
  public abstract void receiveValues(int first, int second);

  /** A label and its value, for the stats panel (ItemFlagsPanel). */
  public static void drawStat(Graphics g, String label, int x, int y, int value) {
    // Falls back to the small font while statFont is unset.
    TextRenderer font = statFont != null ? statFont : Display2.smallFont;
    // The label is drawn at x - 4 and the value at x + 4, an 8-pixel gap around x.
    font.drawText(g, label, x - 4, y, 1);
    font.drawText(g, String.valueOf(value), x + 4, y, 0);
  }
}
