/*
 * Runs a warehouse screen as a state machine driven once per frame. update() advances
 * StorageMenuState, polls NativeConnection for storage replies and moves the six UI animation
 * files to the frames each state needs; render() draws the current state; handleInput() copies
 * touch events for every UI file and passes them to a handler chosen by state. load() must run
 * first, since it creates the dialog and sets the start state, and unload() releases the UI files.
 * Handlers only set nextState, and update() applies it on its next call. When the saved world
 * number is 2, update() also polls a migration channel that imports another world's storage into a
 * local one.
 */
package com.galnenia.iruna_alpha.Menu;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.ark.WarpController;
import com.galnenia.iruna_alpha.effect.ChatLogView;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.input.KeyState;
import com.galnenia.iruna_alpha.input.StringUtil;
import com.galnenia.iruna_alpha.settings.GameSettings;
import com.galnenia.iruna_alpha.skill.Item;
import com.galnenia.iruna_alpha.skill.ItemDisplayField;
import com.galnenia.iruna_alpha.skill.ItemInventory;
import com.galnenia.iruna_alpha.skill.StorageInfo;

import java.util.Iterator;
import java.util.Vector;

public final class WarehouseMenu {
    /**
     * Six UI animation files, addressed by fixed index. Index 0 carries the window text and hit
     * parts, 1 the item list and scroll parts, 3 the item action buttons, 4 is drawn only when
     * paging is on, and 5 is stamped once per storage button. Every per-file array below is sized
     * by this length.
     */
    private static final String[] SSA_FILES = {"/ui/warehouse1.dat", "/ui/warehouse2.dat", "/ui/warehouse3.dat", "/ui/warehouse4.dat", "/ui/warehouse_window.dat", "/ui/warehouse_button.dat"};
    /**
     * Bitmap sheets: the first is passed when each UI file is loaded, the second is added to every
     * file, and the third is added only to the list file at index 1.
     */
    private static final String[] BMP_FILES = {"/ui/parts01.dat", "/ui/parts_icon01.dat", "/ui/item_icon.dat"};
    // リストの表示行数
    private static final int VISIBLE_ROWS = 5;

    /**
     * One dialog is shared by the count input, confirmations, lock and discard messages, the error
     * box and the import prompt. It is created in load(), so update, render and handleInput must
     * not run before load.
     */
    private MessageDialog dialog;
    /**
     * Items of the opened storage, filtered to the current category. The list is rebuilt when the
     * category changes, on entry to the withdraw list, and after each deposit or withdraw reply.
     */
    private Vector<Item> storageItems;                                      // 倉庫内アイテムリスト
    /**
     * Current state, read by update, render and handleInput to choose what to do this frame.
     */
    private StorageMenuState state;                                         // 特殊ステート
    /**
     * Requested state. Handlers and update cases write it, and update switches state to it and
     * runs that state's entry actions on the same call, after the per-state work.
     */
    private StorageMenuState nextState;                                     // 次の特殊ステート
    /**
     * Row pitch of the import list in pixels, measured on touch-down as the gap between the first
     * two row hit parts.
     */
    private int scrollStep;
    private int prevTouchY;
    private int touchY;
    /**
     * Drag distance gathered since the last one-row scroll; a row scrolls each time its size
     * passes scrollStep.
     */
    private int scrollDelta;
    /**
     * Number of local storages and length of the storages array: 10 by default, replaced by the
     * setting when paging is on.
     */
    private int storageMax = 10;
    private int spareFlag = 0;
    /**
     * Frame each UI file was last sent to. update() compares it with targetFrames and jumps only
     * the files that differ, so render can test it to learn which frame is showing.
     */
    private int[] savedFrames = {0, 0, 0, 0, 0, 0};                         // 保存フレーム
    /**
     * Frame each UI file should show. States write here instead of calling gotoFrame, and update()
     * applies the change at the end of the same frame.
     */
    private int[] targetFrames = {0, 0, 0, 0, 0, 0};                        // 適用フレーム
    /**
     * Storages the account can use, derived from the total slot count at 100 slots per storage and
     * capped at storageMax.
     */
    private int usableStorageCount = 1;
    private int unusableStorageCount = 9;
    private int totalStorageSize = 30;
    /**
     * Storage highlighted by a first tap; a second tap on the same one opens it. -1 means none is
     * highlighted.
     */
    private int selectingStorage = -1;
    /**
     * Storage whose items were requested and are shown. Many draw and update paths index storages
     * with it, so it must be valid before any state past S_WAIT_STORAGE.
     */
    private int openedStorage = -1;
    /**
     * Action button highlighted by a first tap, or -1. The prompt shown is prompts[selectingAction
     * + 1], so -1 picks the general prompt.
     */
    private int selectingAction = -1;
    private int selectedAction = -1;
    /**
     * Category tab index 0 to 4, used to pick the list title. Storage filters are given
     * itemCategory + 1 and the inventory filter gets itemCategory directly.
     */
    private int itemCategory = 0;
    private int spareIndex = 0;
    /**
     * Row with the highlight and the description. A second tap on it promotes it to selectedItem;
     * -1 means none.
     */
    private int focusedItem = 0;
    /**
     * Row whose action buttons are open, or -1. While it is 0 or more, the send and get handlers
     * read only the button strip and ignore the tabs and list.
     */
    private int selectedItem = 0;
    /**
     * Seed of the selected item, passed to the native lock, dispose, deposit and withdraw calls to
     * name that item.
     */
    private int selectedItemSeed = 0;
    /**
     * Selected inventory item, given to clampAddAmount to check how much of it the storage can
     * take.
     */
    private Item selectedItemRef = null;                                    // アイテム情報
    private int spareCount = 0;
    private int itemCount = 0;
    /**
     * Count actually sent after clamping. 0 means nothing fits, and once the confirmation is
     * closed the list comes back without a request.
     */
    private int transferCount = 0;
    /**
     * First visible row of the import list, which scrolls by whole rows.
     */
    private int listTop = 0;
    /**
     * Description page: 0 shows the item comments, 1 the info lines plus stars. Tapping the
     * description toggles it.
     */
    private int descPage = 0;
    private int spareLine = 0;
    /**
     * Vertical scale of the import list scroll bar, set to 50 / item count.
     */
    private float scrollBarScale = 1.0F;
    private float scrollBarY = 0.0F;
    /**
     * 1 while the rename text input is open. S_SEL_WORK reads the finished text only in this mode,
     * and the back key is ignored while it is set.
     */
    private int renameMode = 0;
    /**
     * Countdown for the lock and discard message states, lowered by the frame delta each update.
     */
    private double waitTime = 0.0;
    /**
     * Scrolling and tap selection for the deposit and withdraw lists; the import list scrolls by
     * hand with listTop instead.
     */
    private ScrollController scroll = new ScrollController();               // スクロールコントロール
    /**
     * Frame numbers for window file 0: the plain storage list, the list with an import button, and
     * the import target picker. Paging swaps in a second set.
     */
    private int storageFrame = 1;
    private int storageImportFrame = 6;
    private int importStorageFrame = 9;
    /**
     * Local storage that will receive an import. Only indices below usableStorageCount can be
     * tapped into it.
     */
    private int importTargetStorage = 0;
    /**
     * Category labels. Index 0 is the "all" label; drawStorageActions shows entries 1 to 5 against
     * the per-type counts.
     */
    private String[] categoryNames = {ISFramework.getMessage("all_"), ISFramework.getMessage("item_heal"),
            ISFramework.getMessage("item_use"), ISFramework.getMessage("collection_item"),
            ISFramework.getMessage("equip_"), ISFramework.getMessage("rock_and_cryst")};
    /**
     * Per UI file, the number of name entries from this frame's touches, two for each event.
     */
    private int[] touchCounts;
    /**
     * Per UI file, pairs of [part name, event]; the event is "DOWN", "MOVE" or "UP". Twenty
     * entries hold at most ten events.
     */
    private String[][] touchNames;
    /**
     * Per UI file, pairs of [x, y] matching touchNames; x and y go to touchEffect, and y drives
     * the import list drag.
     */
    private int[][] touchValues;
    /**
     * Local storages, one per index. Each holds its items, slot limit, title and per-type counts.
     */
    private AruCristaCollection[] storages;
    private Vector<Item> inventoryItems;
    /**
     * Storages of the other world offered for import, refreshed when the migration status is 2.
     */
    private Vector<StorageInfo> migrationStorages;
    /**
     * Last migration status polled in update. The import-select handler skips a data request while
     * it is 4.
     */
    private int migrationStatus;
    private AruCristaCollection importStorage;
    private Vector<Item> importItems;
    /**
     * Position in migrationStorages that the import screen shows; the left and right arrows wrap
     * it around.
     */
    private int migrationIndex;
    /**
     * World number read from preferences in load(); only 2 turns on migration polling and the
     * import button.
     */
    private int worldNumber;
    /**
     * Page of ten storages. Storage index / 10 is its page and index % 10 its button slot.
     */
    private int storagePage;

    /**
     * Sets the frame numbers and storage count first, because every array built below is sized
     * from storageMax.
     */
    public WarehouseMenu() {
        if (GameConfig.storagePaging == 1) {
            storageFrame = 10;
            storageImportFrame = 11;
            importStorageFrame = 12;
            storageMax = GameSettings.storageMax;
        }
        // One row per UI file; 20 entries per row leaves room for ten name/event pairs from a
        // single frame.
        touchCounts = new int[SSA_FILES.length];
        touchNames = new String[SSA_FILES.length][20];
        touchValues = new int[SSA_FILES.length][20];
        storages = new AruCristaCollection[storageMax];
        // Every slot gets a storage object even if it is not usable, so drawing loops over
        // storageMax never meet null.
        for (int i2 = 0; i2 < storageMax; i2++) {
            storages[i2] = new AruCristaCollection();
        }
        // Only the first storage is flagged locked here.
        storages[0].isLocked = true;
        inventoryItems = new Vector<>();
        migrationStorages = new Vector<>();
        migrationStatus = 0;
        // Clears the native migration state so a new screen does not see a previous import in
        // progress.
        NativeConnection.InitializeMigrationStorage();
        importStorage = new AruCristaCollection();
        importItems = new Vector<>();
        migrationIndex = 0;
        importTargetStorage = 0;
        worldNumber = 0;
        storagePage = 0;
    }

    /**
     * 所持品の空きに合わせて引き出す個数を調整する
     * @param itemIndex
     * @param count
     * @return
     */
    private int clampTransferQuantity(int itemIndex, int count) {
        // Caps a withdrawal by inventory space. With free slots the count passes through
        // unchanged. With a full inventory, only a stackable item can still enter, by topping up a
        // stack of the same id under 99.
        if (ItemInventory.getInstance().getItemCount() >= ItemInventory.getInstance().getCapacity()) {
            // A non-stackable item would need a new slot, and the full inventory has none, so it
            // falls through to 0.
            if (storageItems.get(itemIndex).isStackable()) {
                int itemId = storageItems.get(itemIndex).getItemId();
                Iterator<Item> it = ItemInventory.getInstance().getItems().iterator();
                Item owned;
                // Finds the first owned stack with the same item id and fewer than 99; if the
                // iterator runs out, nothing can be added and 0 is returned.
                do {
                    if (!it.hasNext()) {
                        count = 0;
                        return count;
                    }
                    owned = it.next();
                } while (owned.getItemId() != itemId || owned.getCount() >= 99);
                // Example: owned stack 95, request 10, so 95 + 10 >= 99 and the count becomes 99 -
                // 95 = 4. With owned 90 and a request of 5 the sum stays under 99, and 5 is
                // returned.
                if (owned.getCount() + count >= 99) {
                    count = 99 - owned.getCount();
                }
                return count;
            }
            count = 0;
        }
        return count;
    }

