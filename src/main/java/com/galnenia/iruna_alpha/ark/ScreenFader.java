/*
 * Fades the whole screen to or from a solid colour through static state, so only one fade exists
 * at a time. init must run first on a thread with a GL context, to create the texture and the quad
 * buffers. fadeIn, fadeOut or startFade then set a colour and a signed step, update moves alpha
 * toward a bound each frame, and draw paints a full-view quad at that alpha. Alpha is 16.16 fixed
 * point, so 65536 means fully covered.
 */
package com.galnenia.iruna_alpha.ark;

import static javax.microedition.khronos.opengles.GL10.GL_ALWAYS;
import static javax.microedition.khronos.opengles.GL10.GL_BLEND;
import static javax.microedition.khronos.opengles.GL10.GL_CLAMP_TO_EDGE;
import static javax.microedition.khronos.opengles.GL10.GL_DEPTH_TEST;
import static javax.microedition.khronos.opengles.GL10.GL_FIXED;
import static javax.microedition.khronos.opengles.GL10.GL_LINEAR;
import static javax.microedition.khronos.opengles.GL10.GL_MODELVIEW;
import static javax.microedition.khronos.opengles.GL10.GL_NEAREST;
import static javax.microedition.khronos.opengles.GL10.GL_ONE_MINUS_SRC_ALPHA;
import static javax.microedition.khronos.opengles.GL10.GL_PROJECTION;
import static javax.microedition.khronos.opengles.GL10.GL_REPLACE;
import static javax.microedition.khronos.opengles.GL10.GL_SRC_ALPHA;
import static javax.microedition.khronos.opengles.GL10.GL_TEXTURE_2D;
import static javax.microedition.khronos.opengles.GL10.GL_TEXTURE_ENV;
import static javax.microedition.khronos.opengles.GL10.GL_TEXTURE_ENV_MODE;
import static javax.microedition.khronos.opengles.GL10.GL_TEXTURE_MAG_FILTER;
import static javax.microedition.khronos.opengles.GL10.GL_TEXTURE_MIN_FILTER;
import static javax.microedition.khronos.opengles.GL10.GL_TEXTURE_WRAP_S;
import static javax.microedition.khronos.opengles.GL10.GL_TEXTURE_WRAP_T;
import static javax.microedition.khronos.opengles.GL10.GL_TRIANGLE_STRIP;
import static javax.microedition.khronos.opengles.GL10.GL_VERTEX_ARRAY;

import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.effect.GlGraphics;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

public final class ScreenFader {
    private static IntBuffer vertices;
    private static IntBuffer texCoords;
    private static GL10 gl;
    // Alpha is a 16.16 fixed-point value between minAlpha and maxAlpha
    private static int alpha = 0;
    /**
     * The sign of the step sets the direction: positive raises alpha, negative lowers it, and zero
     * holds it still.
     */
    private static int fadeStep = 0;
    private static int maxAlpha = 65536;
    private static int minAlpha = 0;
    private static int texture;
    private static int red;
    private static int green;
    private static int blue;
    /**
     * Stays 0 after init until a fade starts; update and draw both do nothing unless it is 1.
     */
    private static int active;
    private static int fadeMode;

    /**
     * Copies the ints into a direct buffer in native byte order, as GL pointer calls need, and
     * rewinds it so reading starts at the first element.
     */
    private static IntBuffer toIntBuffer(int[] arr) {
        ByteBuffer bb = ByteBuffer.allocateDirect(arr.length * 4);
        bb.order(ByteOrder.nativeOrder());
        IntBuffer buf = bb.asIntBuffer();
        buf.put(arr);
        buf.position(0);
        return buf;
    }

