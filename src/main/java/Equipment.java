/**
 * A piece of equipment (also the first commit's EquipEntry): its definition id (AnimationRegistry.lookup),
 * its wear and a free text; players carry them (Fighter.addEquipment) and the equipment panel lists them.
 */
public final class Equipment {
  public short id;

  /** 0 new .. 100 worn out. */
  public int wearPercent;

  public String text;

  public Equipment(short id) {
    this.id = id;
  }
}
