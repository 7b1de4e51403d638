/*
 * Shows the current job's skills in a nine-row scrolling list, with a detail panel for the
 * selected skill and a level that can be stepped up or down. load reads part rectangles from the
 * job layout into nine label positions and a 9×5 grid of skill cells, then sizes the scroll bar.
 * processInput handles taps and drags, and update applies the pending scroll and picks the layout
 * frame. Each method fetches the skill list fresh from BattleEventHandler.getPrimaryTargets, and a
 * drag only sets scrollTarget, which update later copies into scrollTop.
 */
package com.galnenia.iruna_alpha.Menu;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.island2.IslandMenu;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.skill.BattleEventHandler;
import com.galnenia.iruna_alpha.skill.ItemData2;

import java.lang.reflect.Array;
import java.util.Vector;

public final class JobMenu extends MenuScreen {
    private static final String[] jobUiFiles = {"/ui/parts01.dat", "/ui/parts_icon01.dat", "/ui/parts02.dat"};
    /**
     * Text is resolved once when the class loads. Index 0 is back, 1 is job, 2 is passive.
     */
    private static final String[] jobLabels = {ISFramework.getText("back"), ISFramework.getText("job"), ISFramework.getText("passive")};

    /**
     * Nine {x, y} label anchors in the order load reads them.
     */
    private int[][] labelPositions = (int[][]) Array.newInstance(Integer.TYPE, new int[]{9, 2});
    /**
     * Nine rows × five columns (name, SLv, level, MP label, MP value), indexed as row × 5 +
     * column.
     */
    private int[][] skillPositions = (int[][]) Array.newInstance(Integer.TYPE, new int[]{45, 2});
    /**
     * Index of the first visible skill.
     */
    private int scrollTop;
    /**
     * Scroll position set by dragging and copied into scrollTop by update.
     */
    private int scrollTarget;
    /**
     * Scroll-bar pixels moved per row of scroll.
     */
    private int scrollRange;
    private int selectedIndex;
    private int rowHeight;
    /**
     * Level shown in the detail panel; the buttons keep it between 1 and the selected skill's
     * category value.
     */
    private int selectedLevel;
    /**
     * Vertical pixel distance between two list rows.
     */
    private int scrollStep;
    /**
     * Drag anchor y; it advances by whole steps as the list scrolls.
     */
    private int scrollPixel;

    public final void load() {
        NativeUImanager.loadSsaFile(AppConstants.externalDataDir, "/ui/job.dat", jobUiFiles[0], 2.0F);
        NativeUImanager.AddBmpFile(AppConstants.externalDataDir, "/ui/job.dat", jobUiFiles[1]);
        NativeUImanager.AddBmpFile(AppConstants.externalDataDir, "/ui/job.dat", jobUiFiles[2]);
        int[][] labelParts = (int[][]) Array.newInstance(Integer.TYPE, new int[]{9, 4});
        labelParts[0] = NativeUImanager.getPartsPosition("/ui/job.dat", "job_str");
        labelParts[1] = NativeUImanager.getPartsPosition("/ui/job.dat", "sdw_skill_str");
        labelParts[2] = NativeUImanager.getPartsPosition("/ui/job.dat", "sdw_slv_str");
        labelParts[3] = NativeUImanager.getPartsPosition("/ui/job.dat", "sdw_lv_str");
        labelParts[4] = NativeUImanager.getPartsPosition("/ui/job.dat", "sdw_smp_str");
        labelParts[5] = NativeUImanager.getPartsPosition("/ui/job.dat", "sdw_mp_str");
        labelParts[6] = NativeUImanager.getPartsPosition("/ui/job.dat", "sdw_desc_str");
        labelParts[7] = NativeUImanager.getPartsPosition("/ui/job.dat", "job_name_str");
        labelParts[8] = NativeUImanager.getPartsPosition("/ui/job.dat", "left_str");

        for (int part = 0; part < 9; ++part) {
            labelPositions[part][0] = labelParts[part][0];
            labelPositions[part][1] = labelParts[part][1];
        }

        // Height of job_str, used as the font size and the line spacing.
        rowHeight = labelParts[0][3] - labelParts[0][1];
        int[] firstLabelPos = labelPositions[0];
        int jobLeft = labelParts[0][0];
        // the job name is centred horizontally in its part
        firstLabelPos[0] = (labelParts[0][2] - jobLeft) / 2 + jobLeft;
        int[][] skillParts = (int[][]) Array.newInstance(Integer.TYPE, new int[]{45, 4});

        for (int slot = 0; slot < 9; ++slot) {
            // Each of the nine rows has five parts named sw1 to sw9 with a column suffix.
            skillParts[slot * 5 + 0] = NativeUImanager.getPartsPosition("/ui/job.dat", "sw" + (slot + 1) + "_name_str");
            skillParts[slot * 5 + 1] = NativeUImanager.getPartsPosition("/ui/job.dat", "sw" + (slot + 1) + "_slv_str");
            skillParts[slot * 5 + 2] = NativeUImanager.getPartsPosition("/ui/job.dat", "sw" + (slot + 1) + "_lv_str");
            skillParts[slot * 5 + 3] = NativeUImanager.getPartsPosition("/ui/job.dat", "sw" + (slot + 1) + "_smp_str");
            skillParts[slot * 5 + 4] = NativeUImanager.getPartsPosition("/ui/job.dat", "sw" + (slot + 1) + "_mp_str");
        }

        // Index 5 is row 1, column 0, so this is the distance between the first two name parts.
        scrollStep = Math.abs(skillParts[5][1] - skillParts[0][1]);

        for (int slot = 0; slot < 45; ++slot) {
            skillPositions[slot][0] = skillParts[slot][0];
            skillPositions[slot][1] = skillParts[slot][1];
        }

        scrollTarget = 0;
        scrollTop = 0;
        selectedIndex = 0;
        // With an empty list, selectedLevel keeps its previous value.
        if (BattleEventHandler.getInstance().getPrimaryTargets().size() > selectedIndex) {
            selectedLevel = BattleEventHandler.getInstance().getPrimaryTargets().get(selectedIndex).getCategory();
        }

        Vector<ItemData2> targets = BattleEventHandler.getInstance().getPrimaryTargets();
        // Integer division happens before the cast. With 15 skills, 90/15 gives a scale of 6.0,
        // and scrollRange becomes (210 − 126) / 6 = 14 pixels per row. With nine or fewer skills,
        // scale stays 0.
        float scale = 0.0F;
        if (targets.size() > 9) {
            scale = (float) (90 / targets.size());
        }

        NativeUImanager.changeScale("/ui/job.dat", "scroll_bar", 1.0F, scale);
        scrollRange = (int) ((210.0F - scale * 21.0F) / (float) (targets.size() - 9));
        NativeUImanager.gotoFrame("/ui/job.dat", 0);
    }

