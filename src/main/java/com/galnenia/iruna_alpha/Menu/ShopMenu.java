/*
 * Runs an in-game shop screen with buy, sell and, when GameConfig.shopLayoutType is 1, buyback
 * tabs. It draws through the native UI layer and sends committed trades through NativeConnection.
 * The owner fills the buy list with setTabCount, addShopItem and setTabIndex, then calls open to
 * load layouts and reset state, then update each frame alongside processInput for touches, and
 * close at the end. Input handlers only edit per-item quantities, held in each Item's weight, and
 * request screens through nextMode; recalcTotals turns those quantities into the three running
 * totals that drawing, the Enter button and the trade calls read. Mode values pair a list with its
 * confirmation: 1 and 2 for buying, 4 and 5 for selling, 7 and 8 for buyback, and 0 after leaving.
 */
package com.galnenia.iruna_alpha.Menu;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.ark.WarpController;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.effect.ChatLogView;
import com.galnenia.iruna_alpha.effect.ColorQuad;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.input.KeyState;
import com.galnenia.iruna_alpha.skill.Item;
import com.galnenia.iruna_alpha.skill.ItemData;
import com.galnenia.iruna_alpha.skill.ItemInventory;

import java.util.Vector;

/**
 * An instance keeps the lists, selection, totals and dialog flags from open to close, and each
 * frame's update and processInput calls read and change these same fields.
 */
public final class ShopMenu {
    /**
     * Index 0 is the main screen layout (tabs, money, totals, Enter and exit). Index 1 is the sub
     * layout, whose frames this class switches between: 1 for buy and sell rows, 2 for the detail
     * dialog, 3 for the confirmation dialog, 4 for confirmation rows and 5 for buyback rows.
     */
    private static final String[] shopFiles =
            {"/ui/shop2.dat", "/ui/shop2sub.dat"};
    /**
     * Entry 0 is the base image set passed when each layout is loaded in open; the remaining
     * entries are appended to both layouts as extra bitmaps.
     */
    private static final String[] partsFiles =
            {"/ui/parts01.dat", "/ui/parts02.dat", "/ui/parts_icon01.dat"};
    /**
     * Drawn in the title part of the main layout each frame; set by setTitle and left alone by
     * open.
     */
    private String title;
    /**
     * Current screen state: 1 buy list, 2 buy confirmation, 4 sell list, 5 sell confirmation, 7
     * buyback list, 8 buyback confirmation, 0 once the shop is left. Input handlers never write it
     * directly; only update copies nextMode into it.
     */
    private int mode;
    /**
     * Requested state. At the start of each call, update compares it with mode, runs the entry
     * steps for the new value and then copies it into mode, so a change made during processInput
     * takes effect on the next update.
     */
    private int nextMode;
    /**
     * Pending popup. In the buy and buyback lists, 2 shows the not-enough-money text and any other
     * non-zero value shows the inventory-full text; in the sell list only 3 shows a message, the
     * sell limit text. Cleared once the message box reports finished.
     */
    private int errorCode;
    /**
     * Selects which vector of inventoryLists is the buy list; it must be a valid index before
     * update, processInput or recalcTotals run.
     */
    private int tabIndex;
    /**
     * Row last touched in the active list, or -1 for none. A second tap on the same row opens the
     * detail dialog, and drawScreen highlights this row.
     */
    private int selectedIndex;
    /**
     * Index 0 holds the buy total, 1 the sell total and 2 the buyback total, all rebuilt by
     * recalcTotals. They are long so that sums of price times quantity do not wrap an int.
     */
    private long[] moneyTotals;
    /**
     * Tab label colors: the active tab gets -1 and the others a dimmed value, which is -6515564
     * when set by open and update and 1895825407 when set by processInput.
     */
    private int buyTabColor;
    private int sellTabColor;
    private int buybackTabColor;
    /**
     * One item vector per shop tab, created by setTabCount and filled by addShopItem; each item's
     * weight field is reused as the quantity picked to buy.
     */
    private Vector<Vector<Item>> inventoryLists;
    /**
     * Player items offered for sale, reloaded from the inventory in open and after each finished
     * trade. In it, weight is the quantity to sell and getCount the quantity owned.
     */
    private Vector<Item> sellList;
    /**
     * Copies of sold items, appended on each confirmed sale and trimmed after a buyback; open
     * starts it empty, so entries last only for one visit.
     */
    private Vector<Item> buybackList;
    /**
     * Built on entry to a confirmation mode from the list entries with a positive weight, or with
     * a set check for buyback. These lists hold the same Item objects as their source, so
     * resetting a weight here also resets it in the source list.
     */
    private Vector<Item> confirmBuyList;
    private Vector<Item> confirmSellList;
    private Vector<Item> confirmBuybackList;
    /**
     * Scroll state shared by the buy, sell and buyback lists; update resets its touch state
     * whenever one of those lists is entered from outside its confirmation.
     */
    private ScrollController buyScroll;
    /**
     * Scroll state for the item lists inside the three confirmation dialogs.
     */
    private ScrollController confirmScroll;
    /**
     * Item shown in the detail dialog while showDetail is set.
     */
    private Item detailItem;
    /**
     * Shared popup for errors, the connection wait text and trade results; while it is open,
     * processInput hands all input to it.
     */
    private MessageDialog messageBox = new MessageDialog();
    /**
     * Ratio of a 480-wide by 320-high layout to the graphics base size. It is applied to row
     * height and scroll offset when list rows are placed.
     */
    private final float scaleX =
            480.0F / GlGraphics.getBaseWidth();
    private final float scaleY =
            320.0F / GlGraphics.getBaseHeight();
    /**
     * Main layout frame: 1 when shopLayoutType is 1, which is also the only case where the buyback
     * tab label is drawn, otherwise 2.
     */
    private static final int baseFrame = GameConfig.shopLayoutType != 1 ? 2 : 1;
    /**
     * One check flag per buybackList entry, with every entry unchecked when created. It is
     * recreated on entry to the buyback list from outside its confirmation and after every sale or
     * buyback, because recalcTotals and drawScreen index it by list position.
     */
    private boolean[] buybackChecked;

    /**
     * While true, the detail dialog covers the list and processInput only reacts to its close
     * button.
     */
    private boolean showDetail;
    /**
     * Two-step confirmation: the first Yes press sets it and the second commits the trade. No
     * clears it first, and only returns to the list when it is already false.
     */
    private boolean confirmYes;
    /**
     * Limits the inventory-full and sell-limit popups to once per visit to a list: it is set true
     * in open and on entry to modes 1, 4 and 7, and cleared when such an error is raised. Later
     * attempts that would raise the same error mostly wrap the quantity to 0 instead.
     */
    private boolean canShowError;
    /**
     * Height of the main layout's title part, used as the font size; lineHeight adds 4 pixels of
     * spacing for dialog rows.
     */
    private int titleHeight;
    private int lineHeight;
    /**
     * Constants 0 and 1, used both as array indices (layout file, total, bound component) and as
     * plain values, such as setWeight(baseIndex) to clear a quantity or setPosition(...,
     * baseIndex, baseIndex) to move a layout back to the origin.
     */
    private final int baseIndex = 0;
    private final int altIndex = 1;

    /**
     * Only the totals array and the scroll controllers are created here; lists, layout files and
     * modes are set up later by setTabCount, addShopItem and open.
     */
    public ShopMenu() {
        this.moneyTotals = new long[3];
        this.buyScroll = new ScrollController();
        this.confirmScroll = new ScrollController();
    }

    /**
     * Adjusts the quantity of a given item so it fits within remaining inventory capacity and stack limits.
     * <p>
     * <b>Issues:</b>
     * <ul>
     *   <li>The calculation of remainingSlots is duplicated from increaseQuantity.</li>
     *   <li>No validation for negative quantities passed in.</li>
     *   <li>Assumes inventoryLists[tabIndex] is never null or out of bounds.</li>
     * </ul>
     * </p>
     *
     * @param item     The item whose quantity is being set.
     * @param quantity The desired quantity (may be reduced to fit).
     * @return 1 if the operation could not set the desired quantity, 0 otherwise.
     */
    private int setQuantityClamped(Item item, int quantity) {
        // If there are still slots remaining in inventory, reduce the quantity as necessary so all items in stack fit.
        int remainingSlots = ItemInventory.getInstance().getRemainingSlots();
        // Iterate over inventoryLists tab atIndex.
        for (int ii = 0; ii < inventoryLists.get(tabIndex).size() && remainingSlots >= 0; ii++) {
            // Get the item at atIndex.
            Item listItem = inventoryLists.get(tabIndex).get(ii);
            // local variable to hold the different weight.
            int itemWeight;
            // If the item in the item list is the same as that returned by atIndex.
            if(item.getItemId() == listItem.getItemId()) {
                // The item being set is counted with the requested quantity instead of its current
                // weight, so the slot check projects the result of this change.
                itemWeight = quantity;
            } else {
                // Other entries count with the quantity already chosen for them.
                itemWeight = listItem.getWeight();
            }
            // If the item at atIndex is stackable.
            if(listItem.isStackable()) {
                // Item type count mod 99.
                int itemStackSize = ItemInventory.getInstance().countTotalOfType(listItem.getItemId()) % 99;
                // If the least stacksize of that item is 0, and there are items greater than 0,
                if(itemStackSize == 0 && itemWeight > 0) {
                    // Owning an exact multiple of 99, including none, means any chosen amount
                    // opens a new stack and takes one slot.
                    --remainingSlots;
                }
                // If remaining stacks of this type of item, plus the item count, is greater than 99.
                else if(itemStackSize + itemWeight > 99) {
                    // A partial stack that the chosen amount would push past 99 needs one more
                    // slot; for example, 98 owned plus 5 chosen gives 103.
                    --remainingSlots;
                }
            } else {
                // If item count is greater than 0, decrement remaining slots.
                if(itemWeight > 0) {
                    // Each non-stackable entry with any chosen quantity uses one slot here,
                    // however many are chosen.
                    --remainingSlots;
                }
            }
        }
        // If the item itself is stackable.
        int slots;
        // After the loop, remainingSlots is negative once the chosen quantities need more slots
        // than are free. The loop stops at that point and drops it by at most one per entry, so it
        // never goes below -1.
        if(item.isStackable()) {
            // If no slots remain.
            if(remainingSlots < 0) {
                // Room left in the last partial stack.
                int stackSize = ItemInventory.getInstance().countTotalOfType(item.getItemId()) % 99;
                if(stackSize == 0) {
                    slots = 0;
                } else {
                    // Only the room left in the owned partial stack can be filled; for example, 98
                    // owned leaves 1.
                    slots = (99 - stackSize);
                }
            } else {
                // A fresh stack holds up to 99.
                slots = 99;
            }
        } else {
            // Non-stackable items take one free slot each.
            if(remainingSlots < 0) {
                slots = 0;
            } else {
                slots = 1;
            }
        }
        // A limit of 0 always reports failure; otherwise failure is reported only below, when the
        // limit already equals the item's current weight.
        int i = slots == 0 ? 1 : 0;
        // Clamp the quantity to the allowed maximum.
        if(quantity >= slots) {
            // Worked case: 1 free slot, this stackable item with 98 owned and 0 chosen, a request
            // of 5, and one other non-stackable entry with a quantity chosen. The loop reaches -1,
            // the limit becomes 99 - 98 = 1, and the quantity is cut to 1 with a return of 0.
            // Asking again for 5 while the weight is already 1 returns 1.
            if(slots != item.getWeight()) {
                quantity = slots;
            } else {
                i = 1;
                quantity = slots;
            }
        }

        // The quantity is always written, even when 1 is returned. A request below the limit is
        // kept as is, so asking for 0 always clears the item.
        item.setWeight(quantity);
        return i;
    }
    /**
     * The part box is read as {left, top, right, bottom}, and the test uses strict comparisons, so
     * a point on the border counts as outside. For example, with box {10,20,50,40}, (30,30) is
     * inside and (10,30) is not.
     */
    private static boolean isPointInPart(String fileName, String partName, int x, int y) {
        int[] position = NativeUImanager.getPartsPosition(fileName, partName);
        return position[0] < x && position[2] > x && position[1] < y && position[3] > y;
    }

