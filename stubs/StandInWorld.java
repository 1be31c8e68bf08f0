// Part of the stand-in for the game's server, which cannot be had: the world screen's frames
// (layouts: each handler's comment). It keeps the NPC's offers, the rooms the players
// chose, the invitations between players (trade 12, duel 13), each player's duel record and who took
// the Guide's task, and answers from them: 94 -> 78 offers; 71 -> 60 room grid or 78 story; 98 -> the
// task taken (78); 95 -> the room taken (58 text); 70 -> -68 prompt / -68 accepted / 59+58 duel /
// -69 notice; 96 -> 93 record; 101 -> the bell (58 text); players joining or leaving -> 92 (players
// online) to all. Plain Java 8, not part of the client.

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

final class StandInWorld {
    static final int GUIDE = 1;
    static final int ROOMS = 15;
    /** The "choose a room" action (71 code). */
    static final short ROOM_CODE = 1;
    /** The "hear a story" action (71 code): answered with a story (78 kind 13, pages split by '|'). */
    static final short STORY_CODE = 2;
    /** The Guide's one task (78 kind 10, taken with 98). */
    static final int TASK = 7;
    static final String TASK_NAME = "Ring the bell three times";

    /** The server's connected clients by player id. */
    private final Map<Integer, StandInConnection> clients;
    /** Player id -> room index (0..ROOMS-1). */
    private final Map<Integer, Integer> roomOf = new HashMap<Integer, Integer>();
    /** Inviter id -> {invited id, kind (12 trade / 13 duel), accepted 0/1}. */
    private final Map<Integer, int[]> invites = new HashMap<Integer, int[]>();
    /** Player id -> {duels won, duels fought}. */
    private final Map<Integer, int[]> records = new HashMap<Integer, int[]>();
    private final Map<Integer, Integer> bellRings = new HashMap<Integer, Integer>();
    /** Ids of the players that took the Guide's task. */
    private final Collection<Integer> tookTask = new ArrayList<Integer>();

    StandInWorld(Map<Integer, StandInConnection> clients) {
        this.clients = clients;
    }

    /** A player arrived or left: everyone's top line shows how many are online (92). */
    void onPlayersChanged(StandInPlayer gone) {
        if (gone != null) {
            roomOf.remove(gone.id);
            invites.remove(gone.id);
        }
        toAll(92, new byte[] {1, 0, (byte) clients.size()});
    }

    /** 94 int npcId: the Guide's offers (78); anyone else: a notice. */
    void interact(StandInConnection client, DataInputStream in) throws IOException {
        if (in.readInt() != GUIDE) {
            client.send(-69, new byte[0]);
            return;
        }
        Integer room = roomOf.get(client.player.id);
        int free = 0;
        for (int i = 0; i < ROOMS; i++) {
            free += occupants(i) == 0 ? 1 : 0;
        }
        StandInConnection.Payload p = new StandInConnection.Payload();
        p.out.writeByte(10);
        entry(p, 9, 0, room == null ? "Guide" : "Guide (you: room " + (room + 1) + ")", 0, 0);
        entry(p, 3, 1, "Choose a room (" + free + " free)", 1, ROOM_CODE);
        entry(p, 4, 2, "Duel the selected player", 13, 0);
        entry(p, 5, 3, "My duel record", 0, 0);
        entry(p, 8, 4, "Ring the bell", 1, 0);
        entry(p, 7, 5, "Start again", 0, 0);
        entry(p, 10, TASK, "Task: " + TASK_NAME + (tookTask.contains(client.player.id) ? " (taken)" : ""), 0, 0);
        entry(p, 3, 7, "Hear a story", 1, STORY_CODE);
        entry(p, 12, 10, "The guide's page|http://localhost/guide", 0, 0);
        entry(p, 6, 6, "Close", 0, 0);
        client.send(78, p.bytes());
    }

