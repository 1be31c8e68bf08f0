import java.util.Vector;

/**
 * The tables of a lobby room (FriendPacketHandler 7: category = the room, records = DataRecord a
 * table: kind its number, group the players seated, level, flagged playing, locked with a password,
 * count the stake). Choosing one sits the user at it (NetworkSender.sendNamed, frame 8, answered with
 * the seats); back shows the rooms again.
 */
final class ShopScreen extends InventoryScreen {
    private static ShopScreen instance;

    /** The lobby mode (FriendPacketHandler sets it for sub-command 22 and reads it on 8). */
    public static byte mode;
    public static byte subMode;
    public static byte defaultMode = 1;

    /** The room these tables belong to. */
    public int category;
    public Vector records = new Vector();

    public static ShopScreen getInstance() {
        if (instance == null) {
            instance = new ShopScreen();
        }
        return instance;
    }

    private ShopScreen() {
        title = "Tables";
    }

    public void show() {
        if (entries != records) {
            setEntries(records);
        }
        super.show();
    }

    protected String labelOf(Object entry) {
        DataRecord r = (DataRecord) entry;
        return "Table " + (r.kind + 1) + "  " + r.group + (GameScene.state == 1 ? "/2  " : "/4  ") + (r.label != null ? r.label : "")
                + (r.flagged ? "  playing" : "") + (r.locked ? "  locked" : "");
    }

    protected void choose(Object entry) {
        Display2.showMessage(Strings.pleaseWait);
        NetworkSender.getInstance().sendNamed((byte) category, ((DataRecord) entry).kind, "");
    }

    protected void back() {
        InventoryScreen.getInstance().show();
    }
}
