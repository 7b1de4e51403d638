/*
 * Runs timed game-state ticks and a staged area warp on top of one GameState object, which most
 * methods only read or forward to. update is the per-frame entry: it adds the frame delta to three
 * timers; each 10 ticks resets effects, each 70 steps the state, and each 100-tick pass advances
 * the warp by one stage before updating the state. startWarp only records the target; stage then
 * moves through file checks, a server area change, fade-out, map load with player and camera
 * placement, and fade-in, and a failure returns stage to 0 and changes scene. create must run
 * before getInstance returns an object.
 */
package com.galnenia.iruna_alpha.ark;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Menu.KeypadMenu;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUnzip;
import com.galnenia.iruna_alpha.CrashReporter;
import com.galnenia.iruna_alpha.SceneManager;
import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.ResourceChecker;
import com.galnenia.iruna_alpha.skill.ItemInventory;
import com.galnenia.iruna_alpha.effect.Camera;
import com.galnenia.iruna_alpha.effect.CameraHolder;
import com.galnenia.iruna_alpha.effect.EffectManager;
import com.galnenia.iruna_alpha.effect.EffectManager2;
import com.galnenia.iruna_alpha.effect.EnvEffectManager;
import com.galnenia.iruna_alpha.effect.MiniWindow;
import com.galnenia.iruna_alpha.effect.ChatLogView;
import com.galnenia.iruna_alpha.effect.ScreenFade;
import com.galnenia.iruna_alpha.effect.StatusIconManager;
import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.field.FieldArea;
import com.galnenia.iruna_alpha.field.FieldMapManager;
import com.galnenia.iruna_alpha.settings.GameSettings;
import com.galnenia.iruna_alpha.settings.ViewSettings;
import com.galnenia.iruna_alpha.gl.Vector2;
import com.galnenia.iruna_alpha.gl.Vector3;
import com.galnenia.iruna_alpha.sound.BgmPlayer;
import com.galnenia.iruna_alpha.input.KeyState;
import com.galnenia.iruna_alpha.Scene.ReconnectScene;

import java.io.File;
import java.util.ArrayList;

public final class WarpController {

    // --- Field declarations ---
    private static WarpController instance = null;

    /** Frame result: 257 or 258 in special field modes, 4096 while a warp is processed, else 0. */
    int resultCode = 0;

    /**
     * 1 while paused. update then returns before adding to any timer, so time that passes during a
     * pause is dropped rather than caught up later.
     */
    private int paused;

    /**
     * Holds 9266 after setWarpFlag; stage 7 compares against it to choose the custom fade and then
     * sets it back to 0.
     */
    private int warpFlag = 0;
    /**
     * Passed to applyByte in stage 7 through a byte cast, which keeps only the low 8 bits.
     */
    private int warpMode = 0;
    private int warpParam = 0;
    /**
     * Current warp step; 0 is idle, and the steps used are 1 to 10 and 49. isBusy and getWarpPhase
     * read it.
     */
    private int stage;

    /** Drives warp and script processing every 100 ticks. */
    public int tickAccumulator = 0;
    /** Drives effect updates every 10 ticks. */
    public int frameTimer = 0;
    /** Steps the game state every 70 ticks. */
    public int stepTimer = 0;

    /**
     * resetState replaces this object; accessors return the live object, so a caller holding an
     * earlier reference keeps the released state.
     */
    GameState gameState = new GameState();

    /**
     * Private; create is the only way to build an instance.
     */
    private WarpController() {
        this.resultCode = 0;
        this.paused = 0;
        this.stage = 0;
    }

    // --- Singleton management ---

    public static WarpController getInstance() {
        // Returns null until create has run.
        return instance;
    }

    /**
     * Replaces any earlier instance without releasing its GameState.
     */
    public static WarpController create() {
        instance = new WarpController();
        return instance;
    }

    // --- State queries ---

    public final boolean isWarpActive() {
        // Reports scriptRunning, not warpRequested; isRunning reads the warp request instead.
        return this.gameState.scriptRunning;
    }

    public final int getStatus() {
        return this.gameState.getStatus();
    }

    public final int getEventValue() {
        return this.gameState.eventValue;
    }

    public final int getEventBase() {
        return this.gameState.eventBase;
    }

    public final int getEventLimit() {
        return this.gameState.eventLimit;
    }

    public final int getActiveScriptId() {
        return this.gameState.activeScriptId;
    }

