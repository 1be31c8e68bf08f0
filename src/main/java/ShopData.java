/** The data a lobby opened with sub-command 22 is opened for (InventoryScreen.open). */
final class ShopData {
    private static ShopData current;

    /** The lobby data in use. */
    public static ShopData current() {
        if (current == null) {
            current = new ShopData();
        }
        return current;
    }
}
