/*
 * Plays one three-in-a-row match between the phone and a second client to its end. On the phone's
 * turn the first legal swap is keyed in and read back from the opponent's socket. The opponent's
 * first turn claims it has no move; its later turns send a swap, a line frame for each drop until
 * none comes within a second, and then frame 49. Frame 26 passes the turn with a new board and
 * frame 27 ends the match, after which the result and a score 10 away from 100 are checked.
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;

import org.junit.Test;

/** A match against a second client: keyed swaps, a claimed no-move, turns, the result, scores. */
public class MatchThreeTest {
  /**
   * Scans the cells in order and tries each cell a with a+1 and a+8, its right and lower cells.
   * Returns the first pair that StandInMatch accepts, or null.
   */
  private static int[] findMove(byte[] grid) {
    for(int a = 0; a < 64; ++a) {
      for(int b = a + 1; b <= a + 8; b += 7) {
        if(StandInMatch.neighbours(a, b) && StandInMatch.swapMakesLine(grid, a, b)) {
          return new int[] {a, b};
        }
      }
    }
    return null;
  }

  @Test
  public void aMatchIsPlayedToItsResult() throws Exception {
    // Set before connecting, so the server's match reads it.
    System.setProperty("match.target", "15");
    int port = TableLobbyTest.connect();
    final int me = GameMidlet.localPlayer.id;
    CardRoundTest.Opponent opp = new CardRoundTest.Opponent(port);
    final int other = TableLobbyTest.data(opp.next(5000, 51)).readInt();
    final MatchBoard board = TableLobbyTest.sitDown();
    opp.send(83, 0, 0, 0x17, 0xd7, 255, 255, 255, 255);
    opp.send(8, 0, 0, 0, 0);
    opp.send(16, 0, 0, 1);
    Phone.waitFor(new Phone.Condition() { public boolean holds() { return GameScene.isReady(other) && board.middleItem == GameScene.readyItem; } });
    Phone.key(53);

    DataInputStream start = TableLobbyTest.data(opp.next(5000, 22));
    int turn = start.readInt();
    assertEquals("the host begins", me, turn);
    // One byte between the turn and the grid is skipped.
    start.readByte();
    byte[] grid = new byte[64];
    start.readFully(grid);
    int phoneTurns = 0;
    boolean claimedNoMove = false;
    Object[] f;
    while(true) {
      if(turn == me) {
        MatchBoardRulesTest.awaitPlay(board);
        ++phoneTurns;
        int[] move = findMove(grid);
        MatchBoardRulesTest.swapAt(move[0], move[1]);
        DataInputStream swap = TableLobbyTest.data(opp.next(5000, 21));
        assertEquals(me, swap.readInt());
        // Both cells are compared at once as a * 64 + b, so cells 50 and 58 give 3258.
        assertEquals("the keyed swap", move[0] * 64 + move[1], swap.readByte() * 64 + swap.readByte());
      } else if(!claimedNoMove) {
        claimedNoMove = true;
        opp.send(24, 0, 0);
      } else {
        MatchBoardRulesTest.awaitTurn(board, other);
        int[] move = findMove(grid);
        opp.send(21, 0, 0, move[0], move[1]);
        do {
          opp.send(64, 0, 0);
        } while(opp.next(1000, 23) != null);
        opp.send(49, 0, 0);
      }
      f = opp.next(20000, 26, 27);
      assertNotNull("the turn passes or the match ends", f);
      if((Integer)f[0] == 27) {
        break;
      }
      DataInputStream d = TableLobbyTest.data(f);
      turn = d.readInt();
      d.readFully(grid);
    }

    Phone.waitFor(new Phone.Condition() { public boolean holds() { return board.middleItem == GameScene.RESULTS_MENU && ChatMenu.getInstance().lines.size() == 3; } });
    assertTrue(((String)ChatMenu.getInstance().lines.elementAt(2)).endsWith("wins"));
    Phone.waitFor(new Phone.Condition() { public boolean holds() { return Math.abs(GameScene.findPlayer(me).getScore() - 100) == 10; } });
    assertTrue("both played", phoneTurns >= 1 && claimedNoMove);
    opp.socket.close();
  }
}
