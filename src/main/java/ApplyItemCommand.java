/**
 * Action that, when run, passes its owning MapConfig and its stored item to MapConfig.applyItem.
 */
final class ApplyItemCommand implements Action
{
  private final UsableItem item;
  private MapConfig owner;
  
  ApplyItemCommand(MapConfig owner, UsableItem item) 
  {
	this.owner = owner;
    this.item = item;
  }
  
  public final void execute() {
	MapConfig.applyItem(this.owner, item);
  }
}
