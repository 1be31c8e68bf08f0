import java.io.DataInputStream;
import java.util.Vector;

/**
 * Starts the match-three lobby (FriendPacketHandler 61, sub-command 3): the seats go to MatchBoard,
 * and this is the game's message handler (FriendPacketHandler's listener) for the frames that carry
 * the match (no room/table header; ints big-endian, grids 64 bytes row-major):
 *   22 start:   int activePlayer, byte turnSeconds, grid          -> MatchBoard.startMatch
 *   21 swap:    int playerId, byte firstCell, byte secondCell      -> applySwap
 *   23 result:  byte n, n removed cells, byte m, m x (byte cell, byte tile), byte combo,
 *               byte k, k x UTF text                               -> applyTurnResult
 *   25 turn:    int playerId                                       -> autoPlay
 *   26 restore: int activePlayer, grid                             -> restoreMatch
 *   27 results: byte k, k x UTF line                               -> showResults
 *   28 board:   grid                                               -> setBoard
 */
final class ArenaLauncher implements Connection {
    public static final ArenaLauncher instance = new ArenaLauncher();

    /**
     * From here on FriendPacketHandler hands the match frames to this handler, and MatchBoard is
     * the table scene.
     */
    public static void start() {
        GameScene.state = 1;
        FriendPacketHandler.tableScene = MatchBoard.getInstance();
        FriendPacketHandler.instance.listener = instance;
    }

    /**
     * Reads exactly 64 bytes row by row: byte 10 is row 1, column 2.
     */
    private static byte[][] readGrid(DataInputStream in) throws java.io.IOException {
        byte[][] grid = new byte[8][8];
        for (int row = 0; row < 8; row++) {
            for (int col = 0; col < 8; col++) {
                grid[row][col] = in.readByte();
            }
        }
        return grid;
    }

    private static Vector readTexts(DataInputStream in) throws java.io.IOException {
        Vector lines = new Vector();
        // The count is unsigned, so 0 to 255 lines; 0 gives an empty vector.
        int count = in.readUnsignedByte();
        for (int i = 0; i < count; i++) {
            lines.addElement(in.readUTF());
        }
        return lines;
    }

    public void handlePacket(DataBuffer message) {
        MatchBoard board = MatchBoard.getInstance();
        DataInputStream in = message.getInput();
        try {
            switch (message.type) {
                case 22: {
                    int active = in.readInt();
                    // A signed byte, so a value above 127 arrives negative.
                    int seconds = in.readByte();
                    board.startMatch(active, seconds, readGrid(in));
                    break;
                }
                case 21: {
                    int id = in.readInt();
                    int firstCell = in.readByte();
                    int secondCell = in.readByte();
                    board.applySwap(id, firstCell, secondCell);
                    break;
                }
                case 23: {
                    // The counts are unsigned (up to 255 each). The order must match the frame:
                    // cells, tiles, combo, then texts.
                    byte[] removed = new byte[in.readUnsignedByte()];
                    in.readFully(removed);
                    Bubble[] tiles = new Bubble[in.readUnsignedByte()];
                    for (int i = 0; i < tiles.length; i++) {
                        tiles[i] = new Bubble();
                        tiles[i].cellIndex = in.readByte();
                        tiles[i].tileType = in.readByte();
                    }
                    byte combo = in.readByte();
                    board.applyTurnResult(removed, tiles, combo, readTexts(in));
                    break;
                }
                case 25:
                    board.autoPlay(in.readInt());
                    break;
                case 26: {
                    int active = in.readInt();
                    board.restoreMatch(active, readGrid(in));
                    break;
                }
                case 27:
                    board.showResults(readTexts(in));
                    break;
                case 28:
                    board.setBoard(readGrid(in));
                    break;
                // Frames of any other type are ignored.
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void send(DataBuffer message) {
        Session.getInstance().send(message);
    }
}
