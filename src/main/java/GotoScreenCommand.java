/**
 * Action that, when run, passes its stored Slot to MapConfig.selectSlot with the value 1.
 */
final class GotoScreenCommand implements Action {
  private final Slot screen;
  private MapConfig owner;
  
  GotoScreenCommand(MapConfig owner, Slot screen) {
    this.owner = owner;
    this.screen = screen;
  }
  
  public final void execute() {
	MapConfig.selectSlot(screen, 1);
  }
}
