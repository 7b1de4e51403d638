/*
 * Runs a touch menu for moving between islands. It has a top menu, the player's own island menu, a
 * list search for other islands and a store search, each drawn from a frame of one SSA layout
 * file. The int state field picks which screen updates, draws and takes touches. handleInput
 * changes state on taps, updateFrame polls the island login and maps the back key onto the same
 * moves, and drawFrame paints labels at button positions that initLayout captured. Stall lists,
 * the setting dialog and vendor search are delegated objects that run while state is in the 30s or
 * 40s, 22 or 50. initLayout must run before updateFrame, drawFrame or handleInput, because it
 * creates the dialogs and position arrays they use.
 */
package com.galnenia.iruna_alpha.Menu;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.CrashReporter;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.SceneManager;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.effect.ChatLogView;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.effect.ScreenFade;
import com.galnenia.iruna_alpha.input.KeyState;
import com.galnenia.iruna_alpha.Scene.GameScene;
import com.galnenia.iruna_alpha.island.IslandScene;
import com.galnenia.iruna_alpha.island.LoginConnectScene;
import com.galnenia.iruna_alpha.island2.IslandSettingDialog;
import com.galnenia.iruna_alpha.island2.IslandStallScreen;
import com.galnenia.iruna_alpha.stall.IslandVendorSearch;
import com.galnenia.iruna_alpha.stall.StallManager;
import com.galnenia.iruna_alpha.stall.TouchMode;

import java.lang.reflect.Array;

public final class IslandMoveMenu extends MenuScreen {
    /**
     * The first file is loaded together with the layout by loadSsaFileB; the other two are added
     * to it as bitmap files.
     */
    private static final String[] PARTS_FILES = {"/ui/parts01.dat", "/ui/parts02.dat", "/ui/parts_icon01.dat"};
    // indexed by NativeConnection.getislandError()
    public static final String[][] ERROR_MESSAGES = new String[][]{new String[]{ISFramework.getString("islandmovemenu_success"), ""}, new String[]{ISFramework.getString("islandmovemenu_other_error"), ""}, new String[]{ISFramework.getString("islandmovemenu_in_member"), ""}, new String[]{ISFramework.getString("islandmovemenu_not_party"), ""}, new String[]{ISFramework.getString("islandmovemenu_not_friend"), ""}, new String[]{ISFramework.getString("islandmovemenu_not_guild"), ""}, new String[]{ISFramework.getString("islandmovemenu_people_max"), ""}, new String[]{ISFramework.getString("islandmovemenu_already_login"), ""}, new String[]{ISFramework.getString("islandmovemenu_non_island"), ""}, new String[]{ISFramework.getString("islandmovemenu_only_one"), ISFramework.getString("islandmovemenu_cant_invit")}, new String[]{ISFramework.getString("islandmovemenu_pass_diff"), ""}, new String[]{ISFramework.getString("islandmovemenu_creating"), ""}, new String[]{ISFramework.getString("islandmovemenu_creating"), ""}};
    /**
     * Row index is state - 1 for the menu states 1 to 3: five top labels, four own-island labels
     * and seven list-search labels. A feature switched off in GameConfig shows "???" and its
     * button ignores taps.
     */
    private static final String[][] MENU_LABELS = new String[][]{new String[]{ISFramework.getString("islandmovemenu_myisland"), ISFramework.getString("islandmovemenu_othersisland"), GameConfig.storeSearchEnabled == 1 ? ISFramework.getString("islandmovemenu_search_store") : "???", GameConfig.vendorSearchEnabled == 1 ? ISFramework.getString("islandmovemenu_vendor_search") : "???", ISFramework.getString("back")}, new String[]{ISFramework.getString("islandmovemenu_invit_mode"), ISFramework.getString("islandmovemenu_creat_mode"), ISFramework.getString("island_menu_set"), ISFramework.getString("back")}, new String[]{ISFramework.getString("island_setting_update_order"), ISFramework.getString("island_setting_guild_only"), "???", ISFramework.getString("island_setting_party_only"), ISFramework.getString("island_setting_friend_only"), "???", ISFramework.getString("back")}};
    /**
     * Rows are picked by messageIndex in state 2. The second string of row 1 is a format that
     * takes the maximum login count; the other rows are fixed text.
     */
    private static final String[][] MODE_MESSAGES = new String[][]{new String[]{ISFramework.getString("now_creat_mode"), ISFramework.getString("change_invit_mode_to_open_island")}, new String[]{ISFramework.getString("now_invit_mode"), ISFramework.getString("invit_limi_is_num")}, new String[]{ISFramework.getString("now_invit_mode"), ISFramework.getString("invit_is_party")}, new String[]{ISFramework.getString("now_invit_mode"), ISFramework.getString("invit_is_friend")}, new String[]{ISFramework.getString("now_invit_mode"), ISFramework.getString("invit_is_guild")}};
    /**
     * Indexed by messageIndex in state 3, which the first tap on list buttons 0, 1, 3 and 4 sets
     * to the button's own index.
     */
    private static final String[] LIST_MESSAGES = new String[]{ISFramework.getString("get_list_updateisland"), ISFramework.getString("get_list_guildisland"), ISFramework.getString("get_list_favoriteisland"), ISFramework.getString("get_list_partyisland"), ISFramework.getString("get_list_friendisland"), ISFramework.getString("get_event_info_default_close")};
    /**
     * Menu screens are 1 to 4, 5 is closing, 20 and 21 wait for island login, 22 is settings, 30
     * to 33 and 40 to 41 are stall lists, 50 is vendor search, 100 is redirect and 200 is a
     * holding state.
     */
    private int state;
    /**
     * Shared by two screens: a MODE_MESSAGES row in state 2 and a LIST_MESSAGES entry in state 3.
     */
    private int messageIndex;
    /**
     * Each row is a part rectangle from getPartsPosition. Indices 0 and 1 are the text anchor, and
     * index 3 minus index 1 gives the font size.
     */
    private int[][] menuButtons;
    private int[][] searchButtons;
    private int[][] topButtons;
    private int[][] textPositions;
    /**
     * The highlighted button. A first tap on a button moves the cursor to it, and a second tap on
     * the same button activates it.
     */
    private int cursor;
    private IslandSettingDialog settingDialog;
    /**
     * Built by formatting MODE_MESSAGES[1][1] with the maximum login count, and shown in state 2
     * when messageIndex is 1.
     */
    private String inviteLimitText;
    private IslandStallScreen stallScreen;
    private MessageDialog messageDialog;
    /**
     * Set by initLayout and cleared by drawFrame once a resumed menu has finished fading in.
     */
    private boolean drawStallScreen;
    private boolean resumed;
    /**
     * Created only when the vendor search button is activated, so onExit checks it for null.
     */
    private IslandVendorSearch vendorSearch = null;
    /**
     * 2 opens straight into the list search and 3 into the store search, where back closes the
     * menu. resumeFromSubMenu forces this to 1.
     */
    private int mode;

