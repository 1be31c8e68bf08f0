import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's one canvas. Display2.canvas is the instance; everything else is static: the layout
 * sizes, the fonts and painter, the key and pointer state of the current frame, the current screen
 * with its history, the open overlays (one slot per kind) and the dialog calls that open the
 * program's own dialogs in them. start() runs the frame loop on a thread of its own (about 20 frames
 * a second).
 *
 * One value, one field: pointer pressed this frame = pointerPressed (read-only copy pointerDown),
 * held = pointerDragged (read-only copies pointerHeld/pointerMoved/isDragging/dragging), released
 * this frame = pointerReleased (read-only copies pointerUp/released); keys pressed this frame =
 * keys[] (flags[] is the same array), held = keyStates[] (keyHeld[] is the same array). A press
 * and a release that arrive between two frames reach the screens in two frames.
 * Overlay slots: dialog = the message dialog (MessageDialog), activePopup = the popup
 * (ListPopup, ItemPopup: options and the "please wait" popup), activeDialog = the text panel
 * (ChatMenu, ProfileScreen), activeList = the menu list (ScrollableMenu). Topmost first: dialog,
 * activePopup, activeDialog, activeList. The topmost takes update() and handleInput(); closeDialog /
 * popScreen close the topmost, or with none open go back to the previous screen (TextScreen's back).
 */
public final class Display2 extends Canvas implements Runnable {

  /** Key indices: digits 0..9 are their own index, 2 up, 8 down, 4 left, 6 right, 5 fire. */
  public static final int KEY_LEFT_SOFT = 12;
  public static final int KEY_RIGHT_SOFT = 13;
  /**
   * Indices 0..13 are in use (digits, 10 star, 11 hash, soft keys 12 and 13); the arrays hold 20.
   */
  private static final int KEY_COUNT = 20;

  /** A position or an area on the screen (version text position, soft-key bar areas). */
  public static final class Spot {
    public int x;
    public int y;
    public int top;
    public int width;
    public int height;
    public int anchor;
  }

  /** Runs an action chosen in a dialog, then closes the dialog unless the action did. */
  private static final class CloseAfter implements Action {
    private final ItemScreen owner;
    private final Action action;

    CloseAfter(ItemScreen owner, Action action) {
      this.owner = owner;
      this.action = action;
    }

    public void execute() {
      if (this.action != null) {
        this.action.execute();
      }
      // If the action already closed the owner, close finds no slot holding it and does nothing.
      close(this.owner);
    }
  }

  // ---------------------------------------------------------------- the canvas and screens

  public static Display2 canvas;
  public static GameScreen currentScreen;
  /** The screen that takes the commands of a message dialog (MessageDialog forwards to it). */
  public static ItemScreen keyHandler;
  /** The topmost open overlay, which takes the input this frame (null when the screen takes it). */
  public static ItemScreen focusedScreen;
  public static GameScreen pendingScreen;
  public static boolean waiting = false;
  public static int readyState = 0;
  public static Vector uiTasks = new Vector();
  public static Vector floatingTexts = new Vector();

  // overlay slots
  public static ItemScreen dialog;
  public static ItemScreen activePopup;
  public static ItemScreen activeDialog;
  public static ItemScreen activeList;
  /** Read-only name of activePopup (NameTag): set from it each frame and each paint. */
  public static ItemScreen popup;
  /** Hands an overlay's commands to the current screen (ItemPopup). */
  public static final Commands commands = new Commands();

  /** The command target of overlays: the current screen's onCommand. */
  public static final class Commands {
    public void handleCommand(int command, int argument) {
      // With no current screen the command is dropped.
      if (currentScreen != null) {
        currentScreen.onCommand(command, argument);
      }
    }
  }

  private static ItemPopup loadingPopup;
  /**
   * At most 10 screens, oldest dropped first, and each screen appears at most once.
   */
  private static Vector history = new Vector();
  /**
   * True while showPrevious shows a screen, so that switch does not push the screen being left
   * onto the history.
   */
  private static boolean goingBack = false;
  /**
   * Set by paintOverlays, so overlays are painted once per paint even if a screen paints them
   * itself.
   */
  private static boolean overlaysPainted = false;
  private static String statusText;

  // ---------------------------------------------------------------- layout (read-only names of one value)

  public static int width, screenWidth;
  public static int height, screenHeight, canvasHeight, displayHeight, lowHeight, screenBottom;
  public static int centerX, centerY;
  public static int softKeyHeight, softkeyBarHeight, softKeyBarHeight, bottomHeight, bottomMargin,
      bottomBarHeight, playBottom, inset;
  public static int topBarHeight;
  /** Touch layout level: 0 = a key phone with a soft-key bar (the pointer still works on it). */
  public static int touchLevel, layoutMode, zoomLevel, state;
  public static int animPhase, sideMode;
  public static boolean compact, largeScreen, extraPadding, touchEnabled, hasTouchKeys;
  public static VirtualPad touchDevice, touchPad;
  public static int messageX, messageY;
  public static Spot versionPos = new Spot();
  public static Spot[] softKeyAreas = new Spot[] { new Spot() };
  public static Spot[] bars = softKeyAreas;
  public static boolean refreshPending = false;
  public static int transitionTimer = 0, popupTimer = 0;

  /** The grid's scroller (GridScreen) and the list's (FriendListScreen): each works for its own screen. */
  public static Scroller scroller = new Scroller();
  public static ScrollView scrollView = new ScrollView();
  public static Card cursor;

  // drawing objects (one painter, several names) and fonts
  public static UiRenderer painter, ui, panelRenderer, frameRenderer, panelFrame, theme, overlayLayer, scene;
  public static TextRenderer font, smallFont, textFont, labelFont, titleFont, largeFont, altFont, listFont,
      wrapFont, timerFont, textRenderer, textUtil, measure, headerFont, bodyFont, infoFont, nameFont;
  /** The floating texts' fonts (FloatingText holds them as BitmapFont). */
  public static BitmapFont numberFont, messageFont, highlightFont;

  // ---------------------------------------------------------------- frame counters (one value)

  public static int tick, ticks, frameCounter, frameTick, dragTick, tickCount;

  // ---------------------------------------------------------------- input of the current frame

  /** Keys pressed this frame (cleared at the end of the frame). */
  public static boolean[] keys = new boolean[KEY_COUNT];
  /** Keys held down. keyHeld is the same array. */
  public static boolean[] keyStates = new boolean[KEY_COUNT];
  public static boolean[] keyHeld = keyStates;
  /** The pressed-this-frame array under ItemPopup's name (the same array as keys). */
  public static boolean[] flags = keys;

  public static boolean pointerPressed, pointerDragged, pointerReleased;
  public static boolean pointerHeld, pointerMoved, isDragging, dragging;
  /** Read-only names of the pressed / released flags (TextScreen, ItemRowScreen): set with them. */
  public static boolean pointerDown, pointerUp, released;
  public static int pointerX, pointerY, touchX, touchY;
  public static int pointerStartX, pointerStartY, touchStartX;

  // what the event thread collects until the next frame takes it
  private static final Object inputLock = new Object();
  private static boolean[] pendingKeys = new boolean[KEY_COUNT];
  private static boolean[] downKeys = new boolean[KEY_COUNT];
  private static Vector pendingCodes = new Vector();
  private static boolean pendingPress, pendingRelease, touching;
  private static int pendingX, pendingY, pendingStartX, pendingStartY;

  private Thread thread;
  private volatile boolean running;

  // ================================================================= the instance

  public Display2() {
    canvas = this;
    // Full-screen mode goes first, so the sizes laid out are those of the whole display.
    setFullScreenMode(true);
    // The fonts must exist before refreshLayout measures their line heights.
    initRenderers();
    refreshLayout();
  }

  /** Starts the frame loop on a thread of its own. */
  public void start() {
    // A second start while the loop runs does nothing.
    if (this.thread == null) {
      this.running = true;
      this.thread = new Thread(this);
      this.thread.start();
    }
  }

  /** Held while a frame runs and while a server frame is handled (ConnectionManager), so the two never interleave. */
  public static final Object frameLock = new Object();

  public void stop() {
    this.running = false;
    // Clearing the thread lets a later start() begin a new loop.
    this.thread = null;
  }

  public void run() {
    while (this.running) {
      long begin = System.currentTimeMillis();
      try {
        synchronized (frameLock) {
          frame();
        }
      } catch (Throwable t) {
        // A frame that throws is reported and the loop goes on.
        report(t);
      }
      // Aims at 50 ms a frame and sleeps at least 5 ms even when a frame overruns. A 42 ms frame
      // sleeps 8; a 49 ms frame sleeps 5.
      long wait = 50 - (System.currentTimeMillis() - begin);
      try {
        Thread.sleep(wait > 5 ? wait : 5);
      } catch (InterruptedException e) {
        // An interrupt ends the loop.
        return;
      }
    }
  }

  /** One frame: input taken, UiTasks, floating texts, the screen's update, input, painting. */
  private void frame() {
    Vector codes = latchInput();
    ++tick;
    // Every counter name holds the same value.
    ticks = frameCounter = frameTick = dragTick = tickCount = tick;
    if (transitionTimer > 0) {
      --transitionTimer;
    }
    if (popupTimer > 0) {
      --popupTimer;
    }
    // A loading popup still shown after the wait has ended is removed.
    if (!waiting && loadingPopup != null && activePopup == loadingPopup) {
      activePopup = null;
    }
    // With no message dialog open, the current screen takes the keys.
    if (dialog == null) {
      keyHandler = currentScreen;
    }
    popup = activePopup;

    for (int i = 0; i < codes.size(); ++i) {
      // Raw codes reach the screen only while no overlay is open. This is checked per code because
      // onKeyUp may open one.
      if (topOverlay() == null && currentScreen != null) {
        currentScreen.onKeyUp(((Integer) codes.elementAt(i)).intValue());
      }
    }

    try {
      // Works on copies, so tasks and texts can add or remove themselves while updating.
      Object[] tasks = copy(uiTasks);
      for (int i = 0; i < tasks.length; ++i) {
        ((UiTask) tasks[i]).update();
      }
      Object[] texts = copy(floatingTexts);
      for (int i = 0; i < texts.length; ++i) {
        ((FloatingText) texts[i]).update();
      }
    } catch (Throwable t) {
      report(t);
    }

    try {
      updateScreen();
    } catch (Throwable t) {
      report(t);
    }

    try {
      // update may close or replace the overlay; input goes only to the overlay still on top
      // afterwards.
      ItemScreen top = topOverlay();
      focusedScreen = top;
      if (top != null) {
        top.update();
        if (topOverlay() == top) {
          top.handleInput();
        }
      } else if (currentScreen != null) {
        // The scrollers see the input before the screen does.
        scroller.handleInput(currentScreen);
        scrollView.handleInput(currentScreen);
        currentScreen.handleInput();
      }
    } catch (Throwable t) {
      report(t);
    }

    repaint();
    serviceRepaints();
    // Pressed flags last one frame; held states carry over.
    clearFrameInput();
  }

  private static int reported = 0;

  /** Prints what went wrong in a frame (the loop goes on; the first 50 are printed). */
  private static void report(Throwable t) {
    // Only 50 traces are printed, so an error repeated every frame does not flood the output.
    if (reported < 50) {
      ++reported;
      t.printStackTrace();
    }
  }

  /** The current screen's update(); while an overlay is open the screen sees no input. */
  private static void updateScreen() {
    if (currentScreen != null) {
      if (topOverlay() != null) {
        // the screen goes on moving, but the keys and the pointer belong to the overlay
        boolean[] savedKeys = new boolean[KEY_COUNT];
        boolean[] savedStates = new boolean[KEY_COUNT];
        System.arraycopy(keys, 0, savedKeys, 0, KEY_COUNT);
        System.arraycopy(keyStates, 0, savedStates, 0, KEY_COUNT);
        boolean pressed = pointerPressed, wasReleased = pointerReleased, held = pointerDragged;
        clearFrameInput();
        for (int i = 0; i < KEY_COUNT; ++i) {
          keyStates[i] = false;
        }
        setHeld(false);
        try {
          currentScreen.update();
        } finally {
          // Restored even when update throws, so the overlay still gets this frame's input.
          System.arraycopy(savedKeys, 0, keys, 0, KEY_COUNT);
          System.arraycopy(savedStates, 0, keyStates, 0, KEY_COUNT);
          setPressed(pressed);
          setReleased(wasReleased);
          setHeld(held);
        }
      } else {
        currentScreen.update();
      }
    }
  }

  private static Object[] copy(Vector v) {
    // The lock stops another thread from changing the Vector's size during the copy.
    synchronized (v) {
      Object[] a = new Object[v.size()];
      v.copyInto(a);
      return a;
    }
  }

  protected void paint(Graphics g) {
    // Reset each paint; if the screen's paint already painted the overlays, they are skipped
    // below.
    overlaysPainted = false;
    popup = activePopup;
    try {
      prepareGraphics(g);
      if (currentScreen != null) {
        currentScreen.paint(g);
      } else {
        clearScreen(g);
      }
      prepareGraphics(g);
      if (!overlaysPainted) {
        paintOverlays(g);
      }
      Object[] texts = copy(floatingTexts);
      for (int i = 0; i < texts.length; ++i) {
        // Each text and task starts from an untranslated, full-canvas clip.
        prepareGraphics(g);
        ((FloatingText) texts[i]).paint(g);
      }
      Object[] tasks = copy(uiTasks);
      for (int i = 0; i < tasks.length; ++i) {
        prepareGraphics(g);
        ((UiTask) tasks[i]).draw(g);
      }
    } catch (Throwable t) {
      report(t);
    }
  }

  public void sizeChanged(int w, int h) {
    refreshLayout();
    // Marks that a re-layout happened, for the screens that check refreshPending.
    refreshPending = true;
  }

  /** Lays out every size from the canvas size (all the names of one value are set here). */
  public void refreshLayout() {
    int w = getWidth();
    int h = getHeight();
    // Before the canvas is shown the size may read 0, so 240x320 is assumed.
    if (w <= 0) {
      w = 240;
    }
    if (h <= 0) {
      h = 320;
    }
    width = screenWidth = w;
    height = screenHeight = canvasHeight = displayHeight = lowHeight = screenBottom = h;
    centerX = w / 2;
    centerY = h / 2;

    // Scale is 2 when the shorter side is 480 or more: 480x800 gives 2, 360x640 gives 1.
    int scale = (w < h ? w : h) >= 480 ? 2 : 1;
    ItemScreen.scale = Config.scale = ScreenConfig.scale = IconScale.factor = Viewport.scale = scale;

    // touchLevel is always 0 here, so touchEnabled and hasTouchKeys always end up false and
    // touchDevice null.
    touchLevel = layoutMode = zoomLevel = state = 0;
    animPhase = 0;
    Device.wide = w > h;
    sideMode = w > h ? 1 : 0;
    compact = w < 240;
    largeScreen = w >= 320 && h >= 320;
    extraPadding = largeScreen;
    touchEnabled = hasPointerEvents() && touchLevel > 0;
    hasTouchKeys = touchEnabled && TouchKeys.enabled;
    touchDevice = touchPad = touchEnabled ? VirtualPad.getInstance() : null;
    // touchPad is never null after this, even with touch off.
    if (touchPad == null) {
      touchPad = VirtualPad.getInstance();
    }

    // These fallback heights apply while a font reports no height.
    int fontHeight = height(font, 16);
    int smallHeight = height(smallFont, 14);
    int labelHeight = height(labelFont, 14);
    int largeHeight = height(largeFont, 18);
    ItemScreen.mainFontHeight = Config.mainFontHeight = (byte) fontHeight;
    ItemScreen.smallFontHeight = Config.smallFontHeight = ScreenConfig.smallFontHeight = (byte) smallHeight;
    ItemScreen.labelFontHeight = Config.labelFontHeight = (byte) labelHeight;
    ItemScreen.largeFontHeight = (byte) largeHeight;
    ItemScreen.screenWidthUnit = Config.screenWidthUnit = 3 * scale;
    ItemScreen.screenHeightUnit = 3 * scale;
    // The row is the font height plus 8, at least 20 per scale step. A 16 px font at scale 1 gives
    // 24; a 10 px font gives 20.
    ItemScreen.lineHeight = fontHeight + 8 > 20 * scale ? fontHeight + 8 : 20 * scale;

    // The same rule for the bar. A 14 px label at scale 2 gives 40, since 22 is below 40.
    int bar = labelHeight + 8 > 20 * scale ? labelHeight + 8 : 20 * scale;
    softKeyHeight = softkeyBarHeight = softKeyBarHeight = bottomHeight = bottomMargin = bottomBarHeight
        = playBottom = inset = bar;
    topBarHeight = TitleBar.height = smallHeight + 6;

    Spot area = softKeyAreas[0];
    area.x = 0;
    // The soft-key bar spans the full width at the bottom.
    area.y = area.top = h - bar;
    area.width = w;
    area.height = bar;
    versionPos.x = w - 3;
    // The version text sits above the bar. With h 320, bar 22 and small 14, y is 320 - 22 - 14 - 2
    // = 282.
    versionPos.y = h - bar - smallHeight - 2;
    versionPos.anchor = 1;
    messageX = centerX;
    messageY = h / 3;
    // The painter re-lays out with the new sizes.
    if (painter != null) {
      painter.layout();
    }
  }

  private static int height(TextRenderer f, int fallback) {
    if (f == null) {
      return fallback;
    }
    int h = f.getLineHeight();
    // A height of 0 or less falls back.
    return h > 0 ? h : fallback;
  }

  /** Creates the fonts (BitmapFont, the TextRenderer) and the one painter (UiPainter, the UiRenderer). */
  private static void initRenderers() {
    int dark = 0x203818;
    // Several names share one font object, so there is one object per style and colour.
    font = new BitmapFont(Font.STYLE_PLAIN, Font.SIZE_MEDIUM, dark);
    smallFont = textFont = textUtil = wrapFont = measure = bodyFont = listFont = infoFont
        = new BitmapFont(Font.STYLE_PLAIN, Font.SIZE_SMALL, dark);
    labelFont = altFont = new BitmapFont(Font.STYLE_BOLD, Font.SIZE_SMALL, dark);
    titleFont = headerFont = new BitmapFont(Font.STYLE_BOLD, Font.SIZE_MEDIUM, dark);
    largeFont = new BitmapFont(Font.STYLE_BOLD, Font.SIZE_LARGE, dark);
    timerFont = new BitmapFont(Font.STYLE_BOLD, Font.SIZE_MEDIUM, 0xFFFFFF);
    nameFont = textRenderer = new BitmapFont(Font.STYLE_PLAIN, Font.SIZE_SMALL, 0xFFFFFF);
    numberFont = messageFont = new BitmapFont(Font.STYLE_BOLD, Font.SIZE_MEDIUM, 0xFFFFFF);
    highlightFont = new BitmapFont(Font.STYLE_BOLD, Font.SIZE_MEDIUM, 0xFFFF40);
    // One painter object under every renderer name.
    painter = ui = panelRenderer = frameRenderer = panelFrame = theme = overlayLayer = scene = new UiPainter();
    cursor = new Card();
  }

  /** Re-lays out after a size change (ScrollableMenu calls it when refreshPending). */
  public static void refresh() {
    // The flag is cleared before the re-layout that answers it.
    refreshPending = false;
    if (canvas != null) {
      canvas.refreshLayout();
    }
  }

  public static void repaintScreen() {
    if (canvas != null) {
      canvas.repaint();
    }
  }

  public static void refreshScreen() {
    repaintScreen();
  }

  /** Paints now (the frame thread waits until it is on the screen). */
  public static void flushDisplay() {
    if (canvas != null) {
      canvas.repaint();
      // serviceRepaints returns only after the paint has run.
      canvas.serviceRepaints();
    }
  }

  // ================================================================= events -> key and pointer state

  /** The key index of a key code: digits are their own index, soft keys 12/13, else the game action. */
  public static int keyIndex(int keyCode) {
    // Character codes '0'..'9' (48..57) map to 0..9, '*' (42) to 10 and '#' (35) to 11.
    if (keyCode >= 48 && keyCode <= 57) {
      return keyCode - 48;
    }
    if (keyCode == 42) {
      return 10;
    }
    if (keyCode == 35) {
      return 11;
    }
    // Soft keys are matched by their known codes before getGameAction can map them.
    if (keyCode == -6 || keyCode == -21 || keyCode == 21) {
      return KEY_LEFT_SOFT;
    }
    if (keyCode == -7 || keyCode == -22 || keyCode == 22) {
      return KEY_RIGHT_SOFT;
    }
    int action = 0;
    try {
      if (canvas != null) {
        action = canvas.getGameAction(keyCode);
      }
    } catch (IllegalArgumentException e) {
      // getGameAction throws for a code that is not a key; it is treated as no action.
      action = 0;
    }
    switch (action) {
    case UP:
      return 2;
    case DOWN:
      return 8;
    case LEFT:
      return 4;
    case RIGHT:
      return 6;
    case FIRE:
      return 5;
    // -1 means a key with no index; its raw code still reaches onKeyUp.
    default:
      return -1;
    }
  }

  protected void keyPressed(int keyCode) {
    int index = keyIndex(keyCode);
    synchronized (inputLock) {
      if (index >= 0) {
        // pendingKeys keeps a press even if the key is released before the frame; downKeys follows
        // the held state.
        pendingKeys[index] = true;
        downKeys[index] = true;
      }
      // Every raw code is queued, whether it has an index or not.
      pendingCodes.addElement(new Integer(keyCode));
    }
  }

  protected void keyRepeated(int keyCode) {
    int index = keyIndex(keyCode);
    // A repeat presses the key again, but soft keys do not repeat, so holding one fires its
    // command once.
    if (index >= 0 && index != KEY_LEFT_SOFT && index != KEY_RIGHT_SOFT) {
      synchronized (inputLock) {
        pendingKeys[index] = true;
      }
    }
  }

  protected void keyReleased(int keyCode) {
    int index = keyIndex(keyCode);
    if (index >= 0) {
      synchronized (inputLock) {
        // A release clears only the held state; a pending press still reaches the next frame.
        downKeys[index] = false;
      }
    }
  }

  protected void pointerPressed(int x, int y) {
    synchronized (inputLock) {
      pendingPress = true;
      touching = true;
      // The start point is kept for the drag distances.
      pendingX = pendingStartX = x;
      pendingY = pendingStartY = y;
    }
  }

  protected void pointerDragged(int x, int y) {
    synchronized (inputLock) {
      pendingX = x;
      pendingY = y;
    }
  }

  protected void pointerReleased(int x, int y) {
    synchronized (inputLock) {
      pendingRelease = true;
      touching = false;
      pendingX = x;
      pendingY = y;
    }
  }

  /**
   * Takes what the events left since the last frame into this frame's state. A press and its
   * release that came between two frames reach the screens in two frames, press first.
   * Returns the raw key codes pressed, for the screens' onKeyUp hook.
   */
  private static Vector latchInput() {
    Vector codes;
    synchronized (inputLock) {
      for (int i = 0; i < KEY_COUNT; ++i) {
        if (pendingKeys[i]) {
          keys[i] = true;
        }
        // Held if down now or pressed since the last frame, so a quick tap counts as held for one
        // frame.
        keyStates[i] = downKeys[i] || pendingKeys[i];
        pendingKeys[i] = false;
      }
      codes = pendingCodes;
      // Swapped for a new vector, so codes arriving after this go to the next frame.
      pendingCodes = new Vector();

      boolean pressedNow = false;
      if (pendingPress) {
        pendingPress = false;
        pressedNow = true;
        setPressed(true);
        pointerStartX = touchStartX = pendingStartX;
        pointerStartY = pendingStartY;
      }
      pointerX = touchX = pendingX;
      pointerY = touchY = pendingY;
      // A release that arrived with a press in the same gap stays pending until the next frame.
      if (pendingRelease && !pressedNow) {
        pendingRelease = false;
        setReleased(true);
      }
      // Held while touching or while a release waits, but never on the frame the release is
      // reported.
      setHeld((touching || pendingRelease) && !pointerReleased);
    }
    return codes;
  }

  private static void setPressed(boolean pressed) {
    // Every name of the flag is set together; readers use different names.
    pointerPressed = pointerDown = pressed;
  }

  private static void setReleased(boolean up) {
    pointerReleased = pointerUp = released = up;
  }

  private static void setHeld(boolean held) {
    pointerDragged = pointerHeld = pointerMoved = isDragging = dragging = held;
  }

  /** Ends the frame's pressed and released flags. */
  private static void clearFrameInput() {
    for (int i = 0; i < KEY_COUNT; ++i) {
      keys[i] = false;
    }
    setPressed(false);
    setReleased(false);
  }

  /** Forgets the pressed keys and the pointer's press/release of this frame (an item was fired). */
  public static void clearInput() {
    clearFrameInput();
  }

  /** The pointer's press or release was used. */
  public static void consumeTouch() {
    setPressed(false);
    setReleased(false);
  }

  public static boolean isKeyPressed(int key) {
    // Out-of-range indices, -1 included, read as not pressed.
    return key >= 0 && key < KEY_COUNT && keys[key];
  }

  public static boolean isKeyDown(int key) {
    return isKeyPressed(key);
  }

  /**
   * Answers pressed this frame, like isKeyPressed, not the keyHeld array of the same name.
   */
  public static boolean keyHeld(int key) {
    return isKeyPressed(key);
  }

  public static boolean isTouchScreen() {
    return touchLevel > 0;
  }

  // pointer position tests (x, y, w, h): one test under several names

  public static boolean isPointerInRect(int x, int y, int w, int h) {
    // Half-open: x is inside, x + w is not; the same for y.
    return pointerX >= x && pointerX < x + w && pointerY >= y && pointerY < y + h;
  }

  public static boolean pointerInRect(int x, int y, int w, int h) {
    return isPointerInRect(x, y, w, h);
  }

  public static boolean pointerIn(int x, int y, int w, int h) {
    return isPointerInRect(x, y, w, h);
  }

  public static boolean hitTest(int x, int y, int w, int h) {
    return isPointerInRect(x, y, w, h);
  }

  public static boolean pointerInside(int x, int y, int w, int h) {
    return isPointerInRect(x, y, w, h);
  }

  public static boolean inRect(int x, int y, int w, int h) {
    return isPointerInRect(x, y, w, h);
  }

  public static boolean hitRect(int x, int y, int w, int h) {
    return isPointerInRect(x, y, w, h);
  }

  public static boolean touchedIn(int x, int y, int w, int h) {
    return isPointerInRect(x, y, w, h);
  }

  public static boolean releasedIn(int x, int y, int w, int h) {
    // Tests the current position only, not whether a release happened.
    return isPointerInRect(x, y, w, h);
  }

  // drag distance since the press: positive when the pointer moved up (vertical) / left (horizontal)

  public static int dragOffset() {
    // A press at y 200 with the pointer now at 150 gives 50.
    return pointerStartY - pointerY;
  }

  public static int dragDelta() {
    return dragOffset();
  }

  public static int getDragDelta() {
    return dragOffset();
  }

  public static int dragOffsetY() {
    return dragOffset();
  }

  public static int dragDeltaY() {
    return dragOffset();
  }

  public static int getDragY() {
    return dragOffset();
  }

  public static int dragY() {
    return dragOffset();
  }

  public static int dragDistance() {
    return dragOffset();
  }

  public static int dragX() {
    return pointerStartX - pointerX;
  }

  public static int dragDeltaX() {
    return dragX();
  }

  public static int getDragX() {
    return dragX();
  }

  /** Seconds (ItemPopup's idle timeout counts 30 of them). */
  public static long currentTime() {
    // Whole seconds since the epoch.
    return System.currentTimeMillis() / 1000L;
  }

  // ================================================================= screens and overlays

  /** Called by GameScreen.show() before it becomes the current screen: keeps the way back. */
  public static void prepareScreenSwitch() {
    // Going back never pushes. The current screen moves to the end of the history, so it appears
    // only once.
    if (!goingBack && currentScreen != null) {
      history.removeElement(currentScreen);
      history.addElement(currentScreen);
      // The cap of 10 drops the oldest.
      if (history.size() > 10) {
        history.removeElementAt(0);
      }
    }
    // A screen switch ends any wait, removes the loading popup and drops this frame's input, so
    // the new screen does not act on it.
    waiting = false;
    if (loadingPopup != null && activePopup == loadingPopup) {
      activePopup = null;
    }
    clearInput();
  }

  /** Shows the screen before the current one; false when there is none. */
  private static boolean showPrevious() {
    while (history.size() > 0) {
      GameScreen previous = (GameScreen) history.lastElement();
      history.removeElementAt(history.size() - 1);
      // Entries equal to the current screen are skipped and dropped.
      if (previous != currentScreen) {
        goingBack = true;
        try {
          // goingBack is reset even if show throws.
          previous.show();
        } finally {
          goingBack = false;
        }
        return true;
      }
    }
    return false;
  }

  /** The topmost open overlay, or null. */
  public static ItemScreen topOverlay() {
    if (dialog != null) {
      return dialog;
    }
    if (activePopup != null) {
      return activePopup;
    }
    if (activeDialog != null) {
      return activeDialog;
    }
    return activeList;
  }

  /** Empties the slot that holds this overlay. */
  private static void close(ItemScreen overlay) {
    if (overlay == null) {
      return;
    }
    if (dialog == overlay) {
      dialog = null;
    }
    if (activePopup == overlay) {
      activePopup = null;
      // Closing the loading popup by any route ends the wait.
      if (overlay == loadingPopup) {
        waiting = false;
      }
    }
    if (activeDialog == overlay) {
      activeDialog = null;
    }
    if (activeList == overlay) {
      activeList = null;
    }
  }

  /** Closes the topmost overlay; with none open, goes back to the previous screen. */
  public static void popScreen() {
    ItemScreen top = topOverlay();
    if (top != null) {
      close(top);
    } else {
      showPrevious();
    }
    // Input is cleared so the key that closed does not act on what is now on top.
    clearInput();
  }

  /** Closes the topmost overlay only (none open: nothing happens). */
  public static void closeDialog() {
    close(topOverlay());
    clearInput();
  }

  /** Closes every overlay. */
  public static void closeDialogs() {
    dialog = null;
    activePopup = null;
    activeDialog = null;
    activeList = null;
    waiting = false;
    clearInput();
  }

  /** Leaves the game (MenuScreen's Leave): asks Strings.confirmLeave, then logs out to the server list. */
  public static void leaveGame() {
    new OpenOptionsAction().execute();
  }

  /** Paints the open overlays over the screen, bottom to top (once a paint). */
  public static void paintOverlays(Graphics g) {
    if (overlaysPainted) {
      return;
    }
    overlaysPainted = true;
    // Bottom to top, the reverse of topOverlay's order.
    ItemScreen[] slots = new ItemScreen[] { activeList, activeDialog, activePopup, dialog };
    for (int i = 0; i < slots.length; ++i) {
      if (slots[i] != null) {
        prepareGraphics(g);
        slots[i].paint(g);
      }
    }
    if (ScreenEffect.active) {
      prepareGraphics(g);
      ScreenEffect.paint(g);
    }
    prepareGraphics(g);
    // While the wait popup is on top, the soft-key bar shows only its Back.
    if (loadingPopup != null && topOverlay() == loadingPopup) {
      painter.drawSoftKeys(g, null, null, stopWaiting);
    }
  }

  public static void paintOverlay(Graphics g) {
    paintOverlays(g);
  }

  // ---------------------------------------------------------------- dialog calls

  /** A message dialog with OK (the command, sent to the handler) and Close. */
  private static MessageDialog openMessage(String text, int command, ItemScreen handler) {
    ItemScreen top = topOverlay();
    // OK goes to the given handler, else to the open overlay, else to the screen.
    keyHandler = handler != null ? handler : (top != null ? top : currentScreen);
    hideLoading();
    MessageDialog box = new MessageDialog();
    box.show(text, command, 0);
    dialog = box;
    clearInput();
    return box;
  }

  /** A message dialog whose OK runs the action and then closes it. */
  private static MessageDialog openAction(String text, Action action) {
    if (action == null) {
      // Without an action it is a plain OK message with command 120, as showNotice gives.
      return openMessage(text, 120, null);
    }
    hideLoading();
    keyHandler = currentScreen;
    MessageDialog box = new MessageDialog();
    // CloseAfter closes this box once the action has run.
    box.showWithAction(text, new CloseAfter(box, action), 0);
    dialog = box;
    clearInput();
    return box;
  }

  /** Back on "Please wait": the wait ends, and a connect that has not logged in is dropped (Target.cancel). */
  private static final MenuItem stopWaiting = new MenuItem(Strings.back, new Action() {
    public void execute() {
      hideLoading();
      // Back also cancels a connect that is still pending.
      Target.getInstance().cancel();
    }
  });

  /** "Please wait" with this text: the popup stays until hideLoading (or a screen or message replaces it). */
  public static void showMessage(String text) {
    if (loadingPopup == null) {
      loadingPopup = new ItemPopup();
    }
    // One loading popup is reused; a new text replaces the old one.
    loadingPopup.open(text, null, null);
    loadingPopup.rightItem = stopWaiting;
    // Activated only once ItemPopup's font exists.
    if (ItemPopup.font != null) {
      loadingPopup.setActive(true);
    }
    activePopup = loadingPopup;
    waiting = true;
  }

  /** A message whose OK sends the command to the current screen. */
  public static void showMessage(String text, int command) {
    openMessage(text, command, currentScreen);
  }

  /** A message whose OK sends the command to the handler. */
  public static void showMessage(String text, int command, ItemScreen handler) {
    openMessage(text, command, handler);
  }

  /** A message whose OK sends the command to the handler (or to the overlay that asked). */
  public static void dispatch(String text, int command, ItemScreen handler) {
    openMessage(text, command, handler);
  }

  /** A floating text at (x, y) (MatchBoard's combo and results). */
  public static void showMessage(String text, int x, int y, int style, int delay) {
    showText(text, x, y, style, delay);
  }

  public static void showText(String text, int x, int y, int style, int delay) {
    floatingTexts.addElement(new FloatingText(x, y, text, style, delay));
  }

  public static void showImage(int value, int x, int y, Image icon, int delay) {
    floatingTexts.addElement(new FloatingText(x, y, value, icon, delay, -1));
  }

  /** A notice that closes with OK. */
  public static void showNotice(String text) {
    openMessage(text, 120, null);
  }

  /** A notice whose OK runs the action. */
  public static void showNotice(String text, Action action) {
    openAction(text, action);
  }

  public static void showAlert(String text, Action action) {
    openAction(text, action);
  }

  /** A question: OK runs the action, Close does nothing. */
  public static void showConfirm(String text, Action action) {
    openAction(text, action);
  }

  public static void showPrompt(String text, Action action) {
    openAction(text, action);
  }

  public static void showDialog(String text, Action action) {
    openAction(text, action);
  }

  /** A titled popup of choices (MenuItems): left/right choose, fire or a tap runs one and closes it. */
  public static void showOptions(String title, Vector options) {
    if (options == null || options.size() == 0) {
      // With no options, the title is shown as a notice.
      showNotice(title);
      return;
    }
    ItemPopup popup = new ItemPopup();
    for (int i = 0; i < options.size(); ++i) {
      MenuItem item = (MenuItem) options.elementAt(i);
      if (item.action != null) {
        // The MenuItems are changed in place, so each choice closes this popup after running.
        item.action = new CloseAfter(popup, item.action);
      }
    }
    hideLoading();
    // The first option starts selected.
    popup.open(title, (MenuItem) options.elementAt(0), options);
    activePopup = popup;
    clearInput();
  }

  public static void showLoading() {
    showMessage(statusText != null ? statusText : Strings.pleaseWait);
    // A status text serves one wait only.
    statusText = null;
  }

  public static void hideLoading() {
    waiting = false;
    if (loadingPopup != null && activePopup == loadingPopup) {
      activePopup = null;
    }
  }

  public static void setStatus(String text) {
    statusText = text;
  }

  public static void showStatus() {
    showLoading();
  }

  // ================================================================= painting helpers

  /** Resets translation and clip to the whole canvas. */
  public static void prepareGraphics(Graphics g) {
    // Translating by the negated offset returns to the origin.
    g.translate(-g.getTranslateX(), -g.getTranslateY());
    g.setClip(0, 0, width, height);
  }

  public static void beginPaint(Graphics g) {
    prepareGraphics(g);
  }

  public static void resetClip(Graphics g) {
    prepareGraphics(g);
  }

  public static void clearScreen(Graphics g) {
    prepareGraphics(g);
    g.setColor(0);
    g.fillRect(0, 0, width, height);
  }

  public static void paintBackground(Graphics g) {
    clearScreen(g);
  }

  /** Dims what is drawn under a modal popup. */
  public static void drawBackdrop(Graphics g) {
    prepareGraphics(g);
    int[] row = new int[width];
    for (int i = 0; i < row.length; ++i) {
      // Black at half alpha (0x80). With scanlength 0, drawRGB reuses this one row for every line
      // of the screen.
      row[i] = 0x80000000;
    }
    g.drawRGB(row, 0, 0, 0, 0, width, height, true);
  }

  /** The status line at the top (the text given to setStatus), unless hidden. */
  public static void drawHud(Graphics g) {
    prepareGraphics(g);
    if (Hud.visible && statusText != null && smallFont != null) {
      // Drawn only with a status text set, the HUD visible and the small font ready.
      smallFont.drawText(g, statusText, centerX, 2, 2);
    }
  }

  public static void paintHud(Graphics g) {
    drawHud(g);
  }

  // ================================================================= text helpers

  /** 1234567 -> "1.234.567". */
  public static String formatNumber(long value) {
    String digits = String.valueOf(value < 0 ? -value : value);
    StringBuffer out = new StringBuffer();
    for (int i = 0; i < digits.length(); ++i) {
      // A dot goes before each group of three digits counted from the right. 1234567 has 7 digits,
      // so dots go before indices 1 and 4.
      if (i > 0 && (digits.length() - i) % 3 == 0) {
        out.append('.');
      }
      out.append(digits.charAt(i));
    }
    return value < 0 ? "-" + out.toString() : out.toString();
  }

  public static String formatValue(long value) {
    return formatNumber(value);
  }

  /** A map position: "(x, y)", or "x:y" in the short form. */
  public static String formatPosition(int x, int y, boolean shortForm) {
    return shortForm ? x + ":" + y : "(" + x + ", " + y + ")";
  }

  /** Two values of a stat: "a/b", or "a - b" in the long form. */
  public static String formatStats(int a, int b, boolean longForm) {
    return longForm ? a + " - " + b : a + "/" + b;
  }

  public static String buildText(String prefix, int number) {
    return prefix + number;
  }
}
