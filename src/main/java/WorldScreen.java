import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The world screen, shown once the session is logged in: the map (GameMap, drawn under the
 * Renderer's camera), the local player, the other players the server sends (frames 51, 53, 54,
 * 55, 57, 58, 59, 92, 93 through NetworkHandler / ConnectionManager) and what moves on the map
 * (pets, bats, units, effects, name tags, fishing lines). The local player walks with keys 2/4/6/8
 * and by tapping; a tap on a player selects it, a second tap opens the player menu, a tap on the
 * water starts fishing (MiniGameScreen). BattleScreen, GameActions and MapScreen are this one
 * screen's superclasses (one instance).
 */
public final class WorldScreen extends BattleScreen {

  // --- what the menus read and set
  public static boolean autoSound;
  /**
   * Set by inspectPlayer when details are asked for.
   */
  public static boolean awaitingReply;
  /** The server's menu entries (ScrollingLabel: kind 1 player entries, kind 0 main menu entries). */
  public static Vector menuEntries = new Vector();
  /** The server's extra entries of the main menu on touch phones (ScrollingLabel). */
  public static Vector extraEntries = new Vector();
  /** The player selected on the map (the player menu acts on it). */
  public static Fighter selectedPlayer;
  /** The target of the room grid's choice (frame 95). */
  public static int selectionTarget;
  /** The player the local player follows (startFollow), or null. */
  public static Fighter followed;

  // --- values the server sends (93)
  public static int firstValue;
  public static int secondValue;

  /** Everything else that moves on the map (MapObject: pets, bats, units, name tags). */
  public static Vector things = new Vector();

  private static final String MENU_LABEL = "Menu";

  public MenuItem shortcutItem;

  /** The local player as the map last showed it. */
  private static Fighter shownLocal;
  /**
   * -1 makes the first frame send the position.
   */
  private int lastSentX = -1;
  private int lastSentY = -1;
  private int sendDelay;
  private final Sender sender = new Sender();

  /** Synchronized: the reader thread (login) and the frame loop may ask for it at the same moment. */
  public static synchronized WorldScreen getInstance() {
    if(instance == null) {
      instance = new WorldScreen();
    }
    // instance is declared in a superclass, so it is cast here.
    return (WorldScreen)instance;
  }

  private WorldScreen() {
    this.leftItem = new MenuItem(MENU_LABEL, 1);
    this.middleItem = new MenuItem(Text.select, 2);
    this.rightItem = new MenuItem(Text.chatLabel, 3);
    this.shortcutItem = new MenuItem(Text.storeLabel, 21); // the main menu's Store: More > Items, which opens the tabs from a fresh status
    // A 9 x 9 arrow at the current scale, drawn over the selected player.
    this.upImage = new SpriteSheet(createArrow(9 * ItemScreen.scale), 9 * ItemScreen.scale, 9 * ItemScreen.scale);
    statFont = Display2.smallFont;
    GameMap.load(40, 16, 0);
    // Both shadow slots use the map's shadow.
    MonsterSprite.shadows[0] = GameMap.shadow;
    MonsterSprite.shadows[1] = GameMap.shadow;
    registerCatches();
    populate();
  }

  /** What a fishing line can bring up (frame 84's id, frame 85 shows its icon). */
  private static void registerCatches() {
    String[] names = {"Carp", "Perch", "Pike", "Trout", "Eel", "Old boot"};
    for(int i = 0; i < names.length; ++i) {
      // Catch ids are 1..6 in the order of names. Frames 84 and 85 refer to these ids, so keep the
      // order.
      AnimationRegistry.register(new Catch(i + 1, names[i], 40 + i));
    }
  }

  /** The map's own inhabitants: bats, two units, a pet-less NPC and the place names. */
  private static void populate() {
    // Emptied first, so reset() never doubles the inhabitants. This also drops the players' pets.
    things.removeAllElements();
    for(int i = 0; i < 3; ++i) {
      Bat bat = new Bat(i, (byte)7);
      // Positions are tile numbers times GameMap.TILE. Bat i stands at column 6 + 8i and row 3 +
      // 3i, so bat 2 stands at (22, 9).
      bat.baseX = bat.posX = (6 + i * 8) * GameMap.TILE;
      bat.baseY = bat.posY = (3 + i * 3) * GameMap.TILE;
      bat.destination = new Bubble(bat.posX, bat.posY);
      things.addElement(bat);
    }
    for(int i = 0; i < 2; ++i) {
      CastlePlacement unit = new CastlePlacement(100 + i, (byte)i);
      unit.team = i;
      unit.generatePosition();
      things.addElement(unit);
    }
    things.addElement(new Npc(1, "Guide", 12 * GameMap.TILE + 12, 3 * GameMap.TILE + 12));
    // The lake's name is placed 4 tiles from the right edge of the map.
    things.addElement(new NameTag("Lake", (GameMap.mapWidth - 4) * GameMap.TILE, 3 * GameMap.TILE));
    things.addElement(new NameTag("Square", 10 * GameMap.TILE, 8 * GameMap.TILE));
  }

  // ---------------------------------------------------------------- screen

