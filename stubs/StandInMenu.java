// Part of the stand-in for the game's server, which cannot be had: the main menu's requests.
// It offers its menu entries at login and answers each request from the players it keeps:
//   at login          -> 78: kind 0 "Where am I" (main menu), kind 1 "Wave" (player menu), kind 2 "Who is here" (extra)
//   90 int id         -> 90: int id, byte n, n UTF lines (that player's values; info and inspect)
//   83 int entry, int player -> 55 text above the player: its tile (1), a wave at the chosen player to all (2)
//   89 byte index     -> 55 above the player: the extra entry at that index (who is here)
//   81 byte event     -> 26 (leaving): the others see "Leaving" above the player
// Plain Java 8, not part of the client.

import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

final class StandInMenu {
    static final int ENTRIES = 78, DETAILS = 90, ENTRY = 83, CHOICE = 89, EVENT = 81, SAY = 55;

    /** id, kind, title of the entries offered; the extras (kind 2) in the order the client indexes them. */
    private static final int[] IDS = { 1, 2, 3 };
    private static final int[] KINDS = { 0, 1, 2 };
    private static final String[] TITLES = { "Where am I", "Wave", "Who is here" };

    private final Map<Integer, StandInPlayer> players;
    private final Map<Integer, StandInConnection> clients;
    /** Player id -> waves it sent. */
    private final Map<Integer, Integer> waves = new HashMap<Integer, Integer>();

    StandInMenu(Map<Integer, StandInPlayer> players, Map<Integer, StandInConnection> clients) {
        this.players = players;
        this.clients = clients;
    }

    void onLogin(StandInConnection client) throws IOException {
        StandInConnection.Payload p = new StandInConnection.Payload();
        p.out.writeByte(IDS.length);
        for (int i = 0; i < IDS.length; i++) {
            p.out.writeByte(KINDS[i]);
            p.out.writeInt(IDS[i]);
            p.out.writeUTF(TITLES[i]);
            p.out.writeByte(0);
            p.out.writeShort(0);
        }
        client.send(ENTRIES, p.bytes());
    }

    void details(StandInConnection client, DataInputStream in) throws IOException {
        int id = in.readInt();
        StandInPlayer player = players.get(id);
        String[] lines = player == null ? new String[] { "Not here any more" } : new String[] {
            player.name + ", level " + player.level,
            "Tile " + player.x / StandInServer.TILE + ", " + player.y / StandInServer.TILE + ", pose " + player.status,
            "Attack " + player.attack + ", defence " + player.defense };
        StandInConnection.Payload p = new StandInConnection.Payload();
        p.out.writeInt(id);
        p.out.writeByte(lines.length);
        for (int i = 0; i < lines.length; i++) {
            p.out.writeUTF(lines[i]);
        }
        client.send(DETAILS, p.bytes());
    }

    /** 83: false (stream reset) when the entry is not one of these (the lobby's game entries). */
    boolean entry(StandInConnection client, DataInputStream in) throws IOException {
        in.mark(8);
        int entry = in.readInt();
        if (entry != 1 && entry != 2) {
            in.reset();
            return false;
        }
        StandInPlayer target = players.get(in.readInt());
        StandInPlayer me = client.player;
        if (entry == 1) {
            say(client, me, "I am at tile " + me.x / StandInServer.TILE + ", " + me.y / StandInServer.TILE);
        } else if (entry == 2 && target != null && target != me) {
            waves.put(me.id, count(waves, me.id) + 1);
            for (StandInConnection c : clients.values()) {
                say(c, me, "Hello, " + target.name + "! (wave " + count(waves, me.id) + ")");
            }
        } else {
            say(client, me, "Nobody to wave at");
        }
        return true;
    }

    void choice(StandInConnection client, DataInputStream in) throws IOException {
        int index = in.readByte();
        int extra = -1;
        for (int i = 0, n = 0; i < IDS.length; i++) {
            if (KINDS[i] == 2 && n++ == index) {
                extra = IDS[i];
            }
        }
        if (extra != 3) {
            say(client, client.player, "No extra entry " + index);
            return;
        }
        StringBuilder names = new StringBuilder();
        for (StandInPlayer p : players.values()) {
            names.append(names.length() > 0 ? ", " : "").append(p.name);
        }
        say(client, client.player, players.size() + " here: " + names);
    }

    void event(StandInConnection client, DataInputStream in) throws IOException {
        int event = in.readByte();
        if (event != 26) {
            return;
        }
        for (StandInConnection c : clients.values()) {
            if (c != client) {
                say(c, client.player, "Leaving");
            }
        }
    }

    private static void say(StandInConnection to, StandInPlayer who, String text) throws IOException {
        StandInConnection.Payload p = new StandInConnection.Payload();
        p.out.writeInt(who.id);
        p.out.writeUTF(text);
        to.sendQuietly(SAY, p.bytes());
    }

    private static int count(Map<Integer, Integer> counts, int id) {
        Integer n = counts.get(id);
        return n == null ? 0 : n;
    }
}
