package com.galnenia.iruna_alpha.effect;

import javax.microedition.khronos.opengles.GL10;

/**
 * The field's distance fog, set on the GL context GlGraphics holds. setColor takes 16.16 fixed-point
 * channels, as FieldMapManager's tint offset holds them.
 */
public final class Fog
{
    // mode is a GL fog mode (GL_LINEAR etc.), hint a GL hint (GL_NICEST etc.). Only the fog
    // parameters are set here; GL_FOG itself is left as it is.
    public static void setLinear(int mode, int hint)
    {
        GL10 gl = GlGraphics.getGl();
        gl.glFogf(GL10.GL_FOG_MODE, mode);
        gl.glHint(GL10.GL_FOG_HINT, hint);
    }

    public static void setRange(float start, float end)
    {
        GL10 gl = GlGraphics.getGl();
        gl.glFogf(GL10.GL_FOG_START, start);
        gl.glFogf(GL10.GL_FOG_END, end);
    }

    public static void setColor(int[] rgba)
    {
        GlGraphics.getGl().glFogxv(GL10.GL_FOG_COLOR, rgba, 0);
    }
}