    public static void init() {
        gl = GlGraphics.getGl();
        int[] textures = new int[1];
        gl.glEnable(GL_TEXTURE_2D);
        gl.glGenTextures(1, textures, 0);
        texture = textures[0];
        gl.glBindTexture(GL_TEXTURE_2D, texture);
        gl.glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_NEAREST);
        gl.glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
        gl.glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
        gl.glTexEnvf(GL_TEXTURE_ENV, GL_TEXTURE_ENV_MODE, GL_REPLACE);
        // Corners of a unit square in 16.16 fixed point, (-1,1), (-1,-1), (1,1), (1,-1), ordered
        // for a triangle strip; draw scales this square up.
        vertices = toIntBuffer(new int[]{-65536, 65536, -65536, -65536, 65536, 65536, 65536, -65536});
        vertices.position(0);
        texCoords = toIntBuffer(new int[]{0, 0, 0, 65536, 65536, 0, 65536, 65536});
        texCoords.position(0);
        active = 0;
    }

    /**
     * Maps a 0-255 input onto the fixed-point range and clamps it. For example, 128 gives
     * 65536*128/255 = 32896. Multiplying before dividing keeps integer precision.
     */
    public static void setAlpha(int alpha) {
        ScreenFader.alpha = maxAlpha * alpha / 255;
        ScreenFader.alpha = Math.max(ScreenFader.alpha, minAlpha);
        ScreenFader.alpha = Math.min(ScreenFader.alpha, maxAlpha);
    }

    /**
     * Moving alpha just below the top bound stops isFullyOpaque from matching at once and clearing
     * the new step before the fade has moved.
     */
    public static void fadeOut(int duration, int r, int g, int b) {
        red = r;
        green = g;
        blue = b;
        fadeStep = -duration;
        if (alpha >= maxAlpha) {
            alpha = maxAlpha - 1;
        }
        active = 1;
    }

    /**
     * Likewise moves alpha just above the bottom bound, so isFullyTransparent cannot clear the
     * step of a fade that has just started.
     */
    public static void fadeIn(int duration, int r, int g, int b) {
        red = r;
        green = g;
        blue = b;
        fadeStep = duration;
        if (alpha <= minAlpha) {
            alpha = minAlpha + 1;
        }
        active = 1;
    }

    /**
     * Mode 1 makes startFade cover the screen with the colour; any other mode uncovers it.
     */
    public static void setMode(int mode) {
        fadeMode = mode;
    }

    public static void startFade(int duration, int r, int g, int b) {
        if (fadeMode == 1) {
            fadeIn(duration, r, g, b);
        } else {
            fadeOut(duration, r, g, b);
        }
    }

    /**
     * Also clears fadeStep when alpha sits at the bottom bound, so polling this halts any fade
     * still running; isFullyOpaque does the same at the top bound.
     */
    public static boolean isFullyTransparent() {
        if (alpha == minAlpha) {
            fadeStep = 0;
            return true;
        }
        return false;
    }

    public static boolean isFullyOpaque() {
        if (alpha == maxAlpha) {
            fadeStep = 0;
            return true;
        }
        return false;
    }

    /**
     * Leaves active and the colour unchanged; with alpha at 0, draw skips painting.
     */
    public static void reset() {
        alpha = 0;
        fadeStep = 0;
    }

    /**
     * Per frame, change = step * frameDelta / 150 * 65536 / 256. For example, a step of 10 and a
     * delta of 15 give 256 units, 1/256 of full cover. The result is truncated to an int, and
     * reaching or passing a bound clamps alpha and clears the step.
     */
    public static void update() {
        if (fadeStep != 0 && active == 1) {
            double change = fadeStep * FrameClock.getFrameDelta() / 150.0 * 65536.0 / 256.0;
            alpha = (int) (alpha + change);
            if (alpha <= minAlpha) {
                alpha = minAlpha;
                fadeStep = 0;
            } else if (alpha >= maxAlpha) {
                alpha = maxAlpha;
                fadeStep = 0;
            }
        }
    }

    public static int getAlpha() {
        return alpha;
    }

    /**
     * Loads identity projection and modelview, so the unit square spans clip space. It then scales
     * the square by the view width and height, which makes it cover at least the whole view.
     */
    public static void draw() {
        if (alpha == 0 || active != 1) { return; }
        gl.glPushMatrix();
        gl.glMatrixMode(GL_PROJECTION);
        gl.glLoadIdentity();
        gl.glMatrixMode(GL_MODELVIEW);
        gl.glLoadIdentity();
        gl.glDisable(GL_DEPTH_TEST);
        gl.glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnable(GL_BLEND);
        // With GL_ALWAYS the alpha test passes every fragment, so faint fades are not discarded.
        gl.glAlphaFunc(GL_ALWAYS, 1.0f);
        // Converts each 0-255 channel to 16.16 fixed point, so 255 gives 65536.
        int fixedR = (int) (red * 65536 / 255.0f);
        int fixedG = (int) (green * 65536 / 255.0f);
        int fixedB = (int) (blue * 65536 / 255.0f);
        gl.glColor4x(fixedR, fixedG, fixedB, alpha);
        gl.glVertexPointer(2, GL_FIXED, 0, vertices);
        gl.glEnableClientState(GL_VERTEX_ARRAY);
        int scaleX = GlGraphics.getViewWidth() * 65536;
        int scaleY = GlGraphics.getViewHeight() * 65536;
        int unitScale = 65536;
        gl.glScalex(scaleX, scaleY, unitScale);
        gl.glDrawArrays(GL_TRIANGLE_STRIP, 0, 4);
        gl.glDisable(GL_BLEND);
        gl.glPopMatrix();
    }
}
