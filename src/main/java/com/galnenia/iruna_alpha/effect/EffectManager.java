/*
 * Keeps the active effects and a queue of delayed spawns, and is the entry point other code uses
 * to create, end and draw effects. The add methods build an Effect from an effect number (file
 * effect_N.d4d) or, for skills, from ItemData2 fields with per-item overrides, then append it.
 * Each frame, update advances every effect and removes those returning a negative value, then
 * counts down pending entries and spawns their effect at a monster. render sets the shared
 * billboard yaw before drawing. Effects are removed only by update, removeEffectsByType and
 * clearAll.
 */
package com.galnenia.iruna_alpha.effect;

import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.ark.WarpController;
import com.galnenia.iruna_alpha.gl.Vector3;
import com.galnenia.iruna_alpha.monster.BattleUnit;
import com.galnenia.iruna_alpha.monster.MonsterManager;
import com.galnenia.iruna_alpha.skill.BattleEventHandler;
import com.galnenia.iruna_alpha.skill.ItemData2;

import java.util.ArrayList;
import java.util.List;

public final class EffectManager {
   /**
    * Loops remove entries by index in place and then step the index back, so no entry is skipped.
    */
   private List<Effect> effects = new ArrayList<>();
   private static EffectManager instance = new EffectManager();
   // Rotation shared by billboard effects; follows the camera each frame.
   static Vector3 billboardRotation = new Vector3();
   /**
    * Delayed spawns counted down by this manager; update spawns each one once its delay goes
    * negative.
    */
   private List<PendingEffect> pendingEffects = new ArrayList<>();

   private EffectManager() {
   }

   public static EffectManager getInstance() {
      return instance;
   }

   /**
    * The number becomes the file name, so 305 gives effect_305.d4d, read from effect.zip.
    */
   private static Effect createEffect(int effectNo, int type, int targetType, Vector3 start, Vector3 origin, float delay, float lifetime) {
      String fileName = "effect_" + effectNo + ".d4d";
      return new Effect(fileName, type, targetType, start, origin, delay, lifetime);
   }

   /**
    * Writes only when statusId is 0 or below, so an active status is never overwritten here.
    */
   public static void applyStatus(int statusId, float statusTime) {
      if (WarpController.getInstance().getGameState().statusId <= 0) {
         WarpController.getInstance().getGameState().statusId = statusId;
         WarpController.getInstance().getGameState().statusTime = statusTime;
      }
   }

   /**
    * Spawns effect 7042 with type 9 and target type 1, in follow mode for objectId, until
    * releaseEffects detaches it. It returns the lifetime.
    */
   public final float addAttachedEffect(int effectNo, int type, int targetType, Vector3 position, Vector3 offset, float delay, int objectId) {
      Effect effect = createEffect(7042, 9, 1, position, position, delay, -1.0F);
      effect.setObjectId(objectId);
      effect.setMode(2);
      effect.model.setOffset(offset);
      this.effects.add(effect);
      return effect.getLifetime();
   }

   /**
    * Spawns effect 6000 as a countdown. stopEffects with the same objectId, skillId and level ends
    * it.
    */
   public final float addTimedEffect(int effectNo, int type, int targetType, Vector3 position, Vector3 offset, int objectId, int skillId, int level, int seconds) {
      Effect effect = createEffect(6000, 1, 1, position, position, 0.0F, -1.0F);
      effect.initTimed(objectId, skillId, level, seconds);
      effect.model.setOffset(offset);
      this.effects.add(effect);
      return effect.getLifetime();
   }

   /**
    * Target type 1 gets no yaw or billboard handling in render; direction makes it drift.
    */
   public final float addEffectById(int effectNo, int type, Vector3 position, Vector3 direction) {
      Effect effect = createEffect(effectNo, type, 1, position, position, 0.0F, -1.0F);
      effect.setDirection(direction);
      this.effects.add(effect);
      return effect.getLifetime();
   }

   /**
    * Type 2 places the model at origin, which is position here. update uses this method to spawn
    * pending entries.
    */
   public final float addEffectByCode(int effectNo, Vector3 position, Vector3 direction) {
      Effect effect = createEffect(effectNo, 2, 1, position, position, 0.0F, -1.0F);
      effect.setDirection(direction);
      this.effects.add(effect);
      return effect.getLifetime();
   }

