package com.galnenia.iruna_alpha.island2;

import com.galnenia.iruna_alpha.Native.NativeUImanager;

/**
 * IslandMenu2 for islandMenuType 1 and menuVersion2 1. It is the same island main menu; its ids
 * are counted as the newer menus count them, so IslandMenu2's 3 is 2 here and its 2 is 0.
 */
public final class IslandMenu3 extends IslandMenu2 {

    public static int getCurrentState() {
        return IslandMenu.toVersion2(currentMenuId);
    }

    public static int getSelected() {
        return getCurrentState();
    }

    public static void setNextMenu(int menuId) {
        nextMenuId = IslandMenu.fromVersion2(menuId);
    }

    public static int getNextMenu() {
        return IslandMenu.toVersion2(nextMenuId);
    }

    public static int isMainIslandMenu() {
        return getNextMenu();
    }

    public static boolean isMenuOpenable() {
        return isNormalMenu();
    }

    /** Starts the return to the main menu and the label fade, whatever value is passed. */
    public static void requestTransition(int value) {
        transitionState = 3;
    }

    public static void returnToMainMenu() {
        nextMenuId = 3;
        NativeUImanager.gotoFrame("/ui/island/island_mainmenu2.dat", 3);
    }
}
