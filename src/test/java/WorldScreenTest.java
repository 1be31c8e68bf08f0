/*
 * Exercises the world screen with the phone connected once per class to a StandInServer and with a
 * second client, Other, speaking the wire protocol over a plain socket. Setup closes dialogs,
 * shows the world, places the phone's player at a fixed map point and waits until the camera shows
 * the area around it. Other reads the session key, waits for its fighter to appear on the phone
 * and sends frames masked with that key, while offer and tap drive the phone through the Guide's
 * list popup. The tests check movement, chat, challenges, effects, rooms, tasks, the story dialog
 * and how frames for departed players are handled.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/** The world screen against the stand-in: the phone is one player, a plain socket (Other) another; keys and taps go through the canvas. */
public class WorldScreenTest {
  /**
   * Port of the server made by the first setup; -1 until then, so the server and the phone's
   * connection are set up once per class.
   */
  private static int port = -1;

  @Before
  public void connected() throws Exception {
    if(port < 0) {
      port = Phone.standIn();
      Phone.start();
      Phone.connect(port);
    }
    Display2.closeDialogs();
    WorldScreen.getInstance().show();
    Fighter me = GameMidlet.localPlayer;
    // Position and target are set alike, placing the player near the map point 300, 80 where offer
    // taps the Guide.
    me.x = me.targetX = 276;
    me.y = me.targetY = 96;
    Phone.waitFor(new Phone.Condition() {
      public boolean holds() {
        // Waits until map x 310, scaled and shifted by the camera, lies left of the canvas's right
        // edge, so the Guide can be tapped.
        return 310 * ItemScreen.scale - Renderer.getInstance().cameraX < Display2.width;
      }
    });
  }

  /** A second client: reads the key, writes encoded frames; its player is the phone's newest fighter. */
  static final class Other {
    /**
     * Highest fighter id already claimed; shared, so each new Other takes a fighter newer than the
     * phone's own and every earlier client's.
     */
    private static int lastId;
    final Socket socket = new Socket("127.0.0.1", port);
    Fighter fighter;
    private final OutputStream out = socket.getOutputStream();
    private byte[] key;
    /**
     * Position in key for the next byte sent; it carries over between frames, so the mask
     * continues where the last frame stopped.
     */
    private int index;

    Other() throws Exception {
      // The greeting: a byte and a short are skipped, then a length byte and key bytes, each XORed
      // with the previous decoded byte; received bytes 3 and 5 give the key 3, 6.
      DataInputStream in = new DataInputStream(socket.getInputStream());
      in.readByte();
      in.readShort();
      key = new byte[in.readByte()];
      for(int i = 0; i < key.length; ++i) {
        key[i] = (byte)(in.readByte() ^ (i == 0 ? 0 : key[i - 1]));
      }
      lastId = Math.max(lastId, GameMidlet.localPlayer.id);
      Phone.waitFor(new Phone.Condition() {
        public boolean holds() {
          Object[] all = GameMap.snapshot(GameMap.fighters);
          for(int i = 0; i < all.length; ++i) {
            if(((Fighter)all[i]).id > lastId) {
              fighter = (Fighter)all[i];
            }
          }
          // The newest fighter above lastId is accepted once the phone's option value reads 2;
          // leave waits for it to fall back to 1.
          return fighter != null && GameMidlet.instance.optionValue == 2;
        }
      });
      lastId = fighter.id;
    }

    void leave() throws Exception {
      socket.close();
      Phone.waitFor(new Phone.Condition() {
        public boolean holds() {
          return FighterRegistry.findById(fighter.id) == null && GameMidlet.instance.optionValue == 1;
        }
      });
    }

    private ByteArrayOutputStream bytes;
    DataOutputStream payload;

    /** 70: a request of this kind about the phone's player. */
    void request(int kind) throws Exception {
      // Payload: the kind, then the phone's player id, sent as command 70.
      open().writeInt(kind);
      payload.writeInt(GameMidlet.localPlayer.id);
      send(70);
    }

    DataOutputStream open() {
      // Starts a fresh payload; send reads the buffer kept in bytes, so open has to come before
      // each send.
      return payload = new DataOutputStream(bytes = new ByteArrayOutputStream());
    }

