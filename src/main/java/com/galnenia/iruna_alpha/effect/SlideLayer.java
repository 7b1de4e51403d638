package com.galnenia.iruna_alpha.effect;

/**
 * A screen-wide image from a zip that slides by (slideX, slideY) pixels a frame and wraps, drawn
 * at the alpha set by setOffset. copy() gives a second layer half a screen further on, so two
 * together cover the wrap.
 */
public final class SlideLayer extends Layer {
   private final String zipName;
   private final String fileName;
   private final TextureSprite sprite = new TextureSprite();
   private int slideX;
   private int slideY;
   private int x;
   private int y;

   public SlideLayer(EnvEffectManager owner, String zipName, String fileName) {
      super(owner);
      this.zipName = zipName;
      this.fileName = fileName;
      this.sprite.loadFromZip(zipName, fileName);
      this.sprite.setSize(GlGraphics.getViewWidth(), GlGraphics.getViewHeight());
   }

   public final void setSlide(int slideX, int slideY) {
      this.slideX = slideX;
      this.slideY = slideY;
   }

   public final void setOffset(int alpha) {
      this.sprite.setAlpha(alpha);
   }

   public final SlideLayer copy() {
      SlideLayer layer = new SlideLayer(this.owner, this.zipName, this.fileName);
      layer.setIndex(this.index);
      layer.setSlide(this.slideX, this.slideY);
      layer.sprite.setAlpha(this.sprite.getAlpha());
      layer.x = this.x + GlGraphics.getViewWidth() / 2;
      layer.y = this.y + GlGraphics.getViewHeight() / 2;
      return layer;
   }

   @Override
   public final void onUpdate() {
      this.x = (this.x + this.slideX) % GlGraphics.getViewWidth();
      this.y = (this.y + this.slideY) % GlGraphics.getViewHeight();
   }

   @Override
   public final void onDraw() {
      this.sprite.setPosition(this.x - GlGraphics.getViewWidth(), this.y - GlGraphics.getViewHeight());
      this.sprite.draw();
      this.sprite.setPosition(this.x, this.y);
      this.sprite.draw();
   }

   @Override
   public final void onRelease() {
      this.sprite.release();
   }
}
