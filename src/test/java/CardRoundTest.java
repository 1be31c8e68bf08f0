/*
 * Plays one round of the card game between the phone and a second socket client on the port
 * Phone.standIn returns. Opponent decodes that port's masked frames on its own thread and queues
 * them, and the test takes them by command with a deadline. The deal frame starts a loop that
 * tracks whose turn it is and what lies on the table. On its turns the opponent answers with
 * MoveChooser. The phone's first turn is left to time out, and later turns try a play or a timeout
 * in alternation, until the round's closing frame arrives and the counters are checked.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** A round of the card game against a second client, through the stand-in. */
public class CardRoundTest {
  /** The second client: a plain socket speaking the frame format, playing with MoveChooser. */
  static final class Opponent extends Thread {
    final Socket socket;
    final DataInputStream in;
    final OutputStream out;
    /**
     * The masking key, shared by both directions; rx and tx are separate positions in it for
     * reading and writing.
     */
    final byte[] key;
    int rx;
    int tx;
    final LinkedBlockingQueue<Object[]> frames = new LinkedBlockingQueue<Object[]>();

    Opponent(int port) throws Exception {
      socket = new Socket("127.0.0.1", port);
      in = new DataInputStream(socket.getInputStream());
      out = socket.getOutputStream();
      // The handshake: a skipped byte, a two-byte length, then that many bytes holding the key
      // length and the chained key bytes.
      in.readByte();
      byte[] sent = new byte[in.readUnsignedShort()];
      in.readFully(sent);
      key = new byte[sent[0]];
      key[0] = sent[1];
      for(int i = 1; i < key.length; ++i) {
        // Each key byte is the sent byte XORed with the key byte before it; sent {3, 5, 6, 9}
        // gives key {5, 3, 10}.
        key[i] = (byte)(sent[1 + i] ^ key[i - 1]);
      }
      setDaemon(true);
      start();
    }

    private int decode() throws Exception {
      int b = (in.readByte() ^ key[rx]) & 255;
      // The position wraps, so a key of three bytes masks bytes 0, 3, 6 ... with its first byte.
      rx = (rx + 1) % key.length;
      return b;
    }

    public void run() {
      try {
        while(true) {
          // A frame is a command byte, a big-endian two-byte payload length and the payload, all
          // decoded in arrival order so rx stays in step with the sender.
          int command = (byte)decode();
          byte[] payload = new byte[decode() << 8 | decode()];
          for(int i = 0; i < payload.length; ++i) {
            payload[i] = (byte)decode();
          }
          frames.put(new Object[] {command, payload});
        }
      } catch (Exception closed) {
      }
    }

    void send(int command, int... bytes) throws Exception {
      byte[] frame = new byte[3 + bytes.length];
      frame[0] = (byte)command;
      // The high length byte stays zero, so only payloads shorter than 256 bytes are framed
      // correctly.
      frame[2] = (byte)bytes.length;
      for(int i = 0; i < bytes.length; ++i) {
        frame[3 + i] = (byte)bytes[i];
      }
      for(int i = 0; i < frame.length; ++i) {
        // Masks the header and payload with the same running tx position the peer decodes with.
        frame[i] ^= key[tx];
        tx = (tx + 1) % key.length;
      }
      out.write(frame);
    }

    /** The next frame of one of the commands (others skipped), or null after the time. */
    Object[] next(long millis, int... commands) throws Exception {
      long end = System.currentTimeMillis() + millis;
      Object[] f;
      // Frames of other commands are taken off the queue and dropped; once the deadline passes,
      // poll gets a non-positive wait and returns null when nothing is queued.
      while((f = frames.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
        for(int i = 0; i < commands.length; ++i) {
          if((Integer)f[0] == commands[i]) {
            return f;
          }
        }
      }
      return null;
    }
  }

  private static DataInputStream data(Object[] frame) {
    return new DataInputStream(new ByteArrayInputStream((byte[])frame[1]));
  }

  private static byte[] cards(DataInputStream d) throws Exception {
    // A count byte, then that many card bytes.
    byte[] c = new byte[d.readUnsignedByte()];
    d.readFully(c);
    return c;
  }

  private static void key(int code) throws Exception {
    Display2.canvas.keyPressed(code);
    Thread.sleep(80);
    Display2.canvas.keyReleased(code);
    Thread.sleep(80);
  }

  /** A user's way out of a selection that does not beat the table: unselects its cards (left/right,
   *  up); with none left, the turn picks a set again. */
  private static void unselect(ItemRowScreen s) throws Exception {
    for(int j = 0; j < s.items.size(); ++j) {
      if(((Building)s.items.elementAt(j)).selected) {
        int before = s.getSelectedKeys().length;
        while(s.cursor != j) {
          // Moves the cursor one step toward the selected card, then '2' unselects it.
          key(s.cursor < j ? '6' : '4');
        }
        key('2');
        // With that the last selected card is gone; otherwise the scan goes on to the next
        // selected one.
        if(before == 1) {
          return;
        }
      }
    }
  }

