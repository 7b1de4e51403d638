/*
 * Runs an island stall screen with two flows. In mode 0 the stall's shelves are shown and edited
 * through states 0 to 4: overview, slot editing, price dialog, bag picker and message editing. Any
 * other mode runs the buying states 10 to 13: greeting, list, quantity dialog and farewell. Input
 * handlers and dialogs only write stateNext; update applies the change at the start of its next
 * call and re-lays out the six native layouts, then runs the frame work for the state, polls the
 * native shelf-allocation reply and maps the back key. draw renders by stateCurrent and layers
 * dialogs over lists, while the shelf contents live in the StallData shared with StallManager.
 */
package com.galnenia.iruna_alpha.stall;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Menu.MenuScreen;
import com.galnenia.iruna_alpha.Menu.MessageDialog;
import com.galnenia.iruna_alpha.Menu.ScrollController;
import com.galnenia.iruna_alpha.Menu.TouchState;
import com.galnenia.iruna_alpha.Menu.TouchTracker;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.ark.WarpController;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.effect.ChatLogView;
import com.galnenia.iruna_alpha.effect.ColorQuad;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.input.KeyState;
import com.galnenia.iruna_alpha.input.StringUtil;
import com.galnenia.iruna_alpha.island.IslandManager;
import com.galnenia.iruna_alpha.island.WanderingPet;
import com.galnenia.iruna_alpha.island2.IslandDetail;
import com.galnenia.iruna_alpha.settings.GameSettings;
import com.galnenia.iruna_alpha.skill.Item;
import com.galnenia.iruna_alpha.skill.ItemInventory;

import java.util.Vector;

public final class IslandStallScreen extends MenuScreen {

    /**
     * Layouts loaded in enter and deleted in onExit. Index 0 is the main frame and 1 the scrolling
     * slot list, whose frames 3 to 5 also hold the dialogs. Index 2 is the bag picker, 3 the item
     * detail panel, and 4 and 5 the two arrow animations.
     */
    private static final String[] stallSsaFiles = {
        "/ui/island/island_stall2.dat",
        "/ui/island/island_stall_sub2.dat",
        "/ui/island/island_stall_item2.dat",
        "/ui/island/island_stall_iteminfo.dat",
        "/ui/arrow_anime1.dat",
        "/ui/arrow_anime2.dat"
    };
    /**
     * Entry 0 is passed as the parts file to every layout load in enter, and entries 1 and 2 are
     * added to each layout as bitmap files.
     */
    private static final String[] partsFiles = {
        "/ui/parts01.dat",
        "/ui/parts_icon01.dat",
        "/ui/item_icon.dat"
    };
    /**
     * Built once when the class is initialised, from localized strings; the picker in state 3
     * draws entries 0 and 2 as its button labels.
     */
    private static final String[] menuLabels = {
        ISFramework.getString("product_select"),
        ISFramework.getString("discard"),
        ISFramework.getString("organize"),
        ISFramework.getString("lock"),
        ISFramework.getString("unlock")
    };

    /**
     * A value of 0 selects the editing flow, which starts in state 0. Any other value selects the
     * buying flow, which starts in state 10 and also changes how selectedKey and leave work.
     */
    private int mode;
    /**
     * stateCurrent is the state drawn and handled this frame. Handlers only set stateNext, and
     * update copies it over at the start of its next call, running the one-time setup for the new
     * state, so a change made during input takes effect one frame later.
     */
    private int stateCurrent;
    private int stateNext;
    /**
     * viewportParts is the raw rectangle of the main layout's viewport part (left, top, right,
     * bottom, as the width and height sums use it). viewportRect is the same area converted by
     * loadViewport into x, y from the bottom, width and height for GlGraphics.setViewport.
     */
    private int[] viewportParts;
    private int[] viewportRect;

    private StallData stallData;

    /**
     * Both are set in enter from the owner pet. stallSlot is the key for getSlotCount,
     * setSlotCount and the allocation request, and stallName appears in the shelf-updated message.
     */
    private int stallSlot;
    private String stallName;

    /**
     * Vertical offset of the slot list, kept between -scrollMax and 0; a more negative value means
     * the list is scrolled further down. scrollMax is the height of the list below the viewport
     * and is set in enter.
     */
    private int scrollOffset;
    private int scrollMax;
    TouchTracker scrollHelper;
    /**
     * Row under the finger when a touch went down on the scroll area. A release selects a row only
     * if it lands on this same row, so a drag that ends elsewhere selects nothing.
     */
    private int dragIndex;
    /**
     * Base height divided by 320, set in enter; it converts layout units into the 320-high space
     * that setPosition uses and scales the scrollbar maths.
     */
    private static float scaleRatio;
    /**
     * Whether the item detail panel is drawn over the selected slot; dragging the list or picking
     * a different row hides it.
     */
    private boolean detailVisible;
    /**
     * selectedItemIndex is the chosen slot row on the shelf and selectedIndex the chosen row in
     * the bag picker list; -1 means nothing is chosen in either.
     */
    private int selectedItemIndex;
    private int selectedIndex;
    /**
     * Quantity in the buy dialog. It is reset to 1 whenever state 12 is entered and wrapped
     * between 1 and the offered count by the minus and plus buttons.
     */
    private int buyCount;
    /**
     * Price dialog data: dialogItemId holds the seed of the chosen bag item (-1 for none),
     * dialogQty the quantity and dialogPrice the unit price. The dialog's close, menu and confirm
     * paths clear them.
     */
    private int dialogItemId;
    private int dialogPrice;
    private int dialogQty;
    private String dialogText;
    /**
     * Upper limits for a typed unit price and for collected money plus the stall total; update
     * state 2 applies both when a price is entered.
     */
    private int maxPrice = 100000000;
    private int maxMoney = 1000000000;
    /**
     * Which of the three stall messages (0 to 2) is edited in state 4; the arrow buttons cycle it
     * with wrap-around, and the same index picks the title and hint shown.
     */
    private int animeIndex;
    /**
     * Picker tab from 1 to 5. category - 1 indexes the tab name arrays and is also the category
     * passed to ItemInventory.
     */
    private int category;
    private Vector<Item> itemList;
    /**
     * Page of the picker's description box: 0 shows comments, 1 shows info lines plus the item
     * model.
     */
    private int descPage;
    /**
     * Dialog for counters and messages. It is created in enter, so update, handleInput and draw
     * must not run before enter.
     */
    private MessageDialog menu;
    /**
     * Scroll and selection controller for the bag picker list in state 3.
     */
    private ScrollController quantityPicker = new ScrollController();
    /**
     * bgPanel covers the whole base screen and is drawn under every dialog frame. highlightPanel
     * and messageHighlight start with zero size and are moved and sized onto a part each time they
     * are drawn.
     */
    private ColorQuad bgPanel;
    private ColorQuad highlightPanel;
    private ColorQuad messageHighlight;
    /**
     * Simulated bag used while a whole shelf is collected at once.
     */
    private Vector<Item> tempInventory;
    /**
     * Set by the vendor-search button; outside code reads it through isRefreshPending and resets
     * it with clearRefreshPending.
     */
    private boolean refreshPending;

