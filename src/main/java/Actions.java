/**
 * Sends the world screen's requests about players, NPCs and the room grid: 90 details of a player,
 * 94 talk to an NPC, 95 the grid choice.
 */
public final class Actions extends PacketWriter {
  /**
   * Created on first use and kept afterwards, so every request goes through this one writer.
   */
  private static Actions instance;

  public static Actions getInstance() {
    if(instance == null) {
      instance = new Actions();
    }
    return instance;
  }

  /** 90: int player id. */
  public final void requestDetails(int playerId) {
    open((byte)90);
    writeInt(playerId);
    send();
  }

  /** 94: int npc id. */
  public final void interact(int npcId) {
    open((byte)94);
    writeInt(npcId);
    send();
  }

  /** 95: int target, byte cell index chosen on the room grid (frame 60). */
  public final void sendGridChoice(int target, int index) {
    open((byte)95);
    // The target goes before the cell index, the order frame 95 is read in.
    writeInt(target);
    writeByte(index);
    send();
  }
}
