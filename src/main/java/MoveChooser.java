import java.util.Vector;

/**
 * The card game's rules (ItemRowScreen): a card is a byte 0..51, card / 4 its rank (0 lowest,
 * 12 highest: the "2", which never sits in a run) and card % 4 its suit; a higher byte beats a lower
 * one. Kinds of a play (indices into Texts.kindTexts): 0 single, 1 run (3 or more consecutive ranks),
 * 2 pair, 3 three of a kind, 4 three consecutive pairs, 5 four consecutive pairs, 6 four of a kind.
 * A play beats the table when it is of the same kind and size and its highest card is higher
 * (ItemRowScreen.confirmSelection adds the bombs that beat 2s).
 */
final class MoveChooser {

    public static final byte SINGLE = 0;
    public static final byte RUN = 1;
    public static final byte PAIR = 2;
    public static final byte TRIPLE = 3;
    public static final byte THREE_PAIRS = 4;
    public static final byte FOUR_PAIRS = 5;
    public static final byte FOUR = 6;

    private MoveChooser() {
    }

    /** Orders cards from lowest to highest, in place. */
    public static void sortBytes(byte[] cards) {
        for (int i = 1; i < cards.length; i++) {
            byte c = cards[i];
            int j = i - 1;
            while (j >= 0 && cards[j] > c) {
                cards[j + 1] = cards[j];
                j--;
            }
            cards[j + 1] = c;
        }
    }

    /** The kind of a set of cards, or -1 when the set is no valid play. */
    public static byte classify(byte[] cards) {
        int n = cards == null ? 0 : cards.length;
        if (n == 0) {
            return -1;
        }
        byte[] c = new byte[n];
        System.arraycopy(cards, 0, c, 0, n);
        sortBytes(c);
        for (int i = 0; i < n; i++) {
            if (c[i] < 0 || c[i] > 51 || (i > 0 && c[i] == c[i - 1])) {
                return -1;
            }
        }
        if (n == 1) {
            return SINGLE;
        }
        if (c[0] / 4 == c[n - 1] / 4) {
            switch (n) {
                case 2:
                    return PAIR;
                case 3:
                    return TRIPLE;
                case 4:
                    return FOUR;
                default:
                    return -1;
            }
        }
        if (n >= 3 && c[n - 1] / 4 < 12) {
            boolean run = true;
            for (int i = 1; i < n; i++) {
                if (c[i] / 4 != c[i - 1] / 4 + 1) {
                    run = false;
                    break;
                }
            }
            if (run) {
                return RUN;
            }
        }
        if ((n == 6 || n == 8) && c[n - 1] / 4 < 12) {
            for (int i = 0; i < n; i += 2) {
                if (c[i] / 4 != c[i + 1] / 4 || (i > 0 && c[i] / 4 != c[i - 2] / 4 + 1)) {
                    return -1;
                }
            }
            return n == 6 ? THREE_PAIRS : FOUR_PAIRS;
        }
        return -1;
    }

    /**
     * Finds in the hand of the screen the weakest set of the pattern's kind and size whose highest
     * card is not lower than the pattern's (the cards on the table are never in the hand, so for them
     * this means higher; for ItemRowScreen's templates {0}, {0, 1}, ... it means any such set).
     * Selects those cards in the hand (and no others) and returns their hand indices in order, or
     * returns null (selecting nothing) when the hand has no such set.
     */
    public static byte[] chooseMove(byte[] pattern, ItemRowScreen screen) {
        Vector hand = screen.items;
        if (hand == null || pattern == null || pattern.length == 0) {
            return null;
        }
        int kind = classify(pattern);
        if (kind == -1) {
            return null;
        }
        byte[] p = new byte[pattern.length];
        System.arraycopy(pattern, 0, p, 0, p.length);
        sortBytes(p);
        int top = p[p.length - 1];
        int n = p.length;

        // cards of the hand by rank, each rank's cards in order
        byte[][] byRank = new byte[13][];
        int[] counts = new int[13];
        for (int i = 0; i < hand.size(); i++) {
            int card = ((Building) hand.elementAt(i)).kind;
            if (card >= 0 && card < 52) {
                counts[card / 4]++;
            }
        }
        for (int r = 0; r < 13; r++) {
            byRank[r] = new byte[counts[r]];
            counts[r] = 0;
        }
        for (int i = 0; i < hand.size(); i++) {
            byte card = ((Building) hand.elementAt(i)).kind;
            if (card >= 0 && card < 52) {
                byRank[card / 4][counts[card / 4]++] = card;
            }
        }
        for (int r = 0; r < 13; r++) {
            sortBytes(byRank[r]);
        }

        byte[] found = null;
        switch (kind) {
            case SINGLE:
            case PAIR:
            case TRIPLE:
            case FOUR:
                for (int r = top / 4; r < 13 && found == null; r++) {
                    found = sameRank(byRank[r], n, top);
                }
                break;
            case RUN:
                for (int start = 0; start + n - 1 < 12 && found == null; start++) {
                    found = consecutive(byRank, start, n, 1, top);
                }
                break;
            case THREE_PAIRS:
            case FOUR_PAIRS:
                for (int start = 0; start + n / 2 - 1 < 12 && found == null; start++) {
                    found = consecutive(byRank, start, n / 2, 2, top);
                }
                break;
        }
        if (found == null) {
            return null;
        }

        byte[] indices = new byte[found.length];
        for (int i = 0; i < hand.size(); i++) {
            ((Building) hand.elementAt(i)).selected = false;
        }
        int k = 0;
        for (int i = 0; i < hand.size(); i++) {
            Building b = (Building) hand.elementAt(i);
            for (int j = 0; j < found.length; j++) {
                if (b.kind == found[j]) {
                    b.selected = true;
                    indices[k++] = (byte) i;
                    break;
                }
            }
        }
        return indices;
    }

    /** n cards of one rank (its lowest ones, the last one the lowest card >= top), or null. */
    private static byte[] sameRank(byte[] cards, int n, int top) {
        if (cards.length < n) {
            return null;
        }
        for (int last = n - 1; last < cards.length; last++) {
            if (cards[last] >= top) {
                byte[] set = new byte[n];
                System.arraycopy(cards, 0, set, 0, n - 1);
                set[n - 1] = cards[last];
                return set;
            }
        }
        return null;
    }

    /** per cards of each of count ranks from start on (the lowest ones; the highest rank's set
     *  reaching top), or null. */
    private static byte[] consecutive(byte[][] byRank, int start, int count, int per, int top) {
        int high = start + count - 1;
        if (high >= 12 || high < top / 4) {
            return null;
        }
        byte[] set = new byte[count * per];
        int k = 0;
        for (int r = start; r < high; r++) {
            if (byRank[r].length < per) {
                return null;
            }
            for (int j = 0; j < per; j++) {
                set[k++] = byRank[r][j];
            }
        }
        byte[] last = sameRank(byRank[high], per, high > top / 4 ? 0 : top);
        if (last == null) {
            return null;
        }
        for (int j = 0; j < per; j++) {
            set[k++] = last[j];
        }
        return set;
    }
}