    public final String getStringValue() {
        return this.gameState.scriptTitle;
    }

    public final byte getByteValue(int index) {
        // The index is not checked, so an index outside byteValues throws
        // ArrayIndexOutOfBoundsException.
        return this.gameState.byteValues[index];
    }

    public final boolean isRunning() {
        return this.gameState.warpRequested;
    }

    public final byte getScriptCounter() {
        return this.gameState.scriptCounter;
    }

    // --- State queries (combined) ---

    public final boolean canMove() {
        // True only when a script is running, fieldMode is 0, waitCount is 0 and actionState is
        // none of 3, 9, 13 or 16; for example a running script with actionState 9 gives false.
        return !this.gameState.scriptRunning || this.gameState.fieldMode != 0 || this.gameState.waitCount != 0 || this.gameState.actionState == 9 || this.gameState.actionState == 3 || this.gameState.actionState == 13 || this.gameState.actionState == 16 ? false : true;
    }

    public final short getEntryFirst(int index) {
        return this.gameState.entries[index][0];
    }

    public final short getEntrySecond(int index) {
        return this.gameState.entries[index][1];
    }

    public final boolean isSpecialWarp() {
        return this.gameState.fieldMode == 2 && this.gameState.fieldSubMode == 100;
    }

    // --- State operations ---

