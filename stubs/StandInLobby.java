// Part of the stand-in for the game's server, which cannot be had: the table lobby of the games
// (FriendPacketHandler's frames). It keeps, per game kind (61 sub-command: 3 match-three,
// 7 cards), rooms of tables of seats, who sits where, the host, the ready flags and the players'
// scores, and answers from them:
//   78 offers (sent on connect): kind-0 menu entries, id 6100 + game kind; 83 (the entry chosen) -> 61 kind
//   6 -> 6 rooms; 7 byte room -> 7 tables; 8 byte room, byte table, UTF password -> 8 seats (12 to the others)
//   with the room/table header: 16 ready -> 16 to the table (all ready -> the game starts); 9 talk -> 9;
//   53 leave -> 14 (leaver, new host); 11 int id (host kicks) -> 11; a client gone -> 19 (and 14)
// A game's own frames (21, 24, 49, 64, ...) go to the Game of the table's kind. Plain Java 8.

import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

final class StandInLobby {
    /** The game played at a table (StandInMatch for kind 3). */
    interface Game {
        void start(Table table) throws IOException;

        void frame(Table table, StandInConnection client, int command, DataInputStream in) throws IOException;

        /** A player left the running game. */
        void left(Table table, int playerId) throws IOException;
    }

    static Game gameOf(int kind) {
        switch (kind) {
            case 3: return StandInMatch.INSTANCE;
            case 7: return StandInCards.INSTANCE;
            default: return null;
        }
    }

    static final int ENTRY_BASE = 6100;
    static final int ROOMS = 3;
    static final int TABLES = 4;

    static final class Table {
        final int kind;
        final int room;
        final int number;
        final StandInConnection[] seats;
        final boolean[] ready;
        int host = -1;
        boolean playing;
        /** The game's own state while it runs. */
        Object state;

        Table(int kind, int room, int number) {
            this.kind = kind;
            this.room = room;
            this.number = number;
            seats = new StandInConnection[kind == 7 ? 4 : 2];
            ready = new boolean[seats.length];
        }

        int seated() {
            int n = 0;
            for (int i = 0; i < seats.length; i++) {
                n += seats[i] != null ? 1 : 0;
            }
            return n;
        }

        int seatOf(int id) {
            for (int i = 0; i < seats.length; i++) {
                if (seats[i] != null && seats[i].player.id == id) {
                    return i;
                }
            }
            return -1;
        }

        /** Sends a frame to everyone seated (except one, or null). */
        void send(StandInConnection except, int command, byte[] payload) {
            for (int i = 0; i < seats.length; i++) {
                if (seats[i] != null && seats[i] != except) {
                    seats[i].sendQuietly(command, payload);
                }
            }
        }
    }

    /** Player id -> the game kind it asked for; player id -> its table; player id -> its score. */
    static final Map<Integer, Integer> kindOf = new HashMap<Integer, Integer>();
    static final Map<Integer, Table> tableOf = new HashMap<Integer, Table>();
    static final Map<Integer, Integer> scores = new HashMap<Integer, Integer>();
    private static final Map<String, Table> tables = new HashMap<String, Table>();

    static Table table(int kind, int room, int number) {
        String key = kind + "/" + room + "/" + number;
        Table t = tables.get(key);
        if (t == null) {
            t = new Table(kind, room, number);
            tables.put(key, t);
        }
        return t;
    }

    private static int kind(StandInConnection client) {
        Integer kind = kindOf.get(client.player.id);
        return kind == null ? 3 : kind;
    }

    static int score(int id) {
        Integer s = scores.get(id);
        return s == null ? 100 : s;
    }

    /** On connect: the games in the main menu (78, kind 0). */
    static void offer(StandInConnection client) throws IOException {
        StandInConnection.Payload p = new StandInConnection.Payload();
        p.out.writeByte(2);
        entry(p, 3, "Match three");
        entry(p, 7, "Cards");
        client.send(78, p.bytes());
    }

    private static void entry(StandInConnection.Payload p, int kind, String title) throws IOException {
        p.out.writeByte(0);
        p.out.writeInt(ENTRY_BASE + kind);
        p.out.writeUTF(title);
        p.out.writeByte(0);
        p.out.writeShort(0);
    }

