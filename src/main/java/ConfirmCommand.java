 /**
  * Puts the owning MapConfig into mode 3 for the product's id, then sends MapConfig.shopId, the
  * slot and that id through sendPurchase.
  */
 final class ConfirmCommand implements Action { 
  private final int slot;
  private final Product item;
  private MapConfig owner;
  
  ConfirmCommand(MapConfig owner, Product product, int slot) {
    this.owner = owner;
    item = product;
    this.slot = slot;
  }
  
  public final void execute() {
	MapConfig.setMode(this.owner, (byte)3, item.id);
    Server.getInstance().sendPurchase(MapConfig.shopId, slot, item.id);
  }
}
