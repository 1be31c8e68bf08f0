/** A piece of equipment a player carries (Fighter.addEquipment), made from its id; an EquipEntry. */
public final class Equipment extends EquipEntry {
  public Equipment(short id) {
    this.id = id;
  }
}
