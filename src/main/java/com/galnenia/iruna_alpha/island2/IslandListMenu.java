/*
 * Shows the player's temporary island items as a scrolling list of five rows and lets the player
 * pick one to place as an island. load() reads every part coordinate from the SSA layout and must
 * run before draw(), update() or handleInput(), which all index the arrays it builds.
 * handleInput() turns touches into a row selection, scroll movement or a yes/no MessageDialog.
 * update() acts on that dialog's answer by asking IslandManager to add the island, then polls
 * NativeConnection until the request succeeds, fails or times out. The methods share
 * selectedIndex, scrollOffset, dialogState and phase, and update() reloads itemList from
 * ItemInventory every frame.
 */
package com.galnenia.iruna_alpha.island2;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Menu.MessageDialog;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.island.IslandManager;
import com.galnenia.iruna_alpha.island.IslandStore;
import com.galnenia.iruna_alpha.island.ItemInfo;
import com.galnenia.iruna_alpha.island.ItemInventory;
import com.galnenia.iruna_alpha.island.PlacementStore;

import java.util.Vector;

public final class IslandListMenu
{
    /**
     * Rows visible at once; draw() and the touch names item1_hit to item5_hit both depend on this
     * value.
     */
    private static final int LIST_DISPLAY_COUNT = 5;

    private static final String PARTS_FILE = "/ui/island/island_list_menu.dat";

    /**
     * Frame made current before the row and detail text positions are read in load().
     */
    private static final int FRAME_CENTERED = 1;

    /**
     * Indices into the part position tables: row i keeps its name at i*2 and its quantity at
     * i*2+1, so row 3 reads entries 6 and 7.
     */
    private static final int PARTS_ITEM_NAME_0 = 0;
    private static final int PARTS_ITEM_QTY_0 = 1;
    private static final int PARTS_ITEM_NAME_1 = 2;
    private static final int PARTS_ITEM_QTY_1 = 3;
    private static final int PARTS_ITEM_NAME_2 = 4;
    private static final int PARTS_ITEM_QTY_2 = 5;
    private static final int PARTS_ITEM_NAME_3 = 6;
    private static final int PARTS_ITEM_QTY_3 = 7;
    private static final int PARTS_ITEM_NAME_4 = 8;
    private static final int PARTS_ITEM_QTY_4 = 9;
    private static final int PARTS_DESCRIPTION = 10;
    private static final int PARTS_USE_TEXT = 11;
    private static final int PARTS_ORDER_TEXT = 12;
    private static final int PARTS_DISCARD_TEXT = 13;
    private static final int PARTS_ITEM_NUM = 14;
    private static final int PARTS_SLASH = 15;
    private static final int PARTS_MAX_COUNT = 16;
    /**
     * Center marker indices, each read while a different frame from 0 to 5 is current.
     */
    private static final int PARTS_RECOVERY_CENTER = 17;
    private static final int PARTS_CONSUME_CENTER = 18;
    private static final int PARTS_COLLECTION_CENTER = 19;
    private static final int PARTS_EQUIPMENT_CENTER = 20;
    private static final int PARTS_ORE_CENTER = 21;
    private static final int PARTS_CHARGE_CENTER = 22;

    /**
     * Bitmap sheets for the layout: the first is loaded with the SSA file, the other two are
     * appended to it.
     */
    private static final String[] partFiles =
    {
            "/ui/parts01.dat", "/ui/parts_icon01.dat", "/ui/parts02.dat"
    };

    private static final String[] centerNames = { "sw_recovery_center",
            "sw_consume_center", "sw_collect_center", "sw_equip_center",
            "sw_ore_center", "sw_charge_center" };

    /**
     * Only the x and y of each part, indexed by the PARTS_ constants; width and height are not
     * kept.
     */
    private int[][] itemPositions;
    /**
     * Centers of the use, order, discard and lock buttons in that order; draw() only uses the
     * first.
     */
    private int[][] buttonPositions;
    /**
     * Height of the use button's center part, used both as font size and as spacing between detail
     * lines.
     */
    private int rowHeight;

    private int[] titlePosition;
    private Vector<ItemInfo> itemList;

