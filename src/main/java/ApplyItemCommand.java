final class ApplyItemCommand implements Action
{
  private final Slot screen;
  private MapConfig owner;
  
  ApplyItemCommand(MapConfig owner, Slot item) 
  {
	this.owner = owner;
    screen = item;
  }
  
  public final void execute() {
	MapConfig.applyItem(this.owner, screen);
  }
}
