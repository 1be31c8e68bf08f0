/**
 * A plain record: type, count, level, name, and short arrays of values and flags.
 */
public final class SaveData
{
  public short type, count, level;
  public String name;
  public short[] values;
  public short[] flags;
}
