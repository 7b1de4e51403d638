/*
 * Shows the island pet's profile in two pages, one drawn per frame, switched with a button, plus a
 * message dialog on top. loadLayout must run first: it loads both layout files, reads every part
 * rectangle and builds the gauge quads. refreshPet, or loadReadOnlyPet for the reduced IN_GAME
 * view, then copies the current pet's values into fields and sizes the gauges. render draws the
 * page chosen by currentPage. handleTouch flips currentPage. unload deletes both layouts.
 */
package com.galnenia.iruna_alpha.island3;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Menu.MessageDialog;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.effect.ColorQuad;
import com.galnenia.iruna_alpha.effect.GlGraphics;

public final class IslandPetScreen {

    /**
     * Index 0 is the profile page and index 1 the stats page; currentPage indexes this array
     * directly, so it must stay 0 or 1.
     */
    private static final String[] layoutFiles = {
            "/ui/island/island_pet_profile.dat",
            "/ui/island/island_pet_status.dat"};

    /**
     * Entry 0 is passed to loadSsaFileB with each layout, and entry 1 is added to it afterwards
     * through AddBmpFile.
     */
    private static final String[] bmpFiles = {
            "/ui/parts01.dat",
            "/ui/parts_icon01.dat", };

    /**
     * Value of inGame after refreshPet: the full profile is drawn and the page button reacts to
     * touches.
     */
    private static final int IN_MENU = 0;

    /**
     * Value of inGame after loadReadOnlyPet: the reduced training-frame view is drawn and
     * handleTouch ignores page touches.
     */
    private static final int IN_GAME = 1;

    /**
     * Six stat labels, drawn in order on the stats page, one per row of statusValuePositions.
     */
    private static final String[] STRING_STATUS = {
        ISFramework.getText("island_pet_STR"),
        ISFramework.getText("island_pet_INT"),
        ISFramework.getText("island_pet_VIT"),
        ISFramework.getText("island_pet_AGI"),
        ISFramework.getText("island_pet_DEX"),
        ISFramework.getText("island_pet_CRT") };

    /**
     * Indexed directly by trainingType, the byte from the pet's getMode, so only 0 to 6 can be
     * shown.
     */
    private static final String[] STRING_TRAINING = {
        ISFramework.getText("pet_tr_rest"),
        ISFramework.getText("pet_tr_attack"),
        ISFramework.getText("pet_tr_medi"),
        ISFramework.getText("pet_tr_bath"),
        ISFramework.getText("pet_tr_run"),
        ISFramework.getText("pet_tr_dance"),
        ISFramework.getText("pet_tr_play") };

    /**
     * Indexed by hungerLevel, the byte from getSpecialty; render draws index 3 in red, index 0 in
     * yellow and the others in white.
     */
    private static final String[] STRING_HUNGRY = {
        ISFramework.getText("pet_hungry_satiety"),
        ISFramework.getText("pet_hungry_normal"),
        ISFramework.getText("pet_hungry_hungry"),
        ISFramework.getText("pet_hungry_fasting") };

    /**
     * Headings for the base column (drawn light blue) and the bonus column (drawn red) on the
     * stats page.
     */
    private static final String[]  STATUS_NAME_BASE = {
        ISFramework.getText("pet_base_status"),
        ISFramework.getText("pet_bonus_status") };

    /**
     * 0 shows layoutFiles[0] (profile), 1 shows layoutFiles[1] (stats); it is reset to 0 only by
     * loadLayout, and handleTouch toggles it.
     */
    private int currentPage;

    /**
     * Ascending thresholds paired index for index with PET_STATUS_LEVEL; both hold 13 entries, and
     * lookupLevelValue relies on that.
     */
    private static final int[] PET_STATUS_BASE = {10, 20, 30, 40, 50, 60,
        70, 80, 85, 90, 95, 98, 100 };

    /**
     * The effort amount that fills a small gauge for the threshold at the same index in
     * PET_STATUS_BASE.
     */
    private static final int[] PET_STATUS_LEVEL = {
        50, 80, 120, 170, 230, 300,
        380, 470, 570,680, 800, 930, 1000 };

    /**
     * Red quads that start where the matching blue bigGauges bar ends and show the bonus part of
     * each stat.
     */
    private ColorQuad[] bigGaugeFills;
    /**
     * White quads showing effort progress per stat, sized in refreshPet from gaugeValues and
     * lookupLevelValue.
     */
    private ColorQuad[] smallGauges;
    /**
     * Built from GaugePositions[1]; refreshPet and loadReadOnlyPet shrink it to love/1000 of its
     * width.
     */
    private ColorQuad loveGauge;
    /**
     * Built from GaugePositions[4]; only refreshPet sizes it, and only the IN_MENU view draws it.
     */
    private ColorQuad staminaGauge;

