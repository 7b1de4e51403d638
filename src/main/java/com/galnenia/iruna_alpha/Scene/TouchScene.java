/*
 * Scene with no update, touch or draw behavior, whose load sets the static state to 0 and marks it
 * ready.
 */
package com.galnenia.iruna_alpha.Scene;

import android.view.MotionEvent;

public class TouchScene extends BaseScene2 {
    /**
     * Static, so every instance shares state and ready, which read -1 and false until load runs.
     */
    public static int state = -1;

    public static boolean ready = false;

    public static int getPriority() {
        return 0;
    }

    public static String getName() {
        return "";
    }

    @Override
    public final void load() {
        ready = false;
        state = 0;
        ready = true;
    }

    @Override
    public final void update() {
    }

    @Override
    public final void onTouch(MotionEvent event) {
    }

    @Override
    public final void draw() {
    }

    @Override
    public final void unload() {
    }
}