    void send(int command) throws Exception {
      byte[] p = bytes.toByteArray();
      // Frame: command byte, payload length as two big-endian bytes, then the payload; command 55
      // with "hello" (7 bytes as writeUTF) gives 55, 0, 7 and the seven bytes.
      byte[] frame = new byte[3 + p.length];
      frame[0] = (byte)command;
      frame[1] = (byte)(p.length >> 8);
      frame[2] = (byte)p.length;
      System.arraycopy(p, 0, frame, 3, p.length);
      // Every byte, header included, is XORed with the next key byte, wrapping at the key's end.
      for(int i = 0; i < frame.length; ++i) {
        frame[i] ^= key[index];
        index = (index + 1) % key.length;
      }
      out.write(frame);
      // Gives the server and the phone time to handle the frame before the test goes on.
      Thread.sleep(200);
    }
  }


  /** A tap at a map point as the canvas sees it. */
  private static void tap(int x, int y) throws Exception {
    Renderer camera = Renderer.getInstance();
    // Map point to canvas point: scaled by the screen scale, less the camera's offset; the key
    // after the tap only waits two frames so it has been handled.
    x = x * ItemScreen.scale - camera.cameraX;
    y = y * ItemScreen.scale - camera.cameraY;
    Display2.canvas.pointerPressed(x, y);
    Display2.canvas.pointerReleased(x, y);
    Phone.key(0);
  }

  private static Object field(String name) throws Exception {
    Field field = ListPopup.class.getDeclaredField(name);
    field.setAccessible(true);
    return field.get(ListPopup.getInstance());
  }

  /** Talks to the Guide (a tap on it), moves down its list (key 8) to the offer with this title and fires it. */
  private static void offer(String title) throws Exception {
    // The Guide's map point; setup's camera wait keeps it on screen.
    tap(300, 80);
    Phone.waitFor(new Phone.Condition() {
      public boolean holds() {
        return Display2.activePopup == ListPopup.getInstance();
      }
    });
    // Looks at up to 12 rows: a row whose label starts with the title is fired, otherwise the
    // selection moves down, and running out fails the test.
    for(int i = 0; i < 12; ++i) {
      Vector items = (Vector)field("items");
      if(((MenuItem)items.elementAt(((Integer)field("selectedIndex")).intValue())).label.startsWith(title)) {
        Phone.key('5');
        return;
      }
      Phone.key('8');
    }
    fail("no offer " + title);
  }

  private static void waitForText(final Fighter fighter, final String text) throws Exception {
    Phone.waitFor(new Phone.Condition() {
      public boolean holds() {
        return fighter.message != null && fighter.message.startsWith(text);
      }
    });
  }

  @Test
  public void playersArriveMoveSpeakChallengeAndLeave() throws Exception {
    final Other other = new Other();
    final Fighter them = other.fighter;
    assertSame(them, FighterRegistry.findById(them.id));
    assertTrue("92: the players online", BattleScreen.optionEnabled);

    // Command 54 moves Other's player: x 200 and y 150 as shorts, then a zero byte.
    other.open().writeShort(200);
    other.payload.writeShort(150);
    other.payload.writeByte(0);
    other.send(54);
    Phone.waitFor(new Phone.Condition() {
      public boolean holds() {
        return them.x == 200 && them.y == 150;
      }
    });
    // Command 55 carries chat text, which shows as the fighter's message.
    other.open().writeUTF("hello");
    other.send(55);
    waitForText(them, "hello");

    // Request 13 about the phone's player makes the phone prompt with Other's name between its
    // fixed texts; fire answers yes.
    other.request(13);
    Phone.waitFor(new Phone.Condition() {
      public boolean holds() throws Exception {
        return (Texts.fighterPromptStart + them.name + ". " + Texts.fighterPromptEnd).equals(Phone.dialogText());
      }
    });
    int texts = Display2.floatingTexts.size();
    Phone.key('5');
    assertNull("yes accepts and closes", Display2.dialog);
    Thread.sleep(200);
    // Request 11 follows; the test waits for secondValue to read 1 and then expects more floating
    // texts than before.
    other.request(11);
    Phone.waitFor(new Phone.Condition() {
      public boolean holds() {
        return WorldScreen.secondValue == 1;
      }
    });
    assertTrue("58: the hits float over the players", Display2.floatingTexts.size() > texts);
    other.leave();
    assertFalse(GameMap.fighters.contains(them));
  }

