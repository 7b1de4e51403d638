/*
 * Renders a string into an alpha-only bitmap and uploads it as a GL texture, whose id and
 * power-of-two size callers read through the getters. uploadText takes one of three paths: scaled
 * text when GameConfig.fontScale is nonzero, typeface switching by run when
 * GlGraphics.isModelMatched() is true, and plain drawing otherwise. The caller's Paint gets its
 * text size back afterwards, but a typeface set by drawMixedText stays on it. release deletes the
 * last uploaded texture.
 */
package com.galnenia.iruna_alpha.effect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLUtils;

import com.galnenia.iruna_alpha.GameConfig;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

public final class TextTexture
{
  /**
   * Sizes start at 2 and are only doubled, so they stay powers of two and keep their largest value
   * across uploadText calls.
   */
  private int textureWidth = 2;
  private int textureHeight = 2;
  /**
   * 0 until the first upload; release skips the delete while it is 0.
   */
  private int textureId = 0;
  private float textSize;

  // private-use-area runs are drawn with the bundled font, other runs in monospace
  private void drawMixedText(Canvas canvas, String text, Paint paint)
  {
    // Characters are gathered into runs, and each switch into or out of the private-use block
    // draws the finished run at x and moves x by GlGraphics.measureText of it. For example, "ab",
    // two private-use characters, then "c" draws "ab" in monospace, the pair in Font.ttf and "c"
    // in monospace. All runs share a baseline at 0.85 of the text size.
    StringBuffer run = new StringBuffer();
    Boolean inPrivateUse = Boolean.valueOf(false);
    float x = 0.0F;
    for (char c : text.toCharArray())
      if (Character.UnicodeBlock.of(c) != Character.UnicodeBlock.PRIVATE_USE_AREA)
        if (!inPrivateUse.booleanValue())
        {
          run.append(c);
        }        else
        {
        // Font.ttf is read from the assets again each time a private-use run is drawn.
        paint.setTypeface(Typeface.createFromAsset(GlGraphics.getContext().getAssets(), "Font.ttf"));
        canvas.drawText(run.toString(), x, this.textSize * 0.85F, paint);
        x += GlGraphics.measureText(run.toString());
        run.setLength(0);
        inPrivateUse = Boolean.valueOf(false);
        run.append(c);
        }
      else if (inPrivateUse.booleanValue())
        run.append(c);
      else
        {
        paint.setTypeface(Typeface.MONOSPACE);
        canvas.drawText(run.toString(), x, this.textSize * 0.85F, paint);
        x += GlGraphics.measureText(run.toString());
        run.setLength(0);
        inPrivateUse = Boolean.valueOf(true);
        run.append(c);
        }
    if (run.length() > 0)
      if (!inPrivateUse.booleanValue())
      {
        paint.setTypeface(Typeface.MONOSPACE);
        canvas.drawText(run.toString(), x, this.textSize * 0.85F, paint);
      }      else
      {
      paint.setTypeface(Typeface.createFromAsset(GlGraphics.getContext().getAssets(), "Font.ttf"));
      canvas.drawText(run.toString(), x, this.textSize * 0.85F, paint);
      }
  }

  public final int getTextureWidth()
  {
    return this.textureWidth;
  }

  /**
   * The texture grows to at least width across and the text size down. When a font scale is set,
   * the width doubles once more if it is under 1.2 * width: a width of 100 gives 128, above 120,
   * so it stays, while 110 gives 128, below 132, so it becomes 256.
   */
  public final void uploadText(String text, float width, Paint paint)
  {
    this.textSize = paint.getTextSize();
    while (this.textureWidth < width)
      this.textureWidth *= 2;
    while (this.textureHeight < this.textSize)
      this.textureHeight *= 2;
    if ((GameConfig.fontScale != 0.0F) && (this.textureWidth < 6.0F * width / 5.0F))
      this.textureWidth *= 2;
    GL10 gl = GlGraphics.getGl();
    // Alpha-only pixels; under GL_MODULATE the colour comes from the current draw colour and the
    // texture supplies coverage.
    Bitmap bitmap = Bitmap.createBitmap(this.textureWidth, this.textureHeight, Bitmap.Config.ALPHA_8);
    Canvas canvas = new Canvas(bitmap);
    bitmap.eraseColor(0);
    if (GameConfig.fontScale != 0.0F)
    {
      paint.setTextSize(this.textSize * GameConfig.fontScale);
      // The scaled path uses a 0.8 baseline, and like the others it measures from the unscaled
      // size.
      canvas.drawText(text, 0.0F, this.textSize * 0.8F, paint);
    }
    else if (GlGraphics.isModelMatched())
      drawMixedText(canvas, text, paint);
    else
    {
      canvas.drawText(text, 0.0F, this.textSize * 0.85F, paint);
    }
    // Restores the caller's text size, which only the font-scale path changed.
    paint.setTextSize(this.textSize);
    gl.glEnable(GL10.GL_TEXTURE_2D);
    int[] textureIds = new int[1];
    gl.glGenTextures(1, textureIds, 0);
    this.textureId = textureIds[0];
    gl.glBindTexture(GL10.GL_TEXTURE_2D, this.textureId);
    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
    gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
    // crop rectangle (GL_TEXTURE_CROP_RECT_OES) flipped vertically
    int[] cropRect = { 0, this.textureHeight, this.textureWidth, -this.textureHeight };
    ((GL11)gl).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, cropRect, 0);
    // The bitmap is recycled once its pixels are in the texture.
    GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
    bitmap.recycle();
  }

  public final int getTextureHeight()
  {
    return this.textureHeight;
  }

  public final int getTextureId()
  {
    return this.textureId;
  }

  /**
   * Deletes the texture made by the last uploadText, if there was one.
   */
  public final void release()
  {
    if (this.textureId != 0)
      GlGraphics.getGl().glDeleteTextures(1, new int[] { this.textureId }, 0);
  }
}
