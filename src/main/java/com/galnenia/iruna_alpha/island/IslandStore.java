/*
 * Holds the shared camera controller that IslandManager uses for the player view, plus static
 * camera fields.
 */
package com.galnenia.iruna_alpha.island;

public final class IslandStore {
    private static CameraController primaryStore = new CameraController((byte) 0);
    private static CameraController secondaryStore = new CameraController((byte) 0); // unused
    static int counter = 0;
    static int cameraMode;
    static int followedObjectId;

    public static CameraController getStore() {
        return primaryStore;
    }
}