  @Test
  public void petsBatsAndEffectsMoveOnTheMap() throws Exception {
    Other other = new Other();
    // Taken as the last entries added, since Other has just joined: the pet from the world's
    // things, the arrival effect from effect layer 0.
    final MonsterSprite pet = (MonsterSprite)WorldScreen.things.lastElement();
    assertSame("a player with a skill walks with its pet", other.fighter, pet.owner);
    MapEffect arrival = (MapEffect)GameMap.effectLayer0.lastElement();
    assertEquals("the arrival effect follows the player", other.fighter.id, arrival.fighterId);
    // The first of the world's things is the bat.
    final MapEntity bat = (MapEntity)WorldScreen.things.elementAt(0);
    final int[] start = {bat.posX, bat.posY, pet.posX, pet.posY};
    Phone.waitFor(new Phone.Condition() {
      public boolean holds() {
        // Paints on each check, then requires both the bat and the pet to have left their starting
        // points.
        Phone.paint();
        return (bat.posX != start[0] || bat.posY != start[1]) && (pet.posX != start[2] || pet.posY != start[3]);
      }
    });
    other.leave();
    assertFalse("its pet goes with it", WorldScreen.things.contains(pet));
  }

  @Test
  public void theRoomGridOpensOverTheWorldAndSendsTheChoice() throws Exception {
    offer("Choose a room");
    // Fire on the offer's item opens the room grid; two moves right and fire pick a room, and the
    // phone's player then reports it.
    Phone.key('5');
    Phone.waitFor(new Phone.Condition() {
      public boolean holds() {
        return Display2.currentScreen == GridScreen.getInstance();
      }
    });
    Phone.key('6');
    Phone.key('6');
    Phone.key('5');
    assertSame(WorldScreen.getInstance(), Display2.currentScreen);
    waitForText(GameMidlet.localPlayer, "Room 3 (1 here)");
  }

  @Test
  public void theServersActionsReachItAndItsAnswersShow() throws Exception {
    Other other = new Other();
    // Other is selected so the duel offer is aimed at it; request 10 then brings up a notice on
    // the phone.
    WorldScreen.select(other.fighter);
    offer("Duel the selected");
    Thread.sleep(200);
    other.request(10);
    Phone.waitFor(new Phone.Condition() {
      public boolean holds() throws Exception {
        return Texts.noticeText.equals(Phone.dialogText());
      }
    });
    assertEquals("-68 result 1 keeps the player", other.fighter.id, BattleScreen.pendingFighterId);
    Phone.key('5');
    offer("My duel record");
    // The record line is built from firstValue and secondValue as the phone holds them when the
    // answer comes.
    waitForText(GameMidlet.localPlayer, "Duels won: " + WorldScreen.firstValue + " of " + WorldScreen.secondValue);
    offer("Ring the bell");
    waitForText(GameMidlet.localPlayer, "rang bell 1");
    offer("Close");
    assertNull(Display2.topOverlay());
    assertSame(WorldScreen.getInstance(), Display2.currentScreen);
    other.leave();
  }

  @Test
  public void startingAgainKeepsTheMenuEntriesOnlyTheLoginSends() throws Exception {
    Phone.waitFor(new Phone.Condition() {
      public boolean holds() {
        return WorldScreen.menuEntries.size() >= 3;
      }
    });
    int entries = WorldScreen.menuEntries.size();
    // Starting again must not add menu entries; the count taken before is compared once the menu's
    // status has shown.
    offer("Start again");
    Phone.waitFor(new Phone.Condition() {
      public boolean holds() {
        return Menu.getInstance().statusShown; // the status it asks for has come
      }
    });
    assertEquals(entries, WorldScreen.menuEntries.size());
  }