   /**
    * Type 9 places the model at position without a copy.
    */
   public final float addNamedEffect(String zipName, String fileName, int type, int targetType, Vector3 position, Vector3 direction) {
      Effect effect = new Effect(zipName, fileName, 9, 1, position, position, 0.0F, -1.0F);
      effect.setDirection(direction);
      this.effects.add(effect);
      return effect.getLifetime();
   }

   /**
    * Turns each follow-mode effect of objectId into a normal finished effect with half its
    * lifetime left. It fades from alpha 128 and drifts down one unit per second until update
    * removes it.
    */
   public final void releaseEffects(int objectId) {
      for (int i = 0; i < this.effects.size(); i++) {
         if (this.effects.get(i).getObjectId() == objectId && this.effects.get(i).getMode() == 2) {
            Effect effect = this.effects.get(i);
            effect.setObjectId(0);
            effect.setMode(0);
            effect.finished = true;
            effect.elapsed = effect.lifetime * 0.5F;
            effect.setDirection(new Vector3(0.0F, -1.0F, 0.0F));
         }
      }
   }

   /**
    * Adds the model-less effect that sets label flags on targetId after delay.
    */
   public final void addShortEffect(int targetId, float delay) {
      this.effects.add(Effect.create(targetId, delay));
   }

   public final void addEffect(int effectNo, int type, int targetType, Vector3 start, Vector3 origin, float delay) {
      Effect effect = createEffect(effectNo, type, targetType, start, origin, delay, -1.0F);
      this.effects.add(effect);
   }

   public final void addEffectWithOffset(
      int effectNo, int type, int targetType, Vector3 start, Vector3 origin, float delay, float lifetime, int mode, Vector3 offset
   ) {
      // Passes -1 as objectId, so the effect matches removeEffectsByType only when called with -1.
      this.addEffectFull(effectNo, type, targetType, start, origin, delay, lifetime, mode, offset, -1);
   }

   /**
    * A lifetime above zero overrides the model's own. mode and objectId make the effect reachable
    * by releaseEffects and removeEffectsByType.
    */
   public final void addEffectFull(int effectNo, int type, int targetType, Vector3 start, Vector3 origin, float delay, float lifetime, int mode, Vector3 offset, int objectId) {
      Effect effect = createEffect(effectNo, type, targetType, start, origin, delay, lifetime);
      effect.setMode(mode);
      effect.setObjectId(objectId);
      effect.model.setOffset(offset);
      this.effects.add(effect);
   }

   // An effect that plays for the given lifetime.
   public final void addEffectWithSpeed(int effectNo, int type, int targetType, Vector3 start, Vector3 origin, int lifetime) {
      this.effects.add(createEffect(effectNo, type, targetType, start, origin, 0.0F, lifetime));
   }

   public final void addHitEffect(
      int effectNo, int type, int targetType, Vector3 start, Vector3 origin, float delay, float lifetime, int mode, Vector3 offset
   ) {
      this.addEffectWithOffset(effectNo, type, targetType, start, origin, delay, lifetime, mode, offset);
   }

   /**
    * The given rotation replaces the player-yaw rotation that target type 16 would get. render
    * still overrides it for target types 3, 4, 512 and billboards.
    */
   public final void addEffectWithDirection(int effectNo, int type, int targetType, Vector3 start, Vector3 origin, Vector3 rotation, float delay, float lifetime) {
      Effect effect = createEffect(effectNo, type, targetType, start, origin, delay, lifetime);
      effect.model.setRotation(rotation);
      this.effects.add(effect);
   }

   /**
    * Each matching unfinished effect restarts elapsed at 0 through markDone and fades out over its
    * lifetime.
    */
   public final void stopEffects(int objectId, int skillId, int level, boolean keepVisible) {
      for (int i = 0; i < this.effects.size(); i++) {
         this.effects.get(i).markDone(objectId, skillId, level, false);
      }
   }

   /**
    * PendingEffect copies position, and update later passes it to addEffectByCode as the spawned
    * effect's direction, not its location.
    */
   public final void scheduleEffect(int effectId, Vector3 position, int targetId, float delay) {
      PendingEffect pending = new PendingEffect(this, effectId, position, targetId, delay);
      this.pendingEffects.add(pending);
   }

   public final void addSkillEffect(ItemData2 skill, Vector3 from, Vector3 to, float delay) {
      this.addSkillEffectAt(skill, from, to, 0, delay);
   }