    /**
     * Handles every exit request. In buying mode the first call only moves to the farewell state
     * 13, and the call made from that state ends the stall. In editing mode the stall ends at
     * once, and two chat warnings follow when the current island index plus one differs from the
     * island group.
     */
    private void leave() {
        if (mode == 1) {
            if (stateCurrent == 13) {
                IslandDetail.setPendingMode(0);
                StallManager.getInstance().endStall();
            } else {
                stateNext = 13;
            }
        } else {
            IslandDetail.setPendingMode(0);
            StallManager.getInstance().endStall();
            IslandManager il = IslandManager.getInstance();
            if (il.getCurrentIndex() + 1 != il.getIslandGroup()) {
                ChatLogView.getInstance().addMessage(8, 0,
                        String.format(ISFramework.getString("stall_warning0"), Short.valueOf(il.getIslandGroup())));
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("stall_warning1"));
            }
        }
    }

    /**
     * Only builds the overlay quads and a StallData that enter replaces; layouts, state and
     * selection are all set up in enter.
     */
    public IslandStallScreen(int mode) {
        this.mode = mode;
        stallData = new StallData();
        bgPanel = new ColorQuad(0, 0, GlGraphics.getBaseWidth(), GlGraphics.getBaseHeight());
        bgPanel.setColors(-1610612736, -1610612736, -1610612736, -1610612736);
        highlightPanel = new ColorQuad(0, 0, 0, 0);
        highlightPanel.setColors(1090519039, 1090519039, 1090519039, 1090519039);
        messageHighlight = new ColorQuad(0, 0, 0, 0);
        messageHighlight.setColors(-1, -1, -1, -1);
        tempInventory = new Vector<>();
    }

    /**
     * Sends the shelf allocation for stallSlot when totalPrice is non-zero and no reply is
     * outstanding (native stall state 5 reads 0). update handles the reply once that state reads
     * 2. With data version 3 the method only clears totalPrice and sends nothing.
     */
    private void requestAllocation() {
        if (NativeConnection.getDataVersion() == 3) {
            stallData.totalPrice = 0;
        } else if (stallData.totalPrice != 0 && NativeConnection.getStallState(5) == 0) {
            NativeConnection.requestStallAllocation(stallSlot, stallData.getSlotCount(stallSlot));
        }
    }

    // Key of the selected slot: shelf number * 100 + slot index
    private short selectedKey() {
        // Mode 0 takes the shelf number from getSlotCount(stallSlot); other modes take it from
        // stallData.basePrice. For shelf 2 and row 3 the key is 203, the same itemId form that the
        // draw methods split with / 100 and % 100.
        return mode == 0
                ? (short) (stallData.getSlotCount(stallSlot) * 100 + selectedItemIndex)
                : (short) (stallData.basePrice * 100 + selectedItemIndex);
    }

    @Override
    public void unload() {
    }

    /**
     * Rebuilds the picker list for the current tab as the bag would look after pending shelf
     * edits. It starts from copies of the bag items of category - 1, then replays soldEntries and
     * newEntries of the same category. refreshInventory follows the same steps over the whole bag.
     */
    private void rebuildItemList() {
        Vector<Item> inv = ItemInventory.getInstance().getItemsByCategory(category - 1, 83);
        itemList.clear();
        for (Item i : inv) {
            itemList.add(i.copy());
        }
        // Items taken back from the shelf are merged into stacks of at most 99
        for (Item snap : stallData.soldEntries) {
            if (category - 1 == ItemInventory.getInstance().categoryOf(snap.getCategory())) {
                if (snap.isStackable()) {
                    // Example: 50 come back while the list holds stacks of 80 and 10. The 80 stack
                    // takes 19 and reaches 99, the 10 stack takes the remaining 31 and reaches 41,
                    // and nothing is appended.
                    int remain = snap.getSlotCount();
                    for (int j = 0; j < itemList.size(); ++j) {
                        Item entry = itemList.get(j);
                        if (snap.getItemId() == entry.getItemId()) {
                            // Alcrysta items merge only into an entry with the same seed; other
                            // items merge by item id alone. Stacks already at 99 are skipped.
                            if (!snap.isAlcrysta() || snap.getSeed() == entry.getSeed()) {
                                if (entry.getSlotCount() != 99) {
                                    int room = 99 - entry.getSlotCount();
                                    if (room >= remain) {
                                        entry.setSlotCount((short) (remain + entry.getSlotCount()));
                                        remain = 0;
                                    } else {
                                        entry.setSlotCount((short) (entry.getSlotCount() + room));
                                        remain -= room;
                                    }
                                }
                            }
                        }
                    }
                    // Whatever did not fit into existing stacks is added as one new entry.
                    if (remain != 0) {
                        Item rest = snap.copy();
                        rest.setSlotCount((short) remain);
                        itemList.add(rest);
                    }
                } else {
                    itemList.add(snap);
                }
            }
        }
        // Items put on the shelf are taken out, smallest stacks first
        for (StallEntry entry : stallData.newEntries) {
            if (category - 1 == ItemInventory.getInstance().categoryOf(entry.item.getCategory())) {
                if (entry.item.isStackable()) {
                    // Example: 30 are placed while matching stacks of 12 and 40 exist. The 12
                    // stack is removed, leaving 18 to take, and then the 40 stack drops to 22.
                    int remain = entry.item.getSlotCount();
                    while (remain > 0) {
                        Vector<Item> matches = new Vector<>();
                        for (int j = 0; j < itemList.size(); ++j) {
                            Item entry2;
                            if (entry.item.getItemId() == (entry2 = itemList.get(j)).getItemId()
                                    && (!entry.item.isAlcrysta()
                                    || entry.item.getSeed() == entry2.getSeed())) {
                                matches.add(entry2);
                            }
                        }
                        // When nothing matches, the mismatch is written to the native log and the
                        // rest is dropped, which also ends the while loop.
                        if (matches.size() == 0) {
                            NativeConnection.addLog("dellist size 0_" + entry.item.getItemId() + "_" + entry.item.getSlotCount() + "_" + remain + "_" + stallData.newEntries.size());
                            break;
                        }
                        // The loop picks the match with the lowest count, keeping the first one on
                        // ties.
                        Item smallest = matches.get(0);
                        for (Item it : matches) {
                            if (!(smallest.getSlotCount() > it.getSlotCount())) {
                                it = smallest;
                            }
                            smallest = it;
                        }
                        // A larger stack only shrinks and ends the loop. A stack equal to or
                        // smaller than what is left is removed whole, and the next-smallest stack
                        // is tried.
                        if (remain < smallest.getSlotCount()) {
                            smallest.setSlotCount((short) (smallest.getSlotCount() - remain));
                            remain = 0;
                            continue;
                        }
                        remain -= smallest.getSlotCount();
                        itemList.remove(smallest);
                    }
                } else {
                    // Non-stackable items are matched by seed, not by item id.
                    for (int j = 0; j < itemList.size(); ++j) {
                        Item entry3 = itemList.get(j);
                        if (entry.item.getSeed() == entry3.getSeed()) {
                            itemList.remove(j);
                        }
                    }
                }
            }
        }
    }

    /**
     * With a pending allocation (totalPrice non-zero) the back action sends it instead of leaving.
     * The reply message, once closed in state 0, leads to leave through update.
     */
    private void handleBack() {
        if (stallData.totalPrice != 0) {
            requestAllocation();
        } else {
            leave();
        }
    }

    /**
     * Looks up a bag item by seed in removedEntries, the bag view that refreshInventory builds;
     * returns null when no entry matches.
     */
    private Item findItem(int seed) {
        for (Item item : stallData.removedEntries) {
            if (item.getSeed() != seed) {
                continue;
            }
            return item;
        }
        return null;
    }

    /**
     * Called after each gotoFrame of the main layout in enter and update, so the rectangle follows
     * the frame shown. Example: a view height of 640 and parts 10, 100, 470, 500 give x 10, y 140,
     * width 460 and height 400, with y counted from the bottom of the view.
     */
    private void loadViewport() {
        viewportParts = NativeUImanager.getPartsPosition(stallSsaFiles[0], "viewport");
        viewportRect = new int[4];
        viewportRect[0] = viewportParts[0];
        viewportRect[1] = GlGraphics.getViewHeight() - viewportParts[3];
        viewportRect[2] = viewportParts[2] - viewportRect[0];
        viewportRect[3] = GlGraphics.getViewHeight() - viewportParts[1] - viewportRect[1];
    }

    /**
     * Clamps scrollOffset to the range -scrollMax to 0, advances the touch tracker and moves the
     * slot list. The offset is scaled into the 320-high space, so with a base height of 640 an
     * offset of -100 moves the layout by -50. The buy states use this method; the edit states
     * repeat the same steps inline.
     */
    private void applyScroll() {
        if (scrollOffset > 0) {
            scrollOffset = 0;
        }
        if (scrollOffset < -scrollMax) {
            scrollOffset = -scrollMax;
        }
        scrollHelper.tick();
        NativeUImanager.setPosition(stallSsaFiles[1], 0, scrollOffset * 320 / GlGraphics.getBaseHeight());
        updateScrollBar();
    }

    /**
     * Sizes and moves the scrollbar thumb; nothing happens when the list cannot scroll (scrollMax
     * 0).
     */
    private void updateScrollBar() {
        if (scrollMax != 0) {
            int[] back = NativeUImanager.getPartsPosition(stallSsaFiles[0], "iw_scroll_back");
            // The thumb scale is the track height over the scrollable height in layout units,
            // capped at 1 so that a short list gets a full-track thumb.
            float scale = (float) (back[3] - back[1]) / (scaleRatio * (float) scrollMax);
            if (scale > 1.0f) {
                scale = 1.0f;
            }
            NativeUImanager.changeScale(stallSsaFiles[0], "iw_scroll_ber", 1.0f, scale * 14.3f);
            int[] ber = NativeUImanager.getPartsPosition(stallSsaFiles[0], "iw_scroll_ber");
            float pos = -scrollOffset;
            // Thumb travel is proportional to the scroll. With a 200 track, a 40 thumb, scaleRatio
            // 2 and scrollMax 100, an offset of -50 gives (200 - 40) / 200 * 50 = 40.
            int y = (int)((float)(back[3] - back[1] - (ber[3] - ber[1])) / (scaleRatio * (float)scrollMax) * pos);
            NativeUImanager.changePosition(stallSsaFiles[0], "iw_scroll_ber", 0, y);
        }
    }

    /**
     * Touch handling for the price dialog (state 2). The dialog's hit parts are read from frame 3
     * of the list layout, and the layout is put back to frame 2 afterwards. Nothing is read on a
     * frame where a close has already been requested (stateNext 1).
     */
    private void handlePriceInput() {
        if (stateNext != 1) {
            NativeUImanager.gotoFrame(stallSsaFiles[1], 3);
            int count = NativeUImanager.updateTouchParts(stallSsaFiles[1]);
            // partNames holds a part name and its touch event in pairs, so the loop steps by 2 and
            // acts only on presses.
            for (int i = 0; i < count; i += 2) {
                String name = NativeUImanager.partNames[i];
                if (!NativeUImanager.partNames[i + 1].equals("DOWN")) {
                    continue;
                }
                // The close and menu buttons discard the dialog data and return to slot editing.
                if (name.equals("button_hit0")) {
                    ISFramework.consumeTouch(i);
                    dialogText = "";
                    dialogQty = 0;
                    dialogItemId = -1;
                    dialogPrice = 0;
                    stateNext = 1;
                    break;
                } else if (name.equals("menu_hit")) {
                    ISFramework.consumeTouch(i);
                    dialogText = "";
                    dialogQty = 0;
                    dialogItemId = -1;
                    dialogPrice = 0;
                    stateNext = 1;
                    break;
                } else if (name.equals("dialog_button_hit1")) {
                    ISFramework.consumeTouch(i);
                    stateNext = 3;
                    selectedIndex = -1;
                    break;
                } else if (name.equals("dialog_button_hit2")) {
                    if (dialogItemId != -1) {
                        ISFramework.consumeTouch(i);
                        dialogText = "";
                        dialogPrice = 0;
                        StringUtil.openTextInput(dialogText, 0, 2, 9);
                        break;
                    }
                } else if (name.equals("dialog_button_hit0") && dialogItemId != -1 && dialogPrice > 0) {
                    ISFramework.consumeTouch(i);
                    if (selectedItemIndex < StallData.SLOTS_PER_ROW) {
                        Item item = findItem(dialogItemId);
                        if (item != null) {
                            item = item.copy();
                            if (item.isStackable()) {
                                item.setSlotCount((short) dialogQty);
                            }
                            stallData.addNewItem(selectedKey(), item, dialogPrice);
                            refreshInventory();
                            dialogQty = 0;
                            dialogPrice = 0;
                            dialogItemId = -1;
                            stateNext = 1;
                            break;
                        }
                        return;
                    }
                }
            }
            NativeUImanager.gotoFrame(stallSsaFiles[1], 2);
        }
    }

    /**
     * Touch handling for the bag picker (state 3). While the dialog is showing, the call only
     * dismisses it. Otherwise the close buttons go back to the price dialog, the list controller
     * updates the selection, and the picker layout handles the use button, the description page
     * and the five category tabs.
     */
    private void handleShelfInput() {
        if (menu.isShowing()) {
            menu.dismiss();
            return;
        }
        NativeUImanager.gotoFrame(stallSsaFiles[1], 3);
        int count = NativeUImanager.updateTouchParts(stallSsaFiles[1]);
        for (int i = 0; i < count; i += 2) {
            String name = NativeUImanager.partNames[i];
            if (!NativeUImanager.partNames[i + 1].equals("DOWN")) {
                continue;
            }
            if (name.equals("button_hit0")) {
                ISFramework.consumeTouch(i);
                stateNext = 2;
                continue;
            }
            if (name.equals("menu_hit")) {
                ISFramework.consumeTouch(i);
                stateNext = 2;
                continue;
            }
        }
        NativeUImanager.gotoFrame(stallSsaFiles[1], 2);
        quantityPicker.handleTouchEvents(itemList.size());
        if (quantityPicker.isChanged()) {
            // A repeated touch on the same row (repeat count of 2 or more) confirms at once; a
            // single touch only selects the row.
            if (quantityPicker.getRepeatCount() >= 2) {
                confirmSelection();
            } else {
                selectedIndex = quantityPicker.getSelectedIndex();
            }
        }
        String[] tabButtons = {"sw_recovery_hit", "sw_consume_hit", "sw_collect_hit", "sw_equip_hit", "sw_ore_hit"};
        count = NativeUImanager.updateTouchParts(stallSsaFiles[2]);
        for (int i = 0; i < count; i += 2) {
            String name = NativeUImanager.partNames[i];
            if (!NativeUImanager.partNames[i + 1].equals("DOWN")) {
                // The use button acts on release; every other part here acts on press.
                if (!NativeUImanager.partNames[i + 1].equals("UP")) {
                    continue;
                }
                if (name.equals("iw_use_hit") && selectedIndex != -1) {
                    ISFramework.consumeTouch(i);
                    confirmSelection();
                    continue;
                }
                continue;
            }
            if (name.equals("iw_desc_hit")) {
                ISFramework.consumeTouch(i);
                // Toggles between 0 and 1: (0 + 1) & 1 is 1 and (1 + 1) & 1 is 0.
                descPage = descPage + 1 & 1;
                return;
            }
            for (int tab = 0; tab < tabButtons.length; ++tab) {
                if (!name.equals(tabButtons[tab])) {
                    continue;
                }
                ISFramework.consumeTouch(i);
                // Switching tab clears the selection and the touch state before the list is
                // rebuilt, so an old row index cannot point into the new list.
                category = tab + 1;
                NativeUImanager.gotoFrame(stallSsaFiles[2], category);
                selectedIndex = -1;
                quantityPicker.resetSelection();
                quantityPicker.resetTouch();
                rebuildItemList();
                return;
            }
        }
    }

    /**
     * Starts selling the chosen bag row. Bound items are refused with a chat message. Stackable
     * items open a counter from 1 to the held count, whose result update reads in state 3, and
     * single items go straight to the price dialog with quantity 1.
     */
    private void confirmSelection() {
        Item item;
        if (selectedIndex == -1) {
            return;
        }
        if ((item = itemList.get(selectedIndex)) != null) {
            if (item.isBound()) {
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("product_lock"));
                return;
            }
            if (item.isStackable()) {
                int qty = item.getCount();
                menu.openCounter(ISFramework.getString("stall_sell_num"), ISFramework.getString("determined"), ISFramework.getString("cancel"), 1, qty);
            } else {
                dialogQty = 1;
                dialogItemId = item.getSeed();
                stateNext = 2;
            }
        } else {
            // A null row clears the picker selection.
            quantityPicker.resetSelection();
            quantityPicker.resetTouch();
            selectedIndex = -1;
        }
    }

    /**
     * Touch handling for message editing (state 4) on frame 4 of the list layout, which is set
     * back to frame 1 afterwards. The arrows cycle animeIndex from 0 to 2 with wrap-around, and
     * the message area opens text input for that slot. Confirm sends all three messages when they
     * changed and native stall state 3 reads 0.
     */
    private void handleWelcomeInput() {
        NativeUImanager.gotoFrame(stallSsaFiles[1], 4);
        int count = NativeUImanager.updateTouchParts(stallSsaFiles[1]);
        for (int i = 0; i < count; i += 2) {
            String name = NativeUImanager.partNames[i];
            if (!NativeUImanager.partNames[i + 1].equals("DOWN")) {
                continue;
            }
            if (name.equals("button_hit0")) {
                ISFramework.consumeTouch(i);
                stateNext = 0;
                continue;
            }
            if (name.equals("menu_hit")) {
                ISFramework.consumeTouch(i);
                stateNext = 0;
                continue;
            }
            if (name.equals("anime_hit0")) {
                ISFramework.consumeTouch(i);
                --animeIndex;
                if (animeIndex < 0) {
                    animeIndex = 2;
                }
                continue;
            }
            if (name.equals("anime_hit1")) {
                ISFramework.consumeTouch(i);
                ++animeIndex;
                if (animeIndex > 2) {
                    animeIndex = 0;
                }
                continue;
            }
            if (name.equals("mes_hit")) {
                ISFramework.consumeTouch(i);
                // The edited text comes back through update state 4, which stores it in slot
                // animeIndex.
                StringUtil.openTextInput(stallData.getText(animeIndex), 0, 1, 40);
                continue;
            }
            if (!name.equals("dialog_button_hit0")) {
                continue;
            }
            ISFramework.consumeTouch(i);
            if (stallData.textChanged && NativeConnection.getStallState(3) == 0) {
                NativeConnection.requestDialogUpdate(
                        stallData.getDisplayText(0),
                        stallData.getDisplayText(1),
                        stallData.getDisplayText(2));
            }
            stateNext = 0;
        }
        NativeUImanager.gotoFrame(stallSsaFiles[1], 1);
    }

    /**
     * Touch handling for the buyer's greeting (state 10). The close buttons leave. The buy button
     * opens the list (state 11) when the stall has entries and StallManager reports it is ready;
     * with no entries it posts a chat message and leaves.
     */
    private void handleMainInput() {
        int count = NativeUImanager.updateTouchParts(stallSsaFiles[0]);
        for (int i = 0; i < count; i += 2) {
            String name = NativeUImanager.partNames[i];
            if (!NativeUImanager.partNames[i + 1].equals("DOWN")) {
                continue;
            }
            if (name.equals("menu_hit")) {
                ISFramework.consumeTouch(i);
                leave();
                continue;
            }
            if (name.equals("button_hit0")) {
                ISFramework.consumeTouch(i);
                leave();
                continue;
            }
            if (!name.equals("button_hit1")) {
                continue;
            }
            ISFramework.consumeTouch(i);
            if (stallData.entries.size() > 0) {
                if (!StallManager.getInstance().isReadyToBuy()) {
                    continue;
                }
                stateNext = 11;
                continue;
            }
            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("stall_goods_error"));
            leave();
        }
    }

    /**
     * Touch handling for the buy list (state 11): drag scrolling, leaving, opening the buy dialog
     * (state 12) for a selected slot that holds an item, and row selection by a press and release
     * on the scroll area.
     */
    private void handleListInput() {
        boolean flag = true;
        applyDragScroll();
        int count = NativeUImanager.updateTouchParts(stallSsaFiles[0]);
        for (int i = 0; i < count; i += 2) {
            String name = NativeUImanager.partNames[i];
            if (NativeUImanager.partNames[i + 1].equals("DOWN")) {
                if (name.equals("menu_hit")) {
                    ISFramework.consumeTouch(i);
                    leave();
                    continue;
                }
                if (name.equals("button_hit0")) {
                    ISFramework.consumeTouch(i);
                    leave();
                    continue;
                }
                if (name.equals("button_hit1")) {
                    if (selectedItemIndex != -1 && stallData.findItem(selectedKey()) != null) {
                        ISFramework.consumeTouch(i);
                        stateNext = 12;
                    }
                    return;
                }
                if (!name.equals("scrollarea_hit")) {
                    continue;
                }
                // The row under the touch is its position relative to the scroll area's top, minus
                // the negative scroll offset, divided by the row height. Example: a touch at 250
                // with the area top at 100, offset -60 and rows 70 high gives (250 - 100 + 60) /
                // 70 = 3.
                int pos = NativeUImanager.partPositions[(i + 1)]
                        - NativeUImanager.getPartsPosition(stallSsaFiles[0], "scrollarea_hit")[1]
                        - scrollOffset;
                int[] slot = NativeUImanager.getPartsPosition(stallSsaFiles[1], "large_item_hit0");
                dragIndex = pos / (slot[3] - slot[1]);
                continue;
            }
            if (NativeUImanager.partNames[i + 1].equals("UP") && name.equals("scrollarea_hit")
                    && stateCurrent == stateNext) {
                int pos = NativeUImanager.partPositions[i + 1]
                        - NativeUImanager.getPartsPosition(stallSsaFiles[0], "scrollarea_hit")[1]
                        - scrollOffset;
                int[] slot = NativeUImanager.getPartsPosition(stallSsaFiles[1], "large_item_hit0");
                int index = pos / (slot[3] - slot[1]);
                if (index < StallData.SLOTS_PER_ROW && dragIndex == index) {
                    // Tapping the selected row again toggles the detail panel if that slot holds
                    // an item; selecting a new row hides the panel.
                    if (selectedItemIndex == index) {
                        if (stallData.findItem(selectedKey()) != null) {
                            detailVisible = !detailVisible ? flag : false;
                        }
                    } else {
                        detailVisible = false;
                    }
                    selectedItemIndex = index;
                    ISFramework.consumeTouch(i);
                }
                return;
            }
        }
    }

    /**
     * Touch handling for the quantity dialog (state 12) on frame 5 of the list layout, which is
     * set back to frame 2 afterwards.
     */
    private void handleBuyInput() {
        NativeUImanager.gotoFrame(stallSsaFiles[1], 5);
        int count = NativeUImanager.updateTouchParts(stallSsaFiles[1]);
        for (int i = 0; i < count; i += 2) {
            String name = NativeUImanager.partNames[i];
            if (!NativeUImanager.partNames[i + 1].equals("DOWN")) {
                continue;
            }
            if (name.equals("button_hit0")) {
                ISFramework.consumeTouch(i);
                this.stateNext = 11;
                continue;
            }
            if (name.equals("menu_hit")) {
                ISFramework.consumeTouch(i);
                this.stateNext = 11;
                continue;
            }
            if (name.equals("minus_hit")) {
                // Minus and plus do nothing when the selected slot is empty.
                Item item = stallData.findItem(selectedKey());
                if (item == null) continue;
                ISFramework.consumeTouch(i);
                // Minus below 1 wraps to the offered count and plus above it wraps to 1; for a
                // count of 5, minus at 1 gives 5.
                --buyCount;
                if (buyCount > 0) continue;
                buyCount = item.getCount();
                continue;
            }
            if (name.equals("plus_hit")) {
                Item item = stallData.findItem(selectedKey());
                if (item == null) continue;
                ISFramework.consumeTouch(i);
                int max = item.getCount();
                ++buyCount;
                if (buyCount <= max) continue;
                buyCount = 1;
                continue;
            }
            if (!name.equals("dialog_button_hit0")) continue;
            ISFramework.consumeTouch(i);
            if (buyCount <= 0) continue;
            int money = PlayerAvatar.getInstance().getMoney();
            // entry.count acts as the unit price here, as it does for the cost that draw shows.
            // The purchase is refused when money minus price times quantity is below zero.
            StallEntry entry = stallData.findEntry(selectedKey());
            if (entry == null) continue;
            if (money - entry.count * buyCount < 0) {
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("stall_no_money"));
                continue;
            }
            Item item = stallData.findItem(selectedKey());
            if (item == null) continue;
            int itemId = item.getItemId();
            boolean flag = false;
            int slots = ItemInventory.getInstance().getRemainingSlots();
            // Any free bag slot lets the purchase go ahead.
            if (slots > 0) {
                flag = true;
            } else {
                // With a full bag the items must fit into an existing stack of at most 99
                Vector<Item> items = ItemInventory.getInstance().getItemsByType(itemId);
                if (items.size() > 0 && items.get(0).isStackable()) {
                    // countById % 99 is the fill of the last partial stack. Example: holding 230
                    // gives 32, which leaves room for 67, so 50 can be bought and 70 cannot. A
                    // count that is a multiple of 99 leaves no room.
                    int remain = ItemInventory.getInstance().countById(items.get(0).getSeed()) % 99;
                    if (remain != 0 && 99 - remain >= buyCount) {
                        flag = true;
                    } else {
                        flag = false;
                    }
                }
            }
            // The request goes to StallManager and the dialog returns to the list at once.
            if (flag) {
                StallManager.getInstance().buyItem(selectedKey(), (short) buyCount);
                this.stateNext = 11;
                continue;
            }
            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("stall_bag_space"));
        }
        NativeUImanager.gotoFrame(stallSsaFiles[1], 2);
    }

    /**
     * Touch handling for the farewell (state 13). Every button calls leave, and from this state
     * leave ends the stall.
     */
    private void handleLogInput() {
        int count = NativeUImanager.updateTouchParts(stallSsaFiles[0]);
        for (int i = 0; i < count; i += 2) {
            String name = NativeUImanager.partNames[i];
            if (!NativeUImanager.partNames[i + 1].equals("DOWN")) {
                continue;
            }
            if (name.equals("menu_hit")) {
                ISFramework.consumeTouch(i);
                leave();
                continue;
            }
            if (name.equals("button_hit0")) {
                ISFramework.consumeTouch(i);
                leave();
                continue;
            }
            if (!name.equals("button_hit1")) {
                continue;
            }
            ISFramework.consumeTouch(i);
            leave();
        }
    }

    /**
     * Adds twice the tracker's vertical movement to scrollOffset and hides the detail panel while
     * the list is dragged. The offset is clamped later, in update.
     */
    private void applyDragScroll() {
        int[] delta = scrollHelper.pollMove();
        scrollOffset += delta[1] * 2;
        if (Math.abs(delta[1]) > 0) {
            detailVisible = false;
        }
    }

    /**
     * Sets up the screen. It loads the six layouts, picks the first state and frames by mode,
     * measures the viewport and scroll range, places the arrow animations and takes the shared
     * StallData and owner from StallManager. It then binds the picker list and resets every
     * selection and dialog field. It must run before update, handleInput or draw, because menu,
     * itemList and scrollHelper are created here.
     */
    public void enter() {
        for (int i = 0; i < stallSsaFiles.length; ++i) {
            // Each layout is loaded with the shared parts file at scale 2.0 and receives both
            // bitmap files.
            NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, stallSsaFiles[i], partsFiles[0], 2.0f);
            NativeUImanager.AddBmpFile(AppConstants.externalDataDir, stallSsaFiles[i], partsFiles[1]);
            NativeUImanager.AddBmpFile(AppConstants.externalDataDir, stallSsaFiles[i], partsFiles[2]);
        }
        NativeUImanager.setPosition(stallSsaFiles[1], 0, 0);
        if (mode == 0) {
            stateCurrent = stateNext = 0;
            NativeUImanager.gotoFrame(stallSsaFiles[0], 1);
            NativeUImanager.gotoFrame(stallSsaFiles[1], 1);
            loadViewport();
            int slot = viewportParts[3] - viewportParts[1];
            int[] end = NativeUImanager.getPartsPosition(stallSsaFiles[1], "item_hit9");
            // The scroll range is the bottom of the last row (index 9) minus the viewport height.
            // For a last-row bottom of 900 and a viewport 400 high it is 500.
            scrollMax = end[3] - slot;
        } else {
            stateCurrent = stateNext = 10;
            NativeUImanager.gotoFrame(stallSsaFiles[0], 3);
            NativeUImanager.gotoFrame(stallSsaFiles[1], 2);
            loadViewport();
            int slot = viewportParts[3] - viewportParts[1];
            int[] end = NativeUImanager.getPartsPosition(stallSsaFiles[1], "large_item_hit9");
            scrollMax = end[3] - slot;
            NativeUImanager.gotoFrame(stallSsaFiles[0], 5);
        }
        scaleRatio = (float) GlGraphics.getBaseHeight() / 320.0f;
        scrollHelper = new TouchTracker();
        scrollHelper.setTarget(stallSsaFiles[0], "scrollarea_hit");
        scrollOffset = 0;
        GlGraphics.partsHeight(stallSsaFiles[0], "menu_button_str0");
        int[] p = NativeUImanager.getPartsPosition(stallSsaFiles[0], "anime_pos0");
        int left = p[0];
        int top = p[1];
        // Arrow positions are converted from layout units into the 480 by 320 space that
        // setPosition uses; with a base width of 960, a left edge of 100 becomes 50.
        NativeUImanager.setPosition(stallSsaFiles[4],
                left * 480 / GlGraphics.getBaseWidth(),
                top * 320 / GlGraphics.getBaseHeight());
        p = NativeUImanager.getPartsPosition(stallSsaFiles[0], "anime_pos1");
        left = p[0];
        top = p[1];
        NativeUImanager.setPosition(stallSsaFiles[5],
                left * 480 / GlGraphics.getBaseWidth(),
                top * 320 / GlGraphics.getBaseHeight());
        // The StallData made in the constructor is replaced by the shared one from StallManager
        // before it is read.
        stallData = StallManager.getInstance().getStallData();
        WanderingPet pet = StallManager.getInstance().getOwner();
        stallSlot = pet.getIndex();
        stallName = pet.getTag();
        NativeUImanager.gotoFrame(stallSsaFiles[3], 1);
        detailVisible = false;
        dragIndex = -1;
        tempInventory.clear();
        NativeUImanager.gotoFrame(stallSsaFiles[2], 2);
        // The picker is bound while its layout shows frame 2, and the layout then returns to frame
        // 1.
        quantityPicker.bindLayout(
                stallSsaFiles[2],
                "scrollarea_hit",
                "viewport",
                "singlesize",
                "scroll_ber",
                "scroll_holder",
                "bar_hit");
        quantityPicker.initialize(5, TouchState.TOUCH_UP);
        NativeUImanager.gotoFrame(stallSsaFiles[2], 1);
        selectedItemIndex = -1;
        dialogPrice = 0;
        dialogItemId = -1;
        dialogQty = 0;
        animeIndex = 0;
        category = 1;
        itemList = new Vector<>();
        selectedIndex = -1;
        descPage = 0;
        menu = new MessageDialog();
        menu.reset();
        MessageDialog.initShared();
        buyCount = 1;
        refreshPending = false;
    }

    /**
     * Frees every loaded layout and ends the stall through StallManager.
     */
    @Override
    public void onExit() {
        for (String file : stallSsaFiles) {
            NativeUImanager.deleteSsaFile(file);
        }
        StallManager.getInstance().endStall();
    }

    /**
     * Called each frame before draw. It first applies a pending state change, then does the frame
     * work for the current state, then handles the native allocation reply, and finally maps the
     * back key to a state or to leave.
     */
    public void update() {
        if (stateCurrent != stateNext) {
            stateCurrent = stateNext;
            switch (stateCurrent) {
                case 0: {
                    // The overview and slot editing use different frames (1 and 2) of the main and
                    // list layouts, so the viewport and arrow positions are measured again on
                    // entry.
                    NativeUImanager.gotoFrame(stallSsaFiles[0], 1);
                    NativeUImanager.gotoFrame(stallSsaFiles[1], 1);
                    loadViewport();
                    int[] p = NativeUImanager.getPartsPosition(stallSsaFiles[0], "anime_pos0");
                    int left = p[0];
                    int top = p[1];
                    NativeUImanager.setPosition(
                            stallSsaFiles[4],
                            left * 480 / GlGraphics.getBaseWidth(),
                            top * 320 / GlGraphics.getBaseHeight());
                    p = NativeUImanager.getPartsPosition(stallSsaFiles[0], "anime_pos1");
                    left = p[0];
                    top = p[1];
                    NativeUImanager.setPosition(
                            stallSsaFiles[5],
                            left * 480 / GlGraphics.getBaseWidth(),
                            top * 320 / GlGraphics.getBaseHeight());
                    break;
                }
                case 1: {
                    NativeUImanager.gotoFrame(stallSsaFiles[0], 2);
                    NativeUImanager.gotoFrame(stallSsaFiles[1], 2);
                    loadViewport();
                    int[] p = NativeUImanager.getPartsPosition(stallSsaFiles[0], "anime_pos0");
                    int left = p[0];
                    int top = p[1];
                    NativeUImanager.setPosition(
                            stallSsaFiles[4],
                            left * 480 / GlGraphics.getBaseWidth(),
                            top * 320 / GlGraphics.getBaseHeight());
                    p = NativeUImanager.getPartsPosition(stallSsaFiles[0], "anime_pos1");
                    left = p[0];
                    top = p[1];
                    NativeUImanager.setPosition(
                            stallSsaFiles[5],
                            left * 480 / GlGraphics.getBaseWidth(),
                            top * 320 / GlGraphics.getBaseHeight());
                    // Slot editing always starts with no slot selected and no detail panel.
                    selectedItemIndex = -1;
                    detailVisible = false;
                    break;
                }
                case 3: {
                    NativeUImanager.gotoFrame(stallSsaFiles[2], 1);
                    // The picker always opens on the first tab, with a fresh list, no price and a
                    // reset selection.
                    category = 1;
                    rebuildItemList();
                    dialogPrice = 0;
                    detailVisible = false;
                    quantityPicker.resetSelection();
                    quantityPicker.resetTouch();
                    break;
                }
                case 11: {
                    NativeUImanager.gotoFrame(stallSsaFiles[0], 3);
                    NativeUImanager.gotoFrame(stallSsaFiles[1], 2);
                    loadViewport();
                    // The list is read from StallManager's current StallData each time the buy
                    // list opens.
                    stallData = StallManager.getInstance().getStallData();
                    break;
                }
                case 12: {
                    buyCount = 1;
                    break;
                }
                case 13: {
                    NativeUImanager.gotoFrame(stallSsaFiles[0], 5);
                }
            }
        }
        switch (stateCurrent) {
            case 0: {
                // The arrows animate only when the stall has more than one shelf.
                if (stallData.counter > 1) {
                    NativeUImanager.addAnimTime(stallSsaFiles[4], (int) FrameClock.getFrameDelta());
                    NativeUImanager.addAnimTime(stallSsaFiles[5], (int) FrameClock.getFrameDelta());
                }
                if (scrollOffset > 0) {
                    scrollOffset = 0;
                }
                if (scrollOffset < -scrollMax) {
                    scrollOffset = -scrollMax;
                }
                scrollHelper.tick();
                // The edit states move the list layout to the clamped offset every frame, which
                // also undoes the origin placement that the dialog draws use.
                NativeUImanager.setPosition(stallSsaFiles[1], 0, scrollOffset * 320 / GlGraphics.getBaseHeight());
                updateScrollBar();
                menu.update();
                // A finished dialog here leads to leave; this is how a back press with a pending
                // allocation ends once its reply message is closed.
                if (menu.isFinished()) {
                    menu.reset();
                    leave();
                }
                break;
            }
            case 1: {
                if (scrollOffset > 0) {
                    scrollOffset = 0;
                }
                if (scrollOffset < -scrollMax) {
                    scrollOffset = -scrollMax;
                }
                scrollHelper.tick();
                NativeUImanager.setPosition(stallSsaFiles[1], 0, scrollOffset * 320 / GlGraphics.getBaseHeight());
                updateScrollBar();
                menu.update();
                if (menu.isFinished()) {
                    menu.reset();
                }
                break;
            }
            case 2: {
                if (scrollOffset > 0) {
                    scrollOffset = 0;
                }
                if (scrollOffset < -scrollMax) {
                    scrollOffset = -scrollMax;
                }
                scrollHelper.tick();
                NativeUImanager.setPosition(stallSsaFiles[1], 0, scrollOffset * 320 / GlGraphics.getBaseHeight());
                updateScrollBar();
                // The typed price is read once text input reports ready with non-empty text, and
                // only while a quantity is set.
                if (StringUtil.isInputReady() && StringUtil.getInputText().length() > 0) {
                    int temp;
                    if (dialogQty > 0) {
                        // The unit price is capped so that the stall's total stays below maxMoney
                        int total = stallData.getTotalPrice();
                        temp = stallData.collectedMoney;
                        // Example: collected money of 200,000,000, a stall total of 700,000,000
                        // and 4 items give (1,000,000,000 - 900,000,000) / 4 = 25,000,000, so a
                        // typed 30,000,000 is cut to that. Math.max keeps the cap at 0 when the
                        // sum already exceeds maxMoney.
                        int cap = Math.max(0, (maxMoney - temp - total) / dialogQty);
                        temp = Integer.parseInt(StringUtil.getInputText());
                        dialogPrice = temp;
                        if (temp > maxPrice) {
                            dialogPrice = maxPrice;
                        }
                        if (dialogPrice > cap) {
                            dialogPrice = cap;
                        }
                        // A cap or input of 0 leaves the price at 0, which keeps confirm disabled,
                        // and a chat error is posted.
                        if (dialogPrice == 0) {
                            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("stall_money_error"));
                        }
                    }
                }
                break;
            }
            case 3: {
                if (scrollOffset > 0) {
                    scrollOffset = 0;
                }
                if (scrollOffset < -scrollMax) {
                    scrollOffset = -scrollMax;
                }
                scrollHelper.tick();
                NativeUImanager.setPosition(stallSsaFiles[1], 0, scrollOffset * 320 / GlGraphics.getBaseHeight());
                menu.update();
                if (menu.isFinished()) {
                    // Selection index 0 of the counter dialog accepts it. Its value becomes the
                    // quantity, the chosen row's seed becomes the item, and the price dialog
                    // opens.
                    if (menu.getSelectedIndex() == 0) {
                        dialogQty = menu.getInputValue();
                        dialogItemId = itemList.get(selectedIndex).getSeed();
                        stateNext = 2;
                    }
                    menu.reset();
                }
                // Keeps the list controller in step with the current list length.
                quantityPicker.updateItemCount(itemList.size());
                break;
            }
            case 4: {
                NativeUImanager.addAnimTime(stallSsaFiles[4], (int) FrameClock.getFrameDelta());
                NativeUImanager.addAnimTime(stallSsaFiles[5], (int) FrameClock.getFrameDelta());
                // Typed message text goes through StringUtil's normalise, skip and trim helpers
                // and is stored in slot animeIndex.
                if (StringUtil.isInputReady()) {
                    String text = StringUtil.normalizeText(StringUtil.getInputText());
                    text = StringUtil.skipChars(text, 1);
                    stallData.setText(animeIndex, StringUtil.trimChars(text, 0));
                }
                break;
            }
            case 11: {
                applyScroll();
                break;
            }
            case 12: {
                applyScroll();
            }
        }
        // Native stall state 5 tracks the allocation sent by requestAllocation, and 2 means a
        // reply has arrived. The state is reset to 0 first so the reply is handled only once. A
        // result of 0 clears totalPrice and shows the shelf-updated message; any other result is
        // shown as an error, and stall info is requested again.
        switch (NativeConnection.getStallState(5)) {
            case 2: {
                NativeConnection.setStallState(5, 0);
                int err = NativeConnection.getStallAllocation();
                if (err == 0) {
                    stallData.totalPrice = 0;
                    menu.showMessage(new String[]{
                                "",
                                String.format(ISFramework.getString("stall_update_shelf"), stallName, Character.valueOf((char)(stallData.getSlotCount(stallSlot) + 64)))
                            }, "OK");
                    break;
                }
                StallManager.getInstance().showStallResultError(err, 5);
                StallManager.requestStallInfo();
            }
        }
        // Back key: the overview sends a pending allocation or leaves, and the dialogs each step
        // back one level. The greeting, list and farewell leave, and the buy dialog returns to the
        // list.
        if (KeyState.isTriggered()) {
            KeyState.clearTriggered();
            switch (stateCurrent) {
                case 0: {
                    handleBack();
                    break;
                }
                case 1:
                case 4: {
                    stateNext = 0;
                    break;
                }
                case 2: {
                    stateNext = 1;
                    break;
                }
                case 3: {
                    stateNext = 2;
                    break;
                }
                case 10:
                case 11:
                case 13: {
                    leave();
                    break;
                }
                case 12: {
                    stateNext = 11;
                }
            }
        }
    }

    /**
     * Input is ignored after a stall system error, while StallManager counts down to leaving.
     */
    public void handleInput() {
        if (StallManager.getInstance().isSystemError()) {
            return;
        }
        // flag is only read by the row toggle in slot editing, where it gives the value that a
        // shown detail panel changes to.
        boolean flag = false;
        String name;
        switch (stateCurrent) {
            case 0: {
                // A showing dialog takes the touch; it is dismissed and nothing else is handled
                // this frame.
                if (menu.isShowing()) {
                    menu.dismiss();
                    break;
                }
                applyDragScroll();
                int count = NativeUImanager.updateTouchParts(stallSsaFiles[0]);
                for (int i = 0; i < count; i += 2) {
                    name = NativeUImanager.partNames[i];
                    if (!NativeUImanager.partNames[i + 1].equals("DOWN")) {
                        continue;
                    }
                    if (name.equals("menu_hit")) {
                        ISFramework.consumeTouch(i);
                        handleBack();
                        continue;
                    }
                    if (name.equals("button_hit0")) {
                        ISFramework.consumeTouch(i);
                        // Same as handleBack: a pending allocation is sent instead of leaving.
                        if (stallData.totalPrice != 0) {
                            requestAllocation();
                        } else {
                            leave();
                        }
                        continue;
                    }
                    if (name.equals("menu_button_hit0")) {
                        ISFramework.consumeTouch(i);
                        // Opening slot editing first sends any pending allocation, then waits for
                        // StallManager to allow it, and builds the bag view that the price and
                        // collect checks read.
                        requestAllocation();
                        if (!StallManager.getInstance().isReadyToOpen()) {
                            continue;
                        }
                        stateNext = 1;
                        refreshInventory();
                        continue;
                    }
                    if (name.equals("menu_button_hit1")) {
                        ISFramework.consumeTouch(i);
                        // With data version 3, editing is refused with a chat message, here as
                        // well as for slot edits and for collecting.
                        if (NativeConnection.getDataVersion() == 3) {
                            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("stall_edit_error"));
                            continue;
                        }
                        stateNext = 4;
                        continue;
                    }
                    if (name.equals("menu_button_hit2")) {
                        // Only active in layout mode 1; in other modes drawShelf shows the label
                        // as ???.
                        if (GameConfig.layoutMode != 1) continue;
                        ISFramework.consumeTouch(i);
                        refreshPending = true;
                        continue;
                    }
                    if (name.equals("menu_button_hit3")) {
                        ISFramework.consumeTouch(i);
                        StallManager.getInstance().requestMoney();
                        continue;
                    }
                    if (name.equals("anime_hit0")) {
                        // The arrows step the displayed shelf within 1 to stallData.counter and
                        // scroll back to the top.
                        int cur = stallData.getSlotCount(stallSlot);
                        if (cur <= 1) continue;
                        ISFramework.consumeTouch(i);
                        stallData.setSlotCount(stallSlot, (short) Math.max(1, (short) (cur - 1)));
                        scrollOffset = 0;
                        continue;
                    }
                    if (name.equals("anime_hit1")) {
                        int cur = stallData.getSlotCount(stallSlot);
                        if (cur >= stallData.counter) continue;
                        ISFramework.consumeTouch(i);
                        stallData.setSlotCount(stallSlot, (short) Math.min(stallData.counter, (short) (cur + 1)));
                        scrollOffset = 0;
                        continue;
                    }
                }
                break;
            }
            case 1: {
                if (menu.isShowing()) {
                    menu.dismiss();
                    break;
                }
                applyDragScroll();
                int count = NativeUImanager.updateTouchParts(stallSsaFiles[0]);
                for (int i = 0; i < count; i += 2) {
                    name = NativeUImanager.partNames[i];
                    if (NativeUImanager.partNames[i + 1].equals("DOWN")) {
                        if (name.equals("menu_hit")) {
                            ISFramework.consumeTouch(i);
                            // Pending shelf edits are sent through StallManager before leaving,
                            // so they do not stay unsent.
                            StallManager.getInstance().sendStallUpdate();
                            leave();
                            continue;
                        }
                        if (name.equals("button_hit0")) {
                            ISFramework.consumeTouch(i);
                            // Going back to the overview also sends pending edits.
                            StallManager.getInstance().sendStallUpdate();
                            stateNext = 0;
                            continue;
                        }
                        if (name.equals("button_hit1")) {
                            // An empty slot opens the price dialog; an occupied slot collects its
                            // item back into the bag view.
                            if (selectedItemIndex != -1) {
                                ISFramework.consumeTouch(i);
                                if (stallData.findItem(selectedKey()) == null) {
                                    if (NativeConnection.getDataVersion() == 3) {
                                        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("stall_edit_error"));
                                    } else {
                                        stateNext = 2;
                                    }
                                } else if (NativeConnection.getDataVersion() == 3) {
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("stall_collect_error"));
                                } else if (GameSettings.getInstance().hasAllFlags()) {
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("stall_collect_all"));
                                    tempInventory = ItemInventory.getInstance().getItems();
                                    for (int i2 = 0; i2 < 10; ++i2) {
                                        // Keys are built as in selectedKey for mode 0: shelf times
                                        // 100 plus slot.
                                        short serial = (short) (stallData.getSlotCount(stallSlot) * 100 + i2);
                                        Item reqItem = stallData.findItem(serial);
                                        if (reqItem == null) continue;
                                        Item it2 = reqItem.copy();
                                        boolean fits;
                                        // A stack that merges completely into the bag always fits
                                        boolean merged = false;
                                        if (it2.isStackable()) {
                                            // Fills existing stacks of the same id up to 99 before
                                            // appending the rest. Example: 60 going into a stack
                                            // of 70 adds 29 to it and carries 31 on.
                                            for (Item bi : tempInventory) {
                                                if (it2.getSlotCount() == 0 || bi.getItemId() != it2.getItemId()) continue;
                                                int remain = 99 - bi.getSlotCount();
                                                if (remain >= it2.getSlotCount()) {
                                                    bi.setSlotCount((short) (bi.getSlotCount() + it2.getSlotCount()));
                                                    it2.setSlotCount((short) 0);
                                                    merged = true;
                                                    break;
                                                }
                                                bi.setSlotCount((short) (bi.getSlotCount() + remain));
                                                it2.setSlotCount((short) (it2.getSlotCount() - remain));
                                            }
                                            if (!merged && it2.getSlotCount() > 0) {
                                                tempInventory.add(it2);
                                            }
                                        } else {
                                            tempInventory.add(it2);
                                        }
                                        // An item that did not merge fully fits only while the
                                        // simulated bag stays within capacity.
                                        fits = merged || tempInventory.size() <= ItemInventory.getInstance().getCapacity();
                                        // On the first item that does not fit, a chat message is
                                        // posted, dirty is cleared and the shelf items are
                                        // requested again. Slots handled before it have already
                                        // been removed from stallData.
                                        if (!fits) {
                                            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("stall_bag_space"));
                                            stallData.dirty = false;
                                            StallManager.requestShelfItems();
                                            break;
                                        }
                                        stallData.removeItem(serial);
                                    }
                                } else {
                                    Item serial = stallData.findItem(selectedKey());
                                    boolean fits;
                                    // Free room is the capacity minus the number of entries in the
                                    // bag view.
                                    if (ItemInventory.getInstance().getCapacity() - stallData.removedEntries.size() > 0) {
                                        fits = true;
                                    } else {
                                        // With a full bag the item must fit into an existing stack of at most 99
                                        Vector<Item> sameEntries = new Vector<Item>();
                                        boolean alcrysta = serial.isAlcrysta();
                                        int used = 0;
                                        // Alcrysta items also need the same attack value to count
                                        // as the same item.
                                        for (Item se : stallData.removedEntries) {
                                            if (se.getItemId() != serial.getItemId()) continue;
                                            if (alcrysta && se.getAttack() != serial.getAttack()) continue;
                                            sameEntries.add(se);
                                            used = se.getSlotCount() + used;
                                        }
                                        if (sameEntries.size() > 0 && sameEntries.get(0).isStackable()) {
                                            // Example: holding 120 of the same item gives 120 % 99
                                            // = 21, so up to 78 more fit; holding 198 gives 0, and
                                            // nothing fits.
                                            int prev = used % 99;
                                            if (prev != 0 && 99 - prev >= serial.getCount()) {
                                                fits = true;
                                            } else {
                                                fits = false;
                                            }
                                        } else {
                                            fits = false;
                                        }
                                    }
                                    if (fits) {
                                        // Removing the item from the shelf and then refreshing
                                        // puts it back into the bag view.
                                        stallData.removeItem(selectedKey());
                                        refreshInventory();
                                    } else {
                                        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("stall_bag_space"));
                                    }
                                }
                            }
                            // The scan stops after the edit button whether or not a slot was
                            // selected.
                            break;
                        }
                        if (!NativeUImanager.partNames[i + 1].equals("DOWN") || !name.equals("scrollarea_hit")) continue;
                        int pos = NativeUImanager.partPositions[(i + 1)]
                                - NativeUImanager.getPartsPosition(stallSsaFiles[0], "scrollarea_hit")[1]
                                - scrollOffset;
                        int[] slot = NativeUImanager.getPartsPosition(stallSsaFiles[1], "large_item_hit0");
                        // Same row calculation as in handleListInput: (touch - area top -
                        // scrollOffset) / row height.
                        dragIndex = pos / (slot[3] - slot[1]);
                        continue;
                    }
                    if (!NativeUImanager.partNames[i + 1].equals("UP") || !name.equals("scrollarea_hit")) continue;
                    int pos = NativeUImanager.partPositions[(i + 1)]
                            - NativeUImanager.getPartsPosition(stallSsaFiles[0], "scrollarea_hit")[1]
                            - scrollOffset;
                    int[] slot = NativeUImanager.getPartsPosition(stallSsaFiles[1], "large_item_hit0");
                    int index = pos / (slot[3] - slot[1]);
                    if (index < StallData.SLOTS_PER_ROW && dragIndex == index) {
                        if (selectedItemIndex == index) {
                            if (stallData.findItem(selectedKey()) != null) {
                                // Toggles the detail panel: a hidden panel becomes shown, and a
                                // shown panel takes flag, which is false.
                                detailVisible = !detailVisible ? true : flag;
                            }
                        } else {
                            detailVisible = false;
                        }
                        selectedItemIndex = index;
                        ISFramework.consumeTouch(i);
                    }
                    // The first release over the scroll area ends the scan, whether or not it
                    // selected a row.
                    break;
                }
                break;
            }
            case 2: {
                handlePriceInput();
                break;
            }
            case 3: {
                handleShelfInput();
                break;
            }
            case 4: {
                handleWelcomeInput();
                break;
            }
            case 10: {
                handleMainInput();
                break;
            }
            case 11: {
                handleListInput();
                break;
            }
            case 12: {
                handleBuyInput();
                break;
            }
            case 13: {
                handleLogInput();
            }
        }
    }

    /**
     * Draws the current state. Dialog states first draw the screen beneath them, dim it with
     * bgPanel, draw their own frame of the list layout at the origin, and then restore the frame
     * the list uses.
     */
    public void draw() {
        switch (stateCurrent) {
            case 0: {
                drawShelf();
                break;
            }
            case 1: {
                drawEditItems();
                break;
            }
            case 2: {
                drawPriceDialog();
                break;
            }
            case 3: {
                drawPriceDialog();
                NativeUImanager.drawSsaOne(stallSsaFiles[2]);
                GlGraphics.setDrawColor(-1);
                // The line height of the picker's name text sets the spacing of the description
                // lines.
                int lineHeight = GlGraphics.partsHeight(stallSsaFiles[2], "item1_name_str");
                String[] t = new String[]{ISFramework.getString("item_heal"),
                    ISFramework.getString("item_use"),
                    ISFramework.getString("item_collection"),
                    ISFramework.getString("item_equip"),
                    ISFramework.getString("item_crystal")};
                String[] tabs = new String[]{"sw_recovery_str", "sw_consume_str", "sw_collect_str", "sw_equip_str", "sw_ore_str"};
                int[] p = NativeUImanager.getPartsPosition(stallSsaFiles[2], tabs[category - 1]);
                // The tab caption is centred above the active tab; category 1 to 5 picks the
                // matching entries of both arrays.
                GlGraphics.drawTextCentered(t[category - 1], (p[0] + p[2]) / 2, p[1]);
                int[] viewportPart = quantityPicker.getLayoutBounds();
                p = quantityPicker.getTrackBounds();
                int i = quantityPicker.getScrollOffset();
                int sh = quantityPicker.getItemSize();
                int count = itemList.size();
                int itemStart = quantityPicker.getPageIndex();
                // Draws from the controller's page index up to six rows (5 + 1), clipped to the
                // track bounds, and stops at the end of the list.
                int end = Math.min(itemStart + 5 + 1, count);
                GlGraphics.setViewport(p);
                int[] np = null;
                int x = 0;
                int y = 0;
                for (int j = itemStart; j < end; ++j) {
                    Item item = itemList.get(j);
                    // Selected rows and bound rows each get their own text colour.
                    if (selectedIndex == j) {
                        if (item.isBound()) {
                            GlGraphics.setDrawColor(-39786);
                        } else {
                            GlGraphics.setDrawColor(-1);
                        }
                    } else if (item.isBound()) {
                        GlGraphics.setDrawColor(-3644316);
                    } else {
                        GlGraphics.setDrawColor(-8947849);
                    }
                    np = NativeUImanager.getPartsPosition(stallSsaFiles[2], "item1_name_str");
                    x = np[0] - viewportPart[0];
                    // A row's y is the name part's top relative to the layout viewport, plus the
                    // row size times the index, minus the scroll offset.
                    y = np[1] - viewportPart[1] + sh * j - i;
                    item.drawItem(x, y);
                    np = NativeUImanager.getPartsPosition(stallSsaFiles[2], "item1_qty_str");
                    x = np[2] - viewportPart[0];
                    y = np[1] - viewportPart[1] + sh * j - i;
                    GlGraphics.drawTextRight("" + item.getCount(), x, y);
                }
                GlGraphics.resetViewport();
                GlGraphics.setDrawColor(-1);
                if (selectedIndex >= 0 && selectedIndex < itemList.size()) {
                    // Description lines come in pairs: even entries are left-aligned and odd
                    // entries right-aligned, both on line j / 2.
                    String[] info = descPage == 0 ? itemList.get(selectedIndex).getComments() : itemList.get(selectedIndex).getInfoLines();
                    np = NativeUImanager.getPartsPosition(stallSsaFiles[2], "iw_desc_str");
                    x = np[0];
                    y = np[1];
                    for (i = 0; i < info.length; ++i) {
                        if (i % 2 == 0) {
                            GlGraphics.drawText(info[i], x, y + i / 2 * lineHeight);
                        } else {
                            GlGraphics.drawTextRight(info[i], np[2], y + i / 2 * lineHeight);
                        }
                    }
                    // The page indicator reads 1/2 or 2/2.
                    GlGraphics.drawTextRight(ISFramework.getString("switching") + (descPage + 1) + "/2", np[2], np[3] - lineHeight);
                    if (descPage == 1) {
                        WarpController.getInstance().getStateCopy().drawItemModel(itemList.get(selectedIndex).getStar(), x, y + lineHeight * 2);
                    }
                }
                // The counter shows the bag view's entry count against the bag capacity.
                i = stallData.removedEntries.size();
                p = NativeUImanager.getPartsPosition(stallSsaFiles[2], "iw_item_max");
                GlGraphics.drawTextRight(i + "/" + ItemInventory.getInstance().getCapacity(), p[2], p[1]);
                if (selectedIndex != -1) {
                    GlGraphics.setDrawColor(-1);
                } else {
                    GlGraphics.setDrawColor(-8947849);
                }
                p = NativeUImanager.getPartsPosition(stallSsaFiles[2], "iw_use_center");
                GlGraphics.drawTextCentered(menuLabels[0], p[0], p[1]);
                p = NativeUImanager.getPartsPosition(stallSsaFiles[2], "iw_oder_center");
                // The organize label always uses the same colour as the use label when nothing is
                // selected.
                GlGraphics.setDrawColor(-8947849);
                GlGraphics.drawTextCentered(menuLabels[2], p[0], p[1]);
                GlGraphics.setDrawColor(-1);
                menu.draw();
                break;
            }
            case 10: {
                NativeUImanager.drawSsaOne(stallSsaFiles[0]);
                GlGraphics.setDrawColor(-1);
                GlGraphics.partsHeight(stallSsaFiles[0], "menu_str");
                GlGraphics.drawPartTextLeft("CLOSE", stallSsaFiles[0], "menu_str");
                GlGraphics.drawPartTextCentered(ISFramework.getString("stall_decide"), stallSsaFiles[0], "button_center1");
                // Message slot 0 is shown on the greeting, split into two lines.
                String[] t = stallData.splitText(0);
                GlGraphics.drawPartTextLeft(t[0], stallSsaFiles[0], "log0_str");
                GlGraphics.drawPartTextLeft(t[1], stallSsaFiles[0], "log1_str");
                break;
            }
            case 11: {
                drawStallBuy();
                break;
            }
            case 13: {
                String[] t;
                NativeUImanager.drawSsaOne(stallSsaFiles[0]);
                GlGraphics.setDrawColor(-1);
                GlGraphics.partsHeight(stallSsaFiles[0], "menu_str");
                GlGraphics.drawPartTextLeft("CLOSE", stallSsaFiles[0], "menu_str");
                GlGraphics.drawPartTextCentered(ISFramework.getString("next"), stallSsaFiles[0], "button_center1");
                GlGraphics.partsHeight(stallSsaFiles[0], "log0_str");
                // The farewell shows message slot 1 after a purchase and slot 2 otherwise.
                if (StallManager.getInstance().getItemBought()) {
                    t = stallData.splitText(1);
                } else {
                    t = stallData.splitText(2);
                }
                GlGraphics.drawPartTextLeft(t[0], stallSsaFiles[0], "log0_str");
                GlGraphics.drawPartTextLeft(t[1], stallSsaFiles[0], "log1_str");
                break;
            }
            case 12: {
                drawStallBuy();
                bgPanel.draw();
                NativeUImanager.gotoFrame(stallSsaFiles[1], 5);
                NativeUImanager.setPosition(stallSsaFiles[1], 0, 0);
                NativeUImanager.drawSsaOne(stallSsaFiles[1]);
                int[] p = NativeUImanager.getPartsPosition(stallSsaFiles[1], "buy_line");
                messageHighlight.setPosition(p[0], p[1]);
                messageHighlight.setSize(p[2] - p[0], p[3] - p[1]);
                messageHighlight.draw();
                // If the offered entry is gone, the dialog returns to the list without drawing the
                // rest.
                StallEntry entry = stallData.findEntry(selectedKey());
                if (entry == null) {
                    stateNext = 11;
                    return;
                }
                GlGraphics.setDrawColor(-1);
                GlGraphics.partsHeight(stallSsaFiles[1], "menu_str");
                GlGraphics.drawPartTextLeft("CLOSE", stallSsaFiles[1], "menu_str");
                GlGraphics.drawPartTextCentered(ISFramework.getString("back"), stallSsaFiles[1], "button_center0");
                GlGraphics.partsHeight(stallSsaFiles[1], "buy_str0");
                GlGraphics.drawPartTextLeft(ISFramework.getString("stall_buy_select_item"), stallSsaFiles[1], "buy_str0");
                GlGraphics.setDrawColor(-3966);
                // The offered count and the chosen quantity are drawn through localized format
                // strings.
                GlGraphics.drawPartTextCentered(String.format(ISFramework.getString("stall_buy_select_num"), entry.item.getCount()), stallSsaFiles[1], "buy_center3");
                GlGraphics.setDrawColor(-1);
                GlGraphics.drawPartTextLeft(ISFramework.getString("stall_have_spina"), stallSsaFiles[1], "buy_str4");
                int money = PlayerAvatar.getInstance().getMoney();
                GlGraphics.drawPartTextRight(String.format("%1$,3d", money) + "s", stallSsaFiles[1], "buy_str4");
                GlGraphics.drawPartTextLeft(ISFramework.getString("stall_cost"), stallSsaFiles[1], "buy_str5");
                GlGraphics.setDrawColor(-65536);
                // The cost is the unit price times the quantity. The remainder drawn below can go
                // negative, and then the confirm label uses the other colour.
                int cost = entry.count * buyCount;
                GlGraphics.drawPartTextRight(String.format("%1$,3d", cost) + "s", stallSsaFiles[1], "buy_str5");
                GlGraphics.setDrawColor(-1);
                GlGraphics.drawPartTextLeft(ISFramework.getString("stall_left_over"), stallSsaFiles[1], "buy_str6");
                GlGraphics.drawPartTextRight(String.format("%1$,3d", money - cost) + "s", stallSsaFiles[1], "buy_str6");
                GlGraphics.partsHeight(stallSsaFiles[1], "buy_str1");
                GlGraphics.drawPartTextLeft(entry.item.getNameWithRefine(), stallSsaFiles[1], "buy_str1");
                p = NativeUImanager.getPartsPosition(stallSsaFiles[1], "buy_str1");
                // Layout mode 1 draws the item's status; other modes draw the plain item, as in
                // every list on this screen.
                if (GameConfig.layoutMode == 1) {
                    entry.item.drawStatus(p[0], p[1]);
                } else {
                    entry.item.drawItem(p[0], p[1]);
                }
                GlGraphics.drawPartTextCentered(String.format(ISFramework.getString("stall_buy_select_num2"), buyCount), stallSsaFiles[1], "buy_center2");
                if (money - cost >= 0 && buyCount > 0) {
                    GlGraphics.setDrawColor(-3966);
                } else {
                    GlGraphics.setDrawColor(-6515564);
                }
                GlGraphics.drawPartTextCentered(ISFramework.getString("stall_buy_end"), stallSsaFiles[1], "dialog_button_center0");
                GlGraphics.setDrawColor(-1);
                NativeUImanager.gotoFrame(stallSsaFiles[1], 2);
                break;
            }
            case 4: {
                drawShelf();
                bgPanel.draw();
                NativeUImanager.gotoFrame(stallSsaFiles[1], 4);
                NativeUImanager.setPosition(stallSsaFiles[1], 0, 0);
                NativeUImanager.drawSsaOne(stallSsaFiles[1]);
                // The arrows are moved onto the dialog's anime parts for this draw and moved back
                // to the main layout's parts afterwards, so update and the other states see their
                // usual positions.
                int[] anime = NativeUImanager.getPartsPosition(stallSsaFiles[1], "anime_pos0");
                int left = anime[0];
                int top = anime[1];
                NativeUImanager.setPosition(
                        stallSsaFiles[4],
                        left * 480 / GlGraphics.getBaseWidth(),
                        top * 320 / GlGraphics.getBaseHeight());
                anime = NativeUImanager.getPartsPosition(stallSsaFiles[1], "anime_pos1");
                left = anime[0];
                top = anime[1];
                NativeUImanager.setPosition(
                        stallSsaFiles[5],
                        left * 480 / GlGraphics.getBaseWidth(),
                        top * 320 / GlGraphics.getBaseHeight());
                int[] p = NativeUImanager.getPartsPosition(stallSsaFiles[1], "mes_hit");
                messageHighlight.setPosition(p[0], p[1]);
                messageHighlight.setSize(p[2] - p[0], p[3] - p[1]);
                messageHighlight.draw();
                GlGraphics.setDrawColor(-1);
                // Each message slot has its own title and hint: slot 0 for the greeting, slot 1
                // for after a purchase and slot 2 for no purchase.
                switch (animeIndex) {
                    case 0: {
                        GlGraphics.drawPartTextCentered(ISFramework.getString("stall_welcome"), stallSsaFiles[1], "mes_center0");
                        GlGraphics.drawPartTextLeft(ISFramework.getString("stall_welcome_message"), stallSsaFiles[1], "mes_str1");
                        break;
                    }
                    case 1: {
                        GlGraphics.drawPartTextCentered(ISFramework.getString("stall_buy_item"), stallSsaFiles[1], "mes_center0");
                        GlGraphics.drawPartTextLeft(ISFramework.getString("stall_buy_message"), stallSsaFiles[1], "mes_str1");
                        break;
                    }
                    case 2: {
                        GlGraphics.drawPartTextCentered(ISFramework.getString("stall_notbuy"), stallSsaFiles[1], "mes_center0");
                        GlGraphics.drawPartTextLeft(ISFramework.getString("stall_notbuy_message"), stallSsaFiles[1], "mes_str1");
                    }
                }
                GlGraphics.drawPartTextCentered(ISFramework.getString("stall_decide"), stallSsaFiles[1], "dialog_button_center0");
                GlGraphics.partsHeight(stallSsaFiles[1], "menu_str");
                GlGraphics.drawPartTextLeft("CLOSE", stallSsaFiles[1], "menu_str");
                GlGraphics.drawPartTextCentered(ISFramework.getString("back"), stallSsaFiles[1], "button_center0");
                GlGraphics.setDrawColor(-16777216);
                String[] split = stallData.splitText(animeIndex);
                GlGraphics.drawPartTextLeft(split[0], stallSsaFiles[1], "mes_str2");
                GlGraphics.drawPartTextLeft(split[1], stallSsaFiles[1], "mes_str3");
                GlGraphics.setDrawColor(-1);
                NativeUImanager.drawSsaOne(stallSsaFiles[4]);
                NativeUImanager.drawSsaOne(stallSsaFiles[5]);
                NativeUImanager.gotoFrame(stallSsaFiles[1], 1);
                anime = NativeUImanager.getPartsPosition(stallSsaFiles[0], "anime_pos0");
                left = anime[0];
                top = anime[1];
                NativeUImanager.setPosition(
                        stallSsaFiles[4],
                        left * 480 / GlGraphics.getBaseWidth(),
                        top * 320 / GlGraphics.getBaseHeight());
                anime = NativeUImanager.getPartsPosition(stallSsaFiles[0], "anime_pos1");
                left = anime[0];
                top = anime[1];
                NativeUImanager.setPosition(
                        stallSsaFiles[5],
                        left * 480 / GlGraphics.getBaseWidth(),
                        top * 320 / GlGraphics.getBaseHeight());
            }
        }
    }

    /**
     * Draws the overview: the main layout, then the slot list clipped to viewportRect showing only
     * entries on the current shelf. After that come the arrows, the buttons, the collected money
     * and the shelf letter, and finally the dialog if it is showing.
     */
    private void drawShelf() {
        NativeUImanager.drawSsaOne(stallSsaFiles[0]);
        GlGraphics.setViewport(viewportRect);
        NativeUImanager.drawSsaOne(stallSsaFiles[1]);
        int count = stallData.entries.size();
        for (int i = 0; i < count; ++i) {
            Item item;
            int[] p;
            StallEntry e = stallData.entries.get(i);
            // key / 100 is the shelf and key % 100 the row, matching selectedKey.
            if (e.itemId / 100 != stallData.getSlotCount(stallSlot)) continue;
            p = NativeUImanager.getPartsPosition(stallSsaFiles[1], "item_name_str" + e.itemId % 100);
            if (GameConfig.layoutMode == 1) {
                item = e.item;
                item.drawStatus(p[0], p[1]);
                continue;
            }
            item = e.item;
            item.drawItem(p[0], p[1]);
        }
        GlGraphics.resetViewport();
        short currentSlot = stallData.getSlotCount(stallSlot);
        // The left arrow appears only above shelf 1 and the right arrow only below the last shelf.
        if (currentSlot > 1) {
            NativeUImanager.drawSsaOne(stallSsaFiles[4]);
        }
        if (currentSlot < stallData.counter) {
            NativeUImanager.drawSsaOne(stallSsaFiles[5]);
        }
        GlGraphics.setDrawColor(-1);
        GlGraphics.drawPartTextLeft("CLOSE", stallSsaFiles[0], "menu_str");
        GlGraphics.drawPartTextCentered(ISFramework.getString("stall_edit_shelf"), stallSsaFiles[0], "menu_button_center0");
        GlGraphics.drawPartTextCentered(ISFramework.getString("stall_edit_speech"), stallSsaFiles[0], "menu_button_center1");
        if (GameConfig.layoutMode == 1) {
            GlGraphics.drawPartTextCentered(ISFramework.getString("stall_vendor_search"), stallSsaFiles[0], "menu_button_center2");
        } else {
            GlGraphics.setDrawColor(-8947849);
            GlGraphics.drawPartTextCentered("???", stallSsaFiles[0], "menu_button_center2");
            GlGraphics.setDrawColor(-1);
        }
        GlGraphics.drawPartTextCentered(ISFramework.getString("stall_collect_spina"), stallSsaFiles[0], "menu_button_center3");
        GlGraphics.drawPartTextCentered(ISFramework.getString("back"), stallSsaFiles[0], "button_center0");
        GlGraphics.drawPartTextLeft(ISFramework.getString("stall_sales"), stallSsaFiles[0], "money_str0");
        GlGraphics.drawPartTextRight(String.format("%1$,3d", stallData.collectedMoney) + "s", stallSsaFiles[0], "money_str1");
        // A shelf number of 0 or less shows the no-shelf label instead of a letter.
        if (stallData.getSlotCount(stallSlot) > 0) {
            GlGraphics.drawPartTextCentered(ISFramework.getString("stall_shelf_charge") + (char)(stallData.getSlotCount(stallSlot) + 64), stallSsaFiles[0], "stall_center");
        } else {
            GlGraphics.drawPartTextCentered(ISFramework.getString("stall_shelf_none"), stallSsaFiles[0], "stall_center");
        }
        if (menu.isShowing()) {
            menu.draw();
        }
    }

    /**
     * Draws slot editing. Inside the clipped list go each slot's item, unit price and quantity for
     * the current shelf, the selection highlight and the detail panel. Headers and the edit or
     * collect button follow; the button label depends on whether the selected slot holds an item.
     */
    private void drawEditItems() {
        NativeUImanager.drawSsaOne(stallSsaFiles[0]);
        GlGraphics.setViewport(viewportRect);
        NativeUImanager.drawSsaOne(stallSsaFiles[1]);
        int count = stallData.entries.size();
        for (int i = 0; i < count; ++i) {
            Item item;
            int[] p;
            StallEntry e = stallData.entries.get(i);
            if (e.itemId / 100 != stallData.getSlotCount(stallSlot)) continue;
            int index = e.itemId % 100;
            p = NativeUImanager.getPartsPosition(stallSsaFiles[1], "large_item_name_str" + index);
            if (GameConfig.layoutMode == 1) {
                item = e.item;
                item.drawStatus(p[0], p[1]);
            } else {
                item = e.item;
                item.drawItem(p[0], p[1]);
            }
            GlGraphics.drawPartTextRight(String.format("%1$,3d", e.count) + "s", stallSsaFiles[1], "item_price_str" + index);
            GlGraphics.drawPartTextCentered(String.format("%1$2d", e.item.getCount()) + ISFramework.getString("sendmes_quantity"), stallSsaFiles[1], "item_num_center" + index);
        }
        if (selectedItemIndex != -1) {
            int[] p = NativeUImanager.getPartsPosition(stallSsaFiles[1], "large_item_hit" + selectedItemIndex);
            int left = p[0];
            highlightPanel.setPosition(left, p[1]);
            highlightPanel.setSize(p[2] - p[0], p[3] - p[1]);
            highlightPanel.draw();
        }
        drawItemDetail();
        GlGraphics.resetViewport();
        GlGraphics.setDrawColor(-1);
        GlGraphics.partsHeight(stallSsaFiles[0], "menu_str");
        GlGraphics.drawPartTextLeft("CLOSE", stallSsaFiles[0], "menu_str");
        GlGraphics.drawPartTextCentered(ISFramework.getString("stall_shelf_charge") + (char)(stallData.getSlotCount(stallSlot) + 64), stallSsaFiles[0], "stall_center");
        GlGraphics.drawPartTextCentered(ISFramework.getString("stall_item_name"), stallSsaFiles[0], "item_name_center");
        GlGraphics.drawPartTextCentered(ISFramework.getString("stall_set_price"), stallSsaFiles[0], "item_price_center");
        GlGraphics.drawPartTextCentered(ISFramework.getString("stall_set_sell_num"), stallSsaFiles[0], "item_num_center");
        GlGraphics.drawPartTextCentered(ISFramework.getString("back"), stallSsaFiles[0], "button_center0");
        if (selectedItemIndex != -1) {
            if (stallData.findItem(selectedKey()) == null) {
                GlGraphics.drawPartTextCentered(ISFramework.getString("stall_edit"), stallSsaFiles[0], "button_center1");
            } else {
                GlGraphics.drawPartTextCentered(ISFramework.getString("stall_collect_item"), stallSsaFiles[0], "button_center1");
            }
        } else {
            GlGraphics.setDrawColor(-6515564);
            GlGraphics.drawPartTextCentered(ISFramework.getString("stall_edit"), stallSsaFiles[0], "button_center1");
            GlGraphics.setDrawColor(-1);
        }
        // Shows StallData's value for the current shelf with the money suffix, next to the
        // sales-plan label.
        GlGraphics.drawPartTextRight(
                String.format("%1$,3d", stallData.getItemCountInCategory((int) stallData.getSlotCount(stallSlot))) + "s",
                stallSsaFiles[0], "all_str");
        GlGraphics.drawPartTextLeft(ISFramework.getString("stall_sales_plan"), stallSsaFiles[0], "all_str");
        if (menu.isShowing()) {
            menu.draw();
        }
    }

    /**
     * Draws the info panel for the selected slot's item. Comments go in the first column, and info
     * lines plus the item model in the second. The panel hides itself when the slot no longer
     * holds an item.
     */
    private void drawItemDetail() {
        if (detailVisible) {
            NativeUImanager.setPosition(stallSsaFiles[3], 0, 0);
            int[] p = NativeUImanager.getPartsPosition(stallSsaFiles[1], "item_info_str" + selectedItemIndex);
            int[] q = NativeUImanager.getPartsPosition(stallSsaFiles[3], "iw_desc_hit");
            int left = p[0];
            int viewHeight = viewportParts[3] - viewportParts[1];
            // The info panel opens below rows in the upper half and is pinned to the bottom otherwise
            int top = p[1] < 0 ? 0 : (p[1] < viewHeight / 2 ? p[1] : viewHeight - (q[3] - q[1]));
            NativeUImanager.setPosition(
                    stallSsaFiles[3],
                    left * 480 / GlGraphics.getBaseWidth(),
                    top * 320 / GlGraphics.getBaseHeight());
            NativeUImanager.drawSsaOne(stallSsaFiles[3]);
            Item item = stallData.findItem(selectedKey());
            if (item != null) {
                for (int i = 0; i < 2; ++i) {
                    int lines;
                    String[] info;
                    if (i == 0) {
                        info = item.getComments();
                    } else {
                        info = item.getInfoLines();
                    }
                    p = NativeUImanager.getPartsPosition(stallSsaFiles[0], "menu_str");
                    // Line spacing is the height of the main layout's menu text part.
                    lines = p[3] - p[1];
                    p = NativeUImanager.getPartsPosition(stallSsaFiles[3], "iw_desc_str" + i);
                    left = p[0];
                    top = p[1];
                    for (int j = 0; j < info.length; ++j) {
                        if (j % 2 == 0) {
                            GlGraphics.drawText(info[j], left, top + j / 2 * lines);
                            continue;
                        }
                        GlGraphics.drawTextRight(info[j], p[2], top + j / 2 * lines);
                    }
                    if (i == 1) {
                        WarpController.getInstance().getStateCopy().drawItemModel(item.getStar(), left, top + lines * 2);
                    }
                }
            } else {
                detailVisible = false;
            }
        }
    }

    /**
     * Draws the buy list: the highlight, then every entry at row key % 100 with its price and
     * remaining count, then the detail panel. The buy button is greyed unless the selected slot
     * holds an item, and the player's money and bag use are shown.
     */
    private void drawStallBuy() {
        NativeUImanager.drawSsaOne(stallSsaFiles[0]);
        GlGraphics.setViewport(viewportRect);
        NativeUImanager.drawSsaOne(stallSsaFiles[1]);
        int count;
        if (selectedItemIndex != -1) {
            int[] p = NativeUImanager.getPartsPosition(stallSsaFiles[1], "large_item_hit" + selectedItemIndex);
            int left = p[0];
            highlightPanel.setPosition(left, p[1]);
            highlightPanel.setSize(p[2] - p[0], p[3] - p[1]);
            highlightPanel.draw();
        }
        count = stallData.entries.size();
        for (int i = 0; i < count; ++i) {
            int[] p;
            Item item;
            StallEntry entry = stallData.entries.get(i);
            int index = entry.itemId % 100;
            p = NativeUImanager.getPartsPosition(stallSsaFiles[1], "large_item_name_str" + index);
            if (GameConfig.layoutMode == 1) {
                item = entry.item;
                item.drawStatus(p[0], p[1]);
            } else {
                item = entry.item;
                item.drawItem(p[0], p[1]);
            }
            GlGraphics.drawPartTextRight(String.format("%1$,3d", entry.count) + "s", stallSsaFiles[1], "item_price_str" + index);
            GlGraphics.drawPartTextCentered(String.format(ISFramework.getString("stall_num"), entry.item.getCount()), stallSsaFiles[1], "item_num_center" + index);
        }
        drawItemDetail();
        GlGraphics.resetViewport();
        GlGraphics.setDrawColor(-1);
        GlGraphics.partsHeight(stallSsaFiles[0], "menu_str");
        GlGraphics.drawPartTextLeft("CLOSE", stallSsaFiles[0], "menu_str");
        GlGraphics.drawPartTextCentered(ISFramework.getString("back"), stallSsaFiles[0], "button_center0");
        if (selectedItemIndex != -1) {
            if (stallData.findItem(selectedKey()) == null) {
                GlGraphics.setDrawColor(-6515564);
                GlGraphics.drawPartTextCentered(ISFramework.getString("stall_buy2"), stallSsaFiles[0], "button_center1");
                GlGraphics.setDrawColor(-1);
            } else {
                GlGraphics.drawPartTextCentered(ISFramework.getString("stall_buy2"), stallSsaFiles[0], "button_center1");
            }
        } else {
            GlGraphics.setDrawColor(-6515564);
            GlGraphics.drawPartTextCentered(ISFramework.getString("stall_buy2"), stallSsaFiles[0], "button_center1");
            GlGraphics.setDrawColor(-1);
        }
        GlGraphics.drawPartTextLeft(ISFramework.getString("stall_have_spina") + ":", stallSsaFiles[0], "all_str");
        count = PlayerAvatar.getInstance().getMoney();
        GlGraphics.drawPartTextRight(
                String.format("%1$,3d", count) + "s",
                stallSsaFiles[0], "all_str");
        GlGraphics.drawPartTextCentered(
                String.format(
                        ISFramework.getString("stall_bag"), ItemInventory.getInstance().getItemCount(),
                        ItemInventory.getInstance().getCapacity()),
                stallSsaFiles[0], "bag_center");
        GlGraphics.drawPartTextCentered(ISFramework.getString("stall_item_name"), stallSsaFiles[0], "item_name_center");
        GlGraphics.drawPartTextCentered(ISFramework.getString("stall_price_title"), stallSsaFiles[0], "item_price_center");
        GlGraphics.drawPartTextCentered(ISFramework.getString("stall_last"), stallSsaFiles[0], "item_num_center");
    }

    /**
     * Draws slot editing underneath, dims it, then draws the price dialog from frame 3 of the list
     * layout at the origin. It shows the chosen item and quantity from the bag view and the price
     * or a prompt. The confirm label stays greyed until an item and a positive price are both set,
     * and the list layout returns to frame 2 at the end.
     */
    private void drawPriceDialog() {
        drawEditItems();
        bgPanel.draw();
        NativeUImanager.gotoFrame(stallSsaFiles[1], 3);
        NativeUImanager.setPosition(stallSsaFiles[1], 0, 0);
        NativeUImanager.drawSsaOne(stallSsaFiles[1]);
        GlGraphics.partsHeight(stallSsaFiles[1], "dialog_str0");
        GlGraphics.setDrawColor(-6515564);
        GlGraphics.drawPartTextLeft(ISFramework.getString("stall_sell_item"), stallSsaFiles[1], "dialog_str0");
        GlGraphics.drawPartTextLeft(ISFramework.getString("stall_price"), stallSsaFiles[1], "dialog_str3");
        GlGraphics.setDrawColor(-1);
        if (dialogItemId == -1) {
            GlGraphics.drawPartTextLeft(ISFramework.getString("stall_select_item"), stallSsaFiles[1], "dialog_str1");
        } else {
            Item reqItem = findItem(dialogItemId);
            if (reqItem != null) {
                int[] p = NativeUImanager.getPartsPosition(stallSsaFiles[1], "dialog_str1");
                if (GameConfig.layoutMode == 1) {
                    reqItem.drawStatus(p[0], p[1]);
                } else {
                    reqItem.drawItem(p[0], p[1]);
                }
                GlGraphics.drawPartTextRight("" + dialogQty, stallSsaFiles[1], "dialog_str2");
            }
        }
        // Without an item the price prompt is greyed too, because price entry needs an item first.
        if (dialogPrice == 0) {
            if (dialogItemId == -1) {
                GlGraphics.setDrawColor(-6515564);
            }
            GlGraphics.drawPartTextLeft(ISFramework.getString("stall_select_price"), stallSsaFiles[1], "dialog_str4");
            GlGraphics.drawPartTextCentered(ISFramework.getString("stall_change_price"), stallSsaFiles[1], "dialog_button_center2");
            GlGraphics.setDrawColor(-1);
        } else {
            GlGraphics.drawPartTextCentered(ISFramework.getString("stall_change_price"), stallSsaFiles[1], "dialog_button_center2");
            GlGraphics.drawPartTextRight(String.format("%1$,3d", dialogPrice) + "s", stallSsaFiles[1], "dialog_str4");
        }
        if (dialogItemId == -1 || dialogPrice <= 0) {
            GlGraphics.setDrawColor(-6515564);
            GlGraphics.drawPartTextCentered(ISFramework.getString("stall_decide"), stallSsaFiles[1], "dialog_button_center0");
            GlGraphics.setDrawColor(-1);
        } else {
            GlGraphics.drawPartTextCentered(ISFramework.getString("stall_decide"), stallSsaFiles[1], "dialog_button_center0");
        }
        GlGraphics.drawPartTextCentered(ISFramework.getString("stall_change_item"), stallSsaFiles[1], "dialog_button_center1");
        GlGraphics.partsHeight(stallSsaFiles[0], "menu_str");
        GlGraphics.drawPartTextLeft("CLOSE", stallSsaFiles[1], "menu_str");
        GlGraphics.drawPartTextCentered(ISFramework.getString("back"), stallSsaFiles[1], "button_center0");
        NativeUImanager.gotoFrame(stallSsaFiles[1], 2);
    }

    /**
     * Rebuilds removedEntries as the bag after pending shelf edits. It starts from copies of every
     * bag item, merges soldEntries into stacks of at most 99 and takes newEntries out of the
     * smallest matching stacks. findItem, the free-room checks and the picker counter all read
     * this list; rebuildItemList follows the same steps with a tab filter.
     */
    private void refreshInventory() {
        Vector<Item> items = ItemInventory.getInstance().getItems();
        stallData.removedEntries.clear();
        for (Item item : items) {
            stallData.removedEntries.add(item.copy());
        }
        // Items taken back from the shelf are merged into stacks of at most 99
        for (Item snap : stallData.soldEntries) {
            if (snap.isStackable()) {
                int remain = snap.getSlotCount();
                for (int j = 0; j < stallData.removedEntries.size(); ++j) {
                    Item entry = stallData.removedEntries.get(j);
                    if (snap.getItemId() == entry.getItemId()) {
                        if (!snap.isAlcrysta() || snap.getSeed() == entry.getSeed()) {
                            if (entry.getSlotCount() != 99) {
                                int room = 99 - entry.getSlotCount();
                                if (room >= remain) {
                                    entry.setSlotCount((short) (remain + entry.getSlotCount()));
                                    remain = 0;
                                } else {
                                    entry.setSlotCount((short) (entry.getSlotCount() + room));
                                    remain -= room;
                                }
                            }
                        }
                    }
                }
                if (remain != 0) {
                    Item rest = snap.copy();
                    rest.setSlotCount((short) remain);
                    stallData.removedEntries.add(rest);
                }
                continue;
            }
            stallData.removedEntries.add(snap);
        }
        // Items put on the shelf are taken out, smallest stacks first
        for (StallEntry entry : stallData.newEntries) {
            if (entry.item.isStackable()) {
                int remain = entry.item.getSlotCount();
                while (remain > 0) {
                    Vector<Item> matches = new Vector<>();
                    for (int j = 0; j < stallData.removedEntries.size(); ++j) {
                        Item entry2;
                        if (entry.item.getItemId() == (entry2 = stallData.removedEntries.get(j)).getItemId() && (!entry.item.isAlcrysta() || entry.item.getSeed() == entry2.getSeed())) {
                            matches.add(entry2);
                        }
                    }
                    // When no match is left, the mismatch is logged and the rest is dropped.
                    if (matches.size() == 0) {
                        NativeConnection.addLog("dellist size 0_" + entry.item.getItemId() + "_" + entry.item.getSlotCount() + "_" + remain);
                        break;
                    }
                    Item smallest = matches.get(0);
                    for (Item it : matches) {
                        if (!(smallest.getSlotCount() > it.getSlotCount())) {
                            it = smallest;
                        }
                        smallest = it;
                    }
                    if (remain < smallest.getSlotCount()) {
                        smallest.setSlotCount((short) (smallest.getSlotCount() - remain));
                        remain = 0;
                        continue;
                    }
                    remain -= smallest.getSlotCount();
                    stallData.removedEntries.remove(smallest);
                }
                continue;
            }
            // Non-stackable shelf items remove the bag entry with the same seed.
            for (int j = 0; j < stallData.removedEntries.size(); ++j) {
                Item entry3 = stallData.removedEntries.get(j);
                if (entry.item.getSeed() != entry3.getSeed()) continue;
                stallData.removedEntries.remove(j);
            }
        }
    }

    /**
     * Set by the vendor-search button in the overview; outside code reads it and then calls
     * clearRefreshPending.
     */
    public boolean isRefreshPending() {
        return refreshPending;
    }

    public void clearRefreshPending() {
        refreshPending = false;
    }
}