    public final void enterWarpArea() {
        // Steps run in order inside one try: clear environment effects and move history, record
        // the area, start and run script 0 with argument 4, reset the player scale, then check the
        // height under the player. An exception prints and skips the remaining steps, but the
        // pending BGM still plays because that call sits outside the try.
        try {
            EnvEffectManager.getInstance().clearEffects();
            PlayerAvatar.getInstance().getMoveHistory().clear();
            this.gameState.currentAreaId = FieldMapManager.getInstance().getAreaId();
            this.gameState.startScript(0, 4, FieldMapManager.getInstance().getAreaId());
            this.gameState.runScript();
            instance.gameState.playerScale = new Vector3(1.0f, 1.0f, 1.0f);
            // A cell height of 25.5 or more counts as a buried start position. Without the status
            // flag the player gets an error and a save-point request; with it, only a debug line
            // is written and the player stays put.
            if (FieldMapManager.getInstance().getCurrentMap().getHeightAtCell(PlayerAvatar.getInstance().getPosition().x, PlayerAvatar.getInstance().getPosition().z, false) >= 25.5f) {
                if (!PlayerAvatar.getInstance().hasStatusFlag()) {
                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("failed_to_locate_map_error_message"));
                    // The coordinates are cast to int, so position x 12.7 and z 40.2 give the text
                    // 12Y40 after the code prefix.
                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("failed_to_locate_map_error_code") + ((int) PlayerAvatar.getInstance().getPosition().x) + "Y" + ((int) PlayerAvatar.getInstance().getPosition().z));
                    FieldMapManager.getInstance();
                    FieldMapManager.requestSavePoint();
                } else {
                    ChatLogView.getInstance().addMessage(8, 0, "[デバッグ]スタート位置のハイトが埋まっています。GMは復活位置にワープしません。");
                }
            }
            CameraHolder.getCamera().setCollisionDisabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        BgmPlayer.getInstance().playPending();
    }

    public final void applyIntArray(int[] data) {
        this.gameState.applyIntArray(data);
    }

    public final void setGameFlag(boolean value) {
        this.gameState.setGameFlag(value);
    }

    public final void clearGameFlag() {
        this.gameState.setGameFlag(false);
    }

    public final boolean hitTest(float x, float y, KeypadMenu menu) {
        return this.gameState.hitTest(x, y, menu);
    }

    public final boolean hitTestPoint(Vector2 point) {
        return this.gameState.hitTestPoint(point.x, point.y);
    }

    public final void setRegionState(int scene, int extra) {
        // Runs the area script for scene with argument 1 (stage 8 uses 2) and clears resultCode.
        this.gameState.runAreaScript(scene, 1);
        this.resultCode = 0;
    }

    // --- Counters ---

    public final void setCounter(int index, int value) {
        // Out-of-range indexes are ignored silently, while setCounter29 and setCounter38 index the
        // array directly.
        if (this.gameState.counters.length > index && index >= 0) {
            this.gameState.counters[index] = value;
        }
    }

    public final void setCounter29(int value) {
        this.gameState.counters[29] = value;
    }

    public final void setCounter38(int value) {
        this.gameState.counters[38] = value;
    }

    // --- Value getters ---

    public final int getValue(int key) {
        return this.gameState.getVariable(key);
    }

    public final int getValue8011() {
        try {
            // Any exception from the lookup makes the result 0.
            return this.gameState.getSystemVariable(8011);
        } catch (Exception e) {
            return 0;
        }
    }

    public final int getValue104() {
        return this.gameState.getVariable(104);
    }

    // --- Mode/flags ---

    public final void setWarpMode(int value) {
        this.warpMode = value;
    }

    public final void setWarpParam(int value) {
        this.warpParam = value;
    }

    public final void setWarpFlag(int value) {
        this.warpFlag = 9266;
    }

    public final void setShortValue(int index, short value) {
        this.gameState.setShortValue(index, value);
    }

    public final void applyByte(byte value) {
        this.gameState.applyByte(value);
    }

    public final void setPaused(boolean value) {
        if (value) {
            // Pausing also clears the player's move target, so walking stops instead of resuming
            // after the pause.
            PlayerAvatar.getInstance().setMoveTarget(0.0f, 0.0f);
            this.paused = 1;
        } else {
            this.paused = 0;
        }
    }

    public final boolean isPaused() {
        return this.paused == 1;
    }

    public final void requestScene(int scene) {
        // Valid ids run from 0 to sceneCount - 1; with sceneCount 5, ids 0 to 4 pass and any other
        // value is reported to the chat log and ignored.
        if (scene > this.gameState.sceneCount - 1 || scene < 0) {
            ChatLogView.getInstance().addMessage(8, 0, "scid が不正な値です　scid = " + scene);
            return;
        }
        try {
            this.gameState.currentAreaId = FieldMapManager.getInstance().getAreaId();
            this.gameState.startScript(scene, 11, this.gameState.currentAreaId);
            // scriptRunning is set before runScript, so isWarpActive and canMove see the script as
            // running while it executes.
            this.gameState.scriptRunning = true;
            this.gameState.runScript();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only records the request; update carries it out on the following 100-tick passes. posY is
     * stored as warpZ, and stage 8 divides both coordinates by 256 for world units.
     */
    public final void startWarp(int areaId, int posX, int posY) {
        this.gameState.warpRequested = true;
        this.gameState.warpAreaId = areaId;
        this.gameState.warpX = posX;
        this.gameState.warpZ = posY;
    }

    public final void updateGameState() {
        try {
            this.gameState.updateLogic();
        } catch (Exception e) {
            CrashReporter.reportException(e);
            e.printStackTrace();
        }
    }

    public final void updateFlags() {
        if (!PlayerAvatar.getInstance().isCasting()) {
            // Sets bit 16 only when the player is not casting; nothing here clears it.
            this.gameState.statusFlags |= 16;
        }
    }

    public final void requestWarp(int warpId, int areaId) {
        try {
            this.gameState.startEvent(warpId, areaId);
            // Pauses only if cram items are held and the event did not start a script.
            if (ItemInventory.getInstance().getCramItems().size() > 0 && !this.gameState.scriptRunning) {
                setPaused(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void updateFrame() {
        try {
            // fieldMode 2 takes priority over subMode 2; only one of the three draws runs, and the
            // overlay and region then draw on top.
            if (this.gameState.fieldMode == 2) {
                this.gameState.drawSpecial();
            } else if (this.gameState.subMode == 2) {
                this.gameState.drawSubMode();
            } else {
                this.gameState.drawNormal();
            }
            if (this.gameState.overlayVisible) {
                this.gameState.overlay.draw();
            }
            if (this.gameState.regionActive) {
                RegionManager.getInstance().reset();
            }
        } catch (Exception e2) {
            CrashReporter.reportException(e2);
            e2.printStackTrace();
        }
    }

    public final void releaseResources() {
        this.gameState.handleInput();
        if (this.gameState.regionActive) {
            RegionManager.getInstance().refresh();
        }
    }

    public final void resetState() {
        // The old state is released before it is replaced, and RegionManager.release runs even if
        // no region was active.
        this.gameState.release();
        this.gameState = new GameState();
        this.resultCode = 0;
        RegionManager.getInstance().release();
    }

    public final int[] getCounters() {
        // Returns the live array, so the caller's writes change the state directly.
        return this.gameState.counters;
    }

    public final int getCounter29() {
        return this.gameState.counters[29];
    }

    public final int getCounter38() {
        return this.gameState.counters[38];
    }

    public final void refreshState() {
        this.gameState.refresh();
    }

    public final void clearState() {
        this.gameState.clearState();
    }

    public final void advanceState() {
        this.gameState.advance();
    }

    public final boolean isFlag80Set() {
        return (this.gameState.statusFlags & 0x80) != 0;
    }

    public final void resetScriptCounter() {
        this.gameState.scriptCounter = (byte) 0;
    }

    public final GameState getStateCopy() {
        return this.gameState;
    }

    public final int update() {
        // The field-mode code is set before the pause check, so a paused frame still returns 257
        // or 258 in field mode 2.
        this.resultCode = 0;
        if (this.gameState.fieldMode == 2) {
            if (this.gameState.fieldSubMode == 100) {
                this.resultCode = 258;
            } else if (this.gameState.fieldSubMode == 120) {
                this.resultCode = 258;
            } else {
                this.resultCode = 257;
            }
        }
        double deltaTime = FrameClock.getFrameDelta();
        if (this.paused == 1) {
            return this.resultCode;
        }
        // Each timer adds the delta and truncates to int. With frameTimer 8 and a delta of 16.6,
        // it becomes 24; the loop below runs twice, 24 to 14 to 4, because it needs more than 10
        // and an exact 10 is kept.
        this.frameTimer = (int) (this.frameTimer + FrameClock.getFrameDelta());
        this.stepTimer = (int) (this.stepTimer + FrameClock.getFrameDelta());
        this.tickAccumulator = (int) (this.tickAccumulator + deltaTime);
        while (this.frameTimer > 10) {
            EffectManager2.getInstance().resetEffects();
            this.frameTimer -= 10;
        }
        // With stepTimer at 140, the state steps twice and the timer ends at 0.
        while (this.stepTimer >= 70) {
            this.gameState.step();
            this.stepTimer -= 70;
        }
        // Each full 100 ticks gives one pass, so a long frame can advance the warp by several
        // stages within one call.
        while (this.tickAccumulator >= 100) {
            this.tickAccumulator -= 100;
            PlayerAvatar player = PlayerAvatar.getInstance();
            try {
                if (this.gameState.warpRequested) {
                    // A request for an area that is not open is dropped without running any stage.
                    if (GameSettings.isAreaOpen(this.gameState.warpAreaId)) {
                        boolean failed = false;
                        // Warp sequence: fetch missing files, change area, fade out, load the field, fade in.
                        switch (this.stage) {
                            case 0: {
                                // Verification runs before the resource check; while the checker
                                // is still busy, the break leaves stage at 0, so the next pass
                                // starts over.
                                boolean filesIntact = verifyZipFiles(this.gameState.warpAreaId);
                                if (GameConfig.resourceCheckEnabled == 1) {
                                    ResourceChecker.getInstance().check();
                                    if (ResourceChecker.getInstance().isChecking()) {
                                        break;
                                    }
                                }
                                int[] icons = {1};
                                StatusIconManager.getInstance().setIcons(icons, -1);
                                // A warp to the current area whose files failed verification skips
                                // the download and server steps and goes straight to the fade and
                                // reload in stage 7.
                                if (this.gameState.warpAreaId == FieldMapManager.getInstance().getAreaId() && !filesIntact) {
                                    this.stage = 7;
                                    if (FieldMapManager.getInstance().getDisplayText().equals("stable")) {
                                        AppConstants.getZeroValue();
                                    }
                                    break;
                                }
                                // Any non-null entry among the outdated files starts a download
                                // and goes to stage 1; otherwise stage 5 changes area directly.
                                String[] zipVersions = NativeUnzip.checkZipVersion(FieldArea.getZipNames(this.gameState.warpAreaId));
                                String[] outdated = FieldArea.getOutdatedFiles(zipVersions);
                                boolean needsDownload = false;
                                for (int i = 0; i < outdated.length; i++) {
                                    if (outdated[i] != null) {
                                        needsDownload = true;
                                        break;
                                    }
                                }
                                if (needsDownload) {
                                    NativeConnection.prepareDownload(outdated, true);
                                    this.stage = 1;
                                    break;
                                }
                                this.stage = 5;
                                break;
                            }
                            case 1:
                                // Stage 1 asks the server for a change to the fixed area 265 with
                                // fixed coordinates and records that as the requested area.
                                NativeConnection.areaChange(265, 3072, 6400);
                                this.gameState.requestedAreaId = 265;
                                this.stage = 2;
                                break;
                            case 2: {
                                // Stage 2 polls: state 0 succeeds, state 2 fails, and any other
                                // state leaves stage at 2 to poll again. With strictAreaCheck 1, a
                                // reply area other than 265 fails the warp.
                                int areaChangeState = NativeConnection.getAreaChangeState();
                                if (areaChangeState == 0) {
                                    if (NativeConnection.getWarpArea()[0] != 265 && GameConfig.strictAreaCheck == 1) {
                                        failed = true;
                                        break;
                                    }
                                    this.stage = 3;
                                    break;
                                }
                                if (areaChangeState == 2) {
                                    if (this.gameState.partyFieldWarp) {
                                        this.gameState.partyFieldWarp = false;
                                        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("scriptmanager_fail_partyfield"));
                                    }
                                    // This cleanup is repeated by the shared failure block below,
                                    // which also changes scene.
                                    this.gameState.warpRequested = false;
                                    SceneManager.getInstance().inputEnabled = true;
                                    this.stage = 0;
                                    failed = true;
                                }
                                break;
                            }
                            case 3:
                                // Stage 3 locks input, stops player movement, zeroes the camera
                                // offsets and starts a blackout of 15.
                                SceneManager.getInstance().inputEnabled = false;
                                player.setMoveTarget(0.0f, 0.0f);
                                player.setClickTarget(0.0f, 0.0f);
                                Camera.offsetX = 0.0f;
                                Camera.offsetY = 0.0f;
                                ScreenFade.beginBlackout(15);
                                this.stage = 4;
                                break;
                            case 4:
                                // Stage 4 waits for the fade; HTTP state 0 continues to stage 5,
                                // state 2 goes to stage 49, and any other state waits.
                                if (ScreenFade.isFadeOutFinished()) {
                                    switch (NativeConnection.checkHttpState()) {
                                        case 0:
                                            this.stage = 5;
                                            break;
                                        case 2:
                                            this.stage = 49;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                break;
                            case 5:
                                // Stage 5 requests the target area and coordinates.
                                NativeConnection.areaChange(this.gameState.warpAreaId, this.gameState.warpX, this.gameState.warpZ);
                                this.gameState.requestedAreaId = this.gameState.warpAreaId;
                                this.stage = 6;
                                break;
                            case 6: {
                                int areaChangeState = NativeConnection.getAreaChangeState();
                                // On success, the server's area and coordinates replace the
                                // requested ones. stage is set to 7 before the strict check, but a
                                // failure resets it to 0 in the shared block.
                                if (areaChangeState == 0) {
                                    this.stage = 7;
                                    int[] warpArea = NativeConnection.getWarpArea();
                                    int arrivedArea = warpArea[0];
                                    this.gameState.arrivedAreaId = warpArea[0];
                                    if (this.gameState.warpAreaId != arrivedArea && GameConfig.strictAreaCheck == 1) {
                                        failed = true;
                                        break;
                                    }
                                    this.gameState.warpAreaId = warpArea[0];
                                    this.gameState.warpX = warpArea[1];
                                    this.gameState.warpZ = warpArea[2];
                                    break;
                                }
                                if (areaChangeState == 2) {
                                    if (this.gameState.partyFieldWarp) {
                                        this.gameState.partyFieldWarp = false;
                                        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("scriptmanager_fail_partyfield"));
                                    }
                                    failed = true;
                                }
                                break;
                            }
                            case 7:
                                SceneManager.getInstance().inputEnabled = false;
                                player.setMoveTarget(0.0f, 0.0f);
                                player.setClickTarget(0.0f, 0.0f);
                                Camera.offsetX = 0.0f;
                                Camera.offsetY = 0.0f;
                                // When a custom fade was armed, warpParam sets the fade style and
                                // the fade runs over 20 instead of 15.
                                if (this.warpFlag == 9266) {
                                    ScreenFade.setFadeStyle(this.warpParam);
                                    applyByte((byte) this.warpMode);
                                    ScreenFade.beginFadeOut(20);
                                } else {
                                    ScreenFade.beginFadeOut(15);
                                }
                                this.warpFlag = 0;
                                this.stage = 8;
                                break;
                            case 8:
                                // Stage 8 waits for the fade-out, then loads; a failed file check
                                // here aborts the warp.
                                if (ScreenFade.isFadeOutFinished()) {
                                    ISFramework.startAreaLoad();
                                    if (!verifyZipFiles(this.gameState.warpAreaId)) {
                                        failed = true;
                                        break;
                                    }
                                    if (this.gameState.partyFieldWarp) {
                                        this.gameState.partyFieldWarp = false;
                                        ChatLogView.getInstance().addMessage(6, 0, ISFramework.getString("scriptmanager_success_partyfield"));
                                    }
                                    ScriptTrigger.reset(0);
                                    EffectManager.getInstance().removeAll();
                                    EffectManager2.getInstance().clearEffects();
                                    // Order matters here. The area script, state reset and server
                                    // notice come before changeArea. The player is placed only after
                                    // the new map exists, so its height can be sampled.
                                    this.gameState.runAreaScript(this.gameState.warpAreaId, 2);
                                    this.gameState.resetArea();
                                    instance.gameState.clearState();
                                    NativeConnection.finishAreaChange();
                                    FieldMapManager.getInstance().changeArea(this.gameState.warpAreaId, 0);
                                    // The division is integer division done before the float
                                    // conversion, so warpX 3000 gives x 11.0, not 11.72.
                                    float x = this.gameState.warpX / 256;
                                    float z = this.gameState.warpZ / 256;
                                    player.setPosition(new Vector3(x,
                                            FieldMapManager.getInstance().getCurrentMap().getHeight(x, z), z));
                                    player.getRotation().y = this.gameState.warpDirection;
                                    CameraHolder.getCamera().setFollowPaused(false);
                                    CameraHolder.getCamera().setTarget(player);
                                    CameraHolder.getCamera().lookAt(player.getPosition());
                                    CameraHolder.getCamera().setYaw(this.gameState.warpCameraAngle);
                                    ChatLogView.getInstance().clear();
                                    PlayerAvatar.getInstance().resetMotion();
                                    MiniWindow.getInstance().close();
                                    // Runs the new area's entry script and the buried-position
                                    // check against the new map.
                                    enterWarpArea();
                                    this.stage = 9;
                                }
                                break;
                            case 9:
                                // Stage 9 starts the fade-in, resets the view mode and shows the
                                // chat log again.
                                ScreenFade.beginFadeIn(15);
                                ViewSettings.getInstance();
                                ViewSettings.setViewMode(0);
                                this.stage = 10;
                                ChatLogView.getInstance().show();
                                break;
                            case 10:
                                // Stage 10 finishes once the fade-in is done and restores
                                // direction 0 and camera angle 180 as defaults for the next warp.
                                if (ScreenFade.isFadeInFinished()) {
                                    this.gameState.warpRequested = false;
                                    this.gameState.warpDirection = 0;
                                    this.gameState.warpCameraAngle = 180;
                                    SceneManager.getInstance().inputEnabled = true;
                                    this.stage = 0;
                                    ISFramework.finishAreaLoad();
                                    AppConstants.getZeroValue();
                                }
                                break;
                            // Stage 49 follows a failed HTTP state and sends the game to a
                            // ReconnectScene.
                            case 49:
                                this.gameState.warpRequested = false;
                                SceneManager.getInstance().inputEnabled = true;
                                this.stage = 0;
                                SceneManager.getInstance().changeScene(new ReconnectScene(), ISFramework.getString("miss_downloaded"));
                                break;
                            default:
                                break;
                        }
                        // Any failed stage ends the warp the same way: the request is cleared,
                        // input is re-enabled, stage returns to 0 and the default scene is shown.
                        if (failed) {
                            this.gameState.warpRequested = false;
                            SceneManager.getInstance().inputEnabled = true;
                            this.stage = 0;
                            SceneManager sceneManager = SceneManager.getInstance();
                            SceneManager.getInstance();
                            sceneManager.changeScene(SceneManager.getDefaultScene(), ISFramework.getString("miss_downloaded"));
                        }
                        // Set on every pass that handled an open-area request, including failed
                        // ones; the field-mode check below can overwrite it with 257 or 258.
                        this.resultCode = 4096;
                    } else {
                        // The area is not open, so the request is cleared without any stage
                        // running.
                        this.gameState.warpRequested = false;
                    }
                }
                // The script state is reported to the native side on every pass, whether or not a
                // warp is pending.
                NativeConnection.SetClientScriptState(this.gameState.scriptRunning ? 1 : 0);
                this.gameState.update();
            } catch (Exception e) {
                // Exceptions are reported and the loop continues, so one failing pass does not
                // stop later passes.
                CrashReporter.reportException(e);
            }
            if (this.gameState.fieldMode == 2) {
                if (this.gameState.fieldSubMode == 100) {
                    this.resultCode = 258;
                } else if (this.gameState.fieldSubMode == 120) {
                    this.resultCode = 258;
                } else {
                    this.resultCode = 257;
                }
            }
            // Latched keys are cleared once per 100-tick pass, not once per frame.
            KeyState.clearLatched();
        }
        return this.resultCode;
    }

    public final GameState getGameState() {
        return this.gameState;
    }

    // An event is a running script.
    public final boolean isInEvent() { return isWarpActive(); }
    public final boolean isActive() { return isWarpActive(); }
    // A warp is between its request and the end of its fade-in.
    public final boolean isBusy() { return this.stage != 0; }
    public final int getWarpPhase() { return this.stage; }
    public final int getMountState() { return this.gameState.actionState; }
    public final boolean isSpeedFixed() { return isFlag80Set(); }
    /**
     * The index is not checked, so a value outside counters throws.
     */
    public final int getParam(int index) { return this.gameState.counters[index]; }
    public final int getCount(int key) { return getValue(key); }
    public final GameState getStarRenderer() { return this.gameState; }
    public final GameState getStarTable() { return this.gameState; }
    public final GameState getCurrentUnit() { return this.gameState; }
    public final int getStateByte() { return getScriptCounter(); }
    public final int getQValue() { return this.gameState.fieldSubMode; }
    public final int getCeValue() { return this.gameState.fieldMode; }
    // An area change drops the old area's script objects and starts the new one's state clean.
    public final void clearObjects() { this.gameState.resetArea(); }
    public final void reloadObjects() { this.gameState.clearState(); }

    /**
     * Checks files only when runMode is not 0 and fileCheckMode is 1; otherwise returns true. It
     * lists local zips whose length differs from the expected size, downloads app.zip, gets the
     * sizes again for those names, and deletes each file that still differs. Example: expected
     * 1000, local 900, and still 900 after the download, so the file is deleted and the result is
     * false.
     */
    public static boolean verifyZipFiles(int areaId) {
        boolean allIntact = true;
        if (GameConfig.runMode != 0) {
            AppConstants.getZeroValue();
            if (GameConfig.fileCheckMode == 1) {
                String[] zipNames = FieldArea.getZipNames(areaId);
                GameSettings.getInstance();
                int[] expectedSizes = GameSettings.getFileSizes(zipNames);
                ArrayList<String> missing = new ArrayList<>();
                missing.clear();
                try {
                    // The loop stops at the shorter array, so names that have no expected size are
                    // not checked.
                    for (int i = 0; i < zipNames.length && i < expectedSizes.length; i++) {
                        File local = new File(AppConstants.externalDataDir + "/" + zipNames[i]);
                        // File.length returns 0 for a missing file, so a missing zip counts as a
                        // mismatch unless its expected size is 0.
                        if (local.length() != expectedSizes[i]) {
                            missing.add(zipNames[i]);
                        }
                    }
                    if (missing.size() != 0) {
                        GameSettings.downloadFile(GameSettings.getBaseServerUrl() + "app.zip", "/app.zip");
                        String[] needed = new String[missing.size()];
                        for (int i = 0; i < needed.length; i++) {
                            needed[i] = missing.get(i);
                        }
                        GameSettings.getInstance();
                        int[] recheckSizes = GameSettings.getFileSizes(needed);
                        for (int i = 0; i < missing.size() && i < recheckSizes.length; i++) {
                            File local = new File(AppConstants.externalDataDir + "/" + missing.get(i));
                            if (local.length() != recheckSizes[i]) {
                                // A file that cannot be deleted is logged but still makes the
                                // result false.
                                if (!local.delete()) {
                                    NativeConnection.addLog("dff: " + missing.get(i));
                                }
                                allIntact = false;
                            }
                        }
                    }
                } catch (Exception e) {
                    // An exception is logged. Once mismatching files were found, the result is
                    // false.
                    NativeConnection.addLog("cf: " + e);
                    if (!missing.isEmpty()) {
                        allIntact = false;
                    }
                }
            }
        }
        return allIntact;
    }
}
