package com.galnenia.iruna_alpha.effect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLUtils;

import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Draws a five-node skill wheel into an offscreen bitmap, uploads it as a one-shot texture and
 * draws it as a sprite. Nodes are 0 top, 1 left, 2 center, 3 right and 4 bottom, and eight edges
 * join them.
 */
public final class SkillWheelRenderer
{
  /**
   * Outline and node-frame color, as 0–255 channels.
   */
  private int colorR = 82;
  private int colorG = 68;
  private int colorB = 60;

  private GL10 gl = GlGraphics.getGl();

  private int[] levels;
  private double elapsed;
  /**
   * Per-color pulse offsets, each bouncing between 10 and -20. Only positive values brighten, so
   * the top value of 10 gives 10*15+100 = 250, which stays within the 255 channel limit.
   */
  private int[] wobbleOffsets = { 10, 2, -6, 6, -2, -10 };

  private int[] wobbleSteps = { -1, 1, 1, 1, 1, 1 };
  /**
   * Texture size grows by doubling and never shrinks, so it stays a power of two.
   */
  private int texWidth = 2;
  private int texHeight = 2;

  private final float baseScale = 1.8F;

  private Paint paint = new Paint();

  private int state;

  private int screenWidth = GlGraphics.getBaseWidth();

  private int screenHeight = GlGraphics.getBaseHeight();

  /**
   * Layout coordinates are in a 480x320 base space, and these factors map them to the real screen.
   */
  private float scaleX = this.screenWidth / 480.0F;

  private float scaleY = this.screenHeight / 320.0F;

  public SkillWheelRenderer()
  {
    this.paint.setAntiAlias(true);

    this.levels = new int[5];
    for (int i = 0; i < this.levels.length; i++)
      this.levels[i] = 0;
  }

  /**
   * Draws a filled square rotated 45 degrees with its corner at (x,y). The side uses the vertical
   * scale on both axes so the square stays square. Rotation and translation are undone in reverse
   * order, which leaves the canvas matrix unchanged.
   */
  private void drawDiamond(Canvas paramCanvas, float paramFloat1, float paramFloat2, float paramFloat3)
  {
    this.paint.setStyle(Paint.Style.FILL);
    float f1 = this.scaleX * 1.8F;
    float f2 = this.scaleY * 1.8F;
    paramFloat1 *= f1;
    paramFloat2 *= f2;
    paramFloat3 *= f2;
    paramCanvas.translate(paramFloat1, paramFloat2);
    paramCanvas.rotate(45.0F);
    paramCanvas.drawRect(0.0F, 0.0F, paramFloat3, paramFloat3, this.paint);
    paramCanvas.rotate(-45.0F);
    paramCanvas.translate(-paramFloat1, -paramFloat2);
  }

  private void drawLine(Canvas paramCanvas, float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4)
  {
    float f1 = this.scaleX * 1.8F;
    float f2 = this.scaleY * 1.8F;
    paramFloat1 *= f1;
    paramFloat2 *= f2;
    paramFloat3 *= f1;
    paramFloat4 *= f2;
    paramCanvas.drawLine(paramFloat1, paramFloat2, paramFloat3, paramFloat4, this.paint);
  }

  /**
   * Kinds 0, 1 and 2 draw sizes 6, 8 and 9, and any other kind draws nothing. The y shifts put
   * each diamond's center near y+5 (6*0.707+0.8 ≈ 5.04, 8*0.707-0.6 ≈ 5.06, 9*0.707-1.4 ≈ 4.96),
   * so the three sizes nest.
   */
  private void drawMarker(Canvas paramCanvas, float paramFloat1, float paramFloat2, int paramInt)
  {
    if (paramInt == 0)
      drawDiamond(paramCanvas, paramFloat1, paramFloat2 + 0.8F, 6.0F);
    else if (paramInt == 1)
      drawDiamond(paramCanvas, paramFloat1, paramFloat2 - 0.6F, 8.0F);
    else if (paramInt == 2)
      drawDiamond(paramCanvas, paramFloat1, paramFloat2 - 1.4F, 9.0F);
  }

