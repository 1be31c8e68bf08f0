import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.Test;

/** Dragging a card of the dealt hand to another place reorders the hand; a leaver's turn passes on. */
public class CardDragTest {
  private ByteArrayOutputStream bytes = new ByteArrayOutputStream();
  private DataOutputStream out = new DataOutputStream(bytes);

  /**
   * Hands the bytes written so far to the packet handler as one frame of this command. It then
   * empties the buffer so that the next frame starts with no bytes.
   */
  private void send(int command) {
    FriendPacketHandler.instance.handlePacket(new DataBuffer((byte)command, bytes.toByteArray()));
    bytes.reset();
  }

  /**
   * One seat record: the id, the name, then fixed fields. The three seats and the empty ones must
   * follow in the order that frame 8 reads them.
   */
  private void seat(int id, String name) throws Exception {
    out.writeInt(id);
    out.writeUTF(name);
    out.writeInt(100);
    out.writeByte(0);
    out.writeInt(1);
    out.writeBoolean(false);
    out.writeShort(0);
  }

  /** The card table (61, 8): Ann (me + 1), the phone and the others named after it (me + 2, ...);
   *  the phone's six cards dealt with Ann on turn (22). */
  private int sitAndDeal(String... others) throws Exception {
    Phone.start();
    // A zero id is replaced, so every seat id built from it (me + 1, me + 2, ...) differs from
    // zero and from the others.
    if(GameMidlet.localPlayer.id == 0) {
      GameMidlet.localPlayer.id = 500;
    }
    int me = GameMidlet.localPlayer.id;
    out.writeByte(7);
    send(61);
    out.writeByte(0);
    out.writeByte(0);
    out.writeInt(me + 1);
    out.writeInt(10);
    seat(me + 1, "Ann");
    seat(me, "Me");
    // Two more seats always follow. An unused one is written as the id -1 alone, with no record
    // after it.
    for(int i = 0; i < 2; ++i) {
      if(i < others.length) {
        seat(me + 2 + i, others[i]);
      } else {
        out.writeInt(-1);
      }
    }
    send(8);
    out.writeInt(me + 1);
    out.writeByte(20);
    out.writeByte(6);
    // Dealt unsorted; the hand lays them out sorted: 3, 12, 30, 41, 47, 51.
    out.write(new byte[] {41, 3, 30, 12, 51, 47});
    send(22);
    return me;
  }

  /** Waits until the six dealt cards lie in their places. */
  private static ItemRowScreen waitForTheHand() throws Exception {
    final ItemRowScreen screen = ItemRowScreen.getInstance();
    Phone.waitFor(new Phone.Condition() {
      public boolean holds() {
        Building last = screen.items.size() == 6 ? (Building)screen.items.lastElement() : null;
        return Display2.currentScreen == screen && last != null && last.x == last.targetX && last.y == last.targetY;
      }
    });
    return screen;
  }

  /** How many exceptions the frame loop has caught. */
  private static int caught() throws Exception {
    return MainMenuTest.field(Display2.class, "reported").getInt(null);
  }

  @Test
  public void draggingTheFirstCardThreePlacesRightMovesItThere() throws Exception {
    sitAndDeal();
    ItemRowScreen screen = waitForTheHand();
    Building first = (Building)screen.items.elementAt(0);
    assertEquals("the hand is sorted", 3, first.kind);
    // The distance between two neighbouring card places; three of these carry the first card past
    // three others.
    int cell = ((Building)screen.items.elementAt(1)).targetX - first.targetX;
    int x = first.targetX - 20;
    int y = first.targetY;
    Display2.canvas.pointerPressed(x, y);
    Thread.sleep(100);
    // Steps of 3 pixels with pauses, so the frame loop sees the drag move rather than one jump.
    for(int to = x; to <= x + 3 * cell; to += 3) {
      Display2.canvas.pointerDragged(to, y);
      Thread.sleep(60);
    }
    Thread.sleep(200);
    Display2.canvas.pointerReleased(x + 3 * cell, y);
    Thread.sleep(200);

    byte[] order = new byte[6];
    for(int i = 0; i < 6; ++i) {
      order[i] = ((Building)screen.items.elementAt(i)).kind;
    }
    // Worked: 3 moves from the front of 3, 12, 30, 41, 47, 51 past three cards, giving 12, 30, 41,
    // 3, 47, 51.
    assertArrayEquals(new byte[] {12, 30, 41, 3, 47, 51}, order);
    assertEquals("a drag selects nothing", 0, screen.getSelectedKeys().length);
  }

  @Test
  public void aTapOnTheRightOfTheLastCardPicksItUp() throws Exception {
    sitAndDeal();
    ItemRowScreen screen = waitForTheHand();
    Building last = (Building)screen.items.lastElement();
    // Comparing the counts before and after shows that the tap raised no exception in the frame
    // loop.
    int caught = caught();
    Display2.canvas.pointerPressed(last.targetX + 20, last.targetY);
    Thread.sleep(100);
    Display2.canvas.pointerReleased(last.targetX + 20, last.targetY);
    Phone.frames(2);
    assertEquals(caught, caught());
    assertTrue(last.selected);
  }

  @Test
  public void whileThePlayIsSentTheKeysLeaveTheHandAlone() throws Exception {
    int me = sitAndDeal();
    ItemRowScreen screen = waitForTheHand();
    // Frame 23 carries the passer, the player on turn next, and a flag; false leaves the table as
    // it is.
    out.writeInt(me + 1); // Ann passes: the phone's turn
    out.writeInt(me);
    out.writeBoolean(false);
    send(23);
    Phone.key('2');
    Phone.key('5'); // the card under the cursor is played; no answer comes
    // While the play waits for an answer, the cursor is -1, and the keys after it must not throw.
    assertEquals(-1, screen.cursor);
    int caught = caught();
    Phone.key('2');
    Phone.key('8');
    assertEquals(caught, caught());
  }

  @Test
  public void whenThePlayerOnTurnLeavesTheTurnGoesToTheNext() throws Exception {
    int me = sitAndDeal("Bob");
    final ItemRowScreen screen = ItemRowScreen.getInstance();
    // Waits until the deal has set a turn owner, so the leave and the turn change act on a running
    // round.
    Phone.waitFor(new Phone.Condition() {
      public boolean holds() {
        return Display2.currentScreen == screen && screen.turnOwner != -1;
      }
    });
    out.writeInt(me + 1); // Ann leaves on her turn; the phone hosts now
    out.writeInt(me);
    send(14);
    out.writeInt(me + 1); // the server passes her turn to Bob
    out.writeInt(me + 2);
    out.writeBoolean(false);
    send(23);
    assertEquals(me + 2, screen.turnOwner);
  }
}
