/**
 * A slot of a list the server sends (a UsableItem): the item it holds (itemId, label, icon in
 * AnimationRegistry.icons, detail values) or, for option lists, a value with its image
 * (Lookup.getImage(value)) that SetValueCommand stores.
 */
public final class Slot extends UsableItem {
  public String label;

  public int spriteIndex;

  public int[] details = new int[1];

  public short value;
}
