/*
 * Runs the pet training screen, where a training is picked for the current pet and sent to the
 * server. It works either for the pet menu (mode 0) or the pet house (mode 1). Call setMode before
 * load, because load reads the mode to choose which manager supplies the pet and which exit to
 * take. After that, a caller drives handleInput, update and draw each frame. The state field moves
 * from 0 (choosing) to 1 (a change was sent and the reply is polled) and to 3 (a closing message
 * whose OK leaves the screen).
 */
package com.galnenia.iruna_alpha.island3;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Menu.MessageDialog;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.effect.LineFrame;

import java.lang.reflect.Array;

public final class PetTrainingScreen {
    /**
     * Index 0 is the layout and is loaded with loadSsaFileB; index 1 is added to the same layout
     * as a bitmap.
     */
    private static final String[] partFiles = {"/ui/parts01.dat", "/ui/parts_icon01.dat"};
    private static final String[] statNames = {"STR", "INT", "VIT", "AGI", "DEX", "CRT"};
    /**
     * Indexed as [mode][training]. Entry 0 is rest in both modes, and entries 1 to 6 are the six
     * trainings that the arrows and draw loops rely on. The strings are resolved once, when the
     * class is first initialised.
     */
    private static final String[][] petTrainingLabels = {{ISFramework.getString("pet_tr_rest"), ISFramework.getString("pet_tr_attack"), ISFramework.getString("pet_tr_medi"), ISFramework.getString("pet_tr_bath"), ISFramework.getString("pet_tr_run"), ISFramework.getString("pet_tr_dance"), ISFramework.getString("pet_tr_play")}, {ISFramework.getString("pet_tr_rest"), ISFramework.getString("pet_house_tr_str"), ISFramework.getString("pet_house_tr_int"), ISFramework.getString("pet_house_tr_vit"), ISFramework.getString("pet_house_tr_agi"), ISFramework.getString("pet_house_tr_dex"), ISFramework.getString("pet_house_tr_crt")}};
    private static final String[][][] petTrainingDetails = {{{ISFramework.getString("island_pet_rest1_dec"), ISFramework.getString("island_pet_rest2_dec"), "", ""}, {ISFramework.getString("island_pet_attac_dec"), "", "", ""}, {ISFramework.getString("island_pet_med_dec"), "", "", ""}, {ISFramework.getString("island_pet_bath_dec"), "", "", ""}, {ISFramework.getString("island_pet_run_dec"), "", "", ""}, {ISFramework.getString("island_pet_dance_dec"), "", "", ""}, {ISFramework.getString("island_pet_playdec"), "", "", ""}}, {{ISFramework.getString("island_pet_rest1_dec"), ISFramework.getString("island_pet_rest2_dec"), "", ""}, {ISFramework.getString("pet_house_tr_str_dec"), "", "", ""}, {ISFramework.getString("pet_house_tr_int_dec"), "", "", ""}, {ISFramework.getString("pet_house_tr_vit_dec"), "", "", ""}, {ISFramework.getString("pet_house_tr_agi_dec"), "", "", ""}, {ISFramework.getString("pet_house_tr_dex_dec"), "", "", ""}, {ISFramework.getString("pet_house_tr_crt_dec"), "", "", ""}}};
    private LineFrame uiPanel;
    /**
     * Seven button rectangles, one per training, filled by load. Entries 0 and 1 of a row give the
     * text position, and the gap between entries 1 and 3 gives the font size.
     */
    private int[][] trainingButtonRects;
    private int[][] infoRects;
    private int[] logRect;
    private int[][] statusRects;
    /**
     * Six rows; row n marks training n+1, because rest has no arrow.
     */
    private int[][] arrowRects;
    private int[] staminaRect;
    /**
     * The training under the cursor, which may differ from savedTraining until the player confirms
     * it.
     */
    private byte selectedTraining;
    /**
     * The training last applied to the pet. It is taken from the pet in load and replaced only
     * when a confirm dialog is answered yes.
     */
    private byte savedTraining;
    private int state;
    private MessageDialog dialog;
    /**
     * Time left to wait for the server's reply. It is compared against zero after the frame delta
     * is subtracted in update.
     */
    private int countdown;
    private int mode = 0;
    private Pet pet = null;

