// Part of the stand-in for the game's server, which cannot be had: the chat (44), profiles (46), the
// friend list (-18) and actions on a list (-17). It keeps each player's friends and pending requests.
//   client 44: byte tab, UTF text          -> the others get 44: byte tab, UTF "name: text"
//   client 46: int id                      -> 46: int id, byte n, n UTF lines (from what it keeps)
//   client -18: empty                      -> -18: UTF key "friendlist", then the list (FriendListScreen.parseData)
//   client -17: UTF key, int state, byte show, byte action, int entry -> the changed list (-18)
// The friend list is state 1 with actions 1 remove, 2 star/unstar, 3 requests, 4 help (79: the text panel), 5 history (47: the history list); the requests list
// ("requests", type 0) is state 2: selecting an entry makes that player a friend.

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class StandInSocial {
    static final int CHAT = 44, PROFILE = 46, LIST = -18;

    static final class Friend {
        final int id;
        final String name;
        String status;
        boolean starred;

        Friend(int id, String name, String status) {
            this.id = id;
            this.name = name;
            this.status = status;
        }
    }

    /** Friends and pending requests by player id. */
    private static final Map<Integer, List<Friend>> friends = new HashMap<Integer, List<Friend>>();
    private static final Map<Integer, List<Friend>> requests = new HashMap<Integer, List<Friend>>();
    /** What each player did to the list, newest last (icon, text): the history (action 5, frame 47). */
    private static final Map<Integer, List<Object[]>> history = new HashMap<Integer, List<Object[]>>();

    static void chat(StandInConnection client, DataInputStream in, Collection<StandInConnection> all) throws IOException {
        int tab = in.readByte();
        String text = in.readUTF();
        StandInConnection.Payload p = new StandInConnection.Payload();
        p.out.writeByte(tab);
        p.out.writeUTF(client.player.name + ": " + text);
        for (StandInConnection c : new ArrayList<StandInConnection>(all)) {
            if (c != client) {
                c.sendQuietly(CHAT, p.bytes());
            }
        }
        if (tab == 0) StandInWorld.speech(client, text, all); // the line shows above the speaker on the others' maps
    }

    static void profile(StandInConnection client, DataInputStream in, Collection<StandInPlayer> players) throws IOException {
        int id = in.readInt();
        List<String> lines = new ArrayList<String>();
        for (StandInPlayer p : players) {
            if (p.id == id) {
                lines.add("Online, level " + p.level);
                lines.add("At " + p.x + ", " + p.y);
                lines.add("Attack " + p.attack + ", defence " + p.defense);
            }
        }
        Friend f = find(list(client.player, players), id);
        if (f != null) {
            if (lines.isEmpty()) {
                lines.add("Offline");
            }
            lines.add(f.status);
            lines.add(f.starred ? "Starred friend" : "Friend");
        }
        StandInConnection.Payload p = new StandInConnection.Payload();
        p.out.writeInt(id);
        p.out.writeByte(lines.size());
        for (String line : lines) {
            p.out.writeUTF(line);
        }
        client.send(PROFILE, p.bytes());
    }

    static void friendList(StandInConnection client, Collection<StandInPlayer> players) throws IOException {
        List<Friend> list = list(client.player, players);
        StandInConnection.Payload p = new StandInConnection.Payload();
        p.out.writeUTF("friendlist");
        p.out.writeUTF("Friends");
        p.out.writeInt(1);
        p.out.writeByte(1);
        p.out.writeByte(1);
        p.out.writeShort(list.size());
        for (Friend f : list) {
            boolean online = false;
            for (StandInPlayer o : players) {
                online |= o.id == f.id;
            }
            p.out.writeByte(0);
            p.out.writeInt(f.id);
            p.out.writeShort(online ? 1 : 2);
            p.out.writeShort(f.starred ? 3 : -1);
            p.out.writeShort(online ? 4 : 5);
            p.out.writeUTF(f.name);
            p.out.writeUTF(f.status);
        }
        p.out.writeByte(5);
        p.out.writeByte(1);
        p.out.writeUTF("Remove");
        p.out.writeByte(2);
        p.out.writeUTF("Star");
        p.out.writeByte(3);
        p.out.writeUTF("Requests");
        p.out.writeByte(4);
        p.out.writeUTF("Help");
        p.out.writeByte(5);
        p.out.writeUTF("History");
        client.send(LIST, p.bytes());
    }

    static void listAction(StandInConnection client, DataInputStream in, Collection<StandInPlayer> players) throws IOException {
        String key = in.readUTF();
        int state = in.readInt();
        in.readByte();
        int action = in.readByte();
        int entry = in.readInt();
        List<Friend> list = list(client.player, players);
        List<Friend> asked = requests.get(client.player.id);
        Friend f = find(list, entry);
        List<Object[]> done = history.get(client.player.id);
        if (state == 2 && entry >= 0 && entry < asked.size()) {
            list.add(f = asked.remove(entry));
            done.add(new Object[] { 7, "Accepted " + f.name });
        } else if (action == 1 && f != null) {
            list.remove(f);
            done.add(new Object[] { 8, "Removed " + f.name });
        } else if (action == 2 && f != null) {
            f.starred = !f.starred;
            done.add(new Object[] { 3, (f.starred ? "Starred " : "Unstarred ") + f.name });
        } else if (action == 5) {
            StandInConnection.Payload p = new StandInConnection.Payload();
            p.out.writeByte(done.size());
            for (Object[] e : done) {
                p.out.writeShort((Integer) e[0]);
                p.out.writeUTF((String) e[1]);
            }
            client.send(47, p.bytes());
            return;
        } else if (action == 3) {
            sendRequests(client, asked);
            return;
        } else if (action == 4) {
            sendHelp(client, list.size(), asked.size());
            return;
        }
        friendList(client, players);
    }

    /** The help text (frame 79, TextScreen markup): mode 14 = OK opens the friend list again. */
    private static void sendHelp(StandInConnection client, int friendCount, int requestCount) throws IOException {
        StringBuilder b = new StringBuilder("\u01192Your friends\nYou have " + friendCount + " friends and "
                + requestCount + " requests.\n\u00b550,17,0\u00b5ff8800\u00b6");
        String[] how = { "View shows a friend's profile.", "Remove takes the friend off your list.",
                "Star marks a friend with a star.", "Requests lists who asked to be your friend; select one to accept.",
                "Key 2 loads the list again.", "Back returns to the world." };
        for (String line : how) {
            b.append("\u0118").append(line).append('\n');
        }
        b.append("\u01191OK opens the list.\n");
        StandInConnection.Payload p = new StandInConnection.Payload();
        p.out.writeUTF("Help");
        p.out.writeUTF(b.toString());
        p.out.writeByte(14);
        p.out.writeByte(1);
        p.out.writeShort(50);
        client.send(79, p.bytes());
    }

    /** The requests list: type 0, entries of icon, text, hint. */
    private static void sendRequests(StandInConnection client, List<Friend> asked) throws IOException {
        StandInConnection.Payload p = new StandInConnection.Payload();
        p.out.writeUTF("requests");
        p.out.writeUTF("Requests");
        p.out.writeInt(2);
        p.out.writeByte(0);
        p.out.writeByte(1);
        p.out.writeShort(asked.size());
        for (Friend f : asked) {
            p.out.writeShort(6);
            p.out.writeUTF(f.name);
            p.out.writeUTF(f.status);
        }
        p.out.writeByte(0);
        client.send(LIST, p.bytes());
    }

    /** The player's friends, made on first use from the connected players and two companions. */
    private static List<Friend> list(StandInPlayer me, Collection<StandInPlayer> players) {
        List<Friend> list = friends.get(me.id);
        if (list == null) {
            list = new ArrayList<Friend>();
            list.add(new Friend(1000 + me.id * 10, "Lan", "Fishing at the lake since morning, catching carp after carp, do not disturb"));
            list.add(new Friend(1001 + me.id * 10, "Minh", "Looking for a card game partner"));
            List<Friend> asked = new ArrayList<Friend>();
            asked.add(new Friend(1002 + me.id * 10, "Hoa", "Wants to be your friend"));
            for (StandInPlayer o : players) {
                if (o.id != me.id) {
                    asked.add(new Friend(o.id, o.name, "Level " + o.level + " player, online"));
                }
            }
            friends.put(me.id, list);
            history.put(me.id, new ArrayList<Object[]>());
            history.get(me.id).add(new Object[] { 6, "Friends with Lan and Minh" });
            requests.put(me.id, asked);
        }
        return list;
    }

    private static Friend find(List<Friend> list, int id) {
        for (Friend f : list) {
            if (f.id == id) {
                return f;
            }
        }
        return null;
    }
}
