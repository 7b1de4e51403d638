/*
 * Runs the stall menu: startMenu builds an IslandMoveMenu and enters S_MENU when the feature is
 * enabled, or logs a message and stays in S_NONE. The update, tap and key handlers forward to the
 * menu only while getStateIndex is positive. updateMenu drops to S_NONE when the menu closes or a
 * key latch is seen, and changes to the island connect scene once when the menu redirects.
 */
package com.galnenia.iruna_alpha.stall;

import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Menu.IslandMoveMenu;
import com.galnenia.iruna_alpha.SceneManager;
import com.galnenia.iruna_alpha.effect.ChatLogView;
import com.galnenia.iruna_alpha.input.KeyState;
import com.galnenia.iruna_alpha.island.IslandConnectScene;

public final class StallMenuController {

    private IslandMoveMenu menu;
    private ControllerState menuState;

    public final void startMenu() {
        if (GameConfig.stallFeatureOpen == 0) {
            menuState = ControllerState.S_NONE;
            ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("stall_cant_use_stall"));
            return;
        }
        menu = new IslandMoveMenu(3);
        menu.initLayout();
        menuState = ControllerState.S_MENU;
    }

    public final void updateMenu() {
        if (getStateIndex() > 0) {
            menu.updateFrame();

            // Closing takes priority over redirecting; the S_MOVE check keeps the scene change
            // from repeating on later frames.
            if (menu.isClosing()) {
                menuState = ControllerState.S_NONE;
            } else if (menu.isRedirecting() && menuState != ControllerState.S_MOVE) {
                // Move to the island connect scene.
                SceneManager.getInstance().changeSceneWithName(new IslandConnectScene(menu), ISFramework.c("stall_move_island"));

                menuState = ControllerState.S_MOVE;
            }
        }

        // A latched key ends the menu state whatever the menu is doing, and the latch is cleared
        // so it counts once.
        if (KeyState.isLatched()) {
            KeyState.clearLatched();
            menuState = ControllerState.S_NONE;
        }
    }

    public final void handleTap() {
        if (getStateIndex() > 0) {
            menu.handleInput();
        }
    }

    public final void handleKey() {
        if (getStateIndex() > 0) {
            menu.drawFrame();
        }
    }

    public final void render() {
        if (GameConfig.stallFeatureOpen == 0) return;

        menu.onExit();
    }


    /**
     * Returns -1 for S_NONE and the enum ordinal otherwise.
     */
    public final int getStateIndex() {
        return menuState == ControllerState.S_NONE ? -1 : menuState.ordinal();
    }

}
