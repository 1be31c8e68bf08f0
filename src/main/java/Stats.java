/**
 * Sends the fishing game's frames and the detail and item requests: beginMessage(command) /
 * sendMessage() send a frame with no payload (86 cast at the water, 82 ready), 85 pull the line,
 * 91 the keyed sequence, 96 details, 97 apply an item.
 */
public final class Stats extends PacketWriter {
  private static Stats instance;

  public static Stats getInstance() {
    if(instance == null) {
      instance = new Stats();
    }
    return instance;
  }

  /**
   * Must be followed by sendMessage() with nothing written between them, to send a frame with no
   * payload.
   */
  public final void beginMessage(byte command) {
    open(command);
  }

  public final void sendMessage() {
    send();
  }

  /** 85: pull the line. */
  public final void sendAction() {
    open((byte)85);
    send();
  }

  /** 91: byte count, then the keys entered (2/4/6/8, 0: none). */
  public final void sendInput(byte[] sequence) {
    open((byte)91);
    // The count is one byte, so a sequence of more than 255 keys does not fit it.
    writeByte(sequence.length);
    for(int i = 0; i < sequence.length; ++i) {
      writeByte(sequence[i]);
    }
    send();
  }

  /** 96: int id, byte type. */
  public final void loadDetails(int id, int type) {
    open((byte)96);
    writeInt(id);
    writeByte(type);
    send();
  }

  /** 97: int item id. */
  public final void apply(int itemId) {
    open((byte)97);
    writeInt(itemId);
    send();
  }
}
