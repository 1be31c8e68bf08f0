import java.io.IOException;

/**
 * The session's listener. Every frame that arrives goes to the world handler (handler:
 * NetworkHandler.register() puts it here) and to the lobby handler (NetworkClient's handler:
 * FriendPacketHandler.install()); the login answer (the first 51 after the key frame: the local
 * player) and the friend list (-18) are taken here.
 * A lost connection logs out and goes back to the server list with a message; a failed connect
 * shows its message. Also reads the world frames 54 (a player's new position) and 55 (a
 * message above a player) for NetworkHandler.
 */
public final class ConnectionManager {
  private static ConnectionManager instance;

  public Connection handler;

  /** FriendPacketHandler's listener until a game's handler takes its place: the frame is not a game's. */
  static final Connection NO_GAME = new Connection() {
    public void handlePacket(DataBuffer message) {
    }

    public void send(DataBuffer message) {
      Session.getInstance().send(message);
    }
  };

  /** Set when the key frame arrived: the next 51 is the local player (the login answer). */
  volatile boolean awaitingPlayer;

  public static ConnectionManager getInstance() {
    if(instance == null) {
      instance = new ConnectionManager();
    }
    return instance;
  }

  /** A frame arrived (on the reader thread): handled between two frames of the canvas. */
  public void onMessage(DataBuffer message) {
    synchronized(Display2.frameLock) {
      dispatch(message);
    }
  }

  private void dispatch(DataBuffer message) {
    byte[] data;
    try {
      // The payload is copied once, so each handler below can get its own fresh stream over it.
      data = new byte[message.getInput().available()];
      message.getInput().readFully(data);
      // Only the first 51 after the key frame is the login; later 51s go on to the handlers.
      if(message.type == 51 && this.awaitingPlayer) {
        this.awaitingPlayer = false;
        onLogin(new DataBuffer(message.type, data));
        return;
      }
      // -18 holds a UTF key followed by the friend list data, which is the rest of the frame.
      if(message.type == -18) {
        DataBuffer list = new DataBuffer(message.type, data);
        String key = list.getInput().readUTF();
        byte[] rest = new byte[list.getInput().available()];
        list.getInput().readFully(rest);
        Display2.hideLoading();
        FriendListScreen.getInstance().parseData(rest, key);
        return;
      }
      if(message.type == ChatScreen.CHAT_FRAME) {
        ChatScreen.receive(new DataBuffer(message.type, data));
        return;
      }
      if(message.type == ProfileScreen.PROFILE_FRAME) {
        ProfileScreen.receive(new DataBuffer(message.type, data));
        return;
      }
      if(message.type == HISTORY_FRAME) {
        openHistory(new DataBuffer(message.type, data).getInput());
        return;
      }
      if(message.type == TEXT_FRAME) {
        openText(new DataBuffer(message.type, data).getInput());
        return;
      }
    } catch (Exception e) {
      // A frame that fails to parse here is dropped and reaches no handler.
      e.printStackTrace();
      return;
    }
    // Handlers are installed on first use, so an early frame still has somewhere to go.
    if(this.handler == null) {
      NetworkHandler.register();
    }
    if(NetworkClient.getInstance().handler == null) {
      FriendPacketHandler.install();
    }
    // NO_GAME gives the lobby handler a listener until a game installs its own.
    if(FriendPacketHandler.instance.listener == null) {
      FriendPacketHandler.instance.listener = NO_GAME;
    }
    // Each handler gets its own DataBuffer over the same bytes, so reads by one never move the
    // other's position.
    this.handler.handlePacket(new DataBuffer(message.type, data));
    NetworkClient.getInstance().handler.handlePacket(new DataBuffer(message.type, data));
  }