    /**
     * drawItemList
     * @param items
     * @param lineHeight
     */
    private void drawItemList(Vector<Item> items, int lineHeight) {
        //リスト数再設定
        scroll.updateItemCount(items.size());

        //リストタイトル文字列設定
        String[] titles = {ISFramework.getMessage("item_heal"), ISFramework.getMessage("item_use"), ISFramework.getMessage("item_collection"), ISFramework.getMessage("item_equip"), ISFramework.getMessage("item_crystal")};
        // Part names run parallel to titles, so itemCategory indexes both. A category of 5 or more
        // would overrun these arrays.
        String[] titleParts = {"sw_recovery_str", "sw_consume_str", "sw_collect_str", "sw_equip_str", "sw_ore_str"};

        //リストタイトル表示
        NativeUImanager.drawSsaOne(SSA_FILES[1]);
        // A title part at x = 0 on both edges is treated as absent, and the title is not drawn.
        int[] titlePos = NativeUImanager.getPartsPosition(SSA_FILES[1], titleParts[itemCategory]);
        if (titlePos[0] != 0 && titlePos[2] != 0) {
            GlGraphics.drawCenter(titles[itemCategory], (titlePos[0] + titlePos[2]) / 2, titlePos[1]);
        }

        // Layout origin (x, y) of the list; subtracting it turns part positions into offsets
        // inside the scrolled list.
        int[] scrolloffset = scroll.getLayoutBounds();
        int[] clipRect = scroll.getTrackBounds();
        int scrollY = scroll.getScrollOffset();
        int itemHeight_ = scroll.getItemSize();

        //リスト描画範囲
        int renderCount = items.size();
        // Draws from the first row at the scroll position through six rows, one more than visible,
        // so a row partly scrolled in is drawn too; the clip trims it. Example: page 3 and 20
        // items draw rows 3 to 8.
        int st = scroll.getPageIndex();
        int en = Math.min(st + VISIBLE_ROWS + 1, renderCount);

        // Rows drawn outside the list track are cut off by this clip until clearClip below.
        GlGraphics.setClip(clipRect);

        //リスト表示
        for (int i = st; i < en; i++) {
            Item currentItem = items.get(i);

            //アイテム名表示色設定
            int nameColor;
            // Bound items use their own three colours for selected, focused and other rows. This
            // check comes before the alternate display mode, so it overrides the item's own name
            // colour.
            if (currentItem.isBound()) {
                if (selectedItem == i) {
                    nameColor = 0xFFFF80B0;
                } else if (focusedItem == i) {
                    nameColor = 0xFFFF6496;
                } else {
                    nameColor = 0xFFC86464;
                }
            } else if (GameConfig.altItemDisplay == 1) {
                // In the alternate display mode, an unbound item's own colour is used and
                // selection changes only the shadow below.
                nameColor = currentItem.getNameColor();
            } else if (selectedItem == i) {
                nameColor = 0xFF00FFFF;
            } else if (focusedItem == i) {
                nameColor = 0xFFFFFFFF;
            } else {
                nameColor = 0xFF777777;
            }

            GlGraphics.setColor(nameColor);

            // アイテム名表示
            int[] partPos = NativeUImanager.getPartsPosition(SSA_FILES[1], "item1_name_str");
            int px = partPos[0] - scrolloffset[0];
            // Each row sits itemHeight below the one before, moved up by the scroll offset.
            // Example: part y 100, origin 40, height 30, row 4, scroll 50 gives 100 - 40 + 120 -
            // 50 = 130.
            int py = partPos[1] - scrolloffset[1] + itemHeight_ * i - scrollY;
            // The focused row is first drawn in white two pixels down and right, and then drawn in
            // its name colour on top, which gives it a shadow.
            if (GameConfig.altItemDisplay == 1) {
                if (focusedItem == i) {
                    GlGraphics.setColor(0xFFFFFFFF);
                    currentItem.drawSpecial(px + 2, py + 2);
                    GlGraphics.setColor(nameColor);
                }
                currentItem.drawSpecial(px, py);
            } else {
                currentItem.drawItem(px, py);
            }

            // 個数表示
            partPos = NativeUImanager.getPartsPosition(SSA_FILES[1], "item1_qty_str0");
            // The count is right-aligned on the right edge of the quantity part.
            px = partPos[2] - scrolloffset[0];
            py = partPos[1] - scrolloffset[1] + itemHeight_ * i - scrollY;
            GlGraphics.drawRight("" + currentItem.getCount(), px, py);
        }

        GlGraphics.clearClip();
        //説明文表示
        GlGraphics.setColor(0xFFFFFFFF);

        // Skips the description when nothing is focused (-1) or when the list has shrunk below the
        // focused row.
        if (focusedItem >= 0 && focusedItem < items.size()) {
            if (GameConfig.altItemDisplay == 1) {
                drawItemDescription(items, lineHeight);
            } else {
                String[] comments;
                if (descPage == 0) {
                    comments = items.get(focusedItem).getComments();
                } else {
                    comments = items.get(focusedItem).getInfoLines();
                }

                int[] partPos = NativeUImanager.getPartsPosition(SSA_FILES[0], "iw_desc_str");

                // Lines are laid out two per row: even indices on the left edge and odd indices
                // right-aligned on the right edge, both on row i / 2.
                for (int i = 0; i < comments.length; i++) {
                    if (i % 2 == 0) {
                        GlGraphics.drawLeft(comments[i], partPos[0], partPos[1] + (i / 2) * lineHeight);
                    } else {
                        GlGraphics.drawRight(comments[i], partPos[2], partPos[1] + (i / 2) * lineHeight);
                    }
                }
                String pageLabel = ISFramework.getMessage("switching") + (descPage + 1) + "/2";
                if (comments.length != 6 || GlGraphics.getTextWidth(comments[4] + " " + pageLabel) < (partPos[2] - partPos[0])) {
                    GlGraphics.drawLeft(pageLabel, partPos[2] - (int) GlGraphics.getTextWidth(pageLabel), partPos[1] + 2 * lineHeight);
                }
                // Page 1 draws the item's stars at the left of row 2.
                if (descPage == 1) {
                    WarpController.getInstance().getStateCopy().drawStars(items.get(focusedItem).getStar(), partPos[0], partPos[1] + lineHeight * 2);
                }
            }
        }
    }

    /**
     * drawItemDescription
     * @param items
     * @param lineHeight
     */
    private void drawItemDescription(Vector<Item> items, int lineHeight) {
        // Unlike drawItemList, this puts one line per row and reads the cached part position. It
        // draws a fixed list of fields starting at the focused item.
        Item it = items.get(focusedItem);
        // Must be called only while focusedItem is a valid index into items; drawItemList checks
        // this before calling.
        int[] partPos = NativeUImanager.getCachedPartsPosition(SSA_FILES[0], "iw_desc_str");
        String[] comments = it.getDisplayLines(
                ItemDisplayField.ITEM_REFINE_NAME,
                ItemDisplayField.TYPE_AND_SELL_PRICE,
                ItemDisplayField.ATK_AND_DEF,
                ItemDisplayField.BLANK,
                ItemDisplayField.TRADE,
                ItemDisplayField.SLOT_NUM,
                ItemDisplayField.SLOT_ONE,
                ItemDisplayField.SLOT_TWO,
                ItemDisplayField.STAR,
                ItemDisplayField.BLANK,
                ItemDisplayField.COMMENT);
        for (int i = 0; i < comments.length; i++) {
            GlGraphics.drawLeft(comments[i], partPos[0], partPos[1] + i * lineHeight);
        }
    }

    /**
     * drawImportStorageList
     */
    private void drawImportStorageList() {

        //リストタイトル文字列設定
        String[] titles = {ISFramework.getMessage("item_heal"), ISFramework.getMessage("item_use"), ISFramework.getMessage("item_collection"), ISFramework.getMessage("item_equip"), ISFramework.getMessage("item_crystal")};
        String[] titleParts = {"sw_recovery_str", "sw_consume_str", "sw_collect_str", "sw_equip_str", "sw_ore_str"};

        //移動ボタン文字列設定
        String[] moveBtnStr = {ISFramework.getMessage("deposit_"), ISFramework.getMessage("discard"), ISFramework.getMessage("lock"), ISFramework.getMessage("close")};

        //移動ウィンドウ表示
        NativeUImanager.drawSsaOne(SSA_FILES[0]);

        //行間一定
        int[] posp = NativeUImanager.getPartsPosition(SSA_FILES[0], "import_center0");
        // Line height is taken from the height of the title part, so the text rows match the
        // layout.
        int lineHeight = posp[3] - posp[1];
        GlGraphics.setColor(0xFFFFFFFF);
        GlGraphics.setLineHeight(lineHeight);

        // タイトル表示
        GlGraphics.drawCenter("インポート", posp[0], posp[1]);

        // 戻るボタン表示
        posp = NativeUImanager.getPartsPosition(SSA_FILES[0], "importback_center0");
        GlGraphics.drawCenter("戻る", posp[0], posp[1]);

        // メッセージ表示
        posp = NativeUImanager.getPartsPosition(SSA_FILES[0], "info_center_str");
        GlGraphics.drawCenter("インポートする倉庫内のアイテムを確認してください", posp[0], posp[1]);

        // 現在選択中の倉庫
        StorageInfo strgObj = migrationStorages.get(migrationIndex);
        posp = NativeUImanager.getPartsPosition(SSA_FILES[0], "title_str");
        GlGraphics.drawLeft("選択中の倉庫", posp[0], posp[1]);

        //選択中の倉庫名・アイテム数
        posp = NativeUImanager.getPartsPosition(SSA_FILES[0], "name_str");
        // A storage without a name is shown by letters from its number. Example: 2 gives "C", 27
        // gives "AB" (27 / 26 = 1 and 27 % 26 = 1), and 26 gives "AA".
        if (strgObj.getName().equals("")) {
            int id = strgObj.getNumber();
            String storageName;
            if (id < 26) {
                storageName = "" + (char) (id + 0x41);
            } else {
                storageName = "" + (char) (id / 26 + 0x40) + (char) (id % 26 + 0x41);
            }
            GlGraphics.drawLeft(ISFramework.getMessage("storage") + storageName, posp[0], posp[1]);
        } else {
            GlGraphics.drawLeft("名前:" + strgObj.getName(), posp[0], posp[1]);
        }
        posp = NativeUImanager.getPartsPosition(SSA_FILES[0], "item_str");
        GlGraphics.drawLeft("アイテム数:" + strgObj.getNumber(), posp[0], posp[1]);

        NativeUImanager.drawSsaOne(SSA_FILES[1]);
        int[] titlePos = NativeUImanager.getPartsPosition(SSA_FILES[1], titleParts[itemCategory]);
        int titleX = (titlePos[0] + titlePos[2]) / 2;
        GlGraphics.drawCenter(titles[itemCategory], titleX, titlePos[1]);

        //リスト表示
        for (int i = 0; listTop + i < importItems.size() && i < VISIBLE_ROWS; i++) {
            //アイテム名表示色設定
            if (focusedItem == listTop + i) {
                GlGraphics.setColor(0xFFFFFFFF);
            } else {
                GlGraphics.setColor(0xFF777777);
            }

            // アイテム名表示
            int[] partPos = NativeUImanager.getPartsPosition(SSA_FILES[1], "item" + (i + 1) + "_name_str");
            // The five rows use fixed parts item1 to item5, with row i in slot i + 1 showing item
            // listTop + i, so scrolling moves the data and not the parts.
            importItems.get(listTop + i).drawItem(partPos[0], partPos[1]);

            // 個数表示
            partPos = NativeUImanager.getPartsPosition(SSA_FILES[1], "item" + (i + 1) + "_qty_str0");
            GlGraphics.drawRight("" + importItems.get(listTop + i).getCount(), partPos[2], partPos[1]);
        }

        GlGraphics.setColor(0xFFFFFFFF);

        //説明文表示
        if (focusedItem >= 0 && focusedItem < importItems.size()) {
            String[] comments;
            if (descPage == 0) {
                comments = importItems.get(focusedItem).getComments();
            } else {
                comments = importItems.get(focusedItem).getInfoLines();
            }

            int[] partPos = NativeUImanager.getPartsPosition(SSA_FILES[0], "iw_desc_str");
            for (int i = 0; i < comments.length; i++) {
                if (i % 2 == 0) {
                    GlGraphics.drawLeft(comments[i], partPos[0], partPos[1] + (i / 2) * lineHeight);
                } else {
                    GlGraphics.drawRight(comments[i], partPos[2], partPos[1] + (i / 2) * lineHeight);
                }
            }
        }

        //スクロールバー表示
        if (importItems.size() > VISIBLE_ROWS) {
            // The bar shrinks as the list grows. Example: 25 items give a scale of 50 / 25 = 2.0,
            // and 100 items give 0.5.
            scrollBarScale = 50.0F / importItems.size();
            posp = NativeUImanager.getPartsPosition(SSA_FILES[1], "scroll_holder");
            // The bar offset is the holder height times the fraction listTop / count, scaled by
            // 320 and divided by the screen scale. Example: height 100, listTop 5, 25 items and
            // scale 2 give 100 * 5 * 320 / 25 / 2 = 3200.
            scrollBarY = (posp[3] - posp[1]) * listTop * 320.0F / importItems.size() / GlGraphics.getScreenScale();
            NativeUImanager.changeScale(SSA_FILES[1], "scroll_holder", 1.0F, 1.0F);
            NativeUImanager.changeScale(SSA_FILES[1], "scroll_ber", 1.0F, scrollBarScale);
            NativeUImanager.changePosition(SSA_FILES[1], "scroll_ber", 0, (int) scrollBarY);
        } else {
            // With five or fewer items, the scroll holder is scaled to zero to hide it.
            NativeUImanager.changeScale(SSA_FILES[1], "scroll_holder", 0.0F, 0.0F);
        }
    }