  public final void show() {
    super.show();
    Fighter me = GameMidlet.localPlayer;
    // After a new login the former local player object is removed, together with its pet.
    if(shownLocal != null && shownLocal != me) {
      // a new session: the former local player is not on this map
      GameMap.fighters.removeElement(shownLocal);
      removePet(shownLocal);
    }
    shownLocal = me;
    if(me != null) {
      // show() runs on every resume; this check keeps the local player and its pet from being
      // added twice.
      if(!GameMap.fighters.contains(me)) {
        // A position of (0, 0) or less, or a blocked one, counts as unset. The player is then
        // placed at tile (8, 6).
        if(me.x <= 0 && me.y <= 0 || GameMap.isBlocked(me.x, me.y)) {
          me.x = 8 * GameMap.TILE;
          me.y = 6 * GameMap.TILE;
        }
        // The walk target is set to the position so the player does not walk off at once.
        me.targetX = me.x;
        me.targetY = me.y;
        GameMap.addFighter(me);
        addPet(me);
        // The camera jumps to the player instead of following it there.
        Renderer.getInstance().jumpTo(me.x, me.y, Display2.width, viewHeight());
      }
    }
  }

  /** Back to the world from a screen that was shown over it. */
  public final void resume() {
    show();
  }

  /** Map state back to a fresh start (log-out, starting again). */
  public final void reset() {
    // Fighters and lines are removed first. The selection, follow and target are cleared next, and
    // the inhabitants are rebuilt last.
    GameMap.fighters.removeAllElements();
    ropes.removeAllElements();
    Renderer.getInstance().clear();
    Renderer.paused = false;
    select(null);
    followed = null;
    World.target = null;
    this.lastSentX = -1;
    this.lastSentY = -1;
    firstValue = secondValue = 0;
    populate();
  }

  public final void onUpdate() {
  }

  /** True while the current screen shows the map (the world screen or the fishing over it). */
  public static boolean showsMap() {
    return Display2.currentScreen != null && (Display2.currentScreen == instance || Display2.currentScreen instanceof MiniGameScreen);
  }

  private static int viewHeight() {
    return Display2.height - Display2.softKeyHeight;
  }

  /** One frame of the map: players walk, things move, lines swing, the camera follows. */
  public final void update() {
    // Zoom and tile size are taken from the scale on every frame.
    BaseActor.zoom = BaseActor.tileSize = ItemScreen.scale;
    Fighter me = GameMidlet.localPlayer;
    if(me != null && followed != null) {
      // A followed player who has left the map is no longer followed.
      if(GameMap.findFighter(followed.id) == null) {
        followed = null;
      } else if(MathUtil.abs(followed.x - me.x) > 30 || MathUtil.abs(followed.y - me.y) > 10) {
        me.moveTo(followed.x + (followed.x > me.x ? -24 : 24), followed.y);
      }
    }
    // Iterates over the snapshot array and not over the Vector itself.
    Object[] fighters = GameMap.snapshot(GameMap.fighters);
    for(int i = 0; i < fighters.length; ++i) {
      Fighter fighter = (Fighter)fighters[i];
      if(fighter == me) {
        // The local player moves through stepLocal, which keeps it off blocked points.
        stepLocal(me);
      } else {
        fighter.update();
      }
    }
    updateLayer(things);
    updateLayer(GameMap.effectLayer0);
    updateLayer(GameMap.effectLayer1);
    updateLayer(GameMap.effectLayer2);
    updateLayer(GameMap.effectLayer3);
    Object[] lines = GameMap.snapshot(ropes);
    for(int i = 0; i < lines.length; ++i) {
      ((Rope)lines[i]).update();
    }
    // A targeted NPC more than 40 pixels away is dropped; npcNear must return this NPC to keep it.
    if(me != null && World.target instanceof Npc && npcNear(me) != World.target) {
      // the NPC is out of reach: the menu key opens the menu again
      World.target = null;
    }
    if(me != null) {
      Renderer.getInstance().follow(me.x, me.y, Display2.width, viewHeight());
      // The camera follows first, then the position goes to the server.
      sendPosition(me);
    }
  }

  private static void updateLayer(Vector layer) {
    Object[] items = GameMap.snapshot(layer);
    for(int i = 0; i < items.length; ++i) {
      ((MapObject)items[i]).update();
    }
  }

  /** Frames left of a step round an obstacle, and its direction. */
  private static int detourFrames;
  private static int detourX;
  private static int detourY;

