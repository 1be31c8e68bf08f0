import static org.junit.Assert.*;

import java.io.*;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** Dialogs, popups, the chat and the text panel, against the stand-in. */
public class DialogsTest {
  @BeforeClass
  public static void connect() throws Exception {
    FriendListTest.connect();
  }

  @org.junit.Before
  public void closeAll() throws Exception {
    Thread.sleep(200);
    Display2.closeDialogs();
  }

  /**
   * Hands the bytes written so far to the handler as one frame of that command, then empties the
   * buffer so the next frame starts from nothing while the same DataOutputStream keeps writing
   * into it.
   */
  static void frame(int command, ByteArrayOutputStream bytes) {
    NetworkHandler.instance.handlePacket(new DataBuffer((byte)command, bytes.toByteArray()));
    bytes.reset();
  }

  /** Option items "item0".."item(count - 1)"; running one puts its index in ran[0]. */
  private static Vector optionItems(int count, final int[] ran) {
    Vector items = new Vector();
    for(int i = 0; i < count; ++i) {
      final int index = i;
      items.addElement(new MenuItem("item" + i, new Action() {
        public void execute() {
          ran[0] = index;
        }
      }));
    }
    return items;
  }

  /**
   * Only fields declared on the object's own runtime class are found; a field inherited from a
   * superclass would throw NoSuchFieldException.
   */
  static Object field(Object o, String name) throws Exception {
    java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
    f.setAccessible(true);
    return f.get(o);
  }

  @Test
  public void aNoticeClosesWithOkAConfirmationActsOnlyOnYesAndLoadingStaysUntilHidden() throws Exception {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(b);
    // An empty payload under -69 is enough to open a notice, and its middle item must close it.
    frame(-69, b);
    ItemScreen dialog = Display2.dialog;
    dialog.execute(dialog.middleItem);
    assertNull(Display2.dialog);
    Display2.showLoading();
    Thread.sleep(200);
    assertNotNull("please wait stays", Display2.topOverlay());
    Display2.hideLoading();
    assertNull(Display2.topOverlay());

    // Shaped like ConnectionLostTest.player: id 700, name Ann and a fixed tail, so the -68 frames
    // below name a fighter the client has registered.
    out.writeInt(700);
    out.writeUTF("Ann");
    out.write(new byte[] {0, 0, 50, 0, 50, 1, 90, 0, 1, 0, 1});
    frame(51, b);
    WorldScreen.pendingFighterId = 0;
    // Pass 0 takes the left item, which must close the dialog and leave pendingFighterId at 0.
    // Pass 1 takes the middle item, which must set it to 700, the id in the -68 payload.
    for(int yes = 0; yes < 2; ++yes) {
      out.writeByte(0);
      out.writeInt(700);
      frame(-68, b);
      dialog = Display2.dialog;
      dialog.execute(yes == 0 ? dialog.leftItem : dialog.middleItem);
      assertTrue(yes == 1 || Display2.dialog == null);
      assertEquals(yes == 0 ? 0 : 700, WorldScreen.pendingFighterId);
    }
    Thread.sleep(300);
    Display2.closeDialogs();
  }

  @Test
  public void theNpcListAndTheOptionListMoveAndRunTheChosenItem() throws Exception {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(b);
    out.writeByte(3);
    String[] titles = {"Hello", "Leave", "Ask"};
    for(int i = 0; i < 3; ++i) {
      out.writeByte(new int[] {9, 6, 3}[i]);
      out.writeInt(i);
      out.writeUTF(titles[i]);
      out.writeByte(1);
      out.writeShort(2);
    }
    frame(78, b);
    assertSame(ListPopup.getInstance(), Display2.activePopup);
    // Key -2 moves one row down and -5 runs the selected row; the popup must then close and the
    // chosen entry open a dialog.
    FriendListTest.key(-2);
    FriendListTest.key(-5);
    FriendListTest.waitFor(new Phone.Condition() {
      public boolean holds() {
        return Display2.activePopup == null;
      }
    });
    assertNotNull("and runs: Ask asks", Display2.dialog);
    Display2.closeDialogs();

    int[] ran = {-1};
    Vector items = optionItems(3, ran);
    new Menu.ShowOptions(items).execute();
    assertSame(ScrollableMenu.getInstance(), Display2.activeList);
    FriendListTest.key(-2);
    FriendListTest.key(-5);
    // From row 0 one -2 reaches row 1, so that item's action stored 1.
    assertEquals(1, ran[0]);
    assertNull(Display2.activeList);
  }