    /**
     * Returns 11 strings that drawScreen lays out three per row by index. Row 0 holds the name, a
     * blank and the price; row 1 the category in full-width corner brackets, the slot count and
     * the first slot; row 2 attack, defense and the second slot; row 3 the text WarpController
     * gives for the item's star value and the no-trade notice, which is empty when the item is
     * tradable. The price cell always shows getBuyPrice; isBuyMode only picks the label key.
     */
    private static String[] buildDetailTexts(final Item item, boolean isBuyMode) {
        final short currentStar = item.getStar();
        // Two entries, one per slot cell in the layout; entries at or past slotCount stay empty
        // strings.
        String[] slotNames = new String[]{"", ""};
        short slotCount = item.getSlotCount();
        for(int i = 0; i < slotCount; i++) {
            int slotValue = item.getSlots()[i];
            // A slot value of 0 is shown with the empty-slot text; any other value is looked up as
            // an item and its name shown.
            if(slotValue == 0) {
                slotNames[i] = ISFramework.getString("shop_information_empty_slot");
            }
            else {
                slotNames[i] = NativeConnection.getItem(slotValue).name;
            }
        }
        String[] texts = {
                item.getName(),
                "",
                String.format(ISFramework.getString(isBuyMode ? "shop_information_price" : "shop_information_buyprice"), item.getBuyPrice()),
                "\u3010" + item.getCategoryName() + "\u3011",
                String.format(ISFramework.getString("shop_information_slot"), slotCount),
                slotNames[0],
                String.format(ISFramework.getString("shop_information_atk"), item.getAttack()),
                String.format(ISFramework.getString("shop_information_def"), item.getDefense()),
                slotNames[1],
                WarpController.getInstance().getStateCopy().getText(currentStar),
                item.isTradable() ? "" : ISFramework.getString("cant_trade")
        };
        return texts;
    }

    /**
     * Increases the item by a weight, limited by the free inventory slots and the stack size.
     *
     * @param shopItem The item object being increased.
     * @param weight   The amount to add.
     * @return 1 if nothing more fits, 0 otherwise.
     * */
    private int increaseQuantity(Item shopItem, int weight) {
        // Final return flag where 1 means transaction failed due to full tab and 0 means OK.
        int i = 0;
        // Guard against overflow of the current weight.
        if(shopItem.getWeight() + 1 < 0) {
            if(shopItem.getWeight() == 0) {
                i = 1;
            } else {
                // Reached only when the weight sits at the int maximum, where adding one would
                // wrap negative; the weight is reset to 0 and 0 is returned.
                shopItem.setWeight(0);
            }
        } else {
            // The same slot projection as setQuantityClamped, except that the selected item counts
            // as its current weight plus one.
            int remainingSlots = ItemInventory.getInstance().getRemainingSlots();
            // Iterate over inventoryLists tab atIndex.
            for (int ii = 0; ii < inventoryLists.get(tabIndex).size() && remainingSlots >= 0; ii++) {
                Item curShopItem = inventoryLists.get(tabIndex).get(ii);
                // local variable to hold the different weight.
                int itemWeight;
                // If the item in the item list is the same as that returned by atIndex.
                if (shopItem.getItemId() == curShopItem.getItemId()) {
                    // Projects one more unit of the selected entry.
                    itemWeight = curShopItem.getWeight() + 1;
                } else {
                    itemWeight = curShopItem.getWeight();
                }
                // If the item at atIndex is stackable.
                if (curShopItem.isStackable()) {
                    // Item type count mod 99.
                    int itemStackSize = ItemInventory.getInstance().countTotalOfType(curShopItem.getItemId()) % 99;
                    // If the number of stacks of that item is 0, and there are items greater than 0,
                    if (itemStackSize == 0 && itemWeight > 0) {
                        --remainingSlots;
                    }
                    // If remaining stacks of this type of item, plus the item count, is greater than 99.
                    else if (itemStackSize + itemWeight > 99) {
                        --remainingSlots;
                    }
                } else {
                    // If item count is greater than 0, decrement remaining slots.
                    if (itemWeight > 0) {
                        --remainingSlots;
                    }
                }
            }
            // If the item itself is stackable.
            int maxItemCount;
            if(shopItem.isStackable()) {
                // If no slots remain.
                if(remainingSlots < 0) {
                    // Room left in the last partial stack.
                    int stackSize = ItemInventory.getInstance().countTotalOfType(shopItem.getItemId()) % 99;
                    if(stackSize == 0) {
                        maxItemCount = 0;
                    } else {
                        // Room left in the owned partial stack minus what is already chosen; for
                        // example, 98 owned and 1 chosen gives 0, so nothing more fits.
                        maxItemCount = 99 - stackSize - shopItem.getWeight();
                    }
                }
                else {
                    // A fresh stack holds up to 99.
                    maxItemCount = 99 - shopItem.getWeight();
                }
            } else {
                // Non-stackable items take one free slot each.
                if(remainingSlots < 0) {
                    maxItemCount = 0;
                } else {
                    maxItemCount = 1;
                }
            }
            // Only an exact 0 is reported as failure; a negative limit still returns 0.
            if(maxItemCount == 0) {
                i = 1;
            }
            // A positive limit lets the full requested amount through without comparing it to the
            // limit; a zero or negative limit is added instead. For example, with 98 owned, 2
            // chosen and no free slot, the limit is -1, so the weight drops to 1 and 0 is
            // returned.
            weight = maxItemCount <= 0 ? maxItemCount : weight;
            shopItem.setWeight(shopItem.getWeight() + weight);
        }
        return i;
    }

    /**
     * Used when the item doesn't have slots or attack/defense.
     * @param isBuyMode Selects the price label.
     * */
    private static String[] buildSimpleDetailTexts(final Item shopItem, boolean isBuyMode) {
        // Uses the same 11-cell grid as buildDetailTexts so drawScreen places both alike; only the
        // name, price, category and no-trade cells are filled.
        String[] texts = {
                shopItem.getName(),
                "",
                String.format(ISFramework.getString(isBuyMode ? "shop_information_price" : "shop_information_buyprice"), (shopItem.getBuyPrice())),
                "\u3010" + shopItem.getCategoryName() + "\u3011",
                "",
                "",
                "",
                "",
                "",
                "",
                shopItem.isTradable() ? "" : ISFramework.getString("cant_trade")
        };
        return texts;
    }