    /**
     * Finds the first threshold whose magnitude is at least the magnitude of level and returns the
     * paired effort value, with level's sign. Example: 25 picks 30 at index 2 and returns 120; 0
     * returns 50; -25 returns -120. Magnitudes above 100 match nothing and return 0.
     */
    private static int lookupLevelValue(int level) {
        int res = 0;
        if (level >= 0) {
            for (int i = 0; i < PET_STATUS_LEVEL.length; i++) {
                if (PET_STATUS_BASE[i] >= level) {
                    res = PET_STATUS_LEVEL[i];
                    break;
                }
            }
        } else if (level < 0) {
            for (int i = 0; i < PET_STATUS_LEVEL.length; i++) {
                if (-PET_STATUS_BASE[i] <= level) {
                    res = -PET_STATUS_LEVEL[i];
                    break;
                }
            }
        }
        return res;
    }

    /**
     * Returns width * value / 255 truncated; refMax is not used, so the divisor stays 255 whatever
     * is passed. Example: width 200 and value 155 give 121.
     */
    private static int scaleByRatio(int value, int refMax, int width) {
        return (int) (((float) width / 255f) * value);
    }

    /**
     * Drawn centred at namePosition in both views.
     */
    private String petName;
    /**
     * Right-aligned on the profile when skillDesc has no '@'; refreshPet sets it to "----" when
     * the pet has no skill name.
     */
    private String skillName;
    /**
     * Text looked up by skill id; an '@' in it makes render draw its two halves as two lines
     * instead of skillName.
     */
    private String skillDesc;
    /**
     * Shown after the level label in the IN_MENU view only.
     */
    private int petLevel;
    /**
     * Read from the pet's getHp; it scales loveGauge as a share of 1000 and is also drawn as a
     * number.
     */
    private short loveValue;
    /**
     * Read from getSavedStamina; it scales staminaGauge as a share of 1000.
     */
    private short staminaValue;
    /**
     * Selects the STRING_HUNGRY entry and its colour.
     */
    private byte hungerLevel;
    /**
     * Selects the STRING_TRAINING entry.
     */
    private byte trainingType;
    /**
     * Holds IN_MENU or IN_GAME; render picks its branch from it and handleTouch reacts only
     * outside IN_GAME.
     */
    private int inGame;

    /**
     * Drawn last in render so it sits above the page, and given touches first while it is open.
     */
    private MessageDialog menu;

    /**
     * Six rectangles read from profile frame 3 (layoutType non-zero) or 1. Rows are: skill label,
     * skill value, training label, training value, hunger label, hunger value. Each rectangle is
     * left, top, right, bottom; the right-aligned values use index 2.
     */
    private int[][] statusPositions;
    /**
     * Four rectangles from profile frame 4 or 2, used by the IN_GAME view: skill label, skill
     * value, hunger label, hunger value.
     */
    private int[][] trainingPositions;

    /**
     * Profile rows: love label, love bar, love value, stamina label, stamina bar, stamina value;
     * rows 1 and 4 size the two gauges.
     */
    private int[][] GaugePositions;
    private int[] namePosition;
    private int[] buttonPosition;
    private int[] levelPosition;
    /**
     * Effort values per stat, read from the pet's getEffortStats and used only to size
     * smallGauges.
     */
    private short[] gaugeValues;
    private short[] baseStats;
    private short[] bonusStats;
    /**
     * Base plus bonus per stat with negative sums clamped to 0, filled in refreshPet and drawn as
     * numbers on the stats page.
     */
    private short[] totalStats;

    // 宠物属性bar（浅蓝色）
    private int[][] bigGaugePositions;
    /**
     * Rectangles of the stats-page small gauges; their widths and heights size smallGauges.
     */
    private int[][] smallGaugePositions;
    /**
     * Positions of the six base values on the stats page.
     */
    private int[][] basePositions;

    // 宠物属性值
    private int[][] bonusPositions;
    /**
     * Stat label positions on the stats page; the height of row 0 also sets the font size for the
     * whole page.
     */
    private int[][] statusValuePositions;
    /**
     * Positions of the total values, read from the stats layout's gauge_str parts, not from the
     * profile's.
     */
    private int[][] gaugeValuePositions;
    /**
     * Positions of the two column headings from STATUS_NAME_BASE.
     */
    private int[][] logPositions;
    /**
     * Light blue quads sized by the clamped base stat; bigGaugeFills is placed right after each
     * one.
     */
    private ColorQuad[] bigGauges;