  /** The local player walks towards its target; it steps round what blocks the way, or stops. */
  private static void stepLocal(Fighter me) {
    // During a detour the player steps sideways. A blocked point ends the detour, and the normal
    // walk resumes in the same frame.
    if(detourFrames > 0) {
      --detourFrames;
      if(!GameMap.isBlocked(me.x + detourX, me.y + detourY)) {
        me.x += detourX;
        me.y += detourY;
        // The walk animation cycles through frames 0..11.
        me.animFrame = (me.animFrame + 1) % 12;
        return;
      }
      detourFrames = 0;
    }
    int oldX = me.x;
    int oldY = me.y;
    // The step is checked against the map after the update; a blocked result is undone below.
    me.update();
    if(!GameMap.isBlocked(me.x, me.y)) {
      return;
    }
    // If only the y change is blocked, the player slides along x.
    if(!GameMap.isBlocked(me.x, oldY) && me.x != oldX) {
      me.y = oldY;
      return;
    }
    // If only the x change is blocked, the player slides along y.
    if(!GameMap.isBlocked(oldX, me.y) && me.y != oldY) {
      me.x = oldX;
      return;
    }
    me.x = oldX;
    me.y = oldY;
    // sideways to the walk, to the free side, for one tile
    int sideX = me.targetX != oldX ? 0 : 4;
    int sideY = me.targetX != oldX ? 4 : 0;
    // The side towards the target is tried first, then the other side.
    int toward = (sideY != 0 ? me.targetY - oldY : me.targetX - oldX) >= 0 ? 1 : -1;
    if(!GameMap.isBlocked(oldX + toward * sideX, oldY + toward * sideY)) {
      detourX = toward * sideX;
      detourY = toward * sideY;
    } else if(!GameMap.isBlocked(oldX - toward * sideX, oldY - toward * sideY)) {
      detourX = -toward * sideX;
      detourY = -toward * sideY;
    } else {
      // Both sides blocked: the target becomes the current spot, and the player stops.
      me.targetX = oldX;
      me.targetY = oldY;
      return;
    }
    // At 4 pixels per frame this covers a little more than a tile. With TILE 16 it takes 5 frames,
    // or 20 pixels.
    detourFrames = GameMap.TILE / 4 + 1;
  }

  /** Tells the server where the local player is (54), at most every 4 frames and when it stops. */
  private void sendPosition(Fighter me) {
    // After a send the next 4 frames are skipped, so at most one frame in 5 sends.
    if(this.sendDelay > 0) {
      --this.sendDelay;
      return;
    }
    // Nothing is sent while the player stands still, and the delay is not restarted.
    if(me.x != this.lastSentX || me.y != this.lastSentY) {
      // When not logged in, the position still counts as sent below. It goes out again only after
      // the player moves.
      if(Session.getInstance().loggedIn) {
        this.sender.sendMove(me.x, me.y, me.state);
      }
      this.lastSentX = me.x;
      this.lastSentY = me.y;
      this.sendDelay = 4;
    }
  }

  public final void handleInput() {
    Fighter me = GameMidlet.localPlayer;
    // The superclass runs first and may change the screen, so the current screen is checked
    // afterwards.
    super.handleInput();
    if(me == null || Display2.currentScreen != this) {
      return;
    }
    int dx = 0;
    int dy = 0;
    // A horizontal and a vertical key together give a diagonal step.
    if(held(4)) {
      dx = -1;
    } else if(held(6)) {
      dx = 1;
    }
    if(held(2)) {
      dy = -1;
    } else if(held(8)) {
      dy = 1;
    }
    if(dx != 0 || dy != 0) {
      walk(me, dx, dy);
    }
    // Taps on the soft-key strip and in the 50 x 50 corner at the top left are left to other
    // handlers.
    if(Display2.pointerReleased && Display2.pointerY < viewHeight() && !(Display2.pointerX < 50 * ItemScreen.scale && Display2.pointerY < 50 * ItemScreen.scale)) {
      Display2.pointerReleased = false;
      Renderer camera = Renderer.getInstance();
      // Screen to map coordinates: the camera offset is added, then the sum is divided by the
      // scale. Pointer 30, cameraX 100 and scale 2 give 65.
      tapAt((Display2.pointerX + camera.cameraX) / ItemScreen.scale, (Display2.pointerY + camera.cameraY) / ItemScreen.scale);
    }
  }

  private static boolean held(int key) {
    // Both a fresh press and a key held down walk.
    return Display2.isKeyPressed(key) || Display2.keyStates[key];
  }

  /** One step of the local player in the direction (dx, dy). */
  private static void walk(Fighter me, int dx, int dy) {
    // Walking by key ends following and any detour, and drops an NPC target.
    followed = null;
    detourFrames = 0;
    if(World.target instanceof Npc) {
      World.target = null;
    }
    // 4 pixels per key step.
    int step = 4;
    int nx = me.x + dx * step;
    int ny = me.y + dy * step;
    if(dx != 0) {
      // Facing 1 is left and 0 is right. A vertical step keeps the facing.
      me.facing = (byte)(dx < 0 ? 1 : 0);
    }
    // If the diagonal point is blocked, the player keeps its y, or else its x. If both are
    // blocked, it does not move.
    if(GameMap.isBlocked(nx, ny)) {
      if(!GameMap.isBlocked(nx, me.y)) {
        ny = me.y;
      } else if(!GameMap.isBlocked(me.x, ny)) {
        nx = me.x;
      } else {
        return;
      }
    }
    me.x = nx;
    me.y = ny;
    // The target follows the step so that update() does not walk the player back.
    me.targetX = nx;
    me.targetY = ny;
    me.animFrame = (me.animFrame + 1) % 12;
    Renderer.getInstance().anchorX = -1;
  }

  /** A raw key from a screen shown over the map (MiniGameScreen): digits walk, 5 selects. */
  public final void keyPressed(int key) {
    Fighter me = GameMidlet.localPlayer;
    if(me == null) {
      return;
    }
    switch(key) {
    // MIDP key codes 50, 52, 54, 56 and 53 are the digit keys 2, 4, 6, 8 and 5.
    case 50:
      walk(me, 0, -1);
      break;
    case 52:
      walk(me, -1, 0);
      break;
    case 54:
      walk(me, 1, 0);
      break;
    case 56:
      walk(me, 0, 1);
      break;
    case 53:
      // Falls through to default, which does nothing.
      selectNearest();
    default:
    }
  }

