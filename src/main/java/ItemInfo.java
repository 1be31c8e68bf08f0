/**
 * Mutable item record; each instance starts with a delay from MathUtil.random(9).
 */
public final class ItemInfo {
    public byte kind;
    public byte level;
    public String label;
    public short score;
    public int delay = MathUtil.random(9);

    public ItemInfo() {
    }
}
