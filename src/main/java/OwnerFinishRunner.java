final class OwnerFinishRunner implements Action {
    private Shop owner;

    OwnerFinishRunner(Shop owner) {
        this.owner = owner;
    }

    public final void run() {
        Shop.refresh(owner);
    }
}
