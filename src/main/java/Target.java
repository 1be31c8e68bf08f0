/**
 * The server chosen on the server list (StageScreen): confirm() connects the session to the chosen
 * entry's host (GameMidlet.names) and port (GameMidlet.numbers) and sends the login (ReconnectAction:
 * frame 4 with the address, sent as soon as the key frame has arrived); cancel() drops a connect that
 * has not logged in; clear() forgets the server and shows the server list again (log-out).
 * card holds the address text that StageScreen draws above the list.
 */
public final class Target {
  private static Target instance;

  public Card card = new Card();
  /** When the user chose the entry (ms). */
  public long touchTime;
  public String host;
  public int port;

  private Target() {
    this.card.setText(Strings.notConnected);
  }

  public static Target getInstance() {
    if(instance == null) {
      instance = new Target();
    }
    return instance;
  }

  /** Connects to the entry selected on the server list. */
  public void confirm() {
    StageScreen list = StageScreen.getInstance();
    int level = Navigator.getInstance().levelIndices[4];
    int entry = list.subIndex - 1;
    if(entry < 0 || list.selectedIndex >= GameMidlet.names[level].length
        || entry >= GameMidlet.names[level][list.selectedIndex].length) {
      return;
    }
    this.host = GameMidlet.names[level][list.selectedIndex][entry];
    this.port = GameMidlet.numbers[level][list.selectedIndex][entry];
    String address = this.host + ":" + this.port;
    this.card.setText(address);
    Session.getInstance().connect(this.host, this.port);
    new ReconnectAction(address).execute();
    if(!Session.getInstance().running) {
      Display2.hideLoading(); // the connect failed before ReconnectAction showed its "please wait"
    }
  }

  /** Back on the server list: a connect still waiting for its login is dropped. */
  public void cancel() {
    Session session = Session.getInstance();
    if(Session.active && !session.loggedIn) {
      session.clear();
      Display2.hideLoading();
      this.card.setText(Strings.notConnected);
    }
  }

  /** Log-out: the server is forgotten and the server list shows again. */
  public void clear() {
    this.host = null;
    this.port = 0;
    this.card.setText(Strings.notConnected);
    StageScreen.getInstance().show();
  }
}
