/*
 * Holds one timed visual effect: a model loaded from a zip, a lifetime taken from that load, and
 * an elapsed counter that starts at minus the delay so the effect waits before it acts.
 * EffectManager calls update once per frame and drops the effect when it returns a negative value.
 * It calls render to draw the effect once elapsed reaches zero, and calls logTime to draw a
 * countdown label. The mode field chooses the path update takes: mode 2 follows a figure each
 * frame, mode 4 counts down a timer, and any other value fades out by time. markDone and
 * EffectManager.releaseEffects end modes 4 and 2 by setting finished.
 */
package com.galnenia.iruna_alpha.effect;

import com.galnenia.iruna_alpha.CrashReporter;
import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.avatar.Character;
import com.galnenia.iruna_alpha.avatar.MbacModel;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.avatar.RenderObject;
import com.galnenia.iruna_alpha.gl.GlProjection;
import com.galnenia.iruna_alpha.gl.Vector2;
import com.galnenia.iruna_alpha.gl.Vector3;
import com.galnenia.iruna_alpha.settings.FigureManager;
import com.galnenia.iruna_alpha.skill.ItemData2;

public final class Effect {
   /**
    * Anchor for types 1 and 9, one end of the path for types 3 and 4, the point the countdown
    * label sits above, and one end of the line used for yaw in render.
    */
   private Vector3 startPosition;
   private Vector3 origin;
   /**
    * Per-second drift. render scales it by frame delta over 1000 and sets position plus that step
    * as the model offset. It is zero unless setDirection is called.
    */
   private Vector3 direction;
   /**
    * Placement rule. 1, 2 and 9 fix the position in the constructor, 3 and 4 move the model in
    * update, and -1 marks the model-less effect built by create.
    */
   private int type;
   /**
    * For the model-less effect this holds an avatar or figure id. Otherwise 3, 4 and 512 set yaw
    * in render, a low nibble of 2 faces the camera, and 16 takes the player's yaw at creation.
    */
   private int targetType;
   MbacModel model;
   /**
    * Multiplies the frame delta in update and the model speed in render; speedUp sets it.
    */
   private float scale = 1.0F;
   /**
    * Total play time in the units of elapsed. Once elapsed passes it, update returns a negative
    * value and the manager removes the effect.
    */
   float lifetime = 0.0F;
   float elapsed;
   /**
    * 2 and unfinished 4 make update return 1, so those effects never expire by time alone. Any
    * other value uses the fade path.
    */
   private int mode = 0;
   private int objectId = 0;
   /**
    * Set by markDone or EffectManager.releaseEffects. It moves mode 4 onto the fade path and turns
    * on the alpha fade.
    */
   boolean finished = false;
   private int skillId = -1;
   private int level = -1;
   /**
    * Countdown in milliseconds for mode 4. It drops by the frame delta each update and is clamped
    * at 0; duration keeps the start value.
    */
   private float timer = -1.0F;
   private float duration = -1.0F;

   /**
    * Builds the model-less effect: lifetime stays 0 and origin is ZERO so update still runs. Once
    * elapsed passes zero, update returns 0 - elapsed, which is negative, so the label step
    * normally runs on one frame only.
    */
   private Effect(int targetType, float delay) {
      this.elapsed = -delay;
      this.type = -1;
      this.targetType = targetType;
      this.origin = Vector3.ZERO;
   }

   /**
    * Lifetime is 100 times the value loadMbacZip returns, unless a positive lifetime is passed.
    * For example, a return of 12 gives 1200, but a passed 500 gives 500.
    */
   public Effect(String fileName, int type, int targetType, Vector3 start, Vector3 origin, float delay, float lifetime) {
      this.model = new MbacModel();
      this.model.reset();
      if (fileName.equals("effect_101.d4d")) {
         this.lifetime = this.model.loadMbacZip("effect.zip", fileName, 0, 1.0F);
         this.lifetime *= 100.0F;
      } else {
         this.lifetime = this.model.loadMbacZip("effect.zip", fileName, 0, 2.0F);
         this.lifetime *= 100.0F;
      }

      if (0.0F < lifetime) {
         this.lifetime = lifetime;
      }

      this.elapsed = -delay;
      this.type = type;
      this.targetType = targetType;
      this.startPosition = start;
      this.origin = origin;
      this.direction = new Vector3(0.0F, 0.0F, 0.0F);
      // Types 1 and 2 take a copy of start or origin. Type 9 passes start without calling copy.
      // Types 3 and 4 are placed by update instead.
      switch (this.type) {
         case 1:
            this.model.setPosition(this.startPosition.copy());
            break;
         case 2:
            this.model.setPosition(this.origin.copy());
            break;
         case 9:
            this.model.setPosition(this.startPosition);
            break;
         default:
            break;
      }

      // Only the player's yaw at this moment is used; render never changes rotation for this
      // target type.
      if (this.targetType == 16) {
         this.model.setRotation(new Vector3(0.0F, PlayerAvatar.getInstance().getRotation().y, 0.0F));
      }
   }

