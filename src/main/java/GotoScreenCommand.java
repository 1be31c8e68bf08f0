final class GotoScreenCommand implements Action {
  private final Slot screen;
  private MapConfig owner;
  
  GotoScreenCommand(MapConfig owner, Slot The) {
    this.owner = owner;
    screen = The;
  }
  
  public final void execute() {
	MapConfig.selectSlot(screen, 1);
  }
}
