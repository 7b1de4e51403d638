/*
 * Keeps the state of a small screenshot overlay in static fields: menuState, the views built by
 * ScreenshotMenuShowTask, and menuShown, which the show and hide tasks set on the UI thread.
 * setMenuState accepts a nonzero state only in the character select, game, island and island menu
 * scenes, and forces 0 everywhere else. State 1 shows the overlay, state 0 hides it and state 3
 * restarts the timer. updateTimer adds each frame delta and falls back to state 0 once elapsedTime
 * exceeds timeoutLimit.
 */
package com.galnenia.iruna_alpha;

import android.widget.Button;
import android.widget.LinearLayout;

public final class ScreenshotMenu
{
    static LinearLayout menuLayout;
    static Button screenshotButton;
    static Button mirroredButton;

    static boolean menuShown = false;
    private static int menuState = 0;
    static double timeoutLimit = 500D;
    private static double elapsedTime = 0.0D;

    public ScreenshotMenu()
    {
    }

    /**
     * Hides the menu and zeroes the state unless the current scene is character select or game.
     * Unlike setMenuState, this also resets the island scenes.
     */
    public static void resetMenuState()
    {
        if (SceneManager.getInstance().isCurrentScene(com.galnenia.iruna_alpha.Scene.CharacterSelectScene.class) ||
            SceneManager.getInstance().isCurrentScene(com.galnenia.iruna_alpha.Scene.GameScene.class))
        {
            return;
        } else
        {
            menuState = 0;
            hideMenu();
            return;
        }
    }

    public static void setMenuState(int state)
    {
        if (SceneManager.getInstance().isCurrentScene(com.galnenia.iruna_alpha.Scene.CharacterSelectScene.class) ||
            SceneManager.getInstance().isCurrentScene(com.galnenia.iruna_alpha.Scene.GameScene.class) ||
            SceneManager.getInstance().isCurrentScene(com.galnenia.iruna_alpha.island.IslandScene.class) ||
            SceneManager.getInstance().isCurrentScene(com.galnenia.iruna_alpha.island.MenuScene.class))
        {
            menuState = state;
        } else
        {
            menuState = 0;
        }
        switch(menuState)
        {
        case 0:
            hideMenu();
            return;

        case 1:
            if (!menuShown)
            {
                // menuShown becomes true only after the task runs, so calls made before then can
                // queue another task. That task skips building because the views already exist.
                ISFramework.getInstance().runOnUiThread(new ScreenshotMenuShowTask());
            }
            return;

        case 3:
            elapsedTime = 0.0D;
            return;

        default:
            return;
        }
    }

    public static int getMenuState()
    {
        return menuState;
    }

    /**
     * elapsedTime is reset only by setMenuState(3), so after a timeout every later call sets state
     * 0 again.
     */
    public static void updateTimer()
    {
        elapsedTime += FrameClock.getFrameDelta();
        if (timeoutLimit < elapsedTime)
        {
            setMenuState(0);
        }
    }

    private static void hideMenu()
    {
        if (menuShown)
        {
            ISFramework.getInstance().runOnUiThread(new ScreenshotMenuHideTask());
        }
    }
}
