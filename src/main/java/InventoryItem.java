/**
 * An item of the player's inventory (also the first commit's ItemEntry): name, amount, kind (0 counted
 * in pieces), icon, and the amount chosen to hand in that NetworkSender.sendItems sends.
 */
public final class InventoryItem {
  public short id;

  public String name;

  public int amount;

  public byte kind;

  public short iconId;

  public int pendingCount;
}
