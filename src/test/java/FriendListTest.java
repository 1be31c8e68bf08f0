import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** The lists the stand-in keeps reach FriendListScreen.parseData through the session. */
public class FriendListTest {
  static final FriendListScreen list = FriendListScreen.getInstance();

  @BeforeClass
  public static void connect() throws Exception {
    int port = Phone.standIn();
    Phone.start();
    Phone.connect(port);
    Thread.sleep(100);
  }

  static void waitFor(Phone.Condition condition) throws Exception {
    Phone.waitFor(condition);
    Thread.sleep(100);
  }

  /** Opens the list from the main menu over the world (asking the server when fresh). */
  static void openFromTheWorld(boolean fresh) throws Exception {
    if(fresh) {
      FriendListScreen.clearCache();
    }
    WorldScreen.getInstance().show();
    MenuScreen.getInstance().onItemCommand(14, 0);
    waitFor(new Phone.Condition() {
      public boolean holds() {
        return Display2.currentScreen == list && FriendListScreen.items != null && Display2.topOverlay() == null;
      }
    });
  }

  static void key(int code) throws Exception {
    Display2.canvas.keyPressed(code);
    Display2.canvas.keyReleased(code);
    Thread.sleep(150);
  }

  static String names() {
    String names = "";
    Vector items = FriendListScreen.items;
    for(int i = 0; i < items.size(); ++i) {
      Object item = items.elementAt(i);
      // Each item is either a Fighter, named by name, or a ScrollingLabel, named by text; any
      // other type would throw ClassCastException.
      names += (item instanceof Fighter ? ((Fighter)item).name : ((ScrollingLabel)item).text) + " ";
    }
    return names.trim();
  }

  /** Picks this action label in the options popup of the soft key. */
  static void option(String label) throws Exception {
    list.execute(list.leftItem);
    ItemScreen popup = Display2.activePopup;
    // Key -4 moves the popup's middle item on. After 8 presses without a match, -5 runs whatever
    // item is in the middle.
    for(int i = 0; i < 8 && !label.equals(popup.middleItem.label); ++i) {
      key(-4);
    }
    key(-5);
  }

  static void waitForNames(final String names) throws Exception {
    waitFor(new Phone.Condition() {
      public boolean holds() {
        return names().equals(names);
      }
    });
  }

  @Test
  public void openShowsTheFriendsMovesTheSelectionAndScrollsALongStatus() throws Exception {
    openFromTheWorld(true);
    assertEquals("Lan Minh", names());
    Fighter lan = (Fighter)FriendListScreen.items.elementAt(0);
    assertEquals(2, lan.iconId);
    assertEquals(-1, lan.rankIcon);
    assertEquals(5, lan.statusIcon);
    assertEquals(Strings.options, list.leftItem.label);
    // -2 moves the selection down one row and -1 back up; select(1, true) takes the tap path.
    key(-2);
    assertEquals(1, list.selectedIndex);
    key(-1);
    assertEquals(0, list.selectedIndex);
    list.select(1, true);
    assertEquals("a tap", 1, list.selectedIndex);
    list.select(0, false);

    java.lang.reflect.Field offset = FriendListScreen.class.getDeclaredField("scrollOffset");
    offset.setAccessible(true);
    // Twenty paints advance the ticker of the selected friend's long status, so scrollOffset must
    // grow past 0.
    for(int i = 0; i < 20; ++i) {
      Phone.paint();
    }
    assertTrue("the long status scrolls", offset.getInt(list) > 0);
  }

