/*
 * Checks MoveChooser on card bytes built as rank * 4 + suit. classify returns a kind number for a
 * set, or -1 when the set is no kind. chooseMove finds in an ItemRowScreen hand the weakest set of
 * the table's kind that beats it, then returns its indices and selects them.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

/** The card game's rules (MoveChooser): the kind of each play, and the set found to beat the table. */
public class MoveChooserTest {
  /**
   * Rank 5 with suit 2 gives 22; the suit is the low two bits.
   */
  private static byte card(int rank, int suit) {
    return (byte) (rank * 4 + suit);
  }

  private static byte[] cards(int[] rankSuit) {
    byte[] c = new byte[rankSuit.length / 2];
    for(int i = 0; i < c.length; ++i) {
      c[i] = card(rankSuit[2 * i], rankSuit[2 * i + 1]);
    }
    return c;
  }

  /**
   * Each card becomes a Building in the screen's items in the order given, so chooseMove's indices
   * refer to this order.
   */
  private static ItemRowScreen hand(int[] rankSuit) {
    ItemRowScreen screen = new ItemRowScreen();
    byte[] c = cards(rankSuit);
    screen.items = new Vector();
    for(int i = 0; i < c.length; ++i) {
      screen.items.addElement(new Building(c[i]));
    }
    return screen;
  }

  /**
   * Maps the indices chooseMove returns back to the card bytes.
   */
  private static byte[] kinds(ItemRowScreen screen, byte[] indices) {
    byte[] k = new byte[indices.length];
    for(int i = 0; i < k.length; ++i) {
      k[i] = ((Building) screen.items.elementAt(indices[i])).kind;
    }
    return k;
  }

  @Test
  public void classifiesEachKind() {
    // The kinds by example: 0 a single, 1 a run of three or more ranks, 2 a pair, 3 three of a
    // rank, 4 three pairs of consecutive ranks, 5 four such pairs, 6 four of a rank.
    assertEquals(0, MoveChooser.classify(cards(new int[] {5, 2})));
    assertEquals(1, MoveChooser.classify(cards(new int[] {3, 0, 4, 3, 5, 1})));
    assertEquals(1, MoveChooser.classify(cards(new int[] {7, 0, 8, 3, 9, 1, 10, 2, 11, 0})));
    assertEquals(2, MoveChooser.classify(cards(new int[] {6, 0, 6, 3})));
    assertEquals(3, MoveChooser.classify(cards(new int[] {6, 0, 6, 1, 6, 3})));
    assertEquals(4, MoveChooser.classify(cards(new int[] {2, 0, 2, 1, 3, 0, 3, 2, 4, 1, 4, 3})));
    assertEquals(5, MoveChooser.classify(cards(new int[] {2, 0, 2, 1, 3, 0, 3, 2, 4, 1, 4, 3, 5, 0, 5, 1})));
    assertEquals(6, MoveChooser.classify(cards(new int[] {9, 0, 9, 1, 9, 2, 9, 3})));
  }

  @Test
  public void setsThatDoNotPlayAreNoKind() {
    assertEquals(-1, MoveChooser.classify(new byte[0]));
    // Sets that are no kind: an empty set, a pair of different ranks, a run with a gap, the run
    // 10-11-12, pairs with a gap, and three plus two of a rank.
    assertEquals(-1, MoveChooser.classify(cards(new int[] {6, 0, 7, 0})));
    assertEquals(-1, MoveChooser.classify(cards(new int[] {3, 0, 4, 0, 6, 0})));
    assertEquals(-1, MoveChooser.classify(cards(new int[] {10, 0, 11, 0, 12, 0})));
    assertEquals(-1, MoveChooser.classify(cards(new int[] {2, 0, 2, 1, 3, 0, 3, 2, 5, 1, 5, 3})));
    assertEquals(-1, MoveChooser.classify(cards(new int[] {2, 0, 2, 1, 2, 2, 3, 0, 3, 1})));
  }

  @Test
  public void choosesTheWeakestSetOfEachKindThatBeatsTheTable() {
    ItemRowScreen screen = hand(new int[] {0, 1, 1, 0, 2, 2, 2, 3, 3, 0, 3, 1, 4, 1, 4, 2, 5, 0, 5, 1, 5, 3, 9, 0, 9, 1, 9, 2, 9, 3, 12, 0});
    // Against rank 2 suit 1 the hand's rank 2 suit 2 wins, since the same rank beats with a higher
    // suit.
    byte[] found = MoveChooser.chooseMove(new byte[] {card(2, 1)}, screen);
    assertArrayEquals(new byte[] {card(2, 2)}, kinds(screen, found));
    assertArrayEquals(new byte[] {card(2, 2)}, screen.getSelectedKeys());
    // The hand's run 0-1-2, whose top card is 2 suit 2, beats the table's run, which ends in 2
    // suit 1.
    assertArrayEquals(cards(new int[] {0, 1, 1, 0, 2, 2}), kinds(screen, MoveChooser.chooseMove(cards(new int[] {0, 0, 1, 1, 2, 1}), screen)));
    assertArrayEquals(cards(new int[] {5, 0, 5, 1}), kinds(screen, MoveChooser.chooseMove(cards(new int[] {4, 0, 4, 3}), screen)));
    assertArrayEquals(cards(new int[] {5, 0, 5, 1, 5, 3}), kinds(screen, MoveChooser.chooseMove(cards(new int[] {4, 0, 4, 1, 4, 2}), screen)));
    assertArrayEquals(cards(new int[] {2, 2, 2, 3, 3, 0, 3, 1, 4, 1, 4, 2}),
        kinds(screen, MoveChooser.chooseMove(cards(new int[] {1, 1, 1, 2, 2, 0, 2, 1, 3, 2, 3, 3}), screen)));
    assertArrayEquals(cards(new int[] {2, 2, 2, 3, 3, 0, 3, 1, 4, 1, 4, 2, 5, 0, 5, 1}),
        kinds(screen, MoveChooser.chooseMove(cards(new int[] {1, 1, 1, 2, 2, 0, 2, 1, 3, 2, 3, 3, 4, 0, 4, 3}), screen)));
    // The four 6s are beaten only by the four 9s, and the selection then holds those four cards.
    assertArrayEquals(cards(new int[] {9, 0, 9, 1, 9, 2, 9, 3}), kinds(screen, MoveChooser.chooseMove(cards(new int[] {6, 0, 6, 1, 6, 2, 6, 3}), screen)));
    assertEquals(4, screen.getSelectedKeys().length);
  }

  @Test
  public void findsNothingWhenNoSetBeatsTheTable() {
    // Nothing in this hand beats these tables: 12 suit 0 is below 12 suit 3, the pair of 5s is
    // below the 11s, no run reaches 7-8-9, and the hand holds no four of a rank.
    ItemRowScreen screen = hand(new int[] {0, 1, 1, 0, 2, 2, 5, 1, 5, 2, 12, 0});
    assertNull(MoveChooser.chooseMove(new byte[] {card(12, 3)}, screen));
    assertNull(MoveChooser.chooseMove(cards(new int[] {11, 0, 11, 1}), screen));
    assertNull(MoveChooser.chooseMove(cards(new int[] {7, 0, 8, 0, 9, 0}), screen));
    assertNull(MoveChooser.chooseMove(cards(new int[] {3, 0, 3, 1, 3, 2, 3, 3}), screen));
    // A null result also leaves no card selected.
    assertEquals(0, screen.getSelectedKeys().length);
  }
}