    /**
     * Gauges are drawn before the text so the numbers stay readable on top. The colour set by each
     * setColor call carries over to the later calls. As a result, the bonus values at the end come
     * out red, because that colour was last set for the bonus heading.
     */
    private void drawStatsPage() {

        for (int i = 0; i < 6; i++) {
            bigGauges[i].draw();
            bigGaugeFills[i].draw();
            smallGauges[i].draw();
        }

        GlGraphics.setColor(0xffffffff);

        GlGraphics.drawStringCenter(ISFramework.getText("to_pet_status"), buttonPosition[0],
                buttonPosition[1]);

        // Uses the height of the first stat label's rectangle as font size; bottom minus top, e.g.
        // 40 - 16 = 24.
        int textPadding = statusValuePositions[0][3] - statusValuePositions[0][1];
        GlGraphics.setFontSize(textPadding);

        for (int i = 0; i < 6; i++) {
            GlGraphics.drawString(
                    IslandPetScreen.STRING_STATUS[i],
                    statusValuePositions[i][0],
                    statusValuePositions[i][1]);
        }

        for (int i = 0; i < 6; i++) {
            GlGraphics.drawString(""
                    + totalStats[i],
                    gaugeValuePositions[i][0],
                    gaugeValuePositions[i][1]);
        }

        GlGraphics.setColor(0xff00bfff);

        for (int i = 0; i < 6; i++) {
            GlGraphics.drawString(baseStats[i] + "",
                    basePositions[i][0],
                    basePositions[i][1]);
        }

        GlGraphics.drawString(IslandPetScreen.STATUS_NAME_BASE[0],
                logPositions[0][0],
                logPositions[0][1]);

        GlGraphics.setColor(0xffff0000);

        GlGraphics.drawString(
                IslandPetScreen.STATUS_NAME_BASE[1],
                logPositions[1][0],
                logPositions[1][1]);

        for (int i = 0; i < 6; i++) {
            GlGraphics.drawString(""
                    + IslandPetScreen.this.bonusStats[i],
                    bonusPositions[i][0],
                    bonusPositions[i][1]);
        }
    }

