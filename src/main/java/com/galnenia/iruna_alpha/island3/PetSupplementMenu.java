/*
 * Runs the pet supplement screen: a scrollable list of inventory items from which the player picks
 * how many of each to feed the current pet, with a gauge showing how much of the pet's HP-based
 * allowance is left. initialize must run first to load the layout and set up state; the caller
 * then drives update, handleTouch and draw each frame, reads getResult and getSelectedCounts, and
 * calls dispose to release the layouts. Chosen amounts live both in selectedItems, keyed by list
 * index, and in each Item's priority. A shared MessageDialog collects each amount, and
 * SupplementSelectDialog, shown while state is 2, lists the picks, sends them and writes back
 * result and selectedCounts.
 */
package com.galnenia.iruna_alpha.island3;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Menu.MessageDialog;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.effect.ColorQuad;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.skill.Item;
import com.galnenia.iruna_alpha.skill.ItemInventory;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

public final class PetSupplementMenu {
    // Highest level (at most 10) whose cumulative cost (level - 1) * level * 10 does not exceed cost.
    private static int levelFromCost(int cost) {
        // Worked example: a cost of 70 passes i = 0..3 (thresholds 0, 0, 20, 60) and breaks at i =
        // 4 (threshold 120), so 3 is returned. A cost of 900 or more runs i up to 11 and returns
        // the cap 10, and a negative cost breaks at i = 0 and returns -1.
        int i = 0;
        while (i <= 10) {
            if (cost < ((i - 1) * 10) * i) {
                break;
            }
            i++;
        }
        i = i - 1;
        return i;
    }

    /**
     * Cumulative cost of a level, matching the thresholds in levelFromCost: level 3 costs 60,
     * level 4 costs 120, and levels 0 and 1 cost 0.
     */
    private static int costOfLevel(int level) {
        return ((level - 1) * 10) * level;
    }


    /**
     * npcId and petId are only stored here; SupplementSelectDialog passes them to the feed
     * request.
     */
    int npcId;
    int petId;
    /**
     * Vertical pixel distance between two adjacent list rows, set in initialize; a drag must move
     * this far to scroll one row, and it is used as a divisor on MOVE events.
     */
    private int scrollStep = 0;
    /**
     * Pixel offset of the scrollbar thumb, computed as 140 * scrollOffset / list size and pushed
     * to the layout only when scrollDirty is set.
     */
    int scrollBarY = 84;
    boolean scrollDirty = false;
    /**
     * Index into petList of the highlighted item, or -1 when none.
     */
    private int selectedIndex;
    /**
     * Index of the first of the five visible rows, kept within 0..size - 5.
     */
    int scrollOffset;
    /**
     * List size seen on the last update, so the scrollbar layout is redone only when the inventory
     * list changes length.
     */
    int lastListSize;
    /**
     * Reset to 0 by initialize; set to 1 by the confirmation dialog once the player confirms.
     */
    int result;
    // 0 = item list, 1 = count input open, 2 = confirmation dialog open
    int state;
    private int dragStartY;
    /**
     * Sum of chosen amounts, shown after the select label.
     */
    private int selectedTotal;
    /**
     * Cost, via costOfLevel, of the total chosen amount; the gauge and its number show maxSupply
     * minus this.
     */
    private int spentPoints;
    /**
     * The pet's HP read at initialize, used as the budget the chosen amounts draw from.
     */
    private int maxSupply;
    /**
     * Highest total amount affordable from maxSupply, which caps the amount dialog.
     */
    private int maxLevel;
    /**
     * Picks the description text for the selected item: 0 shows comments, any other value shows
     * info lines; nothing in this class changes it from 0.
     */
    private int descMode;
    /**
     * x and y of the name and quantity text for each of the five rows (entries 0 to 9, names at
     * even indices), then the description (10) and the use label (11).
     */
    private int[][] rowPositions;
    private int lineHeight;
    /**
     * Per-item-kind totals written by the confirmation dialog; initialize creates a LinkedHashMap,
     * so the totals keep insertion order.
     */
    HashMap<Integer, Integer> selectedCounts;
    private int[] titlePos;
    private int[] selectPos;
    private int[] gaugeLabelPos;
    private int[] gaugeValuePos;
    private int[] gaugePos;
    private int[] button0Pos;
    private int[] button1Pos;
    private SupplementSelectDialog selectDialog;
    Pet petState;
    MessageDialog menu;
    private ColorQuad gaugeBar;
    /**
     * Part files shared with SupplementSelectDialog, which loads the same two into its own layout.
     */
    static final String[] partFiles = new String[]{"/ui/parts01.dat", "/ui/parts_icon01.dat"};
    Vector<Item> petList;
    /**
     * Amount chosen per row, keyed by the item's index in petList at the time of choosing.
     */
    HashMap<Integer, Integer> selectedItems;

