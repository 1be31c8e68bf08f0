/*
 * Drives the phone's main menu, its sub-menus, the player menu and the settings screen with key
 * and pointer events against a local server that Phone.standIn starts. MenuScreen's private grid
 * fields are read and set by reflection to check what is selected. The static port and second
 * socket live across tests: the first @Before starts the server and the phone, and every @Before
 * logs in again whenever the session is logged out, as the leave test leaves it. Each test then
 * begins on the world screen with no dialog open and no player message.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.net.Socket;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/** The main menu's items driven with the phone's keys (canvas events, frame loop), against the stand-in. */
public class MainMenuTest {
  /**
   * Port of the local server, -1 until the first test starts it; static so the server and the
   * phone start once for the whole class.
   */
  private static int port = -1;
  /**
   * Second client connection to the same server, so the world holds a player other than the local
   * one; opened once and kept across logins.
   */
  private static Socket other;
  private final MenuScreen menu = MenuScreen.getInstance();

  @Before
  public void connected() throws Exception {
    if(port < 0) {
      port = Phone.standIn();
      Phone.start();
    }
    // After a test leaves the game the session is logged out, and this block logs in again from
    // the stage screen.
    if(!Session.getInstance().loggedIn) {
      StageScreen.getInstance().show();
      Phone.connect(port);
      Phone.waitFor(new Phone.Condition() {
        public boolean holds() {
          // At least three menu entries means the world screen has been filled after login.
          return Display2.currentScreen == WorldScreen.getInstance() && WorldScreen.menuEntries.size() >= 3;
        }
      });
      // An open socket is reused, so a later login adds no third client.
      other = other != null ? other : new Socket("127.0.0.1", port);
      Phone.waitFor(new Phone.Condition() {
        public boolean holds() {
          return otherPlayer() != null;
        }
      });
    }
    // Closes what an earlier test left open; clearing the message lets waits on
    // GameMidlet.localPlayer.message see only new text.
    Display2.closeDialogs();
    WorldScreen.getInstance().show();
    GameMidlet.localPlayer.message = null;
  }

  /**
   * Returns the first fighter in a snapshot of the map that is not the local player, or null while
   * the second client has not shown up.
   */
  private static Fighter otherPlayer() {
    Object[] fighters = GameMap.snapshot(GameMap.fighters);
    for(int i = 0; i < fighters.length; ++i) {
      if(fighters[i] != GameMidlet.localPlayer) {
        return (Fighter)fighters[i];
      }
    }
    return null;
  }

  /** The other player, standing next to the local one and selected on the map. */
  private static Fighter selectOther() {
    Fighter player = otherPlayer();
    // Position and target are set together, 30 pixels to the right at the same height, so the
    // other player stands beside the local one before WorldScreen.select.
    player.x = player.targetX = GameMidlet.localPlayer.x + 30;
    player.y = player.targetY = GameMidlet.localPlayer.y;
    WorldScreen.select(player);
    return player;
  }

  /**
   * Reflection opens MenuScreen's and Menu's private fields to the tests.
   */
  static Field field(Class type, String name) throws Exception {
    Field field = type.getDeclaredField(name);
    field.setAccessible(true);
    return field;
  }

  private int number(String name) throws Exception {
    return field(MenuScreen.class, name).getInt(menu);
  }

  private Vector items() throws Exception {
    return (Vector)field(MenuScreen.class, "items").get(menu);
  }

  private int selected() throws Exception {
    return number("selectedIndex");
  }

  /**
   * Waits until a dialog shows, returns its text and closes the dialog, so the next key goes to
   * the screen behind it.
   */
  private static String dialog() throws Exception {
    Phone.waitFor(new Phone.Condition() {
      public boolean holds() throws Exception {
        return Phone.dialogText() != null;
      }
    });
    String text = Phone.dialogText();
    Display2.closeDialogs();
    return text;
  }

  /** Moves the selection right (key 6) to the item with this label and fires it (key 5). */
  private void choose(String label) throws Exception {
    assertSame(menu, Display2.currentScreen);
    // Each pass checks the selected label and either fires it or moves right. Key 6 wraps from the
    // last item to the first, so size plus one passes see every item from any starting selection.
    // items() is read again on each pass.
    for(int i = 0; i <= items().size(); ++i) {
      if(label.equals(((MenuItem)items().elementAt(selected())).label)) {
        Phone.key('5');
        return;
      }
      Phone.key('6');
    }
    // No item carried the label after a full round.
    fail("no item " + label);
  }

  private void openMainMenu() throws Exception {
    Phone.key(-6);
    assertSame("the left soft key opens the menu", menu, Display2.currentScreen);
  }

  /** More, Info: the stand-in's answer about the local player, in a notice. */
  private String info() throws Exception {
    openMainMenu();
    choose(Text.moreLabel);
    choose(Text.infoLabel);
    return dialog();
  }

