/**
 * A piece of equipment as the item panel shows it (GaugeButton, EquipAction, UseItemAction): its
 * definition id (AnimationRegistry.lookup), its wear and a free text. Equipment, what players carry
 * (Fighter.addEquipment), is one of these.
 */
public class EquipEntry {
  public short id;

  /** 0 new .. 100 worn out. */
  public int wearPercent;

  public String text;
}
