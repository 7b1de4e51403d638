/*
 * Runs the screen where a player picks, creates, deletes or imports a character after choosing a
 * server, then hands off to the game or back to the default scene. onTouch only records intent: it
 * writes nextFrame, edits the creation fields or sends a request through NativeConnection. update
 * polls the native connection each tick (avatar catalog, login result, migration state), runs the
 * delete dialog state machine and commits nextFrame to the UI layout. draw sets the 3D camera,
 * renders field models, avatars and shadows, then overlays text that depends on the current frame.
 * The static selectedIndex, characterSlots and cameraX are shared across instances, and
 * characterSlots stays -1 until the catalog arrives, which keeps input closed.
 */
package com.galnenia.iruna_alpha.Scene;

import android.content.SharedPreferences;
import android.opengl.GLU;
import android.view.MotionEvent;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.Authenticate;
import com.galnenia.iruna_alpha.BotDetector;
import com.galnenia.iruna_alpha.CrashReporter;
import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.SceneManager;
import com.galnenia.iruna_alpha.Menu.MessageDialog;
import com.galnenia.iruna_alpha.Menu.TouchTracker;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.sound.SePlayer;
import com.galnenia.iruna_alpha.avatar.ActionType;
import com.galnenia.iruna_alpha.avatar.AvatarCategory;
import com.galnenia.iruna_alpha.avatar.Character;
import com.galnenia.iruna_alpha.avatar.D4DModel;
import com.galnenia.iruna_alpha.avatar.MotionManager;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.avatar.UvAnimationTable;
import com.galnenia.iruna_alpha.skill.MigrationCharacter;
import com.galnenia.iruna_alpha.effect.BoneEffectTable;
import com.galnenia.iruna_alpha.effect.ColorQuad;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.effect.LineFrame;
import com.galnenia.iruna_alpha.effect.ScreenFade;
import com.galnenia.iruna_alpha.field.FieldMapManager;
import com.galnenia.iruna_alpha.gl.Vector3;
import com.galnenia.iruna_alpha.input.KeyState;
import com.galnenia.iruna_alpha.input.StringUtil;
import com.galnenia.iruna_alpha.input.TouchAction;
import com.galnenia.iruna_alpha.input.TouchState;
import com.galnenia.iruna_alpha.settings.ConnectionState;
import com.galnenia.iruna_alpha.settings.GameSettings;

import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

public class CharacterSelectScene extends BaseScene2 {
    /**
     * Each of the three layouts in uiFiles is loaded with entry 0 as its parts file and then gets
     * entry 1 added as a bitmap file, so the order of these two paths matters.
     */
    private static final String[] partsFiles = {
            "/ui/parts01.dat",
            "/ui/parts_icon01.dat"};
    /**
     * Resolved once, when the class initialises, through ISFramework.getText. The order follows
     * the createParams indices 0 to 4. Entries 3 and 4 are drawn only when the facetype option
     * (and, for 4, equipment selection) is enabled.
     */
    private static final String[] paramLabels = {
            ISFramework.getText("gender"),
            ISFramework.getText("hair"),
            ISFramework.getText("hair_color"),
            ISFramework.getText("create_character_facetype"),
            ISFramework.getText("create_character_equip")
    };
    /**
     * The length of this array (four) is the upper bound for equipTypeCount in the constructor,
     * and createParams[4] indexes it directly when frame 7 draws the chosen equipment type.
     */
    private static final String[] equipTypeLabels = {
            ISFramework.getText("create_character_equip_type1"),
            ISFramework.getText("create_character_equip_type2"),
            ISFramework.getText("create_character_equip_type3"),
            ISFramework.getText("create_character_equip_type4")
    };
    /**
     * Order matches statPoints and the stat buttons s4 to s9: index 0 belongs to s4, index 5 to
     * s9.
     */
    private static final String[] statNames = {
            "STR",
            "INT",
            "VIT",
            "AGI",
            "DEX",
            "CRT"
    };
    /**
     * Number of character slots on this server, and -1 until update reads the avatar catalog.
     * While it is -1, onTouch returns at once and update clears key triggers. Afterwards it sizes
     * avatarPositions and bounds the selection and drawing loops. Only update assigns it, so after
     * the first catalog it keeps its value for later instances.
     */
    private static int characterSlots = -1;
    /**
     * Static, so the selected slot survives leaving and re-entering the scene. Its range is 0 to
     * avatars.size(): one past the last avatar is the empty slot where a new character can be
     * created.
     */
    private static int selectedIndex = 0;
    /**
     * Camera x for the selected slot, using the same spacing as avatarPositions: slot i sits at -5
     * + 2.5·i, so slot 2 gives 0.0. update eases toward this value each tick.
     */
    private static float cameraX = -5.0F + selectedIndex * 2.5F;

    // Selectable counts for the creation parameters
    static int statCapA = 4;
    /**
     * Number of hair colours. Values stay 1-based, from 1 to statCapB, because update wraps them
     * with this count as the modulus.
     */
    static int statCapB = 4;
    /**
     * Number of face types. Unlike hair, the facetype value is 0-based, from 0 to facetypeCount -
     * 1, and draw adds 1 only for display.
     */
    static int facetypeCount = 1;
    /**
     * Number of equipment types, at most equipTypeLabels.length. It falls back to 1 when any
     * configured id list is too short to be indexed by every type.
     */
    private static int equipTypeCount = 1;

    // Timers
    private int elapsedMs;
    /**
     * Milliseconds since blinkPhase last toggled. update switches the phase once this passes 3000.
     */
    private int blinkTimer;
    /**
     * 0 or 1. It picks which of the two name-field prompts draw shows while no name has been
     * typed.
     */
    private int blinkPhase;
    /**
     * Runs from 0 to 509 in milliseconds. draw uses |flashPhase - 255| as the second and third
     * colour channels, so the text fades out and back once every 510 ms.
     */
    private int flashPhase;

    // State
    boolean enterGame;

    // Character deletion
    private int deleteState;

    // Character import
    private int importIndex;
    /**
     * Built by update from the migration status reply, placed at the selected slot and appended to
     * avatars so the stat editor frames can preview it.
     */
    private Character importedAvatar;

    /**
     * Name used in the last creation attempt. When it equals charName while the login state is
     * authenticate, draw shows the creation-failed text. The Complete label flashes only while the
     * current name differs from it.
     */
    private String lastCreatedName;

    // Character creation state
    String charName;
    /**
     * After update wraps them, the values are: gender 0 to 1, hair 1 to statCapA, hair colour 1 to
     * statCapB, facetype 0 to facetypeCount - 1, equipment 0 to equipTypeCount - 1.
     */
    int[] createParams;  // [gender, hair, hair color, facetype, equip type]
    /**
     * Six stat values in statNames order, each starting at 1. The minus buttons never take a value
     * below 1, and the plus buttons only raise it while points remain and it is below 256.
     */
    short[] statPoints;
    /**
     * Unspent stat points: 10 for a fresh creation, or the amount the server reports for an
     * imported character. Each plus press moves one point into statPoints and each minus press
     * gives it back.
     */
    int remainingPoints;
    /**
     * Set by every parameter button. The next update wraps createParams into range, rebuilds the
     * look of the last avatar from them and clears the flag.
     */
    boolean avatarDirty;

    /**
     * One position per slot, allocated when the catalog arrives, so it is null before then. Create
     * and import index it with selectedIndex.
     */
    private Vector3[] avatarPositions;
    private Vector<Character> avatars;
    /**
     * Layout frame that is currently shown. Handlers write only nextFrame, and update and draw
     * copy it here and call gotoFrame. Frames as this class uses them: 1 or 2 for the list with an
     * empty slot (2 when imports are offered), 3 for the import picker, 4 for the list on an
     * occupied slot, 6 during deletion, 7 for the create screen, 8 and 9 for the create
     * confirmations, 11 for the stat editor, and 12 and 13 for the import confirmations.
     */
    private int currentFrame;
    /**
     * Target frame. While it differs from currentFrame, onTouch ignores every touch, so a button
     * cannot act on a frame that has not been shown yet.
     */
    private int nextFrame;
    /**
     * False puts the scene into name-error mode. onTouch then handles only the retry or back
     * actions, and draw shows either the name-required dialog (empty name) or the cannot-use-name
     * message.
     */
    private boolean nameOk;

    /**
     * Index 0 is the main layout, picked by language and replaced in the constructor when facetype
     * or equipment selection is on. Index 1 is the popup used for login and creation messages.
     * Index 2 is the name-required dialog.
     */
    private String[] uiFiles = {
            GameConfig.japaneseUi == 1 ? "/ui/character_create4.dat" : "/ui/character_create3.dat",
            "/ui/version_check.dat",
            "/ui/character_dialog.dat"
    };
    /**
     * Milliseconds during which touches are ignored, usually 1000 after opening the keyboard or
     * leaving a screen. update subtracts the frame delta, so the value can end slightly below
     * zero, and the checks test > 0.
     */
    private int inputCooldown = 0;
    /**
     * Remaining wait, in milliseconds, before the final delete confirmation. It is set to 60000
     * when delete state 2 starts.
     */
    private int deleteCountdown = 0;
    private ColorQuad overlay = null;
    /**
     * Milliseconds accumulated on the create frames. It schedules the idle motions that update
     * plays on the preview avatar.
     */
    private int portraitTimer = 0;
    /**
     * Stays 0 with the moving camera. With a fixed camera draw sets it to -cameraX and adds it to
     * every avatar position, so the avatars slide instead of the camera.
     */
    private float cameraOffset = 0.0F;
    /**
     * True after a hair, hair colour or facetype change, which makes draw move the camera close to
     * the avatar's face. Gender and equipment changes set it false again and restore the wider
     * view.
     */
    private boolean highlighted = false;
    /**
     * Six background models, loaded in load, animated and rendered each draw, and released in
     * unload.
     */
    private D4DModel[] fieldSprites = new D4DModel[6];
    /**
     * A single shadow model, repositioned under each avatar and rendered once per avatar.
     */
    private D4DModel shadowSprite = new D4DModel();
    private String serverName;
    /**
     * Slot for which a login or a creation was last requested. When login succeeds, update
     * restores selectedIndex to it before switching to the game.
     */
    private int lastSelected;
    /**
     * Shared modal dialog. While it is open, onTouch passes touches to it. With deleteState 0, an
     * open dialog is the loading message, and update waits for it to close.
     */
    private MessageDialog menu;
    /**
     * Last value from getMigrationCharacterConnect, polled only on world 2. At 4 the import
     * request is not sent again, and at 7 the final import call is skipped.
     */
    private int migrationState;
    /**
     * Characters that can be imported. A non-empty list on world 2 moves the start frame from 1 to
     * 2 and backs the picker on frame 3.
     */
    private Vector<MigrationCharacter> importList;
    /**
     * Read from preferences in load. Only the value 2 turns on migration polling and the import
     * frames.
     */
    private int worldNumber;
    /**
     * Drag region on the create screen. update ticks it and onTouch polls its movement to turn the
     * preview avatar.
     */
    private TouchTracker touchArea;
    /**
     * Outline that draw shows around the name area when a name was rejected or creation failed.
     */
    private LineFrame lineFrame;

