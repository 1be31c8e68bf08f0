import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that the phone (MicroEmulator) starts: it creates the canvas (Display2, whose
 * start() runs the frame loop on a thread of its own), the local player and the first screen, the
 * server list (StageScreen). It keeps the program-wide values: the local player, the server list texts read from
 * the text sources, the store and list data the server sends.
 */
public final class GameMidlet extends MIDlet {
  public static GameMidlet instance;

  /** The local player. */
  public static Fighter localPlayer;

  /** The local player's own attack and defense bonus in percent (the stats panel shows them). */
  public static final class Bonus {
    public int attackBonus;
    public int defenseBonus;
  }

  public static Bonus bonus = new Bonus();

  /** The value of the server option of frame 92. */
  public short optionValue;

  /** 9: a touch phone whose corner tap switches the on-screen pad. */
  public static int platform;
  /** 0: the server list offers the left soft key that loads the next text source. */
  public static int mode;
  /** 8 after a log-out (ResetAllCommand). */
  public static int state;
  public static String assetPrefix = "";

  /** The items in store (WorldScreen.getStoreItems / buildItemList) and the list that the menu's list item shows. */
  public static Vector store = new Vector();
  public static Vector listData = new Vector();

  /**
   * Server list, one set per language (Navigator levelIndices[4]): the text sources to try, and
   * what StageScreen parsed from the one that loaded: texts[l][section] = title then entry texts,
   * names[l][section][entry] = host, numbers[l][section][entry] = port.
   */
  public static String[][] rawTexts = new String[][] {{"/servers.txt"}, {"/servers.txt"}};
  public static String[][][] texts = new String[][][] {new String[0][], new String[0][]};
  public static String[][][] names = new String[][][] {new String[0][], new String[0][]};
  public static int[][][] numbers = new int[][][] {new int[0][], new int[0][]};

  private boolean started;

  public GameMidlet() {
    instance = this;
  }

  protected void startApp() {
    if(this.started) {
      return;
    }
    this.started = true;
    instance = this;
    Display2 canvas = new Display2();
    Display.getDisplay(this).setCurrent(canvas);
    setLocalPlayer(new Fighter());
    NetworkHandler.register();
    FriendPacketHandler.install();
    StageScreen.getInstance().show();
    StageScreen.getInstance().onCommand(1, 0);
    int level = Navigator.getInstance().levelIndices[4];
    for(int other = 0; other < texts.length; ++other) {
      if(texts[other].length == 0) {
        texts[other] = texts[level];
        names[other] = names[level];
        numbers[other] = numbers[level];
      }
    }
    canvas.start();
  }

  protected void pauseApp() {
  }

  protected void destroyApp(boolean unconditional) {
    Session.getInstance().clear();
  }

  public static void setLocalPlayer(Fighter fighter) {
    localPlayer = fighter;
  }

  /** Reads a text source shipped as a resource (UTF-8); null when there is none. */
  public static String loadText(String name) {
    try {
      InputStream in = GameMidlet.class.getResourceAsStream(name);
      if(in == null) {
        return null;
      }
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      byte[] buffer = new byte[512];
      int read;
      while((read = in.read(buffer)) > 0) {
        bytes.write(buffer, 0, read);
      }
      in.close();
      return new String(bytes.toByteArray(), "UTF-8");
    } catch (Exception e) {
      return null;
    }
  }

  /** Hands an address (a web page, a phone number) to the phone. */
  public static void launch(String url) {
    try {
      if(instance != null) {
        instance.platformRequest(url);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
