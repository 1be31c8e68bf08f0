/**
 * The on-screen pad of touch phones: while active, soft-key commands go to its target screen
 * (the world screen) instead of the screen that owns the soft key.
 */
public final class VirtualPad {
  private static VirtualPad instance;

  public static boolean active = false;

  public ItemScreen target;

  public boolean visible = false;

  public static VirtualPad getInstance() {
    if (instance == null) {
      instance = new VirtualPad();
    }
    return instance;
  }

  public void onCommand(int command, int argument) {
    ItemScreen screen = this.target != null ? this.target : Display2.currentScreen;
    if (screen != null) {
      screen.onCommand(command, argument);
    }
  }
}