  /** A tap at map point (x, y). */
  public final void tapAt(int x, int y) {
    Fighter me = GameMidlet.localPlayer;
    // A tap is checked in this order: players, NPCs, water, then a walk.
    Fighter hit = playerAt(x, y);
    if(hit != null) {
      // A second tap on the selected player opens its menu.
      if(hit == selectedPlayer) {
        openPlayerMenu();
      } else {
        select(hit);
      }
      return;
    }
    Object[] list = GameMap.snapshot(things);
    for(int i = 0; i < list.length; ++i) {
      Object thing = list[i];
      if(thing instanceof Npc) {
        Npc npc = (Npc)thing;
        // An NPC is hit within 10 pixels on either side, from 32 pixels above its feet to 4 below.
        if(MathUtil.abs(npc.x - x) <= 10 && y >= npc.y - 32 && y <= npc.y + 4) {
          talkTo(npc);
          return;
        }
      }
    }
    if(GameMap.isWater(GameMap.getTile(x, y))) {
      startFishing(x, y);
      return;
    }
    select(null);
    followed = null;
    // A tap on a blocked point clears the selection but does not walk.
    if(me != null && !GameMap.isBlocked(x, y)) {
      detourFrames = 0;
      me.moveTo(x, y);
      Renderer.getInstance().anchorX = -1;
    }
  }

  /** Talks to an NPC: the server answers with its offers (78) or the room grid (60). */
  private static void talkTo(Npc npc) {
    World.target = npc;
    // The reply to the interaction is tied to this NPC's id.
    selectionTarget = npc.npcId;
    Actions.getInstance().interact(npc.npcId);
  }

  /** The NPC within reach of the local player, or null. */
  private static Npc npcNear(Fighter me) {
    Object[] list = GameMap.snapshot(things);
    for(int i = 0; i < list.length; ++i) {
      Object thing = list[i];
      // Returns the first NPC in list order within 40 pixels, not the nearest one.
      if(thing instanceof Npc && MathUtil.distance(me.x, me.y, ((Npc)thing).x, ((Npc)thing).y) < 40) {
        return (Npc)thing;
      }
    }
    return null;
  }

  /** Walks to the shore left of the tapped water and casts there (MiniGameScreen). */
  private static void startFishing(int x, int y) {
    int col = x / GameMap.TILE;
    int row = y / GameMap.TILE;
    // Scans left to the first tile that is not water; it stops at column 0 even if that is water.
    // A tap on column 5, with columns 3..5 water, casts from column 2.
    while(col > 0 && GameMap.isWater(GameMap.tiles[row * GameMap.mapWidth + col])) {
      --col;
    }
    // A blocked shore tile means no fishing. The test uses the tile's centre.
    if(GameMap.isBlocked(col * GameMap.TILE + GameMap.TILE / 2, row * GameMap.TILE + GameMap.TILE / 2)) {
      return;
    }
    followed = null;
    if(GameMidlet.localPlayer != null) {
      GameMidlet.localPlayer.action = 2;
    }
    MiniGameScreen.getInstance().onTouch(col * GameMap.TILE + GameMap.TILE / 2, row * GameMap.TILE + GameMap.TILE / 2);
  }

  /** The other player drawn at map point (x, y), or null. */
  public static Fighter playerAt(int x, int y) {
    Object[] fighters = GameMap.snapshot(GameMap.fighters);
    // Searched from the end of the list, so among overlapping players the one added last is hit.
    for(int i = fighters.length - 1; i >= 0; --i) {
      Fighter fighter = (Fighter)fighters[i];
      // The local player and hidden players are never hit. The box reaches 34 pixels above the
      // feet.
      if(fighter != GameMidlet.localPlayer && !fighter.hidden && MathUtil.abs(fighter.x - x) <= 10 && y >= fighter.y - 34 && y <= fighter.y + 4) {
        return fighter;
      }
    }
    return null;
  }

  public static void select(Fighter fighter) {
    if(selectedPlayer != null) {
      // The old selection's menu flag is cleared before the selection moves on.
      selectedPlayer.menuShown = false;
    }
    selectedPlayer = fighter;
    // The selection, the superclass's selected and World.target always change together;
    // select(null) also clears an NPC target.
    selected = fighter;
    World.target = fighter;
    if(fighter != null) {
      // Selecting null keeps the former selectionTarget.
      selectionTarget = fighter.id;
    }
  }

  /** Selects the nearest other player (fire on key phones); fire on the selected one opens its menu. */
  private void selectNearest() {
    Fighter me = GameMidlet.localPlayer;
    if(me == null) {
      return;
    }
    // The menu opens only if the selected player is still on the map and less than 80 pixels away.
    if(selectedPlayer != null && GameMap.findFighter(selectedPlayer.id) != null
        && MathUtil.distance(me.x, me.y, selectedPlayer.x, selectedPlayer.y) < 80) {
      openPlayerMenu();
      return;
    }
    Npc npc = npcNear(me);
    if(npc != null) {
      talkTo(npc);
      return;
    }
    Fighter best = null;
    // Only players closer than 120 pixels count. With none, the selection is cleared.
    int bestDistance = 120;
    Object[] fighters = GameMap.snapshot(GameMap.fighters);
    for(int i = 0; i < fighters.length; ++i) {
      Fighter fighter = (Fighter)fighters[i];
      if(fighter != me) {
        int distance = MathUtil.distance(me.x, me.y, fighter.x, fighter.y);
        if(distance < bestDistance) {
          best = fighter;
          bestDistance = distance;
        }
      }
    }
    select(best);
  }

