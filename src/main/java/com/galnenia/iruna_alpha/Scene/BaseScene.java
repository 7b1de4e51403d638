/*
 * A scene whose touch, update, draw, load and unload callbacks are all empty and final, so
 * subclasses cannot give it behaviour. It also holds static state for other code: an enabled flag
 * that starts false and a selected index that starts at -1.
 */
package com.galnenia.iruna_alpha.Scene;

import android.view.MotionEvent;

public class BaseScene extends BaseScene2 {

    public static boolean isEnabled = false;

    public static int selectedIndex = -1;

    private static String cachedName = "";
    private static String cachedKey = "";
    private static String cachedToken = "";
    private static String cachedValue = "";

    public static int getVersion() {
        return 0;
    }

    public static String getTitle() {
        return "";
    }

    @Override
    public final void onTouch(MotionEvent motionEvent) {
    }

    @Override
    public final void update() {
    }

    @Override
    public final void draw() {
    }

    @Override
    public final void load() {
    }

    @Override
    public final void unload() {
    }
}
