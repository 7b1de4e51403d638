/*
 * Shows inventory items of one category at a time in a scrollable list built from a native UI
 * layout, and lets the user pick one and set how many to use. initialize loads the layout, caches
 * part coordinates and loads category 0. After that the caller runs processInput, advance and draw
 * each frame. processInput sends touches to the open MessageDialog or else to the list and the hit
 * parts. A double tap or the append button opens a yes/no or number dialog, and advance writes the
 * answer into currentItem. processInput returns 1 for back, 2 for remove (only when mode is not
 * 0), and 0 otherwise.
 */
package com.galnenia.iruna_alpha.Menu;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.ark.WarpController;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.skill.Item;
import com.galnenia.iruna_alpha.skill.ItemInventory;

import java.lang.reflect.Array;
import java.util.Vector;

public final class ItemSelectMenu {
    /**
     * Layout key passed to every NativeUImanager call in this class; only element 0 is used.
     */
    private static final String[] mailItemUi = {"/ui/mail_item.dat"};
    private static final String[] partsUiFiles = {"/ui/parts01.dat", "/ui/item_icon.dat", "/ui/parts_icon01.dat"};
    /**
     * A tab's position in this array is the category value that processInput stores when that tab
     * is touched.
     */
    private static final String[] categoryHits = {"sw_recovery_hit", "sw_consume_hit", "sw_collect_hit", "sw_equip_hit", "sw_ore_hit"};
    private static final String[] itemHits = {"item1_hit", "item2_hit", "item3_hit", "item4_hit", "item5_hit"};
    private static final String[] descHits = {"iw_desc_hit"};
    private static final String[] buttonHits = {"button_hit0", "button_hit1", "button_hit2"};
    private static final String[] categoryCenters = {"sw_recovery_center", "sw_consume_center", "sw_collect_center", "sw_equip_center", "sw_ore_center"};
    private static final String[] itemNameStrs = {"item1_name_str", "item2_name_str", "item3_name_str", "item4_name_str", "item5_name_str"};
    private static final String[] itemQtyStrs = {"item1_qty_str0", "item2_qty_str0", "item3_qty_str0", "item4_qty_str0", "item5_qty_str0"};
    private static final String[] descStrs = {"iw_desc_str"};
    private static final String[] buttonCenters = {"button_center0", "button_center1", "button_center2"};
    /**
     * Text keys for the tab title, indexed by tabIndex in draw.
     */
    private static final String[] itemTitles = {"item_heal", "item_use", "item_collection", "item_equip", "item_crystal"};
    /**
     * Same order as buttonHits and buttonCenters: append, remove, back.
     */
    private static final String[] buttonLabels = {"itemselect_append", "itemselect_remove", "back"};

    /**
     * Starts as a blank Item in initialize and is replaced by the list entry whenever a selection
     * is confirmed; applyQuantity writes its weight.
     */
    private Item currentItem;
    private Vector<Item> items;
    private MessageDialog dialog;
    /**
     * Each row holds {x, y}. For quantities and buttons, x comes from the part's right edge (index
     * 2).
     */
    private int[][] categoryPositions;
    private int[][] itemNamePositions;
    private int[][] itemQtyPositions;
    private int[][] descPositions;
    private int[][] buttonPositions;
    private int category;
    private int tabIndex;
    private int rowHeight;
    private int selectedIndex;
    /**
     * 0 shows the item's comments, 1 shows its info lines plus stars; the description hit toggles
     * it.
     */
    private int switchPage;
    private boolean dirty;
    /**
     * In draw, 1 brightens the remove label; in processInput, any non-zero value lets remove
     * return 2.
     */
    private int mode;
    private ScrollController scrollArea = new ScrollController();

    /**
     * Out-of-range input falls back to 1. With a count of 5, a quantity of 7 or 0 sets weight 1,
     * and a quantity of 3 sets weight 3.
     */
    private void applyQuantity(int quantity) {
        if (quantity == 0 || quantity > currentItem.getCount()) {
            currentItem.setWeight(1);
        } else {
            currentItem.setWeight(quantity);
        }
        dirty = true;
    }

