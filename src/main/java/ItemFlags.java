/**
 * Mutable record of one item's byte-sized attributes and a short ident.
 */
public final class ItemFlags {
    public byte type;
    public byte subtype;
    public byte layer;
    public byte alignment;
    public byte priority;
    public byte state;
    public short ident;

    public ItemFlags() {
    }
}
