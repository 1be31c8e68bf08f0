final class ApplyItemCommand implements Action
{
  private final UsableItem screen;
  private MapConfig owner;
  
  ApplyItemCommand(MapConfig owner, UsableItem item) 
  {
	this.owner = owner;
    screen = item;
  }
  
  public final void execute() {
	MapConfig.applyItem(this.owner, screen);
  }
}
