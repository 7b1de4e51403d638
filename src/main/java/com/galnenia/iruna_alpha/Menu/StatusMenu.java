/*
 * Shows the player's stat screen and lets the player stage stat-point allocations before sending
 * them. init loads the status layout and caches text anchor points, update re-reads the data,
 * rescales the HP/MP and stat bars and repeats held arrow buttons, draw renders the numbers and
 * labels, and handleInput turns touch DOWN events into allocation steps, a confirm that sends the
 * totals through NativeConnection.statusAllocation, or a return to the island menu. Staged points
 * live in pendingAllocation, which all four methods share and which is pushed to
 * WarpController.applyIntArray whenever the preview is recomputed. refreshStatus fills the
 * StatusData singleton and sets the per-stat baseline that draw compares against to pick a color.
 * init must run before update or draw, because statusData and the anchor points are set there.
 */
package com.galnenia.iruna_alpha.Menu;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.ark.WarpController;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.island2.IslandMenu;
import com.galnenia.iruna_alpha.skill.PlayerData;

public final class StatusMenu extends MenuScreen {
    /**
     * Shared StatusData singleton, assigned on each refreshStatus call; null until init has run.
     */
    private StatusData statusData;
    private boolean ready;
    /**
     * Set after a confirmed allocation is sent, so that the next refreshStatus call zeroes
     * pendingAllocation and calls WarpController.clearGameFlag.
     */
    private boolean pendingRefresh;
    /**
     * True when the staged allocation changed since the last recompute; update then reapplies it
     * and refreshes with the avatar baseline.
     */
    private boolean dirty;
    /**
     * Last HP value used to scale the HP bar; the bar is rescaled only when the current value
     * differs, and resetting this to 0 forces a rescale unless HP is itself 0.
     */
    private int lastHp;
    private int lastSp;
    /**
     * Last stat values used to scale the ber0 bars, one per entry of STAT_KEYS, checked the same
     * way as lastHp.
     */
    private int lastStr;
    private int lastInt;
    private int lastVit;
    private int lastAgi;
    private int lastDex;
    private int lastCrt;
    private int fontSize;
    /**
     * Text anchors for drawn values, twenty entries in the order init fills them: 1 and 3 are max
     * HP/MP, 4 money, 5 remaining points, 6 to 13 the derived stats, and 14 to 19 the six base
     * stats.
     */
    private int[][] positions;
    /**
     * Text anchors for the thirty static labels, in the order init reads them from the layout.
     */
    private int[][] labelPositions;
    // Points added per stat (0-5) and their total (6), not yet sent to the server
    private int[] pendingAllocation;
    /**
     * Per-stat baseline in draw order (maxHp, maxMp, atk, matk, def, mdef, hit, avd, aspd, sspd);
     * draw colors a value by comparing it with the entry at the same index.
     */
    private int[] baseStatus;
    private static final String[] PART_FILES = {"/ui/parts01.dat", "/ui/parts02.dat", "/ui/parts_icon01.dat"};
    /**
     * Order matches pendingAllocation indices 0 to 5 and the stat arrays built in update and
     * handleInput; each key prefixes the layout part names such as "str_right_hit" and
     * "str_pluspoint_str".
     */
    private static final String[] STAT_KEYS = {"str", "int", "vit", "agi", "dex", "crt"};
    /**
     * Resolved once, when the class is initialized, and not looked up again afterwards.
     */
    private static final String[] BUTTON_LABELS = {ISFramework.getString("back"), ISFramework.getString("determine"), ISFramework.getString("status"), ISFramework.getString("status_point")};
    /**
     * Hold time that update compares with repeatTracker.getHoldTime; only a longer hold starts the
     * repeated stepping.
     */
    private static double HOLD_THRESHOLD = 500.0;
    private TouchTracker repeatTracker;

    public StatusMenu() {
        // Row counts match the twenty value anchors and thirty label anchors that init copies in.
        this.positions = new int[20][2];
        this.labelPositions = new int[30][2];
        for (int n = 0; n < this.positions.length; ++n) {
            this.positions[n] = new int[2];
        }
        // Seven slots: six per-stat counts and the running total in slot 6.
        this.pendingAllocation = new int[7];
        this.baseStatus = new int[10];
        this.repeatTracker = new TouchTracker();
    }

    public static boolean isBonusActive() {
        // Any positive value at this WarpController index counts as active; zero or negative does
        // not.
        return WarpController.getInstance().getValue(108) > 0;
    }

