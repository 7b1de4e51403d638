/*
 * Runs a vendor shop setup menu as a state machine over four SSA layouts. handleInput() copies
 * this frame's touch hits into per-layout arrays and, for the current state, reacts to them by
 * changing fields and setting nextState. update() then applies that state change and moves each
 * layout to the animation frame the new state needs, and draw() renders the layouts for the
 * current state. Shelf slots live in shopData, and the goods that can be placed on them come from
 * ItemInventory by category into itemList. loadResources() must run first, since it loads the
 * layouts, sets state and creates hitArea.
 */
package com.galnenia.iruna_alpha.Menu;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.effect.ColorQuad;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.input.StringUtil;
import com.galnenia.iruna_alpha.skill.Item;
import com.galnenia.iruna_alpha.skill.ItemInventory;

import java.util.Vector;

public final class VenderMenu {

    /**
     * Four layouts, by index: 0 is the top menu, 1 the shelf menu, 2 the price and quantity panel,
     * 3 the inventory list. The same index selects the entry in lastFrames, targetFrames,
     * hitCounts, hitNames and hitPositions.
     */
    private static final String[] shopDataFiles = {
        "/ui/myshop1.dat", "/ui/myshop2.dat", "/ui/myshop3.dat", "/ui/myshop4.dat"
    };
    /**
     * Entry 0 is loaded with every layout and both arrows, and entry 1 is added as a bitmap to all
     * of them. Entry 2 is added only to layout 1 and entry 3 only to layout 3.
     */
    private static final String[] partsDataFiles = {
        "/ui/parts01.dat", "/ui/parts_icon01.dat", "/ui/parts02.dat", "/ui/item_icon.dat"
    };
    /**
     * Two arrow animations drawn over layout 1 at its anime_pos0 and anime_pos1 parts, only while
     * in S_ITEM_MENU.
     */
    private static final String[] arrowAnimFiles = {
        "/ui/arrow_anime1.dat", "/ui/arrow_anime2.dat"
    };

    /**
     * Shelf table; the constructor gives it exactly one row, so shelf 0 is the only row created
     * here.
     */
    private SlotTable2 shopData;
    /**
     * Inventory items of categoryIndex, fetched again on each category tap and on each entry into
     * S_ENTER_ITEM.
     */
    private Vector<Item> itemList;
    /**
     * Index of the first of the five inventory rows shown by drawItemList().
     */
    private int listOffset;
    /**
     * Description view: 0 shows the item's comments left-aligned, 1 its info lines right-aligned.
     */
    private int descMode;
    private String inputText;
    /**
     * Highlight quad drawn behind the selected shelf row; created in loadResources().
     */
    private ColorQuad hitArea;
    /**
     * Shelf shown in the menu, printed as a letter: 0 gives 'A'.
     */
    private int shelfIndex;
    /**
     * Handlers write only nextState; update() copies it into state and keeps the old value in
     * prevState.
     */
    private MenuState state;
    private MenuState nextState;
    private MenuState prevState;
    /**
     * Drag distance that scrolls one row, set to 95% of the top menu row height while that menu is
     * drawn; it stays 0 until then.
     */
    private int scrollThreshold;
    /**
     * Drag tracking shared by both lists: scrollY is the latest touch y, prevScrollY the one
     * before, scrollDelta the distance not yet spent on scrolling.
     */
    private int prevScrollY;
    private int scrollY;
    private int scrollDelta;
    /**
     * Absolute shelf slot under the highlight, or -1. Scrolling clears it, so when set it always
     * lies within the six visible rows.
     */
    private int selectedItem;
    /**
     * Shelf slot that the list or edit panel will write into.
     */
    private int pendingItem;
    /**
     * First visible shelf row; dragging keeps it between 0 and 4, so rows 0 to 9 can be reached
     * with six on screen.
     */
    private int itemScroll;
    /**
     * Inventory category 0 to 4, matching the five tab parts of layout 3.
     */
    private int categoryIndex;
    /**
     * itemList index highlighted in the inventory list, or -1.
     */
    private int selectedListIndex;
    /**
     * itemList index being priced in the edit panel, or -1.
     */
    private int editingIndex;
    private int frameCounter = 0;
    /**
     * Frame each layout was last sent to and the frame it should show; update() calls gotoFrame
     * only where the two differ.
     */
    private int[] lastFrames = new int[]{0, 0, 0, 0};
    private int[] targetFrames = new int[]{0, 0, 0, 0};
    /**
     * Focused top menu button, -1 for none. Button 0 is the public toggle and buttons 1 to 3 open
     * the three actions; a tap first focuses a button and a second tap activates it.
     */
    private int topButton = -1;
    private int savedButton = -1;
    /**
     * Focused edit panel button: 0 is confirm, 1 cancel, -1 none.
     */
    private int focusButton = -1;
    /**
     * editPrice is the unit price later stored in a slot's count, editQuantity the amount to put
     * on sale, and stockCount the inventory count used to cap the quantity in S_ITEM_EDIT.
     */
    private int editPrice = 0;
    private int editQuantity = 0;
    private int stockCount = 0;
    /**
     * Per-layout touch hits stored as pairs: hitNames holds a part name then its event ("DOWN" or
     * "MOVE"), and hitPositions holds the x then y. hitCounts counts entries, so one hit adds 2.
     */
    private int[] hitCounts = new int[shopDataFiles.length];
    private String[][] hitNames = new String[shopDataFiles.length][15];
    private int[][] hitPositions = new int[shopDataFiles.length][15];

    /**
     * Starts with a single empty row so that shelf 0 exists, keeping maxIndex equal to the number
     * of rows.
     */
    public VenderMenu() {
        shopData = new SlotTable2();
        // Cleared first so that maxIndex counts only the row added below.
        shopData.rows.clear();
        shopData.maxIndex = 0;
        SlotRow2 row = new SlotRow2(shopData);
        shopData.rows.add(row);
        shopData.maxIndex++;
        itemList = new Vector();
    }