  /** The main menu over the map (left soft key); a targeted NPC is talked to instead (buildMainMenu). */
  private static void openMainMenu() {
    Fighter me = GameMidlet.localPlayer;
    // buildMainMenu always runs, but the menu is shown only in state 0 or -5 with no popup, and
    // not for the targets tested below.
    boolean free = me != null && (me.state == 0 || me.state == -5) && !Popup.visible;
    boolean special = World.target != null && (World.target.kind == 5 || World.target.kind == 0 && World.target.id == -100);
    MenuScreen.buildMainMenu();
    if(free && !special) {
      MenuScreen.getInstance().show();
    }
  }

  private static void openPlayerMenu() {
    if(selectedPlayer != null) {
      MenuScreen.getInstance().buildPlayerItems();
      MenuScreen.getInstance().show();
    }
  }

  public final void onCommand(int command, int argument) {
    switch(command) {
    case 1:
      openMainMenu();
      return;
    case 2:
      selectNearest();
      return;
    case 3:
      startChat();
      return;
    default:
    }
  }

  // ---------------------------------------------------------------- painting

  public final void paint(Graphics g) {
    Display2.prepareGraphics(g);
    paintAsBackground(g);
    if(Display2.currentScreen == this) {
      // a screen shown over the map (the fishing) draws its own soft keys and overlays
      super.paint(g);
    }
  }

  /** Draws the world (the background of the screens shown over it). */
  public final void paintAsBackground(Graphics g) {
    BaseActor.zoom = BaseActor.tileSize = ItemScreen.scale;
    int viewHeight = viewHeight();
    // The whole screen is cleared to black first, including the soft-key strip.
    g.setClip(0, 0, Display2.width, Display2.height);
    g.setColor(0x000000);
    g.fillRect(0, 0, Display2.width, Display2.height);
    Renderer camera = Renderer.getInstance();
    int cx = camera.cameraX;
    int cy = camera.cameraY;
    // Graphics.translate is relative, so the translation at the end puts the origin back exactly
    // where it was.
    int tx = g.getTranslateX();
    int ty = g.getTranslateY();
    g.translate(-cx, -cy);
    camera.paintMap(g, Display2.width, viewHeight);
    // Drawing order: the map, layer 2 under the things, layers 0 and 1 over them, then the lines,
    // then layer 3 and the arrow on top.
    paintLayer(g, GameMap.effectLayer2);
    paintThings(g, cy);
    paintLayer(g, GameMap.effectLayer0);
    paintLayer(g, GameMap.effectLayer1);
    Object[] lines = GameMap.snapshot(ropes);
    for(int i = 0; i < lines.length; ++i) {
      Rope rope = (Rope)lines[i];
      // Lines without an owner are not drawn.
      if(rope.owner != null) {
        rope.paint(g);
      }
    }
    paintLayer(g, GameMap.effectLayer3);
    if(selectedPlayer != null && GameMap.findFighter(selectedPlayer.id) != null) {
      int s = ItemScreen.scale;
      // Map coordinates are unscaled, so they are multiplied by the scale. The arrow stands 50
      // units above the feet.
      this.upImage.drawFrame(0, selectedPlayer.x * s, (selectedPlayer.y - 50) * s, 0, Graphics.HCENTER | Graphics.BOTTOM, g);
    }
    g.translate(tx - g.getTranslateX(), ty - g.getTranslateY());
    paintHud(g);
  }

  /** Things and players in the order of their feet, so the lower one stands in front. */
  private static void paintThings(Graphics g, int cameraY) {
    Object[] list = GameMap.snapshot(things);
    Object[] fighters = GameMap.snapshot(GameMap.fighters);
    Vector order = new Vector();
    // Sized for both lists, so the sort never runs out of keys.
    int[] keys = new int[list.length + fighters.length];
    int n = 0;
    for(int i = 0; i < list.length; ++i) {
      // The sort is stable. At equal feet, players, added later, are drawn after the things and so
      // stand in front.
      n = insert(order, keys, n, list[i], footOf(list[i]));
    }
    for(int i = 0; i < fighters.length; ++i) {
      n = insert(order, keys, n, fighters[i], ((Fighter)fighters[i]).y);
    }
    for(int i = 0; i < order.size(); ++i) {
      ((MapObject)order.elementAt(i)).paint(g);
    }
  }

  private static int footOf(Object thing) {
    if(thing instanceof Wanderer) {
      return ((Wanderer)thing).posY;
    }
    if(thing instanceof Actor) {
      return ((Actor)thing).y;
    }
    if(thing instanceof PositionedBase) {
      // Adding 1000 draws these after anything whose feet are less than 1000 pixels lower.
      return ((PositionedBase)thing).y + 1000;
    }
    // Other objects get key 0 and are drawn behind nearly everything.
    return 0;
  }

