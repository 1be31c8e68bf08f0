/** A task (quest) the server offers; SendTaskCommand sends it back (Server.sendTask). */
public final class Task {
  public int id;

  public String name;

  public Task(int id, String name) {
    // The id is what frame 98 carries. The name is the title of the offer entry.
    this.id = id;
    this.name = name;
  }
}