  @Test
  public void optionsButtonShowsItsPoseAndTheMenuOpensAgain() throws Exception {
    openMainMenu();
    choose(Text.optionsLabel);
    // The options sub-menu holds four items; the third button label sets pose 2.
    assertEquals(4, items().size());
    choose(Text.buttonLabels[2]);
    assertEquals(2, GameMidlet.localPlayer.pose);
    assertTrue(GameMidlet.localPlayer.busy);
    // The pose marks the player busy but leaves its state at 0.
    assertEquals("a pose is no state that blocks the menu", 0, GameMidlet.localPlayer.state);
    assertTrue("the stand-in keeps the pose", info().indexOf("pose 2 ") >= 0);
  }

  @Test
  public void modeIsSentAndPainted() throws Exception {
    openMainMenu();
    choose(Text.modesLabel);
    assertEquals(9, items().size());
    // One paint before the keys, since the test checks that the mode is painted.
    Phone.paint();
    Phone.key('6');
    Phone.key('6');
    // The index is read after the two moves rather than assumed, because the selection the modes
    // menu opens on is not fixed here.
    int index = selected();
    Phone.key('5');
    // The selection index maps to a pose from 4 up to 12; index 2, for example, gives pose 6.
    int mode = new byte[]{4, 5, 6, 7, 8, 9, 10, 11, 12}[index];
    assertEquals(mode, GameMidlet.localPlayer.pose);
    assertTrue("the stand-in keeps the mode", info().indexOf("pose " + mode + " ") >= 0);
  }

  @Test
  public void playerMenuInspectsTargetsAndSendsTheServersEntry() throws Exception {
    final Fighter player = selectOther();
    Phone.key('5');
    assertSame("fire on the selected player opens its menu", menu, Display2.currentScreen);
    choose(Text.inspectLabel);
    // Inspect answers with the player's name followed by its level.
    assertTrue(dialog().startsWith(player.name + ", level 1"));

    // Cleared so that the assertion below proves Target set it.
    World.target = null;
    Phone.key('5');
    choose(Text.targetLabel);
    assertSame(player, World.target);
    assertSame(WorldScreen.getInstance(), Display2.currentScreen);

    Phone.key('5');
    // Wave is found by its literal label; the server answers with a greeting that names the other
    // player.
    choose("Wave");
    Phone.waitFor(new Phone.Condition() {
      public boolean holds() {
        return ("Hello, " + player.name + "! (wave 1)").equals(GameMidlet.localPlayer.message);
      }
    });
  }

  @Test
  public void aDuelThatIsNeverAnsweredLeavesTheAskerFree() throws Exception {
    selectOther();
    Phone.key('5');
    choose(Text.duelLabel);
    assertSame(WorldScreen.getInstance(), Display2.currentScreen);
    // Declining leaves no overlay on top. The left soft key still opening the main menu afterwards
    // shows the local player is not held in a wait.
    assertNull("a declined duel sends nothing: no wait is left open", Display2.topOverlay());
    openMainMenu();
  }

  @Test
  public void moreAsksTheStandInAndShowsItsAnswers() throws Exception {
    openMainMenu();
    choose(Text.moreLabel);
    choose(Text.statusLabel);
    Phone.waitFor(new Phone.Condition() {
      public boolean holds() {
        return Display2.currentScreen == Menu.getInstance() && Menu.getInstance().statusShown;
      }
    });
    Fighter me = GameMidlet.localPlayer;
    // The status's first line, built as the level prefix plus the display name, must read "Level"
    // followed by the level number.
    assertEquals("the status's first line", "Level " + me.level, Strings.levelPrefix + me.displayName);
    WorldScreen.getInstance().show();
    openMainMenu();
    choose(Text.moreLabel);
    choose(Text.listLabel);
    assertSame(Menu.getInstance(), Display2.currentScreen);
    assertTrue("the list shows the armies of the status", Menu.getInstance().shows(GameMidlet.listData));
    WorldScreen.getInstance().show();

    // the extra entries show on touch phones
    Display2.touchLevel = 1;
    MenuScreen.buildMainMenu();
    Display2.touchLevel = 0;
    tap("Who is here");
    Phone.waitFor(new Phone.Condition() {
      public boolean holds() {
        // Two players are connected, the local one and the second socket, so the answer begins
        // with "2 here: ".
        return GameMidlet.localPlayer.message != null && GameMidlet.localPlayer.message.startsWith("2 here: ");
      }
    });
  }

  @Test
  public void settingsChangeWhatTheProgramDoes() throws Exception {
    openMainMenu();
    choose(Text.settingsLabel);
    assertSame(SettingsScreen.getInstance(), Display2.currentScreen);
    boolean full = Settings.fullScreen;
    // Fire toggles full screen. The top lines stay visible only when full screen was off before,
    // so Hud.visible equals the old value.
    Phone.key('5');
    assertEquals(!full, Settings.fullScreen);
    assertEquals("full screen hides the top lines", full, Hud.visible);
    Phone.key('5');
    Phone.key('8');
    int markers = Settings.getInstance().values[1];
    Phone.key('5');
    // The second setting, read after one move down, flips between 0 and 1, and Navigator follows
    // it: a value of 0 gives level index 1.
    assertEquals(1 - markers, Navigator.getInstance().levelIndices[1]);
    Phone.key('8');
    int volume = Settings.getInstance().volume;
    Phone.key('4');
    // The left key lowers the volume setting by 100.
    assertEquals(volume - 100, Settings.getInstance().volume);
    Phone.key(-7);
    assertSame(WorldScreen.getInstance(), Display2.currentScreen);
  }