  private static int insert(Vector order, int[] keys, int n, Object thing, int key) {
    int at = n;
    // keys and order are shifted together, so keys[i] is always the key of order's element i.
    while(at > 0 && keys[at - 1] > key) {
      keys[at] = keys[at - 1];
      --at;
    }
    keys[at] = key;
    order.insertElementAt(thing, at);
    return n + 1;
  }

  private static void paintLayer(Graphics g, Vector layer) {
    Object[] items = GameMap.snapshot(layer);
    for(int i = 0; i < items.length; ++i) {
      ((MapObject)items[i]).paint(g);
    }
  }

  /** The local player's values and the server's option over the map. */
  private void paintHud(Graphics g) {
    Fighter me = GameMidlet.localPlayer;
    if(me == null || !Hud.visible) {
      return;
    }
    String line = me.name + "  Lv " + me.level;
    // The values are shown only when one of them is not 0.
    if(firstValue != 0 || secondValue != 0) {
      line = line + "  " + firstValue + " / " + secondValue;
    }
    if(optionEnabled && GameMidlet.instance != null) {
      line = line + "  [" + GameMidlet.instance.optionValue + "]";
    }
    // Black at one pixel down and right, then white, gives the text a shadow.
    g.setColor(0x000000);
    g.drawString(line, 5, 4, Graphics.LEFT | Graphics.TOP);
    g.setColor(0xFFFFFF);
    g.drawString(line, 4, 3, Graphics.LEFT | Graphics.TOP);
  }

  private static Image createArrow(int size) {
    int[] argb = new int[size * size];
    for(int row = 0; row < size; ++row) {
      // Row 0 is the widest row and the last row is one pixel wide, so the arrow points down. With
      // size 9, row 0 covers columns 0..8, row 7 covers 3..5 and row 8 covers column 4.
      int half = (size - row) / 2;
      for(int col = size / 2 - half; col <= size / 2 + half && col < size; ++col) {
        if(col >= 0) {
          argb[row * size + col] = 0xFFFFE040;
        }
      }
    }
    // Alpha is processed, so pixels left at 0 are transparent.
    return Image.createRGBImage(argb, size, size, true);
  }

  // ---------------------------------------------------------------- frames from the server

  /** 51: a player comes onto the map (or the local player's data again). */
  static void addPlayer(Fighter fighter) {
    Fighter me = GameMidlet.localPlayer;
    // For the local player only level, attack, defense and dodge are taken; the incoming object is
    // not added.
    if(me != null && fighter.id == me.id) {
      me.level = fighter.level;
      me.attack = fighter.attack;
      me.defense = fighter.defense;
      me.dodge = fighter.dodge;
      return;
    }
    Fighter old = GameMap.findFighter(fighter.id);
    if(old != null) {
      removePet(old);
      // A selection on the old object moves to the new one.
      if(old == selectedPlayer) {
        select(fighter);
      }
    }
    // The walk target starts at the player's position, so the player arrives standing still.
    fighter.targetX = fighter.x;
    fighter.targetY = fighter.y;
    GameMap.addFighter(fighter);
    addPet(fighter);
    MapEffect arrival = new MapEffect();
    arrival.layer = 0;
    arrival.fighterId = fighter.id;
    arrival.effectId = 1;
    GameMap.effectLayer0.addElement(arrival);
  }

  /** 53: a player leaves the map; it is gone from the lookup. */
  static void removePlayer(int fighterId) {
    Fighter me = GameMidlet.localPlayer;
    // Frame 53 never removes the local player.
    if(me != null && me.id == fighterId) {
      return;
    }
    Fighter old = GameMap.removeFighter(fighterId);
    if(old == null) {
      return;
    }
    removePet(old);
    BrowserList.add(old);
    // The departing player's fishing line goes with it.
    Rope rope = MiniGameScreen.findRope(fighterId);
    if(rope != null) {
      ropes.removeElement(rope);
    }
    if(selectedPlayer == old) {
      select(null);
    }
    if(followed == old) {
      followed = null;
    }
  }

  /** A player with a skill walks with its pet (MonsterSprite, the first skill's animation). */
  private static void addPet(Fighter fighter) {
    // The old pet is removed first, so a player never walks with two pets.
    removePet(fighter);
    if(fighter.skills.size() > 0) {
      fighter.animationId = ((Skill)fighter.skills.elementAt(0)).id;
      things.addElement(new MonsterSprite(fighter));
    }
  }

  private static void removePet(Fighter owner) {
    // Removes from the back while holding the lock on things, so indices stay valid.
    synchronized(things) {
      for(int i = things.size() - 1; i >= 0; --i) {
        Object thing = things.elementAt(i);
        if(thing instanceof MonsterSprite && ((MonsterSprite)thing).owner == owner) {
          things.removeElementAt(i);
        }
      }
    }
  }

  private static Fighter anyFighter(int id) {
    Fighter me = GameMidlet.localPlayer;
    // The local player is found even before it is on the map.
    if(me != null && me.id == id) {
      return me;
    }
    return GameMap.findFighter(id);
  }

  /** 57: a player's status (the pose it shows: 0 standing, 4..12 the modes). */
  static void setStatus(int fighterId, byte status) {
    Fighter fighter = anyFighter(fighterId);
    if(fighter != null) {
      fighter.state = status;
      fighter.playAnim(status);
      fighter.busy = status != 0;
      if(fighter != GameMidlet.localPlayer) {
        // Another player's action is reset to 0 for every status but 2.
        fighter.action = status == 2 ? 2 : 0; // status 2: another player fishing, its line (Rope) needs action 2
      }
    }
  }