  @Test
  public void theOptionListCentresTheKeyedRowAndATapUnderItsLastRowRunsTheLast() throws Exception {
    int[] ran = {-1};
    Vector items = optionItems(10, ran);
    final ScrollableMenu list = ScrollableMenu.getInstance();
    new Menu.ShowOptions(items).execute();
    // Four presses select row 4, which must end up centred: with row height h, scrollTarget +
    // height/2 = 4h + h/2, so h 20 puts the row's centre at 90.
    for(int i = 0; i < 4; ++i) {
      FriendListTest.key(-2);
    }
    assertEquals("row 4 in the middle of the view", 4 * list.itemHeight + list.itemHeight / 2,
        ((Integer)field(list, "scrollTarget")).intValue() + list.height / 2);
    list.close();
    items.setSize(3);
    new Menu.ShowOptions(items).execute();
    FriendListTest.waitFor(new Phone.Condition() {
      public boolean holds() throws Exception {
        return ((Integer)field(list, "baseY")).intValue() == list.y;
      }
    });
    // The tap is on the list's last pixel row, under its last item, and must still run that item,
    // index 2; the wait above first lets baseY settle on y.
    Display2.canvas.pointerPressed(list.x + 5, list.y + list.height - 1);
    Display2.canvas.pointerReleased(list.x + 5, list.y + list.height - 1);
    FriendListTest.waitFor(new Phone.Condition() {
      public boolean holds() {
        return Display2.activeList == null;
      }
    });
    assertEquals(2, ran[0]);
  }

  @Test
  public void aFlingJustPastTheHistoryListsEndGoesOnAndASheetDrawsEachColumnOfItsRow() throws Exception {
    String[] labels = new String[20];
    java.util.Arrays.fill(labels, "x");
    ScrollableList list = new ScrollableList(new short[20], labels);
    java.lang.reflect.Field offset = MainMenuTest.field(ScrollableList.class, "targetOffset");
    java.lang.reflect.Field speed = MainMenuTest.field(ScrollableList.class, "flingSpeed");
    // The offset starts 2 past maxScroll with fling speed 200; one handleInput step must leave the
    // fling running while keeping the offset within 20 of the end.
    int end = ((Integer)field(list, "maxScroll")).intValue();
    offset.setInt(list, end + 2);
    speed.setInt(list, 200);
    synchronized(Display2.frameLock) {
      list.handleInput();
    }
    assertTrue(speed.getInt(list) > 0);
    assertTrue(offset.getInt(list) < end + 20);

    // The 60x20 image cut into 20x20 tiles has one row of three columns, and only column 2 is
    // filled with the default black. Tile (2, 0) therefore darkens the target, and tile (0, 1),
    // past the image's height, must leave it dark.
    Image image = Image.createImage(60, 20);
    image.getGraphics().fillRect(40, 0, 20, 20);
    SpriteSheet sheet = new SpriteSheet(image, 20, 20);
    Image drawn = Image.createImage(20, 20);
    sheet.drawTileWithFlag(2, 0, 0, 0, 0, drawn.getGraphics());
    sheet.drawTileWithFlag(0, 1, 0, 0, 0, drawn.getGraphics());
    int[] pixel = new int[1];
    drawn.getRGB(pixel, 0, 1, 5, 5, 1, 1);
    assertEquals("column 2 of row 0; row 1 is past the image", 0, pixel[0] & 0xFFFFFF);
  }

  @Test
  public void twoClientsChatThroughTheStandIn() throws Exception {
    // A second raw client reads the key frame by hand: command byte, two-byte length, key length,
    // then the key bytes.
    int port = GameMidlet.numbers[Navigator.getInstance().levelIndices[4]][0][0];
    Socket socket = new Socket("127.0.0.1", port);
    DataInputStream in = new DataInputStream(socket.getInputStream());
    in.readByte();
    in.readShort();
    byte[] key = new byte[in.readByte()];
    in.readFully(key);
    // Each key byte was sent XORed with the byte before it, so undoing this left to right restores
    // the key: sent 5, 12, 5 gives 5, 9, 12.
    for(int i = 1; i < key.length; ++i) {
      key[i] ^= key[i - 1];
    }
    WorldScreen.startChat();
    assertSame(ChatScreen.getInstance(), Display2.currentScreen);
    ChatScreen.getInstance().send("hi");
    Thread.sleep(300);
    // Every byte waiting on the socket is decoded from key index 0 and searched for the sender's
    // name and the text.
    byte[] got = new byte[in.available()];
    in.readFully(got);
    for(int i = 0; i < got.length; ++i) {
      got[i] ^= key[i % key.length];
    }
    assertTrue("the other client gets it", new String(got, "UTF-8").contains(GameMidlet.localPlayer.name + ": hi"));

    // Command 44 with length 7; the payload is a 0 byte and then the two-byte length 4 followed by
    // yo!!, all XORed with the key from index 0.
    byte[] frame = {44, 0, 7, 0, 0, 4, 'y', 'o', '!', '!'};
    for(int i = 0; i < frame.length; ++i) {
      frame[i] ^= key[i % key.length];
    }
    socket.getOutputStream().write(frame);
    final Vector lines = ChatScreen.getInstance().getPanel(0).lines;
    FriendListTest.waitFor(new Phone.Condition() {
      public boolean holds() {
        return lines.contains("Player" + (GameMidlet.localPlayer.id + 1) + ": yo!!");
      }
    });
    socket.close();
    ChatScreen.getInstance().onCommand(1, 0);
  }

