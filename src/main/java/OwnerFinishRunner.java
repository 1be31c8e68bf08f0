final class OwnerFinishRunner implements Action {
    private MapConfig owner;

    OwnerFinishRunner(MapConfig owner) {
        this.owner = owner;
    }

    public final void execute() {
        MapConfig.refresh(owner);
    }
}
