// Part of the stand-in for the game's server, which cannot be had: the match-three game of a lobby
// table (kind 3, two seats; layouts at the top of ArenaLauncher.java). It keeps the 8x8 board (cell =
// row * 8 + col, tiles 0..TYPES-1), whose turn it is, and the points, and answers from them:
//   start: 22 (first player, seconds, grid)
//   client 21 a, b: the swap is checked (neighbours, makes a line): 21 to both, or 26 back to the swapper
//   client 64 (marked cells): the lines on its board go, tiles drop and new ones come in: 23 to both,
//     points kept (52 for the player's score at the end)
//   client 49: without a swap this turn (time out / Back) -> 25 (the client moves for itself), the
//     second time -> the turn passes; after a swap -> the turn passes (26 with the board), or, after a round in which a player reached
//     TARGET points, the match ends (27, 52)
//   client 24 (no move left): a new board, 26 to the swapper and 28 to the other.
// Plain Java 8, not part of the client.

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

final class StandInMatch implements StandInLobby.Game {
    static final StandInMatch INSTANCE = new StandInMatch();
    static final int TYPES = 6;
    static final int SECONDS = 30;
    /** Points that win the match (the system property "match.target" may lower it). */
    static final int TARGET = Integer.getInteger("match.target", 30);

    static final Random RANDOM = new Random();

    /** One match: the board and the turn. */
    static final class Match {
        byte[] cells = new byte[64];
        int turn;
        int first;
        boolean swapped;
        boolean autoAsked;
        int combo;
        int[] points = new int[2];
    }

    public void start(StandInLobby.Table table) throws IOException {
        Match m = new Match();
        m.turn = m.first = table.seatOf(table.host) < 0 ? 0 : table.seatOf(table.host);
        deal(m.cells);
        table.state = m;
        StandInConnection.Payload p = new StandInConnection.Payload();
        p.out.writeInt(table.seats[m.turn].player.id);
        p.out.writeByte(SECONDS);
        p.out.write(grid(-1, m.cells));
        table.send(null, 22, p.bytes());
    }

    public void frame(StandInLobby.Table table, StandInConnection client, int command, DataInputStream in) throws IOException {
        Match m = (Match) table.state;
        int id = client.player.id;
        if (table.seats[m.turn] != client) {
            return;
        }
        switch (command) {
            case 21: {
                int a = in.readByte();
                int b = in.readByte();
                if (m.swapped || !neighbours(a, b) || !swapMakesLine(m.cells, a, b)) {
                    client.send(26, grid(id, m.cells));
                    return;
                }
                swap(m.cells, a, b);
                m.swapped = true;
                m.combo = 0;
                StandInConnection.Payload p = new StandInConnection.Payload();
                p.out.writeInt(id);
                p.out.writeByte(a);
                p.out.writeByte(b);
                table.send(null, 21, p.bytes());
                break;
            }
            case 64:
                clearLines(table, m, id);
                break;
            case 49:
                if (!m.swapped && !m.autoAsked) {
                    m.autoAsked = true;
                    StandInConnection.Payload p = new StandInConnection.Payload();
                    p.out.writeInt(id);
                    table.send(null, 25, p.bytes());
                } else if (m.turn != m.first && Math.max(m.points[0], m.points[1]) >= TARGET) {
                    end(table, m, m.points[1] > m.points[0] ? 1 : 0);
                } else {
                    m.turn = 1 - m.turn;
                    m.swapped = m.autoAsked = false;
                    if (table.seats[m.turn] == null) {
                        end(table, m, 1 - m.turn);
                        return;
                    }
                    table.send(null, 26, grid(table.seats[m.turn].player.id, m.cells));
                }
                break;
            case 24:
                if (!hasMove(m.cells)) {
                    deal(m.cells);
                }
                client.send(26, grid(id, m.cells));
                table.send(client, 28, grid(-1, m.cells));
                break;
            default:
                break;
        }
    }

    public void left(StandInLobby.Table table, int playerId) throws IOException {
        Match m = (Match) table.state;
        for (int i = 0; i < 2; i++) {
            if (table.seats[i] != null && table.seats[i].player.id != playerId) {
                end(table, m, i);
                return;
            }
        }
        StandInLobby.finished(table);
    }

