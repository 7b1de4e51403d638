/*
 * Drives the island selection screen shown over the island field. It loads the screen's layout and
 * arrow animations, draws the current island's index, name and login role over the 3D island
 * objects, and runs the actions behind its buttons. update() is a state machine on state and
 * subState. handleInput() and showMoveBackDialog() only set those fields and open dialogs;
 * update() then issues the NativeConnection requests and polls getislandState() or
 * getislandChargeItemState() each frame, with timer giving each wait 5000 units of frame delta.
 * enter() must run before update(), draw() or handleInput(), since it creates dialog, inviteList,
 * islandMenu and the position tables they read.
 */
package com.galnenia.iruna_alpha.island2;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Menu.MenuScreen;
import com.galnenia.iruna_alpha.Menu.MessageDialog;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.cultivation.CultivationManager;
import com.galnenia.iruna_alpha.ark.ScreenFader;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.input.KeyState;
import com.galnenia.iruna_alpha.island.ActionLog;
import com.galnenia.iruna_alpha.island.IslandManager;
import com.galnenia.iruna_alpha.island.IslandManager2;
import com.galnenia.iruna_alpha.island.IslandStore;
import com.galnenia.iruna_alpha.island3.PetManager;
import com.galnenia.iruna_alpha.skill.ItemInventory;

import java.util.HashMap;

public final class IslandLoginSelect2 extends MenuScreen {
    /**
     * Layout sources for the screen file: element 0 is loaded with loadSsaFileB and the other two
     * are added as extra bitmaps in enter().
     */
    private static final String[] partFiles = {"/ui/parts01.dat", "/ui/parts_icon01.dat", "/ui/parts02.dat"};
    /**
     * The two arrow animations, advanced by the frame delta on every update() and drawn near the
     * end of draw().
     */
    private static final String[] arrowFiles = {"/ui/island/arrow_big_left.dat", "/ui/island/arrow_big_right.dat"};
    /**
     * Bitmap sources for the arrow animations; enter() loads each arrow with element 0 and adds
     * element 2.
     */
    private static final String[] bmpFiles = {"/ui/parts01.dat", "/ui/parts02.dat", "/ui/parts_icon01.dat"};

    /**
     * Values as used here: 1 idle with no action running, 2 islandMenu open, 3 initialize-island
     * flow, 4 inviteList open, 5 move flow, 6 move finished with the screen's UI no longer drawn.
     */
    private int state;
    /**
     * Step within the current state; 0 means no step is running, and it is the only value for
     * which a triggered key opens the move-back dialog. In state 5 the steps run 1 or 2, then 3,
     * 11, 12, 7, 8 and 9, with 4 as the error dialog.
     */
    private int subState;
    /**
     * Six part rectangles from the layout, indexed in the order enter() fills them; draw() uses
     * elements 0 and 1 as a text position and element 3 minus element 1 as a font size.
     */
    private int[][] buttonPositions;
    /**
     * Three title rectangles for the island number, the island name and its login role, all read
     * while frame 2 is shown.
     */
    private int[][] titlePositions;
    private IslandLoginSelect inviteList;
    private IslandListMenu islandMenu;
    private MessageDialog dialog;
    /**
     * Set when the island list may have changed (the island menu closed or an island was
     * initialized); after a successful move it makes update() request GetislandList for ownerUuid.
     */
    private boolean needsRefresh;
    /**
     * Set only when moving back to a previous island that still exists. It then selects
     * revertIsland() with the saved flags instead of enterIsland(), skips the cultivation session
     * and can skip reloading IslandManager2.
     */
    private boolean chargeDone;
    /**
     * Countdown in frame-delta units for the current server wait; each wait resets it to 5000, and
     * a failure dialog opens once it reaches zero while the server state is still 1.
     */
    private int timer;
    /**
     * Owner id read in enter(), passed to GetislandList after a move when needsRefresh is set.
     */
    private int ownerUuid;
    /**
     * Texture flags saved in enter() in owner mode and reapplied after a move back; null when
     * nothing is saved.
     */
    private HashMap<Integer, Integer> savedItems = null;

    /**
     * Opens the yes/no dialog for moving back and switches to state 5, step 2, where update()
     * waits for the answer. Reached from a triggered key, from menu_hit, or from button_hit0 while
     * idle.
     */
    private void showMoveBackDialog() {
        state = 5;
        subState = 2;
        dialog.open(new String[]{"", ISFramework.getText("island_move_back_island")}, ISFramework.getText("yes"), ISFramework.getText("no"));
        dialog.update();
    }

