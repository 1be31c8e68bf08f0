import javax.microedition.lcdui.Graphics;

/**
 * A definition the registry holds (AnimationRegistry.lookup / getArmy / find): an army, a unit, a hero or an
 * equipment piece's definition (the callers of a unit or a hero only read bonus); ArmyDetail, the body-part
 * kind with frame offsets, extends it.
 */
public class Army {
  public int id;

  public String name;

  /** 10 / 20 / 40 / 50 army kinds, -1 a hero army. */
  public int kind;

  /** -1 when the slot holds no army (the registry's entry is then looked up by id). */
  public int typeId;

  /** 10 middle, 20 high tier; the registry's unlock level. */
  public byte tier;

  /** Definition whose bonus this one shares: -2 none, -1 its own. */
  public short parentId = -2;

  /** A unit's or hero's bonus. */
  public byte bonus;

  /** Map position (x, y). */
  public int[] position = new int[2];

  /** Attack, defence. */
  public int[] stats = new int[2];

  /** Icon drawn for this definition (AnimationRegistry.drawIcon). */
  public int iconId;

  public Army() {
  }

  /**
   * The other fields keep their defaults (typeId 0, parentId -2) until they are set.
   */
  public Army(int id, String name, int iconId) {
    this.id = id;
    this.name = name;
    this.iconId = iconId;
  }

  /** Draws the definition's icon anchored at (x, y). */
  public void draw(Graphics g, int x, int y, int anchor) {
    AnimationRegistry.drawIcon(g, this.iconId, x, y, anchor);
  }

  /**
   * paint and drawIcon are final and both go through draw, so overriding draw changes all three.
   */
  public final void paint(Graphics g, int x, int y, int anchor) {
    this.draw(g, x, y, anchor);
  }

  public final void drawIcon(Graphics g, int x, int y, int anchor) {
    this.draw(g, x, y, anchor);
  }
}
