/*
 * Checks what the client does when the server side goes away. The first test runs a one-shot
 * loopback server that sends a key frame and three frames, waits, then closes. The client must
 * reach WorldScreen and then fall back to StageScreen with the connection-lost dialog and every
 * log-out effect. The second test dials a port just freed, so the connect is refused and only the
 * failure dialog may remain.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Before;
import org.junit.Test;

/** Losing the connection: a server that goes away logs the user out to the list; a refused connect says so. */
public class ConnectionLostTest {
  @Before
  public void showTheList() throws Exception {
    Phone.start();
    Display2.closeDialogs();
  }

  /**
   * Runs the list's command 2 and then picks the entry for this port, the path a user takes to
   * connect.
   */
  private void pickTheEntry(int port) {
    StageScreen.getInstance().onCommand(2, 0);
    Phone.pick(port);
  }

  @Test
  public void whenTheServerClosesTheSocketTheUserIsBackOnTheListWithAMessage() throws Exception {
    final ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
    Thread server = new Thread() {
      public void run() {
        try {
          Socket socket = listener.accept();
          OutputStream out = socket.getOutputStream();
          // Key frame: command -27, two length bytes giving 2, a key length of 1 and the key byte
          // 7, which frame below uses for every later frame.
          out.write(new byte[] {-27, 0, 2, 1, 7});
          out.write(frame(51, player(77, "Kim")));
          out.write(frame(51, player(78, "Lee")));
          out.write(frame(93, new byte[] {0, 0, 0, 1, 0, 0, 0, 2}));
          out.flush();
          // The pause keeps the socket open long enough for the client to reach the world and
          // apply the frames before the close is seen.
          Thread.sleep(1500);
          socket.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    };
    server.start();
    pickTheEntry(listener.getLocalPort());
    Phone.waitFor(new Phone.Condition() {
      public boolean holds() {
        return Display2.currentScreen == WorldScreen.getInstance();
      }
    });
    assertEquals(77, GameMidlet.localPlayer.id);
    Phone.waitFor(new Phone.Condition() {
      public boolean holds() {
        return FighterRegistry.findById(78) != null && WorldScreen.firstValue == 1;
      }
    });

    Phone.waitFor(new Phone.Condition() {
      public boolean holds() {
        return Display2.currentScreen == StageScreen.getInstance();
      }
    });
    Phone.waitFor(new Phone.Condition() {
      public boolean holds() throws Exception {
        return Strings.connectionLost.equals(Phone.dialogText());
      }
    });
    assertFalse(Session.active);
    assertFalse(Session.getInstance().loggedIn);
    assertEquals("logged out (ResetAllCommand)", 8, GameMidlet.state);
    assertEquals(Strings.notConnected, Target.getInstance().card.getText());
    assertNull("the map is cleared as by a log-out", FighterRegistry.findById(78));
    assertEquals("no record is left for the next login", 0, WorldScreen.firstValue + WorldScreen.secondValue);
    listener.close();
  }

  private static byte[] player(int id, String name) throws Exception {
    ByteArrayOutputStream payload = new ByteArrayOutputStream();
    DataOutputStream data = new DataOutputStream(payload);
    data.writeInt(id);
    data.writeUTF(name);
    data.write(new byte[] {0, 0, 96, 0, 96, 1, 90, 0, 12, 0, 6});
    return payload.toByteArray();
  }

  /** The frame encoded with the key 7 that the test server sent. */
  private static byte[] frame(int command, byte[] payload) {
    // Layout is command byte, a two-byte length whose high byte stays 0, then the payload, so
    // payloads must stay under 256 bytes; a 5-byte payload gives the header command, 0, 5.
    byte[] frame = new byte[3 + payload.length];
    frame[0] = (byte)command;
    frame[2] = (byte)payload.length;
    System.arraycopy(payload, 0, frame, 3, payload.length);
    // With a one-byte key every byte, header included, is XORed with 7; command 51 goes out as 52.
    for(int i = 0; i < frame.length; ++i) {
      frame[i] ^= 7;
    }
    return frame;
  }

  @Test
  public void aConnectThatNothingAnswersShowsTheFailureAndStaysOnTheList() throws Exception {
    // Binding port 0 and closing it at once yields a port nothing listens on, so the connect is
    // refused.
    ServerSocket free = new ServerSocket(0);
    int port = free.getLocalPort();
    free.close();
    pickTheEntry(port);
    Phone.waitFor(new Phone.Condition() {
      public boolean holds() throws Exception {
        return Strings.connectFailed.equals(Phone.dialogText());
      }
    });
    // The sleep lets any late popup from the failed connect appear before checking that the dialog
    // is on top.
    Thread.sleep(200);
    assertSame(Display2.dialog, Display2.topOverlay());
    assertNull("no waiting popup is left under the message", Display2.activePopup);
    assertFalse(Session.active);
    assertSame(StageScreen.getInstance(), Display2.currentScreen);
    assertEquals(Strings.notConnected, Target.getInstance().card.getText());
  }
}
