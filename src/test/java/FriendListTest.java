import static org.junit.Assert.*;

import java.net.ServerSocket;

import org.junit.BeforeClass;
import org.junit.Test;

/** Issue 6, the friend list: the lists the stand-in keeps reach FriendListScreen.parseData through the session. */
public class FriendListTest {
  static final FriendListScreen list = FriendListScreen.getInstance();

  @BeforeClass
  public static void connect() throws Exception {
    ServerSocket free = new ServerSocket(0);
    final int port = free.getLocalPort();
    free.close();
    Thread server = new Thread() {
      public void run() {
        try {
          new StandInServer().serve(port);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    };
    server.setDaemon(true);
    server.start();
    Phone.start();
    GameMidlet.numbers[Navigator.getInstance().levelIndices[4]][0][0] = port;
    StageScreen.getInstance().onCommand(0, 0);
    StageScreen.getInstance().onCommand(0, 0);
    waitFor(new Phone.Condition() {
      public boolean holds() {
        return Display2.currentScreen == WorldScreen.getInstance();
      }
    });
  }

  static void waitFor(Phone.Condition condition) throws Exception {
    Phone.waitFor(condition);
    Thread.sleep(100);
  }

  /** Opens the list from the world (fresh from the server when cleared) and waits until it shows. */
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
    StringBuffer names = new StringBuffer();
    for(int i = 0; i < FriendListScreen.items.size(); ++i) {
      Object item = FriendListScreen.items.elementAt(i);
      names.append(item instanceof Fighter ? ((Fighter)item).name : ((ScrollingLabel)item).text).append(' ');
    }
    return names.toString().trim();
  }

  /** Runs the action label of the options soft key (the popup Display2.showOptions opens) with this name. */
  static void option(String label) throws Exception {
    list.execute(list.leftItem);
    ItemPopup popup = (ItemPopup)Display2.activePopup;
    for(int i = 0; i < 8 && !label.equals(popup.middleItem.label); ++i) {
      key(-4);
    }
    assertEquals(label, popup.middleItem.label);
    key(-5);
  }

  static int privateInt(Object o, String name) throws Exception {
    java.lang.reflect.Field field = o.getClass().getDeclaredField(name);
    field.setAccessible(true);
    return field.getInt(o);
  }

  @Test
  public void openShowsTheFriendsMovesTheSelectionAndScrollsALongStatus() throws Exception {
    openFromTheWorld(true);
    assertEquals("Lan Minh", names());
    Fighter lan = (Fighter)FriendListScreen.items.elementAt(0);
    assertEquals("icon, rank and status icons as sent", 2, lan.iconId);
    assertEquals(-1, lan.rankIcon);
    assertEquals(5, lan.statusIcon);
    assertTrue(lan.status.startsWith("Fishing"));
    assertEquals(Strings.options, list.leftItem.label);

    key(-2);
    assertEquals("key 8 moves down", 1, list.selectedIndex);
    key(-1);
    assertEquals("key 2 moves up", 0, list.selectedIndex);
    list.select(1, true);
    assertEquals("a tap selects", 1, list.selectedIndex);
    list.select(0, false);

    Phone.paint();
    int before = privateInt(list, "scrollOffset");
    for(int i = 0; i < 20; ++i) {
      Phone.paint();
    }
    assertTrue("the selected long status line scrolls", privateInt(list, "scrollOffset") > before);
  }

  @Test
  public void viewShowsTheFriendsProfile() throws Exception {
    openFromTheWorld(false);
    list.select(1, false);
    Fighter friend = (Fighter)FriendListScreen.items.elementAt(1);
    list.onCommand(0, 0);
    assertSame(ProfileScreen.getInstance(), Display2.activeDialog);
    final java.lang.reflect.Field lines = ProfileScreen.class.getDeclaredField("lines");
    lines.setAccessible(true);
    waitFor(new Phone.Condition() {
      public boolean holds() throws Exception {
        return ((java.util.Vector)lines.get(ProfileScreen.getInstance())).size() > 0;
      }
    });
    assertTrue(((java.util.Vector)lines.get(ProfileScreen.getInstance())).contains(friend.status));
    ProfileScreen.getInstance().onCommand(1, 0);
    assertNull(Display2.activeDialog);
  }

  @Test
  public void anOptionReachesTheStandInAndTheListChanges() throws Exception {
    openFromTheWorld(true);
    list.select(0, false);
    option("Star");
    waitFor(new Phone.Condition() {
      public boolean holds() {
        return ((Fighter)FriendListScreen.items.elementAt(0)).rankIcon == 3;
      }
    });
    list.select(1, false);
    option("Remove");
    waitFor(new Phone.Condition() {
      public boolean holds() {
        return names().equals("Lan");
      }
    });
  }

  @Test
  public void reloadBackAndTheCacheRuleOfOpen() throws Exception {
    openFromTheWorld(true);
    java.util.Vector shown = FriendListScreen.items;
    key(50);
    final java.util.Vector before = shown;
    waitFor(new Phone.Condition() {
      public boolean holds() {
        return FriendListScreen.items != before;
      }
    });
    list.onCommand(1, 0);
    assertSame("back returns to the world that opened it", WorldScreen.getInstance(), Display2.currentScreen);

    MenuScreen.getInstance().onItemCommand(14, 0);
    assertSame("a cached list opens at once", list, Display2.currentScreen);
    assertNull("without asking the server", Display2.topOverlay());
    list.onCommand(1, 0);

    FriendListScreen.clearCache();
    MenuScreen.getInstance().onItemCommand(14, 0);
    assertNull("cleared: the list is asked for", FriendListScreen.friendList);
    waitFor(new Phone.Condition() {
      public boolean holds() {
        return FriendListScreen.friendList != null && Display2.currentScreen == list;
      }
    });
  }

  @Test
  public void aTypeZeroListUnderAnotherKeyShowsAndSelectingAcceptsTheRequest() throws Exception {
    openFromTheWorld(true);
    option("Requests");
    waitFor(new Phone.Condition() {
      public boolean holds() {
        return FriendListScreen.items.size() > 0 && FriendListScreen.items.elementAt(0) instanceof ScrollingLabel;
      }
    });
    ScrollingLabel hoa = (ScrollingLabel)FriendListScreen.items.elementAt(0);
    assertEquals("Hoa", hoa.text);
    assertEquals("Wants to be your friend", hoa.hint);
    assertEquals(6, hoa.scrollOffset);
    assertNotNull("kept under its own key", FriendListScreen.dataCache.get("requests"));
    assertTrue("the friend list stays cached", FriendListScreen.dataCache.get("friendlist") != null);

    list.execute(list.middleItem);
    waitFor(new Phone.Condition() {
      public boolean holds() {
        return FriendListScreen.items.elementAt(0) instanceof Fighter && names().endsWith("Hoa");
      }
    });
  }
}
