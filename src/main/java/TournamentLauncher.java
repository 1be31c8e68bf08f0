import java.io.DataInputStream;
import java.util.Vector;

/**
 * Starts the card game's lobby (FriendPacketHandler 61, sub-command 7): the seats go to
 * ItemRowScreen, and this is the game's message handler (FriendPacketHandler's listener) for the
 * frames of a round (no room/table header; ints big-endian; cards are bytes, see MoveChooser):
 *   22 deal:    int firstPlayer, byte seconds, byte n, n cards (the local hand) -> setItems
 *   21 play:    int playerId (-1 none), byte n, n cards, int nextPlayer          -> applyPick
 *   23 turn:    int playerId, int nextPlayer, boolean fresh (table cleared)      -> startTurn
 *   24 tray:    int playerId, byte n, n cards (the cards a player kept)          -> setTrayItems
 *   25 counter: int playerId, byte place, int delta, int base                   -> adjustCounter
 *   26 end:     (the round is over; the table stays until the user closes it)   -> disableInput
 *   27 reset                                                                    -> reset
 * The client plays with frame 21 (NetworkSender.sendBytes) and passes with 49 (sendReady).
 */
final class TournamentLauncher implements Connection {
    public static final TournamentLauncher instance = new TournamentLauncher();

    public static void start() {
        // From here on, the frames of a round come to this handler.
        GameScene.state = 2;
        FriendPacketHandler.tableScene = ItemRowScreen.getInstance();
        FriendPacketHandler.instance.listener = instance;
    }

    private static byte[] readCards(DataInputStream in) throws java.io.IOException {
        // The count is unsigned, 0..255. A frame shorter than the count makes readFully throw; the
        // frame is then dropped below.
        byte[] cards = new byte[in.readUnsignedByte()];
        in.readFully(cards);
        return cards;
    }

    public void handlePacket(DataBuffer message) {
        ItemRowScreen screen = ItemRowScreen.getInstance();
        DataInputStream in = message.getInput();
        try {
            switch (message.type) {
                case 22: {
                    int first = in.readInt();
                    // A signed byte: values over 127 read as negative.
                    byte seconds = in.readByte();
                    byte[] cards = readCards(in);
                    Vector hand = new Vector();
                    for (int i = 0; i < cards.length; i++) {
                        hand.addElement(new Building(cards[i]));
                    }
                    screen.setItems(first, seconds, hand);
                    break;
                }
                case 21: {
                    int id = in.readInt();
                    byte[] cards = readCards(in);
                    // Java evaluates the arguments before the call, so nextPlayer is read before
                    // applyPick runs. A short frame therefore changes nothing on the screen.
                    screen.applyPick(id, cards, in.readInt());
                    break;
                }
                case 23: {
                    int id = in.readInt();
                    int next = in.readInt();
                    // All three fields are read before startTurn runs.
                    screen.startTurn(id, next, in.readBoolean());
                    break;
                }
                case 24: {
                    int id = in.readInt();
                    screen.setTrayItems(id, readCards(in));
                    break;
                }
                case 25: {
                    int id = in.readInt();
                    byte place = in.readByte();
                    int delta = in.readInt();
                    // All four fields are read before adjustCounter runs.
                    ItemRowScreen.adjustCounter(id, place, delta, in.readInt());
                    break;
                }
                case 26:
                    // Input stops, the check is flagged, then the flush is requested, in that
                    // order.
                    ItemRowScreen.disableInput();
                    GameScene.pendingCheck = true;
                    ItemRowScreen.requestFlush();
                    break;
                case 27:
                    screen.reset();
                    break;
                // Unknown frame types are ignored.
                default:
                    break;
            }
        } catch (Exception e) {
            // A bad frame is printed and dropped; the handler keeps working for the next frame.
            e.printStackTrace();
        }
    }

    public void send(DataBuffer message) {
        // Goes through the session, so it waits there until the key frame arrives.
        Session.getInstance().send(message);
    }
}
