/**
 * Action that switches the owning MapConfig to mode 1 for MapConfig.selectedId.
 */
final class OpenMenuCommand implements Action {
	private MapConfig owner;
	
	OpenMenuCommand(MapConfig owner) {
		this.owner = owner;
	}
	
	public final void execute() {
		MapConfig.setMode(this.owner, (byte) 1, MapConfig.selectedId);
	}
}
