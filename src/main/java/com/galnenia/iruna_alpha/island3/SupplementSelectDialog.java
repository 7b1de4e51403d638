/*
 * Shows the supplement screen's confirmation step: a scrollable list of the items given a nonzero
 * amount, with confirm and cancel buttons. open must be called first: it loads its own layout,
 * replaces the owner's MessageDialog and copies the chosen items. The owner then calls
 * updateScroll, handleTouch and draw while its state is 2. All results go through the owner's
 * package-private fields. Confirm sums the amounts into selectedCounts, sends the feed request
 * outside pet-house mode and sets result to 1, while cancel deletes the layout and returns the
 * owner to state 0.
 */
package com.galnenia.iruna_alpha.island3;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Menu.MessageDialog;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.skill.Item;

import java.util.Map;
import java.util.Vector;

final class SupplementSelectDialog {
    int scrollOffset;
    int lastListSize;
    int scrollBarY;
    boolean scrollDirty;
    private int dragStartY;
    /**
     * Row spacing in pixels measured in open; it divides drag distances, so handleTouch depends on
     * open having run.
     */
    private int dragStep;
    private int lineHeight;
    private Vector<Item> dialogPets;
    private int[][] rowPositions;
    private int[] button0Pos;
    private int[] button1Pos;
    private int[] titlePos;
    /**
     * The supplement menu whose fields this dialog reads and writes.
     */
    final PetSupplementMenu owner;

    private SupplementSelectDialog(PetSupplementMenu owner) {
        this.owner = owner;
        dragStep = 0;
        scrollBarY = 84;
        scrollDirty = false;
    }


    /**
     * The byte parameter is unused and only tells this constructor apart from the private one.
     */
    SupplementSelectDialog(PetSupplementMenu owner, byte unused) {
        this(owner);
    }

    public final void open() {
        // The owner sets state to 2 right after this returns, so both resets of owner.state here
        // are overridden.
        owner.state = 0;
        NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, "/ui/island/island_pet_supplement_select.dat", PetSupplementMenu.partFiles[0], 1);
        NativeUImanager.AddBmpFile(AppConstants.externalDataDir, "/ui/island/island_pet_supplement_select.dat", PetSupplementMenu.partFiles[1]);
        NativeUImanager.gotoFrame("/ui/island/island_pet_supplement_select.dat", 1);
        rowPositions = new int[12][2];
        int[][] rows = new int[12][4];

