/*
 * Shows a pop-up icon grid over the previous screen. setItems lays out a Vector of MenuItems in
 * columns sized to the display and shows the screen, update slides each icon in from the left, and
 * handleInput moves selectedIndex by key or tap. Choosing an item runs its action or sends its
 * command to onItemCommand, which builds submenus, opens other screens, or sends requests through
 * Network and Actions. Two server replies are also parsed here: receiveDetails becomes a notice,
 * and receiveStatus fills the player's bag, equipment, store and army list before openStore or
 * showStatus builds the tab Menu. resetSelection returns to previousScreen.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MenuScreen extends GameScreen {

  public static MenuScreen instance = null;

  /**
   * Index into items. setItems clamps it and the arrow keys wrap it, so paint can index items
   * directly.
   */
  private int selectedIndex;

  /**
   * Pixel origin of the grid. paint translates to it, and touch hit tests add it to each cell's
   * position.
   */
  private int offsetX;

  private int offsetY;

  private int cellSize;

  /**
   * Distance between neighbouring cells: the cell size plus a 2*scale gap.
   */
  private int cellStride;

  private int columnCount;

  /**
   * While true, paint draws no highlight on the selected cell. Touch devices set it in
   * setupCommands, clear it while a cell is pressed, and set it again on release.
   */
  private boolean animating = false;

  private Vector items;

  /**
   * Current horizontal position of each item within its row. update animates it toward the item's
   * column position.
   */
  private short[] slideOffsets;

  private GameScreen previousScreen;

  private MenuItem backItem;

  /**
   * Set by the Items command (21), so the next status reply opens the store instead of the status
   * panel. Command 6 clears it.
   */
  public boolean returnPending = false;

  private boolean dragging;

  /**
   * Press time in tenths of a second, compared with the current time in handleInput.
   */
  private long touchStartTime = 0L;

  public static MenuScreen getInstance() {
    return instance != null ? instance : (instance = new MenuScreen());
  }

  /**
   * previousScreen is recorded only when arriving from another screen. setItems calls show while
   * the menu may already be current, and without this check the menu would become its own parent.
   */
  public final void show() {
    if(Display2.currentScreen != this) {
      previousScreen = Display2.currentScreen;
    }

    this.setupCommands();
    super.show();
  }

  /**
   * Command 0 closes the menu. Command 1 closes it first and then runs the selected item's action,
   * or passes the item's command and argument to onItemCommand.
   */
  public final void onCommand(int command, int argument) {
    MenuItem item;
    switch(command) {
      case 0:
        this.resetSelection();
        return;
      case 1:
        this.resetSelection();
        if((item = (MenuItem)this.items.elementAt(this.selectedIndex)).action != null) {
          item.action.execute();
          return;
        }

        this.onItemCommand(item.command, item.argument);
      default:
    }
  }

  /**
   * Keypad devices get a Back soft key. Touch devices have none and instead close the menu when a
   * press misses every cell. backItem is the Select item, which setItems installs as the middle
   * key on keypad devices.
   */
  public final void setupCommands() {
    if(Display2.touchLevel == 0) {
      this.rightItem = new MenuItem(Text.back, 0);
    } else {
      this.animating = true;
    }

    this.backItem = new MenuItem(Text.select, 1);
  }

  public MenuScreen() {
  }

  /**
   * Shows the previous screen again, clears the selected player's menuShown flag set by setItems,
   * and drops the middle item and any drag in progress.
   */
  private void resetSelection() {
    this.previousScreen.show();
    if(WorldScreen.selectedPlayer != null) {
      WorldScreen.selectedPlayer.menuShown = false;
    }

    this.middleItem = null;
    this.dragging = false;
  }

  /**
   * Command numbers match those given to newTextItem in buildMainMenu, buildPlayerItems and case
   * 20. For example, the Settings item carries 5 and opens SettingsScreen.
   */
  public final void onItemCommand(int command, int argument) {
    switch(command) {
      case 1: {
        WorldScreen.getInstance();
        Vector buttons = new Vector();

        // Four option buttons, each with an OptionCallback for its index and icon index+7. They
        // replace the current items in place.
        for(int index = 0; index < 4; ++index) {
          getInstance();
          buttons.addElement(newButtonItem(Text.buttonLabels[index], new OptionCallback(index), index + 7));
        }

        getInstance();
        getInstance().setItems(buttons);
        break;
      }
      case 2: {
        // Nine mode cells whose argument is their index. Case 19 maps that index back through the
        // same table, so argument 3 applies option 7.
        byte[] values = new byte[]{4, 5, 6, 7, 8, 9, 10, 11, 12};
        Vector modes = new Vector();

        for(int index = 0; index < 9; ++index) {
          modes.addElement(new PairedIconEntry("", index, values, index));
        }

        this.setItems(modes);
        break;
      }
      case 3:
        this.buildPlayerItems();
        break;
      case 4:
        WorldScreen.awaitingReply = true;
        Actions.getInstance().requestDetails(GameMidlet.localPlayer.id);
        break;
      case 5:
        SettingsScreen.getInstance().open(false);
        break;
      case 6:
        this.returnPending = false;
        Network.getInstance().requestStatus(GameMidlet.localPlayer.id);
        break;
      case 7:
        WorldScreen.getInstance();
        WorldScreen.inspectPlayer(WorldScreen.selectedPlayer);
        break;
      case 8:
        Network.getInstance().sendEvent(26);
        Display2.leaveGame();
        break;
      case 9:
        WorldScreen.getInstance();
        WorldScreen.startChat();
        break;
      case 10:
        WorldScreen.getInstance();
        WorldScreen.startTrade();
        break;
      case 11:
        WorldScreen.awaitingReply = true;
        WorldScreen.getInstance();
        WorldScreen.startDuel();
        break;
      case 12: {
        WorldScreen world = WorldScreen.getInstance();
        TargetScreen.getInstance().setTarget(WorldScreen.selectedPlayer.id, WorldScreen.selectedPlayer.groupId);
        TargetScreen.getInstance().open(world);
        break;
      }
      case 13:
        WorldScreen.getInstance();
        WorldScreen.startFollow();
        break;
      case 14:
        FriendListScreen.getInstance().open(false);
        break;
      case 15:
        WorldScreen.getInstance();
        WorldScreen.showList(GameMidlet.listData);
        break;
      case 16: {
        ScrollingLabel entry;
        // The argument is a position in WorldScreen.menuEntries. Case 16 acts only on kind-1
        // entries (the player menu's), and case 18 only on kind-0 entries (the main menu's). Each
        // sends the entry id with the selected player's id, or -1 when no player is selected.
        if((entry = (ScrollingLabel)WorldScreen.menuEntries.elementAt(argument)).kind == 1) {
          Network.getInstance().sendEntry(entry.id, WorldScreen.selectedPlayer != null?WorldScreen.selectedPlayer.id:-1);
          return;
        }
        break;
      }
      case 17:
        Network.getInstance().sendChoice(argument);
        break;
      case 18: {
        ScrollingLabel entry;
        if((entry = (ScrollingLabel)WorldScreen.menuEntries.elementAt(argument)).kind == 0) {
          Network.getInstance().sendEntry(entry.id, WorldScreen.selectedPlayer != null?WorldScreen.selectedPlayer.id:-1);
          return;
        }
        break;
      }
      case 19: {
        byte[] values = new byte[]{4, 5, 6, 7, 8, 9, 10, 11, 12};
        // Argument 0 applies 4, the same as values[0].
        if(argument == 0) {
          WorldScreen.getInstance();
          WorldScreen.applyOption(4);
          return;
        }

        WorldScreen.getInstance();
        WorldScreen.applyOption(values[argument]);
        return;
      }
      case 20:
        // The More submenu uses the same guard as buildMainMenu: the local state must be 0 or -5
        // and no popup may be shown. A targeted kind-5 NPC is interacted with instead.
        if((GameMidlet.localPlayer.state == 0 || GameMidlet.localPlayer.state == -5) && !Popup.visible) {
          if(World.target != null && World.target.kind == 5) {
            Actions.getInstance().interact(((Npc)World.target).npcId);
            return;
          }

          Vector submenu = new Vector();
          MenuItem infoItem = newTextItem(Text.infoLabel, 4, 17);
          MenuItem statusItem = newTextItem(Text.statusLabel, 6, 14);
          MenuItem itemsItem = newTextItem(Text.itemsLabel, 21, 14);
          MenuItem listItem = newTextItem(Text.listLabel, 15, 17);
          submenu.addElement(infoItem);
          submenu.addElement(listItem);
          submenu.addElement(newTextItem(Text.friendsLabel, 14, 15));
          submenu.addElement(newTextItem(Strings.shopTitle, 22, 16));
          submenu.addElement(itemsItem);
          submenu.addElement(statusItem);
          if(Display2.currentScreen != TabScreen.getInstance()) {
            getInstance().setItems(submenu);
          }
        }

        return;
      case 22:
        FriendListScreen.getInstance().open(true);
        break;
      case 21:
        // Items requests the status and sets returnPending, so receiveStatus opens the store tabs
        // rather than the status panel.
        Network.getInstance().requestStatus(GameMidlet.localPlayer.id);
        this.returnPending = true;
      default:
    }
  }

  /**
   * Does nothing when no player is selected. Otherwise it lists the fixed player actions followed
   * by the kind-1 menu entries.
   */
  public final void buildPlayerItems() {
    if(WorldScreen.selectedPlayer != null) {
      Vector menu;
      (menu = new Vector()).addElement(newTextItem(Text.chatLabel, 9, 13));
      menu.addElement(newTextItem(Text.targetLabel, 12, 2));
      menu.addElement(newTextItem(Text.inspectLabel, 7, 11));
      menu.addElement(newTextItem(Text.leaveLabel, 8, 12));
      menu.addElement(newTextItem(Text.tradeLabel, 10, 21));
      menu.addElement(newTextItem(Text.duelLabel, 11, 19));
      menu.addElement(newTextItem(Text.followLabel, 13, 22));
      if(WorldScreen.menuEntries.size() > 0) {
        for(int index = 0; index < WorldScreen.menuEntries.size(); ++index) {
          ScrollingLabel entry;
          if((entry = (ScrollingLabel)WorldScreen.menuEntries.elementAt(index)).kind == 1) {
            // The entry keeps its position in menuEntries as its command argument, so case 16 can
            // look it up again.
            menu.addElement(new FrameEntry(entry.text, index, entry));
          }
        }
      }

      this.setItems(menu);
    }
  }

  /** The answer to info (4) and inspect (7), frame 90: int id, byte n, n UTF lines, shown in a notice. */
  public static void receiveDetails(java.io.DataInputStream in) throws java.io.IOException {
    // The leading id is read and discarded.
    in.readInt();
    StringBuffer text = new StringBuffer();
    // The lines are joined with newlines, so a count of 0 gives an empty notice. The count is a
    // signed byte, so values above 127 read as negative and produce no lines.
    for(int n = in.readByte(), i = 0; i < n; ++i) {
      text.append(i > 0 ? "\n" : "").append(in.readUTF());
    }
    WorldScreen.awaitingReply = false;
    Display2.showNotice(text.toString());
  }

  /**
   * Builds the top-level menu under the same state guard. A targeted kind-5 NPC is interacted with
   * directly, and a targeted kind-0 fighter with id -100 shows a notice instead.
   */
  public static void buildMainMenu() {
    if((GameMidlet.localPlayer.state == 0 || GameMidlet.localPlayer.state == -5) && !Popup.visible) {
      if(World.target != null && World.target.kind == 5) {
        Actions.getInstance().interact(((Npc)World.target).npcId);
        return;
      }

      if(World.target != null && World.target.kind == 0 && ((Fighter)World.target).id == -100) {
        Display2.showNotice(Text.noticeText, new NoticeHandler());
        return;
      }

      Vector menu = new Vector();
      MenuItem optionsItem = newTextItem(Text.optionsLabel, 1, 1);
      MenuItem modesItem = newTextItem(Text.modesLabel, 2, 0);
      MenuItem playerItem = newTextItem(Text.playerLabel, 3, 20);
      MenuItem moreItem = newTextItem(Text.moreLabel, 20, 17);
      MenuItem settingsItem = newTextItem(Text.settingsLabel, 5, 18);
      // Player and the shortcut item are added only on keypad devices, and Options is hidden in
      // zone 14. Extra entries appear only on touch devices, followed by the kind-0 menu entries,
      // each carrying its position as the argument.
      if(Display2.touchLevel == 0) {
        menu.addElement(playerItem);
      }

      menu.addElement(moreItem);
      menu.addElement(modesItem);
      if(Display2.touchLevel == 0) {
        menu.addElement(WorldScreen.getInstance().shortcutItem);
      }

      if(GameMidlet.localPlayer.zone != 14) {
        menu.addElement(optionsItem);
      }

      menu.addElement(settingsItem);
      if(Display2.touchLevel > 0 && WorldScreen.extraEntries != null && WorldScreen.extraEntries.size() > 0) {
        for(int index = 0; index < WorldScreen.extraEntries.size(); ++index) {
          ScrollingLabel entry = (ScrollingLabel)WorldScreen.extraEntries.elementAt(index);
          menu.addElement(new BadgeEntry(entry.text, index, entry));
        }
      }

      if(WorldScreen.menuEntries.size() > 0) {
        for(int index = 0; index < WorldScreen.menuEntries.size(); ++index) {
          ScrollingLabel entry;
          if((entry = (ScrollingLabel)WorldScreen.menuEntries.elementAt(index)).kind == 0) {
            menu.addElement(new PortraitEntry(entry.text, index, entry));
          }
        }
      }

      // No menu is shown while the tab screen is current.
      if(Display2.currentScreen != TabScreen.getInstance()) {
        getInstance().setItems(menu);
      }
    }
  }

  public static void openStore() {
    Fighter player = GameMidlet.localPlayer;
    // Builds two tabs, the player's items and the store, and fills each tab's content from
    // buildItemList. fromMenu marks the tabs as opened from here, which receiveStatus checks when
    // a reply arrives.
    if(Display2.currentScreen != instance) {
      TabScreen.getInstance().fromMenu = true;
      TabScreen tabs = TabScreen.getInstance();
      String[] titles = new String[]{Text.itemsLabel, Text.storeLabel};
      Vector[] lists = new Vector[2];
      WorldScreen.getInstance();
      lists[0] = WorldScreen.getInventoryItems(player);
      WorldScreen.getInstance();
      lists[1] = WorldScreen.getStoreItems(GameMidlet.store, player.id, 1);
      tabs.setTabs(titles, lists, null);
      TabScreen.getInstance().setTabContent(WorldScreen.getInstance().buildItemList(player.inventory, 0, 0, false), 0);
      TabScreen.getInstance().setTabContent(WorldScreen.getInstance().buildItemList(GameMidlet.store, 1, 0, true), 1);
      if(Display2.currentScreen != TabScreen.getInstance()) {
        TabScreen.getInstance().show();
      }
    }
  }

  private static MenuItem newTextItem(String label, int command, int icon) {
    return new CellEntry(label, command, icon);
  }

  public static MenuItem newButtonItem(String label, Action callback, int icon) {
    return new IconEntry(label, new DelegatingAction(callback), icon);
  }

  public final void setItems(Vector items) {
    this.items = items;
    if(Display2.largeScreen) {
      // On large screens, the cell size at scale 2 is 40*2+20=100, or 120 when touchLevel is 1 and
      // the width exceeds 300. Small screens use a fixed 30.
      this.cellSize = 40 * ItemScreen.scale + (ItemScreen.scale - 1) * 20;
      if(Display2.touchLevel == 1 && Display2.width > 300) {
        this.cellSize += 20;
      }
    } else {
      this.cellSize = 30;
    }

    this.cellStride = this.cellSize + 2 * ItemScreen.scale;
    this.offsetY = ItemScreen.largeFontHeight << 1;
    this.offsetX = 0;
    // With width 240, cellSize 30 and scale 1, the stride is 32 and there are 7 columns. Three
    // items span 96 px and get offsetX=(240-96)/2=72. Ten items fill whole rows and get
    // offsetX=(240-224)/2=8.
    this.columnCount = Display2.width / this.cellStride;
    if(this.items.size() * this.cellStride < Display2.width) {
      this.offsetX = (Display2.width - this.items.size() * this.cellStride) / 2;
    } else {
      this.offsetX = (Display2.width - this.columnCount * this.cellStride) / 2;
    }

    this.slideOffsets = new short[this.items.size()];

    // items start left of their cells and slide in during update()
    int index;
    for(index = 0; index < this.slideOffsets.length; ++index) {
      this.slideOffsets[index] = -40;
    }

    // Clamps a selection left over from a longer list.
    if(this.selectedIndex >= this.items.size()) {
      this.selectedIndex = 0;
    }

    if(WorldScreen.selectedPlayer != null && Display2.touchLevel > 0) {
      WorldScreen.selectedPlayer.menuShown = true;
    }

    if(Display2.touchLevel > 0) {
      // Touch devices centre the grid vertically using size/columns+1 rows. For example, 7 items
      // in 7 columns count as 2 rows of cellSize.
      index = (this.items.size() / this.columnCount + 1) * this.cellSize;
      this.offsetY = Display2.centerY - index / 2;
    }

    this.show();
    // The Select key is installed only after show, on keypad devices.
    if(Display2.touchLevel == 0) {
      this.middleItem = this.backItem;
    }

  }

  /**
   * The previous screen keeps updating underneath the menu.
   */
  public final void update() {
    this.previousScreen.update();

    for(int index = 0; index < this.slideOffsets.length; ++index) {
      // Each offset moves a third of the remaining gap toward its column's x position, or the
      // whole gap once the gap is under 3 px. For example, from -40 toward 64 it goes -6, 17, 32
      // and so on, and reaches 64 exactly.
      int gap = index % this.columnCount * this.cellStride - this.slideOffsets[index];
      if(gap != 0) {
        this.slideOffsets[index] = (short)(this.slideOffsets[index] + (gap / 3 != 0 ? gap / 3 : gap));
      }
    }

  }

  public final void handleInput() {
    boolean found = false;
    if(Display2.pointerPressed) {
      // The search runs from the last cell down. A hit selects that cell and starts a drag; a
      // press that misses every cell closes the menu.
      int index = this.items.size() - 1;

      while(true) {
        if(index < 0) {
          if(!found) {
            this.resetSelection();
          }
          break;
        }

        if(Display2.pointerIn(this.slideOffsets[index] + this.offsetX, this.offsetY + index / this.columnCount * this.cellStride, this.cellSize, this.cellSize)) {
          this.selectedIndex = index;
          this.dragging = true;
          this.animating = false;
          found = true;
          this.touchStartTime = System.currentTimeMillis() / 100L;
          break;
        }

        --index;
      }
    }

    if(this.dragging) {
      if(System.currentTimeMillis() / 100L - this.touchStartTime > 10L) {
        this.animating = false;
      }

      // On release, a tap that ends on the same cell it started on chooses that cell through
      // command 1. A release anywhere else only ends the drag. The release is consumed either way.
      if(Display2.pointerReleased) {
        this.dragging = false;
        this.animating = true;

        for(int index = this.items.size() - 1; index >= 0; --index) {
          if(Display2.pointerIn(this.slideOffsets[index] + this.offsetX, this.offsetY + index / this.columnCount * this.cellStride, this.cellSize, this.cellSize)) {
            if(index == this.selectedIndex) {
              this.resetSelection();
              this.onCommand(1, -1);
            }
            break;
          }
        }

        Display2.pointerReleased = false;
      }
    }

    // Keys 4 and 6 step left and right through the whole list, wrapping at both ends.
    if(Display2.isKeyPressed(4)) {
      --this.selectedIndex;
      if(this.selectedIndex < 0) {
        this.selectedIndex = this.items.size() - 1;
      }
    } else if(Display2.isKeyPressed(6)) {
      ++this.selectedIndex;
      if(this.selectedIndex >= this.items.size()) {
        this.selectedIndex = 0;
      }
    } else if(Display2.isKeyPressed(2)) {
      int upIndex;
      // Up from the first row goes to the same column in the last row if that cell exists. For
      // example, with 10 items in 4 columns, index 1 gives -3+12=9, but index 2 gives 10, which
      // does not exist, so the selection stays put.
      if((upIndex = this.selectedIndex - this.columnCount) < 0) {
        int wrappedIndex;
        if((wrappedIndex = upIndex + (this.items.size() - 1) / this.columnCount * this.columnCount + this.columnCount) < this.items.size()) {
          this.selectedIndex = wrappedIndex;
        }
      } else {
        this.selectedIndex = upIndex;
      }
    } else if(Display2.isKeyPressed(8)) {
      // Down past the end wraps to the same column in the first row. For example, with 4 columns,
      // index 9 becomes 13 and then 13%4=1.
      this.selectedIndex += this.columnCount;
      if(this.selectedIndex >= this.items.size()) {
        this.selectedIndex %= this.columnCount;
      }
    }

    super.handleInput();
  }

  public final void paint(Graphics graphics) {
    this.previousScreen.paintAsBackground(graphics);
    Display2.prepareGraphics(graphics);
    // Outside zone 14, the local player is drawn again on top of the background at its scaled
    // position relative to the camera. The selected item's label is then drawn 15 px above the
    // grid.
    if(GameMidlet.localPlayer.zone != 14) {
      GameMidlet.localPlayer.draw(graphics, GameMidlet.localPlayer.x * ItemScreen.scale - Renderer.getInstance().cameraX, GameMidlet.localPlayer.y * ItemScreen.scale - Renderer.getInstance().cameraY, false);
    }

    MenuItem selected = (MenuItem)this.items.elementAt(this.selectedIndex);
    Display2.font.drawString(graphics, selected.label, Display2.centerX, this.offsetY - 15, 2);
    graphics.translate(this.offsetX, this.offsetY);

    // Cells are drawn from last to first. Cells sliding in can overlap, and the lower indices end
    // up on top.
    for(int index = this.items.size() - 1; index >= 0; --index) {
      int style = 0;
      MenuItem item = (MenuItem)this.items.elementAt(index);
      if(index == this.selectedIndex && !this.animating) {
        style = 4;
      }

      Display2.painter.drawCell(graphics, this.slideOffsets[index], index / this.columnCount * this.cellStride, this.cellSize, this.cellSize, style);
      // The item is centred using half the stride, so the 2*scale gap is split around the cell.
      item.draw(graphics, this.cellStride / 2 + this.slideOffsets[index], this.cellStride / 2 + index / this.columnCount * this.cellStride);
    }

    super.paint(graphics);
  }


  /**
   * The answer to requestStatus (cases 6 and 21, and after every item action), frame 80:
   * int gold; byte n, n x (short itemId, UTF label, short icon, int detail, short value) the bag;
   * byte n, n x (short id, byte wear, UTF text) the worn equipment; byte n, n x (short id, UTF name,
   * int price, short icon) the store; byte n, n x (int id, UTF name, byte kind, short x, short y,
   * short attack, short defence, short icon) the armies, which become the menu's list (case 15:
   * GameMidlet.listData, see buildArmyList). Items (21) then opens the store tabs, status (6) the
   * status panel; a panel already shown is rebuilt in place.
   */
  public final void receiveStatus(java.io.DataInputStream in) throws java.io.IOException {
    Fighter player = GameMidlet.localPlayer;
    // Gold is stored in both attributes[0] and resources[3].
    player.attributes[0] = player.resources[3] = in.readInt();
    player.inventory = new Vector();
    for(int n = in.readByte(), i = 0; i < n; ++i) {
      Slot slot = new Slot();
      slot.itemId = in.readShort();
      slot.label = in.readUTF();
      slot.spriteIndex = in.readShort();
      slot.details[0] = in.readInt();
      slot.value = in.readShort();
      player.inventory.addElement(slot);
    }
    player.equipment = new Vector();
    for(int n = in.readByte(), i = 0; i < n; ++i) {
      Equipment equipment = new Equipment(in.readShort());
      equipment.wearPercent = in.readByte();
      equipment.text = in.readUTF();
      player.equipment.addElement(equipment);
    }
    GameMidlet.store = new Vector();
    for(int n = in.readByte(), i = 0; i < n; ++i) {
      Product product = Product.read(in);
      GameMidlet.store.addElement(product);
      // Each store product is also registered with AnimationRegistry as an Army made from its id,
      // name and icon.
      AnimationRegistry.register(new Army(product.id, product.name, product.iconId));
    }
    Vector armies = new Vector();
    for(int n = in.readByte(), i = 0; i < n; ++i) {
      Army army = new Army(in.readInt(), in.readUTF(), 0);
      army.kind = in.readByte();
      army.typeId = army.kind;
      army.position[0] = in.readShort();
      army.position[1] = in.readShort();
      army.stats[0] = in.readShort();
      army.stats[1] = in.readShort();
      army.iconId = in.readShort();
      armies.addElement(army);
    }
    // Checked before listData is replaced, so it compares against the list that may currently be
    // on screen.
    boolean listShown = Menu.getInstance().shows(GameMidlet.listData);
    GameMidlet.listData = buildArmyList(armies);
    Display2.hideLoading();
    Menu menu = Menu.getInstance();
    // The tab and focus are captured now so they can be restored after the panels are rebuilt.
    boolean shown = Display2.currentScreen == menu;
    int tab = menu.getTab();
    int focus = Menu.focusedIndex;
    // Checks run in order. A pending Items request, or a menu opened from the store, reopens the
    // store. A menu that is not shown, or one showing the status panel, gets the status panel. A
    // shown list is refreshed. Anything else returns without restoring the tab or focus.
    if(this.returnPending || shown && menu.fromMenu) {
      this.returnPending = false;
      openStore();
    } else if(!shown || menu.statusShown) {
      showStatus();
    } else if(listShown) {
      WorldScreen.showList(GameMidlet.listData);
    } else {
      return;
    }
    if(shown) {
      menu.setTab(tab);
      Menu.focusedIndex = focus;
    }
  }

  /**
   * The army list (the menu's list, case 15): an entry per army that opens it (OpenArmyAction) and fills
   * the info with its details when focused (mode 0), and a "march" entry whose option list marches the
   * first army to the chosen one (MarchAction with the two armies' cards).
   */
  public static Vector buildArmyList(Vector armies) {
    Vector list = new Vector();
    for(int i = 0; i < armies.size(); ++i) {
      Army army = (Army)armies.elementAt(i);
      list.addElement(new ArmyDetailMenuItem(army.name, new OpenArmyAction(army), army, (byte)0));
    }
    // The march entry is added only when there are two or more armies, because buildMarchList
    // starts at the second army. For example, 3 armies give 3 entries plus a march entry with 2
    // options.
    if(armies.size() > 1) {
      list.addElement(new MenuItem(Strings.marchLabel, new Menu.ShowOptions(buildMarchList(armies))));
    }
    return list;
  }

  /** The march options of the army list: each army but the first, marched to from the first. */
  public static Vector buildMarchList(Vector armies) {
    Vector list = new Vector();
    for(int i = 1; i < armies.size(); ++i) {
      Army army = (Army)armies.elementAt(i);
      // The first card is always the first army's id, and the second card is the destination
      // army's id.
      Card[] cards = new Card[]{new Card(((Army)armies.elementAt(0)).id), new Card(army.id)};
      list.addElement(new ArmyStatsMenuItem(army.name, new MarchAction(cards), army, (byte)1));
    }
    return list;
  }

  /** The status panel: the player's values, the worn equipment (take off) and the bag (use, equip, drop). */
  public static void showStatus() {
    Fighter player = GameMidlet.localPlayer;
    player.displayName = String.valueOf(player.level); // what StatsPanel's first line shows after Strings.levelPrefix
    Vector stats = new Vector();
    stats.addElement(new StatsPanel(player, null, new ScrollingLabel(player.status, Display2.font.measureText(player.status))));
    Vector worn = new Vector();
    for(int i = 0; i < player.equipment.size(); ++i) {
      Equipment equipment = (Equipment)player.equipment.elementAt(i);
      // Each worn piece gets an EquipAction with code 3 and its position in the equipment list.
      // The bag's Equip option below uses code 2 and the slot's position in the bag.
      worn.addElement(new GaugeButton(equipment.text, new EquipAction(equipment, player.id, 3, i), equipment, i, 0));
    }
    Vector bag = new Vector();
    for(int i = 0; i < player.inventory.size(); ++i) {
      Slot slot = (Slot)player.inventory.elementAt(i);
      Vector options = new Vector();
      options.addElement(new MenuItem(Strings.useLabel, new ItemUseAction(slot.itemId)));
      options.addElement(new MenuItem(Strings.equipLabel, new EquipAction(new Equipment(slot.itemId), player.id, 2, i)));
      options.addElement(new MenuItem(Strings.dropLabel, new RemoveAction(slot.itemId)));
      bag.addElement(new ItemIconButton(slot.label, new Menu.ShowOptions(options), slot, i));
    }
    Menu menu = Menu.getInstance();
    menu.setContent(new String[]{Text.statusLabel, Strings.equipmentLabel, Text.itemsLabel}, new Vector[]{stats, worn, bag}, null);
    // statusShown makes the next status reply rebuild this panel. refreshItem requests a new
    // status.
    menu.statusShown = true;
    menu.refreshItem = new MenuItem("", new Menu.RequestStatus());
    if(Display2.currentScreen != menu) {
      menu.show();
    }
  }
}
