package com.galnenia.iruna_alpha.Menu;

import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.SceneManager;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.skill.PlayerData;

/**
 * Logs out to the title. The callers refuse it while fighting. As when leaving from the island
 * menu, the chat group is left first.
 */
public final class LogoutMenu {

    public static void open() {
        if (GameConfig.groupEnabled == 1 && PlayerData.getInstance().getGroupMemberCount() > 0) {
            NativeConnection.requestGroupRemove();
        }
        SceneManager.getInstance().switchScene(SceneManager.createDefaultScene());
    }
}
