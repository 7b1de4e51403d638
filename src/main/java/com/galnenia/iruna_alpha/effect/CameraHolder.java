/*
 * Creates two Camera instances when the class initializes; getCamera returns the first one, which
 * every caller shares.
 */
package com.galnenia.iruna_alpha.effect;

public final class CameraHolder {
    private static Camera primaryCamera;
    private static Camera secondaryCamera;

    static {
        primaryCamera = new Camera((byte) 0);
        secondaryCamera = new Camera((byte) 0);
    }

    public static Camera getCamera() {
        return primaryCamera;
    }
}
