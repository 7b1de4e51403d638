/*
 * Shows a pet's training outcome on the island screen in one of three layouts, or falls back to
 * the base message dialog while mode is 0. load must run first: it reads every part position from
 * frames 1 to 3 of the layout pack and then returns the pack to frame 0. applyTraining (mode 2,
 * set only when it produced more than its heading line), buildLines (mode 1) and prepareStats
 * (mode 3) each fill the shared line or value arrays, switch frame and set mode, and draw renders
 * whichever mode is set. handleBack and handleTouch leave a non-zero mode by setting result to 1
 * and mode to 0, while close puts result back to 0.
 */
package com.galnenia.iruna_alpha.island3;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Menu.MessageDialog;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.input.KeyState;

/**
 * Modes: 0 hands drawing and input to the base dialog, 1 lists per-stat change lines, 2 shows one
 * training result with the pet name, and 3 shows a before/after table of the level and six stats.
 */
public final class IslandPetDialog extends MessageDialog {
    private static final String[] petDialogPackPaths = {"/ui/parts01.dat", "/ui/parts_icon01.dat"};
    private static final String PACK_PATH_ISLAND_PET = "/ui/island/island_pet_dialog.dat";
    /**
     * 0 after load, close or applyTraining; resetState sets 1 when the player confirms with back
     * or the OK button. Read through getResult.
     */
    private int result;
    private int mode;
    /**
     * Number of filled entries in lines; only applyTraining and drawResult use it, while
     * buildLines tracks its own index.
     */
    private int lineCount;
    private String[] lines;
    /**
     * Color code per line: 1 blue, 2 red, 3 white.
     */
    private short[] lineTypes;
    private String petName;
    private short upExp;
    private int[] buttonPosition;
    /**
     * Part rectangles read from frame 1; indexes 0 and 1 are the draw point, and index 3 minus
     * index 1 is used as the font size, always taken from row 0.
     */
    private int[][] textPositions;

    private void resetState() {
        this.result = 1;
        this.mode = 0;
    }

    private void drawResult() {
        GlGraphics.setFontSize(this.textPositions[0][3] - this.textPositions[0][1]);
        // Only the first lineCount entries are drawn, so slots filled by earlier calls stay
        // hidden.
        for (int i = 0; i < this.lineCount; i++) {
            if (this.lineTypes[i] == 1) {
                GlGraphics.setDrawColor(COLOR_BLUE);
            }
            if (this.lineTypes[i] == 2) {
                GlGraphics.setDrawColor(COLOR_RED);
            }
            if (this.lineTypes[i] == 3) {
                GlGraphics.setDrawColor(COLOR_WHITE);
            }
            GlGraphics.drawText(this.lines[i], this.textPositions[i][0], this.textPositions[i][1]);
        }
        // White is restored so the name and the OK label do not take the last line's color.
        GlGraphics.setDrawColor(COLOR_WHITE);
        // The name sits at dialog_center0 from frame 2, while the OK label uses the button
        // position read from frame 1.
        GlGraphics.drawTextCentered(this.petName, this.dialogPosition[0], this.dialogPosition[1]);
        GlGraphics.drawTextCentered(ISFramework.getString("isnalnd_ok"), this.buttonPosition[0], this.buttonPosition[1]);
    }

    /**
     * Paired by index: a level up to each limit costs the value at the same index. Both arrays
     * must keep the same length and ascending limits for the first-match search in getStepValue.
     */
    private static final short[] stepLimits = {10, 20, 30, 40, 50, 60, 70, 80, 85, 90, 95, 98, 100};
    private static final short[] stepValues = {50, 80, 120, 170, 230, 300, 380, 470, 570, 680, 800, 930, 1000};

