/*
 * Runs a yes/no dialog that asks whether to blacklist the island's owner, sends the request
 * through NativeConnection, polls for the reply and shows the result, all in one MessageDialog.
 * The caller calls open() first, then requestBlacklistAdd() to choose the first step, then
 * update() and draw() every frame until update() returns 1. The state moves from ADD_BLACKLIST to
 * WAIT_BLACKLIST to END. ERR is reached when the owner is already listed, the list is full, the
 * wait times out or the reply reports failure.
 */
package com.galnenia.iruna_alpha.island;

import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Menu.MessageDialog;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.island2.IslandStallScreen;

public final class BlacklistMenu {
    /**
     * Current step of the flow, read only by update(). It is null until open() runs.
     */
    BlacklistState state;

    private MessageDialog menu;

    /**
     * Wait budget for a pending request, loaded in update() once the native add request is
     * accepted.
     */
    private int timer = 0;

    /**
     * Must run before any other method, because all of them use the dialog created here. It leaves
     * the flow idle in STATE_NON.
     */
    public final void open() {
        menu = new MessageDialog();
        menu.initialize();
        MessageDialog.loadResources();
        state = BlacklistState.STATE_NON;
    }

    /**
     * Advances the flow by one frame. Returns 1 when the flow is over (the user answered no, or a
     * final message was dismissed), otherwise 0. In STATE_NON only the dialog is updated.
     */
    public final int update() {
        menu.update();
        boolean completed = false;

        switch (state) {
            case STATE_ADD_BLACKLIST:
                // Acts only after the yes/no question has closed. Index 0 is the first button, the
                // yes choice.
                if (!menu.isVisible()) {
                    if (menu.getSelectedIndex() == 0) {
                        // A native result of 0 means the add was refused, and it is reported as
                        // the blacklist being full.
                        if (NativeConnection.blacklistAdd(NativeConnection.GetIslandOwnerUUID(), IslandStallScreen.getTag()) == 0) {
                            menu.showMessage(
                                new String[] {ISFramework.getMessage("targetmenu_blacklist_max")},
                                ISFramework.getText("ok"));
                            state = BlacklistState.STATE_ERR;
                        } else {
                            // Counts down by FrameClock.getFps() on each update while the request
                            // is pending; reaching 0 is a timeout.
                            timer = 30 * 1000;
                            state = BlacklistState.STATE_WAIT_BLACKLIST;
                        }
                    } else {
                        completed = true;
                    }
                }
                break;

            case STATE_WAIT_BLACKLIST:
                // Polls the native reply once per frame: 0 is success, 1 is still pending and 2 is
                // failure. Any other value leaves the state as it is.
                switch (NativeConnection.getBlackListComState()) {
                    case 0:
                        menu.showMessage(new String[]{
                                IslandStallScreen.getTag(),
                                ISFramework.getText("blacklist_add")},
                            ISFramework.getText("ok"));
                        state = BlacklistState.STATE_END;
                        break;

                    case 1:
                        // Example: starting from 30000 with getFps() returning 30, the timeout
                        // message appears after 1000 updates.
                        timer -= FrameClock.getFps();
                        if (timer <= 0) {
                            menu.showMessage(
                                new String[] {ISFramework.getMessage("timeouted_signal")},
                                ISFramework.getText("ok"));
                            state = BlacklistState.STATE_ERR;
                        }
                        break;

                    case 2:
                        menu.showMessage(
                            new String[] {ISFramework.getMessage("island_miss_com")},
                            ISFramework.getText("ok"));
                        state = BlacklistState.STATE_ERR;
                        break;
                }
                break;

            case STATE_END:
            case STATE_ERR:
                // Completion waits until the user dismisses the final message.
                completed = !menu.isVisible();
                break;

            case STATE_NON:
            default:
        }
        return completed ? 1 : 0;
    }

    public final void draw() {
        menu.draw();
    }

    public final void showMenu() {
        menu.show();
    }

    /** The island menu hands the touches to the open question (IslandMenu2 menu 64). */
    public final void hideMenu() {
        menu.handleTouch();
    }

    /**
     * Chooses the first step. An owner already on the blacklist goes straight to an error message.
     * Otherwise a yes/no question opens and update() handles the answer.
     */
    public final void requestBlacklistAdd() {
        // has the uuid existing in BL list?
        if (com.galnenia.iruna_alpha.Menu.BlacklistMenu.containsId(NativeConnection.GetIslandOwnerUUID())) {
            menu.showMessage(
                new String[] {ISFramework.getMessage("island_blacklist_already")},
                ISFramework.getText("ok"));
            state = BlacklistState.STATE_ERR;
        } else {
            String[] msgs = {
                IslandStallScreen.getTag(),
                ISFramework.getText("blacklist_add_question")};
            menu.openChoicesWithTwoButtons(msgs, ISFramework.getText("yes"),
                ISFramework.getText("no"));
            state = BlacklistState.STATE_ADD_BLACKLIST;
        }
    }
}
