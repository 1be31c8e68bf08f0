/*
 * Seats the phone at a lobby table against a second socket client from CardRoundTest, both
 * connected to a StandInServer on a free port. The helpers connect, walk the phone from the world
 * menu through the room and table lists to the board, and wait on seat slots; the test then drives
 * the second client with raw frames and reads the frames it receives back.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

/** The phone reaches a table; a second client (CardRoundTest.Opponent) sits, readies, is talked to, leaves, is kicked, drops. */
public class TableLobbyTest {
  /**
   * Wraps element 1 of a frame from Opponent.next, its payload bytes, so fields can be read in
   * order.
   */
  static DataInputStream data(Object[] frame) {
    return new DataInputStream(new ByteArrayInputStream((byte[])frame[1]));
  }

  /** Starts the stand-in on a free port and connects the phone to it; returns the port. */
  static int connect() throws Exception {
    int port = Phone.standIn();
    Phone.start();
    Phone.connect(port);
    return port;
  }

  /** The phone chooses the stand-in's "Match three" menu entry, room 1 and table 1. */
  static MatchBoard sitDown() throws Exception {
    Phone.waitFor(new Phone.Condition() { public boolean holds() { return WorldScreen.menuEntries.size() >= 2; } });
    for(int i = 0; i < WorldScreen.menuEntries.size(); ++i) {
      // Fires every menu entry whose id is the lobby's entry base plus 3; the loop does not stop
      // after a match.
      if(((ScrollingLabel)WorldScreen.menuEntries.elementAt(i)).id == StandInLobby.ENTRY_BASE + 3) {
        MenuScreen.getInstance().onItemCommand(18, i);
      }
    }
    Phone.waitFor(new Phone.Condition() { public boolean holds() { return Display2.currentScreen == InventoryScreen.getInstance() && !Display2.waiting; } });
    assertEquals(StandInLobby.ROOMS, InventoryScreen.getInstance().entries.size());
    InventoryScreen.getInstance().onCommand(1, 0);
    Phone.waitFor(new Phone.Condition() { public boolean holds() { return Display2.currentScreen == ShopScreen.getInstance() && !Display2.waiting; } });
    assertEquals(StandInLobby.TABLES, ShopScreen.getInstance().records.size());
    ShopScreen.getInstance().onCommand(1, 0);
    final MatchBoard board = MatchBoard.getInstance();
    Phone.waitFor(new Phone.Condition() { public boolean holds() { return Display2.currentScreen == board && GameScene.players.size() == 2; } });
    return board;
  }

  private static void awaitSeat(final int id, final int slot) throws Exception {
    Phone.waitFor(new Phone.Condition() { public boolean holds() { return GameScene.slotOf(id) == slot; } });
  }

  @Test
  public void seatsFollowASecondClientAndThePhoneLeaves() throws Exception {
    int port = connect();
    int me = GameMidlet.localPlayer.id;
    CardRoundTest.Opponent opp = new CardRoundTest.Opponent(port);
    // The second client's own player id is the first int of the frame next returns for 51.
    final int other = data(opp.next(5000, 51)).readInt();
    MatchBoard board = sitDown();
    assertEquals(0, GameScene.slotOf(me));
    assertEquals("the first to sit hosts the table", me, GameScene.hostId);

    // These raw frames make the second client sit; the wait then expects it in slot 1, beside the
    // phone's slot 0.
    opp.send(83, 0, 0, 0x17, 0xd7, 255, 255, 255, 255);
    opp.send(8, 0, 0, 0, 0);
    awaitSeat(other, 1);
    opp.send(16, 0, 0, 1);
    Phone.waitFor(new Phone.Condition() { public boolean holds() { return GameScene.isReady(other); } });

    NetworkSender.getInstance().sendText("hello");
    // Chat reaches the second client as frame 9: a short, the sender's id, then the text.
    DataInputStream talk = data(opp.next(5000, 9));
    assertEquals(0, talk.readShort());
    assertEquals(me, talk.readInt());
    assertEquals("hello", talk.readUTF());

    opp.send(53, 0, 0);
    awaitSeat(other, -1);
    assertEquals("the host stays", me, GameScene.hostId);

    opp.send(8, 0, 0, 0, 0);
    awaitSeat(other, 1);
    // The host's key on the board kicks the player in slot 1; the second client then gets frame 11
    // naming itself after a short.
    Phone.key('2'); // the host keys the other's seat
    DataInputStream kick = data(opp.next(5000, 11));
    kick.readShort();
    assertEquals("the host kicked the other", other, kick.readInt());
    awaitSeat(other, -1);

    opp.send(8, 0, 0, 0, 0);
    awaitSeat(other, 1);
    // Dropping the socket without any leave frame must also free the seat.
    opp.socket.close();
    awaitSeat(other, -1);

    board.onCommand(GameScene.CMD_LEAVE, 0);
    // Leaving returns the phone to the table list; the wait holds until the first record's group
    // reads 0.
    Phone.waitFor(new Phone.Condition() { public boolean holds() { return Display2.currentScreen == ShopScreen.getInstance() && ((DataRecord)ShopScreen.getInstance().records.elementAt(0)).group == 0; } });
  }
}
