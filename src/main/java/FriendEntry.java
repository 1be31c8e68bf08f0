/*
 * Plain mutable record of one friend: name, level, status, location, id, groups and note.
 */
import java.util.Vector;

public final class FriendEntry
{

    public FriendEntry()
    {
    }

    public String name;
    public String level;
    public String status;
    public String location;
    public int id;
    public Vector groups;
    public String note;
}
