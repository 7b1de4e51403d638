/*
 * Runs the island screen where the player picks a partner pet to synthesize with the current pet.
 * initialize loads the layout, fills six slots from the pet manager's eligible pets, and reads
 * part positions. It then opens a blocking message if points or the current pet's level are too
 * low. handleInput, update and draw all use fields that initialize sets, so it must run first. A
 * tap on a slot changes the selection, which loadSelectedPet turns into cached stat values for
 * draw; a second tap on that slot either warns about level or hands the pair to the pet manager.
 * The shared state field decides whether the main screen is drawn and what a dialog's OK button
 * does.
 */
package com.galnenia.iruna_alpha.island3;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Menu.MessageDialog;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.effect.ColorQuad;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.island.IslandStore;
import com.galnenia.iruna_alpha.island2.IslandDetail;
import com.galnenia.iruna_alpha.skill.PetStatusData;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the slot lists, the part positions read from the layout, and the stats of the selected
 * pet, all rebuilt by initialize.
 */
public final class IslandPetSynthesis {

    /** UI 部件文件列表 */
    private static final String[] partFiles = {
        "/ui/parts01.dat", "/ui/parts_icon01.dat"
    };

    /** 状态标签文本列表 */
    private static final String[] petStatusLabels = {
        ISFramework.getString("island_pet_Lv"),
        ISFramework.getString("island_pet_status_love"),
        ISFramework.getString("island_pet_status_stamina"),
        ISFramework.getString("island_pet_STR"),
        ISFramework.getString("island_pet_INT"),
        ISFramework.getString("island_pet_VIT"),
        ISFramework.getString("island_pet_AGI"),
        ISFramework.getString("island_pet_DEX"),
        ISFramework.getString("island_pet_CRT")
    };

    /**
     * 0 shows the selection screen, 1 is set once a pair is confirmed, 2 is a blocking error whose
     * OK leaves to the pet menu, and 3 is a partner-level warning whose OK returns to 0; draw
     * renders the screen only in state 0.
     */
    private int state;
    /**
     * Translucent highlight quad moved onto the selected slot's hit rectangle.
     */
    private ColorQuad petView;
    private MessageDialog dialog;
    /**
     * petNames, petIds and petLevels are parallel arrays of six slots; an empty slot has name ""
     * and id -1.
     */
    private String[] petNames;
    private int[] petIds;
    private int[] petLevels;
    private int selectedIndex;
    /**
     * Slot index of the player's current pet, or -1 when it did not get a slot; a partner can be
     * confirmed only when this is not -1.
     */
    private int ownIndex;
    /**
     * Refreshed from the player avatar on every update so the drawn count stays current.
     */
    private int islandPoint;
    private int requiredPoint;
    private int fee;
    /**
     * Each row is replaced by the array the UI manager returns for a named part; indices 0 and 1
     * are used as the draw origin, and 2 and 3 as the far corner.
     */
    private int[][] namePositions;
    private int[][] levelPositions;
    private int[][] hitRects;
    private int[][] statusLabelPositions;
    private int[][] statusPointPositions;
    private int[] nameCenterPosition;
    private int[][] pointLabelPositions;
    private int[][] numPositions;
    private int[] titleCenterPosition;

    /**
     * Cached display values for the selected pet, filled by loadSelectedPet and drawn in label
     * order.
     */
    private int love;
    private String petName;
    private int stamina;
    private int condition;
    private int str;
    private int intStat;
    private int vit;
    private int agi;
    private int dex;
    private int crt;

    public IslandPetSynthesis() {
    }

    /**
     * Deletes the layout file that initialize loads, so it pairs with initialize.
     */
    public static void releaseResources() {
        NativeUImanager.deleteSsaFile("/ui/island/island_pet_union.dat");
    }