    /** 83 int entryId, int selectedPlayer: a game entry opens that game's lobby (61 kind). */
    static void entry(StandInConnection client, DataInputStream in) throws IOException {
        int kind = in.readInt() - ENTRY_BASE;
        if (kind != 3 && kind != 7) {
            client.send(-69, new byte[0]);
            return;
        }
        kindOf.put(client.player.id, kind);
        client.send(61, new byte[] {(byte) kind});
    }

    /** 6: the rooms of the player's game: slot, kind, players in the room, level. */
    static void rooms(StandInConnection client) throws IOException {
        int kind = kind(client);
        StandInConnection.Payload p = new StandInConnection.Payload();
        for (int r = 0; r < ROOMS; r++) {
            int n = 0;
            for (int i = 0; i < TABLES; i++) {
                n += table(kind, r, i).seated();
            }
            p.out.writeByte(r);
            p.out.writeByte(kind);
            p.out.writeByte(n);
            p.out.writeByte(r + 1);
        }
        client.send(6, p.bytes());
    }

    /** 7 byte room: its tables: number, level * 16 + seated, flags (1 playing, 2 locked), int stake. */
    static void tables(StandInConnection client, int room) throws IOException {
        int kind = kind(client);
        StandInConnection.Payload p = new StandInConnection.Payload();
        p.out.writeByte(room);
        for (int i = 0; i < TABLES; i++) {
            Table t = table(kind, room, i);
            p.out.writeByte(i);
            p.out.writeByte((room + 1) * 16 + t.seated());
            p.out.writeByte(t.playing ? 1 : 0);
            p.out.writeInt(10 * (room + 1));
        }
        client.send(7, p.bytes());
    }

    /** 8 byte room, byte table, UTF password: sits the player at a free seat, or lists the tables again. */
    static void sit(StandInConnection client, DataInputStream in) throws IOException {
        int room = in.readByte();
        int number = in.readByte();
        in.readUTF();
        int kind = kind(client);
        Table t = table(kind, room, number);
        int seat = -1;
        for (int i = t.seats.length - 1; i >= 0; i--) {
            seat = t.seats[i] == null ? i : seat;
        }
        if (seat < 0 || t.playing || t.seatOf(client.player.id) >= 0) {
            tables(client, room);
            return;
        }
        leave(client, false);
        t.seats[seat] = client;
        t.ready[seat] = false;
        if (t.host == -1) {
            t.host = client.player.id;
        }
        tableOf.put(client.player.id, t);
        StandInConnection.Payload p = new StandInConnection.Payload();
        p.out.writeByte(room);
        p.out.writeByte(number);
        p.out.writeInt(t.host);
        p.out.writeInt(10 * (room + 1));
        for (int i = 0; i < t.seats.length; i++) {
            if (t.seats[i] == null) {
                p.out.writeInt(-1);
                continue;
            }
            StandInPlayer sp = t.seats[i].player;
            p.out.writeInt(sp.id);
            p.out.writeUTF(sp.name);
            p.out.writeInt(score(sp.id));
            p.out.writeByte(0);
            p.out.writeInt(sp.level);
            p.out.writeBoolean(sp.id == t.host);
            p.out.writeShort(0);
        }
        client.send(8, p.bytes());
        for (int i = 0; i < t.seats.length; i++) {
            if (t.ready[i] && t.seats[i] != client) {
                client.send(16, readyPayload(t.seats[i].player.id, true));
            }
        }
        p = new StandInConnection.Payload();
        p.out.writeByte(seat);
        p.out.writeInt(client.player.id);
        p.out.writeUTF(client.player.name);
        p.out.writeInt(score(client.player.id));
        p.out.writeByte(0);
        p.out.writeInt(client.player.level);
        p.out.writeShort(0);
        t.send(client, 12, p.bytes());
    }

    private static byte[] readyPayload(int id, boolean ready) throws IOException {
        StandInConnection.Payload p = new StandInConnection.Payload();
        p.out.writeInt(id);
        p.out.writeBoolean(ready);
        return p.bytes();
    }

