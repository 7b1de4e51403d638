package com.galnenia.iruna_alpha.effect;

/**
 * One environment layer of EnvEffectManager. The index groups layers so they can be removed
 * together; -1 marks the default fog layers.
 */
public abstract class Layer {
   final EnvEffectManager owner;
   protected int index = -1;
   protected boolean visible = true;

   protected Layer(EnvEffectManager owner) {
      this.owner = owner;
   }

   public final void setIndex(int index) {
      this.index = index;
   }

   public final int getIndex() {
      return this.index;
   }

   public final boolean isVisible() {
      return this.visible;
   }

   public abstract void onUpdate();

   public abstract void onDraw();

   public abstract void onRelease();
}