    /** The lines on the board go (23 to both), the points count. */
    private static void clearLines(StandInLobby.Table table, Match m, int id) throws IOException {
        boolean[] gone = lines(m.cells);
        StandInConnection.Payload removed = new StandInConnection.Payload();
        int n = 0;
        for (int i = 0; i < 64; i++) {
            if (gone[i]) {
                removed.out.writeByte(i);
                n++;
            }
        }
        if (n == 0) {
            return;
        }
        m.combo++;
        int gained = n * m.combo;
        m.points[m.turn] += gained;
        // tiles above drop into the gaps; new ones come in at the top of each column
        StandInConnection.Payload fresh = new StandInConnection.Payload();
        int freshCount = 0;
        for (int col = 0; col < 8; col++) {
            int write = 7;
            for (int row = 7; row >= 0; row--) {
                if (!gone[row * 8 + col]) {
                    m.cells[write-- * 8 + col] = m.cells[row * 8 + col];
                }
            }
            for (int row = write; row >= 0; row--) {
                m.cells[row * 8 + col] = (byte) RANDOM.nextInt(TYPES);
                fresh.out.writeByte(row * 8 + col);
                fresh.out.writeByte(m.cells[row * 8 + col]);
                freshCount++;
            }
        }
        StandInConnection.Payload p = new StandInConnection.Payload();
        p.out.writeByte(n);
        p.out.write(removed.bytes());
        p.out.writeByte(freshCount);
        p.out.write(fresh.bytes());
        p.out.writeByte(m.combo);
        p.out.writeByte(1);
        p.out.writeUTF(table.seats[m.turn].player.name + " +" + gained + " = " + m.points[m.turn] + "/" + TARGET);
        table.send(null, 23, p.bytes());
    }

    /** The match is over: 27 results to both, 52 the stake to the winner and from the other. */
    private static void end(StandInLobby.Table table, Match m, int winner) throws IOException {
        StandInConnection.Payload p = new StandInConnection.Payload();
        p.out.writeByte(3);
        for (int i = 0; i < 2; i++) {
            String name = table.seats[i] != null ? table.seats[i].player.name : "(left)";
            p.out.writeUTF(name + ": " + m.points[i] + " points");
        }
        p.out.writeUTF(table.seats[winner].player.name + " wins");
        table.send(null, 27, p.bytes());
        int stake = 10 * (table.room + 1);
        for (int i = 0; i < 2; i++) {
            if (table.seats[i] != null) {
                StandInLobby.addScore(table, table.seats[i].player.id, i == winner ? stake : -stake, i == winner ? "Won" : "Lost");
            }
        }
        StandInLobby.finished(table);
    }

    private static byte[] grid(int id, byte[] cells) throws IOException {
        StringBuilder rows = new StringBuilder("[match] board");
        for (int i = 0; i < 64; i++) {
            rows.append(i % 8 == 0 ? " / " : "").append(cells[i]);
        }
        for (int a = 0; a < 63; a++) {
            int b = a % 8 < 7 && swapMakesLine(cells, a, a + 1) ? a + 1 : a < 56 && swapMakesLine(cells, a, a + 8) ? a + 8 : -1;
            if (b != -1) {
                rows.append("  (a move: ").append(a).append("-").append(b).append(")");
                break;
            }
        }
        System.out.println(rows);
        StandInConnection.Payload p = new StandInConnection.Payload();
        if (id != -1) {
            p.out.writeInt(id);
        }
        p.out.write(cells);
        return p.bytes();
    }

    /** A new board: no line on it, at least one move. */
    static void deal(byte[] cells) {
        do {
            for (int i = 0; i < 64; i++) {
                do {
                    cells[i] = (byte) RANDOM.nextInt(TYPES);
                } while ((i % 8 >= 2 && cells[i - 1] == cells[i] && cells[i - 2] == cells[i])
                        || (i >= 16 && cells[i - 8] == cells[i] && cells[i - 16] == cells[i]));
            }
        } while (!hasMove(cells));
    }

    static boolean neighbours(int a, int b) {
        return a >= 0 && a < 64 && b >= 0 && b < 64
                && (Math.abs(a - b) == 8 || (Math.abs(a - b) == 1 && a / 8 == b / 8));
    }

    static void swap(byte[] cells, int a, int b) {
        byte t = cells[a];
        cells[a] = cells[b];
        cells[b] = t;
    }

    static boolean swapMakesLine(byte[] cells, int a, int b) {
        swap(cells, a, b);
        boolean[] gone = lines(cells);
        swap(cells, a, b);
        return gone[a] || gone[b];
    }

    static boolean hasMove(byte[] cells) {
        for (int a = 0; a < 64; a++) {
            if ((a % 8 < 7 && swapMakesLine(cells, a, a + 1)) || (a < 56 && swapMakesLine(cells, a, a + 8))) {
                return true;
            }
        }
        return false;
    }

    /** The cells in lines of three or more equal tiles, across or down. */
    static boolean[] lines(byte[] cells) {
        boolean[] gone = new boolean[64];
        for (int i = 0; i < 64; i++) {
            if (i % 8 < 6 && cells[i] == cells[i + 1] && cells[i] == cells[i + 2]) {
                gone[i] = gone[i + 1] = gone[i + 2] = true;
            }
            if (i < 48 && cells[i] == cells[i + 8] && cells[i] == cells[i + 16]) {
                gone[i] = gone[i + 8] = gone[i + 16] = true;
            }
        }
        return gone;
    }
}
