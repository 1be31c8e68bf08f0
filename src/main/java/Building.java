import javax.microedition.lcdui.Graphics;

/**
 * A card of the card game (ItemRowScreen): kind is the card (kind / 4 its rank, 0 = "3" .. 12 = "2",
 * kind % 4 its suit), faceUp false shows its back. It slides from (x, y) to (targetX, targetY) one
 * step a frame (getState); the painter draws it (UiRenderer.drawBuilding*).
 */
final class Building {
    public static final String[] RANKS = {"3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K", "A", "2"};
    public static final String[] SUITS = {"S", "C", "D", "H"};

    public byte kind;
    public boolean faceUp;
    public boolean selected;
    public boolean moving;
    public int x;
    public int y;
    public int targetX;
    public int targetY;
    /** Per-frame step toward the target (MathUtil.stepBounds), 0: halve the distance. */
    public int bounds;
    /** NetworkSender.sendSlots: group and id of a placed item. */
    public byte groupId;
    public byte itemId;

    public Building(byte kind) {
        this(kind, true);
    }

    public Building(byte kind, boolean faceUp) {
        this.kind = kind;
        this.faceUp = faceUp && kind >= 0;
    }

    /** "10H": the card's rank and suit, "" for a hidden card. */
    public String getLabel() {
        if (!faceUp || kind < 0 || kind > 51) {
            return "";
        }
        return RANKS[kind / 4] + SUITS[kind % 4];
    }

    /** Moves one step toward the target: -1 already there, 0 arrived with this step, 1 moving. */
    public int getState() {
        if (x == targetX && y == targetY) {
            return -1;
        }
        int dx = targetX - x;
        int dy = targetY - y;
        int sx = bounds > 0 ? bounds : Math.abs(dx / 2);
        int sy = bounds > 0 ? bounds : Math.abs(dy / 2);
        if (Math.abs(dx) <= Math.max(1, sx)) {
            x = targetX;
        } else {
            x += dx > 0 ? sx : -sx;
        }
        if (Math.abs(dy) <= Math.max(1, sy)) {
            y = targetY;
        } else {
            y += dy > 0 ? sy : -sy;
        }
        return x == targetX && y == targetY ? 0 : 1;
    }

    /** A card mostly covered by the next one (a narrow hand). */
    public void paintNormal(Graphics g) {
        Display2.painter.drawBuilding(g, this);
    }

    /** A card in motion or with room to show its corner. */
    public void paintMoving(Graphics g) {
        Display2.painter.drawBuildingShadow(g, this);
    }

    /** A whole card: the last of a row, a selected or dragged one. */
    public void paintSelected(Graphics g) {
        Display2.painter.drawBuildingLabel(g, this);
    }

    /** The small card of a small screen. */
    public void paintSmall(Graphics g, boolean highlighted) {
        Display2.painter.drawBuildingState(g, this, highlighted);
    }
}
