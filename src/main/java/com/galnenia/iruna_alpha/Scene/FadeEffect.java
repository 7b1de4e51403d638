/*
 * Draws a quad over the whole GL view in one color, with alpha ramping up after the range start
 * and down before the range end, and draws nothing outside the range. The constructor splits a
 * packed ARGB int into its RGB part and top-byte alpha; render recomputes the scaled alpha from
 * the given time on each call.
 */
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
  
  FadeEffect(SceneState scene, final long start, final long end, final int colorBase, final int fadeInTime, final int fadeOutTime) {
    this.scene = scene;
    this.range = new long[2];
    this.range[0] = start;
    this.range[1] = end;
    this.colorBase = colorBase & 0xFFFFFF;
    // Unsigned shift keeps the alpha within 0 to 255 even when the top bit of the packed color is
    // set.
    this.maxAlpha = colorBase >>> 24;
    this.fadeInTime = fadeInTime;
    this.fadeOutTime = fadeOutTime;
  }
  
  final void render(final long time) {
    if (this.range[0] <= time && this.range[1] >= time) {
      int maxAlpha = this.maxAlpha;
      // For example, alpha 200, a fade in of 400 and a time 100 past the start give 50; when the
      // fade out also applies, its factor multiplies that result.
      if (this.fadeInTime != 0 && time - this.range[0] <= this.fadeInTime) {
        maxAlpha = (int) (maxAlpha * ((float) (time - this.range[0]) / this.fadeInTime));
      }
      if (this.fadeOutTime != 0 && time > this.range[1] - this.fadeOutTime) {
        maxAlpha = (int) (maxAlpha * ((float) (this.range[1] - time) / this.fadeOutTime));
      }
      final int color = (maxAlpha << 24) + this.colorBase;
      final int[] array = {
              0,
              0,
              GlGraphics.getViewWidth(),
              GlGraphics.getViewHeight() };
      final ColorQuad colorQuad = new ColorQuad(array[0], array[1], array[2] - array[0], array[3] - array[1]);
      colorQuad.setColors(color, color, color, color);
      colorQuad.draw();
    }
  }
}
