import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.Before;
import org.junit.Test;

/** The world screen driven through NetworkHandler with the frames the server sends (issue 4). */
public class WorldScreenTest {
  private ByteArrayOutputStream bytes;
  private DataOutputStream out;

  @Before
  public void showTheWorld() throws Exception {
    Phone.start();
    if(GameMidlet.localPlayer.id == 0) {
      GameMidlet.localPlayer.id = 500;
      GameMidlet.localPlayer.setName("Me");
    }
    WorldScreen.getInstance().show();
    Phone.waitFor(new Phone.Condition() {
      public boolean holds() {
        return Display2.currentScreen == WorldScreen.getInstance();
      }
    });
    begin();
  }

  private void begin() {
    bytes = new ByteArrayOutputStream();
    out = new DataOutputStream(bytes);
  }

  private void send(int command) {
    NetworkHandler.instance.handlePacket(new DataBuffer((byte)command, bytes.toByteArray()));
    begin();
  }

  private void character(int id, String name, int x, int y) throws Exception {
    out.writeInt(id);
    out.writeUTF(name);
    out.writeByte(0);
    out.writeShort(x);
    out.writeShort(y);
    out.writeByte(3);
    out.writeByte(90);
    out.writeShort(12);
    out.writeShort(8);
    send(51);
  }

  @Test
  public void playersArriveMoveSpeakAndLeave() throws Exception {
    character(601, "Ann", 150, 120);
    final Fighter ann = FighterRegistry.findById(601);
    assertNotNull("51 puts the player on the map", ann);
    assertEquals("Ann", ann.name);
    assertEquals(3, ann.level);
    assertTrue(GameMap.fighters.contains(ann));

    out.writeInt(601);
    out.writeShort(174);
    out.writeShort(120);
    out.writeByte(0);
    send(54);
    Phone.waitFor(new Phone.Condition() {
      public boolean holds() {
        return ann.x == 174;
      }
    });

    out.writeInt(601);
    out.writeUTF("hello");
    send(55);
    assertEquals("hello", ann.message);

    out.writeInt(601);
    out.writeByte(6);
    send(57);
    assertEquals(6, ann.state);

    out.writeInt(601);
    send(53);
    assertNull("a player that leaves is gone from the lookup", FighterRegistry.findById(601));
    assertFalse(GameMap.fighters.contains(ann));
  }

  @Test
  public void framesForUnknownIdsAreIgnored() throws Exception {
    int before = GameMap.fighters.size();
    out.writeInt(9999);
    send(53);
    out.writeInt(9999);
    out.writeByte(4);
    send(57);
    out.writeInt(9999);
    out.writeShort(10);
    out.writeShort(10);
    out.writeByte(0);
    send(54);
    assertEquals(before, GameMap.fighters.size());
    assertNull(FighterRegistry.findById(9999));
  }

  @Test
  public void theMapsThingsMoveAndEffectsFollowAPlayer() throws Exception {
    character(602, "Bob", 200, 150);
    final MapEntity bat = (MapEntity)WorldScreen.things.elementAt(0);
    final int startX = bat.posX;
    final int startY = bat.posY;
    Phone.waitFor(new Phone.Condition() {
      public boolean holds() {
        return bat.posX != startX || bat.posY != startY;
      }
    });

    int texts = Display2.floatingTexts.size();
    out.writeInt(500);
    out.writeInt(602);
    out.writeShort(3);
    out.writeInt(25);
    out.writeByte(0);
    send(58);
    boolean following = false;
    for(int i = 0; i < GameMap.effectLayer0.size(); ++i) {
      following |= ((MapEffect)GameMap.effectLayer0.elementAt(i)).tileIndex == 602;
    }
    assertTrue("58 puts an effect on the player", following);
    assertTrue("58 shows the amount", Display2.floatingTexts.size() > texts);
    out.writeInt(602);
    send(53);
  }

  @Test
  public void theRoomGridOpensOverTheWorldAndReturns() throws Exception {
    out.writeByte(10);
    for(int i = 0; i < 10; ++i) {
      out.writeByte(i % 3);
    }
    send(60);
    assertSame(GridScreen.getInstance(), Display2.currentScreen);
    GridScreen.getInstance().select(2, false);
    GridScreen.getInstance().onCommand(1, 0);
    assertSame(WorldScreen.getInstance(), Display2.currentScreen);
  }

  @Test
  public void theServersOffersFillTheMenusAndListTheActions() throws Exception {
    out.writeByte(3);
    out.writeByte(0);
    out.writeInt(31);
    out.writeUTF("Quests");
    out.writeByte(0);
    out.writeShort(0);
    out.writeByte(1);
    out.writeInt(32);
    out.writeUTF("Gift");
    out.writeByte(0);
    out.writeShort(0);
    out.writeByte(6);
    out.writeInt(33);
    out.writeUTF("Close");
    out.writeByte(0);
    out.writeShort(0);
    WorldScreen.readEntries(new DataBuffer((byte)78, bytes.toByteArray()));
    boolean quests = false;
    boolean gift = false;
    for(int i = 0; i < WorldScreen.menuEntries.size(); ++i) {
      ScrollingLabel entry = (ScrollingLabel)WorldScreen.menuEntries.elementAt(i);
      quests |= entry.id == 31 && entry.kind == 0;
      gift |= entry.id == 32 && entry.kind == 1;
    }
    assertTrue(quests);
    assertTrue(gift);
    new CloseAllAction().execute();
    assertSame(WorldScreen.getInstance(), Display2.currentScreen);
  }
}