    public final void init() {
        PlayerData.getInstance().statusChanged = false;
        // The first parts file is loaded with the layout and the other two are added to it; every
        // later parts lookup names the same "/ui/status.dat" layout.
        NativeUImanager.loadSsaFile(AppConstants.externalDataDir, "/ui/status.dat", StatusMenu.PART_FILES[0], 2.0f);
        NativeUImanager.AddBmpFile(AppConstants.externalDataDir, "/ui/status.dat", StatusMenu.PART_FILES[1]);
        NativeUImanager.AddBmpFile(AppConstants.externalDataDir, "/ui/status.dat", StatusMenu.PART_FILES[2]);
        // Each getPartsPosition result is read as a four-element rectangle; elements 0 and 1 give
        // the left/top anchor, and element 2 gives the right edge where text is right-aligned.
        final int[][] array = new int[20][4];
        array[0] = NativeUImanager.getPartsPosition("/ui/status.dat", "hp_str2");
        array[1] = NativeUImanager.getPartsPosition("/ui/status.dat", "hp_str3");
        array[2] = NativeUImanager.getPartsPosition("/ui/status.dat", "mp_str2");
        array[3] = NativeUImanager.getPartsPosition("/ui/status.dat", "mp_str3");
        array[4] = NativeUImanager.getPartsPosition("/ui/status.dat", "money_str");
        array[5] = NativeUImanager.getPartsPosition("/ui/status.dat", "sub12_r_point_str");
        array[6] = NativeUImanager.getPartsPosition("/ui/status.dat", "atk_point_str");
        array[7] = NativeUImanager.getPartsPosition("/ui/status.dat", "matk_point_str");
        array[8] = NativeUImanager.getPartsPosition("/ui/status.dat", "def_point_str");
        array[9] = NativeUImanager.getPartsPosition("/ui/status.dat", "mdef_point_str");
        array[10] = NativeUImanager.getPartsPosition("/ui/status.dat", "hit_point_str");
        array[11] = NativeUImanager.getPartsPosition("/ui/status.dat", "avd_point_str");
        array[12] = NativeUImanager.getPartsPosition("/ui/status.dat", "aspd_point_str");
        array[13] = NativeUImanager.getPartsPosition("/ui/status.dat", "sspd_point_str");
        array[14] = NativeUImanager.getPartsPosition("/ui/status.dat", "str_point_str");
        array[15] = NativeUImanager.getPartsPosition("/ui/status.dat", "int_point_str");
        array[16] = NativeUImanager.getPartsPosition("/ui/status.dat", "vit_point_str");
        array[17] = NativeUImanager.getPartsPosition("/ui/status.dat", "agi_point_str");
        array[18] = NativeUImanager.getPartsPosition("/ui/status.dat", "dex_point_str");
        array[19] = NativeUImanager.getPartsPosition("/ui/status.dat", "crt_point_str");
        final int[][] array2 = new int[30][4];
        array2[0] = NativeUImanager.getPartsPosition("/ui/status.dat", "left_center");
        array2[1] = NativeUImanager.getPartsPosition("/ui/status.dat", "right_center");
        array2[2] = NativeUImanager.getPartsPosition("/ui/status.dat", "menutitle_str");
        array2[3] = NativeUImanager.getPartsPosition("/ui/status.dat", "desc_str");
        array2[4] = NativeUImanager.getPartsPosition("/ui/status.dat", "hp_str1");
        array2[5] = NativeUImanager.getPartsPosition("/ui/status.dat", "hp_str4");
        array2[6] = NativeUImanager.getPartsPosition("/ui/status.dat", "mp_str1");
        array2[7] = NativeUImanager.getPartsPosition("/ui/status.dat", "mp_str4");
        array2[8] = NativeUImanager.getPartsPosition("/ui/status.dat", "supina_str");
        array2[9] = NativeUImanager.getPartsPosition("/ui/status.dat", "atk_str");
        array2[10] = NativeUImanager.getPartsPosition("/ui/status.dat", "matk_str");
        array2[11] = NativeUImanager.getPartsPosition("/ui/status.dat", "def_str");
        array2[12] = NativeUImanager.getPartsPosition("/ui/status.dat", "mdef_str");
        array2[13] = NativeUImanager.getPartsPosition("/ui/status.dat", "hit_str");
        array2[14] = NativeUImanager.getPartsPosition("/ui/status.dat", "avd_str");
        array2[15] = NativeUImanager.getPartsPosition("/ui/status.dat", "aspd_str");
        array2[16] = NativeUImanager.getPartsPosition("/ui/status.dat", "sspd_str");
        array2[17] = NativeUImanager.getPartsPosition("/ui/status.dat", "sub12_point_str");
        array2[18] = NativeUImanager.getPartsPosition("/ui/status.dat", "str_str");
        array2[19] = NativeUImanager.getPartsPosition("/ui/status.dat", "str_plus_str");
        array2[20] = NativeUImanager.getPartsPosition("/ui/status.dat", "int_str");
        array2[21] = NativeUImanager.getPartsPosition("/ui/status.dat", "int_plus_str");
        array2[22] = NativeUImanager.getPartsPosition("/ui/status.dat", "vit_str");
        array2[23] = NativeUImanager.getPartsPosition("/ui/status.dat", "vit_plus_str");
        array2[24] = NativeUImanager.getPartsPosition("/ui/status.dat", "agi_str");
        array2[25] = NativeUImanager.getPartsPosition("/ui/status.dat", "agi_plus_str");
        array2[26] = NativeUImanager.getPartsPosition("/ui/status.dat", "dex_str");
        array2[27] = NativeUImanager.getPartsPosition("/ui/status.dat", "dex_plus_str");
        array2[28] = NativeUImanager.getPartsPosition("/ui/status.dat", "crt_str");
        array2[29] = NativeUImanager.getPartsPosition("/ui/status.dat", "crt_plus_str");
        for (int i = 0; i < this.positions.length; ++i) {
            this.positions[i][0] = array[i][0];
            this.positions[i][1] = array[i][1];
        }
        // Font size is the height of the hp_str2 part (element 3 minus element 1) scaled by 10/9
        // in integer arithmetic; for example a height of 18 gives 18 * 10 / 9 = 20.
        this.fontSize = (array[0][3] - array[0][1]) * 10 / 9;
        // Anchors 1, 3 and 4 are drawn with drawTextRight, so their x is switched to the part's
        // right edge instead of its left.
        this.positions[1][0] = array[1][2];
        this.positions[1][1] = array[1][1];
        this.positions[3][0] = array[3][2];
        this.positions[3][1] = array[3][1];
        this.positions[4][0] = array[4][2];
        this.positions[4][1] = array[4][1];
        for (int j = 0; j < this.labelPositions.length; ++j) {
            this.labelPositions[j][0] = array2[j][0];
            this.labelPositions[j][1] = array2[j][1];
        }
        // Staged points from an earlier visit are discarded, and the zeroed array is pushed to
        // WarpController so the preview starts from the committed stats.
        for (int k = 0; k < this.pendingAllocation.length; ++k) {
            this.pendingAllocation[k] = 0;
        }
        this.dirty = false;
        WarpController.getInstance().applyIntArray(this.pendingAllocation);
        // Fills statusData before the baseline copy below reads from it.
        this.refreshStatus(true);
        this.ready = false;
        this.pendingRefresh = false;
        this.ready = true;
        this.lastHp = 0;
        this.lastSp = 0;
        this.lastStr = 0;
        this.lastInt = 0;
        this.lastVit = 0;
        this.lastAgi = 0;
        this.lastDex = 0;
        this.lastCrt = 0;
        // Overwrites the avatar baseline refreshStatus(true) just set with the displayed values,
        // so on entry every derived stat equals its baseline and draws in the default color.
        this.baseStatus[0] = this.statusData.maxHp;
        this.baseStatus[1] = this.statusData.maxMp;
        this.baseStatus[2] = this.statusData.atk;
        this.baseStatus[3] = this.statusData.matk;
        this.baseStatus[4] = this.statusData.def;
        this.baseStatus[5] = this.statusData.mdef;
        this.baseStatus[6] = this.statusData.hit;
        this.baseStatus[7] = this.statusData.avd;
        this.baseStatus[8] = this.statusData.aspd;
        this.baseStatus[9] = this.statusData.sspd;
        // Targets the tracker at the layout with no part name, so no arrow button is being held
        // when the screen opens.
        this.repeatTracker.setTarget("/ui/status.dat", "");
    }

