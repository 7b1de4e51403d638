/*
 * Runs the guild storage screen as a state machine that is driven once per frame. The screen lets
 * the player deposit, withdraw, discard and lock items. update() polls NativeConnection for the
 * results of server requests, then commits the pending state change and runs its entry actions,
 * then pushes animation frames to the native UI layouts. handleInput() copies the touched parts of
 * every layout and routes them by state, and draw() paints the screen for the current state.
 * Storage contents flow from NativeConnection into an AruCristaCollection and are filtered per
 * category into storageItems, while the player's items are filtered into inventoryItems. Call
 * init() before update, draw or handleInput, and call release() when the menu goes away.
 */
package com.galnenia.iruna_alpha.Menu;

import android.util.Log;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.ark.WarpController;
import com.galnenia.iruna_alpha.effect.ColorQuad;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.skill.Item;
import com.galnenia.iruna_alpha.skill.ItemDisplayField;
import com.galnenia.iruna_alpha.skill.ItemInventory;
import com.galnenia.iruna_alpha.skill.PlayerData;

import java.lang.reflect.Array;
import java.util.Iterator;
import java.util.Vector;

public final class GuildStorageMenu {
    /**
     * Index 0 is the parts sheet loaded into every layout and index 1 is an icon bitmap added to
     * every layout. Index 2 is added only to the list layout uiFilePaths[1].
     */
    private static final String[] partsFilePaths = {"/ui/parts01.dat", "/ui/parts_icon01.dat", "/ui/item_icon.dat"};
    /**
     * Quad that covers the whole screen, with the same colour on all four corners; it is rebuilt
     * on each init().
     */
    ColorQuad touchArea;
    private MessageDialog dialog;
    /**
     * Storage items of the selected tab that the withdraw list shows. It is replaced on a tab
     * switch, on entering S_SEL_GETITEM and after each refresh that succeeds.
     */
    private Vector<Item> storageItems;
    /**
     * Player items of the selected tab, fetched with filterCode, that the deposit list shows. It
     * starts empty until S_SEL_SENDITEM is entered.
     */
    private Vector<Item> inventoryItems;

    /**
     * Local copy of the guild storage: its item list, its per-category counts in counts[0..5], its
     * title and its capacity limit.
     */
    private AruCristaCollection storage;

    /**
     * State that update, draw and handleInput act on during this frame.
     */
    private StorageState currentState;
    /**
     * Requested state, which any of the three entry points may write. Only update() commits it, so
     * a change requested in handleInput takes effect on the next update and its entry actions run
     * there.
     */
    private StorageState nextState;

    /**
     * Index 0 is the "all" label and indices 1 to 5 match the five tabs, which is why draw() reads
     * category + 1.
     */
    private String[] categoryLabels;
    /**
     * For each layout, the number of name/position entries that updateTouchParts reported on the
     * last handleInput.
     */
    private int[] buttonCounts;
    /**
     * Per layout, an even slot holds a touched part name and the odd slot after it holds a phase
     * such as "DOWN". At most 10 entries per layout fit.
     */
    private String[][] buttonNames;
    /**
     * Touch coordinates paired with buttonNames, forwarded to ISFramework.notifyTouch when a press
     * is accepted.
     */
    private int[][] buttonParams;
    /**
     * Index 0 is the main panel, 1 the tabbed scroll list, and 3 the popup with the item actions.
     * The array is static, so the newUiType swap in the constructor holds for every later instance
     * as well.
     */
    private static String[] uiFilePaths = {"/ui/guild_storage.dat", "/ui/warehouse2.dat", "/ui/warehouse3.dat", "/ui/warehouse4.dat"};
    /**
     * Frame last sent to each layout. The end of update() compares it with targetFrames so that
     * gotoFrame runs only when a frame changed.
     */
    private int[] currentFrames;
    /**
     * Frame each layout should show. State entry actions and the touch handlers set it.
     */
    private int[] targetFrames;
    /**
     * Number of "name_hit" slots that the S_SEL_STORAGE handler checks. It becomes 0 once the
     * guild storage list has loaded.
     */
    private int storageCount;
    private int lineGap;
    private int rowHeight;
    /**
     * First tap on a storage slot stores its index here; a second tap on the same index confirms
     * it.
     */
    private int pendingStorageIndex;
    /**
     * Confirmed slot index. The fallback title uses it as a letter, so 0 gives 'A'.
     */
    private int selectedStorageIndex;
    /**
     * Work button tapped once and waiting for a confirming second tap; -1 when none. draw() uses
     * it to pick the hint text and the highlight.
     */
    private int pendingWorkButton;
    private int pressedWorkButton;
    /**
     * Tab index from 0 to 4. Storage lookups use selectedCategory + 1 because category 0 of the
     * storage means all items.
     */
    private int selectedCategory;
    /**
     * Highlighted row in the list, or -1 for none. A second tap on this row turns it into
     * selectedItemIndex.
     */
    private int cursorRow;
    /**
     * Confirmed row, or -1. A value of 0 or more opens the action popup and switches the handlers
     * into popup mode.
     */
    private int selectedItemIndex;
    /**
     * Seed of the chosen item, which every deposit, withdraw, dispose and lock request sends to
     * the server.
     */
    private int selectedItemUuid;
    private Item selectedItem;
    /**
     * Stack count of the chosen item. It is the upper bound of the number input and the amount
     * that a discard sends.
     */
    private int itemQuantity;
    /**
     * Amount to send. In the SENDERROR and GETERROR states a value of 0 means go back without a
     * request, and any other value means send this reduced amount.
     */
    private int decidedNumber;
    /**
     * Adjusted only when the lists are re-entered, so that the window of five rows does not run
     * past the end of the list.
     */
    private int scrollOffset;
    /**
     * Alternates between 0 and 1 when the description area is tapped, and picks comment lines or
     * info lines in the classic layout.
     */
    private int descriptionPage;
    private int unusedCounter;
    /**
     * Countdown in milliseconds for waits that only show a message: discard, lock and storage
     * selection.
     */
    private double waitTimerMs;
    /**
     * Scroll list bound to the list layout in init(). It shows five rows and reports row taps
     * through getSelectedIndex and isChanged.
     */
    private ScrollController itemScrollList;
    /**
     * Becomes true once the storage list has loaded. Both S_END and release() clear it before they
     * send the close request, so that request goes out at most once.
     */
    private boolean storageOpened;
    /**
     * Chooses the text of the error dialog: -1 is a communication error, 0 a failed fetch, 1
     * storage in use and 2 an idle timeout.
     */
    private int errorCode;
    /**
     * Idle time in milliseconds. It is reset whenever a deposit or withdraw request is sent.
     */
    private int elapsedMs;
    /**
     * Filter value passed unchanged to ItemInventory.getItemsByCategory.
     */
    private int filterCode;

