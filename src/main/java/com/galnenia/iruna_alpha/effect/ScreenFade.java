package com.galnenia.iruna_alpha.effect;

import com.galnenia.iruna_alpha.FrameClock;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Full-screen fade drawn over every scene. All state is static. Alpha is 16.16 fixed point, 0 clear
 * and 65536 covered. fadeIn covers the screen and fadeOut uncovers it; the warp calls name the same
 * moves from the screen's side (beginFadeOut darkens the screen, beginFadeIn shows it again).
 * Durations are in frames of 1/30 s. The frame loop calls update() and draw() once a frame.
 */
public final class ScreenFade
{
    private static final int MAX_ALPHA = 65536;
    private static FloatBuffer vertices;
    private static int alpha = 0;
    // Alpha change per millisecond; negative uncovers, 0 means no fade is running.
    private static float step = 0.0F;
    private static int color = 0;
    private static String message = null;

    public static void init()
    {
        ByteBuffer bb = ByteBuffer.allocateDirect(8 * 4);
        bb.order(ByteOrder.nativeOrder());
        vertices = bb.asFloatBuffer();
        vertices.put(new float[] { -1.0F, 1.0F, -1.0F, -1.0F, 1.0F, 1.0F, 1.0F, -1.0F });
        vertices.position(0);
        alpha = 0;
        step = 0.0F;
        message = null;
    }

    private static void start(int frames, int direction)
    {
        step = direction * (float)MAX_ALPHA / (Math.max(frames, 1) * (1000.0F / 30.0F));
    }

    public static void fadeIn(int frames)
    {
        message = null;
        start(frames, 1);
    }

    public static void fadeOut(int frames)
    {
        message = null;
        start(frames, -1);
    }

    // Covers the screen and shows the message on it until the next fade.
    public static void fadeInWithMessage(int frames, String text)
    {
        start(frames, 1);
        message = text;
    }

    public static void beginFadeOut(int frames) { fadeIn(frames); }
    public static void beginFadeIn(int frames) { fadeOut(frames); }

    // Darkens to black whatever style was set.
    public static void beginBlackout(int frames)
    {
        setFadeStyle(0);
        fadeIn(frames);
    }

    // Style 1 fades through white, any other through black.
    public static void setFadeStyle(int style)
    {
        color = style == 1 ? 0xFFFFFF : 0;
    }

    public static void setAlpha(int value)
    {
        alpha = Math.max(0, Math.min(MAX_ALPHA, value));
    }

    public static boolean isFadedIn() { return alpha >= MAX_ALPHA; }
    public static boolean isFadedOut() { return alpha <= 0; }
    public static boolean isFadeOutFinished() { return isFadedIn(); }
    public static boolean isFadeInFinished() { return isFadedOut(); }
    public static boolean isIdle() { return step == 0.0F; }
    public static boolean isFinished() { return isIdle(); }

    public static void update()
    {
        if (step == 0.0F)
        {
            return;
        }
        alpha = (int)(alpha + step * FrameClock.getFrameDelta());
        if (alpha <= 0 || alpha >= MAX_ALPHA)
        {
            setAlpha(alpha);
            step = 0.0F;
        }
    }

    public static void draw()
    {
        if (alpha <= 0 || vertices == null)
        {
            return;
        }
        GL10 gl = GlGraphics.getGl();
        GlGraphics.setupOrtho();
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glColor4f(((color >> 16) & 0xFF) / 255.0F, ((color >> 8) & 0xFF) / 255.0F, (color & 0xFF) / 255.0F, (float)alpha / MAX_ALPHA);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        gl.glDisable(GL10.GL_BLEND);
        gl.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
        if (message != null && isFadedIn())
        {
            GlGraphics.setDrawColor(-1);
            GlGraphics.drawTextCentered(message, GlGraphics.getViewWidth() / 2, GlGraphics.getViewHeight() / 2);
        }
    }
}
