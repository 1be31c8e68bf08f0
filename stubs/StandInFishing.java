// Part of the stand-in for the game's server, which cannot be had: the fishing mini-game
// (MiniGameScreen) and the sound option. Per player it keeps the spot taken, the fish
// chosen for the cast and the key sequence it sent, and answers from them:
//   86 cast at the water -> 86 ready (or a message: spot taken / already fishing), 57 status 2 to the others
//   82 ready -> 82 the player's rope (85 when it has no spot); 87 (rope in the water) to the others; a few seconds later
//      the bite: 91 int id, short 0, short ms per key, byte n, n x (short len, PNG arrow made here)
//   91 keyed sequence -> 84 int id, short catch id (1..6) or -1 when wrong or late, to all (-1 also when
//      no keys came back by the deadline)
//   85 pull -> 85 int id (remove the rope, the catch's icon) to all, 88 result to the fisher;
//      85 when nothing is hooked: the player leaves the water (spot freed, 57 status 0 to the others)
//   72 byte option, byte on: kept in the player's options (1 = sound) and logged
// Plain Java 8, not part of the client.

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import javax.imageio.ImageIO;

final class StandInFishing {
    /** Milliseconds the client gives each key (MiniGameScreen.inputTimeout). */
    static final short KEY_MS = 3000;
    static final String[] FISH = { "Carp", "Perch", "Pike", "Trout", "Eel", "Old boot" };
    /** Stages of a player at the water. */
    static final int AT_WATER = 0, WAITING = 1, BITE = 2, HOOKED = 3;

    static final class Spot {
        final StandInConnection client;
        final int x, y;
        int stage = AT_WATER;
        int fish;
        byte[] sequence;
        long biteAt;
        long deadline;
        TimerTask pending;

        Spot(StandInConnection client) {
            this.client = client;
            this.x = client.player.x;
            this.y = client.player.y;
        }
    }

    private final StandInServer server;
    private final Map<Integer, StandInConnection> clients;
    final Map<Integer, Spot> spots = new HashMap<Integer, Spot>();
    /** Player id -> option -> on (frame 72). */
    final Map<Integer, Map<Integer, Boolean>> options = new HashMap<Integer, Map<Integer, Boolean>>();
    private final List<Integer> scores = new ArrayList<Integer>();
    private final Random random = new Random();
    private final Timer timer = new Timer("stand-in fishing", true);
    /** Bite delay range in ms (after the cast animation has settled on the client). */
    long biteMin = 4000, biteSpread = 3000, resultDelay = 1500;

    StandInFishing(StandInServer server, Map<Integer, StandInConnection> clients) {
        this.server = server;
        this.clients = clients;
    }

    /** 86: the player tapped the water. */
    void cast(StandInConnection client) throws IOException {
        StandInConnection.Payload p = new StandInConnection.Payload();
        String refusal = spots.containsKey(client.player.id) ? "You are already fishing." : null;
        for (Spot s : spots.values()) {
            if (refusal == null && Math.abs(s.x - client.player.x) < 2 * StandInServer.TILE && Math.abs(s.y - client.player.y) < StandInServer.TILE) {
                refusal = "This spot is taken.";
            }
        }
        p.out.writeBoolean(refusal == null);
        if (refusal != null) {
            p.out.writeUTF(refusal);
            client.send(86, p.bytes());
            return;
        }
        client.send(86, p.bytes());
        spots.put(client.player.id, new Spot(client));
        client.player.status = 2;
        toOthers(client, 57, idAnd(client.player.id, 1, 2));
    }

