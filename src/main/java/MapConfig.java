import java.util.Vector;

/**
 * A player's shop (a Shop) and the layout of the map it stands on (origin,
 * columns and tile groups that Bat walks). open(ownerId, ...) shows the owner's products in Menu;
 * choosing one asks for confirmation (mode 1), the confirmation sends the purchase (ConfirmCommand,
 * mode 3, waiting for the answer), and the answer refreshes the panel (refresh).
 */
public final class MapConfig extends Shop {
  public static MapConfig instance;

  /** Owner of the shop shown; sent with every purchase. */
  public static int shopId;

  /** Id of the product or slot last chosen. */
  public static int selectedId;

  /** Sprite of the shop's buttons (MenuButton draws its frame 1). */
  public static SpriteSheet buttonSprite;

  /** Map layout: top left of the stalls, number of stall columns, tile groups of free places. */
  public static Bounds origin = new Bounds(0, 0, 0, 0);

  public static int columns = 1;

  public static Vector[] tileGroups;

  /** 0 browsing, 1 confirming a product, 3 waiting for the purchase's answer. */
  public byte mode;

  /** The shop's products (Product), set by the shop's message handler (setStock). */
  public Vector products = new Vector();

  /** True when the panel shows the local player's own shop. */
  public boolean own;

  public static MapConfig getInstance() {
    return instance != null ? instance : (instance = new MapConfig());
  }

  /** Opens the shop of a player: shows its products in Menu and asks the server for the current stock. */
  public final void open(int ownerId, boolean fromList) {
    if (ownerId != shopId) {
      this.products = new Vector();
    }
    shopId = ownerId;
    this.own = GameMidlet.localPlayer != null && GameMidlet.localPlayer.id == ownerId;
    this.mode = 0;
    this.show();
    Network.getInstance().requestStatus(GameMidlet.localPlayer.id); // the title's gold
    Server.getInstance().requestShop(ownerId);
  }

  /**
   * The server's answer to requestShop (frame 103): int shop owner id; byte n, n x (short id, UTF name,
   * int price, short icon). The stock of the shop shown replaces the panel's products.
   */
  public final void readStock(java.io.DataInputStream in) throws java.io.IOException {
    int ownerId = in.readInt();
    Vector stock = new Vector();
    for (int n = in.readByte(), i = 0; i < n; ++i) {
      stock.addElement(Product.read(in));
    }
    if (ownerId == shopId) {
      this.setStock(stock);
    }
  }

  /** The stock the server sent for shop shopId; refreshes the panel when it is shown. */
  public final void setStock(Vector products) {
    this.products = products != null ? products : new Vector();
    refresh(this);
  }

  private void show() {
    Vector entries = new Vector();
    for (int i = 0; i < this.products.size(); ++i) {
      Product product = (Product)this.products.elementAt(i);
      entries.addElement(new LayerItem(product.name + " (" + product.price + ")", new OpenMenuCommand(this), product));
    }
    Menu menu = Menu.getInstance();
    menu.setContent(new String[]{Strings.shopTitle + ": " + GameMidlet.localPlayer.resources[3] + Strings.unitSuffix}, new Vector[1], entries);
    menu.refreshItem = new MenuButton(Strings.shopTitle, new OwnerFinishRunner(this));
    if (Display2.currentScreen != menu) {
      menu.show();
    }
  }

  /** Rebuilds the panel after the stock or a purchase changed, keeping the focus. */
  public static void refresh(MapConfig owner) {
    int focus = Menu.focusedIndex;
    Display2.hideLoading();
    owner.mode = 0;
    if (Display2.currentScreen == Menu.getInstance()) {
      owner.show();
      Menu.focusedIndex = focus;
    }
  }

  /** Changes the shop's mode: 1 asks to confirm the focused product, 3 waits for the purchase's answer. */
  public static void setMode(MapConfig owner, byte mode, int id) {
    owner.mode = mode;
    if (mode == 1) {
      Product product = null;
      int slot = Menu.focusedIndex;
      if (Menu.getInstance().focusedItem() instanceof WidgetEntry) {
        // a product of the server's store (MenuScreen.openStore): shop 0
        shopId = 0;
        product = findProduct(GameMidlet.store, id);
        slot = GameMidlet.store.indexOf(product);
      } else if (slot >= 0 && slot < owner.products.size()) {
        // the focused product of the shop shown
        product = (Product)owner.products.elementAt(slot);
      }
      if (product == null) {
        owner.mode = 0;
        return;
      }
      selectedId = product.id;
      Display2.showPrompt(Strings.buyPrompt + product.name + " (" + product.price + ")?", new ConfirmCommand(owner, product, slot));
    } else if (mode == 3) {
      selectedId = id;
      Display2.showLoading();
    }
  }

  /** Chooses a slot of the shop's list: its item becomes the chosen one and is offered for purchase. */
  public static void selectSlot(Slot slot, int mode) {
    selectedId = slot.itemId;
    setMode(getInstance(), (byte)mode, slot.itemId);
  }

  /** Uses an item of the player's inventory on the shop (as ApplyItemAction does), then refreshes it. */
  public static void applyItem(MapConfig owner, UsableItem item) {
    Stats.getInstance().apply(item.itemId);
    Display2.closeDialog();
    refresh(owner);
  }

  private static Product findProduct(Vector products, int id) {
    for (int i = 0; products != null && i < products.size(); ++i) {
      Object item = products.elementAt(i);
      if (item instanceof Product && ((Product)item).id == id) {
        return (Product)item;
      }
    }
    return null;
  }
}