  /** 58: something happens from one player to another: a text (code -1) or effect code with an amount. */
  public final void updateSituation(int fromId, int toId, short code, String text, int amount, byte kind) {
    Fighter from = anyFighter(fromId);
    Fighter to = anyFighter(toId);
    if(code == -1) {
      // The text goes to the sender, or else to the receiver.
      Fighter speaker = from != null ? from : to;
      if(speaker != null) {
        speaker.say(text);
      }
      return;
    }
    // The effect goes on the receiver, or else on the sender.
    Fighter target = to != null ? to : from;
    if(target == null) {
      return;
    }
    addEffect(target, code);
    if(amount != 0) {
      // Kind 0 shows the amount as negative, 40 pixels above the feet.
      Display2.floatingTexts.addElement(new FloatingText(target.x, target.y - 40, kind == 0 ? -amount : amount, null, 0, -1));
    }
  }

  /** 59: a struggle between two players: a text (code -1) or the effect code on both. */
  public final void updateStruggle(int fromId, int toId, short code, String text, short extra) {
    Fighter from = anyFighter(fromId);
    Fighter to = anyFighter(toId);
    if(code == -1) {
      if(to != null) {
        to.say(text);
      } else if(from != null) {
        from.say(text);
      }
      return;
    }
    if(from != null) {
      addEffect(from, code);
      // The sender turns towards the receiver: 1 (left) when the receiver stands to its left.
      from.facing = (byte)(to != null && to.x < from.x ? 1 : 0);
    }
    if(to != null) {
      addEffect(to, code);
      if(extra != 0) {
        Display2.floatingTexts.addElement(new FloatingText(to.x, to.y - 40, extra, null, 0, -1));
      }
    }
  }

  private static void addEffect(Fighter fighter, int code) {
    MapEffect effect = new MapEffect();
    effect.layer = 0;
    effect.fighterId = fighter.id;
    effect.effectId = (short)code;
    effect.offsetY = -20;
    GameMap.effectLayer0.addElement(effect);
  }

  /** 93: two values of the local player (shown at the top of the map). */
  public final void receiveValues(int first, int second) {
    firstValue = first;
    secondValue = second;
  }

  /**
   * 78: what the server offers: byte count, then per entry byte kind, int id, UTF title, byte value,
   * short code. Kinds 0 and 1 are main and player menu entries (menuEntries), 2 an extra main menu
   * entry (extraEntries); the others are actions listed at once in a popup: 3 a confirmed action
   * (ActionEntry: 71 with value, code), 4 a request with the selected player (ContinueAction: 70
   * with value), 5 reload the current details (ReloadDetailsAction), 6 close all (CloseAllAction),
   * 7 start the world again (ResetCommand), 8 an event on the cursor (RefreshAction with value),
   * 10 a task to take (SendTaskCommand: 98 with id), 12 a link ("label|address": LaunchCommand);
   * 13 a story ("page|page|...") is told at once (StoryScreen).
   */
  public static void readEntries(DataBuffer packet) throws java.io.IOException {
    // The count is a signed byte, so a count over 127 reads as negative and no entry is read.
    int count = packet.getInput().readByte();
    Vector offers = new Vector();
    String heading = "";
    for(int i = 0; i < count; ++i) {
      // All five fields are read for every entry before the kind is looked at, so any kind keeps
      // the stream in step.
      byte kind = packet.getInput().readByte();
      int id = packet.getInput().readInt();
      String title = packet.getInput().readUTF();
      byte value = packet.getInput().readByte();
      short code = packet.getInput().readShort();
      ScrollingLabel entry = new ScrollingLabel(title, 0);
      entry.id = id;
      entry.kind = kind;
      entry.scrollSpeed = value;
      switch(kind) {
      case 0:
      case 1:
        // An entry with the same id replaces the old one.
        replaceEntry(menuEntries, entry);
        break;
      case 2:
        replaceEntry(extraEntries, entry);
        break;
      case 3:
        offers.addElement(new MenuItem(title, new ActionEntry(value, code, title)));
        break;
      case 4:
        offers.addElement(new MenuItem(title, new ContinueAction(entry)));
        break;
      case 5:
        offers.addElement(new MenuItem(title, new ReloadDetailsAction()));
        break;
      case 6:
        offers.addElement(new MenuItem(title, new CloseAllAction()));
        break;
      case 7:
        offers.addElement(new MenuItem(title, new ResetCommand()));
        break;
      case 8:
        // the event is about the entry (RefreshAction posts the cursor's id); its popScreen closes the wait
        Display2.cursor = new Card(id);
        // final so the anonymous action can use it.
        final RefreshAction refresh = new RefreshAction(value);
        offers.addElement(new MenuItem(title, new Action() {
          public void execute() {
            Display2.showLoading();
            refresh.execute();
          }
        }));
        break;
      case 10:
        offers.addElement(new MenuItem(title, new SendTaskCommand(new Task(id, title))));
        break;
      case 12: {
        // The label is the first part and the address the last.
        String[] link = Display2.font.split(title, "|");
        offers.addElement(new MenuItem(link[0], new LaunchCommand(link[link.length - 1])));
        break;
      }
      case 13:
        // The story starts while the frame is still being read.
        new StoryScreen(Display2.font.split(title, "|")).start();
        break;
      default:
        // Every other kind sets the heading; the last such entry wins.
        heading = title;
      }
    }
    // The loading screen is hidden even when there are no offers.
    Display2.hideLoading();
    if(offers.size() > 0) {
      // the list of the NPC or player talked to (ListPopup: its picture, name and speech; all entries enabled)
      boolean[] enabled = new boolean[offers.size()];
      for(int i = 0; i < enabled.length; ++i) {
        enabled[i] = true;
      }
      // With no target, the list gets id -1 and an empty name.
      ListPopup.getInstance().open(offers, World.target != null ? World.target.id : -1, World.target != null ? World.target.name : "", heading, enabled);
    }
  }

