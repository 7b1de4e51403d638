package com.galnenia.iruna_alpha.island2;

/**
 * IslandMenu for islandMenuType 1, whose states are counted as the newer menus count them: 2 is
 * the island with no menu open and 0 the top page.
 */
public final class IslandMainMenu extends IslandMenu {

    public static int getCurrentState() {
        return toVersion2(IslandMenu.getCurrentState());
    }

    public static int getPrevState() {
        return getCurrentState();
    }

    public static int getNextState() {
        return toVersion2(IslandMenu.getNextMenu());
    }

    public static void setState(int state) {
        setMenu(fromVersion2(state));
    }
}