    public IslandMoveMenu(int mode) {
        this.mode = mode;
    }

    /**
     * Called with 1 when the back key cancels and with the dialog's result when it is touched.
     * Only result 2 refreshes the mode message. Example: max logins 4 and type 2 give messageIndex
     * 2; max logins 1 and type 1 give messageIndex 0.
     */
    private void onSettingClosed(int result) {
        this.state = 2;
        this.cursor = 0;
        if (result == 2) {
            if (this.settingDialog.getMaxLogins() == 1 && this.settingDialog.getType() == 1) {
                this.messageIndex = 0;
            } else {
                this.messageIndex = this.settingDialog.getType();
                this.inviteLimitText = String.format(MODE_MESSAGES[1][1], new Object[]{Integer.valueOf(this.settingDialog.getMaxLogins())});
            }
        }
        // The setting dialog drew instead of the layout, so frame 2 is selected again for state 2.
        NativeUImanager.gotoFrame("/ui/island/island_move_menu.dat", 2);
    }

    private void loadSetting() {
        this.settingDialog = new IslandSettingDialog(0);
        this.settingDialog.load();
        if (this.settingDialog.getMaxLogins() == 1) {
            this.messageIndex = 0;
        } else {
            this.messageIndex = 1;
        }
        // Type 1 limited to one login counts as creation mode (row 0). Otherwise the type itself
        // is the MODE_MESSAGES row, so drawFrame expects it to be between 0 and 4.
        if (this.settingDialog.getMaxLogins() == 1 && this.settingDialog.getType() == 1) {
            this.messageIndex = 0;
        } else {
            this.messageIndex = this.settingDialog.getType();
            this.inviteLimitText = String.format(MODE_MESSAGES[1][1], new Object[]{Integer.valueOf(this.settingDialog.getMaxLogins())});
        }
    }

