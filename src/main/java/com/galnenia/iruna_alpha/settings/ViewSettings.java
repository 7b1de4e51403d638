package com.galnenia.iruna_alpha.settings;

import com.galnenia.iruna_alpha.GameConfig;

/**
 * The view mode (GameConfig.viewMode; 1 while the island pet house view is up). A warp sets it
 * back to the normal view, 0.
 */
public final class ViewSettings {
    private static final ViewSettings instance = new ViewSettings();

    private ViewSettings() {
    }

    public static ViewSettings getInstance() {
        return instance;
    }

    public static void setViewMode(int mode) {
        GameConfig.viewMode = mode;
    }
}