    /**
     * Draws one frame in fixed layers. First the main layout with tabs, money and totals; then the
     * list for the current mode, clipped to the scroll viewport; then at most one dialog (detail,
     * or the sell, buy or buyback confirmation); and last the message box, so it covers
     * everything. Each block selects a frame of the sub layout before reading part positions from
     * it.
     */
    private void drawScreen() {
        // Draw the shop background.
        GlGraphics.setFontSize(titleHeight);
        GlGraphics.setDrawColor(-1);
        // Main layout frame chosen by baseFrame; the part names used below come from this frame.
        NativeUImanager.gotoFrame(shopFiles[baseIndex], baseFrame);
        NativeUImanager.drawSsaOne(shopFiles[baseIndex]);
        GlGraphics.drawPartTextLeft(title, shopFiles[baseIndex], "shoptitle_str");
        GlGraphics.drawPartTextLeft(ISFramework.getString("shop_out"), shopFiles[baseIndex], "escape_str");
        GlGraphics.setDrawColor(buyTabColor);
        GlGraphics.drawPartTextCentered(ISFramework.getString("shop_buy_string"), shopFiles[baseIndex], "buy_center");
        GlGraphics.setDrawColor(sellTabColor);
        GlGraphics.drawPartTextCentered(ISFramework.getString("shop_sell_string"), shopFiles[baseIndex], "sell_center");
        // The buyback tab label only appears with layout type 1.
        if (GameConfig.shopLayoutType == 1) {
            GlGraphics.setDrawColor(buybackTabColor);
            GlGraphics.drawPartTextCentered(ISFramework.getString("shop_buyback_string"), shopFiles[baseIndex], "buyback_center");
        }
        GlGraphics.setDrawColor(-1);
        GlGraphics.drawPartTextLeft(ISFramework.getString("shop_money"), shopFiles[baseIndex], "playermoney_str");
        // Money is formatted with locale grouping separators and an "s" suffix, so 12345 is drawn
        // as "12,345s" in a locale that groups with commas.
        GlGraphics.drawPartTextRight(String.format("%1$,d", PlayerAvatar.getInstance().money) + "s", shopFiles[baseIndex],
                "playermoneynum_str");
        GlGraphics.drawPartTextLeft(ISFramework.getString("shop_total"), shopFiles[baseIndex], "totalmoney_str");
        // In the three list modes, the Enter label is full color only when that list's total is
        // positive, and dimmed otherwise; in the confirmation modes no Enter label is drawn.
        if (mode == 1) {
            if (moneyTotals[baseIndex] > 0) {
                GlGraphics.setDrawColor(-1);
            } else {
                GlGraphics.setDrawColor(-6515564);
            }
            GlGraphics.drawPartTextCentered(ISFramework.getString("shop_enter"), shopFiles[baseIndex], "enter_center");
        } else if (mode == 4) {
            if (moneyTotals[altIndex] > 0) {
                GlGraphics.setDrawColor(-1);
            } else {
                GlGraphics.setDrawColor(-6515564);
            }
            GlGraphics.drawPartTextCentered(ISFramework.getString("shop_enter"), shopFiles[baseIndex], "enter_center");
        } else if (mode == 7) {
            if (moneyTotals[2] > 0) {
                GlGraphics.setDrawColor(-1);
            } else {
                GlGraphics.setDrawColor(-6515564);
            }
            GlGraphics.drawPartTextCentered(ISFramework.getString("shop_enter"), shopFiles[baseIndex], "enter_center");
        }
        GlGraphics.setDrawColor(-1);
        // A confirmation mode still draws its list underneath, because its dialog is drawn later
        // in this method.
        if (mode == 1 || mode == 2) {
            GlGraphics.drawPartTextRight(
                    String.format("%1$,d", moneyTotals[baseIndex]) + "s",
                    shopFiles[baseIndex],
                    "totalmoneynum_str");
            int[] scrollBounds = buyScroll.getTrackBounds();
            int itemSize = buyScroll.getItemSize();
            int listSize = inventoryLists.get(tabIndex).size();
            int scrollOffset = buyScroll.getScrollOffset();
            // First item index drawn on the shop "buy" tab.
            int firstScrollIndex = buyScroll.getPageIndex();
            // Last item index drawn on the shop "buy" tab.
            int lastScrollIndex = Math.min(firstScrollIndex + 6 + 1, listSize);
            GlGraphics.setViewport(scrollBounds);
            NativeUImanager.gotoFrame(shopFiles[altIndex], 1);
            GlGraphics.setFontSize(titleHeight);
            // At least six row backgrounds are drawn so short lists still fill the viewport, but
            // only rows below lastScrollIndex get contents. For example, page 0 with 2 items gives
            // two filled rows and four empty ones, and page 0 with 20 items draws rows 0 to 6.
            int rowCount = Math.max(lastScrollIndex, 6);
            float rowHeight = scaleY * itemSize;
            float scrollY = scaleY * scrollOffset;
            // A row's y is its index times the scaled row height minus the scaled scroll offset;
            // with row height 40, scaleY 1 and offset 60, row 2 lands at 20. The x term is always
            // 0.
            for (; firstScrollIndex < rowCount; ++firstScrollIndex) {
                NativeUImanager.setPosition(shopFiles[altIndex], (int) (0.0F * scaleX),
                        (int) (firstScrollIndex * rowHeight - scrollY));
                NativeUImanager.drawSsaOne(shopFiles[altIndex]);
                if (firstScrollIndex < lastScrollIndex) {
                    int[] nameBounds =
                            NativeUImanager.getPartsPosition(shopFiles[altIndex], "shopitemname_str");
                    int[] priceBounds = NativeUImanager.getPartsPosition(shopFiles[altIndex],
                            "shopitemprice_str");
                    int[] weightBounds = NativeUImanager.getPartsPosition(shopFiles[altIndex],
                            "shopitemnum_str");
                    Item itemAt = inventoryLists.get(tabIndex).get(firstScrollIndex);
                    // Name color by kind: equippable with slots, equippable without slots,
                    // category 6, and everything else each get their own value.
                    if (itemAt.isEquippable()) {
                        if (itemAt.getSlotCount() > 0) {
                            GlGraphics.setDrawColor(-14774017);
                        } else {
                            GlGraphics.setDrawColor(-65536);
                        }
                    } else if (itemAt.getCategory() == 6) {
                        GlGraphics.setDrawColor(-16711936);
                    } else {
                        GlGraphics.setDrawColor(-1);
                    }
                    itemAt.drawWithMarks(nameBounds[0], nameBounds[1]);
                    GlGraphics.setDrawColor(-1);
                    GlGraphics.drawTextRight(
                            String.format("%1$d", itemAt.getBuyPrice()) + "s", priceBounds[2], priceBounds[1]);
                    // The left number is the quantity chosen; the right one, formatted by the
                    // localized string, is the quantity already in the inventory.
                    GlGraphics.drawTextRight(String.format("%1$2d ", itemAt.getWeight()),
                            weightBounds[0], weightBounds[1]);
                    GlGraphics.drawTextRight(String.format(ISFramework.getString("shop_buy_itemnum"),
                            ItemInventory.getInstance().countTotalOfType(itemAt.getItemId())),
                            weightBounds[2], weightBounds[1]);
                    int[] minQuad = NativeUImanager.getPartsPosition(shopFiles[altIndex], "min_hit");
                    int[] maxQuad = NativeUImanager.getPartsPosition(shopFiles[altIndex], "max_hit");
                    // Each MIN and MAX button is a filled quad with a second quad inset by 2
                    // pixels on each side in the other color, which leaves a border. The same
                    // ColorQuad is moved and resized for all four fills.
                    ColorQuad quad = new ColorQuad(minQuad[0], minQuad[1],
                            minQuad[2] - minQuad[0], minQuad[3] - minQuad[1]);
                    quad.setColors(-1, -1, -1, -1);
                    quad.draw();
                    quad.setPosition(maxQuad[0], maxQuad[1]);
                    quad.draw();
                    quad.setColors(-16777216, -16777216, -16777216, -16777216);
                    quad.setSize(minQuad[2] - minQuad[0] - 4,
                            minQuad[3] - minQuad[1] - 4);
                    quad.setPosition(minQuad[0] + 2, minQuad[1] + 2);
                    quad.draw();
                    quad.setPosition(maxQuad[0] + 2, maxQuad[1] + 2);
                    quad.draw();

                    GlGraphics.drawPartTextCentered("MIN", shopFiles[altIndex], "min_center");
                    GlGraphics.drawPartTextCentered("MAX", shopFiles[altIndex], "max_center");

                    // The selected row gets a translucent overlay sized to the row frame.
                    if (firstScrollIndex == selectedIndex) {
                        int[] selectedQuad = NativeUImanager.getPartsPosition(shopFiles[altIndex],
                                "shopitem_frame0");
                        quad.setColors(1720223880, 1720223880, 1720223880, 1720223880);
                        quad.setPosition(selectedQuad[0], selectedQuad[1]);
                        quad.setSize(selectedQuad[2] - selectedQuad[0],
                                selectedQuad[3] - selectedQuad[1]);
                        quad.draw();
                    }
                }
            }

            // Puts the row layout back at the origin so that later draws of the sub layout, such
            // as dialogs, are not offset by the last row's position.
            NativeUImanager.setPosition(shopFiles[altIndex], baseIndex, baseIndex);
            // Ends clipping to the list area before any dialog is drawn.
            GlGraphics.resetViewport();
            GlGraphics.setDrawColor(-1);
        } else if (mode == 4 || mode == 5) {
            // Sell list: same row scheme as the buy list, with the chosen and owned quantities
            // passed together to the sell-count text.
            GlGraphics.drawPartTextRight(String.format("%1$,d", moneyTotals[altIndex]) + "s",
                    shopFiles[baseIndex], "totalmoneynum_str");
            int[] scrollBounds = buyScroll.getTrackBounds();
            int itemSize = buyScroll.getItemSize();
            int listSize = sellList.size();
            int scrollOffset = buyScroll.getScrollOffset();
            // First item index drawn on the shop "sell" tab.
            int firstScrollIndex = buyScroll.getPageIndex();
            // Last item index drawn on the shop "sell" tab.
            int lastScrollIndex = Math.min(firstScrollIndex + 6 + 1, listSize);
            GlGraphics.setViewport(scrollBounds);
            NativeUImanager.gotoFrame(shopFiles[altIndex], 1);
            GlGraphics.setFontSize(titleHeight);
            float rowHeight = scaleY * itemSize;
            float scrollY = scaleY * scrollOffset;
            int rowCount = Math.max(lastScrollIndex, 6);
            while (firstScrollIndex < rowCount) {
                NativeUImanager.setPosition(shopFiles[altIndex], (int) (0.0F * scaleX),
                        (int) (firstScrollIndex * rowHeight - scrollY));
                NativeUImanager.drawSsaOne(shopFiles[altIndex]);
                if (firstScrollIndex < lastScrollIndex) {
                    int[] nameBounds =
                            NativeUImanager.getPartsPosition(shopFiles[altIndex], "shopitemname_str");
                    int[] priceBounds = NativeUImanager.getPartsPosition(shopFiles[altIndex],
                            "shopitemprice_str");
                    int[] weightBounds = NativeUImanager.getPartsPosition(shopFiles[altIndex],
                            "shopitemnum_str");
                    Item listItem = sellList.get(firstScrollIndex);
                    if (listItem.isEquippable()) {
                        if (listItem.getSlotCount() > 0) {
                            GlGraphics.setDrawColor(-14774017);
                        } else {
                            GlGraphics.setDrawColor(-65536);
                        }
                    } else if (listItem.getCategory() == 6) {
                        GlGraphics.setDrawColor(-16711936);
                    } else {
                        GlGraphics.setDrawColor(-1);
                    }
                    listItem.drawWithMarks(nameBounds[0], nameBounds[1]);
                    GlGraphics.setDrawColor(-1);
                    GlGraphics.drawTextRight(String.format("%1$d", listItem.getBuyPrice()) + "s",
                            priceBounds[2], priceBounds[1]);
                    // Both quantities go to one localized format, centered on the left edge of the
                    // count part.
                    GlGraphics.drawTextCentered(String.format(
                            ISFramework
                                    .getString("shop_sell_itemnum"),
                            listItem.getWeight(),
                            listItem.getCount()),
                            weightBounds[0], weightBounds[1]);
                    int[] minQuad = NativeUImanager.getPartsPosition(shopFiles[altIndex], "min_hit");
                    int[] maxQuad = NativeUImanager.getPartsPosition(shopFiles[altIndex], "max_hit");
                    ColorQuad quad = new ColorQuad(minQuad[0], minQuad[1], minQuad[2] - minQuad[0],
                            minQuad[3] - minQuad[1]);
                    quad.setColors(-1, -1, -1, -1);
                    quad.draw();
                    quad.setPosition(maxQuad[0], maxQuad[1]);
                    quad.draw();
                    quad.setColors(-16777216, -16777216, -16777216, -16777216);
                    quad.setSize(minQuad[2] - minQuad[0] - 4, minQuad[3] - minQuad[1] - 4);
                    quad.setPosition(minQuad[0] + 2, minQuad[1] + 2);
                    quad.draw();
                    quad.setPosition(maxQuad[0] + 2, maxQuad[1] + 2);
                    quad.draw();
                    if (firstScrollIndex == selectedIndex) {
                        int[] selectedQuad = NativeUImanager.getPartsPosition(shopFiles[altIndex],
                                "shopitem_frame0");
                        quad.setColors(1720223880, 1720223880, 1720223880, 1720223880);
                        quad.setPosition(selectedQuad[0], selectedQuad[1]);
                        quad.setSize(selectedQuad[2] - selectedQuad[0],
                                selectedQuad[3] - selectedQuad[1]);
                        quad.draw();
                    }

                    GlGraphics.drawPartTextCentered("MIN", shopFiles[altIndex], "min_center");
                    GlGraphics.drawPartTextCentered("MAX", shopFiles[altIndex], "max_center");
                }

                firstScrollIndex++;
            }

            NativeUImanager.setPosition(shopFiles[altIndex], baseIndex, baseIndex);
            GlGraphics.resetViewport();
            GlGraphics.setDrawColor(-1);
        } else if (mode == 7 || mode == 8) {
            // The buyback list uses frame 5, whose parts have their own names, and draws a check
            // box instead of MIN and MAX.
            GlGraphics.drawPartTextRight(String.format("%1$,d", moneyTotals[2]) + "s",
                    shopFiles[baseIndex], "totalmoneynum_str");
            int[] scrollBounds = buyScroll.getTrackBounds();
            int itemSize = buyScroll.getItemSize();
            int listSize = buybackList.size();
            int scrollOffset = buyScroll.getScrollOffset();
            int firstScrollIndex = buyScroll.getPageIndex();
            int lastScrollIndex = Math.min(firstScrollIndex + 6 + 1, listSize);
            GlGraphics.setViewport(scrollBounds);
            NativeUImanager.gotoFrame(shopFiles[altIndex], 5);
            GlGraphics.setFontSize(titleHeight);
            int rowCount = Math.max(lastScrollIndex, 6);
            float rowHeight = scaleY * itemSize;
            float scrollY = scaleY * scrollOffset;
            for (; firstScrollIndex < rowCount; ++firstScrollIndex) {
                NativeUImanager.setPosition(shopFiles[altIndex], (int) (0.0F * scaleX),
                        (int) (firstScrollIndex * rowHeight - scrollY));
                NativeUImanager.drawSsaOne(shopFiles[altIndex]);
                if (firstScrollIndex < lastScrollIndex) {
                    int[] nameBounds =
                            NativeUImanager.getPartsPosition(shopFiles[altIndex], "buybackname_str");
                    int[] priceBounds =
                            NativeUImanager.getPartsPosition(shopFiles[altIndex], "buybackprice_str");
                    int[] weightBounds =
                            NativeUImanager.getPartsPosition(shopFiles[altIndex], "buybacknum_str");
                    Item listItem = buybackList.get(firstScrollIndex);
                    if (listItem.isEquippable()) {
                        if (listItem.getSlotCount() > 0) {
                            GlGraphics.setDrawColor(-14774017);
                        } else {
                            GlGraphics.setDrawColor(-65536);
                        }
                    } else if (listItem.getCategory() == 6) {
                        GlGraphics.setDrawColor(-16711936);
                    } else {
                        GlGraphics.setDrawColor(-1);
                    }
                    listItem.drawWithMarks(nameBounds[0], nameBounds[1]);
                    GlGraphics.setDrawColor(-1);
                    GlGraphics.drawTextRight(
                            String.format("%1$d", listItem.getBuyPrice()) + "s", priceBounds[2], priceBounds[1]);
                    GlGraphics.drawTextRight(String.format("%1$2d ", listItem.getWeight()),
                            weightBounds[2], weightBounds[1]);
                    int[] checkboxBounds =
                            NativeUImanager.getPartsPosition(shopFiles[altIndex], "buyback_check_hit");
                    ColorQuad quad = new ColorQuad(checkboxBounds[0], checkboxBounds[1],
                            checkboxBounds[2] - checkboxBounds[0],
                            checkboxBounds[3] - checkboxBounds[1]);
                    quad.setColors(-1, -1, -1, -1);
                    quad.draw();
                    quad.setColors(-16777216, -16777216, -16777216, -16777216);
                    quad.setSize(checkboxBounds[2] - checkboxBounds[0] - 4,
                            checkboxBounds[3] - checkboxBounds[1] - 4);
                    quad.setPosition(checkboxBounds[0] + 2, checkboxBounds[1] + 2);
                    quad.draw();
                    // The check-mark text appears only for entries whose flag in buybackChecked is
                    // set, so the array must cover every visible index.
                    if (buybackChecked[firstScrollIndex]) {
                        GlGraphics.drawPartTextCentered(ISFramework.getString("shop_buyback_checkmark"),
                                shopFiles[altIndex], "buyback_check_center");
                    }
                    if (firstScrollIndex == selectedIndex) {
                        int[] selectedQuad = NativeUImanager.getPartsPosition(shopFiles[altIndex],
                                "buyback_frame0");
                        quad.setColors(1720223880, 1720223880, 1720223880, 1720223880);
                        quad.setPosition(selectedQuad[0], selectedQuad[1]);
                        quad.setSize(selectedQuad[2] - selectedQuad[0],
                                selectedQuad[3] - selectedQuad[1]);
                        quad.draw();
                    }
                }
            }

            NativeUImanager.setPosition(shopFiles[altIndex], baseIndex, baseIndex);
            GlGraphics.resetViewport();
            GlGraphics.setDrawColor(-1);
        }

        // The detail dialog takes precedence: while it is shown, no confirmation dialog is drawn,
        // even in modes 2, 5 or 8.
        if (showDetail) {
            NativeUImanager.gotoFrame(shopFiles[altIndex], 2);
            NativeUImanager.drawSsaOne(shopFiles[altIndex]);
            int[] dialogBounds = NativeUImanager.getPartsPosition(shopFiles[altIndex], "dialog_str");
            // The dialog width is split into three equal columns for the three-per-row grid.
            int columnWidth = (dialogBounds[2] - dialogBounds[0]) / 3;
            String[] itemDetailTexts;
            // In buy mode the detail texts get isBuyMode false, and in every other mode true; this
            // only swaps the price label key.
            if (mode == 1) {
                if (detailItem.isEquippable()) {
                    itemDetailTexts = buildDetailTexts(detailItem, false);
                }
                else {
                    itemDetailTexts = buildSimpleDetailTexts(detailItem, false);
                }
            } else {
                if (detailItem.isEquippable()) {
                    itemDetailTexts = buildDetailTexts(detailItem, true);
                }
                else {
                    itemDetailTexts = buildSimpleDetailTexts(detailItem, true);
                }
            }

            // Index k goes to column k % 3 and row k / 3; for example, k = 7 is column 1, row 2,
            // the defense cell. The third column is shifted 50 pixels left.
            for (int k = 0; k < itemDetailTexts.length; k++) {
                if (k % 3 == 0) {
                    GlGraphics.drawText(itemDetailTexts[k], dialogBounds[baseIndex] + k % 3 * columnWidth,
                            dialogBounds[altIndex] + k / 3 * lineHeight);
                } else if (k % 3 == 1) {
                    GlGraphics.drawText(itemDetailTexts[k], dialogBounds[baseIndex] + k % 3 * columnWidth,
                            dialogBounds[altIndex] + k / 3 * lineHeight);
                } else if (k % 3 == 2) {
                    GlGraphics.drawText(itemDetailTexts[k], dialogBounds[baseIndex] + k % 3 * columnWidth - 50,
                            dialogBounds[altIndex] + k / 3 * lineHeight);
                }
            }

            String[] itemComments = detailItem.getComments();
            // Only even indices of the comment array are drawn, one per row, starting at row 4
            // under the grid; six strings put indices 0, 2 and 4 on rows 4, 5 and 6.
            for (int k = 0; k < itemComments.length; k += 2) {
                GlGraphics.drawText(itemComments[k], dialogBounds[baseIndex],
                        dialogBounds[altIndex] + (k / 2 + 4) * lineHeight);
            }
            GlGraphics.drawPartTextCentered(ISFramework.getString("shop_explanation_close"), shopFiles[altIndex], "close_center");
        } else if (mode == 5) {
            NativeUImanager.gotoFrame(shopFiles[altIndex], 3);
            NativeUImanager.drawSsaOne(shopFiles[altIndex]);
            GlGraphics.drawPartTextCentered(ISFramework.getString("shop_sell_confirm"), shopFiles[altIndex],
                    "confirm_center");
            // The choice currently in effect is drawn at full color and the other one dimmed: Yes
            // once confirmYes is set, otherwise No.
            if (confirmYes) {
                GlGraphics.setDrawColor(-6515564);
                GlGraphics.drawPartTextCentered(ISFramework.getString("no"), shopFiles[altIndex], "confirm_no_center");
                GlGraphics.setDrawColor(-1);
                GlGraphics.drawPartTextCentered(ISFramework.getString("yes"), shopFiles[altIndex], "confirm_yes_center");
            } else {
                GlGraphics.setDrawColor(-6515564);
                GlGraphics.drawPartTextCentered(ISFramework.getString("yes"), shopFiles[altIndex], "confirm_yes_center");
                GlGraphics.setDrawColor(-1);
                GlGraphics.drawPartTextCentered(ISFramework.getString("no"), shopFiles[altIndex], "confirm_no_center");
            }
            int[] messageBounds = NativeUImanager.getPartsPosition(shopFiles[altIndex],
                    "confirm_comment_center");
            int[] priceBounds = NativeUImanager.getPartsPosition(shopFiles[altIndex],
                    "confirm_comment_str");
            // The price line puts its label centered at one third and its amount centered at two
            // thirds of the comment part's width.
            int columnWidth = (priceBounds[2] - priceBounds[0]) / 3;
            GlGraphics.drawTextCentered(
                    String.format(ISFramework.getStringArray("shop_confirm_sell")[baseIndex], moneyTotals[altIndex],
                            ISFramework.getString("shop_sell_string")),
                    messageBounds[baseIndex],
                    messageBounds[altIndex]);
            GlGraphics.drawTextCentered(ISFramework.getStringArray("shop_confirm_sell")[altIndex],
                    messageBounds[baseIndex], messageBounds[altIndex] + lineHeight);
            GlGraphics.drawTextCentered(String
                    .format(ISFramework.getString("shop_confirm_sell_price"),
                            ISFramework.getString("shop_sell_string")),
                    priceBounds[baseIndex] + columnWidth, messageBounds[altIndex] + lineHeight * 2);
            GlGraphics.drawTextCentered(String.format("%1$,ds",
                    PlayerAvatar.getInstance().money + moneyTotals[altIndex]),
                    priceBounds[baseIndex] + columnWidth * 2, messageBounds[altIndex] + lineHeight * 2);
            // The confirmation list uses its own scroll controller and frame 4 rows, which show
            // only a name and a quantity.
            int[] scrollBounds = confirmScroll.getTrackBounds();
            int itemSize = confirmScroll.getItemSize();
            int listSize = confirmSellList.size();
            int scrollOffset = confirmScroll.getScrollOffset();
            int firstScrollIndex = confirmScroll.getPageIndex();
            int lastScrollIndex = Math.min(firstScrollIndex + 6 + 1, listSize);
            GlGraphics.setViewport(scrollBounds);
            GlGraphics.setFontSize(titleHeight);
            NativeUImanager.gotoFrame(shopFiles[altIndex], 4);
            float rowHeight = scaleY * itemSize;
            float scrollY = scaleY * scrollOffset;
            for (int rowCount = Math.max(lastScrollIndex, 6); firstScrollIndex < rowCount; ++firstScrollIndex) {
                NativeUImanager.setPosition(shopFiles[altIndex], (int) (0.0F * scaleX),
                        (int) (firstScrollIndex * rowHeight - scrollY));
                NativeUImanager.drawSsaOne(shopFiles[altIndex]);
                if (firstScrollIndex < lastScrollIndex) {
                    int[] nameBounds =
                            NativeUImanager.getPartsPosition(shopFiles[altIndex], "confirm_item_name_str");
                    Item listItem = confirmSellList.get(firstScrollIndex);
                    if (listItem.isEquippable()) {
                        if (listItem.getSlotCount() > 0) {
                            GlGraphics.setDrawColor(-14774017);
                        } else {
                            GlGraphics.setDrawColor(-65536);
                        }
                    } else if (listItem.getCategory() == 6) {
                        GlGraphics.setDrawColor(-16711936);
                    } else {
                        GlGraphics.setDrawColor(-1);
                    }
                    listItem.drawWithMarks(nameBounds[baseIndex], nameBounds[altIndex]);
                    GlGraphics.setDrawColor(-1);
                    GlGraphics.drawTextRight(
                            String.format(ISFramework.getString("shop_confirm_itemnum"), listItem.getWeight()),
                            nameBounds[2], nameBounds[altIndex]);
                    GlGraphics.setDrawColor(-1);
                }
            }

            NativeUImanager.setPosition(shopFiles[altIndex], baseIndex, baseIndex);
            GlGraphics.resetViewport();
            GlGraphics.setDrawColor(-1);
        } else if (mode == 2) {
            NativeUImanager.gotoFrame(shopFiles[altIndex], 3);
            NativeUImanager.drawSsaOne(shopFiles[altIndex]);
            GlGraphics.drawPartTextCentered(ISFramework.getString("shop_buy_confirm"), shopFiles[altIndex],
                    "confirm_center");
            if (confirmYes) {
                GlGraphics.setDrawColor(-6515564);
                GlGraphics.drawPartTextCentered(ISFramework.getString("no"), shopFiles[altIndex], "confirm_no_center");
                GlGraphics.setDrawColor(-1);
                GlGraphics.drawPartTextCentered(ISFramework.getString("yes"), shopFiles[altIndex], "confirm_yes_center");
            } else {
                GlGraphics.setDrawColor(-6515564);
                GlGraphics.drawPartTextCentered(ISFramework.getString("yes"), shopFiles[altIndex], "confirm_yes_center");
                GlGraphics.setDrawColor(-1);
                GlGraphics.drawPartTextCentered(ISFramework.getString("no"), shopFiles[altIndex], "confirm_no_center");
            }
            int[] messageBounds = NativeUImanager.getPartsPosition(shopFiles[altIndex],
                    "confirm_comment_center");
            int[] priceBounds = NativeUImanager.getPartsPosition(shopFiles[altIndex],
                    "confirm_comment_str");
            int columnWidth = (priceBounds[2] - priceBounds[0]) / 3;
            GlGraphics.drawTextCentered(
                    String.format(ISFramework.getStringArray("shop_confirm_buy")[baseIndex], moneyTotals[baseIndex],
                            ISFramework.getString("shop_buy_string")),
                    messageBounds[baseIndex], messageBounds[altIndex]);
            GlGraphics.drawTextCentered(ISFramework.getStringArray("shop_confirm_buy")[altIndex],
                    messageBounds[baseIndex], messageBounds[altIndex] + lineHeight);
            GlGraphics.drawTextCentered(String
                    .format(ISFramework.getString("shop_confirm_buy_price"),
                            ISFramework.getString("shop_buy_string")),
                    priceBounds[baseIndex] + columnWidth, messageBounds[altIndex] + lineHeight * 2);
            GlGraphics.drawTextCentered(String
                            .format("%1$,ds", PlayerAvatar.getInstance().money - moneyTotals[baseIndex]),
                    priceBounds[baseIndex] + columnWidth * 2, messageBounds[altIndex] + lineHeight * 2);
            int[] scrollBounds = confirmScroll.getTrackBounds();
            int itemSize = confirmScroll.getItemSize();
            int listSize = confirmBuyList.size();
            int scrollOffset = confirmScroll.getScrollOffset();
            int firstScrollIndex = confirmScroll.getPageIndex();
            int lastScrollIndex = Math.min(firstScrollIndex + 6 + 1, listSize);
            GlGraphics.setViewport(scrollBounds);
            GlGraphics.setFontSize(titleHeight);
            NativeUImanager.gotoFrame(shopFiles[altIndex], 4);
            int rowCount = Math.max(lastScrollIndex, 6);
            float rowHeight = scaleY * itemSize;
            float scrollY = scaleY * scrollOffset;
            for (; firstScrollIndex < rowCount; ++firstScrollIndex) {
                NativeUImanager.setPosition(shopFiles[altIndex], (int) (0.0F * scaleX),
                        (int) (firstScrollIndex * rowHeight - scrollY));
                NativeUImanager.drawSsaOne(shopFiles[altIndex]);
                if (firstScrollIndex < lastScrollIndex) {
                    int[] nameBounds =
                            NativeUImanager.getPartsPosition(shopFiles[altIndex], "confirm_item_name_str");
                    Item listItem = confirmBuyList.get(firstScrollIndex);
                    if (listItem.isEquippable()) {
                        if (listItem.getSlotCount() > 0) {
                            GlGraphics.setDrawColor(-14774017);
                        } else {
                            GlGraphics.setDrawColor(-65536);
                        }
                    } else if (listItem.getCategory() == 6) {
                        GlGraphics.setDrawColor(-16711936);
                    } else {
                        GlGraphics.setDrawColor(-1);
                    }
                    listItem.drawWithMarks(nameBounds[baseIndex], nameBounds[altIndex]);
                    GlGraphics.setDrawColor(-1);
                    GlGraphics.drawTextRight(
                            String.format(ISFramework.getString("shop_confirm_itemnum"), listItem.getWeight()),
                            nameBounds[2], nameBounds[altIndex]);
                }
            }
            NativeUImanager.setPosition(shopFiles[altIndex], baseIndex, baseIndex);
            GlGraphics.resetViewport();
            GlGraphics.setDrawColor(-1);
        } else if (mode == 8) {
            NativeUImanager.gotoFrame(shopFiles[altIndex], 3);
            NativeUImanager.drawSsaOne(shopFiles[altIndex]);
            GlGraphics.drawPartTextCentered(ISFramework.getString("shop_buyback_confirm"), shopFiles[altIndex],
                    "confirm_center");
            if (confirmYes) {
                GlGraphics.setDrawColor(-6515564);
                GlGraphics.drawPartTextCentered(ISFramework.getString("no"), shopFiles[altIndex], "confirm_no_center");
                GlGraphics.setDrawColor(-1);
                GlGraphics.drawPartTextCentered(ISFramework.getString("yes"), shopFiles[altIndex], "confirm_yes_center");
            } else {
                GlGraphics.setDrawColor(-6515564);
                GlGraphics.drawPartTextCentered(ISFramework.getString("yes"), shopFiles[altIndex], "confirm_yes_center");
                GlGraphics.setDrawColor(-1);
                GlGraphics.drawPartTextCentered(ISFramework.getString("no"), shopFiles[altIndex], "confirm_no_center");
            }
            int[] messageBounds = NativeUImanager.getPartsPosition(shopFiles[altIndex],
                    "confirm_comment_center");
            int[] priceBounds = NativeUImanager.getPartsPosition(shopFiles[altIndex],
                    "confirm_comment_str");
            int columnWidth = (priceBounds[2] - priceBounds[0]) / 3;
            GlGraphics.drawTextCentered(String
                    .format(ISFramework.getStringArray("shop_confirm_buyback")[baseIndex],
                            moneyTotals[2],
                            ISFramework.getString("shop_buyback_string")), messageBounds[baseIndex],
                    messageBounds[altIndex]);
            GlGraphics.drawTextCentered(ISFramework.getStringArray("shop_confirm_buyback")[altIndex],
                    messageBounds[baseIndex], messageBounds[altIndex] + lineHeight);
            GlGraphics.drawTextCentered(String
                    .format(ISFramework.getString("shop_confirm_buyback_price"),
                            ISFramework.getString("shop_buyback_string")),
                    priceBounds[baseIndex] + columnWidth, messageBounds[altIndex] + lineHeight * 2);
            GlGraphics.drawTextCentered(String
                            .format("%1$,ds", PlayerAvatar.getInstance().money - moneyTotals[2]),
                    priceBounds[baseIndex] + columnWidth * 2, messageBounds[altIndex] + lineHeight * 2);
            int[] scrollBounds = confirmScroll.getTrackBounds();
            int itemSize = confirmScroll.getItemSize();
            int listSize = confirmBuybackList.size();
            int scrollOffset = confirmScroll.getScrollOffset();
            int firstScrollIndex = confirmScroll.getPageIndex();
            int lastScrollIndex = Math.min(firstScrollIndex + 6 + 1, listSize);
            GlGraphics.setViewport(scrollBounds);
            GlGraphics.setFontSize(titleHeight);
            NativeUImanager.gotoFrame(shopFiles[altIndex], 4);
            int rowCount = Math.max(lastScrollIndex, 6);
            float rowHeight = scaleY * itemSize;
            float scrollY = scaleY * scrollOffset;
            for (; firstScrollIndex < rowCount; ++firstScrollIndex) {
                NativeUImanager.setPosition(shopFiles[altIndex], (int) (0.0F * scaleX),
                        (int) (firstScrollIndex * rowHeight - scrollY));
                NativeUImanager.drawSsaOne(shopFiles[altIndex]);
                if (firstScrollIndex < lastScrollIndex) {
                    int[] nameBounds =
                            NativeUImanager.getPartsPosition(shopFiles[altIndex], "confirm_item_name_str");
                    Item listItem = confirmBuybackList.get(firstScrollIndex);
                    if (listItem.isEquippable()) {
                        if (listItem.getSlotCount() > 0) {
                            GlGraphics.setDrawColor(-14774017);
                        } else {
                            GlGraphics.setDrawColor(-65536);
                        }
                    } else if (listItem.getCategory() == 6) {
                        GlGraphics.setDrawColor(-16711936);
                    } else {
                        GlGraphics.setDrawColor(-1);
                    }
                    listItem.drawWithMarks(nameBounds[baseIndex], nameBounds[altIndex]);
                    GlGraphics.setDrawColor(-1);
                    GlGraphics.drawTextRight(
                            String.format(ISFramework.getString("shop_confirm_itemnum"), listItem.getWeight()),
                            nameBounds[2], nameBounds[altIndex]);
                }
            }
            NativeUImanager.setPosition(shopFiles[altIndex], baseIndex, baseIndex);
            GlGraphics.resetViewport();
            GlGraphics.setDrawColor(-1);
        }
        // Drawn last so an open popup sits above the shop and any dialog.
        messageBox.draw();
    }