    /** 82: the player is ready: its rope goes in; a fish is chosen and bites a little later. */
    void ready(final StandInConnection client) throws IOException {
        final Spot spot = spots.get(client.player.id);
        if (spot == null || spot.stage != AT_WATER) {
            // no line for this player (its cast was refused, or one is out): 85 ends its waiting
            server.log(client, "82 refused: not at the water or already cast");
            client.send(85, idAnd(client.player.id, 0, 0));
            return;
        }
        spot.stage = WAITING;
        spot.fish = 1 + random.nextInt(FISH.length);
        spot.sequence = new byte[3 + random.nextInt(3)];
        for (int i = 0; i < spot.sequence.length; i++) {
            spot.sequence[i] = (byte) (1 + random.nextInt(4));
        }
        client.send(82, idAnd(client.player.id, 0, 0));
        toOthers(client, 87, idAnd(client.player.id, 1, 1));
        spot.pending = new TimerTask() {
            public void run() {
                synchronized (server) {
                    if (spots.get(client.player.id) == spot && spot.stage == WAITING) {
                        bite(spot);
                    }
                }
            }
        };
        timer.schedule(spot.pending, biteMin + random.nextInt((int) biteSpread));
    }

    private void bite(Spot spot) {
        spot.stage = BITE;
        spot.biteAt = System.currentTimeMillis();
        spot.deadline = spot.biteAt + spot.sequence.length * (long) KEY_MS + 2000;
        int id = spot.client.player.id;
        try {
            spot.client.sendQuietly(91, sequenceFrame(id, spot.sequence).bytes());
            toOthers(spot.client, 91, sequenceFrame(id, new byte[0]).bytes());
        } catch (IOException e) {
            server.log(spot.client, "91 failed: " + e);
        }
        server.log(spot.client, "bite: " + FISH[spot.fish - 1] + ", expects " + codes(spot.sequence));
        // no keys back by the deadline (the client was not ready for the bite): it got away
        final Spot bitten = spot;
        spot.pending = new TimerTask() {
            public void run() {
                synchronized (server) {
                    if (spots.get(bitten.client.player.id) == bitten && bitten.stage == BITE) {
                        server.log(bitten.client, "no keys in time: a miss");
                        bitten.fish = -1;
                        bitten.stage = HOOKED;
                        toAll(84, idAnd(bitten.client.player.id, 2, -1));
                    }
                }
            }
        };
        timer.schedule(spot.pending, spot.deadline - spot.biteAt + 1000);
    }

    /** 91: the keys the player gave: right and in time -> the fish is hooked, else a miss. */
    void keyed(StandInConnection client, DataInputStream in) throws IOException {
        Spot spot = spots.get(client.player.id);
        byte[] given = new byte[in.readByte()];
        in.readFully(given);
        if (spot == null || spot.stage != BITE) {
            server.log(client, "91 ignored: no bite");
            return;
        }
        boolean late = System.currentTimeMillis() > spot.deadline;
        boolean right = !late && java.util.Arrays.equals(given, spot.sequence);
        server.log(client, "keyed " + codes(given) + (right ? ": hooked " + FISH[spot.fish - 1] : late ? ": late, a miss" : ": wrong, a miss"));
        if (!right) {
            spot.fish = -1;
        }
        spot.stage = HOOKED;
        toAll(84, idAnd(client.player.id, 2, spot.fish));
    }

    /** 85: pull the line (after 84), or leave the water. */
    void pull(StandInConnection client) throws IOException {
        int id = client.player.id;
        Spot spot = spots.get(id);
        if (spot != null && spot.pending != null) {
            spot.pending.cancel();
        }
        toAll(85, idAnd(id, 0, 0));
        if (spot == null || spot.stage != HOOKED) {
            leave(client);
            return;
        }
        spot.stage = AT_WATER;
        if (spot.fish > 0) {
            int score = (spot.fish == 6 ? 1 : 10 * spot.fish) + 5 * spot.sequence.length;
            int place = 1;
            for (int s : scores) {
                place += s > score ? 1 : 0;
            }
            scores.add(score);
            StandInConnection.Payload p = new StandInConnection.Payload();
            p.out.writeInt(id);
            p.out.writeByte(place);
            p.out.writeByte(spot.fish);
            p.out.writeInt(score);
            p.out.writeShort((int) ((System.currentTimeMillis() - spot.biteAt) / 1000));
            final byte[] result = p.bytes();
            final StandInConnection fisher = client;
            // the result a moment later, so that the catch's icon (85) is seen first
            timer.schedule(new TimerTask() {
                public void run() {
                    fisher.sendQuietly(88, result);
                }
            }, resultDelay);
        }
    }