        rows[0] = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement_select.dat", "dialog_item1_name_str");
        rows[1] = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement_select.dat", "dialog_item1_qty_str");
        rows[2] = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement_select.dat", "dialog_item2_name_str");
        rows[3] = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement_select.dat", "dialog_item2_qty_str");
        rows[4] = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement_select.dat", "dialog_item3_name_str");
        rows[5] = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement_select.dat", "dialog_item3_qty_str");
        rows[6] = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement_select.dat", "dialog_item4_name_str");
        rows[7] = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement_select.dat", "dialog_item4_qty_str");
        rows[8] = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement_select.dat", "dialog_item5_name_str");
        rows[9] = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement_select.dat", "dialog_item5_qty_str");
        // Text height of the first name part, also used as the list's font size.
        lineHeight = rows[0][3] - rows[0][1];
        // Entries 10 and 11 are never filled from the layout, so they stay at 0, 0 and nothing is
        // drawn there.
        for (int i = 0; i < rowPositions.length; i++) {
            rowPositions[i][0] = rows[i][0];
            rowPositions[i][1] = rows[i][1];
        }
        owner.state = 0;
        int[] pos = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement_select.dat", "dialog_item1_hit");
        int[] pos2 = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement_select.dat", "dialog_item2_hit");
        dragStep = Math.abs(pos2[1] - pos[1]);
        lastListSize = 0;
        scrollBarY = 84;
        scrollOffset = 0;
        NativeUImanager.changeScale("/ui/island/island_pet_supplement_select.dat", "dialog_iw_scroll_top", 1, 0);
        NativeUImanager.changeScale("/ui/island/island_pet_supplement_select.dat", "dialog_iw_scroll_ber", 1, 0);
        NativeUImanager.changeScale("/ui/island/island_pet_supplement_select.dat", "dialog_iw_scroll_end", 1, 0);
        // A new MessageDialog replaces the owner's, so any amount dialog or message still open on
        // the list screen is dropped.
        owner.menu = new MessageDialog();
        MessageDialog.loadResources();
        owner.menu.reset();
        titlePos = new int[4];
        button0Pos = new int[4];
        button1Pos = new int[4];
        titlePos = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement_select.dat", "dialog_title_str");
        button0Pos = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement_select.dat", "dialog_button_str0");
        button1Pos = NativeUImanager.getPartsPosition("/ui/island/island_pet_supplement_select.dat", "dialog_button_str1");
        dialogPets = new Vector<>();
        // copies of the chosen items, each carrying the chosen amount as its count
        for (int i = 0; i < owner.petList.size(); i++) {
            // Rows with amount 0 are left out; if none remain, draw shows the nothing-selected
            // text.
            if (owner.petList.get(i).getPriority() != 0) {
                Item item = owner.petList.get(i).copy();
                item.setSlotCount((short) owner.petList.get(i).getPriority());
                dialogPets.add(item);
            }
        }
    }

    public final void updateScroll() {
        // Same scrollbar logic as the owner's update, applied to dialogPets: more than five items
        // shrink the thumb to 50/size and place it at 140 * scrollOffset / size.
        int size = dialogPets.size();
        if (size != lastListSize) {
            if (size > 5) {
                float thumbScale = (50.0f / size);
                if (scrollOffset > 0) {
                    scrollOffset--;
                }
                NativeUImanager.changeScale("/ui/island/island_pet_supplement_select.dat", "dialog_iw_scroll_ber", 1, thumbScale);
                scrollBarY = (140 * scrollOffset) / size;
                lastListSize = size;
                scrollDirty = true;
            } else {
                NativeUImanager.changePosition("/ui/island/island_pet_supplement_select.dat", "dialog_iw_scroll_ber", 0, 0);
                NativeUImanager.changeScale("/ui/island/island_pet_supplement_select.dat", "dialog_iw_scroll_top", 1, 0);
                NativeUImanager.changeScale("/ui/island/island_pet_supplement_select.dat", "dialog_iw_scroll_ber", 1, 0);
                NativeUImanager.changeScale("/ui/island/island_pet_supplement_select.dat", "dialog_iw_scroll_end", 1, 0);
                scrollBarY = 0;
                scrollOffset = 0;
            }
        }
        if (scrollDirty) {
            NativeUImanager.changePosition("/ui/island/island_pet_supplement_select.dat", "dialog_iw_scroll_ber", 0, scrollBarY);
            scrollDirty = false;
        }
    }

    public final void handleTouch() {

        int updateCount = NativeUImanager.updateTouchParts("/ui/island/island_pet_supplement_select.dat");
        for (int i = 0; i < updateCount; i += 2) {
            String touchName = NativeUImanager.partNames[i];
            if (NativeUImanager.partNames[i + 1].equals("DOWN")) {
                if (touchName.equals("dialog_scrollarea_hit")) {
                    dragStartY = NativeUImanager.partPositions[i + 1];
                }

                if (touchName.equals("dialog_button_hit0")){
                    ISFramework.consumeTouch(i);
                    // The pet's id is sent together with the owner's petId and npcId.
                    int id = owner.petState.getId();
                    owner.selectedCounts.clear();
                    // sum the chosen amounts per item kind
                    for (Map.Entry<Integer, Integer> entry : owner.selectedItems.entrySet()) {

                        Integer ik = entry.getKey();
                        // selectedItems is keyed by list index, so each index is resolved to its
                        // item's seed, and amounts of rows with the same seed are merged; for
                        // example, rows 0 and 3 with seed 7 and amounts 2 and 1 give {7: 3}.
                        int itemKey= owner.petList.get(ik).getSeed();
                        if (owner.selectedCounts.get(itemKey)!=null){
                            int tmpAdd= owner.selectedCounts.get(itemKey).intValue();
                            tmpAdd+=entry.getValue().intValue();
                            owner.selectedCounts.put(Integer.valueOf(itemKey),Integer.valueOf(tmpAdd));
                        }else{
                            owner.selectedCounts.put(Integer.valueOf(itemKey),entry.getValue());
                        }

                    }
                    // Outside pet-house mode the pet is set inactive and the totals are sent; in
                    // pet-house mode only result is set, and the caller reads the totals through
                    // getSelectedCounts.
                    if (GameConfig.gameMode != 1 ||!PetHouseManager.getInstance().isStarted()) {
                        owner.petState.setActive(0);
                        NativeConnection.sendPetFeed(owner.petId, id, owner.npcId, owner.selectedCounts);
                    }
                    // result 1 is set in both modes and is what the owner reports through
                    // getResult.
                    owner.result = 1;
                } else if (touchName.equals("dialog_button_hit1")) {
                    ISFramework.consumeTouch(i);
                    // Cancel drops this layout and returns to the list, where the chosen amounts
                    // are still in place.
                    NativeUImanager.deleteSsaFile("/ui/island/island_pet_supplement_select.dat");
                    owner.state = 0;
                }
            } else if (NativeUImanager.partNames[i + 1].equals("MOVE") && touchName.equals("dialog_scrollarea_hit")) {
                if (dialogPets.size() != 0) {
                    // Drag handling as on the list screen: whole rows come from integer division
                    // by dragStep, and the leftover pixels stay in dragStartY.
                    int dragDiff = (dragStartY - NativeUImanager.partPositions[i + 1]) / dragStep;
                    dragStartY -= dragDiff * dragStep;
                    if (dragDiff != 0) {
                        // Clamped to 0..size - 5, or to 0 when five or fewer items are listed.
                        int newOffset = Math.max(Math.min(scrollOffset + dragDiff, dialogPets.size() - 5), 0);
                        if (scrollOffset != newOffset) {
                            scrollOffset = newOffset;
                            scrollBarY = (140 * scrollOffset) / dialogPets.size();
                            scrollDirty = true;
                        }
                    }
                }
            }
        }
    }

    public final void draw() {
        NativeUImanager.drawSsaOne("/ui/island/island_pet_supplement_select.dat");
        GlGraphics.setDrawColor(0xFFFFFFFF);
        GlGraphics.drawText(ISFramework.getString("supplement"), titlePos[0], titlePos[1]);
        GlGraphics.drawText(ISFramework.getString("supp_determined"), button0Pos[0], button0Pos[1]);
        GlGraphics.drawText(ISFramework.getString("supp_cansel"), button1Pos[0], button1Pos[1]);

        GlGraphics.setFontSize(lineHeight);
        // An empty list draws one placeholder line at the first row's name position.
        if (dialogPets.size() <= 0) {
            GlGraphics.drawText(ISFramework.getString("supp_non_select"), rowPositions[0][0], rowPositions[0][1]);
        }
        for (int i = 0; scrollOffset + i < dialogPets.size() && i < 5; i++) {
            Item item = dialogPets.get(scrollOffset + i);
            item.drawItem(rowPositions[i * 2][0], rowPositions[i * 2][1]);

            // The amount is right-aligned in a five-character field, so 3 becomes four spaces
            // followed by 3.
            GlGraphics.drawText(String.format("%1$5d", new Object[]{Integer.valueOf(item.getCount())}), rowPositions[i * 2 + 1][0], rowPositions[i * 2 + 1][1]);
        }
    }


}