    /** The sender's table, when the frame's room/table header names it. */
    private static Table header(StandInConnection client, DataInputStream in) throws IOException {
        int room = in.readByte();
        int number = in.readByte();
        Table t = tableOf.get(client.player.id);
        return t != null && t.room == room && t.number == number ? t : null;
    }

    /** Frames with the room/table header: 16 ready, 9 talk, 53 leave, 11 kick, else the game's. */
    static void tableFrame(StandInConnection client, int command, DataInputStream in) throws IOException {
        Table t = header(client, in);
        if (t == null) {
            return;
        }
        int id = client.player.id;
        switch (command) {
            case 16: {
                boolean ready = in.readBoolean();
                if (t.playing) {
                    return;
                }
                t.ready[t.seatOf(id)] = ready;
                t.send(null, 16, readyPayload(id, ready));
                boolean all = t.seated() >= 2;
                for (int i = 0; i < t.seats.length; i++) {
                    all &= t.seats[i] == null || t.ready[i];
                }
                if (all && gameOf(t.kind) != null) {
                    t.playing = true;
                    gameOf(t.kind).start(t);
                }
                break;
            }
            case 9: {
                StandInConnection.Payload p = new StandInConnection.Payload();
                p.out.writeByte(t.room);
                p.out.writeByte(t.number);
                p.out.writeInt(id);
                p.out.writeUTF(in.readUTF());
                t.send(null, 9, p.bytes());
                break;
            }
            case 53:
                leave(client, false);
                tables(client, t.room);
                break;
            case 11: {
                int target = in.readInt();
                int seat = t.seatOf(target);
                if (id != t.host || seat < 0 || target == id) {
                    return;
                }
                StandInConnection.Payload p = new StandInConnection.Payload();
                p.out.writeByte(t.room);
                p.out.writeByte(t.number);
                p.out.writeInt(target);
                t.send(null, 11, p.bytes());
                StandInConnection kicked = t.seats[seat];
                t.seats[seat] = null;
                t.ready[seat] = false;
                tableOf.remove(target);
                if (t.playing) {
                    gameOf(t.kind).left(t, target);
                }
                tables(kicked, t.room);
                break;
            }
            default:
                if (t.playing) {
                    gameOf(t.kind).frame(t, client, command, in);
                }
        }
    }

    /** The player leaves its table: 14 (left, new host), or 19 when its client is gone. */
    static void leave(StandInConnection client, boolean gone) throws IOException {
        int id = client.player.id;
        Table t = tableOf.remove(id);
        if (t == null) {
            return;
        }
        int seat = t.seatOf(id);
        t.seats[seat] = null;
        t.ready[seat] = false;
        boolean hostLeft = t.host == id;
        if (hostLeft) {
            t.host = -1;
            for (int i = 0; i < t.seats.length && t.host == -1; i++) {
                t.host = t.seats[i] != null ? t.seats[i].player.id : -1;
            }
        }
        StandInConnection.Payload p = new StandInConnection.Payload();
        if (gone) {
            p.out.writeByte(t.room);
            p.out.writeByte(t.number);
            p.out.writeInt(id);
            t.send(null, 19, p.bytes());
            p = new StandInConnection.Payload();
        }
        if (!gone || hostLeft) {
            p.out.writeInt(id);
            p.out.writeInt(t.host);
            t.send(null, 14, p.bytes());
        }
        if (t.playing) {
            gameOf(t.kind).left(t, id);
        }
    }

    /** A score change at the table (52): room, table, id, amount, UTF why; kept in the scores. */
    static void addScore(Table t, int id, int amount, String why) throws IOException {
        scores.put(id, score(id) + amount);
        StandInConnection.Payload p = new StandInConnection.Payload();
        p.out.writeByte(t.room);
        p.out.writeByte(t.number);
        p.out.writeInt(id);
        p.out.writeInt(amount);
        p.out.writeUTF(why);
        t.send(null, 52, p.bytes());
    }

    /** The game at the table is over (the seats stay). */
    static void finished(Table t) {
        t.playing = false;
        t.state = null;
        for (int i = 0; i < t.ready.length; i++) {
            t.ready[i] = false;
        }
    }
}
