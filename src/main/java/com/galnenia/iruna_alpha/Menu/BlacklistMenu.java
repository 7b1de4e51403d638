/*
 * Shows the blocked-player list in a six-row scrolling panel and deletes an entry after a yes/no
 * dialog. The list is static: the constructor empties it and requests it from the connection,
 * reloadEntries swaps in NativeConnection.getBlacklist(), and containsId and canAddEntry let other
 * code query it. load must run before update, draw and handleInput, because it loads the layout,
 * caches text and button positions and binds the scroll controller. handleInput records intent in
 * pendingFrame, selectedRow and pressState; update applies the frame change and carries out a
 * confirmed deletion; unload frees the three layout files and the dialog.
 */
package com.galnenia.iruna_alpha.Menu;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.avatar.Character;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.island2.IslandMenu;
import com.galnenia.iruna_alpha.settings.FigureManager;

import java.util.HashMap;
import java.util.Vector;

// Block-list screen; tracks ignored character names.
public final class BlacklistMenu extends MenuScreen {
    /**
     * Static so the static helpers can query it; it is empty until the list is first loaded, as
     * figures in the field check it before any BlacklistMenu is constructed.
     */
    private static Vector<BlacklistEntry> entries = new Vector<>();
    /**
     * Index 0 is the main layout. Indexes 1 and 2 are the arrow animations drawn when rows exist
     * above or below the visible page.
     */
    private static final String[] dataFiles = {"/ui/target_command.dat", "/ui/arrow_anime1.dat", "/ui/arrow_anime2.dat"};
    private static final String[] iconFiles = {"/ui/parts01.dat", "/ui/parts_icon01.dat"};
    /**
     * Index 1 is the back button's hit part checked in handleInput; index 0 is where its "back"
     * text is centred.
     */
    static final String[] buttonNames = {"left_button_center0", "left_button_hit0"};
    /**
     * Index into entries of the tapped row, -1 until a row is tapped; it drives the highlight and
     * the delete target.
     */
    int selectedRow;
    int currentFrame;
    /**
     * Written by input and by deletion, then applied with gotoFrame at the start of the next
     * update; frame 3 shows the delete button.
     */
    int pendingFrame;
    // 2 while the delete confirmation dialog is open
    private int pressState;
    private ScrollController scrollState = new ScrollController();
    /**
     * One slot per visible row; draw uses index 0 or 2 as x and index 1 as y, and uses the index 3
     * minus index 1 height as font size. Only row 0 is read, and later rows are offset by
     * itemSize.
     */
    int[][] pcStrPositions = new int[6][4];
    int[][] noStrPositions = new int[6][4];
    /**
     * Slot 0 is the title centre read at frame 0; slot 1 is the delete button centre read at frame
     * 3.
     */
    int[][] buttonPositions = new int[2][4];
    private MessageDialog menuController = new MessageDialog();

    public BlacklistMenu() {
        // Starts from an empty list and then requests the list; it stays empty until reloadEntries
        // stores a result.
        entries = new Vector<>();
        NativeConnection.blacklistList();
    }

    /**
     * Linear scan that stops at the first matching id; an empty list gives false.
     */
    public static boolean containsId(int id) {
        boolean found = false;
        Vector<BlacklistEntry> vector = entries;
        int index = 0;
        while (true) {
            if (index >= vector.size()) {
                break;
            } else if (vector.get(index).getEntryId() == id) {
                found = true;
                break;
            } else {
                index++;
            }
        }
        return found;
    }

    public static boolean canAddEntry() {
        // Caps the list at 100 entries.
        return entries.size() < 100;
    }

    public static void reloadEntries() {
        // The old vector is emptied before the reference is replaced, so any holder of the old
        // vector sees it empty.
        entries.clear();
        entries = NativeConnection.getBlacklist();
    }