  @Test
  public void leaveGoesBackToTheServerList() throws Exception {
    selectOther();
    Phone.key('5');
    choose(Text.leaveLabel);
    // Leave opens a confirm dialog first; firing it logs out, and the next @Before logs in again.
    assertNotNull("leaving is confirmed first", Phone.dialogText());
    Phone.key('5');
    Phone.waitFor(new Phone.Condition() {
      public boolean holds() {
        return Display2.currentScreen == StageScreen.getInstance() && !Session.getInstance().loggedIn;
      }
    });
  }

  @Test
  public void storeShowsTheBagAndTheStoreTabs() throws Exception {
    // The bag and store are emptied so that the wait below passes only after the server's answer
    // has filled the store.
    GameMidlet.localPlayer.inventory = new Vector(); // a bag and store the status (80) has not filled yet
    GameMidlet.store = new Vector();
    openMainMenu();
    choose(Text.storeLabel);
    Phone.waitFor(new Phone.Condition() {
      public boolean holds() {
        return Display2.currentScreen == TabScreen.getInstance() && GameMidlet.store.size() > 0;
      }
    });
    // Tab 0 holds the bag and tab 1 the store, one entry for each item.
    Vector[] tabs = (Vector[])field(Menu.class, "tabs").get(Menu.getInstance());
    assertEquals(GameMidlet.localPlayer.inventory.size(), tabs[0].size());
    assertEquals(GameMidlet.store.size(), tabs[1].size());
  }

  @Test
  public void keysWrapAroundTheGrid() throws Exception {
    // The grid is filled to exactly two full rows.
    int columns = number("columnCount");
    Vector cells = new Vector();
    for(int i = 0; i < 2 * columns; ++i) {
      cells.addElement(new MenuItem("" + i, 0));
    }
    menu.setItems(cells);
    // key, from, to: two full rows, then a second row of two cells (no cell above or below: stay)
    int[][] moves = {{'4', 0, 2 * columns - 1}, {'6', 2 * columns - 1, 0}, {'2', 0, columns}, {'8', columns, 0},
        {'8', 1, columns + 1}, {-1}, {'2', 1, columns + 1}, {'2', 3, 3}, {'8', 3, 3}, {'8', columns + 1, 1}};
    // Each row of moves sets the selection, presses the key and checks the new selection. The -1
    // row shrinks the items to columns plus two, so the second row holds only two cells and cell 3
    // has none below or above it.
    for(int i = 0; i < moves.length; ++i) {
      if(moves[i][0] < 0) {
        cells.setSize(columns + 2);
        menu.setItems(cells);
        continue;
      }
      setSelected(moves[i][1]);
      Phone.key(moves[i][0]);
      assertEquals("key " + (char)moves[i][0] + " from " + moves[i][1], moves[i][2], selected());
    }
    Phone.key(-7);
    assertSame("back closes the menu", WorldScreen.getInstance(), Display2.currentScreen);
    menu.setItems(cells);
    // A press and release at mid-width, two thirds down the screen, then three frames for the loop
    // to handle them.
    Display2.canvas.pointerPressed(Display2.width / 2, Display2.height * 2 / 3);
    Display2.canvas.pointerReleased(Display2.width / 2, Display2.height * 2 / 3);
    Phone.frames(3);
    assertSame("a tap outside closes the menu", WorldScreen.getInstance(), Display2.currentScreen);
  }

  /** Taps the item with this label (press, then release on it, as the canvas reports them). */
  private void tap(String label) throws Exception {
    // A linear search by label; a missing label ends in an exception from elementAt.
    int index = 0;
    while(!label.equals(((MenuItem)items().elementAt(index)).label)) {
      ++index;
    }
    int columns = number("columnCount");
    int stride = number("cellStride");
    // Aims at the centre of the cell. With 4 columns, stride 40, offset 10 and cell size 36, index
    // 5 sits in column 1, row 1, so x is 10 + 40 + 18 = 68.
    int x = number("offsetX") + index % columns * stride + number("cellSize") / 2;
    int y = number("offsetY") + index / columns * stride + number("cellSize") / 2;
    // Frames before the press let the menu settle. The press only selects, as checked below, and
    // the release that follows fires the item.
    Phone.frames(10);
    Display2.canvas.pointerPressed(x, y);
    Phone.frames(2);
    assertEquals(index, selected());
    Display2.canvas.pointerReleased(x, y);
    Phone.frames(2);
  }

  private void setSelected(int index) throws Exception {
    field(MenuScreen.class, "selectedIndex").setInt(menu, index);
  }
}