  @Test
  public void theChatPanelKeepsAHundredLinesAndStaysAtTheBottom() throws Exception {
    WorldScreen.startChat();
    ScrollPanel panel = ChatScreen.getInstance().getPanel(0);
    for(int i = 0; i < 120; ++i) {
      panel.addText("line " + i);
    }
    assertEquals(100, panel.lines.size());
    assertEquals("line 119", panel.lines.lastElement());
    assertEquals(ScrollPanel.maxScroll, ScrollPanel.targetScroll);
    ScrollPanel.targetScroll = 0;
    panel.addText("more");
    assertEquals("scrolled up: it stays", 0, ScrollPanel.targetScroll);
    ChatScreen.getInstance().onCommand(1, 0);
  }

  @Test
  public void theStandInsHelpTextScrollsAndItsOkHandsItsModeToTheMenu() throws Exception {
    FriendListTest.openFromTheWorld(true);
    FriendListTest.option("Help");
    FriendListTest.waitFor(new Phone.Condition() {
      public boolean holds() {
        return Display2.activeDialog == TextScreen.instance && TextScreen.instance != null;
      }
    });
    TextScreen text = TextScreen.instance;
    // Ten -2 presses must move the help text off scrollTarget 0; its OK then closes the dialog and
    // must leave the friend list on screen.
    for(int i = 0; i < 10; ++i) {
      FriendListTest.key(-2);
    }
    assertTrue("keys scroll it", ((Integer)field(text, "scrollTarget")).intValue() > 0);
    text.execute(text.middleItem);
    assertNull(Display2.activeDialog);
    assertSame("mode 14 opened the friend list", FriendListScreen.getInstance(), Display2.currentScreen);
    FriendListScreen.getInstance().onCommand(1, 0);
  }

  @Test
  public void theResultsSheetAndTheHistoryListOpenAndCloseWithTheirItem() throws Exception {
    ChatMenu sheet = ChatMenu.getInstance();
    // One line in a fresh Vector is enough for onShow to make the sheet the active dialog.
    sheet.lines = new Vector();
    sheet.lines.addElement("0Results");
    sheet.onShow();
    assertSame(sheet, Display2.activeDialog);
    sheet.execute(sheet.middleItem);
    assertNull(Display2.activeDialog);

    FriendListTest.openFromTheWorld(true);
    FriendListTest.option("History");
    FriendListTest.waitFor(new Phone.Condition() {
      public boolean holds() {
        return Display2.activeDialog instanceof ScrollableList;
      }
    });
    assertEquals("Friends with Lan and Minh", ((String[])field(Display2.activeDialog, "labels"))[0]);
    Display2.activeDialog.execute(Display2.activeDialog.rightItem);
    assertNull(Display2.activeDialog);
    FriendListScreen.getInstance().onCommand(1, 0);
  }

  @Test
  public void theMarkupAlignsPlacesImagesAndDrawsRules() throws Exception {
    Hashtable images = new Hashtable();
    images.put("7", Image.createImage(20, 30));
    TextScreen text = TextScreen.getInstance();
    // An ę and a digit at the start of a line set its alignment, kept in scrollSpeed (2, 1,
    // default 0). µ7,17,0µ places the image stored under key 7 with anchor 17, and the ¶ part
    // becomes a line of its own before after.
    text.load(images, "T", "\u01192mid\n\u01191right\nleft\n\u00b57,17,0\u00b5ff0000\u00b6after\n", (byte)-1);
    Vector lines = (Vector)field(text, "lines");
    int[] aligns = {2, 1, 0};
    for(int i = 0; i < 3; ++i) {
      assertEquals(aligns[i], ((ScrollingLabel)lines.elementAt(i)).scrollSpeed);
    }
    assertEquals("¶ff0000", ((ScrollingLabel)lines.elementAt(3)).text);
    assertEquals("after", ((ScrollingLabel)lines.elementAt(4)).text);
    ImagePlacement image = (ImagePlacement)((Vector)field(text, "images")).elementAt(0);
    // For this anchor the placement records x 1, and extra keeps the image's height 30; the next
    // text line must start below the image.
    assertEquals("anchor 17 centres", 1, image.x);
    assertEquals(30, image.extra);
    assertTrue("text after the image goes below it", ((ScrollingLabel)lines.elementAt(4)).y > image.y + 20);
    assertNull("mode -1: no OK", text.middleItem);
  }
}
