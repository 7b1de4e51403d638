package com.galnenia.iruna_alpha.gl;

/**
 * A 2-D vector; on the ground plane its y stands for the z axis. Mutating methods change this
 * vector and return it, as in Vector3.
 */
public final class Vector2 {

    public float x;
    public float y;

    public Vector2() {
        x = 0.0f;
        y = 0.0f;
    }

    public Vector2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public final double length() {
        return Math.sqrt((x * x) + (y * y));
    }

    public final Vector2 add(Vector2 vector2) {
        x += vector2.x;
        y += vector2.y;
        return this;
    }

    public final Vector2 multiply(float value) {
        x *= value;
        y *= value;
        return this;
    }
}