    /**
     * Creates the PlayerAvatar instance before anything else and reads GameConfig once to set the
     * static option counts and the main layout path. For example, an equipment count of 6 is
     * clamped to 4 labels, and if any of the six id lists then holds only 3 entries,
     * equipTypeCount drops to 1.
     */
    public CharacterSelectScene(String serverName) {
        super();
        PlayerAvatar.createInstance();
        this.serverName = serverName;
        this.lastSelected = 0;
        this.menu = new MessageDialog();
        this.migrationState = 0;
        this.importList = new Vector<MigrationCharacter>();
        // Resets the native migration data for the new scene. load calls it again, so it is reset
        // a second time before the screen opens.
        NativeConnection.InitializeMigrationCharacter();
        this.worldNumber = 0;

        this.touchArea = new TouchTracker();
        this.lineFrame = new LineFrame();

        StringUtil.init();
        // An empty table keeps the default count of 4, so hair values still wrap over four
        // choices.
        if (GameConfig.hairTableEnabled == 1) {
            if (GameConfig.hairStyleTable.size() != 0)
                statCapA = GameConfig.hairStyleTable.size();
            if (GameConfig.hairColorTable.size() != 0)
                statCapB = GameConfig.hairColorTable.size();
        }
        // Facetype config
        if (GameConfig.facetypeEnabled == 1) {
            // Face type selection needs a different layout. Equipment selection, checked next,
            // replaces it again with a layout that also has the s11 buttons.
            this.uiFiles[0] = GameConfig.japaneseUi == 1 ? "/ui/character_create5.dat" : "/ui/character_create5_en.dat";
            if (GameConfig.facetypeTable.size() != 0)
                facetypeCount = GameConfig.facetypeTable.size();
            if (GameConfig.equipSelectEnabled == 1) {
                this.uiFiles[0] = GameConfig.japaneseUi == 1 ? "/ui/character_create6.dat" : "/ui/character_create6_en.dat";
                if (GameConfig.equipSelectCount != 0) {
                    if (GameConfig.equipSelectCount > equipTypeLabels.length)
                        equipTypeCount = equipTypeLabels.length;
                    else
                        equipTypeCount = GameConfig.equipSelectCount;
                    // update reads all six lists at the chosen equipment index, so every list
                    // needs at least equipTypeCount entries, and otherwise only the first type is
                    // offered.
                    if (GameConfig.equipSecondIds.size() < equipTypeCount || GameConfig.equipFirstIds.size() < equipTypeCount
                            || GameConfig.equipThirdIds.size() < equipTypeCount
                            || GameConfig.equipFirstOverrideIds.size() < equipTypeCount
                            || GameConfig.equipSecondOverrideIds.size() < equipTypeCount
                            || GameConfig.equipThirdOverrideIds.size() < equipTypeCount) {
                        equipTypeCount = 1;
                    }
                }
            }
        }
    }

    /**
     * Only the static selection is reset. The next load places the camera from it, so the view
     * starts on slot 0.
     */
    public static void resetSelectedIndex() {
        selectedIndex = 0;
    }