    /**
     * Loads the profile and stats layouts, then reads every part rectangle into the position
     * fields and builds the quads. Rectangles are read from the frame the layout currently shows,
     * so each gotoFrame must come before the reads that depend on it. Must run before render,
     * refreshPet or loadReadOnlyPet, since those use the arrays and quads made here.
     */
    public final void loadLayout() {

        NativeUImanager.loadSsaFileB(
                AppConstants.externalDataDir,
                layoutFiles[0],
                bmpFiles[0],
                1f);

        NativeUImanager.AddBmpFile(
                AppConstants.externalDataDir,
                IslandPetScreen.layoutFiles[0],
                IslandPetScreen.bmpFiles[1] );

        // layoutType chooses between two frame pairs: 3 and 4 when it is non-zero, 1 and 2 when it
        // is zero. The first of each pair is the main profile frame.
        if (GameConfig.layoutType != 0) {
            NativeUImanager.gotoFrame(
                    IslandPetScreen.layoutFiles[0], 3 );
        } else {
            NativeUImanager.gotoFrame(
                    IslandPetScreen.layoutFiles[0], 1 );
        }

        NativeUImanager.loadSsaFileB(
                AppConstants.externalDataDir,
                IslandPetScreen.layoutFiles[1],
                IslandPetScreen.bmpFiles[0],
                1f);

        NativeUImanager.AddBmpFile(
                AppConstants.externalDataDir,
                IslandPetScreen.layoutFiles[1],
                IslandPetScreen.bmpFiles[1] );

        NativeUImanager.gotoFrame(
                IslandPetScreen.layoutFiles[1], 1 );

        // The arrays allocated here for these four fields are replaced by the arrays
        // getPartsPosition returns.
        this.statusPositions = new int[6][4];
        this.GaugePositions = new int[6][4];
        this.buttonPosition = new int[4];
        this.levelPosition = new int[4];

        for (int i = 0; i < 6; i++) {
            this.statusPositions[i] = NativeUImanager.getPartsPosition(
                    IslandPetScreen.layoutFiles[0],
                    "status_str" + i );
        }

        for (int i = 0; i < 6; i++) {
            this.GaugePositions[i] = NativeUImanager.getPartsPosition(
                    IslandPetScreen.layoutFiles[0],
                    "gauge_str" + i );
        }

        this.buttonPosition = NativeUImanager.getPartsPosition(
                IslandPetScreen.layoutFiles[0],
                "right_button_center0" );

        this.levelPosition = NativeUImanager.getPartsPosition(
                IslandPetScreen.layoutFiles[0],
                "lv_center" );

        this.currentPage = 0;
        this.namePosition = new int[4];
        this.namePosition = NativeUImanager.getPartsPosition(
                IslandPetScreen.layoutFiles[0],
                "name_center" );

        // Empty strings and zero-filled arrays keep render from failing on null if it runs before
        // refreshPet.
        this.petName = new String();
        this.skillName = new String();
        this.skillDesc = new String();
        this.baseStats = new short[6];
        this.bonusStats = new short[6];
        this.gaugeValues = new short[6];
        this.totalStats = new short[6];
        this.bigGaugePositions = new int[6][4];
        this.smallGaugePositions = new int[6][4];
        this.basePositions = new int[6][4];
        this.bonusPositions = new int[6][4];
        this.statusValuePositions = new int[6][4];

        // The names status_str and gauge_str repeat in both layouts, but here they are read from
        // the stats layout, so they give different rectangles from the profile ones.
        for (int i = 0; i < 6; i++) {
            this.basePositions[i] = NativeUImanager.getPartsPosition(
                    IslandPetScreen.layoutFiles[1],
                    "base_str" + i );

            this.bonusPositions[i] = NativeUImanager.getPartsPosition(
                    IslandPetScreen.layoutFiles[1],
                    "bonus_str" + i );

            this.statusValuePositions[i] = NativeUImanager.getPartsPosition(
                    IslandPetScreen.layoutFiles[1],
                    "status_str" + i );
        }

        this.logPositions = new int[2][4];

        for (int i = 0; i < 2; i++) {
            this.logPositions[i] = NativeUImanager.getPartsPosition(
                    IslandPetScreen.layoutFiles[1],
                    "log_str" + i );
        }

        this.gaugeValuePositions = new int[6][4];

        for (int i = 0; i < 6; i++) {
            this.gaugeValuePositions[i] = NativeUImanager.getPartsPosition(
                    IslandPetScreen.layoutFiles[1],
                    "gauge_str" + i );
        }

        this.bigGauges = new ColorQuad[6];
        this.bigGaugeFills = new ColorQuad[6];
        this.smallGauges = new ColorQuad[6];

        int width;
        int height;

        // Each quad is created at the full size of its part. refreshPet then calls getWidth on it
        // and shrinks it to the filled amount.
        for (int i = 0; i < 6; i++) {

            this.smallGaugePositions[i] = NativeUImanager.getPartsPosition(
                    IslandPetScreen.layoutFiles[1],
                    "smallgauge_str" + i );

            width = this.smallGaugePositions[i][2]
                - this.smallGaugePositions[i][0];
            height = this.smallGaugePositions[i][3]
                - this.smallGaugePositions[i][1];

            // The three quad kinds share a row index with the stat labels, so gauge i belongs to
            // STRING_STATUS[i].
            this.smallGauges[i] = new ColorQuad(
                    this.smallGaugePositions[i][0],
                    this.smallGaugePositions[i][1], width, height );

            this.bigGaugePositions[i] = NativeUImanager.getPartsPosition(
                    IslandPetScreen.layoutFiles[1],
                    "biggauge_str" + i );

            width = this.bigGaugePositions[i][2]
                - this.bigGaugePositions[i][0];
            height = this.bigGaugePositions[i][3]
                - this.bigGaugePositions[i][1];

            this.bigGauges[i] = new ColorQuad(
                    this.bigGaugePositions[i][0],
                    this.bigGaugePositions[i][1], width, height );

            // The fill starts at the same rectangle as the blue bar; refreshPet moves it to the
            // right end of the blue part.
            this.bigGaugeFills[i] = new ColorQuad(
                    this.bigGaugePositions[i][0],
                    this.bigGaugePositions[i][1], width, height );
        }

        width = this.GaugePositions[1][2] - this.GaugePositions[1][0];
        height = this.GaugePositions[1][3] - this.GaugePositions[1][1];

        this.loveGauge = new ColorQuad(
                this.GaugePositions[1][0],
                this.GaugePositions[1][1], width, height );

        width = this.GaugePositions[4][2] - this.GaugePositions[4][0];
        height = this.GaugePositions[4][3] - this.GaugePositions[4][1];

        this.staminaGauge = new ColorQuad(
                this.GaugePositions[4][0],
                this.GaugePositions[4][1], width, height );

        this.inGame = 0x0;

        // The training-view rectangles exist only in the second frame, so the layout is moved
        // there briefly to read them.
        this.trainingPositions = new int[4][4];

        if (GameConfig.layoutType != 0) {
            NativeUImanager.gotoFrame(
                    IslandPetScreen.layoutFiles[0], 4 );
        } else {
            NativeUImanager.gotoFrame(
                    IslandPetScreen.layoutFiles[0], 2 );
        }

        for (int i = 0; i < 4; i++) {
            this.trainingPositions[i] = NativeUImanager.getPartsPosition(
                    IslandPetScreen.layoutFiles[0],
                    "status_str" + i );
        }

        // Goes back to the main profile frame so the page first drawn matches statusPositions.
        if (GameConfig.layoutType != 0) {
            NativeUImanager.gotoFrame(
                    IslandPetScreen.layoutFiles[0], 3 );
        } else {
            NativeUImanager.gotoFrame(
                    IslandPetScreen.layoutFiles[0], 1 );
        }

        // The dialog resources are loaded and the dialog reset here, so refreshPet and
        // loadReadOnlyPet can open it straight away.
        this.menu = new MessageDialog();
        MessageDialog.loadResources();
        this.menu.reset();
    }