  @Test
  public void viewShowsTheFriendsProfile() throws Exception {
    openFromTheWorld(false);
    // Item 22 opens the shop's pick over the cached list and -7 leaves it; reopening must bring
    // View back as the middle item.
    MenuScreen.getInstance().onItemCommand(22, 0); // the shop's pick over the cached list, then back
    Phone.key(-7);
    openFromTheWorld(false);
    assertEquals("Friends after the shop", Strings.view, list.middleItem.label);
    list.select(1, false);
    final Fighter friend = (Fighter)FriendListScreen.items.elementAt(1);
    // Key '5' runs View for the selected friend; the wait reads the profile's private lines until
    // the friend's status appears.
    Phone.key('5');
    final java.lang.reflect.Field lines = ProfileScreen.class.getDeclaredField("lines");
    lines.setAccessible(true);
    waitFor(new Phone.Condition() {
      public boolean holds() throws Exception {
        return ((Vector)lines.get(ProfileScreen.getInstance())).contains(friend.status);
      }
    });
    assertSame(ProfileScreen.getInstance(), Display2.activeDialog);
    ProfileScreen.getInstance().onCommand(1, 0);
    assertNull(Display2.activeDialog);
  }

  @Test
  public void selectingForTheShopFromAnEmptyListAsksNothing() throws Exception {
    java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
    java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
    out.writeUTF("Friends"); // the friend list with nobody on it and no options
    out.writeInt(1);
    out.writeByte(1);
    out.writeByte(1);
    out.writeShort(0);
    out.writeByte(0);
    WorldScreen.getInstance().show();
    // Parsed directly under the friendlist key, so no frame is exchanged and the cache holds an
    // empty list.
    list.parseData(bytes.toByteArray(), "friendlist");
    MenuScreen.getInstance().onItemCommand(22, 0); // More > Shop: whose shop
    key(-5);
    assertNull("no wait for an answer that never comes", Display2.topOverlay());
    list.onCommand(1, 0);
    FriendListScreen.clearCache();
  }

  @Test
  public void anOptionReachesTheStandInAndTheListChanges() throws Exception {
    openFromTheWorld(true);
    option("Star");
    waitFor(new Phone.Condition() {
      public boolean holds() {
        return ((Fighter)FriendListScreen.items.elementAt(0)).rankIcon == 3;
      }
    });
    list.select(1, false);
    option("Remove");
    waitForNames("Lan");
  }

  @Test
  public void reloadBackAndTheCacheRuleOfOpen() throws Exception {
    openFromTheWorld(true);
    final Vector shown = FriendListScreen.items;
    // Key 50 makes the list reload, seen as a new Vector replacing the one shown.
    key(50);
    waitFor(new Phone.Condition() {
      public boolean holds() {
        return FriendListScreen.items != shown;
      }
    });
    list.onCommand(1, 0);
    assertSame(WorldScreen.getInstance(), Display2.currentScreen);

    MenuScreen.getInstance().onItemCommand(14, 0);
    assertSame("cached: shown at once", list, Display2.currentScreen);
    assertNull("without asking", Display2.topOverlay());
    list.onCommand(1, 0);
    // After clearCache the friendlist key is empty, so item 14 must ask again and refill both the
    // cache and friendList.
    FriendListScreen.clearCache();
    assertNull(FriendListScreen.dataCache.get("friendlist"));
    MenuScreen.getInstance().onItemCommand(14, 0);
    waitFor(new Phone.Condition() {
      public boolean holds() {
        return FriendListScreen.dataCache.get("friendlist") != null && FriendListScreen.friendList != null && Display2.currentScreen == list;
      }
    });
  }

  @Test
  public void aTypeZeroListUnderAnotherKeyShowsAndSelectingAcceptsTheRequest() throws Exception {
    openFromTheWorld(true);
    option("Requests");
    waitForNames("Hoa");
    ScrollingLabel hoa = (ScrollingLabel)FriendListScreen.items.elementAt(0);
    assertEquals("Wants to be your friend", hoa.hint);
    assertEquals(6, hoa.scrollOffset);
    assertNotNull(FriendListScreen.dataCache.get("requests"));
    // Running the middle item on the request accepts it; the list must then hold Fighters and end
    // with Hoa.
    list.execute(list.middleItem);
    waitFor(new Phone.Condition() {
      public boolean holds() {
        return FriendListScreen.items.elementAt(0) instanceof Fighter && names().endsWith("Hoa");
      }
    });
  }
}