    // Exp needed for one step at the given level; negative levels give negative amounts
    private static short getStepValue(int level) {
        // Picks the first band whose limit reaches the level's magnitude: level 15 falls in the 11
        // to 20 band and gives 80, level -15 gives -80, and level 0 gives 50. Levels above 100 or
        // below -100 match no band and return 0.
        short result = 0;
        if (level >= 0) {
            for (int i = 0; i < stepValues.length; i++) {
                if (stepLimits[i] >= level) {
                    result = stepValues[i];
                    break;
                }
            }
        } else if (level < 0) {
            for (int i = 0; i < stepValues.length; i++) {
                if (-stepLimits[i] <= level) {
                    result = (short) -stepValues[i];
                    break;
                }
            }
        }
        return result;
    }

    private int[] dialogPosition;
    private int[] infoPosition;
    private short[] oldValues;
    private short[] diffValues;
    private short[] newValues;
    private int[][] statusPositions;
    private int[][] upPositions;
    private int[][] paramPositions;
    private int[][] resultPositions;
    private int[][] plusPositions;
    private int[][] equalPositions;
    /**
     * Indexed by the pet's mode value; index 0 belongs to mode 0, which applyTraining rejects
     * before using this array. Like the other name tables, these strings are fetched once when the
     * class initializes.
     */
    private static final String[] trainNames = {ISFramework.getString("pet_tr_rest"), ISFramework.getString("pet_tr_attack"), ISFramework.getString("pet_tr_medi"), ISFramework.getString("pet_tr_bath"), ISFramework.getString("pet_tr_run"), ISFramework.getString("pet_tr_dance"), ISFramework.getString("pet_tr_play")};

    private static final String[] statNames = {ISFramework.getString("island_pet_STR"), ISFramework.getString("island_pet_INT"), ISFramework.getString("island_pet_VIT"), ISFramework.getString("island_pet_AGI"), ISFramework.getString("island_pet_DEX"), ISFramework.getString("island_pet_CRT")};

    /**
     * Index 0 is the level, so a training type from 1 to 6 indexes its stat here directly, while
     * the six-stat arrays use trainType - 1. Mode 3 uses all seven rows.
     */
    private static final String[] statLabels = {ISFramework.getString("island_pet_Lv"), ISFramework.getString("island_pet_STR"), ISFramework.getString("island_pet_INT"), ISFramework.getString("island_pet_VIT"), ISFramework.getString("island_pet_AGI"), ISFramework.getString("island_pet_DEX"), ISFramework.getString("island_pet_CRT")};

    private static final int COLOR_BLUE = 0xFF00BFFF;
    private static final int COLOR_RED = 0xFFFF0000;
    private static final int COLOR_WHITE = 0xFFFFFFFF;

    public final void load() {
        // Base dialog resources and state are reset first so that mode 0 drawing works.
        MessageDialog.loadResources();
        super.reset();
        this.mode = 0;

        // Load the dialog layout and its bitmap parts at 1.0 scale
        NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, PACK_PATH_ISLAND_PET, petDialogPackPaths[0], 1.0f);
        NativeUImanager.AddBmpFile(AppConstants.externalDataDir, PACK_PATH_ISLAND_PET, petDialogPackPaths[1]);
        // Frame 1 holds the result text slots and the OK button; part positions are read from the
        // current frame, so each gotoFrame must come before its reads.
        NativeUImanager.gotoFrame(PACK_PATH_ISLAND_PET, 1);

        // Twelve slots match the most buildLines can write: two lines for each of the six stats.
        final int kResultLines = 12;
        this.textPositions = new int[kResultLines][4];
        this.lineTypes = new short[kResultLines];
        for (int i = 0; i < kResultLines; i++) {
            this.textPositions[i] = NativeUImanager.getPartsPosition(PACK_PATH_ISLAND_PET, "text_str" + i);
        }
        this.lines = new String[kResultLines];
        this.buttonPosition = NativeUImanager.getPartsPosition(PACK_PATH_ISLAND_PET, "button_center0");
        final int RESULT_DISMISSED = 0;
        this.result = RESULT_DISMISSED;

        this.dialogPosition = new int[4];
        NativeUImanager.gotoFrame(PACK_PATH_ISLAND_PET, 2);
        this.dialogPosition = NativeUImanager.getPartsPosition(PACK_PATH_ISLAND_PET, "dialog_center0");