    /**
     * drawStorageSelect
     */
    private void drawStorageSelect() {

        //移動ウィンドウ表示
        NativeUImanager.drawSsaOne(SSA_FILES[0]);

        //行間一定
        int[] partPos = NativeUImanager.getPartsPosition(SSA_FILES[0], "import_center0");
        int lineHeight = partPos[3] - partPos[1];
        GlGraphics.setColor(0xFFFFFFFF);
        GlGraphics.setLineHeight(lineHeight);

        // タイトル表示
        GlGraphics.drawCenter("インポート", partPos[0], partPos[1]);

        // With paging on, the number of storages left from this page on picks a window frame.
        // Example: storageMax 23 on page 2 leaves 3, so frame 2; 1 left gives frame 3; 6 or more
        // give frame 1.
        if (GameConfig.storagePaging == 1) {
            int spaceNum = storageMax - storagePage * 10;
            if (spaceNum == 1) {
                NativeUImanager.gotoFrame(SSA_FILES[4], 3);
            } else if (spaceNum < 6) {
                NativeUImanager.gotoFrame(SSA_FILES[4], 2);
            } else {
                NativeUImanager.gotoFrame(SSA_FILES[4], 1);
            }
            NativeUImanager.drawSsaOne(SSA_FILES[4]);

            //倉庫選択ボタン
            NativeUImanager.gotoFrame(SSA_FILES[5], 1);

            for (int index = storagePage * 10; index < storageMax && index < storagePage * 10 + 10; index++) {
                int[] posp = NativeUImanager.getPartsPosition(SSA_FILES[0], "name_hit" + (index % 10));
                // Part positions are in screen pixels, and the button file is placed in a 480 by
                // 320 space. Example: x 960 on a 1920 wide screen gives 240.
                int posx = (int) Math.floor(posp[0] * 480.0F / GlGraphics.getScreenWidth());
                int posy = (int) Math.floor(posp[1] * 320.0F / GlGraphics.getScreenHeight());
                NativeUImanager.setPosition(SSA_FILES[5], posx, posy);
                NativeUImanager.drawSsaOne(SSA_FILES[5]);
            }
            partPos = NativeUImanager.getPartsPosition(SSA_FILES[0], "back_center_str1");
            GlGraphics.setColor(0xFFFFFFFF);
            GlGraphics.drawCenter(ISFramework.getMessage("storage_change"), partPos[0], partPos[1]);
        }

        // 戻るボタン表示
        partPos = NativeUImanager.getPartsPosition(SSA_FILES[0], "importback_center0");
        GlGraphics.drawCenter("戻る", partPos[0], partPos[1]);

        // メッセージ表示
        partPos = NativeUImanager.getPartsPosition(SSA_FILES[0], "info_center_str");
        GlGraphics.drawCenter("インポート先の倉庫を選択してください", partPos[0], partPos[1]);

        // 現在選択中の倉庫
        partPos = NativeUImanager.getPartsPosition(SSA_FILES[0], "title_str");
        GlGraphics.drawLeft("選択中の倉庫", partPos[0], partPos[1]);

        // 選択中の倉庫の空き表示
        int emptyCount;
        // Free slots: after recount() the local item count is used; otherwise the native storage
        // size for that index is used.
        int spaceCount = storages[importTargetStorage].limit;
        if (storages[importTargetStorage].needsRecount) {
            emptyCount = spaceCount - storages[importTargetStorage].getCount(0);
        } else {
            emptyCount = spaceCount - NativeConnection.getStorageSize(importTargetStorage);
        }
        partPos = NativeUImanager.getPartsPosition(SSA_FILES[0], "name_str");
        String csn = "空き:" + emptyCount;
        // The import is marked possible only when the free slots cover every item in the import
        // storage; otherwise the line is grey.
        if (emptyCount >= importStorage.getCount(0)) {
            csn = csn + "(インポート可)";
        } else {
            GlGraphics.setColor(0xFF9C9494);
            csn = csn + "(インポート不可)";
        }
        GlGraphics.drawLeft(csn, partPos[0], partPos[1]);
        GlGraphics.setColor(0xFFFFFFFF);

        // 必要な空き表示
        partPos = NativeUImanager.getPartsPosition(SSA_FILES[0], "item_str");
        csn = "必要な空き:" + importStorage.getCount(0);
        GlGraphics.drawLeft(csn, partPos[0], partPos[1]);

        // 使用可能な倉庫数表示
        partPos = NativeUImanager.getPartsPosition(SSA_FILES[0], "text_val_str1");
        GlGraphics.drawRight("" + usableStorageCount, partPos[2], partPos[1]);

        // Walks only the ten storages on the current page and stops at storageMax on a short last
        // page.
        for (int index = storagePage * 10; index < storageMax && index < storagePage * 10 + 10; index++) {
            //倉庫名表示
            partPos = NativeUImanager.getPartsPosition(SSA_FILES[0], "name_center_str" + (index % 10));
            String storageName;
            if (storages[index].title.equals("")) {
                if (index < 26) {
                    storageName = "" + (char) (index + 0x41);
                } else {
                    storageName = "" + (char) (index / 26 + 0x40) + (char) (index % 26 + 0x41);
                }

                if (index < usableStorageCount) {
                    storageName = ISFramework.getMessage("storage") + storageName + ISFramework.getMessage("format_storage_available");
                } else {
                    storageName = ISFramework.getMessage("storage") + storageName + ISFramework.getMessage("format_storage_unavailable");
                }
            } else {
                storageName = storages[index].title;
            }

            //表示色
            if (index < usableStorageCount) {
                // Usable storages are white when chosen as the target and grey otherwise; storages
                // past usableStorageCount are red.
                if (index == importTargetStorage) {
                    GlGraphics.setColor(0xFFFFFFFF);
                } else {
                    GlGraphics.setColor(0xFF9C9494);
                }
            } else {
                GlGraphics.setColor(0xFFFF0000);
            }
            GlGraphics.drawCenter(storageName, partPos[0], partPos[1]);
        }
    }

    /**
     * drawStorageActions
     */
    private void drawStorageActions() {

        //行動選択ボタンテキスト設定
        String[] prompts = {ISFramework.getMessage("what_to_do"), ISFramework.getMessage("you_have_item_to_some_deposit"), ISFramework.getMessage("you_item_to_some_pull_out"), ISFramework.getMessage("ch_storage_name"), ISFramework.getMessage("back_to_select")};
        String[] moveBtnStr = {ISFramework.getMessage("deposit_"), ISFramework.getMessage("pull_out_"), ISFramework.getMessage("change_name_"), ISFramework.getMessage("back_")};

        //選択中ボタンの表示
        NativeUImanager.drawSsaOne(SSA_FILES[0]);
        int[] posp = NativeUImanager.getPartsPosition(SSA_FILES[0], "info_center_str");
        int lineHeight = posp[3] - posp[1];
        GlGraphics.setColor(0xFFFFFFFF);
        GlGraphics.setLineHeight(lineHeight);
        // selectingAction is -1 to 3, so index + 1 picks one of the five prompts, where 0 is the
        // general question.
        GlGraphics.drawCenter(prompts[selectingAction + 1], posp[0], posp[1]);

        //行動ボタン表示
        for (int i = 0; i < 4; i++) {
            // The four action labels are grey unless highlighted by a first tap.
            if (i == selectingAction) {
                GlGraphics.setColor(0xFFFFFFFF);
            } else {
                GlGraphics.setColor(0xFF777777);
            }
            posp = NativeUImanager.getPartsPosition(SSA_FILES[0], "button_center_str" + i);
            GlGraphics.drawCenter(moveBtnStr[i], posp[0], posp[1]);
        }
        GlGraphics.setColor(0xFFFFFFFF);

        //選択されたストレージ情報を表示
        //倉庫名or No表示
        posp = NativeUImanager.getPartsPosition(SSA_FILES[0], "text_center_str1");
        // An empty title falls back to the letter name built from the storage index.
        if (storages[openedStorage].title.equals("")) {
            int id = openedStorage;
            String storageName;
            if (id < 26) {
                storageName = "" + (char) (id + 0x41);
            } else {
                storageName = "" + (char) (id / 26 + 0x40) + (char) (id % 26 + 0x41);
            }
            GlGraphics.drawCenter(ISFramework.getMessage("storage") + storageName, posp[0], posp[1]);
        } else {
            GlGraphics.drawCenter(storages[openedStorage].title, posp[0], posp[1]);
        }

        //アイテム数表示
        posp = NativeUImanager.getPartsPosition(SSA_FILES[0], "val_str0");
        // Shows items held, slot limit and the fixed 100 per storage, with slashes between them.
        GlGraphics.drawRight("" + storages[openedStorage].getCount(0), posp[2], posp[1]);
        posp = NativeUImanager.getPartsPosition(SSA_FILES[0], "val_str1");
        GlGraphics.drawRight("" + storages[openedStorage].limit, posp[2], posp[1]);
        posp = NativeUImanager.getPartsPosition(SSA_FILES[0], "val_str2");
        GlGraphics.drawRight("100", posp[2], posp[1]);
        posp = NativeUImanager.getPartsPosition(SSA_FILES[0], "slash_str0");
        GlGraphics.drawLeft("/", posp[0], posp[1]);
        posp = NativeUImanager.getPartsPosition(SSA_FILES[0], "slash_str1");
        GlGraphics.drawLeft("/", posp[0], posp[1]);

        GlGraphics.setColor(0xFFFFFFFF);
        //種類数表示
        for (int i = 0; i < 5; i++) {
            posp = NativeUImanager.getPartsPosition(SSA_FILES[0], "name_str" + i);
            GlGraphics.drawLeft(categoryNames[i + 1], posp[0], posp[1]);
            posp = NativeUImanager.getPartsPosition(SSA_FILES[0], "wh_val_str" + i);
            // Per-type counts use counts[1..5]; 2 or more take the plural word and 0 or 1 the
            // singular.
            if (storages[openedStorage].counts[i + 1] >= 2) {
                GlGraphics.drawRight("" + storages[openedStorage].counts[i + 1] + ISFramework.getMessage("types"), posp[2], posp[1]);
            } else {
                GlGraphics.drawRight("" + storages[openedStorage].counts[i + 1] + ISFramework.getMessage("type"), posp[2], posp[1]);
            }

        }

    }

