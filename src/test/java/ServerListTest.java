/*
 * Drives the server list screen through its command handlers, the phone's keys and the pointer.
 * Setup starts the shared MIDlet and reads the list's level index; the tests swap entries of
 * GameMidlet's per-level text, name and number tables, then check what loads, which overlay or
 * dialog shows and which row a tap selects. The tap test restores what it replaced so later tests
 * see the loaded list.
 */
import static org.junit.Assert.*;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;

/** The server list: StageScreen's sections from the text sources (case 1), and its back key (case 2). */
public class ServerListTest {
  private int level;

  @Before
  public void showTheList() throws Exception {
    Phone.start();
    // Index of the server list in GameMidlet's per-level tables; every test indexes rawTexts,
    // texts, names and numbers with it.
    level = Navigator.getInstance().levelIndices[4];
  }

  @Test
  public void theLeftSoftKeySkipsABrokenSourceAndReadsTheSectionsOfTheNextOne() throws Exception {
    // The first source cannot be read, so command 1 has to move on to the second; the assertions
    // expect one section with its two texts, one host and port 7000.
    GameMidlet.rawTexts[level] = new String[] {"/no-such-server-list.txt", "/servers.txt"};
    StageScreen.getInstance().onCommand(1, 0);
    assertArrayEquals(new String[] {"Local", "This machine"}, GameMidlet.texts[level][0]);
    assertEquals(1, GameMidlet.texts[level].length);
    assertArrayEquals(new String[] {"127.0.0.1"}, GameMidlet.names[level][0]);
    assertArrayEquals("the closing character is not part of the port", new int[] {7000}, GameMidlet.numbers[level][0]);
    assertNull("the loading message is gone", Display2.topOverlay());

    // With only the unreadable source left the load fails: a notice opens and the tables from the
    // earlier load stay.
    GameMidlet.rawTexts[level] = new String[] {"/no-such-server-list.txt"};
    StageScreen.getInstance().onCommand(1, 0);
    assertEquals(Strings.closeNotice, Phone.dialogText());
    assertEquals("the list loaded before stays", "Local", GameMidlet.texts[level][0][0]);
    Display2.closeDialog();
    assertSame("closing the notice leaves the list", StageScreen.getInstance(), Display2.currentScreen);
  }

  @Test
  public void backWhileConnectingDropsTheConnectAndCollapsesTheList() throws Exception {
    // Backlog of one on loopback and nothing ever accepts, so the connect keeps waiting for its
    // key frame until Back drops it.
    ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
    GameMidlet.numbers[level][0][0] = silent.getLocalPort();
    StageScreen list = StageScreen.getInstance();
    Phone.key('5');
    assertEquals("fire on the section expands it", 1, list.subIndex);
    Phone.key('5');
    assertTrue(Session.active);
    assertEquals("127.0.0.1:" + silent.getLocalPort(), Target.getInstance().card.getText());
    assertNotNull("the wait shows", Display2.topOverlay());

    Phone.key(-7);
    assertFalse("no key frame came: Back on the wait drops the connect", Session.active);
    assertNull(Display2.topOverlay());
    assertSame(list, Display2.currentScreen);
    assertEquals(Strings.notConnected, Target.getInstance().card.getText());
    silent.close();
  }

  private static java.lang.reflect.Field field(String name) throws Exception {
    return MainMenuTest.field(StageScreen.class, name);
  }

  @Test
  public void aTapOnASectionAboveTheOpenOneSelectsThatSection() throws Exception {
    String[][] texts = GameMidlet.texts[level];
    String[][] names = GameMidlet.names[level];
    int[][] numbers = GameMidlet.numbers[level];
    GameMidlet.texts[level] = new String[][] {{"A", "a"}, {"B", "b"}, {"C", "c"}, {"D", "d"}};
    GameMidlet.names[level] = new String[][] {{"h"}, {"h"}, {"h"}, {"h"}};
    GameMidlet.numbers[level] = new int[][] {{1}, {1}, {1}, {1}};
    StageScreen list = StageScreen.getInstance();
    list.selectedIndex = 3;
    field("expanded").setBoolean(list, true); // D open: rows A, B, C, D, d
    Phone.frames(2);
    int x = field("viewX").getInt(null) + 10;
    // Centre of the third row, C: two line heights below the view's top plus half a line, less the
    // current scroll offset.
    int y = field("viewY").getInt(null) + 2 * ItemScreen.lineHeight + ItemScreen.lineHeight / 2 - field("scrollOffset").getInt(null);
    Display2.canvas.pointerPressed(x, y);
    Display2.canvas.pointerReleased(x, y);
    Phone.frames(2);
    assertEquals("C", GameMidlet.texts[level][list.selectedIndex][0]);
    // Puts the tables and the selection back for the tests that follow.
    GameMidlet.texts[level] = texts;
    GameMidlet.names[level] = names;
    GameMidlet.numbers[level] = numbers;
    list.selectedIndex = 0;
  }
}
