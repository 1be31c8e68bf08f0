import javax.microedition.lcdui.Graphics;

public class ItemScreen {

  public static int scale = 1;

  public static int screenWidthUnit;

  public static int screenHeightUnit;

  public MenuItem leftItem;

  public MenuItem middleItem;

  public MenuItem rightItem;

  public static byte softKeyLeft;

  public static byte fontSize;

  public static byte fontStyle;

  public static byte gameMode;

  public boolean focused;

  public static boolean menuWasOpen = false;

  public void setupCommands() {
  }

  public void onKeyUp(int key) {
  }

  public void paint(Graphics graphics) {
    GameCanvas.prepareGraphics(graphics);
    GameCanvas.painter.drawSoftKeys(graphics, this.leftItem, this.middleItem, this.rightItem);
  }

  public void onItemCommand(int command, int argument) {
  }

  public void onKeyDown(int key) {
  }

  public void onCommand(int command, int argument) {
  }

  private void triggerSoftKey(MenuItem item) {
    if(item != null) {
      GameCanvas.pointerPressed = false;
      GameCanvas.pointerReleased = false;
      GameCanvas.clearInput();
      this.execute(item);
    }

  }

  public void update() {
  }

  public void handleInput() {
    if(GameCanvas.pointerReleased) {
      if(GameCanvas.releasedIn(0, GameCanvas.softKeyAreas[0].top, GameCanvas.width - 1, GameCanvas.softKeyHeight)) {
        switch(GameCanvas.painter.hitSoftKey()) {
        case 0:
          if(GameCanvas.touchLevel == 0) {
            this.triggerSoftKey(this.leftItem);
          }
          break;
        case 1:
          if(GameCanvas.touchLevel == 0) {
            this.triggerSoftKey(this.middleItem);
          }
          break;
        case 2:
          if(GameCanvas.touchLevel == 0) {
            this.triggerSoftKey(this.rightItem);
          }
        }
      }

      if(GameCanvas.isTouchScreen()) {
        if(GameCanvas.pointerIn(0, 0, 50 * scale, 50 * scale)) {
          if(!Settings.fullScreen) {
            if(Hud.visible) {
              menuWasOpen = true;
              Hud.visible = false;
            }
          } else if(menuWasOpen) {
            Hud.visible = true;
          }

          Settings.fullScreen = !Settings.fullScreen;
          GameCanvas.canvas.sizeChanged(0, 0);
          GameCanvas.pointerReleased = false;
        }

        if(GameMidlet.platform == 9 && GameCanvas.pointerIn(50, 0, 50 * scale, 50 * scale)) {
          if(!Settings.fullScreen) {
            Settings.fullScreen = true;
            Settings.getInstance().values[4] = 1;
            GameCanvas.canvas.refreshLayout();
            GameCanvas.touchPad.visible = true;
            if(GameCanvas.currentScreen == WorldScreen.getInstance()) {
              VirtualPad.getInstance().target = WorldScreen.getInstance();
              VirtualPad.active = true;
            }
          } else {
            Settings.fullScreen = false;
            Settings.getInstance().values[4] = 0;
            GameCanvas.canvas.refreshLayout();
            if(GameCanvas.currentScreen == WorldScreen.getInstance()) {
              VirtualPad.active = false;
            }
          }

          GameCanvas.pointerReleased = false;
        }
      }
    }

    if(GameCanvas.isKeyPressed(5)) {
      if(this.middleItem != null) {
        GameCanvas.clearInput();
        this.execute(this.middleItem);
      } else if(GameCanvas.focusedScreen == this) {
        this.execute(this.leftItem);
      }
    } else if(GameCanvas.isKeyPressed(12)) {
      this.execute(this.leftItem);
    } else if(GameCanvas.hasTouchKeys) {
      if(GameCanvas.isKeyPressed(13) || GameCanvas.keyStates[13]) {
        GameCanvas.keyStates[13] = false;
        this.execute(this.rightItem);
      }
    } else if(GameCanvas.isKeyPressed(13)) {
      this.execute(this.rightItem);
    }

  }

  public final void execute(MenuItem item) {
    if(item != null) {
      if(item.action != null) {
        item.action.run();
      } else if(item.handler != null) {
        item.handler.handle(item.command);
      } else if(VirtualPad.active) {
        VirtualPad.getInstance().onCommand(item.command, item.argument);
      } else {
        this.onCommand(item.command, item.argument);
      }

    }
  }

}
