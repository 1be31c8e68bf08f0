import static org.junit.Assert.*;

import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

/** Issue 3, connecting: the server list's entry connects to the stand-in, the key frame logs in, the server's frames reach the world. */
public class ConnectTest {
  @Test
  public void pickingTheEntryConnectsLogsInAndTheServersFramesReachTheWorld() throws Exception {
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
    assertFalse(Session.getInstance().loggedIn);

    int level = Navigator.getInstance().levelIndices[4];
    GameMidlet.numbers[level][0][0] = port;
    StageScreen.getInstance().onCommand(0, 0);
    StageScreen.getInstance().onCommand(0, 0);
    Phone.waitFor(new Phone.Condition() {
      public boolean holds() {
        return Display2.currentScreen == WorldScreen.getInstance();
      }
    });
    assertTrue("the key frame logged in", Session.getInstance().loggedIn);
    final Fighter me = GameMidlet.localPlayer;
    assertEquals("the login answer is the local player", "Player" + me.id, me.getName());
    assertTrue("the traffic text replaces the version", Session.getInstance().statusText.endsWith("Kb"));
    assertNull("the waiting popup is gone", Display2.topOverlay());

    Socket second = new Socket("127.0.0.1", port);
    Phone.waitFor(new Phone.Condition() {
      public boolean holds() {
        return FighterRegistry.findById(me.id + 1) != null;
      }
    });
    second.close();
    Phone.waitFor(new Phone.Condition() {
      public boolean holds() {
        return FighterRegistry.findById(me.id + 1) == null;
      }
    });
  }
}