    /**
     * List size seen at the last update(); when it differs, the scroll bar is laid out again.
     */
    int lastSize;
    /**
     * Absolute index into itemList of the highlighted row, or -1 when none is selected.
     */
    int selectedIndex;
    /**
     * Serial of the item confirmed in the dialog, passed to addIsland and later to setIslandAt.
     */
    int selectedId;
    /**
     * Island id current before the add request, handed to exchangeItem once the request succeeds.
     */
    int savedValue;

    /**
     * Vertical distance between two adjacent rows; a drag must cover this much to scroll by one
     * row.
     */
    private int scrollStep = 0;
    /**
     * Index into itemList of the item in the top visible row.
     */
    int scrollOffset = 0;
    /**
     * Scroll bar offset pushed to iw_scroll_ber while scrollDirty is set, computed as 140 *
     * scrollOffset / size.
     */
    int scrollY = 84;
    boolean scrollDirty = false;
    /**
     * Touch y at the last whole-row scroll step, so partial drags carry over between MOVE events.
     */
    private int lastScrollY;

    /**
     * 0 while browsing, 1 while the placement confirmation waits for an answer.
     */
    private int dialogState;
    /**
     * Time left to wait for the server, lowered by the frame delta while the native state reads 1.
     */
    private int timeout;
    /**
     * 1 while the add request waits on NativeConnection; list input is ignored meanwhile.
     */
    private int phase;
    private MessageDialog dialog;

