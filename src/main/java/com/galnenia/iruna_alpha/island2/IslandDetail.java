/*
 * Runs the island screen's mode machine. Other code requests a mode by writing pendingMode,
 * through setPendingMode, finishMode or a touch, and update() runs that mode's entry step once and
 * then copies pendingMode into currentMode. While the two match, update, draw and handleInput each
 * dispatch on currentMode to the panel that owns it: the two menu panels chosen in init by
 * GameConfig.islandMenuType, the warehouse, planter list, pet planter item list, stall screen or
 * vendor search. The mode fields are static, so every instance and static queries such as isBusy
 * share one state. init must run before update, draw or handleInput, because it creates the menu
 * panels and reads the layout positions they use.
 */
package com.galnenia.iruna_alpha.island2;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Menu.PartyListMenu;
import com.galnenia.iruna_alpha.Menu.WarehouseMenu;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.cultivation.CultivationManager;
import com.galnenia.iruna_alpha.cultivation.PlanterListScreen;
import com.galnenia.iruna_alpha.effect.ChatLogView;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.input.KeyState;
import com.galnenia.iruna_alpha.island.IslandManager2;
import com.galnenia.iruna_alpha.island3.PetHouseManager;
import com.galnenia.iruna_alpha.island3.PetManager;
import com.galnenia.iruna_alpha.island3.PetMenu;
import com.galnenia.iruna_alpha.island3.PetPlanterItemList;
import com.galnenia.iruna_alpha.stall.IslandVendorSearch;
import com.galnenia.iruna_alpha.stall.TouchMode;

public final class IslandDetail
{
    /**
     * Created in init as IslandMainMenu when islandMenuType is 1, otherwise as IslandMenu; it owns
     * mode 2 and part of mode 0.
     */
    private IslandMenu firstPanel;
    /**
     * Created in init as IslandMenu3 when islandMenuType is 1, otherwise as IslandMenu2; it owns
     * mode 1.
     */
    private IslandMenu2 secondPanel;
    /**
     * Stall screen for modes 9 and 10; null until one of those modes is entered, and each entry
     * builds a new one.
     */
    private com.galnenia.iruna_alpha.stall.IslandStallScreen thirdPanel;
    /**
     * Vendor search for mode 12, created again on each entry into that mode.
     */
    private IslandVendorSearch fourthPanel;
    /**
     * Mode whose per-frame work runs now; static, so every instance sees the same value.
     */
    static int currentMode = 0;
    /**
     * Requested mode; while it differs from currentMode, the next update runs its entry step and
     * then adopts it.
     */
    static int pendingMode = 0;
    /**
     * Values above 1 also select hintLabels[selectedTab - 2], so tabs 2 to 6 map to the five
     * hints.
     */
    static int selectedTab = 0;
    /**
     * Item passed to itemPanel.selectItem when mode 11 is entered, so it must be set before that
     * mode is requested.
     */
    private static int subMode;
    private static final String[] partFiles = { "/ui/parts01.dat", "/ui/parts_icon01.dat" };
    private static final String dataFile = "/ui/island/island_detail.dat";
    private WarehouseMenu taskPanel;
    private PlanterListScreen listPanel;
    private PetPlanterItemList itemPanel;
    /**
     * Indexed by modeIndex, so modeIndex must be 0 or 1.
     */
    private static final String[] modeLabels = { ISFramework.getText("island_now_edit"), ISFramework.getText("island_now_invit") };
    private static final String[] hintLabels = { ISFramework.getText("please_set_place"), ISFramework.getText("please_set_direct"), ISFramework.getText("please_set_height"), ISFramework.getText("obj_is_overlap"), ISFramework.getText("open_storage") };
    /**
     * Centers of title_center0 to title_center2 from frame 1; the fourth slot keeps a zeroed
     * three-int array.
     */
    private int[][] titlePos;
    private int[] infoPos;
    /**
     * Position of menu_str; entries 0 and 1 are the text origin, and entry 3 minus entry 1 is used
     * as the font size.
     */
    private int[] menuPos;
    /**
     * Chooses the modeLabels entry for the title; 0 also draws the object count.
     */
    private int modeIndex;
    private PartyListMenu menuPanel;

    public IslandDetail()
    {
        this.taskPanel = new WarehouseMenu();
        this.listPanel = new PlanterListScreen();
        this.itemPanel = new PetPlanterItemList();
    }