    /**
     * Releases the four layouts and the two arrow animations loaded by loadResources().
     */
    public static void deleteMenuFiles() {
        for (int i = 0; i < shopDataFiles.length; ++i) {
            NativeUImanager.deleteSsaFile(shopDataFiles[i]);
        }
        NativeUImanager.deleteSsaFile(arrowAnimFiles[0]);
        NativeUImanager.deleteSsaFile(arrowAnimFiles[1]);
    }

    /**
     * Draws layout 1, the shelf menu: the status line for the current state, the header values,
     * the six visible slots, the description of the chosen item, the scroll bar and the two bottom
     * buttons. Every state except S_START and the top menu states draws it as the background.
     */
    private void drawItemMenu() {
        // Ratios from the view size to a 480x320 base; they are applied only to the arrow
        // positions.
        float scaleX = 480.0f / GlGraphics.getViewWidth();
        float scaleY = 320.0f / GlGraphics.getViewHeight();
        String[] labels = new String[]{
            ISFramework.getString("venderbuy_category"), ISFramework.getString("venderbuy_price"), ISFramework.getString("sales_having")
        };
        NativeUImanager.drawSsaOne(shopDataFiles[1]);

        // The arrows advance by the frame delta on every draw, but only while the shelf menu
        // itself has focus.
        if (state == MenuState.S_ITEM_MENU) {
            for (int i = 0; i < 2; ++i) {
                NativeUImanager.addAnimTime(arrowAnimFiles[i], (float) FrameClock.getFrameDelta());
                int[] pos = NativeUImanager.getPartsPosition(shopDataFiles[1], "anime_pos" + i);
                NativeUImanager.setPosition(arrowAnimFiles[i], (int) ((float) pos[0] * scaleX), (int) ((float) pos[1] * scaleY));
                NativeUImanager.drawSsaOne(arrowAnimFiles[i]);
            }
        }

        GlGraphics.setDrawColor(-1);
        int[] pos = NativeUImanager.getPartsPosition(shopDataFiles[1], "info_center_str");
        String msg;
        // The centre status line depends on the state: the shelf total in the shelf menu, a prompt
        // for the amount in the edit states, and a prompt to pick an item in the list state.
        switch (state) {
            case S_ITEM_MENU: {
                if (shopData.getRowWeight(shelfIndex) == 0) {
                    GlGraphics.drawTextCentered(ISFramework.getString("please_touch_itm_tbl_sales"), pos[0], pos[1]);
                    break;
                }
                int amount = shopData.getRowWeight(shelfIndex);
                // A negative weight shows a warning text instead of an amount.
                if (amount < 0) {
                    GlGraphics.drawTextCentered(ISFramework.getString("lose_20billion_sales_youare_careful"), pos[0], pos[1]);
                    break;
                }
                msg = ISFramework.getString("Item_Amount");
                // Split the amount into hundred-million and ten-thousand units
                int hundredMillions = 0;
                if (amount >= 100000000) {
                    hundredMillions = amount / 100000000;
                    amount %= 100000000;
                }
                int tenThousands = 0;
                if (amount >= 10000) {
                    tenThousands = amount / 10000;
                    amount %= 10000;
                }
                // Zero parts are left out. For 123456789 this gives "1" plus the hundred-million
                // word, then "2345" plus the ten-thousand word, then "6789", then the currency
                // word; 50000 gives only "5" plus the ten-thousand word.
                String text = "";
                if (hundredMillions > 0) {
                    text = text + hundredMillions + ISFramework.getString("one_hundred_million");
                }
                if (tenThousands > 0) {
                    text = text + tenThousands + ISFramework.getString("ten_thousand");
                }
                if (amount > 0) {
                    text = text + amount;
                }
                text = text + ISFramework.getString("spina");
                GlGraphics.drawTextCentered(msg + text, pos[0], pos[1]);
                break;
            }
            case S_ENTER_EDIT:
            case S_ITEM_EDIT:
                msg = ISFramework.getString("Amount_num_select");
                GlGraphics.drawTextCentered(msg, pos[0], pos[1]);
                break;
            case S_ENTER_ITEM:
                msg = ISFramework.getString("please_select_sold_item");
                GlGraphics.drawTextCentered(msg, pos[0], pos[1]);
                break;
            default:
                break;
        }

        GlGraphics.setDrawColor(-1);
        pos = NativeUImanager.getPartsPosition(shopDataFiles[1], "text_str0");
        // The height of the text_str0 box is also used as the line spacing of the description
        // below.
        int rowHeight = pos[3] - pos[1];
        GlGraphics.drawText(ISFramework.getString("vendermenu_shop_name"), pos[0], pos[1]);

        pos = NativeUImanager.getPartsPosition(shopDataFiles[1], "text_center_str1");
        GlGraphics.drawTextCentered(shopData.title, pos[0], pos[1]);

        pos = NativeUImanager.getPartsPosition(shopDataFiles[1], "text_center_str2");
        msg = ISFramework.getString("venderbuy_shelf") + (char) (shelfIndex + 65);
        GlGraphics.drawTextCentered(msg, pos[0], pos[1]);

        pos = NativeUImanager.getPartsPosition(shopDataFiles[1], "text_str3");
        // The format gives a grouped number of at least 3 characters followed by a literal 's', so
        // 1234567 prints as "1,234,567s", with the locale's separator.
        msg = String.format("%1$,3ds", PlayerAvatar.getInstance().money);
        GlGraphics.drawTextRight(msg, pos[2], pos[1]);

        pos = NativeUImanager.getPartsPosition(shopDataFiles[1], "text_str4");
        msg = String.format("%1$,3ds", shopData.total);
        GlGraphics.drawTextRight(msg, pos[2], pos[1]);
        GlGraphics.setDrawColor(-1);

        pos = NativeUImanager.getPartsPosition(shopDataFiles[1], "button_center_str2");
        GlGraphics.drawTextCentered(ISFramework.getString("shop_name_change"), pos[0], pos[1]);

        for (int i = 0; i < 3; ++i) {
            pos = NativeUImanager.getPartsPosition(shopDataFiles[1], "item_info_str" + i);
            GlGraphics.drawText(labels[i], pos[0], pos[1]);
        }

        if (selectedItem >= 0) {
            // Parts are named by visible row, so with selectedItem 7 and itemScroll 4 the
            // highlight goes to item3_hit.
            pos = NativeUImanager.getPartsPosition(shopDataFiles[1], "item" + (selectedItem - itemScroll) + "_hit");
            hitArea.setPosition(pos[0], pos[1]);
            hitArea.setSize(pos[2] - pos[0], pos[3] - pos[1]);
            hitArea.draw();
        }

        // Empty slots are skipped. The price column shows entry.count, which holds the unit price
        // written by the edit panel. The quantity column shows the count on the shelf over the
        // inventory count of the item with the same seed, or 0 if the inventory has none.
        for (int i = 0; i < 6; ++i) {
            SlotEntry entry = shopData.getSlot(shelfIndex, itemScroll + i);
            if (entry.item != null) {
                pos = NativeUImanager.getPartsPosition(shopDataFiles[1], "item" + i + "_name_str");
                if (itemScroll + i == selectedItem) {
                    GlGraphics.setDrawColor(-1);
                } else {
                    GlGraphics.setDrawColor(-8947849);
                }
                GlGraphics.drawText(entry.item.getNameWithRefine(), pos[0], pos[1]);

                pos = NativeUImanager.getPartsPosition(shopDataFiles[1], "item" + i + "_price_str");
                msg = String.format("%1$,3d", entry.count);
                GlGraphics.drawTextRight(msg, pos[2], pos[1]);

                int itemId = entry.item.getSeed();
                pos = NativeUImanager.getPartsPosition(shopDataFiles[1], "item" + i + "_qty_str");
                Item item = ItemInventory.getInstance().findById(itemId);
                int owned = item == null ? 0 : item.getCount();
                msg = String.format("%2d/%2d", entry.item.getCount(), owned);
                GlGraphics.drawTextRight(msg, pos[2], pos[1]);
            }
        }

        // The item described is the selected shelf slot in the shelf menu, or the highlighted list
        // entry while choosing or pricing a new item. An empty slot leaves item null, and no
        // description is drawn.
        Item item = null;
        if (state == MenuState.S_ITEM_MENU && selectedItem >= 0) {
            item = shopData.getSlot(shelfIndex, selectedItem).item;
        } else if ((state == MenuState.S_ENTER_ITEM || state == MenuState.S_ENTER_EDIT) && selectedListIndex >= 0) {
            item = itemList.get(selectedListIndex);
        }

        if (item != null) {
            String[] descLines;
            if (descMode == 0) {
                descLines = item.getComments();
            } else {
                descLines = item.getInfoLines();
            }

            GlGraphics.setDrawColor(-1);
            pos = NativeUImanager.getPartsPosition(shopDataFiles[1], "iw_desc_str");
            for (int i = 0; i < descLines.length; ++i) {
                if (descMode == 0) {
                    GlGraphics.drawText(descLines[i], pos[0], pos[1] + i * rowHeight);
                } else {
                    GlGraphics.drawTextRight(descLines[i], pos[2], pos[1] + i * rowHeight);
                }
            }
        }

        pos = NativeUImanager.getPartsPosition(shopDataFiles[1], "scroll_holder");
        // Bar offset = holder height × itemScroll / 10 scaled by 320 / view height; a holder of
        // 200 with itemScroll 2 on a 640 high view gives 200 × 2 × 320 / 10 / 640 = 20. The bar is
        // stretched by a fixed factor of 6.
        float scrollPos = (float) (pos[3] - pos[1]) * (float) itemScroll * 320.0f / 10.0f / GlGraphics.getViewHeight();
        NativeUImanager.changeScale(shopDataFiles[1], "scroll_holder", 1.0f, 1.0f);
        NativeUImanager.changeScale(shopDataFiles[1], "scroll_ber", 1.0f, 6.0f);
        NativeUImanager.changePosition(shopDataFiles[1], "scroll_ber", 0, (int) scrollPos);

        GlGraphics.setDrawColor(-1);
        pos = NativeUImanager.getPartsPosition(shopDataFiles[1], "left_button_center0");
        GlGraphics.drawTextCentered(ISFramework.getString("back"), pos[0], pos[1]);

        pos = NativeUImanager.getPartsPosition(shopDataFiles[1], "right_button_center0");
        // The right button label matches what handleInput() does with it: take the item back when
        // the slot's count is above 0, otherwise put an item on sale. It is dimmed when no slot is
        // selected.
        if (selectedItem >= 0) {
            GlGraphics.setDrawColor(-1);
            if (shopData.getCount(shelfIndex, selectedItem) > 0) {
                GlGraphics.drawTextCentered(ISFramework.getString("vendermenu_recovery"), pos[0], pos[1]);
            } else {
                GlGraphics.drawTextCentered(ISFramework.getString("vendermenu_sold"), pos[0], pos[1]);
            }
        } else {
            GlGraphics.setDrawColor(-8947849);
            GlGraphics.drawTextCentered(ISFramework.getString("vendermenu_sold"), pos[0], pos[1]);
        }
    }

