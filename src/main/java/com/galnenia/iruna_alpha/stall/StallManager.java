/*
 * Singleton that drives the stall feature each frame by polling numbered request slots 0 to 8 in
 * NativeConnection. Mode 0, chosen unless the data version is 2, serves the owner's shelf, info,
 * updates, dialog text and money; mode 1 serves browsing another stall's list, buying and its
 * dialog. update advances each slot, resets one stuck requesting for over 15000 of summed frame
 * delta, and applies a state change queued by beginStall or endStall. initialize must run before
 * update while the feature is enabled, and owner must be set before beginStall.
 */
package com.galnenia.iruna_alpha.stall;

import com.galnenia.iruna_alpha.CrashReporter;
import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.SceneManager;
import com.galnenia.iruna_alpha.effect.ChatLogView;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.gl.Vector3;
import com.galnenia.iruna_alpha.island.IslandManager;
import com.galnenia.iruna_alpha.island.IslandStore;
import com.galnenia.iruna_alpha.island.WanderingPet;

public final class StallManager {
    private static StallManager instance = new StallManager();
   
    private WanderingPet owner;
    private StallData stallData;
    private MotionState currentState;
    private MotionState pendingState;
    private boolean systemError;
    /**
     * Counts down by frame delta after a system error; once below zero update loads the default
     * scene.
     */
    private double closeCountdown;
    /**
     * One accumulator per request slot, zeroed when the slot loads or times out.
     */
    private double[] stallTimers;
    /**
     * Null until beginStall sets it false in mode 1; a successful buy sets it true.
     */
    private Boolean itemBought;
    private int stallMode;
    /**
     * Index of the stall being viewed; 0 makes requestItemList mark slot 6 loaded without a
     * request.
     */
    private int stallIndex;

    private StallManager() {
    }

    public void setStallIndex(int val) {
        stallIndex = val;
    }

    public void setOwner(final WanderingPet owner) {
        this.owner = owner;
    }

    public static StallManager getInstance()
    {
        return instance;
    }

    public Boolean getItemBought() {
        return itemBought;
    }

    public WanderingPet getOwner() {
        return owner;
    }
    
    /**
     * Returns -1 for S_NONE, otherwise the state's ordinal.
     */
    public int getCurrentState()
    {
        return this.currentState == MotionState.S_NONE ? -1 : this.currentState.ordinal();
    }