    /**
     * Layout frames are 1-based, so tab 0 shows frame 1. The native list is refreshed before the
     * inventory is filtered by the category field, not by index; callers pass category, so the two
     * agree. The selection is cleared because old indices point into the previous list.
     */
    private void loadCategory(int index) {
        NativeUImanager.gotoFrame(mailItemUi[0], index + 1);
        NativeConnection.updateItemList();
        items = ItemInventory.getInstance().getItemsByCategory(category, 115);
        selectedIndex = -1;
        tabIndex = index;
    }

    /**
     * Needs a valid selectedIndex. Non-stackable items get a yes/no confirmation; stackable ones
     * get a number input limited to 1 through the item's count.
     */
    private void confirmSelection() {
        Item selected = items.get(selectedIndex);
        if (!selected.isStackable()) {
            dialog.showConfirm(new String[]{selected.getNameWithRefine() + ISFramework.getText("setuzoku_wo"), ISFramework.getText("itemselect_append_ok"), ""}, ISFramework.getText("yes"), ISFramework.getText("no"));
        } else {
            dialog.showNumberInput(ISFramework.getText("itemselect_input_num"), ISFramework.getText("complet"), ISFramework.getText("cancel"), 1, selected.getCount());
        }
    }

    /**
     * The layout and its bitmaps must be loaded, and frame 1 shown, before part positions are
     * read. The dialog is created at the end, so advance, draw and processInput must not run
     * before this method.
     */
    public final void initialize(int mode) {
        // Reflection allocation equivalent to new int[n][2].
        categoryPositions = (int[][]) Array.newInstance(Integer.TYPE, new int[]{categoryCenters.length, 2});
        itemNamePositions = (int[][]) Array.newInstance(Integer.TYPE, new int[]{itemNameStrs.length, 2});
        itemQtyPositions = (int[][]) Array.newInstance(Integer.TYPE, new int[]{itemQtyStrs.length, 2});
        // Row 0 is the description's left edge and row 1 its right edge, both at the part's top.
        descPositions = (int[][]) Array.newInstance(Integer.TYPE, new int[]{2, 2});
        buttonPositions = (int[][]) Array.newInstance(Integer.TYPE, new int[]{buttonCenters.length, 2});
        currentItem = new Item();
        dirty = false;
        switchPage = 0;
        selectedIndex = -1;

        NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, mailItemUi[0], partsUiFiles[0], 1.0F);
        NativeUImanager.AddBmpFile(AppConstants.externalDataDir, mailItemUi[0], partsUiFiles[1]);
        NativeUImanager.AddBmpFile(AppConstants.externalDataDir, mailItemUi[0], partsUiFiles[2]);
        NativeUImanager.gotoFrame(mailItemUi[0], 1);
        // Holds the rectangle of the last category part read; it is used after the loop for
        // rowHeight.
        int[] lastPos = new int[4];

        for (int idx = 0; idx < categoryCenters.length; ++idx) {
            lastPos = NativeUImanager.getPartsPosition(mailItemUi[0], categoryCenters[idx]);
            categoryPositions[idx][0] = lastPos[0];
            categoryPositions[idx][1] = lastPos[1];
        }

        // Bottom minus top of the last category part; this becomes the font size and the line
        // spacing.
        rowHeight = lastPos[3] - lastPos[1];

        int index;
        int[] partsPosition;
        for (index = 0; index < itemNameStrs.length; ++index) {
            partsPosition = NativeUImanager.getPartsPosition(mailItemUi[0], itemNameStrs[index]);
            itemNamePositions[index][0] = partsPosition[0];
            itemNamePositions[index][1] = partsPosition[1];
        }

        for (index = 0; index < itemQtyStrs.length; ++index) {
            partsPosition = NativeUImanager.getPartsPosition(mailItemUi[0], itemQtyStrs[index]);
            // Right edge, because quantities are drawn right-aligned.
            itemQtyPositions[index][0] = partsPosition[2];
            itemQtyPositions[index][1] = partsPosition[1];
        }

        partsPosition = NativeUImanager.getPartsPosition(mailItemUi[0], descStrs[0]);
        descPositions[0][0] = partsPosition[0];
        descPositions[0][1] = partsPosition[1];
        descPositions[1][0] = partsPosition[2];
        descPositions[1][1] = partsPosition[1];

        for (index = 0; index < buttonCenters.length; ++index) {
            int[] buttonPos = NativeUImanager.getPartsPosition(mailItemUi[0], buttonCenters[index]);
            buttonPositions[index][0] = buttonPos[2];
            buttonPositions[index][1] = buttonPos[1];
        }

