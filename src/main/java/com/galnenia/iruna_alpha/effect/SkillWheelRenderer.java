/*
 * Draws a wheel of five nodes and eight edges into a new bitmap on each draw call, uploads it as a
 * GL texture, shows it with NativeGraphics.DrawSprite2DTex and deletes the texture again. Callers
 * set node levels with setLevel and the highlighted node with updateState. draw turns each level
 * into a one-bit colour code and colours an edge only when both of its end nodes are set. Colours
 * pulse from six small oscillators stepped whenever the summed frame delta passes 100.
 * matchesCombo repeats draw's edge rules to test for one colour code.
 */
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
import javax.microedition.khronos.opengles.GL11Ext;

public final class SkillWheelRenderer
{
  /**
   * Base colour for the thin frame lines and the node outline diamonds.
   */
  private int colorR = 82;
  private int colorG = 68;
  private int colorB = 60;

  /**
   * GL handle captured at construction and used for the texture work in draw.
   */
  private GL10 gl = GlGraphics.getGl();

  private int[] levels;
  private double elapsed;
  /**
   * Six oscillators, each moved by its wobbleSteps entry on every tick and reversed once it
   * reaches 10 or -20. Only positive values brighten a colour, by 15 per unit, so the top value of
   * 10 adds 150.
   */
  private int[] wobbleOffsets = { 10, 2, -6, 6, -2, -10 };

  private int[] wobbleSteps = { -1, 1, 1, 1, 1, 1 };
  /**
   * Texture size starts at 2 and is only doubled, so it stays a power of two and never shrinks
   * between calls.
   */
  private int texWidth = 2;
  private int texHeight = 2;

  private final float baseScale = 1.8F;

  private Paint paint = new Paint();

  /**
   * Highlighted node 0..4, or -1 after reset. It is 0 until reset or updateState is called, and
   * any other value draws no highlight.
   */
  private int state;

  /**
   * Base screen size from GlGraphics, passed to DrawSprite2DTex and used for the scale factors
   * below.
   */
  private int screenWidth = GlGraphics.getBaseWidth();

  private int screenHeight = GlGraphics.getBaseHeight();

  /**
   * Screen size relative to a 480x320 layout; for example, an 800-wide screen gives 1.667, so one
   * layout unit spans 1.667 * 1.8 = 3.0 px across.
   */
  private float scaleX = this.screenWidth / 480.0F;

  private float scaleY = this.screenHeight / 320.0F;

  public SkillWheelRenderer()
  {
    this.paint.setAntiAlias(true);

    // All five nodes start empty (level 0).
    this.levels = new int[5];
    for (int i = 0; i < this.levels.length; i++)
      this.levels[i] = 0;
  }

  /**
   * Fills a square whose sides are size units, rotated 45 degrees about its corner at (x, y), so
   * the diamond hangs down from that point by size * 1.414. size uses the vertical factor only,
   * which keeps the shape square. The canvas is rotated and translated back so later draws are not
   * shifted.
   */
  private void drawDiamond(Canvas canvas, float x, float y, float size)
  {
    this.paint.setStyle(Paint.Style.FILL);
    float unitX = this.scaleX * this.baseScale;
    float unitY = this.scaleY * this.baseScale;
    x *= unitX;
    y *= unitY;
    size *= unitY;
    canvas.translate(x, y);
    canvas.rotate(45.0F);
    canvas.drawRect(0.0F, 0.0F, size, size, this.paint);
    canvas.rotate(-45.0F);
    canvas.translate(-x, -y);
  }

  /**
   * Converts both endpoints from layout units to pixels by scale * 1.8 on each axis and strokes
   * them with the current paint; for example, with scaleX 1.0 a layout x of 50 lands at 90 px.
   */
  private void drawLine(Canvas canvas, float x1, float y1, float x2, float y2)
  {
    float unitX = this.scaleX * this.baseScale;
    float unitY = this.scaleY * this.baseScale;
    x1 *= unitX;
    y1 *= unitY;
    x2 *= unitX;
    y2 *= unitY;
    canvas.drawLine(x1, y1, x2, y2, this.paint);
  }