  private void drawSegment(Canvas paramCanvas, float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4)
  {
    float f1 = this.scaleX * 1.8F;
    float f2 = this.scaleY * 1.8F;
    paramFloat1 *= f1;
    paramFloat2 *= f2;
    paramFloat3 *= f1;
    paramFloat4 *= f2;
    paramCanvas.drawLine(paramFloat1, paramFloat2, paramFloat3, paramFloat4, this.paint);
  }

  public final void reset()
  {
    // -1 matches no node, so no highlight is drawn until a state from 0 to 4 is set.
    this.state = -1;
    this.elapsed = 0.0D;
  }

  /**
   * An index outside 0–4 is ignored without error.
   */
  public final void setLevel(int paramInt1, int paramInt2)
  {
    try
    {
      this.levels[paramInt1] = paramInt2;
      return;
    }
    catch (IndexOutOfBoundsException localIndexOutOfBoundsException)
    {
    }
  }

  /**
   * Every call allocates a bitmap and a texture and deletes the texture after drawing, so nothing
   * persists between frames.
   */
  public final void draw(int paramInt1, int paramInt2, int paramInt3, int paramInt4, float paramFloat)
  {
    while (this.texWidth < paramInt3)
      this.texWidth *= 2;
    while (this.texHeight < paramInt4)
      this.texHeight *= 2;
    Bitmap localBitmap = Bitmap.createBitmap(this.texWidth, this.texHeight, Bitmap.Config.ARGB_8888);
    Canvas localCanvas = new Canvas(localBitmap);
    localBitmap.eraseColor(0);
    // Layout units are multiplied by scale*1.8 when drawn, so dividing by 1.8 puts the center at
    // paramFloat*scale. For example, 90 gives f=50, which is drawn at 90*scaleX.
    float f = paramFloat / 1.8F;
    int[] arrayOfInt = new int[5];
    // Levels 1, 2 and 3 map to bits 1, 2 and 4.
    for (int i = 0; i < arrayOfInt.length; i++)
      arrayOfInt[i] = this.levels[i] == 0 ? 0 : (1 << this.levels[i] - 1);
    this.elapsed += FrameClock.getFrameDelta();
    // The pulse advances one step once the accumulated frame delta passes 100, and then the
    // accumulator restarts.
    if (this.elapsed > 100.0D)
    {
      for (int i = 0; i < 6; i++)
      {
        this.wobbleOffsets[i] += this.wobbleSteps[i];
        // Reaching 10 or -20 reverses the direction.
        if ((this.wobbleOffsets[i] < 10) && (this.wobbleOffsets[i] > -20))
          continue;
        this.wobbleSteps[i] *= -1;
      }
      this.elapsed = 0.0D;
    }
    // The thin outline goes first, and the wider colored edges below are drawn over it.
    this.paint.setStrokeWidth(2.0F);
    this.paint.setARGB(255, this.colorR, this.colorG, this.colorB);
    drawLine(localCanvas, f - 3.0F, f - 29.5F, f - 28.5F, f - 1.0F);
    drawLine(localCanvas, f - 1.0F, f - 28.5F, f - 26.5F, f);
    drawSegment(localCanvas, f - 1.0F, f - 28.0F, f - 1.0F, f - 3.0F);
    drawSegment(localCanvas, f + 1.0F, f - 28.0F, f + 1.0F, f - 3.0F);
    drawLine(localCanvas, f + 3.0F, f - 29.5F, f + 28.5F, f - 1.0F);
    drawLine(localCanvas, f + 1.0F, f - 28.5F, f + 26.5F, f);
    drawSegment(localCanvas, f - 28.0F, f - 0.9F, f - 3.0F, f - 0.9F);
    drawSegment(localCanvas, f - 28.0F, f + 1.1F, f - 3.0F, f + 1.1F);
    drawSegment(localCanvas, f + 3.0F, f - 0.9F, f + 28.0F, f - 0.9F);
    drawSegment(localCanvas, f + 3.0F, f + 1.1F, f + 28.0F, f + 1.1F);
    drawLine(localCanvas, f - 1.0F, f + 28.5F, f - 27.0F, f - 1.0F);
    drawLine(localCanvas, f - 2.0F, f + 30.8F, f - 29.0F, f + 0.8F);
    drawSegment(localCanvas, f - 1.0F, f + 3.0F, f - 1.0F, f + 28.0F);
    drawSegment(localCanvas, f + 1.0F, f + 3.0F, f + 1.0F, f + 28.0F);
    drawLine(localCanvas, f + 1.0F, f + 28.5F, f + 27.0F, f - 1.0F);
    drawLine(localCanvas, f + 2.0F, f + 30.8F, f + 29.0F, f + 0.8F);
    this.paint.setStrokeWidth(4.0F);
    for (int i = 0; i < 8; i++)
    {
      // combined bits of the two nodes joined by this edge, 0 if either is empty
      int j = 0;
      switch (i)
      {
      case 0:
        if ((arrayOfInt[0] != 0) && (arrayOfInt[1] != 0))
          j |= arrayOfInt[0] | arrayOfInt[1];
        break;
      case 1:
        if ((arrayOfInt[0] != 0) && (arrayOfInt[2] != 0))
          j |= arrayOfInt[0] | arrayOfInt[2];
        break;
      case 2:
        if ((arrayOfInt[0] != 0) && (arrayOfInt[3] != 0))
          j |= arrayOfInt[0] | arrayOfInt[3];
        break;
      case 3:
        if ((arrayOfInt[1] != 0) && (arrayOfInt[2] != 0))
          j |= arrayOfInt[1] | arrayOfInt[2];
        break;
      case 4:
        if ((arrayOfInt[2] != 0) && (arrayOfInt[3] != 0))
          j |= arrayOfInt[2] | arrayOfInt[3];
        break;
      case 5:
        if ((arrayOfInt[1] != 0) && (arrayOfInt[4] != 0))
          j |= arrayOfInt[1] | arrayOfInt[4];
        break;
      case 6:
        if ((arrayOfInt[2] != 0) && (arrayOfInt[4] != 0))
          j |= arrayOfInt[2] | arrayOfInt[4];
        break;
      case 7:
        if ((arrayOfInt[3] != 0) && (arrayOfInt[4] != 0))
          j |= arrayOfInt[3] | arrayOfInt[4];
        break;
      }
      // Single bits 1, 2 and 4 and the mixes 3, 5 and 6 each get their own tint, and any other
      // value draws black. Mixes 5 and 6 pulse with offsets 5 and 4.
      switch (j)
      {
      case 1:
        int k = this.wobbleOffsets[0] > 0 ? this.wobbleOffsets[0] * 15 : 0;
        this.paint.setARGB(255, k + 100, 32, 32);
        break;
      case 2:
        k = this.wobbleOffsets[1] > 0 ? this.wobbleOffsets[1] * 15 : 0;
        this.paint.setARGB(255, 32, k + 100, 32);
        break;
      case 4:
        k = this.wobbleOffsets[2] > 0 ? this.wobbleOffsets[2] * 15 : 0;
        this.paint.setARGB(255, 32, 32, k + 100);
        break;
      case 5:
        k = this.wobbleOffsets[5] > 0 ? this.wobbleOffsets[5] * 15 : 0;
        this.paint.setARGB(255, k + 100, 32, k + 100);
        break;
      case 6:
        k = this.wobbleOffsets[4] > 0 ? this.wobbleOffsets[4] * 15 : 0;
        this.paint.setARGB(255, 32, k + 100, k + 100);
        break;
      case 3:
        int m = this.wobbleOffsets[3] > 0 ? this.wobbleOffsets[3] * 15 : 0;
        int n = this.wobbleOffsets[3] > 0 ? this.wobbleOffsets[3] * 15 : 0;
        this.paint.setARGB(255, m + 100, n + 100, 32);
        break;
      default:
        this.paint.setARGB(255, 0, 0, 0);
      }
      switch (i)
      {
      case 0:
        drawLine(localCanvas, f - 2.0F, f - 29.0F, f - 28.0F, f);
        break;
      case 2:
        drawLine(localCanvas, f + 2.0F, f - 29.0F, f + 28.0F, f);
        break;
      case 3:
        drawSegment(localCanvas, f - 28.0F, f + 0.1F, f - 3.0F, f + 0.1F);
        break;
      case 4:
        drawSegment(localCanvas, f + 3.0F, f + 0.1F, f + 28.0F, f + 0.1F);
        break;
      case 5:
        drawLine(localCanvas, f - 2.0F, f + 29.0F, f - 28.0F, f);
        break;
      case 7:
        drawLine(localCanvas, f + 2.0F, f + 29.0F, f + 28.0F, f);
        break;
      case 1:
        drawSegment(localCanvas, f, f - 28.0F, f, f - 5.0F);
        break;
      case 6:
        drawSegment(localCanvas, f, f + 5.0F, f, f + 28.0F);
      }
    }
    int k;
    if (NativeConnection.getDataVersion() == 0)
    {
      this.paint.setColor(-1);
    }    else
        {
        this.paint.setColor(-7829368);
        }
    // The size-9 highlight is drawn before the size-8 frame and the size-6 fill, so only its rim
    // shows.
    switch (this.state)
    {
    case 0:
      drawMarker(localCanvas, f, f - 36.0F, 2);
      break;
    case 1:
      drawMarker(localCanvas, f - 28.0F, f - 5.0F, 2);
      break;
    case 2:
      drawMarker(localCanvas, f, f - 5.0F, 2);
      break;
    case 3:
      drawMarker(localCanvas, f + 28.0F, f - 5.0F, 2);
      break;
    case 4:
      drawMarker(localCanvas, f, f + 26.0F, 2);
    }
    this.paint.setARGB(255, this.colorR, this.colorG, this.colorB);
    drawMarker(localCanvas, f, f - 36.0F, 1);
    drawMarker(localCanvas, f - 28.0F, f - 5.0F, 1);
    drawMarker(localCanvas, f, f - 5.0F, 1);
    drawMarker(localCanvas, f + 28.0F, f - 5.0F, 1);
    drawMarker(localCanvas, f, f + 26.0F, 1);
    // Fill color follows the node's own bit, and values with no case draw black.
    for (int i = 0; i < 5; i++)
    {
      switch (arrayOfInt[i])
      {
      case 1:
        k = this.wobbleOffsets[0] > 0 ? this.wobbleOffsets[0] * 15 : 0;
        this.paint.setARGB(255, 255, k + 32, k + 32);
        break;
      case 2:
        k = this.wobbleOffsets[1] > 0 ? this.wobbleOffsets[1] * 15 : 0;
        this.paint.setARGB(255, k + 32, 255, k + 32);
        break;
      case 4:
        k = this.wobbleOffsets[2] > 0 ? this.wobbleOffsets[2] * 15 : 0;
        this.paint.setARGB(255, k + 32, k + 32, 255);
        break;
      default:
        this.paint.setARGB(255, 0, 0, 0);
      }
      switch (i)
      {
      case 0:
        drawMarker(localCanvas, f, f - 36.0F, 0);
        break;
      case 1:
        drawMarker(localCanvas, f - 28.0F, f - 5.0F, 0);
        break;
      case 2:
        drawMarker(localCanvas, f, f - 5.0F, 0);
        break;
      case 3:
        drawMarker(localCanvas, f + 28.0F, f - 5.0F, 0);
        break;
      case 4:
        drawMarker(localCanvas, f, f + 26.0F, 0);
      }
    }
    // GL_TEXTURE_2D with nearest filtering, modulate mode and clamp-to-edge wrapping.
    this.gl.glEnable(3553);
    int[] arrayOfInt1 = new int[1];
    this.gl.glGenTextures(1, arrayOfInt1, 0);
    int i = arrayOfInt1[0];
    this.gl.glBindTexture(3553, i);
    this.gl.glTexParameterf(3553, 10241, 9728.0F);
    this.gl.glTexParameterf(3553, 10240, 9728.0F);
    this.gl.glTexEnvf(8960, 8704, 8448.0F);
    this.gl.glTexParameterf(3553, 10242, 33071.0F);
    this.gl.glTexParameterf(3553, 10243, 33071.0F);
    // crop rectangle (GL_TEXTURE_CROP_RECT_OES) flipped vertically
    int[] arrayOfInt2 = { 0, this.texHeight, this.texWidth, -this.texHeight };
    ((GL11)this.gl).glTexParameteriv(3553, 35741, arrayOfInt2, 0);
    GLUtils.texImage2D(3553, 0, localBitmap, 0);
    // The pixels are already uploaded, so the bitmap can be recycled before drawing.
    localBitmap.recycle();
    this.gl.glEnable(3553);
    this.gl.glBindTexture(3553, i);
    NativeGraphics.DrawSprite2DTex(paramInt1, paramInt2, this.texWidth, this.texHeight, this.screenWidth, this.screenHeight, Color.argb(255, 255, 255, 255), i);
    GlGraphics.getGl().glDeleteTextures(1, new int[] { i }, 0);
  }