    /**
     * Static, so it needs no loaded screen; it removes the same layout file that load opens.
     */
    public static void deleteTrainingFile() {
        NativeUImanager.deleteSsaFile("/ui/island/island_pet_training.dat");
    }


    private void showTrainingConfirm() {
        // Any real training gets the extra stamina and fall-back-to-rest lines. Rest (0) gets a
        // blank first line, so its single question sits on the second line.
        if (selectedTraining != 0) {
            dialog.showConfirm(new String[]{String.format(ISFramework.getString("island_doyou_training"), petTrainingLabels[mode][selectedTraining]), ISFramework.getString("island_when_endstamina"), ISFramework.getString("island_change_to_rest")}, ISFramework.getString("yes"), ISFramework.getString("no"));
        } else {
            dialog.showConfirm(new String[]{"", String.format(ISFramework.getString("island_doyou_training"), petTrainingLabels[mode][selectedTraining])}, ISFramework.getString("yes"), ISFramework.getString("no"));
        }
    }

    /**
     * The countdown is reset here and each time a change is sent. While state 1 waits on the
     * server, update subtracts each frame's delta from it.
     */
    public final void load() {
        // With a frame delta of 16 each frame, 5000 runs out after 313 polling frames.
        this.countdown = 5000;
        NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, "/ui/island/island_pet_training.dat", partFiles[0], 1.0f);
        NativeUImanager.AddBmpFile(AppConstants.externalDataDir, "/ui/island/island_pet_training.dat", partFiles[1]);
        // Frame 1 is selected before part positions are read, so the rectangles below come from
        // that frame.
        NativeUImanager.gotoFrame("/ui/island/island_pet_training.dat", 1);
        uiPanel = new LineFrame();
        uiPanel.loadLines("/ui/island/island_pet_training.dat", 255, 255, 255, 255);

        // intializing UI
        int[] hDims = new int[]{7, 4};
        this.trainingButtonRects = (int[][]) Array.newInstance(Integer.TYPE, hDims);
        int[] iDims = new int[]{7, 4};
        this.infoRects = (int[][]) Array.newInstance(Integer.TYPE, iDims);
        int[] kDims = new int[]{7, 4};
        this.statusRects = (int[][]) Array.newInstance(Integer.TYPE, kDims);
        this.logRect = new int[4];
        // Part names carry their index as a suffix, so "training_str3" fills row 3.
        for (int idx = 0; idx < 7; idx++) {
            this.trainingButtonRects[idx] = NativeUImanager.getPartsPosition("/ui/island/island_pet_training.dat", "training_str" + idx);
            this.infoRects[idx] = NativeUImanager.getPartsPosition("/ui/island/island_pet_training.dat", "info_str" + idx);
        }
        // the first info slot holds the centered title position
        this.infoRects[0] = NativeUImanager.getPartsPosition("/ui/island/island_pet_training.dat", "info_center0");

        // Only six status rows are read, one per entry of statNames, so row 6 of statusRects keeps
        // its zero-filled allocation.
        for (int idx = 0; idx < 6; idx++) {
            this.statusRects[idx] = NativeUImanager.getPartsPosition("/ui/island/island_pet_training.dat", "status_center" + idx);
        }
        int[] lDims = new int[]{6, 4};
        this.arrowRects = (int[][]) Array.newInstance(Integer.TYPE, lDims);
        for (int idx = 0; idx < 6; idx++) {
            this.arrowRects[idx] = NativeUImanager.getPartsPosition("/ui/island/island_pet_training.dat", "arrow_center" + idx);
        }
        this.logRect = NativeUImanager.getPartsPosition("/ui/island/island_pet_training.dat", "log_center0");
        this.staminaRect = new int[4];
        this.staminaRect = NativeUImanager.getPartsPosition("/ui/island/island_pet_training.dat", "stamina_center");

