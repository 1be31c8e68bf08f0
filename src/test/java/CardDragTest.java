import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.Test;

/** Issue 8, job 2: dragging a card of the dealt hand to another place reorders the hand. */
public class CardDragTest {
  private ByteArrayOutputStream bytes = new ByteArrayOutputStream();
  private DataOutputStream out = new DataOutputStream(bytes);

  private void send(int command) {
    FriendPacketHandler.instance.handlePacket(new DataBuffer((byte)command, bytes.toByteArray()));
    bytes.reset();
  }

  private void seat(int id, String name) throws Exception {
    out.writeInt(id);
    out.writeUTF(name);
    out.writeInt(100);
    out.writeByte(0);
    out.writeInt(1);
    out.writeBoolean(false);
    out.writeShort(0);
  }

  @Test
  public void draggingTheFirstCardThreePlacesRightMovesItThere() throws Exception {
    Phone.start();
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
    out.writeInt(-1);
    out.writeInt(-1);
    send(8);
    out.writeInt(me + 1);
    out.writeByte(20);
    out.writeByte(6);
    out.write(new byte[] {41, 3, 30, 12, 51, 47});
    send(22);

    final ItemRowScreen screen = ItemRowScreen.getInstance();
    Phone.waitFor(new Phone.Condition() {
      public boolean holds() {
        Building last = screen.items.size() == 6 ? (Building)screen.items.lastElement() : null;
        return Display2.currentScreen == screen && last != null && last.x == last.targetX && last.y == last.targetY;
      }
    });
    Building first = (Building)screen.items.elementAt(0);
    assertEquals("the hand is sorted", 3, first.kind);
    int cell = ((Building)screen.items.elementAt(1)).targetX - first.targetX;
    int x = first.targetX - 20;
    int y = first.targetY;
    Display2.canvas.pointerPressed(x, y);
    Thread.sleep(100);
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
    assertArrayEquals(new byte[] {12, 30, 41, 3, 47, 51}, order);
    assertEquals("a drag selects nothing", 0, screen.getSelectedKeys().length);
  }
}