  /**
   * Returns true only when the state actually changes.
   */
  public final boolean updateState(int paramInt)
  {
    boolean bool = false;
    if (this.state != paramInt)
    {
      this.state = paramInt;
      bool = true;
    }
    return bool;
  }

  public final int getState()
  {
    return this.state;
  }

  /**
   * True when any edge's combined bits equal paramInt. For example, levels 1 and 2 at nodes 0 and
   * 1 give edge 0 the value 3. The bit mapping and edge pairs must stay the same as in draw.
   */
  public final boolean matchesCombo(int paramInt)
  {
    boolean bool = false;
    int[] arrayOfInt = new int[5];
    for (int j = 0; j < arrayOfInt.length; j++)
      arrayOfInt[j] = this.levels[j] == 0 ? 0 : (1 << this.levels[j] - 1);
    for (int j = 0; j < 8; j++)
    {
      int k = 0;
      switch (j)
      {
      case 0:
        if ((arrayOfInt[0] != 0) && (arrayOfInt[1] != 0))
          k |= arrayOfInt[0] | arrayOfInt[1];
        break;
      case 1:
        if ((arrayOfInt[0] != 0) && (arrayOfInt[2] != 0))
          k |= arrayOfInt[0] | arrayOfInt[2];
        break;
      case 2:
        if ((arrayOfInt[0] != 0) && (arrayOfInt[3] != 0))
          k |= arrayOfInt[0] | arrayOfInt[3];
        break;
      case 3:
        if ((arrayOfInt[1] != 0) && (arrayOfInt[2] != 0))
          k |= arrayOfInt[1] | arrayOfInt[2];
        break;
      case 4:
        if ((arrayOfInt[2] != 0) && (arrayOfInt[3] != 0))
          k |= arrayOfInt[2] | arrayOfInt[3];
        break;
      case 5:
        if ((arrayOfInt[1] != 0) && (arrayOfInt[4] != 0))
          k |= arrayOfInt[1] | arrayOfInt[4];
        break;
      case 6:
        if ((arrayOfInt[2] != 0) && (arrayOfInt[4] != 0))
          k |= arrayOfInt[2] | arrayOfInt[4];
        break;
      case 7:
        if ((arrayOfInt[3] != 0) && (arrayOfInt[4] != 0))
          k |= arrayOfInt[3] | arrayOfInt[4];
        break;
      }
      if (paramInt == k)
      {
        bool = true;
        break;
      }
    }
    return bool;
  }
}