    /**
     * Loads the layout and arrow animations, records part positions, resets the camera and builds
     * the sub-views and dialog; everything the other methods read is created here.
     */
    public final void enter() {
        state = 1;
        ScreenFader.reset();
        NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, "/ui/island/island_login_select.dat", partFiles[0], 1.0F);
        NativeUImanager.AddBmpFile(AppConstants.externalDataDir, "/ui/island/island_login_select.dat", partFiles[1]);
        NativeUImanager.AddBmpFile(AppConstants.externalDataDir, "/ui/island/island_login_select.dat", partFiles[2]);
        NativeUImanager.gotoFrame("/ui/island/island_login_select.dat", 2);
        inviteList = new IslandLoginSelect();
        islandMenu = new IslandListMenu();
        // The 6 by 4 and 3 by 4 arrays are allocated here, but every row is then replaced by the
        // array that getPartsPosition returns.
        int[] dims = {6, 4};
        buttonPositions = new int[dims[0]][dims[1]];
        int[] titleDims = {3, 4};
        titlePositions = new int[titleDims[0]][titleDims[1]];

        // Part positions depend on the displayed frame, so the frame is set before each group of
        // reads: button rows 0 to 2 and the titles come from frame 2, rows 3 to 5 from frame 3.
        NativeUImanager.gotoFrame("/ui/island/island_login_select.dat", 2);
        buttonPositions[0] = NativeUImanager.getPartsPosition("/ui/island/island_login_select.dat", "menu_str");
        buttonPositions[1] = NativeUImanager.getPartsPosition("/ui/island/island_login_select.dat", "button_center0");
        buttonPositions[2] = NativeUImanager.getPartsPosition("/ui/island/island_login_select.dat", "button_center1");
        titlePositions[0] = NativeUImanager.getPartsPosition("/ui/island/island_login_select.dat", "title_center0");
        titlePositions[1] = NativeUImanager.getPartsPosition("/ui/island/island_login_select.dat", "title_center1");
        titlePositions[2] = NativeUImanager.getPartsPosition("/ui/island/island_login_select.dat", "title_center2");

        NativeUImanager.gotoFrame("/ui/island/island_login_select.dat", 3);
        buttonPositions[3] = NativeUImanager.getPartsPosition("/ui/island/island_login_select.dat", "menu_button_str0");
        buttonPositions[4] = NativeUImanager.getPartsPosition("/ui/island/island_login_select.dat", "menu_button_str1");
        buttonPositions[5] = NativeUImanager.getPartsPosition("/ui/island/island_login_select.dat", "menu_button_str2");

        // The displayed frame is chosen only after all positions are read: frame 2 in owner mode,
        // frame 1 otherwise. The footprint flags are saved here so they can be restored after a move
        // back home.
        if (NativeConnection.getOwnerMode() == 1) {
            NativeUImanager.gotoFrame("/ui/island/island_login_select.dat", 2);
            savedItems = IslandManager.getInstance().getTexture().getFlags();
        } else {
            NativeUImanager.gotoFrame("/ui/island/island_login_select.dat", 1);
        }

        NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, arrowFiles[0], bmpFiles[0], 2.0F);
        NativeUImanager.AddBmpFile(AppConstants.externalDataDir, arrowFiles[0], bmpFiles[2]);
        NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, arrowFiles[1], bmpFiles[0], 2.0F);
        NativeUImanager.AddBmpFile(AppConstants.externalDataDir, arrowFiles[1], bmpFiles[2]);

        int[] pos = NativeUImanager.getPartsPosition("/ui/island/island_login_select.dat", "anime_pos0");
        // Part positions are rescaled from the base resolution to a 480 by 320 space for
        // setPosition. For example, with a base width of 960 an x of 300 becomes 300 * 480 / 960 =
        // 150; multiplying before dividing keeps integer division from dropping precision first.
        NativeUImanager.setPosition(arrowFiles[0], pos[0] * 480 / GlGraphics.getBaseWidth(), pos[1] * 320 / GlGraphics.getBaseHeight());
        pos = NativeUImanager.getPartsPosition("/ui/island/island_login_select.dat", "anime_pos1");
        NativeUImanager.setPosition(arrowFiles[1], pos[0] * 480 / GlGraphics.getBaseWidth(), pos[1] * 320 / GlGraphics.getBaseHeight());

        // The camera store is reset and put in mode 7; the arrow handlers in handleInput() do the
        // same after each island change.
        IslandStore.getStore().reset();
        IslandStore.getStore().setCameraMode(7, -1);
        inviteList.load();
        islandMenu.load();

        dialog = new MessageDialog();
        MessageDialog.loadResources();
        dialog.reset();

        // The invite list is preselected from the saved login choice: the slot is shifted down by
        // one and the group up by three before being passed in. handleInput() repeats this when
        // menu_button_hit2 opens the list.
        short invSlot = (short) (IslandManager.getInstance().getIslandSlot() - 1);
        inviteList.selectCharacter(invSlot);
        short invGroup = (short) (IslandManager.getInstance().getIslandGroup() + 3);
        inviteList.selectSecondary(invGroup);

        // Fresh screen: no refresh pending, no move back marked, and a full timeout.
        timer = 5000;
        needsRefresh = false;
        chargeDone = false;
        ownerUuid = NativeConnection.GetIslandOwnerUUID();

        // state is set to 1 again at the end, with subState 0, so the screen starts idle and
        // accepts touches and key triggers.
        state = 1;
        subState = 0;
    }

    /**
     * Runs once per frame. Each flow advances by at most one step per call, so a request is issued
     * in one frame and polled from the next one on.
     */
    public final void update() {
        // The arrows animate and the dialog, island rotation and store update on every frame,
        // whatever the state, before the state machine runs.
        NativeUImanager.addAnimTime(arrowFiles[0], (int) FrameClock.getFrameDelta());
        NativeUImanager.addAnimTime(arrowFiles[1], (int) FrameClock.getFrameDelta());
        dialog.update();
        IslandManager.getInstance().updateRotation();
        IslandStore.getStore().update();

        switch (state) {
            case 1:
            case 5:
            default:
                break;
            // While the island list menu is open, a nonzero result from its update closes it and
            // marks the list for refresh.
            case 2:
                if (islandMenu.update() != 0) {
                    needsRefresh = true;
                    state = 1;
                }
                break;
            case 3:
                // Step 1 waits for the yes/no answer: yes calls destructIsland() and starts a 5000
                // wait, no returns to idle.
                if (subState == 1) {
                    if (dialog.isDecided() && dialog.getSelection() == 0) {
                        subState = 2;
                        IslandManager.getInstance().destructIsland();
                        timer = 5000;
                    } else if (dialog.isDecided() && dialog.getSelection() == 1) {
                        state = 1;
                        subState = 0;
                    }
                } else if (subState == 2) {
                    // Step 2 polls the server state. 0 means the island was removed, so the local
                    // list is reloaded and the saved login code is checked against it; 1 counts
                    // the timer down; 2 and 3 open an error dialog, the latter with the
                    // no-bag-space text, and step 3 waits for its OK.
                    if (NativeConnection.getislandState() == 0) {
                        IslandManager.getInstance().removeIsland();
                        IslandManager.getInstance().loadIslandList();
                        // selection code: own island slot + other island slot * 100
                        int invite = inviteList.getSelectionCode();
                        // Example: a code of 203 gives mainSlot 2 and subSlot 1 as zero-based
                        // island indices. If either island is no longer present, step 4 rewrites
                        // the code.
                        int mainSlot = (invite % 100) - 1;
                        int subSlot = (invite / 100) - 1;
                        if (!IslandManager.getInstance().hasIsland((short) mainSlot)) {
                            subState = 4;
                        } else if (!IslandManager.getInstance().hasIsland((short) subSlot)) {
                            subState = 4;
                        } else {
                            // Both login islands still exist, so nothing has to be saved and the
                            // screen returns to idle on frame 2.
                            state = 1;
                            NativeUImanager.gotoFrame("/ui/island/island_login_select.dat", 2);
                            needsRefresh = true;
                            subState = 0;
                        }
                    } else if (NativeConnection.getislandState() == 1) {
                        timer = (int) (timer - FrameClock.getFrameDelta());
                        if (timer <= 0) {
                            dialog.reset();
                            dialog.open(new String[]{"", ISFramework.getText("island_init_miss")}, ISFramework.getText("ok"));
                            NativeConnection.resetislandState();
                            subState = 3;
                        }
                    } else if (NativeConnection.getislandState() == 2) {
                        subState = 3;
                        dialog.reset();
                        dialog.open(new String[]{"", ISFramework.getText("island_init_miss")}, ISFramework.getText("ok"));
                        NativeConnection.resetislandState();
                    } else if (NativeConnection.getislandState() == 3) {
                        subState = 3;
                        dialog.reset();
                        dialog.open(new String[]{"", ISFramework.getText("island_bag_no_space")}, ISFramework.getText("ok"));
                        NativeConnection.resetislandState();
                    }
                } else if (subState == 3) {
                    if (dialog.isDecided() && dialog.getSelection() == 0) {
                        state = 1;
                        subState = 0;
                    }
                } else if (subState == 4) {
                    // Step 4 replaces each missing slot with slot 1, keeps the present ones, and
                    // saves the new code. Example: code 305 with index 4 missing and index 2
                    // present becomes 1 + 3 * 100 = 301. The inviteList selection is moved too, to
                    // character 0 and secondary 4, for the halves that were replaced.
                    int invite = inviteList.getSelectionCode();
                    short mainSlot = (short) ((invite % 100) - 1);
                    short subSlot = (short) ((invite / 100) - 1);
                    if (!IslandManager.getInstance().hasIsland(mainSlot) || !IslandManager.getInstance().hasIsland(subSlot)) {
                        if (!IslandManager.getInstance().hasIsland(mainSlot)) {
                            inviteList.selectCharacter(0);
                            mainSlot = 1;
                        } else {
                            mainSlot = (short) (mainSlot + 1);
                        }
                        if (!IslandManager.getInstance().hasIsland(subSlot)) {
                            inviteList.selectSecondary(4);
                            subSlot = 1;
                        } else {
                            subSlot = (short) (subSlot + 1);
                        }
                        invite = mainSlot + subSlot * 100;
                        NativeConnection.islandFirstLoginSave((short) invite);
                        IslandManager.getInstance().setIslandCode((short) invite);
                        timer = 5000;
                        subState = 5;
                    }
                } else if (subState == 5) {
                    // Step 5 waits for the save: 0 reloads the island list and returns to idle on
                    // frame 2, 1 counts down, and 2 opens the error dialog for step 3.
                    if (NativeConnection.getislandState() == 0) {
                        state = 1;
                        IslandManager.getInstance().loadIslandList();
                        NativeUImanager.gotoFrame("/ui/island/island_login_select.dat", 2);
                        needsRefresh = true;
                        subState = 0;
                    } else if (NativeConnection.getislandState() == 1) {
                        timer = (int) (timer - FrameClock.getFrameDelta());
                        if (timer <= 0) {
                            dialog.reset();
                            dialog.open(new String[]{"", ISFramework.getText("island_init_miss")}, ISFramework.getText("ok"));
                            NativeConnection.resetislandState();
                            subState = 3;
                        }
                    } else if (NativeConnection.getislandState() == 2) {
                        subState = 3;
                        dialog.reset();
                        dialog.open(new String[]{"", ISFramework.getText("island_init_miss")}, ISFramework.getText("ok"));
                        NativeConnection.resetislandState();
                    }
                }
                break;
            case 4:
                // IslandLoginSelect.reset() runs on every frame spent in state 4, not only once on
                // entry.
                IslandLoginSelect.reset();
                // Step 7 is set by button_hit1 while the invite list is open, and changes the code
                // only in owner mode. A changed selection is saved as it is when both of its
                // islands exist; otherwise each missing half falls back to slot 1 (1 for the own
                // slot, 100 for the other). An unchanged selection is rewritten only when one of
                // its islands is gone. Step 8 then waits on the server either way.
                if (subState == 7) {
                    short origSlot = IslandManager.getInstance().getIslandCode();
                    int selCode = inviteList.getSelectionCode();
                    if (NativeConnection.getOwnerMode() == 1) {
                        if (origSlot != selCode) {
                            int mainSlot = (short) ((selCode % 100) - 1);
                            short subSlot = (short) ((selCode / 100) - 1);
                            if (IslandManager.getInstance().hasIsland(mainSlot) && IslandManager.getInstance().hasIsland(subSlot)) {
                                NativeConnection.islandFirstLoginSave((short) selCode);
                                IslandManager.getInstance().setIslandCode((short) selCode);
                            } else {
                                short newMain = !IslandManager.getInstance().hasIsland(mainSlot) ? 1 : (short) (mainSlot + 1);
                                // Example: selCode 502 with index 1 present and index 4 missing
                                // gives newMain 2 and newSub 100, so 102 is saved.
                                short newSub = !IslandManager.getInstance().hasIsland(subSlot) ? 100 : (short) ((subSlot + 1) * 100);
                                NativeConnection.islandFirstLoginSave((short) (newMain + newSub));
                                IslandManager.getInstance().setIslandCode((short) (newMain + newSub));
                            }
                        } else {
                            int mainSlot = (short) ((origSlot % 100) - 1);
                            short subSlot = (short) ((origSlot / 100) - 1);
                            if (!IslandManager.getInstance().hasIsland(mainSlot) || !IslandManager.getInstance().hasIsland(subSlot)) {
                                short newMain = !IslandManager.getInstance().hasIsland(mainSlot) ? 1 : (short) (mainSlot + 1);
                                short newSub = !IslandManager.getInstance().hasIsland(subSlot) ? 100 : (short) ((subSlot + 1) * 100);
                                NativeConnection.islandFirstLoginSave((short) (newMain + newSub));
                                IslandManager.getInstance().setIslandCode((short) (newMain + newSub));
                            }
                        }
                    }
                    timer = 5000;
                    subState = 8;
                } else if (subState == 8) {
                    // Step 8 polls the save result: 0 returns to idle, while a timeout or state 2
                    // opens the communication error dialog and sets step 4.
                    if (NativeConnection.getislandState() == 0) {
                        subState = 0;
                        state = 1;
                    } else if (NativeConnection.getislandState() == 1) {
                        timer = (int) (timer - FrameClock.getFrameDelta());
                        if (timer <= 0) {
                            dialog.reset();
                            dialog.open(new String[]{"", ISFramework.getText("island_miss_com")}, ISFramework.getText("ok"));
                            NativeConnection.resetislandState();
                            subState = 4;
                        }
                    } else if (NativeConnection.getislandState() == 2) {
                        subState = 4;
                        dialog.reset();
                        dialog.open(new String[]{"", ISFramework.getText("island_miss_com")}, ISFramework.getText("ok"));
                        NativeConnection.resetislandState();
                    }
                }
                break;
        }

        // The move flow runs here, outside the switch, whose case 5 does nothing.
        if (state == 5) {
            if (subState == 1) {
                // Step 1 answers the move-to-this-island dialog opened by button_hit1: yes clears
                // chargeDone, starts moveIsland() and a mode 1 fade; no returns to idle.
                if (dialog.isDecided() && dialog.getSelection() == 0) {
                    chargeDone = false;
                    IslandManager.getInstance().moveIsland();
                    subState = 3;
                    timer = 5000;
                    ScreenFader.setMode(1);
                    ScreenFader.startFade(32, 0, 0, 0);
                } else if (dialog.isDecided() && dialog.getSelection() == 1) {
                    subState = 0;
                    state = 1;
                }
            } else if (subState == 2) {
                if (dialog.isDecided() && dialog.getSelection() == 0) {
                    // Step 2 answers the move-back dialog: if the previous island index still
                    // exists it shifts there and sets chargeDone, otherwise it shifts to index 0.
                    // Both paths start the same fade and 5000 wait.
                    short prevIdx = IslandManager.getInstance().getPreviousIndex();
                    if (!IslandManager.getInstance().hasIsland(prevIdx)) {
                        IslandManager.getInstance();
                        IslandManager.shiftIsland((short) 0);
                    } else {
                        chargeDone = true;
                        IslandManager.getInstance();
                        IslandManager.shiftIsland(prevIdx);
                    }
                    subState = 3;
                    timer = 5000;
                    ScreenFader.setMode(1);
                    ScreenFader.startFade(32, 0, 0, 0);
                } else if (dialog.isDecided() && dialog.getSelection() == 1) {
                    subState = 0;
                    state = 1;
                }
            } else if (subState == 3) {
                // Step 3 waits for the move; on success it asks for the island's item list and
                // goes to step 11. Steps 3, 11, 12, 8 and 9 all send failures to step 4, whose OK
                // returns to idle.
                if (NativeConnection.getislandState() == 0) {
                    NativeConnection.getItemListinIsland();
                    subState = 11;
                } else if (NativeConnection.getislandState() == 1) {
                    timer = (int) (timer - FrameClock.getFrameDelta());
                    if (timer <= 0) {
                        dialog.reset();
                        dialog.open(new String[]{"", ISFramework.getText("island_move_miss")}, ISFramework.getText("ok"));
                        NativeConnection.resetislandState();
                        subState = 4;
                    }
                } else if (NativeConnection.getislandState() == 2) {
                    subState = 4;
                    dialog.reset();
                    dialog.open(new String[]{"", ISFramework.getText("island_move_miss")}, ISFramework.getText("ok"));
                    NativeConnection.resetislandState();
                }
            } else if (subState == 4) {
                if (dialog.isDecided() && dialog.getSelection() == 0) {
                    state = 1;
                    subState = 0;
                }
            } else if (subState == 11) {
                if (NativeConnection.getislandState() == 0) {
                    // Step 11 requests the charge items once the item list has arrived. In
                    // cultivation mode a session starts and ActionLog is disabled, except when
                    // moving back.
                    NativeConnection.islandGetChargeIslandItemServer();
                    if (GameConfig.cultivationMode == 1 && !chargeDone) {
                        CultivationManager.getInstance().startSession();
                        ActionLog.getInstance().setEnabled(false);
                    }
                    subState = 12;
                } else if (NativeConnection.getislandState() == 1) {
                    timer = (int) (timer - FrameClock.getFrameDelta());
                    if (timer <= 0) {
                        dialog.reset();
                        dialog.open(new String[]{"", ISFramework.getText("island_move_miss")}, ISFramework.getText("ok"));
                        NativeConnection.resetislandState();
                        subState = 4;
                    }
                } else if (NativeConnection.getislandState() == 2) {
                    subState = 4;
                    dialog.reset();
                    dialog.open(new String[]{"", ISFramework.getText("island_move_miss")}, ISFramework.getText("ok"));
                    NativeConnection.resetislandState();
                }
            } else if (subState == 12) {
                // Step 12 polls its own status, getislandChargeItemState(), with the same meaning
                // for 0, 1 and 2, and on failure resets that status rather than the island state.
                int chargeState = NativeConnection.getislandChargeItemState();
                if (chargeState == 0) {
                    NativeConnection.loadChargeIslandItems();
                    subState = 7;
                } else if (chargeState == 1) {
                    timer = (int) (timer - FrameClock.getFrameDelta());
                    if (timer <= 0) {
                        dialog.reset();
                        dialog.open(new String[]{"", ISFramework.getText("island_move_miss")}, ISFramework.getText("ok"));
                        NativeConnection.resetislandChargeItemState();
                        subState = 4;
                    }
                } else if (chargeState == 2) {
                    subState = 4;
                    dialog.reset();
                    dialog.open(new String[]{"", ISFramework.getText("island_move_miss")}, ISFramework.getText("ok"));
                    NativeConnection.resetislandChargeItemState();
                }
            } else if (subState == 7) {
                // Step 7 empties both the skill package's item list and the island package's bag
                // before the island is rebuilt, then repairs the saved login code in owner mode as
                // in state 4, and starts step 8 with a fresh timer.
                ItemInventory.getInstance().getItems().clear();
                com.galnenia.iruna_alpha.island.ItemInventory.getInstance().getBagItems().clear();
                short origSlot = IslandManager.getInstance().getIslandCode();
                if (NativeConnection.getOwnerMode() == 1) {
                    int mainSlot = (short) ((origSlot % 100) - 1);
                    short subSlot = (short) ((origSlot / 100) - 1);
                    if (!IslandManager.getInstance().hasIsland(mainSlot) || !IslandManager.getInstance().hasIsland(subSlot)) {
                        short newMain = !IslandManager.getInstance().hasIsland(mainSlot) ? 1 : (short) (mainSlot + 1);
                        short newSub = !IslandManager.getInstance().hasIsland(subSlot) ? 100 : (short) ((subSlot + 1) * 100);
                        NativeConnection.islandFirstLoginSave((short) (newMain + newSub));
                        IslandManager.getInstance().setIslandCode((short) (newMain + newSub));
                    }
                }
                timer = 5000;
                subState = 8;
            } else if (subState == 8) {
                // Step 8 needs both the server and the fade, so the island is swapped only once
                // the screen is fully covered.
                if (NativeConnection.getislandState() == 0 && ScreenFader.isFullyOpaque()) {
                    IslandManager2.getInstance().onMenuChoice(0);
                    // A move back restores the earlier island with revertIsland() and the flags
                    // saved in enter(); any other move enters the current island, passing its
                    // index plus one.
                    if (chargeDone) {
                        IslandManager.getInstance().revertIsland();
                        if (savedItems != null) {
                            // The texture gets a copy of the flags saved in enter(), not the
                            // saved map itself. savedItems is cleared just below either way.
                            IslandManager.getInstance().getTexture().setFlags((HashMap) savedItems.clone());
                        }
                    } else {
                        IslandManager.getInstance().enterIsland(IslandManager.getInstance().getCurrentIslandId(), (short) (IslandManager.getInstance().getCurrentIndex() + 1));
                    }
                    // The saved flags are dropped after any successful move, so they are applied
                    // at most once per enter().
                    savedItems = null;
                    NativeConnection.refreshIslandInfo();
                    NativeConnection.refreshIslandObjects();
                    NativeConnection.refreshIslandStatus();
                    PetManager.getInstance().clearPets();
                    // IslandManager2 is rebuilt unless this is a move back onto an island that is
                    // still loaded.
                    if (!chargeDone || !IslandManager.getInstance().isLoaded()) {
                        IslandManager2.getInstance().dispose();
                        IslandManager2.getInstance().loadIsland();
                    }
                    // Outside owner mode every footprint is filled after loading; pets respawn
                    // only when petMode is 1.
                    if (NativeConnection.getOwnerMode() != 1) {
                        IslandManager2.getInstance().fillAllFootprints();
                    }
                    if (GameConfig.petMode == 1) {
                        PetManager.getInstance().spawnPets();
                    }
                    // A list refresh is requested only if the island menu closed or an island was
                    // initialized during this screen.
                    if (needsRefresh) {
                        NativeConnection.GetislandList(ownerUuid);
                    }
                    subState = 9;
                } else if (NativeConnection.getislandState() == 1) {
                    timer = (int) (timer - FrameClock.getFrameDelta());
                    if (timer <= 0) {
                        dialog.reset();
                        dialog.open(new String[]{"", ISFramework.getText("island_miss_com")}, ISFramework.getText("ok"));
                        NativeConnection.resetislandState();
                        subState = 4;
                    }
                } else if (NativeConnection.getislandState() == 2) {
                    subState = 4;
                    dialog.reset();
                    dialog.open(new String[]{"", ISFramework.getText("island_miss_com")}, ISFramework.getText("ok"));
                    NativeConnection.resetislandState();
                }
            } else if (subState == 9) {
                // Step 9 waits for the refresh requests to settle, then returns to the main menu,
                // clears the fade and sets state 6, so draw() renders only the island and the
                // fader.
                if (NativeConnection.getislandState() == 0) {
                    IslandDetail.setPendingMode(0);
                    IslandMenu2.returnToMainMenu();
                    ScreenFader.reset();
                    state = 6;
                    subState = 10;
                } else if (NativeConnection.getislandState() == 1) {
                    timer = (int) (timer - FrameClock.getFrameDelta());
                    if (timer <= 0) {
                        dialog.reset();
                        dialog.open(new String[]{"", ISFramework.getText("island_miss_com")}, ISFramework.getText("ok"));
                        NativeConnection.resetislandState();
                        subState = 4;
                    }
                } else if (NativeConnection.getislandState() == 2) {
                    subState = 4;
                    dialog.reset();
                    dialog.open(new String[]{"", ISFramework.getText("island_miss_com")}, ISFramework.getText("ok"));
                    NativeConnection.resetislandState();
                }
            }
        }

        // A triggered key is always consumed, but opens the move-back dialog only when no step is
        // running.
        if (KeyState.isTriggered()) {
            KeyState.clearTriggered();
            if (subState == 0) {
                showMoveBackDialog();
            }
        }
    }

    /**
     * Draws the island scene, then the screen's UI unless state is 6, and the fader last so it
     * covers everything else.
     */
    public final void draw() {
        GlGraphics.setupProjection();
        IslandManager.getInstance().drawFieldObjects();
        IslandManager.getInstance().drawRoadObjects();
        IslandManager.getInstance().drawWallObjects();
        if (state != 6) {
            GlGraphics.setupOrtho();
            NativeUImanager.drawSsaOne("/ui/island/island_login_select.dat");
            switch (state) {
                case 2:
                    islandMenu.draw();
                    break;
                case 4:
                    inviteList.draw();
                    break;
            }
            // The font size comes from the button_center0 part as element 3 minus element 1, for
            // example 64 - 40 = 24.
            GlGraphics.setFontSize(buttonPositions[1][3] - buttonPositions[1][1]);
            short curIdx = IslandManager.getInstance().getCurrentIndex();
            String name = IslandManager.getInstance().getIslandNameAt(curIdx);
            // curIdx becomes 1-based here, matching the halves of the selection code. Example:
            // current index 1 gives curIdx 2; a code of 202 then shows the both text, 2 only the
            // own text and 200 only the other text.
            curIdx++;
            if (name != null) {
                GlGraphics.drawTextCentered(String.format(ISFramework.getText("island_index"), Integer.valueOf(curIdx)), titlePositions[0][0], titlePositions[0][1]);
                GlGraphics.drawTextCentered(name, titlePositions[1][0], titlePositions[1][1]);
                short invCode = inviteList.getSelectionCode();
                int mainSlot = invCode % 100;
                int subSlot = invCode / 100;
                if (mainSlot == curIdx && subSlot == curIdx) {
                    GlGraphics.drawTextCentered(ISFramework.getText("island_invite_mode_both"), titlePositions[2][0], titlePositions[2][1]);
                } else if (mainSlot == curIdx) {
                    GlGraphics.drawTextCentered(ISFramework.getText("island_invite_mode_my"), titlePositions[2][0], titlePositions[2][1]);
                } else if (subSlot == curIdx) {
                    GlGraphics.drawTextCentered(ISFramework.getText("island_invite_mode_oth"), titlePositions[2][0], titlePositions[2][1]);
                } else {
                    GlGraphics.drawTextCentered("----", titlePositions[2][0], titlePositions[2][1]);
                }
            } else {
                // Without a name at the current index only the number is shown, and the name and
                // role titles read ----.
                GlGraphics.drawTextCentered(String.format(ISFramework.getText("island_index"), Integer.valueOf(curIdx)), titlePositions[0][0], titlePositions[0][1]);
                GlGraphics.drawTextCentered("----", titlePositions[1][0], titlePositions[1][1]);
                GlGraphics.drawTextCentered("----", titlePositions[2][0], titlePositions[2][1]);
            }

            GlGraphics.setFontSize(buttonPositions[0][3] - buttonPositions[0][1]);
            GlGraphics.setDrawColor(-1);
            GlGraphics.drawText(ISFramework.getText("island_close_button"), buttonPositions[0][0], buttonPositions[0][1]);
            GlGraphics.drawTextCentered(ISFramework.getText("island_move_back"), buttonPositions[1][0], buttonPositions[1][1]);

            // Owner mode adds the three menu entries. The initialize entry is drawn in the other
            // colour under the same conditions in which handleInput() refuses it: first island,
            // previous island, or no name.
            if (NativeConnection.getOwnerMode() == 1) {
                GlGraphics.drawText(ISFramework.getText("island_move_setting"), buttonPositions[3][0], buttonPositions[3][1]);
                GlGraphics.drawText(ISFramework.getText("island_move_change_login"), buttonPositions[5][0], buttonPositions[5][1]);
                if (curIdx == 1 || IslandManager.getInstance().getCurrentIndex() == IslandManager.getInstance().getPreviousIndex()) {
                    GlGraphics.setDrawColor(-6515564);
                }
                if (IslandManager.getInstance().getIslandName() == null) {
                    GlGraphics.setDrawColor(-6515564);
                }
                GlGraphics.drawText(ISFramework.getText("island_move_initialize"), buttonPositions[4][0], buttonPositions[4][1]);
            }

            // In state 4 the confirm button offers to update the other island's choice, and
            // button_hit1 saves the selection. Otherwise it confirms the move and takes the other
            // colour when the current island has no name, the case in which button_hit1 does
            // nothing.
            if (state == 4) {
                GlGraphics.setDrawColor(-1);
                GlGraphics.drawTextCentered(ISFramework.getText("other_island_update"), buttonPositions[2][0], buttonPositions[2][1]);
            } else {
                if (IslandManager.getInstance().getIslandName() == null) {
                    GlGraphics.setDrawColor(-6515564);
                } else {
                    GlGraphics.setDrawColor(-1);
                }
                GlGraphics.drawTextCentered(ISFramework.getText("island_move_determined"), buttonPositions[2][0], buttonPositions[2][1]);
            }

            NativeUImanager.drawSsaOne(arrowFiles[0]);
            NativeUImanager.drawSsaOne(arrowFiles[1]);
            dialog.draw();
        }
        ScreenFader.draw();
    }

    @Override
    public final void unload() {
    }

    @Override
    public final void onExit() {
        // Only the screen's layout file is deleted here, and the saved flags are dropped.
        NativeUImanager.deleteSsaFile("/ui/island/island_login_select.dat");
        savedItems = null;
    }

    /**
     * Touches go first to the open dialog, then to the island menu's own dialog; while a server
     * wait runs (subState 5 or more, or island state 1) they are ignored.
     */
    public final void handleInput() {
        if (dialog.isOpen()) {
            dialog.handleTouch();
        } else if (islandMenu.isDialogActive()) {
            islandMenu.handleInput();
        } else if (subState >= 5 || NativeConnection.getislandState() == 1) {
        } else {
            // updateTouchParts returns a count of entries in partNames, which holds names and
            // events in pairs, so the loop steps by two and acts only on DOWN events.
            int count = NativeUImanager.updateTouchParts("/ui/island/island_login_select.dat");
            for (int i = 0; i < count; i += 2) {
                String name = NativeUImanager.partNames[i];
                String event = NativeUImanager.partNames[i + 1];
                if (event.equals("DOWN")) {
                    if (name.equals("menu_hit")) {
                        if (state != 5) {
                            ISFramework.onPartTouched(i);
                            showMoveBackDialog();
                        }
                    } else if (name.equals("anime_hit1")) {
                        // The arrows change island only when no move or initialize flow is
                        // running, and each change resets the camera the same way enter() does.
                        if (state == 5 || state == 3) {
                            continue;
                        }
                        ISFramework.onPartTouched(i);
                        IslandManager.getInstance().selectIsland(1);
                        IslandStore.getStore().reset();
                        IslandStore.getStore().setCameraMode(7, -1);
                    } else if (name.equals("anime_hit0")) {
                        if (state == 5 || state == 3) {
                            continue;
                        }
                        ISFramework.onPartTouched(i);
                        IslandManager.getInstance().selectIsland(-1);
                        IslandStore.getStore().reset();
                        IslandStore.getStore().setCameraMode(7, -1);
                    } else if (name.equals("button_hit0")) {
                        // button_hit0 returns any open sub-view or flow to idle; when already idle
                        // it opens the move-back dialog.
                        ISFramework.onPartTouched(i);
                        if (state != 1) {
                            state = 1;
                        } else {
                            showMoveBackDialog();
                        }
                    } else if (name.equals("button_hit1")) {
                        // button_hit1 either saves the login selection (state 4 starts step 7) or,
                        // when the current island has a name, asks to move there and sets state 5,
                        // step 1.
                        if (state == 4) {
                            ISFramework.onPartTouched(i);
                            subState = 7;
                        } else {
                            String islandName = IslandManager.getInstance().getIslandName();
                            if (islandName != null) {
                                ISFramework.onPartTouched(i);
                                state = 5;
                                dialog.open(new String[]{"", String.format(ISFramework.getText("island_move_this_island"), islandName)}, ISFramework.getText("yes"), ISFramework.getText("no"));
                                subState = 1;
                            }
                        }
                    } else if (name.equals("menu_button_hit0") && NativeConnection.getOwnerMode() == 1) {
                        // The three menu buttons respond only in owner mode.
                        ISFramework.onPartTouched(i);
                        islandMenu.load();
                        state = 2;
                    } else if (name.equals("menu_button_hit1") && NativeConnection.getOwnerMode() == 1) {
                        // Initializing is refused for index 0, for the previous island and for an
                        // unnamed one; the return also skips forwarding the touch to islandMenu or
                        // inviteList below.
                        short curIdx = IslandManager.getInstance().getCurrentIndex();
                        if (curIdx == 0 || IslandManager.getInstance().getCurrentIndex() == IslandManager.getInstance().getPreviousIndex() || IslandManager.getInstance().getIslandName() == null) {
                            return;
                        }
                        ISFramework.onPartTouched(i);
                        state = 3;
                        subState = 1;
                        // The dialog names the island by its 1-based number.
                        curIdx++;
                        dialog.open(new String[]{String.format(ISFramework.getText("island_move_init_this_island"), Short.valueOf(curIdx)), ISFramework.getText("island_move_pick_obj_all")}, ISFramework.getText("yes"), ISFramework.getText("no"));
                    } else if (name.equals("menu_button_hit2") && NativeConnection.getOwnerMode() == 1) {
                        ISFramework.onPartTouched(i);
                        state = 4;
                        // Opening the invite list reselects the saved login choice with the same
                        // offsets as enter().
                        short charSlot = (short) (IslandManager.getInstance().getIslandSlot() - 1);
                        inviteList.selectCharacter(charSlot);
                        short grpCode = (short) (IslandManager.getInstance().getIslandGroup() + 3);
                        inviteList.selectSecondary(grpCode);
                    }
                }
            }
            // After the parts are handled, the open sub-view receives the input too.
            if (state == 2) {
                islandMenu.handleInput();
            } else if (state == 4) {
                inviteList.handleInput();
            }
        }
    }
}
