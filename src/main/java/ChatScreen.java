import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * The chat (WorldScreen.startChat opens it): tabs of ScrollPanel in the framed tab box of
 * SelectionMenu, the input line under the text of a tab that takes input, a typed line sent to the
 * server (frame 44: byte tab, UTF text) and arriving lines (frame 44: byte tab, UTF line, handed to
 * receive) appended to their tab. Keys 4/6 or a tap on a tab switch tabs, 2/8 and drags scroll.
 */
public final class ChatScreen extends GameScreen implements CommandListener {
  /** The frame that carries a chat line in both directions. */
  public static final byte CHAT_FRAME = 44;

  /**
   * The position in this array is the tab byte sent and received in frame 44.
   */
  private static final String[] TAB_TITLES = {"Chat", "System"};

  private static ChatScreen instance;

  /** The chat screen while it exists: a panel without a right item of its own takes its back item. */
  public static ChatScreen activeTab;

  /** The input line drawn under a tab that takes input. */
  public static InputLine inputField = new InputLine();

  /** Horizontal margin of the panel inside the screen. */
  public static int margin = 10;

  /** True while the input line is being edited. */
  public static boolean active = false;

  public InputLine input = inputField;

  public Vector tabs = new Vector();

  public int selectedTab = 0;

  public MenuItem backItem;

  private MenuItem writeItem;

  private GameScreen parentScreen;

  private TextBox editor;

  private Command sendCommand;

  private Command cancelCommand;

  public static ChatScreen getInstance() {
    if(instance == null) {
      instance = new ChatScreen();
    }

    return instance;
  }

  private ChatScreen() {
    activeTab = this;
    this.backItem = new MenuItem(Text.back, 1);
    this.writeItem = new MenuItem("Write", 2);
    this.layout();
    for(int i = 0; i < TAB_TITLES.length; ++i) {
      // Only tab 0 carries the Write item and takes input; the other tabs only show text.
      this.tabs.addElement(new ScrollPanel(TAB_TITLES[i], i, i == 0 ? this.writeItem : null, null, i == 0));
    }
  }

  /** The panel of tab index, or null. */
  public final ScrollPanel getPanel(int index) {
    if(index < 0 || index >= this.tabs.size()) {
      return null;
    }

    return (ScrollPanel)this.tabs.elementAt(index);
  }

  /** Opens the chat over the current screen; back returns to it. */
  public final void open() {
    // Reopening from the chat itself keeps the old parent, so back never returns to the chat.
    if(Display2.currentScreen != this) {
      this.parentScreen = Display2.currentScreen;
    }

    activeTab = this;
    this.layout();
    // Reapplies the remembered tab, so the chat reopens where the user left it.
    this.selectTab(this.selectedTab);
    this.show();
  }

  private void layout() {
    // The text font's line height plus 4 pixels above and 4 below.
    inputField.height = Display2.textFont.getLineHeight() + 8;
    SelectionMenu menu = SelectionMenu.getInstance();
    // The box is the screen width minus both margins (240 gives 220) and the height above the
    // soft-key bar less 10.
    menu.setup(null, Display2.screenWidth - (margin << 1), Display2.screenHeight - Display2.softKeyHeight - 10, TAB_TITLES.length);
    menu.left = margin;
    menu.top = 5;
  }

  private void selectTab(int index) {
    // Wraps around: left of the first tab is the last, right of the last is the first.
    if(index < 0) {
      index = this.tabs.size() - 1;
    } else if(index >= this.tabs.size()) {
      index = 0;
    }

    this.selectedTab = index;
    ScrollPanel panel = this.getPanel(index);
    SelectionMenu.getInstance().setSelection(panel.title, index);
    this.leftItem = panel.leftItem;
    this.rightItem = panel.rightItem;
    // Scrolls the new tab to its end, where the latest lines are.
    panel.reset();
    ScrollPanel.targetScroll = ScrollPanel.maxScroll;
  }

  /** Appends a line to tab index (the chat tab when the index is unknown). */
  public final void addLine(int index, String text) {
    ScrollPanel panel = this.getPanel(index);
    // A tab byte that matches no tab puts the line into the chat tab instead of losing it.
    if(panel == null) {
      panel = this.getPanel(0);
    }

    panel.addText(text);
  }

