/*
 * Runs a floor-selection menu. load prepares two UI layout files and a scrolling list. handleInput
 * turns a tap on a row into a confirmation dialog, update reports the outcome, and draw renders
 * the rows that are in view. State is shared through selectedFloor and result. result is -2 while
 * the menu stays open, -1 once it is cancelled, and otherwise the confirmed row index. Each row
 * stands for a block of five floors that starts at index*5+1. load must run first because it sets
 * the row count and the button height.
 */
package com.galnenia.iruna_alpha.ark;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Menu.MessageDialog;
import com.galnenia.iruna_alpha.Menu.ScrollController;
import com.galnenia.iruna_alpha.Menu.TouchState;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.input.KeyState;

public final class LabyrinthMenu {
    /**
     * The first layout is the menu window. The second is a row button that draw repositions and
     * draws once per visible row.
     */
    private static final String[] ssaFiles = {"/ui/wind_ark.dat", "/ui/wind_ark_sub.dat"};
    private static final String[] partFiles = {"/ui/parts01.dat", "/ui/parts_icon01.dat"};
    /**
     * Applied to row offsets before they are passed to setPosition; with a base height of 640 the
     * factor is 0.5.
     */
    private final float pixelScale = 320.0f / GlGraphics.getBaseHeight();
    private final int visibleRows = 4;
    private int buttonHeight;
    private int floorCount = 0;
    private int selectedFloor;
    private int result;
    private ScrollController scrollState = new ScrollController();
    private MessageDialog dialog = new MessageDialog();

    /**
     * Deletes, by name, both layout files that load loads.
     */
    public static void deleteSsaFiles() {
        NativeUImanager.deleteSsaFile(ssaFiles[0]);
        NativeUImanager.deleteSsaFile(ssaFiles[1]);
    }