    /**
     * The scene switch happens only when the stall screen is ready. Otherwise state 200 stops
     * stall updates and menu drawing.
     */
    private void exitMenu() {
        if (IslandStallScreen.isReady()) {
            this.state = 0;
            this.cursor = 0;
            NativeUImanager.gotoFrame("/ui/island/island_move_menu.dat", 0);
            NativeConnection.closeConnectServer();
            SceneManager.getInstance().switchScene(new LoginConnectScene(0));
        } else {
            this.state = 200;
        }
    }

    /**
     * With data version 0, mode 1 goes back to the top menu and mode 2 goes to state 0, where no
     * menu frame is drawn. Other modes stay put. With any other version, a ready stall screen
     * moves to state 200 and sets the chat log frame; otherwise it returns to the top menu.
     */
    private void backFromSearch() {
        if (NativeConnection.getDataVersion() == 0) {
            if (this.mode == 1) {
                this.state = 1;
                this.cursor = 0;
                this.stallScreen.unloadDialog();
                NativeUImanager.gotoFrame("/ui/island/island_move_menu.dat", 6);
                return;
            } else if (this.mode == 2) {
                this.state = 0;
                this.cursor = 0;
                return;
            } else {
                return;
            }
        } else if (IslandStallScreen.isReady()) {
            ChatLogView.getInstance().setFrame(4);
            this.state = 200;
            return;
        } else {
            NativeUImanager.gotoFrame("/ui/island/island_move_menu.dat", 6);
            this.state = 1;
            return;
        }
    }

    private void backToTop() {
        this.state = 1;
        this.cursor = 0;
        NativeUImanager.gotoFrame("/ui/island/island_move_menu.dat", 6);
    }

    /**
     * In mode 3 the store search is the entry screen, so back sets state 5, which isClosing
     * reports.
     */
    private void backFromStoreSearch() {
        if (this.mode == 3) {
            this.state = 5;
            return;
        }
        this.state = 1;
        NativeUImanager.gotoFrame("/ui/island/island_move_menu.dat", 6);
    }

    /**
     * Store lists (states 40 and up) return to the store search in frame 5, and lower states
     * return to the list search in frame 4. For example, 41 becomes 4 and 32 becomes 3.
     * messageIndex is reset so the first list hint shows.
     */
    private void returnToList() {
        if (this.state >= 40) {
            this.state = 4;
            NativeUImanager.gotoFrame("/ui/island/island_move_menu.dat", 5);
        } else {
            this.state = 3;
            NativeUImanager.gotoFrame("/ui/island/island_move_menu.dat", 4);
        }
        this.cursor = 0;
        this.messageIndex = 0;
    }

    /**
     * Returns false below state 40 so the caller can fall back to returnToList.
     */
    private boolean closeStoreSearch() {
        if (this.state < 40) {
            return false;
        }
        this.state = 5;
        NativeUImanager.gotoFrame("/ui/island/island_move_menu.dat", 0);
        return true;
    }

    private void backFromVendorSearch() {
        this.state = 1;
        NativeUImanager.gotoFrame("/ui/island/island_move_menu.dat", 6);
    }

