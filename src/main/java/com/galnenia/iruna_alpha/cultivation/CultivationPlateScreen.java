/*
 * Shows the cultivation plate over the island view and switches it between a CultivationItemSelect
 * view (mode 1) and a CultivationMenu view (mode 2). Any code can request a mode through the
 * static setState. update calls applyMode, which on a change releases the old view's resources,
 * picks the plate frame and records the new mode. update, draw and handleInput then forward to the
 * view of the current mode. draw also adds the return label over that view.
 */
package com.galnenia.iruna_alpha.cultivation;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.effect.ChatLogView;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.island.IslandStore;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;

public final class CultivationPlateScreen {
    /**
     * Requested mode, static so other code can set it; applyMode brings mode in line with it.
     */
    private static int state;
    private static final String[] plateAssets = {"/ui/parts01.dat", "/ui/parts_icon01.dat"};
    private int mode;
    private int frame;
    private CultivationItemSelect planterView;
    private CultivationMenu harvestView;
    /**
     * Part rectangles read in load: row 0 from str_center0 and row 1 from menu_str.
     */
    private int[][] slotPositions;

    /**
     * Points the island camera at the player's position and facing, with the view no longer fixed.
     */
    public CultivationPlateScreen() {
        slotPositions = new int[2][4];
        IslandStore.getStore().setFixedView(false);
        IslandStore.getStore().setFocus(PlayerAvatar.getInstance().getPosition());
        IslandStore.getStore().setYaw(PlayerAvatar.getInstance().getRotation().y);
    }

    public static void setState(int value) {
        state = value;
    }

    /**
     * Acts only when the requested mode differs from the current one: it frees the old view's
     * resources first, then sets the frame for the new mode.
     */
    private void applyMode() {
        if (state != mode) {
            switch (mode) {
                case 1:
                    planterView.releaseAssets();
                    break;
                case 2:
                    harvestView.clearResources();
                    break;
            }
            switch (state) {
                // Mode 0 resets the manager phase and runs load again, which recreates both views
                // and sets state, mode and frame to 0, 0 and 1 before gotoFrame runs.
                case 0:
                    frame = 0;
                    CultivationManager.getInstance().setPhase(0);
                    load();
                    break;
                case 1:
                    frame = 1;
                    break;
                case 2:
                    frame = 1;
                    break;
            }
            NativeUImanager.gotoFrame("/ui/island/island_cultivation_plate.dat", frame);
            mode = state;
        }
    }

    /**
     * Touch parts come as name and event pairs. It returns true on a DOWN on menu_hit, but
     * forwards the touch only while the manager phase is above 0.
     */
    private static boolean checkMenuHit() {
        boolean z = false;
        int updateTouchParts = NativeUImanager.updateTouchParts("/ui/island/island_cultivation_plate.dat");
        for (int i = 0; i < updateTouchParts; i += 2) {
            if (NativeUImanager.partNames[i + 1].equals("DOWN") && NativeUImanager.partNames[i].equals("menu_hit")) {
                if (CultivationManager.getInstance().getPhase() > 0) {
                    ISFramework.onPartTouched(i);
                }
                return true;
            }
        }
        return z;
    }

    /**
     * Must run before state is set to 1 or 2, since those modes use the views created here.
     */
    public final void load() {
        NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, "/ui/island/island_cultivation_plate.dat", plateAssets[0], 1.0f);
        NativeUImanager.AddBmpFile(AppConstants.externalDataDir, "/ui/island/island_cultivation_plate.dat", plateAssets[1]);
        NativeUImanager.gotoFrame("/ui/island/island_cultivation_plate.dat", 1);
        slotPositions[0] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_plate.dat", "str_center0");
        slotPositions[1] = NativeUImanager.getPartsPosition("/ui/island/island_cultivation_plate.dat", "menu_str");
        planterView = new CultivationItemSelect();
        planterView.init();
        harvestView = new CultivationMenu();
        harvestView.init();
        state = 0;
        mode = 0;
        frame = 1;
    }

    /**
     * applyMode runs before and after the view update, so a mode requested during the update takes
     * effect in the same call. In mode 0 the method returns after the first applyMode.
     */
    public final void update() {
        applyMode();
        switch (mode) {
            case 1:
                planterView.update();
                break;
            case 2:
                // When the CultivationMenu view reports false, the screen returns to mode 0 and
                // posts the planter_info_none text to the chat log.
                if (!harvestView.update()) {
                    state = 0;
                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getLocalizedText("planter_info_none"));
                    break;
                }
                break;
            default:
                return;
        }
        applyMode();
    }

    /**
     * The plate is drawn only on frame 1. The return label uses menu_str's rectangle, with font
     * size its fourth value minus its second: values 10, 20, 110, 44 give size 24 drawn at (10,
     * 20).
     */
    public final void draw() {
        switch (frame) {
            case 1:
                NativeUImanager.drawSsaOne("/ui/island/island_cultivation_plate.dat");
                break;
        }
        switch (mode) {
            case 1:
                planterView.draw();
                // Planter view states 1 and 5 to 9 hide the return label.
                switch (planterView.getState()) {
                    case 1:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                        return;
                    default:
                        GlGraphics.setDrawColor(-1);
                        GlGraphics.setFontSize(slotPositions[1][3] - slotPositions[1][1]);
                        GlGraphics.drawText(ISFramework.getLocalizedText("cultivation_main_return"), slotPositions[1][0], slotPositions[1][1]);
                        return;
                }
            case 2:
                harvestView.draw();
                if (harvestView.getLastState() == 0) {
                    GlGraphics.setDrawColor(-1);
                    GlGraphics.setFontSize(slotPositions[1][3] - slotPositions[1][1]);
                    GlGraphics.drawText(ISFramework.getLocalizedText("cultivation_main_return"), slotPositions[1][0], slotPositions[1][1]);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Returns true only while the manager phase is 0, and then neither view receives input.
     */
    public final boolean handleInput() {
        boolean z = false;
        if (CultivationManager.getInstance().getPhase() == 0) {
            z = true;
        } else {
            switch (mode) {
                case 1:
                    planterView.handleInput();
                    // In planter states 1, 5, 6, 8 and 9 menu_hit is not checked; in other states
                    // a hit sends the planter view back.
                    switch (planterView.getState()) {
                        case 1:
                        case 5:
                        case 6:
                        case 8:
                        case 9:
                            break;
                        default:
                            if (checkMenuHit()) {
                                planterView.goBack();
                                break;
                            }
                            break;
                    }
                    break;
                case 2:
                    harvestView.handleInput();
                    // Touch parts are read only when the CultivationMenu view's last state is 12
                    // or 0; a hit then refreshes that view.
                    if ((harvestView.getLastState() == 12 || harvestView.getLastState() == 0) && checkMenuHit()) {
                        harvestView.refreshAfterAction();
                        break;
                    }
            }
        }
        return z;
    }
}
