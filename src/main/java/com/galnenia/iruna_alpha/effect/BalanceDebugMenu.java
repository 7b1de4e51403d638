/*
 * Debug overlay for checking battle balance, kept as one eagerly created instance. initialize must
 * run before draw, because it loads the SSA layout, builds the dialog, background quad and scroll
 * bar, and reads the DebugDrawBalanceDataKey preference into debugEnabled. Every log method is a
 * no-op unless that flag is set; otherwise it forwards the event to the BattleLogger made in the
 * constructor. Each frame, draw optionally paints a 20-value panel, updates and draws the dialog,
 * and, when enabled, resizes the scroll range and draws the flattened rows held in rows.
 */
package com.galnenia.iruna_alpha.effect;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Menu.MessageDialog;
import com.galnenia.iruna_alpha.Menu.ScrollController;
import com.galnenia.iruna_alpha.Menu.TouchState;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

import java.util.Vector;

public final class BalanceDebugMenu {
    private static BalanceDebugMenu instance = new BalanceDebugMenu();
    
    /**
     * Ratios of the 480x320 layout to the base screen size, set in the static block and used in
     * drawMenu to turn scroll positions into layout coordinates.
     */
    private static final float scaleX;
    private static final float scaleY;
    /**
     * Top-left corner of the value panel. initialize recomputes it from defaultPanelPos, so
     * repeated calls do not compound.
     */
    private static float[] panelPos;
    private static final float[] defaultPanelPos;
    /**
     * Rows drawn per page; drawMenu draws one row more so that a partly scrolled row at the bottom
     * still shows.
     */
    private static int maxVisibleRows;
    
    private MessageDialog menu;
    /**
     * Font size and row step of the value panel, computed in initialize as 12 units of a 320-high
     * screen.
     */
    private float lineHeight;
    /**
     * Whether the value panel is shown; flipped only by toggle.
     */
    private boolean pressed;
    private boolean debugEnabled;
    ColorQuad background = null;
    ScrollController scrollBar = null;
    
    String balanceFile = "ui/balanceDataMenu.dat";
    String[] partsFiles = new String[] { "ui/parts01.dat", "ui/parts_icon01.dat" };
    String viewportName = "background_viewport";
    String drawStrName = "draw_str";
    String scrollBarName = "scroll_bar";
    String scrollBarBgName = "scroll_bar_bg";
    String scrollBarHitName = "scoll_bar_hit";
    String button0HitName = "button_0_hit";
    String button0StrName = "button_0_str_center";
    String button1HitName = "button_1_hit";
    String button1StrName = "button_1_str_center";
    String button2HitName = "button_2_hit";
    String button2StrName = "button_2_str_center";
    /**
     * Selects which drawMenu branch and SSA frame is used: frame 3 with one button, or frame 5
     * with three buttons and the row list.
     */
    private boolean expanded;
    /**
     * Text height in layout pixels, taken from the draw_str part's bottom minus top in frame 2
     * during initialize.
     */
    int rowHeight;
    BattleLogger debugLogPanel;
    /**
     * Groups of text lines; drawMenu and updateScrollRange treat all groups as one list in order.
     */
    Vector<String[]> rows;
    
    BalanceDebugMenu() {
        this.expanded = false;
        this.rowHeight = 0;
        this.debugLogPanel = new BattleLogger(this);
        this.rows = new Vector<String[]>();
        this.pressed = false;
        this.debugEnabled = false;
    }
    
    public static BalanceDebugMenu getInstance() {
        return instance;
    }
    
    public static void clearState() {
    }
    
    /**
     * Gives the scroll bar the total line count across all groups. An empty list returns early, so
     * the scroll bar keeps whatever count it had before.
     */
    private void updateScrollRange() {
        if (!this.debugEnabled) {
            return;
        }
        int total = 0;
        for (int i = 0; i < this.rows.size(); i++) {
            total += this.rows.get(i).length;
        }
        if (total <= 0) {
            return;
        }
        this.scrollBar.updateItemCount(total);
    }
    