    /**
     * Draws the layout for currentPage, then the text and gauges for the active view, then the
     * dialog. On page 0 the IN_MENU view shows skill, training, hunger, love, stamina, level and
     * name. The IN_GAME view shows skill (only when layoutType is non-zero), hunger, love and a
     * wild-pet label in the level slot.
     */
    public final void render() {

        NativeUImanager.drawSsaOne(IslandPetScreen.layoutFiles[this.currentPage]);

        if (this.currentPage == 0) {
            if (this.inGame == IslandPetScreen.IN_MENU) {

                if (GameConfig.layoutType != 0) {

                    GlGraphics.setColor(0xffffffff);

                    GlGraphics.drawString(
                            ISFramework.getText("skill"),
                            this.statusPositions[0][0],
                            this.statusPositions[0][1] );

                    // The '@' test is made on skillDesc, but with no '@' it is skillName that is
                    // drawn. With no skill both hold "----", so "----" appears.
                    if (!this.skillDesc.contains("@")) {
                        GlGraphics.drawStringRight(
                                this.skillName,
                                this.statusPositions[1][2],
                                this.statusPositions[1][1] );
                    } else {
                        // Only a split into exactly two parts is drawn. They go as two lines
                        // around the row's top, fontSize/2 - 4 above and below it; a 24 font gives
                        // 8, so y - 8 and y + 8. Any other part count draws no skill text.
                        String[] skillArray = this.skillDesc.split("@");
                        int offsetY = GlGraphics.getFontSize() / 2 - 4;
                        if (skillArray.length == 2) {
                            GlGraphics.drawString(
                                    skillArray[0],
                                    this.statusPositions[1][0],
                                    this.statusPositions[1][1] - offsetY );

                            GlGraphics.drawString(
                                    skillArray[1],
                                    this.statusPositions[1][0],
                                    this.statusPositions[1][1] + offsetY );
                        }
                    }

                } else {

                    // With layoutType 0 the skill label is grey and centred, where the other
                    // layout uses white and left alignment.
                    GlGraphics.setColor(0xff9c9494);

                    GlGraphics.drawStringCenter(
                            ISFramework.getText("skill"),
                            this.statusPositions[0][0],
                            this.statusPositions[0][1] );

                    if (!this.skillDesc.contains("@")) {
                        GlGraphics.drawStringRight(
                                this.skillName,
                                this.statusPositions[1][2],
                                this.statusPositions[1][1] );
                    } else {
                        String[] skillArray = this.skillDesc.split("@");
                        int offsetY = GlGraphics.getFontSize() / 2 - 4;
                        if (skillArray.length == 2) {
                            GlGraphics.drawString(
                                    skillArray[0],
                                    this.statusPositions[1][0],
                                    this.statusPositions[1][1] - offsetY );

                            GlGraphics.drawString(
                                    skillArray[1],
                                    this.statusPositions[1][0],
                                    this.statusPositions[1][1] + offsetY );
                        }
                    }
                }

                GlGraphics.setColor(0xffffffff);

                GlGraphics.drawString(
                        ISFramework.getText("isl_pet_menu_training"),
                        this.statusPositions[2][0],
                        this.statusPositions[2][1] );

                GlGraphics.drawStringRight(this.STRING_TRAINING[this.trainingType],
                this.statusPositions[3][2],
                this.statusPositions[3][1] );

                GlGraphics.drawString(
                        ISFramework.getText("pet_hungry_per"),
                        this.statusPositions[4][0],
                        this.statusPositions[4][1] );

                // Only the extreme levels change colour; levels 1 and 2 keep the white set just
                // above.
                if (this.hungerLevel == 3) {
                    GlGraphics.setColor(0xffff0000);
                }
                if (this.hungerLevel == 0) {
                    GlGraphics.setColor(0xfffefe00);
                }

                GlGraphics.drawStringRight(this.STRING_HUNGRY[this.hungerLevel],
                        this.statusPositions[5][2],
                        this.statusPositions[5][1] );

                // The colour must be reset here, or the red or yellow of the hunger text would
                // carry into the labels below.
                GlGraphics.setColor(0xffffffff);

                GlGraphics.drawString(ISFramework.getText("island_pet_status_love"),
                        this.GaugePositions[0][0],
                        this.GaugePositions[0][1] );

                GlGraphics.drawString(ISFramework.getText("island_pet_status_stamina"),
                        this.GaugePositions[3][0],
                        this.GaugePositions[3][1] );

                GlGraphics.drawStringCenter(ISFramework.getText("to_pet_ability"),
                        this.buttonPosition[0],
                        this.buttonPosition[1] );

                GlGraphics.drawStringCenter(ISFramework.getText("pet_status_lv") + this.petLevel,
                        this.levelPosition[0],
                        this.levelPosition[1] );

                GlGraphics.drawStringCenter(
                        this.petName,
                        this.namePosition[0],
                        this.namePosition[1] );

                GlGraphics.setColor(0xffff0000);

                this.loveGauge.draw();
                this.staminaGauge.draw();

                GlGraphics.setColor(0xffffffff);

                GlGraphics.drawString(this.loveValue + "",
                        this.GaugePositions[2][0],
                        this.GaugePositions[2][1] );

                GlGraphics.drawString(this.staminaValue + "",
                        this.GaugePositions[5][0],
                        this.GaugePositions[5][1] );

            } else {

                // In this view a layoutType of 0 draws no skill row at all.
                if (GameConfig.layoutType != 0) {

                    GlGraphics.setColor(0xff9c9494);

                    GlGraphics.drawString(ISFramework.getText("skill"),
                            this.trainingPositions[0][0],
                            this.trainingPositions[0][1] );

                    if (!this.skillDesc.contains("@")) {
                        GlGraphics.drawStringRight(
                                this.skillName,
                                this.trainingPositions[1][2],
                                this.trainingPositions[1][1] );
                    } else {
                        String[] skillArray = this.skillDesc.split("@");
                        int offsetY = GlGraphics.getFontSize() / 2 - 4;
                        if (skillArray.length == 2) {
                            GlGraphics.drawString(
                                    skillArray[0],
                                    this.trainingPositions[1][0],
                                    this.trainingPositions[1][1] - offsetY );

                            GlGraphics.drawString(
                                    skillArray[1],
                                    this.trainingPositions[1][0],
                                    this.trainingPositions[1][1] + offsetY );
                        }
                    }
                }

                GlGraphics.setColor(0xffffffff);

                GlGraphics.drawString(
                        ISFramework.getText("pet_hungry_per"),
                        this.trainingPositions[2][0],
                        this.trainingPositions[2][1] );

                if (this.hungerLevel == 3) {
                    GlGraphics.setColor(0xffff0000);
                }
                if (this.hungerLevel == 0) {
                    GlGraphics.setColor(0xfffefe00);
                }

                GlGraphics.drawStringRight(this.STRING_HUNGRY[this.hungerLevel],
                        this.trainingPositions[3][2],
                        this.trainingPositions[3][1] );

                GlGraphics.setColor(0xffffffff);

                GlGraphics.drawString(ISFramework.getText("supp_love"),
                        this.GaugePositions[0][0],
                        this.GaugePositions[0][1] );

                GlGraphics.drawStringCenter(ISFramework.getText("wild_pet_name"),
                        this.levelPosition[0],
                        this.levelPosition[1] );

                GlGraphics.drawStringCenter(
                        this.petName,
                        this.namePosition[0],
                        this.namePosition[1] );

                GlGraphics.setColor(0xffff0000);

                this.loveGauge.draw();

                GlGraphics.setColor(0xffffffff);

                GlGraphics.drawStringCenter(this.loveValue + "",
                        this.GaugePositions[2][0],
                        this.GaugePositions[2][1] );

            }
        }

        else if (this.currentPage == 1) {
            drawStatsPage();
        }

        // Drawn on both pages and after everything else, so an open dialog covers the page.
        this.menu.draw();
    }

