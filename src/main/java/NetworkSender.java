/*
 * A single shared writer that encodes outgoing packets on top of PacketWriter. Every method opens
 * a packet with a command byte, writes its payload to the output stream, then calls send(). The
 * open must come first and send last, because both act on the one buffer. Methods built on
 * writeHeader also prefix the room and table ids from PlayerState. sendStart, sendChoice,
 * sendNamed, sendCancel and sendQuit call open directly and carry no ids. Most methods drop write
 * errors, so send() still runs with whatever was written before the failure.
 */
import java.io.IOException;
import java.util.Vector;

public final class NetworkSender
  extends PacketWriter
{
  private static NetworkSender instance;
  /**
   * The writer is created on the first call, and later calls return the same one, so every sender
   * shares its output buffer.
   */
  public static NetworkSender getInstance() { if (instance == null) instance = new NetworkSender();
    return instance; }
  
  public final void sendStart()
  {
    open((byte)6);
    
    send();
  }
  
  public final void sendChoice(byte choice)
  {
    open((byte)7);
    writeByte(choice);
    
    send();
  }
  
  public final void sendByte(int value)
  {
    try {
    	writeHeader((byte)56);
      
      output.getStream().writeByte(value);
    }
    catch (Exception ignored) {}
    send();
  }
    
  public final void sendNamed(byte room, byte table, String name) {
    open((byte)8);
    try {
      output.getStream().writeByte(room);
      output.getStream().writeByte(table);
      output.getStream().writeUTF(name);
    } catch (IOException ignored) {}
    send();
  }
  
  public final void sendCancel() {
    open((byte)28);
    send();
  }
  
  public final void sendQuit() {
    open((byte)-18);
    send();
  }
  
  public final void sendBytes(byte[] a) {
    try {
      writeHeader((byte)21);
      // The length goes out as a single byte, so only its low eight bits are kept: a 300-byte
      // array is announced as 44.
      output.getStream().writeByte(a.length);
      for (int i = 0; i < a.length; i++)
        output.getStream().write(a[i]);
    } catch (Exception ignored) {}
    send();
  }
  
  public final void sendReady() {
    try {
      // sendReady, sendRequest and sendRefresh all produce the same packet: command 49 with the
      // room and table ids and no payload.
      writeHeader((byte)49);
    } catch (Exception ignored) {}
    send();
  }
  
  /**
   * Most senders start the packet body with the command, the room id and the table id. An
   * IOException is printed and not rethrown, so callers go on writing and then send.
   */
  public final void writeHeader(byte command) {
    try {
      super.open(command);
      output.getStream().writeByte(PlayerState.roomId);
      output.getStream().writeByte(PlayerState.tableId);
    } catch (IOException e) { e.printStackTrace();
    }
  }
  
  public final void sendClose()
  {
    try {
      writeHeader((byte)53);
    } catch (Exception ignored) {}
    send();
  }
  
  public final void sendCommand(byte command) {
    try {
      writeHeader((byte)21);
      output.getStream().writeByte(command);
    } catch (Exception ignored) {}
    send();
  }
  
  public final void sendPositions(int[] a, byte b) {
    try {
      writeHeader((byte)64);
      // Each int is written with writeByte, so only its low eight bits go out. b follows the
      // array.
      for (int i = 0; i < a.length; i++) output.getStream().writeByte(a[i]);
      output.getStream().writeByte(b);
    } catch (Exception ignored) {}
    send();
  }
  
  public final void sendSlots(Building[] a) {
    try {
      writeHeader((byte)65);
      // k holds the group of the current run, or -1 when no run is open. Each entry with a
      // non-zero group writes its itemId. A -1 is written between two runs, and after a run that a
      // zero-group entry ends. Example: groups 3,3,5,0 with items a,b,c give a, b, -1, c, -1. A
      // run still open at index 9 gets no closing -1. An array shorter than ten stops inside the
      // catch and sends what was written.
      byte k = -1;
      for (int i = 0; i < 10; i++) {
        if (a[i].groupId != 0) { if ((a[i].groupId != k) && (k != -1)) output.getStream().writeByte(-1);
          k = a[i].groupId;
          output.getStream().writeByte(a[i].itemId); } else if (k != -1) {
          output.getStream().writeByte(-1);
          k = -1;
        }
      }
    } catch (Exception ignored) {}
    send();
  }
  
  public final void sendCounts(int[] a) {
    try {
      writeHeader((byte)67);
      // Only the first six entries are read, and -1 entries are skipped rather than ending the
      // list.
      for (int i = 0; i < 6; i++) if (a[i] != -1) output.getStream().writeByte(a[i]);
    } catch (Exception ignored) {}
    send();
  }
  
  public final void sendList(int[] a, int i) {
    try {
      writeHeader((byte)68);
      output.getStream().writeByte(i);
      // At most five entries follow i, and the first -1 ends the list early.
      for (int k = 0; (k < 5) && (a[k] != -1); k++) output.getStream().writeByte(a[k]);
    } catch (Exception ignored) {}
    send();
  }
  
  public final void sendText(String text)
  {
    try {
      writeHeader((byte)9);
      output.getStream().writeUTF(text);
    } catch (IOException ignored) {}
    send();
  }
  
  public final void sendFlag(boolean value) {
    try {
      writeHeader((byte)16);
      output.getStream().writeBoolean(value);
    } catch (IOException ignored) {}
    send();
  }
  
  public final void sendInt(int value) {
    try {
      writeHeader((byte)19);
      output.getStream().writeInt(value);
    } catch (IOException ignored) {}
    send();
  }
 
  public final void sendName(String name)
  {
    try {
      writeHeader((byte)18);
      output.getStream().writeUTF(name);
    } catch (IOException ignored) {}
    send();
  }
  
  public final void sendId(int id) {
    try {
      writeHeader((byte)11);
      output.getStream().writeInt(id);
    } catch (IOException ignored) {}
    send();
  }
  
  public final void sendMarks(SpriteActor[][] marks) {
    try {
      writeHeader((byte)64);
      for (int i = 0; i < 8; i++)
        for (int j = 0; j < 8; j++)
          if (marks[i][j].flipped) {
            marks[i][j].flipped = false;
            // Each flipped cell of the 8x8 grid is sent as row*8+col, so row 2, column 5 gives 21.
            // Its flag is then cleared, so each cell is sent once.
            output.getStream().writeByte((i << 3) + j);
          }
    } catch (Exception e) {
      e.printStackTrace();
    }
    send();
  }
  
  public final void sendPair(int x, int y) {
    try {
      writeHeader((byte)21);
      output.getStream().writeByte(x);
      output.getStream().writeByte(y);
    } catch (IOException e) { e.printStackTrace();
    }
    send();
  }
  
  public final void sendRequest() {
    // No try is needed here, because writeHeader already handles IOException itself.
    writeHeader((byte)49);
    send();
  }
  
  public final void sendStop() {
    writeHeader((byte)24);
    send();
  }
  
  public final void sendItems(Vector items) {
    try {
      writeHeader((byte)21);
      // Writes one byte per item with its pending count, then resets that count to zero, so the
      // next call sends only new counts.
      if (items.size() > 0) { for (int i = 0; i < items.size(); i++) { InventoryItem item = (InventoryItem)items.elementAt(i);
          output.getStream().writeByte(item.pendingCount);
          item.pendingCount = 0; }
      }
    } catch (Exception ignored) {}
    send();
  }
  
  public final void sendPairBytes(byte data1, byte data2) {
    try {
      writeHeader((byte)65);
      output.getStream().writeByte(data1);
      output.getStream().writeByte(data2);
    } catch (Exception ignored) {}
    send();
  }
  
  public final void sendRefresh()
  {
    try {
      writeHeader((byte)49);
    } catch (Exception ignored) {}
    send();
  }
}
