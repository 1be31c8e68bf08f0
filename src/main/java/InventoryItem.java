/** An item of the player's inventory (an ItemEntry) with the amount chosen to hand in (NetworkSender.sendItems). */
public final class InventoryItem extends ItemEntry {
  public int pendingCount;
}
