import java.util.ArrayList;
import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/** The item panel (Menu), the entries that fill its info, EquipAction's owner rule and MenuScreen's key wrap-around. */
public class MenuPanelTest {

  @BeforeClass
  public static void startDevice() throws Exception {
    org.microemu.app.Headless headless = new org.microemu.app.Headless();
    java.lang.reflect.Field field = headless.getClass().getDeclaredField("emulator");
    field.setAccessible(true);
    org.microemu.app.Common common = (org.microemu.app.Common)field.get(headless);
    ArrayList params = new ArrayList();
    params.add("--rms");
    params.add("memory");
    common.initParams(params, new org.microemu.app.util.DeviceEntry("Default device", null,
        "org/microemu/device/default/device.xml", true, false), org.microemu.device.j2se.J2SEDevice.class);
    new Display2();
  }

  @Before
  public void reset() {
    GameMidlet.player = new Fighter();
    GameMidlet.player.id = 5;
    Display2.touchLevel = 0;
    Display2.currentScreen = null;
    Display2.closeDialogs();
    Display2.clearInput();
    Menu.clear();
  }

  private static Slot slot(String label) {
    Slot slot = new Slot();
    slot.label = label;
    return slot;
  }

  @Test
  public void onlyTheFocusedEntryFillsTheInfo() {
    Vector entries = new Vector();
    entries.addElement(new ItemIconButton("a", null, slot("first"), 0));
    entries.addElement(new ItemIconButton("b", null, slot("second"), 1));
    Menu menu = Menu.getInstance();
    menu.setContent(new String[]{"Items"}, new Vector[1], entries);
    menu.show();

    Menu.focusedIndex = 1;
    menu.update();
    assertTrue(Menu.getLines().contains("second"));
    assertFalse(Menu.getLines().contains("first"));

    Display2.keys[4] = true;
    menu.handleInput();
    Display2.clearInput();
    menu.update();
    assertEquals(0, Menu.focusedIndex);
    assertTrue(Menu.getLines().contains("first"));
    assertFalse(Menu.getLines().contains("second"));
  }

  @Test
  public void anArmyEntryFillsTheInfoOnlyWhileThePanelIsShownInItsMode() {
    Army army = new Army(3, "Riders", 0);
    army.typeId = 1;
    ItemSlotCommand entry = new ItemSlotCommand("riders", null, army, (short)3, 2, 0);
    Menu.visible = false;
    Menu.currentMode = 2;
    entry.update();
    assertEquals(0, Menu.getLines().size());

    Menu.visible = true;
    Menu.currentMode = 1;
    entry.update();
    assertEquals(0, Menu.getLines().size());

    Menu.currentMode = 2;
    entry.update();
    assertTrue(Menu.getLines().contains("Riders"));
  }

  @Test
  public void equipActionDoesNothingForAnotherOwnersItem() {
    new EquipAction(new Equipment((short)1), 6, 2, 0).execute();
    assertNull(Display2.topOverlay());

    new EquipAction(new Equipment((short)1), 5, 2, 0).execute();
    assertNotNull(Display2.topOverlay());
  }

  @Test
  public void theMainMenuWrapsAround() throws Exception {
    Vector items = new Vector();
    for (int i = 0; i < 5; ++i) {
      items.addElement(new CellEntry("item" + i, i, i));
    }
    MenuScreen screen = MenuScreen.getInstance();
    screen.setItems(items);
    java.lang.reflect.Field selected = MenuScreen.class.getDeclaredField("selectedIndex");
    selected.setAccessible(true);
    java.lang.reflect.Field columns = MenuScreen.class.getDeclaredField("columnCount");
    columns.setAccessible(true);
    selected.setInt(screen, 0);

    Display2.keys[4] = true;
    screen.handleInput();
    Display2.clearInput();
    assertEquals(4, selected.getInt(screen));

    Display2.keys[6] = true;
    screen.handleInput();
    Display2.clearInput();
    assertEquals(0, selected.getInt(screen));

    int cols = columns.getInt(screen);
    Display2.keys[8] = true;
    screen.handleInput();
    Display2.clearInput();
    assertEquals(cols < 5 ? cols : 0, selected.getInt(screen));
  }

  @Test
  public void aProductOfTheShopIsConfirmedBeforeItIsBought() {
    Product product = new Product();
    product.id = 12;
    product.name = "Lamp";
    product.price = 30;
    Vector stock = new Vector();
    stock.addElement(product);
    MapConfig shop = MapConfig.getInstance();
    shop.setStock(stock);
    MapConfig.setMode(shop, (byte)1, 12);
    assertEquals(12, MapConfig.selectedId);
    assertEquals(1, shop.mode);
    assertNotNull(Display2.topOverlay());
  }

  @Test
  public void thePanelsPaintAndTheSettingsChange() {
    javax.microedition.lcdui.Graphics g = javax.microedition.lcdui.Image.createImage(Display2.width, Display2.height).getGraphics();
    Vector entries = new Vector();
    entries.addElement(new ItemIconButton("a", null, slot("first"), 0));
    entries.addElement(new ItemIconButton("b", null, slot("second"), 1));
    Menu menu = Menu.getInstance();
    menu.setContent(new String[]{"Items", "Store"}, new Vector[]{entries, new Vector()}, null);
    menu.show();
    menu.update();
    menu.paint(g);

    SettingsScreen settings = SettingsScreen.getInstance();
    settings.open(false);
    boolean full = Settings.fullScreen;
    settings.change(0, 1);
    assertEquals(!full, Settings.fullScreen);
    settings.change(0, 1);
    int volume = Settings.getInstance().volume;
    settings.change(2, -1);
    assertEquals(Math.max(0, volume - 100), Settings.getInstance().volume);
    settings.paint(g);
    settings.onCommand(0, 0);
    assertSame(menu, Display2.currentScreen);
  }