    /**
     * Passes the per-frame update on to the dialog only; the page itself keeps no state here.
     */
    public final void pause() {
        this.menu.update();
    }

    /**
     * An open dialog takes the touch, and the method then returns false even if the dialog used
     * it. In IN_GAME mode touches are ignored. Otherwise the parts touched on the current page's
     * layout are scanned; a press on the page button toggles between pages 0 and 1, consumes that
     * touch and returns true.
     */
    public final boolean handleTouch() {
        boolean retVal = false;

        if (this.menu.isOpen()) {
            this.menu.handleTouch();
        } else if (this.inGame != IslandPetScreen.IN_GAME) {
                int partsCount = NativeUImanager.updateTouchParts(
                        IslandPetScreen.layoutFiles[this.currentPage]);

                // partNames holds pairs of part name and action, so the loop steps by two and
                // partsCount counts entries rather than pairs.
                for (int i = 0; i < partsCount; i += 2) {
                    String partName = NativeUImanager.partNames[i];
                    String action = NativeUImanager.partNames[i + 1];
                    if (action.equals("DOWN")) {
                        if (partName.equals("right_button_hit0")) {

                            ISFramework.consumeTouch(i);

                            if (this.currentPage == 0) {
                                this.currentPage = 1;
                            } else if (this.currentPage == 1) {
                                this.currentPage = 0;
                            }
                            return true;
                        }
                    }
                } // end for

            }
        return retVal;
    }

