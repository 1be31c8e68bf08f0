/**
 * The select soft key of a FriendListScreen list other than the friend list: sends the chosen entry
 * to the server (frame -17, see send) and waits for its answer, a new list.
 */
final class ConfirmAction implements Action {
  /** The frame that carries a choice made in a list: UTF key, int state, byte show, byte action, int entry. */
  static final byte LIST_ACTION_FRAME = -17;

  private final FriendListScreen screen;

  private final int state;

  private final byte show;

  ConfirmAction(FriendListScreen screen, int state, byte show) {
    this.screen = screen;
    this.state = state;
    this.show = show;
  }

  public final void execute() {
    send(this.screen, "", this.state, this.show, (byte)-1);
  }

  /** Sends action (-1 for select) on the list's selected entry: a player's id, or the entry's index. */
  static void send(FriendListScreen screen, String key, int state, byte show, byte action) {
    int entry = -1;
    if(FriendListScreen.items != null && screen.selectedIndex >= 0 && screen.selectedIndex < FriendListScreen.items.size()) {
      Object item = FriendListScreen.items.elementAt(screen.selectedIndex);
      entry = item instanceof Fighter ? ((Fighter)item).id : screen.selectedIndex;
    }

    PacketWriter writer = new PacketWriter();
    writer.open(LIST_ACTION_FRAME);
    writer.writeString(key);
    try {
      writer.output.getStream().writeInt(state);
      writer.output.getStream().writeByte(show);
      writer.output.getStream().writeByte(action);
      writer.output.getStream().writeInt(entry);
    } catch (Exception e) {
      e.printStackTrace();
    }

    Display2.showLoading();
    writer.send();
  }
}