    public final int getResult() {
        return result;
    }


    public final void initialize(int petId, int npcId) {
        state = 0;
        this.npcId = npcId;
        this.petId = petId;

        NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, "/ui/island/island_pet_supplement.dat", partFiles[0], 1);
        NativeUImanager.AddBmpFile(AppConstants.externalDataDir, "/ui/island/island_pet_supplement.dat", partFiles[1]);
        NativeUImanager.gotoFrame("/ui/island/island_pet_supplement.dat", 1);
        // petList is fetched again on every update, so the indices held in selectedIndex and
        // selectedItems refer to positions in the current list.
        petList = ItemInventory.getInstance().getUnimplementedItems();
        rowPositions = new int[12][2];
        titlePos = new int[4];
        selectPos = new int[4];
        gaugeLabelPos = new int[4];
        gaugeValuePos = new int[4];
        button0Pos = new int[4];
        button1Pos = new int[4];
        selectedCounts = new LinkedHashMap<>();

        int[][] rows = new int[12][4];
        rows[0] = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement.dat", "item1_name_str");
        rows[1] = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement.dat", "item1_qty_str");
        rows[2] = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement.dat", "item2_name_str");
        rows[3] = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement.dat", "item2_qty_str");
        rows[4] = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement.dat", "item3_name_str");
        rows[5] = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement.dat", "item3_qty_str");
        rows[6] = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement.dat", "item4_name_str");
        rows[7] = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement.dat", "item4_qty_str");
        rows[8] = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement.dat", "item5_name_str");
        rows[9] = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement.dat", "item5_qty_str");
        rows[10] = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement.dat", "iw_desc_str");
        rows[11] = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement.dat", "iw_use_str");
        titlePos = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement.dat", "title_center");
        selectPos = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement.dat", "select_str");
        gaugeLabelPos = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement.dat", "gauge_str0");
        gaugeValuePos = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement.dat", "gauge_str2");
        button0Pos = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement.dat", "button_str0");
        button1Pos = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement.dat", "button_str1");
        // Text height taken from the first name part's top and bottom edges; it is also the font
        // size and the spacing of description lines.
        lineHeight = rows[0][3] - rows[0][1];

        // Only x and y are kept; each getPartsPosition result is read as left, top, right, bottom.
        for (int i = 0; i < rowPositions.length; i++) {
            rowPositions[i][0] = rows[i][0];
            rowPositions[i][1] = rows[i][1];
        }
        state = 0;
        selectedIndex = -1;
        selectedTotal = 0;
        int[] pos = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement.dat", "item1_hit");
        int[] pos2 = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement.dat", "item2_hit");
        // abs keeps the step positive whichever order the two hit parts lie in.
        scrollStep = Math.abs(pos2[1] - pos[1]);
        lastListSize = 0;
        scrollBarY = 84;
        scrollOffset = 0;
        // Scale 0 hides the scrollbar pieces until update finds more than five items.
        NativeUImanager.changeScale("/ui/island/island_pet_supplement.dat", "iw_scroll_top", 1, 0);
        NativeUImanager.changeScale("/ui/island/island_pet_supplement.dat", "iw_scroll_ber", 1, 0);
        NativeUImanager.changeScale("/ui/island/island_pet_supplement.dat", "iw_scroll_end", 1, 0);

        menu = new MessageDialog();
        MessageDialog.loadResources();
        menu.reset();
        selectedItems = new HashMap<Integer, Integer>();

        // The dialog loads its layout later, in open; the byte argument only selects its
        // package-private constructor.
        selectDialog = new SupplementSelectDialog(this, (byte) 0);