    public final void load() {
        NativeUImanager.loadSsaFile(AppConstants.externalDataDir, dataFiles[0], iconFiles[0], 2.0f);
        NativeUImanager.AddBmpFile(AppConstants.externalDataDir, dataFiles[0], iconFiles[1]);
        // Reads the six row parts "PC1_str".."PC6_str" and "no_str1".."no_str6".
        for (int i = 0; i < 6; i++) {
            int[] pcPosition = NativeUImanager.getPartsPosition(dataFiles[0], "PC" + (i + 1) + "_str");
            this.pcStrPositions[i][0] = pcPosition[0];
            this.pcStrPositions[i][1] = pcPosition[1];
            this.pcStrPositions[i][2] = pcPosition[2];
            this.pcStrPositions[i][3] = pcPosition[3];
            int[] noPosition = NativeUImanager.getPartsPosition(dataFiles[0], "no_str" + (i + 1));
            this.noStrPositions[i][0] = noPosition[0];
            this.noStrPositions[i][1] = noPosition[1];
            this.noStrPositions[i][2] = noPosition[2];
            this.noStrPositions[i][3] = noPosition[3];
        }
        // Part positions depend on the current frame, so each gotoFrame comes before the read it
        // serves.
        NativeUImanager.gotoFrame(dataFiles[0], 0);
        this.buttonPositions[0] = NativeUImanager.getPartsPosition(dataFiles[0], "target_center");
        NativeUImanager.gotoFrame(dataFiles[0], 3);
        this.buttonPositions[1] = NativeUImanager.getPartsPosition(dataFiles[0], "button_center0");
        this.scrollState.bindLayout(dataFiles[0], "scroll_hit", "viewport", "singlesize", "scroll_ber", "scroll_holder", "bar_hit");
        // Six rows are visible at once, matching the six cached row positions.
        this.scrollState.initialize(6, TouchState.TOUCH_UP);
        this.pendingFrame = 0;
        this.currentFrame = 0;
        this.selectedRow = -1;
        // Returns to frame 0 after reading the frame-3 position, so the menu opens without the
        // delete button.
        NativeUImanager.gotoFrame(dataFiles[0], this.currentFrame);
        this.menuController.reset();
        MessageDialog messageDialog = this.menuController;
        MessageDialog.prepare();
        this.pressState = 0;
        NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, dataFiles[1], iconFiles[1], 2.0f);
        NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, dataFiles[2], iconFiles[1], 2.0f);
        int[] animePos0 = NativeUImanager.getPartsPosition(dataFiles[0], "anime_pos0");
        // Converts from the layout's base resolution to 480x320. With a base width of 960, x = 800
        // becomes 800 * 480 / 960 = 400.
        NativeUImanager.setPosition(dataFiles[1], (animePos0[0] * 480) / GlGraphics.getBaseWidth(), (animePos0[1] * 320) / GlGraphics.getBaseHeight());
        int[] animePos1 = NativeUImanager.getPartsPosition(dataFiles[0], "anime_pos1");
        NativeUImanager.setPosition(dataFiles[2], (animePos1[0] * 480) / GlGraphics.getBaseWidth(), (animePos1[1] * 320) / GlGraphics.getBaseHeight());
    }

    public final void update() {
        // Advances both arrow animations by the frame delta, truncated to int.
        NativeUImanager.addAnimTime(dataFiles[1], (int) FrameClock.getFrameDelta());
        NativeUImanager.addAnimTime(dataFiles[2], (int) FrameClock.getFrameDelta());
        if (this.pendingFrame != this.currentFrame) {
            this.currentFrame = this.pendingFrame;
            NativeUImanager.gotoFrame(dataFiles[0], this.currentFrame);
        }
        // Refreshed every frame because reloadEntries or a deletion can change the list size.
        this.scrollState.updateItemCount(entries.size());
        this.menuController.update();
        if (this.menuController.isFinished()) {
            // Only the first button (yes) while pressState is 2 deletes; any other finish just
            // closes the dialog, and both paths reset it below.
            if (this.pressState == 2 && this.menuController.getSelectedButton() == 0) {
                BlacklistEntry blacklistEntry = entries.get(this.selectedRow);
                if (blacklistEntry != null) {
                    int entryId = blacklistEntry.getEntryId();
                    // Sends the erase request only; this local list is not edited here.
                    NativeConnection.blacklistErase(entryId);
                    HashMap<Integer, Character> figures = FigureManager.getInstance().getFigures();
                    if (figures.get(Integer.valueOf(entryId)) != null) {
                        // If a figure with this id is loaded, its label flag 8 is cleared so it no
                        // longer shows as blocked.
                        figures.get(Integer.valueOf(entryId)).removeLabelFlag((char) 8);
                    }
                    // When the view is scrolled down, it moves up one item height so the shorter
                    // list still fills the panel.
                    if (this.scrollState.getPageIndex() > 0) {
                        this.scrollState.setScrollOffset(this.scrollState.getScrollOffset() - this.scrollState.getItemSize());
                    }
                    // Frame 0 hides the delete button after a deletion.
                    this.pendingFrame = 0;
                }
            }
            this.menuController.reset();
            this.pressState = 0;
        }
    }

    public final void draw() {
        GlGraphics.setFontSize(this.pcStrPositions[0][3] - this.pcStrPositions[0][1]);
        GlGraphics.setDrawColor(-1);
        GlGraphics.drawTextCentered(ISFramework.getString("black_list"), this.buttonPositions[0][0], this.buttonPositions[0][1]);
        int[] backPosition = NativeUImanager.getPartsPosition(dataFiles[0], buttonNames[0]);
        GlGraphics.drawTextCentered(ISFramework.getString("back"), backPosition[0], backPosition[1]);
        if (this.currentFrame == 3) {
            GlGraphics.setDrawColor(-1);
            GlGraphics.drawTextCentered(ISFramework.getString("delete"), this.buttonPositions[1][0], this.buttonPositions[1][1]);
        }
        int[] layoutBounds = this.scrollState.getLayoutBounds();
        int[] trackBounds = this.scrollState.getTrackBounds();
        int scrollOffset = this.scrollState.getScrollOffset();
        int itemSize = this.scrollState.getItemSize();
        int size = entries.size();
        int pageIndex = this.scrollState.getPageIndex();
        // Row bound for drawing. With size 20 and pageIndex 3 it is min(10, 20) = 10, so rows 3 to
        // 9 are drawn and the seventh covers a partly scrolled row. With size 2 and pageIndex 0 it
        // is max(6, 2) = 6, so numbers 1 to 6 are drawn but the name loop stops at size.
        int max = Math.max(6, Math.min(pageIndex + 6 + 1, size));
        if (scrollOffset > 0) {
            NativeUImanager.drawSsaOne(dataFiles[1]);
        }
        // The down arrow shows while more than six rows remain below the first visible one.
        if (this.scrollState.getPageIndex() < size - 6) {
            NativeUImanager.drawSsaOne(dataFiles[2]);
        }
        // Clips drawing to the track; row positions become relative to the layout origin and shift
        // by itemSize * row - scrollOffset.
        GlGraphics.setViewport(trackBounds);
        for (int i = pageIndex; i < max; i++) {
            GlGraphics.drawTextRight(String.valueOf(i + 1), this.noStrPositions[0][2] - layoutBounds[0], (this.noStrPositions[0][1] - layoutBounds[1]) + (itemSize * i) - scrollOffset);
        }
        // Stops at the row bound, at the list end or at the first null entry.
        while (true) {
            int row = pageIndex;
            if (row < max && row < size) {
                BlacklistEntry blacklistEntry = entries.get(row);
                if (blacklistEntry == null) {
                    break;
                }
                GlGraphics.setDrawColor(this.selectedRow == row ? -16711681 : -6515564);
                GlGraphics.drawText(blacklistEntry.getEntryName(), this.pcStrPositions[0][0] - layoutBounds[0], (this.pcStrPositions[0][1] - layoutBounds[1]) + (itemSize * row) - scrollOffset);
                pageIndex = row + 1;
            } else {
                break;
            }
        }
        GlGraphics.resetViewport();
        this.menuController.draw();
    }

    @Override
    protected final void onExit() {
        unload();
    }

    public final void handleInput() {
        // The dialog is modal: while it is open it takes all input and scrolling is skipped.
        if (this.menuController.isOpen()) {
            this.menuController.handleInput();
            return;
        }
        this.scrollState.handleTouchEvents(entries.size());
        if (this.scrollState.isChanged()) {
            // A repeated tap on the row (count 2 or more) shows frame 3 with the delete button; a
            // single tap selects the row and returns to frame 0.
            if (this.scrollState.getRepeatCount() >= 2) {
                this.pendingFrame = 3;
            } else {
                this.selectedRow = this.scrollState.getSelectedIndex();
                this.pendingFrame = 0;
            }
        }
        // The result counts array slots, not touches: each touch fills a name at i and a state at
        // i + 1, hence the step of 2.
        int touchCount = NativeUImanager.updateTouchParts(dataFiles[0]);
        int i = 0;
        while (i < touchCount) {
            String partName = NativeUImanager.partNames[i];
            if (NativeUImanager.partNames[i + 1].equals("DOWN")) {
                if (partName.equals(buttonNames[1])) {
                    ISFramework.consumeTouch(i);
                    // Back goes to scene 5 with island mode 8 and stops handling the remaining
                    // touches.
                    MenuScene.setNextScene(5);
                    IslandMenu.setMode(8);
                    return;
                } else if (partName.equals("button_hit0")) {
                    ISFramework.consumeTouch(i);
                    BlacklistEntry blacklistEntry = entries.get(this.selectedRow);
                    if (blacklistEntry != null) {
                        this.menuController.open(new String[]{"", String.format(ISFramework.getString("format_blacklist_delete"), blacklistEntry.getEntryName()), ISFramework.getString("are_you_ok_normal")}, ISFramework.getString("yes"), ISFramework.getString("no"));
                        // pressState 2 marks the open dialog as the delete confirmation that
                        // update acts on.
                        this.pressState = 2;
                    }
                } else if (partName.equals("anime_hit0")) {
                    if (entries != null && entries.size() != 0) {
                        // With six or fewer entries there is nothing to page, so the touch is left
                        // unconsumed and handling ends.
                        if (entries.size() <= 6) {
                            return;
                        }
                        ISFramework.consumeTouch(i);
                        // Pages up by six item heights; anime_hit1 below pages down by the same
                        // amount.
                        this.scrollState.setScrollOffset(this.scrollState.getScrollOffset() - (this.scrollState.getItemSize() * 6));
                    }
                } else if (partName.equals("anime_hit1") && entries != null && entries.size() != 0) {
                    if (entries.size() <= 6) {
                        return;
                    }
                    ISFramework.consumeTouch(i);
                    this.scrollState.setScrollOffset(this.scrollState.getScrollOffset() + (this.scrollState.getItemSize() * 6));
                }
            }
            i += 2;
        }
    }

    @Override
    public final void unload() {
        // Frees the three layout files loaded in load and then the dialog's resources; onExit
        // routes here.
        NativeUImanager.deleteSsaFile(dataFiles[0]);
        NativeUImanager.deleteSsaFile(dataFiles[1]);
        NativeUImanager.deleteSsaFile(dataFiles[2]);
        this.menuController.unload();
    }
}