   /**
    * Works like the other constructor but reads from zipName, except effect_101.d4d, which is
    * still read from effect.zip.
    */
   public Effect(String zipName, String fileName, int type, int targetType, Vector3 start, Vector3 origin, float delay, float lifetime) {
      this.model = new MbacModel();
      this.model.reset();
      if (fileName.equals("effect_101.d4d")) {
         this.lifetime = this.model.loadMbacZip("effect.zip", fileName, 0, 1.0F);
         this.lifetime *= 100.0F;
      } else {
         this.lifetime = this.model.loadMbacZip(zipName, fileName, 0, 2.0F);
         this.lifetime *= 100.0F;
      }

      if (0.0F < lifetime) {
         this.lifetime = lifetime;
      }

      this.elapsed = -delay;
      this.type = type;
      this.targetType = targetType;
      this.startPosition = start;
      this.origin = origin;
      this.direction = new Vector3(0.0F, 0.0F, 0.0F);
      switch (this.type) {
         case 1:
            this.model.setPosition(this.startPosition.copy());
            break;
         case 2:
            this.model.setPosition(this.origin.copy());
            break;
         case 9:
            this.model.setPosition(this.startPosition);
            break;
         default:
            break;
      }

      if (this.targetType == 16) {
         this.model.setRotation(new Vector3(0.0F, PlayerAvatar.getInstance().getRotation().y, 0.0F));
      }
   }

   /**
    * Used by addShortEffect; the effect only sets label flags on targetType once its delay has
    * passed.
    */
   public static Effect create(int targetType, float delay) {
      return new Effect(targetType, delay);
   }

   public final int getMode() {
      return this.mode;
   }

   public final void setDirection(Vector3 direction) {
      this.direction = direction;
   }

   /**
    * Pushes elapsed back by 500, which lengthens the start delay by that much.
    */
   public final void lowerHeight(float amount) {
      this.elapsed -= 500.0F;
   }

   public final void setMode(int mode) {
      this.mode = mode;
   }

   /**
    * Timer and duration are set to seconds times 1000, so 30 gives 30000. The three ids are what
    * markDone matches.
    */
   public final void initTimed(int objectId, int skillId, int level, int seconds) {
      this.mode = 4;
      this.objectId = objectId;
      this.skillId = skillId;
      this.level = level;
      this.timer = (float)(seconds * 1000);
      this.duration = (float)(seconds * 1000);
   }

   /**
    * Acts only while unfinished and only when all three ids match. True sets elapsed to lifetime,
    * so the next update goes negative and the effect is removed. False restarts elapsed at 0, so
    * the effect fades out over a full lifetime.
    */
   public final void markDone(int objectId, int skillId, int level, boolean keepVisible) {
      if (this.objectId == objectId && this.skillId == skillId && this.level == level && !this.finished) {
         if (keepVisible) {
            this.elapsed = this.lifetime;
            this.finished = true;
         } else {
            this.elapsed = 0.0F;
            this.finished = true;
         }
      }
   }

   public final int getObjectId() {
      return this.objectId;
   }

   public final void speedUp(float factor) {
      this.scale = factor;
   }

   public final void setObjectId(int objectId) {
      this.objectId = objectId;
   }

   /**
    * Returns the time left, or 1 for mode 2 and unfinished mode 4. It returns -1 when origin is
    * null or the type step throws, and any negative result makes the manager remove the effect.
    */
   public final float update() {
      float result = -1.0F;
      if (this.origin != null) {
         // With speedUp(3), elapsed moves three times as fast as the frame clock.
         this.elapsed = (float)(this.elapsed + FrameClock.getFrameDelta() * this.scale);
         if (this.elapsed < 0.0F) {
            // Still in the delay: the result is above lifetime, so the effect is kept.
            result = this.lifetime - this.elapsed;
         } else {
            try {
               switch (this.type) {
                  case -1:
                     // The model-less effect treats targetType as an id. It marks the player if
                     // the id matches the player's uuid, and otherwise marks the figure with that
                     // id, if one is found.
                     if (this.targetType == PlayerAvatar.getInstance().getAvatarUuid()) {
                        PlayerAvatar.getInstance().setLabelFlags(127);
                     } else {
                        Character figure = FigureManager.getInstance().getFigure(this.targetType);
                        if (figure != null) {
                           figure.setLabelFlags(127);
                        }
                     }
                     break;
                  case 3:
                     // Linear move from startPosition at elapsed 0 to origin at elapsed lifetime.
                     // For example, start x 0, origin x 10, lifetime 1000 and elapsed 250 give x
                     // 2.5.
                     Vector3 forward = new Vector3(
                        this.startPosition.x * (this.lifetime - this.elapsed) / this.lifetime + this.origin.x * this.elapsed / this.lifetime,
                        this.startPosition.y * (this.lifetime - this.elapsed) / this.lifetime + this.origin.y * this.elapsed / this.lifetime,
                        this.startPosition.z * (this.lifetime - this.elapsed) / this.lifetime + this.origin.z * this.elapsed / this.lifetime
                     );
                     this.model.setPosition(forward);
                     break;
                  case 4:
                     // Same interpolation reversed: it runs from origin toward startPosition.
                     Vector3 backward = new Vector3(
                        this.startPosition.x * this.elapsed / this.lifetime + this.origin.x * (this.lifetime - this.elapsed) / this.lifetime,
                        this.startPosition.y * this.elapsed / this.lifetime + this.origin.y * (this.lifetime - this.elapsed) / this.lifetime,
                        this.startPosition.z * this.elapsed / this.lifetime + this.origin.z * (this.lifetime - this.elapsed) / this.lifetime
                     );
                     this.model.setPosition(backward);
                     break;
                  default:
                     break;
               }
            } catch (Exception e) {
               CrashReporter.reportException(e);
               return result;
            }

            // The timer stops at 0, but the effect stays, because it returns 1 until markDone
            // finishes it.
            if (this.mode == 4 && !this.finished) {
               if (this.timer > 0.0F) {
                  this.timer = (float)(this.timer - FrameClock.getFrameDelta());
               } else {
                  this.timer = 0.0F;
               }

               result = 1.0F;
            } else if (this.mode == 2) {
               // Moves both path ends and the model to the figure each frame; if no figure is
               // found, the last position is kept.
               RenderObject figure = FigureManager.getInstance().getFigure(this.objectId);
               if (figure != null) {
                  this.startPosition = figure.getPosition();
                  this.origin = figure.getPosition();
                  this.model.setPosition(figure.getPosition());
               }

               result = 1.0F;
            } else {
               if (this.finished) {
                  // Alpha falls linearly from 255 toward 0 as elapsed nears lifetime. For example,
                  // elapsed 600 of 1000 gives 255 - 153 = 102.
                  int alpha = 255 - (int)(this.elapsed / this.lifetime * 255.0F);
                  this.model.setAlpha(alpha);
               }

               result = this.lifetime - this.elapsed;
            }
         }
      }

      return result;
   }

