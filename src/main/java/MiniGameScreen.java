/*
 * Runs a line-casting mini game for the local player on top of GameActions, and also shows the
 * lines of other fighters kept in GameActions.ropes. Touches and soft keys send requests through
 * Stats, and calls such as addRope, startSequence, onHooked, removeRope, spawnRope and sendResult
 * create, launch, hook and drop Rope objects. While a line is launched but not yet hooked, the
 * player enters one direction key per prompt image before a timeout runs out, and the completed
 * input sequence is sent back through Stats. The soft keys live in leftCommand and rightCommand,
 * and update copies them to the base screen each frame.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MiniGameScreen extends GameScreen {
   /**
    * Created lazily by getInstance; Rope.paint reaches bannerImage and cursorSprite through
    * getInstance, so the first paint of any line creates this screen if nothing else has yet.
    */
   private static MiniGameScreen instance;
   /**
    * The three soft-key items built in the constructor carry the numbers 0, 1 and 2 that onEvent
    * switches on: normalState is the cast key, hookState the pull key and shootState the cancel
    * key.
    */
   private MenuItem normalState;
   private MenuItem shootState;
   private MenuItem hookState;
   public Image bannerImage;
   public SpriteSheet cursorSprite;
   /**
    * The local player's line; addRope replaces it for the local player, and finishTurn takes it
    * out of GameActions.ropes.
    */
   private Rope rope = new Rope();
   /**
    * Position of the input prompt, set in startSequence from the line's second-to-last draw point,
    * 30 pixels higher.
    */
   private int targetX;
   private int targetY;
   /**
    * One prompt image and one recorded code per expected input. Both arrays are sized from
    * frameData in startSequence, and frameIndex is the next slot to fill.
    */
   private Image[] frames;
   private int frameIndex = 0;
   private byte[] inputSequence;
   /**
    * inputTimeout is compared with the milliseconds since lastInputTime. A value of -1 makes every
    * tick record an empty input, because any elapsed time exceeds -1, and it also hides the
    * prompt.
    */
   private long lastInputTime;
   private short inputTimeout;
   /**
    * Ticks left before tick turns the local player back to anchor 1 after an input has put them in
    * pose 2.
    */
   private int hookDelay;
   /**
    * Recomputed from the screen size and map width on each onTouch.
    */
   private int cameraX;
   private int groundY;

   /**
    * The first call also runs the constructor, which loads the mini-game images.
    */
   public static MiniGameScreen getInstance() {
      return instance == null ? (instance = new MiniGameScreen()) : instance;
   }

   /**
    * Handles the soft-key numbers 0 (cast), 1 (pull) and 2 (cancel).
    */
   public final void onEvent(int actionType, int data) {
      switch(actionType) {
      case 0:
          // Cast resumes GameActions only when the player is in neither line pose 2 nor 13, then
          // sends message 82 and clears the left key until removeRope or onLoaded sets it again.
          if (GameMidlet.localPlayer.action != 2 && GameMidlet.localPlayer.action != 13) {
              GameActions.getInstance().resume();
          }

          Display2.showLoading();
          Stats stats;
          (stats = Stats.getInstance()).beginMessage((byte)82);
          stats.sendMessage();
          leftCommand = null;
          return;
      case 1:
         Display2.showLoading();
         Stats.getInstance().sendAction();
         return;
      case 2:
         // Cancel restores the player's position and drops the local line first, and then sends
         // the same action as pull.
         this.finishTurn();
         Stats.getInstance().sendAction();
      default:
      }
   }

   /**
    * Starts with the cast key on the left. The banner image and a 14 by 14 cursor sprite, scaled
    * by IconScale.factor, are read from the mini-game pack, and dispose is called once both are
    * loaded.
    */
   public MiniGameScreen() {
      this.normalState = new MenuItem(Strings.castLabel, 0);
      this.hookState = new MenuItem(Strings.pullLabel, 1);
      this.shootState = new MenuItem(Strings.cancelLabel, 2);
      this.leftCommand = this.normalState;
      ResourceLoader.init(Strings.miniGamePack);
      this.bannerImage = ResourceLoader.loadImage("cucphao");
      this.cursorSprite = SpriteSheet.load("ca", 14 * IconScale.factor, 14 * IconScale.factor);
      ResourceLoader.dispose();
   }

   /**
    * Resets the player's pose and shifts them 18 pixels left when facing is 0 (right otherwise)
    * and 10 pixels up. It then scrolls to a tenth of the screen width, removes the local line and
    * resumes GameActions. Both the cancel key and onAction(0) use it.
    */
   private void finishTurn() {
      GameMidlet.localPlayer.resetPose();
      if(GameMidlet.localPlayer.facing == 0) {
         GameMidlet.localPlayer.x -= 18;
      } else {
         GameMidlet.localPlayer.x += 18;
      }

      GameMidlet.localPlayer.y -= 10;
      Renderer.scrollTo(Display2.width / 10);
      GameActions.ropes.removeElement(this.rope);
      GameActions.getInstance().resume();
   }

   /**
    * groundY is three quarters of the screen height, but at most height - 70*factor: a height of
    * 200 at factor 1 gives 150, which is capped to 130.
    */
   public final boolean onTouch(int x, int y) {
      this.groundY = Display2.height - Display2.height / 4;
      if(this.groundY > Display2.height - 70 * IconScale.factor) {
         this.groundY = Display2.height - 70 * IconScale.factor;
      }

      // cameraX is at least 60, or the left margin of a centred map of columns*24 pixels plus
      // 50*factor if that is larger. Width 240 with 12 columns gives (240-288)/2+50 = 26, so 60
      // stays.
      this.cameraX = 60;
      if(this.cameraX < (Display2.width - GameMap.columns * 24) / 2 + 50 * IconScale.factor) {
         this.cameraX = (Display2.width - GameMap.columns * 24) / 2 + 50 * IconScale.factor;
      }

      this.frameIndex = 0;
      int segment = GameMap.cellIndex(x, y);
      // When the tile after the touched cell is 100, 16 or 13, the player faces 0 and cameraX is
      // mirrored to the other side of the screen.
      if(GameMap.tiles[segment + 1] == 100 || GameMap.tiles[segment + 1] == 16 || GameMap.tiles[segment + 1] == 13) {
         GameMidlet.localPlayer.facing = 0;
         this.cameraX = Display2.width - this.cameraX;
      } else {
         GameMidlet.localPlayer.facing = Actor.defaultFacing;
      }

      // After placing the player, sends message 86 and puts the cancel key on the right.
      GameMidlet.localPlayer.moveTo(x, y);
      Display2.showLoading();
      Stats stats;
      (stats = Stats.getInstance()).beginMessage((byte)86);
      stats.sendMessage();
      this.rightCommand = this.shootState;
      Display2.refreshScreen();
      return true;
   }

   public final void tick() {
      GameActions.getInstance().update();
      if(this.rope.launched && !this.rope.hooked) {
         // an input that is not given in time counts as an empty one
         if(this.frameIndex < this.inputSequence.length && System.currentTimeMillis() - this.lastInputTime > (long)this.inputTimeout) {
            this.recordInput(0);
         }

         // An input puts the player in pose 2 with hookDelay 2. The third tick that still sees
         // pose 2 takes the delay below zero and switches back to anchor 1, which is pose 13.
         if(GameMidlet.localPlayer.action == 2) {
            --this.hookDelay;
            if(this.hookDelay < 0) {
               this.hookDelay = 0;
               this.rope.setAnchor(1);
            }
         }
      }

   }

   /**
    * While inputs are awaited, only the digit keys 2, 4, 6 and 8 (codes 50 to 56) are kept, as
    * flags in Display2.keys[2..8] that handleInput reads. At any other time keys go to
    * GameActions.
    */
   public final void onKeyPressed(int key) {
      if(this.rope.launched && !this.rope.hooked) {
         switch(key) {
         case 50:
         case 52:
         case 54:
         case 56:
            Display2.keys[key - 48] = true;
         default:
         }
      } else {
         GameActions.getInstance().keyPressed(key);
      }
   }

   /**
    * Digit 2 records code 2, 4 records 1, 6 records 3 and 8 records 4. When several are set, only
    * the first in that order counts this frame.
    */
   public final void handleInput() {
      if(this.rope.launched && !this.rope.hooked) {
         if(Display2.isKeyPressed(2)) {
            this.recordInput(2);
         } else if(Display2.isKeyPressed(4)) {
            this.recordInput(1);
         } else if(Display2.isKeyPressed(6)) {
            this.recordInput(3);
         } else if(Display2.isKeyPressed(8)) {
            this.recordInput(4);
         }
      }

      super.handleInput();
   }

   /**
    * lastInputTime is reset first, so the timeout in tick counts from this input and the prompt
    * border turns red for 50 ms. Calls past the end only advance frameIndex. Any input switches to
    * pose 2 and restarts hookDelay, unless the player is already in pose 2.
    */
   private void recordInput(int code) {
      this.lastInputTime = System.currentTimeMillis();
      if(this.frameIndex < this.inputSequence.length) {
         this.inputSequence[this.frameIndex] = (byte)code;
      }

      ++this.frameIndex;
      if(GameMidlet.localPlayer.action != 2) {
         this.rope.setAnchor(0);
         this.hookDelay = 2;
      }

      // The last slot filled (with three prompts, on the third call) marks the line hooked. That
      // stops tick and handleInput from recording, and the whole sequence is sent through Stats.
      if(this.frameIndex >= this.inputSequence.length) {
         this.rope.setAnchor(0);
         this.rope.hooked = true;
         Display2.showLoading();
         Stats.getInstance().sendInput(this.inputSequence);
      }

   }

   /**
    * Draws the world first, then the base screen last, on top. In between, while inputs are
    * awaited and a timeout is set, it draws the current prompt image in world coordinates with a
    * border 1 pixel larger on each side: red for the first 50 ms after an input, green after that.
    */
   public final void paintSequence(Graphics g) {
      GameActions.getInstance().paint(g);
      if(this.rope.launched && !this.rope.hooked && this.inputTimeout != -1) {
         Display2.prepareGraphics(g);
         g.translate(-Renderer.getInstance().offsetX, -Renderer.getInstance().offsetY);
         g.setColor(0x82DBF6);
         if(this.frames != null && this.frameIndex < this.frames.length) {
            if(System.currentTimeMillis() - this.lastInputTime > 50L) {
               g.setColor(0x15B833);
            } else {
               g.setColor(0xEE3B3B);
            }

            g.fillRoundRect(this.targetX - 1, this.targetY * IconScale.factor - 1, this.frames[this.frameIndex].getWidth() + 2, this.frames[this.frameIndex].getHeight() + 2, 5, 5);
            g.drawImage(this.frames[this.frameIndex], this.targetX, this.targetY * IconScale.factor, 0);
         }
      }

      super.paint(g);
   }

   /**
    * Replaces any line the fighter already has with a fresh one, which for the local player also
    * becomes this.rope. A fighter already in pose 2 gets it attached at once. Another fighter in
    * any other pose gets pendingReset instead, so Rope.update attaches the line once that owner
    * reaches pose 2 or 13.
    */
   public final void addRope(int fighterId) {
      Fighter fighter;
      if((fighter = GameMap.findFighter(fighterId)) != null) {
         Rope existing;
         if((existing = findRope(fighter.id)) != null) {
            GameActions.ropes.removeElement(existing);
         }

         Rope newRope = new Rope();
         if(fighter.id == GameMidlet.localPlayer.id) {
            Display2.hideLoading();
            this.rope = newRope;
         } else {
            newRope = new Rope();
         }

         GameActions.ropes.addElement(newRope);
         if(fighter.action != 2) {
            if(fighter.id != GameMidlet.localPlayer.id) {
               newRope.owner = fighter;
               newRope.pendingReset = true;
            }
         } else {
            newRope.attach(fighter);
         }
      }

   }

   /**
    * Only a settled line (phase not 0) whose owner is in pose 2 or 13 and which is not yet
    * launched is launched; otherwise the call does nothing. arg becomes targetId. For the local
    * player it also sets up the input round: one prompt image per frameData entry, decoded by
    * MathUtil.createImage, and an input array of the same length.
    */
   public final void startSequence(int fighterId, int arg, short timeoutTicks, byte[][] frameData) {
      Rope found;
      if((found = findRope(fighterId)) != null && found.phase != 0) {
         if(found.owner.action != 13 && found.owner.action != 2 || found.launched) {
            return;
         }

         found.launched = true;
         found.setAnchor(0);
         found.owner.action = 2;
         found.targetId = arg;
         if(timeoutTicks != -1) {
            Display2.showText(Strings.biteText, found.owner.x, found.owner.y - 60, 1, -1);
         }

         if(fighterId == GameMidlet.localPlayer.id) {
            this.lastInputTime = System.currentTimeMillis();
            this.inputTimeout = timeoutTicks;
            this.frameIndex = 0;
            this.hookDelay = 2;
            this.frames = new Image[frameData.length];
            this.inputSequence = new byte[frameData.length];

            for(int i = 0; i < this.frames.length; ++i) {
               this.frames[i] = MathUtil.createImage(frameData[i]);
            }

            // The prompt sits 30 pixels above the second-to-last draw point of this.rope, where
            // Rope.paint centres the banner image.
            this.targetX = this.rope.drawPoints[this.rope.segmentCount - 2].x;
            this.targetY = this.rope.drawPoints[this.rope.segmentCount - 2].y - 30;
            // With no timeout, one empty input is recorded right away and tick fills the rest, one
            // per tick. With three prompts, the line is hooked two ticks after this call.
            if(timeoutTicks == -1) {
               this.recordInput(0);
            }
         }

         return;
      } else {
         return;
      }
   }

   /**
    * A line whose owner has left poses 2 and 13 is dropped. Otherwise the value is kept as
    * targetId, which removeRope and Rope.paint look up in AnimationRegistry when it is positive. A
    * negative value shows the miss text, and for the local player the right key becomes pull.
    */
   public final void onHooked(int fighterId, int hitFighterId) {
      Rope found;
      if((found = findRope(fighterId)) != null) {
         if(found.owner.action != 2 && found.owner.action != 13) {
            GameActions.ropes.removeElement(found);
         } else {
            if(hitFighterId < 0) {
               Display2.showText(Strings.missText, found.owner.x, found.owner.y - 60, 1, -1);
            }

            found.targetId = hitFighterId;
            found.hooked = true;
            found.setAnchor(0);
            if(found.owner.id == GameMidlet.localPlayer.id) {
               this.rightCommand = this.hookState;
               Display2.hideLoading();
            }
         }
      }

   }

   public final void onDrag(int x, int y) {
   }

   /**
    * Linear search that returns the first line whose owner has the given id, or null. Every line
    * in the list needs an owner, because owner.id is read without a check.
    */
   public static Rope findRope(int fighterId) {
      for(int i = 0; i < GameActions.ropes.size(); ++i) {
         Rope rope;
         if((rope = (Rope)GameActions.ropes.elementAt(i)).owner.id == fighterId) {
            return rope;
         }
      }

      return null;
   }

   /**
    * The local player's soft keys are restored even when no line is found.
    */
   public final void removeRope(int fighterId) {
      Rope found = findRope(fighterId);
      if(fighterId == GameMidlet.localPlayer.id) {
         this.leftCommand = this.normalState;
         this.rightCommand = this.shootState;
         Display2.hideLoading();
      }

      if(found != null) {
         Catch item;
         // For a positive targetId that AnimationRegistry knows as a Catch, the item's icon is cut
         // from its sprite sheet, with the frame rectangle scaled by IconScale.factor. It is shown
         // 50 pixels above owner.y plus heightOffset before the line is dropped.
         if(found.targetId > 0 && (item = (Catch)AnimationRegistry.get((short)found.targetId)) != null) {
            SpriteFrame frame;
            Image icon = Image.createImage(AnimationRegistry.getSheet((frame = AnimationRegistry.frames[item.iconId]).sheetId).image, frame.srcX * IconScale.factor, frame.srcY * IconScale.factor, frame.width * IconScale.factor, frame.height * IconScale.factor, 0);
            Display2.showImage(1, found.owner.x, found.owner.y + found.owner.heightOffset - 50, icon, -1);
         }

         GameActions.ropes.removeElement(found);
      }

   }

   /**
    * On success, resets the local line, restores the cast key, shows this screen again and scrolls
    * to a third of the width. On failure, it shows the message and passes this screen along.
    */
   public final void onLoaded(boolean isSuccess, String message) {
      if(isSuccess) {
         this.rope.reset();
         this.leftCommand = this.normalState;
         this.reinit();
         Renderer.scrollTo(Display2.width / 3);
         Display2.hideLoading();
      } else {
         Display2.showMessage(message, 0, this);
      }

   }

   public final void onAction(int type) {
      switch(type) {
      case 0:
         this.finishTurn();
      default:
      }
   }

   /**
    * Builds a line that is already out for a fighter in pose 2 or 13, skipping the throw. release
    * stacks every point on anchor 1, phase 1 marks the line settled, and timer -1 cancels the
    * wind-up that attach started.
    */
   public static void spawnRope(int fighterId, int mode) {
      Fighter fighter;
      if((fighter = GameMap.findFighter(fighterId)) != null && (fighter.action == 2 || fighter.action == 13)) {
         Rope rope = new Rope();
         GameActions.ropes.addElement(rope);
         rope.attach(fighter);
         rope.release();
         // The free end goes 70 pixels ahead, plus 35 for each step of IconScale.factor above 1,
         // plus MathUtil.random(25). At factor 2 that is 105 plus the random part.
         rope.points[rope.segmentCount - 1].x = fighter.x + 70 + (IconScale.factor - 1) * 35 + MathUtil.random(25);
         rope.points[rope.segmentCount - 1].y = fighter.y;
         rope.phase = 1;
         rope.timer = -1;
         rope.setAnchor(1);
         // Mode 2 also launches the line, and mode 3 launches and hooks it with the slack already
         // at its final 2. Any other mode leaves it just settled.
         if(mode == 2) {
            rope.launched = true;
         } else if(mode == 3) {
            rope.launched = true;
            rope.hooked = true;
            rope.currentSlack = 2;
         }
      }

   }

   /**
    * Looks the fighter up on the map first, then in BrowserList.items, where the last match wins
    * because the loop does not stop. A fighter that is found gets a one-entry result menu under
    * the result title, and loading is hidden either way.
    */
   public static void sendResult(int fighterId, byte reward, byte extra, int score, short delay) {
      Vector entries = null;
      Fighter fighter;
      if((fighter = GameMap.findFighter(fighterId)) == null && BrowserList.items != null) {
         for(int i = 0; i < BrowserList.items.size(); ++i) {
            Fighter player = (Fighter)BrowserList.items.elementAt(i);
            if(player.id == fighterId) {
               fighter = player;
            }
         }
      }

      if(fighter != null) {
         Vector list;
         (list = new Vector()).addElement(new ResultEntry(fighter, reward, extra, score, delay));
         entries = list;
         String[] titles = new String[]{Strings.resultTitle};
         Menu.getInstance().setContent(titles, new Vector[1], entries);
         Menu.getInstance().show();
      }

      Display2.hideLoading();
   }

   // The screen base's hooks, which the frame loop calls, run this screen's own ones; the soft keys
   // this screen sets as leftCommand / rightCommand are shown from the next frame on.
   private MenuItem leftCommand;
   private MenuItem rightCommand;

   public final void update() {
      this.tick();
      this.leftItem = this.leftCommand;
      this.rightItem = this.rightCommand;
   }

   /**
    * onCommand, onKeyUp, onKeyDown and paint only forward to onEvent, onKeyPressed, onAction and
    * paintSequence.
    */
   public final void onCommand(int command, int argument) {
      this.onEvent(command, argument);
   }

   public final void onKeyUp(int key) {
      this.onKeyPressed(key);
   }

   public final void onKeyDown(int type) {
      this.onAction(type);
   }

   public final void paint(Graphics g) {
      this.paintSequence(g);
   }

   private void reinit() {
      this.show();
   }
}