  /**
   * kind 0 is the inner fill (6 units), 1 the outline (8) and 2 the highlight (9). The y offsets
   * put each diamond's middle near y + 5, for example 0.8 + 6 * 0.707 = 5.04 and -1.4 + 9 * 0.707
   * = 4.96, so they stack around one point. Any other kind draws nothing.
   */
  private void drawMarker(Canvas canvas, float x, float y, int kind)
  {
    if (kind == 0)
      drawDiamond(canvas, x, y + 0.8F, 6.0F);
    else if (kind == 1)
      drawDiamond(canvas, x, y - 0.6F, 8.0F);
    else if (kind == 2)
      drawDiamond(canvas, x, y - 1.4F, 9.0F);
  }

  /**
   * Same scaling as drawLine; draw uses it for the horizontal and vertical strokes and drawLine
   * for the diagonals.
   */
  private void drawSegment(Canvas canvas, float x1, float y1, float x2, float y2)
  {
    float unitX = this.scaleX * this.baseScale;
    float unitY = this.scaleY * this.baseScale;
    x1 *= unitX;
    y1 *= unitY;
    x2 *= unitX;
    y2 *= unitY;
    canvas.drawLine(x1, y1, x2, y2, this.paint);
  }

  /**
   * -1 matches no highlight case in draw, and the oscillator tick timer starts again from zero.
   */
  public final void reset()
  {
    this.state = -1;
    this.elapsed = 0.0D;
  }

  /**
   * A node outside 0..4 is ignored through the caught index exception. Levels 1, 2 and 3 become
   * bits 1, 2 and 4 in draw; 0 means empty, and a level such as 4 gives bit 8, which no colour
   * case matches, so it draws black.
   */
  public final void setLevel(int node, int level)
  {
    try
    {
      this.levels[node] = level;
      return;
    }
    catch (IndexOutOfBoundsException ignored)
    {
    }
  }