    private void drawMenu() {
        if (!this.debugEnabled) {
            return;
        }
        if (!this.expanded) {
            NativeUImanager.gotoFrame(this.balanceFile, 3);
            NativeUImanager.drawSsaOne(this.balanceFile);
            int[] pos = NativeUImanager.getPartsPosition(this.balanceFile, this.button0StrName);
            GlGraphics.drawTextCentered("\u958b", pos[0], pos[1]);
        }
        else {
            NativeUImanager.gotoFrame(this.balanceFile, 5);
            NativeUImanager.drawSsaOne(this.balanceFile);
            int[] button0Pos = NativeUImanager.getPartsPosition(this.balanceFile, this.button0StrName);
            int[] button1Pos = NativeUImanager.getPartsPosition(this.balanceFile, this.button1StrName);
            int[] button2Pos = NativeUImanager.getPartsPosition(this.balanceFile, this.button2StrName);
            GlGraphics.drawTextCentered("\u9589", button0Pos[0], button0Pos[1]);
            GlGraphics.drawTextCentered("\u4fdd\u5b58", button1Pos[0], button1Pos[1]);
            GlGraphics.drawTextCentered("\u6d88\u53bb", button2Pos[0], button2Pos[1]);
            
            // flatten all row groups into one list
            int total = 0;
            for (int i = 0; i < this.rows.size(); i++) {
                total += this.rows.get(i).length;
            }
            String[] allRows = new String[total];
            int idx = 0;
            for (int i = 0; i < this.rows.size(); i++) {
                for (int j = 0; j < this.rows.get(i).length; j++) {
                    allRows[idx] = this.rows.get(i)[j];
                    idx++;
                }
            }
            
            int[] bounds = this.scrollBar.getTrackBounds();
            int scrollOffset = this.scrollBar.getScrollOffset();
            int itemHeight = this.scrollBar.getItemSize();
            int startIdx = this.scrollBar.getPageIndex();
            int endIdx = Math.min(startIdx + BalanceDebugMenu.maxVisibleRows + 1, total);
            
            // Frame 1 holds the list background and is drawn even when there are no lines.
            NativeUImanager.gotoFrame(this.balanceFile, 1);
            NativeUImanager.drawSsaOne(this.balanceFile);
            if (total > 0) {
                GlGraphics.setDrawColor(-1);
                GlGraphics.setFontSize(this.rowHeight);
                NativeUImanager.gotoFrame(this.balanceFile, 2);
                GlGraphics.setViewport(bounds);
                for (int i = startIdx; i < endIdx && i < startIdx + total; i++) {
                    // Shifts the frame-2 layout so that line i sits i pitches down, less the
                    // scroll offset. The result is scaled to layout units, and the viewport clips
                    // anything outside the track.
                    NativeUImanager.setPosition(this.balanceFile, (int)(0.0f * BalanceDebugMenu.scaleX), (int)((itemHeight * i - scrollOffset) * BalanceDebugMenu.scaleY));
                    int[] drawPos = NativeUImanager.getPartsPosition(this.balanceFile, this.drawStrName);
                    GlGraphics.drawText(allRows[i], drawPos[0], drawPos[1]);
                }
                GlGraphics.resetViewport();
                // Restores frame 1 at the origin, so the next use of the shared SSA file does not
                // inherit the last row's shift.
                NativeUImanager.gotoFrame(this.balanceFile, 1);
                NativeUImanager.setPosition(this.balanceFile, 0, 0);
            }
        }
    }
    