    /**
     * The shown stats always come from NativeConnection.getUserTmpStatus. With fromAvatar true the baseline
     * comes from the avatar's base getters. With fromAvatar false the baseline is the temporary status
     * itself, so every stat then draws in the default color.
     */
    public final void refreshStatus(final boolean fromAvatar) {
        // Base stats, level, HP, MP, money and unspent points come from PlayerAvatar; the ten
        // derived stats come from the native temporary status, indexed 0 to 9 in the same order as
        // baseStatus.
        this.statusData = StatusData.getInstance();
        final PlayerAvatar instance = PlayerAvatar.getInstance();
        this.statusData.level = instance.getLevel();
        this.statusData.hp = instance.getHpCurrent();
        this.statusData.mp = instance.getMp();
        this.statusData.money = instance.getMoney();
        this.statusData.statusPoints = instance.getStatPoints();
        this.statusData.strPoint = instance.getStrength();
        this.statusData.intPoint = instance.getIntellect();
        this.statusData.vitPoint = instance.getVitality();
        this.statusData.agiPoint = instance.getAgility();
        this.statusData.dexPoint = instance.getDexterity();
        this.statusData.crtPoint = instance.getLuck();
        final int[] userTmpStatus = NativeConnection.getUserTmpStatus();
        if (fromAvatar) {
            this.baseStatus[0] = instance.getMaxHp();
            this.baseStatus[1] = instance.getMaxMp();
            this.baseStatus[2] = instance.getAtkRate();
            this.baseStatus[3] = instance.getMagRate();
            this.baseStatus[4] = instance.getDefRate();
            this.baseStatus[5] = instance.getMpRegen();
            this.baseStatus[6] = instance.getHitRate();
            this.baseStatus[7] = instance.getAvoidRate();
            this.baseStatus[8] = instance.getSpeedRate();
            this.baseStatus[9] = instance.getSpRegen();
        }
        else {
            this.baseStatus[0] = userTmpStatus[0];
            this.baseStatus[1] = userTmpStatus[1];
            this.baseStatus[2] = userTmpStatus[2];
            this.baseStatus[3] = userTmpStatus[3];
            this.baseStatus[4] = userTmpStatus[4];
            this.baseStatus[5] = userTmpStatus[5];
            this.baseStatus[6] = userTmpStatus[6];
            this.baseStatus[7] = userTmpStatus[7];
            this.baseStatus[8] = userTmpStatus[8];
            this.baseStatus[9] = userTmpStatus[9];
        }
        this.statusData.maxHp = userTmpStatus[0];
        this.statusData.maxMp = userTmpStatus[1];
        this.statusData.atk = userTmpStatus[2];
        this.statusData.matk = userTmpStatus[3];
        this.statusData.def = userTmpStatus[4];
        this.statusData.mdef = userTmpStatus[5];
        this.statusData.hit = userTmpStatus[6];
        this.statusData.avd = userTmpStatus[7];
        this.statusData.aspd = userTmpStatus[8];
        // While the bonus is active, ASPD is shown as a fixed value depending on the type
        if (isBonusActive()) {
            // Weapon types not listed here keep the ASPD read from userTmpStatus[8].
            switch (PlayerAvatar.getInstance().getWeaponType()) {
                case 83: {
                    this.statusData.aspd = 40;
                    break;
                }
                case 19:
                case 115:
                case 147: {
                    this.statusData.aspd = 80;
                    break;
                }
                case 99: {
                    this.statusData.aspd = 60;
                    break;
                }
                case 131: {
                    this.statusData.aspd = 70;
                    break;
                }
            }
        }
        this.statusData.sspd = userTmpStatus[9];
        // Only after a confirm in handleInput: the staged points are cleared, the zeroed array is
        // pushed to WarpController and the flag is dropped, so this runs once per confirm.
        if (this.pendingAllocation != null && this.pendingRefresh) {
            for (int i = 0; i < this.pendingAllocation.length; ++i) {
                this.pendingAllocation[i] = 0;
            }
            WarpController.getInstance().applyIntArray(this.pendingAllocation);
            WarpController.getInstance().clearGameFlag();
            this.pendingRefresh = false;
        }
    }

