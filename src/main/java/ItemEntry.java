/** An item with a count (PromptButton's info): name, amount, kind (0 counted in pieces), icon. */
public class ItemEntry {
  /**
   * The item's id; name, amount, kind and icon describe it.
   */
  public short id;

  public String name;

  public int amount;

  public byte kind;

  public short iconId;
}