    /**
     * Sets the defaults. The labels come from ISFramework.getText here, so the text tables must be
     * ready before construction. The storage is marked locked, and the per-layout arrays are sized
     * to uiFilePaths.length.
     */
    public GuildStorageMenu() {
        currentFrames = new int[]{0, 0, 0, 0};
        targetFrames = new int[]{0, 0, 0, 0};
        storageCount = 1;
        lineGap = 9;
        rowHeight = 30;
        pendingStorageIndex = -1;
        selectedStorageIndex = -1;
        pendingWorkButton = -1;
        pressedWorkButton = -1;
        selectedCategory = 0;
        cursorRow = 0;
        selectedItemIndex = 0;
        selectedItemUuid = 0;
        selectedItem = null;
        itemQuantity = 0;
        decidedNumber = 0;
        scrollOffset = 0;
        descriptionPage = 0;
        unusedCounter = 0;
        waitTimerMs = 0.0D;
        itemScrollList = new ScrollController();
        storageOpened = false;
        errorCode = 0;
        elapsedMs = 0;
        filterCode = 83;
        categoryLabels = new String[]{ISFramework.getText("all_"), ISFramework.getText("item_heal"), ISFramework.getText("item_use"), ISFramework.getText("collection_item"), ISFramework.getText("equip_"), ISFramework.getText("rock_and_cryst")};
        // Changes the shared static array. Every later load, draw and touch query on layout 0 then
        // uses the new-UI panel.
        if (GameConfig.newUiType == 1)
            uiFilePaths[0] = "/ui/guild_storage_new.dat";
        buttonCounts = new int[uiFilePaths.length];
        // Array.newInstance with two dimensions builds a rectangular array, the same as new
        // String[uiFilePaths.length][10], and likewise for the int table below.
        buttonNames = (String[][]) Array.newInstance(String.class, new int[]{uiFilePaths.length, 10});
        buttonParams = (int[][]) Array.newInstance(Integer.TYPE, new int[]{uiFilePaths.length, 10});
        storage = new AruCristaCollection();
        storage.isLocked = true;
        inventoryItems = new Vector<>();
    }

    /**
     * Loads every layout with its parts and icons and resets both states to S_START, so the next
     * update() sends the storage request. It creates a fresh dialog and binds the scroll list.
     * update(), draw() and handleInput() rely on dialog and currentState, which are first set
     * here.
     */
    public final void init() {
        errorCode = 0;
        elapsedMs = 0;

        int i;
        // Each layout gets parts sheet 0 at scale 3.0 and then the icon bitmap, while only the
        // list layout gets the item icons.
        for (i = 0; i < uiFilePaths.length; ++i)
            NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, uiFilePaths[i], partsFilePaths[0], 3.0F);

        for (i = 0; i < uiFilePaths.length; ++i)
            NativeUImanager.AddBmpFile(AppConstants.externalDataDir, uiFilePaths[i], partsFilePaths[1]);

        NativeUImanager.AddBmpFile(AppConstants.externalDataDir, uiFilePaths[1], partsFilePaths[2]);
        currentState = StorageState.S_START;
        nextState = StorageState.S_START;
        dialog = new MessageDialog();
        dialog.clear();
        MessageDialog dialogRef = dialog;
        MessageDialog.loadResources();

        // Clears both frame arrays so that they match the layouts, which start at frame 0 after
        // loading.
        for (i = 0; i < uiFilePaths.length; ++i) {
            currentFrames[i] = 0;
            targetFrames[i] = 0;
        }