    /**
     * Rebuilds the cached stats for the slot at selectedIndex. If the pet manager finds no pet for
     * that id, only requiredPoint is set and the stat fields keep whatever they held before.
     */
    private void loadSelectedPet() {
        int petId = petIds[selectedIndex];
        Pet pet = PetManager.getInstance().findPet(petId);
        if (pet == null) {
            requiredPoint = 100;
            return;
        }

        // love receives the pet's level, stamina its HP and condition its saved stamina, matching
        // the first three status labels.
        love = PetManager.getInstance().findPet(petId).getLevel();
        petName = petNames[selectedIndex];
        stamina = PetManager.getInstance().findPet(petId).getHp();
        condition = PetManager.getInstance().findPet(petId).getSavedStamina();

        // Bonus indices map as 0 STR, 1 INT, 2 VIT, 3 AGI, 4 DEX, 5 CRT; DEX and AGI are read out
        // of index order.
        short strBonus = pet.getBonusStat(0);
        short intBonus = pet.getBonusStat(1);
        short vitBonus = pet.getBonusStat(2);
        short dexBonus = pet.getBonusStat(4);
        short agiBonus = pet.getBonusStat(3);
        short crtBonus = pet.getBonusStat(5);

        short level = pet.getLevel();
        short monsterId = pet.getMonsterId();
        short baseValue = pet.getBaseValue();

        // Base stat values come from the monster entry for this pet's monster id, then are scaled
        // by the pet's level and base value.
        PetStatusData islandPetStatus = NativeConnection.getIslandMonsterInfo(monsterId);

        short strValue = Pet.calcStat(islandPetStatus.strBase, level, baseValue);
        short intValue = Pet.calcStat(islandPetStatus.intBase, level, baseValue);
        short vitValue = Pet.calcStat(islandPetStatus.vitBase, level, baseValue);
        short dexValue = Pet.calcStat(islandPetStatus.dexBase, level, baseValue);
        short agiValue = Pet.calcStat(islandPetStatus.agiBase, level, baseValue);
        short crtValue = Pet.calcStat(islandPetStatus.crtBase, level, baseValue);

        // The sum is computed in int, so the negative test sees the real total; a negative total
        // shows as 0, otherwise it is narrowed back to short. Example: base 12 with bonus -15
        // gives -3 and shows 0, while base 40 with bonus 5 shows 45.
        str = strValue + strBonus < 0 ? 0 : (short) (strValue + strBonus);
        intStat = intValue + intBonus < 0 ? 0 : (short) (intValue + intBonus);
        vit = vitValue + vitBonus < 0 ? 0 : (short) (vitValue + vitBonus);
        dex = dexValue + dexBonus < 0 ? 0 : (short) (dexValue + dexBonus);
        agi = agiValue + agiBonus < 0 ? 0 : (short) (agiValue + agiBonus);
        crt = crtValue + crtBonus < 0 ? 0 : (short) (crtValue + crtBonus);
        requiredPoint = 100;
    }

    /**
     * Loads the layout and its bitmap, jumps to frame 1, then builds the slot lists, reads every
     * part position and checks entry conditions.
     */
    public final void initialize() {
        NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, "/ui/island/island_pet_union.dat", partFiles[0], 1.0f);
        NativeUImanager.AddBmpFile(AppConstants.externalDataDir, "/ui/island/island_pet_union.dat", partFiles[1]);
        NativeUImanager.gotoFrame("/ui/island/island_pet_union.dat", 1);

        // Slot order follows the HashMap iteration order, which is not the order pets were added.
        HashMap<Integer, Pet> petMap = PetManager.getInstance().getPetMap();
        selectedIndex = -1;
        ownIndex = -1;
        petNames = new String[6];
        petIds = new int[6];
        petLevels = new int[6];

        int idx = 0;
        for (Map.Entry<Integer, Pet> entry : petMap.entrySet()) {
            Pet pet = entry.getValue();
            // Only pets whose name mode is 0 and whose lowest status flag bit is set get a slot.
            if (pet.getNameMode() == 0 && (pet.getStatusFlags() & 1) != 0) {
                petNames[idx] = pet.getName();
                petIds[idx] = pet.getId();
                petLevels[idx] = pet.getLevel();

                if (pet.getId() == PetManager.getInstance().getCurrentPet().getId()) {
                    ownIndex = idx;
                }

                // When the sixth slot is filled and the current pet has not yet been seen, idx
                // drops back to 5 so later eligible pets overwrite slot 5 until the current pet
                // lands there. If it never does, idx ends at 5 and the fill loop below blanks slot
                // 5.
                if (++idx >= 6) {
                    if (ownIndex == -1) {
                        // keep looking for the current pet, reusing the last slot
                        idx--;
                        continue;
                    }
                    break;
                }
            }
        }