    /**
     * Draws layout 3, the inventory list, 32 units down: the tab label for categoryIndex, up to
     * five rows from listOffset with name and count, and a scroll bar when the list is longer than
     * five.
     */
    private void drawItemList() {
        String[] labels = new String[]{
            ISFramework.getString("item_heal"), ISFramework.getString("item_use"), ISFramework.getString("item_collection"),
            ISFramework.getString("item_equip"), ISFramework.getString("item_crystal")
        };
        String[] partKeys = new String[]{
            "sw_recovery_str", "sw_consume_str", "sw_collect_str", "sw_equip_str", "sw_ore_str"
        };

        NativeUImanager.setPosition(shopDataFiles[3], 0, 32);
        NativeUImanager.drawSsaOne(shopDataFiles[3]);

        int[] pos = NativeUImanager.getPartsPosition(shopDataFiles[3], partKeys[categoryIndex]);
        GlGraphics.drawTextCentered(labels[categoryIndex], pos[0], pos[1]);

        for (int i = 0; listOffset + i < itemList.size() && i < 5; ++i) {
            // The highlighted row is drawn in -1, or -16711681 when it is also the row being
            // edited. The other rows are drawn in -8947849.
            if (selectedListIndex == listOffset + i) {
                GlGraphics.setDrawColor(-1);
                if (editingIndex == listOffset + i) {
                    GlGraphics.setDrawColor(-16711681);
                }
            } else {
                GlGraphics.setDrawColor(-8947849);
            }

            // Row parts are numbered from 1, so screen row i uses item(i+1).
            pos = NativeUImanager.getPartsPosition(shopDataFiles[3], "item" + (i + 1) + "_name_str");
            GlGraphics.drawText(itemList.get(listOffset + i).getNameWithRefine(), pos[0], pos[1]);

            pos = NativeUImanager.getPartsPosition(shopDataFiles[3], "item" + (i + 1) + "_qty_str0");
            GlGraphics.drawTextRight("" + itemList.get(listOffset + i).getCount(), pos[2], pos[1]);
        }

        // Bar scale = 50 / list size and offset = holder height × listOffset × 320 / size / view
        // height; 20 items give a scale of 2.5. With five or fewer items the holder is scaled to 0
        // and so hidden.
        if (itemList.size() > 5) {
            float unit = 50.0f / (float) itemList.size();
            pos = NativeUImanager.getPartsPosition(shopDataFiles[3], "scroll_holder");
            float scrollPos = (float) (pos[3] - pos[1]) * (float) listOffset * 320.0f / itemList.size() / GlGraphics.getViewHeight();
            NativeUImanager.changeScale(shopDataFiles[3], "scroll_holder", 1.0f, 1.0f);
            NativeUImanager.changeScale(shopDataFiles[3], "scroll_ber", 1.0f, unit);
            NativeUImanager.changePosition(shopDataFiles[3], "scroll_ber", 0, (int) scrollPos);
        } else {
            NativeUImanager.changeScale(shopDataFiles[3], "scroll_holder", 0.0f, 0.0f);
        }
    }

