/*
 * Keeps one shared monitor that tracks the connection state and reports a dropped connection to
 * the player through a popup message and the chat log. It also owns an edit-menu list view tied to
 * the app's lifecycle: onPause releases it and onResume calls renderUvAnimations on it. The
 * message dialog and its shared resources are set up when the instance is built.
 */
package com.galnenia.iruna_alpha.avatar;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Menu.AvatarEditMenu;
import com.galnenia.iruna_alpha.Menu.MessageDialog;
import com.galnenia.iruna_alpha.effect.ChatLogView;

public final class ConnectionMonitor {
    /**
     * Built when the class loads, so the dialog and menu setup in the constructor runs the first
     * time the class is used.
     */
    private static ConnectionMonitor instance = new ConnectionMonitor();
    private static int retryCount = 0;
    private static int maxRetries = 1;
    private boolean connected;
    private boolean disconnectNotified;
    private int sessionId;
    private MessageDialog menu;
    private AvatarEditMenu listView;
    private int[] slotA;
    private int[] slotB;
    private int[] slotC;
    private int[] slotD;
    private int[] slotE;
    private int[] slotF;

    private ConnectionMonitor() {
        connected = false;
        disconnectNotified = false;
        sessionId = 0;

        menu = new MessageDialog();
        menu.initialize();
        MessageDialog.initResources();

        listView = new AvatarEditMenu(2, 35);

        slotA = new int[2];
        slotB = new int[2];
        slotC = new int[2];
        slotD = new int[2];
        slotE = new int[2];
        slotF = new int[2];
    }

    public static ConnectionMonitor getInstance() {
        return instance;
    }

    /**
     * Paired with onResume, which calls renderUvAnimations on this same list view.
     */
    public final void onPause() {
        listView.release();
    }

    public final void onResume() {
        listView.renderUvAnimations();
    }

    public final boolean isConnected() {
        return connected;
    }

    // Reports the lost connection only once
    public final void onDisconnected() {
        // Nothing in this class resets disconnectNotified, so after the first call later calls do
        // nothing for the life of the instance.
        if (!disconnectNotified) {
            disconnectNotified = true;
            ISFramework.showMessage("\u901a\u4fe1\u304c\u5207\u308c\u307e\u3057\u305f\u3002");
            // The notice goes both to the popup and to the chat log, which gets a longer text
            // along with the arguments 8 and 0.
            ChatLogView.getInstance().addMessage(8, 0, "\u901a\u4fe1\u304c\u5207\u308c\u307e\u3057\u305f\u3002\u901a\u4fe1\u306b\u306f\u518d\u8d77\u52d5\u304c\u5fc5\u8981\u3067\u3059\u3002");
        }
    }

}
