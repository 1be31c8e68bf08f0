import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Before;
import org.junit.Test;

/** Fishing: the stand-in's frames drive NetworkHandler and MiniGameScreen; Rope's motion. */
public class FishingTest {
  private static StandInServer server;
  private static int port;

  /** The stand-in on a free port, the phone connected to it from the server list (also MusicTest). */
  static StandInServer connect() throws Exception {
    // Binding port 0 and closing the socket yields a port that was just free.
    ServerSocket free = new ServerSocket(0);
    port = free.getLocalPort();
    free.close();
    server = new StandInServer();
    server.fishing.biteMin = 3000;
    // A spread of 1 keeps the bite delay close to biteMin, so the wait for it is predictable.
    server.fishing.biteSpread = 1;
    server.fishing.resultDelay = 1;
    Thread thread = new Thread() {
      public void run() {
        try {
          server.serve(port);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    };
    // A daemon thread, so the server does not keep the JVM running after the tests.
    thread.setDaemon(true);
    thread.start();
    Phone.start();
    StageScreen.getInstance().show();
    Phone.connect(port);
    waitFor(new Phone.Condition() {
      public boolean holds() {
        return Display2.currentScreen == WorldScreen.getInstance() && Display2.topOverlay() == null;
      }
    });
    return server;
  }

  @Before
  public void atTheWater() throws Exception {
    // The connect and the walk to the lake happen once for the class. Later tests reuse them and
    // only wait for the fishing screen.
    if(server == null) {
      connect();
      MusicPlayer.instance.state = 0; // the sound dialog is MusicTest's; here it stays shut
      // the user taps the lake (column 34): the player walks to the shore and casts there
      WorldScreen.getInstance().tapAt(34 * 24 + 12, 6 * 24 + 12);
    }
    final Fighter me = GameMidlet.localPlayer;
    waitFor(new Phone.Condition() {
      public boolean holds() {
        return Display2.currentScreen == MiniGameScreen.getInstance() && Display2.topOverlay() == null && me.x == me.targetX && me.y == me.targetY;
      }
    });
  }

  private static Rope castAndWaitForTheBite() throws Exception {
    final Fighter me = GameMidlet.localPlayer;
    Phone.key(-6); // "Cast" sends 82; the stand-in's 82 puts the line in
    waitFor(new Phone.Condition() {
      public boolean holds() {
        Rope rope = MiniGameScreen.findRope(me.id);
        return rope != null && rope.launched; // 91 came: the sequence to key in
      }
    });
    Thread.sleep(300); // the user reads the arrows
    return MiniGameScreen.findRope(me.id);
  }

  @Test
  public void aCatchTheRightKeysHookTheFishAndPullingShowsItAndTheResult() throws Exception {
    final Rope rope = castAndWaitForTheBite();
    StandInFishing.Spot spot = server.fishing.spots.get(new Integer(GameMidlet.localPlayer.id));
    for(int i = 0; i < spot.sequence.length; ++i) {
      Phone.key(new int[] {0, 52, 50, 54, 56}[spot.sequence[i]]); // the arrow shown: 1 left, 2 up, 3 right, 4 down
    }
    waitForHook(rope);
    assertEquals("84 names the fish on the line", spot.fish, rope.targetId);
    final Object[] before = GameMap.snapshot(Display2.floatingTexts);
    Phone.key(-7); // "Pull" sends 85: the line comes out and the catch's icon rises
    waitFor(new Phone.Condition() {
      public boolean holds() {
        Object[] now = GameMap.snapshot(Display2.floatingTexts);
        // A new floating text is one whose last element differs from the last one before the pull.
        return !GameActions.ropes.contains(rope) && now.length > 0 && (before.length == 0 || now[now.length - 1] != before[before.length - 1]);
      }
    });
    // Fish numbers start at 1, hence the - 1 to index FISH.
    final String fish = StandInFishing.FISH[spot.fish - 1];
    waitFor(new Phone.Condition() {
      public boolean holds() {
        return Display2.currentScreen == Menu.getInstance() && Menu.getLines().contains(fish); // 88: the result
      }
    });
    Menu.getInstance().close();
  }

  @Test
  public void aMissAWrongThenLateSequenceGetsTheMissAndTheLineComesBack() throws Exception {
    Rope rope = castAndWaitForTheBite();
    StandInFishing.Spot spot = server.fishing.spots.get(new Integer(GameMidlet.localPlayer.id));
    Phone.key(new int[] {0, 54, 56, 52, 50}[spot.sequence[0]]); // a wrong first key, then none: the rest time out empty
    waitForHook(rope);
    assertEquals("84 with -1: a miss", -1, rope.targetId);
    Phone.key(-7);
    waitFor(new Phone.Condition() {
      public boolean holds() {
        return MiniGameScreen.findRope(GameMidlet.localPlayer.id) == null && MiniGameScreen.getInstance().leftItem != null;
      }
    });
    assertEquals("back to casting", Strings.castLabel, MiniGameScreen.getInstance().leftItem.label);
  }

  @Test
  public void anotherPlayersLineShowsOnThisMap() throws Exception {
    Socket other = new Socket("127.0.0.1", port);
    DataInputStream in = new DataInputStream(other.getInputStream());
    in.readByte();
    in.readShort();
    byte[] key = new byte[in.readByte()];
    in.readFully(key);
    for(int i = 1; i < key.length; ++i) {
      key[i] = (byte)(key[i] ^ key[i - 1]);
    }
    OutputStream out = other.getOutputStream();
    // 54 walk to the shore further down (x 780, y 300), 86 cast at the water, 82 ready
    byte[] frames = {54, 0, 5, 3, 12, 1, 44, 0, 86, 0, 0, 82, 0, 0};
    for(int i = 0; i < frames.length; ++i) {
      // The first encoded bytes on this socket, so the key index starts at 0.
      frames[i] ^= key[i % key.length];
    }
    // The second connection takes the id after the phone's, as in the connect test.
    final int id = GameMidlet.localPlayer.id + 1;
    out.write(frames);
    out.flush();
    waitFor(new Phone.Condition() {
      public boolean holds() {
        Rope rope = MiniGameScreen.findRope(id);
        return rope != null && rope.launched; // 57 status 2 and 87 put its line in; its 91 is the bite
      }
    });
    other.close();
  }

  /** Rope's rules: a cast line settles in the water; a hooked line reels in and ends. */
  @Test
  public void aCastLineSettlesAndAHookedOneReelsIn() throws Exception {
    Fighter fisher = new Fighter();
    fisher.x = 300;
    fisher.y = 200;
    fisher.action = 2;
    Rope rope = new Rope();
    rope.attach(fisher);
    // At most 400 ticks; the loop stops as soon as the line leaves phase 0.
    for(int i = 0; i < 400 && rope.phase == 0; ++i) {
      ++Display2.ticks;
      rope.update();
    }
    assertEquals("the thrown line comes to rest", 1, rope.phase);
    assertTrue("its end lies out from the fisher", rope.points[rope.segmentCount - 1].x > fisher.x + 20);
    rope.setAnchor(1);
    assertEquals("the rod's other pose", 13, fisher.action);
    rope.setAnchor(0);
    assertEquals(2, fisher.action);
    rope.launched = true;
    rope.hooked = true;
    for(int i = 0; i < 400 && rope.currentSlack > 2; ++i) {
      ++Display2.ticks;
      rope.update();
    }
    assertEquals("hooked, the line is pulled taut", 2, rope.currentSlack);
  }

  private static void waitForHook(final Rope rope) throws Exception {
    waitFor(new Phone.Condition() {
      public boolean holds() {
        return rope.hooked && MiniGameScreen.getInstance().rightItem != null && Strings.pullLabel.equals(MiniGameScreen.getInstance().rightItem.label);
      }
    });
  }


  /** Phone.waitFor with room for the bite's delay. */
  private static void waitFor(Phone.Condition condition) throws Exception {
    // Allows 20 s, polling every 20 ms, and fails with "timed out" past that.
    long end = System.currentTimeMillis() + 20000;
    while(!condition.holds()) {
      if(System.currentTimeMillis() > end) {
        throw new AssertionError("timed out");
      }
      Thread.sleep(20);
    }
  }
}