        unusedCounter = 0;
        touchArea = new ColorQuad(0, 0, GlGraphics.getScreenWidth(), GlGraphics.getScreenHeight());
        touchArea.setColorTopLeft(200, 31, 21, 21);
        touchArea.setColorTopRight(200, 31, 21, 21);
        touchArea.setColorBottomLeft(200, 31, 21, 21);
        touchArea.setColorBottomRight(200, 31, 21, 21);
        // bindLayout and initialize run while the list layout shows frame 1. It then returns to
        // frame 0, which matches currentFrames[1] = 0 and so stops update() from sending a
        // redundant gotoFrame.
        NativeUImanager.gotoFrame(uiFilePaths[1], 1);
        itemScrollList.bindLayout(uiFilePaths[1], "scrollarea_hit", "viewport", "singlesize", "scroll_ber", "scroll_holder", "bar_hit");
        // Five visible rows, the same count behind the +5 window in drawItemList and the
        // scrollOffset clamp.
        itemScrollList.initialize(5, TouchState.TOUCH_UP);
        NativeUImanager.gotoFrame(uiFilePaths[1], 0);
    }

    public final int getStateId() {
        // Reports the enum ordinal, or -1 once S_END has moved on to S_NONE.
        return this.currentState == StorageState.S_NONE ? -1 : this.currentState.ordinal();
    }

    /**
     * Works in three phases each frame: per-state polling and dialog results, then commit of
     * nextState with its one-time entry actions, then frame sync to the native layouts.
     */
    public final void update() {
        dialog.update();
        // Refreshed every frame from the storage level, so a level of 3 gives a limit of 30 even
        // before the list has loaded.
        storage.limit = PlayerData.getInstance().getStorageLevel() * 10;
        // close the storage with an error after 600000 ms without a server action
        if (currentState != StorageState.S_END && nextState != StorageState.S_END && currentState != StorageState.S_ERROR_DIALOG && nextState != StorageState.S_ERROR_DIALOG) {
            if (elapsedMs >= 600000) {
                nextState = StorageState.S_ERROR_DIALOG;
                errorCode = 2;
            } else {
                // The frame delta is truncated to int on each add, so a 16.7 ms frame adds 16.
                elapsedMs = (int) ((double) elapsedMs + FrameClock.getDeltaMs());
            }
        }

        String[] messages;
        switch (currentState) {
            case S_START:
                // Sends the request once and moves straight on to polling in S_WAIT_STORAGE.
                NativeConnection.guildSkillGetGuildStorageList();
                nextState = StorageState.S_WAIT_STORAGE;
                break;
            case S_WAIT_STORAGE:
                // Status 0 means loaded, 2 leads to the in-use error and any negative value to the
                // fetch error. Any other value keeps waiting.
                if (NativeConnection.guildSkillCheckGuildStorageStatus() == 0) {
                    // With storageCount at 0, the S_SEL_STORAGE handler checks no slot, so only
                    // its back button can act there.
                    storageCount = 0;
                    lineGap = 1;
                    storage.items = NativeConnection.getGuildStorageItems();
                    storage.recount();
                    storage.title = ISFramework.getText("guild_skill_storage_storage_name");
                    storage.limit = PlayerData.getInstance().getStorageLevel() * 10;
                    nextState = StorageState.S_SEL_WORK;
                    // From here on, S_END or release() must send the close request.
                    storageOpened = true;
                } else if (NativeConnection.guildSkillCheckGuildStorageStatus() == 2) {
                    nextState = StorageState.S_ERROR_DIALOG;
                    errorCode = 1;
                } else if (NativeConnection.guildSkillCheckGuildStorageStatus() < 0) {
                    nextState = StorageState.S_ERROR_DIALOG;
                    errorCode = 0;
                }
                break;
            case S_SEL_DROPYESNO:
                // Confirming sends a dispose of itemQuantity, the whole stack, and shows a notice
                // for 1000 ms in S_WAIT_DROPITEM. Cancelling returns to the deposit list.
                if (dialog.isFinished()) {
                    if (dialog.getSelectedButton() == 0) {
                        // The amount is cast to short, which is the width that ItemDispose takes.
                        NativeConnection.ItemDispose(selectedItemUuid, (short) itemQuantity);
                        nextState = StorageState.S_WAIT_DROPITEM;
                        dialog.clear();
                        messages = new String[]{"<" + inventoryItems.get(selectedItemIndex).getNameWithRefine() + ">", ISFramework.getText("throw_away")};
                        dialog.showMessage(messages);
                        waitTimerMs = 1000.0D;
                    } else {
                        nextState = StorageState.S_SEL_SENDITEM;
                        dialog.clear();
                    }
                }
                break;
            case S_SEL_SENDNUM:
                if (dialog.isFinished()) {
                    if (dialog.getSelectedButton() == 0) {
                        // When the used count already exceeds the limit, it shows a notice and
                        // leaves decidedNumber at 0, so S_SEL_SENDERROR returns to the list
                        // without a request.
                        if (storage.getCount(0) > PlayerData.getInstance().getStorageLevel() * 10) {
                            decidedNumber = 0;
                            dialog.clear();
                            messages = new String[]{" ", ISFramework.getText("guild_skill_storage_cannot_store")};
                            dialog.showConfirm(messages, ISFramework.getText("confirm_"));
                            nextState = StorageState.S_SEL_SENDERROR;
                        } else {
                            decidedNumber = dialog.getNumber();
                            // clampAddAmount gives how many units fit. If all fit, the deposit is
                            // sent at once. If none fit, a notice follows and the menu goes back.
                            // If only some fit, the user confirms the reduced amount: choosing 10
                            // with 4 free gives decidedNumber 4, and S_SEL_SENDERROR then deposits
                            // 4.
                            int addable = storage.clampAddAmount(selectedItem, decidedNumber);
                            if (addable == decidedNumber) {
                                Log.i("guildSkill", "Java SendNum uuid = " + selectedItemUuid + " decideNum = " + decidedNumber);
                                NativeConnection.guildSkillDepositGuildStorageItem(selectedItemUuid, decidedNumber);
                                nextState = StorageState.S_WAIT_SENDITEM;
                                dialog.clear();
                                // Restarting the idle timer lets a long server wait not count
                                // toward the timeout.
                                elapsedMs = 0;
                            } else if (addable == 0) {
                                decidedNumber = 0;
                                dialog.clear();
                                messages = new String[]{" ", ISFramework.getText("max_storage")};
                                dialog.showConfirm(messages, ISFramework.getText("confirm_"));
                                nextState = StorageState.S_SEL_SENDERROR;
                            } else {
                                decidedNumber = addable;
                                dialog.clear();
                                messages = new String[]{ISFramework.getText("max_storage"), String.format(ISFramework.getText("format_deposit"), new Object[]{decidedNumber})};
                                dialog.showConfirm(messages, ISFramework.getText("confirm_"));
                                nextState = StorageState.S_SEL_SENDERROR;
                            }
                        }
                    } else {
                        nextState = StorageState.S_SEL_SENDITEM;
                        dialog.clear();
                    }
                }
                break;
            case S_SEL_GETNUM:
                if (dialog.isFinished()) {
                    if (dialog.getSelectedButton() == 0) {
                        decidedNumber = dialog.getNumber();
                        // Same three-way choice as a deposit, but with inventory room from
                        // calcAddableQuantity, so a partial amount is withdrawn after the user
                        // confirms it in S_SEL_GETERROR.
                        int addable = calcAddableQuantity(selectedItemIndex, decidedNumber);
                        if (addable == decidedNumber) {
                            NativeConnection.guildSkillWithdrawGuildStorageItem(selectedItemUuid, decidedNumber);
                            nextState = StorageState.S_WAIT_GETITEM;
                            elapsedMs = 0;
                            dialog.clear();
                        } else if (addable == 0) {
                            decidedNumber = 0;
                            dialog.clear();
                            messages = new String[]{" ", ISFramework.getText("item_max")};
                            dialog.showConfirm(messages, ISFramework.getText("confirm_"));
                            nextState = StorageState.S_SEL_GETERROR;
                        } else {
                            decidedNumber = addable;
                            dialog.clear();
                            messages = new String[]{ISFramework.getText("item_max"), decidedNumber + ISFramework.getText("pull_out")};
                            dialog.showConfirm(messages, ISFramework.getText("confirm_"));
                            nextState = StorageState.S_SEL_GETERROR;
                        }
                    } else {
                        nextState = StorageState.S_SEL_GETITEM;
                        dialog.clear();
                    }
                }
                break;
            case S_SEL_GETERROR:
                // Runs once the notice is dismissed. A zero amount returns to the withdraw list,
                // and any other amount is the reduced withdrawal, which is sent now.
                if (dialog.isFinished()) {
                    dialog.clear();
                    if (decidedNumber == 0) {
                        nextState = StorageState.S_SEL_GETITEM;
                    } else {
                        NativeConnection.guildSkillWithdrawGuildStorageItem(selectedItemUuid, decidedNumber);
                        elapsedMs = 0;
                        nextState = StorageState.S_WAIT_GETITEM;
                    }
                }
                break;
            case S_SEL_SENDERROR:
                // Counterpart for deposits: zero returns to the deposit list, and any other amount
                // is deposited.
                if (dialog.isFinished()) {
                    dialog.clear();
                    if (decidedNumber == 0) {
                        nextState = StorageState.S_SEL_SENDITEM;
                    } else {
                        Log.i("guildSkill", "Java SendNum uuid = " + selectedItemUuid + " decideNum = " + decidedNumber);
                        NativeConnection.guildSkillDepositGuildStorageItem(selectedItemUuid, decidedNumber);
                        elapsedMs = 0;
                        nextState = StorageState.S_WAIT_SENDITEM;
                    }
                }
                break;
            case S_WAIT_DROPITEM:
                // Waits only for the notice timer and never for a success status; a negative
                // status during the wait still ends in the fetch error.
                waitTimerMs -= FrameClock.getDeltaMs();
                if (waitTimerMs <= 0.0D) {
                    dialog.clear();
                    nextState = StorageState.S_SEL_SENDITEM;
                } else if (NativeConnection.guildSkillCheckGuildStorageStatus() < 0) {
                    nextState = StorageState.S_ERROR_DIALOG;
                    errorCode = 0;
                }
                break;
            case S_WAIT_SENDITEM:
                // On success it refreshes the player item list, reloads and recounts the storage,
                // then returns to the deposit list, whose entry action re-fetches inventoryItems.
                if (NativeConnection.guildSkillCheckGuildStorageStatus() == 0) {
                    NativeConnection.updateItemList();
                    storage.items = NativeConnection.getGuildStorageItems();
                    storage.recount();
                    storageItems = storage.getItemsOfType(selectedCategory, 0);
                    nextState = StorageState.S_SEL_SENDITEM;
                    dialog.clear();
                } else if (NativeConnection.guildSkillCheckGuildStorageStatus() < 0) {
                    nextState = StorageState.S_ERROR_DIALOG;
                    errorCode = 0;
                } else if (NativeConnection.guildSkillCheckGuildStorageStatus() == 2) {
                    nextState = StorageState.S_ERROR_DIALOG;
                    errorCode = 1;
                }
                break;
            case S_WAIT_GETITEM:
                // Like the deposit wait, but it returns to the withdraw list, whose entry action
                // rebuilds storageItems from the recounted storage.
                if (NativeConnection.guildSkillCheckGuildStorageStatus() == 0) {
                    NativeConnection.updateItemList();
                    storage.items = NativeConnection.getGuildStorageItems();
                    storage.recount();
                    storageItems = storage.getItemsOfType(selectedCategory, 0);
                    nextState = StorageState.S_SEL_GETITEM;
                    dialog.clear();
                } else if (NativeConnection.guildSkillCheckGuildStorageStatus() < 0) {
                    nextState = StorageState.S_ERROR_DIALOG;
                    errorCode = 0;
                } else if (NativeConnection.guildSkillCheckGuildStorageStatus() == 2) {
                    nextState = StorageState.S_ERROR_DIALOG;
                    errorCode = 1;
                }
                break;
            case S_WAIT_LOCKITEM:
                // The lock request shows its message for 1000 ms and then returns to the deposit
                // list, which is re-fetched on entry so that the lock state is current.
                waitTimerMs -= FrameClock.getDeltaMs();
                if (waitTimerMs <= 0.0D) {
                    dialog.clear();
                    nextState = StorageState.S_SEL_SENDITEM;
                } else if (NativeConnection.guildSkillCheckGuildStorageStatus() < 0) {
                    nextState = StorageState.S_ERROR_DIALOG;
                    errorCode = 0;
                }
                break;
            case S_ERROR_DIALOG: {
                // Dismissing the error dialog ends the menu; S_END then sends the close request if
                // the storage was opened.
                if(dialog.isFinished()) {
                    dialog.clear();
                    nextState = StorageState.S_END;
                }
            }
                break;
            default:
                break;
        }

        // Entry actions run only on the frame that a change is committed. S_END writes nextState
        // again here, so S_NONE is committed on the following update.
        if (currentState != nextState) {
            currentState = nextState;
            switch (currentState) {
                case S_SEL_WORK:
                    // Main panel frame 2 shows the work menu. The scroll selection and touch are
                    // cleared so that a stale row tap is not seen as a new selection.
                    targetFrames[0] = 2;
                    targetFrames[1] = 0;
                    targetFrames[2] = 0;
                    targetFrames[3] = 0;
                    itemScrollList.resetSelection();
                    itemScrollList.resetTouch();
                    break;
                case S_SEL_SENDNUM:
                    // Either input form asks for a number from 1 to itemQuantity.
                    if (GameConfig.numberInputType == 1) {
                        dialog.openSlider(ISFramework.getText("some_deposit"), ISFramework.getText("determined"), ISFramework.getText("cancel"), 1, itemQuantity);
                    } else {
                        dialog.showNumberInput(ISFramework.getText("some_deposit"), ISFramework.getText("determined"), ISFramework.getText("cancel"), 1, itemQuantity);
                    }
                    break;
                case S_SEL_SENDITEM:
                    targetFrames[0] = 4;
                    targetFrames[1] = selectedCategory + 1;
                    targetFrames[2] = 0;
                    targetFrames[3] = 0;
                    // Closing the popup on entry means every return from a dialog shows the plain
                    // list.
                    selectedItemIndex = -1;
                    inventoryItems = ItemInventory.getInstance().getItemsByCategory(selectedCategory, filterCode);
                    // Moves the cursor up by one row when the list has shrunk below it. With 6
                    // items and the cursor on row 5, depositing the whole last stack leaves 5
                    // items, and 4 < 5 moves the cursor to row 4. The step happens once per entry.
                    if (inventoryItems.size() - 1 < cursorRow) {
                        --cursorRow;
                    }

                    // Keeps the five-row window in range. An offset of 2 with 6 items gives 2 + 5
                    // > 6, so the offset becomes 1; an offset of 0 is never changed.
                    if (scrollOffset > 0 && scrollOffset + 5 > inventoryItems.size()) {
                        --scrollOffset;
                    }
                    break;
                case S_SEL_DROPYESNO: {
                    messages = new String[]{"<" + inventoryItems.get(selectedItemIndex).getNameWithRefine() + ">", ISFramework.getText("realy_throw_away")};
                    // Two lines each get their own colour from the int array, and the buttons are
                    // confirm and cancel.
                    dialog.openChoicesWithColors(messages, ISFramework.getText("determined"), ISFramework.getText("cancel"), new int[]{-3966, -1});
                    break;
                }
                case S_SEL_GETNUM:
                    if (GameConfig.numberInputType == 1) {
                        dialog.openSlider(ISFramework.getText("some_pull_out"), ISFramework.getText("determined"), ISFramework.getText("cancel"), 1, itemQuantity);
                    } else {
                        dialog.showNumberInput(ISFramework.getText("some_pull_out"), ISFramework.getText("determined"), ISFramework.getText("cancel"), 1, itemQuantity);
                    }
                    break;
                case S_ERROR_DIALOG:
                    dialog.clear();
                    // Three lines start empty and errorCode fills only the ones it needs, so a
                    // code without a case shows a blank dialog.
                    messages = new String[]{"", "", ""};
                    switch (errorCode) {
                        case -1:
                            messages[0] = ISFramework.getText("communi_error");
                            break;
                        case 0:
                            messages[0] = ISFramework.getText("guild_skill_storage_failed_to_get_storage_data");
                            break;
                        case 1:
                            messages[0] = ISFramework.getText("guild_skill_storage_currently_using1");
                            messages[1] = ISFramework.getText("guild_skill_storage_currently_using2");
                            break;
                        case 2:
                            messages[0] = ISFramework.getText("guild_skill_storage_no_action_timeout1");
                            messages[1] = ISFramework.getText("guild_skill_storage_no_action_timeout2");
                            messages[2] = ISFramework.getText("guild_skill_storage_no_action_timeout3");
                    }

                    dialog.showConfirm(messages, ISFramework.getText("confirm_"));
                    break;
                case S_SEL_STORAGE:
                    targetFrames[0] = 1;
                    targetFrames[1] = 0;
                    targetFrames[2] = 0;
                    targetFrames[3] = 0;
                    break;
                case S_SEL_GETITEM:
                    targetFrames[0] = 4;
                    targetFrames[1] = selectedCategory + 1;
                    targetFrames[2] = 0;
                    targetFrames[3] = 0;
                    selectedItemIndex = -1;
                    // Storage categories are offset by one from the tab index, because 0 of the
                    // storage means all items.
                    storageItems = storage.getItemsOfType(selectedCategory + 1, 0);
                    if (storageItems.size() - 1 < cursorRow) {
                        --cursorRow;
                    }

                    if (scrollOffset > 0 && scrollOffset + 5 > storageItems.size()) {
                        --scrollOffset;
                    }
                    break;
                case S_END:
                    // Resets every layout to frame 0 before the menu reports S_NONE.
                    for (int i = 0; i < uiFilePaths.length; ++i)
                        targetFrames[i] = 0;

                    nextState = StorageState.S_NONE;
                    // Clearing the flag first stops release() from sending a second close request.
                    if (storageOpened) {
                        storageOpened = false;
                        NativeConnection.guildSkillCloseGuildStorage();
                    }
                    break;
                default:
                    break;
            }
        }

        // Sends gotoFrame only for layouts whose target changed, and records it so the same frame
        // is not sent again.
        for (int i = 0; i < uiFilePaths.length; ++i) {
            if (currentFrames[i] != targetFrames[i]) {
                NativeUImanager.gotoFrame(uiFilePaths[i], targetFrames[i]);
                currentFrames[i] = targetFrames[i];
            }
        }

    }

    /**
     * States that show a dialog over a list break out of the switch, so dialog.draw() paints after
     * the list. States that return skip the dialog, and S_ERROR_DIALOG draws only the dialog.
     */
    public final void draw() {
        String[] messages;
        switch (currentState) {
            case S_SEL_SENDITEM:
                drawDepositScreen();
                return;
            case S_SEL_GETITEM:
                drawPullOutScreen();
                return;
            case S_SEL_SENDNUM:
            case S_SEL_SENDERROR:
            case S_SEL_DROPYESNO:
            case S_WAIT_SENDITEM:
            case S_WAIT_DROPITEM:
            case S_WAIT_LOCKITEM:
                drawDepositScreen();
                break;
            case S_SEL_GETNUM:
            case S_SEL_GETERROR:
                drawPullOutScreen();
                break;
            case S_WAIT_GETITEM:
                drawPullOutScreen();
                return;
            case S_ERROR_DIALOG:
                break;
            case S_SEL_WORK:
                // Index 0 is the general prompt and indices 1 to 4 are hints for the work buttons.
                // The lookup uses pendingWorkButton + 1, so -1 shows the prompt and a highlighted
                // button shows its hint.
                messages = new String[]{ISFramework.getText("what_to_do"), ISFramework.getText("you_have_item_to_some_deposit"), ISFramework.getText("you_item_to_some_pull_out"), ISFramework.getText("ch_storage_name"), ISFramework.getText("back_to_guild_skill_menu")};
                String[] buttonLabels = new String[]{ISFramework.getText("deposit_"), ISFramework.getText("pull_out_"), ISFramework.getText("change_name_"), ISFramework.getText("back_")};
                int[] position;

                NativeUImanager.drawSsaOne(uiFilePaths[0]);
                position = NativeUImanager.getPartsPosition(uiFilePaths[0], "info_center_str");
                // Font size is the height of the part's box, taken as bottom minus top.
                int lineHeight = position[3] - position[1];
                GlGraphics.setColor(-1);
                GlGraphics.setFontSize(lineHeight);
                GlGraphics.drawStringCenter(messages[pendingWorkButton + 1], position[0], position[1]);

                for (int button = 0; button < buttonLabels.length; ++button)
                    if (button != 2) {
                        if (button == pendingWorkButton)
                            GlGraphics.setColor(-1);
                        else
                            GlGraphics.setColor(-8947849);

                        position = NativeUImanager.getPartsPosition(uiFilePaths[0], "button_center_str" + button);
                        GlGraphics.drawStringCenter(buttonLabels[button], position[0], position[1]);
                    }

                GlGraphics.setColor(-1);
                position = NativeUImanager.getPartsPosition(uiFilePaths[0], "text_center_str1");
                // An empty title falls back to the "storage" text plus a slot letter, so slot 0
                // shows 'A'.
                if (storage.title.equals(""))
                    GlGraphics.drawStringCenter(ISFramework.getText("storage") + (char) (selectedStorageIndex + 65), position[0], position[1]);
                else
                    GlGraphics.drawStringCenter(storage.title, position[0], position[1]);

                position = NativeUImanager.getPartsPosition(uiFilePaths[0], "val_str0");
                // Shows the used count and the limit, then a fixed 100. The deposit button in
                // handleWorkInput likewise accepts only while counts[0] < 100.
                GlGraphics.drawStringRight("" + storage.getCount(0), position[2], position[1]);
                position = NativeUImanager.getPartsPosition(uiFilePaths[0], "val_str1");
                GlGraphics.drawStringRight("" + storage.limit, position[2], position[1]);
                position = NativeUImanager.getPartsPosition(uiFilePaths[0], "val_str2");
                GlGraphics.drawStringRight("" + 100, position[2], position[1]);
                position = NativeUImanager.getPartsPosition(uiFilePaths[0], "slash_str0");
                GlGraphics.drawString("/", position[0], position[1]);
                position = NativeUImanager.getPartsPosition(uiFilePaths[0], "slash_str1");
                GlGraphics.drawString("/", position[0], position[1]);
                GlGraphics.setColor(-1);

                // One row for each of the five categories from counts[1..5]. A count of 2 or more
                // uses the plural text key and 0 or 1 the singular one.
                for (int category = 0; category < 5; ++category) {
                    position = NativeUImanager.getPartsPosition(uiFilePaths[0], "name_str" + category);
                    GlGraphics.drawString(categoryLabels[category + 1], position[0], position[1]);
                    position = NativeUImanager.getPartsPosition(uiFilePaths[0], "wh_val_str" + category);
                    if (storage.counts[category + 1] >= 2)
                        GlGraphics.drawStringRight(storage.counts[category + 1] + ISFramework.getText("types"), position[2], position[1]);
                    else
                        GlGraphics.drawStringRight(storage.counts[category + 1] + ISFramework.getText("type"), position[2], position[1]);
                }
                return;
            default:
                return;
        }

        dialog.draw();
    }

    /**
     * Must run before the state handlers in the same frame, because they read only the copied
     * tables. updateTouchParts fills NativeUImanager.partNames and partPositions, and the next
     * layout's call overwrites them, so each layout's entries are copied right away, two slots at
     * a time.
     */
    public final void handleInput() {
        int i;
        for (i = 0; i < uiFilePaths.length; ++i) {
            buttonCounts[i] = NativeUImanager.updateTouchParts(uiFilePaths[i]);

            for (int j = 0; j < buttonCounts[i]; j += 2) {
                buttonNames[i][j] = NativeUImanager.partNames[j];
                buttonNames[i][j + 1] = NativeUImanager.partNames[j + 1];
                buttonParams[i][j] = NativeUImanager.partPositions[j];
                buttonParams[i][j + 1] = NativeUImanager.partPositions[j + 1];
            }
        }

        switch (currentState) {
            case S_SEL_GETITEM:
                handleGetInput();
                break;
            case S_SEL_SENDITEM:
                handleSendInput();
                break;
            case S_SEL_SENDNUM:
            case S_SEL_SENDERROR:
            case S_SEL_DROPYESNO:
            case S_SEL_GETNUM:
            case S_SEL_GETERROR:
            case S_ERROR_DIALOG:
                dialog.handleInput();
                break;
            case S_SEL_WORK:
                handleWorkInput();
                break;
            case S_SEL_STORAGE: {
                // A tap counts only when the first entry is a DOWN. The first tap on a slot marks
                // it pending and a second tap on the same slot requests its items.
                if (buttonCounts[0] != 0 && buttonNames[0][1].equals("DOWN")) {
                    for (int index = 0; index < storageCount; ++index) {
                        if (buttonNames[0][0].equals("name_hit" + index)) {
                            if (index == pendingStorageIndex) {
                                selectedStorageIndex = index;
                                pendingStorageIndex = -1;
                                ISFramework.notifyTouch(buttonParams[0][0], buttonParams[0][1]);
                                nextState = StorageState.S_WAIT_STORAGE;
                                waitTimerMs = 2000.0D;
                                NativeConnection.getStorageItemList(selectedStorageIndex);
                            } else {
                                pendingStorageIndex = index;
                            }
                        }
                    }

                    if (buttonNames[0][0].equals("backbutton_hit0")) {
                        ISFramework.notifyTouch(buttonParams[0][0], buttonParams[0][1]);
                        nextState = StorageState.S_END;
                    }
                }
            }
                break;
            default:
                break;
        }

    }

    /**
     * Returns how many of amount units can come out of the storage. With a free inventory slot the
     * full amount fits. With a full inventory only a stackable item can go onto an owned stack of
     * the same id below 99, and a non-stackable item or a missing stack gives 0.
     */
    private int calcAddableQuantity(int index, int amount) {
        if (ItemInventory.getInstance().getItemCount() >= ItemInventory.getInstance().getCapacity()) {
            if (storageItems.get(index).isStackable()) {
                int itemId = storageItems.get(index).getItemId();
                Iterator<Item> iterator = ItemInventory.getInstance().getItems().iterator();

                Item owned;
                // Skips entries of another id and full stacks, so only the first matching stack
                // below 99 is used.
                do {
                    if (!iterator.hasNext())
                        return 0;

                    owned = iterator.next();
                } while (owned.getItemId() != itemId || owned.getCount() >= 99);

                // Caps at 99 total. Owning 95 and asking for 10 gives 95 + 10 >= 99, so 4 is
                // returned; owning 95 and asking for 3 returns 3.
                if (owned.getCount() + amount >= 99)
                    amount = 99 - owned.getCount();

                return amount;
            } else {
                return 0;
            }
        } else {
            return amount;
        }
    }

    /**
     * Draws the tab title, then rows from the scroll page index up to six rows later, one more
     * than the visible five so that a partly scrolled row is drawn, all clipped to the track
     * bounds. The cursor row's description follows.
     */
    private void drawItemList(Vector<Item> items, int lineHeight) {
        itemScrollList.updateItemCount(items.size());
        String[] tabLabels = {ISFramework.getText("item_heal"), ISFramework.getText("item_use"), ISFramework.getText("item_collection"), ISFramework.getText("item_equip"), ISFramework.getText("item_crystal")};
        String[] headerPartNames = {"sw_recovery_str", "sw_consume_str", "sw_collect_str", "sw_equip_str", "sw_ore_str"};
        NativeUImanager.drawSsaOne(uiFilePaths[1]);
        int[] partsPosition = NativeUImanager.getPartsPosition(uiFilePaths[1], headerPartNames[selectedCategory]);
        // The title is centred between the part's left and right edges, and is skipped when either
        // edge is 0.
        if (partsPosition[0] != 0 && partsPosition[2] != 0)
            GlGraphics.drawStringCenter(tabLabels[selectedCategory], (partsPosition[0] + partsPosition[2]) / 2, partsPosition[1]);
        int[] scrollArea = itemScrollList.getLayoutBounds();
        int[] trackBounds = itemScrollList.getTrackBounds();
        int scrollTop = itemScrollList.getScrollOffset();
        int itemSize = itemScrollList.getItemSize();
        int size = items.size();
        int index = itemScrollList.getPageIndex();
        int end = Math.min(index + 5 + 1, size);
        GlGraphics.setClip(trackBounds);
        for (; index < end; index++) {
            Item item = items.get(index);
            int color;
            // Bound items always use their own colours for the selected, cursor and other rows.
            // Otherwise the new UI uses the item's name colour and the classic UI uses the
            // selected, cursor and other colours.
            if (item.isBound()) {
                if (selectedItemIndex == index)
                    color = -32592;
                else if (cursorRow == index)
                    color = -39786;
                else
                    color = -3644316;
            } else if (GameConfig.newUiType == 1)
                color = item.getNameColor();
            else if (selectedItemIndex == index)
                color = -16711681;
            else if (cursorRow == index)
                color = -1;
            else
                color = -8947849;
            GlGraphics.setColor(color);
            int[] namePosition = NativeUImanager.getPartsPosition(uiFilePaths[1], "item1_name_str");
            int x = namePosition[0] - scrollArea[0];
            // Rows are placed by index minus scroll. With itemSize 40, index 3 and scrollTop 100,
            // the row sits 20 pixels below the part's origin relative to the scroll area.
            int y = namePosition[1] - scrollArea[1] + itemSize * index - scrollTop;
            if (GameConfig.newUiType == 1) {
                // In the new UI the cursor row is drawn twice, first offset by 2 pixels in another
                // colour and then in its own colour on top.
                if (cursorRow == index) {
                    GlGraphics.setColor(-1);
                    item.drawSpecial(x + 2, y + 2);
                    GlGraphics.setColor(color);
                }
                item.drawSpecial(x, y);
            } else
                item.drawItem(x, y);
            int[] qtyPosition = NativeUImanager.getPartsPosition(uiFilePaths[1], "item1_qty_str0");
            int qtyX = qtyPosition[2] - scrollArea[0];
            int qtyY = qtyPosition[1] - scrollArea[1] + itemSize * index - scrollTop;
            GlGraphics.drawStringRight("" + item.getCount(), qtyX, qtyY);
        }
        GlGraphics.clearClip();
        GlGraphics.setColor(-1);
        // The description is drawn only when cursorRow points inside the list, so -1 and stale
        // rows after a refresh show nothing.
        if (cursorRow >= 0 && cursorRow < items.size())
            if (GameConfig.newUiType == 1)
                drawItemDescription(items, lineHeight);
            else {
                String[] descLines;
                if (descriptionPage == 0)
                    descLines = items.get(cursorRow).getComments();
                else
                    descLines = items.get(cursorRow).getInfoLines();
                int[] descPosition = NativeUImanager.getPartsPosition(uiFilePaths[0], "iw_desc_str");
                // Lines are taken in pairs on one row each: even lines are left-aligned at the
                // left edge, odd lines right-aligned at the right edge, and line / 2 selects the
                // row.
                for (int line = 0; line < descLines.length; line++) {
                    if (line % 2 == 0)
                        GlGraphics.drawString(descLines[line], descPosition[0], descPosition[1] + line / 2 * lineHeight);
                    else
                        GlGraphics.drawStringRight(descLines[line], descPosition[2], descPosition[1] + line / 2 * lineHeight);
                }
                String pageLabel = ISFramework.getText("switching") + (descriptionPage + 1) + "/2";
                if (descLines.length != 6 || GlGraphics.getStringWidth(descLines[4] + " " + pageLabel) < descPosition[2] - descPosition[0])
                    GlGraphics.drawString(pageLabel, descPosition[2] - (int) GlGraphics.getStringWidth(pageLabel), descPosition[1] + lineHeight * 2);
                if (descriptionPage == 1)
                    WarpController.getInstance().getStarRenderer().draw(items.get(cursorRow).getStar(), descPosition[0], descPosition[1] + lineHeight * 2);
            }
    }

    /**
     * The new UI shows one fixed set of fields, one per line, down from the description part's
     * origin with lineHeight spacing.
     */
    private void drawItemDescription(Vector<Item> items, int lineHeight) {
        Item item = items.get(cursorRow);
        int[] descPosition = NativeUImanager.getPartsPosition(uiFilePaths[0], "iw_desc_str");
        String[] lines = item.getDisplayLines(ItemDisplayField.ITEM_REFINE_NAME,
                ItemDisplayField.TYPE_AND_SELL_PRICE, ItemDisplayField.ATK_AND_DEF,
                ItemDisplayField.BLANK, ItemDisplayField.TRADE, ItemDisplayField.SLOT_NUM,
                ItemDisplayField.SLOT_ONE, ItemDisplayField.SLOT_TWO,
                ItemDisplayField.STAR, ItemDisplayField.BLANK, ItemDisplayField.COMMENT);
        for (int lineIndex = 0; lineIndex < lines.length; lineIndex++)
            GlGraphics.drawString(lines[lineIndex], descPosition[0], descPosition[1] + lineIndex * lineHeight);
    }

    /**
     * Draws the deposit panel: the header, the storage title, storage use against the limit, and
     * inventory use against capacity. The inventory list follows, and when a row is confirmed the
     * popup layout 3 shows its four actions.
     */
    private void drawDepositScreen() {
        String[] buttonLabels = new String[]{ISFramework.getText("deposit_"), ISFramework.getText("discard"), ISFramework.getText("lock"), ISFramework.getText("close")};
        NativeUImanager.drawSsaOne(uiFilePaths[0]);
        int[] position = NativeUImanager.getPartsPosition(uiFilePaths[0], "text_center_str0");
        int lineHeight = position[3] - position[1];
        GlGraphics.setFontSize(lineHeight);
        GlGraphics.drawStringCenter(ISFramework.getText("deposit_"), position[0], position[1]);
        position = NativeUImanager.getPartsPosition(uiFilePaths[0], "back_center_str0");
        GlGraphics.drawStringCenter(ISFramework.getText("back"), position[0], position[1]);
        position = NativeUImanager.getPartsPosition(uiFilePaths[0], "info_str0");
        GlGraphics.drawString(ISFramework.getText("strage_name"), position[0], position[1]);
        position = NativeUImanager.getPartsPosition(uiFilePaths[0], "info_str1");
        if (storage.title.equals(""))
            GlGraphics.drawString(ISFramework.getText("storage") + (char) (selectedStorageIndex + 65), position[0], position[1]);
        else
            GlGraphics.drawString(storage.title, position[0], position[1]);

        position = NativeUImanager.getPartsPosition(uiFilePaths[0], "val_text_str0");
        GlGraphics.drawString(ISFramework.getText("avail_num"), position[0], position[1]);
        position = NativeUImanager.getPartsPosition(uiFilePaths[0], "val_text_str1");
        if (GameConfig.newUiType == 1)
            GlGraphics.drawString(ISFramework.getText("storagemenu_have_item_num"), position[0], position[1]);
        else
            GlGraphics.drawString(ISFramework.getText("have_item_num"), position[0], position[1]);

        position = NativeUImanager.getPartsPosition(uiFilePaths[0], "val_str0");
        // Pads both numbers to width 3, so 5 of 30 shows as "  5/ 30".
        GlGraphics.drawStringRight(String.format("%3d/%3d", new Object[]{storage.getCount(0), storage.limit}), position[2], position[1]);
        position = NativeUImanager.getPartsPosition(uiFilePaths[0], "val_str1");
        GlGraphics.drawStringRight(String.format("%2d/" + ItemInventory.getInstance().getCapacity(), new Object[]{ItemInventory.getInstance().getItemCount()}), position[2], position[1]);
        this.drawItemList(inventoryItems, lineHeight);
        if (selectedItemIndex >= 0) {
            NativeUImanager.drawSsaOne(uiFilePaths[3]);

            for (int button = 0; button < 4; ++button) {
                GlGraphics.setColor(-1);
                // The discard label uses the second colour when the item cannot be sold, matching
                // handleSendInput, which ignores discard in that case.
                if (button == 1 && !ItemInventory.getInstance().isSellable(selectedItemUuid))
                    GlGraphics.setColor(-8947849);

                position = NativeUImanager.getPartsPosition(uiFilePaths[3], "button_center_str" + button);
                // For a bound item the lock button is labelled "unlock", the same test
                // handleSendInput uses to choose the value it sends.
                if (button == 2 && inventoryItems.get(selectedItemIndex).isBound())
                    GlGraphics.drawStringCenter(ISFramework.getText("unlock"), position[0], position[1]);
                else
                    GlGraphics.drawStringCenter(buttonLabels[button], position[0], position[1]);
            }
        }

    }

    /**
     * Same panel as the deposit screen but listing storageItems. Its popup has three buttons: the
     * middle one always has a fixed label and the second colour, and handleGetInput reacts only to
     * buttons 0 and 2.
     */
    private void drawPullOutScreen() {
        String[] buttonLabels = new String[]{ISFramework.getText("pull_out_"), "???", ISFramework.getText("close")};
        NativeUImanager.drawSsaOne(uiFilePaths[0]);
        int[] position = NativeUImanager.getPartsPosition(uiFilePaths[0], "text_center_str0");
        int lineHeight = position[3] - position[1];
        GlGraphics.setFontSize(lineHeight);
        GlGraphics.drawStringCenter(ISFramework.getText("pull_out_"), position[0], position[1]);
        position = NativeUImanager.getPartsPosition(uiFilePaths[0], "back_center_str0");
        GlGraphics.drawStringCenter(ISFramework.getText("back"), position[0], position[1]);
        position = NativeUImanager.getPartsPosition(uiFilePaths[0], "info_str0");
        GlGraphics.drawString(ISFramework.getText("strage_name"), position[0], position[1]);
        position = NativeUImanager.getPartsPosition(uiFilePaths[0], "info_str1");
        if (storage.title.equals(""))
            GlGraphics.drawString(ISFramework.getText("storage") + (char) (selectedStorageIndex + 65), position[0], position[1]);
        else
            GlGraphics.drawString(storage.title, position[0], position[1]);

        position = NativeUImanager.getPartsPosition(uiFilePaths[0], "val_text_str0");
        GlGraphics.drawString(ISFramework.getText("avail_num"), position[0], position[1]);
        position = NativeUImanager.getPartsPosition(uiFilePaths[0], "val_text_str1");
        if (GameConfig.newUiType == 1)
            GlGraphics.drawString(ISFramework.getText("storagemenu_have_item_num"), position[0], position[1]);
        else
            GlGraphics.drawString(ISFramework.getText("have_item_num"), position[0], position[1]);

        position = NativeUImanager.getPartsPosition(uiFilePaths[0], "val_str0");
        GlGraphics.drawStringRight(String.format("%3d/%3d", new Object[]{storage.getCount(0), storage.limit}), position[2], position[1]);
        position = NativeUImanager.getPartsPosition(uiFilePaths[0], "val_str1");
        GlGraphics.drawStringRight(String.format("%2d/" + ItemInventory.getInstance().getCapacity(), new Object[]{ItemInventory.getInstance().getItemCount()}), position[2], position[1]);
        this.drawItemList(storageItems, lineHeight);
        if (selectedItemIndex >= 0) {
            NativeUImanager.drawSsaOne(uiFilePaths[3]);

            for (int button = 0; button < 3; ++button) {
                GlGraphics.setColor(-1);
                if (button == 1)
                    GlGraphics.setColor(-8947849);

                position = NativeUImanager.getPartsPosition(uiFilePaths[3], "button_center_str" + button);
                GlGraphics.drawStringCenter(buttonLabels[button], position[0], position[1]);
            }
        }

    }

    /**
     * Needs two taps: the first DOWN on a button marks it pending and a second on the same button
     * runs it. Deposit is accepted only while the storage total counts[0] is below 100. Deposit
     * and withdraw reset the cursor, tab and scroll before they switch lists, and button 3 ends
     * the menu.
     */
    private void handleWorkInput() {
        if (buttonCounts[0] != 0 && buttonNames[0][1].equals("DOWN"))
            for (int button = 0; button < 4; ++button)
                if (buttonNames[0][0].equals("button_hit" + button))
                    if (button == pendingWorkButton) {
                        pressedWorkButton = button;
                        pendingWorkButton = -1;
                        switch (pressedWorkButton) {
                            case 0:
                                if (storage.counts[0] < 100) {
                                    cursorRow = -1;
                                    selectedItemIndex = -1;
                                    selectedCategory = 0;
                                    scrollOffset = 0;
                                    nextState = StorageState.S_SEL_SENDITEM;
                                    ISFramework.notifyTouch(buttonParams[0][0], buttonParams[0][1]);
                                }
                                break;
                            case 1:
                                nextState = StorageState.S_SEL_GETITEM;
                                cursorRow = -1;
                                selectedItemIndex = -1;
                                selectedCategory = 0;
                                scrollOffset = 0;
                                ISFramework.notifyTouch(buttonParams[0][0], buttonParams[0][1]);
                                break;
                            case 3:
                                nextState = StorageState.S_END;
                                ISFramework.notifyTouch(buttonParams[0][0], buttonParams[0][1]);
                        }
                    } else {
                        pendingWorkButton = button;
                    }

    }

    /**
     * With the popup open (selectedItemIndex >= 0) it reads layout 3's action buttons; otherwise
     * it reads the tabs and the scroll list. The back button and the description toggle are
     * checked last in both modes.
     */
    private void handleSendInput() {
        String[] hitNames = new String[]{"sw_recovery_hit", "sw_consume_hit", "sw_collect_hit", "sw_equip_hit", "sw_ore_hit"};
        int index;
        String[] messages;
        if (selectedItemIndex >= 0) {
            if (buttonCounts[3] > 0 && buttonNames[3][1].equals("DOWN")) {
                // Deposit takes the whole stack count as the input limit and lets S_SEL_SENDNUM
                // open the number dialog.
                if (buttonNames[3][0].equals("button_hit0")) {
                    itemQuantity = inventoryItems.get(selectedItemIndex).getCount();
                    ISFramework.notifyTouch(buttonParams[3][0], buttonParams[3][1]);
                    nextState = StorageState.S_SEL_SENDNUM;
                } else if (buttonNames[3][0].equals("button_hit1") && ItemInventory.getInstance().isSellable(selectedItemUuid)) {
                    itemQuantity = inventoryItems.get(selectedItemIndex).getCount();
                    ISFramework.notifyTouch(buttonParams[3][0], buttonParams[3][1]);
                    nextState = StorageState.S_SEL_DROPYESNO;
                } else if (buttonNames[3][0].equals("button_hit2")) {
                    messages = new String[2];
                    // Sends 0 to release a bound item and 1 to lock an unbound one. Both close the
                    // popup and clear the cursor before showing the notice for 1000 ms.
                    if (inventoryItems.get(selectedItemIndex).isBound()) {
                        NativeConnection.ItemLock(selectedItemUuid, (byte) 0);
                        messages[0] = "<" + inventoryItems.get(selectedItemIndex).getNameWithRefine() + ">";
                        messages[1] = ISFramework.getText("lock_release");
                    } else {
                        NativeConnection.ItemLock(selectedItemUuid, (byte) 1);
                        messages[0] = "<" + inventoryItems.get(selectedItemIndex).getNameWithRefine() + ">";
                        messages[1] = ISFramework.getText("locking");
                    }

                    nextState = StorageState.S_WAIT_LOCKITEM;
                    dialog.clear();
                    dialog.showMessage(messages);
                    waitTimerMs = 1000.0D;
                    selectedItemIndex = -1;
                    cursorRow = -1;
                } else if (buttonNames[3][0].equals("button_hit3")) {
                    selectedItemIndex = -1;
                    ISFramework.notifyTouch(buttonParams[3][0], buttonParams[3][1]);
                    targetFrames[3] = 0;
                    return;
                }

            }
        } else {
            if (buttonCounts[1] > 0 && buttonNames[1][1].equals("DOWN")) {

                // A tab tap reloads the inventory for that tab and resets cursor, scroll,
                // description page and the scroll list's selection.
                for (index = 0; index < 5; ++index) {
                    if (buttonNames[1][0].equals(hitNames[index])) {
                        selectedCategory = index;
                        targetFrames[1] = index + 1;
                        inventoryItems = ItemInventory.getInstance().getItemsByCategory(selectedCategory, filterCode);
                        itemScrollList.resetSelection();
                        itemScrollList.resetTouch();
                        cursorRow = -1;
                        scrollOffset = 0;
                        descriptionPage = 0;
                        ISFramework.notifyTouch(buttonParams[1][0], buttonParams[1][1]);
                    }
                }
            }

            itemScrollList.handleTouchEvents(inventoryItems.size());
            index = itemScrollList.getSelectedIndex();
            // The first tap on a row only moves the cursor there. A second tap on the same row
            // confirms it: it records the item, its seed and its index and shows popup frame 1.
            if (itemScrollList.isChanged())
                if (cursorRow == index) {
                    Item item = inventoryItems.get(index);
                    selectedItemIndex = index;
                    selectedItemUuid = item.getSeed();
                    selectedItem = item;
                    targetFrames[3] = 1;
                } else {
                    cursorRow = index;
                }
        }

        if (buttonCounts[0] > 0 && buttonNames[0][1].equals("DOWN")) {
            if (buttonNames[0][0].equals("backbutton_hit0")) {
                ISFramework.notifyTouch(buttonParams[0][0], buttonParams[0][1]);
                nextState = StorageState.S_SEL_WORK;
            }

            if (buttonNames[0][0].equals("iw_desc_hit"))
                descriptionPage = descriptionPage + 1 & 1;
        }
    }

    /**
     * Mirrors handleSendInput for the storage list. The back button and the description toggle are
     * checked first, so back works even with the popup open. The popup offers withdraw (button 0)
     * and close (button 2). A confirmed row shows popup frame 2.
     */
    private void handleGetInput() {
        String[] hitNames = new String[]{"sw_recovery_hit", "sw_consume_hit", "sw_collect_hit", "sw_equip_hit", "sw_ore_hit"};
        int index;
        if (buttonCounts[0] > 0 && buttonNames[0][1].equals("DOWN")) {
            if (buttonNames[0][0].equals("backbutton_hit0")) {
                ISFramework.notifyTouch(buttonParams[0][0], buttonParams[0][1]);
                nextState = StorageState.S_SEL_WORK;
            }

            if (buttonNames[0][0].equals("iw_desc_hit"))
                descriptionPage = descriptionPage + 1 & 1;
        }

        if (selectedItemIndex >= 0) {
            if (buttonCounts[3] > 0 && buttonNames[3][1].equals("DOWN")) {
                if (buttonNames[3][0].equals("button_hit0")) {
                    // The stack count becomes the upper bound of the withdraw input opened by
                    // S_SEL_GETNUM.
                    itemQuantity = storageItems.get(selectedItemIndex).getCount();
                    ISFramework.notifyTouch(buttonParams[3][0], buttonParams[3][1]);
                    nextState = StorageState.S_SEL_GETNUM;
                } else if (buttonNames[3][0].equals("button_hit2")) {
                    selectedItemIndex = -1;
                    ISFramework.notifyTouch(buttonParams[3][0], buttonParams[3][1]);
                    targetFrames[3] = 0;
                }
            }
        } else {
            if (buttonCounts[1] > 0 && buttonNames[1][1].equals("DOWN")) {
                for (index = 0; index < 5; ++index) {
                    if (buttonNames[1][0].equals(hitNames[index])) {
                        selectedCategory = index;
                        targetFrames[1] = index + 1;
                        // Re-filters the storage for the tapped tab, using the +1 offset because
                        // storage category 0 means all items.
                        storageItems = storage.getItemsOfType(selectedCategory + 1, 0);
                        itemScrollList.resetSelection();
                        itemScrollList.resetTouch();
                        cursorRow = -1;
                        scrollOffset = 0;
                        descriptionPage = 0;
                        ISFramework.notifyTouch(buttonParams[1][0], buttonParams[1][1]);
                    }
                }
            }

            itemScrollList.handleTouchEvents(storageItems.size());
            index = itemScrollList.getSelectedIndex();
            if (itemScrollList.isChanged())
                if (cursorRow == index) {
                    selectedItemIndex = index;
                    selectedItemUuid = storageItems.get(selectedItemIndex).getSeed();
                    targetFrames[3] = 2;
                } else {
                    cursorRow = index;
                }
        }

    }

    /**
     * Drops every layout and clears the dialog. If the storage is still open it clears the flag
     * and sends the close request, so together with S_END the request is sent once.
     */
    public final void release() {
        for (int i = 0; i < uiFilePaths.length; ++i)
            NativeUImanager.deleteSsaFile(uiFilePaths[i]);

        if (dialog != null)
            dialog.clear();

        if (touchArea != null) {
            ColorQuad colorQuad = touchArea;
        }

        if (storageOpened) {
            storageOpened = false;
            NativeConnection.guildSkillCloseGuildStorage();
        }

    }
}