  /**
   * The login answer: the server's first 51 after the key frame is the local player.
   * The values go into the Fighter that GameMidlet already holds, so every reference stays valid.
   */
  private void onLogin(DataBuffer message) throws IOException {
    Fighter sent = NetworkHandler.readCharacter(message);
    Fighter player = GameMidlet.localPlayer;
    if(player == null) {
      GameMidlet.setLocalPlayer(player = new Fighter());
    }
    player.id = sent.id;
    player.setName(sent.getName());
    player.skills = sent.skills;
    // Home and target equal the sent position, so the player starts at rest instead of walking.
    player.x = player.homeX = player.targetX = sent.x;
    player.y = player.homeY = player.targetY = sent.y;
    player.level = sent.level;
    player.dodge = sent.dodge;
    player.attack = sent.attack;
    player.defense = sent.defense;
    Display2.hideLoading();
    Display2.closeDialogs();
    WorldScreen.getInstance().show();
  }

  /** A help or information text, frame 79: UTF title, UTF markup, byte mode (-1: no OK), byte n, n x short image id. */
  static final byte TEXT_FRAME = 79;

  static void openText(java.io.DataInputStream in) throws IOException {
    String title = in.readUTF();
    String markup = in.readUTF();
    byte mode = in.readByte();
    java.util.Hashtable images = new java.util.Hashtable();
    // n is a signed byte, so a count above 127 reads negative and loads no images.
    for(int n = in.readByte(), i = 0; i < n; ++i) {
      int id = in.readShort();
      // Images are keyed by the id as decimal text.
      images.put(String.valueOf(id), AnimationRegistry.getRegion(id).image);
    }
    TextScreen.getInstance().load(images, title, markup, mode);
    Display2.hideLoading();
    Display2.activeDialog = TextScreen.getInstance();
  }

  /** The history list (ScrollableList), frame 47: byte n, n x (short icon, UTF label). */
  static final byte HISTORY_FRAME = 47;

  static void openHistory(java.io.DataInputStream in) throws IOException {
    int n = in.readByte();
    short[] icons = new short[n];
    String[] labels = new String[n];
    for(int i = 0; i < n; ++i) {
      icons[i] = in.readShort();
      labels[i] = in.readUTF();
    }
    Display2.hideLoading();
    Display2.activeDialog = new ScrollableList(icons, labels);
  }

  /** The server closed the connection (or it broke): log out, back to the server list, tell the user. */
  public void onDisconnected() {
    synchronized(Display2.frameLock) {
      try {
        new LeaveAction().execute(); // as the log-out does: the map is cleared too
      } catch (Exception e) {
        e.printStackTrace();
      }
      Display2.hideLoading();
      Display2.showNotice(Strings.connectionLost);
    }
  }

  /** Nothing answered the connect. */
  public void onConnectFailed() {
    // The session is cleared first, then the card shows the not-connected text.
    Session.getInstance().clear();
    Target.getInstance().card.setText(Strings.notConnected);
    Display2.hideLoading();
    Display2.closeDialogs();
    Display2.showNotice(Strings.connectFailed);
  }

  /** 54: int id, short x, short y, byte state: a player walks to (x, y) in that state (as the client sends its own). */
  public static void handleStatusPacket(DataBuffer packet) throws IOException {
    int id = packet.getInput().readInt();
    short x = packet.getInput().readShort();
    short y = packet.getInput().readShort();
    byte state = packet.getInput().readByte();
    Fighter fighter = findFighter(id);
    // Ids that match no player are ignored.
    if(fighter != null) {
      fighter.moveTo(x, y);
      fighter.state = state;
    }
  }

  /** 55: int id, UTF text: the text shows above that player. */
  public static void handleMessagePacket(DataBuffer packet) throws IOException {
    int id = packet.getInput().readInt();
    String text = packet.getInput().readUTF();
    Fighter fighter = findFighter(id);
    if(fighter != null) {
      fighter.say(text);
    }
  }

  private static Fighter findFighter(int id) {
    // The local player's own id is matched before the registry is asked.
    if(GameMidlet.localPlayer != null && GameMidlet.localPlayer.id == id) {
      return GameMidlet.localPlayer;
    }
    return FighterRegistry.findById(id);
  }
}
