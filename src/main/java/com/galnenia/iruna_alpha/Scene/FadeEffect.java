package com.galnenia.iruna_alpha.Scene;

import com.galnenia.iruna_alpha.effect.ColorQuad;
import com.galnenia.iruna_alpha.effect.GlGraphics;

public final class FadeEffect {
  final SceneState scene;
  
  private long[] range;
  
  private int colorBase;
  
  private int maxAlpha;
  
  private long fadeInTime;
  
  private long fadeOutTime;
  
  FadeEffect(SceneState object, final long n, final long n2, final int colorBase, final int n3, final int n4) {
    this.scene = object;
    this.range = new long[2];
    this.range[0] = n;
    this.range[1] = n2;
    this.colorBase = colorBase & 0xFFFFFF;
    this.maxAlpha = colorBase >>> 24;
    this.fadeInTime = n3;
    this.fadeOutTime = n4;
  }
  
  /**
   * Alpha rises from 0 at the range start to maxAlpha over fadeInTime and falls back to 0 at the
   * range end. For example, 1000 in with a fade of 2500 gives 255*0.4=102.
   */
  final void render(final long n) {
    if (this.range[0] <= n && this.range[1] >= n) {
      int maxAlpha = this.maxAlpha;
      if (this.fadeInTime != 0 && n - this.range[0] <= this.fadeInTime) {
        maxAlpha = (int) (maxAlpha * ((float) (n - this.range[0]) / this.fadeInTime));
      }
      if (this.fadeOutTime != 0 && n > this.range[1] - this.fadeOutTime) {
        maxAlpha = (int) (maxAlpha * ((float) (this.range[1] - n) / this.fadeOutTime));
      }
      // Alpha goes into the top byte of an ARGB colour.
      final int n2 = (maxAlpha << 24) + this.colorBase;
      final int[] array = {
              0,
              0,
              GlGraphics.getViewWidth(),
              GlGraphics.getViewHeight() };
      // The quad covers the whole view.
      final ColorQuad colorQuad = new ColorQuad(array[0], array[1], array[2] - array[0], array[3] - array[1]);
      colorQuad.setColors(n2, n2, n2, n2);
      colorQuad.draw();
    }
  }
}