    /**
     * drawDepositDetail
     */
    private void drawDepositDetail() {

        //移動ウィンドウ表示
        NativeUImanager.drawSsaOne(SSA_FILES[0]);

        //行間一定
        int[] posp = NativeUImanager.getPartsPosition(SSA_FILES[0], "text_center_str0");
        int lineHeight = posp[3] - posp[1];
        GlGraphics.setLineHeight(lineHeight);

        // タイトル表示
        GlGraphics.drawCenter(ISFramework.getMessage("deposit_"), posp[0], posp[1]);

        // 戻るボタン表示
        posp = NativeUImanager.getPartsPosition(SSA_FILES[0], "back_center_str0");
        GlGraphics.drawCenter(ISFramework.getMessage("back"), posp[0], posp[1]);

        //選択中ストレージ名
        posp = NativeUImanager.getPartsPosition(SSA_FILES[0], "info_str0");
        GlGraphics.drawLeft(ISFramework.getMessage("strage_name"), posp[0], posp[1]);
        posp = NativeUImanager.getPartsPosition(SSA_FILES[0], "info_str1");
        int id = openedStorage;
        String storageName;
        if (id < 26) {
            storageName = "" + (char) (id + 0x41);
        } else {
            storageName = "" + (char) (id / 26 + 0x40) + (char) (id % 26 + 0x41);
        }
        if (storages[openedStorage].title.equals("")) {
            GlGraphics.drawLeft(ISFramework.getMessage("storage") + storageName, posp[0], posp[1]);
        } else {
            GlGraphics.drawLeft(storages[openedStorage].title, posp[0], posp[1]);
        }

        //現在の容量と個数
        posp = NativeUImanager.getPartsPosition(SSA_FILES[0], "val_text_str0");
        GlGraphics.drawLeft(ISFramework.getMessage("avail_num"), posp[0], posp[1]);
        posp = NativeUImanager.getPartsPosition(SSA_FILES[0], "val_text_str1");
        if (GameConfig.altItemDisplay == 1) {
            GlGraphics.drawLeft(ISFramework.getMessage("storagemenu_have_item_num"), posp[0], posp[1]);
        } else {
            GlGraphics.drawLeft(ISFramework.getMessage("have_item_num"), posp[0], posp[1]);
        }

        // 保管されているアイテムの個数表示
        posp = NativeUImanager.getPartsPosition(SSA_FILES[0], "val_str0");
        // Shows stored count over limit as a three-wide pair. Example: 7 of 100 gives "  7/100".
        GlGraphics.drawRight(String.format("%3d/%3d", storages[openedStorage].getCount(0), storages[openedStorage].limit), posp[2], posp[1]);
        //所持品の個数表示
        posp = NativeUImanager.getPartsPosition(SSA_FILES[0], "val_str1");
        // Capacity is joined into the format, so only the item count is formatted, two wide.
        // Example: 5 of 40 gives " 5/40".
        GlGraphics.drawRight(String.format("%2d/" + ItemInventory.getInstance().getCapacity(), ItemInventory.getInstance().getItemCount()), posp[2], posp[1]);

        //アイテムリスト表示
        drawItemList(inventoryItems, lineHeight);

        //移動ボタンエリア表示
        String[] buttonLabels = {ISFramework.getMessage("deposit_"), ISFramework.getMessage("discard"), ISFramework.getMessage("lock"), ISFramework.getMessage("close")};
        // The button strip is drawn only after a row has been promoted to selected.
        if (selectedItem >= 0) {
            NativeUImanager.drawSsaOne(SSA_FILES[3]);
            for (int i = 0; i < 4; i++) {
                GlGraphics.setColor(0xFFFFFFFF);

                // 捨てられないアイテムは捨てるボタンを暗くする
                if (i == 1 && !ItemInventory.getInstance().isSellable(selectedItemSeed)) {
                    // Items the inventory reports as unsellable dim the discard button, and
                    // handleSendItemInput ignores that button for them.
                    GlGraphics.setColor(0xFF777777);
                }

                posp = NativeUImanager.getPartsPosition(SSA_FILES[3], "button_center_str" + i);
                // Buttons whose part lies at x = 0 on both edges are not drawn.
                if (posp[0] != 0 && posp[2] != 0) {
                    // ボタン表示
                    if (i == 2 && inventoryItems.get(selectedItem).isBound()) {
                        // The lock button shows the unlock label when the selected item is already
                        // bound.
                        GlGraphics.drawCenter(ISFramework.getMessage("unlock"), posp[0], posp[1]);
                    } else {
                        GlGraphics.drawCenter(buttonLabels[i], posp[0], posp[1]);
                    }
                }
            }
        }
    }

    /**
     * drawPullOutDetail
     */
    private void drawPullOutDetail() {

        //移動ウィンドウ表示
        NativeUImanager.drawSsaOne(SSA_FILES[0]);

        //行間一定
        int[] posp = NativeUImanager.getPartsPosition(SSA_FILES[0], "text_center_str0");
        int lineHeight = posp[3] - posp[1];
        GlGraphics.setLineHeight(lineHeight);

        // タイトル表示
        GlGraphics.drawCenter(ISFramework.getMessage("pull_out_"), posp[0], posp[1]);

        // 戻るボタン表示
        posp = NativeUImanager.getPartsPosition(SSA_FILES[0], "back_center_str0");
        GlGraphics.drawCenter(ISFramework.getMessage("back"), posp[0], posp[1]);

        //選択中ストレージ名
        posp = NativeUImanager.getPartsPosition(SSA_FILES[0], "info_str0");
        GlGraphics.drawLeft(ISFramework.getMessage("strage_name"), posp[0], posp[1]);
        posp = NativeUImanager.getPartsPosition(SSA_FILES[0], "info_str1");
        int id = openedStorage;
        String storageName;
        if (id < 26) {
            storageName = "" + (char) (id + 0x41);
        } else {
            storageName = "" + (char) (id / 26 + 0x40) + (char) (id % 26 + 0x41);
        }
        if (storages[openedStorage].title.equals("")) {
            GlGraphics.drawLeft(ISFramework.getMessage("storage") + storageName, posp[0], posp[1]);
        } else {
            GlGraphics.drawLeft(storages[openedStorage].title, posp[0], posp[1]);
        }

        //現在の容量と個数
        posp = NativeUImanager.getPartsPosition(SSA_FILES[0], "val_text_str0");
        GlGraphics.drawLeft(ISFramework.getMessage("avail_num"), posp[0], posp[1]);
        posp = NativeUImanager.getPartsPosition(SSA_FILES[0], "val_text_str1");
        if (GameConfig.altItemDisplay == 1) {
            GlGraphics.drawLeft(ISFramework.getMessage("storagemenu_have_item_num"), posp[0], posp[1]);
        } else {
            GlGraphics.drawLeft(ISFramework.getMessage("have_item_num"), posp[0], posp[1]);
        }

        // 保管されているアイテムの個数表示
        posp = NativeUImanager.getPartsPosition(SSA_FILES[0], "val_str0");
        GlGraphics.drawRight(String.format("%3d/%3d", storages[openedStorage].getCount(0), storages[openedStorage].limit), posp[2], posp[1]);
        //所持品の個数表示
        posp = NativeUImanager.getPartsPosition(SSA_FILES[0], "val_str1");
        GlGraphics.drawRight(String.format("%2d/" + ItemInventory.getInstance().getCapacity(), ItemInventory.getInstance().getItemCount()), posp[2], posp[1]);

        //アイテムリスト表示
        drawItemList(storageItems, lineHeight);

        // The withdraw strip has three buttons, and the middle one is always grey;
        // handleGetItemInput acts only on slots 0 and 2.
        String[] buttonLabels = {ISFramework.getMessage("pull_out_"), "???", ISFramework.getMessage("close")};
        if (selectedItem >= 0) {
            NativeUImanager.drawSsaOne(SSA_FILES[3]);
            for (int i = 0; i < 3; i++) {
                GlGraphics.setColor(0xFFFFFFFF);
                if (i == 1) {
                    GlGraphics.setColor(0xFF777777);
                }
                posp = NativeUImanager.getPartsPosition(SSA_FILES[3], "button_center_str" + i);
                if (posp[0] != 0 && posp[2] != 0) {
                    GlGraphics.drawCenter(buttonLabels[i], posp[0], posp[1]);
                }
            }
        }
    }

    /**
     * handleStorageMenuInput
     */
    private void handleStorageMenuInput() {
        // 行動選択
        if (touchCounts[0] != 0 && touchNames[0][1].equals("DOWN")) {
            // Two-tap rule: the first tap highlights a button, and a second tap on the same one
            // runs it and clears the highlight.
            for (int i = 0; i < 4; i++) {
                if (touchNames[0][0].equals("button_hit" + i)) {
                    if (i == selectingAction) {
                        selectedAction = i;
                        selectingAction = -1;
                        switch (selectedAction) {
                        case 0:
                            // 預ける処理
                            focusedItem = -1;
                            selectedItem = -1;
                            itemCategory = 0;
                            listTop = 0;
                            nextState = StorageMenuState.S_SEL_SENDITEM;
                            ISFramework.touchEffect(touchValues[0][0], touchValues[0][1]);
                            break;
                        case 1:
                            // 引き出す処理
                            nextState = StorageMenuState.S_SEL_GETITEM;
                            focusedItem = -1;
                            selectedItem = -1;
                            itemCategory = 0;
                            listTop = 0;
                            ISFramework.touchEffect(touchValues[0][0], touchValues[0][1]);
                            break;
                        case 2:
                            // 名前を変える処理
                            renameMode = 1;
                            // Opens text input prefilled with the current title; S_SEL_WORK in
                            // update() reads the result once input finishes and renameMode is 1.
                            StringUtil.openInput(storages[openedStorage].title, 0, 1, 8);
                            break;
                        case 3:
                            // 戻る処理
                            nextState = StorageMenuState.S_SEL_STORAGE;
                            ISFramework.touchEffect(touchValues[0][0], touchValues[0][1]);
                            break;
                        default:
                            break;
                        }
                    } else {
                        // Only the highlight moves on this tap; the next tap on the same button
                        // confirms it.
                        selectingAction = i;
                    }
                }
            }
        }
    }

