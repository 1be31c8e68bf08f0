/*
 * Builds the byte stream a server would send and runs PacketReader over it with a handler that
 * captures the first frame and stops the session. The stream holds a key frame carrying the key 5,
 * 9, 12, then one frame under command 57 encoded with that key. The checks are that login happened
 * and that the payload arrives decoded.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

public class FrameFormatTest {
  @Test
  public void anEncodedFrameAfterTheKeyFrameReachesTheHandlerDecoded() throws Exception {
    byte[] key = {5, 9, 12};
    byte[] payload = {1, 2, 3, 4, 5, 6, 7};
    java.io.ByteArrayOutputStream wire = new java.io.ByteArrayOutputStream();
    wire.write(new byte[] {-27, 0, 4, 3});
    wire.write(key[0]);
    // Key bytes go out chained, each XORed with the one before: 5, 12, 5.
    wire.write(key[1] ^ key[0]);
    wire.write(key[2] ^ key[1]);
    byte[] frame = new byte[3 + payload.length];
    frame[0] = 57;
    frame[2] = (byte)payload.length;
    System.arraycopy(payload, 0, frame, 3, payload.length);
    for(int i = 0; i < frame.length; ++i) {
      // Header and payload alike are XORed with the key by position, so command 57 goes out as 60.
      wire.write(frame[i] ^ key[i % key.length]);
    }

    final Session session = Session.getInstance();
    final DataBuffer[] received = new DataBuffer[1];
    Connection capture = new Connection() {
      public void handlePacket(DataBuffer message) {
        received[0] = message;
        session.running = false;
      }

      public void send(DataBuffer message) {
      }
    };
    ConnectionManager.getInstance().handler = capture;
    NetworkClient.getInstance().handler = capture;
    session.input = new DataInputStream(new ByteArrayInputStream(wire.toByteArray()));
    session.running = true;
    new PacketReader(session).run();

    assertTrue(session.loggedIn);
    assertNotNull(received[0]);
    assertEquals(57, received[0].type);
    byte[] decoded = new byte[payload.length];
    received[0].getInput().readFully(decoded);
    assertArrayEquals(payload, decoded);
  }
}
