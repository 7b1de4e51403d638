package com.galnenia.iruna_alpha.Menu;

// Base for menu scenes; unload() is the mandatory cleanup hook.
public abstract class MenuScreen {

    /**
     * Subclasses that only need cleanup on exit can rely on this default.
     */
    protected void onExit() {
        unload();
    }

    public abstract void unload();
}
