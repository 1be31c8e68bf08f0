/**
 * The room and the table the local player sits at in a lobby; NetworkSender.writeHeader puts both
 * in front of every table frame.
 */
public final class PlayerState {
  public static int roomId;
  public static int tableId;
}