        this.infoPosition = new int[4];
        final int kStatRows = 7;
        this.statusPositions = new int[kStatRows][4];
        this.upPositions = new int[kStatRows][4];
        this.paramPositions = new int[kStatRows][4];
        this.resultPositions = new int[kStatRows][4];
        this.plusPositions = new int[kStatRows][4];
        this.equalPositions = new int[kStatRows][4];

        NativeUImanager.gotoFrame(PACK_PATH_ISLAND_PET, 3);
        this.infoPosition = NativeUImanager.getPartsPosition(PACK_PATH_ISLAND_PET, "info_center");
        // Row 0 is the level and rows 1 to 6 are the six base stats, matching oldValues,
        // diffValues and newValues.
        for (int row = 0; row < kStatRows; row++) {
            this.statusPositions[row] = NativeUImanager.getPartsPosition(PACK_PATH_ISLAND_PET, "status_center" + row);
            this.upPositions[row] = NativeUImanager.getPartsPosition(PACK_PATH_ISLAND_PET, "up_center" + row);
            this.paramPositions[row] = NativeUImanager.getPartsPosition(PACK_PATH_ISLAND_PET, "param_center" + row);
            this.resultPositions[row] = NativeUImanager.getPartsPosition(PACK_PATH_ISLAND_PET, "result_center" + row);
            this.plusPositions[row] = NativeUImanager.getPartsPosition(PACK_PATH_ISLAND_PET, "plus_center" + row);
            this.equalPositions[row] = NativeUImanager.getPartsPosition(PACK_PATH_ISLAND_PET, "equal_center" + row);
        }

        this.oldValues = new short[kStatRows];
        this.diffValues = new short[kStatRows];
        this.newValues = new short[kStatRows];

