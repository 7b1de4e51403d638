package com.galnenia.iruna_alpha.Menu;

import android.content.SharedPreferences;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.skill.ServerInfo;

/**
 * Keeps the island server address that the island connects to (ISLAND_DOMAIN and ISLAND_PORT, as
 * IslandConnectScene stores them) in step with the server list. refresh runs when the island
 * reports a server change.
 */
public final class ServerChangeMenu {
    public static final ServerChangeMenu instance = new ServerChangeMenu();

    private ServerChangeMenu() {
    }

    public final void refresh() {
        ServerInfo server = NativeConnection.findIslandServer();
        if (server != null) {
            SharedPreferences.Editor editor = ISFramework.getContext().getSharedPreferences("IRUNA_ALPHA", 0).edit();
            editor.putString("ISLAND_DOMAIN", server.domain);
            editor.putInt("ISLAND_PORT", server.port);
            editor.commit();
        }
    }
}