  private static void replaceEntry(Vector entries, ScrollingLabel entry) {
    // Removes from the back so indices stay valid; the new entry always goes to the end.
    for(int i = entries.size() - 1; i >= 0; --i) {
      if(((ScrollingLabel)entries.elementAt(i)).id == entry.id) {
        entries.removeElementAt(i);
      }
    }
    entries.addElement(entry);
  }

  // ---------------------------------------------------------------- what the menus call

  /** A mode of the modes menu (4..12): the local player shows it and the server tells the others (57). */
  public static void applyOption(int value) {
    Fighter me = GameMidlet.localPlayer;
    if(me != null) {
      // the pose only: state stays the player's own (buildMainMenu opens only in state 0 or -5)
      me.busy = value != 0;
      me.playAnim((byte)value);
      // Sent even when not logged in: Session keeps it until the key frame, and drops it after
      // clear().
      getInstance().sender.sendStatus(value);
    }
  }

  public static void inspectPlayer(Fighter fighter) {
    if(fighter != null) {
      awaitingReply = true;
      Actions.getInstance().requestDetails(fighter.id);
    }
  }

  public static void startChat() {
    ChatScreen.getInstance().open();
  }

  /** Asks the selected player to trade (request 12); no wait is shown, as a "no" is never answered. */
  public static void startTrade() {
    if(selectedPlayer != null) {
      Messenger.getInstance().sendRequest(12, selectedPlayer.id);
    }
  }

  /** Asks the selected player to duel (request 13); as trade. */
  public static void startDuel() {
    if(selectedPlayer != null) {
      Messenger.getInstance().sendRequest(13, selectedPlayer.id);
    }
  }

  /** The local player follows the selected player until it walks or taps. */
  public static void startFollow() {
    if(selectedPlayer != null) {
      followed = selectedPlayer;
      getInstance().show();
    }
  }

  /** Shows a list the server sent (MenuItems) in the item panel. */
  public static void showList(Vector data) {
    Vector entries = new Vector();
    for(int i = 0; i < data.size(); ++i) {
      Object item = data.elementAt(i);
      if(item instanceof MenuItem) {
        entries.addElement(item);
      } else if(item instanceof Fighter) {
        entries.addElement(new MenuItem(((Fighter)item).name, 0));
      } else if(item instanceof ScrollingLabel) {
        entries.addElement(new MenuItem(((ScrollingLabel)item).text, 0));
      } else if(item != null) {
        // Anything else shows its toString(); null items are skipped.
        entries.addElement(new MenuItem(item.toString(), 0));
      }
    }
    // The list is shown as a single tab.
    Menu.getInstance().setContent(new String[]{Text.listLabel}, new Vector[1], entries);
    Menu.getInstance().show();
  }

  public static Vector getInventoryItems(Fighter fighter) {
    return fighter.inventory;
  }

  /** The store's products (of any owner: the store is the server's). */
  public static Vector getStoreItems(Vector store, int ownerId, int kind) {
    Vector items = new Vector();
    for(int i = 0; i < store.size(); ++i) {
      items.addElement(store.elementAt(i));
    }
    return items;
  }

  /** The entries of a panel tab: the player's slots, or the store's products. */
  public final Vector buildItemList(Vector items, int tab, int start, boolean isStore) {
    Vector entries = new Vector();
    // Starts at start; i is still the index in items that ItemIconButton gets.
    for(int i = start; i < items.size(); ++i) {
      Object item = items.elementAt(i);
      // Products are listed only in store mode. Slots and menu items are listed in both modes.
      if(isStore && item instanceof Product) {
        Product product = (Product)item;
        entries.addElement(new WidgetEntry(product.name + " (" + product.price + ")", product.id, product));
      } else if(item instanceof Slot) {
        Slot slot = (Slot)item;
        entries.addElement(new ItemIconButton(slot.label, new OpenMenuAction(this, slot), slot, i));
      } else if(item instanceof MenuItem) {
        entries.addElement(item);
      }
    }
    return entries;
  }

  /** The world's own frames to the server: 54 the local player's position, 57 its status. */
  static final class Sender extends PacketWriter {
    /** 54: short x, short y, byte state. */
    final void sendMove(int x, int y, int state) {
      open((byte)54);
      // x and y go out as shorts, so positions outside -32768..32767 do not fit.
      writeShort(x);
      writeShort(y);
      writeByte(state);
      send();
    }

    /** 57: byte status. */
    final void sendStatus(int status) {
      open((byte)57);
      writeByte(status);
      send();
    }
  }
}