    /**
     * getPartsPosition reads parts of the current frame, so every gotoFrame here must come before
     * the reads meant for that frame.
     */
    public final void initLayout() {
        NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, "/ui/island/island_move_menu.dat", PARTS_FILES[0], 2.0f);
        NativeUImanager.AddBmpFile(AppConstants.externalDataDir, "/ui/island/island_move_menu.dat", PARTS_FILES[1]);
        NativeUImanager.AddBmpFile(AppConstants.externalDataDir, "/ui/island/island_move_menu.dat", PARTS_FILES[2]);
        // The inner arrays are replaced by getPartsPosition results, so only the outer lengths
        // matter.
        this.menuButtons = (int[][]) Array.newInstance(Integer.TYPE, new int[]{4, 4});
        this.searchButtons = (int[][]) Array.newInstance(Integer.TYPE, new int[]{7, 4});
        this.topButtons = (int[][]) Array.newInstance(Integer.TYPE, new int[]{5, 4});
        this.textPositions = (int[][]) Array.newInstance(Integer.TYPE, new int[]{4, 4});
        NativeUImanager.gotoFrame("/ui/island/island_move_menu.dat", 1);
        for (int i = 0; i < 4; i++) {
            this.menuButtons[i] = NativeUImanager.getPartsPosition("/ui/island/island_move_menu.dat", "button_center" + i);
        }
        // Slot 3 is overwritten with the back button, so button_center3 of frame 1 goes unused.
        // These positions also serve state 2 in frame 2.
        this.menuButtons[3] = NativeUImanager.getPartsPosition("/ui/island/island_move_menu.dat", "button_center6");
        NativeUImanager.gotoFrame("/ui/island/island_move_menu.dat", 2);
        // The first text line is taken from text_str1 and the second from text_str0.
        this.textPositions[0] = NativeUImanager.getPartsPosition("/ui/island/island_move_menu.dat", "text_str1");
        this.textPositions[1] = NativeUImanager.getPartsPosition("/ui/island/island_move_menu.dat", "text_str0");
        NativeUImanager.gotoFrame("/ui/island/island_move_menu.dat", 3);
        for (int i = 0; i < 7; i++) {
            this.searchButtons[i] = NativeUImanager.getPartsPosition("/ui/island/island_move_menu.dat", "button_center" + i);
        }
        NativeUImanager.gotoFrame("/ui/island/island_move_menu.dat", 4);
        this.textPositions[2] = NativeUImanager.getPartsPosition("/ui/island/island_move_menu.dat", "text_str1");
        this.textPositions[3] = NativeUImanager.getPartsPosition("/ui/island/island_move_menu.dat", "text_str0");
        NativeUImanager.gotoFrame("/ui/island/island_move_menu.dat", 6);
        for (int i = 0; i < 5; i++) {
            this.topButtons[i] = NativeUImanager.getPartsPosition("/ui/island/island_move_menu.dat", "button_center" + i);
        }
        // Slot 4 takes the back button, replacing button_center4 read by the loop.
        this.topButtons[4] = NativeUImanager.getPartsPosition("/ui/island/island_move_menu.dat", "button_center6");
        this.state = 1;
        this.cursor = 0;
        this.settingDialog = null;
        // In mode 3 settingDialog stays null. The state 1 and state 22 paths that read it are not
        // reached there, because back from the store search closes the menu.
        if (this.mode != 3) {
            loadSetting();
        }
        this.stallScreen = new IslandStallScreen();
        this.stallScreen.open(this.mode);
        // Mode 3 starts on the store search and mode 2 on the list search. Other modes keep the
        // top menu set above.
        if (this.mode == 3) {
            NativeUImanager.gotoFrame("/ui/island/island_move_menu.dat", 5);
            this.state = 4;
        }
        if (this.mode == 2) {
            this.messageIndex = 0;
            NativeUImanager.gotoFrame("/ui/island/island_move_menu.dat", 4);
            this.state = 3;
        }
        this.messageDialog = new MessageDialog();
        this.messageDialog.init();
        this.messageDialog.reset();
        this.drawStallScreen = true;
        this.resumed = false;
    }

    /**
     * Advances the active screen first, then applies the back key to the state that results.
     */
    public final void updateFrame() {
        this.messageDialog.update();
        if (this.state == 22) {
            this.settingDialog.update();
        } else if (this.state == 21 || this.state == 20) {
            // Island state 0 ends the wait with a scene switch and 2 reports an error. Any other
            // value keeps waiting for a later frame. State 21 (login type 2) enters IslandScene,
            // and state 20 (login type 1) enters GameScene.
            if (NativeConnection.getislandState() == 0) {
                if (this.state == 21) {
                    SceneManager.getInstance().switchScene(new IslandScene());
                    NativeConnection.setIslandMode(3);
                    NativeConnection.setChangeCount(1);
                }
                if (this.state == 20) {
                    SceneManager.getInstance().switchScene(new GameScene());
                }
                this.state = 0;
            } else if (NativeConnection.getislandState() == 2) {
                // The error code indexes ERROR_MESSAGES. resetislandState stops the same error
                // from being seen again on the next frame.
                int islandError = NativeConnection.getislandError();
                CrashReporter.reportExceptionWithNote(new Exception(), " login My Island error type  " + islandError);
                this.messageDialog.show(new String[]{ERROR_MESSAGES[islandError][0], ERROR_MESSAGES[islandError][1], ""}, "OK");
                this.state = 2;
                NativeConnection.resetislandState();
                NativeUImanager.gotoFrame("/ui/island/island_move_menu.dat", 2);
            }
        } else if (this.state == 50) {
            this.vendorSearch.update();
        } else if (this.state != 200 && this.state != 4) {
            if (this.stallScreen.update()) {
                this.state = 100;
            }
        }
        if (KeyState.isTriggered()) {
            KeyState.clearTriggered();
            switch (this.state) {
                case 1:
                    exitMenu();
                    break;
                case 2:
                    backToTop();
                    break;
                case 3:
                    backFromSearch();
                    break;
                case 4:
                    backFromStoreSearch();
                    break;
                case 22:
                    onSettingClosed(1);
                    break;
                case 50:
                    backFromVendorSearch();
                    break;
                // Stall lists and other states land here. Mode 3 first tries to close the store
                // search and falls back to returnToList when state is below 40.
                default:
                    if (this.mode != 3 || !closeStoreSearch()) {
                        returnToList();
                        break;
                    }
                    break;
            }
        }
    }

    /**
     * The layout is drawn for states 1 to 9, and a delegated screen for 22, 50 and 30 and above
     * except 200. Text labels are then drawn on top for states 1 to 4.
     */
    public final void drawFrame() {
        if (this.state < 10 && this.state > 0) {
            NativeUImanager.drawSsaOne("/ui/island/island_move_menu.dat");
        } else if (this.state == 22) {
            this.settingDialog.draw();
        } else if (this.state == 50) {
            this.vendorSearch.draw();
        } else if (this.state != 200 && this.state >= 30) {
            // After a resume, stall drawing stops once the fade-in completes, and only initLayout
            // turns it back on.
            if (this.resumed && ScreenFade.isFadedIn()) {
                this.drawStallScreen = false;
            }
            if (this.drawStallScreen) {
                this.stallScreen.draw();
                if (this.mode == 3) {
                    GlGraphics.setDrawColor(-1);
                    GlGraphics.partsHeight("/ui/island/island_move_menu.dat", "button_str6");
                    GlGraphics.drawPartTextLeft("CLOSE", "/ui/island/island_move_menu.dat", "button_str6");
                }
            }
        }
        GlGraphics.setDrawColor(-8947849);
        // Every label shares the height of the first menu button. Setting it each frame undoes the
        // smaller size chosen for the state 3 hint line.
        GlGraphics.setFontSize(this.menuButtons[0][3] - this.menuButtons[0][1]);
        int i;
        // All labels are drawn in the normal colour, then the cursor's label is redrawn in colour
        // -1. The back label also gets -1 when data version is 0 or the stall screen is not ready.
        if (this.state == 1) {
            for (i = 0; i < 5; i++) {
                GlGraphics.drawTextCentered(MENU_LABELS[this.state - 1][i], this.topButtons[i][0], this.topButtons[i][1]);
            }
            GlGraphics.setDrawColor(-1);
            GlGraphics.drawTextCentered(MENU_LABELS[this.state - 1][this.cursor], this.topButtons[this.cursor][0], this.topButtons[this.cursor][1]);
            if (NativeConnection.getDataVersion() == 0 || !IslandStallScreen.isReady()) {
                GlGraphics.drawTextCentered(MENU_LABELS[this.state - 1][4], this.topButtons[4][0], this.topButtons[4][1]);
            }
            GlGraphics.setDrawColor(-8947849);
        } else if (this.state == 2) {
            for (i = 0; i < 4; i++) {
                GlGraphics.drawTextCentered(MENU_LABELS[this.state - 1][i], this.menuButtons[i][0], this.menuButtons[i][1]);
            }
            GlGraphics.setDrawColor(-1);
            GlGraphics.drawTextCentered(MENU_LABELS[this.state - 1][this.cursor], this.menuButtons[this.cursor][0], this.menuButtons[this.cursor][1]);
            if (NativeConnection.getDataVersion() == 0 || !IslandStallScreen.isReady()) {
                GlGraphics.drawTextCentered(MENU_LABELS[this.state - 1][3], this.menuButtons[3][0], this.menuButtons[3][1]);
            }
            // Data version 1 shows the creation mode text whatever messageIndex holds.
            if (NativeConnection.getDataVersion() == 1) {
                GlGraphics.drawText(MODE_MESSAGES[0][0], this.textPositions[0][0], this.textPositions[0][1]);
                GlGraphics.drawText(MODE_MESSAGES[0][1], this.textPositions[1][0], this.textPositions[1][1]);
            } else {
                GlGraphics.drawText(MODE_MESSAGES[this.messageIndex][0], this.textPositions[0][0], this.textPositions[0][1]);
                // Row 1's second line is the cached formatted text, not the raw format string.
                if (this.messageIndex == 1) {
                    GlGraphics.drawText(this.inviteLimitText, this.textPositions[1][0], this.textPositions[1][1]);
                } else {
                    GlGraphics.drawText(MODE_MESSAGES[this.messageIndex][1], this.textPositions[1][0], this.textPositions[1][1]);
                }
                GlGraphics.setDrawColor(-8947849);
            }
        } else if (this.state == 3) {
            // Six labels use searchButtons, while the back label (index 6) is placed at
            // menuButtons[3]. The hint line uses the height of textPositions[2].
            for (i = 0; i < 6; i++) {
                GlGraphics.drawTextCentered(MENU_LABELS[this.state - 1][i], this.searchButtons[i][0], this.searchButtons[i][1]);
            }
            GlGraphics.setDrawColor(-1);
            if (NativeConnection.getDataVersion() == 0 || !IslandStallScreen.isReady()) {
                GlGraphics.drawTextCentered(MENU_LABELS[this.state - 1][6], this.menuButtons[3][0], this.menuButtons[3][1]);
            }
            GlGraphics.drawTextCentered(MENU_LABELS[this.state - 1][this.cursor], this.searchButtons[this.cursor][0], this.searchButtons[this.cursor][1]);
            GlGraphics.setFontSize(this.textPositions[2][3] - this.textPositions[2][1]);
            GlGraphics.drawText(LIST_MESSAGES[this.messageIndex], this.textPositions[2][0], this.textPositions[2][1]);
        } else if (this.state == 4) {
            GlGraphics.setDrawColor(-1);
            GlGraphics.partsHeight("/ui/island/island_move_menu.dat", "button_str6");
            if (this.mode == 3) {
                GlGraphics.drawPartTextLeft(ISFramework.getString("island_close_button"), "/ui/island/island_move_menu.dat", "button_str6");
            } else {
                GlGraphics.drawPartTextLeft(ISFramework.getString("back"), "/ui/island/island_move_menu.dat", "button_str6");
            }
            GlGraphics.drawPartTextCentered(ISFramework.getString("island_setting_update_order"), "/ui/island/island_move_menu.dat", "button_center0");
            GlGraphics.drawPartTextCentered(ISFramework.getString("friends_store"), "/ui/island/island_move_menu.dat", "button_center1");
        }
        // Drawn last so the message box covers everything else.
        this.messageDialog.draw();
    }

    /**
     * The setting dialog is unloaded only if one was created, which mode 3 skips until a resume.
     */
    @Override
    public final void onExit() {
        this.stallScreen.unloadAll();
        if (this.settingDialog != null) {
            IslandSettingDialog.unload();
        }
        if (this.vendorSearch != null) {
            this.vendorSearch.release();
        }
        NativeUImanager.deleteSsaFile("/ui/island/island_move_menu.dat");
    }

    /**
     * An open message dialog takes all touches. Menu states below 10 hit-test the layout, and
     * states 20 and 21 ignore touches while login is pending.
     */
    public final void handleInput() {
        int updateTouchParts;
        int i;
        String partName;
        if (this.messageDialog.isShowing()) {
            this.messageDialog.handleTouch();
        } else if (this.state < 10) {
            updateTouchParts = NativeUImanager.updateTouchParts("/ui/island/island_move_menu.dat");
            i = 0;
            // touch list holds pairs of part name and touch action
            while (i < updateTouchParts) {
                partName = NativeUImanager.partNames[i];
                // Only touch-down actions count. The index then steps by 2 to the next name and
                // action pair.
                if (NativeUImanager.partNames[i + 1].equals("DOWN")) {
                    if (this.state == 1) {
                        // Example: with the cursor on 1, a tap on button_hit0 only moves the
                        // cursor to 0, and a second tap opens the own-island menu.
                        if (partName.equals("button_hit0")) {
                            ISFramework.consumeTouch(i);
                            if (this.cursor != 0) {
                                this.cursor = 0;
                            } else {
                                this.state = 2;
                                this.cursor = 0;
                                // Same messageIndex rule as loadSetting, so the mode text is
                                // current when the menu opens.
                                if (this.settingDialog.getMaxLogins() == 1 && this.settingDialog.getType() == 1) {
                                    this.messageIndex = 0;
                                } else {
                                    this.messageIndex = this.settingDialog.getType();
                                    this.inviteLimitText = String.format(MODE_MESSAGES[1][1], new Object[]{Integer.valueOf(this.settingDialog.getMaxLogins())});
                                }
                                // In mode 2 with a ready stall screen, this button leads to the
                                // list search instead of the own-island menu.
                                if (this.mode == 2 && IslandStallScreen.isReady()) {
                                    this.messageIndex = 0;
                                    NativeUImanager.gotoFrame("/ui/island/island_move_menu.dat", 4);
                                    this.state = 3;
                                } else {
                                    NativeUImanager.gotoFrame("/ui/island/island_move_menu.dat", 2);
                                }
                            }
                        }
                        if (partName.equals("button_hit1")) {
                            ISFramework.consumeTouch(i);
                            if (this.cursor != 1) {
                                this.cursor = 1;
                            } else {
                                this.state = 3;
                                this.cursor = 0;
                                this.messageIndex = 0;
                                NativeUImanager.gotoFrame("/ui/island/island_move_menu.dat", 4);
                            }
                        }
                        if (partName.equals("button_hit2") && GameConfig.storeSearchEnabled == 1) {
                            ISFramework.consumeTouch(i);
                            if (this.cursor != 2) {
                                this.cursor = 2;
                            } else {
                                NativeUImanager.gotoFrame("/ui/island/island_move_menu.dat", 5);
                                this.state = 4;
                            }
                        }
                        if (partName.equals("button_hit3") && GameConfig.vendorSearchEnabled == 1) {
                            ISFramework.consumeTouch(i);
                            if (this.cursor != 3) {
                                this.cursor = 3;
                            } else {
                                NativeUImanager.gotoFrame("/ui/island/island_move_menu.dat", 6);
                                this.state = 50;
                                this.vendorSearch = new IslandVendorSearch();
                                this.vendorSearch.load();
                            }
                        }
                        // Back acts on the first tap without the cursor step.
                        if (partName.equals("button_hit6")) {
                            ISFramework.consumeTouch(i);
                            exitMenu();
                        }
                    } else if (this.state == 2) {
                        if (partName.equals("button_hit0")) {
                            ISFramework.consumeTouch(i);
                            if (this.cursor != 0) {
                                this.cursor = 0;
                            } else {
                                // The stall index is reset before requesting login type 2.
                                // updateFrame then polls the result in state 21.
                                this.state = 21;
                                StallManager.getInstance().setStallIndex(0);
                                NativeConnection.islandLogin(PlayerAvatar.getInstance().getAvatarUuid(), 2, "");
                            }
                        }
                        if (partName.equals("button_hit1")) {
                            ISFramework.consumeTouch(i);
                            if (this.cursor != 1) {
                                this.cursor = 1;
                            } else {
                                this.state = 20;
                                NativeConnection.islandLogin(PlayerAvatar.getInstance().getAvatarUuid(), 1, "");
                            }
                        }
                        if (partName.equals("button_hit2")) {
                            ISFramework.consumeTouch(i);
                            if (this.cursor != 2) {
                                this.cursor = 2;
                            } else {
                                // The dialog reloads its values each time it opens. Its result
                                // comes back through handleTouch and onSettingClosed.
                                this.state = 22;
                                this.settingDialog.load();
                            }
                        }
                        if (partName.equals("button_hit6")) {
                            ISFramework.consumeTouch(i);
                            backToTop();
                        }
                    } else if (this.state == 3) {
                        if (partName.equals("button_hit0")) {
                            ISFramework.consumeTouch(i);
                            if (this.cursor != 0) {
                                this.cursor = 0;
                                this.messageIndex = 0;
                            } else {
                                // Buttons 0, 1, 3 and 4 open list types 1, 3, 2 and 4 in states
                                // 30, 32, 31 and 33. Frame 0 is selected because the stall screen
                                // draws itself there.
                                this.state = 30;
                                NativeUImanager.gotoFrame("/ui/island/island_move_menu.dat", 0);
                                this.stallScreen.open(this.mode);
                                this.stallScreen.open(1, 1);
                            }
                        }
                        if (partName.equals("button_hit1")) {
                            ISFramework.consumeTouch(i);
                            if (this.cursor != 1) {
                                this.cursor = 1;
                                this.messageIndex = 1;
                            } else {
                                this.state = 32;
                                NativeUImanager.gotoFrame("/ui/island/island_move_menu.dat", 0);
                                this.stallScreen.open(this.mode);
                                this.stallScreen.open(3, 1);
                            }
                        }
                        if (partName.equals("button_hit3")) {
                            ISFramework.consumeTouch(i);
                            if (this.cursor != 3) {
                                this.cursor = 3;
                                this.messageIndex = 3;
                            } else {
                                this.state = 31;
                                NativeUImanager.gotoFrame("/ui/island/island_move_menu.dat", 0);
                                this.stallScreen.open(this.mode);
                                this.stallScreen.open(2, 1);
                            }
                        }
                        if (partName.equals("button_hit4")) {
                            ISFramework.consumeTouch(i);
                            if (this.cursor != 4) {
                                this.cursor = 4;
                                this.messageIndex = 4;
                            } else {
                                this.state = 33;
                                NativeUImanager.gotoFrame("/ui/island/island_move_menu.dat", 0);
                                this.stallScreen.open(this.mode);
                                this.stallScreen.open(4, 1);
                            }
                        }
                        if (partName.equals("button_hit6")) {
                            ISFramework.consumeTouch(i);
                            backFromSearch();
                        }
                    } else if (this.state == 4) {
                        // Store buttons act on a single tap. Types 11 and 14 match the ones
                        // resumeFromSubMenu maps back to states 40 and 41.
                        if (partName.equals("button_hit0")) {
                            ISFramework.consumeTouch(i);
                            this.state = 40;
                            this.stallScreen.open(this.mode);
                            this.stallScreen.open(11, 1);
                        } else if (partName.equals("button_hit1")) {
                            ISFramework.consumeTouch(i);
                            this.state = 41;
                            this.stallScreen.open(this.mode);
                            this.stallScreen.open(14, 1);
                        } else if (partName.equals("button_hit6")) {
                            ISFramework.consumeTouch(i);
                            backFromStoreSearch();
                        }
                    }
                }
                i += 2;
            }
        } else if (this.state != 20 && this.state != 21) {
            if (this.state == 22) {
                // A result of 0 keeps the dialog open; any other value closes it.
                updateTouchParts = this.settingDialog.handleTouch();
                if (updateTouchParts != 0) {
                    onSettingClosed(updateTouchParts);
                }
            } else if (this.state == 50) {
                if (this.vendorSearch.handleTouch() == TouchMode.TOUCH_RETURN) {
                    backFromVendorSearch();
                }
            } else {
                // A non-zero stall result returns to the list. Mode 3 also hit-tests the layout's
                // close button, which drawFrame labels over the stall screen.
                if (this.stallScreen.handleTouch() != 0) {
                    returnToList();
                }
                if (this.mode == 3) {
                    updateTouchParts = NativeUImanager.updateTouchParts("/ui/island/island_move_menu.dat");
                    for (i = 0; i < updateTouchParts; i += 2) {
                        partName = NativeUImanager.partNames[i];
                        if (NativeUImanager.partNames[i + 1].equals("DOWN") && partName.equals("button_hit6")) {
                            ISFramework.consumeTouch(i);
                            closeStoreSearch();
                        }
                    }
                }
            }
        }
    }

    /**
     * Releases the stall screen's dialog, the setting dialog resources and the layout file.
     */
    @Override
    public final void unload() {
        this.stallScreen.unloadDialog();
        IslandSettingDialog.unload();
        NativeUImanager.deleteSsaFile("/ui/island/island_move_menu.dat");
    }

    public final boolean isClosing() {
        return this.state == 5;
    }

    public final boolean isRedirecting() {
        return this.state == 100;
    }

    /**
     * Stall types 11 and 14 restore store list states 40 and 41; other types leave state
     * unchanged. Mode 1 and a fresh loadSetting let the normal menus follow, and resumed lets
     * drawFrame stop stall drawing after the fade-in.
     */
    public final void resumeFromSubMenu() {
        if (this.stallScreen.getStallType() == 11) {
            this.state = 40;
        } else if (this.stallScreen.getStallType() == 14) {
            this.state = 41;
        }
        this.mode = 1;
        loadSetting();
        this.stallScreen.resetSubDialog();
        this.stallScreen.setSubDialogState(3);
        this.resumed = true;
    }

    public final void pauseSession() {
        this.stallScreen.requestLogin();
    }

    /**
     * Rebuilds the layout, then forces the top menu in frame 6 whatever state initLayout chose for
     * modes 2 and 3. It also resets IslandStallScreen's static mode and state.
     */
    public final void reload() {
        initLayout();
        this.state = 1;
        NativeUImanager.gotoFrame("/ui/island/island_move_menu.dat", 6);
        IslandStallScreen.mode = 0;
        IslandStallScreen.setState(0);
    }

    public final int getState() {
        return this.state;
    }
}