    /**
     * Prepares the scene before the first update: it loads the three layouts, the field and shadow
     * models and the effect tables, resets timers and state, places the camera on the selected
     * slot and opens the loading dialog that update closes once the avatar catalog arrives.
     */
    @Override
    public final void load() {
        // Dark overlay drawn while the soft keyboard is shown
        this.overlay = new ColorQuad(0, 0, GlGraphics.getViewWidth(), GlGraphics.getViewHeight());
        this.overlay.setColors(-1879048192, -1879048192, -1879048192, -1879048192);

        this.enterGame = false;
        // enterGame is cleared before DelayedStartTask is posted to the framework handler, so
        // update cannot switch to GameScene until the flag is set again.
        ISFramework.getHandler().post(new DelayedStartTask(this));

        // Load UI .dat files
        NativeUImanager.loadSsaFile(AppConstants.externalDataDir, uiFiles[0], partsFiles[0], 1.0f);
        NativeUImanager.AddBmpFile(AppConstants.externalDataDir, uiFiles[0], partsFiles[1]);
        NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, uiFiles[1], partsFiles[0], 2.0f);
        NativeUImanager.AddBmpFile(AppConstants.externalDataDir, uiFiles[1], partsFiles[1]);
        NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, uiFiles[2], partsFiles[0], 2.0f);
        NativeUImanager.AddBmpFile(AppConstants.externalDataDir, uiFiles[2], partsFiles[1]);

        // Load 6 field background models (seleceField1-6.d4d from field_s.zip)
        for (int fieldIndex = 0; fieldIndex < 6; fieldIndex++) {
            // Each model is reset and given speed 16 before its file is loaded from the field
            // archive. The name is built from the 1-based index, so index 0 loads number 1.
            this.fieldSprites[fieldIndex] = new D4DModel();
            this.fieldSprites[fieldIndex].reset();
            this.fieldSprites[fieldIndex].setSpeed(16);
            this.fieldSprites[fieldIndex].loadZip("/normal/field_s.zip", "seleceField" + (fieldIndex + 1) + ".d4d");
        }

        // Load shadow model (shadow.d4d from effect.zip)
        this.shadowSprite.reset();
        // The single shadow is loaded from the effect archive and reused for every avatar in draw.
        this.shadowSprite.loadZip("effect.zip", "shadow.d4d");

        // Initialize avatar list and set frame
        this.avatars = new Vector<Character>();
        // The vector was created on the line above, so the else branch runs. With the still-empty
        // importList, resolveStartFrame gives frame 1 at this point.
        if (this.avatars.size() > 0) {
            this.nextFrame = 4;
            this.currentFrame = 4;
        } else {
            this.currentFrame = this.nextFrame = resolveStartFrame();
        }

        // The chosen frame is shown at once so the first draw has a valid layout.
        NativeUImanager.gotoFrame(this.uiFiles[0], this.currentFrame);
        ScreenFade.fadeOut(15);
        // Starts in normal input mode. Only a failed or empty name switches it off.
        this.nameOk = true;

        // Show "Getting avatar list" dialog
        this.menu.clear();
        MessageDialog.initShared();
        // With deleteState 0, update treats this open dialog as the loading phase and clears it
        // once the catalog has been read.
        this.menu.showMessage(new String[]{ISFramework.getText("getting_avatar_list")});

        // Reset timers
        this.elapsedMs = 0;
        this.blinkTimer = 0;
        this.blinkPhase = 0;
        this.inputCooldown = 0;
        this.deleteState = 0;
        this.deleteCountdown = 0;

        // Hands the server name to the field map manager's display text. draw also prints the same
        // name on the list frames.
        FieldMapManager.getInstance().setDisplayText(this.serverName);
        this.serverName.equals("stable");

        // Set camera position based on selected index
        cameraX = -5.0F + selectedIndex * 2.5F;

        this.importIndex = 0;
        this.migrationState = 0;
        // Mode 0 is private access. A missing WORLD_NUMBER key reads as 0, which leaves migration
        // polling off.
        SharedPreferences prefs = ISFramework.getContext().getSharedPreferences("IRUNA_ALPHA", 0);
        this.worldNumber = prefs.getInt("WORLD_NUMBER", 0);
        this.lastCreatedName = "";

        // The drag region is the touch_area_hit part of the main layout, so rotation works only
        // inside it.
        this.touchArea.setTarget(this.uiFiles[0], "touch_area_hit");
        this.lineFrame.loadLines(this.uiFiles[0], 255, 0, 0, 0);

        // Reset so the first idle motion on the create screen plays about four seconds after
        // entry.
        this.portraitTimer = 0;

        NativeConnection.InitializeMigrationCharacter();
        StringUtil.reset();

        // The effect and UV-animation tables load only when GameConfig enables them, and motion
        // data always loads. All of this happens before avatars are drawn.
        if (GameConfig.boneEffectEnabled == 1) {
            BoneEffectTable.getInstance().loadEffects();
        }
        if (GameConfig.uvAnimationCount > 0) {
            UvAnimationTable.getInstance().load();
        }
        MotionManager.getInstance().loadMotionData();
    }

    /**
     * Turns one touch into at most one action. The guards come first: cooldown, pending frame
     * change, missing catalog, open dialog, pending server request and login errors. Then either
     * the name-error handler or the handler for the current frame runs. Each handled part returns
     * at once. Every exception is reported with both frame numbers and the touch is dropped.
     */
    @Override
    public final void onTouch(MotionEvent event) {
        try {
            // Block input during cooldown, during frame transitions and before the avatar list arrived
            if (this.inputCooldown > 0 || this.currentFrame != this.nextFrame
                    || characterSlots == -1)
                return;

            // Touch state is updated before the dialog check, so the dialog reads this event's
            // state.
            TouchState.updateFromEvent(event);

            // MessageDialog consumes touches if it's open
            if (this.menu.isOpen()) {
                // The dialog takes the touch, so nothing under it reacts.
                this.menu.handleTouch();
                return;
            }

            int loginState = NativeConnection.getLoginState();

            // Block during connection states
            if (loginState == ConnectionState.CONNECTION_LOGIN_WAIT.ordinal()
                    || loginState == ConnectionState.CONNECTION_LOGIN.ordinal()
                    || loginState == ConnectionState.CONNECTION_AVATAR_CREATE.ordinal()
                    || this.menu.isOpen())
                return;

            // Avatar creation failed -> back to the authenticated state
            if (loginState == ConnectionState.CONNECTION_AVATAR_CREATE_FAIL.ordinal()) {
                NativeConnection.changeLoginState(ConnectionState.CONNECTION_AUTHENTICATE.ordinal());
                this.inputCooldown = 1000;
                if (this.currentFrame < 7 && this.currentFrame > 10) {
                    StringUtil.openKeyboard(this.charName, 0, 1, 8);
                }
                return;
            }

            // Login errors: disconnect
            if (loginState == ConnectionState.CONNECTION_LOGIN_NG.ordinal()
                    || loginState == ConnectionState.CONNECTION_LOGIN_DOUBLE.ordinal()
                    || loginState == ConnectionState.CONNECTION_LOGIN_UNKNOWN.ordinal()) {
                NativeConnection.closeConnectServer();
                return;
            }

            if (!this.nameOk) {
                // Name error: wait for OK button or touch
                if (this.charName.length() > 0) {
                    // Has name text -> any touch reopens the name input
                    for (int idx = 0; idx < 0xf; idx++) {
                        if (TouchState.getState(idx) == TouchAction.DOWN) {
                            this.nameOk = true;
                            // The native migration connect state is set to 6 on retry, and the
                            // same is done from the empty-name dialog below.
                            NativeConnection.setMigrationCharacterConnect(6);
                            this.inputCooldown = 1000;
                            StringUtil.openKeyboard(this.charName, 0, 1, 8);
                            return;
                        }
                    }
                } else {
                    // Empty name -> check button_hit0 of the dialog
                    int count = NativeUImanager.updateTouchParts(this.uiFiles[2]);
                    for (int idx = 0; idx < count; idx += 2) {
                        if (NativeUImanager.partNames[idx + 1].equals("DOWN")) {
                            if (NativeUImanager.partNames[idx].equals("button_hit0")) {
                                ISFramework.onPartTouched(idx);
                                this.nameOk = true;
                                NativeConnection.setMigrationCharacterConnect(6);
                                this.inputCooldown = 1000;
                                StringUtil.openKeyboard(this.charName, 0, 1, 8);
                                return;
                            }
                        }
                    }
                }

                // Back button leaves the creation/import screen
                int count = NativeUImanager.updateTouchParts(this.uiFiles[0]);
                for (int idx = 0; idx < count; idx += 2) {
                    if (NativeUImanager.partNames[idx + 1].equals("DOWN")) {
                        if (NativeUImanager.partNames[idx].equals("button1_hit")) {
                            ISFramework.onPartTouched(idx);
                            this.nextFrame = 2;
                            this.avatars.remove(this.avatars.lastElement());
                            NativeConnection.requestMigrationCharacter();
                            this.nameOk = true;
                            this.inputCooldown = 1000;
                            return;
                        }
                    }
                }
                return;
            }

            // Normal input processing
            int count = NativeUImanager.updateTouchParts(this.uiFiles[0]);
            for (int idx = 0; idx < count; idx += 2) {
                if (!NativeUImanager.partNames[idx + 1].equals("DOWN"))
                    continue;

                String part = NativeUImanager.partNames[idx];

                // Frame-specific button handlers
                if (this.currentFrame < 5) {
                    if (this.currentFrame == 3) {
                        // Import character selection
                        if (part.equals("button1_hit")) {
                            ISFramework.onPartTouched(idx);
                            this.nextFrame = this.resolveStartFrame();
                            return;
                        } else if (part.equals("lm_left_hit")) {
                            ISFramework.onPartTouched(idx);
                            this.importIndex--;
                            if (this.importIndex < 0) {
                                this.importIndex = this.importList.size() - 1;
                            }
                            return;
                        } else if (part.equals("rm_right_hit")) {
                            ISFramework.onPartTouched(idx);
                            this.importIndex++;
                            if (this.importIndex > this.importList.size() - 1) {
                                this.importIndex = 0;
                            }
                            return;
                        } else if (part.equals("import_hit")) {
                            // The request is skipped while the migration state is 4. The reply
                            // arrives in update as migration state 5, which adds the character and
                            // opens frame 11.
                            if (this.migrationState != 4) {
                                ISFramework.onPartTouched(idx);
                                NativeConnection.requestMigrationCharacterStatus(this.importList.get(this.importIndex).getId());
                            }
                            return;
                        }
                    } else {
                        if (part.equals("rm_right_hit")) {
                            ISFramework.onPartTouched(idx);
                            // The selection may stop on one empty slot past the last avatar but
                            // never past the last slot. With 3 slots and 1 avatar: 0 → min(1, 2) =
                            // 1 → min(1, 1) = 1. Pressing again gives min(2, 2) = 2 → min(2, 1) =
                            // 1.
                            selectedIndex = Math.min(++selectedIndex, characterSlots - 1);
                            selectedIndex = Math.min(selectedIndex, this.avatars.size());
                            return;
                        } else if (part.equals("lm_left_hit")) {
                            ISFramework.onPartTouched(idx);
                            selectedIndex = Math.max(--selectedIndex, 0);
                            return;
                        } else if (part.equals("desc_hit")) {
                            ISFramework.onPartTouched(idx);
                            if (NativeConnection.getLoginState() != ConnectionState.CONNECTION_LOGIN.ordinal()
                                    && NativeConnection.getLoginState() != ConnectionState.CONNECTION_LOGIN_WAIT.ordinal()) {
                                try {
                                    NativeConnection.characterSelectRequest(this.avatars.get(selectedIndex).getTargetId());
                                    this.lastSelected = selectedIndex;
                                } catch (ArrayIndexOutOfBoundsException boundsEx) {
                                    CrashReporter.reportException(boundsEx);
                                    selectedIndex = Math.min(selectedIndex, characterSlots - 1);
                                    selectedIndex = Math.min(selectedIndex, this.avatars.size());
                                }
                            }
                            return;
                        } else if (part.equals("button1_hit")) {
                            ISFramework.onPartTouched(idx);
                            // Plays sound 1 and closes the server connection. The resulting
                            // connection state decides where update goes next.
                            SePlayer.getInstance().enqueue(1, 0);
                            NativeConnection.closeConnectServer();
                            return;
                        } else if (part.equals("create_hit")) {
                            // Create character button
                            ISFramework.onPartTouched(idx);
                            // Only an empty slot can start creation. A preview avatar with default
                            // look (gender 0, hair 1, colour 1, default equipment ids 4001, 1001,
                            // 3001, 0) is appended, so it becomes the last element, and update
                            // keeps the selection on it during frames above 6. avatarDirty makes
                            // the next update redraw it through the hair tables. nameOk false with
                            // an empty name opens the name-required dialog at once.
                            if (this.avatars.size() <= selectedIndex) {
                                this.nextFrame = 7;
                                Character newChar = new Character();
                                newChar.reset();
                                newChar.setPosition(this.avatarPositions[selectedIndex]);
                                this.avatarDirty = true;
                                this.charName = "";
                                this.createParams = new int[]{0, 1, 1, 0, 0};
                                this.statPoints = new short[]{1, 1, 1, 1, 1, 1};
                                this.remainingPoints = 10;
                                newChar.setMotionData(
                                        (short) createParams[0], (short) createParams[1], (short) createParams[2],
                                        4001, 1001, 3001, 0, (short) createParams[3]);
                                newChar.setAnimState(AvatarCategory.NORMAL.ordinal(), ActionType.STOP.ordinal());
                                this.avatars.add(newChar);
                                Authenticate.sendKpiStart(0);
                                NativeConnection.sendCreateAvatarStart();
                                this.nameOk = false;
                                return;
                            }
                        } else if (part.equals("import_hit")) {
                            ISFramework.onPartTouched(idx);
                            this.nextFrame = 3;
                            return;
                        } else if (part.equals("button2_hit")) {
                            ISFramework.onPartTouched(idx);
                            this.inputCooldown = 1000;
                            if (this.avatars.size() > selectedIndex) {
                                this.nextFrame = 6;
                                this.deleteState = 1;
                                this.menu.clear();
                                this.menu.showConfirm(
                                        new String[]{ISFramework.getText("chara_select_delete"),
                                                ISFramework.getText("chara_select_delete_really"), ""},
                                        ISFramework.getText("yes"), ISFramework.getText("no"),
                                        new int[]{-3966, -1});
                                return;
                            }
                        } else if (part.equals("world_hit") && GameConfig.japaneseUi == 1) {
                            ISFramework.onPartTouched(idx);
                            SceneManager.getInstance().switchScene(new WorldSelectScene());
                            return;
                        }
                    }
                }
                else if (this.currentFrame == 7) {
                    if (part.equals("button2_hit")) {
                        ISFramework.onPartTouched(idx);
                        // With a name, Complete goes to frame 9, the first of two confirmations.
                        // Without one, name-error mode shows the name-required dialog.
                        if (this.charName.length() > 0) {
                            this.nextFrame = 9;
                        } else {
                            this.nameOk = false;
                        }
                        this.highlighted = false;
                        return;
                    }

                    // Back drops the preview avatar appended by create_hit and returns to the
                    // list.
                    if (part.equals("button1_hit")) {
                        ISFramework.onPartTouched(idx);
                        this.nextFrame = this.resolveStartFrame();
                        this.avatars.remove(this.avatars.lastElement());
                        this.highlighted = false;
                        return;
                    }

                    if (part.equals("name_hit")) {
                        ISFramework.onPartTouched(idx);
                        this.inputCooldown = 1000;
                        // The keyboard opens with the current name. update copies any typed text
                        // into charName on a later tick through StringUtil.hasInput.
                        StringUtil.openKeyboard(this.charName, 0, 1, 8);
                    } else if (part.equals("s1_right_hit")) {
                        // The buttons only step the value by one and may leave its range. update
                        // wraps it on the next tick. For example, hair 1 stepped left becomes 0,
                        // and with statCapA 4 this wraps to (0 + 3) % 4 + 1 = 4.
                        ISFramework.onPartTouched(idx);
                        this.createParams[0]++;
                        this.avatarDirty = true;
                        this.highlighted = false;
                    } else if (part.equals("s1_left_hit")) {
                        ISFramework.onPartTouched(idx);
                        this.createParams[0]--;
                        this.avatarDirty = true;
                        this.highlighted = false;
                    } else if (part.equals("s2_right_hit")) {
                        ISFramework.onPartTouched(idx);
                        this.createParams[1]++;
                        this.avatarDirty = true;
                        this.highlighted = true;
                    } else if (part.equals("s2_left_hit")) {
                        ISFramework.onPartTouched(idx);
                        this.createParams[1]--;
                        this.avatarDirty = true;
                        this.highlighted = true;
                    } else if (part.equals("s3_right_hit")) {
                        ISFramework.onPartTouched(idx);
                        this.createParams[2]++;
                        this.avatarDirty = true;
                        this.highlighted = true;
                    } else if (part.equals("s3_left_hit")) {
                        ISFramework.onPartTouched(idx);
                        this.createParams[2]--;
                        this.avatarDirty = true;
                        this.highlighted = true;
                    } else if (GameConfig.facetypeEnabled == 1) {
                        // Facetype and equip type buttons
                        if (part.equals("s10_right_hit")) {
                            ISFramework.onPartTouched(idx);
                            this.createParams[3]++;
                            this.avatarDirty = true;
                            this.highlighted = true;
                        } else if (part.equals("s10_left_hit")) {
                            ISFramework.onPartTouched(idx);
                            this.createParams[3]--;
                            this.avatarDirty = true;
                            this.highlighted = true;
                        } else if (part.equals("s11_right_hit")) {
                            ISFramework.onPartTouched(idx);
                            this.createParams[4]++;
                            this.avatarDirty = true;
                            this.highlighted = false;
                        } else if (part.equals("s11_left_hit")) {
                            ISFramework.onPartTouched(idx);
                            this.createParams[4]--;
                            this.avatarDirty = true;
                            this.highlighted = false;
                        }
                    }
                }
                else if (this.currentFrame == 11) {
                    // Stat editor screen
                    if (part.equals("button2_hit")) {
                        ISFramework.onPartTouched(idx);
                        if (this.charName.length() > 0) {
                            this.nextFrame = 13;
                        } else {
                            this.nameOk = false;
                        }
                        return;
                    }

                    // Back removes the imported avatar and returns to frame 2, requesting the
                    // migration list again.
                    if (part.equals("button1_hit")) {
                        ISFramework.onPartTouched(idx);
                        this.nextFrame = 2;
                        this.avatars.remove(this.avatars.lastElement());
                        NativeConnection.requestMigrationCharacter();
                        return;
                    }

                    if (part.equals("name_hit")) {
                        ISFramework.onPartTouched(idx);
                        StringUtil.openKeyboard(this.charName, 0, 1, 8);
                        return;
                    }

                    // The look parameters can still be stepped here, and update applies them to
                    // the last avatar in the list through the same dirty flag.
                    if (part.equals("s1_right_hit")) {
                        ISFramework.onPartTouched(idx);
                        this.createParams[0]++;
                        this.avatarDirty = true;
                    } else if (part.equals("s1_left_hit")) {
                        ISFramework.onPartTouched(idx);
                        this.createParams[0]--;
                        this.avatarDirty = true;
                    } else if (part.equals("s2_right_hit")) {
                        ISFramework.onPartTouched(idx);
                        this.createParams[1]++;
                        this.avatarDirty = true;
                    } else if (part.equals("s2_left_hit")) {
                        ISFramework.onPartTouched(idx);
                        this.createParams[1]--;
                        this.avatarDirty = true;
                    } else if (part.equals("s3_right_hit")) {
                        ISFramework.onPartTouched(idx);
                        this.createParams[2]++;
                        this.avatarDirty = true;
                    } else if (part.equals("s3_left_hit")) {
                        ISFramework.onPartTouched(idx);
                        this.createParams[2]--;
                        this.avatarDirty = true;
                    } else {
                        // s4-s9 stat point +/- buttons
                        for (int slot = 0; slot < 6; slot++) {
                            if (part.equals("s" + (slot + 4) + "_right_hit")) {
                                ISFramework.onPartTouched(idx);
                                // The plus button needs a free point and a value below 256. The
                                // minus button refunds a point only while the value is above 1, so
                                // the total stays equal to the initial sum plus the budget.
                                if (this.remainingPoints > 0 && this.statPoints[slot] < 256) {
                                    this.statPoints[slot]++;
                                    this.remainingPoints--;
                                }
                            } else if (part.equals("s" + (slot + 4) + "_left_hit")) {
                                ISFramework.onPartTouched(idx);
                                if (this.statPoints[slot] > 1) {
                                    this.statPoints[slot]--;
                                    this.remainingPoints++;
                                }
                            }
                        }
                    }
                }
                else if (this.currentFrame == 12) {
                    // Import confirmation
                    if (part.equals("yes_hit")) {
                        ISFramework.onPartTouched(idx);
                        // The name is encoded and decoded with mode 0 and must come back
                        // unchanged, so characters that do not survive the round trip are
                        // rejected. It must also contain none of four reserved substrings, unless
                        // GameConfig turns the check off.
                        String checkedName = StringUtil.decode(StringUtil.encode(this.charName, 0), 0);
                        // The name must survive encoding unchanged and must not contain reserved words
                        boolean nameCheckDisabled = GameConfig.nameCheckDisabled;
                        if (nameCheckDisabled || (checkedName.equals(this.charName)
                                && checkedName.indexOf("\u958b\u767a") < 0
                                && checkedName.indexOf("\u904b\u55b6") < 0
                                && checkedName.indexOf("GM") < 0
                                && checkedName.indexOf("\uff27\uff2d") < 0)) {
                            if (this.charName.length() > 0) {
                                this.lastSelected = selectedIndex;
                                // The stats are passed in index order 0, 3, 2, 1, 4, 5, which in
                                // statNames is STR, AGI, VIT, INT, DEX, CRT. A migration state of
                                // 7 skips the call.
                                if (this.migrationState != 7) {
                                    NativeConnection.importMigrationCharacter(
                                            this.charName, this.statPoints[0],
                                            this.statPoints[3], this.statPoints[2],
                                            this.statPoints[1], this.statPoints[4],
                                            this.statPoints[5]);
                                }
                            }
                        } else {
                            this.nameOk = false;
                        }
                        // The name is written to the selected avatar whatever the check decided.
                        // On rejection, nameOk false makes draw show the cannot-use-name message
                        // over frame 11.
                        this.avatars.get(selectedIndex).setName(this.charName);
                        this.nextFrame = 11;
                        return;
                    }

                    if (part.equals("no_hit")) {
                        ISFramework.onPartTouched(idx);
                        this.nextFrame = 13;
                        return;
                    }
                }
                else if (this.currentFrame == 13) {
                    if (part.equals("yes_hit")) {
                        ISFramework.onPartTouched(idx);
                        this.nextFrame = 12;
                        return;
                    }

                    if (part.equals("no_hit")) {
                        ISFramework.onPartTouched(idx);
                        this.nextFrame = 11;
                        return;
                    }
                }
                else if (this.currentFrame == 8) {
                    // Create character confirmation dialog
                    if (part.equals("yes_hit")) {
                        ISFramework.onPartTouched(idx);
                        String checkedName = StringUtil.decode(StringUtil.encode(this.charName, 0), 0);
                        boolean nameCheckDisabled = GameConfig.nameCheckDisabled;
                        if (nameCheckDisabled || (checkedName.equals(this.charName)
                                && checkedName.indexOf("\u958b\u767a") < 0
                                && checkedName.indexOf("\u904b\u55b6") < 0
                                && checkedName.indexOf("GM") < 0
                                && checkedName.indexOf("\uff27\uff2d") < 0)) {
                            if (this.charName.length() > 0) {
                                this.lastSelected = selectedIndex;
                                // Hair values are 1-based and are mapped through the tables by
                                // index minus one. With a hair table of [5, 9, 12] and hair 2, the
                                // server receives 9. An empty table sends the raw value.
                                int statA = this.createParams[1];
                                int statB = this.createParams[2];
                                int facetypeIndex = this.createParams[3];
                                // The equipment index is sent 1-based, so the first type goes out
                                // as 1.
                                int equipValue = this.createParams[4] + 1;
                                // Map hair indices through the configured tables
                                if (GameConfig.hairTableEnabled == 1) {
                                    if (GameConfig.hairStyleTable.size() != 0) {
                                        statA = GameConfig.hairStyleTable.get(statA - 1);
                                    }
                                    if (GameConfig.hairColorTable.size() != 0) {
                                        statB = GameConfig.hairColorTable.get(statB - 1);
                                    }
                                }
                                if (GameConfig.facetypeEnabled == 1) {
                                    // The face type is mapped through its 0-based table when the
                                    // table has that entry, and otherwise the raw index is sent.
                                    int facetypeId = (GameConfig.facetypeTable.size() > facetypeIndex)
                                            ? GameConfig.facetypeTable.get(facetypeIndex) : facetypeIndex;
                                    NativeConnection.createAvatarAddFacetype(
                                            this.charName, statA, statB, this.createParams[0],
                                            this.statPoints[0], this.statPoints[3], this.statPoints[2],
                                            this.statPoints[1], this.statPoints[4], this.statPoints[5],
                                            facetypeId, equipValue);
                                    // Recorded at request time, so if creation fails, draw can
                                    // compare names and show the failure. On the other path,
                                    // update records it when the failure arrives.
                                    this.lastCreatedName = this.charName;
                                } else {
                                    NativeConnection.createAvatar(
                                            this.charName, statA, statB, this.createParams[0],
                                            this.statPoints[0], this.statPoints[3], this.statPoints[2],
                                            this.statPoints[1], this.statPoints[4], this.statPoints[5]);
                                }
                            }
                        } else {
                            this.nameOk = false;
                        }
                        // The screen returns to frame 7 while the server works. The avatar-create
                        // login state blocks touches and draw shows the creating message.
                        this.avatars.get(selectedIndex).setName(this.charName);
                        this.nextFrame = 7;
                        return;
                    }

                    if (part.equals("no_hit")) {
                        ISFramework.onPartTouched(idx);
                        this.nextFrame = 9;
                        return;
                    }
                }
                else if (this.currentFrame == 9) {
                    // Create character confirmation (second dialog)
                    if (part.equals("yes_hit")) {
                        ISFramework.onPartTouched(idx);
                        this.nextFrame = 8;
                        return;
                    }

                    if (part.equals("no_hit")) {
                        ISFramework.onPartTouched(idx);
                        this.nextFrame = 7;
                        return;
                    }
                }
            }

            // Dragging in the touch area turns the avatar preview on the create screen
            if (this.currentFrame == 7) {
                // pollMove reports drag movement, and its first entry turns the preview around the
                // y axis, scaled by frame rate. A move of 10 at 30 fps adds 10 · 60 / 30 = 20.
                int[] moves = this.touchArea.pollMove();
                if (moves[0] != 0) {
                    Vector3 rotation = this.avatars.get(selectedIndex).getRotation();
                    rotation.y += moves[0] * 60.0F / FrameClock.getFps();
                    this.avatars.get(selectedIndex).setRotation(rotation);
                }
            }
        } catch (Exception ex) {
            // Any failure while handling a touch is reported with the current and target frame,
            // and the touch is dropped without changing state further.
            CrashReporter.reportExceptionWithNote(ex,
                    "nF=" + this.currentFrame + "," + this.nextFrame);
        }
    }

    /**
     * Runs once per tick in a fixed order. It advances native time by twice the frame delta, runs
     * the timers and the dialog and delete state machine (returning early while loading), commits
     * the frame, acts on the login result, keeps the selection and preview in sync, eases the
     * camera, polls migration state on world 2 and handles the back key.
     */
    @Override
    public final void update() {
        NativeConnection.AdvanceTime((int) (FrameClock.getFrameDelta() * 2.0));
        this.blinkTimer = (int) (this.blinkTimer + FrameClock.getFrameDelta());
        // Toggles the name prompt every 3000 ms. The timer restarts at 0, so any overshoot is
        // dropped.
        if (this.blinkTimer > 3000) {
            this.blinkTimer = 0;
            if (this.blinkPhase == 0) {
                this.blinkPhase = 1;
            } else {
                this.blinkPhase = 0;
            }
        }
        if (this.inputCooldown > 0) {
            this.inputCooldown = (int) (this.inputCooldown - FrameClock.getFrameDelta());
        }

        int areaChangeState = NativeConnection.getAreaChangeState();

        // Discard key triggers until the avatar list has arrived
        if (characterSlots == -1) {
            KeyState.clearTriggered();
        }

        this.menu.update();

        // Delete/dialog state machine
        if (this.deleteState == 0) {
            // With deleteState 0, an open dialog means loading. The rest of update is skipped
            // until it closes, so there are no frame commits or login handling before the catalog
            // is in.
            if (this.menu.isOpen()) {
                // Still loading: wait for area change state 16
                this.elapsedMs = (int) (this.elapsedMs + FrameClock.getFrameDelta());

                // Once the area change state reads 16, the catalog is read, slot positions are
                // built and the loading dialog is closed.
                if (areaChangeState == 16) {
                    this.avatars = NativeConnection.loadAvatarCatalog();
                    // The value from getAvatarCatalogVersion is used as the slot count for every
                    // later loop.
                    characterSlots = NativeConnection.getAvatarCatalogVersion();

                    this.avatarPositions = new Vector3[characterSlots];
                    for (int idx = 0; idx < this.avatarPositions.length; idx++) {
                        // Slot positions are spaced 2.5 apart starting at -5: slot 0 at -5, slot 1
                        // at -2.5, slot 2 at 0, slot 3 at 2.5.
                        this.avatarPositions[idx] = new Vector3(-5.0F + idx * 2.5F, 0.0F, 0.0F);
                    }

                    // Each avatar is placed on its slot and shifted by cameraOffset. Avatars
                    // beyond the slot count keep their position.
                    for (int idx = 0; idx < this.avatars.size() && idx < characterSlots; idx++) {
                        Vector3 position = new Vector3(this.avatarPositions[idx].x + cameraOffset,
                                this.avatarPositions[idx].y, this.avatarPositions[idx].z);
                        this.avatars.get(idx).setPosition(position);
                    }

                    // A selection left from an earlier visit is reset when it no longer fits. With
                    // 2 avatars and 4 slots, index 3 becomes 0, while index 2 (the empty slot
                    // after them) is kept.
                    if (this.avatars.size() < selectedIndex) {
                        selectedIndex = 0;
                    }
                    if (characterSlots <= selectedIndex) {
                        selectedIndex = 0;
                    }

                    // Collect all avatar target IDs
                    int[] ids = new int[this.avatars.size()];
                    for (int idx = 0; idx < this.avatars.size(); idx++) {
                        ids[idx] = this.avatars.get(idx).getTargetId();
                    }
                    PlayerAvatar.setAllowedSkillIds(ids);

                    // Close dialog after processing
                    this.menu.clear();
                }
                return;
            }
        } else if (this.deleteState == 1) {
            // Waiting for delete confirmation dialog response
            if (this.menu.isAnswered()) {
                if (this.menu.getSelection() == 0) {
                    // "yes" selected
                    this.menu.clear();
                    this.menu.openChoicesWithButton(new String[]{"", "60" + ISFramework.getText("second_after_del_char"), ""},
                            ISFramework.getText("cancel"));
                    this.deleteState = 2;
                    this.deleteCountdown = 60000;
                } else {
                    // "no" selected
                    this.menu.clear();
                    this.nextFrame = this.resolveStartFrame();
                    this.deleteState = 0;
                }
            }
        } else if (this.deleteState == 2) {
            // Waiting for 60 second countdown before delete is allowed
            if (this.menu.isAnswered()) {
                if (this.menu.getSelection() == 0) {
                    this.menu.clear();
                    this.nextFrame = this.resolveStartFrame();
                    this.deleteState = 0;
                }
            } else if (this.deleteCountdown > 0) {
                this.deleteCountdown = (int) (this.deleteCountdown - FrameClock.getFrameDelta());
                this.menu.openChoicesWithButton(new String[]{"", String.valueOf(this.deleteCountdown / 1000 % 60)
                        + ISFramework.getText("second_after_del_char"), ""}, ISFramework.getText("cancel"));
            } else {
                // When the countdown reaches zero, the final confirmation with its warning lines
                // opens, and deleteState 3 waits for it.
                this.deleteState = 3;
                this.menu.openChoicesWithColorsAlt(new String[]{
                        ISFramework.getText("delete_check"),
                        ISFramework.getText("this_char_delete_realy"),
                        ISFramework.getText("Are_you_sure"),
                        " ",
                        ISFramework.getText("this_char_delete_caution1"),
                        ISFramework.getText("this_char_delete_caution2")
                }, ISFramework.getText("yes"), ISFramework.getText("no"),
                        new int[]{-3966, -1, -1, -1, -3966, -3966});
            }
        } else if (this.deleteState == 3) {
            // Waiting for final delete confirmation
            if (this.menu.isAnswered()) {
                if (this.menu.getSelection() == 0) {
                    // Confirmed delete
                    if (this.avatars.size() > selectedIndex) {
                        NativeConnection.deleteAvatar(this.avatars.get(selectedIndex).getTargetId());
                        this.avatars.remove(selectedIndex);
                    }
                    for (int idx = 0; idx < this.avatars.size() && idx < characterSlots; idx++) {
                        Vector3 position = new Vector3(this.avatarPositions[idx].x + cameraOffset,
                                this.avatarPositions[idx].y, this.avatarPositions[idx].z);
                        this.avatars.get(idx).setPosition(position);
                    }
                    this.nextFrame = this.resolveStartFrame();
                    this.menu.clear();
                    this.deleteState = 0;
                } else {
                    // Cancelled
                    this.nextFrame = this.resolveStartFrame();
                    this.menu.clear();
                    this.deleteState = 0;
                }
            }
        }

        // Frame transitions
        if (this.currentFrame != this.nextFrame) {
            this.currentFrame = this.nextFrame;
            NativeUImanager.gotoFrame(this.uiFiles[0], this.currentFrame);
        }

        // Login result
        int loginState = NativeConnection.getLoginState();
        // The switch to GameScene happens only once login has completed, enterGame is set and no
        // scene change is running. The selection is restored to the slot that requested the login
        // before sound 2 plays and the bot detector is reset.
        if (loginState == ConnectionState.CONNECTION_LOGIN.ordinal()) {
            // Login complete -> proceed to game
            if (!SceneManager.getInstance().isSceneChanging() && this.enterGame) {
                selectedIndex = this.lastSelected;
                this.avatars.get(this.lastSelected).render();

                SePlayer.getInstance().enqueue(2, 0);

                BotDetector.getInstance();
                BotDetector.reset();
                SceneManager.getInstance().switchScene(new GameScene());
            }
        } else if (loginState == ConnectionState.CONNECTION_DISCONNECT.ordinal()
                || loginState == ConnectionState.CONNECTION_FAILED.ordinal()
                || loginState == ConnectionState.CONNECTION_NO.ordinal()) {
            if (!SceneManager.getInstance().isSceneChanging()) {
                SceneManager.getInstance().switchScene(SceneManager.getInstance().createDefaultScene());
            }
        }

        // Frame-based scene logic
        if (this.currentFrame < 5 && this.currentFrame != 3) {
            // Character list
            if (this.avatars.size() > selectedIndex) {
                this.nextFrame = 4;
            } else {
                this.nextFrame = this.resolveStartFrame();
            }
        } else if (this.currentFrame > 6) {
            // Frames 7-13: character creation/edit/confirm screens
            selectedIndex = this.avatars.size() - 1;

            // Take over the name typed on the soft keyboard
            if (StringUtil.hasInput()) {
                this.charName = StringUtil.getInput();
            }

            // Steps taken by the buttons are wrapped into range. The count is added before %
            // because Java keeps the dividend's sign, so one step below the range stays
            // non-negative. Gender -1 gives (-1 + 2) % 2 = 1, and hair 5 with statCapA 4 gives (5
            // + 3) % 4 + 1 = 1.
            if (this.avatarDirty) {
                int equipFirst = 1001;
                // Wrap every parameter into its range
                this.createParams[0] = (this.createParams[0] + 2) % 2;
                this.createParams[1] = (this.createParams[1] + statCapA - 1) % statCapA + 1;
                this.createParams[2] = (this.createParams[2] + statCapB - 1) % statCapB + 1;
                this.createParams[3] = (this.createParams[3] + facetypeCount) % facetypeCount;
                this.createParams[4] = (this.createParams[4] + equipTypeCount) % equipTypeCount;

                // Map hair indices (1-based) through the configured tables
                int statA = this.createParams[1];
                int statB = this.createParams[2];
                if (GameConfig.hairTableEnabled == 1) {
                    // The 1-based hair values are mapped only when the table has that many
                    // entries. Otherwise the raw value is used for the model.
                    if (GameConfig.hairStyleTable.size() >= statA) {
                        statA = GameConfig.hairStyleTable.get(statA - 1);
                    }
                    if (GameConfig.hairColorTable.size() >= statB) {
                        statB = GameConfig.hairColorTable.get(statB - 1);
                    }
                }

                if (GameConfig.facetypeEnabled == 1) {
                    int facetypeIndex = this.createParams[3];
                    if (GameConfig.facetypeTable.size() > facetypeIndex) {
                        facetypeIndex = GameConfig.facetypeTable.get(facetypeIndex);
                    }
                    int equipType = this.createParams[4];
                    int equipSecond;
                    int equipThird;
                    // A non-zero override id wins over the default id for each of the three
                    // equipment pieces. For example, override 0 and default 1005 at the chosen
                    // index give 1005.
                    if (GameConfig.equipSelectEnabled == 1 && GameConfig.equipSelectCount != 0
                            && equipTypeCount > equipType) {
                        // A non-zero override id replaces the default id
                        equipFirst = GameConfig.equipFirstOverrideIds.get(equipType) == 0
                                ? GameConfig.equipFirstIds.get(equipType) : GameConfig.equipFirstOverrideIds.get(equipType);
                        equipSecond = GameConfig.equipSecondOverrideIds.get(equipType) == 0
                                ? GameConfig.equipSecondIds.get(equipType) : GameConfig.equipSecondOverrideIds.get(equipType);
                        equipThird = GameConfig.equipThirdOverrideIds.get(equipType) == 0
                                ? GameConfig.equipThirdIds.get(equipType) : GameConfig.equipThirdOverrideIds.get(equipType);
                    } else {
                        // Without equipment selection, the preview uses the same default ids as
                        // create_hit: 1001, 3001 and 0.
                        equipThird = 0;
                        equipSecond = 3001;
                    }
                    this.avatars.get(this.avatars.size() - 1).setMotionData(
                            (short) this.createParams[0], (short) statA, (short) statB, 4001, equipFirst,
                            equipSecond, equipThird, facetypeIndex);
                } else {
                    this.avatars.get(this.avatars.size() - 1).setMotionData(
                            (short) this.createParams[0], (short) statA, (short) statB, 4001, 1001, 3001, 0, 0);
                }
                this.avatarDirty = false;
            }

            // Frames 7 to 10: after more than 4000 ms, the remainder modulo 4 picks motion 20 to
            // 23, and only 20 and 21 play. At 4004: 4004 % 4 = 0, motion 20 plays, and the timer
            // becomes 4004 - 4000 - 4001 = -3997. At 4006 no motion plays and the timer becomes 5.
            if (this.currentFrame < 0xb) {
                // Frames 7-10: play an idle motion on the preview avatar every few seconds
                this.portraitTimer = (int) (this.portraitTimer + FrameClock.getFrameDelta());
                if (4000 < this.portraitTimer) {
                    int motionId = this.portraitTimer % 4 + 20;
                    if (motionId < 22) {
                        this.avatars.get(selectedIndex).useSkill(motionId);
                        this.portraitTimer -= 4000;
                    }
                    this.portraitTimer -= 4001;
                }
            }

            if (this.currentFrame == 7) {
                // The drag tracker advances only on the create screen, where onTouch reads its
                // movement.
                this.touchArea.tick();
            }
        }

        // Camera update
        if (!SceneManager.getInstance().isSceneChanging()) {
            // Moves 20% of the way to the selected slot each tick. From -5 toward 0 the camera
            // goes to -4 and then -3.2.
            cameraX = (-5.0F + selectedIndex * 2.5F) * 0.2F + cameraX * 0.8F;
        }
        // Shift camera on the creation/edit screens
        if (6 < this.currentFrame) {
            if (this.currentFrame > 10) {
                cameraX += 0.15F;
            } else {
                cameraX += 0.25F;
            }
        }

        // On a failed creation during frames 7 to 10, the state goes back to authenticate and the
        // rejected name is recorded, so draw shows the failure text and outline until the name
        // changes.
        if (loginState == ConnectionState.CONNECTION_AVATAR_CREATE_FAIL.ordinal()) {
            if (this.currentFrame >= 7 && this.currentFrame <= 10) {
                NativeConnection.changeLoginState(ConnectionState.CONNECTION_AUTHENTICATE.ordinal());
                this.inputCooldown = 1000;
                this.lastCreatedName = this.charName;
            }
        }

        // Character migration state
        if (this.worldNumber == 2) {
            this.migrationState = NativeConnection.getMigrationCharacterConnect();
            switch (this.migrationState) {
                case 0:
                    NativeConnection.requestMigrationCharacter();
                    break;
                case 2:
                    this.importList = NativeConnection.getMigrationCharacters();
                    break;
                case 5:
                    this.importedAvatar = NativeConnection.getMigrationCharacterStatus();
                    this.importedAvatar.setPosition(this.avatarPositions[selectedIndex]);
                    this.avatars.add(this.importedAvatar);
                    this.remainingPoints = NativeConnection.getMigrationCharacterPoint();
                    this.statPoints = new short[]{1, 1, 1, 1, 1, 1};
                    this.charName = this.importedAvatar.getName();
                    this.nextFrame = 11;
                    break;
                case 8:
                    this.nameOk = false;
                    break;
                default:
                    break;
            }
        }

        // Handle key input
        if (KeyState.isTriggered()) {
            KeyState.clearTriggered();
            if (!this.nameOk) {
                this.nextFrame = 2;
                this.avatars.remove(this.avatars.lastElement());
                NativeConnection.requestMigrationCharacter();
                this.nameOk = true;
                this.inputCooldown = 1000;
            } else {
                NativeConnection.closeConnectServer();
                SceneManager.getInstance().switchScene(SceneManager.getInstance().createDefaultScene());
            }
        }
    }

    /**
     * Renders one frame: it commits the pending frame, positions the camera for the current
     * screen, draws the field models, then each avatar with its shadow, and switches to 2D for the
     * dialog, layout and all frame-dependent text.
     */
    @Override
    public final void draw() {
        GlGraphics.updateFrustum(30.0F);
        if (this.currentFrame != this.nextFrame) {
            this.currentFrame = this.nextFrame;
            NativeUImanager.gotoFrame(this.uiFiles[0], this.currentFrame);
        }
        int loginState = NativeConnection.getLoginState();

        // Clear screen
        GlGraphics.clearBlack();

        GlGraphics.setupProjection();
        GlGraphics.getGl().glMatrixMode(GL10.GL_MODELVIEW);
        GlGraphics.getGl().glLoadIdentity();
        if (GameConfig.facetypeEnabled == 1) {
            // gluLookAt puts the eye at (x, lookHeight, lookDistance) looking at (x, lookTargetY,
            // -7), with y as up.
            float lookDistance = 7.0F;
            float lookHeight = 2.5F;
            float lookTargetY = 0.5F;
            float sideOffset = 0.0F;
            // Frames 7 to 10 move in to 6.4. With highlighted set, the eye comes to 2.5 at height
            // 2.2, level with the target, and both shift 0.8 left to frame the face.
            if (6 < this.currentFrame && this.currentFrame < 11) {
                // Frames 7-10: closer view of the avatar
                lookDistance = 6.4F;
                if (this.highlighted) {
                    lookDistance = 2.5F;
                    lookHeight = 2.2F;
                    lookTargetY = 2.2F;
                    sideOffset = 0.8F;
                }
            }
            // A fixed camera stays at x 0, and cameraOffset below moves the avatars instead.
            if (GameConfig.fixedCamera == 1) {
                GLU.gluLookAt(GlGraphics.getGl(), 0.0F - sideOffset, lookHeight, lookDistance,
                        0.0F - sideOffset, lookTargetY, -7.0F, 0.0F, 1.0F, 0.0F);
            } else {
                GLU.gluLookAt(GlGraphics.getGl(), cameraX - sideOffset, lookHeight, lookDistance,
                        cameraX - sideOffset, lookTargetY, -7.0F, 0.0F, 1.0F, 0.0F);
            }
        } else {
            float lookDistance = 7.0F;
            if (6 < this.currentFrame && this.currentFrame < 11) {
                lookDistance = 6.4F;
            }
            if (GameConfig.fixedCamera == 1) {
                GLU.gluLookAt(GlGraphics.getGl(), 0.0F, 2.5F, lookDistance, 0.0F, 0.5F, -7.0F, 0.0F, 1.0F, 0.0F);
            } else {
                GLU.gluLookAt(GlGraphics.getGl(), cameraX, 2.5F, lookDistance, cameraX, 0.5F, -7.0F, 0.0F, 1.0F, 0.0F);
            }
        }

        // Draw 6 field background models
        for (int i = 0; i < 6; i++) {
            // Field models animate only as often as draw runs.
            this.fieldSprites[i].updateAnimation();
            this.fieldSprites[i].render();
        }

        // 3D avatar models with shadows
        int drawCounter = 0;
        // Avatars are shifted opposite to cameraX. With cameraX 2.5, every avatar moves by -2.5,
        // so slot 3 (x 2.5) lands at the centre.
        if (GameConfig.fixedCamera == 1) {
            // With a fixed camera the avatars move instead
            cameraOffset = -cameraX;
            for (int idx = 0; idx < this.avatars.size() && idx < characterSlots; idx++) {
                Vector3 position = new Vector3(this.avatarPositions[idx].x + cameraOffset,
                        this.avatarPositions[idx].y, this.avatarPositions[idx].z);
                this.avatars.get(idx).setPosition(position);
            }
        }
        // draw returns a counter that is passed to the next avatar. The shadow model is moved
        // under each avatar and rendered once per avatar.
        for (int idx = 0; idx < characterSlots; idx++) {
            if (this.avatars.size() > idx) {
                this.avatars.get(idx).resetMotion();
                drawCounter = this.avatars.get(idx).draw(drawCounter);
                this.shadowSprite.setPosition(this.avatars.get(idx).getPosition());
                this.shadowSprite.updateAnimation();
                this.shadowSprite.render();
            }
        }

        // Everything after this point is 2D overlay.
        GlGraphics.setupOrtho();

        // Draw MessageDialog (modals, delete confirmations, etc.)
        this.menu.draw();

        // The layout is hidden while the loading dialog is open, but stays visible behind the
        // delete dialogs because deleteState is non-zero then.
        if (!this.menu.isOpen() || this.deleteState != 0) {
            // Draw .dat UI frame
            NativeUImanager.drawFrame();

            // Draw back button label
            if (loginState == ConnectionState.CONNECTION_AUTHENTICATE.ordinal()) {
                GlGraphics.setDrawColor(-1);
            } else {
                GlGraphics.setDrawColor(-6515564);
            }
            // getPartsPosition gives a part's box as x0, y0, x1, y1. Its height y1 - y0 sets the
            // font size, and x0 to x1 is the range for centring.
            int[] partsPosition = NativeUImanager.getPartsPosition(this.uiFiles[0], "button1_str");
            GlGraphics.setFontSize(partsPosition[3] - partsPosition[1]);
            GlGraphics.drawText(ISFramework.getText("back"), partsPosition[0], partsPosition[1]);

            // Frame-specific text rendering
            if (this.currentFrame == 0 || this.currentFrame == resolveStartFrame() || this.currentFrame == 2) {
                int[] partsPosition1 = NativeUImanager.getPartsPosition(this.uiFiles[0], "chara_create_str");
                GlGraphics.setFontSize(partsPosition1[3] - partsPosition1[1]);
                GlGraphics.drawText(ISFramework.getText("create_character"),
                        GlGraphics.centeredX(partsPosition1[0], partsPosition1[2],
                                partsPosition1[3] - partsPosition1[1], ISFramework.getText("create_character")),
                        partsPosition1[1]);

                if (this.currentFrame == 2) {
                    int[] partsPosition2 = NativeUImanager.getPartsPosition(this.uiFiles[0], "chara_import_str");
                    GlGraphics.setFontSize(partsPosition2[3] - partsPosition2[1]);
                    GlGraphics.drawText("\u30a4\u30f3\u30dd\u30fc\u30c8\u3059\u308b",
                            GlGraphics.centeredX(partsPosition2[0], partsPosition2[2],
                                    partsPosition2[3] - partsPosition2[1], "\u30a4\u30f3\u30dd\u30fc\u30c8\u3059\u308b"),
                            partsPosition2[1]);
                }
            } else if (this.currentFrame == 3) {
                // Selected import character
                int[] partsPosition1 = NativeUImanager.getPartsPosition(this.uiFiles[0], "title_str");
                GlGraphics.setFontSize(partsPosition1[3] - partsPosition1[1]);
                MigrationCharacter selected = this.importList.get(this.importIndex);
                GlGraphics.drawText("\u9078\u629e\u4e2d\u306e\u30ad\u30e3\u30e9\u30af\u30bf\u30fc", partsPosition1[0], partsPosition1[1]);
                int[] partsPosition2 = NativeUImanager.getPartsPosition(this.uiFiles[0], "lv_str");
                GlGraphics.drawText("LV:" + selected.getLevel(), partsPosition2[0], partsPosition2[1]);
                int[] partsPosition3 = NativeUImanager.getPartsPosition(this.uiFiles[0], "name_str");
                GlGraphics.drawText("\u540d\u524d:" + selected.getName(), partsPosition3[0], partsPosition3[1]);
                int[] partsPosition4 = NativeUImanager.getPartsPosition(this.uiFiles[0], "job_str");
                PlayerAvatar.getInstance();
                String skillName = PlayerAvatar.getJobName(selected.getJobId());
                GlGraphics.drawText("\u30b8\u30e7\u30d6:" + skillName, partsPosition4[0], partsPosition4[1]);
                int[] partsPosition5 = NativeUImanager.getPartsPosition(this.uiFiles[0], "chara_import_str");
                GlGraphics.drawText("\u30a4\u30f3\u30dd\u30fc\u30c8",
                        GlGraphics.centeredX(partsPosition5[0], partsPosition5[2],
                                partsPosition5[3] - partsPosition5[1], "\u30a4\u30f3\u30dd\u30fc\u30c8"),
                        partsPosition5[1]);
            }

            // Frame 4: delete and game start labels
            if (this.currentFrame == 4) {
                int[] partsPositionB2 = NativeUImanager.getPartsPosition(this.uiFiles[0], "button2_str");
                GlGraphics.setFontSize(partsPositionB2[3] - partsPositionB2[1]);
                GlGraphics.drawText(ISFramework.getText("delete"), partsPositionB2[0], partsPositionB2[1]);
                // Center "GAME START" label
                int[] partsPositionDesc = NativeUImanager.getPartsPosition(this.uiFiles[0], "desc_str");
                GlGraphics.setFontSize(partsPositionDesc[3] - partsPositionDesc[1]);
                GlGraphics.drawText(ISFramework.getText("game_start"),
                        GlGraphics.centeredX(partsPositionDesc[0], partsPositionDesc[2],
                                partsPositionDesc[3] - partsPositionDesc[1], ISFramework.getText("game_start")),
                        partsPositionDesc[1]);
            }

            GlGraphics.setDrawColor(-1);
            // On list frames the server name is always shown. The level and name appear only over
            // an occupied slot, with the level padded to three columns, so 5 shows as "Lv  5".
            if (this.currentFrame < 7) {
                // Server name + character stats
                int[] partsPosition1 = NativeUImanager.getPartsPosition(this.uiFiles[0], "server_str");
                GlGraphics.setFontSize(partsPosition1[3] - partsPosition1[1]);
                GlGraphics.drawText(this.serverName, partsPosition1[0], partsPosition1[1]);
                if (this.avatars.size() > selectedIndex) {
                    int[] partsPosition2 = NativeUImanager.getPartsPosition(this.uiFiles[0], "level_str");
                    GlGraphics.setFontSize(partsPosition2[3] - partsPosition2[1]);
                    GlGraphics.drawText("Lv" + String.format("%1$3d", this.avatars.get(selectedIndex).getPendingState()), partsPosition2[0], partsPosition2[1]);
                    int[] partsPosition3 = NativeUImanager.getPartsPosition(this.uiFiles[0], "chara_nane_str");
                    GlGraphics.drawText(this.avatars.get(selectedIndex).getName(), partsPosition3[0], partsPosition3[1]);
                }
                // The world label appears on the frames where world_hit is accepted.
                if (GameConfig.japaneseUi == 1 && (this.currentFrame == 1 || this.currentFrame == 2
                        || this.currentFrame == 4)) {
                    GlGraphics.drawPartTextCentered(ISFramework.getText("worldselectfromcharacter"), this.uiFiles[0], "world_center");
                }
            } else {
                // Frames 7 to 10 share the name heading. The parameter rows appear only on the
                // editable frame 7.
                if (this.currentFrame >= 7 && this.currentFrame <= 10) {
                    // Character creation screen
                    int[] partsPosition1 = NativeUImanager.getPartsPosition(this.uiFiles[0], "name_info_center0");
                    GlGraphics.drawTextCentered(ISFramework.getText("character_name"), partsPosition1[0], partsPosition1[1]);

                    if (this.currentFrame == 7) {
                        // Parameter labels + values
                        int[] partsPosition2 = NativeUImanager.getPartsPosition(this.uiFiles[0], "s1_center");
                        GlGraphics.setFontSize(partsPosition2[3] - partsPosition2[1]);
                        GlGraphics.drawTextCentered(paramLabels[0], partsPosition2[0], partsPosition2[1]);
                        int[] partsPosition3 = NativeUImanager.getPartsPosition(this.uiFiles[0], "s1_point_center");
                        GlGraphics.setFontSize(partsPosition3[3] - partsPosition3[1]);
                        // Gender value 0 shows the first label, and any other value shows the
                        // second.
                        String genderText = ((this.createParams[0] == 0) ? ISFramework.getText("man") : ISFramework.getText("woman"));
                        GlGraphics.drawTextCentered(genderText, partsPosition3[0], partsPosition3[1]);

                        int[] partsPosition4 = NativeUImanager.getPartsPosition(this.uiFiles[0], "s2_center");
                        GlGraphics.drawTextCentered(paramLabels[1], partsPosition4[0], partsPosition4[1]);
                        int[] partsPosition5 = NativeUImanager.getPartsPosition(this.uiFiles[0], "s2_point_str");
                        // Each row shows the value right-aligned, a slash, and the count, so hair
                        // 3 of 4 reads " 3 /  4".
                        GlGraphics.drawTextRight(String.format("%1$2d", this.createParams[1]), partsPosition5[0], partsPosition5[1]);
                        GlGraphics.drawTextCentered(String.format("%1$2d", statCapA), partsPosition5[2], partsPosition5[1]);
                        int[] partsPosition6 = NativeUImanager.getPartsPosition(this.uiFiles[0], "s2_point_center");
                        GlGraphics.drawTextCentered("/", partsPosition6[0], partsPosition6[1]);

                        int[] partsPosition7 = NativeUImanager.getPartsPosition(this.uiFiles[0], "s3_center");
                        GlGraphics.drawTextCentered(paramLabels[2], partsPosition7[0], partsPosition7[1]);
                        int[] partsPosition8 = NativeUImanager.getPartsPosition(this.uiFiles[0], "s3_point_str");
                        GlGraphics.drawTextRight(String.format("%1$2d", this.createParams[2]), partsPosition8[0], partsPosition8[1]);
                        GlGraphics.drawTextCentered(String.format("%1$2d", statCapB), partsPosition8[2], partsPosition8[1]);
                        int[] partsPosition9 = NativeUImanager.getPartsPosition(this.uiFiles[0], "s3_point_center");
                        GlGraphics.drawTextCentered("/", partsPosition9[0], partsPosition9[1]);

                        if (GameConfig.facetypeEnabled == 1) {
                            int[] partsPosition10 = NativeUImanager.getPartsPosition(this.uiFiles[0], "s10_center");
                            GlGraphics.drawTextCentered(paramLabels[3], partsPosition10[0], partsPosition10[1]);
                            int[] partsPosition11 = NativeUImanager.getPartsPosition(this.uiFiles[0], "s10_point_str");
                            // The face type is stored 0-based and shown 1-based, so index 0 reads
                            // " 1".
                            GlGraphics.drawTextRight(String.format("%1$2d", this.createParams[3] + 1), partsPosition11[0], partsPosition11[1]);
                            GlGraphics.drawTextCentered(String.format("%1$2d", facetypeCount), partsPosition11[2], partsPosition11[1]);
                            int[] partsPosition12 = NativeUImanager.getPartsPosition(this.uiFiles[0], "s10_point_center");
                            GlGraphics.drawTextCentered("/", partsPosition12[0], partsPosition12[1]);
                            if (GameConfig.equipSelectEnabled == 1) {
                                int[] partsPosition13 = NativeUImanager.getPartsPosition(this.uiFiles[0], "s11_center");
                                GlGraphics.drawTextCentered(paramLabels[4], partsPosition13[0], partsPosition13[1]);
                                int[] partsPosition14 = NativeUImanager.getPartsPosition(this.uiFiles[0], "s11_point_center");
                                GlGraphics.drawTextCentered(equipTypeLabels[createParams[4]], partsPosition14[0], partsPosition14[1]);
                            }
                        }

                        int[] partsPosition10 = NativeUImanager.getPartsPosition(this.uiFiles[0], "name_info_center3");
                        GlGraphics.drawTextCentered(ISFramework.getText("character_avater_setting"), partsPosition10[0], partsPosition10[1]);
                        // Failure feedback shows only while the name is unchanged since the failed
                        // attempt and the state is authenticate again. Editing the name hides it.
                        if (this.charName.length() > 0 && this.lastCreatedName.equals(this.charName)
                                && NativeConnection.getLoginState() == ConnectionState.CONNECTION_AUTHENTICATE.ordinal()) {
                            this.lineFrame.draw();
                            // Blinking "miss create" text
                            int[] partsPosition11 = NativeUImanager.getPartsPosition(this.uiFiles[0], "name_info_center1");
                            // The phase advances by the frame delta modulo 510. At 100 the
                            // channels are 155, at 255 they are 0, and at 400 they are 145, so the
                            // text pulses.
                            this.flashPhase = (this.flashPhase + (int) FrameClock.getFrameDelta()) % 510;
                            int abs = Math.abs(this.flashPhase - 255);
                            GlGraphics.setColorRgb(255, abs, abs);
                            GlGraphics.setFontSize(partsPosition11[3] - partsPosition11[1]);
                            GlGraphics.drawTextCentered(ISFramework.getText("miss_create_avatar"), partsPosition11[0], partsPosition11[1]);
                            int[] partsPosition12 = NativeUImanager.getPartsPosition(this.uiFiles[0], "name_info_center2");
                            GlGraphics.drawTextCentered(ISFramework.getText("if_you_same_others"), partsPosition12[0], partsPosition12[1]);
                            GlGraphics.setDrawColor(-1);
                        }
                    }
                } else {
                    // Stat editor parameter display (frames 11-14)
                    for (int idx = 0; idx < 6; idx++) {
                        int[] partsPosition1 = NativeUImanager.getPartsPosition(this.uiFiles[0], "s" + (idx + 4) + "_str");
                        GlGraphics.drawText(statNames[idx], partsPosition1[0], partsPosition1[1]);
                        int[] partsPosition2 = NativeUImanager.getPartsPosition(this.uiFiles[0], "s" + (idx + 4) + "_point_str");
                        GlGraphics.drawText(String.format("%1$2d", this.statPoints[idx]), partsPosition2[0], partsPosition2[1]);
                    }
                    int[] partsPosition1 = NativeUImanager.getPartsPosition(this.uiFiles[0], "statuspoint_sp_str");
                    GlGraphics.drawText(ISFramework.getText("remain_sp"), partsPosition1[0], partsPosition1[1]);
                    int[] partsPosition2 = NativeUImanager.getPartsPosition(this.uiFiles[0], "statuspoint_center");
                    GlGraphics.drawTextCentered(String.format("%1$2d", this.remainingPoints), partsPosition2[0], partsPosition2[1]);
                    int[] partsPosition3 = NativeUImanager.getPartsPosition(this.uiFiles[0], "dw_desc_str0");
                    GlGraphics.setFontSize(partsPosition3[3] - partsPosition3[1]);
                    if (this.charName.length() <= 0) {
                        GlGraphics.drawText(ISFramework.getText("name_tbl_touch"), partsPosition3[0], partsPosition3[1]);
                        int[] partsPosition4 = NativeUImanager.getPartsPosition(this.uiFiles[0], "dw_desc_str1");
                        GlGraphics.drawText(ISFramework.getText("charname_input"), partsPosition4[0], partsPosition4[1]);
                    } else {
                        GlGraphics.drawText(ISFramework.getText("char_edit"), partsPosition3[0], partsPosition3[1]);
                        int[] partsPosition4 = NativeUImanager.getPartsPosition(this.uiFiles[0], "dw_desc_str1");
                        GlGraphics.drawText(ISFramework.getText("stat_edit_you_can_after"), partsPosition4[0], partsPosition4[1]);
                        int[] partsPosition5 = NativeUImanager.getPartsPosition(this.uiFiles[0], "dw_desc_str2");
                        GlGraphics.drawText(ISFramework.getText("right_up_button_push"), partsPosition5[0], partsPosition5[1]);
                    }
                }

                // Name field
                int[] namePosition = NativeUImanager.getPartsPosition(this.uiFiles[0], "chara_nane_str1");

                if (this.charName.length() > 0) {
                    GlGraphics.drawText(this.charName, GlGraphics.centeredX(namePosition[0], namePosition[2],
                            namePosition[3] - namePosition[1], this.charName), namePosition[1]);
                } else {
                    GlGraphics.setDrawColor(-1);
                    if (this.blinkPhase == 0) {
                        GlGraphics.drawText(ISFramework.getText("input_to_name"), GlGraphics.centeredX(namePosition[0],
                                namePosition[2], namePosition[3] - namePosition[1],
                                ISFramework.getText("input_to_name")), namePosition[1]);
                    } else {
                        GlGraphics.drawText(ISFramework.getText("this_touch_you_can_input"),
                                GlGraphics.centeredX(namePosition[0], namePosition[2],
                                        namePosition[3] - namePosition[1], ISFramework.getText("this_touch_you_can_input")),
                                namePosition[1]);
                    }
                    GlGraphics.setDrawColor(-1);
                }

                // "Complete" button label, blinking once a new name has been entered
                int[] completePosition = NativeUImanager.getPartsPosition(this.uiFiles[0], "button2_str");
                // Complete flashes while a name is set that has not been tried yet, drawing
                // attention to the next step.
                if (this.charName.length() > 0 && !this.lastCreatedName.equals(this.charName)) {
                    this.flashPhase = (this.flashPhase + (int) FrameClock.getFrameDelta()) % 510;
                    int abs = Math.abs(this.flashPhase - 255);
                    GlGraphics.setColorRgb(255, abs, abs);
                }
                GlGraphics.setFontSize(completePosition[3] - completePosition[1]);
                GlGraphics.drawText(ISFramework.getText("complet"), completePosition[0], completePosition[1]);
                if (GameConfig.japaneseUi == 1 || GameConfig.facetypeEnabled == 1) {
                    GlGraphics.drawPartTextCentered(ISFramework.getText("createAvatar"), this.uiFiles[0], "create_center");
                }
                GlGraphics.setDrawColor(-1);

                // Confirmation text: frames 8-10 create, 12-14 import
                if (this.currentFrame >= 8 && this.currentFrame < 11) {
                    int[] dialogPosition = NativeUImanager.getPartsPosition(this.uiFiles[0], "dialof_str1");
                    GlGraphics.setFontSize(dialogPosition[3] - dialogPosition[1]);
                    GlGraphics.drawText(ISFramework.getText("do_you_create"), dialogPosition[0], dialogPosition[1]);
                } else if (this.currentFrame >= 12 && this.currentFrame <= 14) {
                    int[] dialogPosition = NativeUImanager.getPartsPosition(this.uiFiles[0], "dialof_str1");
                    GlGraphics.setFontSize(dialogPosition[3] - dialogPosition[1]);
                    GlGraphics.drawText("\u30a4\u30f3\u30dd\u30fc\u30c8\u3057\u3066\u3088\u308d\u3057\u3044\u3067\u3059\u304b\uff1f", dialogPosition[0], dialogPosition[1]);
                }
            }

            // Yes/no labels for the create and import confirmations
            if (currentFrame >= 8 && currentFrame <= 10 || currentFrame >= 12 && currentFrame <= 14) {
                int[] partsPosition6 = NativeUImanager.getPartsPosition(this.uiFiles[0], "yes_center");
                GlGraphics.setFontSize(partsPosition6[3] - partsPosition6[1]);
                GlGraphics.drawTextCentered(ISFramework.getText("yes"), partsPosition6[0], partsPosition6[1]);
                int[] partsPosition7 = NativeUImanager.getPartsPosition(this.uiFiles[0], "no_center");
                GlGraphics.setFontSize(partsPosition7[3] - partsPosition7[1]);
                GlGraphics.drawTextCentered(ISFramework.getText("no"), partsPosition7[0], partsPosition7[1]);
            }

            // In normal mode the login and creation states each have a message in the popup
            // layout. The failure states draw in a different colour.
            if (this.nameOk) {
                // Show login state text
                if (NativeConnection.getLoginState() == ConnectionState.CONNECTION_LOGIN_WAIT.ordinal()) {
                    NativeUImanager.drawSsaOne(this.uiFiles[1]);
                    int[] partsPosition2 = NativeUImanager.getPartsPosition(this.uiFiles[1], "text_str0");
                    GlGraphics.setFontSize(partsPosition2[3] - partsPosition2[1]);
                    GlGraphics.drawText(ISFramework.getText("chara_select_login"), partsPosition2[0], partsPosition2[1]);
                } else if (NativeConnection.getLoginState() == ConnectionState.CONNECTION_LOGIN_NG.ordinal()) {
                    NativeUImanager.drawSsaOne(this.uiFiles[1]);
                    int[] partsPosition2 = NativeUImanager.getPartsPosition(this.uiFiles[1], "text_str0");
                    GlGraphics.setFontSize(partsPosition2[3] - partsPosition2[1]);
                    GlGraphics.setDrawColor(-65536);
                    GlGraphics.drawText(ISFramework.getText("login_process"), partsPosition2[0], partsPosition2[1]);
                } else if (NativeConnection.getLoginState() == ConnectionState.CONNECTION_LOGIN_DOUBLE.ordinal()) {
                    NativeUImanager.drawSsaOne(this.uiFiles[1]);
                    int[] partsPosition2 = NativeUImanager.getPartsPosition(this.uiFiles[1], "text_str0");
                    GlGraphics.setFontSize(partsPosition2[3] - partsPosition2[1]);
                    GlGraphics.setDrawColor(-65536);
                    GlGraphics.drawText(ISFramework.getText("miss_login"), partsPosition2[0], partsPosition2[1]);
                    int[] partsPosition3 = NativeUImanager.getPartsPosition(this.uiFiles[1], "text_str1");
                    GlGraphics.drawText(ISFramework.getText("back_to_title"), partsPosition3[0], partsPosition3[1]);
                } else if (NativeConnection.getLoginState() == ConnectionState.CONNECTION_LOGIN_UNKNOWN.ordinal()) {
                    NativeUImanager.drawSsaOne(this.uiFiles[1]);
                    int[] partsPosition2 = NativeUImanager.getPartsPosition(this.uiFiles[1], "text_str0");
                    GlGraphics.setFontSize(partsPosition2[3] - partsPosition2[1]);
                    GlGraphics.setDrawColor(-65536);
                    GlGraphics.drawText(ISFramework.getText("miss_login"), partsPosition2[0], partsPosition2[1]);
                    int[] partsPosition3 = NativeUImanager.getPartsPosition(this.uiFiles[1], "text_str1");
                    GlGraphics.drawText(ISFramework.getText("back_to_title_b"), partsPosition3[0], partsPosition3[1]);
                } else if (NativeConnection.getLoginState() == ConnectionState.CONNECTION_AVATAR_CREATE.ordinal()) {
                    NativeUImanager.drawSsaOne(this.uiFiles[1]);
                    int[] partsPosition2 = NativeUImanager.getPartsPosition(this.uiFiles[1], "text_str0");
                    GlGraphics.setFontSize(partsPosition2[3] - partsPosition2[1]);
                    GlGraphics.drawText(ISFramework.getText("creating_avatar"), partsPosition2[0], partsPosition2[1]);
                } else if (NativeConnection.getLoginState() == ConnectionState.CONNECTION_AVATAR_CREATE_FAIL.ordinal()
                        && this.currentFrame < 7 && this.currentFrame > 10) {
                    NativeUImanager.drawSsaOne(this.uiFiles[1]);
                    int[] partsPosition2 = NativeUImanager.getPartsPosition(this.uiFiles[1], "text_str0");
                    GlGraphics.setFontSize(partsPosition2[3] - partsPosition2[1]);
                    GlGraphics.setDrawColor(-65536);
                    GlGraphics.drawText(ISFramework.getText("miss_create_avatar"), partsPosition2[0], partsPosition2[1]);
                    int[] partsPosition3 = NativeUImanager.getPartsPosition(this.uiFiles[1], "text_str1");
                    GlGraphics.drawText(ISFramework.getText("if_you_same_others"), partsPosition3[0], partsPosition3[1]);
                }
            } else {
                // Name error
                if (this.charName.length() > 0) {
                    if (GameConfig.facetypeEnabled == 1) {
                        this.lineFrame.draw();
                        int abs = Math.abs(this.flashPhase - 255);
                        GlGraphics.setColorRgb(255, abs, abs);
                        int[] partsPosition2 = NativeUImanager.getPartsPosition(this.uiFiles[0], "name_info_center1");
                        GlGraphics.setFontSize(partsPosition2[3] - partsPosition2[1]);
                        GlGraphics.drawTextCentered(ISFramework.getText("cant_use_name"), partsPosition2[0], partsPosition2[1]);
                        GlGraphics.setDrawColor(-1);
                    } else {
                        NativeUImanager.drawSsaOne(this.uiFiles[1]);
                        int[] partsPosition2 = NativeUImanager.getPartsPosition(this.uiFiles[1], "text_str0");
                        GlGraphics.setFontSize(partsPosition2[3] - partsPosition2[1]);
                        GlGraphics.drawText(ISFramework.getText("cant_use_name"), partsPosition2[0], partsPosition2[1]);
                    }
                } else {
                    // Name-required dialog
                    NativeUImanager.gotoFrame(this.uiFiles[2], 1);
                    NativeUImanager.drawSsaOne(this.uiFiles[2]);
                    int[] partsPosition2 = NativeUImanager.getPartsPosition(this.uiFiles[2], "text_center0");
                    GlGraphics.setFontSize(partsPosition2[3] - partsPosition2[1]);
                    GlGraphics.drawTextCentered(ISFramework.getText("please_input_character_name"), partsPosition2[0], partsPosition2[1]);
                    int[] partsPosition3 = NativeUImanager.getPartsPosition(this.uiFiles[2], "button_center0");
                    GlGraphics.drawTextCentered(ISFramework.getText("ok"), partsPosition3[0], partsPosition3[1]);
                }
            }

            // Draw overlay behind the soft keyboard
            if (StringUtil.isKeyboardVisible()) {
                this.overlay.draw();
            }
        }
    }

    /**
     * Start frame of the character list: frame 2 when characters can be imported
     * on world 2, otherwise frame 1.
     */
    private int resolveStartFrame() {
        // Both conditions are read on each call, so the result moves to 2 as soon as update stores
        // a non-empty list on world 2.
        if (this.worldNumber != 2 || this.importList.size() <= 0) {
            return 1;
        }
        return 2;
    }

    /**
     * Frees what load created: the shadow, the field models, every avatar, the native avatar data,
     * the graphics state, the three layouts and the dialog. It then stores this world's character
     * count in preferences.
     */
    @Override
    public final void unload() {
        this.shadowSprite.release();
        for (int i = 0; i < this.fieldSprites.length; i++) {
            this.fieldSprites[i].release();
        }
        for (int i = 0; i < this.avatars.size(); i++) {
            this.avatars.get(i).release();
        }
        NativeGraphics.finalizeAvatarALL();
        GlGraphics.release();
        // Delete UI .dat files
        if (this.uiFiles != null) {
            NativeUImanager.deleteSsaFile(this.uiFiles[0]);
            NativeUImanager.deleteSsaFile(this.uiFiles[1]);
            NativeUImanager.deleteSsaFile(this.uiFiles[2]);
        }
        this.menu.unload();
        if (this.overlay != null) {
            ColorQuad previousOverlay = this.overlay;
        }
        // Remember the number of characters of this world
        SharedPreferences prefs = ISFramework.getContext()
                .getSharedPreferences("IRUNA_ALPHA", 0);
        SharedPreferences.Editor editor = prefs.edit();
        // The key carries the world index, so world 1 stores CHARACTER_NUMBER1. commit writes
        // synchronously before the scene is gone.
        editor.putInt("CHARACTER_NUMBER" + GameSettings.getWorldIndex(), this.avatars.size());
        editor.commit();
    }

}
