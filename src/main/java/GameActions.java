import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The world screen under the name its actions and panels use (see MapScreen): the item and army panels'
 * state (currentId / currentType, the selected army, flags), the fishing lines on the map (ropes) and what
 * closes, reopens and restarts the world.
 */
public abstract class GameActions extends MapScreen {
  public static int currentId;
  public static int currentType;
  /** The player whose army is selected (the local player): its strength with the army in displayValue. */
  public static Fighter currentPlayer;
  public static Army currentArmy;
  public static int friendMode = 1;
  public static int mode;
  public static boolean hasBonus;
  public static boolean showResources = true;
  /** The fishing lines on the map (Rope). */
  public static Vector ropes = new Vector();
  /** The selected player (set with WorldScreen.selectedPlayer, WorldScreen.select). */
  public static Fighter selected;

  /** The screen closeAll left, for reopenLast. */
  protected static GameScreen lastScreen;

  /**
   * The world screen is the only GameActions instance handed out here.
   */
  public static GameActions getInstance() {
    return WorldScreen.getInstance();
  }

  /** Back to the world from a screen shown over it. */
  public abstract void resume();

  /** A raw key code from a screen shown over the map. */
  public abstract void keyPressed(int key);

  /** The map back to a fresh start. */
  public abstract void reset();

  /**
   * A null army clears currentArmy but leaves currentId, currentType and displayValue as they
   * were.
   */
  public static void selectArmy(Army army) {
    currentArmy = army;
    currentPlayer = GameMidlet.localPlayer;
    if(army != null) {
      currentId = army.id;
      currentType = 1;
      if(currentPlayer != null) {
        // Attack plus the army's first stat, e.g. 12 + 5 = 17.
        currentPlayer.displayValue = currentPlayer.attack + army.stats[0];
      }
    }
  }

  /** Opens an army: the server sends its details (96). */
  public static void openArmy(int id) {
    currentId = id;
    currentType = 1;
    Stats.getInstance().loadDetails(id, currentType);
  }

  /** Two different cards may march. */
  public static boolean canMarch(Card[] cards) {
    // Only the first two cards are compared, and by id, so two card objects with the same id
    // cannot march.
    return cards != null && cards.length >= 2 && cards[0] != null && cards[1] != null && cards[0].getId() != cards[1].getId();
  }

  /** The friend list's mode for the world. */
  public static void setMode(int newMode) {
    mode = newMode;
  }

  /** Plays a sound of the world (13: the line is cast): MusicPlayer asks how, unless the choice is made. */
  public static void playSound(byte soundId) {
    MusicPlayer.instance.showPlayDialog("Sound", soundId);
  }

  /** Closes every dialog and panel and returns to the world; reopenLast shows the panel again. */
  public static void closeAll() {
    WorldScreen world = WorldScreen.getInstance();
    // Only a screen over the world is remembered; closing from the world keeps the earlier
    // lastScreen.
    if(Display2.currentScreen != world) {
      lastScreen = Display2.currentScreen;
    }
    Display2.closeDialogs();
    world.show();
  }

  public static void reopenLast() {
    if(lastScreen != null) {
      GameScreen last = lastScreen;
      // Cleared before show, so a second reopenLast does nothing.
      lastScreen = null;
      last.show();
    }
  }

  /** Starts the world again: the map is rebuilt and the server is asked for the player's status (80). */
  public static void restart() {
    WorldScreen world = WorldScreen.getInstance();
    // Taken before reset so the players are still known after the map is rebuilt.
    Object[] players = GameMap.snapshot(GameMap.fighters);
    world.reset();
    Display2.closeDialogs();
    Fighter me = GameMidlet.localPlayer;
    for(int i = 0; i < players.length; ++i) {
      if(players[i] != me) {
        // the others stay in the world; they come back with their pets
        WorldScreen.addPlayer((Fighter)players[i]);
      }
    }
    if(me != null) {
      // Target set to the same home place, so the player does not walk back to where it was.
      me.x = me.targetX = me.homeX;
      me.y = me.targetY = me.homeY;
    }
    world.show();
    if(me != null) {
      // Asked only after the world is shown again.
      Network.getInstance().requestStatus(me.id);
    }
  }

  /** A labelled bar filled to percent, for the equipment panel. */
  public static void drawBar(Graphics g, String label, int x, int y, int percent) {
    int width = 40 * ItemScreen.scale;
    int height = 4 * ItemScreen.scale;
    // Clamped so the fill never passes the frame: at scale 2 the bar is 80 wide and 50 fills 40.
    if(percent < 0) {
      percent = 0;
    } else if(percent > 100) {
      percent = 100;
    }
    g.setColor(0x303030);
    g.fillRect(x - width / 2, y, width, height);
    g.setColor(0x40C040);
    g.fillRect(x - width / 2, y, width * percent / 100, height);
    g.setColor(0xFFFFFF);
    g.drawRect(x - width / 2, y, width, height);
    if(label != null && label.length() > 0) {
      // Right-aligned, ending 2 pixels left of the bar.
      g.drawString(label, x - width / 2 - 2, y - 2, Graphics.RIGHT | Graphics.TOP);
    }
  }
}
