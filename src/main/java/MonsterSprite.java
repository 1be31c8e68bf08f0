/*
 * A companion creature that follows its owning Fighter around the map and draws itself from the
 * owner's animation. update advances the frame, makes floating creatures bob, and queues a
 * waypoint whenever the owner moves over 40 units. Idle creatures count down waitTicks, then pick
 * a target and walk. While walking, move steps along the aimed angle until range is passed, and
 * endMove then either heads for the next waypoint or rests. paint and paintAt choose the frame
 * from FRAMES by state and frame, and draw a shadow under it.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MonsterSprite extends Wanderer {
   public Fighter owner;
   /**
    * Waypoints queued from the owner's movement. pickTarget consumes them oldest first.
    */
   private Vector path = new Vector();
   /**
    * Where the last waypoint was placed. A new one is queued only after the owner moves more than
    * 40 units from here.
    */
   private int lastOwnerX;
   private int lastOwnerY;
   /**
    * Taken from the owner's animation. It sets the frame rate, the odds in the idle state choice,
    * and the walking speed.
    */
   private int speedLevel;
   /**
    * The bob stays within -4 to 4 and is added to posY when drawing.
    */
   private int bobOffset;
   private int bobDirection;
   /**
    * Set by paint once the art sits high above the feet. Nothing in this class clears it.
    */
   private boolean floating;
   /**
    * Index 0 is the shadow for floating creatures and index 1 the shadow for grounded ones.
    */
   public static Image[] shadows = new Image[2];
   // animation frame per state and tick
   private static final byte[][] FRAMES = {{3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3}, {0, 0, 0, 1, 1, 1, 0, 0, 0, 1, 1, 1},
         {2, 2, 2, 3, 3, 3, 2, 2, 2, 3, 3, 3}};

   /**
    * Starts at the owner's position offset by random(80) - 40 horizontally and random(40) - 20
    * vertically. That point is also the first target.
    */
   public MonsterSprite(Fighter owner) {
      this.actorType = 4;
      this.owner = owner;
      this.target = new Bubble();
      this.target.x = this.owner.x - 40 + MathUtil.random(80);
      this.target.y = this.owner.y - 20 + MathUtil.random(40);
      this.startX = this.posX = this.target.x;
      this.startY = this.posY = this.target.y;
      this.speedLevel = ((Animation)AnimationRegistry.getAnimation(this.owner.animationId)).speedLevel;
   }

   /**
    * Takes the oldest waypoint if there is one. Otherwise it nudges the target by random(20) - 10
    * horizontally, with no nudge if the result would be 35 or more from the local player, and
    * levels the target with posY. The target is then clamped to the map, at 24 units per tile.
    */
   public final void pickTarget() {
      if(this.path.size() > 0) {
         Bubble next = (Bubble)this.path.elementAt(0);
         this.target.x = next.x;
         this.target.y = next.y;
         this.path.removeElementAt(0);
      } else {
         int offset = MathUtil.random(20) - 10;
         if(MathUtil.abs(this.target.x + offset - GameMidlet.localPlayer.x) >= 35) {
            offset = 0;
         }

         this.target.x += offset;
         this.target.y = this.posY;
      }

      if(this.target.x < 0) {
         this.target.x = 5;
      }

      if(this.target.x > FighterHelper.mapWidth * 24) {
         this.target.x = FighterHelper.mapWidth * 24 - 5;
      }

      // Clamping at the top returns at once, so the bottom check is skipped.
      if(this.target.y < 0) {
         this.target.y = 5;
         return;
      }

      // For example, with mapHeight 10 the limit is 216, and anything below it becomes 210.
      if(this.target.y > FighterHelper.mapHeight * 24 - 24) {
         this.target.y = FighterHelper.mapHeight * 24 - 30;
      }

   }

   public final void updateTarget() {
      this.pickTarget();
   }

   public final void update() {
      // Speed level 0 advances the frame every third tick, level 1 every second tick, and level 2
      // on every tick.
      if(Display2.tick % (3 - this.speedLevel) == 0) {
         ++this.frame;
      }

      // bob up and down while floating
      if(this.state == 1 && this.posY == this.startY && this.floating) {
         if(this.bobDirection == 1) {
            ++this.bobOffset;
            if(this.bobOffset > 3) {
               this.bobDirection = -1;
            }
         } else {
            --this.bobOffset;
            if(this.bobOffset < -3) {
               this.bobDirection = 1;
            }
         }
      }

      // Frames wrap at 12, which is the length of each FRAMES row.
      if(this.frame >= 12) {
         this.frame = 0;
      }

      // remember owner positions to follow
      if((this.lastOwnerX != this.owner.x || this.lastOwnerY != this.owner.y) && MathUtil.distance(this.lastOwnerX, this.lastOwnerY, this.owner.x, this.owner.y) > 40) {
         // The waypoint goes 10 + random(20) units to one side of the owner, on the negative side
         // when facing is 0. It falls back to the owner's own spot when the tile there is not 80.
         int offset = 10 + MathUtil.random(20);
         if(this.owner.facing == 0) {
            offset = -(10 + MathUtil.random(20));
         }

         if(FighterHelper.getTile(this.owner.x + offset, this.owner.y) != 80) {
            offset = 0;
         }

         this.path.addElement(new Bubble(this.owner.x + offset, this.owner.y));
         this.lastOwnerX = this.owner.x + offset;
         this.lastOwnerY = this.owner.y;
      }

      // Any state other than 1 is a rest. When waitTicks runs out, the creature faces the next
      // target, aims at it and starts walking.
      if(this.state != 1) {
         if(this.waitTicks <= 0) {
            this.pickTarget();
            if(this.target.x > this.posX) {
               this.direction = 0;
            } else {
               this.direction = MapObject.mirrorTransform;
            }

            this.aimAtTarget();
            this.state = 1;
            return;
         }

         // At each frame wrap, state 2, with a random direction, is chosen only when random(3 + 2
         // * speedLevel) returns 2, and state 0 otherwise. Floating creatures always take state 2.
         if(this.frame == 0) {
            this.state = (byte)MathUtil.random(3 + (this.speedLevel << 1));
            if(this.state != 2) {
               this.state = 0;
            } else {
               this.direction = (byte)MathUtil.randomBetween(0, MapObject.mirrorTransform);
            }

            if(this.floating) {
               this.state = 2;
            }
         }

         --this.waitTicks;
         // Falling more than 35 units from the owner ends the rest at once, and the next walk runs
         // at speed 4.
         if(MathUtil.distance(this.posX, this.posY, this.owner.x, this.owner.y) > 35) {
            super.endMove();
            this.waitTicks = 0;
            this.speed = 4;
         }
      } else {
         this.move();
      }
   }

   /**
    * After a walk the creature rests 50 + random(100) ticks. With waypoints queued, it instead
    * turns straight to the next one at speed 2 + speedLevel, with the step restarted. Otherwise
    * the next walk speed is 1 + random(speedLevel).
    */
   public final void endMove() {
      super.endMove();
      this.waitTicks = 50 + MathUtil.random(100);
      if(this.path.size() > 0) {
         this.pickTarget();
         if(this.target.x > this.posX) {
            this.direction = 0;
         } else {
            this.direction = MapObject.mirrorTransform;
         }

         this.aimAtTarget();
         this.state = 1;
         this.waitTicks = 0;
         this.step = 1;
         this.speed = 2 + this.speedLevel;
      } else {
         this.speed = 1 + MathUtil.random(this.speedLevel);
      }
   }

   public final void paint(Graphics g) {
      // Animations with no image fall back to the drawn critter in paintPlain.
      if(AnimationRegistry.getAnimation(this.owner.animationId).imageId == -1) { this.paintPlain(g); return; }
      // Drawing is skipped when the creature lies outside the camera's horizontal span (with a
      // 15-unit margin), when the owner is hidden, or while a popup timer runs on the menu screen.
      Animation animation;
      if((this.posX + 15) * BaseActor.zoom >= Renderer.getInstance().cameraX && (this.posX - 15) * BaseActor.zoom <= Renderer.getInstance().cameraX + Display2.screenWidth && !this.owner.hidden && (Display2.popupTimer <= 0 || Display2.currentScreen != MenuScreen.getInstance())
            && (animation = (Animation)AnimationRegistry.getAnimation(this.owner.animationId)).imageId != -1) {
         // Image ids from 2000 up are whole regions from AnimationRegistry.getRegion. Lower ids
         // are cut from a sprite sheet through a SpriteFrame.
         if(animation.imageId >= 2000) {
            ImageRegion region;
            if((region = AnimationRegistry.getRegion(animation.frameIds[FRAMES[this.state][this.frame]])).id != -1) {
               // Art whose top sits more than 10 units above the feet marks the creature as
               // floating, which switches its shadow and starts the bob.
               if(!this.floating && animation.offsetY[0] + region.height < -10 && region.height > 0) {
                  this.floating = true;
                  this.bobDirection = 1;
               }

               g.drawImage(shadows[this.floating?0:1], this.posX * BaseActor.zoom, (this.posY - 1) * BaseActor.zoom, 3);
               g.drawRegion(region.image, 0, 0, region.width, region.height, this.direction,
                     this.posX * BaseActor.zoom + animation.offsetX[FRAMES[this.state][this.frame]] * BaseActor.zoom
                     - (this.direction == MapObject.mirrorTransform?(animation.offsetX[FRAMES[this.state][this.frame]] * ItemScreen.scale << 1) + region.width * ItemScreen.scale:0),
                     (this.posY + this.bobOffset) * BaseActor.zoom + animation.offsetY[FRAMES[this.state][this.frame]] * BaseActor.zoom, 0);
            }
            return;
         }

         SpriteFrame spriteFrame = AnimationRegistry.frames[animation.frameIds[FRAMES[this.state][this.frame]]];
         if(!this.floating && animation.offsetY[0] + spriteFrame.height < -10 && spriteFrame.height > 0) {
            this.floating = true;
            this.bobDirection = 1;
         }

         g.drawImage(shadows[this.floating?0:1], this.posX * BaseActor.zoom, (this.posY - 1) * BaseActor.zoom, 3);
         int srcX = spriteFrame.srcX * BaseActor.zoom;
         int srcY = spriteFrame.srcY * BaseActor.zoom;
         int width = spriteFrame.width * BaseActor.zoom;
         int height = spriteFrame.height * BaseActor.zoom;
         // When mirrored, x moves back by twice the frame offset plus the width, so the image
         // flips around posX. For example, offset -10 and width 16 at scale 1 put the left edge at
         // posX - 6 instead of posX - 10.
         int drawX = this.posX * BaseActor.zoom + animation.offsetX[FRAMES[this.state][this.frame]] * BaseActor.zoom
               - (this.direction == MapObject.mirrorTransform?(animation.offsetX[FRAMES[this.state][this.frame]] * ItemScreen.scale << 1) + spriteFrame.width * ItemScreen.scale:0);
         int drawY = (this.posY + this.bobOffset) * BaseActor.zoom + animation.offsetY[FRAMES[this.state][this.frame]] * BaseActor.zoom;
         g.drawRegion(AnimationRegistry.getSheet((int)spriteFrame.sheetId).bitmap, srcX, srcY, width, height, this.direction, drawX, drawY, 0);
      }
   }

   /** The monster with its hp bar at (x, y) (StatsPanel's name for paintAt). */
   public final void drawHpBar(Graphics g, int x, int y, int hpPercent) {
      this.paintAt(g, x, y, hpPercent);
   }

   /**
    * Draws at a given screen point rather than the map position, with y not zoomed. A 20-wide bar
    * sits 10 units above the frame top, filled to hpPercent: 45 percent gives 900 / 100 = 9
    * pixels. The shadow and frame follow as in paint.
    */
   public final void paintAt(Graphics g, int x, int y, int hpPercent) {
      Animation animation;
      if((animation = (Animation)AnimationRegistry.getAnimation(this.owner.animationId)).imageId != -1) {
         int top = y + animation.offsetY[FRAMES[this.state][this.frame]];
         FrameStyle.fillRect(x - 10, top - 10, 20, 3, 11381824, g);
         g.setColor(11072024);
         g.drawRect(x - 10, top - 10, 20, 3);
         // The fill starts one pixel inside the outline drawn just before it.
         FrameStyle.fillRect(x - 9, top - 9, hpPercent * 20 / 100, 2, 16644608, g);
         if(animation.imageId >= 2000) {
            ImageRegion region;
            if((region = AnimationRegistry.getRegion(animation.frameIds[FRAMES[this.state][this.frame]])).id != -1) {
               g.drawImage(shadows[this.floating?0:1], x, y - 1, 3);
               g.drawRegion(region.image, 0, 0, region.width, region.height, this.direction,
                     x + animation.offsetX[FRAMES[this.state][this.frame]] * BaseActor.zoom
                     - (this.direction == MapObject.mirrorTransform?(animation.offsetX[FRAMES[this.state][this.frame]] * ItemScreen.scale << 1) + region.width * ItemScreen.scale:0), top + this.bobOffset, 0);
            }
            return;
         }

         SpriteFrame spriteFrame = AnimationRegistry.frames[animation.frameIds[FRAMES[this.state][this.frame]]];
         g.drawImage(shadows[this.floating?0:1], x, y - 1, 3);
         int srcX = spriteFrame.srcX * BaseActor.zoom;
         int srcY = spriteFrame.srcY * BaseActor.zoom;
         int width = spriteFrame.width * BaseActor.zoom;
         int height = spriteFrame.height * BaseActor.zoom;
         int drawX = x + animation.offsetX[FRAMES[this.state][this.frame]] * BaseActor.zoom - (this.direction == MapObject.mirrorTransform?(animation.offsetX[FRAMES[this.state][this.frame]] * ItemScreen.scale << 1) + spriteFrame.width * ItemScreen.scale:0);
         int drawY = top + this.bobOffset;
         g.drawRegion(AnimationRegistry.getSheet((int)spriteFrame.sheetId).bitmap, srcX, srcY, width, height, this.direction, drawX, drawY, 0);
      }
   }

   public final void move() {
      // Speed is cut to owner.speedPercent percent only when that is under 70, and never drops
      // below 1. For example, speed 3 at 50 percent gives 150 / 100 = 1.
      int stepSpeed = this.speed * this.owner.speedPercent / 100;
      if(this.owner.speedPercent >= 70) {
         stepSpeed = this.speed;
      }

      if(stepSpeed <= 0) {
         stepSpeed = 1;
      }

      // The position is recomputed from the start point on each step, as speed times step along
      // the angle. cos and sin are fixed point, divided back by 1024 with the shift. dy is
      // negated, so a positive sine moves up the screen.
      int dx = stepSpeed * (this.step * MathUtil.cos(MathUtil.normalizeAngle(this.angle)) >> 10);
      int dy = -stepSpeed * this.step * MathUtil.sin(MathUtil.normalizeAngle(this.angle)) >> 10;
      this.posX = this.startX + dx;
      this.posY = this.startY + dy;
      int distance = MathUtil.distance(this.startX, this.startY, this.posX, this.posY);
      ++this.step;
      // Once the straight-line distance from the start passes range, endMove ends the walk.
      if(distance > this.range) {
         this.endMove();
      }

   }

   /** A pet without art of its own: a small round critter with ears, bobbing as it walks. */
   private void paintPlain(Graphics g) {
      if(this.owner.hidden) {
         return;
      }
      int s = ItemScreen.scale;
      int x = this.posX * s;
      int y = (this.posY + this.bobOffset) * s;
      // While walking, the body lifts 2 scaled pixels for the first three of every six frames.
      int hop = this.state == 1 && this.frame % 6 < 3 ? 2 * s : 0;
      g.setColor(0x202020);
      // The shadow ellipse stays at the feet and moves with neither the bob nor the hop.
      g.fillArc(x - 6 * s, (this.posY - 2) * s, 12 * s, 4 * s, 0, 360);
      // The owner's id adds a per-owner tint, masked to the bits of 0x3F3F, on top of the base
      // colour.
      g.setColor(0xE8A040 + (this.owner.id * 0x1020 & 0x3F3F));
      g.fillArc(x - 6 * s, y - 11 * s - hop, 12 * s, 10 * s, 0, 360);
      g.fillTriangle(x - 5 * s, y - 8 * s - hop, x - 2 * s, y - 10 * s - hop, x - 5 * s, y - 14 * s - hop);
      g.fillTriangle(x + 5 * s, y - 8 * s - hop, x + 2 * s, y - 10 * s - hop, x + 5 * s, y - 14 * s - hop);
      g.setColor(0x000000);
      // The eye sits right of centre when direction is 0 and left of centre otherwise.
      g.fillRect(x + (this.direction == 0 ? 1 : -3) * s, y - 8 * s - hop, 2 * s, 2 * s);
   }
}
