package com.galnenia.iruna_alpha.Menu;

import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.SceneManager;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.island.IslandConnectScene;
import com.galnenia.iruna_alpha.skill.PlayerData;

/**
 * Logs out of the field. The callers refuse it while fighting.
 */
public final class LogoutMenu {

    /** To the island: the system shortcut "to island" and the main menu's To island. */
    public static void open() {
        SceneManager.getInstance().changeSceneWithName(new IslandConnectScene(), ISFramework.getString("to_island"));
    }

    /** To the title. As when leaving from the island menu, the chat group is left first. */
    public static void toTitle() {
        if (GameConfig.groupEnabled == 1 && PlayerData.getInstance().getGroupMemberCount() > 0) {
            NativeConnection.requestGroupRemove();
        }
        SceneManager.getInstance().switchScene(SceneManager.createDefaultScene());
    }
}