        // Slots after the last filled one get an empty name and id -1; petLevels stays 0 from
        // array creation.
        for (int i = idx; i < 6; i++) {
            petNames[i] = "";
            petIds[i] = -1;
        }

        namePositions = new int[6][4];
        levelPositions = new int[6][4];
        hitRects = new int[6][4];
        statusLabelPositions = new int[9][4];
        statusPointPositions = new int[9][4];

        for (int i = 0; i < 6; i++) {
            namePositions[i] = NativeUImanager.getPartsPosition("/ui/island/island_pet_union.dat", "pet_name_str" + i);
            levelPositions[i] = NativeUImanager.getPartsPosition("/ui/island/island_pet_union.dat", "pet_lv_str" + i);
            hitRects[i] = NativeUImanager.getPartsPosition("/ui/island/island_pet_union.dat", "pet_hit" + i);
        }

        // Nine label and value rows, one for each entry of petStatusLabels.
        for (int i = 0; i < 9; i++) {
            statusLabelPositions[i] = NativeUImanager.getPartsPosition("/ui/island/island_pet_union.dat", "status_str" + i);
            statusPointPositions[i] = NativeUImanager.getPartsPosition("/ui/island/island_pet_union.dat", "status_point_str" + i);
        }

        nameCenterPosition = new int[4];
        nameCenterPosition = NativeUImanager.getPartsPosition("/ui/island/island_pet_union.dat", "name_center");

        pointLabelPositions = new int[2][4];
        numPositions = new int[2][4];

        for (int i = 0; i < 2; i++) {
            pointLabelPositions[i] = NativeUImanager.getPartsPosition("/ui/island/island_pet_union.dat", "point_str" + i);
            numPositions[i] = NativeUImanager.getPartsPosition("/ui/island/island_pet_union.dat", "num_str" + i);
        }

        titleCenterPosition = new int[4];
        titleCenterPosition = NativeUImanager.getPartsPosition("/ui/island/island_pet_union.dat", "title_center0");

        NativeUImanager.gotoFrame("/ui/island/island_pet_union.dat", 1);

        fee = 5000;

        petView = new ColorQuad(0, 0, 0, 0);
        petView.setColorTopLeft(100, 200, 200, 200);
        petView.setColorTopRight(70, 200, 200, 200);
        petView.setColorBottomRight(100, 200, 200, 200);
        petView.setColorBottomLeft(70, 200, 200, 200);
        // The highlight starts on the current pet's slot, or on slot 0 when it is not listed.
        petView.setPosition(hitRects[ownIndex == -1 ? 0 : ownIndex][0], hitRects[ownIndex == -1 ? 0 : ownIndex][1]);

        // The highlight is sized from slot 0's hit rectangle, so all slots are drawn with that
        // same size.
        int width = hitRects[0][2] - hitRects[0][0];
        int height = hitRects[0][3] - hitRects[0][1];
        petView.setSize(width, height);

        // Selection starts where the highlight was placed, so the details shown match the
        // highlighted slot.
        selectedIndex = ownIndex == -1 ? 0 : ownIndex;
        loadSelectedPet();

        state = 0;
        dialog = new MessageDialog();
        MessageDialog.loadResources();
        dialog.clear();

