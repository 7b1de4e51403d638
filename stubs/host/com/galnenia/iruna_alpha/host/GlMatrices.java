// Part of the host, not of the game: Robolectric has no OpenGL. The host's GL draws nothing, but it keeps
// the matrices and the viewport the game sets through it (load, multiply, translate, rotate, scale,
// frustum, ortho, push, pop), and these shadows of GLES10/GLES11 read them back as a GL would, so that
// the game can project points to the screen and screen taps back to the ground.
package com.galnenia.iruna_alpha.host;

import android.opengl.GLES10;
import android.opengl.GLES11;
import android.opengl.Matrix;
import java.util.ArrayDeque;
import java.util.Deque;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public class GlMatrices {
	private static final float[][] current = {identity(), identity()};
	private static final Deque<float[]>[] stacks = new Deque[] {new ArrayDeque<float[]>(), new ArrayDeque<float[]>()};
	private static final int[] viewport = new int[4];
	private static int mode;

	private static float[] identity() {
		float[] m = new float[16];
		Matrix.setIdentityM(m, 0);
		return m;
	}

	/** Right-multiplies the current matrix, as the GL's matrix calls do. */
	private static void mult(float[] m) {
		float[] r = new float[16];
		Matrix.multiplyMM(r, 0, current[mode], 0, m, 0);
		current[mode] = r;
	}

	/** Follows a GL call made through the host's GL. */
	static void call(String name, Object[] a) {
		float[] m = new float[16];
		switch (name) {
			case "glMatrixMode": mode = (int) a[0] == GLES10.GL_PROJECTION ? 1 : 0; break;
			case "glLoadIdentity": current[mode] = identity(); break;
			case "glLoadMatrixf": if (a[0] instanceof float[]) current[mode] = java.util.Arrays.copyOfRange((float[]) a[0], (int) a[1], (int) a[1] + 16); break;
			case "glMultMatrixf": if (a[0] instanceof float[]) mult(java.util.Arrays.copyOfRange((float[]) a[0], (int) a[1], (int) a[1] + 16)); break;
			case "glTranslatef": Matrix.setIdentityM(m, 0); Matrix.translateM(m, 0, (float) a[0], (float) a[1], (float) a[2]); mult(m); break;
			case "glScalef": Matrix.setIdentityM(m, 0); Matrix.scaleM(m, 0, (float) a[0], (float) a[1], (float) a[2]); mult(m); break;
			case "glRotatef": Matrix.setRotateM(m, 0, (float) a[0], (float) a[1], (float) a[2], (float) a[3]); mult(m); break;
			case "glFrustumf": Matrix.frustumM(m, 0, (float) a[0], (float) a[1], (float) a[2], (float) a[3], (float) a[4], (float) a[5]); mult(m); break;
			case "glOrthof": Matrix.orthoM(m, 0, (float) a[0], (float) a[1], (float) a[2], (float) a[3], (float) a[4], (float) a[5]); mult(m); break;
			case "glPushMatrix": stacks[mode].push(current[mode].clone()); break;
			case "glPopMatrix": if (!stacks[mode].isEmpty()) current[mode] = stacks[mode].pop(); break;
			case "glViewport": for (int i = 0; i < 4; i++) viewport[i] = (int) a[i]; break;
			default: break;
		}
	}

	@Implements(GLES11.class)
	public static class ShadowGLES11 {
		@Implementation
		protected static void glGetFloatv(int pname, float[] params, int offset) {
			if (pname == GLES11.GL_MODELVIEW_MATRIX || pname == GLES11.GL_PROJECTION_MATRIX) {
				System.arraycopy(current[pname == GLES11.GL_PROJECTION_MATRIX ? 1 : 0], 0, params, offset, 16);
			}
		}
	}

	@Implements(GLES10.class)
	public static class ShadowGLES10 {
		@Implementation
		protected static void glGetIntegerv(int pname, int[] params, int offset) {
			if (pname == GLES11.GL_VIEWPORT) {
				System.arraycopy(viewport, 0, params, offset, 4);
			}
		}
	}
}
