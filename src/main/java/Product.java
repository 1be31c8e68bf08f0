import javax.microedition.lcdui.Graphics;

/** A product of a shop (MapConfig): what the purchase sends (id), its name, price and icon. */
public final class Product {
  public short id;

  public String name;

  public int price;

  public short iconId;

  /** One product as the shop (103) and status (80) frames carry it: short id, UTF name, int price, short icon. */
  public static Product read(java.io.DataInputStream in) throws java.io.IOException {
    Product product = new Product();
    // Fields are read in frame order: id, name, price, icon.
    product.id = in.readShort();
    product.name = in.readUTF();
    product.price = in.readInt();
    product.iconId = in.readShort();
    return product;
  }

  /** Draws the product's icon in the cell at (x, y). */
  public final void paint(Graphics g, int x, int y) {
    // Centred in the cell: with iconSize 32 the icon sits at x + 16.
    AnimationRegistry.drawIcon(g, this.iconId, x + Menu.iconSize / 2, y + Menu.iconSize / 2, Graphics.HCENTER | Graphics.VCENTER);
  }
}
