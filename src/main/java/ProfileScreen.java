import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A player's profile (FriendListScreen's view command): load(id, name) asks the server for the
 * player's lines (frame 46: int id) and opens the profile over the list (the dialog slot
 * Display2.activeDialog); the answer (frame 46: int id, byte count, count UTF lines, handed to
 * receive) fills it. Back closes it, which shows the list again; when no screen is left under it,
 * back shows the parent (the screen that opened the list).
 */
public final class ProfileScreen extends ItemScreen {
  /** The frame that asks for a profile and carries the answer. */
  public static final byte PROFILE_FRAME = 46;

  private static ProfileScreen instance;

  private int playerId;

  private String name = "";

  private Vector lines = new Vector();

  private GameScreen parentScreen;

  public static ProfileScreen getInstance() {
    if(instance == null) {
      instance = new ProfileScreen();
    }

    return instance;
  }

  private ProfileScreen() {
    this.rightItem = new MenuItem(Text.back, 1);
  }

  /** Shows player id's profile and asks the server for its lines. */
  public final void load(int id, String name) {
    // Set before sending, so receive can drop answers for a player opened earlier.
    this.playerId = id;
    this.name = name != null ? name : "";
    this.lines.removeAllElements();

    PacketWriter writer = new PacketWriter();
    writer.open(PROFILE_FRAME);
    try {
      writer.output.getStream().writeInt(id);
    } catch (Exception e) {
      e.printStackTrace();
    }

    // The profile takes the dialog slot before the request goes out, with the loading indicator
    // over it.
    Display2.activeDialog = this;
    Display2.showLoading();
    writer.send();
  }

  /** The screen that opened the list: back shows it when no screen is under the profile. */
  public final void setParent(GameScreen parent) {
    this.parentScreen = parent;
  }

  /** Reads the server's answer (int id, byte count, count UTF lines). */
  public static void receive(DataBuffer packet) {
    try {
      int id = packet.getInput().readInt();
      // A signed byte: a negative count adds no lines.
      int count = packet.getInput().readByte();
      ProfileScreen screen = getInstance();
      // A mismatched answer returns before hideLoading, so loading stays until the matching answer
      // arrives.
      if(id != screen.playerId) {
        return;
      }

      screen.lines.removeAllElements();
      for(int i = 0; i < count; ++i) {
        screen.lines.addElement(packet.getInput().readUTF());
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Also runs after a read failure, keeping any lines read so far.
    Display2.hideLoading();
  }

  public final void onCommand(int command, int argument) {
    // Command 1 is the back item set in the constructor.
    if(command == 1) {
      // Clears the slot only if the profile still holds it.
      if(Display2.activeDialog == this) {
        Display2.activeDialog = null;
      }

      if(Display2.currentScreen == null && this.parentScreen != null) {
        this.parentScreen.show();
      }
    }
  }

  public final void paint(Graphics g) {
    Display2.prepareGraphics(g);
    int width = Display2.screenWidth - 20;
    int lineHeight = Display2.textFont.getLineHeight() + 2;
    // Two extra rows for the name and a gap: 3 lines at lineHeight 14 give 5 * 14 + 20 = 90.
    int height = (this.lines.size() + 2) * lineHeight + 20;
    int x = 10;
    int y = (Display2.screenHeight - height) / 2;
    g.setColor(0xf0e6c8);
    g.fillRect(x, y, width, height);
    g.setColor(0x6a4a1c);
    g.drawRect(x, y, width, height);
    Display2.textFont.drawText(g, this.name, Display2.screenWidth / 2, y + 8, 2);
    for(int i = 0; i < this.lines.size(); ++i) {
      Display2.textFont.drawText(g, (String)this.lines.elementAt(i), x + 10, y + 8 + (i + 2) * lineHeight, 0);
    }

    super.paint(g);
  }
}
