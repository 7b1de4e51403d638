/*
 * Runs the pet menu: a main list where each owned pet can be summoned or recalled, a pick list
 * used when no pet is active, and a status page where the chosen pet's pending instructions are
 * stepped and its stats are drawn as gauges. Touch handlers only set the requested screen in
 * state. update() then copies it into lastState, which draw() and handleTouch() switch on, so a
 * screen change shows from the next frame. load() must run before any drawing, since it loads the
 * layouts in menuFiles and places the arrow animations; unload(), also reached through onExit(),
 * deletes them. Pet data, the active pet and the pending instruction values all live in the
 * PetManager singleton.
 */
package com.galnenia.iruna_alpha.pet;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Menu.MenuScene;
import com.galnenia.iruna_alpha.Menu.MenuScreen;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.effect.ChatLogView;
import com.galnenia.iruna_alpha.effect.ColorQuad;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.skill.BattleEventHandler;
import com.galnenia.iruna_alpha.skill.PlayerData;

/**
 * Screen codes used by state and lastState: 0 is the main pet list, 1 is the pick list drawn by
 * drawPetList, and 2 is the status and instruction page for selectedPet.
 */
public final class PetMenu extends MenuScreen {

    /**
     * Layouts loaded and deleted as a set by load() and unload(). The same path strings are used
     * as handles in every draw and touch call, so renaming an entry means renaming it at each use.
     */
    private static final String[] menuFiles = { "/ui/pet_menu.dat", "/ui/pet_status.dat", "/ui/pet_menu_button.dat", "/ui/arrow_anime1.dat", "/ui/arrow_anime2.dat" };
    /**
     * Extra files attached to each layout in load(): entry 0 is passed to loadSsaFileB, and
     * entries 1 and 2 are added as bitmaps.
     */
    private static final String[] partFiles = { "/ui/parts01.dat", "/ui/parts_icon01.dat", "/ui/parts02.dat" };
    /**
     * Index into the pet list of the pet shown on screen 2. load() sets it to -1, and both paths
     * into screen 2 assign it before switching, so the status page never reads it at -1.
     */
    private int selectedPet;
    // Screen being drawn and the screen requested; update() switches to the requested one.
    private int lastState;
    private int state;
    /**
     * Two lines of help text for the instruction setting changed last on screen 2, filled by
     * handleStatusTouch and drawn under the settings. load() does not clear them, so they keep
     * their text between visits.
     */
    private String[] infoText = new String[2];
    /**
     * One colored quad reused for every gauge on screen 2. Each gauge sets position, size and
     * colors before it draws, so those steps must stay in that order.
     */
    private ColorQuad gauge;

    /**
     * Starts with empty help lines, so the status page draws blank help text until a setting is
     * changed.
     */
    public PetMenu() {
        lastState = 0;
        state = 0;
        this.infoText[0] = "";
        this.infoText[1] = "";
        this.gauge = new ColorQuad(0, 0, 0, 0);
    }