   // An effect number played facing the given yaw.
   public final void addSkillEffect(int effectNo, int type, int targetType, Vector3 start, Vector3 origin, float yaw, float delay, float lifetime) {
      this.addEffectWithDirection(effectNo, type, targetType, start, origin, new Vector3(0.0F, yaw, 0.0F), delay, lifetime);
   }

   public final void addSkillEffectAt(ItemData2 skill, Vector3 from, Vector3 to, int targetId, float delay) {
      this.addSkillEffectFull(skill, from, to, null, null, targetId, delay, -1, 0);
   }

   public final void addSkillEffectWithTarget(ItemData2 skill, Vector3 from, Vector3 to, Vector3 rotation, int targetId, float delay) {
      this.addSkillEffectFull(skill, from, to, rotation, null, targetId, delay, -1, 0);
   }

   public final void addSkillEffectWithPair(ItemData2 skill, Vector3 from, Vector3 to, Vector3 rotation, Vector3 offset, int targetId, float delay) {
      this.addSkillEffectFull(skill, from, to, rotation, offset, targetId, delay, -1, 0);
   }

   /**
    * Effect number, type and target type come from the skill's durability, stock and sell price,
    * then item ids override them. A null skill adds nothing.
    */
   public final void addSkillEffectFull(
      ItemData2 skill, Vector3 from, Vector3 to, Vector3 rotation, Vector3 offset, int targetId, float delay, int lifetime, int objectId
   ) {
      if (skill != null) {
         int effectNo = skill.getDurability();
         // With effect number 0, only the listed item ids spawn anything: the model-less label
         // effect.
         if (effectNo == 0) {
            if (skill.getItemId() == 7025
               || skill.getItemId() == 7036
               || skill.getItemId() == 7084
               || skill.getItemId() == 7133
               || skill.getItemId() == 7070) {
               this.addShortEffect(targetId, delay);
            }
         } else {
            int type = skill.getStock();
            if (skill.getItemId() == 7054) {
               type = 1;
            }

            if (skill.getItemId() == 7072) {
               type = 1;
            }

            if (skill.getItemId() == 7023) {
               type = 1;
            }

            int targetType = skill.getSellPrice();
            if (skill.getItemId() == 7021) {
               targetType = 3;
            }

            if (skill.getItemId() == 7073) {
               type = 2;
            }

            if (skill.getItemId() == 7041) {
               type = 1;
            }

            if (skill.getItemId() == 7056) {
               targetType = 2;
            }

            if (skill.getItemId() == 7103) {
               targetType = 16;
            }

            // This item multiplies the effect number by its category capped at 4, so effect 100 at
            // category 6 becomes 400.
            if (skill.getItemId() == 7075) {
               int level = skill.getCategory();
               if (level > 4) {
                  level = 4;
               }

               effectNo = level * effectNo;
            }

            if (skill.getItemId() == 7087) {
               targetType = 2;
               type = 2;
            }

            if (skill.getItemId() == 7081) {
               type = 2;
            }

            if (skill.getItemId() == 7265) {
               type = 2;
            }

            if (skill.getItemId() == 7099) {
               type = 1;
            }

            if (skill.getItemId() == 7203) {
               type = 1;
            }

            if (skill.getItemId() == 7202) {
               type = 1;
            }

            BattleEventHandler.getInstance();
            // The passed delay survives only for skills reported as non-damaging; all others start
            // at once.
            if (!BattleEventHandler.isNonDamagingSkill(skill.getItemId())) {
               delay = 0.0F;
            }

            Effect effect;
            // Speed 5 or 9, and items 7058 and 7012, swap the ends. Types 1 and 9 then sit at to,
            // and types 3 and 4 run their path in the opposite direction.
            if (skill.getSpeed() != 5 && skill.getSpeed() != 9 && skill.getItemId() != 7058) {
               if (skill.getItemId() == 7012) {
                  effect = createEffect(effectNo, type, targetType, to, from, delay, lifetime);
               } else {
                  effect = createEffect(effectNo, type, targetType, from, to, delay, lifetime);
               }
            } else {
               effect = createEffect(effectNo, type, targetType, to, from, delay, lifetime);
            }

            if (skill.getItemId() == 7013) {
               // Runs three times as fast; with weapon type 19 or 131 it also starts 500 later.
               effect.speedUp(3.0F);
               int weaponType = PlayerAvatar.getInstance().getWeaponType();
               if (weaponType == 19 || weaponType == 131) {
                  effect.lowerHeight(500.0F);
               }
            }

            // Rotation and offset apply only when given. objectId applies only when positive and
            // otherwise stays 0.
            if (rotation != null) {
               effect.model.setRotation(rotation);
            }

            if (offset != null) {
               effect.model.setOffset(offset.copy());
            }

            if (objectId > 0) {
               effect.setObjectId(objectId);
            }

            this.effects.add(effect);
         }
      }
   }