    /**
     * handleSendItemInput
     */
    private void handleSendItemInput() {
        // Hit part names of the five category tabs, in the same order as itemCategory.
        String[] keys = {
            "sw_recovery_hit",
            "sw_consume_hit",
            "sw_collect_hit",
            "sw_equip_hit",
            "sw_ore_hit"
        };
        // 移動ボタン
        if (selectedItem >= 0) {
            // Button touches are read from the strip file (index 3) and only on touch-down.
            if (touchCounts[3] > 0 && touchNames[3][1].equals("DOWN")) {
                if (touchNames[3][0].equals("button_hit0")) {
                    // 預ける処理（数指定）
                    itemCount = inventoryItems.get(selectedItem).getCount();
                    ISFramework.touchEffect(touchValues[3][0], touchValues[3][1]);
                    nextState = StorageMenuState.S_SEL_SENDNUM;
                } else if (touchNames[3][0].equals("button_hit1") && ItemInventory.getInstance().isSellable(selectedItemSeed)) {
                    // 捨てる処理
                    itemCount = inventoryItems.get(selectedItem).getCount();
                    ISFramework.touchEffect(touchValues[3][0], touchValues[3][1]);
                    nextState = StorageMenuState.S_SEL_DROPYESNO;
                } else if (touchNames[3][0].equals("button_hit2")) {
                    // ロック・ロック解除処理
                    String[] message = new String[2];
                    // Locking toggles with the current bound state; the native call sends 0 to
                    // unlock and 1 to lock.
                    if (inventoryItems.get(selectedItem).isBound()) {
                        NativeConnection.ItemLock(selectedItemSeed, (byte) 0);
                        message[0] = "<" + inventoryItems.get(selectedItem).getNameWithRefine() + ">"; // アイテム名
                        message[1] = ISFramework.getMessage("lock_release");
                    } else {
                        NativeConnection.ItemLock(selectedItemSeed, (byte) 1);
                        message[0] = "<" + inventoryItems.get(selectedItem).getNameWithRefine() + ">"; // アイテム名
                        message[1] = ISFramework.getMessage("locking");
                    }
                    // The message stays for 1000 units of frame delta in S_WAIT_LOCKITEM, and then
                    // the list comes back.
                    nextState = StorageMenuState.S_WAIT_LOCKITEM;
                    // Closing first clears any dialog already open before the message is shown.
                    dialog.close();
                    dialog.showMessage(message);
                    waitTime = 1000.0;
                    selectedItem = -1;
                    focusedItem = -1;
                } else if (touchNames[3][0].equals("button_hit3")) {
                    // 閉じる処理
                    selectedItem = -1;
                    ISFramework.touchEffect(touchValues[3][0], touchValues[3][1]);
                    // Frame 0 on the strip file hides the buttons again.
                    targetFrames[3] = 0;
                    return;
                }
            }
        } else {
            // 分類ボタン
            if (touchCounts[1] > 0 && touchNames[1][1].equals("DOWN")) {
                // The tab pick reloads the inventory for that category and resets focus, scroll
                // and description page, so an old index cannot point into the new list.
                for (int i2 = 0; i2 < 5; i2++) {
                    if (touchNames[1][0].equals(keys[i2])) {
                        itemCategory = i2;
                        targetFrames[1] = i2 + 1;
                        inventoryItems = ItemInventory.getInstance().getItemsByCategory(itemCategory, 2);

                        // Without resetting the scroll's selection and touch, a tap from the old
                        // list could carry into the new one.
                        scroll.resetSelection();
                        scroll.resetTouch();
                        focusedItem = -1;
                        listTop = 0;
                        descPage = 0;

                        ISFramework.touchEffect(touchValues[1][0], touchValues[1][1]);
                    }
                }
            }

            // The list is only scrolled and selected while no row is selected, because the button
            // strip covers it.
            scroll.handleTouchEvents(inventoryItems.size());
            int value = scroll.getSelectedIndex();
            if (scroll.isChanged()) {
                // Two-tap rule again: tapping the focused row selects it and opens the strip
                // (frame 1); any other row only moves the focus.
                if (focusedItem == value) {
                    Item it = inventoryItems.get(value);
                    selectedItem = value;
                    selectedItemSeed = it.getSeed();
                    selectedItemRef = it;
                    targetFrames[3] = 1;
                } else {
                    focusedItem = value;
                }
            }
        }
        // 戻るボタン
        if (touchCounts[0] > 0 && touchNames[0][1].equals("DOWN")) {
            // The back and description parts work whether or not a row is selected.
            if (touchNames[0][0].equals("backbutton_hit0")) {
                ISFramework.touchEffect(touchValues[0][0], touchValues[0][1]);
                nextState = StorageMenuState.S_SEL_WORK;
            }
            if (touchNames[0][0].equals("iw_desc_hit")) {
                // Addition binds before &, so this is (descPage + 1) & 1, which toggles between 0
                // and 1.
                descPage = descPage + 1 & 1;
            }
        }
    }

    /**
     * handleGetItemInput
     */
    private void handleGetItemInput() {
        String[] keys = {
            "sw_recovery_hit",
            "sw_consume_hit",
            "sw_collect_hit",
            "sw_equip_hit",
            "sw_ore_hit"
        };
        // 戻るボタン
        if (touchCounts[0] > 0 && touchNames[0][1].equals("DOWN")) {
            // Back and description are checked before the strip here, the reverse of the deposit
            // handler.
            if (touchNames[0][0].equals("backbutton_hit0")) {
                ISFramework.touchEffect(touchValues[0][0], touchValues[0][1]);
                nextState = StorageMenuState.S_SEL_WORK;
            }
            if (touchNames[0][0].equals("iw_desc_hit")) {
                descPage = descPage + 1 & 1;
            }
        }
        // A second tap on the focused row opens the withdraw strip (frame 2), with pull out in
        // slot 0 and close in slot 2.
        if (selectedItem >= 0) {
            if (touchCounts[3] > 0 && touchNames[3][1].equals("DOWN")) {
                if (touchNames[3][0].equals("button_hit0")) {
                    // 引き出す処理
                    itemCount = storageItems.get(selectedItem).getCount();
                    ISFramework.touchEffect(touchValues[3][0], touchValues[3][1]);
                    nextState = StorageMenuState.S_SEL_GETNUM;
                } else if (touchNames[3][0].equals("button_hit2")) {
                    // 閉じる処理
                    selectedItem = -1;
                    ISFramework.touchEffect(touchValues[3][0], touchValues[3][1]);
                    targetFrames[3] = 0;
                }
            }
        } else {
            // 分類ボタン
            if (touchCounts[1] > 0 && touchNames[1][1].equals("DOWN")) {
                for (int i = 0; i < keys.length; i++) {
                    if (touchNames[1][0].equals(keys[i])) {
                        itemCategory = i;
                        targetFrames[1] = i + 1;
                        // Storage filters take the category plus one.
                        storageItems = storages[openedStorage].getItemsOfType(itemCategory + 1, 0);

                        scroll.resetSelection();
                        scroll.resetTouch();
                        focusedItem = -1;
                        listTop = 0;
                        descPage = 0;
                        ISFramework.touchEffect(touchValues[1][0], touchValues[1][1]);
                    }
                }
            }

            // The scroll controller is told the current count, so selection stays within
            // storageItems.
            scroll.handleTouchEvents(storageItems.size());
            int value = scroll.getSelectedIndex();
            if (scroll.isChanged()) {
                if (focusedItem == value) {
                    selectedItem = value;
                    selectedItemSeed = storageItems.get(selectedItem).getSeed();
                    targetFrames[3] = 2;
                } else {
                    focusedItem = value;
                }
            }
        }
    }

    /**
     * handleImportItemInput
     */
    private void handleImportItemInput() {
        String[] keys = {
            "sw_recovery_hit",
            "sw_consume_hit",
            "sw_collect_hit",
            "sw_equip_hit",
            "sw_ore_hit"
        };

        // ボタン
        if (touchCounts[0] > 0 && touchNames[0][1].equals("DOWN")) {
            // The four window buttons each return at once, so a tab or list touch in the same
            // frame is not handled after a state change.
            if (touchNames[0][0].equals("import_hit0")) {
                ISFramework.touchEffect(touchValues[0][0], touchValues[0][1]);
                nextState = StorageMenuState.S_IMPORT_STORAGE;
                return;
            } else if (touchNames[0][0].equals("backbutton_hit0")) {
                ISFramework.touchEffect(touchValues[0][0], touchValues[0][1]);
                nextState = StorageMenuState.S_SEL_WORK;
                return;
            } else if (touchNames[0][0].equals("iw_desc_hit")) {
                descPage = descPage + 1 & 1;
                return;
            } else if (touchNames[0][0].equals("importback_hit0")) {
                ISFramework.touchEffect(touchValues[0][0], touchValues[0][1]);
                nextState = StorageMenuState.S_IMPORT_SELECT;
                return;
            }
        }

        // 分類ボタン
        if (touchCounts[1] > 0 && touchNames[1][1].equals("DOWN")) {
            for (int i = 0; i < keys.length; i++) {
                if (touchNames[1][0].equals(keys[i])) {
                    itemCategory = i;
                    targetFrames[1] = i + 1;
                    importItems = importStorage.getItemsOfType(itemCategory + 1, 0);

                    scroll.resetSelection();
                    scroll.resetTouch();
                    focusedItem = -1;
                    listTop = 0;
                    descPage = 0;
                    ISFramework.touchEffect(touchValues[1][0], touchValues[1][1]);
                }
            }
        }

        // リストボタン
        for (int i = 0; i < touchCounts[1]; i += 2) {
            // Walks the event pairs: UP on a row part focuses it if that row holds an item, and
            // DOWN or MOVE on the scroll area drags the list.
            if (touchNames[1][i + 1].equals("UP")) {
                // タッチアップ処理
                for (int j = 0; j < VISIBLE_ROWS; j++) {
                    // A row holds an item only when listTop + j is below the list size, so empty
                    // slots at the end ignore taps.
                    if (touchNames[1][i].equals("item" + (j + 1) + "_hit") && importItems.size() > listTop + j) {
                        focusedItem = listTop + j;
                    }
                }
            }
            // Touch-down starts a drag: it records y, clears the accumulated distance, and
            // measures the row pitch from the first two row parts.
            if (touchNames[1][i + 1].equals("DOWN") && touchNames[1][i].equals("scrollarea_hit")) {
                // タッチダウン処理
                touchY = touchValues[1][i + 1];
                prevTouchY = touchY;
                scrollDelta = 0;
                int[] rowFirst = NativeUImanager.getPartsPosition(SSA_FILES[1], "item1_hit");
                int[] rowSecond = NativeUImanager.getPartsPosition(SSA_FILES[1], "item2_hit");
                scrollStep = rowSecond[1] - rowFirst[1];
            }
            if (touchNames[1][i + 1].equals("MOVE") && touchNames[1][i].equals("scrollarea_hit")) {
                // タッチ移動処理
                prevTouchY = touchY;
                touchY = touchValues[1][i + 1];
                scrollDelta += touchY - prevTouchY;
                // Each time the drag passes one pitch, the list shifts one row and one pitch is
                // taken off the total. Example: pitch 30 and a drag of +40 shift up one row and
                // leave +10. At the top or bottom the total is kept.
                if (Math.abs(scrollDelta) > scrollStep) {
                    if (scrollDelta > 0) {
                        // 上へ
                        if (listTop > 0) {
                            listTop--;
                            scrollDelta -= scrollStep;
                            focusedItem = -1;
                        }
                    } else if (listTop + VISIBLE_ROWS < importItems.size()) {
                        // 下へ
                        listTop++;
                        scrollDelta += scrollStep;
                        focusedItem = -1;
                    }
                }
            }
        }
    }

    /**
     * handleImportStorageInput
     */
    private void handleImportStorageInput() {
        // Window touches only; this handler runs only while the import dialog is hidden, as
        // handleInput checks.
        if (touchCounts[0] > 0 && touchNames[0][1].equals("DOWN")) {
            if (touchNames[0][0].equals("import_hit0")) {
                ISFramework.touchEffect(touchValues[0][0], touchValues[0][1]);
                // 確認メッセージ
                int limit = storages[importTargetStorage].limit;
                int freeSpace;
                // Free space is worked out the same way drawStorageSelect shows it, so the confirm
                // appears exactly when the screen says the import is possible.
                if (storages[importTargetStorage].needsRecount) {
                    freeSpace = limit - storages[importTargetStorage].getCount(0);
                } else {
                    freeSpace = limit - NativeConnection.getStorageSize(importTargetStorage);
                }
                // Only the yes/no dialog is shown here; the native import is started by
                // S_IMPORT_STORAGE in update() when yes is chosen.
                if (freeSpace >= importStorage.getCount(0)) {
                    String[] message = new String[2];
                    message[0] = "";
                    message[1] = "選択された倉庫にインポートします";
                    dialog.showYesNo(message, "はい", "いいえ");
                } else {
                    // Too little space only posts a chat log line and stays on this screen.
                    ChatLogView.getInstance().addMessage(8, 0, "倉庫の空きが足りません");
                }
            } else if (touchNames[0][0].equals("importback_hit0")) {
                ISFramework.touchEffect(touchValues[0][0], touchValues[0][1]);
                nextState = StorageMenuState.S_IMPORT_SELECT;
            } else {
                // Only usable storages on the current page can be chosen, and tapping the current
                // target does nothing.
                for (int index = storagePage * 10; index < usableStorageCount && index < storagePage * 10 + 10; index++) {
                    //倉庫名クリック
                    if (touchNames[0][0].equals("name_hit" + (index % 10)) && index != importTargetStorage) {
                        ISFramework.touchEffect(touchValues[0][0], touchValues[0][1]);
                        importTargetStorage = index;
                        return;
                    }
                }
                // 倉庫チェンジボタン
                if (GameConfig.storagePaging == 1 && touchNames[0][0].equals("backbutton_hit1")) {
                    ISFramework.touchEffect(touchValues[0][0], touchValues[0][1]);
                    // Paging wraps. Example: storageMax 25 gives 25 / 10 - 1 = 1, plus 1 for the
                    // remainder, so the last page is 2 and page 3 wraps to 0; storageMax 30 also
                    // ends at page 2.
                    storagePage++;
                    int lastPageIndex = storageMax / 10 - 1;
                    if (storageMax % 10 > 0) {
                        lastPageIndex++;
                    }
                    if (storagePage > lastPageIndex) {
                        storagePage = 0;
                    }
                }
            }
        }
    }