    public final void update() {
        // The preview is recomputed only when a local allocation changed or PlayerData reports a
        // status change.
        if (this.dirty || PlayerData.getInstance().statusChanged) {
            if (PlayerData.getInstance().statusChanged) {
                PlayerData.getInstance().statusChanged = false;
                // On a status change, a zeroed allocation is applied first and then the current
                // staged one, so WarpController recomputes from an empty allocation before the
                // staged one.
                final int[] array = new int[7];
                for (int i = 0; i < this.pendingAllocation.length; ++i) {
                    array[i] = 0;
                }
                WarpController.getInstance().applyIntArray(array);
            }
            WarpController.getInstance().applyIntArray(this.pendingAllocation);
            // A local change keeps the avatar baseline, so stats the staged points move draw in a
            // different color; a status change without a local change takes the temporary status
            // as the baseline.
            if (this.dirty) {
                this.refreshStatus(true);
            }
            else {
                this.refreshStatus(false);
            }
            this.dirty = false;
            // Resetting the cached HP/SP values forces both bars to be rescaled below against the
            // new maximums.
            this.lastSp = 0;
            this.lastHp = 0;
        }
        int hp;
        // Negative HP is clamped to 0 before scaling, so the bar never gets a negative width.
        if ((hp = PlayerAvatar.getInstance().getHpCurrent()) < 0) {
            hp = 0;
        }
        // A max HP of 0 skips the rescale, so the division never runs with a zero divisor; for
        // example HP 150 of 600 scales the bar to 0.25.
        if (hp != this.lastHp && this.statusData.maxHp != 0) {
            NativeUImanager.changeScale("/ui/status.dat", "hp_ber", (float) hp / this.statusData.maxHp, 1.0f);
            this.lastHp = hp;
        }
        int mp;
        if ((mp = PlayerAvatar.getInstance().getMp()) < 0) {
            mp = 0;
        }
        if (mp != this.lastSp && this.statusData.maxMp != 0) {
            NativeUImanager.changeScale("/ui/status.dat", "mp_ber", (float) mp / this.statusData.maxMp, 1.0f);
            this.lastSp = mp;
        }
        // Current committed stats from the avatar in STAT_KEYS order; the bars below scale them
        // against 256, so a stat of 64 gives a 0.25 bar.
        final int[] array2 = { PlayerAvatar.getInstance().getStrength(), PlayerAvatar.getInstance().getIntellect(), PlayerAvatar.getInstance().getVitality(), PlayerAvatar.getInstance().getAgility(), PlayerAvatar.getInstance().getDexterity(), PlayerAvatar.getInstance().getLuck() };
        if (array2[0] != this.lastStr) {
            NativeUImanager.changeScale("/ui/status.dat", "str_point_ber0", array2[0] / 256.0f, 1.0f);
            this.lastStr = array2[0];
        }
        if (array2[1] != this.lastInt) {
            NativeUImanager.changeScale("/ui/status.dat", "int_point_ber0", array2[1] / 256.0f, 1.0f);
            this.lastInt = array2[1];
        }
        if (array2[2] != this.lastVit) {
            NativeUImanager.changeScale("/ui/status.dat", "vit_point_ber0", array2[2] / 256.0f, 1.0f);
            this.lastVit = array2[2];
        }
        if (array2[3] != this.lastAgi) {
            NativeUImanager.changeScale("/ui/status.dat", "agi_point_ber0", array2[3] / 256.0f, 1.0f);
            this.lastAgi = array2[3];
        }
        if (array2[4] != this.lastDex) {
            NativeUImanager.changeScale("/ui/status.dat", "dex_point_ber0", array2[4] / 256.0f, 1.0f);
            this.lastDex = array2[4];
        }
        if (array2[5] != this.lastCrt) {
            NativeUImanager.changeScale("/ui/status.dat", "crt_point_ber0", array2[5] / 256.0f, 1.0f);
            this.lastCrt = array2[5];
        }
        // The ber1 bars show committed plus staged points and are rescaled on every call; for
        // example STR 100 with 28 staged gives 128 / 256 = 0.5.
        NativeUImanager.changeScale("/ui/status.dat", "str_point_ber1", (array2[0] + this.pendingAllocation[0]) / 256.0f, 1.0f);
        NativeUImanager.changeScale("/ui/status.dat", "int_point_ber1", (array2[1] + this.pendingAllocation[1]) / 256.0f, 1.0f);
        NativeUImanager.changeScale("/ui/status.dat", "vit_point_ber1", (array2[2] + this.pendingAllocation[2]) / 256.0f, 1.0f);
        NativeUImanager.changeScale("/ui/status.dat", "agi_point_ber1", (array2[3] + this.pendingAllocation[3]) / 256.0f, 1.0f);
        NativeUImanager.changeScale("/ui/status.dat", "dex_point_ber1", (array2[4] + this.pendingAllocation[4]) / 256.0f, 1.0f);
        NativeUImanager.changeScale("/ui/status.dat", "crt_point_ber1", (array2[5] + this.pendingAllocation[5]) / 256.0f, 1.0f);
        // The tracker is advanced before its part name and hold time are read, so the checks below
        // see this call's hold time.
        this.repeatTracker.tick();
        final String partName = this.repeatTracker.getPartName();
        // Holding an arrow button longer than the threshold keeps stepping the allocation
        for (int j = 0; j < StatusMenu.STAT_KEYS.length; ++j) {
            if (partName.equals(StatusMenu.STAT_KEYS[j] + "_left_hit") || partName.equals(StatusMenu.STAT_KEYS[j] + "_right_hit")) {
                // Short presses are left to handleInput, which already stepped once on DOWN.
                if (this.repeatTracker.getHoldTime() <= StatusMenu.HOLD_THRESHOLD) {
                    continue;
                }
                // Left steps down only while this stat has staged points, so a per-stat count
                // never goes below 0.
                if (partName.equals(StatusMenu.STAT_KEYS[j] + "_left_hit")) {
                    if (this.pendingAllocation[j] <= 0) {
                        continue;
                    }
                    --this.pendingAllocation[j];
                    --this.pendingAllocation[6];
                    this.dirty = true;
                }
                else {
                    // Right needs at least one unspent point (statusPoints minus slot 6) and keeps
                    // committed plus staged below 255, the same limits handleInput uses.
                    if (this.statusData.statusPoints - this.pendingAllocation[6] <= 0 || 255 <= array2[j] + this.pendingAllocation[j]) {
                        continue;
                    }
                    // Each call past the threshold steps once and updates slot 6 along with the
                    // stat, so the total stays equal to the sum of slots 0 to 5.
                    ++this.pendingAllocation[j];
                    ++this.pendingAllocation[6];
                    this.dirty = true;
                }
            }
        }
    }

