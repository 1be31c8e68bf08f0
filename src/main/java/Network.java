/**
 * Sends the main menu's requests: 80 status of a player,
 * 81 an event (26: leaving the game), 83 a server menu entry, 89 an extra menu choice.
 */
public final class Network extends PacketWriter {
  private static Network instance;

  /**
   * Created on first use; every caller then shares this one writer.
   */
  public static Network getInstance() {
    if(instance == null) {
      instance = new Network();
    }
    return instance;
  }

  /** 80: int player id. */
  public final void requestStatus(int playerId) {
    open((byte)80);
    writeInt(playerId);
    send();
  }

  /** 81: byte event. */
  public final void sendEvent(int event) {
    open((byte)81);
    writeByte(event);
    send();
  }

  /** 83: int entry id, int selected player id (-1: none). */
  public final void sendEntry(int entryId, int playerId) {
    // Both ints are always written; pass -1 as playerId when no player is selected.
    open((byte)83);
    writeInt(entryId);
    writeInt(playerId);
    send();
  }

  /** 89: byte index of the extra entry chosen. */
  public final void sendChoice(int index) {
    open((byte)89);
    writeByte(index);
    send();
  }
}