  @Test
  public void aRoundIsDealtPlayedPassedTimedOutAndScored() throws Exception {
    int port = Phone.standIn();
    Phone.start();
    Phone.connect(port);
    final int me = GameMidlet.localPlayer.id;
    Opponent opp = new Opponent(port);
    // The opponent's id comes from its first frame of command 51.
    final int other = data(opp.next(5000, 51)).readInt();

    // both ask for the card game and sit at table 1 of room 1; the phone's Ready soft key
    Network.getInstance().sendEntry(StandInLobby.ENTRY_BASE + 7, -1);
    Phone.waitFor(new Phone.Condition() {
      public boolean holds() {
        return Display2.currentScreen == InventoryScreen.getInstance();
      }
    });
    NetworkSender.getInstance().sendNamed((byte)0, (byte)0, "");
    final ItemRowScreen screen = ItemRowScreen.getInstance();
    Phone.waitFor(new Phone.Condition() {
      public boolean holds() {
        return Display2.currentScreen == screen && screen.middleItem == GameScene.readyItem;
      }
    });
    opp.send(83, 0, 0, 0x17, 0xdb, 255, 255, 255, 255);
    opp.send(8, 0, 0, 0, 0);
    opp.send(16, 0, 0, 1);
    Phone.waitFor(new Phone.Condition() {
      public boolean holds() {
        return GameScene.slotOf(other) >= 0;
      }
    });
    // Ready only after the opponent holds a seat, so the deal covers both players.
    key('5');

    DataInputStream deal = data(opp.next(5000, 22));
    int turn = deal.readInt();
    deal.readByte();
    // A screen not shown, holding the opponent's hand as Buildings for MoveChooser to search.
    ItemRowScreen brain = new ItemRowScreen();
    brain.items = new Vector();
    byte[] hand = cards(deal);
    for(int i = 0; i < hand.length; ++i) {
      brain.items.addElement(new Building(hand[i]));
    }
    Phone.waitFor(new Phone.Condition() {
      public boolean holds() {
        return GameScene.active && screen.items.size() == 13;
      }
    });
    assertEquals("the first round shows the chips the table sent", StandInLobby.score(other), GameScene.findFighter(other).getValue());
    assertEquals(StandInLobby.score(me), GameScene.findFighter(me).getValue());

    byte[] table = new byte[0];
    boolean timedOut = false;
    int waits = 0;
    while(true) {
      if(turn == other) {
        // An empty table is passed as {0}.
        byte[] found = MoveChooser.chooseMove(table.length == 0 ? new byte[] {0} : table, brain);
        if(found == null) {
          opp.send(49, 0, 0);
        } else {
          int[] play = new int[3 + found.length];
          play[2] = found.length;
          for(int i = 0; i < found.length; ++i) {
            play[3 + i] = ((Building)brain.items.elementAt(found[i])).kind;
          }
          // Removes back from the last found index; for ascending indices, earlier ones keep their
          // positions.
          for(int i = found.length - 1; i >= 0; --i) {
            brain.items.removeElementAt(found[i]);
          }
          opp.send(21, play);
        }
      } else if(!timedOut) {
        // The phone's first turn is never played: its clock runs out and the opponent must see a
        // pass naming the phone.
        Phone.waitFor(new Phone.Condition() {
          public boolean holds() {
            return screen.turnOwner == me;
          }
        });
        Phone.runOutTheClock();
        timedOut = true;
        DataInputStream pass = data(opp.next(5000, 23));
        assertEquals("the phone's time ran out: it passed", me, pass.readInt());
        turn = pass.readInt();
        // A true flag clears the table; otherwise it still holds the last play.
        table = pass.readBoolean() ? new byte[0] : table;
        continue;
      }
      // On the phone's turn a short wait, since the phone may have nothing to send.
      Object[] f = opp.next(turn == me ? 500 : 5000, 21, 23, 26);
      if(f == null) {
        assertEquals("the stand-in answers the opponent", me, turn);
        // Odd waits try the selection the phone holds, with unbeatable cards unselected first;
        // even waits let the clock pass the turn.
        if(++waits % 2 == 1) {
          unselect(screen);
          key('5');
        } else {
          Phone.runOutTheClock();
        }
        continue;
      }
      DataInputStream d = data(f);
      if((Integer)f[0] == 26) {
        break;
      }
      // The player who played or passed, not needed here.
      d.readInt();
      if((Integer)f[0] == 21) {
        table = cards(d);
        assertTrue("the stand-in takes only plays that beat the table", MoveChooser.classify(table) != -1);
        turn = d.readInt();
      } else {
        turn = d.readInt();
        table = d.readBoolean() ? new byte[0] : table;
      }
    }

    Phone.waitFor(new Phone.Condition() {
      public boolean holds() {
        return !GameScene.active && GameScene.closeRequested && screen.items.size() == 0;
      }
    });
    int mine = GameScene.findFighter(me).getValue();
    int theirs = GameScene.findFighter(other).getValue();
    // Whatever one pays the other, the two counters sum to 200.
    assertEquals("the counters move by what one pays the other", 200, mine + theirs);
    assertTrue("the winner's counter rises", mine != theirs);
    assertTrue("a timeout passed the phone's turn", timedOut);
    opp.socket.close();
  }
}
