import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import org.junit.Test;

/** MatchBoard's own rules, keyed in as a user does, its frames read from the socket. */
public class MatchBoardRulesTest {
  private DataInputStream in;
  private DataOutputStream out;

  /** The next frame the phone sends with this command (plain: the key is all zeros), after the room/table header. */
  private byte[] next(int command) throws Exception {
    while(true) {
      // A frame is a command byte, an unsigned 16-bit length and the payload. Frames with other
      // commands are skipped. The 5 s socket timeout ends a wait for one that never comes.
      int c = in.readByte();
      byte[] payload = new byte[in.readUnsignedShort()];
      in.readFully(payload);
      if(c == command) {
        return payload;
      }
    }
  }

  private void send(int command, byte[] payload) throws Exception {
    out.writeByte(command);
    out.writeShort(payload.length);
    out.write(payload);
    out.flush();
  }

  /** Keys the swap of cell a with its right or lower neighbour b, the cursor first taken to cell 0. */
  static void swapAt(int a, int b) throws Exception {
    // Seven steps up and seven left reach cell 0 from anywhere on the 8 by 8 board.
    for(int i = 0; i < 7; ++i) {
      Phone.key(50);
      Phone.key(52);
    }
    // The cursor then moves right a % 8 times and down a / 8 times, so cell 50 is 2 right and 6
    // down.
    for(int i = 0; i < a % 8 + a / 8; ++i) {
      Phone.key(i < a % 8 ? 54 : 56);
    }
    Phone.key(53);
    // Key 5 selects a, then a right or down key names b.
    Phone.key(b == a + 1 ? 54 : 56);
  }

  /** Waits for the phone's turn with the board at rest: keys are not taken while tiles swap or fall. */
  static void awaitPlay(final MatchBoard board) throws Exception {
    awaitTurn(board, GameMidlet.localPlayer.id);
  }

  /** Waits until the board is at the player's turn and at rest: MatchBoard animates no swap while tiles fall. */
  static void awaitTurn(final MatchBoard board, final int player) throws Exception {
    final java.lang.reflect.Field swapping = MatchBoard.class.getDeclaredField("swapping");
    final java.lang.reflect.Field busy = MatchBoard.class.getDeclaredField("busy");
    swapping.setAccessible(true);
    busy.setAccessible(true);
    Phone.waitFor(new Phone.Condition() { public boolean holds() throws Exception {
      return board.currentPlayer == player && (player != GameMidlet.localPlayer.id || board.middleItem != null && board.middleItem.command == 20)
          && !swapping.getBoolean(board) && !busy.getBoolean(board);
    } });
  }

  @Test
  public void anInvalidSwapIsUndoneAValidOneIsSentACascadeIsMarkedAgainAndATimeOutMoves() throws Exception {
    ServerSocket server = new ServerSocket(0);
    Phone.start();
    Session.getInstance().connect("127.0.0.1", server.getLocalPort());
    Socket socket = server.accept();
    socket.setSoTimeout(5000);
    in = new DataInputStream(socket.getInputStream());
    out = new DataOutputStream(socket.getOutputStream());
    send(-27, new byte[] {8, 0, 0, 0, 0, 0, 0, 0, 0});

    // no line on the board; swapping cell 50 (row 6, col 2) down makes 5 5 5 in row 7
    byte[] grid = new byte[64];
    for(int i = 0; i < 64; ++i) {
      // Row plus twice the column, mod 6: neighbours in a row differ by 2 and in a column by 1, so
      // no three match. Cell 50 is (6 + 4) % 6 = 4.
      grid[i] = (byte)((i / 8 + 2 * (i % 8)) % 6);
    }
    grid[56] = grid[57] = grid[50] = 5;
    // Cell 58 would be (7 + 4) % 6 = 5 and would make 5 5 5 at once. Setting it to 0 keeps the
    // board without a line.
    grid[58] = 0;
    int me = GameMidlet.localPlayer.id;
    Fighter other = new Fighter();
    other.id = me + 1;
    Vector seats = new Vector();
    seats.addElement(GameMidlet.localPlayer);
    seats.addElement(other);
    ArenaLauncher.start();
    final MatchBoard board = MatchBoard.getInstance();
    board.setRoom((byte)0, (byte)0, me, 0, seats);
    board.show();
    java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
    DataOutputStream start = new DataOutputStream(bytes);
    start.writeInt(me);
    start.writeByte(30);
    start.write(grid);
    send(22, bytes.toByteArray());
    awaitPlay(board);

    // cells 0 and 1 make no line: the swap goes back, nothing is sent, the user plays on
    Phone.key(53);
    Phone.key(54);
    // Gives the undo time to start, since awaitPlay alone might pass before it does.
    Thread.sleep(300);
    awaitPlay(board);

    swapAt(50, 58);
    assertArrayEquals("the valid swap goes out (first the selected cell)", new byte[] {0, 0, 50, 58}, next(21));

    bytes.reset();
    start.writeInt(me);
    start.write(new byte[] {50, 58});
    send(21, bytes.toByteArray());
    assertArrayEquals("the line is marked and sent", new byte[] {0, 0, 56, 57, 58}, next(64));

    // the line goes; three new tiles of kind 3 drop into row 0: a line again (a cascade)
    send(23, new byte[] {3, 56, 57, 58, 3, 0, 3, 1, 3, 2, 3, 1, 0});
    assertArrayEquals("the cascade's line is marked and sent", new byte[] {0, 0, 0, 1, 2}, next(64));
    send(23, new byte[] {3, 0, 1, 2, 3, 0, 0, 1, 1, 2, 2, 2, 0});
    assertArrayEquals("no line left: the turn is over", new byte[] {0, 0}, next(49));

    // time out (25): the one move the scan finds swaps cell 1 (row 0) with 9 below it
    for(int i = 0; i < 64; ++i) {
      grid[i] = (byte)((i / 8 + 2 * (i % 8)) % 6);
    }
    // Column 1 holds 3 at cell 9 and 4 at cell 17. With cells 1 and 25 set to 4, swapping 1 and 9
    // gives 4 4 4 down rows 1 to 3.
    grid[1] = grid[25] = 4;
    bytes.reset();
    start.writeInt(me);
    start.write(grid);
    send(26, bytes.toByteArray());
    awaitPlay(board);
    bytes.reset();
    start.writeInt(me);
    send(25, bytes.toByteArray());
    assertArrayEquals("the move made for the player", new byte[] {0, 0, 9, 1}, next(21));
    socket.close();
    server.close();
  }
}
