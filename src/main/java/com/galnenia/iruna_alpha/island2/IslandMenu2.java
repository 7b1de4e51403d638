/*
 * Runs the island main menu as a state machine over numbered ids. handleInput turns touches on the
 * island_mainmenu2.dat parts into a requested id in nextMenuId. The next update applies it: it
 * unloads the old screen, enters the new one, jumps the sheet frame, then steps the active screen
 * and the label fade. draw paints the sheet, the active screen and the text labels at the part
 * rectangles read in load. The ids and transitionState are static, so other classes can request
 * changes through the static methods, and load must run before update, draw or handleInput.
 */
package com.galnenia.iruna_alpha.island2;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Menu.IslandMoveMenu;
import com.galnenia.iruna_alpha.Menu.MenuFlags;
import com.galnenia.iruna_alpha.Menu.MenuScene2;
import com.galnenia.iruna_alpha.Menu.SubMenuPanel;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.SceneManager;
import com.galnenia.iruna_alpha.Scene.ExitCountdownScene;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.cultivation.CultivationManager;
import com.galnenia.iruna_alpha.effect.ChatLogView;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.input.KeyState;
import com.galnenia.iruna_alpha.island.BlacklistMenu;
import com.galnenia.iruna_alpha.island.IslandManager2;
import com.galnenia.iruna_alpha.island.LoginConnectScene;
import com.galnenia.iruna_alpha.skill.PlayerData;

/**
 * Island main menu. Ids up to 20 are frames of island_mainmenu2.dat. Ids above 20 are screens
 * drawn over frame 2. A change of id is applied in update, not where it is requested. When
 * menuVersion2 == 1, the static navigation calls go to IslandMenu3 and MenuScene2 instead.
 */
public class IslandMenu2
{

    /**
     * Id whose frame or screen is shown now; update sets it to nextMenuId once the exit and enter
     * steps for a change have run, and load and resetToMainMenu set it to 3 directly.
     */
    static int currentMenuId;
    /**
     * Requested id; while it differs from currentMenuId the next update performs the change, and a
     * value of 0 makes isFinished return true.
     */
    static int nextMenuId;
    /**
     * Index 0 is the sheet passed to loadSsaFileB for every UI file this class opens; indexes 1 to
     * 3 are added as bitmap files, and index 3 is also deleted by name in unload.
     */
    private static final String[] partFiles = {"/ui/parts01.dat", "/ui/parts02.dat", "/ui/parts_icon01.dat", "/ui/island/islandmenu_icon.dat"};
    /**
     * 0 means idle and is the only state in which handleInput acts; 3 is a request that update
     * turns into 2, and 2 means updateFade is raising the label alpha until it sets 0 again.
     */
    static int transitionState = 0;
    static int selectedMenu = 0;
    static int[] menuIndexes = new int[2];
    /**
     * Shared by ids 81, 83 and 84 and created in load, so it is null until load has run.
     */
    private IslandMoveMenu subMenu;
    /**
     * A new instance is built each time id 64 is entered, so update, draw and handleInput only
     * reach it after that entry.
     */
    private BlacklistMenu fishingMenu;
    /**
     * When set, the next update moves the scroll_ber part to y = scrollLimit - scrollOffset once
     * and clears the flag; with the constructor values that is 252 - 0 = 252.
     */
    private boolean scrollPending;
    /**
     * Text origin of str_center in island_harvest_news.dat; filled only when island news is off
     * and harvest is on, the same pair of flags under which draw reads it.
     */
    private int[] harvestNewsPos;
    /**
     * Outcome read through getResult: set to 0 for the move screens, 2 before switching to
     * LoginConnectScene and 1 before leaving for the default or exit countdown scene.
     */
    private int resultCode;
    /**
     * Value returned by update; the enter step and the per-frame step set it to 1 for the screens
     * that need it, and 1 also selects chat log frame 12 on entry.
     */
    private int updateResult;
    /**
     * ARGB colour for the main labels; the upper byte is the alpha that updateFade animates, while
     * the lower 24 bits stay white.
     */
    private int textColor;
    /**
     * Alpha counter for the fade, raised by 32 per updateFade call while transitionState is 2.
     */
    private int fadeAlpha;
    int islandFlag;
    private int scrollOffset;
    private int scrollLimit;
    /**
     * Each panel object lives as long as this menu; update loads a panel when its id is entered
     * and unloads it when the id is left.
     */
    private IslandItemWindow panelA;
    private SubMenuPanel menuController;
    private IslandSettingDialog panelB;
    private PetStorageScreen panelC;
    private HarvestListScreen panelD;
    private IslandLoginSelect2 panelE;
    /**
     * Fourteen rectangles read in load: entries 0 and 1 give the text origin and entry 3 minus
     * entry 1 the font height. Rows 0 to 6 are the fixed labels and rows 7 to 13 are isl_sub_str1
     * to isl_sub_str7.
     */
    private int[][] partsPositions;
    /**
     * Used instead of the plain harvest banner when GameConfig.islandNewsEnabled is 1; load,
     * update, draw and unload all check that same flag.
     */
    private IslandHarvestNews islandNewsMenu;

