package com.galnenia.iruna_alpha.island2;

import com.galnenia.iruna_alpha.Menu.MenuScene;

/**
 * The island's normal menu (items, status, community...). It runs the field menu's screens
 * through a MenuScene and names the scenes as the island numbers them: 3 is the island with no
 * menu open (1 asks to close it), 2 the top page, 4, 7 and 8 the character, community and setting
 * pages, 6 the chat log. Every other id is the field's scene id.
 */
public class IslandMenu {
    private static final int[][] ISLAND_TO_FIELD = {{1, 0}, {3, 0}, {4, 3}, {7, 4}, {8, 5}, {6, 17}};
    private static String targetName;
    private MenuScene menu;
    private boolean shown;

    static int toField(int id) {
        for (int[] pair : ISLAND_TO_FIELD) {
            if (pair[0] == id) {
                return pair[1];
            }
        }
        return id;
    }

    static int toIsland(int scene) {
        // The first pair is only a close request, so the field's 0 reads back as 3.
        for (int i = 1; i < ISLAND_TO_FIELD.length; i++) {
            if (ISLAND_TO_FIELD[i][1] == scene) {
                return ISLAND_TO_FIELD[i][0];
            }
        }
        return scene;
    }

    /** Ids as the newer island menus count them: the island's 2 is 0 there and its 3 is 2. */
    static int toVersion2(int id) {
        return id == 2 ? 0 : id == 3 ? 2 : id;
    }

    static int fromVersion2(int id) {
        return id == 0 ? 2 : id == 2 ? 3 : id;
    }

    /** The change is applied on the next update, as for MenuScene. */
    public static void setMenu(int id) {
        MenuScene.setNextScene(toField(id));
    }

    public static void setMode(int id) {
        setMenu(id);
    }

    public static void changeState(int id) {
        setMenu(id);
    }

    public static void select(int id) {
        setMenu(id);
    }

    public static void changeMode(int id) {
        setMenu(id);
    }

    public static void setTargetState(int id) {
        setMenu(id);
    }

    public static void setNextScene(int id) {
        setMenu(id);
    }

    public static void open(int id) {
        setMenu(id);
    }

    public static void setNextMenu(int id) {
        setMenu(id);
    }

    /**
     * With a name from setTargetName, the target screen opens on that player and its back button
     * leads to id; otherwise id opens.
     */
    public static void openMenu(int id) {
        if (targetName != null) {
            MenuScene.setPendingScene(targetName);
            MenuScene.resetReturnScene(toField(id));
            targetName = null;
        } else {
            setMenu(id);
        }
    }

    public static void setTargetName(String name) {
        targetName = name;
    }

    /** Opens the target screen on the player with this name. */
    public static void setPendingPath(String name) {
        MenuScene.setPendingScene(name);
    }

    public static void close() {
        setMenu(1);
    }

    public static void closeMenu() {
        close();
    }

    public static void resetState() {
        close();
    }

    public static void resetMenu() {
        close();
    }

    /** Leaves the menu for the island detail screen. */
    public static void openDetail() {
        close();
    }

    public static int getCurrentState() {
        return toIsland(MenuScene.getCurrentScene());
    }

    public static int getState() {
        return getCurrentState();
    }

    public static int getCurrentMenu() {
        return getCurrentState();
    }

    public static int getNextMenu() {
        return toIsland(MenuScene.getTargetScene());
    }

    /** The guild screens (42) draw their own layout instead of the menu frame. */
    public static boolean isFrameMode() {
        return getCurrentState() != 42;
    }

    /** The island header shows while no menu screen covers it. */
    public static boolean isVisible() {
        return MenuScene.getCurrentScene() == 0;
    }

    public final void load() {
        menu = new MenuScene();
        shown = false;
    }

    public final int update() {
        menu.update();
        return isActive() ? 1 : 0;
    }

    /**
     * Keeps IslandDetail on mode 2 while a screen is open. Entering mode 2 opens the top page, and
     * closing the last screen goes back to mode 0.
     */
    public final void updateView() {
        int mode = IslandDetail.getCurrentMode();
        if (isActive()) {
            shown = true;
            if (mode == 0) {
                IslandDetail.setPendingMode(2);
            }
        } else if (mode == 2 && MenuScene.getTargetScene() == 0) {
            if (shown) {
                shown = false;
                IslandDetail.setPendingMode(0);
            } else {
                setMenu(2);
            }
        }
    }

    public final void draw() {
        menu.draw();
    }

    public final boolean handleInput() {
        menu.handleInput();
        return isActive();
    }

    public final boolean isActive() {
        return MenuScene.getCurrentScene() != 0;
    }

    /** Reopens the open screen so that it reads the refreshed inventory and status. */
    public final void refresh() {
        int scene = MenuScene.getCurrentScene();
        if (scene != 0) {
            MenuScene.setNextScene(0);
            menu.update();
            MenuScene.setNextScene(scene);
        }
    }

    public final void release() {
        menu.unload();
    }
}