        // In game mode 1 with the pet house running, the pet comes from PetHouseManager instead of
        // PetManager; the confirmation dialog then skips the network send.
        if (GameConfig.gameMode == 1 && PetHouseManager.getInstance().isStarted()) {
            petState = PetHouseManager.getInstance().getCurrentPet();
        } else {
            petState = PetManager.getInstance().getCurrentPet();
        }
        maxSupply = petState.getHp();
        // For example, an HP of 250 gives maxLevel 5, since level 5 costs 200 and level 6 would
        // cost 300.
        maxLevel = levelFromCost(maxSupply);
        gaugePos = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement.dat", "gauge_str1");
        int barWidth = gaugePos[2] - gaugePos[0];
        int barHeight = gaugePos[3] - gaugePos[1];
        gaugeBar = new ColorQuad(gaugePos[0], gaugePos[1], barWidth, barHeight);
        gaugeBar.setColors(0xffff0000, 0xffff0000, 0xffff0000, 0xffff0000);
        // The gauge's full width stands for 1000 points, so an HP of 250 draws a quarter of the
        // part's width.
        float barRate = maxSupply / 1000.0f;
        int rateWidth = (int) (barWidth * barRate);
        gaugeBar.setSize(rateWidth, barHeight);
        result = 0;
        spentPoints = 0;

    }

    public final HashMap<Integer, Integer> getSelectedCounts(){
        return this.selectedCounts;
    }

    public final void update() {

        // While the confirmation screen is shown only its scrollbar is refreshed here; the rest of
        // update still runs.
        if (state == 2) {
            selectDialog.updateScroll();
        }

        menu.update();
        if (menu.isFinished()) {
            // A finished amount dialog is acted on only in state 1.
            switch (state) {
                case 1: {

                        // Result 0 confirms: the value is stored both in selectedItems and as the
                        // item's priority, which draw shows as priority/count and the confirmation
                        // dialog copies.
                        if (menu.getResult() == 0) {
                            state = 0;
                            selectedItems.put(Integer.valueOf(selectedIndex), Integer.valueOf(menu.getValue()));
                            petList.get(selectedIndex).setPriority(menu.getValue());
                            menu.reset();
                        } else if (menu.getResult() == 1) {
                            state = 0;
                            menu.reset();
                            int priority = 0;
                            for (int i = 0; i < petList.size(); i++) {
                                priority += petList.get(i).getPriority();
                            }
                            selectedTotal = priority + menu.getValue();
                            spentPoints = costOfLevel(priority);
                            break;
                        }


                    break;
                }

            }

        }
        // While the amount dialog is open the gauge previews the pending value: the selected row's
        // stored amount is left out and the dialog value is added. For example, 2 chosen elsewhere
        // plus 1 in the dialog give 3 and a cost of 60.
        if (menu.isOpen()) {
            int priority = 0;
            for (int i = 0; i < petList.size(); i++) {
                if (selectedIndex != i) {
                    priority += petList.get(i).getPriority();
                }
            }
            spentPoints = costOfLevel(priority + menu.getValue());
            selectedTotal = priority + menu.getValue();

        }
        // Refetched each frame, so items leaving or entering the inventory change the list under
        // the open screen.
        petList = ItemInventory.getInstance().getUnimplementedItems();
        int size = petList.size();
        if (size != lastListSize) {
            // With more than five items the thumb shrinks to 50/size (10 items give 0.5) and the
            // offset steps back one row; for example, size 10 and offset 3 become offset 2 and bar
            // y 140 * 2 / 10 = 28.
            if (size > 5) {
                float thumbScale = (50.0f / size);
                if (scrollOffset > 0) {
                    scrollOffset--;

                }
                NativeUImanager.changeScale("/ui/island/island_pet_supplement.dat", "iw_scroll_ber", 1, thumbScale);

                scrollBarY = (140 * scrollOffset) / size;
                lastListSize = size;
                scrollDirty = true;
            } else {
                NativeUImanager.changePosition("/ui/island/island_pet_supplement.dat", "iw_scroll_ber", 0, 0);
                NativeUImanager.changeScale("/ui/island/island_pet_supplement.dat", "iw_scroll_top", 1, 0);
                NativeUImanager.changeScale("/ui/island/island_pet_supplement.dat", "iw_scroll_ber", 1, 0);
                NativeUImanager.changeScale("/ui/island/island_pet_supplement.dat", "iw_scroll_end", 1, 0);
                scrollBarY = 0;
                scrollOffset = 0;
                lastListSize = size;
            }
        }
        if (scrollDirty) {
            NativeUImanager.changePosition("/ui/island/island_pet_supplement.dat", "iw_scroll_ber", 0, scrollBarY);
            scrollDirty = false;
        }
        int barWidth = gaugePos[2] - gaugePos[0];
        int barHeight = gaugePos[3] - gaugePos[1];

        // Remaining budget as a share of 1000; for example, HP 300 with 60 spent gives 0.24 of the
        // width.
        float barRate =  (maxSupply-spentPoints) / 1000.0f;
        int rateWidth = (int) (barWidth * barRate);
        gaugeBar.setSize(rateWidth, barHeight);

    }

    public final void handleTouch() {


        // Input goes to one layer at a time: the confirmation screen, else an open amount dialog,
        // else this list.
        if (state == 2) {
            selectDialog.handleTouch();

        } else if (menu.isOpen()) {
            menu.handleTouch();

        } else {
            // updateTouchParts fills partNames with pairs of part name and event name, and
            // partPositions at the odd index holds the touch y; the returned count is the number
            // of array entries, hence the step of 2.
            int updateCount = NativeUImanager.updateTouchParts("/ui/island/island_pet_supplement.dat");
            for (int i = 0; i < updateCount; i += 2) {
                String touchName = NativeUImanager.partNames[i];
                if (NativeUImanager.partNames[i + 1].equals("DOWN")) {
                    // The five hit parts map to list rows shifted by scrollOffset; a touch below
                    // the end of a short list is ignored.
                    for (int s = 1; s < 6; s++) {
                        if (touchName.equals("item" + s + "_hit")) {
                            if (s - 1 + scrollOffset >= petList.size()) {
                                continue;
                            }
                            if (selectedIndex != s - 1 + scrollOffset) {
                                selectedIndex = s - 1 + scrollOffset;
                            }
                        }
                    }
                    if (touchName.equals("scrollarea_hit")) {
                        // Starting y of a drag, consumed step by step by later MOVE events.
                        dragStartY = NativeUImanager.partPositions[i + 1];
                    }
                    if (touchName.equals("button_hit0")) {
                        ISFramework.consumeTouch(i);
                        // With no row selected this break leaves the whole event loop, so the
                        // frame's remaining events are not processed.
                        if (selectedIndex < 0) {
                            break;
                        }
                        boolean canAdd;
                        // Items with fixed stats cannot be added: the selection is cleared and the
                        // method returns at once.
                        if (!petList.get(selectedIndex).isFixedStats()) {
                            canAdd = true;
                        } else {
                            canAdd = false;
                        }

                        if (canAdd) {
                            int maxAdd = maxLevel;
                            int usedTotal = 0;
                            // Allowance left for this row is maxLevel minus the amounts chosen for
                            // other rows, capped by how many of the item are held; for example,
                            // maxLevel 3, 2 chosen elsewhere and 5 held give 1.
                            for (Map.Entry<Integer, Integer> entry : selectedItems.entrySet()) {

                                Integer ik = entry.getKey();
                                if (selectedIndex != ik.intValue()) {
                                    usedTotal +=entry.getValue().intValue();
                                }

                            }
                            maxAdd -= usedTotal;
                            if (maxAdd > petList.get(selectedIndex).getCount()) {
                                maxAdd = petList.get(selectedIndex).getCount();
                            }
                            if (maxAdd > 0) {
                                state = 1;
                                MessageDialog messageDialog = menu;
                                String nameWithRefine = petList.get(selectedIndex).getNameWithRefine();
                                String isGetSkill_Message = ISFramework.getString("determined");
                                String isCancel = ISFramework.getString("cancel");
                                int min = 0;
                                int max = maxAdd;

                                int cur = petList.get(selectedIndex).getPriority();
                                // The counter runs from 0 to maxAdd and starts at the row's
                                // current amount, so a choice can be lowered back to 0.
                                messageDialog.openCounterWithValue(nameWithRefine, isGetSkill_Message, isCancel, min, max, cur);

                            } else if (maxAdd <= 0) {
                                // Nothing is left to give, so a notice is shown; state stays 0, so
                                // closing it is not handled as an amount.
                                menu.showMessage(new String[]{"", ISFramework.getString("not_send_supp")}, ISFramework.getString("isnalnd_ok"));
                            }
                        } else {
                            selectedIndex = -1;
                            return;
                        }
                    } else if (touchName.equals("button_hit1")) {
                        ISFramework.consumeTouch(i);
                        // open runs before state is set, because open resets owner.state to 0.
                        selectDialog.open();
                        state = 2;
                    }


                } else if (NativeUImanager.partNames[i + 1].equals("MOVE") && touchName.equals("scrollarea_hit")) {
                    if (petList.size() != 0) {
                        // Pixels dragged become whole rows by integer division, and only the
                        // consumed rows' pixels are taken off dragStartY, so the remainder carries
                        // over; with a step of 40, a 90-pixel drag scrolls 2 rows and leaves 10.
                        int dragDiff = (dragStartY - NativeUImanager.partPositions[i + 1]) / scrollStep;
                        dragStartY -= dragDiff * scrollStep;
                        if (dragDiff != 0) {
                            // Clamped to 0..size - 5; with fewer than five items size - 5 is
                            // negative and max pulls it back to 0.
                            int newOffset = Math.max(Math.min(scrollOffset + dragDiff, petList.size() - 5), 0);
                            if (scrollOffset != newOffset) {
                                scrollOffset = newOffset;
                                scrollBarY = (140 * scrollOffset) / petList.size();
                                scrollDirty = true;
                            }
                        }
                    }
                }
            }
        }


    }

    public final void draw() {

        // The confirmation screen replaces this screen entirely rather than drawing over it.
        if (state == 2) {
            selectDialog.draw();
        } else {
            NativeUImanager.drawSsaOne("/ui/island/island_pet_supplement.dat");

            GlGraphics.setDrawColor(0xFFFFFFFF);
            GlGraphics.drawTextCentered(ISFramework.getString("supplement"), titlePos[0], titlePos[1]);
            GlGraphics.drawText((ISFramework.getString("supp_select_num")) + selectedTotal, selectPos[0], selectPos[1]);
            GlGraphics.drawText(ISFramework.getString("supp_love"), gaugeLabelPos[0], gaugeLabelPos[1]);

            GlGraphics.drawText(ISFramework.getString("supp_selection"), button0Pos[0], button0Pos[1]);
            GlGraphics.drawText(ISFramework.getString("supp_determined"), button1Pos[0], button1Pos[1]);
            GlGraphics.drawText(""+(maxSupply-spentPoints), gaugeValuePos[0], gaugeValuePos[1]);
            GlGraphics.setFontSize(lineHeight);

            // Draws at most five rows starting at scrollOffset; row i uses name part 2i and
            // quantity part 2i + 1.
            for (int i = 0; scrollOffset + i < petList.size() && i < 5; i++) {
                Item item = petList.get(scrollOffset + i);
                if (item.isBound()) {
                    GlGraphics.setDrawColor(0xFFC86464);
                } else {
                    GlGraphics.setDrawColor(0xFF9C9494);
                }
                if (selectedIndex == scrollOffset + i) {
                    // The selected row's description goes in the description area, whichever text
                    // descMode picks.
                    int itemCommentPos[] = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement.dat", "iw_desc_str");
                    String comments[] = null;
                    if (descMode == 0) {
                        comments = petList.get(scrollOffset + i).getComments();
                    } else {
                        comments = petList.get(scrollOffset + i).getInfoLines();
                    }
                    GlGraphics.setDrawColor(0xFFFFFFFF);
                    // even lines are left aligned, odd lines right aligned on the same row
                    for (int j = 0; j < comments.length; j++) {
                        int x;
                        if (j % 2 == 0) {
                            x = itemCommentPos[0];
                        } else {
                            x = (int) (itemCommentPos[2] - GlGraphics.measureText(comments[j]));
                        }
                        GlGraphics.drawText(comments[j], x, itemCommentPos[1] + (j / 2) * lineHeight);
                    }
                    // Color for the selected row's own name and quantity: pink if bound, white
                    // otherwise, while unselected rows keep the dimmer colors set above.
                    if (item.isBound()) {
                        GlGraphics.setDrawColor(0xFFFF6496);
                    } else {
                        GlGraphics.setDrawColor(0xFFFFFFFF);
                    }
                }
                item.drawItem(rowPositions[i * 2][0], rowPositions[i * 2][1]);
                int count = item.getCount();
                GlGraphics.drawText(item.getPriority() + "/" + count, rowPositions[i * 2 + 1][0], rowPositions[i * 2 + 1][1]);
            }
            // The use label is greyed while no row is selected.
            if (selectedIndex != -1) {
                GlGraphics.setDrawColor(0xFFFFFFFF);
            } else {
                GlGraphics.setDrawColor(0xFF777777);
            }
            GlGraphics.drawText(ISFramework.getString("use"), rowPositions[11][0], rowPositions[11][1]);

            // The gauge and the amount dialog are drawn last so they sit above the list.
            gaugeBar.draw();
            menu.draw();
        }
    }

    public final void dispose() {

        // Priorities hold the pending amounts on the inventory's own Item objects, so they are
        // zeroed here and do not carry over past this screen.
        if (petList != null) {
            for (int i = 0; i < petList.size(); i++) {
                petList.get(i).setPriority(0);
            }
            // The confirmation layout is deleted whenever the dialog object exists, and initialize
            // always creates one.
            if (selectDialog != null) {
                NativeUImanager.deleteSsaFile("/ui/island/island_pet_supplement_select.dat");
            }
        }

        NativeUImanager.deleteSsaFile("/ui/island/island_pet_supplement.dat");

    }
}