    public final void draw() {
        GlGraphics.setFontSize(this.fontSize);
        GlGraphics.setDrawColor(-1);
        // Money is grouped with the default locale's separators, e.g. 1234567 becomes "1,234,567",
        // and right-aligned at the part's right edge.
        GlGraphics.drawTextRight(String.format("%1$,d", this.statusData.money), this.positions[4][0], this.positions[4][1]);
        // Shows unspent points after staging, padded to width 3; for example 5 points with 3
        // staged shows "  2".
        GlGraphics.drawText(String.format("%1$3d", this.statusData.statusPoints - this.pendingAllocation[6]), this.positions[5][0], this.positions[5][1]);
        // Each pass maps i to the baseStatus index and to the positions entry of one derived stat;
        // i 0 and 1 are max HP and max MP, drawn right-aligned, and the rest are padded to width
        // 4.
        for (int i = 0; i < 10; ++i) {
            int value = 0;
            int positionIndex = 0;
            switch (i) {
                case 0: {
                    value = this.statusData.maxHp;
                    positionIndex = 1;
                    break;
                }
                case 1: {
                    value = this.statusData.maxMp;
                    positionIndex = 3;
                    break;
                }
                case 2: {
                    value = this.statusData.atk;
                    positionIndex = 6;
                    break;
                }
                case 3: {
                    value = this.statusData.matk;
                    positionIndex = 7;
                    break;
                }
                case 4: {
                    value = this.statusData.def;
                    positionIndex = 8;
                    break;
                }
                case 5: {
                    value = this.statusData.mdef;
                    positionIndex = 9;
                    break;
                }
                case 6: {
                    value = this.statusData.hit;
                    positionIndex = 10;
                    break;
                }
                case 7: {
                    value = this.statusData.avd;
                    positionIndex = 11;
                    break;
                }
                case 8: {
                    value = this.statusData.aspd;
                    positionIndex = 12;
                    break;
                }
                case 9: {
                    value = this.statusData.sspd;
                    positionIndex = 13;
                    break;
                }
            }
            // A value above its baseline and one below it get two different colors; equal values
            // get the default color.
            if (value > this.baseStatus[i]) {
                GlGraphics.setDrawColor(-19969);
            }
            else if (value < this.baseStatus[i]) {
                GlGraphics.setDrawColor(-16777056);
            }
            else {
                GlGraphics.setDrawColor(-1);
            }
            // While the bonus is active, ASPD is drawn in the default color, since refreshStatus
            // replaced its value with a fixed one.
            if (isBonusActive() && i == 8) {
                GlGraphics.setDrawColor(-1);
            }
            // ASPD and SSPD at zero or below are drawn as 1.
            if ((positionIndex == 12 || positionIndex == 13) && value <= 0) {
                value = 1;
            }
            if (i < 2) {
                GlGraphics.drawTextRight(String.valueOf(value), this.positions[positionIndex][0], this.positions[positionIndex][1]);
            }
            else {
                GlGraphics.drawText(String.format("%1$4d", value), this.positions[positionIndex][0], this.positions[positionIndex][1]);
            }
        }
        GlGraphics.setDrawColor(-1);
        // Base stats are drawn from statusData, the committed values; staged additions appear
        // separately at the end of draw.
        GlGraphics.drawText(String.format("%1$3d", this.statusData.strPoint), this.positions[14][0], this.positions[14][1]);
        GlGraphics.drawText(String.format("%1$3d", this.statusData.intPoint), this.positions[15][0], this.positions[15][1]);
        GlGraphics.drawText(String.format("%1$3d", this.statusData.vitPoint), this.positions[16][0], this.positions[16][1]);
        GlGraphics.drawText(String.format("%1$3d", this.statusData.agiPoint), this.positions[17][0], this.positions[17][1]);
        GlGraphics.drawText(String.format("%1$3d", this.statusData.dexPoint), this.positions[18][0], this.positions[18][1]);
        GlGraphics.drawText(String.format("%1$3d", this.statusData.crtPoint), this.positions[19][0], this.positions[19][1]);
        GlGraphics.drawTextCentered(StatusMenu.BUTTON_LABELS[0], this.labelPositions[0][0], this.labelPositions[0][1]);
        GlGraphics.drawTextCentered(StatusMenu.BUTTON_LABELS[1], this.labelPositions[1][0], this.labelPositions[1][1]);
        GlGraphics.drawTextCentered(StatusMenu.BUTTON_LABELS[2], this.labelPositions[2][0], this.labelPositions[2][1]);
        GlGraphics.drawText("", this.labelPositions[3][0], this.labelPositions[3][1]);
        GlGraphics.drawText("MaxHP ", this.labelPositions[4][0], this.labelPositions[4][1]);
        GlGraphics.drawText("MaxMP ", this.labelPositions[6][0], this.labelPositions[6][1]);
        GlGraphics.drawText("s", this.labelPositions[8][0], this.labelPositions[8][1]);
        GlGraphics.drawText("ATK", this.labelPositions[9][0], this.labelPositions[9][1]);
        GlGraphics.drawText("MATK", this.labelPositions[10][0], this.labelPositions[10][1]);
        GlGraphics.drawText("DEF", this.labelPositions[11][0], this.labelPositions[11][1]);
        GlGraphics.drawText("MDEF", this.labelPositions[12][0], this.labelPositions[12][1]);
        GlGraphics.drawText("HIT", this.labelPositions[13][0], this.labelPositions[13][1]);
        GlGraphics.drawText("AVD", this.labelPositions[14][0], this.labelPositions[14][1]);
        GlGraphics.drawText("ASPD", this.labelPositions[15][0], this.labelPositions[15][1]);
        GlGraphics.drawText("SSPD", this.labelPositions[16][0], this.labelPositions[16][1]);
        GlGraphics.drawText(StatusMenu.BUTTON_LABELS[3], this.labelPositions[17][0], this.labelPositions[17][1]);
        GlGraphics.drawText("STR", this.labelPositions[18][0], this.labelPositions[18][1]);
        GlGraphics.drawText("+", this.labelPositions[19][0], this.labelPositions[19][1]);
        GlGraphics.drawText("INT", this.labelPositions[20][0], this.labelPositions[20][1]);
        GlGraphics.drawText("+", this.labelPositions[21][0], this.labelPositions[21][1]);
        GlGraphics.drawText("VIT", this.labelPositions[22][0], this.labelPositions[22][1]);
        GlGraphics.drawText("+", this.labelPositions[23][0], this.labelPositions[23][1]);
        GlGraphics.drawText("AGI", this.labelPositions[24][0], this.labelPositions[24][1]);
        GlGraphics.drawText("+", this.labelPositions[25][0], this.labelPositions[25][1]);
        GlGraphics.drawText("DEX", this.labelPositions[26][0], this.labelPositions[26][1]);
        GlGraphics.drawText("+", this.labelPositions[27][0], this.labelPositions[27][1]);
        GlGraphics.drawText("CRT", this.labelPositions[28][0], this.labelPositions[28][1]);
        GlGraphics.drawText("+", this.labelPositions[29][0], this.labelPositions[29][1]);
        // A staged count is drawn only when positive; its anchor is looked up from the layout on
        // each draw, not cached in init.
        for (int k = 0; k < 6; ++k) {
            if (this.pendingAllocation[k] > 0) {
                final int[] partsPosition = NativeUImanager.getPartsPosition("/ui/status.dat", StatusMenu.STAT_KEYS[k] + "_pluspoint_str");
                GlGraphics.drawText(String.format("%1$3d", this.pendingAllocation[k]), partsPosition[0], partsPosition[1]);
            }
        }
    }

