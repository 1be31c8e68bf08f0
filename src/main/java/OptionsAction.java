import java.util.Vector;

/**
 * The options soft key of FriendListScreen: shows the list's action labels (Display2.showOptions);
 * the chosen one sends its priority byte as the action on the selected entry (ConfirmAction.send),
 * and the server answers with the changed list.
 */
final class OptionsAction implements Action {
  private final FriendListScreen screen;

  private final String key;

  private final String[] actions;

  private final int state;

  private final byte show;

  private final byte[] priorities;

  /** The action this item stands for, or -1 for the soft key that shows them all. */
  private final int choice;

  OptionsAction(FriendListScreen screen, String key, String[] actions, int state, byte show, byte[] priorities) {
    this(screen, key, actions, state, show, priorities, -1);
  }

  private OptionsAction(FriendListScreen screen, String key, String[] actions, int state, byte show, byte[] priorities, int choice) {
    this.screen = screen;
    this.key = key;
    this.actions = actions;
    this.state = state;
    this.show = show;
    this.priorities = priorities;
    this.choice = choice;
  }

  public final void execute() {
    if(this.choice == -1) {
      Vector options = new Vector();
      for(int i = 0; i < this.actions.length; ++i) {
        options.addElement(new MenuItem(this.actions[i], new OptionsAction(this.screen, this.key, this.actions, this.state, this.show, this.priorities, i)));
      }

      Display2.showOptions(Strings.options, options);
    } else {
      ConfirmAction.send(this.screen, this.key, this.state, this.show, this.priorities[this.choice]);
    }
  }
}