    /**
     * Rebuilds all three totals from scratch. The buy total sums getBuyPrice times weight over the
     * current tab, the sell total sums getPrice times weight over sellList, and the buyback total
     * sums getPrice times weight over checked buyback entries only. Each product is widened to
     * long before multiplying, so a price of 30,000,000 times 99 adds as 2,970,000,000 instead of
     * wrapping. For example, buy items at 100 x 3 and 250 x 1 give 550.
     */
    private void recalcTotals() {
        moneyTotals[baseIndex] = 0L;
        moneyTotals[altIndex] = 0L;
        moneyTotals[2] = 0L;
        Vector<Item> currentTabList = inventoryLists.get(tabIndex);
        Item currentItem;
        for (int i = 0; i < currentTabList.size(); i++) {
            currentItem = currentTabList.get(i);
            moneyTotals[baseIndex] += (long) currentItem.getBuyPrice() * currentItem.getWeight();
        }
        for (int i = 0; i < sellList.size(); i++) {
            currentItem = sellList.get(i);
            moneyTotals[altIndex] += (long) currentItem.getPrice() * currentItem.getWeight();
        }
        // buybackChecked must have at least buybackList.size() entries, since the loop reads it by
        // the same index.
        for (int i = 0; i < buybackList.size(); i++) {
            if (buybackChecked[i]) {
                currentItem = buybackList.get(i);
                moneyTotals[2] += (long) currentItem.getPrice() * currentItem.getWeight();
            }
        }
    }

