/*
 * Holds one delayed spawn request for EffectManager: an effect number, a monster id, a vector and
 * a delay. EffectManager.update counts the delay down and spawns the effect once it goes negative.
 */
package com.galnenia.iruna_alpha.effect;

import com.galnenia.iruna_alpha.gl.Vector3;

final class PendingEffect {
   private int effectId;
   private Vector3 position;
   private int targetId;
   float delay;
   final EffectManager owner;

   PendingEffect(EffectManager owner, int effectId, Vector3 position, int targetId, float delay) {
      this.owner = owner;
      this.effectId = effectId;
      // Copied component by component, so later changes to the caller's vector do not affect the
      // request.
      this.position = new Vector3(position.x, position.y, position.z);
      this.targetId = targetId;
      this.delay = delay;
   }

   public final int getEffectId() {
      return this.effectId;
   }

   public final int getTargetId() {
      return this.targetId;
   }

   public final Vector3 getPosition() {
      return this.position;
   }
}