  /**
   * width and height only size the texture; the whole power-of-two texture is drawn at (x, y).
   * centerOffset places the wheel inside it.
   */
  public final void draw(int x, int y, int width, int height, float centerOffset)
  {
    // For example, a width of 100 grows the texture width 2, 4, ... 128 and keeps it there on
    // later calls.
    while (this.texWidth < width)
      this.texWidth *= 2;
    while (this.texHeight < height)
      this.texHeight *= 2;
    Bitmap bitmap = Bitmap.createBitmap(this.texWidth, this.texHeight, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    bitmap.eraseColor(0);
    // Layout units are multiplied by scale*1.8 when drawn, so dividing by 1.8 puts the center at
    // centerOffset*scale. For example, 90 gives center=50, which is drawn at 90*scaleX.
    float center = centerOffset / this.baseScale;
    int[] nodeBits = new int[5];
    for (int i = 0; i < nodeBits.length; i++)
      nodeBits[i] = this.levels[i] == 0 ? 0 : (1 << this.levels[i] - 1);
    this.elapsed += FrameClock.getFrameDelta();
    // One oscillator tick each time the summed frame delta passes 100, after which the sum
    // restarts from zero.
    if (this.elapsed > 100.0D)
    {
      for (int i = 0; i < 6; i++)
      {
        this.wobbleOffsets[i] += this.wobbleSteps[i];
        if ((this.wobbleOffsets[i] < 10) && (this.wobbleOffsets[i] > -20))
          continue;
        this.wobbleSteps[i] *= -1;
      }
      this.elapsed = 0.0D;
    }
    // Thin frame in the base colour: each edge is drawn as two parallel strokes, and the thick
    // coloured stroke later fills the gap between them.
    this.paint.setStrokeWidth(2.0F);
    this.paint.setARGB(255, this.colorR, this.colorG, this.colorB);
    drawLine(canvas, center - 3.0F, center - 29.5F, center - 28.5F, center - 1.0F);
    drawLine(canvas, center - 1.0F, center - 28.5F, center - 26.5F, center);
    drawSegment(canvas, center - 1.0F, center - 28.0F, center - 1.0F, center - 3.0F);
    drawSegment(canvas, center + 1.0F, center - 28.0F, center + 1.0F, center - 3.0F);
    drawLine(canvas, center + 3.0F, center - 29.5F, center + 28.5F, center - 1.0F);
    drawLine(canvas, center + 1.0F, center - 28.5F, center + 26.5F, center);
    drawSegment(canvas, center - 28.0F, center - 0.9F, center - 3.0F, center - 0.9F);
    drawSegment(canvas, center - 28.0F, center + 1.1F, center - 3.0F, center + 1.1F);
    drawSegment(canvas, center + 3.0F, center - 0.9F, center + 28.0F, center - 0.9F);
    drawSegment(canvas, center + 3.0F, center + 1.1F, center + 28.0F, center + 1.1F);
    drawLine(canvas, center - 1.0F, center + 28.5F, center - 27.0F, center - 1.0F);
    drawLine(canvas, center - 2.0F, center + 30.8F, center - 29.0F, center + 0.8F);
    drawSegment(canvas, center - 1.0F, center + 3.0F, center - 1.0F, center + 28.0F);
    drawSegment(canvas, center + 1.0F, center + 3.0F, center + 1.0F, center + 28.0F);
    drawLine(canvas, center + 1.0F, center + 28.5F, center + 27.0F, center - 1.0F);
    drawLine(canvas, center + 2.0F, center + 30.8F, center + 29.0F, center + 0.8F);
    this.paint.setStrokeWidth(4.0F);
    // Edge i joins nodes 0-1, 0-2, 0-3, 1-2, 2-3, 1-4, 2-4, 3-4 for i = 0..7. Node positions are 0
    // top, 1 left, 2 middle, 3 right and 4 bottom, and the drawing switch below follows the same
    // order.
    for (int i = 0; i < 8; i++)
    {
      // combined bits of the two nodes joined by this edge, 0 if either is empty
      int edgeBits = 0;
      switch (i)
      {
      case 0:
        if ((nodeBits[0] != 0) && (nodeBits[1] != 0))
          edgeBits |= nodeBits[0] | nodeBits[1];
        break;
      case 1:
        if ((nodeBits[0] != 0) && (nodeBits[2] != 0))
          edgeBits |= nodeBits[0] | nodeBits[2];
        break;
      case 2:
        if ((nodeBits[0] != 0) && (nodeBits[3] != 0))
          edgeBits |= nodeBits[0] | nodeBits[3];
        break;
      case 3:
        if ((nodeBits[1] != 0) && (nodeBits[2] != 0))
          edgeBits |= nodeBits[1] | nodeBits[2];
        break;
      case 4:
        if ((nodeBits[2] != 0) && (nodeBits[3] != 0))
          edgeBits |= nodeBits[2] | nodeBits[3];
        break;
      case 5:
        if ((nodeBits[1] != 0) && (nodeBits[4] != 0))
          edgeBits |= nodeBits[1] | nodeBits[4];
        break;
      case 6:
        if ((nodeBits[2] != 0) && (nodeBits[4] != 0))
          edgeBits |= nodeBits[2] | nodeBits[4];
        break;
      case 7:
        if ((nodeBits[3] != 0) && (nodeBits[4] != 0))
          edgeBits |= nodeBits[3] | nodeBits[4];
        break;
      }
      // Ends of the same level give one bit and a pure red, green or blue stroke. Mixed ends give
      // 3 (red and green), 5 (red and blue) or 6 (green and blue). An empty end gives 0, which is
      // drawn black like any other value. For example, levels 1 and 3 give 1 | 4 = 5, coloured by
      // oscillator 5, and at offset 4 that is 100 + 60 = 160 in red and blue.
      switch (edgeBits)
      {
      case 1:
        int pulse = this.wobbleOffsets[0] > 0 ? this.wobbleOffsets[0] * 15 : 0;
        this.paint.setARGB(255, pulse + 100, 32, 32);
        break;
      case 2:
        pulse = this.wobbleOffsets[1] > 0 ? this.wobbleOffsets[1] * 15 : 0;
        this.paint.setARGB(255, 32, pulse + 100, 32);
        break;
      case 4:
        pulse = this.wobbleOffsets[2] > 0 ? this.wobbleOffsets[2] * 15 : 0;
        this.paint.setARGB(255, 32, 32, pulse + 100);
        break;
      case 5:
        pulse = this.wobbleOffsets[5] > 0 ? this.wobbleOffsets[5] * 15 : 0;
        this.paint.setARGB(255, pulse + 100, 32, pulse + 100);
        break;
      case 6:
        pulse = this.wobbleOffsets[4] > 0 ? this.wobbleOffsets[4] * 15 : 0;
        this.paint.setARGB(255, 32, pulse + 100, pulse + 100);
        break;
      case 3:
        int redPulse = this.wobbleOffsets[3] > 0 ? this.wobbleOffsets[3] * 15 : 0;
        int greenPulse = this.wobbleOffsets[3] > 0 ? this.wobbleOffsets[3] * 15 : 0;
        this.paint.setARGB(255, redPulse + 100, greenPulse + 100, 32);
        break;
      default:
        this.paint.setARGB(255, 0, 0, 0);
      }
      switch (i)
      {
      case 0:
        drawLine(canvas, center - 2.0F, center - 29.0F, center - 28.0F, center);
        break;
      case 2:
        drawLine(canvas, center + 2.0F, center - 29.0F, center + 28.0F, center);
        break;
      case 3:
        drawSegment(canvas, center - 28.0F, center + 0.1F, center - 3.0F, center + 0.1F);
        break;
      case 4:
        drawSegment(canvas, center + 3.0F, center + 0.1F, center + 28.0F, center + 0.1F);
        break;
      case 5:
        drawLine(canvas, center - 2.0F, center + 29.0F, center - 28.0F, center);
        break;
      case 7:
        drawLine(canvas, center + 2.0F, center + 29.0F, center + 28.0F, center);
        break;
      case 1:
        drawSegment(canvas, center, center - 28.0F, center, center - 5.0F);
        break;
      case 6:
        drawSegment(canvas, center, center + 5.0F, center, center + 28.0F);
      }
    }
    int pulse;
    // Highlight colour is white (-1) when the data version is 0 and grey (0xFF888888) otherwise.
    if (NativeConnection.getDataVersion() == 0)
    {
      this.paint.setColor(-1);
    }    else
        {
        this.paint.setColor(-7829368);
        }
    // The highlighted node gets the largest diamond, drawn first so the outline and fill sit on
    // top of it.
    switch (this.state)
    {
    case 0:
      drawMarker(canvas, center, center - 36.0F, 2);
      break;
    case 1:
      drawMarker(canvas, center - 28.0F, center - 5.0F, 2);
      break;
    case 2:
      drawMarker(canvas, center, center - 5.0F, 2);
      break;
    case 3:
      drawMarker(canvas, center + 28.0F, center - 5.0F, 2);
      break;
    case 4:
      drawMarker(canvas, center, center + 26.0F, 2);
    }
    // Outlines for all five nodes; being one unit smaller than the highlight, they leave a rim of
    // it showing.
    this.paint.setARGB(255, this.colorR, this.colorG, this.colorB);
    drawMarker(canvas, center, center - 36.0F, 1);
    drawMarker(canvas, center - 28.0F, center - 5.0F, 1);
    drawMarker(canvas, center, center - 5.0F, 1);
    drawMarker(canvas, center + 28.0F, center - 5.0F, 1);
    drawMarker(canvas, center, center + 26.0F, 1);
    // Inner fill per node: bits 1, 2 and 4 give red, green or blue brightened by oscillators 0 to
    // 2, and empty or other levels are black. For example, level 2 with oscillator 1 at 10 gives
    // (182, 255, 182).
    for (int i = 0; i < 5; i++)
    {
      switch (nodeBits[i])
      {
      case 1:
        pulse = this.wobbleOffsets[0] > 0 ? this.wobbleOffsets[0] * 15 : 0;
        this.paint.setARGB(255, 255, pulse + 32, pulse + 32);
        break;
      case 2:
        pulse = this.wobbleOffsets[1] > 0 ? this.wobbleOffsets[1] * 15 : 0;
        this.paint.setARGB(255, pulse + 32, 255, pulse + 32);
        break;
      case 4:
        pulse = this.wobbleOffsets[2] > 0 ? this.wobbleOffsets[2] * 15 : 0;
        this.paint.setARGB(255, pulse + 32, pulse + 32, 255);
        break;
      default:
        this.paint.setARGB(255, 0, 0, 0);
      }
      switch (i)
      {
      case 0:
        drawMarker(canvas, center, center - 36.0F, 0);
        break;
      case 1:
        drawMarker(canvas, center - 28.0F, center - 5.0F, 0);
        break;
      case 2:
        drawMarker(canvas, center, center - 5.0F, 0);
        break;
      case 3:
        drawMarker(canvas, center + 28.0F, center - 5.0F, 0);
        break;
      case 4:
        drawMarker(canvas, center, center + 26.0F, 0);
      }
    }
    // The texture is generated, filled, drawn and deleted within this call, so none stays alive
    // after draw returns.
    this.gl.glEnable(GL10.GL_TEXTURE_2D);
    int[] textureIds = new int[1];
    this.gl.glGenTextures(1, textureIds, 0);
    int textureId = textureIds[0];
    this.gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
    this.gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
    this.gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
    this.gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
    this.gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
    this.gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
    // crop rectangle (GL_TEXTURE_CROP_RECT_OES) flipped vertically
    int[] cropRect = { 0, this.texHeight, this.texWidth, -this.texHeight };
    ((GL11)this.gl).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, cropRect, 0);
    // The bitmap is recycled once its pixels are uploaded, and a new one is made on the next call.
    GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
    bitmap.recycle();
    this.gl.glEnable(GL10.GL_TEXTURE_2D);
    this.gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
    NativeGraphics.DrawSprite2DTex(x, y, this.texWidth, this.texHeight, this.screenWidth, this.screenHeight, Color.argb(255, 255, 255, 255), textureId);
    GlGraphics.getGl().glDeleteTextures(1, new int[] { textureId }, 0);
  }

