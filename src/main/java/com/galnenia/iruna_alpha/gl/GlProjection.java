/*
 * Converts between window coordinates and world space with GLU, using the model-view matrix,
 * projection matrix and viewport that loadMatrices copies into static arrays. loadMatrices must be
 * called while the wanted camera matrices are current and before project, projectInto or
 * unProject, which all read those arrays.
 */
package com.galnenia.iruna_alpha.gl;

import android.opengl.GLES11;
import android.opengl.GLU;

public final class GlProjection {

    static int[] viewport = new int[4];
    static float[] modelView = new float[16];
    static float[] projection = new float[16];

    // Casts a ray through the window point and returns where it meets the plane y = halfY
    public static Vector3 unProject(int windowX, int windowY, float halfY) {
        float[] array = new float[4];
        // Unprojecting at depth 0 and at depth 1 gives points on the near and far planes. Dividing
        // by w turns each homogeneous result into world coordinates.
        GLU.gluUnProject(windowX, windowY, 0.0f, modelView, 0, projection, 0, viewport, 0, array, 0);
        Vector3 vec1 = new Vector3(array[0] / array[3], array[1] / array[3], array[2] / array[3]);
        GLU.gluUnProject(windowX, windowY, 1.0f, modelView, 0, projection, 0, viewport, 0, array, 0);
        Vector3 vec2 = new Vector3(array[0] / array[3], array[1] / array[3], array[2] / array[3]);
        vec2.subtract(vec1);
        vec2.normalize();
        // For a descending ray the distance comes out negative. For example, a near point at y 10,
        // halfY 0 and a ray y of -0.5 give -20, and subtracting ray times distance moves 20 units
        // along the ray to y 0.
        float distance = (vec1.y - halfY) / vec2.y;
        vec1.x = vec1.x - (vec2.x * distance);
        vec1.y = vec1.y - (vec2.y * distance);
        vec1.z = vec1.z - (vec2.z * distance);
        return vec1;
    }

    /**
     * Returns window x, y and depth for a world point. projectInto does the same but writes into
     * an existing vector instead of creating a new one.
     */
    public static Vector3 project(Vector3 vector3) {
        float[] array = new float[3];
        GLU.gluProject(vector3.x, vector3.y, vector3.z, modelView, 0, projection, 0, viewport, 0, array, 0);
        return new Vector3(array[0], array[1], array[2]);
    }

    public static void loadMatrices() {
        GLES11.glGetFloatv(GLES11.GL_MODELVIEW_MATRIX, modelView, 0);
        GLES11.glGetFloatv(GLES11.GL_PROJECTION_MATRIX, projection, 0);
        GLES11.glGetIntegerv(GLES11.GL_VIEWPORT, viewport, 0);
    }

    public static void projectInto(Vector3 source, Vector3 target) {
        float[] array = new float[3];
        GLU.gluProject(source.x, source.y, source.z, modelView, 0, projection, 0, viewport, 0, array, 0);
        target.x = array[0];
        target.y = array[1];
        target.z = array[2];
    }
}