    /**
     * Draws screen 1, the pick list: six fixed slots, each showing a button with the level and
     * name of an existing pet or dashes for an empty slot, plus the back and summon captions.
     * Unlike screen 0, every slot button is labelled with the pet_change string, whether or not
     * the slot holds a pet.
     */
    private static void drawPetList() {
        NativeUImanager.drawSsaOne("/ui/pet_menu.dat");
        // Part rectangles are read as left, top, right, bottom, so the font size is the height of
        // the button text box.
        final int[] fontPos = NativeUImanager.getPartsPosition("/ui/pet_menu.dat", "button_str0");
        GlGraphics.setFontSize(fontPos[3] - fontPos[1]);
        GlGraphics.setDrawColor(-1);
        final PetData data = PetManager.getInstance().getPetData();

        // Exactly six slots are drawn; entries past the sixth never appear on this screen.
        for (int i = 0; i < 6; ++i) {

            GlGraphics.setDrawColor(-1);

            NativeUImanager.gotoFrame("/ui/pet_menu_button.dat", 1);
            final int[] hitPos = NativeUImanager.getPartsPosition("/ui/pet_menu.dat", "pet_hit" + i);
            // The part position is rescaled from the base size to a 480 by 320 space before
            // setPosition. With a base width of 960, an x of 200 becomes 200 * 480 / 960 = 100.
            NativeUImanager.setPosition("/ui/pet_menu_button.dat", hitPos[0] * 480 / GlGraphics.getBaseWidth(), hitPos[1] * 320 / GlGraphics.getBaseHeight());
            NativeUImanager.drawSsaOne("/ui/pet_menu_button.dat");

            // Slots below the list size show a pet; the remaining slots show placeholders.
            if (i < data.entries.size()) {

                final short level = data.entries.get(i).level;
                final String name = data.entries.get(i).name;

                final int[] strPos = NativeUImanager.getPartsPosition("/ui/pet_menu.dat", "pet_str" + i);
                GlGraphics.drawText("Lv", strPos[0], strPos[1]);
                // The level is right-aligned at the part's right edge, while "Lv" starts at its
                // left edge.
                GlGraphics.drawTextRight("" + level, strPos[2], strPos[1]);

                final int[] namePos = NativeUImanager.getPartsPosition("/ui/pet_menu.dat", "pet_name" + i);
                GlGraphics.drawText(name, namePos[0], namePos[1]);

                final int[] buttonPos = NativeUImanager.getPartsPosition("/ui/pet_menu_button.dat", "button_center0");
                GlGraphics.setDrawColor(-1);
                GlGraphics.drawTextCentered(ISFramework.getString("pet_change"), buttonPos[0], buttonPos[1]);
            } else {

                // Empty slots switch to a separate draw color, which the reset at the start of the
                // next iteration undoes.
                GlGraphics.setDrawColor(-6515564);

                final int[] strPos = NativeUImanager.getPartsPosition("/ui/pet_menu.dat", "pet_str" + i);
                GlGraphics.drawText("Lv", strPos[0], strPos[1]);
                GlGraphics.drawTextRight("---", strPos[2], strPos[1]);

                final int[] namePos = NativeUImanager.getPartsPosition("/ui/pet_menu.dat", "pet_name" + i);
                GlGraphics.drawText("--------", namePos[0], namePos[1]);

                final int[] buttonPos = NativeUImanager.getPartsPosition("/ui/pet_menu_button.dat", "button_center0");
                GlGraphics.drawTextCentered(ISFramework.getString("pet_change"), buttonPos[0], buttonPos[1]);
            }
        }

        // The color is reset here because an empty last slot would otherwise leave its color in
        // place for the bottom captions.
        GlGraphics.setDrawColor(-1);

        NativeUImanager.gotoFrame("/ui/pet_menu_button.dat", 0);
        final int[] backPos = NativeUImanager.getPartsPosition("/ui/pet_menu.dat", "button_center0");
        GlGraphics.drawTextCentered(ISFramework.getString("back"), backPos[0], backPos[1]);

        final int[] summonPos = NativeUImanager.getPartsPosition("/ui/pet_menu.dat", "button_center1");
        GlGraphics.drawTextCentered(ISFramework.getString("pet_summon"), summonPos[0], summonPos[1]);
    }