  /**
   * Returns true only when the highlight actually changes, so a caller can tell a change from a
   * repeat.
   */
  public final boolean updateState(int newState)
  {
    boolean changed = false;
    if (this.state != newState)
    {
      this.state = newState;
      changed = true;
    }
    return changed;
  }

  public final int getState()
  {
    return this.state;
  }

  /**
   * True when any edge's combined bits equal combo. For example, levels 1 and 2 at nodes 0 and
   * 1 give edge 0 the value 3. The bit mapping and edge pairs must stay the same as in draw.
   */
  public final boolean matchesCombo(int combo)
  {
    boolean found = false;
    int[] nodeBits = new int[5];
    for (int j = 0; j < nodeBits.length; j++)
      nodeBits[j] = this.levels[j] == 0 ? 0 : (1 << this.levels[j] - 1);
    // combo 0 is true whenever any edge has an empty end, because that edge gives 0; the loop
    // stops at the first edge that matches.
    for (int j = 0; j < 8; j++)
    {
      int edgeBits = 0;
      switch (j)
      {
      case 0:
        if ((nodeBits[0] != 0) && (nodeBits[1] != 0))
          edgeBits |= nodeBits[0] | nodeBits[1];
        break;
      case 1:
        if ((nodeBits[0] != 0) && (nodeBits[2] != 0))
          edgeBits |= nodeBits[0] | nodeBits[2];
        break;
      case 2:
        if ((nodeBits[0] != 0) && (nodeBits[3] != 0))
          edgeBits |= nodeBits[0] | nodeBits[3];
        break;
      case 3:
        if ((nodeBits[1] != 0) && (nodeBits[2] != 0))
          edgeBits |= nodeBits[1] | nodeBits[2];
        break;
      case 4:
        if ((nodeBits[2] != 0) && (nodeBits[3] != 0))
          edgeBits |= nodeBits[2] | nodeBits[3];
        break;
      case 5:
        if ((nodeBits[1] != 0) && (nodeBits[4] != 0))
          edgeBits |= nodeBits[1] | nodeBits[4];
        break;
      case 6:
        if ((nodeBits[2] != 0) && (nodeBits[4] != 0))
          edgeBits |= nodeBits[2] | nodeBits[4];
        break;
      case 7:
        if ((nodeBits[3] != 0) && (nodeBits[4] != 0))
          edgeBits |= nodeBits[3] | nodeBits[4];
        break;
      }
      if (combo == edgeBits)
      {
        found = true;
        break;
      }
    }
    return found;
  }
}