    /**
     * Loads both layouts, measures text sizes, resets every per-visit flag and total to a buy-list
     * start, binds the two scroll controllers to their layout parts and reloads the sellable
     * items. It must run before update or processInput, which need the loaded layouts, sellList
     * and buybackList; the buy list itself comes from setTabCount and addShopItem.
     */
    public final void open() {
        ChatLogView.getInstance().setFrame(12);
        // Load the resource files.
        NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, shopFiles[baseIndex], partsFiles[baseIndex], 2.0F);
        for (int i = 1; i < partsFiles.length; i++) {
            NativeUImanager.AddBmpFile(AppConstants.externalDataDir, shopFiles[baseIndex],
                    partsFiles[i]);
        }
        NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, shopFiles[altIndex], partsFiles[baseIndex],
                1.0F);
        for (int i = 1; i < partsFiles.length; i++) {
            NativeUImanager.AddBmpFile(AppConstants.externalDataDir, shopFiles[altIndex],
                    partsFiles[i]);
        }
        NativeUImanager.gotoFrame(shopFiles[baseIndex], baseFrame);
        int[] titleCenterRect = NativeUImanager.getPartsPosition(shopFiles[baseIndex], "shoptitle_center");
        // The height of the title part in this frame sets the shop's font size; dialog lines are
        // spaced 4 pixels taller.
        titleHeight = titleCenterRect[3] - titleCenterRect[1];
        lineHeight = titleHeight + 4;
        // Both are set to 1, so update sees no pending change on its first call and the buy list's
        // entry steps do not run; open itself clears no item quantities.
        mode = 1;
        nextMode = 1;
        buyTabColor = -1;
        sellTabColor = -6515564;
        buybackTabColor = -6515564;
        moneyTotals[baseIndex] = 0L;
        moneyTotals[altIndex] = 0L;
        moneyTotals[2] = 0L;
        showDetail = false;
        confirmYes = false;
        canShowError = true;
        // No row is selected, so the first tap on a row only selects it.
        selectedIndex = -1;
        errorCode = 0;
        messageBox.hide();
        MessageDialog.loadResources();
        // The native shop init is called here and again in update after each trade result.
        NativeConnection.shopInit();
        // Setup the scrollbar controllers.
        NativeUImanager.gotoFrame(shopFiles[baseIndex], baseFrame);
        // Binds the main list scroll to its parts in the main layout; the 6 passed to initialize
        // matches the six rows drawScreen lays out at minimum.
        buyScroll.bindLayout(shopFiles[baseIndex], "shopmain_scroll_scroll_hit",
                "shopmain_scroll_viewport", "shopmain_scroll_singlesize",
                "shopmain_scroll_scroll_bar", "shopmain_scroll_bar_holder",
                "shopmain_scroll_bar_hit");
        buyScroll.initialize(6, TouchState.TOUCH_UP);
        // altIndex + 2 is frame 3, the confirmation dialog frame, where the confirmation scroll
        // parts are read.
        NativeUImanager.gotoFrame(shopFiles[altIndex], altIndex + 2);
        confirmScroll.bindLayout(shopFiles[altIndex], "confirm_scroll_hit",
                "confirm_scroll_viewport", "confirm_scroll_singlesize",
                "confirm_scroll_scroll_bar", "confirm_scroll_bar_holder",
                "confirm_scroll_bar_hit");
        confirmScroll.initialize(6, TouchState.TOUCH_UP);
        // Inventory counts are reset before building sellList; update repeats the same
        // reset-and-reload pair after each finished trade.
        ItemInventory.getInstance().resetItemCounts();
        sellList = ItemInventory.getInstance().getItemsByCategory(6, 42);
        // Buyback entries only last for this visit. buybackChecked is not recreated here, but
        // recalcTotals does not read it while the list is empty.
        buybackList = new Vector<Item>();
    }

    /**
     * Replaces all tabs with count empty vectors, dropping any earlier items; must run before
     * addShopItem and the first update.
     */
    public final void setTabCount(int count) {
        inventoryLists = new Vector<Vector<Item>>();
        for (int i = 0; i < count; i++) {
            inventoryLists.add(new Vector<Item>());
        }
    }

    /**
     * Looks up item data by seed and appends a new Item to the given tab; an unknown seed adds
     * nothing. A buyPrice of 0 means the data's own buy price is used, so a price of exactly 0
     * cannot be set this way. The tabIndex parameter shadows the field and only picks the target
     * vector.
     */
    public final void addShopItem(int seed, int buyPrice, int tabIndex) {
        ItemData itemData = NativeConnection.getItem(seed);
        if (itemData != null) {
            Item shopItem = new Item(itemData);
            shopItem.setSlotCount(itemData.slotCount);
            if (buyPrice != 0) {
                shopItem.setBuyPrice(buyPrice);
            } else {
                shopItem.setBuyPrice(itemData.buyPrice);
            }
            inventoryLists.get(tabIndex).add(shopItem);
        }
    }

    /**
     * The text drawn in the title part each frame.
     */
    public final void setTitle(String title) {
        this.title = title;
    }

    /**
     * Per-frame driver. It first applies a pending nextMode by running that mode's entry steps,
     * then shows or clears the popup for any error in the current list and passes the list length
     * to the scroll controller. After that it reacts to the native shop state, checks the exit key
     * and finally draws. Because the mode change happens here, a nextMode set in processInput
     * takes effect one update later.
     */
    public final void update() {
        int i;
        if (mode != nextMode) {
            switch (nextMode) {
                case 1:
                    // Entering the buy list.
                    if (mode != 2) {
                        for (i = 0; i < inventoryLists.get(tabIndex).size(); i++) {
                            Item currentItem = inventoryLists.get(tabIndex).get(i);
                            if (currentItem.getWeight() > 0) {
                                currentItem.setWeight(0);
                            }
                        }

                        recalcTotals();
                        buyScroll.resetTouch();
                    }
                    canShowError = true;
                    break;
                case 2:
                    // Holds the tab's own Item objects that have a positive quantity, rebuilt on
                    // every entry.
                    confirmBuyList = new Vector<Item>();
                    for (i = 0; i < inventoryLists.get(tabIndex).size(); i++) {
                        if (inventoryLists.get(tabIndex).get(i).getWeight() <= 0) continue;
                        confirmBuyList.add(inventoryLists.get(tabIndex).get(i));
                    }
                    confirmScroll.resetTouch();
                    confirmYes = false;
                    break;
                case 4:
                    // Entering the sell list.
                    if (mode != 5) {
                        for (i = 0; i < sellList.size(); i++) {
                            Item currentItem = sellList.get(i);
                            if (currentItem.getWeight() > 0) {
                                currentItem.setWeight(0);
                            }
                        }

                        buyScroll.resetTouch();
                        recalcTotals();
                    }
                    canShowError = true;
                    break;
                case 5:
                    confirmSellList = new Vector<Item>();
                    for (i = 0; i < sellList.size(); i++) {
                        if (sellList.get(i).getWeight() <= 0) continue;
                        confirmSellList.add(sellList.get(i));
                    }
                    confirmScroll.resetTouch();
                    confirmYes = false;
                    break;
                case 7:
                    // Coming back from the buyback confirmation keeps the checks; any other entry
                    // recreates the array with every entry unchecked.
                    if (mode != 8) {
                        buybackChecked = new boolean[buybackList.size()];
                        buyScroll.resetTouch();
                    }
                    canShowError = true;
                    break;
                case 8:
                    confirmBuybackList = new Vector<Item>();
                    for (i = 0; i < buybackList.size(); i++) {
                        if (!buybackChecked[i]) continue;
                        confirmBuybackList.add(buybackList.get(i));
                    }
                    confirmScroll.resetTouch();
                    confirmYes = false;
            }
            // Mode 0 and other values without a case need no entry steps, so leaving only changes
            // mode.
            mode = nextMode;
        }
        switch (mode) {
            // The mode is buy items from vendor.
            case 1:
                // An error code is set.
                if (errorCode != 0) {
                    if (messageBox.isFinished()) {
                        errorCode = 0;
                        messageBox.hide();
                    } else if (!messageBox.isOpen()) {
                        // The default text covers error 1 and any other non-zero code apart from
                        // 2.
                        String error = ISFramework.getString("shop_cant_have");
                        if (errorCode == 1) {
                            error = ISFramework.getString("shop_cant_have");
                        } else if (errorCode == 2) {
                            error = ISFramework.getString("shop_not_enough_money");
                        }
                        String[] msg = {"", error, ""};
                        messageBox.showMessage(msg, "OK");
                        messageBox.setType(0);
                    }
                }
                // The scroll controller gets the current list length every frame, so changes to
                // the list are picked up at once.
                buyScroll.updateItemCount(inventoryLists.get(tabIndex).size());
                break;
            case 2:
                confirmScroll.updateItemCount(confirmBuyList.size());
                break;
            case 4:
                // An error code is set.
                if (errorCode != 0) {
                    if (messageBox.isFinished()) {
                        errorCode = 0;
                        messageBox.hide();
                    } else if (!messageBox.isOpen()) {
                        // Only error 3 has a message in the sell list; other codes stay set
                        // without a popup.
                        if (errorCode == 3) {
                            String[] msg = {
                                    "",
                                    ISFramework.getString("shop_cant_sell_spina1"),
                                    ISFramework.getString("shop_cant_sell")};
                            messageBox.showMessage(msg, "OK");
                            messageBox.setType(0);
                        }
                    }
                }
                buyScroll.updateItemCount(sellList.size());
                break;
            case 5:
                confirmScroll.updateItemCount(confirmSellList.size());
                break;
            case 7:
                // An error code is set.
                if (errorCode != 0) {
                    if (messageBox.isFinished()) {
                        errorCode = 0;
                        messageBox.hide();
                    } else if (!messageBox.isOpen()) {
                        String error = ISFramework.getString("shop_cant_have");
                        if (errorCode == 1) {
                            error = ISFramework.getString("shop_cant_have");
                        } else if (errorCode == 2) {
                            error = ISFramework.getString("shop_not_enough_money");
                        }
                        String[] msg = {"", error, ""};
                        messageBox.showMessage(msg, "OK");
                        messageBox.setType(0);
                    }
                }
                buyScroll.updateItemCount(buybackList.size());
                break;
            case 8:
                confirmScroll.updateItemCount(confirmBuybackList.size());
        }
        // State 1 opens a choice popup with the connect and wait texts when no popup is open;
        // state 2 runs the result handling below.
        i = NativeConnection.getShopState();
        if (i == 1 && !messageBox.isOpen()) {
            messageBox.openChoices(new String[]{ISFramework.getString("shop_connnect"),
                    ISFramework.getString("shop_wait_maru")});
            messageBox.setType(1);
        } else if (i == 2) {
            // While an open popup with bit 0 of its flags clear is still running, nothing happens;
            // once it finishes, the shop is reset and the lists are refreshed. Any other case
            // shows the result popup from the else branch.
            if (messageBox.isOpen() && (messageBox.getFlags() & 1) == 0) {
                if (messageBox.isFinished()) {
                    recalcTotals();
                    NativeConnection.shopInit();
                    // The tab switch only happens if the confirmation mode and confirmYes are both
                    // still set at this point; otherwise the current mode and tab colors are kept.
                    if (mode == 5 && confirmYes) {
                        nextMode = 4;
                        buyTabColor = -6515564;
                        sellTabColor = -1;
                        buybackTabColor = -6515564;
                    } else if (mode == 2 && confirmYes) {
                        nextMode = 1;
                        buyTabColor = -1;
                        sellTabColor = -6515564;
                        buybackTabColor = -6515564;
                    } else if (mode == 8 && confirmYes) {
                        nextMode = 7;
                        buyTabColor = -6515564;
                        sellTabColor = -6515564;
                        buybackTabColor = -1;
                    }
                    ItemInventory.getInstance().resetItemCounts();
                    // Owned quantities may have changed, so the sell list is rebuilt from fresh
                    // counts and any selection is dropped.
                    sellList = ItemInventory.getInstance().getItemsByCategory(6, 42);
                    selectedIndex = -1;
                    messageBox.hide();
                }
            } else {
                String[] msg = {"", "", ""};
                // A result of 0 shows the thank-you text. Otherwise the failure text is shown,
                // replaced by the two limit lines when money plus the sell total would exceed the
                // int maximum.
                if (NativeConnection.getShopResult() == 0) {
                    msg[1] = ISFramework.getString("shop_thank");
                } else {
                    msg[1] = ISFramework.getString("shop_cant_sell");
                    if (PlayerAvatar.getInstance().money + moneyTotals[altIndex] > 2147483647L) {
                        msg[1] = ISFramework.getString("shop_cant_sell_spina1");
                        msg[2] = ISFramework.getString("shop_cant_sell_spina2");
                    }
                }
                messageBox.showMessage(msg, "OK");
                messageBox.setType(0);
            }
        }
        messageBox.update();
        // The exit key leaves the shop by requesting mode 0; clearing the trigger makes it act
        // only once.
        if (KeyState.isTriggered()) {
            KeyState.clearTriggered();
            nextMode = 0;
        }
        // Drawing comes last, so the frame reflects every state change made in this call.
        drawScreen();
    }

    /**
     * Chooses which tab vector is the buy list; it needs a valid index into inventoryLists before
     * update runs.
     */
    public final void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    /**
     * Handles all button events.
     *
     * @return true when the message box took the input or the shop is left.
     * */
    public final boolean processInput() {
        // flag is never changed, so both early exits that return it return true.
        boolean flag = true;
        if (messageBox.isOpen()) {
            messageBox.handleInput();
            return flag;
        } else {
            // Any non-zero native shop state blocks list input and returns false without
            // refreshing the totals.
            if (NativeConnection.getShopState() != 0) {
                return false;
            }
        }
        // Handle the main menu parts.
        NativeUImanager.gotoFrame(shopFiles[baseIndex], baseFrame);
        // The count covers entries of partNames, read here as pairs of part name then phase, so j
        // steps by 2 and j + 1 holds "DOWN" or "UP".
        int touchCount = NativeUImanager.updateTouchParts(shopFiles[baseIndex]);
        for (int j = 0; j < touchCount; j += 2) {
            String partName = NativeUImanager.partNames[j];
            // Touched event so down event.
            if (NativeUImanager.partNames[j + 1].equals("DOWN")) {
                // Buy tab.
                if (partName.equals("buy_hit")) {
                    ISFramework.consumeTouch(j);
                    selectedIndex = -1;
                    // Highlight the chosen tab.
                    buyTabColor = -1;
                    // Here the inactive tabs use 1895825407, while open and update use -6515564
                    // for the same purpose.
                    sellTabColor = 1895825407;
                    buybackTabColor = 1895825407;
                    // Set to not show detail when in buy mode.
                    showDetail = false;
                    // Switch to the buy list.
                    nextMode = 1;
                } else if (partName.equals("sell_hit")) {
                    ISFramework.consumeTouch(j);
                    selectedIndex = -1;
                    // Highlight the chosen tab.
                    sellTabColor = -1;
                    buyTabColor = 1895825407;
                    buybackTabColor = 1895825407;
                    // Set to not show detail when in sell mode.
                    showDetail = false;
                    // Switch to the sell list.
                    nextMode = 4;
                } else if (partName.equals("buyback_hit")) {
                    ISFramework.consumeTouch(j);
                    selectedIndex = -1;
                    // Highlight the chosen tab.
                    sellTabColor = 1895825407;
                    buyTabColor = 1895825407;
                    buybackTabColor = -1;
                    // Set to not show detail when in buyback mode.
                    showDetail = false;
                    // Switch to the buyback list.
                    nextMode = 7;
                } else if (partName.equals("enter_hit")) {
                    ISFramework.consumeTouch(j);
                    // Enter only moves to a confirmation when the list's total is non-zero and,
                    // for buying and buyback, covered by the player's money; the nested test
                    // amounts to total != 0 && money >= total.
                    switch (mode) {
                        case 1:
                            if (moneyTotals[baseIndex] == 0 ||
                                PlayerAvatar.getInstance().money >= moneyTotals[baseIndex]) {
                                if (moneyTotals[baseIndex] != 0) {
                                    nextMode = 2;
                                    confirmYes = false;
                                }
                            }
                            break;
                        case 4:
                            // Selling only needs a positive total; the money ceiling is enforced
                            // while quantities are picked.
                            if (moneyTotals[altIndex] > 0) {
                                nextMode = 5;
                                confirmYes = false;
                            }
                            break;
                        case 7:
                            if (moneyTotals[2] == 0 ||
                                PlayerAvatar.getInstance().money >= moneyTotals[2]) {
                                if (moneyTotals[2] != 0) {
                                    nextMode = 8;
                                    confirmYes = false;
                                }
                            }
                            break;
                    }
                } else if (partName.equals("escape_hit")) {
                    ISFramework.consumeTouch(j);
                    // Requests mode 0 and returns true at once, skipping all list handling below.
                    nextMode = 0;
                    return flag;
                }
            } else if (NativeUImanager.partNames[j + 1].equals("UP")) {
                if (partName.equals("shopmain_scroll_scroll_hit")) {
                    int[] k = NativeUImanager.partPositions;
                }
            }
        }

        int selectedScrollIndex;
        // If the shop is in detail mode, return it to normal mode.
        if (showDetail) {
            // Only the close button is checked; list touches are ignored until the detail box is
            // closed.
            NativeUImanager.gotoFrame(shopFiles[altIndex], 2);
            touchCount = NativeUImanager.updateTouchParts(shopFiles[altIndex]);
            for (int j = 0; j < touchCount; j += 2) {
                String partName = NativeUImanager.partNames[j];
                // If finger is touching down.
                if (NativeUImanager.partNames[j + 1].equals("DOWN")) {
                    // Close the detail box.
                    if (partName.equals("close_hit")) {
                        ISFramework.consumeTouch(j);
                        showDetail = false;
                    }
                }
            }
        }
        // Otherwise, if in buy mode.
        else if (mode == 1) {
            // The branches below run only when the scroll controller reports a change, and they
            // use its touch origin and selected row.
            buyScroll.handleTouchEvents(inventoryLists.get(tabIndex).size());
            if (buyScroll.isChanged()) {
                int[] touchOrigin = buyScroll.getTouchOrigin();
                // Row frame 1 must be active so the MIN, MAX, arrow and row hit boxes are read
                // from the row layout.
                NativeUImanager.gotoFrame(shopFiles[altIndex], 1);
                if (isPointInPart(shopFiles[altIndex], "min_hit", touchOrigin[0], touchOrigin[1])) {
                    selectedIndex = buyScroll.getSelectedIndex();
                    // Always leaves the quantity at 0, because 0 is either below the limit or
                    // equal to it; the return value is ignored.
                    setQuantityClamped(inventoryLists.get(tabIndex).get(selectedIndex), 0);
                } else if (isPointInPart(shopFiles[altIndex], "max_hit", touchOrigin[0], touchOrigin[1])) {
                    selectedIndex = buyScroll.getSelectedIndex();
                    // Money left after the current buy total, which already includes this item's
                    // present quantity.
                    long buyingPower = PlayerAvatar.getInstance().money - moneyTotals[baseIndex];
                    Item selectedItem = inventoryLists.get(tabIndex).get(selectedIndex);
                    // Get current stack weight.
                    int weight = selectedItem.getWeight();
                    // Get max stack size
                    int boughtWeight = selectedItem.isEquippable() ? 1 : 99;
                    // First tries the largest amount the inventory takes: 1 for equipment, 99
                    // otherwise. A failure raises the full-inventory error unless the item was
                    // already at that amount.
                    if (setQuantityClamped(inventoryLists.get(tabIndex).get(selectedIndex), boughtWeight) != 0) {
                        if (canShowError && weight != boughtWeight) {
                            errorCode = 1;
                            canShowError = false;
                        }
                    } else {
                        recalcTotals();
                        // If that amount is unaffordable, or the total is 0, the quantity is
                        // recomputed from money instead.
                        if (moneyTotals[baseIndex] == 0
                            || PlayerAvatar.getInstance().money < moneyTotals[baseIndex]) {
                            int price = inventoryLists.get(tabIndex).get(selectedIndex).getBuyPrice();
                            if (price <= buyingPower && buyingPower != 0) {
                                // Extra units the free money buys. Example: with money 1000, other
                                // totals 0, price 30 and quantity 0, buyingPower is 1000, the 99
                                // trial costs 2970, affordable is 33, and the final quantity of 33
                                // costs 990.
                                int affordable = (int) (buyingPower / price);
                                // Clamp maximum purchase weight.
                                if (weight + affordable > 99) {
                                    affordable = 99 - weight;
                                }
                                // Checks the combined amount against inventory room; the added
                                // units are kept only on success.
                                if (setQuantityClamped(inventoryLists.get(tabIndex).get(selectedIndex), affordable + weight) != 0) {
                                    if (canShowError) {
                                        errorCode = 1;
                                        canShowError = false;
                                    }
                                } else {
                                    weight += affordable;
                                }
                            } else {
                                // Not even one more is affordable, so the money error is raised
                                // and the quantity below falls back to its old value.
                                errorCode = 2;
                            }
                            // Writes the final quantity, either old plus affordable or the old
                            // one, replacing the trial amount set above.
                            setQuantityClamped(inventoryLists.get(tabIndex).get(selectedIndex), weight);
                            recalcTotals();
                        }
                    }
                } else if (isPointInPart(shopFiles[altIndex], "down_hit", touchOrigin[0], touchOrigin[1])) {
                    selectedIndex = buyScroll.getSelectedIndex();
                    Item selectedItem = inventoryLists.get(tabIndex).get(selectedIndex);
                    // If the item is greater than the 0 lower limit, decrement.
                    if (selectedItem.getWeight() > 0) {
                        selectedItem.setWeight(selectedItem.getWeight() - 1);
                        recalcTotals();
                    }
                    // if the weight is specifically zero, set it to the max.
                    else if (selectedItem.getWeight() == 0) {
                        // At 0 the down arrow wraps to the largest affordable amount. It takes the
                        // same steps as MAX, starting from 0, and raises no money error when not
                        // even one unit is affordable.
                        long buyingPower = PlayerAvatar.getInstance().money - moneyTotals[baseIndex];
                        int selectedWeight = inventoryLists.get(tabIndex).get(selectedIndex).getWeight();
                        // Try the maximum stack size (99).
                        if (setQuantityClamped(inventoryLists.get(tabIndex).get(selectedIndex), 99) != 0) {
                            if (canShowError) {
                                errorCode = 1;
                                canShowError = false;
                            }
                        } else {
                            recalcTotals();
                            if (moneyTotals[baseIndex] == 0
                                || PlayerAvatar.getInstance().money < moneyTotals[baseIndex]) {
                                int price = inventoryLists.get(tabIndex).get(selectedIndex).getBuyPrice();
                                if (price <= buyingPower && buyingPower != 0) {
                                    int variableItemCount = (int) (buyingPower / price);
                                    if (selectedWeight + variableItemCount > 99) {
                                        variableItemCount = 99 - selectedWeight;
                                    }
                                    // selectedWeight is 0 here, so the request equals the amount
                                    // to buy.
                                    if (setQuantityClamped(inventoryLists.get(tabIndex).get(selectedIndex), variableItemCount) != 0) {
                                        if (canShowError) {
                                            errorCode = 1;
                                            canShowError = false;
                                        }
                                    } else {
                                        selectedWeight += variableItemCount;
                                    }
                                }
                                // Falls back to selectedWeight (0 or the affordable count),
                                // replacing the 99 trial.
                                setQuantityClamped(inventoryLists.get(tabIndex).get(selectedIndex), selectedWeight);
                                recalcTotals();
                            }
                        }
                    }
                } else if (isPointInPart(shopFiles[altIndex], "up_hit", touchOrigin[0], touchOrigin[1])) {
                    selectedIndex = buyScroll.getSelectedIndex();
                    Item selectedItem2 = inventoryLists.get(tabIndex).get(selectedIndex);
                    // Non-equippable items stack up to 99.
                    if (!selectedItem2.isEquippable()) {
                        if (selectedItem2.getWeight() < 99) {
                            // Tries one more unit. If the inventory is full, the first time only
                            // shows the error; on later presses the quantity wraps to 0.
                            if (increaseQuantity(selectedItem2, 1) != 0) {
                                if (canShowError) {
                                    errorCode = 1;
                                    canShowError = false;
                                } else {
                                    setQuantityClamped(inventoryLists.get(tabIndex).get(selectedIndex), baseIndex);
                                }
                            } else {
                                recalcTotals();
                                // A zero total after the increase is treated like an unaffordable
                                // one and resets the quantity to 0; the money error appears only
                                // when even the first unit fails.
                                if (moneyTotals[baseIndex] == 0
                                    || PlayerAvatar.getInstance().money < moneyTotals[baseIndex]) {
                                    // Not enough money for a single one.
                                    if (selectedItem2.getWeight() == 1) {
                                        errorCode = 2;
                                    }
                                    setQuantityClamped(inventoryLists.get(tabIndex).get(selectedIndex), baseIndex);
                                }
                            }
                        } else {
                            // At 99 the up arrow wraps to 0.
                            setQuantityClamped(inventoryLists.get(tabIndex).get(selectedIndex), baseIndex);
                        }
                    }
                    // Equippable item not chosen yet.
                    else if (selectedItem2.getWeight() <= 0) {
                        // Equipment goes from 0 to 1 with the same inventory and money checks.
                        if (increaseQuantity(selectedItem2, 1) != 0) {
                            if (canShowError) {
                                errorCode = 1;
                                canShowError = false;
                            } else {
                                setQuantityClamped(inventoryLists.get(tabIndex).get(selectedIndex), baseIndex);
                            }
                        } else {
                            recalcTotals();
                            if (moneyTotals[baseIndex] == 0
                                || PlayerAvatar.getInstance().money < moneyTotals[baseIndex]) {
                                setQuantityClamped(inventoryLists.get(tabIndex).get(selectedIndex), baseIndex);
                                errorCode = 2;
                            }
                        }
                    } else {
                        // Equipment already chosen wraps back to 0, so its quantity toggles
                        // between 0 and 1.
                        setQuantityClamped(inventoryLists.get(tabIndex).get(selectedIndex), baseIndex);
                    }
                } else if (isPointInPart(shopFiles[altIndex], "shopitem_hit", touchOrigin[0], touchOrigin[1])) {
                    // Tapping the selected row again opens the detail dialog.
                    if (selectedIndex == buyScroll.getSelectedIndex()) {
                        detailItem = inventoryLists.get(tabIndex).get(selectedIndex);
                        showDetail = true;
                    } else {
                        selectedIndex = buyScroll.getSelectedIndex();
                    }
                } else {
                    // Get new index, effectively clearing the touched status of currently selected item.
                    selectedIndex = buyScroll.getSelectedIndex();
                }
            }
        }
        // Sell mode.
        else if (mode == 4) {
            // Sell rows use the same scroll controller and hit part names as buy rows.
            buyScroll.handleTouchEvents(sellList.size());
            if (buyScroll.isChanged()) {
                int[] touchOrigin = buyScroll.getTouchOrigin();
                // If the min region is touched.
                if (isPointInPart(shopFiles[altIndex], "min_hit", touchOrigin[0], touchOrigin[1])) {
                    selectedIndex = buyScroll.getSelectedIndex();
                    Item shipItem = sellList.get(selectedIndex);
                    // Null entries are skipped.
                    if (shipItem != null) {
                        // Reset the quantity.
                        shipItem.setWeight(0);
                    }
                }
                // When the max region is touched.
                else if (isPointInPart(shopFiles[altIndex], "max_hit", touchOrigin[0], touchOrigin[1])) {
                    selectedIndex = buyScroll.getSelectedIndex();
                    Item shipItem = sellList.get(selectedIndex);
                    if (shipItem != null) {
                        // Get the quantity chosen so far.
                        int initialQuantity = shipItem.getWeight();
                        // Handle the sale of everything.
                        shipItem.setWeight(shipItem.getCount());
                        // The totals are rebuilt with every owned unit chosen before the money
                        // ceiling is checked.
                        recalcTotals();
                        // If the result of all of the logged sales would put the total money over the max, then
                        // we need to clamp the amount of everything sold so the spina sum is valid.
                        if (PlayerAvatar.getInstance().money + moneyTotals[altIndex]
                            > 2147483647L) {
                            // Trims units until money plus the sell total stays at or below the
                            // int maximum. Each whole multiple of the price in the excess drops
                            // one unit, and a remainder drops one more. Example: with money
                            // 2147483000, price 100, count 10 and no other sales, the excess is
                            // 353, so 3 + 1 units are cut, 6 are kept, and the sum becomes
                            // 2147483600.
                            long excess = PlayerAvatar.getInstance().money + moneyTotals[altIndex] - 2147483647L;
                            int cutCount = (int) (excess / shipItem.getPrice());
                            int newWeight = shipItem.getCount() - cutCount;
                            newWeight += excess % shipItem.getPrice() != 0 ? -1 : 0;
                            if (newWeight < 0) {
                                newWeight = 0;
                            }
                            // Error 3 is raised when the ceiling leaves the quantity unchanged,
                            // either the first time or whenever nothing was chosen before.
                            if (newWeight == initialQuantity && (canShowError || initialQuantity == 0)) {
                                errorCode = 3;
                                canShowError = false;
                            }
                            shipItem.setWeight(newWeight);
                            recalcTotals();
                        }
                    }
                }
                // If the mode is in sale mode, and the down hit is active.
                else if (isPointInPart(shopFiles[altIndex], "down_hit", touchOrigin[0], touchOrigin[1])) {
                    // Get the selectedIndex of what's scrolled down.
                    selectedIndex = buyScroll.getSelectedIndex();
                    // Get the current item at the index.
                    Item shipItem = sellList.get(selectedIndex);
                    // If the number of a particular stackable item is greater than 0, decrement.
                    if (shipItem.getWeight() > 0) {
                        shipItem.setWeight(shipItem.getWeight() - 1);
                        recalcTotals();
                    } else {
                        // Wrap around to the maximum number to sell.
                        if (shipItem != null) {
                            // Sell everything in the slot.
                            shipItem.setWeight(shipItem.getCount());
                            // The same ceiling clamp as MAX, but without raising an error.
                            recalcTotals();
                            // If current spina plus selling everything will exceed the maximum amount of spina,
                            // set the current sale to an amount such that selling will not exceed it.
                            if (PlayerAvatar.getInstance().money + moneyTotals[altIndex]
                                > 2147483647L) {
                                long currentMoney = PlayerAvatar.getInstance().money;
                                // How much the sale exceeds the limit.
                                long excess = moneyTotals[altIndex] + currentMoney - 2147483647L;
                                int cutCount = (int) (excess / shipItem.getPrice());
                                int newWeight = shipItem.getCount() - cutCount;
                                newWeight += excess % shipItem.getPrice() != 0 ? -1 : 0;
                                if (newWeight < 0) {
                                    newWeight = 0;
                                }
                                shipItem.setWeight(newWeight);
                                recalcTotals();
                            }
                        }
                    }
                }
                // If the mode is in sale mode, and the up hit is active.
                else if (isPointInPart(shopFiles[altIndex], "up_hit", touchOrigin[0], touchOrigin[1])) {
                    selectedIndex = buyScroll.getSelectedIndex();
                    // Get the current item at the index.
                    Item shipItem = sellList.get(selectedIndex);
                    // If the chosen quantity is less than the owned count.
                    if (shipItem.getWeight() < shipItem.getCount()) {
                        // Get the quantity chosen so far.
                        int quantity = shipItem.getWeight();
                        shipItem.setWeight(shipItem.getWeight() + 1);
                        // Update the totals.
                        recalcTotals();
                        // If current spina plus the sale will exceed the maximum amount of spina,
                        long currentMoney = PlayerAvatar.getInstance().money;
                        // Adding one unit crossed the int ceiling. The first time, or when nothing
                        // was chosen, error 3 is raised and the old quantity restored; otherwise
                        // the quantity wraps to 0.
                        if (moneyTotals[altIndex] + currentMoney
                            > 2147483647L) {
                            // Show the error once, or when nothing was chosen before.
                            if (canShowError || quantity == 0) {
                                errorCode = 3;
                                canShowError = false;
                                shipItem.setWeight(quantity);
                            } else {
                                // Reset the quantity.
                                shipItem.setWeight(0);
                            }
                            recalcTotals();
                        }
                    }
                    // Maximum reached, wrap around.
                    else {
                        if (shipItem != null) {
                            // Reset the quantity.
                            shipItem.setWeight(0);
                        }
                    }
                }
                // Touch on the row itself.
                else if (isPointInPart(shopFiles[altIndex], "shopitem_hit", touchOrigin[0], touchOrigin[1])) {
                    // Tapping the selected row again opens the detail dialog.
                    if (selectedIndex == buyScroll.getSelectedIndex()) {
                        detailItem = sellList.get(selectedIndex);
                        showDetail = true;
                    } else {
                        selectedIndex = buyScroll.getSelectedIndex();
                        // nextMode already equals mode here, so update runs no entry steps.
                        nextMode = 4;
                    }
                } else {
                    selectedIndex = buyScroll.getSelectedIndex();
                }
            }
        } else if (mode == 7) {
            buyScroll.handleTouchEvents(buybackList.size());
            if (buyScroll.isChanged()) {
                int[] touchOrigin = buyScroll.getTouchOrigin();
                // Frame 5 holds the buyback rows with their check box and row hit part.
                NativeUImanager.gotoFrame(shopFiles[altIndex], 5);
                // Check if any checkboxes were clicked.
                if (isPointInPart(shopFiles[altIndex], "buyback_check_hit", touchOrigin[0], touchOrigin[1])) {
                    // The tap toggles that entry's check; recalcTotals at the end of this method
                    // updates the buyback total.
                    selectedIndex = buyScroll.getSelectedIndex();
                    if (buybackChecked[selectedIndex]) {
                        buybackChecked[selectedIndex] = false;
                    } else {
                        buybackChecked[selectedIndex] = true;
                    }
                } else if (isPointInPart(shopFiles[altIndex], "buyback_hit", touchOrigin[0], touchOrigin[1])) {
                    if (selectedIndex == buyScroll.getSelectedIndex()) {
                        detailItem = buybackList.get(selectedIndex);
                        showDetail = true;
                    } else {
                        selectedIndex = buyScroll.getSelectedIndex();
                        nextMode = 7;
                    }
                } else {
                    selectedIndex = buyScroll.getSelectedIndex();
                }
            }
        }
        // Sell confirmation.
        else if (mode == 5) {
            // Confirmation dialog frame; its scroll only moves the list, and Yes and No are read
            // from the touched parts.
            NativeUImanager.gotoFrame(shopFiles[altIndex], 3);
            confirmScroll.handleTouchEvents(confirmSellList.size());
            touchCount = NativeUImanager.updateTouchParts(shopFiles[altIndex]);
            for (int j = 0; j < touchCount; j += 2) {
                String partName = NativeUImanager.partNames[j];
                // If finger is touching down.
                if (NativeUImanager.partNames[j + 1].equals("DOWN")) {
                    if (partName.equals("confirm_no_hit")) {
                        ISFramework.consumeTouch(j);
                        // If they already said yes, then say no.
                        if (confirmYes) {
                            confirmYes = false;
                        }
                        // Return to the sell list.
                        else {
                            nextMode = 4;
                        }
                    } else if (partName.equals("confirm_yes_hit")) {
                        ISFramework.consumeTouch(j);
                        if (confirmYes) {
                            // Add the sold items to the buyback list and send the sale.
                            nextMode = 4;
                            confirmYes = false;
                            for (selectedScrollIndex = 0; selectedScrollIndex < sellList.size(); selectedScrollIndex++) {
                                Item shipItem = sellList.get(selectedScrollIndex);
                                if (shipItem.getWeight() > 0) {
                                    // Keep a copy for the buyback tab.
                                    buybackList.add(shipItem.copy());
                                    NativeConnection.addSellItem(shipItem.getSeed(), shipItem.getWeight());
                                    shipItem.setWeight(baseIndex);
                                }
                            }
                            // The long total is narrowed to int; the sell clamps keep money plus
                            // this total at or below the int maximum.
                            NativeConnection.setSellMoney((int) moneyTotals[altIndex]);
                            NativeConnection.shopSell();
                            // Resized for the new buyback entries, which also clears all checks.
                            buybackChecked = new boolean[buybackList.size()];
                        } else {
                            confirmYes = true;
                        }
                    }
                }
            }
        } else if (mode == 2) {
            NativeUImanager.gotoFrame(shopFiles[altIndex], 3);
            confirmScroll.handleTouchEvents(confirmBuyList.size());
            touchCount = NativeUImanager.updateTouchParts(shopFiles[altIndex]);
            for (int j = 0; j < touchCount; j += 2) {
                String partName = NativeUImanager.partNames[j];
                // If finger is touching down.
                if (NativeUImanager.partNames[j + 1].equals("DOWN")) {
                    if (partName.equals("confirm_no_hit")) {
                        ISFramework.consumeTouch(j);
                        // If they already said yes, then say no.
                        if (confirmYes) {
                            confirmYes = false;
                        }
                        // Return to the buy list.
                        else {
                            nextMode = 1;
                        }
                    } else if (partName.equals("confirm_yes_hit")) {
                        ISFramework.consumeTouch(j);
                        if (confirmYes) {
                            nextMode = 1;
                            confirmYes = false;
                            // confirmBuyList shares its Item objects with the tab, so clearing
                            // each quantity here also clears the buy list. Items are sent by item
                            // id, while sales send a seed.
                            for (selectedScrollIndex = 0; selectedScrollIndex < confirmBuyList.size(); selectedScrollIndex++) {
                                Item shipItem = confirmBuyList.get(selectedScrollIndex);
                                if (shipItem.getWeight() > 0) {
                                    NativeConnection.addBuyItem(shipItem.getItemId(),
                                            shipItem.getWeight());
                                    shipItem.setWeight(baseIndex);
                                }
                            }
                            // The buy total is narrowed to int for the native call.
                            NativeConnection.setBuyMoney((int) moneyTotals[baseIndex]);
                            NativeConnection.shopBuy();
                        } else {
                            confirmYes = true;
                        }
                    }
                }
            }
        } else if (mode == 8) {
            NativeUImanager.gotoFrame(shopFiles[altIndex], 3);
            confirmScroll.handleTouchEvents(confirmBuybackList.size());
            touchCount = NativeUImanager.updateTouchParts(shopFiles[altIndex]);
            for (int j = 0; j < touchCount; j += 2) {
                String partName = NativeUImanager.partNames[j];
                if (NativeUImanager.partNames[j + 1].equals("DOWN")) {
                    if (partName.equals("confirm_no_hit")) {
                        ISFramework.consumeTouch(j);
                        if (confirmYes) {
                            confirmYes = false;
                        } else {
                            nextMode = 7;
                        }
                    } else if (partName.equals("confirm_yes_hit")) {
                        ISFramework.consumeTouch(j);
                        if (confirmYes) {
                            nextMode = 7;
                            confirmYes = false;
                            for (selectedScrollIndex = 0;
                                 selectedScrollIndex < confirmBuybackList.size();
                                 selectedScrollIndex++) {
                                Item listItem = confirmBuybackList.get(selectedScrollIndex);
                                // Every confirmation entry is sent, since the list holds only
                                // checked ones. Clearing each quantity marks the shared object in
                                // buybackList for removal below.
                                NativeConnection.addBuyItem(listItem.getItemId(), listItem.getWeight());
                                listItem.setWeight(0);
                            }
                            NativeConnection.setBuyMoney((int) moneyTotals[2]);
                            NativeConnection.shopBuy();

                            for (selectedScrollIndex = 0;
                                 selectedScrollIndex < buybackList.size();
                                 selectedScrollIndex++) {
                                Item listItem = buybackList.get(selectedScrollIndex);
                                if (listItem.getWeight() == 0) {
                                    // Stepping the index back after a removal keeps the next entry
                                    // from being skipped. Every zero-quantity entry is removed,
                                    // not only the ones just bought.
                                    buybackList.remove(selectedScrollIndex);
                                    --selectedScrollIndex;
                                }
                            }
                            // A new check array matches the shortened list, with all entries
                            // unchecked.
                            buybackChecked = new boolean[buybackList.size()];
                        } else {
                            confirmYes = true;
                        }
                    }
                }
            }
        }

        // Totals are refreshed after every input pass, including passes where nothing changed.
        recalcTotals();
        // Returns false whenever the shop stays open.
        return false;
    }


    /**
     * Restores the chat log frame, resets inventory counts, clears the chosen quantities on the
     * current tab and unloads the main layout.
     */
    public final void close() {
        ChatLogView.getInstance().setFrame(4);
        ItemInventory.getInstance().resetItemCounts();
        // The checks let close run even when setTabCount was never called or tabIndex is past the
        // tab count.
        if (inventoryLists != null && inventoryLists.size() > tabIndex) {
            Vector list = inventoryLists.get(tabIndex);
            for (int i = 0; i < list.size(); i++) {
                Item item = (Item) list.get(i);
                item.setWeight(baseIndex);
            }
        }
        NativeUImanager.deleteSsaFile(shopFiles[baseIndex]);
        for (int i = 5; i < partsFiles.length; i++) {
        }
    }

    /**
     * Reports 0 after the escape button or the exit key, once update has applied the change; other
     * values are the ones listed for the mode field.
     */
    public final int getMode() {
        return mode;
    }
}