    /**
     * Reads all layout coordinates and resets list, scroll and dialog state; the frame switches
     * below decide which variant of each part is read, so their order matters.
     */
    public final void load()
    {
        itemPositions = new int[23][2];

        buttonPositions = new int[4][2];

        NativeUImanager.loadSsaFileB(AppConstants.externalDataDir,
                IslandListMenu.PARTS_FILE, IslandListMenu.partFiles[0], 1.0f);
        NativeUImanager.AddBmpFile(AppConstants.externalDataDir,
                IslandListMenu.PARTS_FILE, IslandListMenu.partFiles[1]);
        NativeUImanager.AddBmpFile(AppConstants.externalDataDir,
                IslandListMenu.PARTS_FILE, IslandListMenu.partFiles[2]);

        NativeUImanager.gotoFrame(IslandListMenu.PARTS_FILE,
                IslandListMenu.FRAME_CENTERED);
        int[][] partsPosition = new int[23][4];
        partsPosition[IslandListMenu.PARTS_ITEM_NAME_0] = NativeUImanager
                .getPartsPosition(IslandListMenu.PARTS_FILE, "item1_name_str");
        partsPosition[IslandListMenu.PARTS_ITEM_QTY_0] = NativeUImanager
                .getPartsPosition(IslandListMenu.PARTS_FILE, "item1_qty_str");
        partsPosition[IslandListMenu.PARTS_ITEM_NAME_1] = NativeUImanager
                .getPartsPosition(IslandListMenu.PARTS_FILE, "item2_name_str");
        partsPosition[IslandListMenu.PARTS_ITEM_QTY_1] = NativeUImanager
                .getPartsPosition(IslandListMenu.PARTS_FILE, "item2_qty_str");
        partsPosition[IslandListMenu.PARTS_ITEM_NAME_2] = NativeUImanager
                .getPartsPosition(IslandListMenu.PARTS_FILE, "item3_name_str");
        partsPosition[IslandListMenu.PARTS_ITEM_QTY_2] = NativeUImanager
                .getPartsPosition(IslandListMenu.PARTS_FILE, "item3_qty_str");
        partsPosition[IslandListMenu.PARTS_ITEM_NAME_3] = NativeUImanager
                .getPartsPosition(IslandListMenu.PARTS_FILE, "item4_name_str");
        partsPosition[IslandListMenu.PARTS_ITEM_QTY_3] = NativeUImanager
                .getPartsPosition(IslandListMenu.PARTS_FILE, "item4_qty_str");
        partsPosition[IslandListMenu.PARTS_ITEM_NAME_4] = NativeUImanager
                .getPartsPosition(IslandListMenu.PARTS_FILE, "item5_name_str");
        partsPosition[IslandListMenu.PARTS_ITEM_QTY_4] = NativeUImanager
                .getPartsPosition(IslandListMenu.PARTS_FILE, "item5_qty_str");

        partsPosition[IslandListMenu.PARTS_DESCRIPTION] = NativeUImanager
                .getPartsPosition(IslandListMenu.PARTS_FILE, "iw_desc_str");
        partsPosition[IslandListMenu.PARTS_USE_TEXT] = NativeUImanager
                .getPartsPosition(IslandListMenu.PARTS_FILE, "iw_use_str");
        partsPosition[IslandListMenu.PARTS_ORDER_TEXT] = NativeUImanager
                .getPartsPosition(IslandListMenu.PARTS_FILE, "iw_oder_str");
        partsPosition[IslandListMenu.PARTS_DISCARD_TEXT] = NativeUImanager
                .getPartsPosition(IslandListMenu.PARTS_FILE, "iw_discard_str");
        partsPosition[IslandListMenu.PARTS_ITEM_NUM] = NativeUImanager
                .getPartsPosition(IslandListMenu.PARTS_FILE, "iw_item_num");
        partsPosition[IslandListMenu.PARTS_SLASH] = NativeUImanager
                .getPartsPosition(IslandListMenu.PARTS_FILE, "iw_item_slash");
        partsPosition[IslandListMenu.PARTS_MAX_COUNT] = NativeUImanager
                .getPartsPosition(IslandListMenu.PARTS_FILE, "iw_item_max");

        // Each center marker is read after switching to its own frame, so frames 0 to 5 are
        // visited in turn; the title position below is therefore read from frame 5.
        NativeUImanager.gotoFrame(IslandListMenu.PARTS_FILE, 0);
        partsPosition[IslandListMenu.PARTS_RECOVERY_CENTER] = NativeUImanager
                .getPartsPosition(IslandListMenu.PARTS_FILE,
                        IslandListMenu.centerNames[0]);
        NativeUImanager.gotoFrame(IslandListMenu.PARTS_FILE, 1);
        partsPosition[IslandListMenu.PARTS_CONSUME_CENTER] = NativeUImanager
                .getPartsPosition(IslandListMenu.PARTS_FILE,
                        IslandListMenu.centerNames[1]);
        NativeUImanager.gotoFrame(IslandListMenu.PARTS_FILE, 2);
        partsPosition[IslandListMenu.PARTS_COLLECTION_CENTER] = NativeUImanager
                .getPartsPosition(IslandListMenu.PARTS_FILE,
                        IslandListMenu.centerNames[2]);
        NativeUImanager.gotoFrame(IslandListMenu.PARTS_FILE, 3);
        partsPosition[IslandListMenu.PARTS_EQUIPMENT_CENTER] = NativeUImanager
                .getPartsPosition(IslandListMenu.PARTS_FILE,
                        IslandListMenu.centerNames[3]);
        NativeUImanager.gotoFrame(IslandListMenu.PARTS_FILE, 4);
        partsPosition[IslandListMenu.PARTS_ORE_CENTER] = NativeUImanager
                .getPartsPosition(IslandListMenu.PARTS_FILE,
                        IslandListMenu.centerNames[4]);
        NativeUImanager.gotoFrame(IslandListMenu.PARTS_FILE, 5);
        partsPosition[IslandListMenu.PARTS_CHARGE_CENTER] = NativeUImanager
                .getPartsPosition(IslandListMenu.PARTS_FILE,
                        IslandListMenu.centerNames[5]);

        // Copy only x and y of every part; the width and height in partsPosition are dropped.
        for (int i = 0; i < itemPositions.length; i++)
        {
            itemPositions[i][0] = partsPosition[i][0];
            itemPositions[i][1] = partsPosition[i][1];
        }

        titlePosition = new int[4];

        // タイトルの表示位置
        titlePosition = NativeUImanager.getPartsPosition(
                IslandListMenu.PARTS_FILE, "title_str");

        // Button centers and the row height come from frame 1.
        NativeUImanager.gotoFrame(IslandListMenu.PARTS_FILE, 1);
        partsPosition[0] = NativeUImanager.getPartsPosition(
                IslandListMenu.PARTS_FILE, "iw_use_center");
        partsPosition[1] = NativeUImanager.getPartsPosition(
                IslandListMenu.PARTS_FILE, "iw_oder_center");
        partsPosition[2] = NativeUImanager.getPartsPosition(
                IslandListMenu.PARTS_FILE, "iw_discard_center");
        partsPosition[3] = NativeUImanager.getPartsPosition(
                IslandListMenu.PARTS_FILE, "iw_lock_center");

        for (int i = 0; i < buttonPositions.length; i++)
        {
            buttonPositions[i][0] = partsPosition[i][0];
            buttonPositions[i][1] = partsPosition[i][1];
        }

        // The y distance between the first two row hit areas sets the drag step, e.g. hits at y
        // 200 and 240 give a step of 40.
        int[] item1HitPos = NativeUImanager.getPartsPosition(
                IslandListMenu.PARTS_FILE, "item1_hit");
        int[] item2HitPos = NativeUImanager.getPartsPosition(
                IslandListMenu.PARTS_FILE, "item2_hit");
        scrollStep = Math.abs(item2HitPos[1] - item1HitPos[1]);

        // partsPosition[0] now holds iw_use_center, so the row height is that part's bottom minus
        // its top.
        rowHeight = partsPosition[0][3] - partsPosition[0][1];

        // Same source update() reloads each frame.
        itemList = ItemInventory.getInstance().getTemporaryItems();
        selectedIndex = -1;
        lastSize = 0;
        scrollOffset = 0;
        dialogState = 0;
        dialog = new MessageDialog();
        dialog.reset();
        MessageDialog.init();

        // スクロール
        NativeUImanager.changeScale(IslandListMenu.PARTS_FILE,
                "iw_scroll_top", 1.0f, 0.0f);
        // The three scroll bar parts start with zero vertical scale and the bar at the origin,
        // hiding it until update() finds more than five items.
        NativeUImanager.changeScale(IslandListMenu.PARTS_FILE,
                "iw_scroll_ber", 1.0f, 0.0f);
        NativeUImanager.changeScale(IslandListMenu.PARTS_FILE,
                "iw_scroll_end", 1.0f, 0.0f);
        NativeUImanager
                .changePosition(IslandListMenu.PARTS_FILE, "iw_scroll_ber", 0,
                        0);

        // With lastSize 0, the first update() lays out the scroll bar for any non-empty list.
        lastSize = 0;
        scrollY = 0;
        timeout = 0;
        // Leaves the layout on frame 1, the frame draw() shows.
        NativeUImanager.gotoFrame(IslandListMenu.PARTS_FILE, 1);
        phase = 0;
    }

