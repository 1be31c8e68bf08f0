/** An item that can be applied (ApplyItemCommand, MapConfig.applyItem): its id. A Slot is one. */
public class UsableItem {
  public short itemId;
}