        if (this.mode == 0) {
            this.pet = PetManager.getInstance().getCurrentPet();
        } else if (this.mode == 1) {
            this.pet = PetHouseManager.getInstance().getCurrentPet();
        }
        // Without a pet, the screen asks its owner to leave and stays unusable: every other method
        // checks pet first, and dialog is never created.
        if (this.pet == null) {
            if (this.mode == 0) {
                PetMenu.setNextState(1);
            } else if (this.mode == 1) {
                PetHouseMenu.requestReset();
            }
        } else {
            // Both values start equal, so a first tap on the current training neither selects
            // anything new nor opens a confirm.
            this.selectedTraining = this.pet.getMode();
            this.savedTraining = this.pet.getMode();
            this.dialog = new MessageDialog();
            MessageDialog messageDialog = this.dialog;
            // Resources are loaded and the dialog closed before any message, so the dialog starts
            // hidden when the pet may train.
            MessageDialog.loadResources();
            this.dialog.close();
            // A pet that is neither tamed nor covered by the player's status flag gets an
            // explanation and state 3, whose OK closes the screen.
            if (this.pet.isTamed() || PlayerAvatar.getInstance().hasStatusFlag()) {
                this.state = 0;
            } else {
                this.dialog.showMessage(new String[]{ISFramework.getString("island_cantcange_training"), ISFramework.getString("island_training_oneday_atone")}, ISFramework.getString("isnalnd_ok"));
                this.state = 3;
            }
        }
    }


    public final void setMode(int mode) {
        // Clamps to 0 or 1, so for example 5 becomes 1 and -2 becomes 0. This keeps the mode a
        // valid first index into both label tables.
        this.mode = Math.min(Math.max(0, mode), 1);
    }

    public final void handleInput() {
        if (pet != null) {
            // An open dialog takes all input, so the training buttons cannot be touched while a
            // confirm or message is up.
            if (dialog.isShowing()) {
                dialog.handleInput();
            } else if (state != 1) {
                int partCount = NativeUImanager.updateTouchParts("/ui/island/island_pet_training.dat");
                // Entries come in name/event pairs, so the loop steps by two and reads the event
                // at i + 1.
                for (int i = 0; i < partCount; i += 2) {
                    if (NativeUImanager.partNames[i + 1].equals("DOWN")) {// when TOUCH_DOWN
                        String buttonName = NativeUImanager.partNames[i];
                        // Each button follows the same rule. A tap on an unselected training
                        // selects it. A tap on the already selected one opens the confirm, but
                        // only if it differs from the saved training. Otherwise the touch is left
                        // unconsumed.
                        if (buttonName.equals("training_hit0")) {
                            if (selectedTraining == 0) {
                                if (selectedTraining != savedTraining) {
                                    ISFramework.consumeTouch(i);
                                    showTrainingConfirm();
                                }
                            } else {
                                ISFramework.consumeTouch(i);
                                selectedTraining = 0;
                            }
                        }
                        if (buttonName.equals("training_hit1")) {
                            if (selectedTraining == 1) {
                                if (selectedTraining != savedTraining) {
                                    ISFramework.consumeTouch(i);
                                    showTrainingConfirm();
                                }
                            } else {
                                ISFramework.consumeTouch(i);
                                selectedTraining = 1;
                            }
                        }
                        if (buttonName.equals("training_hit2")) {
                            if (selectedTraining == 2) {
                                if (selectedTraining != savedTraining) {
                                    ISFramework.consumeTouch(i);
                                    showTrainingConfirm();
                                }
                            } else {
                                ISFramework.consumeTouch(i);
                                selectedTraining = 2;
                            }
                        }
                        if (buttonName.equals("training_hit3")) {
                            if (selectedTraining == 3) {
                                if (selectedTraining != savedTraining) {
                                    ISFramework.consumeTouch(i);
                                    showTrainingConfirm();
                                }
                            } else {
                                ISFramework.consumeTouch(i);
                                selectedTraining = (byte) 3;
                            }
                        }
                        if (buttonName.equals("training_hit4")) {
                            if (selectedTraining == 4) {
                                if (selectedTraining != savedTraining) {
                                    ISFramework.consumeTouch(i);
                                    showTrainingConfirm();
                                }
                            } else {
                                ISFramework.consumeTouch(i);
                                selectedTraining = (byte) 4;
                            }
                        }
                        if (buttonName.equals("training_hit5")) {
                            if (selectedTraining == 5) {
                                if (selectedTraining != savedTraining) {
                                    ISFramework.consumeTouch(i);
                                    showTrainingConfirm();
                                }
                            } else {
                                ISFramework.consumeTouch(i);
                                selectedTraining = (byte) 5;
                            }
                        }
                        if (buttonName.equals("training_hit6")) {
                            if (selectedTraining == 6) {
                                if (selectedTraining != savedTraining) {
                                    ISFramework.consumeTouch(i);
                                    showTrainingConfirm();
                                }
                            } else {
                                ISFramework.consumeTouch(i);
                                selectedTraining = (byte) 6;
                            }
                        }
                    }
                }
            }
        }
    }

    public final void draw() {
        if (pet != null) {
            if (state != 3) {
                NativeUImanager.drawSsaOne("/ui/island/island_pet_training.dat");
                uiPanel.draw();
                // The font height is the vertical span of the first button. For example, entries 1
                // and 3 of 100 and 124 give size 24.
                GlGraphics.setFontSize(trainingButtonRects[0][3] - trainingButtonRects[0][1]);
                GlGraphics.setDrawColor(-6515564);
                // All seven labels are drawn first in the normal colour. The selected one and the
                // saved one are then drawn again over them.
                for (int i = 0; i < 7; i++) {
                    GlGraphics.drawText(petTrainingLabels[mode][i], trainingButtonRects[i][0], trainingButtonRects[i][1]);
                }
                GlGraphics.setDrawColor(-16728065);
                // Rest draws no arrow. For training 4 the arrow uses arrowRects[3].
                if (selectedTraining > 0) {
                    GlGraphics.setFontSize(arrowRects[selectedTraining - 1][3] - arrowRects[selectedTraining - 1][1]);
                    GlGraphics.drawTextCentered("↑", arrowRects[selectedTraining - 1][0], arrowRects[selectedTraining - 1][1]);
                }
                GlGraphics.setFontSize(trainingButtonRects[0][3] - trainingButtonRects[0][1]);
                GlGraphics.setDrawColor(-1);
                // The selected label is redrawn in the highlight colour. If it equals
                // savedTraining, the later redraw at the saved-training step wins.
                GlGraphics.drawText(petTrainingLabels[mode][selectedTraining], trainingButtonRects[selectedTraining][0], trainingButtonRects[selectedTraining][1]);
                GlGraphics.drawTextCentered(petTrainingLabels[mode][selectedTraining], this.infoRects[0][0], this.infoRects[0][1]);
                GlGraphics.drawText(petTrainingDetails[mode][selectedTraining][0], this.infoRects[1][0], this.infoRects[1][1]);
                GlGraphics.drawText(petTrainingDetails[mode][selectedTraining][1], this.infoRects[2][0], this.infoRects[2][1]);
                GlGraphics.drawText(ISFramework.getString("island_pet_effectiveness"), this.infoRects[5][0], this.infoRects[5][1]);
                // The warning colour stays set through the cost label and the cost number, until
                // the colour change after them. A pet with 19 saved stamina shows both in that
                // colour.
                if (pet.getSavedStamina() < 20) {
                    GlGraphics.setDrawColor(-65536);
                }
                GlGraphics.drawText(ISFramework.getString("island_use_stamina"), this.infoRects[6][0], this.infoRects[6][1]);
                // The cost shown is 0 for rest and 20 for any other training, which matches the
                // threshold used for the warning colour.
                if (selectedTraining == 0) {
                    GlGraphics.drawTextCentered("0", this.staminaRect[0], this.staminaRect[1]);
                } else {
                    GlGraphics.drawTextCentered("20", this.staminaRect[0], this.staminaRect[1]);
                }
                GlGraphics.setDrawColor(-16728065);
                GlGraphics.drawText(petTrainingLabels[mode][savedTraining], this.trainingButtonRects[savedTraining][0], this.trainingButtonRects[savedTraining][1]);
                GlGraphics.setDrawColor(-1);
                for (int i = 0; i < statNames.length; i++) {
                    GlGraphics.drawTextCentered(statNames[i], this.statusRects[i][0], this.statusRects[i][1]);
                }
                GlGraphics.drawTextCentered(String.format(ISFramework.getString("island_pet_now_training"), petTrainingLabels[mode][savedTraining]), this.logRect[0], this.logRect[1]);
            }
            // The dialog is drawn even in state 3, where the panel is skipped, so the closing
            // message appears on its own.
            dialog.draw();
        }
    }

    public final void update() {
        if (this.pet != null) {
            if (state == 1) {
                // Island state 0 is a completed request. The pet menu is then left, while the pet
                // house returns to choosing.
                if (NativeConnection.getislandState() == 0) {
                    if (mode == 0) {
                        PetMenu.setNextState(1);
                    } else if (mode == 1) {
                        state = 0;
                    }
                    this.dialog.close();
                } else if (NativeConnection.getislandState() == 1) {
                    countdown = (int) (countdown - FrameClock.getFrameDelta());
                    if (countdown <= 0.0) {
                        this.dialog.close();
                        this.dialog.showMessage(new String[]{"", ISFramework.getString("island_miss_com")}, ISFramework.getString("isnalnd_ok"));
                        // Resetting the island state before entering state 3 means the next
                        // request starts polling from a cleared value.
                        NativeConnection.resetislandState();
                        state = 3;
                    }
                } else if (NativeConnection.getislandState() == 2) {
                    this.dialog.close();
                    this.dialog.showMessage(new String[]{"", ISFramework.getString("island_miss_com")}, ISFramework.getString("isnalnd_ok"));
                    state = 3;
                    NativeConnection.resetislandState();
                }
            } else if (state == 0) {
                // Button 0 is yes. The pet is changed locally before the request is sent, and
                // neither failure branch above restores the old mode.
                if (this.dialog.isAnswered() && this.dialog.getSelectedButton() == 0) {
                    this.savedTraining = this.selectedTraining;
                    this.dialog.close();
                    this.pet.setMode(this.savedTraining);
                    this.pet.setTamed(0);
                    NativeConnection.IslandPetChangeTraining(this.pet.getId(), (char) this.savedTraining);
                    // The countdown is restarted so each request gets its own full wait.
                    this.countdown = 5000;
                    this.state = 1;
                } else if (this.dialog.isAnswered() && this.dialog.getSelectedButton() == 1) {
                    this.dialog.close();
                }
            } else if (state == 3 && this.dialog.isAnswered() && this.dialog.getSelectedButton() == 0) {
                if (mode == 0) {
                    PetMenu.setNextState(1);
                } else if (mode == 1) {
                    PetHouseMenu.requestReset();
                }
                this.dialog.close();
            }
            // The dialog is updated after the state checks, so an answer given this frame is read
            // on the next call.
            this.dialog.update();
        }
    }

    /**
     *
     * @return 0 while a training can be chosen,
     *          1 while waiting for the server's answer,
     *          3 while a closing message is shown
     */
    public final int getState() {
        return state;
    }
}
