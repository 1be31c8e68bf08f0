/**
 * One end of the message stream: handlePacket(message) takes a frame that arrived (the message
 * handlers NetworkHandler, FriendPacketHandler and the games' handlers; on the session it hands the
 * frame to the session's listener), send(message) writes a frame to the server (the session;
 * PacketWriter and its subclasses pass it on to the session).
 */
public interface Connection {
  void handlePacket(DataBuffer message);

  void send(DataBuffer message);
}