    /** 98 int task id, byte mode: the player takes the Guide's task; the answer (78) heads a list with it. */
    void task(StandInConnection client, DataInputStream in) throws IOException {
        if (in.readInt() != TASK) {
            client.send(-69, new byte[0]);
            return;
        }
        if (!tookTask.contains(client.player.id)) {
            tookTask.add(client.player.id);
        }
        StandInConnection.Payload p = new StandInConnection.Payload();
        p.out.writeByte(2);
        entry(p, 9, 0, "Task taken: " + TASK_NAME, 0, 0);
        entry(p, 6, 6, "Close", 0, 0);
        client.send(78, p.bytes());
    }

    private static void entry(StandInConnection.Payload p, int kind, int id, String title, int value, int code) throws IOException {
        p.out.writeByte(kind);
        p.out.writeInt(id);
        p.out.writeUTF(title);
        p.out.writeByte(value);
        p.out.writeShort(code);
    }

    /**
     * 71 byte kind, short code: the room action opens the room grid (60: a cell per room, its players);
     * the story action tells a story of three pages (78 kind 13).
     */
    void action(StandInConnection client, DataInputStream in) throws IOException {
        in.readByte();
        short code = in.readShort();
        if (code == STORY_CODE) {
            StandInConnection.Payload p = new StandInConnection.Payload();
            p.out.writeByte(1);
            entry(p, 13, 0, "Long ago a bell hung in this square.|Whoever rang it three times was heard in every room.|Try it yourself.", 0, 0);
            client.send(78, p.bytes());
            return;
        }
        if (code != ROOM_CODE) {
            client.send(-69, new byte[0]);
            return;
        }
        StandInConnection.Payload p = new StandInConnection.Payload();
        p.out.writeByte(ROOMS);
        for (int i = 0; i < ROOMS; i++) {
            p.out.writeByte(occupants(i));
        }
        client.send(60, p.bytes());
    }

    private int occupants(int room) {
        int n = 0;
        for (Integer r : roomOf.values()) {
            n += r == room ? 1 : 0;
        }
        return n;
    }

    /** 95 int target, byte index: the player takes that room; everyone sees it above the player (58 text). */
    void gridChoice(StandInConnection client, DataInputStream in) throws IOException {
        in.readInt();
        int room = in.readByte();
        if (room < 0 || room >= ROOMS) {
            client.send(-69, new byte[0]);
            return;
        }
        roomOf.put(client.player.id, room);
        say(client.player.id, "Room " + (room + 1) + " (" + occupants(room) + " here)");
    }

    /**
     * 70 int kind, int target: 12 trade / 13 duel asks the target (-68 result 0 with the asker);
     * 10 the target accepts (-68 result 1 to the asker); 11 the asker goes ahead (the duel or trade
     * is played out to both, then a notice ends the asker's wait). Anything that does not fit: -69.
     */
    void request(StandInConnection client, DataInputStream in) throws IOException {
        int kind = in.readInt();
        int target = in.readInt();
        int me = client.player.id;
        StandInConnection other = clients.get(target);
        if ((kind == 12 || kind == 13) && other != null && target != me) {
            invites.put(me, new int[] {target, kind, 0});
            other.send(-68, prompt(0, me));
            return;
        }
        int[] invite = invites.get(target);
        if (kind == 10 && other != null && invite != null && invite[0] == me) {
            invite[2] = 1;
            other.send(-68, prompt(1, me));
            return;
        }
        invite = invites.get(me);
        other = invite == null ? null : clients.get(invite[0]);
        if (kind == 11 && other != null && invite[2] == 1) {
            invites.remove(me);
            if (invite[1] == 13) {
                duel(client.player, other.player);
            } else {
                StandInConnection.Payload p = new StandInConnection.Payload();
                p.out.writeInt(me);
                p.out.writeInt(other.player.id);
                p.out.writeShort(-1);
                p.out.writeUTF("Traded with " + client.player.name);
                toAll(59, p.bytes());
            }
        }
        client.send(-69, new byte[0]);
    }