    /**
     * With menuVersion2 == 1, id 2 becomes 0 and 3 becomes 2 before it goes to IslandMenu3; other ids pass
     * through unchanged. Otherwise the id is stored and applied on the next update.
     */
    public static void setNextMenu(int menuId)
    {
        if (GameConfig.menuVersion2 == 1)
        {
            switch(menuId)
            {
            case 2: // '\002'
                menuId = 0;
                break;

            case 3: // '\003'
                menuId = 2;
                break;
            }
            IslandMenu3.setNextMenu(menuId);
        } else
        {
            nextMenuId = menuId;
        }
    }

    /**
     * Starts the return to the island menu: state 3 is picked up by the next update, which sets
     * nextMenuId to 3 and starts the fade; under menuVersion2 the request is sent to IslandMenu3
     * with 3.
     */
    public static void requestTransition(int value)
    {
        if (GameConfig.menuVersion2 == 1)
        {
            IslandMenu3.requestTransition(3);
        } else
        {
            transitionState = 3;
        }
    }

    /**
     * Reports the pending id from whichever menu class is active for the current menuVersion2
     * setting.
     */
    public static int getNextMenu()
    {
        return GameConfig.menuVersion2 != 1 ? nextMenuId : IslandMenu3.getNextMenu();
    }

    /**
     * Stores id 3 and jumps the sheet to frame 3 at once, so frame 3 shows before the next update
     * runs the exit step for the current screen.
     */
    public static void returnToMainMenu()
    {
        if (GameConfig.menuVersion2 == 1)
        {
            IslandMenu3.returnToMainMenu();
        } else
        {
            nextMenuId = 3;
            NativeUImanager.gotoFrame("/ui/island/island_mainmenu2.dat", 3);
        }
    }

    /**
     * Under menuVersion2 == 1 this returns the MenuScene2 state, not an id of this class.
     */
    public static int getCurrentMenu()
    {
        return GameConfig.menuVersion2 != 1 ? currentMenuId : MenuScene2.getCurrentState();
    }

    /**
     * False only for ids 82 and 84, the panelE screen and the subMenu screen entered from
     * isl_sub_hit5; true for every other id, including 64.
     */
    public static boolean isNormalMenu()
    {
        boolean flag;
        switch(currentMenuId)
        {
        case 82: // 'R'
        case 84: // 'T'
            flag = false;
            break;

        default:
            flag = true;
            break;
        }
        return flag;
    }

    /**
     * Like isNormalMenu but also false for id 64; it gates the CLOSE label in draw and the reset
     * in resetToMainMenu.
     */
    private static boolean isMainIslandMenu()
    {
        boolean flag;
        switch(currentMenuId)
        {
        case 64: // '@'
        case 82: // 'R'
        case 84: // 'T'
            flag = false;
            break;

        default:
            flag = true;
            break;
        }
        return flag;
    }

    /**
     * Acts only when the native island state is 0 and the current id passes isMainIslandMenu. It
     * writes both ids at once, so the next update finds them equal and runs neither the exit nor
     * the enter step, then shows frame 3 and tells IslandManager2 about menu choice 0.
     */
    private void resetToMainMenu()
    {
        if (NativeConnection.getislandState() == 0 && isMainIslandMenu())
        {
            currentMenuId = 3;
            nextMenuId = 3;
            updateResult = 0;
            IslandDetail.pendingMode = 0;
            NativeUImanager.gotoFrame("/ui/island/island_mainmenu2.dat", 3);
            ChatLogView.getInstance().setState(4);
            IslandManager2.getInstance().onMenuChoice(0);
        }
    }

    /**
     * Builds every panel up front and loads the resources of menuController here; the island UI
     * files themselves are opened later in load.
     */
    public IslandMenu2()
    {
        resultCode = 0;
        updateResult = 0;
        textColor = 0xffffffff;
        fadeAlpha = 255;
        islandFlag = 0;
        scrollOffset = 0;
        scrollLimit = 252;
        panelA = new IslandItemWindow();
        menuController = new SubMenuPanel();
        menuController.loadResources();
        panelB = new IslandSettingDialog(1);
        panelC = new PetStorageScreen();
        panelD = new HarvestListScreen();
        panelE = new IslandLoginSelect2();
        partsPositions = new int[14][4];
        islandNewsMenu = new IslandHarvestNews();
    }