    /**
     * handleStorageSelectInput
     */
    private void handleStorageSelectInput() {
        // 倉庫選択ボタン
        if (touchCounts[0] != 0 && touchNames[0][1].equals("DOWN")) {
            // Unusable storages have no tap handling, and the first tap on a usable one only
            // highlights it.
            for (int index = storagePage * 10; index < usableStorageCount && index < storagePage * 10 + 10; index++) {
                if (touchNames[0][0].equals("name_hit" + (index % 10))) {
                    //倉庫名クリック
                    if (index == selectingStorage) {
                        // 選択する処理（開ける）
                        openedStorage = index;
                        selectingStorage = -1;
                        ISFramework.touchEffect(touchValues[0][0], touchValues[0][1]);
                        // Opening asks the native side for the item list; S_WAIT_STORAGE in
                        // update() polls for it and moves on to the action menu.
                        nextState = StorageMenuState.S_WAIT_STORAGE;
                        // 倉庫アクセス時間を設定
                        waitTime = 2000.0;
                        // アイテム一覧要求
                        NativeConnection.getStorageItemList(openedStorage);
                    } else {
                        // 選択中
                        selectingStorage = index;
                    }
                }
            }
            if (touchNames[0][0].equals("backbutton_hit0")) {
                ISFramework.touchEffect(touchValues[0][0], touchValues[0][1]);
                nextState = StorageMenuState.S_END;
            }
            // The import button is live only while the window is on the frame with the import
            // button, which resolveReturnState picks.
            if (savedFrames[0] == storageImportFrame && touchNames[0][0].equals("import_hit0")) {
                ISFramework.touchEffect(touchValues[0][0], touchValues[0][1]);
                // インポート処理
                nextState = StorageMenuState.S_IMPORT_SELECT;
            }
            // 倉庫チェンジボタン
            if (GameConfig.storagePaging == 1 && touchNames[0][0].equals("backbutton_hit1")) {
                ISFramework.touchEffect(touchValues[0][0], touchValues[0][1]);
                // Same page wrap as in the import target screen.
                storagePage++;
                int lastPageIndex = storageMax / 10 - 1;
                if (storageMax % 10 > 0) {
                    lastPageIndex++;
                }
                if (storagePage > lastPageIndex) {
                    storagePage = 0;
                }
            }
        }
    }

    /**
     * 倉庫一覧のフレーム番号を返す
     * @return
     */
    private int resolveReturnState() {
        // Shows the import-button frame only in world 2 once at least one migration storage is
        // known; otherwise it shows the plain list frame.
        return worldNumber == 2 && migrationStorages.size() > 0 ? storageImportFrame : storageFrame;
    }

    // データ読み込み
    public final void load() {
        // All six files are loaded first, and only then are bitmaps added, so each AddBmpFile call
        // finds its file.
        for (int i = 0; i < SSA_FILES.length; i++) {
            NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, SSA_FILES[i], BMP_FILES[0], 0.0F);
        }