    static void setSubMode(int mode) {
        subMode = mode;
    }

    public static void setPendingMode(int mode) {
        pendingMode = mode;
    }

    public static void setCurrentMode(int mode) {
        currentMode = mode;
    }

    /**
     * Stores the tab and shows the matching layout frame; every tab above 2 shares frame 2, so tab
     * 5 shows frame 2 while tab 1 shows frame 1.
     */
    public static void setSelectedTab(int tab)
    {
        selectedTab = tab;

        if (selectedTab > 2)
            NativeUImanager.gotoFrame(dataFile, 2);
        else
            NativeUImanager.gotoFrame(dataFile, selectedTab);
    }

    public static int getCurrentMode() {
        return currentMode;
    }

    /**
     * Returns false only when both menu panels have settled (state 2 for the type 1 panels, 3 for
     * the others), the island manager's menu state is 0 or 12, and currentMode and pendingMode are
     * each 0 or 5. In mode 5 the second panel's states are not checked, but the first panel's
     * still are.
     */
    public static boolean isBusy() {
        boolean busy;
        if (GameConfig.islandMenuType == 1)
            busy = (((IslandMenu3.getCurrentState() != 2) || (IslandMenu3.isMainIslandMenu() != 2)) && (currentMode != 5)) || (IslandMainMenu.getCurrentState() != 2) || (IslandMainMenu.getNextState() != 2);
        else {
            busy = (((IslandMenu2.getCurrentMenu() != 3) || (IslandMenu2.getNextMenu() != 3)) && (currentMode != 5)) || (IslandMenu.getCurrentMenu() != 3) || (IslandMenu.getNextMenu() != 3);
        }

        return (busy) || ((IslandManager2.getInstance().getMenuState() != 0) && (IslandManager2.getInstance().getMenuState() != 12)) || ((currentMode != 0) && (currentMode != 5)) || ((pendingMode != 0) && (pendingMode != 5));
    }

    /**
     * Mode 4 removes the selected object and mode 5 drops it, then mode 0 is requested. When
     * called from update, the request is adopted in the same call without mode 0's entry step.
     * When called from handleInput, the next update runs that entry step first.
     */
    private static void finishMode()
    {
        if (currentMode == 4) {
            IslandManager2.getInstance().removeSelected();
        }
        if (currentMode == 5) {
            IslandManager2.getInstance().dropSelected();
        }
        pendingMode = 0;
    }

    public final void init()
    {
        currentMode = 0;
        pendingMode = 0;

        // Type 1 pairs IslandMainMenu with IslandMenu3; any other value pairs IslandMenu with
        // IslandMenu2.
        if (GameConfig.islandMenuType == 1) {
            this.firstPanel = new IslandMainMenu();
            this.secondPanel = new IslandMenu3();
        } else {
            this.firstPanel = new IslandMenu();
            this.secondPanel = new IslandMenu2();
        }

        this.firstPanel.load();
        this.secondPanel.load();

        NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, dataFile, partFiles[0], 2.0F);
        NativeUImanager.AddBmpFile(AppConstants.externalDataDir, dataFile, partFiles[1]);
        NativeUImanager.gotoFrame(dataFile, 1);

        this.titlePos = new int[4][];

        for (int i = 0; i < this.titlePos.length; i++) {
            this.titlePos[i] = new int[3];
        }

        this.infoPos = new int[4];
        this.menuPos = new int[4];
        this.modeIndex = 0;

        for (int i = 0; i < 3; i++) {
            this.titlePos[i] = NativeUImanager.getPartsPosition(dataFile, "title_center" + i);
        }

