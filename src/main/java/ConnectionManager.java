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

  /** A frame arrived (on the reader thread). */
  public void onMessage(DataBuffer message) {
    byte[] data;
    try {
      data = new byte[message.getInput().available()];
      message.getInput().readFully(data);
      if(message.type == 51 && this.awaitingPlayer) {
        this.awaitingPlayer = false;
        onLogin(new DataBuffer(message.type, data));
        return;
      }
      if(message.type == -18) {
        FriendListScreen.dataCache.put(FriendListScreen.cacheKey, data);
        FriendListScreen.getInstance().parseData(data, FriendListScreen.cacheKey);
        return;
      }
    } catch (Exception e) {
      e.printStackTrace();
      return;
    }
    if(this.handler == null) {
      NetworkHandler.register();
    }
    if(NetworkClient.getInstance().handler == null) {
      FriendPacketHandler.install();
    }
    if(FriendPacketHandler.instance.listener == null) {
      FriendPacketHandler.instance.listener = NO_GAME;
    }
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

  /** The server closed the connection (or it broke): log out, back to the server list, tell the user. */
  public void onDisconnected() {
    try {
      new ResetAllCommand().execute();
    } catch (Exception e) {
      e.printStackTrace();
    }
    Display2.hideLoading();
    Display2.showNotice(Strings.connectionLost);
  }

  /** Nothing answered the connect. */
  public void onConnectFailed() {
    Session.getInstance().clear();
    Display2.hideLoading();
    Display2.closeDialogs();
    Display2.showNotice(Strings.connectFailed);
  }

  /** 54: int id, short x, short y: a player walks to (x, y). */
  public static void handleStatusPacket(DataBuffer packet) throws IOException {
    int id = packet.getInput().readInt();
    short x = packet.getInput().readShort();
    short y = packet.getInput().readShort();
    Fighter fighter = findFighter(id);
    if(fighter != null) {
      fighter.moveTo(x, y);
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
    if(GameMidlet.localPlayer != null && GameMidlet.localPlayer.id == id) {
      return GameMidlet.localPlayer;
    }
    return FighterRegistry.findById(id);
  }
}