   /**
    * Removes effects whose mode is in modes and whose objectId matches; -1 matches any objectId.
    * An empty array removes nothing.
    */
   public final void removeEffectsByType(int[] modes, int objectId) {
      for (int i = 0; i < modes.length; i++) {
         for (int j = 0; j < this.effects.size(); j++) {
            if (modes[i] == this.effects.get(j).getMode() && (objectId == -1 || objectId == this.effects.get(j).getObjectId())) {
               this.effects.remove(j);
               j--;
            }
         }
      }
   }

   public final void applyDefaultStatus() {
      // Takes effect only when no status is active.
      applyStatus(10, 3.0F);
   }

   public final void update() {
      // Effects advance before the queue, so an effect spawned from the queue is first updated on
      // the next frame.
      for (int i = 0; i < this.effects.size(); i++) {
         float remaining = this.effects.get(i).update();
         if (remaining < 0.0F) {
            this.effects.remove(i);
            i--;
         }
      }

      for (int i = 0; i < this.pendingEffects.size(); i++) {
         PendingEffect pending = this.pendingEffects.get(i);
         // Pending delays use the raw frame delta, with no scale.
         pending.delay = (float)(pending.delay - FrameClock.getFrameDelta());
         if (pending.delay < 0.0F) {
            BattleUnit target = MonsterManager.getInstance().getMonsterById(pending.getTargetId());
            // If the monster is gone, the entry is dropped without spawning anything.
            if (target != null) {
               this.addEffectByCode(pending.getEffectId(), target.getPosition(), pending.getPosition());
            }

            this.pendingEffects.remove(i);
            i--;
         }
      }
   }

   public final void render() {
      // Set once before the loop, so every billboard this frame uses the same yaw: camera yaw
      // minus 180.
      billboardRotation.y = CameraHolder.getCamera().getRotation().y - 180.0F;

      for (int i = 0; i < this.effects.size(); i++) {
         this.effects.get(i).render();
      }
   }

   /**
    * Only unfinished mode 4 effects with at least one second left draw a label.
    */
   public final void drawTimers() {
      for (int i = 0; i < this.effects.size(); i++) {
         this.effects.get(i).logTime();
      }
   }

   /**
    * Empties both lists, then calls NativeGraphics.finalizeMbacALL; removeAll does the same.
    */
   public final void clearAll() {
      while (this.effects.size() != 0) {
         this.effects.remove(0);
      }

      while (this.pendingEffects.size() != 0) {
         this.pendingEffects.remove(0);
      }

      NativeGraphics.finalizeMbacALL();
   }

   public final void removeAll() {
      this.clearAll();
   }

   public final void playEffect(int targetId, float delay) {
      this.addShortEffect(targetId, delay);
   }

   public final void addSkillEffectTimed(ItemData2 skill, Vector3 from, Vector3 to, int targetId, float delay) {
      this.addSkillEffectAt(skill, from, to, targetId, delay);
   }

   public final void addSkillEffectBetween(ItemData2 skill, Vector3 from, Vector3 to, int targetId, float delay) {
      this.addSkillEffectAt(skill, from, to, targetId, delay);
   }

   public final void addSkillEffectByIds(ItemData2 skill, Vector3 from, Vector3 to, int objectId, int targetId) {
      this.addSkillEffectFull(skill, from, to, null, null, targetId, 0.0F, -1, objectId);
   }

   public final void addSkillEffectWithIds(
      ItemData2 skill, Vector3 from, Vector3 to, Vector3 rotation, Vector3 offset, int targetId, float delay, int lifetime, int objectId
   ) {
      this.addSkillEffectFull(skill, from, to, rotation, offset, targetId, delay, lifetime, objectId);
   }
}