    public final void initialize() {
        // Scales by screen height against 320. For example, a view height of 640 gives 640/320*12
        // = 24.
        this.lineHeight = (float)(GlGraphics.getViewHeight() / 320 * 12);
        // Recomputed from the defaults on each call. A 960-wide view doubles the x of 10 to 20.
        BalanceDebugMenu.panelPos[0] = BalanceDebugMenu.defaultPanelPos[0] * (GlGraphics.getViewWidth() / 480);
        BalanceDebugMenu.panelPos[1] = BalanceDebugMenu.defaultPanelPos[1] * (GlGraphics.getViewHeight() / 320);
        this.background = new ColorQuad(0, 0, 0, 0);
        this.background.setColors(2130706568, 2130706568, 2130706568, 2130706568);
        this.menu = new MessageDialog();
        this.menu.reset();
        this.menu.init();
        // The SSA file and its bitmap must be loaded before any part position is read below.
        NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, this.balanceFile, this.partsFiles[0], 1.0f);
        NativeUImanager.AddBmpFile(AppConstants.externalDataDir, this.balanceFile, this.partsFiles[1]);
        NativeUImanager.gotoFrame(this.balanceFile, 2);
        int[] strPos = NativeUImanager.getPartsPosition(this.balanceFile, this.drawStrName);
        this.rowHeight = strPos[3] - strPos[1];
        NativeUImanager.gotoFrame(this.balanceFile, 1);
        this.scrollBar = new ScrollController();
        this.scrollBar.bindLayout(this.balanceFile, this.viewportName, this.viewportName, this.drawStrName, this.scrollBarName, this.scrollBarBgName, this.scrollBarHitName);
        this.scrollBar.initialize(24, TouchState.TOUCH_UP);
        // Read last, so the log methods stay off while the setup above runs.
        this.debugEnabled = ISFramework.getInstance().getSharedPreferences("IRUNA_ALPHA", 0).getBoolean("DebugDrawBalanceDataKey", false);
    }
    
    public final void logValue(int val) {
        if (this.debugEnabled) {
            this.debugLogPanel.recordItemUse(val);
        }
    }
    
    public final void logValues(int mp, int skillId) {
        if (this.debugEnabled) {
            this.debugLogPanel.recordMpCost(mp, skillId);
        }
    }
    
    /**
     * Records damage dealt. For status ailment damage, the single-bit flags 1, 4, 32, 512 and
     * 16384 are first turned into indexes 0 to 4 (for example 32 becomes 2); any other value
     * passes through unchanged.
     */
    public final void logEvent(int targetId, DamageKind sourceType, int eventType, boolean isCritical, int damage) {
        if (!this.debugEnabled) {
            return;
        }
        // map the status ailment flag to its index
        if (sourceType == DamageKind.STATUS_AILMENT_DAMAGE) {
            switch (eventType) {
                case 1: {
                    eventType = 0;
                    break;
                }
                case 4: {
                    eventType = 1;
                    break;
                }
                case 32: {
                    eventType = 2;
                    break;
                }
                case 512: {
                    eventType = 3;
                    break;
                }
                case 16384: {
                    eventType = 4;
                    break;
                }
            }
        }
        this.debugLogPanel.recordGivenDamage(targetId, sourceType, eventType, isCritical, damage);
    }
    
    public final void addDamageRecord(int target, DamageKind sourceType, int skillId, boolean isCritical, int damage) {
        logEvent(target, sourceType, skillId, isCritical, damage);
    }

    /**
     * Same as addDamageRecord, but takes a short skill id, which is widened to int.
     */
    public final void addRecord(int target, DamageKind sourceType, short skillId, boolean isCritical, int damage) {
        logEvent(target, sourceType, skillId, isCritical, damage);
    }

    public final void logRecovery(DamageKind sourceType, int target, int amount) {
        if (this.debugEnabled) {
            this.debugLogPanel.recordRecovery(sourceType, target, amount);
        }
    }
    
    /**
     * Called each frame. values must hold at least 20 entries when the panel is shown, or the loop
     * throws. With lineHeight 12, the panel is 96x240 and value i is drawn 12*i pixels below the
     * top.
     */
    public final void draw(int[] values) {
        if (this.pressed) {
            this.background.setPosition((int)BalanceDebugMenu.panelPos[0], (int)BalanceDebugMenu.panelPos[1]);
            this.background.setSize((int)(this.lineHeight * 8.0f), (int)(this.lineHeight * 20.0f));
            this.background.draw();
            GlGraphics.setFontSize((int)this.lineHeight);
            GlGraphics.setDrawColor(-1);
            for (int i = 0; i < 20; i++) {
                GlGraphics.drawText("VAL" + i + " = " + values[i], (int)BalanceDebugMenu.panelPos[0], (int)BalanceDebugMenu.panelPos[1] + (int)(this.lineHeight * i));
            }
        }
        // The dialog is updated only while open but drawn on every call.
        if (this.menu.isOpen()) {
            this.menu.update();
        }
        if (this.debugEnabled) {
            this.updateScrollRange();
            this.drawMenu();
        }
        this.menu.draw();
    }
    
    /**
     * Frees the SSA file loaded by initialize; drawMenu must not run after this.
     */
    public final void releaseResources() {
        if (this.background != null) {
            final ColorQuad background = this.background;
        }
        NativeUImanager.deleteSsaFile(this.balanceFile);
    }
    
    /**
     * Removes the target's entry from the logger when debugging is enabled.
     */
    public final void logSkill(int targetId) {
        if (this.debugEnabled) {
            this.debugLogPanel.removeTarget(targetId);
        }
    }
    
    /**
     * Records damage received. Status ailment damage uses the same flag-to-index mapping as
     * logEvent but goes to recordAbnormalStatus without the target or critical flag; all other
     * damage goes to recordReceivedDamage.
     */
    public final void logAttack(int targetId, DamageKind sourceType, int eventType, boolean isCritical, int damage) {
        if (!this.debugEnabled) {
            return;
        }
        // map the status ailment flag to its index
        if (sourceType == DamageKind.STATUS_AILMENT_DAMAGE) {
            switch (eventType) {
                case 1: {
                    eventType = 0;
                    break;
                }
                case 4: {
                    eventType = 1;
                    break;
                }
                case 32: {
                    eventType = 2;
                    break;
                }
                case 512: {
                    eventType = 3;
                    break;
                }
                case 16384: {
                    eventType = 4;
                    break;
                }
            }
            this.debugLogPanel.recordAbnormalStatus(sourceType, eventType, damage);
        }
        else {
            this.debugLogPanel.recordReceivedDamage(targetId, sourceType, eventType, isCritical, damage);
        }
    }
    
    public final void toggle() {
        this.pressed = !this.pressed;
    }
    
    /**
     * Forwards to the logger's markDeath when enabled.
     */
    public final void drawLogs() {
        if (this.debugEnabled) {
            this.debugLogPanel.markDeath();
        }
    }
    
    /**
     * Forwards to the logger's update when enabled.
     */
    public final void clearLogs() {
        if (this.debugEnabled) {
            this.debugLogPanel.update();
        }
    }
    
    static {
        // Runs after the instance field above has been created, so the constructor cannot rely on
        // these values.
        scaleX = 480.0f / GlGraphics.getBaseWidth();
        scaleY = 320.0f / GlGraphics.getBaseHeight();
        BalanceDebugMenu.panelPos = new float[] { 10.0f, 40.0f };
        defaultPanelPos = new float[] { 10.0f, 40.0f };
        BalanceDebugMenu.maxVisibleRows = 25;
    }
}
