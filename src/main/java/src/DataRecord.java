public final class DataRecord {
   public byte kind;
   public byte slot;
   public byte level;
   public boolean enabled;
   public boolean visible;
   public int value;
   public String label;
}