        for (int i = 0; i < SSA_FILES.length; i++) {
            NativeUImanager.AddBmpFile(AppConstants.externalDataDir, SSA_FILES[i], BMP_FILES[1]);
        }
        // Item icons are needed only in the list file.
        NativeUImanager.AddBmpFile(AppConstants.externalDataDir, SSA_FILES[1], BMP_FILES[2]);
        // Both states start at S_START, so the first update requests the storage list. This also
        // restarts the flow when a finished import calls load() again.
        state = StorageMenuState.S_START;
        nextState = StorageMenuState.S_START;
        dialog = new MessageDialog();
        // The new dialog is closed at once so nothing shows until a state opens it.
        dialog.close();
        MessageDialog.loadResources();
        // Zeroing both frame arrays means no jump is pending until a state sets a target.
        for (int i = 0; i < SSA_FILES.length; i++) {
            savedFrames[i] = 0;
            targetFrames[i] = 0;
        }
        renameMode = 0;
        migrationStatus = 0;
        // Migration state is reset on every load, including the reload after a finished import.
        NativeConnection.InitializeMigrationStorage();
        migrationStorages.clear();
        migrationIndex = 0;
        importTargetStorage = 0;
        android.content.SharedPreferences preferences = ISFramework.getInstance().getSharedPreferences("IRUNA_ALPHA", 0);
        // The world number comes from the app preferences and defaults to 0, which turns migration
        // off.
        worldNumber = preferences.getInt("WORLD_NUMBER", 0);
        storagePage = 0;
        // The scroll parts are bound while the list file is on frame 1, and the file is returned
        // to frame 0 afterwards.
        NativeUImanager.gotoFrame(SSA_FILES[1], 1);
        scroll.bindLayout(
            SSA_FILES[1], "scrollarea_hit",
            "viewport", "singlesize",
            "scroll_ber", "scroll_holder",
            "bar_hit");
        // Sets the scroll controller to five visible rows and its starting touch state.
        scroll.initialize(VISIBLE_ROWS, TouchState.TOUCH_UP);
        NativeUImanager.gotoFrame(SSA_FILES[1], 0);
    }

    public final int getStateId() {
        // Returns -1 for S_NONE and the enum ordinal otherwise, so callers can tell when the
        // screen has finished.
        return state == StorageMenuState.S_NONE ? -1 : state.ordinal();
    }

    public final void update() {
        // The dialog updates every frame, before the state logic reads isDecided() or
        // getSelectedButton().
        dialog.update();
        switch (state) {
        case S_START:
            // 倉庫リスト要求
            NativeConnection.getStorageList();
            nextState = StorageMenuState.S_WAIT_STORAGELIST;
            break;
        case S_WAIT_STORAGELIST:
            if (NativeConnection.checkStorageStatus() == 0) {
                totalStorageSize = NativeConnection.getStorageAllSize();

                // A total of 0 leaves every storage unusable and keeps the default limits.
                if (totalStorageSize == 0) {
                    usableStorageCount = 0;
                    unusableStorageCount = storageMax - usableStorageCount;
                } else {
                    // 倉庫1つあたり100枠
                    usableStorageCount = (totalStorageSize - 1) / 100 + 1;
                    // Example: 250 slots give (250 - 1) / 100 + 1 = 3 storages with limits 100,
                    // 100 and 50; 300 slots also give 3, and the last keeps 100.
                    if (usableStorageCount > storageMax) {
                        usableStorageCount = storageMax;
                    }
                    unusableStorageCount = storageMax - usableStorageCount;

                    // Every usable storage but the last is full size, and the last gets the
                    // remainder, or 100 when there is none.
                    for (int i = 0; i < usableStorageCount - 1; i++) {
                        storages[i].limit = 100;
                    }
                    if (totalStorageSize % 100 == 0) {
                        storages[usableStorageCount - 1].limit = 100;
                    } else {
                        storages[usableStorageCount - 1].limit = totalStorageSize % 100;
                    }

                    // 利用可能な倉庫の名前をセット
                    for (int i = 0; i < usableStorageCount; i++) {
                        storages[i].title = NativeConnection.getStorageName(i);
                    }
                }
                nextState = StorageMenuState.S_SEL_STORAGE;
                break;
            }
            // The status is read again; a negative value sends the screen to the error dialog.
            if (NativeConnection.checkStorageStatus() < 0) {
                nextState = StorageMenuState.S_ERROR_DIALOG;
            }
            break;
        case S_WAIT_STORAGE:
            if (NativeConnection.checkStorageStatus() == 0) {
                // アイテムリスト取得
                storages[openedStorage].items = NativeConnection.getStorageItems(openedStorage);
                storages[openedStorage].needsRecount = true;
                storages[openedStorage].recount();
                nextState = StorageMenuState.S_SEL_WORK;
                break;
            }
            if (NativeConnection.checkStorageStatus() < 0) {
                nextState = StorageMenuState.S_ERROR_DIALOG;
            }
            break;
        case S_SEL_WORK:
            // The rename result is applied only once input has finished and the rename flag is
            // still on, so other text input is not taken as a name.
            if (StringUtil.isFinished() && renameMode == 1) {
                // 名前の値を取得
                String res = StringUtil.getInputText();
                storages[openedStorage].setTitle(res);
                NativeConnection.changeStorageName(openedStorage, res);
                // フラグを戻す
                renameMode = 0;
            }
            break;
        case S_SEL_SENDNUM:
            if (dialog.isDecided()) {
                // Any button other than 0 cancels and returns to the inventory list without
                // sending.
                if (dialog.getSelectedButton() != 0) {
                    nextState = StorageMenuState.S_SEL_SENDITEM;
                    dialog.close();
                    break;
                }
                transferCount = dialog.getNumber();
                // Asks the storage how much of the item fits. Equal means send now; 0 means show
                // the full message; a smaller number shows how many will go, and S_SEL_SENDERROR
                // sends that amount after confirm.
                int filledCount = storages[openedStorage].clampAddAmount(selectedItemRef, transferCount);
                if (filledCount == transferCount) {
                    NativeConnection.sendStorageItem(openedStorage, selectedItemSeed, transferCount);
                    nextState = StorageMenuState.S_WAIT_SENDITEM;
                    dialog.close();
                } else if (filledCount == 0) {
                    // 0 marks the nothing-fits case for S_SEL_SENDERROR.
                    transferCount = 0;
                    dialog.close();
                    String[] message = {" ", ISFramework.getMessage("max_storage")};
                    dialog.showConfirm(message, ISFramework.getMessage("confirm_"));
                    nextState = StorageMenuState.S_SEL_SENDERROR;
                } else {
                    // The partial amount is kept, so the confirm can state it and the later send
                    // uses it.
                    transferCount = filledCount;
                    dialog.close();
                    String[] message = {ISFramework.getMessage("max_storage"),
                            String.format(ISFramework.getMessage("format_deposit"), transferCount)};
                    dialog.showConfirm(message, ISFramework.getMessage("confirm_"));
                    nextState = StorageMenuState.S_SEL_SENDERROR;
                }
            }
            break;
        case S_SEL_SENDERROR:
            if (dialog.isDecided()) {
                dialog.close();
                // After the confirm, 0 returns to the list; otherwise the clamped amount is
                // deposited.
                if (transferCount == 0) {
                    nextState = StorageMenuState.S_SEL_SENDITEM;
                } else {
                    NativeConnection.sendStorageItem(openedStorage, selectedItemSeed, transferCount);
                    nextState = StorageMenuState.S_WAIT_SENDITEM;
                }
            }
            break;
        case S_SEL_DROPYESNO:
            if (dialog.isDecided()) {
                // Cancel returns to the list; confirm disposes of the whole stack (itemCount holds
                // the stack size) and shows a timed message.
                if (dialog.getSelectedButton() != 0) {
                    nextState = StorageMenuState.S_SEL_SENDITEM;
                    dialog.close();
                    break;
                }
                // The count is narrowed to short for the native call.
                NativeConnection.ItemDispose(selectedItemSeed, (short) itemCount);
                nextState = StorageMenuState.S_WAIT_DROPITEM;
                dialog.close();
                String[] message = {"<" + inventoryItems.get(selectedItem).getNameWithRefine() + ">", ISFramework.getMessage("throw_away")};
                dialog.showMessage(message);
                waitTime = 1000.0;
            }
            break;
        case S_SEL_GETNUM:
            if (dialog.isDecided()) {
                if (dialog.getSelectedButton() != 0) {
                    nextState = StorageMenuState.S_SEL_GETITEM;
                    dialog.close();
                    break;
                }
                transferCount = dialog.getNumber();
                // Withdrawals are capped by inventory space, with the same three outcomes as
                // deposits.
                int filledCount = clampTransferQuantity(selectedItem, transferCount);
                if (filledCount == transferCount) {
                    NativeConnection.getStorageItem(openedStorage, selectedItemSeed, transferCount);
                    nextState = StorageMenuState.S_WAIT_GETITEM;
                    dialog.close();
                } else if (filledCount == 0) {
                    transferCount = 0;
                    dialog.close();
                    String[] message = {" ", ISFramework.getMessage("item_max")};
                    dialog.showConfirm(message, ISFramework.getMessage("confirm_"));
                    nextState = StorageMenuState.S_SEL_GETERROR;
                } else {
                    transferCount = filledCount;
                    dialog.close();
                    String[] message = {ISFramework.getMessage("item_max"), transferCount + ISFramework.getMessage("pull_out")};
                    dialog.showConfirm(message, ISFramework.getMessage("confirm_"));
                    nextState = StorageMenuState.S_SEL_GETERROR;
                }
            }
            break;
        case S_WAIT_SENDITEM:
            // On success the inventory is refreshed and the storage items reloaded and recounted
            // before the list is rebuilt.
            if (NativeConnection.checkStorageStatus() == 0) {
                // アイテムリストを取得して倉庫に設定
                NativeConnection.updateItemList();
                storages[openedStorage].items = NativeConnection.getStorageItems(openedStorage);
                storages[openedStorage].recount();

                //アイテムリスト設定
                storageItems = storages[openedStorage].getItemsOfType(itemCategory, 0);

                nextState = StorageMenuState.S_SEL_SENDITEM;
                dialog.close();
                break;
            }
            if (NativeConnection.checkStorageStatus() < 0) {
                nextState = StorageMenuState.S_ERROR_DIALOG;
            }
            break;
        case S_SEL_GETERROR:
            if (dialog.isDecided()) {
                dialog.close();
                if (transferCount == 0) {
                    nextState = StorageMenuState.S_SEL_GETITEM;
                } else {
                    NativeConnection.getStorageItem(openedStorage, selectedItemSeed, transferCount);
                    nextState = StorageMenuState.S_WAIT_GETITEM;
                }
            }
            break;
        case S_WAIT_GETITEM:
            if (NativeConnection.checkStorageStatus() == 0) {
                // アイテムリストを取得して倉庫に設定
                NativeConnection.updateItemList();
                storages[openedStorage].items = NativeConnection.getStorageItems(openedStorage);
                storages[openedStorage].recount();

                //アイテムリスト取得
                storageItems = storages[openedStorage].getItemsOfType(itemCategory, 0);

                nextState = StorageMenuState.S_SEL_GETITEM;
                dialog.close();
                break;
            }
            if (NativeConnection.checkStorageStatus() < 0) {
                nextState = StorageMenuState.S_ERROR_DIALOG;
            }
            break;
        case S_WAIT_DROPITEM:
        case S_WAIT_LOCKITEM:
            // Both message states count down the wait and then return to the deposit list. A
            // native error can end the wait early.
            waitTime -= FrameClock.getFrameDelta();
            if (waitTime <= 0.0) {
                dialog.close();
                nextState = StorageMenuState.S_SEL_SENDITEM;
                break;
            }
            if (NativeConnection.checkStorageStatus() < 0) {
                nextState = StorageMenuState.S_ERROR_DIALOG;
            }
            break;
        case S_ERROR_DIALOG:
            if (dialog.isDecided()) {
                dialog.close();
                nextState = StorageMenuState.S_END;
            }
            break;
        case S_IMPORT_STORAGE:
            // Only button 0 (yes) starts the native import; either answer closes the dialog and
            // the screen stays until migration status 9.
            if (dialog.isDecided()) {
                if (dialog.getSelectedButton() == 0) {
                    NativeConnection.importMigrationStorage(importTargetStorage);
                }
                dialog.close();
            }
            break;
        default:
            break;
        }
        // Entry actions run once per change; most set frame targets, and some rebuild lists or
        // open dialogs.
        if (state != nextState) {
            state = nextState;

            switch (state) {
            // On entry the action menu sets window frame 2, hides the other files and clears
            // leftover scroll touches.
            case S_SEL_WORK:
                targetFrames[0] = 2;
                targetFrames[1] = 0;
                targetFrames[2] = 0;
                targetFrames[3] = 0;
                scroll.resetSelection();
                scroll.resetTouch();
                break;
            // Opens a 1 to itemCount counter or number input, chosen by the config flag.
            case S_SEL_SENDNUM:
                if (GameConfig.altNumberInput == 1) {
                    dialog.openCounter(ISFramework.getMessage("some_deposit"), ISFramework.getMessage("determined"), ISFramework.getMessage("cancel"), 1, itemCount);
                    break;
                }
                dialog.showNumberInput(ISFramework.getMessage("some_deposit"), ISFramework.getMessage("determined"), ISFramework.getMessage("cancel"), 1, itemCount);
                break;
            case S_SEL_DROPYESNO:
                {
                    // Entry opens the discard confirmation with the item name in its first line.
                    String[] message = {"<" + inventoryItems.get(selectedItem).getNameWithRefine() + ">", ISFramework.getMessage("realy_throw_away")};
                    dialog.openChoicesWithColors(message, ISFramework.getMessage("determined"), ISFramework.getMessage("cancel"),
                        new int[]{0xFFFFF082, 0xFFFFFFFF});
                    break;
                }
            case S_SEL_GETNUM:
                if (GameConfig.altNumberInput == 1) {
                    dialog.openCounter(ISFramework.getMessage("some_pull_out"), ISFramework.getMessage("determined"), ISFramework.getMessage("cancel"), 1, itemCount);
                    break;
                }
                dialog.showNumberInput(ISFramework.getMessage("some_pull_out"), ISFramework.getMessage("determined"), ISFramework.getMessage("cancel"), 1, itemCount);
                break;
            case S_ERROR_DIALOG:
                {
                    dialog.close();
                    String[] message = {ISFramework.getMessage("communi_error")};
                    dialog.showConfirm(message, ISFramework.getMessage("confirm_"));
                    break;
                }
            // The import target picker shows its window frame.
            case S_IMPORT_STORAGE:
                targetFrames[0] = importStorageFrame;
                break;
            // The storage list frame depends on whether import is available.
            case S_SEL_STORAGE:
                //アニメーション設定
                targetFrames[0] = resolveReturnState();
                targetFrames[1] = 0;
                targetFrames[2] = 0;
                targetFrames[3] = 0;
                break;
            // The withdraw list reloads the storage items for the current category and then pulls
            // focus and scroll back inside the list.
            case S_SEL_GETITEM:
                //アニメーション設定
                if (GameConfig.altItemDisplay == 1) {
                    targetFrames[0] = 13;
                } else {
                    targetFrames[0] = 4;
                }
                targetFrames[1] = itemCategory + 1;
                targetFrames[2] = 0;
                targetFrames[3] = 0;
                selectedItem = -1;

                //アイテムリストのチェック
                storageItems = storages[openedStorage].getItemsOfType(itemCategory + 1, 0);
                // Example: if the list shrank from 6 to 5 items while row 5 was focused, focus
                // moves to 4. It moves back by one row only.
                if (storageItems.size() - 1 < focusedItem) {
                    focusedItem--;
                }
                // If the last page would show empty rows, the top moves up one row, but never
                // above 0.
                if (listTop > 0 && listTop + VISIBLE_ROWS > storageItems.size()) {
                    listTop--;
                }
                break;
            case S_SEL_SENDITEM:
                //アニメーション設定
                if (GameConfig.altItemDisplay == 1) {
                    targetFrames[0] = 13;
                } else {
                    targetFrames[0] = 4;
                }
                targetFrames[1] = itemCategory + 1;
                targetFrames[2] = 0;
                targetFrames[3] = 0;
                selectedItem = -1;

                //アイテムリストのチェック
                inventoryItems = ItemInventory.getInstance().getItemsByCategory(itemCategory, 2);
                // Same clamping as the withdraw list, for the inventory after a deposit, discard
                // or lock.
                if (inventoryItems.size() - 1 < focusedItem) {
                    focusedItem--;
                }
                if (listTop > 0 && listTop + VISIBLE_ROWS > inventoryItems.size()) {
                    listTop--;
                }
                break;
            case S_IMPORT_SELECT:
                targetFrames[0] = 7;
                break;
            case S_IMPORT_ITEMLIST:
                targetFrames[0] = 8;
                targetFrames[1] = itemCategory + 1;
                break;
            // All files go to frame 0, and nextState is set to S_NONE, so the next update moves to
            // S_NONE and getStateId() returns -1.
            case S_END:
                for (int i = 0; i < SSA_FILES.length; i++) {
                    targetFrames[i] = 0;
                }
                nextState = StorageMenuState.S_NONE;
                break;
            default:
                break;
            }
        }

        //フレーム変更
        for (int i = 0; i < SSA_FILES.length; i++) {
            // Only files whose target changed are sent a gotoFrame; this covers targets set by
            // both the entry actions and the per-state work.
            if (savedFrames[i] != targetFrames[i]) {
                NativeUImanager.gotoFrame(SSA_FILES[i], targetFrames[i]);
                savedFrames[i] = targetFrames[i];
            }
        }

        // Migration polling runs every frame in world 2, whatever the menu state.
        if (worldNumber == 2) {
            migrationStatus = NativeConnection.getMigrationStorageConnect();
            switch (migrationStatus) {
            // Status 0 asks for the other world's storage list.
            case 0:
                NativeConnection.requestMigrationStorageList();
                break;
            // Once the list arrives, the storage list frame is recomputed so the import button
            // appears if any storages were found.
            case 2:
                // 移動元倉庫リスト取得後
                migrationStorages = NativeConnection.getMigrationStorageList();
                if (migrationStorages.size() > 0) {
                    targetFrames[0] = resolveReturnState();
                }
                break;
            // The import storage items arrive; they are filtered to the current category, and the
            // import item list opens.
            case 5:
                // アイテムデータ
                importStorage.items = NativeConnection.getMigrationStorageItems();

                // 表示リスト設定
                importItems = importStorage.getItemsOfType(itemCategory + 1, 0);

                // アイテムリスト表示
                nextState = StorageMenuState.S_IMPORT_ITEMLIST;
                break;
            // On failure a chat log line is posted and the status is set to 6.
            case 8:
                // インポート失敗
                ChatLogView.getInstance().addMessage(8, 0, "倉庫のインポートに失敗しました");
                NativeConnection.setMigrationStorageConnect(6);
                break;
            // On success the screen reloads: load() resets the state to S_START, clears the
            // migration data and re-reads storages.
            case 9:
                // インポート成功
                nextState = StorageMenuState.S_START;

                //データ再読み込み
                load();

                // ワールド間移動処理初期化
                NativeConnection.InitializeMigrationStorage();
                break;
            default:
                break;
            }
        }

        // The trigger is cleared at once so one press acts only once. The back key steps one level
        // up: action menu to list, list to end, item lists to action menu.
        if (KeyState.isTriggered()) {
            KeyState.clearTriggered();
            // While rename input is open the back key is used up and does nothing here.
            if (renameMode != 1) {
                switch (state) {
                case S_SEL_WORK:
                    nextState = StorageMenuState.S_SEL_STORAGE;
                    break;
                case S_SEL_STORAGE:
                    nextState = StorageMenuState.S_END;
                    break;
                case S_SEL_GETITEM:
                case S_SEL_SENDITEM:
                    nextState = StorageMenuState.S_SEL_WORK;
                    break;
                default:
                    break;
                }
            }
        }

    }

    public final void render() {
        switch (state) {
        // The wait state for an opening storage shows the same list, so the screen stays still
        // during the request.
        case S_WAIT_STORAGE:
        case S_SEL_STORAGE: {
            /**
             * 倉庫一覧
             */
            //倉庫選択エリア表示
            NativeUImanager.drawSsaOne(SSA_FILES[0]);

            //行間一定
            int[] posp = NativeUImanager.getPartsPosition(SSA_FILES[0], "info_center_str");
            // Line height comes from the prompt part, the same way as in the other screens.
            int lineHeight = posp[3] - posp[1];
            GlGraphics.setColor(0xFFFFFFFF);
            GlGraphics.setLineHeight(lineHeight);
            GlGraphics.drawCenter(ISFramework.getMessage("select_open_storage"), posp[0], posp[1]);

            // Same page window frame choice and button stamping as drawStorageSelect.
            if (GameConfig.storagePaging == 1) {
                int spaceNum = storageMax - storagePage * 10;
                if (spaceNum == 1) {
                    NativeUImanager.gotoFrame(SSA_FILES[4], 3);
                } else if (spaceNum < 6) {
                    NativeUImanager.gotoFrame(SSA_FILES[4], 2);
                } else {
                    NativeUImanager.gotoFrame(SSA_FILES[4], 1);
                }
                NativeUImanager.drawSsaOne(SSA_FILES[4]);

                //倉庫選択ボタン
                NativeUImanager.gotoFrame(SSA_FILES[5], 1);
                for (int index = storagePage * 10; index < storageMax && index < storagePage * 10 + 10; index++) {
                    posp = NativeUImanager.getPartsPosition(SSA_FILES[0], "name_hit" + (index % 10));
                    // Converts button hit positions from screen pixels into the 480 by 320 space
                    // of the button file.
                    int posx = (int) Math.floor(posp[0] * 480.0F / GlGraphics.getScreenWidth());
                    int posy = (int) Math.floor(posp[1] * 320.0F / GlGraphics.getScreenHeight());
                    NativeUImanager.setPosition(SSA_FILES[5], posx, posy);
                    NativeUImanager.drawSsaOne(SSA_FILES[5]);
                }
                posp = NativeUImanager.getPartsPosition(SSA_FILES[0], "back_center_str1");
                GlGraphics.setColor(0xFFFFFFFF);
                GlGraphics.drawCenter(ISFramework.getMessage("storage_change"), posp[0], posp[1]);
            }
            // 利用可能な倉庫数表示
            posp = NativeUImanager.getPartsPosition(SSA_FILES[0], "text_str1");
            GlGraphics.setColor(0xFFFFFFFF);
            GlGraphics.drawLeft(ISFramework.getMessage("format_can_use_storage_num"), posp[0], posp[1]);
            posp = NativeUImanager.getPartsPosition(SSA_FILES[0], "text_val_str1");
            GlGraphics.drawRight("" + usableStorageCount, posp[2], posp[1]);
            // 利用不可能な倉庫数表示
            posp = NativeUImanager.getPartsPosition(SSA_FILES[0], "text_str2");
            GlGraphics.setColor(0xFFFF0000);
            GlGraphics.drawLeft(ISFramework.getMessage("format_cant_use_storage_num"), posp[0], posp[1]);
            posp = NativeUImanager.getPartsPosition(SSA_FILES[0], "text_val_str2");
            GlGraphics.drawRight("" + unusableStorageCount, posp[2], posp[1]);
            // 閉じる
            posp = NativeUImanager.getPartsPosition(SSA_FILES[0], "back_center_str0");
            GlGraphics.setColor(0xFFFFFFFF);
            GlGraphics.drawCenter(ISFramework.getMessage("close_storage"), posp[0], posp[1]);

            // The highlight here follows selectingStorage; usable storages that are not
            // highlighted are grey and unusable ones red.
            for (int index = storagePage * 10; index < storageMax && index < storagePage * 10 + 10; index++) {
                //倉庫名
                posp = NativeUImanager.getPartsPosition(SSA_FILES[0], "name_center_str" + (index % 10));
                String storageName;
                if (storages[index].title.equals("")) {
                    if (index < 26) {
                        storageName = "" + (char) (index + 0x41);
                    } else {
                        storageName = "" + (char) (index / 26 + 0x40) + (char) (index % 26 + 0x41);
                    }

                    if (index < usableStorageCount) {
                        storageName = ISFramework.getMessage("storage") + storageName + ISFramework.getMessage("format_storage_available");
                    } else {
                        storageName = ISFramework.getMessage("storage") + storageName + ISFramework.getMessage("format_storage_unavailable");
                    }
                } else {
                    //名前があれば名前表示
                    storageName = storages[index].title;
                }


                //表示色
                if (index < usableStorageCount) {
                    if (index == selectingStorage) {
                        GlGraphics.setColor(0xFFFFFFFF);
                    } else {
                        GlGraphics.setColor(0xFF9C9494);
                    }
                } else {
                    GlGraphics.setColor(0xFFFF0000);
                }
                GlGraphics.drawCenter(storageName, posp[0], posp[1]);
            }
            // The import label is drawn only when the window is on the import-button frame.
            if (savedFrames[0] == storageImportFrame) {
                //インポートボタン表示
                posp = NativeUImanager.getPartsPosition(SSA_FILES[0], "import_center0");
                lineHeight = posp[3] - posp[1];
                GlGraphics.setColor(0xFFFFFFFF);
                GlGraphics.setLineHeight(lineHeight);
                GlGraphics.drawCenter("インポート", posp[0], posp[1]);
            }
            break;
        }
        case S_SEL_WORK:
            drawStorageActions();
            break;
        // States with a deposit dialog draw the list and then the dialog on top.
        case S_SEL_SENDNUM:
        case S_SEL_SENDERROR:
        case S_SEL_DROPYESNO:
        case S_WAIT_SENDITEM:
        case S_WAIT_DROPITEM:
        case S_WAIT_LOCKITEM:
            drawDepositDetail();

            //メッセージ表示
            dialog.draw();
            break;
        case S_SEL_GETNUM:
        case S_SEL_GETERROR:
            drawPullOutDetail();

            //メッセージ
            dialog.draw();
            break;
        // The withdraw wait and list states draw no dialog.
        case S_WAIT_GETITEM:
        case S_SEL_GETITEM:
            drawPullOutDetail();
            break;
        // The target picker draws the import confirm dialog on top when it is open.
        case S_IMPORT_STORAGE:
            drawStorageSelect();

            //メッセージ表示
            dialog.draw();
            break;
        case S_SEL_SENDITEM:
            // 預ける
            drawDepositDetail();
            break;
        case S_IMPORT_SELECT:
            //移動ウィンドウ表示
            {
                NativeUImanager.drawSsaOne(SSA_FILES[0]);

                //行間一定
                int[] posp = NativeUImanager.getPartsPosition(SSA_FILES[0], "import_center0");
                int lineHeight = posp[3] - posp[1];
                GlGraphics.setColor(0xFFFFFFFF);
                GlGraphics.setLineHeight(lineHeight);

                // タイトル表示
                GlGraphics.drawCenter("インポート", posp[0], posp[1]);

                // メッセージ表示
                posp = NativeUImanager.getPartsPosition(SSA_FILES[0], "info_center_str");
                GlGraphics.drawCenter("インポートする倉庫を選択してください", posp[0], posp[1]);

                // 現在選択中の倉庫
                StorageInfo strgObj = migrationStorages.get(migrationIndex);
                posp = NativeUImanager.getPartsPosition(SSA_FILES[0], "title_str");
                GlGraphics.drawLeft("選択中の倉庫", posp[0], posp[1]);

                //選択中の倉庫名・アイテム数
                posp = NativeUImanager.getPartsPosition(SSA_FILES[0], "name_str");
                if (strgObj.getName().equals("")) {
                    int id = strgObj.getNumber();
                    String storageName;
                    if (id < 26) {
                        storageName = "" + (char) (id + 0x41);
                    } else {
                        storageName = "" + (char) (id / 26 + 0x40) + (char) (id % 26 + 0x41);
                    }
                    GlGraphics.drawLeft(ISFramework.getMessage("storage") + storageName, posp[0], posp[1]);
                } else {
                    GlGraphics.drawLeft("名前:" + strgObj.getName(), posp[0], posp[1]);
                }
                posp = NativeUImanager.getPartsPosition(SSA_FILES[0], "item_str");
                GlGraphics.drawLeft("アイテム数:" + strgObj.getNumber(), posp[0], posp[1]);

                // 戻るボタン表示
                posp = NativeUImanager.getPartsPosition(SSA_FILES[0], "importback_center0");
                GlGraphics.drawCenter("戻る", posp[0], posp[1]);
            }
            break;
        case S_IMPORT_ITEMLIST:
            drawImportStorageList();
            break;
        // The error state draws only the dialog.
        case S_ERROR_DIALOG:
            dialog.draw();
            break;
        default:
            break;
        }
    }

    public final void handleInput() {
        // Each file's touches are copied right after its own updateTouchParts call, because the
        // results come back in shared static arrays.
        for (int i = 0; i < SSA_FILES.length; i++) {
            touchCounts[i] = NativeUImanager.updateTouchParts(SSA_FILES[i]);
            for (int j = 0; j < touchCounts[i]; j += 2) {
                touchNames[i][j] = NativeUImanager.partNames[j];
                touchNames[i][j + 1] = NativeUImanager.partNames[j + 1];
                touchValues[i][j] = NativeUImanager.partPositions[j];
                touchValues[i][j + 1] = NativeUImanager.partPositions[j + 1];
            }
        }
        // Dialog states send touches only to the dialog, so the list below cannot react while it
        // is open.
        switch (state) {
        case S_SEL_WORK: handleStorageMenuInput(); break;
        case S_SEL_SENDNUM:
        case S_SEL_SENDERROR:
        case S_SEL_DROPYESNO:
        case S_SEL_GETNUM:
        case S_SEL_GETERROR:
        case S_ERROR_DIALOG:
            // ダイアログメッセージ
            dialog.handleTouch();
            break;
        // The target picker sends touches to the dialog while the confirm is open, and to its
        // buttons otherwise.
        case S_IMPORT_STORAGE:
            if (dialog.isVisible()) {
                dialog.handleTouch();
            } else {
                handleImportStorageInput();
            }
            break;
        case S_SEL_STORAGE: handleStorageSelectInput(); break;
        case S_SEL_GETITEM: handleGetItemInput(); break;
        case S_SEL_SENDITEM: handleSendItemInput(); break;
        case S_IMPORT_SELECT:
            if (touchCounts[0] > 0 && touchNames[0][1].equals("DOWN")) {
                if (touchNames[0][0].equals("import_hit0")) {
                    ISFramework.touchEffect(touchValues[0][0], touchValues[0][1]);
                    // A data request is skipped while the migration status is 4.
                    if (migrationStatus != 4) {
                        NativeConnection.requestMigrationStorageData(migrationStorages.get(migrationIndex).getStorageId());
                    }
                } else if (touchNames[0][0].equals("importback_hit0")) {
                    ISFramework.touchEffect(touchValues[0][0], touchValues[0][1]);
                    // Going back restarts from S_START, which requests the local storage list
                    // again.
                    nextState = StorageMenuState.S_START;
                } else if (touchNames[0][0].equals("lm_left_hit")) {
                    ISFramework.touchEffect(touchValues[0][0], touchValues[0][1]);
                    // The arrows move through the offered storages and wrap at both ends.
                    migrationIndex--;
                    if (migrationIndex < 0) {
                        migrationIndex = migrationStorages.size() - 1;
                    }
                } else if (touchNames[0][0].equals("rm_right_hit")) {
                    ISFramework.touchEffect(touchValues[0][0], touchValues[0][1]);
                    migrationIndex++;
                    if (migrationIndex > migrationStorages.size() - 1) {
                        migrationIndex = 0;
                    }
                }
            }
            break;
        case S_IMPORT_ITEMLIST:
            handleImportItemInput();
            break;
        default:
            break;
        }
    }

    // 破棄
    public final void unload() {
        // All six UI files are released; load() must run again before the menu can be used.
        NativeUImanager.deleteSsaFile(SSA_FILES[0]);
        NativeUImanager.deleteSsaFile(SSA_FILES[1]);
        NativeUImanager.deleteSsaFile(SSA_FILES[2]);
        NativeUImanager.deleteSsaFile(SSA_FILES[3]);
        NativeUImanager.deleteSsaFile(SSA_FILES[4]);
        NativeUImanager.deleteSsaFile(SSA_FILES[5]);

        // The dialog exists only after load(), so an unload without load skips it.
        if (dialog != null) {
            dialog.close();
        }
    }

}