  /** Reads a chat frame from the server (byte tab, UTF line) into its tab. */
  public static void receive(DataBuffer packet) {
    try {
      // If the frame ends early, it is printed and no line is added.
      byte tab = packet.getInput().readByte();
      String line = packet.getInput().readUTF();
      getInstance().addLine(tab, line);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /** Sends a typed line to the server and shows it in its tab. */
  public final void send(String text) {
    // Blank or whitespace-only text sends nothing.
    if(text == null || text.trim().length() == 0) {
      return;
    }

    PacketWriter writer = new PacketWriter();
    writer.open(CHAT_FRAME);
    try {
      // The tab byte must precede the text, the same layout as incoming chat frames.
      writer.output.getStream().writeByte(this.selectedTab);
    } catch (Exception e) {
      e.printStackTrace();
    }

    writer.writeString(text);
    writer.send();
    // The line is shown at once under the player's name, without waiting for the server.
    String name = GameMidlet.localPlayer != null && GameMidlet.localPlayer.name != null ? GameMidlet.localPlayer.name : "";
    this.addLine(this.selectedTab, name + ": " + text);
  }

  /** Opens the phone's text editor for the input line. */
  private void startInput() {
    if(this.editor == null) {
      // Built once and reused; input is limited to 100 characters.
      this.editor = new TextBox(TAB_TITLES[0], "", 100, TextField.ANY);
      this.sendCommand = new Command("OK", Command.OK, 1);
      this.cancelCommand = new Command(Text.back, Command.BACK, 2);
      this.editor.addCommand(this.sendCommand);
      this.editor.addCommand(this.cancelCommand);
      this.editor.setCommandListener(this);
    }

    // The editor starts from the unsent text, so text kept on back is not lost.
    this.editor.setString(inputField.text);
    active = true;
    Display.getDisplay(GameMidlet.instance).setCurrent(this.editor);
  }

  public final void commandAction(Command command, Displayable displayable) {
    // Both commands end editing. OK sends and empties the line; back keeps the typed text for next
    // time.
    active = false;
    if(command == this.sendCommand) {
      this.send(this.editor.getString());
      inputField.setText("");
    } else {
      inputField.setText(this.editor.getString());
    }

    // Hands the phone display back to the game canvas.
    Display.getDisplay(GameMidlet.instance).setCurrent(Display2.canvas);
  }

  public final void onCommand(int command, int argument) {
    switch(command) {
      case 1:
        active = false;
        // Without a parent the world screen is the way back.
        if(this.parentScreen != null) {
          this.parentScreen.show();
        } else {
          WorldScreen.getInstance().show();
        }
        break;
      case 2:
        // Write does nothing while the input line is disabled.
        if(inputField.enabled) {
          this.startInput();
        }
        break;
      default:
        break;
    }
  }

  public final void handleInput() {
    if(Display2.isKeyPressed(4)) {
      this.selectTab(this.selectedTab - 1);
    } else if(Display2.isKeyPressed(6)) {
      this.selectTab(this.selectedTab + 1);
    } else {
      int hit = SelectionMenu.getInstance().findHit();
      // A tap on a tab moves by the returned step; the press is consumed so the panel does not
      // also act on it.
      if(hit != 0) {
        Display2.pointerPressed = false;
        this.selectTab(this.selectedTab + hit);
      }
    }

    ScrollPanel panel = this.getPanel(this.selectedTab);
    // A tap released on the input line opens the editor, as Write does.
    if(panel.showInput && Display2.pointerReleased
        && Display2.pointerY >= this.inputTop() && Display2.pointerY < this.inputTop() + inputField.height) {
      Display2.pointerReleased = false;
      this.onCommand(2, 0);
    }

    super.handleInput();
    // The panel updates after the screen's own input handling.
    panel.update();
  }

  private int inputTop() {
    SelectionMenu menu = SelectionMenu.getInstance();
    // The input line sits 4 pixels above the bottom edge of the tab box.
    return menu.top + menu.height - inputField.height - 4;
  }

  public final void paint(Graphics g) {
    Display2.prepareGraphics(g);
    g.setColor(0);
    g.fillRect(0, 0, Display2.screenWidth, Display2.screenHeight);
    SelectionMenu menu = SelectionMenu.getInstance();
    menu.paint(g);
    ScrollPanel panel = this.getPanel(this.selectedTab);
    // The panel paints relative to the box's content area, below its header.
    g.translate(menu.left, menu.top + SelectionMenu.headerHeight + ItemScreen.screenWidthUnit);
    panel.paint(g);
    // Undoes the translation so the input line is placed in screen coordinates.
    Display2.prepareGraphics(g);
    if(panel.showInput) {
      inputField.paint(g, menu.left + 6, this.inputTop(), menu.width - 12);
    }

    super.paint(g);
  }

  /** The line the user types into (edited in the phone's text editor). */
  static final class InputLine {
    public int height = 20;

    public String text = "";

    public boolean enabled = true;

    public final void setText(String text) {
      this.text = text;
    }

    public final void setEnabled(boolean enabled) {
      this.enabled = enabled;
    }

    final void paint(Graphics g, int x, int y, int width) {
      g.setColor(this.enabled ? 0xffffff : 0xc0c0c0);
      g.fillRect(x, y, width, this.height);
      g.setColor(0x404040);
      g.drawRect(x, y, width, this.height);
      // The clip keeps long text inside the box, 2 pixels from each side.
      g.setClip(x + 2, y, width - 4, this.height);
      Display2.textFont.drawText(g, this.text, x + 4, y + 4, 0);
      // Restores the full clip for whatever paints next.
      Display2.prepareGraphics(g);
    }
  }
}
