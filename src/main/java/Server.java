/**
 * Sends the task and shop requests: 98 a task, 99 a purchase.
 */
public final class Server extends PacketWriter {
  private static Server instance;

  /**
   * One shared writer, created on first use.
   */
  public static Server getInstance() {
    if(instance == null) {
      instance = new Server();
    }
    return instance;
  }

  /** 98: int task id, byte mode. */
  public final void sendTask(Task task, int mode) {
    // Field order and widths are the frame layout; the header comment must change with them.
    open((byte)98);
    writeInt(task.id);
    writeByte(mode);
    send();
  }

  /** 103: int shop owner id: asks for a player's shop stock (MapConfig.open). */
  public final void requestShop(int shopId) {
    open((byte)103);
    writeInt(shopId);
    send();
  }

  /** 99: int shop id, byte slot, int product id. */
  public final void sendPurchase(int shopId, int slot, int productId) {
    // Slot goes out as one byte and the ids as ints, in the order of the header comment.
    open((byte)99);
    writeInt(shopId);
    writeByte(slot);
    writeInt(productId);
    send();
  }
}