        // Points below 100, the same figure loadSelectedPet stores as requiredPoint, take priority
        // over the level check; in either case state 2 hides the screen and shows only the
        // message.
        islandPoint = PlayerAvatar.getInstance().getSpTimer();
        if (islandPoint < 100) {
            state = 2;
            dialog.clear();
            String[] messages = {"", ISFramework.getString("not_enough_point100")};
            dialog.open(messages, ISFramework.getString("ok"));
        } else if (PetManager.getInstance().getCurrentPet().getLevel() < 10) {
            state = 2;
            dialog.clear();
            String[] messages = {"", ISFramework.getString("cant_shnthesize_level")};
            dialog.open(messages, ISFramework.getString("ok"));
        }

        NativeUImanager.gotoFrame("/ui/island/island_pet_union.dat", 1);
    }

    /**
     * Dialog results are acted on only when button 0 is decided.
     */
    public final void update() {
        dialog.update();
        islandPoint = PlayerAvatar.getInstance().getSpTimer();

        if (dialog.isDecided() && dialog.getSelectedButton() == 0) {
            // State 2 returns to the pet main menu with camera mode 3, while state 3 only clears
            // the warning so the selection screen is drawn again.
            if (state == 2) {
                PetMenu.showMainMenu();
                PetMenu.setNextState(1);
                IslandStore.getStore().setCameraMode(3, 0);
            } else if (state == 3) {
                state = 0;
            }
        }
    }

    /**
     * An open dialog takes all input; otherwise slot touches are read from the layout.
     */
    public final void handleInput() {
        if (dialog.isOpen()) {
            dialog.handleInput();
        } else {
            int touchCount = NativeUImanager.updateTouchParts("/ui/island/island_pet_union.dat");

            // partNames holds pairs of part name and event type, so the loop steps by two and
            // reads the event at i + 1.
            for (int i = 0; i < touchCount; i += 2) {
                String eventName = NativeUImanager.partNames[i];
                if (NativeUImanager.partNames[i + 1].equals("DOWN")) {
                    for (int j = 0; j < 6; j++) {
                        if (eventName.equals("pet_hit" + j)) {
                            // Clears the touch event at this index once it matches a slot's hit
                            // area.
                            ISFramework.clearTouchEvent(i);
                            // The first tap on a slot selects it. A second tap on the already
                            // selected slot confirms it as partner, but only when the current pet
                            // is listed and the slot is neither the current pet nor empty.
                            if (selectedIndex != j) {
                                selectedIndex = j;
                                loadSelectedPet();
                                petView.setPosition(hitRects[selectedIndex][0], hitRects[selectedIndex][1]);
                            } else if (ownIndex != -1 && ownIndex != selectedIndex && petIds[selectedIndex] != -1) {
                                // The partner must also be at least level 10; otherwise state 3
                                // shows a message naming the partner.
                                int level = PetManager.getInstance().findPet(petIds[selectedIndex]).getLevel();
                                if (level < 10) {
                                    state = 3;
                                    String petName = petNames[selectedIndex];
                                    String message = String.format(ISFramework.getString("cant_shnthesize_level_Partner"), petName);
                                    dialog.clear();
                                    String[] messages = {"", message};
                                    dialog.open(messages, ISFramework.getString("ok"));
                                } else {
                                    ISFramework.clearTouchEvent(i);
                                    // Switches the camera, queues the pet manager's next state,
                                    // stores the current pet and partner ids as the synthesis
                                    // pair, and moves this screen to state 1 so it stops drawing.
                                    IslandStore.getStore().setCameraMode(9, 0);
                                    PetManager.getInstance().setNextState(5);
                                    int ownPetId = petIds[ownIndex];
                                    int selectedPetId = petIds[selectedIndex];
                                    PetManager.getInstance().setSynthPair(ownPetId, selectedPetId);
                                    state = 1;
                                    IslandDetail.setPendingMode(0);
                                    PetMenu.setNextState(0);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The dialog is drawn on every call, but the selection screen only in state 0.
     */
    public final void draw() {
        dialog.draw();

        if (state == 0) {
            NativeUImanager.drawSsaOne("/ui/island/island_pet_union.dat");
            GlGraphics.setDrawColor(0xFFFFFFFF);
            GlGraphics.setDrawColor(0xFF9C9494);
            // Font size is the height of slot 0's name part, used for all text below.
            GlGraphics.setFontSize(namePositions[0][3] - namePositions[0][1]);

            // Each slot's name is drawn at its level part position; slots without a positive id
            // show dashes.
            for (int i = 0; i < 6; i++) {
                if (petIds[i] > 0) {
                    GlGraphics.drawText(petNames[i], levelPositions[i][0], levelPositions[i][1]);
                } else {
                    GlGraphics.drawText("-------", levelPositions[i][0], levelPositions[i][1]);
                }
            }

            // Redraws the current pet's name in red over the grey one so it stands out.
            if (ownIndex != -1) {
                GlGraphics.setDrawColor(0xFFFF0000);
                GlGraphics.drawText(petNames[ownIndex], levelPositions[ownIndex][0], levelPositions[ownIndex][1]);
            }

            GlGraphics.setDrawColor(0xFFFFFFFF);

            for (int i = 0; i < 9; i++) {
                GlGraphics.drawText(petStatusLabels[i], statusLabelPositions[i][0], statusLabelPositions[i][1]);
            }

            // Value row i pairs with label i, and dashes replace all nine values when the selected
            // slot has no positive id.
            if (petIds[selectedIndex] > 0) {
                GlGraphics.drawTextCentered(petName, nameCenterPosition[0], nameCenterPosition[1]);
                GlGraphics.drawText(love + "", statusPointPositions[0][0], statusPointPositions[0][1]);
                GlGraphics.drawText(stamina + "", statusPointPositions[1][0], statusPointPositions[1][1]);
                GlGraphics.drawText(condition + "", statusPointPositions[2][0], statusPointPositions[2][1]);
                GlGraphics.drawText(str + "", statusPointPositions[3][0], statusPointPositions[3][1]);
                GlGraphics.drawText(intStat + "", statusPointPositions[4][0], statusPointPositions[4][1]);
                GlGraphics.drawText(vit + "", statusPointPositions[5][0], statusPointPositions[5][1]);
                GlGraphics.drawText(agi + "", statusPointPositions[6][0], statusPointPositions[6][1]);
                GlGraphics.drawText(dex + "", statusPointPositions[7][0], statusPointPositions[7][1]);
                GlGraphics.drawText(crt + "", statusPointPositions[8][0], statusPointPositions[8][1]);
            } else {
                GlGraphics.drawTextCentered("-------", nameCenterPosition[0], nameCenterPosition[1]);
                GlGraphics.drawText("-------", statusPointPositions[0][0], statusPointPositions[0][1]);
                GlGraphics.drawText("-------", statusPointPositions[1][0], statusPointPositions[1][1]);
                GlGraphics.drawText("-------", statusPointPositions[2][0], statusPointPositions[2][1]);
                GlGraphics.drawText("-------", statusPointPositions[3][0], statusPointPositions[3][1]);
                GlGraphics.drawText("-------", statusPointPositions[4][0], statusPointPositions[4][1]);
                GlGraphics.drawText("-------", statusPointPositions[5][0], statusPointPositions[5][1]);
                GlGraphics.drawText("-------", statusPointPositions[6][0], statusPointPositions[6][1]);
                GlGraphics.drawText("-------", statusPointPositions[7][0], statusPointPositions[7][1]);
                GlGraphics.drawText("-------", statusPointPositions[8][0], statusPointPositions[8][1]);
            }

            GlGraphics.drawText(ISFramework.getString("is_need_islpoint"), pointLabelPositions[0][0], pointLabelPositions[0][1]);
            GlGraphics.drawText(requiredPoint + "", numPositions[0][0], numPositions[0][1]);
            GlGraphics.drawText(ISFramework.getString("is_have_islpoint"), pointLabelPositions[1][0], pointLabelPositions[1][1]);
            GlGraphics.drawText(islandPoint + "", numPositions[1][0], numPositions[1][1]);
            GlGraphics.drawTextCentered(ISFramework.getString("select_shnthesize_pet"), titleCenterPosition[0], titleCenterPosition[1]);
            // The highlight is drawn last so it sits over the slot text.
            petView.draw();
        }
    }
}