    private static byte[] prompt(int result, int fighterId) throws IOException {
        StandInConnection.Payload p = new StandInConnection.Payload();
        p.out.writeByte(result);
        p.out.writeInt(fighterId);
        return p.bytes();
    }

    /** Each hits the other for its attack less the other's defence (at least 1); the harder hit wins, a tie goes to b. */
    private void duel(StandInPlayer a, StandInPlayer b) throws IOException {
        StandInConnection.Payload p = new StandInConnection.Payload();
        p.out.writeInt(a.id);
        p.out.writeInt(b.id);
        p.out.writeShort(2);
        p.out.writeShort(0);
        toAll(59, p.bytes());
        int hitB = Math.max(1, a.attack - b.defense);
        int hitA = Math.max(1, b.attack - a.defense);
        hit(a, b, hitB);
        hit(b, a, hitA);
        StandInPlayer winner = hitB > hitA ? a : b;
        say(winner.id, "won the duel");
        int[] ra = record(a.id);
        int[] rb = record(b.id);
        ra[1]++;
        rb[1]++;
        record(winner.id)[0]++;
        sendRecord(clients.get(a.id), ra);
        sendRecord(clients.get(b.id), rb);
    }

    private void hit(StandInPlayer from, StandInPlayer to, int amount) throws IOException {
        StandInConnection.Payload p = new StandInConnection.Payload();
        p.out.writeInt(from.id);
        p.out.writeInt(to.id);
        p.out.writeShort(3);
        p.out.writeInt(amount);
        p.out.writeByte(0);
        toAll(58, p.bytes());
    }

    private int[] record(int id) {
        int[] r = records.get(id);
        if (r == null) {
            records.put(id, r = new int[2]);
        }
        return r;
    }

    private static void sendRecord(StandInConnection client, int[] record) throws IOException {
        if (client != null) {
            StandInConnection.Payload p = new StandInConnection.Payload();
            p.out.writeInt(record[0]);
            p.out.writeInt(record[1]);
            client.send(93, p.bytes());
        }
    }

    /** 96 int id, byte type: the world's details are the player's duel record (93). */
    void details(StandInConnection client, DataInputStream in) throws IOException {
        int[] r = record(client.player.id);
        sendRecord(client, r);
        client.send(58, text(client.player.id, "Duels won: " + r[0] + " of " + r[1]));
    }

    /** A chat line said on the map: 55 (int id, UTF text) to the others, shown above the speaker. */
    static void speech(StandInConnection client, String text, Collection<StandInConnection> all) throws IOException {
        StandInConnection.Payload p = new StandInConnection.Payload();
        p.out.writeInt(client.player.id);
        p.out.writeUTF(text);
        for (StandInConnection c : new ArrayList<StandInConnection>(all)) {
            if (c != client) {
                c.sendQuietly(55, p.bytes());
            }
        }
    }

    /** 101 int object, byte slot, byte event: the bell of that slot rings; everyone sees the count (58 text). */
    void post(StandInConnection client, DataInputStream in) throws IOException {
        in.readInt();
        int slot = in.readByte();
        Integer rings = bellRings.get(slot);
        bellRings.put(slot, rings = rings == null ? 1 : rings + 1);
        say(client.player.id, "rang bell " + slot + " (" + rings + ")");
    }

    /** 58 with code -1: a text above the player, to everyone. */
    private void say(int id, String text) throws IOException {
        toAll(58, text(id, text));
    }

    private static byte[] text(int id, String text) throws IOException {
        StandInConnection.Payload p = new StandInConnection.Payload();
        p.out.writeInt(id);
        p.out.writeInt(id);
        p.out.writeShort(-1);
        p.out.writeUTF(text);
        p.out.writeInt(0);
        p.out.writeByte(0);
        return p.bytes();
    }

    private void toAll(int command, byte[] payload) {
        for (StandInConnection c : clients.values()) {
            c.sendQuietly(command, payload);
        }
    }
}
