// Part of the stand-in for the game's server, which cannot be had: the card game of a lobby table
// (kind 7, up to four seats; frame layouts at the top of TournamentLauncher.java). The lobby starts
// it when everyone seated is ready; it deals (22), checks each play (client 21) against the table
// with the client's rules (MoveChooser / ItemRowScreen.confirmSelection), passes the turn (client
// 49 -> 23), and when a hand is empty ends the round: the others' cards (24), places and scores
// (25, kept in the lobby's scores), the end (26). Not part of the client; plain Java 8.

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class StandInCards implements StandInLobby.Game {
    static final StandInCards INSTANCE = new StandInCards();
    static final int SECONDS = 20;
    static final int PAY_PER_CARD = 1;

    /** A round: the hands, the cards on the table and who put them there, who passed on them, the turn. */
    private static final class Round {
        List<Integer> seats = new ArrayList<Integer>();
        Map<Integer, List<Integer>> hands = new HashMap<Integer, List<Integer>>();
        int[] onTable = new int[0];
        int tableOwner = -1;
        List<Integer> passed = new ArrayList<Integer>();
        int turn;
    }

    /** Deals 13 cards to each seated player (22 with its own hand); the lowest card starts. */
    public void start(StandInLobby.Table t) throws IOException {
        Round r = new Round();
        t.state = r;
        List<Integer> deck = new ArrayList<Integer>();
        for (int i = 0; i < 52; i++) {
            deck.add(i);
        }
        Collections.shuffle(deck);
        int lowest = 52;
        for (int i = 0; i < t.seats.length; i++) {
            if (t.seats[i] == null) {
                continue;
            }
            int id = t.seats[i].player.id;
            List<Integer> hand = new ArrayList<Integer>(deck.subList(r.seats.size() * 13, r.seats.size() * 13 + 13));
            Collections.sort(hand);
            r.seats.add(id);
            r.hands.put(id, hand);
            if (hand.get(0) < lowest) {
                lowest = hand.get(0);
                r.turn = id;
            }
        }
        for (int i = 0; i < t.seats.length; i++) {
            if (t.seats[i] != null) {
                StandInConnection.Payload p = new StandInConnection.Payload();
                p.out.writeInt(r.turn);
                p.out.writeByte(SECONDS);
                writeCards(p, r.hands.get(t.seats[i].player.id));
                t.seats[i].sendQuietly(22, p.bytes());
            }
        }
    }

    public void frame(StandInLobby.Table t, StandInConnection client, int command, DataInputStream in) throws IOException {
        Round r = (Round) t.state;
        int id = client.player.id;
        if (command == 49 && r.turn == id) {
            pass(t, r, id);
        } else if (command == 21) {
            int[] cards = new int[in.readUnsignedByte()];
            for (int i = 0; i < cards.length; i++) {
                cards[i] = in.readByte();
            }
            Arrays.sort(cards);
            play(t, r, client, cards);
        }
    }

    /** A player left the running round: with one player left the round ends, else its turn passes. */
    public void left(StandInLobby.Table t, int id) throws IOException {
        Round r = (Round) t.state;
        if (r.seats.size() <= 2) {
            t.send(null, 26, new byte[0]);
            StandInLobby.finished(t);
            return;
        }
        if (r.turn == id) {
            pass(t, r, id);
        }
        r.seats.remove(Integer.valueOf(id));
        r.passed.remove(Integer.valueOf(id));
    }

    private static void play(StandInLobby.Table t, Round r, StandInConnection client, int[] cards) throws IOException {
        int id = client.player.id;
        List<Integer> hand = r.hands.get(id);
        String refusal = r.turn != id ? "Not your turn" : !holds(hand, cards) ? "Not your cards"
            : !beats(cards, r.onTable) ? "Not a valid play" : null;
        if (refusal != null) {
            StandInConnection.Payload p = new StandInConnection.Payload();
            p.out.writeByte(t.room);
            p.out.writeByte(t.number);
            p.out.writeInt(id);
            p.out.writeUTF(refusal);
            client.sendQuietly(9, p.bytes());
            return;
        }
        for (int c : cards) {
            hand.remove(Integer.valueOf(c));
        }
        r.onTable = cards;
        r.tableOwner = id;
        r.turn = hand.isEmpty() ? -1 : next(r, id);
        StandInConnection.Payload p = new StandInConnection.Payload();
        p.out.writeInt(id);
        p.out.writeByte(cards.length);
        for (int c : cards) {
            p.out.writeByte(c);
        }
        p.out.writeInt(r.turn);
        t.send(null, 21, p.bytes());
        if (hand.isEmpty()) {
            end(t, r, id);
        }
    }

    /** The player on turn passes (or its time ran out); when all others passed the table clears. */
    private static void pass(StandInLobby.Table t, Round r, int id) throws IOException {
        if (r.onTable.length > 0) {
            r.passed.add(id);
        }
        r.turn = next(r, id);
        boolean fresh = r.onTable.length == 0 || r.turn == r.tableOwner || r.passed.contains(r.turn);
        if (fresh) {
            r.onTable = new int[0];
            r.passed.clear();
        }
        StandInConnection.Payload p = new StandInConnection.Payload();
        p.out.writeInt(id);
        p.out.writeInt(r.turn);
        p.out.writeBoolean(fresh);
        t.send(null, 23, p.bytes());
    }

    /** The next seat after id that still has cards and has not passed on this table. */
    private static int next(Round r, int id) {
        int n = r.seats.size();
        int at = r.seats.indexOf(id);
        for (int k = 1; k <= n; k++) {
            int other = r.seats.get((at + k) % n);
            if (!r.hands.get(other).isEmpty() && !r.passed.contains(other)) {
                return other;
            }
        }
        return id;
    }

    /** The winner emptied its hand: the others' cards go to the tray, each pays a point a card to it. */
    private static void end(StandInLobby.Table t, Round r, int winner) throws IOException {
        List<Integer> order = new ArrayList<Integer>(r.seats);
        final Map<Integer, List<Integer>> hands = r.hands;
        Collections.sort(order, (a, b) -> hands.get(a).size() - hands.get(b).size());
        int won = 0;
        for (int id : order) {
            if (id != winner) {
                StandInConnection.Payload p = new StandInConnection.Payload();
                p.out.writeInt(id);
                writeCards(p, hands.get(id));
                t.send(null, 24, p.bytes());
                won += PAY_PER_CARD * hands.get(id).size();
            }
        }
        for (int place = 0; place < order.size(); place++) {
            int id = order.get(place);
            int delta = id == winner ? won : -PAY_PER_CARD * hands.get(id).size();
            int base = StandInLobby.score(id);
            StandInLobby.scores.put(id, base + delta);
            StandInConnection.Payload p = new StandInConnection.Payload();
            p.out.writeInt(id);
            p.out.writeByte(place);
            p.out.writeInt(delta);
            p.out.writeInt(base);
            t.send(null, 25, p.bytes());
        }
        t.send(null, 26, new byte[0]);
        StandInLobby.finished(t);
    }

    private static boolean holds(List<Integer> hand, int[] cards) {
        for (int c : cards) {
            if (!hand.contains(c)) {
                return false;
            }
        }
        return true;
    }

    /** The client's rules: a valid kind that beats the table (ItemRowScreen.confirmSelection). */
    static boolean beats(int[] play, int[] table) {
        int k = kind(play);
        int t = kind(table);
        if (k == -1 || table.length == 0) {
            return k != -1;
        }
        boolean higher = k == t && play.length == table.length && play[play.length - 1] > table[table.length - 1];
        boolean twos = table[0] / 4 == 12;
        switch (t) {
            case 0:
                return higher || twos && k >= 4;
            case 2:
            case 4:
                return higher || (t == 4 || twos) && k >= 5;
            case 6:
                return higher || k == 5;
            default:
                return higher;
        }
    }

    /** The kind of sorted cards as MoveChooser.classify counts it, -1 for no valid play. */
    static int kind(int[] c) {
        int n = c.length;
        for (int i = 0; i < n; i++) {
            if (c[i] < 0 || c[i] > 51 || i > 0 && c[i] == c[i - 1]) {
                return -1;
            }
        }
        if (n <= 1) {
            return n - 1;
        }
        if (c[0] / 4 == c[n - 1] / 4) {
            return n == 2 ? 2 : n == 3 ? 3 : n == 4 ? 6 : -1;
        }
        if (c[n - 1] / 4 == 12) {
            return -1;
        }
        boolean run = n >= 3;
        for (int i = 1; i < n; i++) {
            run &= c[i] / 4 == c[i - 1] / 4 + 1;
        }
        if (run) {
            return 1;
        }
        if (n != 6 && n != 8) {
            return -1;
        }
        for (int i = 0; i < n; i += 2) {
            if (c[i] / 4 != c[i + 1] / 4 || i > 0 && c[i] / 4 != c[i - 2] / 4 + 1) {
                return -1;
            }
        }
        return n == 6 ? 4 : 5;
    }

    private static void writeCards(StandInConnection.Payload p, List<Integer> cards) throws IOException {
        p.out.writeByte(cards.size());
        for (int c : cards) {
            p.out.writeByte(c);
        }
    }

}