        this.menuPos = NativeUImanager.getPartsPosition(dataFile, "menu_str");
        // infomation_center is read on frame 2, so the frame is switched for that read and then
        // set back to 1.
        NativeUImanager.gotoFrame(dataFile, 2);
        this.infoPos = NativeUImanager.getPartsPosition(dataFile, "infomation_center");
        NativeUImanager.gotoFrame(dataFile, 1);
        // New panels replace the ones the constructor made, so each init starts with new panel
        // objects.
        this.taskPanel = new WarehouseMenu();
        this.listPanel = new PlanterListScreen();
        this.itemPanel = new PetPlanterItemList();
        this.thirdPanel = null;
        this.menuPanel = new PartyListMenu();
        this.menuPanel.load();
        this.menuPanel.update();
        selectedTab = 0;
        currentMode = 0;
        pendingMode = 0;
    }

    /**
     * Returns 0 normally, 1 while entering or staying in mode 12, or the panel's own result in
     * modes 1 and 2. Those early returns skip the commit at the end, so any mode requested there
     * is entered through the entry switch on the next call.
     */
    public final int update() {
        if (pendingMode != currentMode)
        {
            // entering a new mode
            switch (pendingMode)
            {
            // Entering mode 0 resets the second panel and sets the chat log state to 0.
            case 0:
                this.secondPanel.reset();
                ChatLogView.getInstance().setState(0);
                break;
            case 1:
                // Only menu type 1 pauses the second panel when mode 1 is entered.
                if (GameConfig.islandMenuType == 1) {
                    this.secondPanel.onPause();
                }

                break;
            case 3:
                this.taskPanel.load();
                break;
            case 4:
                this.secondPanel.isFinished();
                break;
            case 5:
                this.secondPanel.isFinished();
                break;
            case 8:
                this.listPanel.load();
                break;
            case 9:
                // The two stall modes differ only in this constructor argument, 0 here and 1 for
                // mode 10.
                this.thirdPanel = new com.galnenia.iruna_alpha.stall.IslandStallScreen(0);
                this.thirdPanel.enter();
                break;
            case 10:
                this.thirdPanel = new com.galnenia.iruna_alpha.stall.IslandStallScreen(1);
                this.thirdPanel.enter();
                break;
            case 11:
                this.itemPanel.init();
                this.itemPanel.selectItem(subMode);
                break;
            // Mode 12 adopts itself and returns 1 at once, so it never reaches the shared commit
            // below.
            case 12:
                this.fourthPanel = new IslandVendorSearch();
                this.fourthPanel.load();
                this.fourthPanel.enablePurchase(3);
                // With no import, this IslandStallScreen is the class in this package, not the
                // stall.IslandStallScreen held by thirdPanel; it is set to 0 here and to 1 when
                // handleInput leaves the search.
                IslandStallScreen.setState(0);
                currentMode = pendingMode;
                return 1;
            default:
                break;
            }
        }
        else
        {
            switch (currentMode)
            {
            case 0:
                // islandMenuUpdateOrder 1 refreshes the first panel's view before the panels
                // update and 0 does it after; any other value skips it in this mode.
                if (GameConfig.islandMenuUpdateOrder == 1) {
                    this.firstPanel.updateView();
                }
                this.secondPanel.update();
                this.firstPanel.update();
                this.menuPanel.update();

                if (GameConfig.islandMenuUpdateOrder == 0) {
                    this.firstPanel.updateView();
                }
                ChatLogView.getInstance().setState(0);
                break;
            case 1:
                this.firstPanel.updateView();
                return this.secondPanel.update();
            case 2:
                this.firstPanel.updateView();
                return this.firstPanel.update();
            case 3:
                this.taskPanel.update();
                // A negative state means the warehouse has closed; mode 0 is then adopted at the
                // end of this call without running mode 0's entry step.
                if (this.taskPanel.getStateId() < 0)
                {
                    pendingMode = 0;
                    this.taskPanel.unload();
                }
                break;
            case 5:
            case 4:
                // A key trigger ends mode 4 or 5 the same way as touching menu_hit in handleInput,
                // and the trigger is cleared once used.
                if (KeyState.isTriggered())
                {
                    KeyState.clearTriggered();
                    finishMode();
                }
                break;
            case 8:
                this.listPanel.updateScroll();
                break;
            case 9:
            case 10:
                this.thirdPanel.update();
                break;
            case 11:
                this.itemPanel.refreshList();
                break;
            case 12:
                this.fourthPanel.update();
                if (KeyState.isTriggered()) {
                    KeyState.clearTriggered();
                    // Back to mode 9, whose entry builds a new stall.IslandStallScreen(0).
                    pendingMode = 9;
                }
                return 1;
            default:
            	break;
            }
        }

        // Shared commit: each path that reaches this line adopts pendingMode, including requests
        // made earlier in this same call.
        currentMode = pendingMode;
        return 0;
    }

    public final void setModeIndex(int index) {
        this.modeIndex = index;
    }

    /**
     * The header (layout, object count, mode label, battery and clock) is drawn only while
     * IslandMenu reports visible; the tab hint and the current mode's panel are drawn after it.
     */
    public final void draw()
    {
        if (IslandMenu.isVisible()) {
            NativeUImanager.drawSsaOne(dataFile);
            GlGraphics.setDrawColor(-1);
            GlGraphics.setFontSize(this.menuPos[3] - this.menuPos[1]);

            // Example: 12 objects with a maximum of 50 shows the island_obj text followed by
            // 12/50.
            if (this.modeIndex == 0) {
                GlGraphics.drawTextCentered(ISFramework.getText("island_obj") + IslandManager2.getInstance().getObjectCount() + "/" + IslandManager2.maxObjects, this.titlePos[0][0], this.titlePos[0][1]);
            }

            GlGraphics.drawTextCentered(modeLabels[this.modeIndex], this.titlePos[1][0], this.titlePos[1][1]);

            ISFramework.BatteryReceiver.updateFrame();
            NativeUImanager.drawSsaOne(ISFramework.BatteryReceiver.layoutFile);
            ISFramework.TimeReceiver.draw();
        }

        if (selectedTab > 1) {
            // Tab 2 shows please_set_place and tab 6 shows open_storage.
            GlGraphics.drawTextCentered(hintLabels[(selectedTab - 2)], this.infoPos[0], this.infoPos[1]);
        }

        // Mode content is hidden while the pet menu is in states 1 to 7, while pet house mode 1
        // has a house state of 0 or more, or while cultivation is in a phase other than 0.
        if (((PetMenu.getState() <= 0) || (PetMenu.getState() >= 8)) && ((GameConfig.petHouseMode != 1) || (PetHouseManager.getInstance().getState() < 0)) && (CultivationManager.getInstance().getPhase() == 0))
            switch (currentMode) {
            case 0:
                GlGraphics.setFontSize(this.menuPos[3] - this.menuPos[1]);
                GlGraphics.drawText(ISFramework.getText("island_menu_button"), this.menuPos[0], this.menuPos[1]);
                // update runs the party list on every mode 0 frame, but it is drawn only while the
                // pet manager is in state 0.
                if (PetManager.getInstance().getState() == 0)
                    this.menuPanel.draw();
                break;
            case 1:
                this.secondPanel.draw();
                break;
            case 2:
                this.firstPanel.draw();
                break;
            case 3:
                this.taskPanel.render();
                break;
            case 5:
            case 4:
                GlGraphics.drawText(ISFramework.getText("back"), this.menuPos[0], this.menuPos[1]);
                break;
            case 8:
                GlGraphics.drawText(ISFramework.getText("back"), this.menuPos[0], this.menuPos[1]);
                this.listPanel.draw();
                break;
            case 9:
            case 10:
                this.thirdPanel.draw();
                break;
            case 11:
                GlGraphics.drawText(ISFramework.getText("back"), this.menuPos[0], this.menuPos[1]);
                this.itemPanel.draw();
                break;
            case 12:
                this.fourthPanel.draw();
                break;
            default:
                break;
            }
    }

    /**
     * With menu type 1, either an active first panel or a blocking second panel makes this true;
     * otherwise only the first panel counts.
     */
    public final boolean isReady()
    {
        boolean ready = false;
        if (GameConfig.islandMenuType == 1)
            ready = (this.firstPanel.isActive()) || (this.secondPanel.isBlocking());
        else {
            ready = this.firstPanel.isActive();
        }
        return ready;
    }

    /**
     * Returns true in modes 4, 5 and 6, in mode 0 when the menu button was not pressed, and in
     * modes 1 and 2 when that panel's handler returns true; every other case returns false.
     */
    public final boolean handleInput() {
        boolean handled = true;

        switch (currentMode) {
        case 0:
            // partNames holds pairs of part name and event, so the loop steps by two and reads the
            // event at i + 1; count bounds the slots filled.
            int count = NativeUImanager.updateTouchParts(dataFile);
            for (int i = 0; i < count; i += 2) {
                String partName = NativeUImanager.partNames[i];
                if (NativeUImanager.partNames[(i + 1)].equals("DOWN")) {
                    // The menu button opens mode 1 only while the native island state is 0; the
                    // touch is consumed and the method returns at once, leaving later pairs
                    // unread.
                    if ((partName.equals("menu_hit")) && (NativeConnection.getislandState() == 0)) {
                        ISFramework.consumeTouch(i);
                        pendingMode = 1;
                        IslandManager2.getInstance().onMenuChoice(0);
                        return false;
                    }
                }
            }
            break;
        case 1:
            handled = this.secondPanel.handleInput();
            break;
        case 2:
            handled = this.firstPanel.handleInput();
            break;
        case 3:
            this.taskPanel.handleInput();
            handled = false;
            break;
        case 5:
        case 4:
            count = NativeUImanager.updateTouchParts(dataFile);
            for (int i = 0; i < count; i += 2) {
                String partName = NativeUImanager.partNames[i];
                if ((NativeUImanager.partNames[(i + 1)].equals("DOWN")) && (partName.equals("menu_hit")))
                {
                    ISFramework.consumeTouch(i);
                    // Each menu_hit press pair consumes its touch and calls finishMode, and the
                    // loop goes on with the remaining pairs.
                    finishMode();
                }
            }
            break;
        case 6:
            break;
        case 8:
            count = NativeUImanager.updateTouchParts(dataFile);
            for (int i = 0; i < count; i += 2) {
                String partName = NativeUImanager.partNames[i];
                // In this mode the touch is not consumed, and the list below still receives it.
                if ((NativeUImanager.partNames[(i + 1)].equals("DOWN")) && (partName.equals("menu_hit"))) {
                    pendingMode = 1;
                }
            }

            this.listPanel.handleTouch();
            handled = false;
            break;
        case 9:
        case 10:
            this.thirdPanel.handleInput();
            // A refresh request from the stall screen switches to the vendor search in mode 12.
            if (this.thirdPanel.isRefreshPending()) {
                pendingMode = 12;
            }
            handled = false;
            break;
        case 11:
            count = NativeUImanager.updateTouchParts(dataFile);
            for (int i = 0; i < count; i += 2) {
                String partName = NativeUImanager.partNames[i];
                if ((NativeUImanager.partNames[(i + 1)].equals("DOWN")) && (partName.equals("menu_hit"))) {
                    pendingMode = 1;
                }
            }

            this.itemPanel.updateTouch();
            handled = false;
            break;
        case 7:
            handled = false;
            break;
        case 12:
            // Leaving the search clears the stall screen's refresh flag and sets this package's
            // IslandStallScreen to state 1; mode 9 is then entered again with a new stall screen.
            if (this.fourthPanel.handleTouch() == TouchMode.TOUCH_RETURN)
            {
                this.thirdPanel.clearRefreshPending();
                pendingMode = 9;
                IslandStallScreen.setState(1);
            }
            handled = false;
            break;
        // Mode 13 only asks the island manager to close its menu if one is open, on every call.
        case 13:
            IslandManager2.getInstance().closeMenuIfOpen();
            handled = false;
            break;
        default:
            handled = false;
            break;
        }

        return handled;
    }

    /**
     * Frees both menu panels, the warehouse and the layouts; the stall screen is told to exit only
     * if a mode 9 or 10 entry created one.
     */
    public final void release() {
        this.secondPanel.dispose();
        this.firstPanel.release();
        this.taskPanel.unload();
        // layouts of the planter list and the item list
        NativeUImanager.deleteSsaFile("/ui/island/island_planter_item_list.dat");
        NativeUImanager.deleteSsaFile("/ui/island/island_planter_item_list.dat");

        if (this.thirdPanel != null) {
            this.thirdPanel.onExit();
        }
        NativeUImanager.deleteSsaFile(dataFile);
    }

    public final int getSubState() {
        return this.secondPanel.getResult();
    }

    public final void refresh() {
        this.firstPanel.refresh();
    }

    /**
     * Sets IslandMenu to menu 1 and IslandMenu2 to menu 3 through their static setters and applies
     * each with one update. It then passes menu choice 0 to the island manager, requests mode 0
     * and calls update so the request takes effect at once. If currentMode was not 0, that call
     * runs mode 0's entry step, which resets the second panel.
     */
    public final void reset() {
        IslandMenu.setNextMenu(1);
        this.firstPanel.update();
        IslandMenu2.setNextMenu(3);
        this.secondPanel.update();
        IslandManager2.getInstance().onMenuChoice(0);
        pendingMode = 0;
        update();
    }

    public final boolean isMenuVisible() {
        return this.menuPanel.isVisible();
    }
}