    @Override
    public final void onExit() {
        // Releases the layout that init loaded; unload does the same.
        NativeUImanager.deleteSsaFile("/ui/status.dat");
    }

    public final void handleInput() {
        // Returns how many entries of NativeUImanager.partNames were filled for this pass; they
        // come in pairs of part name and touch state, so the loop steps by 2.
        final int updateTouchParts = NativeUImanager.updateTouchParts("/ui/status.dat");
        // Committed stats from the avatar in STAT_KEYS order, used for the 255 cap below.
        final int[] array = { PlayerAvatar.getInstance().getStrength(), PlayerAvatar.getInstance().getIntellect(), PlayerAvatar.getInstance().getVitality(), PlayerAvatar.getInstance().getAgility(), PlayerAvatar.getInstance().getDexterity(), PlayerAvatar.getInstance().getLuck() };
        // partNames holds pairs of (part name, touch state)
        for (int n = 0; n < updateTouchParts; n += 2) {
            final String partName = NativeUImanager.partNames[n];
            if (NativeUImanager.partNames[n + 1].equals("DOWN")) {
                int statIndex = 0;
                // Runs at most once: every path through the body ends in a break, so it only gives
                // the branches a common exit.
                while (true) {
                    while (statIndex < 6) {
                        if (partName.equals(StatusMenu.STAT_KEYS[statIndex] + "_right_hit")) {
                            ISFramework.consumeTouch(n);
                            // Adding needs an unspent point and committed plus staged below 255;
                            // for example STR 254 with 0 staged can take one point, after which
                            // the sum is 255 and further presses are ignored.
                            if (this.statusData.statusPoints - this.pendingAllocation[6] > 0 && 255 > array[statIndex] + this.pendingAllocation[statIndex]) {
                                // A press with no hold time running targets this button, so update
                                // can repeat it while held; otherwise the target is reset.
                                if (this.repeatTracker.getHoldTime() == 0.0) {
                                    this.repeatTracker.setTarget("/ui/status.dat", StatusMenu.STAT_KEYS[statIndex] + "_right_hit");
                                }
                                else {
                                    this.repeatTracker.setTarget("/ui/status.dat", "");
                                }
                                ++this.pendingAllocation[statIndex];
                                ++this.pendingAllocation[6];
                                this.dirty = true;
                                break;
                            }
                            break;
                        }
                        else if (partName.equals(StatusMenu.STAT_KEYS[statIndex] + "_left_hit")) {
                            ISFramework.consumeTouch(n);
                            // Only staged points can be taken back; committed stats never drop
                            // below their current value here.
                            if (this.pendingAllocation[statIndex] > 0) {
                                if (this.repeatTracker.getHoldTime() == 0.0) {
                                    this.repeatTracker.setTarget("/ui/status.dat", StatusMenu.STAT_KEYS[statIndex] + "_left_hit");
                                }
                                else {
                                    this.repeatTracker.setTarget("/ui/status.dat", "");
                                }
                                --this.pendingAllocation[statIndex];
                                --this.pendingAllocation[6];
                                this.dirty = true;
                                break;
                            }
                            break;
                        }
                        else {
                            ++statIndex;
                        }
                    }
                    // Confirm: the totals sent are committed plus staged for each stat.
                    if (partName.equals("right_hit")) {
                        ISFramework.consumeTouch(n);
                        final int str = this.statusData.strPoint + this.pendingAllocation[0];
                        final int intel = this.statusData.intPoint + this.pendingAllocation[1];
                        final int vit = this.statusData.vitPoint + this.pendingAllocation[2];
                        final int agi = this.statusData.agiPoint + this.pendingAllocation[3];
                        final int dex = this.statusData.dexPoint + this.pendingAllocation[4];
                        final int crt = this.statusData.crtPoint + this.pendingAllocation[5];
                        // Nothing is sent when no stat has staged points.
                        if (this.pendingAllocation[0] != 0 || this.pendingAllocation[1] != 0 || this.pendingAllocation[2] != 0 || this.pendingAllocation[3] != 0 || this.pendingAllocation[4] != 0 || this.pendingAllocation[5] != 0) {
                            // Arguments follow statusAllocation's order, with agility second,
                            // unlike the STAT_KEYS order used elsewhere in this class.
                            NativeConnection.statusAllocation(str, agi, vit, intel, dex, crt);
                            this.repeatTracker.setTarget("/ui/status.dat", "");
                            this.dirty = false;
                            // The staged points stay displayed until a later refreshStatus call,
                            // such as the one update makes when PlayerData.statusChanged is set,
                            // sees this flag and zeroes them.
                            this.pendingRefresh = true;
                            break;
                        }
                        break;
                    }
                    else {
                        // Back: selects the next menu scene and island menu mode; the screen
                        // itself is not unloaded here.
                        if (partName.equals("left_hit")) {
                            ISFramework.consumeTouch(n);
                            MenuScene.setNextScene(3);
                            IslandMenu.setMode(4);
                            break;
                        }
                        break;
                    }
                }
            }
        }
        // Called once per input pass, after every touch entry has been handled.
        this.repeatTracker.pollDrag();
    }

    @Override
    public final void unload() {
        NativeUImanager.deleteSsaFile("/ui/status.dat");
    }
}