  @Test
  public void theGuidesTaskReachesTheStandIn() throws Exception {
    // The task offer is taken twice, the second time under its taken title; each time the server's
    // answer popup must appear and close on fire.
    offer("Task: ");
    taskTaken();
    offer("Task: Ring the bell three times (taken)");
    taskTaken();
  }

  /** Waits for the stand-in's answer to the task (its heading over a Close item) and closes it. */
  private static void taskTaken() throws Exception {
    Phone.waitFor(new Phone.Condition() {
      public boolean holds() throws Exception {
        String[] heading = (String[])field("titleLines");
        return Display2.activePopup == ListPopup.getInstance() && heading.length > 0 && heading[0].startsWith("Task taken");
      }
    });
    Phone.key('5');
    assertNull(Display2.topOverlay());
  }

  @Test
  public void theGuidesPageIsHandedToThePhone() throws Exception {
    final Vector reported = new Vector();
    // Collects the texts the emulator reports, where handing the guide's page to the platform
    // shows its address at the end of the text.
    org.microemu.app.ui.Message.addListener(new org.microemu.app.ui.MessageListener() {
      public void showMessage(int level, String title, String text, Throwable thrown) {
        reported.addElement(text);
      }
    });
    offer("The guide's page");
    Phone.waitFor(new Phone.Condition() {
      public boolean holds() {
        return reported.size() > 0 && ((String)reported.lastElement()).endsWith("http://localhost/guide");
      }
    });
  }

  @Test
  public void theGuidesStoryIsToldPageByPage() throws Exception {
    offer("Hear a story");
    // Fire starts the story; each page is matched by its start and closed with fire, and after the
    // third no dialog is left.
    Phone.key('5');
    String[] pages = {"Long ago", "Whoever rang it", "Try it yourself."};
    for(int i = 0; i < pages.length; ++i) {
      final String page = pages[i];
      Phone.waitFor(new Phone.Condition() {
        public boolean holds() throws Exception {
          String text = Phone.dialogText();
          return text != null && text.startsWith(page);
        }
      });
      Phone.key('5');
    }
    assertNull("the dialog closes after the last page", Display2.dialog);
  }

  /** A frame (id, other id, code 3, amount 5, kind 0) handed to the listener as the session does. */
  private static void frame(int command, int first, int id) throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    // Frame -68 starts with a byte, every other command with an int; all then carry the id and the
    // fixed code, amount and kind, handed straight to the connection manager.
    if(command == -68) {
      out.writeByte(first);
    } else {
      out.writeInt(first);
    }
    out.writeInt(id);
    out.writeShort(3);
    out.writeInt(5);
    out.writeByte(0);
    ConnectionManager.getInstance().onMessage(new DataBuffer((byte)command, bytes.toByteArray()));
  }

  @Test
  public void aPlayerThatLeavesIsGoneAndFramesForUnknownIdsAreIgnored() throws Exception {
    Other other = new Other();
    Fighter them = other.fighter;
    WorldScreen.select(them);
    // Frame 53 with Other's id removes its fighter, its map entry and the selection at once,
    // without waiting for the socket.
    frame(53, them.id, 0);
    assertNull(FighterRegistry.findById(them.id));
    assertFalse(GameMap.fighters.contains(them));
    assertNull("the selection goes with it", WorldScreen.selectedPlayer);

    int fighters = GameMap.fighters.size();
    int effects = GameMap.effectLayer0.size();
    int texts = Display2.floatingTexts.size();
    // Frames 53 to 59, then -68, all for the removed id, must leave fighters, effects, floating
    // texts and dialogs as counted.
    for(int command = 53; command <= 59; ++command) {
      frame(command, them.id, them.id);
    }
    frame(-68, 0, them.id);
    assertEquals(fighters, GameMap.fighters.size());
    assertEquals(effects, GameMap.effectLayer0.size());
    assertEquals(texts, Display2.floatingTexts.size());
    assertNull("no prompt for an unknown player", Display2.dialog);
    // leave closes the socket and waits until the phone's option value is back to 1.
    other.leave();
  }
}
