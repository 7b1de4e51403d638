package com.galnenia.iruna_alpha.effect;

/**
 * The status icons shown on the status bar, with how long they stay (-1: until replaced).
 */
public final class StatusIconManager {
    private static StatusIconManager instance = null;
    private int[] icons = new int[0];
    private int duration = -1;

    public static StatusIconManager getInstance() {
        if (instance == null) {
            instance = new StatusIconManager();
        }
        return instance;
    }

    public final void setIcons(int[] icons, int duration) {
        this.icons = icons.clone();
        this.duration = duration;
    }
}
