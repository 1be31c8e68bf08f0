import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * The session with the game server: a socket opened with Connector ("socket://host:port"),
 * PacketReader reading frames on a thread of its own, the key of the -27 frame, and
 * send() writing frames (command byte, unsigned 16-bit big-endian length, payload), every byte
 * XOR-ed with the key once it is set (one running key index for each direction). Frames sent
 * before the key frame arrived wait and go out right after it. The listener (ConnectionManager)
 * gets every frame that arrives, and hears of a lost or failed connection.
 */
public final class Session implements Connection {
  private static Session instance;

  /** A session is open or being opened (set by connect, cleared by clear). */
  public static boolean active;

  public volatile boolean running;
  public volatile boolean connected;
  public volatile boolean loggedIn;
  public volatile boolean encrypted;
  public byte[] key;
  public DataInputStream input;
  public int bytesReceived;
  public int bytesSent;
  /** Traffic so far, "1.2Kb" (PacketReader computes it), drawn by GameScreen after the login. */
  public String statusText = "";
  public long connectTime;
  public ConnectionManager listener = ConnectionManager.getInstance();
  public String host;
  public int port;

  private StreamConnection connection;
  private DataOutputStream output;
  private int receiveIndex;
  private int sendIndex;
  private final Vector pending = new Vector();
  private Thread thread;

  public static Session getInstance() {
    if(instance == null) {
      instance = new Session();
    }
    return instance;
  }

  /** Opens the socket to host:port and starts the reader on its own thread; returns at once. */
  public void connect(String host, int port) {
    // Clearing first stops the former reader: it finds running false or a newer thread, and ends
    // without reporting.
    clear();
    Thread previous = this.thread;
    // A thread cannot wait for itself, so a connect called from the reader thread skips the join.
    if(previous != null && previous != Thread.currentThread()) {
      try {
        // Waits at most one second; an old thread still alive afterwards is turned away by the
        // thread check in open().
        previous.join(1000L);
      } catch (InterruptedException ignored) {
      }
    }
    this.host = host;
    this.port = port;
    this.running = true;
    active = true;
    this.connectTime = System.currentTimeMillis();
    final String url = "socket://" + host + ":" + port;
    this.thread = new Thread() {
      public void run() {
        if(!open(url)) {
          return;
        }
        new PacketReader(Session.this).run();
      }
    };
    this.thread.start();
  }

  private boolean open(String url) {
    try {
      // Connector.open blocks, which is why it runs on the reader thread and connect() returns at
      // once.
      StreamConnection c = (StreamConnection)Connector.open(url, Connector.READ_WRITE, true);
      synchronized(this) {
        // A clear() or a newer connect() during the blocking open makes this socket stale: it is
        // closed and nothing is reported.
        if(!this.running || Thread.currentThread() != this.thread) {
          c.close();
          return false;
        }
        this.connection = c;
        this.input = c.openDataInputStream();
        this.output = c.openDataOutputStream();
        this.connected = true;
      }
      return true;
    } catch (Exception e) {
      boolean report;
      synchronized(this) {
        // Only the current attempt reports a failure. A cancelled attempt fails quietly.
        report = this.running && Thread.currentThread() == this.thread;
        if(report) {
          this.running = false;
          active = false;
        }
      }
      if(report && this.listener != null) {
        this.listener.onConnectFailed();
      }
      return false;
    }
  }

  /** Decodes one received byte with the key (the receive index moves on). */
  public static byte decodeByte(Session session, byte b) {
    // The key must be set and not empty. Every byte uses one key index, so bytes must be decoded
    // in arrival order. With a key of length 4, index 3 wraps to 0.
    byte out = (byte)(b ^ session.key[session.receiveIndex]);
    session.receiveIndex = (session.receiveIndex + 1) % session.key.length;
    return out;
  }

  public static StreamConnection getConnection(Session session) {
    return session.connection;
  }

  /** Closes the socket and its streams; the session is no longer connected. */
  public static void close(Session session) {
    // Locks the same monitor as write(), so the streams never close in the middle of a frame.
    synchronized(session) {
      session.connected = false;
      session.loggedIn = false;
      try {
        if(session.input != null) {
          session.input.close();
        }
      } catch (IOException ignored) {
      }
      try {
        if(session.output != null) {
          session.output.close();
        }
      } catch (IOException ignored) {
      }
      try {
        if(session.connection != null) {
          session.connection.close();
        }
      } catch (IOException ignored) {
      }
      // With output null, write() does nothing after a close.
      session.input = null;
      session.output = null;
      session.connection = null;
    }
  }

  /** Ends the session (log out): the reader stops without reporting, the socket closes, the key is forgotten. */
  public void clear() {
    synchronized(this) {
      this.running = false;
      active = false;
      // Frames queued for the ended session are dropped and never reach the next one.
      this.pending.removeAllElements();
    }
    close(this);
    synchronized(this) {
      this.encrypted = false;
      this.key = null;
      this.receiveIndex = 0;
      this.sendIndex = 0;
      this.bytesReceived = 0;
      this.bytesSent = 0;
      this.statusText = "";
    }
  }

  /** Called by PacketReader once the -27 key frame is read: logged in, the waiting frames go out. */
  synchronized void keyReceived() {
    // Both directions start at key index 0 when the key arrives.
    this.receiveIndex = 0;
    this.sendIndex = 0;
    this.loggedIn = true;
    if(this.listener != null) {
      this.listener.awaitingPlayer = true;
    }
    // Queued frames go out in the order they were sent, before any later frame, because send()
    // takes the same lock.
    for(int i = 0; i < this.pending.size(); ++i) {
      write((byte[])this.pending.elementAt(i));
    }
    this.pending.removeAllElements();
  }

  /** Writes one frame: command, length, payload; encoded once the key is set. */
  public void send(DataBuffer message) {
    byte[] payload = message.toByteArray();
    ByteArrayOutputStream frame = new ByteArrayOutputStream(payload.length + 3);
    frame.write(message.type);
    // The length is unsigned 16-bit big-endian, so a payload must not exceed 65535 bytes. For
    // example, 300 bytes are written as 0x01, 0x2C.
    frame.write(payload.length >> 8 & 255);
    frame.write(payload.length & 255);
    frame.write(payload, 0, payload.length);
    byte[] bytes = frame.toByteArray();
    synchronized(this) {
      // After clear(), frames are dropped without notice.
      if(!this.running) {
        return;
      }
      // Before the key frame, frames wait instead of going out unencoded.
      if(!this.loggedIn) {
        this.pending.addElement(bytes);
        return;
      }
      write(bytes);
    }
  }

  private synchronized void write(byte[] bytes) {
    if(this.output == null || !this.loggedIn) {
      return;
    }
    for(int i = 0; i < bytes.length; ++i) {
      // Encodes the array in place, so each queued array is encoded once, when it is written.
      bytes[i] = (byte)(bytes[i] ^ this.key[this.sendIndex]);
      this.sendIndex = (this.sendIndex + 1) % this.key.length;
    }
    try {
      this.output.write(bytes);
      this.output.flush();
      // Only frames that were written without an exception are counted.
      this.bytesSent += bytes.length;
    } catch (IOException e) {
      // the reader notices the closed socket and reports it
    }
  }

  /** A frame that arrived: the listener hands it to the message handlers. */
  public void handlePacket(DataBuffer message) {
    if(this.listener != null) {
      this.listener.onMessage(message);
    }
  }
}