  @Test
  public void theMainMenuOpensOverTheWorldAndItsOptionsReachTheWorld() throws Exception {
    GameMidlet.localPlayer = GameMidlet.player;
    ScrollableMenu.font = new SpriteSheet(javax.microedition.lcdui.Image.createImage(24, 576), 24, 24);
    WorldScreen.getInstance().show();
    MenuScreen.buildMainMenu();
    MenuScreen screen = MenuScreen.getInstance();
    assertSame(screen, Display2.currentScreen);
    javax.microedition.lcdui.Graphics g = javax.microedition.lcdui.Image.createImage(Display2.width, Display2.height).getGraphics();
    screen.update();
    screen.paint(g);

    screen.onItemCommand(1, 0);
    java.lang.reflect.Field itemsField = MenuScreen.class.getDeclaredField("items");
    itemsField.setAccessible(true);
    Vector items = (Vector)itemsField.get(screen);
    assertEquals(4, items.size());
    assertEquals(Text.buttonLabels[2], ((MenuItem)items.elementAt(2)).label);
    screen.paint(g);

    java.lang.reflect.Field selected = MenuScreen.class.getDeclaredField("selectedIndex");
    selected.setAccessible(true);
    selected.setInt(screen, 2);
    screen.onCommand(1, -1);
    assertSame(WorldScreen.getInstance(), Display2.currentScreen);
    assertEquals(2, GameMidlet.player.state);
  }

  private static java.io.DataInputStream statusFrame(int gold) throws java.io.IOException {
    java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
    java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
    out.writeInt(gold);
    out.writeByte(1);
    out.writeShort(7); out.writeUTF("Potion"); out.writeShort(0); out.writeInt(3); out.writeShort(0);
    out.writeByte(1);
    out.writeShort(9); out.writeByte(20); out.writeUTF("Helmet");
    out.writeByte(1);
    out.writeShort(12); out.writeUTF("Lamp"); out.writeInt(30); out.writeShort(0);
    out.writeByte(2);
    out.writeInt(100); out.writeUTF("Home"); out.writeByte(10); out.writeShort(1); out.writeShort(2); out.writeShort(5); out.writeShort(6); out.writeShort(0);
    out.writeInt(101); out.writeUTF("Riders"); out.writeByte(20); out.writeShort(3); out.writeShort(4); out.writeShort(7); out.writeShort(8); out.writeShort(0);
    return new java.io.DataInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray()));
  }

  @Test
  public void theStatusAnswerFillsThePlayerAndOpensItsPanel() throws Exception {
    GameMidlet.localPlayer = GameMidlet.player;
    WorldScreen.getInstance().show();
    MenuScreen screen = MenuScreen.getInstance();
    screen.returnPending = false;
    screen.receiveStatus(statusFrame(250));
    assertEquals(250, GameMidlet.player.resources[3]);
    assertEquals(1, GameMidlet.player.inventory.size());
    assertEquals(1, GameMidlet.player.equipment.size());
    assertEquals(1, GameMidlet.store.size());
    assertEquals(3, GameMidlet.listData.size());
    Menu menu = Menu.getInstance();
    assertSame(menu, Display2.currentScreen);
    assertTrue(menu.statusShown);

    // the army list: the focused army fills the info in mode 0
    WorldScreen.showList(GameMidlet.listData);
    Menu.focusedIndex = 1;
    menu.update();
    assertTrue(((String)Menu.getLines().elementAt(0)).endsWith("Riders"));
    assertEquals("7/8", ((String)Menu.getLines().elementAt(2)).substring(Strings.detailLabel.length()));

    // items (21): the answer opens the store tabs
    screen.returnPending = true;
    screen.receiveStatus(statusFrame(220));
    assertFalse(screen.returnPending);
    assertTrue(menu.fromMenu);
    assertEquals(220, GameMidlet.player.resources[3]);
  }

  @Test
  public void aProductOfTheStoreTabAsksToConfirmAPurchaseFromShopZero() {
    Product product = new Product();
    product.id = 44;
    product.name = "Rope";
    product.price = 5;
    GameMidlet.store = new Vector();
    GameMidlet.store.addElement(product);
    Vector entries = new Vector();
    entries.addElement(new WidgetEntry(product.name, product.id, product));
    entries.addElement(new WidgetEntry("other", 45, new Product()));
    Menu menu = Menu.getInstance();
    menu.setContent(new String[]{"Store"}, new Vector[1], entries);
    menu.show();
    MapConfig.shopId = 9;
    Menu.focusedIndex = 0;
    menu.onCommand(1, 0);
    assertEquals(0, MapConfig.shopId);
    assertEquals(44, MapConfig.selectedId);
    assertNotNull(Display2.topOverlay());
  }
}