    /**
     * Draws the layout, title, visible rows, the selected item's detail text and the put button,
     * then the dialog last so it sits on top of the list.
     */
    public final void draw()
    {
        NativeUImanager.drawSsaOne(IslandListMenu.PARTS_FILE);

        GlGraphics.setFontSize(rowHeight);
        GlGraphics.setDrawColor(-1);

        // タイトル テキスト
        GlGraphics.drawTextCentered(
                ISFramework.getLocalizedText("island_please_select_put_island"),
                titlePosition[0], titlePosition[1]);

        // Stops at five rows or at the end of the list, whichever comes first; a list of 3 items
        // draws 3 rows.
        for (int i = 0; (scrollOffset + i) < itemList.size()
                && i < IslandListMenu.LIST_DISPLAY_COUNT; i++)
        {
            ItemInfo def = itemList.get(scrollOffset + i);

            // Row color depends on the item's second flag; colors are packed ARGB ints, -1 being
            // opaque white.
            if (def.hasFlagTwo())
            {
                GlGraphics.setDrawColor(-3644316);
            }
            else
            {
                GlGraphics.setDrawColor(-6515564);
            }

            // 選択された場合詳細を表示
            if (selectedIndex == scrollOffset + i)
            {
                int[] displayDataPos = NativeUImanager.getPartsPosition(
                        IslandListMenu.PARTS_FILE, "iw_desc_str");
                String[] text = itemList.get(scrollOffset + i)
                        .getNameLines();
                int textIndex = 0;
                GlGraphics.setDrawColor(-1);
                for (int lineIndex = 0; lineIndex < text.length; lineIndex++)
                {
                    int x = (textIndex % 2 == 0) ? displayDataPos[0]
                            : (int) (displayDataPos[2] - GlGraphics
                                    .measureText(text[lineIndex]));
                    int y = displayDataPos[1] + ((textIndex / 2) * rowHeight);
                    GlGraphics.drawText(text[lineIndex], x, y);
                    textIndex++;
                }

                // 選択された色に変更
                if (def.hasFlagTwo())
                {
                    GlGraphics.setDrawColor(-39786);
                }
                else
                {
                    GlGraphics.setDrawColor(-1);
                }
            }

            // アイテム名前を描画
            GlGraphics.drawText(def.getDisplayName(),
                    itemPositions[i * 2][0], itemPositions[i * 2][1]);

            // アイテム所持数を描画
            GlGraphics.drawText(String.format("%1$5d", def.getCount()),
                    itemPositions[(i * 2) + 1][0], itemPositions[(i * 2) + 1][1]);
        }

        // The put button is white only when a row is selected and its item is not hidden;
        // otherwise it is grey.
        if (selectedIndex != -1)
        {
            if (!itemList.get(selectedIndex).isHidden())
            {
                GlGraphics.setDrawColor(-1);
            }
            else
            {
                GlGraphics.setDrawColor(-8947849);
            }
        }
        else
        {
            GlGraphics.setDrawColor(-8947849);
        }

        GlGraphics.drawTextCentered(ISFramework.getLocalizedText("island_list_put"),
                buttonPositions[0][0], buttonPositions[0][1]);

        if (selectedIndex != -1)
        {
            GlGraphics.setDrawColor(-1);

            if (selectedIndex < itemList.size())
            {
                itemList.get(selectedIndex);
            }
        }
        else
        {
            GlGraphics.setDrawColor(-8947849);
        }

        GlGraphics.setDrawColor(-1);

        dialog.draw();
    }

