/**
 * Sends the world's requests and item actions to the server:
 * 70 request, 71 server-defined action, 72 option on/off, 73 march, 74 wear/take off, 75 item
 * command, 76 remove, 77 use; sendCommand(command, text) sends a frame of that command with one
 * string (4: the login with the chosen address).
 */
public final class Messenger extends PacketWriter {
  private static Messenger instance;

  public static Messenger getInstance() {
    if(instance == null) {
      instance = new Messenger();
    }
    return instance;
  }

  /** 70: int kind, int target id (-1: none). */
  public final void sendRequest(int kind, int targetId) {
    // Fields are written in the frame's order; reordering them changes what the receiver reads.
    open((byte)70);
    writeInt(kind);
    writeInt(targetId);
    send();
  }

  /**
   * -1 is the no-target value.
   */
  public final void sendRequest(int kind) {
    sendRequest(kind, -1);
  }

  /** 71: byte kind, short code (an ActionEntry the server defined). */
  public final void sendAction(byte kind, short code) {
    open((byte)71);
    writeByte(kind);
    writeShort(code);
    send();
  }

  /** 72: byte option, boolean on. */
  public final void enableOption(int option) {
    sendOption(option, true);
  }

  public final void disableOption(int option) {
    sendOption(option, false);
  }

  private void sendOption(int option, boolean on) {
    open((byte)72);
    writeByte(option);
    // The boolean goes as one byte: 1 for on, 0 for off.
    writeByte(on ? 1 : 0);
    send();
  }

  /** 73: int first card id, int second card id. */
  public final void sendMarch(int first, int second) {
    open((byte)73);
    writeInt(first);
    writeInt(second);
    send();
  }

  /** 74: byte wear (1) or take off (0), byte slot, int item id. */
  public final void sendUse(int wear, int slot, int itemId) {
    open((byte)74);
    writeByte(wear);
    writeByte(slot);
    writeInt(itemId);
    send();
  }

  /** 75: int item id, byte mode (0 use, 1 drop). */
  public final void sendCommand(int itemId, byte mode) {
    open((byte)75);
    writeInt(itemId);
    writeByte(mode);
    send();
  }

  /** A frame of this command with one string: 4 is the login with the chosen server's address. */
  public final void sendCommand(byte command, String text) {
    // The command byte is taken as given; nothing checks it against 70 to 77.
    open(command);
    writeString(text);
    send();
  }

  /** 76: int item id, int target (-1: the player). */
  public final void sendRemove(int itemId, int target) {
    open((byte)76);
    writeInt(itemId);
    // -1 targets the player.
    writeInt(target);
    send();
  }

  /** 77: int item id, int target (-1: the player). */
  public final void useItem(int itemId, int target) {
    open((byte)77);
    writeInt(itemId);
    writeInt(target);
    send();
  }
}