    /**
     * Draws layout 2, the sale panel for itemList entry editingIndex: its name, editPrice,
     * editQuantity over that entry's count, and the confirm and cancel buttons lit by focusButton.
     */
    private void drawEditPanel() {
        NativeUImanager.drawSsaOne(shopDataFiles[2]);
        GlGraphics.setDrawColor(-1);

        int[] pos = NativeUImanager.getPartsPosition(shopDataFiles[2], "text_center_str0");
        GlGraphics.drawTextCentered(ISFramework.getString("vendermenu_sold_setting") + itemList.get(editingIndex).getNameWithRefine(), pos[0], pos[1]);

        pos = NativeUImanager.getPartsPosition(shopDataFiles[2], "text_str1");
        GlGraphics.drawText(ISFramework.getString("vendermenu_unit_price"), pos[0], pos[1]);

        pos = NativeUImanager.getPartsPosition(shopDataFiles[2], "text_str2");
        GlGraphics.drawTextRight(String.format("%1$,3ds", editPrice), pos[2], pos[1]);

        pos = NativeUImanager.getPartsPosition(shopDataFiles[2], "button_center0");
        GlGraphics.drawTextCentered(ISFramework.getString("vendermenu_input_value"), pos[0], pos[1]);

        pos = NativeUImanager.getPartsPosition(shopDataFiles[2], "text_str3");
        GlGraphics.drawText(ISFramework.getString("vendermenu_slod_num"), pos[0], pos[1]);

        pos = NativeUImanager.getPartsPosition(shopDataFiles[2], "text_str4");
        GlGraphics.drawTextRight(String.format("%2d/%2d", editQuantity, itemList.get(editingIndex).getCount()), pos[2], pos[1]);

        if (focusButton == 0) {
            GlGraphics.setDrawColor(-1);
        } else {
            GlGraphics.setDrawColor(-8947849);
        }
        pos = NativeUImanager.getPartsPosition(shopDataFiles[2], "button_center1");
        GlGraphics.drawTextCentered(ISFramework.getString("vendermenu_definition"), pos[0], pos[1]);

        if (focusButton == 1) {
            GlGraphics.setDrawColor(-1);
        } else {
            GlGraphics.setDrawColor(-8947849);
        }
        pos = NativeUImanager.getPartsPosition(shopDataFiles[2], "button_center2");
        GlGraphics.drawTextCentered(ISFramework.getString("cancel"), pos[0], pos[1]);
    }

