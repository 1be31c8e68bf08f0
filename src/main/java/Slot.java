/**
 * A slot of a list the server sends (also the first commit's UsableItem): the item it holds (itemId,
 * label, icon in AnimationRegistry.icons, detail values) or, for option lists, a value with its image
 * (Lookup.getImage(value)) that SetValueCommand stores.
 */
public final class Slot {
  public short itemId;

  public String label;

  public int spriteIndex;

  public int[] details = new int[1];

  public short value;
}
