/*
 * A mutable 3D float vector used for positions and scales. The arithmetic methods change this
 * vector in place and return it so calls can chain, while copy, clone, offsetByAngle and vectorTo
 * build new objects. Several helpers work only on the XZ plane and ignore y.
 */
package com.galnenia.iruna_alpha.gl;

public final class Vector3 implements Cloneable {

    /**
     * ZERO and ONE are ordinary mutable objects, so calling an in-place method on them changes the
     * shared value for every user.
     */
    public static final Vector3 ZERO = new Vector3();
    public static final Vector3 ONE = new Vector3(1.0f, 1.0f, 1.0f);
    public float x;
    public float y;
    public float z;

    public Vector3() {
        x = 0.0f;
        y = 0.0f;
        z = 0.0f;
    }

    public Vector3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    // Distance on the XZ plane only
    public static double distance(Vector3 vector1, Vector3 vector2) {
        return Math.sqrt(((vector1.x - vector2.x) * (vector1.x - vector2.x)) + ((vector1.z - vector2.z) * (vector1.z - vector2.z)));
    }

    /**
     * The angle is in degrees, with 0 pointing along +z and 90 along +x. For example, (1,5,1) with
     * angle 90 and distance 2 gives about (3,5,1). The y value is kept and the input is not
     * changed.
     */
    public static Vector3 offsetByAngle(Vector3 vector3, float angle, float distance) {
        Vector3 origin = vector3.copy();
        double sin = Math.sin(Math.toRadians(angle));
        double cos = Math.cos(Math.toRadians(angle));
        float offsetX = (float) sin * distance;
        float offsetZ = (float) cos * distance;
        return new Vector3(offsetX + origin.x, origin.y, origin.z + offsetZ);
    }

    public final double length() {
        return Math.sqrt((x * x) + (y * y) + (z * z));
    }

    /**
     * Components equal to zero are skipped, so a zero vector stays zero even when value is zero;
     * normalize relies on this to return zero rather than NaN.
     */
    public final Vector3 divideBy(float value) {
        if (x != 0.0f) {
            x /= value;
        }
        if (y != 0.0f) {
            y /= value;
        }
        if (z != 0.0f) {
            z /= value;
        }
        return this;
    }

    public final Vector3 add(Vector3 vector3) {
        x += vector3.x;
        y += vector3.y;
        z += vector3.z;
        return this;
    }

    public final Vector3 normalize() {
        return divideBy((float) length());
    }

    public final Vector3 multiplyBy(float value) {
        x *= value;
        y *= value;
        z *= value;
        return this;
    }

    public final Vector3 subtract(Vector3 vector3) {
        x -= vector3.x;
        y -= vector3.y;
        z -= vector3.z;
        return this;
    }

    /**
     * Like distance, this ignores y; for example, (3, 9, 4) has lengthXZ 5.
     */
    public final double lengthXZ() {
        return Math.sqrt((x * x) + (z * z));
    }

    /**
     * Returns this minus the argument on the XZ plane, so the result points from the argument
     * toward this vector.
     */
    public final Vector2 vectorTo(Vector3 vector3) {
        return new Vector2(x - vector3.x, z - vector3.z);
    }

    @Override
    public final Object clone() {
        return copy();
    }

    public final Vector3 copy() {
        return new Vector3(x, y, z);
    }
}
