/**
 * Mutable record pairing a label with its start and end index.
 */
public final class LabelEntry {
    public String label;
    public int startIndex;
    public int endIndex;

    public LabelEntry() {
    }
}