    /**
     * Advances the dialog, drives the placement request, keeps the scroll bar in step with the
     * list size and reloads the list. Returns 1 only on the frame the request is confirmed,
     * otherwise 0.
     */
    public final int update()
    {
        int result = 1;

        dialog.update();

        // A yes answer (result 0) stores the current island id, sends the add request and starts a
        // 5000 wait; a no answer (result 1) just returns to browsing.
        if ((dialogState == 1) && (phase == 0))
        {
            if (dialog.isDone() && (dialog.getResult() == 0))
            {
                savedValue = IslandManager.getInstance().getCurrentIslandId();
                IslandManager.getInstance().addIsland(selectedId);
                dialogState = 0;
                phase = 1;
                timeout = 5000;
            }
            else if (dialog.isDone() && (dialog.getResult() == 1))
            {
                dialogState = 0;
            }
        }
        else if (phase == 1)
        {
            // Island state 0 means the request completed: with islandMode 1 the placement save for
            // slot index + 1 is deleted, then the island is set, the camera mode changed and the
            // item swapped for the previous island.
            if (NativeConnection.getislandState() == 0)
            {
                phase = 0;

                if (GameConfig.islandMode == 1)
                {
                    PlacementStore.getInstance();
                    PlacementStore.deleteSave(IslandManager.getInstance()
                            .getCurrentIndex() + 1);
                }

                IslandManager.getInstance().setIslandAt(selectedId);

                IslandStore.getStore().setCameraMode(7, -1);
                ItemInventory.getInstance().exchangeItem(selectedId, savedValue);
                // Returns before the scroll and list refresh below, so those run on the next
                // frame.
                return result;
            }
            // State 1 means still pending: the wait runs down by the frame delta and, at or below
            // zero, an error dialog opens, the native state is reset and phase returns to 0.
            if (NativeConnection.getislandState() == 1)
            {
                timeout = (int) (timeout - FrameClock.getFrameDelta());
                if (timeout <= 0.0D)
                {
                    dialog.reset();
                    phase = 0;
                    String[] text =
                    { "", ISFramework.getLocalizedText("island_miss_com") };
                    dialog.show(text, ISFramework.getLocalizedText("ok"));
                    NativeConnection.resetislandState();
                    timeout = 5000;
                }

            }
            else if (NativeConnection.getislandState() == 2)
            {
                // State 2 is a failed request and state 3 a full bag; each shows its message and
                // resets the native state so it is not read again. Any other state keeps waiting.
                phase = 0;
                dialog.reset();
                String[] text =
                { "", ISFramework.getLocalizedText("island_miss_com") };
                dialog.show(text, ISFramework.getLocalizedText("ok"));
                NativeConnection.resetislandState();
            }
            else if (NativeConnection.getislandState() == 3)
            {
                phase = 0;
                dialog.reset();
                String[] text =
                { "", ISFramework.getLocalizedText("island_bag_no_space") };
                dialog.show(text, ISFramework.getLocalizedText("ok"));
                NativeConnection.resetislandState();
            }
        }
        // Only a change in list size rescales the scroll bar.
        int size = itemList.size();
        if (size != lastSize)
        {
            if (size > LIST_DISPLAY_COUNT)
            {
                // The bar's scale shrinks as the list grows: 10 items give 5.0, 25 give 2.0.
                float val = 50.0f / size;
                // Pulls the view up one row; with 10 items and offset 3 the offset becomes 2 and
                // scrollY 140 * 2 / 10 = 28.
                if (scrollOffset > 0)
                    scrollOffset--;

                NativeUImanager.changeScale(IslandListMenu.PARTS_FILE,
                        "iw_scroll_ber", 1.0f, val);
                scrollY = 140 * scrollOffset / size;
                lastSize = size;
                scrollDirty = true;
            }
            else
            {
                // リセット
                NativeUImanager.changePosition(IslandListMenu.PARTS_FILE,
                        "iw_scroll_ber", 0, 0);
                NativeUImanager.changeScale(IslandListMenu.PARTS_FILE,
                        "iw_scroll_top", 1.0f, 0.0f);
                NativeUImanager.changeScale(IslandListMenu.PARTS_FILE,
                        "iw_scroll_ber", 1.0f, 0.0f);
                NativeUImanager.changeScale(IslandListMenu.PARTS_FILE,
                        "iw_scroll_end", 1.0f, 0.0f);

                // Five items or fewer fit on screen, so scrolling goes back to the top.
                scrollY = 0;
                scrollOffset = 0;
                lastSize = size;
            }
        }

        // スクロール更新
        if (scrollDirty)
        {
            // Applied here once, so handleInput() and the size check above only set scrollY and
            // the flag.
            NativeUImanager.changePosition(IslandListMenu.PARTS_FILE,
                    "iw_scroll_ber", 0, scrollY);
            scrollDirty = false;
        }

        // アイテムの在庫数を更新
        itemList = ItemInventory.getInstance().getTemporaryItems();

        return 0;
    }