    /**
     * Deletes both layouts by name and resets the dialog; loadLayout must run again before the
     * next render.
     */
    public final void unload() {
        for (int i = 0; i < IslandPetScreen.layoutFiles.length; i++) {
            NativeUImanager.deleteSsaFile(
                    IslandPetScreen.layoutFiles[i] );
        }
        this.menu.reset();
    }

    /**
     * Fills the IN_MENU view from the current pet. Inside a started pet house with viewMode 1 the
     * pet comes from PetHouseManager, otherwise from PetManager. With no pet, the matching menu is
     * reset and every field keeps its old value. Otherwise stats, texts and gauges are rebuilt,
     * the main profile frame is restored, and the dialog may be opened.
     */
    public final void refreshPet() {
        this.inGame = 0x0;

        Pet currentPet;
        if (GameConfig.viewMode == 1 && PetHouseManager.getInstance().isStarted()) {
            currentPet = PetHouseManager.getInstance().getCurrentPet();
        } else {
            currentPet = PetManager.getInstance().getCurrentPet();
        }

        if (currentPet == null) {
            if(GameConfig.viewMode == 1 && PetHouseManager.getInstance().isStarted()) {
                PetHouseMenu.requestReset();
            }else {
                PetMenu.setNextState(0x0);
                PetManager.getInstance().reset();
            }
        } else {
            // The arrays are stored as the pet returns them; later loops use six entries of each.
            this.baseStats = currentPet.getBaseStats();
            this.bonusStats = currentPet.getBonusStats();
            this.gaugeValues = currentPet.getEffortStats();
            this.petName = currentPet.getName();
            if (currentPet.getSkillName().length() == 0x0) {
                this.skillName = "----";
                this.skillDesc = "----";
            } else {
                this.skillDesc = PetManager.getInstance().getSkillName(
                        currentPet.getSkillId());
                this.skillName = currentPet.getSkillName();
            }

            this.petLevel = currentPet.getLevel();
            this.loveValue = currentPet.getHp();
            this.staminaValue = currentPet.getSavedStamina();
            this.trainingType = currentPet.getMode();
            this.hungerLevel = currentPet.getSpecialty();

            int totalWidth;
            int totalHeight;
            float filledWidth;
            float filledHeight;

            this.loveGauge.setColors(0xffff0000, 0xffff0000, 0xffff0000, 0xffff0000);
            totalWidth = this.loveGauge.getWidth();
            totalHeight = this.loveGauge.getHeight();
            // Love is a share of 1000 of the gauge width: 500 on a 200-wide gauge gives 100.
            filledWidth = totalWidth * ((float) this.loveValue / 1000f);

            this.loveGauge.setSize((int) filledWidth, totalHeight);

            this.staminaGauge.setColors(0xffff0000, 0xffff0000, 0xffff0000, 0xffff0000);
            totalWidth = this.staminaGauge.getWidth();
            totalHeight = this.staminaGauge.getHeight();
            filledWidth = totalWidth * ((float) this.staminaValue / 1000f);

            this.staminaGauge.setSize((int) filledWidth, totalHeight);

            int baseValue;
            float smallGaugeRatio;
            int bigGaugeFillWidth;

            for (int i = 0; i < 6; i++) {

                bigGauges[i].setColors(0xff00bfff, 0xff00bfff, 0xff00bfff, 0xff00bfff);

                bigGaugeFills[i]
                        .setColors(0xffff0000, 0xffff0000, 0xffff0000, 0xffff0000);

                totalWidth = bigGauges[i].getWidth();
                totalHeight = bigGauges[i].getHeight();

                // The base is capped at 155 before scaling by 255. With a 255-wide bar a base of
                // 200 becomes 155 pixels, so up to 100 pixels stay free for the bonus fill.
                int baseForScale = 255;
                int maxDisplayBase = 155;
                int clampedBase = (baseStats[i] > maxDisplayBase) ? maxDisplayBase : baseStats[i];
                filledHeight = IslandPetScreen.scaleByRatio(clampedBase, baseForScale, totalWidth);
                bigGauges[i].setSize((int) filledHeight, totalHeight);

                // The red bonus fill starts at the bar's left edge plus the blue width, so the two
                // quads join end to end.
                int posX = bigGaugePositions[i][0];
                posX += (int) filledHeight;

                bigGaugeFillWidth = bigGaugeFills[i].getWidth();
                int bigGaugeFillHeight = bigGaugeFills[i].getHeight();
                // A negative bonus yields a negative width here, since scaleByRatio keeps the
                // sign.
                filledHeight = IslandPetScreen.scaleByRatio(bonusStats[i], 255, bigGaugeFillWidth);
                bigGaugeFills[i].setPosition(posX, bigGaugePositions[i][1]);
                bigGaugeFills[i].setSize((int) filledHeight, bigGaugeFillHeight);

                smallGaugeRatio = 0x0;
                smallGauges[i].setColors(0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff);
                // A non-negative bonus fills by effort over the threshold value: bonus 25 looks up
                // 120, and effort 60 on a 100-wide gauge gives 50. The result is capped at the
                // gauge width. For a bonus above 100 the lookup is 0. The float division then
                // gives Infinity, which the cap turns into a full bar, or NaN when effort is 0,
                // which casts to width 0.
                if (bonusStats[i] >= 0) {
                    baseValue = lookupLevelValue(bonusStats[i]);
                    filledWidth = smallGauges[i].getWidth();
                    // bigGaugeFillWidth is reused here to hold the small gauge's height for the
                    // setSize below.
                    bigGaugeFillWidth = smallGauges[i].getHeight();
                    smallGaugeRatio = ((float) this.gaugeValues[i] / baseValue) * filledWidth;
                    if (smallGaugeRatio > filledWidth) {
                        smallGaugeRatio = filledWidth;
                    }
                } else if (bonusStats[i] < 0) {
                    baseValue = lookupLevelValue(bonusStats[i]);
                    filledWidth = smallGauges[i].getWidth();
                    bigGaugeFillWidth = smallGauges[i].getHeight();
                    // Both terms are negative here. Bonus -25 gives -120 and effort -30 gives
                    // (-120 + 30) / -120 = 0.75, so 75 on a 100-wide gauge.
                    smallGaugeRatio = ((float) (baseValue - this.gaugeValues[i]) / baseValue)
                            * filledWidth;
                    if (smallGaugeRatio > filledWidth) {
                        smallGaugeRatio = filledWidth;
                    }
                }
                smallGauges[i].setSize((int) smallGaugeRatio, bigGaugeFillWidth);

                // Totals never show below zero: base 10 and bonus -15 give 0.
                this.totalStats[i] = (this.baseStats[i] + this.bonusStats[i]) < 0 ? (short) 0 : (short) (this.baseStats[i] + this.bonusStats[i]);
            }

            // loadReadOnlyPet may have left the profile on the training frame, so the main frame
            // is restored for this view.
            if (GameConfig.layoutType != 0) {
                NativeUImanager.gotoFrame(IslandPetScreen.layoutFiles[0], 3);
            } else {
                NativeUImanager.gotoFrame(IslandPetScreen.layoutFiles[0], 1);
            }

            // The dialog opens with data version 3 only outside the started pet house view, and
            // every refresh reopens it.
            if ((!(GameConfig.viewMode  == 1 && PetHouseManager.getInstance().isStarted())) && NativeConnection.getDataVersion() == 0x3) {

                String[]  rf_strings = { ISFramework.getText("islandmode_is_invit"),
                        ISFramework.getText("cant_pet_breed"),
                        ISFramework.getText("login_edit_mode") };

                this.menu.open(rf_strings,
                        ISFramework.getText("isnalnd_ok"));
            }
        }
    }

