/**
 * Sends the friend list and cursor events: 100 an event,
 * 101 an event about an object and a slot, 102 an event about a player.
 */
public final class EventBus extends PacketWriter {
  private static EventBus instance;

  public static EventBus getInstance() {
    if(instance == null) {
      instance = new EventBus();
    }
    return instance;
  }

  /** 100: byte event. */
  public final void post(int event) {
    // The opcode byte opens the frame, and send closes it, so all writes belong between these two
    // calls.
    open((byte)100);
    writeByte(event);
    send();
  }

  /** 101: int object id, byte slot, byte event. */
  public final void post(int objectId, int slot, int event) {
    open((byte)101);
    // The field order is the wire layout: int object id, then slot byte, then event byte.
    writeInt(objectId);
    writeByte(slot);
    writeByte(event);
    send();
  }

  /** 102: int player id. */
  public final void postForPlayer(int playerId) {
    open((byte)102);
    writeInt(playerId);
    send();
  }
}