    /**
     * Handles the list state. It first reads hits on layout 1 (the back button and the description
     * toggle), then hits on layout 3 (category tabs, row taps and drags).
     */
    private void handleItemListInput() {
        String[] hitKeys = new String[]{
            "sw_recovery_hit", "sw_consume_hit", "sw_collect_hit", "sw_equip_hit", "sw_ore_hit"
        };
        int i;

        i = 0;
        while (i < hitCounts[1]) {
            if (hitNames[1][i + 1].equals("DOWN")) {
                // Back returns to the shelf menu with the list selection, edit target and category
                // cleared. The early return skips any list hits from the same frame.
                if (hitNames[1][i].equals("left_button_hit0")) {
                    nextState = MenuState.S_ITEM_MENU;
                    selectedListIndex = -1;
                    editingIndex = -1;
                    categoryIndex = 0;
                    ISFramework.showTouchEffect(hitPositions[1][0], hitPositions[1][1]);
                    return;
                }
                if (hitNames[1][i].equals("iw_desc_hit")) {
                    // Binds as (descMode + 1) & 1, so the value alternates between 0 and 1.
                    descMode = descMode + 1 & 1;
                }
            }
            i += 2;
        }

        if (hitCounts[3] == 0) {
            return;
        }

        // Only the first hit pair is checked for a tab. A tab sets the category, moves layout 3 to
        // frame category + 1 as update() does, reloads the list and resets the highlight, offset
        // and description view.
        if (hitNames[3][1].equals("DOWN")) {
            for (i = 0; i < 5; ++i) {
                if (hitNames[3][0].equals(hitKeys[i])) {
                    categoryIndex = i;
                    targetFrames[3] = i + 1;
                    itemList = ItemInventory.getInstance().getItemsByCategory(categoryIndex, 2);
                    selectedListIndex = -1;
                    listOffset = 0;
                    descMode = 0;
                    ISFramework.showTouchEffect(hitPositions[3][0], hitPositions[3][1]);
                }
            }
        }

        for (i = 0; i < hitCounts[3]; i += 2) {
            if (hitNames[3][i + 1].equals("DOWN")) {
                // Checks six row parts. A tap on an unselected row with an item only highlights
                // it; the edit panel opens with price 0, input text "0" and quantity 1. The break
                // leaves only the row loop, and later hit pairs are still read.
                for (int j = 0; j < 6; ++j) {
                    if (hitNames[3][i].equals("item" + (j + 1) + "_hit") && listOffset + j < itemList.size()) {
                        // A second tap on the selected entry opens the edit panel
                        if (selectedListIndex == listOffset + j) {
                            editingIndex = j + listOffset;
                            nextState = MenuState.S_ENTER_EDIT;
                            editPrice = 0;
                            inputText = "0";
                            editQuantity = 1;
                            ISFramework.showTouchEffect(hitPositions[3][0], hitPositions[3][1]);
                            break;
                        }
                        selectedListIndex = listOffset + j;
                    }
                }
            }

            // A press on the scroll area starts a drag at its y with nothing carried over.
            if (hitNames[3][i + 1].equals("DOWN") && hitNames[3][i].equals("scrollarea_hit")) {
                scrollY = hitPositions[3][i + 1];
                prevScrollY = scrollY;
                scrollDelta = 0;
            }

            // Each move adds its y change. Past the threshold the list moves one row and the
            // threshold is taken off, so the remainder carries on; with a threshold of 19 and a 25
            // unit downward drag, listOffset drops by 1 and 6 remains. Downward moves toward the
            // start, and upward moves stop once the last item is in view.
            if (hitNames[3][i + 1].equals("MOVE") && hitNames[3][i].equals("scrollarea_hit")) {
                prevScrollY = scrollY;
                scrollY = hitPositions[3][i + 1];
                scrollDelta += scrollY - prevScrollY;
                if (Math.abs(scrollDelta) > scrollThreshold) {
                    if (scrollDelta > 0) {
                        if (listOffset > 0) {
                            --listOffset;
                            scrollDelta -= scrollThreshold;
                            selectedListIndex = -1;
                        }
                    } else if (listOffset + 5 < itemList.size()) {
                        ++listOffset;
                        scrollDelta += scrollThreshold;
                        selectedListIndex = -1;
                    }
                }
            }
        }
    }

    /**
     * Loads every layout, bitmap and arrow animation, then resets the state machine to S_START,
     * clears the frame tracking and selections, and creates the highlight quad. update() switches
     * on state, which stays null until this has run.
     */
    public final void loadResources() {
        int i;

        for (i = 0; i < shopDataFiles.length; ++i) {
            NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, shopDataFiles[i], partsDataFiles[0], 0.0f);
        }
        for (i = 0; i < shopDataFiles.length; ++i) {
            NativeUImanager.AddBmpFile(AppConstants.externalDataDir, shopDataFiles[i], partsDataFiles[1]);
        }