    /**
     * Sets up the IN_GAME view from PetManager's current pet. Only name, love and hunger are read,
     * and skillName is forced to "----". The profile moves to the training frame whose rectangles
     * trainingPositions holds. A missing pet resets the pet menu and manager instead.
     */
    public final void loadReadOnlyPet() {
        this.inGame = 0x1;
        Pet currentPet = PetManager.getInstance().getCurrentPet();
        if (currentPet == null) {
            PetMenu.setNextState(0x0);
            PetManager.getInstance().reset();
        } else {

            this.petName = currentPet.getName();
            this.skillName = "----";

            this.loveValue = currentPet.getHp();
            this.hungerLevel = currentPet.getSpecialty();

            int totalWidth;
            int totalHeight;
            float filledWidth;

            this.loveGauge.setColors(0xffff0000, 0xffff0000, 0xffff0000, 0xffff0000);
            totalWidth = this.loveGauge.getWidth();
            totalHeight = this.loveGauge.getHeight();
            // Love is scaled the same way as in refreshPet: a share of 1000 of the gauge's current
            // width.
            filledWidth = totalWidth * ((float) this.loveValue / 1000.0f);

            this.loveGauge.setSize((int) filledWidth, totalHeight);

            if (GameConfig.layoutType != 0) {

                NativeUImanager.gotoFrame(
                        IslandPetScreen.layoutFiles[0], 4 );

            } else {

                NativeUImanager.gotoFrame(
                        IslandPetScreen.layoutFiles[0], 2 );

            }

            // Unlike refreshPet, this view opens the dialog for data version 3 whatever the view
            // mode.
            if (NativeConnection.getDataVersion() == 0x3) {

                String[] rf_strings = { ISFramework.getText("islandmode_is_invit"),
                        ISFramework.getText("cant_pet_breed"),
                        ISFramework.getText("login_edit_mode") };

                this.menu.open(rf_strings,
                        ISFramework.getText("isnalnd_ok"));
            }

        }
    }
}