    public final void load() {
        // Each layout is loaded with the shared parts file, then the icon bitmap file is added to
        // it.
        NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, ssaFiles[0], partFiles[0], 1.0f);
        NativeUImanager.AddBmpFile(AppConstants.externalDataDir, ssaFiles[0], partFiles[1]);
        NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, ssaFiles[1], partFiles[0], 1.0f);
        NativeUImanager.AddBmpFile(AppConstants.externalDataDir, ssaFiles[1], partFiles[1]);
        NativeUImanager.gotoFrame(ssaFiles[0], 2);
        NativeUImanager.gotoFrame(ssaFiles[1], 1);
        this.scrollState.bindLayout(ssaFiles[0],
                "area_window_scroll_hit", "area_window_viewport",
                "area_window_buttonlist", "area_window_scroll_bar",
                "area_window_scroll_holder", "area_window_scroll_bar_hit");
        // Initialises the list with four rows per page, matching the page size that draw uses.
        this.scrollState.initialize(4, TouchState.TOUCH_UP);
        MessageDialog myDialog = this.dialog;
        MessageDialog.loadResources();
        this.dialog.close();
        int[] buttonPosition = NativeUImanager.getPartsPosition(ssaFiles[1], "button_str");
        // The button's height (bottom minus top) becomes the font size for the row labels in draw.
        this.buttonHeight = buttonPosition[3] - buttonPosition[1];
        WarpController warpController = WarpController.getInstance();
        // A nonzero count is raised by one, so 3 becomes 4 rows. A count of zero stays zero and
        // leaves the list empty.
        this.floorCount = warpController.getValue8011();
        if (this.floorCount > 0) {
            this.floorCount++;
        }
        // Each entry covers five floors; never list more than the maximum floor allows
        if (this.floorCount * 5 > GameConfig.maxFloor) {
            // Uses integer division: with maxFloor 48 and 12 rows, 60 > 48, so the row count drops
            // to 9.
            this.floorCount = GameConfig.maxFloor / 5;
        }
        // -1 means no row has been chosen yet, and -2 keeps update reporting that the menu is
        // still open.
        this.selectedFloor = -1;
        this.result = -2;
    }

    /**
     * Called each frame. An answer of 0 from the dialog copies the selected row into result; any
     * other answer only closes the dialog. The key check runs afterwards, so a key trigger
     * overrides a confirmation made in the same frame. Once result is set, it stays set.
     */
    public final int update() {
        this.scrollState.updateItemCount(this.floorCount);
        this.dialog.update();
        if (this.dialog.isFinished()) {
            int resultCode = this.dialog.getResult();
            if (resultCode == 0) {
                this.result = this.selectedFloor;
            }
            this.dialog.close();
        }
        if (KeyState.isTriggered()) {
            KeyState.clearTriggered();
            this.result = -1;
        }
        return this.result;
    }

    /**
     * Draws the window first, then the visible rows clipped to the scroll track, then the title,
     * the dialog and the close label on top of them.
     */
    public final void draw() {
        NativeUImanager.drawSsaOne(ssaFiles[0]);
        ScrollController scroll = this.scrollState;
        int[] displayArea = scroll.getTrackBounds();
        int scrollOffset = scroll.getItemSize();
        int itemCount = this.floorCount;
        int positionOffset = scroll.getScrollOffset();
        int firstVisibleItem = scroll.getPageIndex();
        // Goes one row past the four-row page so that a row that is only partly scrolled in still
        // shows, and stops at floorCount.
        int lastVisibleItem = Math.min(firstVisibleItem + 4 + 1, itemCount);
        GlGraphics.setViewport(displayArea);
        NativeUImanager.gotoFrame(ssaFiles[1], 1);
        GlGraphics.setFontSize(this.buttonHeight);
        for (int z = firstVisibleItem; z < lastVisibleItem; z++) {
            // Row z sits at z times the item size minus the scroll offset, then is scaled. For
            // example, size 50, offset 30 and z=2 give 70 before scaling.
            NativeUImanager.setPosition(ssaFiles[1], 0, (int) (((scrollOffset * z) - positionOffset) * this.pixelScale));
            NativeUImanager.drawSsaOne(ssaFiles[1]);
            int[] textPosition = NativeUImanager.getPartsPosition(ssaFiles[1], "button_center");
            // Only the selected row keeps the default colour. The colour is reset after each row,
            // so every row starts from the same state.
            if (this.selectedFloor != z) {
                GlGraphics.setDrawColor(-7829368);
            }
            // Labels each row with the first floor of its block: row 0 shows 1 and row 2 shows 11.
            GlGraphics.drawTextCentered(String.format(ISFramework.getString("labyrinth_menu_select_floor"), (z * 5) + 1), textPosition[0], textPosition[1]);
            GlGraphics.setDrawColor(0xffffffff);
        }
        // Puts the row layout back at its origin so it is not left offset after the loop.
        NativeUImanager.setPosition(ssaFiles[1], 0, 0);
        GlGraphics.resetViewport();
        GlGraphics.setDrawColor(0xffffffff);
        GlGraphics.drawPartTextCentered(ISFramework.getString("labyrinth_name"), ssaFiles[0], "ep_window_center");
        this.dialog.draw();
        GlGraphics.drawPartTextLeft("CLOSE", ssaFiles[0], "close_str");
    }

    /**
     * While the dialog is open, input goes only to it. Otherwise the list handles touches first,
     * and a changed selection opens a confirmation dialog naming the first floor of that block.
     */
    public final void handleInput() {
        if (!this.dialog.isOpen()) {
            ScrollController scroll = this.scrollState;
            int floorCount = this.floorCount;
            scroll.handleTouchEvents(floorCount);
            if (scroll.isChanged()) {
                this.selectedFloor = scroll.getSelectedIndex();
                String selectMessage =
                    ISFramework.getString("labyrinth_menu_dialog_message");
                String message =
                    String.format(selectMessage, (this.selectedFloor * 5) + 1);
                this.dialog.open(ISFramework.splitLines(message),
                        ISFramework.getString("yes"),
                        ISFramework.getString("no"));
            }
            int count = NativeUImanager.updateTouchParts(ssaFiles[0]);
            // Touch results come in pairs: part name followed by its touch state
            for (int i = 0; i < count; i += 2) {
                String partName = NativeUImanager.partNames[i];
                // Only a DOWN on close_button_hit cancels the menu. The event is consumed and the
                // method returns, so no later pair is processed.
                if (NativeUImanager.partNames[i + 1].equals("DOWN") && partName.equals("close_button_hit")) {
                    ISFramework.consumeTouchEvent(i);
                    this.result = -1;
                    return;
                }
            }
        } else {
            this.dialog.handleInput();
        }
    }
}