        // On top of the shared bitmap, layout 1 also takes partsDataFiles[2] and layout 3
        // partsDataFiles[3].
        NativeUImanager.AddBmpFile(AppConstants.externalDataDir, shopDataFiles[1], partsDataFiles[2]);
        NativeUImanager.AddBmpFile(AppConstants.externalDataDir, shopDataFiles[3], partsDataFiles[3]);
        NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, arrowAnimFiles[0], partsDataFiles[0], 0.0f);
        NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, arrowAnimFiles[1], partsDataFiles[0], 0.0f);
        NativeUImanager.AddBmpFile(AppConstants.externalDataDir, arrowAnimFiles[0], partsDataFiles[1]);
        NativeUImanager.AddBmpFile(AppConstants.externalDataDir, arrowAnimFiles[1], partsDataFiles[1]);

        // Both start equal. The first update() then sets nextState to S_SELECT_TOP and switches to
        // it within the same call.
        state = MenuState.S_START;
        nextState = MenuState.S_START;

        // Both frame arrays go to 0, so no gotoFrame is sent until a state asks for another frame.
        i = 0;
        while (i < shopDataFiles.length) {
            lastFrames[i] = 0;
            targetFrames[i] = 0;
            ++i;
        }

        topButton = -1;
        savedButton = -1;
        selectedItem = -1;
        pendingItem = -1;
        itemScroll = 0;
        shelfIndex = 0;

        hitArea = new ColorQuad(0, 0, 0, 0);
        // The same colour for all four corners; position and size are set on each draw.
        hitArea.setColors(1627389951, 1627389951, 1627389951, 1627389951);
    }

    /**
     * Runs three steps in order. It does the work of the current state, applies any pending state
     * change and sets the frames that state needs, then sends gotoFrame to each layout whose frame
     * changed. Handlers set nextState, so their changes take effect here.
     */
    public final void update() {
        int i;

        switch (state) {
            case S_START:
                nextState = MenuState.S_SELECT_TOP;
                break;
            case S_ITEM_MENU:
                // Collects the shop name from the text input opened by the name button, which
                // allows up to 16 characters.
                if (StringUtil.isInputFinished()) {
                    shopData.title = StringUtil.getInputText();
                }
                break;
            case S_ENTER_EDIT:
                // Collects the price typed into the input that the panel's first button opens with
                // a limit of 9.
                if (StringUtil.isInputFinished()) {
                    inputText = StringUtil.getInputText();
                    // Each finished non-empty input replaces editPrice with the parsed text.
                    if (!inputText.isEmpty()) {
                        editPrice = Integer.parseInt(inputText);
                    }
                }
                break;
            // The wait and cancel states do nothing themselves and return to the shelf menu on the
            // next update.
            case S_ENTER_WAIT:
                nextState = MenuState.S_ITEM_MENU;
                break;
            case S_ITEM_EDIT:
                if (StringUtil.isInputFinished()) {
                    inputText = StringUtil.getInputText();
                    if (!inputText.isEmpty()) {
                        editPrice = Integer.parseInt(inputText);
                    }
                }
                break;
            case S_EDIT_WAIT:
                nextState = MenuState.S_ITEM_MENU;
                break;
            case S_CANCEL_ITEM:
                nextState = MenuState.S_ITEM_MENU;
                break;
            // Renewing and collecting the sales send nothing from this menu: they too last a single
            // update, then return to the top menu.
            case S_RENEW:
            case S_GET_MONEY:
                nextState = MenuState.S_SELECT_TOP;
                break;
        }

        // Runs once per change. States without a case here, such as S_RENEW, keep the frames they
        // had.
        if (state != nextState) {
            prevState = state;
            state = nextState;

            // Layout 1 is on frame 1 in every shelf state and layout 2 only while the panel is
            // open. Layout 0 is on frame 1 only in the top menu, and layout 3 shows frame category
            // + 1 only in the list state.
            switch (state) {
                case S_ITEM_MENU:
                    targetFrames[0] = 0;
                    targetFrames[1] = 1;
                    targetFrames[2] = 0;
                    targetFrames[3] = 0;
                    break;
                case S_ENTER_EDIT:
                    targetFrames[0] = 0;
                    targetFrames[1] = 1;
                    targetFrames[2] = 1;
                    targetFrames[3] = 0;
                    // Resetting the focus means the first tap on confirm or cancel only focuses
                    // that button.
                    focusButton = -1;
                    break;
                case S_ITEM_EDIT:
                    targetFrames[0] = 0;
                    targetFrames[1] = 1;
                    targetFrames[2] = 1;
                    targetFrames[3] = 0;
                    focusButton = -1;
                    break;
                case S_SELECT_TOP:
                    targetFrames[0] = 1;
                    targetFrames[1] = 0;
                    targetFrames[2] = 0;
                    targetFrames[3] = 0;
                    break;
                case S_ENTER_ITEM:
                    targetFrames[0] = 0;
                    targetFrames[1] = 1;
                    targetFrames[2] = 0;
                    targetFrames[3] = categoryIndex + 1;
                    // The list is fetched again on every entry so that counts reflect items just
                    // placed. If the list shrank, the highlight and offset step back one; for
                    // example, with 6 items and offset 1, a list of 5 brings the offset to 0.
                    itemList = ItemInventory.getInstance().getItemsByCategory(categoryIndex, 2);
                    editingIndex = -1;
                    if (selectedListIndex > itemList.size() - 1) {
                        --selectedListIndex;
                    }
                    if (listOffset > 0 && listOffset + 5 > itemList.size()) {
                        --listOffset;
                    }
                    break;
            }
        }

        // Only layouts whose target changed get a gotoFrame call, and the new frame is recorded.
        for (i = 0; i < shopDataFiles.length; ++i) {
            if (lastFrames[i] != targetFrames[i]) {
                NativeUImanager.gotoFrame(shopDataFiles[i], targetFrames[i]);
                lastFrames[i] = targetFrames[i];
            }
        }

        ++frameCounter;
    }

    /**
     * Draws the current state: nothing in S_START, layout 0 for the top menu and its two action
     * states, the shelf menu for the shelf states, with the list or the edit panel drawn over it
     * when those are open.
     */
    public final void draw() {
        switch (state) {
            case S_START:
                break;
            case S_RENEW:
            case S_GET_MONEY:
            case S_SELECT_TOP: {
                String[] labels = new String[]{
                    ISFramework.getString("stall_setting"), ISFramework.getString("ad_setting"), ISFramework.getString("get_sales")
                };
                String[] tabNames = new String[]{
                    " ", ISFramework.getString("stall_setting"), ISFramework.getString("sell_stop_changename"), ISFramework.getString("setting_is_ad"), ISFramework.getString("plus_sales_money")
                };

                NativeUImanager.drawSsaOne(shopDataFiles[0]);
                int[] pos = NativeUImanager.getPartsPosition(shopDataFiles[0], "button_center_str0");
                // The top button row height also sets the font size and the drag threshold that
                // both list screens use; for a row height of 20 the threshold is 19.
                int rowHeight = pos[3] - pos[1];
                scrollThreshold = rowHeight * 95 / 100;
                GlGraphics.setFontSize(rowHeight);

                if (topButton == 0) {
                    GlGraphics.setDrawColor(-1);
                } else {
                    GlGraphics.setDrawColor(-8947849);
                }
                // shopData.count is toggled between 0 and 1 by button 0, and 1 shows the public
                // label.
                if (shopData.count == 1) {
                    GlGraphics.drawTextCentered(ISFramework.getString("public_doing"), pos[0], pos[1]);
                } else {
                    GlGraphics.drawTextCentered(ISFramework.getString("private_doing"), pos[0], pos[1]);
                }

                // Buttons 1 to 3 are lit when topButton equals their index; button 0 above uses
                // topButton 0.
                for (int i = 0; i < 3; ++i) {
                    if (topButton == 1 + i) {
                        GlGraphics.setDrawColor(-1);
                    } else {
                        GlGraphics.setDrawColor(-8947849);
                    }
                    pos = NativeUImanager.getPartsPosition(shopDataFiles[0], "button_center_str" + (i + 1));
                    GlGraphics.drawTextCentered(labels[i], pos[0], pos[1]);
                }

                GlGraphics.setDrawColor(-1);
                pos = NativeUImanager.getPartsPosition(shopDataFiles[0], "text_str0");
                // The tab text is indexed by topButton + 1, so -1 gives the blank entry and 0 to 3
                // give the four button captions.
                GlGraphics.drawText(tabNames[topButton + 1], pos[0], pos[1]);
                break;
            }
            case S_ENTER_ITEM:
                drawItemMenu();
                drawItemList();
                break;
            case S_ITEM_MENU:
            case S_CANCEL_ITEM:
                drawItemMenu();
                break;
            case S_ITEM_EDIT: // fall through
            case S_EDIT_WAIT: // fall through
            case S_ENTER_EDIT: // fall through
            case S_ENTER_WAIT:
                drawItemMenu();
                drawEditPanel();
        }
    }

    /**
     * Polls touch hits for all four layouts, then handles them for the current state, mostly by
     * changing fields and setting nextState.
     */
    public final void handleInput() {
        int i;

        for (i = 0; i < shopDataFiles.length; ++i) {
            // NativeUImanager.partNames and partPositions are read for each layout, so their pairs
            // are copied out before the next layout is polled.
            hitCounts[i] = NativeUImanager.updateTouchParts(shopDataFiles[i]);

            for (int j = 0; j < hitCounts[i]; j += 2) {
                hitNames[i][j] = NativeUImanager.partNames[j];
                hitNames[i][j + 1] = NativeUImanager.partNames[j + 1];
                hitPositions[i][j] = NativeUImanager.partPositions[j];
                hitPositions[i][j + 1] = NativeUImanager.partPositions[j + 1];
            }
        }

        switch (state) {
            // The wait, cancel and start states take no input.
            default:
            case S_ENTER_WAIT:
            case S_EDIT_WAIT:
            case S_CANCEL_ITEM:
            case S_START:
                break;
            case S_ITEM_MENU: 
                if (hitCounts[1] == 0) {
                    return;
                }

                // The buttons are checked on the first hit pair only.
                if (hitNames[1][1].equals("DOWN")) {
                    if (hitNames[1][0].equals("left_button_hit0")) {
                        // S_START moves on to the top menu at the next update.
                        nextState = MenuState.S_START;
                        selectedItem = -1;
                        pendingItem = -1;
                        return;
                    }

                    // An occupied slot is cleared at once: its count goes to 0, a stackable item's
                    // count goes to 0 and the item is dropped. An empty slot instead opens the
                    // inventory list, with pendingItem marking the slot to fill.
                    if (hitNames[1][0].equals("right_button_hit0") && selectedItem >= 0) {
                        if (shopData.getCount(shelfIndex, selectedItem) > 0) {
                            // Take the item back from the shelf
                            SlotTable2 shop = shopData;
                            int shelf = shelfIndex;
                            int item = selectedItem;
                            SlotTable2 slotTable = shop;
                            if (shelf <= slotTable.maxIndex) {
                                SlotRow2 row = slotTable.rows.get(shelf);
                                row.slots[item].count = 0;
                                if (row.slots[item].item != null && row.slots[item].item.isStackable()) {
                                    row.slots[item].item.setCount((short) 0);
                                }
                                row.slots[item].item = null;
                            }
                            nextState = MenuState.S_CANCEL_ITEM;
                        } else {
                            pendingItem = selectedItem;
                            editingIndex = -1;
                            selectedListIndex = -1;
                            categoryIndex = 0;
                            nextState = MenuState.S_ENTER_ITEM;
                        }
                        return;
                    }

                    if (hitNames[1][0].equals("button_hit0")) {
                        // Opens the text input with the current title and a 16 character limit;
                        // update() stores the result.
                        StringUtil.openTextInput(shopData.title, 0, 1, 16);
                    }
                }

                // A tap on a row selects it, and a tap on the already selected row opens it. An
                // empty slot opens the inventory list. An occupied one opens the edit panel with
                // its price (entry.count), the shelf count and the inventory count of the item
                // with the same seed.
                for (i = 0; i < hitCounts[1]; i += 2) {
                    if (hitNames[1][i + 1].equals("DOWN")) {
                        for (int j = 0; j < 6; ++j) {
                            if (hitNames[1][i].equals("item" + j + "_hit")) {
                                if (selectedItem == itemScroll + j) {
                                    pendingItem = j + itemScroll;
                                    if (shopData.getCount(shelfIndex, pendingItem) == 0) {
                                        selectedListIndex = -1;
                                        editingIndex = -1;
                                        categoryIndex = 0;
                                        nextState = MenuState.S_ENTER_ITEM;
                                        break;
                                    }
                                    SlotEntry entry = shopData.getSlot(shelfIndex, pendingItem);
                                    editPrice = entry.count;
                                    editQuantity = entry.item.getCount();
                                    int itemId = shopData.getSlot(shelfIndex, pendingItem).item.getSeed();
                                    Item stockItem = ItemInventory.getInstance().findById(itemId);
                                    // stockCount plus the slot's shelf count is the upper bound
                                    // used when cycling the quantity in S_ITEM_EDIT.
                                    stockCount = stockItem == null ? 0 : stockItem.getCount();
                                    nextState = MenuState.S_ITEM_EDIT;
                                    break;
                                }
                                selectedItem = itemScroll + j;
                            }
                        }

                        if (hitNames[1][i].equals("iw_desc_hit")) {
                            descMode = descMode + 1 & 1;
                        }
                    }

                    if (hitNames[1][i + 1].equals("DOWN") && hitNames[1][i].equals("scroll_hit")) {
                        scrollY = hitPositions[1][i + 1];
                        prevScrollY = scrollY;
                        scrollDelta = 0;
                    }

                    if (hitNames[1][i + 1].equals("MOVE") && hitNames[1][i].equals("scroll_hit")) {
                        prevScrollY = scrollY;
                        scrollY = hitPositions[1][i + 1];
                        scrollDelta += scrollY - prevScrollY;
                        // The same drag rule as the inventory list, but bounded to itemScroll 0 to
                        // 4.
                        if (Math.abs(scrollDelta) > scrollThreshold) {
                            if (scrollDelta > 0) {
                                if (itemScroll > 0) {
                                    --itemScroll;
                                    scrollDelta -= scrollThreshold;
                                    selectedItem = -1;
                                }
                            } else if (itemScroll < 4) {
                                ++itemScroll;
                                scrollDelta += scrollThreshold;
                                selectedItem = -1;
                            }
                        }
                    }
                }
                return;
            case S_ENTER_EDIT:
                // Quantity cycles within 1 to the list entry's count. With a count of 3, minus at
                // 1 wraps to 3 and plus at 3 wraps to 1.
                if (hitCounts[2] != 0 && hitNames[2][1].equals("DOWN")) {
                    if (hitNames[2][0].equals("minus_hit")) {
                        --editQuantity;
                        if (editQuantity <= 0) {
                            editQuantity = itemList.get(editingIndex).getCount();
                        }
                        ISFramework.showTouchEffect(hitPositions[2][0], hitPositions[2][1]);
                    } else if (hitNames[2][0].equals("plus_hit")) {
                        ++editQuantity;
                        if (editQuantity > itemList.get(editingIndex).getCount()) {
                            editQuantity = 1;
                        }
                        ISFramework.showTouchEffect(hitPositions[2][0], hitPositions[2][1]);
                    }
                    if (hitNames[2][0].equals("button_hit0")) {
                        StringUtil.openTextInput("0", 0, 2, 9);
                    }
                    if (hitNames[2][0].equals("button_hit1")) {
                        // The first tap focuses the button, the second one confirms
                        if (focusButton == 0) {
                            // A price of 0 keeps the panel open. Otherwise a new entry with the
                            // list item, price and quantity is written into slot pendingItem, and
                            // S_ENTER_WAIT leads back to the shelf menu.
                            if (editPrice > 0) {
                                Item item = itemList.get(editingIndex);
                                if (shelfIndex <= shopData.rows.size()) {
                                    SlotRow2 row = shopData.rows.get(shelfIndex);
                                    if (pendingItem < row.slots.length) {
                                        row.slots[pendingItem] = new SlotEntry(row.owner, item, editPrice, editQuantity);
                                    }
                                }
                                nextState = MenuState.S_ENTER_WAIT;
                            }
                            break;
                        }
                        focusButton = 0;
                        break;
                    }
                    if (hitNames[2][0].equals("button_hit2")) {
                        // Cancel also needs two taps, and it returns to the inventory list.
                        if (focusButton == 1) {
                            focusButton = -1;
                            nextState = MenuState.S_ENTER_ITEM;
                            break;
                        }
                        focusButton = 1;
                    }
                }
                break;
            case S_ITEM_EDIT:
                // Edits a slot that is already stocked. Quantity cycles from 1 up to stockCount
                // plus the slot's shelf count. Confirm, once focused and with a price above 0,
                // updates the slot's price and the stackable item's count in place. Cancel returns
                // to the shelf menu.
                if (hitCounts[2] != 0 && hitNames[2][1].equals("DOWN")) {
                    if (hitNames[2][0].equals("minus_hit")) {
                        --editQuantity;
                        if (editQuantity <= 0) {
                            editQuantity = stockCount + shopData.getCount(shelfIndex, pendingItem);
                        }
                        ISFramework.showTouchEffect(hitPositions[2][0], hitPositions[2][1]);
                    } else if (hitNames[2][0].equals("plus_hit")) {
                        ++editQuantity;
                        if (editQuantity > stockCount + shopData.getCount(shelfIndex, pendingItem)) {
                            editQuantity = 1;
                        }
                        ISFramework.showTouchEffect(hitPositions[2][0], hitPositions[2][1]);
                    }
                    if (hitNames[2][0].equals("button_hit0")) {
                        StringUtil.openTextInput("0", 0, 2, 9);
                    }
                    if (hitNames[2][0].equals("button_hit1")) {
                        if (focusButton == 0) {
                            if (editPrice > 0) {
                                if (shelfIndex <= shopData.maxIndex) {
                                    SlotRow2 row = shopData.rows.get(shelfIndex);
                                    row.slots[pendingItem].count = editPrice;
                                    if (row.slots[pendingItem].item != null && row.slots[pendingItem].item.isStackable()) {
                                        row.slots[pendingItem].item.setCount((short) editQuantity);
                                    }
                                }
                                nextState = MenuState.S_EDIT_WAIT;
                            }
                            break;
                        }
                        focusButton = 0;
                        break;
                    }
                    if (hitNames[2][0].equals("button_hit2")) {
                        if (focusButton == 1) {
                            focusButton = -1;
                            nextState = MenuState.S_ITEM_MENU;
                            break;
                        }
                        focusButton = 1;
                    }
                }
                break;
            case S_SELECT_TOP:
                // Each button needs two taps: the first stores its index in topButton, and the
                // second acts. Button 0 toggles public and private and clears the focus. Button 1
                // opens the shelf menu with slot 0 selected. Buttons 2 and 3 enter S_RENEW and
                // S_GET_MONEY, which update() sends back to this menu.
                if (hitCounts[0] != 0 && hitNames[0][1].equals("DOWN")) {
                    if (hitNames[0][0].equals("button_hit0")) {
                        if (topButton == 0) {
                            // Toggle between public and private
                            shopData.count = shopData.count + 1 & 1;
                            ISFramework.showTouchEffect(hitPositions[0][0], hitPositions[0][1]);
                            topButton = -1;
                            break;
                        }
                        topButton = 0;
                        break;
                    }
                    if (hitNames[0][0].equals("button_hit1")) {
                        if (topButton == 1) {
                            ISFramework.showTouchEffect(hitPositions[0][0], hitPositions[0][1]);
                            selectedItem = 0;
                            itemScroll = 0;
                            pendingItem = -1;
                            nextState = MenuState.S_ITEM_MENU;
                            break;
                        }
                        topButton = 1;
                        break;
                    }
                    if (hitNames[0][0].equals("button_hit2")) {
                        if (topButton == 2) {
                            ISFramework.showTouchEffect(hitPositions[0][0], hitPositions[0][1]);
                            nextState = MenuState.S_RENEW;
                            break;
                        }
                        topButton = 2;
                        break;
                    }
                    if (hitNames[0][0].equals("button_hit3")) {
                        if (topButton == 3) {
                            ISFramework.showTouchEffect(hitPositions[0][0], hitPositions[0][1]);
                            nextState = MenuState.S_GET_MONEY;
                            break;
                        }
                        topButton = 3;
                    }
                }
                break;
            case S_ENTER_ITEM:
                // The list state also reads layout 1 hits, so its whole handling sits in
                // handleItemListInput().
                handleItemListInput();
                return;
        }
    }
}