    /**
     * True while the confirmation or error dialog is open.
     */
    public final boolean isDialogActive()
    {
        return dialog.isOpen();
    }

    /**
     * Sends touches to the dialog while it is open; otherwise, while browsing and not waiting on
     * the server, handles row taps, scroll drags and the use button.
     */
    public final void handleInput()
    {
        if (dialog.isOpen())
        {
            dialog.handleInput();
        }
        else
        {
            switch (dialogState)
            {
            case 0:
            {
                if (phase != 1)
                {
                    int count = NativeUImanager
                            .updateTouchParts(IslandListMenu.PARTS_FILE);

                    // Touch results come in pairs, partNames[i] the part tag and partNames[i + 1]
                    // the action, so i steps by 2.
                    for (int i = 0; i < count; i += 2)
                    {
                        String tag = NativeUImanager.partNames[i];
                        String action = NativeUImanager.partNames[i + 1];

                        if (action.equals("DOWN"))
                        {
                            // Hit names are 1-based: item1_hit selects scrollOffset + 0. A tap on
                            // a row past the end of the list is ignored and not consumed.
                            for (int itemIndex = 1; itemIndex < LIST_DISPLAY_COUNT + 1; itemIndex++)
                            {
                                String fieldName = "item" + itemIndex + "_hit";
                                if (tag.equals(fieldName))
                                {
                                    if (itemIndex - 1 + scrollOffset < itemList
                                            .size())
                                    {
                                        ISFramework.consumeTouch(i);
                                        selectedIndex = itemIndex - 1
                                                + scrollOffset;
                                    }
                                }
                            }

                            if (tag.equals("scrollarea_hit"))
                            {
                                // Start of a drag on the scroll area; the y comes from the same
                                // slot as the action name.
                                lastScrollY = NativeUImanager.partPositions[i + 1];
                            }

                            // The use button acts only with a row selected, and on hidden items
                            // only when the player avatar has its status flag.
                            if ((selectedIndex != -1)
                                    && (tag.equals("iw_use_hit")))
                            {
                                if (selectedIndex < itemList.size())
                                {
                                    ItemInfo def = itemList
                                            .get(selectedIndex);

                                    if ((!def.isHidden())
                                            || PlayerAvatar.getInstance()
                                                    .hasStatusFlag())
                                    {
                                        ISFramework.consumeTouch(i);

                                        // Without an island name the dialog asks to put the item
                                        // into slot index + 1; otherwise it names the current
                                        // island that will be replaced.
                                        if (IslandManager.getInstance()
                                                .getIslandName() == null)
                                        {
                                            short index = IslandManager
                                                    .getInstance()
                                                    .getCurrentIndex();
                                            String[] property =
                                            { String.format(ISFramework
                                                    .getLocalizedText("island_AtoB_put"), Integer
                                                    .valueOf(index + 1),
                                                    def.getDisplayName()),
                                                    ISFramework
                                                            .getLocalizedText("island_are_you_put") };
                                            dialog.show(property, ISFramework.getLocalizedText("yes"), ISFramework.getLocalizedText("no"));
                                        }
                                        else
                                        {
                                            String islandName = IslandManager
                                                    .getInstance()
                                                    .getIslandName();
                                            String[] message =
                                            { String.format(ISFramework
                                                    .getLocalizedText("island_AtoB"), islandName,
                                                    def.getDisplayName()),
                                                    ISFramework
                                                            .getLocalizedText("island_change_set_island"),
                                                    ISFramework
                                                            .getLocalizedText("island_change_set_island_liset") };
                                            dialog.show(message, ISFramework.getLocalizedText("yes"),
                                                    ISFramework.getLocalizedText("no"));
                                        }

                                        // Kept for update(), which sends it once the dialog
                                        // returns yes.
                                        selectedId = def.getSerial();

                                        // 一度完了した時点で選択を初期化しておく

                                        selectedIndex = -1;
                                        // update() now waits for the answer; this switch ignores
                                        // touches until dialogState is back to 0.
                                        dialogState = 1;
                                    }
                                }
                            }
                        }
                        else if (action.equals("MOVE") && (tag.equals("scrollarea_hit")))
                        {
                            // Integer division drops partial steps and lastScrollY moves only by
                            // whole steps, so leftover distance counts toward the next MOVE; e.g.
                            // step 40, base 300, finger at 215 gives 2 rows and a new base of 220.
                            // Dragging up raises the offset.
                            int tempY = NativeUImanager.partPositions[i + 1];
                            int scrollCount = (lastScrollY - tempY) / scrollStep;
                            lastScrollY -= scrollStep * scrollCount;

                            if (scrollCount != 0)
                            {
                                int oldScrollOffset = scrollOffset;
                                // Clamped to 0 .. size - 5; with five or fewer items the upper
                                // bound is not positive and the offset stays 0.
                                scrollOffset = Math.max(Math.min(scrollCount
                                        + oldScrollOffset, itemList.size() - LIST_DISPLAY_COUNT), 0);
                                if (oldScrollOffset != scrollOffset)
                                {
                                    // Same formula as update(), e.g. offset 2 of 10 items puts the
                                    // bar at 28.
                                    scrollY = (140 * scrollOffset / itemList.size());
                                    scrollDirty = true;
                                }
                            }
                        }
                    }
                }
                break;
            }
            }
        }
    }
}