    /** The player is gone from the water (85 without a hooked line, or disconnected). */
    void leave(StandInConnection client) {
        Spot spot = spots.remove(client.player.id);
        if (spot != null) {
            if (spot.pending != null) {
                spot.pending.cancel();
            }
            client.player.status = 0;
            toOthers(client, 57, idAnd(client.player.id, 1, 0));
        }
    }

    /** A client just arrived: the ropes already in the water (87 mode 1 waiting, 2 bite, 3 hooked). */
    void show(StandInConnection newcomer) {
        for (Map.Entry<Integer, Spot> e : spots.entrySet()) {
            if (e.getValue().stage != AT_WATER) {
                newcomer.sendQuietly(87, idAnd(e.getKey(), 1, e.getValue().stage));
            }
        }
    }

    /** 72: byte option, byte on (1 = the sound option of ToggleSoundCommand). */
    void option(StandInConnection client, DataInputStream in) throws IOException {
        int option = in.readByte();
        boolean on = in.readByte() != 0;
        Map<Integer, Boolean> mine = options.get(client.player.id);
        if (mine == null) {
            options.put(client.player.id, mine = new HashMap<Integer, Boolean>());
        }
        mine.put(option, on);
        server.log(client, "option " + option + (option == 1 ? " (sound)" : "") + " is now " + (on ? "on" : "off"));
    }

    // ---- payloads ----

    private static byte[] idAnd(int id, int size, int value) {
        StandInConnection.Payload p = new StandInConnection.Payload();
        try {
            p.out.writeInt(id);
            if (size == 1) {
                p.out.writeByte(value);
            } else if (size == 2) {
                p.out.writeShort(value);
            }
        } catch (IOException impossible) {
            throw new IllegalStateException(impossible);
        }
        return p.bytes();
    }

    private static StandInConnection.Payload sequenceFrame(int id, byte[] sequence) throws IOException {
        StandInConnection.Payload p = new StandInConnection.Payload();
        p.out.writeInt(id);
        p.out.writeShort(0);
        p.out.writeShort(KEY_MS);
        p.out.writeByte(sequence.length);
        for (int i = 0; i < sequence.length; i++) {
            byte[] png = arrow(sequence[i]);
            p.out.writeShort(png.length);
            p.out.write(png);
        }
        return p;
    }

    /** A 20x20 PNG arrow for a key code of MiniGameScreen.recordInput: 1 left, 2 up, 3 right, 4 down. */
    static byte[] arrow(int code) throws IOException {
        BufferedImage image = new BufferedImage(20, 20, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xFFFFFF));
        g.fillRect(0, 0, 20, 20);
        g.setColor(new Color(0x1A3C8C));
        g.rotate(Math.PI / 2 * (code - 2), 10, 10);
        g.fillPolygon(new int[] { 10, 18, 2 }, new int[] { 2, 11, 11 }, 3);
        g.fillRect(7, 11, 6, 7);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String codes(byte[] keys) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < keys.length; i++) {
            b.append(keys[i] == 0 ? '-' : "<^>v".charAt(keys[i] - 1));
        }
        return b.toString();
    }

    private void toAll(int command, byte[] payload) {
        toOthers(null, command, payload);
    }

    private void toOthers(StandInConnection except, int command, byte[] payload) {
        for (StandInConnection c : new ArrayList<StandInConnection>(clients.values())) {
            if (c != except) {
                c.sendQuietly(command, payload);
            }
        }
    }
}
