package com.galnenia.iruna_alpha.effect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLUtils;

import com.galnenia.iruna_alpha.GameConfig;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Renders one line of text into an alpha-only texture.
 */
public final class TextTexture
{
  private int textureWidth = 2;
  private int textureHeight = 2;
  private int textureId = 0;
  private float textSize;

  // private-use-area runs are drawn with the bundled font, other runs in monospace
  private void drawMixedText(Canvas paramCanvas, String paramString, Paint paramPaint)
  {
    // The flag is true while the buffer holds private-use characters. Each change of kind flushes
    // the buffer in the font of the run just ended and advances x by its measured width. A leading
    // private-use character flushes an empty run first.
    StringBuffer localStringBuffer = new StringBuffer();
    Boolean localBoolean = Boolean.valueOf(false);
    float f = 0.0F;
    for (char c : paramString.toCharArray())
      if (Character.UnicodeBlock.of(c) != Character.UnicodeBlock.PRIVATE_USE_AREA)
        if (!localBoolean.booleanValue())
        {
          localStringBuffer.append(c);
        }        else
        {
        paramPaint.setTypeface(Typeface.createFromAsset(GlGraphics.getContext().getAssets(), "Font.ttf"));
        paramCanvas.drawText(localStringBuffer.toString(), f, this.textSize * 0.85F, paramPaint);
        f += GlGraphics.measureText(localStringBuffer.toString());
        localStringBuffer.setLength(0);
        localBoolean = Boolean.valueOf(false);
        localStringBuffer.append(c);
        }
      else if (localBoolean.booleanValue())
        localStringBuffer.append(c);
      else
        {
        paramPaint.setTypeface(Typeface.MONOSPACE);
        paramCanvas.drawText(localStringBuffer.toString(), f, this.textSize * 0.85F, paramPaint);
        f += GlGraphics.measureText(localStringBuffer.toString());
        localStringBuffer.setLength(0);
        localBoolean = Boolean.valueOf(true);
        localStringBuffer.append(c);
        }
    // The last run is flushed after the loop.
    if (localStringBuffer.length() > 0)
      if (!localBoolean.booleanValue())
      {
        paramPaint.setTypeface(Typeface.MONOSPACE);
        paramCanvas.drawText(localStringBuffer.toString(), f, this.textSize * 0.85F, paramPaint);
      }      else
      {
      paramPaint.setTypeface(Typeface.createFromAsset(GlGraphics.getContext().getAssets(), "Font.ttf"));
      paramCanvas.drawText(localStringBuffer.toString(), f, this.textSize * 0.85F, paramPaint);
      }
  }

  public final int getTextureWidth()
  {
    return this.textureWidth;
  }

  public final void uploadText(String paramString, float paramFloat, Paint paramPaint)
  {
    this.textSize = paramPaint.getTextSize();
    // Sizes double from their previous value and never shrink, so they stay powers of two.
    while (this.textureWidth < paramFloat)
      this.textureWidth *= 2;
    while (this.textureHeight < this.textSize)
      this.textureHeight *= 2;
    // With a font scale, the width doubles again when it is under 1.2x the request: 110 gives 128,
    // which is below 132, so the width becomes 256.
    if ((GameConfig.fontScale != 0.0F) && (this.textureWidth < 6.0F * paramFloat / 5.0F))
      this.textureWidth *= 2;
    GL10 localGL10 = GlGraphics.getGl();
    // ALPHA_8 keeps only coverage, so the paint color is not stored.
    Bitmap localBitmap = Bitmap.createBitmap(this.textureWidth, this.textureHeight, Bitmap.Config.ALPHA_8);
    Canvas localCanvas = new Canvas(localBitmap);
    localBitmap.eraseColor(0);
    if (GameConfig.fontScale != 0.0F)
    {
      paramPaint.setTextSize(this.textSize * GameConfig.fontScale);
      localCanvas.drawText(paramString, 0.0F, this.textSize * 0.8F, paramPaint);
    }
    else if (GlGraphics.isModelMatched())
      drawMixedText(localCanvas, paramString, paramPaint);
    else
    {
      localCanvas.drawText(paramString, 0.0F, this.textSize * 0.85F, paramPaint);
    }
    // The caller's paint gets its original text size back.
    paramPaint.setTextSize(this.textSize);
    localGL10.glEnable(3553);
    int[] arrayOfInt = new int[1];
    localGL10.glGenTextures(1, arrayOfInt, 0);
    // Each call generates a new texture id and replaces the stored one.
    this.textureId = arrayOfInt[0];
    localGL10.glBindTexture(3553, this.textureId);
    localGL10.glTexParameterf(3553, 10241, 9728.0F);
    localGL10.glTexParameterf(3553, 10240, 9728.0F);
    localGL10.glTexEnvf(8960, 8704, 8448.0F);
    localGL10.glTexParameterf(3553, 10242, 33071.0F);
    localGL10.glTexParameterf(3553, 10243, 33071.0F);
    // crop rectangle (GL_TEXTURE_CROP_RECT_OES) flipped vertically
    int[] arrayOfInt1 = { 0, this.textureHeight, this.textureWidth, -this.textureHeight };
    ((GL11)localGL10).glTexParameteriv(3553, 35741, arrayOfInt1, 0);
    GLUtils.texImage2D(3553, 0, localBitmap, 0);
    localBitmap.recycle();
  }

  public final int getTextureHeight()
  {
    return this.textureHeight;
  }

  public final int getTextureId()
  {
    return this.textureId;
  }

  public final void release()
  {
    // Id 0 means no texture has been generated.
    if (this.textureId != 0)
      GlGraphics.getGl().glDeleteTextures(1, new int[] { this.textureId }, 0);
  }
}