    /**
     * Touch handler for screen 1. Back leaves to menu scene 3, button_hit1 returns to screen 0,
     * and a press on an occupied slot opens screen 2 for that pet; presses on empty slots are
     * ignored.
     */
    private void handleMenuTouch() {
        final int updateTouchParts = NativeUImanager.updateTouchParts("/ui/pet_menu.dat");
        // partNames holds name/event pairs, so the returned count is stepped by two, and i, the
        // index of the pair's name, is what consumeTouch receives.
        for (int i = 0; i < updateTouchParts; i += 2) {
            final String s = NativeUImanager.partNames[i];
            // Only DOWN events act; other pairs in the list pass through without being consumed.
            if (NativeUImanager.partNames[i + 1].equals("DOWN")) {
                if (s.equals("button_hit0")) {
                    ISFramework.consumeTouch(i);
                    MenuScene.setNextScene(3);
                    return;
                }

                // On this screen button_hit1 returns to screen 0 without selecting a pet.
                if (s.equals("button_hit1")) {
                    ISFramework.consumeTouch(i);
                    state = 0;
                    return;
                }

                final PetData petData = PetManager.getInstance().getPetData();
                for (int j = 0; j < 6; ++j) {
                    // This break only leaves the slot search; the outer loop goes on through the
                    // later touch pairs in the batch.
                    if (j < petData.entries.size() && s.equals("pet_hit" + j)) {
                        ISFramework.consumeTouch(i);
                        this.state = 2;
                        this.selectedPet = j;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Touch handler for screen 2. Each left/right arrow pair steps one field of the pending
     * instruction held by PetManager, then clamps or wraps it, writes it back and refreshes the
     * help lines for the new value. The first matching press ends the handler.
     */
    private void handleStatusTouch() {
        final int updateTouchParts = NativeUImanager.updateTouchParts("/ui/pet_status.dat");
        for (int i = 0; i < updateTouchParts; i += 2) {
            final String s = NativeUImanager.partNames[i];
            if (NativeUImanager.partNames[i + 1].equals("DOWN")) {
                if (s.equals("button_hit0")) {
                    ISFramework.consumeTouch(i);
                    // Back goes to the pick list when no pet is active (index -1), and to the main
                    // list otherwise.
                    if (PetManager.getInstance().getActiveIndex() == -1) {
                        this.state = 1;
                        return;
                    }
                    this.state = 0;
                    return;
                } else if (s.equals("setting_left_hit0")) {
                    ISFramework.consumeTouch(i);
                    // The attack action cycles through 0, 1 and 2: stepping left from 0 gives -1,
                    // which wraps to 2.
                    short attackAction = (short) (PetManager.getInstance().getPendingInstruct().attackAction - 1);
                    if (attackAction < 0) {
                        attackAction = 2;
                    }

                    // Each action value has its own help text; action 0 has a single line, so the
                    // second line is cleared.
                    switch (attackAction) {
                        case 0: {
                            this.infoText[0] = ISFramework.getString("pet_info_1");
                            this.infoText[1] = "";
                            break;
                        }
                        case 1: {
                            this.infoText[0] = ISFramework.getString("pet_info_2");
                            this.infoText[1] = ISFramework.getString("pet_info_3");
                            break;
                        }
                        case 2: {
                            this.infoText[0] = ISFramework.getString("pet_info_4");
                            this.infoText[1] = ISFramework.getString("pet_info_5");
                            break;
                        }
                    }

                    PetManager.getInstance().getPendingInstruct().attackAction = attackAction;
                    return;
                } else if (s.equals("setting_right_hit0")) {
                    ISFramework.consumeTouch(i);

                    // Stepping right from 2 gives 3, which wraps back to 0.
                    short attackAction = (short) (PetManager.getInstance().getPendingInstruct().attackAction + 1);
                    if (attackAction > 2) {
                        attackAction = 0;
                    }

                    switch (attackAction) {
                        case 0: {
                            this.infoText[0] = ISFramework.getString("pet_info_1");
                            this.infoText[1] = "";
                            break;
                        }
                        case 1: {
                            this.infoText[0] = ISFramework.getString("pet_info_2");
                            this.infoText[1] = ISFramework.getString("pet_info_3");
                            break;
                        }
                        case 2: {
                            this.infoText[0] = ISFramework.getString("pet_info_4");
                            this.infoText[1] = ISFramework.getString("pet_info_5");
                            break;
                        }
                    }

                    PetManager.getInstance().getPendingInstruct().attackAction = attackAction;
                    return;
                } else if (s.equals("setting_left_hit1")) {
                    ISFramework.consumeTouch(i);

                    // The magic rate moves in steps of 5 and is clamped at 0 rather than wrapped,
                    // so stepping left from 5 gives 0 and it stays there.
                    short magicRate = (short) (PetManager.getInstance().getPendingInstruct().magicRate - 5);
                    if (magicRate < 0) {
                        magicRate = 0;
                    }

                    // The new rate is formatted into the first help line; the second line is a
                    // fixed string.
                    this.infoText[0] = String.format(ISFramework.getString("pet_info_6"), magicRate);
                    this.infoText[1] = ISFramework.getString("pet_info_7");
                    PetManager.getInstance().getPendingInstruct().magicRate = magicRate;
                    return;
                } else if (s.equals("setting_right_hit1")) {
                    ISFramework.consumeTouch(i);
                    // Clamped at 100: stepping from 98 gives 103, which becomes 100.
                    short magicRate2 = (short) (PetManager.getInstance().getPendingInstruct().magicRate + 5);
                    if (magicRate2 > 100) {
                        magicRate2 = 100;
                    }
                    this.infoText[0] = String.format(ISFramework.getString("pet_info_6"), magicRate2);
                    this.infoText[1] = ISFramework.getString("pet_info_7");
                    PetManager.getInstance().getPendingInstruct().magicRate = magicRate2;
                    return;
                } else if (s.equals("setting_left_hit2")) {
                    ISFramework.consumeTouch(i);

                    // The master heal rate moves in steps of 10 within 0 to 90.
                    short healMasterRate = (short) (PetManager.getInstance().getPendingInstruct().healMasterRate - 10);
                    if (healMasterRate < 0) {
                        healMasterRate = 0;
                    }

                    // At 0 the help shows the no-heal text; otherwise it shows the HP amount that
                    // the rate stands for.
                    if (healMasterRate == 0) {
                        this.infoText[0] = ISFramework.getString("pet_info_8");
                        this.infoText[1] = "";
                    } else {
                        // The rate is a percent of the player's max HP, computed in int math: a
                        // max HP of 1250 at rate 30 gives 1250 * 30 / 100 = 375.
                        final int healHp = PlayerAvatar.getInstance().getMaxHp() * healMasterRate / 100;
                        this.infoText[0] = String.format(ISFramework.getString("pet_info_9"), healHp);
                        this.infoText[1] = ISFramework.getString("pet_info_10");
                    }

                    PetManager.getInstance().getPendingInstruct().healMasterRate = healMasterRate;
                    return;
                } else if (s.equals("setting_right_hit2")) {
                    ISFramework.consumeTouch(i);

                    // The upper clamp is 90, so stepping right from 90 gives 100, which falls back
                    // to 90.
                    short healMasterRate2 = (short) (PetManager.getInstance().getPendingInstruct().healMasterRate + 10);
                    if (healMasterRate2 > 90) {
                        healMasterRate2 = 90;
                    }

                    if (healMasterRate2 == 0) {
                        this.infoText[0] = ISFramework.getString("pet_info_8");
                        this.infoText[1] = "";
                    } else {
                        final int healHp = PlayerAvatar.getInstance().getMaxHp() * healMasterRate2 / 100;
                        this.infoText[0] = String.format(ISFramework.getString("pet_info_9"), healHp);
                        this.infoText[1] = ISFramework.getString("pet_info_10");
                    }

                    PetManager.getInstance().getPendingInstruct().healMasterRate = healMasterRate2;
                    return;
                } else if (s.equals("setting_left_hit3")) {
                    ISFramework.consumeTouch(i);

                    // The own heal rate uses the same 10-step range of 0 to 90, but its help text
                    // shows the rate itself rather than an HP amount.
                    short healMeRate = (short) (PetManager.getInstance().getPendingInstruct().healMeRate - 10);
                    if (healMeRate < 0) {
                        healMeRate = 0;
                    }

                    if (healMeRate == 0) {
                        this.infoText[0] = ISFramework.getString("pet_info_11");
                        this.infoText[1] = "";
                    } else {
                        this.infoText[0] = String.format(ISFramework.getString("pet_info_12"), healMeRate);
                        this.infoText[1] = ISFramework.getString("pet_info_13");
                    }

                    PetManager.getInstance().getPendingInstruct().healMeRate = healMeRate;
                    return;
                } else if (s.equals("setting_right_hit3")) {
                    ISFramework.consumeTouch(i);

                    short healMeRate2 = (short) (PetManager.getInstance().getPendingInstruct().healMeRate + 10);
                    if (healMeRate2 > 90) {
                        healMeRate2 = 90;
                    }

                    // This raises a negative result to 0, which can only happen if the stored rate
                    // was below -10.
                    if (healMeRate2 < 0) {
                        healMeRate2 = 0;
                    }

                    if (healMeRate2 == 0) {
                        this.infoText[0] = ISFramework.getString("pet_info_11");
                        this.infoText[1] = "";
                    } else {
                        this.infoText[0] = String.format(ISFramework.getString("pet_info_12"), healMeRate2);
                        this.infoText[1] = ISFramework.getString("pet_info_13");
                    }

                    PetManager.getInstance().getPendingInstruct().healMeRate = healMeRate2;
                    return;
                }
            }
        }
    }

    /**
     * Loads every layout in menuFiles with its part files and puts each at frame 0. It then sets
     * the list layout to frame 2, which matches what update() selects for screens 0 and 1, and the
     * status layout to frame 1. Finally it places both arrow animations and resets to screen 0
     * with no pet selected.
     */
    public final void load() {
        for (final String s : menuFiles) {
            NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, s, partFiles[0], 2.0f);
            NativeUImanager.AddBmpFile(AppConstants.externalDataDir, s, partFiles[1]);
            NativeUImanager.AddBmpFile(AppConstants.externalDataDir, s, partFiles[2]);
            NativeUImanager.gotoFrame(s, 0);
        }

        NativeUImanager.gotoFrame("/ui/pet_menu.dat", 2);
        NativeUImanager.gotoFrame("/ui/pet_status.dat", 1);

        final int[] arrowPos1 = NativeUImanager.getPartsPosition("/ui/pet_status.dat", "anime_pos0");
        // The arrows are anchored to the anime_pos parts of the status layout and rescaled to the
        // 480 by 320 space, the same way as the slot buttons.
        NativeUImanager.setPosition("/ui/arrow_anime1.dat", arrowPos1[0] * 480 / GlGraphics.getBaseWidth(), arrowPos1[1] * 320 / GlGraphics.getBaseHeight());

        final int[] arrowPos2 = NativeUImanager.getPartsPosition("/ui/pet_status.dat", "anime_pos1");
        NativeUImanager.setPosition("/ui/arrow_anime2.dat", arrowPos2[0] * 480 / GlGraphics.getBaseWidth(), arrowPos2[1] * 320 / GlGraphics.getBaseHeight());

        // Both state fields are reset together, so update() sees no change and does not re-select
        // a frame on the first pass.
        state = 0;
        lastState = 0;
        selectedPet = -1;
    }

    /**
     * Advances the arrow animations by the frame time and applies a requested screen change. The
     * frame is re-selected only when state differs from lastState: screens 0 and 1 both use frame
     * 2 of the list layout, and screen 2 changes no frame.
     */
    public final void update() {
        // The frame delta is truncated to int before it is added.
        NativeUImanager.addAnimTime("/ui/arrow_anime1.dat", (int) FrameClock.getFrameDelta());
        NativeUImanager.addAnimTime("/ui/arrow_anime2.dat", (int) FrameClock.getFrameDelta());

        if (lastState != state) {
            switch (state) {
                case 0: {
                    NativeUImanager.gotoFrame("/ui/pet_menu.dat", 2);
                    break;
                }
                case 1: {
                    NativeUImanager.gotoFrame("/ui/pet_menu.dat", 2);
                    break;
                }
            }
            // Copying state here is what makes a touch-driven change visible, because draw() and
            // handleTouch() switch on lastState.
            lastState = state;
        }
    }

    /**
     * Draws the screen named by lastState. Screen 0 is the main list, screen 1 is handled by
     * drawPetList, and screen 2 draws the status layout, the four instruction values, the help
     * lines and seven gauges.
     */
    public final void draw() {
        switch (lastState) {
            case 0: {
                NativeUImanager.drawSsaOne("/ui/pet_menu.dat");
                final int[] fontPos = NativeUImanager.getPartsPosition("/ui/pet_menu.dat", "button_str0");
                GlGraphics.setFontSize(fontPos[3] - fontPos[1]);
                GlGraphics.setDrawColor(-1);
                final PetData data = PetManager.getInstance().getPetData();

                for (int i = 0; i < 6; ++i) {

                    GlGraphics.setDrawColor(-1);

                    NativeUImanager.gotoFrame("/ui/pet_menu_button.dat", 1);
                    final int[] hitPos = NativeUImanager.getPartsPosition("/ui/pet_menu.dat", "pet_hit" + i);
                    NativeUImanager.setPosition("/ui/pet_menu_button.dat", hitPos[0] * 480 / GlGraphics.getBaseWidth(), hitPos[1] * 320 / GlGraphics.getBaseHeight());
                    NativeUImanager.drawSsaOne("/ui/pet_menu_button.dat");

                    // A null entry list draws all six slots as empty.
                    if (data.entries != null && i < data.entries.size()) {

                        final short level = data.entries.get(i).level;
                        final String name = data.entries.get(i).name;

                        final int[] strPos = NativeUImanager.getPartsPosition("/ui/pet_menu.dat", "pet_str" + i);
                        GlGraphics.drawText("Lv", strPos[0], strPos[1]);
                        GlGraphics.drawTextRight("" + level, strPos[2], strPos[1]);

                        final int[] namePos = NativeUImanager.getPartsPosition("/ui/pet_menu.dat", "pet_name" + i);
                        GlGraphics.drawText(name, namePos[0], namePos[1]);

                        final int[] buttonPos = NativeUImanager.getPartsPosition("/ui/pet_menu_button.dat", "button_center0");

                        // An active pet id of 0 counts as no active pet, so a pet whose id is 0
                        // always shows the summon caption.
                        if (PetManager.getInstance().getActivePetId() != 0 && data.entries.get(i).petId == PetManager.getInstance().getActivePetId()) {
                            GlGraphics.setDrawColor(-1);
                            GlGraphics.drawTextCentered(ISFramework.getString("pet_return"), buttonPos[0], buttonPos[1]);
                        } else {
                            GlGraphics.setDrawColor(-1);
                            GlGraphics.drawTextCentered(ISFramework.getString("pet_summon"), buttonPos[0], buttonPos[1]);
                        }
                    } else {

                        GlGraphics.setDrawColor(-6515564);

                        final int[] strPos = NativeUImanager.getPartsPosition("/ui/pet_menu.dat", "pet_str" + i);
                        GlGraphics.drawText("Lv", strPos[0], strPos[1]);
                        GlGraphics.drawTextRight("---", strPos[2], strPos[1]);

                        final int[] namePos = NativeUImanager.getPartsPosition("/ui/pet_menu.dat", "pet_name" + i);
                        GlGraphics.drawText("--------", namePos[0], namePos[1]);

                        final int[] buttonPos = NativeUImanager.getPartsPosition("/ui/pet_menu_button.dat", "button_center0");
                        GlGraphics.drawTextCentered(ISFramework.getString("pet_summon"), buttonPos[0], buttonPos[1]);
                    }
                }

                GlGraphics.setDrawColor(-1);

                NativeUImanager.gotoFrame("/ui/pet_menu_button.dat", 0);
                final int[] backPos = NativeUImanager.getPartsPosition("/ui/pet_menu.dat", "button_center0");
                GlGraphics.drawTextCentered(ISFramework.getString("back"), backPos[0], backPos[1]);

                // On this screen the second bottom button is captioned pet_edit; a press on it
                // opens screen 2 or the pick list.
                final int[] editPos = NativeUImanager.getPartsPosition("/ui/pet_menu.dat", "button_center1");
                GlGraphics.drawTextCentered(ISFramework.getString("pet_edit"), editPos[0], editPos[1]);
                break;
            }
            case 1: {
                drawPetList();
                break;
            }
            case 2: {
                // The status layout is drawn first and then both arrows, so the arrows appear over
                // it.
                NativeUImanager.drawSsaOne("/ui/pet_status.dat");
                NativeUImanager.drawSsaOne("/ui/arrow_anime1.dat");
                NativeUImanager.drawSsaOne("/ui/arrow_anime2.dat");
                // The font size still comes from the list layout's button text box, which stays
                // loaded alongside the status layout.
                final int[] fontPos = NativeUImanager.getPartsPosition("/ui/pet_menu.dat", "button_str0");
                GlGraphics.setFontSize(fontPos[3] - fontPos[1]);
                GlGraphics.setDrawColor(-1);
                final PetInstruct pendingInstruct = PetManager.getInstance().getPendingInstruct();

                final int[] titlePos = NativeUImanager.getPartsPosition("/ui/pet_status.dat", "title_center");
                // The entry is fetched from PetManager by selectedPet, which was set before
                // entering this screen.
                final PetEntry pet = PetManager.getInstance().getPet(this.selectedPet);
                GlGraphics.drawTextCentered(pet.getName(), titlePos[0], titlePos[1]);
                final int[] actionPos = NativeUImanager.getPartsPosition("/ui/pet_status.dat", "setting_center0");
                // Only action values 0 to 2 draw a caption, and the touch handler keeps the value
                // in that range.
                switch (pendingInstruct.attackAction) {
                    case 0: {
                        GlGraphics.drawTextCentered(ISFramework.getString("pet_action_attack"), actionPos[0], actionPos[1]);
                        break;
                    }
                    case 1: {
                        GlGraphics.drawTextCentered(ISFramework.getString("pet_action_cover"), actionPos[0], actionPos[1]);
                        break;
                    }
                    case 2: {
                        GlGraphics.drawTextCentered(ISFramework.getString("pet_action_heal"), actionPos[0], actionPos[1]);
                        break;
                    }
                }

                final int[] magicPos = NativeUImanager.getPartsPosition("/ui/pet_status.dat", "setting_center1");
                GlGraphics.drawTextCentered(String.format(ISFramework.getString("pet_edit_magic"), pendingInstruct.magicRate), magicPos[0], magicPos[1]);

                final int[] healMasterPos = NativeUImanager.getPartsPosition("/ui/pet_status.dat", "setting_center2");
                // A rate of 0 shows a fixed no-heal caption instead of the formatted percent.
                if (pendingInstruct.healMasterRate == 0) {
                    GlGraphics.drawTextCentered(ISFramework.getString("pet_dont_heal_master"), healMasterPos[0], healMasterPos[1]);
                } else {
                    GlGraphics.drawTextCentered(String.format(ISFramework.getString("pet_edit_heal_master"), pendingInstruct.healMasterRate), healMasterPos[0], healMasterPos[1]);
                }

                final int[] healMePos = NativeUImanager.getPartsPosition("/ui/pet_status.dat", "setting_center3");
                if (pendingInstruct.healMeRate == 0) {
                    GlGraphics.drawTextCentered(ISFramework.getString("pet_dont_heal_me"), healMePos[0], healMePos[1]);
                } else {
                    GlGraphics.drawTextCentered(String.format(ISFramework.getString("pet_edit_heal_me"), pendingInstruct.healMeRate), healMePos[0], healMePos[1]);
                }

                final int[] infoPos0 = NativeUImanager.getPartsPosition("/ui/pet_status.dat", "info_str0");
                GlGraphics.drawText(infoText[0], infoPos0[0], infoPos0[1]);

                final int[] infoPos1 = NativeUImanager.getPartsPosition("/ui/pet_status.dat", "info_str1");
                GlGraphics.drawText(infoText[1], infoPos1[0], infoPos1[1]);

                final int[] levelPos = NativeUImanager.getPartsPosition("/ui/pet_status.dat", "status_str0");
                GlGraphics.drawText("PetLv." + pet.getLevel(), levelPos[0], levelPos[1]);

                final int[] hpPos = NativeUImanager.getPartsPosition("/ui/pet_status.dat", "status_str1");
                final int petPower = PetManager.getInstance().getPetPower(this.selectedPet);
                final int petHpScale = PetManager.getInstance().getPetHpScale(this.selectedPet);
                // The HP gauge fill is the pet's power plus its HP scale, capped at 6650 and
                // divided by 6650: 3000 + 325 = 3325 gives a fill of 0.5, so the bar covers half
                // the part width.
                final float hpFill = Math.min(petPower + petHpScale, 6650) / 6650.0f;
                this.gauge.setPosition(hpPos[0], hpPos[1]);
                // The width is the fill times the part width, truncated to int; the height is the
                // full part height.
                this.gauge.setSize((int) (hpFill * (hpPos[2] - hpPos[0])), hpPos[3] - hpPos[1]);
                PetManager.getInstance();
                // The HP gauge passes a different color set index from the one the six stat gauges
                // use.
                PetManager.applyGaugeColors(this.gauge, (byte) 6);
                this.gauge.draw();
                // The label shows power and HP scale separately and is drawn on top of the bar.
                GlGraphics.drawText("MaxHP." + petPower + " + (" + petHpScale + ")", hpPos[0], hpPos[1]);

                final int[] strPos = NativeUImanager.getPartsPosition("/ui/pet_status.dat", "status_str2");
                final int stat = pet.getStat(0);
                // Stats 0 to 5 are drawn in the order STR, INT, VIT, AGI, DEX, CRT, and each fill
                // is capped at 255: a stat of 51 fills 51 / 255 = 0.2 of the width, and any value
                // above 255 fills it completely.
                final float strFill = Math.min(stat, 255) / 255.0f;
                this.gauge.setPosition(strPos[0], strPos[1]);
                this.gauge.setSize((int) (strFill * (strPos[2] - strPos[0])), strPos[3] - strPos[1]);
                PetManager.getInstance();
                PetManager.applyGaugeColors(this.gauge, (byte) 4);
                this.gauge.draw();
                GlGraphics.drawText("STR." + stat, strPos[0], strPos[1]);

                final int[] intPos = NativeUImanager.getPartsPosition("/ui/pet_status.dat", "status_str3");
                final int stat2 = pet.getStat(1);
                final float intFill = Math.min(stat2, 255) / 255.0f;
                this.gauge.setPosition(intPos[0], intPos[1]);
                this.gauge.setSize((int) (intFill * (intPos[2] - intPos[0])), intPos[3] - intPos[1]);
                PetManager.getInstance();
                PetManager.applyGaugeColors(this.gauge, (byte) 4);
                this.gauge.draw();
                GlGraphics.drawText("INT." + stat2, intPos[0], intPos[1]);

                final int[] vitPos = NativeUImanager.getPartsPosition("/ui/pet_status.dat", "status_str4");
                final int stat3 = pet.getStat(2);
                final float vitFill = Math.min(stat3, 255) / 255.0f;
                this.gauge.setPosition(vitPos[0], vitPos[1]);
                this.gauge.setSize((int) (vitFill * (vitPos[2] - vitPos[0])), vitPos[3] - vitPos[1]);
                PetManager.getInstance();
                PetManager.applyGaugeColors(this.gauge, (byte) 4);
                this.gauge.draw();
                GlGraphics.drawText("VIT." + stat3, vitPos[0], vitPos[1]);

                final int[] agiPos = NativeUImanager.getPartsPosition("/ui/pet_status.dat", "status_str5");
                final int stat4 = pet.getStat(3);
                final float agiFill = Math.min(stat4, 255) / 255.0f;
                this.gauge.setPosition(agiPos[0], agiPos[1]);
                this.gauge.setSize((int) (agiFill * (agiPos[2] - agiPos[0])), agiPos[3] - agiPos[1]);
                PetManager.getInstance();
                PetManager.applyGaugeColors(this.gauge, (byte) 4);
                this.gauge.draw();
                GlGraphics.drawText("AGI." + stat4, agiPos[0], agiPos[1]);

                final int[] dexPos = NativeUImanager.getPartsPosition("/ui/pet_status.dat", "status_str6");
                final int stat5 = pet.getStat(4);
                final float dexFill = Math.min(stat5, 255) / 255.0f;
                this.gauge.setPosition(dexPos[0], dexPos[1]);
                this.gauge.setSize((int) (dexFill * (dexPos[2] - dexPos[0])), dexPos[3] - dexPos[1]);
                PetManager.getInstance();
                PetManager.applyGaugeColors(this.gauge, (byte) 4);
                this.gauge.draw();
                GlGraphics.drawText("DEX." + stat5, dexPos[0], dexPos[1]);

                final int[] crtPos = NativeUImanager.getPartsPosition("/ui/pet_status.dat", "status_str7");
                final int stat6 = pet.getStat(5);
                final float crtFill = Math.min(stat6, 255) / 255.0f;
                this.gauge.setPosition(crtPos[0], crtPos[1]);
                this.gauge.setSize((int) (crtFill * (crtPos[2] - crtPos[0])), crtPos[3] - crtPos[1]);
                PetManager.getInstance();
                PetManager.applyGaugeColors(this.gauge, (byte) 4);
                this.gauge.draw();
                GlGraphics.drawText("CRT." + stat6, crtPos[0], crtPos[1]);

                // The back caption position is taken from the list layout, not from the status
                // layout.
                final int[] backPos = NativeUImanager.getPartsPosition("/ui/pet_menu.dat", "button_center0");
                GlGraphics.drawTextCentered(ISFramework.getString("back"), backPos[0], backPos[1]);
                break;
            }
        }
    }

    /**
     * Leaving the screen releases the layouts through unload().
     */
    @Override
    public final void onExit() {
        unload();
    }

    /**
     * Routes touches by lastState. Screen 0 is handled inline (back, the edit button, and slot
     * presses that summon or recall a pet), while screens 1 and 2 use their own handlers.
     */
    public final void handleTouch() {
        switch (lastState) {
            case 0: {
                final int updateTouchParts = NativeUImanager.updateTouchParts("/ui/pet_menu.dat");
                for (int i = 0; i < updateTouchParts; i += 2) {
                    final String s = NativeUImanager.partNames[i];
                    if (NativeUImanager.partNames[i + 1].equals("DOWN")) {
                        // This break leaves the whole touch loop, so later pairs in the batch are
                        // not examined.
                        if (s.equals("button_hit0")) {
                            ISFramework.consumeTouch(i);
                            MenuScene.setNextScene(3);
                            break;
                        }

                        if (s.equals("button_hit1")) {
                            ISFramework.consumeTouch(i);
                            // With no active pet (index -1) the edit button opens the pick list;
                            // otherwise it opens the status page for the active pet, whose index
                            // becomes selectedPet.
                            if (PetManager.getInstance().getActiveIndex() == -1) {
                                state = 1;
                                break;
                            }
                            this.selectedPet = PetManager.getInstance().getActiveIndex();
                            state = 2;
                            break;
                        } else {
                            final PetData petData = PetManager.getInstance().getPetData();
                            for (int j = 0; j < 6; ++j) {
                                if (j < petData.entries.size() && s.equals("pet_hit" + j)) {
                                    // Slot presses act only while pet states 6 and 1 both read 0.
                                    // Otherwise the break leaves the slot search and the touch is
                                    // not consumed.
                                    if (NativeConnection.getPetState(6) == 0 && NativeConnection.getPetState(1) == 0) {
                                        ISFramework.consumeTouch(i);
                                        // A press on a slot whose pet is not the active one
                                        // requests a summon; a press on the active pet's slot
                                        // recalls it at once.
                                        if (PetManager.getInstance().getActivePetId() != petData.entries.get(j).petId) {
                                            boolean canSummon = true;
                                            // Two checks can veto the summon: the first posts a
                                            // chat message, and the second blocks the summon
                                            // silently.
                                            if (PlayerData.getInstance().isSummonBlocked()) {
                                                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("pet_cant_summon"));
                                                canSummon = false;
                                            }
                                            if (BattleEventHandler.getInstance().hasEffect7011()) {
                                                canSummon = false;
                                            }
                                            if (canSummon) {
                                                // The summon is sent to NativeConnection by pet id.
                                                // This screen changes no local state, and the slot
                                                // caption follows whatever active pet id PetManager
                                                // reports on later frames.
                                                NativeConnection.PetAccompany(petData.entries.get(j).petId);
                                                break;
                                            }
                                            break;
                                        } else {
                                            PetManager.getInstance().returnPetNow();
                                            break;
                                        }
                                    } else {
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            }
            case 1: {
                handleMenuTouch();
                break;
            }
            case 2: {
                handleStatusTouch();
                break;
            }
        }
    }

    @Override
    public final void unload() {
        // Deletes each layout loaded by load(), including the button and arrow layouts, since all
        // of them are listed in menuFiles.
        for (final String s : menuFiles) {
            NativeUImanager.deleteSsaFile(s);
        }
    }
}
