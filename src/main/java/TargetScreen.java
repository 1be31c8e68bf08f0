/**
 * Makes a player the local player's target (MenuScreen case 12, the player menu's "target"):
 * setTarget names the player, open puts the fighter into World.target, the object the world
 * screen's interactions go to, and returns to the screen the menu was opened over.
 */
public final class TargetScreen {
  public static TargetScreen instance;

  /** The targeted player's id and group. */
  public int targetId = -1;

  public int groupId;

  public static TargetScreen getInstance() {
    return instance != null ? instance : (instance = new TargetScreen());
  }

  public final void setTarget(int id, int groupId) {
    this.targetId = id;
    this.groupId = groupId;
  }

  public final void open(GameScreen parent) {
    // If the player has left the map, World.target keeps its former value.
    Fighter fighter = GameMap.findFighter(this.targetId);
    if (fighter != null) {
      World.target = fighter;
    }
    // A null parent, or a parent already shown, leaves the current screen as it is.
    if (parent != null && Display2.currentScreen != parent) {
      parent.show();
    }
  }
}
