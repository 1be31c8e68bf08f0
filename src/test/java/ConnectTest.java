import static org.junit.Assert.*;

import java.net.Socket;

import org.junit.Test;

/** Connecting: the server list's entry connects to the stand-in, the key frame logs in, the server's frames reach the world. */
public class ConnectTest {
  @Test
  public void pickingTheEntryConnectsLogsInAndTheServersFramesReachTheWorld() throws Exception {
    int port = Phone.standIn();
    Phone.start();
    assertFalse(Session.getInstance().loggedIn);

    Phone.connect(port);
    assertTrue("the key frame logged in", Session.getInstance().loggedIn);
    final Fighter me = GameMidlet.localPlayer;
    // The name is built from the id, for example id 5 gives "Player5".
    assertEquals("the login answer is the local player", "Player" + me.id, me.getName());
    assertTrue("the traffic text replaces the version", Session.getInstance().statusText.endsWith("Kb"));
    assertNull("the waiting popup is gone", Display2.topOverlay());

    // A second raw socket is a second client. It appears as id me + 1 and goes away when the
    // socket closes.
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