    public final void draw() {
        GlGraphics.resetDrawState();
        GlGraphics.setFontSize(rowHeight);
        Vector<ItemData2> targets = BattleEventHandler.getInstance().getPrimaryTargets();
        GlGraphics.setColor(-1);
        String currentSkillName = PlayerAvatar.getInstance().getJobNameCurrent();
        GlGraphics.drawString(jobLabels[1], labelPositions[7][0], labelPositions[7][1]);
        GlGraphics.drawString(jobLabels[0], labelPositions[8][0], labelPositions[8][1]);
        // The name is moved left by half its length times rowHeight so it sits roughly centred on
        // the x computed in load.
        GlGraphics.drawString(PlayerAvatar.getInstance().getJobNameCurrent(), labelPositions[0][0] - currentSkillName.length() * rowHeight / 2, labelPositions[0][1]);
        if (selectedIndex >= 0 && selectedIndex < targets.size()) {
            ItemData2 target = targets.get(selectedIndex);
            GlGraphics.drawString(target.getName(), labelPositions[1][0], labelPositions[1][1]);
            GlGraphics.drawString("SLv", labelPositions[2][0], labelPositions[2][1]);
            GlGraphics.drawString(Integer.toString(selectedLevel), labelPositions[3][0], labelPositions[3][1]);
            // A price of 0 or less shows the passive label, except for skill 7068. Other skills
            // show MP from calcEffectValue at the chosen level.
            if (target.getPrice() <= 0 && target.getItemId() != 7068) {
                GlGraphics.drawString(jobLabels[2], labelPositions[4][0], labelPositions[4][1]);
            } else {
                GlGraphics.drawString("MP", labelPositions[4][0], labelPositions[4][1]);
                GlGraphics.drawString(Integer.toString(BattleEventHandler.getInstance().calcEffectValue(target.getItemId(), selectedLevel, true)), labelPositions[5][0], labelPositions[5][1]);
            }

            // '@' separates description lines, and each line goes one rowHeight lower.
            String[] lines = target.getDescription().split("@");

            for (int i = 0; i < lines.length; ++i) {
                GlGraphics.drawString(lines[i], labelPositions[6][0], labelPositions[6][1] + rowHeight * i);
            }
        }

        // Draws up to nine rows starting at scrollTop. The selected row passes true to levelColor
        // for its highlight.
        for (int i = 0; i < 9 && i < targets.size(); ++i) {
            ItemData2 target = targets.get(scrollTop + i);
            if (scrollTop + i == selectedIndex) {
                BattleEventHandler.getInstance();
                GlGraphics.setColor(BattleEventHandler.levelColor(target.getAttack(), true));
            } else {
                BattleEventHandler.getInstance();
                GlGraphics.setColor(BattleEventHandler.levelColor(target.getAttack(), false));
            }

            GlGraphics.drawString(target.getName(), skillPositions[i * 5 + 0][0], skillPositions[i * 5 + 0][1]);
            GlGraphics.drawString("SLv", skillPositions[i * 5 + 1][0], skillPositions[i * 5 + 1][1]);
            GlGraphics.drawString(Integer.toString(target.getCategory()), skillPositions[i * 5 + 2][0], skillPositions[i * 5 + 2][1]);
            if (target.getPrice() <= 0 && target.getItemId() != 7068) {
                GlGraphics.drawString(jobLabels[2], skillPositions[i * 5 + 3][0], skillPositions[i * 5 + 3][1]);
            } else {
                GlGraphics.drawString("MP", skillPositions[i * 5 + 3][0], skillPositions[i * 5 + 3][1]);
                GlGraphics.drawString(Integer.toString(BattleEventHandler.getInstance().calcEffectValue(target.getItemId(), target.getCategory(), true)), skillPositions[i * 5 + 4][0], skillPositions[i * 5 + 4][1]);
            }
        }

    }

