/**
 * A plain mutable record: three byte codes, two flags, a count and a label.
 */
public final class DataRecord {
   public byte kind;
   public byte group;
   public byte level;
   public boolean flagged;
   public boolean locked;
   public int count;
   public String label;
}