    // 0: ready/NULL, 1: requesting, 2: ready for load, 3: loaded
    private void checkStallTimeout(int index) {
        // Adds this frame's delta; past 15000 the slot is put back to 0, a timeout message is
        // logged and a report filed. Slots 0, 1 and 8 then get a new request from update.
        stallTimers[index] += FrameClock.getFrameDelta();
        if (stallTimers[index] >  15000.0f) {
            stallTimers[index] = 0.0f;
            ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("timeouted_signal"));            
            NativeConnection.setStallState(index, 0);
            CrashReporter.reportExceptionWithNote(new Exception(), "STALL TIMEOUT TYPE=" + index);
        }
    }

    /**
     * Repeated calls while slot 0 is requesting or waiting to load send nothing.
     */
    public static void requestShelfItems()
    {        
        if (NativeConnection.getStallState(0) == 0 || NativeConnection.getStallState(0) == 3) { // ready or loaded
            NativeConnection.requestStallShelfItemList();
        }
    }
    
    public static void requestStallInfo()
    {
        if (NativeConnection.getStallState(1) == 0 || NativeConnection.getStallState(1) == 3) { // ready or loaded
            NativeConnection.requestStallInfo();
        }
    }

    /**
     * With a nonzero stallIndex, the list for that stall and the owner's index is requested when
     * slot 6 is not busy.
     */
    private void requestItemList()
    {
        if (stallIndex != 0) {
            if (NativeConnection.getStallState(6) == 0 || NativeConnection.getStallState(6) == 3) {
                NativeConnection.requestStallItemList(stallIndex, owner.getIndex());
            }
        }
        else {
            NativeConnection.setStallState(6, 3);
        }
    }


    /**
     * True only when dialog slot 8 has reached state 3.
     */
    public static boolean isStallDialogOpen() {
        int i =  NativeConnection.getStallState(8);
        return i == 3;
    }

    /**
     * Maps a nonzero result code to a chat message; code 3 means missing money for a buy (type 7)
     * and a money limit otherwise. 255 also sets systemError, which stops polling and makes update
     * leave the scene after the countdown. Unknown codes show nothing.
     */
    public void showStallResultError(int result, int type)
    {
        switch (result) {
        case 1: ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("stall_sold_out")); break;
        case 2: ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("stall_bag_space")); break;
        case 3: 
                if (type == 7)
                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("stall_no_money")); 
                else
                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("stall_money_limit")); 
                break;
        case 4: ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("stall_fail_update")); break;
        case 5: ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("stall_ban"));  break; 
        case 255: ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("stall_system_erro"));
            systemError = true;
            break;
        }
    }

    /**
     * Sends a buy only while slot 7 is idle, so a call during a pending buy does nothing.
     */
    public final void buyItem(final short itemId, final short quantity) {
        if (NativeConnection.getStallState(7) == 0) {
            NativeConnection.requestStallItemBuy(stallIndex, owner.getIndex(), itemId, quantity);
        }
    }
    
    public final void initialize() {
        // When GameConfig.stallFeatureOpen is 0 nothing is created; update and draw return on the same check, so
        // they never touch the null fields.
        if (GameConfig.stallFeatureOpen == 0) return;
      
        currentState = pendingState = MotionState.S_NONE;
        owner = null;
        stallData = new StallData();

        systemError = false;
        // Countdown length used after a system error, in frame-delta units.
        closeCountdown = 3000.0;
        // Data version 2 selects the buyer mode 1; any other version selects the owner mode 0.
        if (NativeConnection.getDataVersion() != 2)
            stallMode = 0;
        else
            stallMode = 1;

        NativeConnection.InitializeStall();

        stallTimers = new double[9];
        for (int i = 0; i < stallTimers.length; ++i)
            stallTimers[i] = 0.0f;
    }

    public final void update() {
        if (GameConfig.stallFeatureOpen == 0) return;

        // While systemError is set every slot is left alone; the flag clears once the scene switch
        // is made.
        if (systemError) {
            closeCountdown -= FrameClock.getFrameDelta();
            if (closeCountdown < 0.0f) {
                SceneManager.getInstance().switchScene(SceneManager.createDefaultScene());
                systemError = false;
            }
            return;
        }

        if (stallMode == 0) {
            // Slot 0 carries the shelf items.
            switch (NativeConnection.getStallState(0)) {
            case 0: 
                requestShelfItems(); 
                break;
            case 1: 
                checkStallTimeout(0);
                break;  
            case 2:
                stallTimers[0] = 0.0f;
                NativeConnection.loadStallShelfItems();              
                // Runs before slot 0 is marked loaded, so isReadyToOpen cannot pass before the
                // out-of-range slots are moved.
                stallData.rearrangeSlots();
                NativeConnection.setStallState(0, 3);
                break;
            }
 
            switch (NativeConnection.getStallState(1)) {
            case 0: 
                requestStallInfo(); 
                break;
            case 1: 
                checkStallTimeout(1);
                break;  
            case 2:
                stallTimers[1] = 0.0f;
                NativeConnection.loadStallShelfInfo();
                NativeConnection.setStallState(1, 3);
                break;
            }

            // Slot 2 is the update result; the shelf is requested again whatever the result, and
            // failures also show a message.
            switch (NativeConnection.getStallState(2)) {
            case 1: checkStallTimeout(2); break;
            case 2:                 
                NativeConnection.setStallState(2, 0);
                stallTimers[2] = 0.0f;
                int result = NativeConnection.getStallUpdateResult();
                if (result == 0) { // success
                    requestShelfItems();
                } else {
                    showStallResultError(result, 2); 
                    requestShelfItems();
                }
                break;
            }

            // Slot 5 is only timed here; this class neither requests nor loads it.
            switch (NativeConnection.getStallState(5)) {
            case 0: stallTimers[5] = 0.0f; break;
            case 1:
                 checkStallTimeout(5);
                break;
            }

            // Slot 3 is the dialog-text result: success clears textChanged, failure shows a
            // message and fetches stall info again.
            switch (NativeConnection.getStallState(3)) {
            case 1: checkStallTimeout(3); break;
            case 2:
                NativeConnection.setStallState(3, 0); 
                stallTimers[3] = 0.0f;
                int result = NativeConnection.getStallDialogUpdateResult();
                if (result == 0) {
                    stallData.textChanged = false;
                    ChatLogView.getInstance().addMessage(7, 0, ISFramework.c("stall_change_speech"));
                } else {
                    showStallResultError(result, 3); 
                    requestStallInfo();
                }
                break;
            }

            // Slot 4 is the money result; success zeroes collectedMoney locally.
            switch (NativeConnection.getStallState(4)) {
            case 1: checkStallTimeout(4); break;
            case 2:
                NativeConnection.setStallState(4, 0);
                stallTimers[4] = 0.0f;
                int result = NativeConnection.getStallMoneyResult();
                if (result == 0) {
                    ChatLogView.getInstance().addMessage(11, 0, ISFramework.c("stall_collect"));
                    stallData.collectedMoney = 0;
                } else {
                    showStallResultError(result, 4); 
                    requestStallInfo();
                }
                break;
            }
        }
        else {
            // Slot 6 has no state-0 branch; it is requested from beginStall and after each buy
            // result.
            switch (NativeConnection.getStallState(6)) {
            case 1: 
                checkStallTimeout(6);
                break;  
            case 2:
                stallTimers[6] = 0.0f;
                NativeConnection.loadStallShelfItems();
                NativeConnection.setStallState(6, 3);
                break;
            }

            switch (NativeConnection.getStallState(7)) {
            case 1: checkStallTimeout(7); break;
            case 2:
                NativeConnection.setStallState(7, 0);
                stallTimers[7] = 0.0f;
                // The list is requested again after every buy result, success or failure, before
                // the result is read.
                requestItemList();
                int result = NativeConnection.getStallItemBuy();
                if (result == 0) {
                    itemBought = true;
                    ChatLogView.getInstance().addMessage(11, 0, ISFramework.c("stall_buy"));
                }
                else {
                    showStallResultError(result, 7); 
                }
                break;
            }

            switch (NativeConnection.getStallState(8)) {
            // The dialog is requested whenever slot 8 is idle, including right after a timeout
            // reset.
            case 0: NativeConnection.requestStallDialog(this.stallIndex); break;
            case 1: checkStallTimeout(8); break;
            case 2:
                stallTimers[8] = 0.0f;
                NativeConnection.loadStallDialog();
                NativeConnection.setStallState(8, 3);
                break;
            }
        }

        // A change queued by beginStall or endStall takes effect on the next update; entering
        // S_DRAW_MOTION starts a fixed-view camera transition at the menu cell, with x offset 1.0
        // and length 6 in mode 0 versus 0.5 and 8 in mode 1.
        if (currentState != pendingState) {
            switch (pendingState) {
            case S_DRAW_MOTION: {
                if (stallMode == 0) {
                    final int dx = IslandManager.getInstance().getMenuX();
                    final int dy = IslandManager.getInstance().getMenuY();
                    // Base height is 1.75 above the terrain at the menu cell; the from, at and to
                    // points sit 0, 0.85 and 0.45 below it.
                    final float h = 1.75f + IslandManager.getInstance().getTexture().getHeightAtCell(dx, dy, true);

                    final Vector3 from = new Vector3(dx + 1.0f, h - 0.0f, dy + 0.1f);
                    final Vector3 at  = new Vector3(dx + 1.0f, h - 0.85f, dy + 10.0f);
                    final Vector3 to = new Vector3(dx + 1.0f, h - 0.45f, dy + 8.0f);

                    IslandStore.getStore().setFixedView(true);
                    IslandStore.getStore().startTransition(at, to, from, from, 3 * 2);
                }
                else {
                    final int dx = IslandManager.getInstance().getMenuX();
                    final int dy = IslandManager.getInstance().getMenuY();
                    final float h = 1.75f + IslandManager.getInstance().getTexture().getHeightAtCell(dx, dy, true);

                    final Vector3 from = new Vector3(dx + 0.5f, h - 0.0f, dy + 1.2f);
                    final Vector3 at  = new Vector3(dx + 0.5f, h - 0.85f, dy + 10.0f);
                    final Vector3 to = new Vector3(dx + 0.5f, h - 0.45f, dy + 8.0f);

                    IslandStore.getStore().setFixedView(true);
                    IslandStore.getStore().startTransition(at, to, from, from, 4 * 2);
                }
            } break;
            default: break;
            }
            currentState = pendingState;
        }

        switch (currentState) {
        default:
            break;
        }
    }

    /**
     * Only in S_DRAW_MOTION is the owner prepared, inside a pushed and popped GL matrix so its
     * transforms don't carry into later drawing.
     */
    public final void draw() {
        if (GameConfig.stallFeatureOpen == 0) return;

        switch (currentState) {
        case S_DRAW_MOTION:
            GlGraphics.getGl().glPushMatrix();
                if (owner != null) {
                    owner.prepareRender();
                }
            GlGraphics.getGl().glPopMatrix();
            break;
        default:
            break;
        }
    }

    /**
     * Acts only from S_NONE: it queues S_DRAW_MOTION, places the owner on the menu cell at terrain
     * height and stops its model; mode 1 also requests the item list and resets itemBought.
     */
    public final void beginStall() {
        if (currentState == MotionState.S_NONE) {
            pendingState = MotionState.S_DRAW_MOTION;
            final int dx = IslandManager.getInstance().getMenuX();
            final int dy = IslandManager.getInstance().getMenuY();
            final float h = IslandManager.getInstance().getTexture().getHeightAtCell(dx, dy, true);
            final Vector3 pos = new Vector3(dx, h, dy);
            owner.setPosition(pos);
            owner.getModel().setSpeed(0.0f);
            if (stallMode == 1) {
                requestItemList();
                itemBought = false;
            }
        }
    }

    /**
     * Runs from any state and needs a non-null owner; the camera is released at once, while S_NONE
     * takes effect on the next update.
     */
    public final void endStall() {
        pendingState = MotionState.S_NONE;
        owner.setLayer(0);
        owner.getModel().setSpeed(0.0f);

        owner.restoreState();
        IslandStore.getStore().setFixedView(false);
        IslandStore.getStore().setCameraMode(0, -1);
    }

    public StallData getStallData() {
        return stallData;
    }

    /**
     * dirty is cleared whether or not slot 2 was idle, so a busy slot means this call's edits are
     * not sent. The argument comes from getSlotCount, which creates the owner's index with 1 when
     * missing.
     */
    public final void sendStallUpdate() {
        if (stallData.dirty) {
            if (NativeConnection.getStallState(2) == 0) {
                NativeConnection.requestStallUpdate(stallData.getSlotCount(owner.getIndex()));
            }
            stallData.dirty = false;
        }
    }

    /**
     * Data version 3 refuses with an error message; otherwise a request needs positive
     * collectedMoney and an idle slot 4.
     */
    public final void requestMoney() {
        if (NativeConnection.getDataVersion() == 3) {
            ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("stall_get_error"));
        }
        else {
            if (stallData.collectedMoney > 0) {
                if (NativeConnection.getStallState(4) == 0) {
                    NativeConnection.requestStallMoney();
                }
            }
            else
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("stall_get_money_error"));
        }
    } 
    
    public boolean isSystemError() {
        return systemError;
    }

    /**
     * True only when slots 0 and 1 are both loaded and basePrice is not NO_INDEX; each false
     * result logs a chat message.
     */
    public boolean isReadyToOpen() {
        if (   (NativeConnection.getStallState(0) == 3)
            && (NativeConnection.getStallState(1) == 3) ) {

            if (stallData.basePrice == StallData.NO_INDEX) {
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("stall_ban"));
                return false;
            }

            return true;
        }
        ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("isnalnd_wait_fin_connect"));
        return false;
    }

    /**
     * Mode 1 counterpart of isReadyToOpen, checking only slot 6.
     */
    public boolean isReadyToBuy() {
        // A NO_INDEX basePrice logs the ban message and returns false.
        if (NativeConnection.getStallState(6) == 3) {
            if (stallData.basePrice == StallData.NO_INDEX) {
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("stall_ban"));
                return false;
            }
            return true;
        }
        ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("isnalnd_wait_fin_connect"));
        return false;
    }
}