    /**
     * The scroll bar moves by scrollTop × scrollRange pixels, e.g. 3 × 14 = 42 for the 15-skill
     * case.
     */
    public final void update() {
        if (scrollTop != scrollTarget) {
            scrollTop = scrollTarget;
            NativeUImanager.changePosition("/ui/job.dat", "scroll_bar", 0, scrollTop * scrollRange);
        }

        Vector<ItemData2> targets = BattleEventHandler.getInstance().getPrimaryTargets();
        // Frame 0 is for skills with a positive price and frame 1 for all others.
        if (selectedIndex >= 0 && selectedIndex < targets.size()) {
            if (targets.get(selectedIndex).getPrice() > 0) {
                NativeUImanager.gotoFrame("/ui/job.dat", 0);
            } else {
                NativeUImanager.gotoFrame("/ui/job.dat", 1);
            }
        }
    }

    /**
     * partNames pairs each part name with its touch state, and partPositions[i + 1] carries the
     * touch y.
     */
    public final void processInput() {
        int hitCount = NativeUImanager.updateTouchParts("/ui/job.dat");

        for (int i = 0; i < hitCount; i += 2) {
            String hit = NativeUImanager.partNames[i];
            if (NativeUImanager.partNames[i + 1].equals("DOWN")) {
                // Switches the menu scene to 3 with island mode 4.
                if (hit.equals("mw_left_hit")) {
                    ISFramework.consumeTouch(i);
                    MenuScene.setNextScene(3);
                    IslandMenu.setMode(4);
                } else if (hit.equals("lv_minus_hit")) {
                    ISFramework.consumeTouch(i);
                    if (selectedLevel > 1) {
                        --selectedLevel;
                    }
                } else if (hit.equals("lv_plus_hit")) {
                    ISFramework.consumeTouch(i);
                    // Raising the level is capped at the skill's own category value.
                    ItemData2 target = BattleEventHandler.getInstance().getItemAt(selectedIndex);
                    if (target != null && target.getCategory() > selectedLevel) {
                        ++selectedLevel;
                    }
                } else if (hit.equals("slw_scrollarea_hit")) {
                    scrollPixel = NativeUImanager.partPositions[i + 1];
                } else {
                    // Tapping row k selects skill scrollTop + k and resets the level to that
                    // skill's category value.
                    for (int slotIndex = 0; slotIndex < 9; ++slotIndex) {
                        if (hit.equals("sw" + (slotIndex + 1) + "_hit")) {
                            ItemData2 target = BattleEventHandler.getInstance().getItemAt(scrollTop + slotIndex);
                            if (target != null) {
                                ISFramework.consumeTouch(i);
                                selectedIndex = slotIndex + scrollTop;
                                selectedLevel = target.getCategory();
                            }
                            break;
                        }
                    }
                }
            } else if (NativeUImanager.partNames[i + 1].equals("MOVE") && hit.equals("slw_scrollarea_hit")) {
                Vector<ItemData2> targets = BattleEventHandler.getInstance().getPrimaryTargets();
                // Integer division truncates. With scrollStep 30, anchor 200 and touch 130, steps
                // is 2 and the anchor moves to 140, so the 10-pixel remainder carries into the
                // next move. Dragging upward increases scrollTop, which is clamped to the range 0
                // to size − 9.
                int steps = (scrollPixel - NativeUImanager.partPositions[i + 1]) / scrollStep;
                if (steps != 0) {
                    scrollPixel -= scrollStep * steps;
                    int max = Math.max(Math.min(steps + scrollTop, targets.size() - 9), 0);
                    if (scrollTop != max) {
                        scrollTarget = max;
                    }
                }
            }
        }

    }

    /**
     * Frees the layout loaded in load.
     */
    @Override
    public final void unload() {
        NativeUImanager.deleteSsaFile("/ui/job.dat");
    }
}
