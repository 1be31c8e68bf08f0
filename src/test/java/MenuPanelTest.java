/*
 * Drives Menu's item panel, the shop and the army list with keys and taps against a local server
 * started once on a free port. Each test then waits until the player's bag, gold, equipment or
 * army list shows the server's change. Every test starts on the world screen with no dialog open.
 * The shop title test expects the starting gold of 100, so it relies on running before any status
 * update. The last three tests build entries directly and check focus, info lines and
 * EquipAction's owner check.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/**
 * The item panel (Menu) and the shop (MapConfig): the inventory, a shop and the army list
 * driven with the phone's keys against the stand-in on a free port; the rules the entries rest on.
 */
public class MenuPanelTest {
  /**
   * -1 until the first test starts the server; static so the server starts and the phone connects
   * once.
   */
  private static int port = -1;
  private final Menu menu = Menu.getInstance();

  @Before
  public void connected() throws Exception {
    if(port < 0) {
      port = Phone.standIn();
      Phone.start();
      Phone.connect(port);
    }
    Display2.closeDialogs();
    WorldScreen.getInstance().show();
  }

  /** Keys pressed and released on the phone, each taken by the frame loop. */
  private static void keys(String codes) throws Exception {
    for(int i = 0; i < codes.length(); ++i) {
      Phone.key(codes.charAt(i));
    }
  }


  /** How many of an item the bag holds (the stand-in sends the count as the slot's value). */
  private static int count(int itemId) {
    Vector bag = GameMidlet.localPlayer.inventory;
    for(int i = 0; i < bag.size(); ++i) {
      if(((Slot)bag.elementAt(i)).itemId == itemId) {
        return ((Slot)bag.elementAt(i)).value;
      }
    }
    return 0;
  }

  private static void waitForCount(final int itemId, final int count) throws Exception {
    Phone.waitFor(new Phone.Condition() {
      public boolean holds() {
        return count(itemId) == count;
      }
    });
  }

  private static void focus(int index) throws Exception {
    // Steps right until the focus lands on the index; the loop has no limit, so the index must be
    // reachable.
    while(Menu.focusedIndex != index) {
      Phone.key('6');
    }
  }

  /** The main menu's status item (6): the stand-in's answer opens the status panel. */
  private void openStatus() throws Exception {
    // Calls the menu command directly instead of keying through the main menu.
    MenuScreen.getInstance().onItemCommand(6, 0);
    Phone.waitFor(new Phone.Condition() {
      public boolean holds() {
        return Display2.currentScreen == menu && menu.statusShown;
      }
    });
  }

  @Test
  public void theInventoryUsesDropsAndEquipsWhatTheStandInKeeps() throws Exception {
    openStatus();
    Phone.key(-6);
    Phone.key(-6);
    // Two left soft key presses go from the status to the bag tab, index 2.
    assertEquals("the left soft key shows the worn tab, then the bag", 2, menu.getTab());
    final Slot first = (Slot)GameMidlet.localPlayer.inventory.elementAt(0);
    // The bag's lines are filled in the frame loop, so the test waits until the first slot's label
    // shows.
    Phone.waitFor(new Phone.Condition() {
      public boolean holds() {
        return Menu.getLines().contains(first.label);
      }
    });
    int count = first.value;
    Phone.key('5');
    ItemScreen popup = Display2.activeList;
    assertEquals("the popup's own soft keys", "Select Back", popup.middleItem.label + " " + popup.rightItem.label);
    // Firing the popup's first entry uses one item.
    Phone.key('5');
    waitForCount(first.itemId, count - 1);
    // Opens the popup, moves two steps down and fires: that entry drops one more item.
    keys("5885");
    waitForCount(first.itemId, count - 2);

    final int worn = GameMidlet.localPlayer.equipment.size();
    Vector bag = GameMidlet.localPlayer.inventory;
    int shield = 0;
    // Finds the first slot whose label starts with Shield; the bag must hold one.
    while(!((Slot)bag.elementAt(shield)).label.startsWith("Shield")) {
      ++shield;
    }
    focus(shield);
    // Opens the popup, moves one step down and fires to equip. Equipping opens a confirmation
    // dialog, which fire accepts.
    keys("585");
    assertNotNull("equipping asks first", Display2.dialog);
    Phone.key('5');
    Phone.waitFor(new Phone.Condition() {
      public boolean holds() {
        return GameMidlet.localPlayer.equipment.size() == worn + 1;
      }
    });
  }

  @Test
  public void aFriendsShopSellsForTheGoldTheStandInKeeps() throws Exception {
    MenuScreen.getInstance().onItemCommand(22, 0);
    Phone.waitFor(new Phone.Condition() {
      public boolean holds() {
        return Display2.currentScreen == FriendListScreen.getInstance() && FriendListScreen.items != null;
      }
    });
    Phone.key('5');
    final MapConfig shop = MapConfig.getInstance();
    Phone.waitFor(new Phone.Condition() {
      public boolean holds() {
        return Display2.currentScreen == menu && shop.products.size() > 0;
      }
    });
    java.lang.reflect.Field titles = Menu.class.getDeclaredField("titles");
    titles.setAccessible(true);
    // Title 0 shows the shop name, the gold and the unit suffix.
    assertEquals("the gold the stand-in gives, before Status was ever opened (this test runs first)",
        Strings.shopTitle + ": 100" + Strings.unitSuffix, ((String[])titles.get(menu))[0]);
    final int gold = GameMidlet.localPlayer.resources[3];
    int index = 0;
    // Finds the first product the gold can pay for.
    while(((Product)shop.products.elementAt(index)).price > gold) {
      ++index;
    }
    final Product product = (Product)shop.products.elementAt(index);
    final int had = count(product.id);
    focus(index);
    keys("55");
    Phone.waitFor(new Phone.Condition() {
      public boolean holds() {
        // The gold drops by the price, the bag gains one, and the bought product leaves the shop's
        // list.
        return GameMidlet.localPlayer.resources[3] == gold - product.price && count(product.id) == had + 1
            && !shows(shop.products, product.id);
      }
    });
  }

