package com.galnenia.iruna_alpha.Menu;

/**
 * MenuScene's navigation as the newer menu names it: the same scenes, except that the field with
 * no menu is state 1 here and scene 0 there.
 */
public final class MenuScene2 {

    private static int toState(int scene) {
        return scene == 0 ? 1 : scene;
    }

    public static int getCurrentState() {
        return toState(MenuScene.getCurrentScene());
    }

    public static int getMode() {
        return getCurrentState();
    }

    public static int getCurrentMenu() {
        return getCurrentState();
    }

    public static int getNextState() {
        return toState(MenuScene.getTargetScene());
    }

    public static int getNextMode() {
        return getNextState();
    }

    public static void setNextState(int state) {
        MenuScene.setNextScene(state == 1 ? 0 : state);
    }

    public static void setMode(int state) {
        setNextState(state);
    }

    /**
     * Drops a pending change: the scene shown now stays.
     */
    public static void restoreMode() {
        MenuScene.setNextScene(MenuScene.currentMode);
    }
}