        category = 0;
        loadCategory(category);
        this.mode = mode;
        dialog = new MessageDialog();
        // The shared dialog setup runs first, then close hides the dialog so the menu starts with
        // no dialog open.
        MessageDialog.setup();
        dialog.close();
        scrollArea.bindLayout(mailItemUi[0], "scrollarea_hit", "viewport", "singlesize", "scroll_ber", "scroll_holder", "bar_hit");
        // Five visible rows, which matches the row count draw assumes.
        scrollArea.initialize(5, TouchState.TOUCH_UP);
    }

    /**
     * Returns true only on the frame a dialog finishes with result 0. Type 3 (the yes/no confirm)
     * applies 0, which sets weight 1; a number input applies the typed value. Otherwise the dialog
     * animates and the scroll area gets the current item count.
     */
    public final boolean advance() {
        boolean handled = false;
        if (dialog.isFinished() && dialog.getResult() == 0) {
            if (dialog.m_type == 3) {
                applyQuantity(0);
            } else {
                applyQuantity(dialog.getInputValue());
            }
            dialog.close();
            handled = true;
        } else {
            dialog.update();
            scrollArea.updateItemCount(items.size());
        }

        return handled;
    }

    public final void draw() {
        NativeUImanager.drawSsaOne(mailItemUi[0]);
        GlGraphics.setColor(-1);
        GlGraphics.setFontSize(rowHeight);
        if (tabIndex < itemTitles.length) {
            GlGraphics.drawStringCenter(ISFramework.getText(itemTitles[tabIndex]), categoryPositions[tabIndex][0], categoryPositions[tabIndex][1]);
        }

        // Rows are placed relative to the scroll layout origin. Each row's y is the base minus the
        // layout top, plus itemHeight × index, minus scrollOffset. For example, with itemHeight
        // 40, index 3 and offset 100, the row sits 20 pixels below the base.
        int[] bounds = scrollArea.getLayoutBounds();
        int[] trackBounds = scrollArea.getTrackBounds();
        int scrollOffset = scrollArea.getScrollOffset();
        int itemHeight = scrollArea.getItemSize();
        int count = items.size();
        int pageIndex = scrollArea.getPageIndex();
        // Draws one row past the five visible ones so a partly scrolled row still appears inside
        // the clip.
        int end = Math.min(pageIndex + 5 + 1, count);
        GlGraphics.setClip(trackBounds);

        for (; pageIndex < end; ++pageIndex) {
            Item item = items.get(pageIndex);
            // The selected row is drawn in full colour and the others in the dimmed colour.
            GlGraphics.setColor(selectedIndex == pageIndex ? -1 : -8947849);
            item.drawItem(itemNamePositions[0][0] - bounds[0], itemNamePositions[0][1] - bounds[1] + itemHeight * pageIndex - scrollOffset);
            int xPos = itemQtyPositions[0][0] - bounds[0];
            int yPos = itemQtyPositions[0][1] - bounds[1] + itemHeight * pageIndex - scrollOffset;
            GlGraphics.drawStringRight("" + item.getCount(), xPos, yPos);
        }

        GlGraphics.resetClip();
        if (selectedIndex >= 0) {
            Item selected = items.get(selectedIndex);
            GlGraphics.setColor(-1);
            String[] lines;
            if (switchPage == 0) {
                lines = selected.getComments();
            } else {
                lines = selected.getInfoLines();
            }

            for (int i = 0; i < 6; ++i) {
                if (i % 2 == 0) {
                    GlGraphics.drawString(lines[i], descPositions[0][0], descPositions[0][1] + i / 2 * rowHeight);
                } else {
                    GlGraphics.drawStringRight(lines[i], descPositions[1][0], descPositions[1][1] + i / 2 * rowHeight);
                }
            }

            String pageLabel = ISFramework.getText("switching") + String.valueOf(switchPage + 1) + "/2";
            // The page label is right-aligned at the description's right edge on the third line.
            GlGraphics.drawString(pageLabel, descPositions[1][0] - (int) GlGraphics.getStringWidth(pageLabel), descPositions[0][1] + rowHeight * 2);
            if (switchPage == 1) {
                int xPos = descPositions[0][0];
                int yPos = (int) (descPositions[1][1] + 2.5F * rowHeight);
                WarpController.getInstance().getStateCopy().drawStars(selected.getStar(), xPos, yPos);
            }
        }

        // Append is bright only while an item is selected, remove only in mode 1, and back always.
        if (selectedIndex >= 0) {
            GlGraphics.setColor(-1);
        } else {
            GlGraphics.setColor(-8947849);
        }

        GlGraphics.drawStringCenter(ISFramework.getText(buttonLabels[0]), buttonPositions[0][0], buttonPositions[0][1]);
        if (mode == 1) {
            GlGraphics.setColor(-1);
        } else {
            GlGraphics.setColor(-8947849);
        }

        GlGraphics.drawStringCenter(ISFramework.getText(buttonLabels[1]), buttonPositions[1][0], buttonPositions[1][1]);
        GlGraphics.setColor(-1);
        GlGraphics.drawStringCenter(ISFramework.getText(buttonLabels[2]), buttonPositions[2][0], buttonPositions[2][1]);
        GlGraphics.setColor(-1);
        dialog.draw();
    }

    public final int processInput() {
        // While a dialog is open, all input goes to it and the list ignores touches.
        if (!dialog.isOpen()) {
            scrollArea.handleTouchEvents(items.size());
            if (scrollArea.isChanged()) {
                // A repeat count of 2 or more on an already selected row opens its dialog; a
                // single touch only moves the selection.
                if (scrollArea.getRepeatCount() >= 2) {
                    if (selectedIndex >= 0) {
                        confirmSelection();
                        currentItem = items.get(selectedIndex);
                    }
                } else {
                    selectedIndex = scrollArea.getSelectedIndex();
                }
            }

            int hitCount = NativeUImanager.updateTouchParts(mailItemUi[0]);

            // partNames holds pairs of part name and touch state, so hitCount counts entries and
            // the loop steps by 2. Only DOWN events act, and the first one handled returns.
            for (int i = 0; i < hitCount; i += 2) {
                String hit = NativeUImanager.partNames[i];
                if (NativeUImanager.partNames[i + 1].equals("DOWN")) {
                    boolean categoryChanged;
                    if (hit.equals(categoryHits[0])) {
                        category = 0;
                        categoryChanged = true;
                    } else if (hit.equals(categoryHits[1])) {
                        category = 1;
                        categoryChanged = true;
                    } else if (hit.equals(categoryHits[2])) {
                        category = 2;
                        categoryChanged = true;
                    } else if (hit.equals(categoryHits[3])) {
                        category = 3;
                        categoryChanged = true;
                    } else if (hit.equals(categoryHits[4])) {
                        category = 4;
                        categoryChanged = true;
                    } else {
                        if (hit.equals(descHits[0])) {
                            switchPage = (switchPage + 1) % 2;
                            ISFramework.consumeTouch(i);
                            return 0;
                        }

                        if (hit.equals(buttonHits[0])) {
                            // Nothing happens unless an item is selected, and the touch is then
                            // left unconsumed; the result is 0 either way.
                            if (selectedIndex >= 0) {
                                confirmSelection();
                                currentItem = items.get(selectedIndex);
                                ISFramework.consumeTouch(i);
                            }

                            return 0;
                        }

                        if (hit.equals(buttonHits[1])) {
                            if (mode != 0) {
                                ISFramework.consumeTouch(i);
                                return 2;
                            }

                            return 0;
                        }

                        if (hit.equals(buttonHits[2])) {
                            ISFramework.consumeTouch(i);
                            return 1;
                        }

                        categoryChanged = false;
                    }

                    // A tab change rebuilds the list, so page, selection and scroll touch state
                    // are all reset to match.
                    if (categoryChanged) {
                        ISFramework.consumeTouch(i);
                        loadCategory(category);
                        switchPage = 0;
                        selectedIndex = -1;
                        scrollArea.resetSelection();
                        scrollArea.resetTouch();
                        return 0;
                    }
                }
            }

            return 0;
        } else {
            dialog.handleInput();
            return 0;
        }
    }

    /**
     * Frees the layout loaded in initialize and resets native mail state.
     */
    protected final void release() {
        NativeUImanager.deleteSsaFile(mailItemUi[0]);
        NativeConnection.NativeMailInit();
    }

    public final Item getCurrentItem() {
        return currentItem;
    }
}
