package com.galnenia.iruna_alpha.effect;

import com.galnenia.iruna_alpha.avatar.D4DModel;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.gl.Vector3;

/**
 * An environment effect model (rain, snow and the like) that plays around the player, raised by
 * the offset (in 1/256 units) and drawn in the given colour and alpha.
 */
public final class TextLayer extends Layer {
   private final D4DModel model = new D4DModel();
   private int offset;

   public TextLayer(EnvEffectManager owner, String zipName, String fileName) {
      super(owner);
      this.model.loadZip(zipName, fileName);
   }

   public final void setOffset(int offset) {
      this.offset = offset;
   }

   public final void setColor(int color, int alpha) {
      this.model.setNativeAlpha(color, alpha);
   }

   @Override
   public final void onUpdate() {
      this.model.updateAnimation();
   }

   @Override
   public final void onDraw() {
      Vector3 position = PlayerAvatar.getInstance().getPosition();
      this.model.position = new Vector3(position.x, position.y + this.offset / 256.0F, position.z);
      this.model.render();
   }

   @Override
   public final void onRelease() {
      this.model.release();
   }
}