    /**
     * Opens the island sheet, then the menu sheet chosen by menuVersion2, and reads the label
     * rectangles. Each file is first opened with loadSsaFileB and then given extra bitmaps with
     * AddBmpFile, and unload deletes the same files.
     */
    public void load()
    {
        NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, "/ui/island/island_mainmenu2.dat", partFiles[0], 1.0F);
        NativeUImanager.AddBmpFile(AppConstants.externalDataDir, "/ui/island/island_mainmenu2.dat", partFiles[1]);
        NativeUImanager.AddBmpFile(AppConstants.externalDataDir, "/ui/island/island_mainmenu2.dat", partFiles[2]);
        NativeUImanager.AddBmpFile(AppConstants.externalDataDir, "/ui/island/island_mainmenu2.dat", partFiles[3]);
        if (GameConfig.menuVersion2 == 1)
        {
            NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, "/ui/menu_ver2.dat", partFiles[0], 1.0F);
            NativeUImanager.AddBmpFile(AppConstants.externalDataDir, "/ui/menu_ver2.dat", partFiles[2]);
            NativeUImanager.AddBmpFile(AppConstants.externalDataDir, "/ui/menu_ver2.dat", "/ui/menu_icon.dat");
            NativeUImanager.gotoFrame("/ui/menu_ver2.dat", 1);
        } else
        {
            NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, "/ui/menu.dat", partFiles[0], 1.0F);
            NativeUImanager.AddBmpFile(AppConstants.externalDataDir, "/ui/menu.dat", partFiles[1]);
            NativeUImanager.AddBmpFile(AppConstants.externalDataDir, "/ui/menu.dat", partFiles[2]);
            NativeUImanager.AddBmpFile(AppConstants.externalDataDir, "/ui/menu.dat", "/ui/menu_icon.dat");
            NativeUImanager.gotoFrame("/ui/menu.dat", 0);
        }
        String strName = new String();
        // Frame 8 is selected before the part positions are read, and frame 3 is selected again
        // after all of them are stored.
        NativeUImanager.gotoFrame("/ui/island/island_mainmenu2.dat", 8);
        partsPositions[0] = NativeUImanager.getPartsPosition("/ui/island/island_mainmenu2.dat", "menu_str");
        partsPositions[1] = NativeUImanager.getPartsPosition("/ui/island/island_mainmenu2.dat", "islobj_str");
        partsPositions[2] = NativeUImanager.getPartsPosition("/ui/island/island_mainmenu2.dat", "islmap_str");
        partsPositions[3] = NativeUImanager.getPartsPosition("/ui/island/island_mainmenu2.dat", "islsetting_str");
        partsPositions[4] = NativeUImanager.getPartsPosition("/ui/island/island_mainmenu2.dat", "fishing_str");
        partsPositions[5] = NativeUImanager.getPartsPosition("/ui/island/island_mainmenu2.dat", "move_end_str");
        partsPositions[6] = NativeUImanager.getPartsPosition("/ui/island/island_mainmenu2.dat", "island_menu_str");
        // Reads seven sub labels into rows 7 to 13: i = 0 gives isl_sub_str1 in row 7, and i = 6
        // gives isl_sub_str7 in row 13.
        for (int i = 0; i < 7; i++)
        {
            strName = "isl_sub_str" + (i + 1);
            partsPositions[1 + i + 6] = NativeUImanager.getPartsPosition("/ui/island/island_mainmenu2.dat", strName);
        }

        // Only one banner source is set up: the news menu takes priority, and the plain harvest
        // banner file is opened only when news is off and harvest is on.
        if (GameConfig.islandNewsEnabled == 1)
        {
            islandNewsMenu.load();
        } else
        if (GameConfig.harvestEnabled == 1)
        {
            NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, "/ui/island/island_harvest_news.dat", partFiles[0], 1.0F);
            NativeUImanager.AddBmpFile(AppConstants.externalDataDir, "/ui/island/island_harvest_news.dat", partFiles[2]);
            NativeUImanager.gotoFrame("/ui/island/island_harvest_news.dat", 1);
            harvestNewsPos = new int[4];
            harvestNewsPos = NativeUImanager.getPartsPosition("/ui/island/island_harvest_news.dat", "str_center");
        }
        // Both ids start at 3, so the first update finds no pending change and runs no exit or
        // enter step.
        nextMenuId = 3;
        currentMenuId = 3;
        updateResult = 0;
        NativeUImanager.gotoFrame("/ui/island/island_mainmenu2.dat", currentMenuId);
        MenuFlags.initFlags();
        // subMenu is created with argument 2 and laid out once here; entering 81, 83 or 84 lays it
        // out again.
        subMenu = new IslandMoveMenu(2);
        subMenu.initLayout();
    }

    public void onPause()
    {
    }

    public int update()
    {
        // Return to the island menu and fade its labels back in
        if (transitionState == 3)
        {
            // The id is set back to 3 here, so the change block below runs in this same call. The
            // label alpha drops to 0 and state 2 starts the fade, and updateFade later in this
            // call raises it at once to 0x20, so the labels first show at alpha 0x20.
            IslandDetail.pendingMode = 2;
            IslandManager2.getInstance().onMenuChoice(0);
            transitionState = 2;
            textColor = 0xffffff;
            fadeAlpha = 0;
            nextMenuId = 3;
        }
        // Exit step: releases whatever the old id loaded. Ids 61 to 63 use static unload calls on
        // their classes, the others use the instance, and most set chat log frame 4.
        if (currentMenuId != nextMenuId)
        {
            switch(currentMenuId)
            {
            case 4: // '\004'
                panelA.unload();
                ChatLogView.getInstance().setFrame(4);
                break;

            case 61: // '='
                IslandSettingDialog.unload();
                ChatLogView.getInstance().setFrame(4);
                break;

            case 62: // '>'
                PetStorageScreen.unload();
                ChatLogView.getInstance().setFrame(4);
                break;

            case 63: // '?'
                HarvestListScreen.releaseResources();
                ChatLogView.getInstance().setFrame(4);
                break;

            case 82: // 'R'
                panelE.unload();
                break;

            case 81: // 'Q'
            case 83: // 'S'
            case 84: // 'T'
                subMenu.unload();
                ChatLogView.getInstance().setFrame(4);
                break;
            }
            // Cleared before the enter step, so only the entries for 61, 81 and 82 leave it at 1
            // for the chat frame choice below.
            updateResult = 0;
            // Ids above 20 are full screens drawn over frame 2; lower ids are sheet frames, and
            // only id 4 also needs panelA laid out.
            if (nextMenuId > 20)
            {
                switch(nextMenuId)
                {
                case 61: // '='
                    panelB.load();
                    ChatLogView.getInstance().setState(3);
                    updateResult = 1;
                    break;

                case 62: // '>'
                    panelC.initialize();
                    ChatLogView.getInstance().setState(3);
                    break;

                case 63: // '?'
                    panelD.load();
                    ChatLogView.getInstance().setState(3);
                    break;

                // Id 64 opens a fresh menu object and sends its add request as soon as it opens;
                // the per-frame step returns to id 3 once that menu's update reports nonzero.
                case 64: // '@'
                    fishingMenu = new BlacklistMenu();
                    fishingMenu.open();
                    fishingMenu.requestBlacklistAdd();
                    break;

                case 82: // 'R'
                    panelE.enter();
                    ChatLogView.getInstance().setState(3);
                    updateResult = 1;
                    break;

                case 81: // 'Q'
                    subMenu.initLayout();
                    updateResult = 1;
                    break;

                case 83: // 'S'
                    subMenu.initLayout();
                    subMenu.pauseSession();
                    break;

                case 84: // 'T'
                    subMenu.initLayout();
                    subMenu.reload();
                    break;
                }
                NativeUImanager.gotoFrame("/ui/island/island_mainmenu2.dat", 2);
            } else
            {
                NativeUImanager.gotoFrame("/ui/island/island_mainmenu2.dat", nextMenuId);
                switch(nextMenuId)
                {
                case 4: // '\004'
                    panelA.loadLayout();
                    break;
                }
            }
            // Chat log frame 12 is used for screens entered with result 1; a result of 2 selects
            // frame 10 and is then reported as 1.
            if (updateResult == 1)
            {
                ChatLogView.getInstance().setFrame(12);
            } else
            if (updateResult == 2)
            {
                ChatLogView.getInstance().setFrame(10);
                updateResult = 1;
            }
            // The change is committed only after the exit and enter steps, so the switches below
            // already see the new id.
            currentMenuId = nextMenuId;
        }
        // Per-frame step for the active id; some cases request id 3 themselves, which the next
        // update applies.
        switch(currentMenuId)
        {
        case 4: // '\004'
            panelA.updateState();
            // Id 4 is left as soon as the detail mode falls back to 0.
            if (IslandDetail.getCurrentMode() == 0)
            {
                nextMenuId = 3;
            }
            break;

        case 61: // '='
            panelB.update();
            updateResult = 1;
            break;

        case 62: // '>'
            panelC.update();
            break;

        case 63: // '?'
            panelD.updateScroll();
            break;

        case 64: // '@'
            if (fishingMenu.update() != 0)
            {
                nextMenuId = 3;
            }
            break;

        case 82: // 'R'
            panelE.update();
            break;

        case 81: // 'Q'
            subMenu.updateFrame();
            updateResult = 1;
            // State 200 from subMenu marks the stall mode and resets to the main menu in place.
            // Because resetToMainMenu writes both ids, the usual exit step with subMenu.unload
            // does not run on this path.
            if (subMenu.getState() == 200)
            {
                IslandStallScreen.mode = 1;
                resetToMainMenu();
                IslandDetail.setPendingMode(0);
                IslandDetail.setCurrentMode(0);
            }
            break;

        case 83: // 'S'
            subMenu.updateFrame();
            updateResult = 1;
            break;

        case 84: // 'T'
            subMenu.updateFrame();
            updateResult = 1;
            // For id 84, state 200 only requests id 3, so the next update runs the normal exit
            // step, which unloads subMenu.
            if (subMenu.getState() == 200)
            {
                IslandStallScreen.mode = 1;
                nextMenuId = 3;
            }
            break;
        }
        // Applies a pending scroll once per request, after the active screen has been stepped.
        if (scrollPending)
        {
            NativeUImanager.changePosition("/ui/island/island_mainmenu2.dat", "scroll_ber", 0, scrollLimit - scrollOffset);
            scrollPending = false;
        }
        if (GameConfig.islandNewsEnabled == 1)
        {
            islandNewsMenu.update();
        }
        // Runs on every update whatever the id, followed by one fade step.
        menuController.refreshItemList();
        updateFade();
        // While a detail mode is active, a key trigger is consumed and the menu is reset; the chat
        // state and both detail modes are set to 0 even when resetToMainMenu did nothing.
        if (IslandDetail.getCurrentMode() != 0 && KeyState.isTriggered())
        {
            KeyState.clearTriggered();
            resetToMainMenu();
            ChatLogView.getInstance().setState(0);
            IslandDetail.setPendingMode(0);
            IslandDetail.setCurrentMode(0);
        }
        return updateResult;
    }

    public void draw()
    {
        // The sheet is drawn first so the banner, the active screen and the text labels all draw
        // over it.
        NativeUImanager.drawSsaOne("/ui/island/island_mainmenu2.dat");
        // The banner shows only on the island frames 3 to 15; the plain harvest text appears only
        // while the cultivation harvest list has at least one entry.
        if (currentMenuId >= 3 && currentMenuId <= 15)
        {
            if (GameConfig.islandNewsEnabled == 1)
            {
                islandNewsMenu.draw();
            } else
            if (GameConfig.harvestEnabled == 1 && CultivationManager.getInstance().getHarvestList().size() > 0)
            {
                NativeUImanager.drawSsaOne("/ui/island/island_harvest_news.dat");
                GlGraphics.setDrawColor(0xffffffff);
                GlGraphics.drawTextCentered(ISFramework.getString("harvest_topic_exist"), harvestNewsPos[0], harvestNewsPos[1]);
            }
        }
        // Each screen draws itself over the sheet; ids that are plain frames have no case here.
        switch(currentMenuId)
        {
        case 4: // '\004'
            panelA.drawScreen();
            break;

        case 61: // '='
            panelB.draw();
            break;

        case 62: // '>'
            panelC.draw();
            break;

        case 63: // '?'
            panelD.draw();
            break;

        case 64: // '@'
            fishingMenu.draw();
            break;

        case 81: // 'Q'
        case 84: // 'T'
            subMenu.drawFrame();
            break;

        case 82: // 'R'
            panelE.draw();
            break;
        }
        // Text drawing needs the orthographic setup and white colour; each label block below sets
        // its own colour again.
        GlGraphics.setupOrtho();
        GlGraphics.setDrawColor(0xffffffff);
        if (isMainIslandMenu())
        {
            // Font height comes from the rectangle: a row of {10, 20, 90, 44} gives size 24 with
            // the text at (10, 20).
            GlGraphics.setFontSize(partsPositions[0][3] - partsPositions[0][1]);
            GlGraphics.drawText("CLOSE", partsPositions[0][0], partsPositions[0][1]);
        }
        // Main labels use textColor, so they follow the fade. The object label is grey unless the
        // data version is 1, the same test handleInput applies to islobj_hit, and rows 2 and 4 are
        // always grey "???".
        if (currentMenuId >= 3 && currentMenuId <= 15)
        {
            GlGraphics.setDrawColor(textColor);
            GlGraphics.setFontSize(partsPositions[1][3] - partsPositions[1][1]);
            if (NativeConnection.getDataVersion() != 1)
            {
                GlGraphics.setDrawColor(0xff777777);
            }
            GlGraphics.drawText(ISFramework.getString("island_menu_obj"), partsPositions[1][0], partsPositions[1][1]);
            GlGraphics.setDrawColor(textColor);
            GlGraphics.drawText(ISFramework.getString("island_menu_set"), partsPositions[3][0], partsPositions[3][1]);
            GlGraphics.setDrawColor(0xff777777);
            GlGraphics.drawText("???", partsPositions[2][0], partsPositions[2][1]);
            GlGraphics.drawText("???", partsPositions[4][0], partsPositions[4][1]);
            GlGraphics.setDrawColor(textColor);
            GlGraphics.drawText(ISFramework.getString("island_menu_moveend"), partsPositions[5][0], partsPositions[5][1]);
            GlGraphics.drawText(ISFramework.getString("island_normal_menu"), partsPositions[6][0], partsPositions[6][1]);
        }
        // Id 6 draws the settings sub list; the pet storage label is white only when the feature
        // is enabled and the data version is 1, the same test handleInput applies to isl_sub_hit2.
        if (currentMenuId == 6)
        {
            GlGraphics.setDrawColor(0xffffffff);
            GlGraphics.setFontSize(partsPositions[8][3] - partsPositions[8][1]);
            GlGraphics.drawText(ISFramework.getString("island_sub_name"), partsPositions[7][0], partsPositions[7][1]);
            if (GameConfig.petStorageEnabled == 1)
            {
                if (NativeConnection.getDataVersion() == 1)
                {
                    GlGraphics.setDrawColor(0xffffffff);
                } else
                {
                    GlGraphics.setDrawColor(0xff777777);
                }
                GlGraphics.drawText(ISFramework.getString("island_pet_storage_smoll"), partsPositions[8][0], partsPositions[8][1]);
            } else
            {
                GlGraphics.setDrawColor(0xff777777);
                GlGraphics.drawText("???", partsPositions[8][0], partsPositions[8][1]);
            }
            GlGraphics.setDrawColor(textColor);
        }
        // Id 9 is the settings list with harvest on: rows 7 and 8 match id 6, row 9 is the harvest
        // button, white only for data version 1, and row 10 is the blacklist entry.
        if (currentMenuId == 9)
        {
            GlGraphics.setDrawColor(0xffffffff);
            GlGraphics.setFontSize(partsPositions[8][3] - partsPositions[8][1]);
            GlGraphics.drawText(ISFramework.getString("island_sub_name"), partsPositions[7][0], partsPositions[7][1]);
            if (GameConfig.petStorageEnabled == 1)
            {
                if (NativeConnection.getDataVersion() == 1)
                {
                    GlGraphics.setDrawColor(0xffffffff);
                } else
                {
                    GlGraphics.setDrawColor(0xff777777);
                }
                GlGraphics.drawText(ISFramework.getString("island_pet_storage_smoll"), partsPositions[8][0], partsPositions[8][1]);
            } else
            {
                GlGraphics.setDrawColor(0xff777777);
                GlGraphics.drawText("???", partsPositions[8][0], partsPositions[8][1]);
            }
            if (GameConfig.harvestEnabled == 1)
            {
                if (NativeConnection.getDataVersion() == 1)
                {
                    GlGraphics.setDrawColor(0xffffffff);
                } else
                {
                    GlGraphics.setDrawColor(0xff777777);
                }
                GlGraphics.drawText(ISFramework.getString("harvest_menu_btn_str"), partsPositions[9][0], partsPositions[9][1]);
            }
            GlGraphics.setDrawColor(textColor);
            if (GameConfig.blacklistEnabled == 1)
            {
                PlayerAvatar.getInstance();
                // The blacklist label is white while the island owner's id is not yet in the list,
                // and grey once it is.
                if (!com.galnenia.iruna_alpha.Menu.BlacklistMenu.containsId(NativeConnection.GetIslandOwnerUUID()))
                {
                    GlGraphics.setDrawColor(0xffffffff);
                } else
                {
                    GlGraphics.setDrawColor(0xff777777);
                }
                GlGraphics.drawText(ISFramework.getString("island_add_blacklist"), partsPositions[10][0], partsPositions[10][1]);
            } else
            {
                GlGraphics.setDrawColor(0xff777777);
                GlGraphics.drawText("???", partsPositions[10][0], partsPositions[10][1]);
            }
        }
        // Id 7 draws four fishing labels, all in white and at the row 8 font height.
        if (currentMenuId == 7)
        {
            GlGraphics.setDrawColor(0xffffffff);
            GlGraphics.setFontSize(partsPositions[8][3] - partsPositions[8][1]);
            GlGraphics.drawText(ISFramework.getString("fishing_sub_tool"), partsPositions[7][0], partsPositions[7][1]);
            GlGraphics.drawText(ISFramework.getString("fishing_sub_box"), partsPositions[8][0], partsPositions[8][1]);
            GlGraphics.drawText(ISFramework.getString("fishing_sub_ranking"), partsPositions[9][0], partsPositions[9][1]);
            GlGraphics.drawText(ISFramework.getString("fishing_sub_record"), partsPositions[10][0], partsPositions[10][1]);
        }
        // Id 8 is the move and end list in rows 7 to 13. Rows for disabled features show grey
        // "???", and the colour is set back to white after each one so the following labels stay
        // white.
        if (currentMenuId == 8)
        {
            GlGraphics.setDrawColor(0xffffffff);
            GlGraphics.setFontSize(partsPositions[8][3] - partsPositions[8][1]);
            if (GameConfig.anotherIslandEnabled != 0)
            {
                GlGraphics.drawText(ISFramework.getString("island_sub_another"), partsPositions[7][0], partsPositions[7][1]);
            }
            if (GameConfig.myIslandEnabled == 1)
            {
                GlGraphics.drawText(ISFramework.getString("islandmovemenu_myisland"), partsPositions[8][0], partsPositions[8][1]);
            } else
            {
                GlGraphics.setDrawColor(0xff777777);
                GlGraphics.drawText("???", partsPositions[8][0], partsPositions[8][1]);
                GlGraphics.setDrawColor(0xffffffff);
            }
            GlGraphics.drawText(ISFramework.getString("island_sub_others"), partsPositions[9][0], partsPositions[9][1]);
            GlGraphics.drawText(ISFramework.getString("island_sub_game"), partsPositions[10][0], partsPositions[10][1]);
            if (GameConfig.myIslandEnabled == 1)
            {
                GlGraphics.drawText(ISFramework.getString("island_sub_login"), partsPositions[11][0], partsPositions[11][1]);
            } else
            {
                GlGraphics.setDrawColor(0xff777777);
                GlGraphics.drawText("???", partsPositions[11][0], partsPositions[11][1]);
                GlGraphics.setDrawColor(0xffffffff);
            }
            GlGraphics.drawText(ISFramework.getString("island_sub_title"), partsPositions[12][0], partsPositions[12][1]);
            GlGraphics.drawText(ISFramework.getString("end_aply"), partsPositions[13][0], partsPositions[13][1]);
            // The another-island label is drawn above only when the feature is on, so row 7 gets
            // exactly one of the two texts.
            if (GameConfig.anotherIslandEnabled == 0)
            {
                GlGraphics.setDrawColor(0xff777777);
                GlGraphics.drawText("???", partsPositions[7][0], partsPositions[7][1]);
            }
        }
    }

    public boolean handleInput()
    {
        // Touches are processed only in state 0, so input during the fade or a pending return is
        // dropped and the method always returns false.
        if (transitionState == 0)
        {
            // The active screen reads input first, then the sheet parts are scanned.
            switch(currentMenuId)
            {
            case 4: // '\004'
                panelA.updateInput();
                break;

            case 61: // '='
                if (panelB.handleTouch() != 0)
                {
                    nextMenuId = 3;
                }
                break;

            case 62: // '>'
                panelC.handleInput();
                break;

            case 63: // '?'
                panelD.handleTouch();
                break;

            case 64: // '@'
                fishingMenu.hideMenu();
                break;

            case 82: // 'R'
                panelE.handleInput();
                break;

            case 81: // 'Q'
            case 84: // 'T'
                subMenu.handleInput();
                break;
            }
            // Touch results come as pairs of part name and touch state
            int partCount = NativeUImanager.updateTouchParts("/ui/island/island_mainmenu2.dat");
            for (int index = 0; index < partCount; index += 2)
            {
                String hitName = NativeUImanager.partNames[index];
                String state = NativeUImanager.partNames[index + 1];
                // Only DOWN entries act; each hit consumes its touch by the same index so it is
                // not handled twice.
                if (!state.equals("DOWN"))
                {
                    continue;
                }
                if (hitName.equals("menu_hit"))
                {
                    ISFramework.consumeTouch(index);
                    resetToMainMenu();
                    continue;
                }
                // The object screen opens only for data version 1, the same test draw uses to grey
                // the label.
                if (hitName.equals("islobj_hit") && NativeConnection.getDataVersion() == 1)
                {
                    ISFramework.consumeTouch(index);
                    nextMenuId = 4;
                    continue;
                }
                // Settings opens id 6, or id 9 when harvest is on; both draw the same rows 7 and
                // 8, and id 9 adds rows 9 and 10.
                if (hitName.equals("islsetting_hit"))
                {
                    ISFramework.consumeTouch(index);
                    nextMenuId = 6;
                    if (GameConfig.harvestEnabled == 1)
                    {
                        nextMenuId = 9;
                    }
                    continue;
                }
                if (hitName.equals("fishing_hit"))
                ;
                if (hitName.equals("move_end_hit"))
                {
                    ISFramework.consumeTouch(index);
                    nextMenuId = 8;
                    continue;
                }
                // Starts the same return as requestTransition; update handles it on the next call.
                if (hitName.equals("island_menu_hit"))
                {
                    ISFramework.consumeTouch(index);
                    transitionState = 3;
                    continue;
                }
                // Sub hits are read according to the current frame, so the same part name leads to
                // different ids on frames 6, 8 and 9.
                switch(currentMenuId)
                {
                default:
                    break;

                case 6: // '\006'
                    if (hitName.equals("isl_sub_hit1"))
                    {
                        ISFramework.consumeTouch(index);
                        nextMenuId = 61;
                        continue;
                    }
                    if (hitName.equals("isl_sub_hit2") && GameConfig.petStorageEnabled == 1 && NativeConnection.getDataVersion() == 1)
                    {
                        ISFramework.consumeTouch(index);
                        nextMenuId = 62;
                    }
                    break;

                // On frame 8, hits 1, 2 and 5 sync the island before opening ids 82, 83 and 84.
                // Hit 3 opens 81, while hits 4, 6 and 7 leave through a scene switch and set
                // resultCode to 2, 1 and 1.
                case 8: // '\b'
                    if (hitName.equals("isl_sub_hit1") && GameConfig.anotherIslandEnabled != 0)
                    {
                        ISFramework.consumeTouch(index);
                        IslandManager2.getInstance();
                        IslandManager2.syncIsland();
                        nextMenuId = 82;
                    } else
                    if (hitName.equals("isl_sub_hit2") && GameConfig.myIslandEnabled == 1)
                    {
                        ISFramework.consumeTouch(index);
                        IslandManager2.getInstance();
                        IslandManager2.syncIsland();
                        nextMenuId = 83;
                    } else
                    if (hitName.equals("isl_sub_hit3"))
                    {
                        ISFramework.consumeTouch(index);
                        nextMenuId = 81;
                        resultCode = 0;
                    } else
                    if (hitName.equals("isl_sub_hit4"))
                    {
                        ISFramework.consumeTouch(index);
                        resultCode = 2;
                        SceneManager.getInstance().switchScene(new LoginConnectScene(0));
                    } else
                    if (hitName.equals("isl_sub_hit5") && GameConfig.myIslandEnabled == 1)
                    {
                        ISFramework.consumeTouch(index);
                        IslandManager2.getInstance();
                        IslandManager2.syncIsland();
                        resultCode = 0;
                        nextMenuId = 84;
                    } else
                    if (hitName.equals("isl_sub_hit6"))
                    {
                        ISFramework.consumeTouch(index);
                        // Before leaving for another scene, a group removal is requested only when
                        // groups are enabled and the player has at least one group member.
                        if (GameConfig.groupEnabled == 1 && PlayerData.getInstance().getGroupMemberCount() > 0)
                        {
                            NativeConnection.requestGroupRemove();
                        }
                        resultCode = 1;
                        SceneManager sceneManager = SceneManager.getInstance();
                        SceneManager.getInstance();
                        sceneManager.switchScene(SceneManager.createDefaultScene());
                    } else
                    if (hitName.equals("isl_sub_hit7"))
                    {
                        ISFramework.consumeTouch(index);
                        if (GameConfig.groupEnabled == 1 && PlayerData.getInstance().getGroupMemberCount() > 0)
                        {
                            NativeConnection.requestGroupRemove();
                        }
                        resultCode = 1;
                        SceneManager.getInstance().switchScene(new ExitCountdownScene());
                    }
                    break;

                case 9: // '\t'
                    if (hitName.equals("isl_sub_hit1"))
                    {
                        ISFramework.consumeTouch(index);
                        nextMenuId = 61;
                        continue;
                    }
                    if (hitName.equals("isl_sub_hit2") && GameConfig.petStorageEnabled == 1 && NativeConnection.getDataVersion() == 1)
                    {
                        ISFramework.consumeTouch(index);
                        nextMenuId = 62;
                        continue;
                    }
                    // Harvest opens only for data version 1 with harvest enabled, and the
                    // blacklist screen only for data version 2 with the blacklist enabled.
                    if (hitName.equals("isl_sub_hit3") && NativeConnection.getDataVersion() == 1)
                    {
                        if (GameConfig.harvestEnabled == 1)
                        {
                            ISFramework.consumeTouch(index);
                            nextMenuId = 63;
                        }
                    } else
                    if (hitName.equals("isl_sub_hit4") && NativeConnection.getDataVersion() == 2 && GameConfig.blacklistEnabled == 1)
                    {
                        ISFramework.consumeTouch(index);
                        nextMenuId = 64;
                    }
                    break;
                }
            }

        }
        return false;
    }

    /**
     * Releases the files opened in load together with subMenu; the banner branch mirrors load,
     * deleting harvest_news.dat whenever island news is off.
     */
    public void unload()
    {
        subMenu.unload();
        NativeUImanager.deleteSsaFile("/ui/island/island_mainmenu2.dat");
        if (GameConfig.menuVersion2 == 1)
        {
            NativeUImanager.deleteSsaFile("/ui/menu_ver2.dat");
        } else
        {
            NativeUImanager.deleteSsaFile("/ui/menu.dat");
        }
        if (GameConfig.islandNewsEnabled == 1)
        {
            IslandHarvestNews.unloadHarvestNews();
        } else
        {
            NativeUImanager.deleteSsaFile("/ui/island/island_harvest_news.dat");
        }
        NativeUImanager.deleteBmpFile(partFiles[3]);
        NativeUImanager.deleteBmpFile("/ui/menu_icon.dat");
    }

    /**
     * Unloads the panels that keep their own resources and then the shared files; load must run
     * again before this menu is used.
     */
    public void dispose()
    {
        panelA.unload();
        menuController.unload();
        panelE.unload();
        unload();
    }

    /**
     * True only after setNextMenu(0) while menuVersion2 != 1; no other path in this class stores
     * 0.
     */
    public boolean isFinished()
    {
        return nextMenuId == 0;
    }

    /**
     * 0 while the menu stays in place; 1 or 2 after the frame 8 hits that switch scenes.
     */
    public int getResult()
    {
        return resultCode;
    }

    /**
     * Fades the labels back in after a return to the island menu. fadeAlpha starts at 0 and gains
     * 32 per call, so calls one to seven give 0x20ffffff up to 0xe0ffffff. The eighth call reaches
     * 256, sets the state to 0 and sets textColor to fully opaque 0xffffffff.
     */
    public void updateFade()
    {
        if (transitionState == 2)
        {
            fadeAlpha += 32;
            if (fadeAlpha >= 256)
            {
                transitionState = 0;
                textColor = 0xffffffff;
            } else
            {
                textColor = fadeAlpha << 24 | 0xffffff;
            }
        }
    }

    /**
     * Ends any fade at once with opaque labels. fadeAlpha is left at 255, so a later state 2 set
     * without going through state 3 finishes in one call: 255 + 32 = 287, which is at least 256.
     */
    public void reset()
    {
        transitionState = 0;
        textColor = 0xffffffff;
        fadeAlpha = 255;
    }

    /**
     * Always false, so this menu never reports itself as blocking.
     */
    public boolean isBlocking()
    {
        return false;
    }

}
