// Stand-in for the game's server, which cannot be had. A small plain Java 8 program (no
// dependencies, not part of the client) that speaks the client's frame format and keeps its own
// state: the connected players with their ids, names, positions and status. Every answer is made
// from that state and from what the client sent.
//
//   javac -d <classes> stubs/*.java
//   java -cp <classes> StandInServer <port>        (listens on 127.0.0.1:<port> only)
//
// It logs to stdout each client connecting, each frame received and sent (command, length, the
// first payload bytes) and each disconnect. This class listens and keeps the players: on accept it
// sends the -27 key, then 51 (the client's own player first, then every other player) and 57 per
// other player with a status; the others get 51 when a client connects and 53 when it leaves; 54
// (move), 57 (status) and 55 (message above the player) are kept and relayed to the others. Every
// other frame goes from onFrame's switch to the StandIn* class of its part (login, world, menu,
// items, chat and friends, table lobby and games, fishing).

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StandInServer {
    /** Frame numbers (the client's NetworkHandler / FriendPacketHandler read the server's). */
    static final int KEY = -27;
    static final int PLAYER_ADD = 51;      // server -> client: readCharacter
    static final int PLAYER_REMOVE = 53;   // server -> client: int id
    static final int PLAYER_MOVE = 54;     // both ways: see handleMove
    static final int PLAYER_MESSAGE = 55;  // both ways: see handleMessage
    static final int PLAYER_STATUS = 57;   // both ways: see handleStatus

    /** Where new players appear (unit of Fighter.x/y; 24 = one map tile as CastlePlacement counts). */
    static final int TILE = 24;

    private final Map<Integer, StandInPlayer> players = new LinkedHashMap<Integer, StandInPlayer>();
    private final Map<Integer, StandInConnection> clients = new LinkedHashMap<Integer, StandInConnection>();
    private final StandInWorld world = new StandInWorld(clients);
    private final StandInMenu menu = new StandInMenu(players, clients);
    final StandInFishing fishing = new StandInFishing(this, clients);
    private int nextId = 1;
    private final SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss.SSS");

    public static void main(String[] args) throws IOException {
        if (args.length != 1) {
            System.err.println("usage: java -cp <classes> StandInServer <port>");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        new StandInServer().serve(port);
    }

    void serve(int port) throws IOException {
        ServerSocket listener = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        log(null, "stand-in server listening on 127.0.0.1:" + listener.getLocalPort());
        while (true) {
            Socket socket = listener.accept();
            socket.setTcpNoDelay(true);
            StandInConnection client = new StandInConnection(this, socket);
            log(client, "connect from " + client.address);
            client.start();
        }
    }

    // ---- connection life ----

    /** Called on the client's thread right after its key frame went out. */
    synchronized void onConnect(StandInConnection client) throws IOException {
        int id = nextId++;
        int slot = players.size();
        StandInPlayer player = new StandInPlayer(id, "Player" + id, (4 + slot % 6 * 2) * TILE, (4 + slot / 6 * 2) * TILE);
        client.player = player;
        log(client, "is player " + player);

        // the client's own player first, then everyone already there
        client.send(PLAYER_ADD, character(player));
        for (StandInPlayer other : players.values()) {
            client.send(PLAYER_ADD, character(other));
            if (other.status != 0) {
                client.send(PLAYER_STATUS, status(other));
            }
        }
        players.put(id, player);
        clients.put(id, client);
        sendToOthers(client, PLAYER_ADD, character(player));
        world.onPlayersChanged(null);
        StandInLobby.offer(client);
        fishing.show(client);
        menu.onLogin(client);
    }

    synchronized void onDisconnect(StandInConnection client) {
        StandInPlayer player = client.player;
        if (player == null || clients.remove(player.id) == null) {
            log(client, "disconnect (before it was a player)");
            return;
        }
        players.remove(player.id);
        log(client, "disconnect, player " + player.id + " gone (" + players.size() + " left)");
        StandInConnection.Payload p = new StandInConnection.Payload();
        try {
            p.out.writeInt(player.id);
        } catch (IOException impossible) {
            throw new IllegalStateException(impossible);
        }
        sendToOthers(client, PLAYER_REMOVE, p.bytes());
        world.onPlayersChanged(player);
        fishing.leave(client);
        try { StandInLobby.leave(client, true); } catch (IOException e) { log(client, "lobby: " + e); }
    }

    // ---- frames from a client ----

    synchronized void onFrame(StandInConnection client, int command, byte[] payload) {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(payload));
        try {
            switch (command) {
                case PLAYER_MOVE:
                    handleMove(client, in);
                    break;
                case PLAYER_STATUS:
                    handleStatus(client, in);
                    break;
                case PLAYER_MESSAGE:
                    handleMessage(client, in);
                    break;
                case 4: StandInConnect.login(this, client, in); break;
                case StandInSocial.CHAT: StandInSocial.chat(client, in, clients.values()); break;
                case StandInSocial.PROFILE: StandInSocial.profile(client, in, players.values()); break;
                case StandInSocial.LIST: StandInSocial.friendList(client, players.values()); break;
                case -17: StandInSocial.listAction(client, in, players.values()); break;
                case 70: world.request(client, in); break;
                case 71: world.action(client, in); break;
                case 94: world.interact(client, in); break;
                case 95: world.gridChoice(client, in); break;
                case 98: world.task(client, in); break;
                case 96: world.details(client, in); break;
                case 101: world.post(client, in); break;
                case 83: if (!menu.entry(client, in)) StandInLobby.entry(client, in); break;
                case 90: menu.details(client, in); break;
                case 89: menu.choice(client, in); break;
                case 81: menu.event(client, in); break;
                case 6: StandInLobby.rooms(client); break;
                case 7: StandInLobby.tables(client, in.readByte()); break;
                case 8: StandInLobby.sit(client, in); break;
                case 9: case 11: case 16: case 21: case 24: case 49: case 53: case 64: StandInLobby.tableFrame(client, command, in); break;
                case 73: StandInItems.march(client, in); break;
                case 74: StandInItems.wear(client, in); break;
                case 75: StandInItems.command(client, in); break;
                case 76: StandInItems.drop(client, in); break;
                case 77: StandInItems.use(client, in); break;
                case 80: StandInItems.status(client); break;
                case 97: StandInItems.use(client, in); break;
                case 99: StandInItems.purchase(client, in); break;
                case 103: StandInItems.shop(client, in); break;
                case 86: fishing.cast(client); break;
                case 82: fishing.ready(client); break;
                case 91: fishing.keyed(client, in); break;
                case 85: fishing.pull(client); break;
                case 72: fishing.option(client, in); break;
                default:
                    log(client, "frame " + command + " not handled by the stand-in");
                    break;
            }
        } catch (EOFException e) {
            log(client, "frame " + command + " too short (" + payload.length + " bytes), ignored");
        } catch (IOException e) {
            log(client, "frame " + command + " failed: " + e);
        }
    }

    /**
     * Client 54: short x, short y, byte state (its player's new position and state, the status of 57).
     * Kept, then sent to the others as 54: int id, short x, short y, byte state (ConnectionManager.handleStatusPacket).
     */
    private void handleMove(StandInConnection client, DataInputStream in) throws IOException {
        StandInPlayer player = client.player;
        player.x = in.readShort();
        player.y = in.readShort();
        player.status = in.readByte();
        StandInConnection.Payload p = new StandInConnection.Payload();
        p.out.writeInt(player.id);
        p.out.writeShort(player.x);
        p.out.writeShort(player.y);
        p.out.writeByte(player.status);
        sendToOthers(client, PLAYER_MOVE, p.bytes());
    }

    /**
     * Client 57: byte status. Kept, then sent to the others as 57: int id, byte status
     * (the layout NetworkHandler case 57 reads).
     */
    private void handleStatus(StandInConnection client, DataInputStream in) throws IOException {
        client.player.status = in.readByte();
        sendToOthers(client, PLAYER_STATUS, status(client.player));
    }

    /**
     * Client 55: UTF text (said by its player). Sent to the others as 55: int id, UTF text.
     */
    private void handleMessage(StandInConnection client, DataInputStream in) throws IOException {
        String text = in.readUTF();
        StandInConnection.Payload p = new StandInConnection.Payload();
        p.out.writeInt(client.player.id);
        p.out.writeUTF(text);
        sendToOthers(client, PLAYER_MESSAGE, p.bytes());
    }

    // ---- payloads and sending ----

    private static byte[] character(StandInPlayer player) throws IOException {
        StandInConnection.Payload p = new StandInConnection.Payload();
        player.writeCharacter(p.out);
        return p.bytes();
    }

    private static byte[] status(StandInPlayer player) throws IOException {
        StandInConnection.Payload p = new StandInConnection.Payload();
        p.out.writeInt(player.id);
        p.out.writeByte(player.status);
        return p.bytes();
    }

    /** Sends a frame to every connected client except one (null: to all). */
    private void sendToOthers(StandInConnection except, int command, byte[] payload) {
        List<StandInConnection> targets = new ArrayList<StandInConnection>(clients.values());
        for (StandInConnection c : targets) {
            if (c != except) {
                c.sendQuietly(command, payload);
            }
        }
    }

    /** Logs a line to stdout; its own lock, so that logging never waits for the server's state. */
    void log(StandInConnection client, String text) {
        String who = client == null ? "server" : client.player != null ? "client " + client.player.id : "client " + client.address;
        synchronized (time) {
            System.out.println(time.format(new Date()) + " [" + who + "] " + text);
            System.out.flush();
        }
    }
}
