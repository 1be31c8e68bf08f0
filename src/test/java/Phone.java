import java.net.ServerSocket;

import javax.microedition.lcdui.Image;

/** Starts the MIDlet once per test JVM the way MicroEmulator does, headless, in the test's class loader. */
final class Phone {
  static synchronized void start() throws Exception {
    // A null canvas means the MIDlet was never started in this JVM. Later calls only wait for the
    // first screen.
    if(Display2.canvas == null) {
      // "--rms memory" keeps record stores in memory, so no stored data carries over between runs.
      org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "GameMidlet"});
    }
    waitFor(new Condition() {
      public boolean holds() {
        return Display2.canvas != null && Display2.currentScreen != null;
      }
    });
  }

  /** Starts the stand-in on a free port, on a daemon thread; returns the port. */
  static int standIn() throws Exception {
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
    return port;
  }

  /** Points the server list's entry at the port and picks it: the section, then the entry. */
  static void pick(int port) {
    // Writes the port into the first entry of the first section.
    GameMidlet.numbers[Navigator.getInstance().levelIndices[4]][0][0] = port;
    // The first command expands the section; the second picks its entry.
    StageScreen.getInstance().onCommand(0, 0);
    StageScreen.getInstance().onCommand(0, 0);
  }

  /** Connects from the server list to the port and waits until the world screen shows. */
  static void connect(int port) throws Exception {
    pick(port);
    waitFor(new Condition() {
      public boolean holds() {
        return Display2.currentScreen == WorldScreen.getInstance();
      }
    });
  }

  /** Paints the canvas into an image of its size. */
  static Image paint() {
    Image image = Image.createImage(Display2.canvas.getWidth(), Display2.canvas.getHeight());
    Display2.canvas.paint(image.getGraphics());
    return image;
  }

  /** The text of the open message dialog (its wrapped lines joined again), or null when none is open. */
  static String dialogText() throws Exception {
    ItemScreen dialog = Display2.dialog;
    if(!(dialog instanceof MessageDialog)) {
      return null;
    }
    java.lang.reflect.Field field = MessageDialog.class.getDeclaredField("lines");
    field.setAccessible(true);
    String[] lines = (String[])field.get(dialog);
    // Assumes the dialog has at least one line.
    StringBuffer text = new StringBuffer(lines[0]);
    for(int i = 1; i < lines.length; ++i) {
      text.append(' ').append(lines[i]);
    }
    return text.toString();
  }

  interface Condition {
    boolean holds() throws Exception;
  }

  /** Checks the condition between frames and server frames (as the frame loop sees the state) until it holds. */
  static void waitFor(Condition condition) throws Exception {
    // Gives up after 15 s, polling every 20 ms.
    long end = System.currentTimeMillis() + 15000;
    while(!holds(condition)) {
      if(System.currentTimeMillis() > end) {
        throw new AssertionError("timed out");
      }
      Thread.sleep(20);
    }
  }

  private static boolean holds(Condition condition) throws Exception {
    // Checked under the frame lock so the condition never sees a frame half applied.
    synchronized(Display2.frameLock) {
      return condition.holds();
    }
  }

  /** Lets the turn's clock run out once the frame handlers have started it. */
  static void runOutTheClock() throws Exception {
    waitFor(new Condition() {
      public boolean holds() {
        // Waits until a handler has set a deadline in the future. Setting it to 1 then puts it
        // long past.
        return GameScene.deadline > System.currentTimeMillis();
      }
    });
    Thread.sleep(100);
    GameScene.deadline = 1;
  }

  /** A key pressed and released on the phone, then two frames so the frame loop has taken it. */
  static void key(int code) throws Exception {
    Display2.canvas.keyPressed(code);
    Display2.canvas.keyReleased(code);
    frames(2);
  }

  /** Waits until the frame loop has run count more frames. */
  static void frames(int count) throws Exception {
    // The target is fixed before waiting: the current tick plus count.
    final int tick = Display2.tick + count;
    waitFor(new Condition() {
      public boolean holds() {
        return Display2.tick >= tick;
      }
    });
  }
}
