/*
 * Base screen that owns three soft-key MenuItems and layout metrics shared statically with
 * Display2. handleInput maps taps on the soft-key strip and the fire and soft keys to those items.
 * execute dispatches an item to the first of these that applies: its action, its handler, the
 * active VirtualPad, or this screen's onCommand. On touch screens, taps in the top-left corners
 * toggle full-screen mode. Subclasses override the empty hooks and call super.handleInput and
 * super.paint.
 */
import javax.microedition.lcdui.Graphics;

public class ItemScreen {

  /**
   * Multiplier applied to touch regions; for example, the full-screen corner is a square of
   * 50*scale pixels.
   */
  public static int scale = 1;

  public static int screenWidthUnit;

  public static int screenHeightUnit;

  /** Row height of lists and menus (ItemPopup, ScrollableMenu, StageScreen), set by Display2's layout. */
  public static int lineHeight;

  public MenuItem leftItem;

  public MenuItem middleItem;

  public MenuItem rightItem;

  /** Heights of the small, large, main and label fonts, set by Display2's layout. */
  public static byte smallFontHeight;

  public static byte largeFontHeight;

  public static byte mainFontHeight;

  public static byte labelFontHeight;

  public boolean focused;

  /**
   * Records that the HUD was visible when full screen was entered, so leaving full screen can show
   * it again.
   */
  public static boolean menuWasOpen = false;

  public void setupCommands() {
  }

  public void onKeyUp(int key) {
  }

  public void paint(Graphics graphics) {
    Display2.prepareGraphics(graphics);
    Display2.painter.drawSoftKeys(graphics, this.leftItem, this.middleItem, this.rightItem);
  }

  public void onItemCommand(int command, int argument) {
  }

  public void onKeyDown(int key) {
  }

  public void onCommand(int command, int argument) {
  }

  /**
   * Clears the pointer flags and the input state before executing, so the press that triggered the
   * item is not seen again by later input checks.
   */
  private void triggerSoftKey(MenuItem item) {
    if(item != null) {
      Display2.pointerPressed = false;
      Display2.pointerReleased = false;
      Display2.clearInput();
      this.execute(item);
    }

  }

  public void update() {
  }

  public void handleInput() {
    if(Display2.pointerReleased) {
      // A tap inside the soft-key strip counts only when touchLevel is 0. hitSoftKey's result 0, 1
      // or 2 selects the left, middle or right item.
      if(Display2.releasedIn(0, Display2.softKeyAreas[0].top, Display2.width - 1, Display2.softKeyHeight)) {
        switch(Display2.painter.hitSoftKey()) {
        case 0:
          if(Display2.touchLevel == 0) {
            this.triggerSoftKey(this.leftItem);
          }
          break;
        case 1:
          if(Display2.touchLevel == 0) {
            this.triggerSoftKey(this.middleItem);
          }
          break;
        case 2:
          if(Display2.touchLevel == 0) {
            this.triggerSoftKey(this.rightItem);
          }
        }
      }

      if(Display2.isTouchScreen()) {
        // A tap in the top-left square toggles full screen. Entering hides a visible HUD, and
        // leaving restores it only if it was hidden that way. sizeChanged re-lays out the canvas,
        // and the release is consumed so it triggers nothing else.
        if(Display2.pointerIn(0, 0, 50 * scale, 50 * scale)) {
          if(!Settings.fullScreen) {
            if(Hud.visible) {
              menuWasOpen = true;
              Hud.visible = false;
            }
          } else if(menuWasOpen) {
            Hud.visible = true;
          }

          Settings.fullScreen = !Settings.fullScreen;
          Display2.canvas.sizeChanged(0, 0);
          Display2.pointerReleased = false;
        }

        // On platform 9, the square to the right of that one also toggles full screen. It stores 1
        // or 0 in settings slot 4 and refreshes the layout. In WorldScreen it also switches the
        // VirtualPad, and on entering it points the pad at the world.
        if(GameMidlet.platform == 9 && Display2.pointerIn(50 * scale, 0, 50 * scale, 50 * scale)) {
          if(!Settings.fullScreen) {
            Settings.fullScreen = true;
            Settings.getInstance().values[4] = 1;
            Display2.canvas.refreshLayout();
            Display2.touchPad.visible = true;
            if(Display2.currentScreen == WorldScreen.getInstance()) {
              VirtualPad.getInstance().target = WorldScreen.getInstance();
              VirtualPad.active = true;
            }
          } else {
            Settings.fullScreen = false;
            Settings.getInstance().values[4] = 0;
            Display2.canvas.refreshLayout();
            if(Display2.currentScreen == WorldScreen.getInstance()) {
              VirtualPad.active = false;
            }
          }

          Display2.pointerReleased = false;
        }
      }
    }

    // Key 5 runs the middle item, or the left item when there is no middle item and this screen
    // has focus. Key 12 runs the left item and key 13 the right item. With touch keys, a latched
    // keyStates[13] also counts and is cleared so it fires once.
    if(Display2.isKeyPressed(5)) {
      if(this.middleItem != null) {
        Display2.clearInput();
        this.execute(this.middleItem);
      } else if(Display2.focusedScreen == this) {
        this.execute(this.leftItem);
      }
    } else if(Display2.isKeyPressed(12)) {
      this.execute(this.leftItem);
    } else if(Display2.hasTouchKeys) {
      if(Display2.isKeyPressed(13) || Display2.keyStates[13]) {
        Display2.keyStates[13] = false;
        this.execute(this.rightItem);
      }
    } else if(Display2.isKeyPressed(13)) {
      this.execute(this.rightItem);
    }

  }

  /**
   * The order of precedence matters. An item with an action never reaches onCommand, and while the
   * VirtualPad is active, commands without an action or handler go to the pad instead of this
   * screen.
   */
  public final void execute(MenuItem item) {
    if(item != null) {
      if(item.action != null) {
        item.action.execute();
      } else if(item.handler != null) {
        item.handler.onKeyDown(item.command);
      } else if(VirtualPad.active) {
        VirtualPad.getInstance().onCommand(item.command, item.argument);
      } else {
        this.onCommand(item.command, item.argument);
      }

    }
  }

}
