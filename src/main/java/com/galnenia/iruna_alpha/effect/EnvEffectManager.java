/*
 * Holds the environment layers built from zip files: numbered environment effects become TextLayer
 * instances, and the fog helper adds pairs of SlideLayer. updateEffects calls onDraw on every
 * layer, while renderEffects calls onUpdate only on visible layers. removeEffects and clearEffects
 * call onRelease on each layer before dropping it.
 */
package com.galnenia.iruna_alpha.effect;

import com.galnenia.iruna_alpha.Native.NativeUnzip;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.gl.Vector3;

import java.util.Vector;

public final class EnvEffectManager {
   public static final Vector3 BLACK = new Vector3(0.0F, 0.0F, 0.0F);
   public static final Vector3 BLUE_TINT = new Vector3(0.05F, 0.05F, 1.0F);
   /**
    * Created on the first getInstance call; the public constructor can still make separate
    * instances.
    */
   private static EnvEffectManager instance = null;
   private Vector<Layer> effects = null;

   public EnvEffectManager() {
      this.effects = new Vector<>();
   }

   public static EnvEffectManager getInstance() {
      if (instance == null) {
         instance = new EnvEffectManager();
      }

      return instance;
   }

   @Deprecated
   private void addLegacyEffect(String zipName, String fileName, int layerIndex, int slideX, int slideY, int offset) {
      SlideLayer layer = new SlideLayer(this, zipName, fileName);
      layer.setIndex(-1);
      layer.setSlide(slideX, slideY);
      layer.setOffset(80);
      this.effects.add(layer);
      SlideLayer copy = layer.copy();
      this.effects.add(copy);
   }

   /**
    * Releases and removes every layer whose index matches, stepping back after each removal.
    */
   public final void removeEffects(int index) {
      if (this.effects != null) {
         for (int i = 0; i < this.effects.size(); i++) {
            if (index == this.effects.get(i).getIndex()) {
               this.effects.get(i).onRelease();
               this.effects.remove(i);
               i--;
            }
         }
      }
   }

   public final void addEnvEffect(int index, int effectId, float offsetScale, int color) {
      if (effectId >= 0) {
         // The zip is chosen by effectId / 10, so id 57 is env_effect_57.d4d in
         // env_effect/env_effect_5.zip, and id 0 uses env_effect_0.zip. Negative ids add nothing.
         String zipName = String.format("env_effect/env_effect_%1$d.zip", effectId > 0 ? effectId / 10 : 0);
         String fileName = String.format("env_effect_%1$d.d4d", effectId);
         // A file missing from the zip adds nothing; the chat message appears only when the player
         // has the status flag.
         if (!NativeUnzip.checkZipedFile(zipName, fileName)) {
            if (PlayerAvatar.getInstance().hasStatusFlag()) {
               ChatLogView.getInstance().addMessage(8, 0, "不正な環境エフェクトIDを読み込もうとしています。 ID = " + effectId);
            }
         } else {
            TextLayer layer = new TextLayer(this, zipName, fileName);
            layer.setIndex(index);
            // Offset is 16 times offsetScale, truncated, so addDefaultEffect's 32 gives 512.
            layer.setOffset((int)(16.0F * offsetScale));
            layer.setColor(color, 65);
            this.effects.add(layer);
         }
      }
   }

   public final void reset() {
      this.clearEffects();
   }

   public final void addDefaultFog() {
      this.addLegacyEffect("fog.zip", "fog.png", -1, 1, 4, 80);
      this.addLegacyEffect("fog.zip", "fog.png", -1, 2, 2, 80);
   }

   public final void addDefaultEffect() {
      this.addEnvEffect(0, 0, 32.0F, 255);
   }

   public final void updateEffects() {
      if (this.effects != null) {
         for (int i = 0; i < this.effects.size(); i++) {
            this.effects.get(i).onDraw();
         }
      }
   }

   public final void renderEffects() {
      if (this.effects != null) {
         for (int i = 0; i < this.effects.size(); i++) {
            if (this.effects.get(i).isVisible()) {
               this.effects.get(i).onUpdate();
            }
         }
      }
   }

   public final void clearEffects() {
      if (this.effects != null) {
         for (int i = 0; i < this.effects.size(); i++) {
            this.effects.get(i).onRelease();
         }

         this.effects.clear();
      }
   }
}