  private static boolean shows(Vector products, int id) {
    for(int i = 0; i < products.size(); ++i) {
      if(((Product)products.elementAt(i)).id == id) {
        return true;
      }
    }
    return false;
  }

  @Test
  public void aPurchaseTheGoldDoesNotReachIsRefused() throws Exception {
    MenuScreen.getInstance().onItemCommand(21, 0);
    Phone.waitFor(new Phone.Condition() {
      public boolean holds() {
        return Display2.currentScreen == menu && menu.fromMenu;
      }
    });
    // The left soft key switches to the store's tab.
    Phone.key(-6);
    int gold = GameMidlet.localPlayer.resources[3];
    int index = 0;
    // Finds the first store product priced above the gold, so the purchase must be refused.
    while(((Product)GameMidlet.store.elementAt(index)).price <= gold) {
      ++index;
    }
    Product product = (Product)GameMidlet.store.elementAt(index);
    int had = count(product.id);
    focus(index);
    keys("55");
    Phone.waitFor(new Phone.Condition() {
      public boolean holds() throws Exception {
        return Phone.dialogText() != null;
      }
    });
    // A refused purchase leaves the gold and the bag as they were.
    assertEquals(gold, GameMidlet.localPlayer.resources[3]);
    assertEquals(had, count(product.id));
  }

  /** Waits until the focused army entry selected an army other than this one, and returns it. */
  private static Army selectedOtherThan(final Army army) throws Exception {
    // The entry's selection is applied in the frame loop, so this waits for a change rather than
    // reading at once.
    Phone.waitFor(new Phone.Condition() {
      public boolean holds() {
        return GameActions.currentArmy != null && GameActions.currentArmy != army;
      }
    });
    return GameActions.currentArmy;
  }

  @Test
  public void theArmyListOpensAnArmyAndMarchesOneToAnother() throws Exception {
    openStatus();
    GameActions.currentArmy = null;
    MenuScreen.getInstance().onItemCommand(15, 0);
    assertTrue(menu.shows(GameMidlet.listData));
    final Army first = selectedOtherThan(null);
    Phone.key('6');
    Army target = selectedOtherThan(first);
    Phone.key('4');
    // Reset to -1 so the wait below sees the value set after fire.
    WorldScreen.firstValue = -1;
    Phone.key('5');
    Phone.waitFor(new Phone.Condition() {
      public boolean holds() {
        return WorldScreen.firstValue != -1;
      }
    });

    final Vector before = GameMidlet.listData;
    Phone.key('4');
    keys("55");
    Phone.waitFor(new Phone.Condition() {
      public boolean holds() {
        return GameMidlet.listData != before && menu.shows(GameMidlet.listData);
      }
    });
    Phone.key('6');
    Army moved = selectedOtherThan(first);
    // The first army is found again by its id, at the target's coordinates.
    assertEquals(first.id, moved.id);
    assertEquals(target.position[0], moved.position[0]);
    assertEquals(target.position[1], moved.position[1]);
  }

  @Test
  public void tapsOnTheInfoUnderTheGridFocusAndRunNoHiddenEntry() throws Exception {
    final int[] ran = {0};
    Vector entries = new Vector();
    for(int i = 0; i < 20; ++i) {
      entries.addElement(new MenuItem("e" + i, new Action() {
        public void execute() {
          ++ran[0];
        }
      }));
    }
    // Twenty entries go beyond what the grid draws; its fourth row would lie under the info area.
    menu.setContent(new String[] {"T"}, null, entries);
    menu.show();
    // Two taps on the same spot: neither may move the focus from entry 0 or run any entry's
    // action, which the counter checks.
    for(int i = 0; i < 2; ++i) {
      // the info area, where the cells of the fourth row (not drawn) would lie
      Display2.canvas.pointerPressed(13, 150);
      Display2.canvas.pointerReleased(13, 150);
      Phone.frames(3);
    }
    assertEquals(0, Menu.focusedIndex);
    assertEquals(0, ran[0]);
    menu.close();
  }

  @Test
  public void onlyTheFocusedEntryFillsTheInfo() {
    Slot first = new Slot();
    first.label = "first";
    Slot second = new Slot();
    second.label = "second";
    // In key mode only the button whose index equals focusedIndex writes its slot to the info
    // lines, so of the two buttons only the second does.
    Menu.tapMode = false;
    Menu.focusedIndex = 1;
    Menu.clear();
    new ItemIconButton("a", null, first, 0).update();
    new ItemIconButton("b", null, second, 1).update();
    assertEquals("second", Menu.getLines().elementAt(0));
    assertFalse(Menu.getLines().contains("first"));
  }

  @Test
  public void equipActionDoesNothingForAnotherOwnersItem() {
    // An owner id one above the local player's leaves no overlay; the local player's own id opens
    // one.
    new EquipAction(new Equipment((short)14), GameMidlet.localPlayer.id + 1, 2, 0).execute();
    assertNull(Display2.topOverlay());
    new EquipAction(new Equipment((short)14), GameMidlet.localPlayer.id, 2, 0).execute();
    assertNotNull(Display2.topOverlay());
  }
}