   public final void render() {
      // Nothing is drawn during the delay or when there is no model, which is the case for the
      // model-less effect.
      if (!(this.elapsed < 0.0F) && this.model != null) {
         GlGraphics.getGl().glPushMatrix();
         // Model speed is 0.15 times the frame delta, times scale, so a delta of 20 gives 3.
         this.model.setSpeed((float)(15.0 * FrameClock.getFrameDelta() / 100.0) * this.scale);
         this.model.updateTime();
         Vector3 step = this.direction.copy();
         // A direction y of -1 with a delta of 20 gives a step of -0.02.
         step.multiplyBy((float)FrameClock.getFrameDelta() / 1000.0F);
         this.model.setOffset(this.model.getPosition().add(step));
         double angle = 0.0;
         // Yaw in degrees is atan2 of the x difference over the z difference, plus 180. Type 4
         // uses the reversed difference, and 512 adds another 180.
         if (this.targetType == 3) {
            Vector2 delta = new Vector2(this.startPosition.x - this.origin.x, this.startPosition.z - this.origin.z);
            angle = Math.atan2((double)delta.x, (double)delta.y);
            this.model.setRotation(new Vector3(0.0F, (float)(angle * 180.0 / Math.PI + 180.0), 0.0F));
         } else if (this.targetType == 4) {
            Vector2 delta = new Vector2(this.origin.x - this.startPosition.x, this.origin.z - this.startPosition.z);
            angle = Math.atan2((double)delta.x, (double)delta.y);
            this.model.setRotation(new Vector3(0.0F, (float)(angle * 180.0 / Math.PI + 180.0), 0.0F));
         } else if (this.targetType == 512) {
            Vector2 delta = new Vector2(this.startPosition.x - this.origin.x, this.startPosition.z - this.origin.z);
            angle = Math.atan2((double)delta.x, (double)delta.y);
            this.model.setRotation(new Vector3(0.0F, (float)(angle * 180.0 / Math.PI + 180.0) + 180.0F, 0.0F));
         }

         // Camera-facing effects take the shared yaw that EffectManager.render sets each frame.
         if ((this.targetType & 15) == 2) {
            this.model.setRotation(EffectManager.billboardRotation);
         }

         this.model.renderFrame(false);
         GlGraphics.getGl().glPopMatrix();
      }
   }

   public final float getLifetime() {
      return this.lifetime;
   }

   /**
    * Draws the skill name, level and whole seconds left, 3 units above startPosition. Only
    * unfinished mode 4 effects draw, and only while at least 1000 ms remain.
    */
   public final void logTime() {
      if (this.mode == 4 && !this.finished) {
         int seconds = (int)(this.timer / 1000.0F);
         if (seconds > 0) {
            GlGraphics.setFontSize(GlGraphics.getViewHeight() / 50);
            Vector3 screen = GlProjection.project(new Vector3(this.startPosition.x, this.startPosition.y + 3.0F, this.startPosition.z));
            ItemData2 skill = NativeConnection.getApEntry(this.skillId);
            String name = skill != null ? skill.getName() : "";
            String text = name + " [" + this.level + "] Time: " + seconds;
            // The projected y is subtracted from the view height to flip it into screen rows.
            GlGraphics.drawTextCentered(text, (int)screen.x, GlGraphics.getViewHeight() - (int)screen.y);
         }
      }
   }
}
