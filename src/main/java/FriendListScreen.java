/*
 * A single shared screen that lists either text entries with icons or fighter rows inside the
 * SelectionMenu panel, built from a binary payload. parseData decodes the bytes, stores them in
 * dataCache under their key and hands the rows to setItems, which records them and calls
 * layoutItems to size the scroll area. The payload stored under cacheKey is the friend list: it
 * forces mode 0, reads two extra shorts per member and fills the static friendList. open either
 * calls NetworkSender with the loading indicator shown or replays the cached friend-list bytes
 * through loadCached. paint draws only the visible rows and advances scrollOffset to scroll the
 * selected row's long text. onCommand carries out the command numbers attached to the MenuItems
 * built here.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class FriendListScreen extends GameScreen
{

    /**
     * Created on first call and reused afterwards, so selection, mode, commands and cached data
     * persist between openings.
     */
    public static FriendListScreen getInstance()
    {
        return instance != null ? instance : (instance = new FriendListScreen());
    }

    /**
     * Resets the selection and puts Back (command 1) on the right soft key before the screen is
     * shown.
     */
    public final void show()
    {
        selectedIndex = 0;
        menuCommands = new MenuItem(Strings.back, 1);
        rightItem = menuCommands;
        parentScreen = null;
        // The opening screen becomes the background and the Back target, except when it is one of
        // the two menu screens or this screen itself.
        if(Display2.currentScreen != MenuScreen.getInstance() && Display2.currentScreen != Menu.getInstance() && Display2.currentScreen != getInstance())
            parentScreen = Display2.currentScreen;
        drawTitle();
        super.show();
        if(Display2.layoutMode > 0)
            hidden = true;
    }

    /**
     * The scroll area starts 20 px in, just below the panel header. Its content height is one
     * itemHeight per row: 5 rows at scale 1 give 5 * 40 = 200 px. The visible height is the panel
     * height less the header and margins.
     */
    public final void layoutItems()
    {
        Display2.scrollView.setup(20, SelectionMenu.getInstance().top + SelectionMenu.headerHeight + ItemScreen.screenWidthUnit, Display2.screenWidth - 40, itemHeight, Display2.screenWidth - 40, items.size() * itemHeight, Display2.screenWidth - 40, SelectionMenu.getInstance().height - 5 - (SelectionMenu.headerHeight + 2 * ItemScreen.screenWidthUnit), items.size());
        // With an empty list the scrollbar range is left unchanged.
        if(items.size() > 0)
            ScrollBar.getInstance().setRange(items.size() * itemHeight, SelectionMenu.getInstance().height - 5 - (SelectionMenu.headerHeight + 2 * ItemScreen.screenWidthUnit));
    }

    /**
     * Sizes the panel from the display metrics. Layout mode 0 uses fixed 20 px margins; other
     * modes scale the margins and add 7 * scale of height when touch keys are on.
     */
    public final void drawTitle()
    {
        if(Display2.layoutMode == 0)
            SelectionMenu.getInstance().setup(title, Display2.screenWidth - 20, Display2.displayHeight - Display2.bottomBarHeight - 20, 1);
        else
            SelectionMenu.getInstance().setup(title, Display2.screenWidth - 20 * ItemScreen.scale, (Display2.screenHeight - Display2.topBarHeight - Display2.bottomBarHeight - 10) + (TouchKeys.enabled ? 7 * ItemScreen.scale : 0), 1);
        // top must be set before layoutItems, because layoutItems derives the list origin from it.
        SelectionMenu.getInstance().top = 10 + Display2.topBarHeight;
        // items is null after Back (command 1), so the layout step is skipped until setItems runs
        // again.
        if(items != null)
            layoutItems();
    }

    public FriendListScreen()
    {
        mode = 0;
        itemHeight = 40 * ItemScreen.scale;
        fromCommand = false;
        hidden = false;
        // -20 is the pause before text starts scrolling: paint adds 2 per frame and draws at
        // max(offset, 0), so the text stays still for 10 frames.
        scrollOffset = -20;
    }

    /**
     * A confirm on the row that is already selected runs leftCommand. Any call restarts the
     * text-scroll pause. An index outside 0..size-1 leaves the selection as it is.
     */
    public final void select(int index, boolean confirm)
    {
        if(confirm && index == selectedIndex)
            execute(leftCommand);
        scrollOffset = -20;
        if(index >= 0 && index < items.size())
            selectedIndex = index;
    }

    public final void setHidden(boolean flag)
    {
        hidden = flag;
    }

    /**
     * Paint order is the background (parent screen or GameActions), the panel, then the rows in
     * coordinates translated to the top of the list.
     */
    public final void paint(Graphics g)
    {
        g.setClip(0, 0, Display2.screenWidth, Display2.screenHeight);
        if(parentScreen != null)
            parentScreen.paintAsBackground(g);
        else
            GameActions.getInstance().paintAsBackground(g);
        SelectionMenu.getInstance().paint(g);
        g.translate(0, SelectionMenu.getInstance().top + SelectionMenu.headerHeight + ItemScreen.screenWidthUnit);
        g.setClip(0, 0, Display2.screenWidth, Display2.screenHeight);
        int startIndex;
        // Only rows that can be on screen are drawn. With scrollY 85, itemHeight 40 and
        // screenHeight 320: start = 2 and end = 2 + 280 / 40 + 1 = 10, capped at the row count.
        if((startIndex = ScrollView.scrollY / itemHeight) < 0)
            startIndex = 0;
        int endIndex;
        if((endIndex = startIndex + (Display2.screenHeight - 40) / itemHeight + 1) > items.size())
            endIndex = items.size();
        // currentY is a content coordinate. Each row translates by -scrollY before drawing and
        // back afterwards, so the net translation is unchanged between rows.
        int currentY = 0 + itemHeight * startIndex;
        // Mode 5 rows are ScrollingLabel entries: an icon and title on the top line, the hint text
        // below.
        if(mode == 5)
        {
            for(int i = startIndex; i < endIndex; i++)
            {
                g.setClip(10 * ItemScreen.scale + 4 + ItemScreen.scale, 0, SelectionMenu.getInstance().width - 8 - (ItemScreen.scale << 1), SelectionMenu.getInstance().height - 5 - (SelectionMenu.headerHeight + 2 * ItemScreen.screenWidthUnit));
                g.translate(0, -ScrollView.scrollY);
                ScrollingLabel entry = (ScrollingLabel)items.elementAt(i);
                int n = 0;
                if(!hidden && i == selectedIndex)
                {
                    Display2.theme.drawSelection(g, 10 * ItemScreen.scale + 3 + 2 * ItemScreen.scale, currentY + 2, Display2.screenWidth - 20 * ItemScreen.scale - 6 - 4 * ItemScreen.scale, itemHeight - 4);
                    // The hint scrolls only when its width exceeds the panel width minus 40. With
                    // length 300 and width 200 the limit is 140, so the offset climbs by 2 until
                    // it passes 140 and then drops back to the -20 pause.
                    if(entry.length > SelectionMenu.getInstance().width - 40)
                    {
                        scrollOffset += 2;
                        if(scrollOffset > entry.length - (SelectionMenu.getInstance().width - 40))
                            scrollOffset = -20;
                    }
                    n = scrollOffset;
                    if(scrollOffset < 0)
                        n = 0;
                }
                // entry.scrollOffset holds the icon id read from the payload. The icon's frame
                // width plus 4 px pushes the title to the right of the icon.
                int iw = AnimationRegistry.getFrame((short)entry.scrollOffset).width + 4;
                AnimationRegistry.drawIcon(g, entry.scrollOffset, 10 * ItemScreen.scale + 10 + iw / 2, currentY + itemHeight / 2 - 12 * ItemScreen.scale + ItemScreen.mainFontHeight / 2, 3);
                Display2.titleFont.drawString(g, entry.text, 10 * ItemScreen.scale + 10 + iw, currentY + itemHeight / 2 - 12 * ItemScreen.scale, 0);
                Display2.textFont.drawString(g, entry.hint, 10 * ItemScreen.scale + 10 - n, currentY + itemHeight / 2 + 3 * ItemScreen.scale, 0);
                currentY += itemHeight;
                g.translate(0, ScrollView.scrollY);
            }

        } else
        if(mode == 6 || mode == 0)
        {
            // Friend-list (0) and other fighter-list (6) rows share this layout: the figure, an
            // optional icon, the name, a rank icon, and status text below.
            for(int i = startIndex; i < endIndex; i++)
            {
                g.setClip(10 * ItemScreen.scale + 4, 0, SelectionMenu.getInstance().width - 8, SelectionMenu.getInstance().height - 5 - (SelectionMenu.headerHeight + 2 * ItemScreen.screenWidthUnit));
                g.translate(0, -ScrollView.scrollY);
                Fighter member = (Fighter)items.elementAt(i);
                int n = 0;
                if(!hidden && i == selectedIndex)
                {
                    Display2.theme.drawSelection(g, 10 * ItemScreen.scale + 3 + 2 * ItemScreen.scale, currentY + 2, Display2.screenWidth - 20 * ItemScreen.scale - 6 - 4 * ItemScreen.scale, itemHeight - 4);
                    int nameWidth = Display2.textFont.stringWidth(member.status);
                    // The status line scrolls when it is wider than the text column, which is the
                    // panel width minus 57 plus 30 per extra scale step.
                    if(nameWidth > SelectionMenu.getInstance().width - (57 + (ItemScreen.scale - 1) * 30))
                    {
                        scrollOffset += 2;
                        if(scrollOffset > nameWidth - (SelectionMenu.getInstance().width - (57 + (ItemScreen.scale - 1) * 30)))
                            scrollOffset = -20;
                    }
                    n = scrollOffset;
                    if(scrollOffset < 0)
                        n = 0;
                }
                member.paint(g, 10 * ItemScreen.scale + 25 + (ItemScreen.scale - 1) * 20, currentY + itemHeight - 5 * ItemScreen.scale, false);
                int leftmostOffset = 0;
                // When an icon is present it is centred 6 * scale px into the text column, and the
                // name moves right by twice that, 12 * scale.
                if(member.iconId != -1)
                {
                    leftmostOffset = 6 * ItemScreen.scale;
                    AnimationRegistry.drawIcon(g, member.iconId, 60 + (ItemScreen.scale - 1) * 30 + leftmostOffset, currentY + itemHeight / 2 - 12 * ItemScreen.scale + ItemScreen.mainFontHeight / 2, 3);
                }
                // The clip is narrowed to the text column. Its y is scrollY because the graphics
                // context is translated by -scrollY at this point, which puts the clip at the list
                // top on screen.
                g.setClip(60 + (ItemScreen.scale - 1) * 30, ScrollView.scrollY, SelectionMenu.getInstance().width - (47 + (ItemScreen.scale - 1) * 30), SelectionMenu.getInstance().height - 5 - (SelectionMenu.headerHeight + 2 * ItemScreen.screenWidthUnit));
                Display2.titleFont.drawString(g, member.name, 60 + (leftmostOffset << 1) + (ItemScreen.scale - 1) * 30, currentY + itemHeight / 2 - 12 * ItemScreen.scale, 0);
                // The rank icon sits 6 * scale px after the measured width of the name.
                if(member.rankIcon != -1)
                    AnimationRegistry.drawIcon(g, member.rankIcon, 60 + 6 * ItemScreen.scale + (leftmostOffset << 1) + (ItemScreen.scale - 1) * 30 + Display2.titleFont.stringWidth(member.name), currentY + itemHeight / 2 - 12 * ItemScreen.scale + ItemScreen.mainFontHeight / 2, 3);
                int leftOffset = 0;
                // The status icon and text both shift left by n, the scroll offset of the selected
                // row. A status icon moves the text right by 12 * scale.
                if(member.statusIcon != -1)
                {
                    leftOffset = 12 * ItemScreen.scale;
                    AnimationRegistry.drawIcon(g, member.statusIcon, 60 - n + (ItemScreen.scale - 1) * 30 + 6 * ItemScreen.scale, currentY + itemHeight / 2 + 3 * ItemScreen.scale + ItemScreen.smallFontHeight / 2, 3);
                }
                Display2.textFont.drawString(g, member.status, 60 - n + (ItemScreen.scale - 1) * 30 + leftOffset, currentY + itemHeight / 2 + 3 * ItemScreen.scale, 0);
                currentY += itemHeight;
                g.translate(0, ScrollView.scrollY);
            }

        }
        // The scrollbar is drawn last, over the rows, at the right edge of the panel.
        ScrollBar.getInstance().paint(g, Display2.screenWidth - 10 * ItemScreen.scale - 9 - ItemScreen.scale);
        Display2.paintOverlay(g);
        // With touch keys enabled the soft-key bar is replaced by touch buttons for the three
        // command items.
        if(TouchKeys.enabled)
            TouchKeys.paint(g, leftItem, middleItem, rightItem);
        else
            super.paint(g);
    }

    public final void handleInput()
    {
        // With touch keys and a non-zero layout mode, only the commands are handed to the theme.
        // Otherwise the default key handling runs.
        if(TouchKeys.enabled && Display2.layoutMode != 0)
            Display2.theme.setCommands(leftItem, middleItem, rightItem);
        else
            super.handleInput();
    }

    public final void update()
    {
        // The parent keeps updating so the background painted behind the list stays animated.
        if(parentScreen != null)
            parentScreen.update();
        ScrollBar.getInstance().update(ScrollView.scrollY, ScrollView.scrollX);
    }

    /**
     * Takes ownership of a freshly parsed row vector. The parent is recorded only when another
     * screen is current.
     */
    private void setItems(Vector vector, GameScreen parent)
    {
        if(Display2.currentScreen != getInstance())
            parentScreen = parent;
        switch(mode)
        {
        // Friend list: the same vector becomes friendList. pendingAction picks what follows: 1
        // switches GameActions to friendMode, 2 shows loading and posts event 1, anything else
        // shows this screen. pendingAction is then reset to 0.
        case 0: 
            loading = true;
            friendList = vector;
            if(pendingAction == 1)
            {
                GameActions.getInstance();
                GameActions.setMode(GameActions.friendMode);
            } else
            if(pendingAction == 2)
            {
                loading = false;
                Display2.showLoading();
                EventBus.getInstance().post(1);
            } else
            if(Display2.currentScreen != this)
                show();
            pendingAction = 0;
            break;
        }
        items = null;
        items = vector;
        // Mode 5 rows are ScrollingLabel objects, not Fighters, so prepare and refresh run only
        // for fighter lists.
        if(mode != 5)
        {
            for(int i = 0; i < items.size(); i++)
            {
                Fighter member;
                (member = (Fighter)items.elementAt(i)).prepare();
                member.refresh();
            }

        }
        selectedIndex = 0;
        rightItem = menuCommands;
        layoutItems();
    }

    /**
     * Forces the friend-list mode. Without cached friend data it only calls NetworkSender with
     * loading shown; otherwise the cached bytes are reparsed and shown at once.
     */
    public final void open(boolean flag)
    {
        mode = 0;
        fromCommand = false; // left set by the shop's open(true) over the cached list
        if(friendList == null)
        {
            Display2.showLoading();
            NetworkSender.getInstance().sendQuit();
        } else
        {
            if(Display2.currentScreen != this) parentScreen = Display2.currentScreen;
            loadCached(cacheKey);
            if(Display2.currentScreen != this)
                show();
        }
        // Runs after any cached parse, so this Select command (4, open the map for the friend)
        // replaces the View command that parseData set. fromCommand stays true, so the next
        // parseData keeps this command and then clears the flag.
        if(flag)
        {
            fromCommand = true;
            leftCommand = new MenuItem(Strings.select, 4);
            if(Display2.layoutMode == 0)
                middleItem = leftCommand;
        }
    }

    /**
     * Linear search of the friend list by id. Returns null when no member matches. friendList must
     * be loaded, or size() throws NullPointerException.
     */
    public static Fighter findFriend(int id)
    {
        int sz = friendList.size();
        for(int index = 0; index < sz; index++)
        {
            Fighter fighter;
            if((fighter = (Fighter)friendList.elementAt(index)).id == id)
                return fighter;
        }

        return null;
    }

    /**
     * Hides the loading indicator whether or not bytes are stored under key. It returns false when
     * nothing is cached.
     */
    public final boolean loadCached(String key)
    {
        byte cached[] = (byte[])dataCache.get(key);
        Display2.hideLoading();
        if(cached == null)
            return false;
        parseData(cached, key);
        return true;
    }

    /**
     * Payload layout: UTF title, int state, byte type, byte show and short count. Then count rows:
     * for type 0, short icon, UTF text and UTF hint; otherwise byte equipment count, one short per
     * item, int id, short icon, two shorts for the friend list only, UTF name and UTF status. Then
     * a byte action count and, per action, a byte priority and a UTF label.
     */
    public final void parseData(byte[] data, String key)
    {
        // Stored before decoding so that loadCached(key) can later replay exactly these bytes.
        dataCache.put(key, data);
        String actions[] = null;
        byte priorities[] = null;
        ByteArrayInputStream bis = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bis);
        try{
            String title = dis.readUTF();
            int state = dis.readInt();
            byte type = dis.readByte();
            byte show = dis.readByte();
            short count = dis.readShort();
            Vector vector = new Vector();
            if(type == 0)
            {
                mode = 5;
                for(int i = 0; i < count; i++)
                {
                    ScrollingLabel entry;
                    (entry = new ScrollingLabel()).scrollOffset = dis.readShort();
                    entry.text = dis.readUTF();
                    entry.hint = dis.readUTF();
                    entry.length = Display2.textFont.stringWidth(entry.hint);
                    vector.addElement(entry);
                }

            } else
            {
                mode = 6;
                for(int i = 0; i < count; i++)
                {
                    Fighter member;
                    (member = new Fighter()).animState = 0;
                    byte equipmentCount = dis.readByte();
                    member.equipment = new Vector();
                    for(int j = 0; j < equipmentCount; j++)
                        member.addEquipment(new Equipment(dis.readShort()));

                    member.id = dis.readInt();
                    member.iconId = dis.readShort();
                    // Only the friend-list payload carries rank and status icon shorts. Reading
                    // them for other keys would shift every later field.
                    if(key.equals(cacheKey))
                    {
                        member.rankIcon = dis.readShort();
                        member.statusIcon = dis.readShort();
                    }
                    member.name = dis.readUTF();
                    member.status = dis.readUTF();
                    vector.addElement(member);
                }

            }
            byte actionCount = dis.readByte();
            // A zero or negative count leaves actions null, and no Options item is created below.
            if(actionCount > 0)
            {
                actions = new String[actionCount];
                priorities = new byte[actionCount];
                for(int i = 0; i < actionCount; i++)
                {
                    priorities[i] = dis.readByte();
                    actions[i] = dis.readUTF();
                }

            }
            // The friend list overrides mode 6 with 0, so setItems takes its friend-list branch.
            if(key.equals(cacheKey))
                mode = 0;
            // The rows are installed before the title is drawn because drawTitle calls
            // layoutItems, which sizes the scroll area from items.
            getInstance().setItems(vector, Display2.currentScreen);
            this.title = title;
            drawTitle();
            if(Display2.currentScreen != this)
                show();
            leftItem = null;
            if(actionCount > 0)
                leftItem = new MenuItem(Strings.options, new OptionsAction(this, key, actions, state, show, priorities));
            // The friend list gets View (command 0, open the profile). Other lists get Select with
            // a ConfirmAction carrying the payload's state and show bytes. Both are skipped while
            // fromCommand is set by open(true).
            if(!fromCommand)
            {
                if(key.equals(cacheKey))
                {
                    leftCommand = new MenuItem(Strings.view, 0);
                    if(Display2.layoutMode == 0)
                        middleItem = leftCommand;
                } else
                if(!fromCommand)
                {
                    leftCommand = new MenuItem(Strings.select, new ConfirmAction(this, state, show));
                    if(Display2.layoutMode == 0)
                        middleItem = leftCommand;
                }
            }
            fromCommand = false;
        }catch (IOException  e){
            e.printStackTrace();
        }
    }

    /**
     * Command numbers come from the MenuItems built on this screen. 0 opens the selected member's
     * profile, 1 goes back, 3 posts the member id to the EventBus, and 4 opens the map config for
     * the selected friend. 2 and any other number do nothing.
     */
    public final void onCommand(int command, int argument)
    {
        switch(command)
        {
        case 0: // '\0'
            if(selectedIndex >= 0 && selectedIndex < items.size())
            {

                Fighter member = (Fighter)items.elementAt(selectedIndex);
                ProfileScreen.getInstance().load(member.id, member.name);
                ProfileScreen.getInstance().setParent(parentScreen);
                return;
            }
            break;
        // Back clears the commands and rows and disables scrolling before returning to the parent
        // screen, or to GameActions when there is none.
        case 1: // '\001'
            middleItem = null;
            rightItem = null;
            leftItem = null;
            items = null;
            Display2.scrollView.enabled = false;
            if(parentScreen != null)
                parentScreen.show();
            else
                GameActions.getInstance().show();
            return;
        case 2: // '\002'
            return;
        case 3: // '\003'
            if(selectedIndex >= 0 && selectedIndex < items.size())
            {
                Fighter member = (Fighter)items.elementAt(getInstance().selectedIndex);
                EventBus.getInstance().postForPlayer(member.id);
                Display2.showLoading();
            }
            return;
        case 4: // '\004'
            // The index is checked against friendList, not items, because the id is taken from the
            // friend list.
            if(selectedIndex >= 0 && selectedIndex < friendList.size())
            {
                Display2.showLoading();
                MapConfig.getInstance().open(((Fighter)friendList.elementAt(selectedIndex)).id, true);
            }
            break;
        default:
            return;
        }
        
    }

    /**
     * Sets the confirm action to command 3, which posts the selected member's id. In layout mode 0
     * the middle key gets it too.
     */
    public final void showMenu()
    {
        leftCommand = new MenuItem(Strings.select, 3);
        if(Display2.layoutMode == 0)
            middleItem = leftCommand;
    }

    /**
     * Only key code 50 ('2') acts: it calls NetworkSender's sendQuit. Other keys are ignored.
     */
    public final void onKeyUp(int key)
    {
        switch(key)
        {
        case 50: // '2'
            NetworkSender.getInstance().sendQuit();
            break;
        default:
            return;
        }
        return;
    }

    /**
     * After this, open finds friendList null and goes back to the network branch instead of the
     * cache.
     */
    public static void clearCache()
    {
        dataCache.remove(cacheKey);
        friendList = null;
    }

    public static FriendListScreen instance;
    public GameScreen parentScreen;
    /**
     * 0 is the friend list, 5 is text entries and 6 is another fighter list. paint and setItems
     * branch on it.
     */
    private int mode;
    /**
     * Static, so it outlives screen instances. In mode 0 it is the same Vector as friendList.
     */
    public static Vector items;
    private MenuItem menuCommands;
    public static Vector friendList;
    private int itemHeight;
    /**
     * Read once by the next friend-list setItems, which then resets it to 0.
     */
    public static byte pendingAction;
    public static boolean loading;
    public int selectedIndex;
    public static String cacheKey;
    /**
     * Maps a payload key to its raw bytes, so a list can be rebuilt without a new request.
     */
    public static Hashtable dataCache;
    private boolean fromCommand;
    private String title;
    private boolean hidden;
    /**
     * Pixel offset for scrolling long text on the selected row. Negative values are a pause in
     * which the text stays at 0.
     */
    private int scrollOffset;
    /**
     * The command run by a repeated confirm in select. In layout mode 0 it is also the middle key.
     */
    private MenuItem leftCommand;

    /**
     * Static package-level accessor for the private fromCommand flag.
     */
    static boolean isFromCommand(FriendListScreen friendListScreen)
    {
        return friendListScreen.fromCommand;
    }

    static 
    {
        items = new Vector();
        pendingAction = 0;
        loading = false;
        cacheKey = "friendlist";
        dataCache = new Hashtable();
    }
}