        // The pack stays on frame 0 until a mode-setting method picks a frame.
        NativeUImanager.gotoFrame(PACK_PATH_ISLAND_PET, 0);
    }

    /**
     * Fills the mode 3 table from the pet's current values and the values produced by
     * calcSavedStats. On the island house path, a missing current pet makes it return after mode
     * and frame were already switched, so the arrays from the previous call are drawn.
     */
    public final void prepareStats(int petId) {
        this.mode = 3;
        NativeUImanager.gotoFrame(PACK_PATH_ISLAND_PET, 3);

        Pet pet;
        if (GameConfig.islandMode == 1 && PetHouseManager.getInstance().isStarted()) {
            pet = PetHouseManager.getInstance().getCurrentPet();
            if (pet == null) {
                return;
            }
        } else if (petId > 0) {
            pet = PetManager.getInstance().findPet(petId);
        } else {
            pet = PetManager.getInstance().getCurrentPet();
        }

        // Must run before the getSaved reads below.
        pet.calcSavedStats();

        this.oldValues[0] = pet.getLevel();
        for (int i = 0; i < 6; i++) {
            this.oldValues[i + 1] = pet.getBaseStat(i);
        }

        this.newValues[0] = pet.getSavedLevel();
        for (int i = 0; i < 6; i++) {
            this.newValues[i + 1] = pet.getSavedBaseStat(i);
        }

        // Example: level 12 saved as 13 gives a diff of 1, which draw uses to pick the up-status
        // header.
        for (int i = 0; i < 7; i++) {
            this.diffValues[i] = (short) (this.newValues[i] - this.oldValues[i]);
        }
    }

    /**
     * Builds the mode 2 result for one training step of stat trainType - 1: a heading, red lines
     * for love and stamina losses and a blue exp line. It then spends exp on that stat's bonus
     * level and stores the leftover as saved effort. love is subtracted from HP, and a non-zero
     * flag becomes the new saved stamina and ends training by setting the pet's mode to 0.
     */
    public final void applyTraining(int petId, short stamina, short love, short exp, short flag) {
        Pet pet = PetManager.getInstance().findPet(petId);
        if (pet == null) {
            return;
        }
        // The pet's mode selects the training; 0 means none, so nothing is shown or saved.
        byte trainType = pet.getMode();
        if (trainType == 0) {
            return;
        }

        this.lineCount = 0;
        this.result = 0;
        this.petName = pet.getName();

        this.lineTypes[this.lineCount] = 3;
        this.lines[this.lineCount] = trainNames[trainType] + ISFramework.getString("island_pet_do");
        this.lineCount++;

        if (love != 0) {
            this.lineTypes[this.lineCount] = 2;
            this.lines[this.lineCount] = String.format(ISFramework.getString("island_pet_downlove"), love);
            this.lineCount++;
        }
        if (stamina != 0) {
            this.lineTypes[this.lineCount] = 2;
            this.lines[this.lineCount] = String.format(ISFramework.getString("island_pet_downstamina"), stamina);
            this.lineCount++;
        }
        if (exp != 0) {
            this.lineTypes[this.lineCount] = 1;
            this.upExp = exp;
            this.lines[this.lineCount] = statLabels[trainType] + String.format(ISFramework.getString("island_pet_upexp_two"), this.upExp);
            this.lineCount++;
        }

        // levelAfter is the bonus level being raised and remainingExp is the exp already banked
        // toward its next step; levelDelta holds the level the current pass starts from.
        short levelAfter = pet.getBonusStat(trainType - 1);
        short remainingExp = pet.getEffortStat(trainType - 1);
        short levelDelta = levelAfter;
        boolean levelCapped = false;

        // Each pass buys at most one level. Example from level 5 with 30 banked and 100 exp: the
        // step of 50 needs 20, leaving 80 at level 6; the next 50 leaves 30 at level 7; 30 is
        // below 50, so 30 is banked and the loop ends.
        while (levelDelta < 100 && pet.getLevel() < 100) {
            int expToNext;
            if (levelDelta > 0) {
                if (levelDelta < 100 && pet.getLevel() < 100) {
                    short statStep = getStepValue(levelDelta);
                    expToNext = statStep - remainingExp;
                    if ((exp - expToNext) >= 0 && !levelCapped) {
                        remainingExp = 0;
                        levelAfter++;
                        exp = (short) (exp - expToNext);
                    } else {
                        remainingExp = (short) (remainingExp + exp);
                        break;
                    }
                } else {
                    remainingExp = (short) (remainingExp + exp);
                    break;
                }
            } else if (levelDelta < 0) {
                // Below zero, remainingExp is negative and its negation is what must be paid to
                // climb. After climbing, remainingExp becomes the new level's negative step cost;
                // on reaching 0 it is set to -getStepValue(0), which is -50.
                expToNext = 0 - remainingExp;
                if ((exp - expToNext) >= 0 && !levelCapped) {
                    levelAfter++;
                    remainingExp = getStepValue(levelAfter);
                    if (levelAfter == 0) {
                        remainingExp = (short) (-getStepValue(levelAfter));
                    }
                    exp = (short) (exp - expToNext);
                } else {
                    remainingExp = (short) (getStepValue(levelDelta) + exp);
                    break;
                }
            } else if (remainingExp >= 0) {
                // At level 0 with a non-negative bank this works like the positive case. The
                // difference is that a capped pass with enough exp banks the full step, and a pass
                // without enough exp banks only the new exp.
                short statStep = getStepValue(levelDelta);
                expToNext = statStep - remainingExp;
                if ((exp - expToNext) >= 0 && !levelCapped) {
                    remainingExp = 0;
                    levelAfter++;
                    exp = (short) (exp - expToNext);
                } else {
                    if ((exp - expToNext) >= 0 && levelCapped) {
                        remainingExp = statStep;
                        break;
                    }
                    remainingExp = exp;
                    break;
                }
            } else {
                // Level 0 with a negative bank first pays that bank off without changing the
                // level. The loop then continues on the non-negative branch with the exp that is
                // left.
                expToNext = 0 - remainingExp;
                if ((exp - expToNext) >= 0) {
                    remainingExp = 0;
                    exp = (short) (exp - expToNext);
                } else {
                    remainingExp = (short) ((short) (-getStepValue(levelDelta)) + exp);
                    break;
                }
            }

            // Once calcBonusLevelWith reports 100 or more for the new level, later passes no
            // longer raise the level.
            levelDelta = levelAfter;
            if (pet.calcBonusLevelWith(trainType - 1, levelDelta) >= 100) {
                levelCapped = true;
            }
        }

        // Saved even when no level was gained, so banked exp carries over.
        pet.setSavedEffortStat(remainingExp, (short) (trainType - 1));

        if (flag != 0) {
            pet.setSavedStamina(flag);
            pet.setSavedHp((short) (pet.getHp() - love));
            pet.setMode((byte) 0);
        } else {
            pet.setSavedHp((short) (pet.getHp() - love));
            pet.setSavedStamina((short) (pet.getSavedStamina() - stamina));
        }

        // Only a real increase is written and reported; this path adds at most five lines, within
        // the twelve slots.
        if (pet.getBonusStats()[trainType - 1] < levelAfter) {
            pet.setBonusStatValue(levelAfter, (short) (trainType - 1));
            this.lineTypes[this.lineCount] = 1;
            this.lines[this.lineCount] = statLabels[trainType] + String.format(ISFramework.getString("island_pet_upbonus_to"), levelAfter);
            this.lineCount++;
        }

        // With only the heading line nothing changed, so mode and frame are left as they were.
        if (this.lineCount > 1) {
            this.mode = 2;
            NativeUImanager.gotoFrame(PACK_PATH_ISLAND_PET, 2);
        }
    }

    /**
     * Returns to the base dialog with result 0 and the pack back on frame 0.
     */
    public final void close() {
        super.reset();
        this.mode = 0;
        this.result = 0;
        NativeUImanager.gotoFrame(PACK_PATH_ISLAND_PET, 0);
    }

    /**
     * Mode 3 falls through the switch to the table drawing after it; unknown modes draw nothing.
     */
    public final void draw() {
        switch (this.mode) {
            default:
                return;
            case 0:
                super.draw();

                return;

            case 1:
                NativeUImanager.drawSsaOne(PACK_PATH_ISLAND_PET);
                GlGraphics.setFontSize(this.textPositions[0][3] - this.textPositions[0][1]);
                // All twelve slots are drawn, however many buildLines filled; type 3 lines have no
                // case here and keep the last color set.
                short linesPerPage = 12;
                for (int j = 0; j < linesPerPage; j++) {
                    if (this.lineTypes[j] == 1) {
                        GlGraphics.setDrawColor(COLOR_BLUE);
                    }
                    if (this.lineTypes[j] == 2) {
                        GlGraphics.setDrawColor(COLOR_RED);
                    }

                    GlGraphics.drawText(this.lines[j], this.textPositions[j][0], this.textPositions[j][1]);
                }
                GlGraphics.setDrawColor(COLOR_WHITE);
                GlGraphics.drawTextCentered(ISFramework.getString("isnalnd_ok"), this.buttonPosition[0], this.buttonPosition[1]);

                return;

            case 2:
                NativeUImanager.drawSsaOne(PACK_PATH_ISLAND_PET);
                drawResult();

                return;

            case 3:
        }
        // The text size reuses frame 1's first text slot even though the table comes from frame 3.
        NativeUImanager.drawSsaOne(PACK_PATH_ISLAND_PET);
        GlGraphics.setFontSize(this.textPositions[0][3] - this.textPositions[0][1]);
        GlGraphics.setDrawColor(COLOR_WHITE);
        // The header appears only when the level changed; an equal level shows none.
        if (this.diffValues[0] > 0) {
            GlGraphics.drawTextCentered(ISFramework.getString("island_pet_up_status"), this.infoPosition[0], this.infoPosition[1]);
        } else if (this.diffValues[0] < 0) {
            GlGraphics.drawTextCentered(ISFramework.getString("island_pet_down_status"), this.infoPosition[0], this.infoPosition[1]);
        }

        for (int row = 0; row < 7; row++) {
            GlGraphics.drawTextCentered(statLabels[row], this.statusPositions[row][0], this.statusPositions[row][1]);
            GlGraphics.drawTextCentered(this.oldValues[row] + "", this.paramPositions[row][0], this.paramPositions[row][1]);
            GlGraphics.drawTextCentered("+", this.plusPositions[row][0], this.plusPositions[row][1]);
            GlGraphics.drawTextCentered("=", this.equalPositions[row][0], this.equalPositions[row][1]);
        }

        GlGraphics.drawTextCentered(ISFramework.getString("isnalnd_ok"), this.buttonPosition[0], this.buttonPosition[1]);

        // Differences and new values are drawn in two color passes after the white labels, so each
        // color is set only once.
        GlGraphics.setDrawColor(COLOR_RED);
        for (int row = 0; row < 7; row++) {
            GlGraphics.drawTextCentered(this.diffValues[row] + "", this.upPositions[row][0], this.upPositions[row][1]);
        }
        GlGraphics.setDrawColor(COLOR_BLUE);
        for (int row = 0; row < 7; row++) {
            GlGraphics.drawTextCentered(this.newValues[row] + "", this.resultPositions[row][0], this.resultPositions[row][1]);
        }
    }

    /**
     * In mode 0 the base dialog handles input; otherwise any triggered key closes the view with
     * result 1, and the trigger is cleared so it is consumed here.
     */
    public final void handleBack() {
        if (this.mode == 0) {
            super.update();
        } else if (KeyState.isTriggered()) {
            KeyState.clearTriggered();
            resetState();
        }
    }

    public final void handleTouch() {
        if (this.mode == 0) {
            super.handleInput();
            return;
        }
        // updateTouchParts returns the number of entries in partNames, stored as name and state
        // pairs, hence the step of 2.
        int count = NativeUImanager.updateTouchParts(PACK_PATH_ISLAND_PET);
        for (int i = 0; i < count; i += 2) {
            String button = NativeUImanager.partNames[i];
            if (NativeUImanager.partNames[i + 1].equals("DOWN")
                    && button.equals("button_hit0")) {

                // Passes the pair's index to onButtonPressed, then closes with result 1.
                ISFramework.onButtonPressed(i);
                resetState();
            }
        }
    }

    /**
     * Any non-zero mode blocks; mode 0 blocks only while the base dialog is open.
     */
    public final boolean isBlocking() {
        return this.mode == 0 ? isOpen() : true;
    }

    /**
     * Fills the mode 1 lines for each of the six stats. Each stat gets the exp gained or lost when
     * its bonus level is unchanged, or else the exp implied by the level change followed by a line
     * naming the new bonus level.
     */
    public final void buildLines() {
        this.mode = 1;
        NativeUImanager.gotoFrame(PACK_PATH_ISLAND_PET, 1);

        Pet pet;
        if (GameConfig.islandMode == 1 && PetHouseManager.getInstance().isStarted()) {
            pet = PetHouseManager.getInstance().getCurrentPet();
        } else {
            pet = PetManager.getInstance().getCurrentPet();
        }
        if (pet != null) {
            short gainAmount;
            short savedBonus;
            short iter;
            int idx = 0;
            for (int i = 0; i < 6; i++) {
                short diff = pet.getBonusDiff(i);
                short effortDiff;
                // Unchanged bonus level: the raw effort difference is shown, with negative values
                // printed as a positive amount on a red line.
                if (diff == 0) {
                    effortDiff = pet.getEffortDiff(i);
                    if (effortDiff > 0) {
                        this.lineTypes[idx] = 1;
                        this.lines[idx++] = statNames[i] + String.format(ISFramework.getString("island_pet_upexp"), effortDiff);
                    } else if (effortDiff < 0) {
                        this.lineTypes[idx] = 2;
                        this.lines[idx++] = statNames[i] + String.format(ISFramework.getString("island_pet_downexp"), -effortDiff);
                    }
                } else {
                    if (diff > 0) {
                        // effortDiff is reused here for the current bonus level. Step costs are
                        // summed from it up to the level below savedBonus, then saved effort is
                        // added and current effort subtracted. Example: bonus 3 to 5 with effort
                        // 20 and saved effort 10 gives 50 + 50 + 10 - 20 = 90.
                        effortDiff = pet.getBonusStat(i);
                        savedBonus = pet.getSavedBonusStat(i);
                        short currentEffort = pet.getEffortStat(i);
                        if (effortDiff >= 0) {
                            gainAmount = 0;
                            iter = effortDiff;
                            // The do-while sums at least one step and stops only when iter equals
                            // savedBonus exactly.
                            do {
                                gainAmount += getStepValue(iter);
                                iter = (short) (iter + 1);
                            } while (iter != savedBonus);
                            gainAmount = (short) ((short) (gainAmount + pet.getSavedEffortStat(i)) - currentEffort);
                        } else if (effortDiff < 0) {
                            gainAmount = 0;
                            iter = effortDiff;
                            do {
                                gainAmount += getStepValue(iter);
                                iter = (short) (iter + 1);
                            } while (iter != savedBonus);
                            gainAmount = (short) -((short) ((short) (gainAmount - pet.getSavedEffortStat(i)) + currentEffort));
                        } else {
                            gainAmount = 0;
                        }
                        this.lineTypes[idx] = 1;
                        this.lines[idx++] = statNames[i] + String.format(ISFramework.getString("island_pet_upexp"), gainAmount);
                    } else if (diff < 0) {
                        // Decrease: steps are summed downward from the current bonus level to the
                        // level just above savedBonus, then current effort is added and saved
                        // effort subtracted; the result goes on a red line.
                        effortDiff = pet.getBonusStats()[i];
                        savedBonus = pet.getSavedBonusStat(i);
                        short currentEffort = pet.getEffortStat(i);
                        if (effortDiff >= 0) {
                            gainAmount = 0;
                            iter = effortDiff;
                            do {
                                gainAmount += getStepValue(iter);
                                iter = (short) (iter - 1);
                            } while (iter != savedBonus);
                            gainAmount = (short) ((short) (gainAmount - pet.getSavedEffortStat(i)) + currentEffort);
                        } else if (effortDiff < 0) {
                            gainAmount = 0;
                            iter = effortDiff;
                            do {
                                gainAmount += getStepValue(iter);
                                iter = (short) (iter - 1);
                            } while (iter != savedBonus);
                            gainAmount = (short) -((short) ((short) (gainAmount + pet.getSavedEffortStat(i)) - currentEffort));
                        } else {
                            gainAmount = 0;
                        }
                        this.lineTypes[idx] = 2;
                        this.lines[idx++] = statNames[i] + String.format(ISFramework.getString("island_pet_downexp"), gainAmount);
                    }
                }

                // A second line per stat, so each stat adds at most two lines and the six stats
                // fill at most the twelve slots.
                diff = pet.getBonusDiff(i);
                if (diff != 0) {
                    savedBonus = pet.getSavedBonusStat(i);
                    if (diff > 0) {
                        this.lineTypes[idx] = 1;
                        this.lines[idx++] = statNames[i] + String.format(ISFramework.getString("island_pet_upbonus"), savedBonus);
                    } else if (diff < 0) {
                        this.lineTypes[idx] = 2;
                        this.lines[idx++] = statNames[i] + String.format(ISFramework.getString("island_pet_downbonus"), savedBonus);
                    }
                }
            }
        }
    }

    /**
     * 0 while open or after close, 1 after the player confirmed.
     */
    public final int getResult() {
        return this.result;
    }

    public final boolean isActive() {
        return this.mode != 0;
    }
}
