// Stand-in for the game's server, which cannot be had: one client connection.
// Speaks the client's frame format (src/main/java/PacketReader.java, PacketWriter.java):
// a frame is command byte, unsigned 16-bit big-endian length, payload. The first frame sent is
// the -27 key frame (plain); from then on every byte in each direction is XOR-ed with the key,
// each direction with its own running index. Not part of the client; plain Java 8.

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Random;

final class StandInConnection extends Thread {
    private static final Random RANDOM = new Random();

    private final StandInServer server;
    private final Socket socket;
    private final DataInputStream in;
    private final OutputStream out;

    /** The key as the client ends up holding it (after PacketReader.readKey). */
    private byte[] key;
    /** Pairs with the client's receive index. */
    private int sendIndex;
    /** Pairs with the client's send index. */
    private int receiveIndex;
    private boolean closed;

    /** The player this client plays; set by the server when it accepts the client. */
    volatile StandInPlayer player;
    final String address;

    StandInConnection(StandInServer server, Socket socket) throws IOException {
        this.server = server;
        this.socket = socket;
        this.in = new DataInputStream(socket.getInputStream());
        this.out = socket.getOutputStream();
        this.address = socket.getInetAddress().getHostAddress() + ":" + socket.getPort();
        setName("stand-in client " + address);
    }

    public void run() {
        try {
            sendKeyFrame();
            server.onConnect(this);
            while (true) {
                int command = decode(in.readByte());
                int length = (decode(in.readByte()) & 255) << 8 | decode(in.readByte()) & 255;
                byte[] payload = new byte[length];
                in.readFully(payload);
                for (int i = 0; i < length; i++) {
                    payload[i] = decode(payload[i]);
                }
                server.log(this, "recv " + command + " len=" + length + hex(payload));
                server.onFrame(this, command, payload);
            }
        } catch (IOException e) {
            // the client closed the socket or a read failed
        } finally {
            close();
            server.onDisconnect(this);
        }
    }

    /**
     * Sends the -27 key frame, plain: one length byte n, then n bytes sent[i] with
     * sent[0] = key[0] and sent[i] = key[i] ^ key[i - 1], so that the client's
     * key[i + 1] = sent[i + 1] ^ key[i] (PacketReader.readKey) gives back the key.
     */
    private void sendKeyFrame() throws IOException {
        byte[] k = new byte[8 + RANDOM.nextInt(25)]; // 8..32 bytes (the client reads n as a signed byte)
        RANDOM.nextBytes(k);
        byte[] payload = new byte[1 + k.length];
        payload[0] = (byte) k.length;
        payload[1] = k[0];
        for (int i = 1; i < k.length; i++) {
            payload[1 + i] = (byte) (k[i] ^ k[i - 1]);
        }
        send(-27, payload); // key still null: goes out plain
        synchronized (this) {
            key = k;
            sendIndex = 0;
            receiveIndex = 0;
        }
    }

    private byte decode(byte b) {
        if (key == null) {
            return b;
        }
        byte result = (byte) (b ^ key[receiveIndex]);
        receiveIndex = (receiveIndex + 1) % key.length;
        return result;
    }

    /** Sends one frame, encoded once the key is set. */
    synchronized void send(int command, byte[] payload) throws IOException {
        if (closed) {
            return;
        }
        if (payload.length > 65535) {
            throw new IOException("payload too long: " + payload.length);
        }
        byte[] frame = new byte[3 + payload.length];
        frame[0] = (byte) command;
        frame[1] = (byte) (payload.length >> 8);
        frame[2] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 3, payload.length);
        if (key != null) {
            for (int i = 0; i < frame.length; i++) {
                frame[i] = (byte) (frame[i] ^ key[sendIndex]);
                sendIndex = (sendIndex + 1) % key.length;
            }
        }
        out.write(frame);
        out.flush();
        server.log(this, "send " + (byte) command + " len=" + payload.length + hex(payload));
    }

    /** Sends a frame and, when the socket fails, closes this connection (its reader then ends it). */
    void sendQuietly(int command, byte[] payload) {
        try {
            send(command, payload);
        } catch (IOException e) {
            server.log(this, "send " + (byte) command + " failed: " + e.getMessage());
            close();
        }
    }

    synchronized void close() {
        if (closed) {
            return;
        }
        closed = true;
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    /** A payload builder: new Payload().writeInt(..)...bytes(). */
    static final class Payload {
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);

        byte[] bytes() {
            return bytes.toByteArray();
        }
    }

    static String hex(byte[] data) {
        if (data.length == 0) {
            return "";
        }
        StringBuilder b = new StringBuilder(" :");
        int n = Math.min(data.length, 32);
        for (int i = 0; i < n; i++) {
            b.append(' ').append(Character.forDigit((data[i] >> 4) & 15, 16)).append(Character.forDigit(data[i] & 15, 16));
        }
        if (n < data.length) {
            b.append(" ...");
        }
        return b.toString();
    }
}
