/*
 * Runs the island pet house menu. load() reads two SSA layouts and their part rectangles, points
 * the camera at the house pet, swaps the clear colour and builds the button list.
 * updateStateMachine() moves an integer state (-1 for the menu, 0 to 38 for sub-screens, dialogs
 * and server waits) through a current/next pair, running the exit code for the old state and the
 * entry code for the new one. handleInput() turns touches into nextState changes, and draw()
 * renders what the current state shows. Shared state is the PetHouseManager singleton, whose
 * states 50 to 53 block menu drawing and input, and one IslandPetDialog reused for every yes/no
 * and OK prompt.
 */
package com.galnenia.iruna_alpha.island3;

import android.util.Log;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.gl.Vector2;
import com.galnenia.iruna_alpha.input.KeyState;
import com.galnenia.iruna_alpha.input.TouchAction;
import com.galnenia.iruna_alpha.input.TouchState;
import com.galnenia.iruna_alpha.island.CameraController;
import com.galnenia.iruna_alpha.island.IslandManager;
import com.galnenia.iruna_alpha.island.IslandManager2;
import com.galnenia.iruna_alpha.island.IslandStore;
import com.galnenia.iruna_alpha.island.WanderingPet;
import com.galnenia.iruna_alpha.island2.PetStorageScreen;

import java.util.Vector;

/**
 * PetHouseMenu - Pet house menu on the island.
 *
 * <p>States:
 * <pre>
 *   -1 = main menu
 *   0  = status screen
 *   1  = feeding
 *   2  = training
 *   3  = skill forgetting (only when enabled in GameConfig)
 *   4  = put-out confirmation
 *   5  = exchange: pet selection
 *   6  = exchange confirmation
 *   7  = put-in: pet selection
 *   8  = put-in confirmation
 *   9  = put-out refused
 *  10  = put-in refused (no pets)
 *  11  = exchange refused (no pets)
 *  20  = exit confirmation
 *  21  = put out: wait for house state 52
 *  22  = put out: shift requested
 *  23  = put out: wait for the result
 *  24  = exchange: wait for house state 52
 *  25  = exchange: shift requested
 *  27  = put in: confirmed
 *  28  = put in: shift requested
 *  29  = exchange / put in: wait for the result
 *  30  = storage deposit: confirmation
 *  31  = storage deposit: storage screen dialog
 *  32  = storage deposit: ticket confirmation
 *  33  = storage deposit: wait for house state 52
 *  34  = storage deposit: wait for the result
 *  35  = storage browse
 *  36  = storage pick-up confirmation
 *  37  = storage pick-up: wait for the server
 *  38  = naming
 * </pre>
 */
public final class PetHouseMenu {

    // ---- File paths ----
    private static final String[] menuSsaFiles = {
            "/ui/island/island_pet_house_menu.dat",  // Main menu SSA
            "/ui/island/island_pet_house_sub.dat",   // Sub menu SSA
    };

    /**
     * Index 0 is passed as the parts file when each menu SSA is loaded, and index 1 is added to
     * both as a bitmap file.
     */
    private static final String[] partsSsaFiles = {
            "/ui/parts01.dat",
            "/ui/parts_icon01.dat",
    };

    // ---- Menu item labels ----
    private static final String statusLabel = ISFramework.getString("pet_house_status");
    /**
     * handleInput compares the chosen label with these fields by reference, not by equals, so
     * buildMenu must place these same String objects in menuLabels for a button to dispatch.
     */
    private static final String foodLabel = ISFramework.getString("isl_pet_menu_food");
    private static final String trainingLabel = ISFramework.getString("pet_house_training");
    private static final String forgotLabel = ISFramework.getString("isl_pet_menu_forgot");
    private static final String putOutLabel = ISFramework.getString("pet_house_put_out");
    private static final String exchangeLabel = ISFramework.getString("exchange");
    private static final String putInLabel = ISFramework.getString("pet_house_put_in");
    private static final String backLabel = ISFramework.getString("back");
    private static final String putStorageLabel = ISFramework.getString("pet_house_put_storage");
    private static final String outStorageLabel = ISFramework.getString("pet_house_out_storage");
    private static final String namingLabel = ISFramework.getString("pet_house_naming");

    // ---- Reset flag ----
    private static boolean resetRequested = false;

    // ---- State fields ----
    private int currentState;
    /**
     * Target state. At the end of an updateStateMachine tick, if it differs from currentState, the
     * old state's exit code and the new state's entry code run and currentState takes its value.
     * Leaving it equal keeps the current state running.
     */
    private int nextState;
    /**
     * Frame last pushed to the main SSA. pendingFrame is copied in and sent to the native layer
     * only when the two differ. Frame 1 means no button labels are drawn and no menu button is
     * hit-tested.
     */
    private int displayedFrame;
    private int pendingFrame;
    /**
     * Cleared at the start of every state-machine tick and set again only by states 5 and 7. The
     * pet list is therefore drawn and touchable only while one of those selection states is
     * running.
     */
    private boolean subMenuOpen;
    /**
     * Copy of the frame chosen by the last buildMenu call, shown again when a reset request is
     * handled.
     */
    private int menuFrame;

    /** Labels of the main menu buttons */
    private String[] menuLabels;

    /** Button label positions [7][4] */
    private int[][] buttonPositions;

    /** Back label position [x, y] */
    private int[] menuTitlePos;

    /** Sub-menu header position [x, y] */
    private int[] petTitlePos;

    /** Level text positions [6][4] */
    private int[][] levelPositions;

    /** Pet name text positions [6][4] */
    private int[][] petNamePositions;

    /** Currently selected index in pet list (-1=none) */
    private int selectedIndex;

    /** Font sizes: [0]=small menu, [1]=title, [2]=pet text */
    private int[] fontSizes;

    /** Drop button position [4] */
    private int[] dropButtonPos;

    /** Pet currently in the house */
    private Pet selectedPet;

    // ---- Sub-screen references ----
    private IslandPetScreen homeScreen;
    private PetFoodScreen feedScreen;
    private PetTrainingScreen trainingScreen;
    private PetSkillLearnScreen forgotScreen;

    // ---- Dialog ----
    private IslandPetDialog dialog;

    // ---- Singletons ----
    private PetManager petList;
    private PetHouseManager playerState;
    private CameraController bgmPlayer;

    /**
     * Null until put-storage or storage-browse creates a storage screen. States 30 to 37 read it
     * without a null check, so they are entered only after one of those paths has set it.
     */
    private PetStorageScreen hutStorage = null;
    /**
     * Clear colour copied in load before the pet house colour replaces it. It is null until load
     * runs.
     */
    private int[] savedBgColor = null;
    /**
     * Countdown for the storage pick-up wait in state 37, reduced by FrameClock.getFrameDelta. A
     * value of zero or less means no wait is running, and the next wait starts a fresh countdown.
     */
    private int commTimeout = 0;

    // ---- Naming dialog ----
    private PetNameDialog namingMenu;

    /**
     * Only the three singletons are fetched here. The SSA data, positions, font sizes and dialog
     * are created in load, so load must run before draw, updateStateMachine or handleInput.
     */
    public PetHouseMenu() {
        hutStorage = null;
        savedBgColor = null;
        commTimeout = 0;
        petList = PetManager.getInstance();
        playerState = PetHouseManager.getInstance();
        bgmPlayer = IslandStore.getStore();
    }

    // ---- Helper: dialog choice logic ----

    private void chooseNext(int yesState, int noState) {
        // While the dialog is unanswered, nextState is not touched, so the calling state simply
        // runs again next tick. Answer 0 is the first button, which showYesNo makes the yes label.
        if (dialog.isAnswered()) {
            if (dialog.getAnswer() == 0) {
                nextState = yesState;
            } else {
                nextState = noState;
            }
        }
    }

    private void showYesNo(String[] labels) {
        // The array holds the message lines. The yes text is passed before the no text, which
        // makes yes answer 0 in chooseNext and in the direct getAnswer checks.
        dialog.openYesNo(labels, ISFramework.getString("yes"), ISFramework.getString("no"));
    }

    private void showOk(String[] labels) {
        // One-button message used for refusals and communication failures. States 9 to 11 wait for
        // it to close before returning to the menu.
        dialog.openOk(labels, ISFramework.getString("ok"));
    }

    // ---- Static methods ----

    public static void requestReset() {
        // The flag is static, so a request reaches whichever instance next runs
        // updateStateMachine. That call only aims nextState at the menu, re-shows menuFrame and
        // clears the flag, skipping every other step for that tick.
        resetRequested = true;
    }

    // ---- Menu builder ----

    private void buildMenu() {
        // Chooses the button list and main SSA frame from the data version, whether the house
        // holds a pet, and the config flags. Example: version 1 with a pet named "" and naming
        // enabled gives six labels and frame 4. A house model of kind 52 gives seven labels and
        // frame 5, using all seven button positions.
        int dataVersion = NativeConnection.getDataVersion();

        // forgotLabel or "???"
        String forgotDisplay;
        // With forgetting disabled, the slot is kept but holds the literal "???". draw greys it
        // and handleInput skips it. Java interns string literals, so the reference checks against
        // "???" there match this value.
        if (GameConfig.petForgetEnabled == 1) {
            forgotDisplay = forgotLabel;
        } else {
            forgotDisplay = "???";
        }

        if (selectedPet != null) {
            if (dataVersion == 1) {
                WanderingPet houseModel = playerState.getHouseModel();

                // The naming test comes before the kind test. An unnamed pet gets the naming
                // button in place of food, even in a kind 52 house.
                if (selectedPet.getName().equals("") && GameConfig.petNamingEnabled == 1) {
                    menuLabels = new String[]{
                            statusLabel, namingLabel, forgotDisplay,
                            putOutLabel, exchangeLabel, putStorageLabel
                    };
                    pendingFrame = 4;
                } else if (houseModel.getKind() == 52) {
                    // This kind also offers training
                    menuLabels = new String[]{
                            statusLabel, foodLabel, trainingLabel, forgotDisplay,
                            putOutLabel, exchangeLabel, putStorageLabel
                    };
                    pendingFrame = 5;
                } else {
                    menuLabels = new String[]{
                            statusLabel, foodLabel, forgotDisplay,
                            putOutLabel, exchangeLabel, putStorageLabel
                    };
                    pendingFrame = 4;
                }
            } else if (dataVersion == 3) {
                // Version 3 offers only the status screen, on frame 2.
                menuLabels = new String[]{statusLabel};
                pendingFrame = 2;
            } else if (dataVersion == 2) {
                // menuLabels keeps whatever it held before. Frame 1 stops draw from showing the
                // buttons and stops handleInput from hit-testing them, so the old contents are
                // never used.
                pendingFrame = 1; // no menu
            }
        } else {
            // With an empty house, version 1 offers put-in and taking a pet out of storage on
            // frame 3. Other versions show no buttons.
            if (dataVersion == 1) {
                menuLabels = new String[]{ putInLabel, outStorageLabel };
                pendingFrame = 3;
            } else {
                pendingFrame = 1;
            }
        }

        // Remembered so that a reset request can restore this frame without rebuilding the menu.
        menuFrame = pendingFrame;
    }

    /**
     * Should the DROP button be visible?
     */
    private boolean shouldShowDrop() {
        // Returns true only while the state is feeding and the feed screen reports state 20. draw
        // and handleInput both call this, so the drop button appears and reacts under the same
        // condition.
        if (currentState == 1 && feedScreen != null) {
            PetFoodScreen feed = feedScreen;
            if (feed.getState() == 20) {
                return true;
            }
        }
        return false;
    }

    /**
     * Handle the DROP button press on the feed screen.
     */
    private void handleDropPress() {
        // Ignores the press while a transition is pending, so a touch cannot start feeding motion
        // on a screen that is about to be left.
        if (nextState != currentState) return;

        // Check FeedScreen state == 20
        PetFoodScreen feed = feedScreen;
        if (feed.getState() != 20) {
            return;
        }

        // Forward touch drag to feed screen
        for (int s = 0; s < 15; s++) {
            if (TouchState.getState(s) == TouchAction.MOVE) {
                Vector2 pt = TouchState.getPointer(s);
                feedScreen.onDrag(pt);
                break;
            }
        }

        // Check for DROP button press
        int sub = NativeUImanager.updateTouchParts(menuSsaFiles[1]);
        for (int pair = 0; pair < sub; pair += 2) {
            String evtName = NativeUImanager.partNames[pair];
            String evtType = NativeUImanager.partNames[pair + 1];
            if (evtType.equals("DOWN") && evtName.equals("button_hit1")) {
                // Enabling the house manager makes handleInput ignore the back button. Leaving the
                // feeding state sets it false again.
                playerState.setEnabled(true);
                // The event is consumed before vibration and the feed motion, so other handlers do
                // not see the same touch.
                ISFramework.consumeTouchEvent(pair);
                ISFramework.vibrate(100L);
                feedScreen.startFeedMotion();
            }
        }
    }

    // ==================== SCREEN LIFECYCLE ====================

    /**
     * Load the screen.
     */
    public final void load() {
            // The main menu layout is loaded with the shared parts file and then given the icon
            // bitmap. The sub layout below is loaded the same way.
            NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, menuSsaFiles[0], partsSsaFiles[0], 1.0f);

            NativeUImanager.AddBmpFile(AppConstants.externalDataDir, menuSsaFiles[0], partsSsaFiles[1]);

            // Frame 5 is shown while the main part positions are read. The main menu is moved back
            // to frame 1 further down in load.
            NativeUImanager.gotoFrame(menuSsaFiles[0], 5);

            NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, menuSsaFiles[1], partsSsaFiles[0], 1.0f);

            NativeUImanager.AddBmpFile(AppConstants.externalDataDir, menuSsaFiles[1], partsSsaFiles[1]);

            NativeUImanager.gotoFrame(menuSsaFiles[1], 1);

            // Seven rectangles, one per possible menu entry. Label i is drawn at entries 0 and 1
            // of rectangle i and is hit-tested as button_hit i, so menuLabels can hold at most
            // seven items.
            buttonPositions = new int[7][4];
            for (int i = 0; i < 7; i++) {
                buttonPositions[i] = NativeUImanager.getPartsPosition(menuSsaFiles[0], "button_str" + i);
            }
            menuTitlePos = NativeUImanager.getPartsPosition(menuSsaFiles[0], "menu_str");
            levelPositions = new int[6][4];
            petNamePositions = new int[6][4];
            for (int i = 0; i < 6; i++) {
                levelPositions[i] = NativeUImanager.getPartsPosition(menuSsaFiles[1], "lv_str" + i);
                petNamePositions[i] = NativeUImanager.getPartsPosition(menuSsaFiles[1], "pet_str" + i);
            }
            petTitlePos = NativeUImanager.getPartsPosition(menuSsaFiles[1], "pet_title_center");
            fontSizes = new int[3];
            // Each font size is entry 3 minus entry 1 of a part rectangle, which is its height
            // because entry 1 is the y used for drawing. Example: a rectangle whose entry 1 is 100
            // and entry 3 is 124 gives a 24-pixel font.
            fontSizes[0] = buttonPositions[0][3] - buttonPositions[0][1];
            fontSizes[1] = petTitlePos[3] - petTitlePos[1];
            fontSizes[2] = levelPositions[0][3] - levelPositions[0][1];
        // Set camera for pet house
        bgmPlayer.setCameraMode(10, -1);
        bgmPlayer.blendTo(PetHouseManager.getInstance().getPetPosition(), 1);

        // The current occupant is read before buildMenu below, because the button set depends on
        // whether it is null.
        selectedPet = playerState.getCurrentPet();
        selectedIndex = -1;
        subMenuOpen = false;
        resetRequested = false;

            // The drop button rectangle exists on frame 4 of the sub layout. The frame is moved
            // there only to read it, then put back to 1. The new int[4] is replaced by the
            // returned array.
            NativeUImanager.gotoFrame(menuSsaFiles[1], 4);
            dropButtonPos = new int[4];
            dropButtonPos = NativeUImanager.getPartsPosition(menuSsaFiles[1], "button_str1");
            NativeUImanager.gotoFrame(menuSsaFiles[1], 1);
        // Both states start at -1, so the first tick runs no transition and stays in the menu.
        currentState = -1;
        nextState = -1;

            // The displayed frame is set to 1 before buildMenu picks the real frame. Whenever that
            // frame is not 1, the first tick sees a difference and pushes it to the native layer.
            displayedFrame = 1;
            pendingFrame = 1;
            NativeUImanager.gotoFrame(menuSsaFiles[0], 1);

        // One dialog serves every prompt in this class. draw, updateStateMachine and handleInput
        // all assume it exists.
        dialog = new IslandPetDialog();
        dialog.load();

        buildMenu();

        // A copy is kept apart from the array returned by getClearColor, and it is taken before
        // setClearColor runs.
        savedBgColor = IslandManager.getInstance().getClearColor().clone();
        // The pet house backdrop colour is applied as RGBA 41, 28, 24, 255. The earlier colour
        // stays available through getSavedBgColor.
        IslandManager.getInstance().setClearColor(41, 28, 24, 255);
    }

    /**
     * Update - runs animation for effect screen.
     */
    public final void update() {
        // Only feeding has a per-frame effect animation. Every other state is advanced in
        // updateStateMachine.
        switch (currentState) {
            case 1:
                // Feeding
                feedScreen.renderEffect();
                break;
            default:
                break;
        }
    }

    /**
     * Draw the screen.
     */
    public final void draw() {
            GlGraphics.setDrawColor(0xFFFFFFFF);
        // The menu layer is drawn only in state -1 and while the house manager is outside states
        // 50 to 53, the same range in which handleInput ignores touches.
        GlGraphics.setFontSize(fontSizes[0]);

        // Draw SSA background + menu items
        if (currentState == -1 && (playerState.getState() < 50 || playerState.getState() > 53)) {
            // Version 2 has no menu background.
            if (NativeConnection.getDataVersion() != 2) {
                // Show SSA background
                NativeUImanager.drawSsaOne(menuSsaFiles[0]);
            }

            // Frame 1 means no buttons, so labels are skipped even if menuLabels still holds an
            // older list.
            if (displayedFrame != 1) {
                // Draw menu button labels
                for (int i = 0; i < menuLabels.length; i++) {
                        GlGraphics.setDrawColor(0xFFFFFFFF);
                    // Reference check on the interned "???" literal that buildMenu uses for a
                    // disabled forgetting entry. It is drawn grey, the same colour as unselected
                    // pet rows.
                    if (menuLabels[i] == "???") {
                            GlGraphics.setDrawColor(0xFF9C9494);
                    }
                    GlGraphics.drawText(menuLabels[i], buttonPositions[i][0], buttonPositions[i][1]);
                }
            }
        }

        // Back label
        GlGraphics.drawText(backLabel, menuTitlePos[0], menuTitlePos[1]);

        // Sub-menu / pet list
        if (subMenuOpen) {
                // The sub layout stays on frame 1 for the pet list, since every path that moves it
                // to frame 2, 3 or 4 sets it back to 1.
                NativeUImanager.drawSsaOne(menuSsaFiles[1]);
            GlGraphics.setFontSize(fontSizes[1]);
            // The header is empty unless the state is put-in selection (7) or exchange selection
            // (5), the only states that set subMenuOpen.
            String petTitle = "";
            if (currentState == 7) {
                petTitle = ISFramework.getString("pet_house_select_pet_put_in");
            } else if (currentState == 5) {
                petTitle = ISFramework.getString("pet_house_select_pet_exchange");
            }
            GlGraphics.drawTextCentered(petTitle, petTitlePos[0], petTitlePos[1]);
            GlGraphics.setFontSize(fontSizes[2]);

            // Draw pet list
            Vector<Pet> petArray = playerState.collectPets();
            // Rows come from collectPets in order and stop at six, the number of lv_str and
            // pet_str slots. Row i matches the pet_hit i touch area and the
            // collectPets().get(selectedIndex) reads in the entry code, so the list order must not
            // change between selection and use.
            if (petArray != null) {
                for (int i = 0; i < petArray.size() && i < 6; i++) {
                    Pet pet = petArray.get(i);
                    // The selected row is white and the others grey. With selectedIndex at -1,
                    // every row is grey.
                    if (selectedIndex == i) {
                            GlGraphics.setDrawColor(0xFFFFFFFF);
                    } else {
                            GlGraphics.setDrawColor(0xFF9C9494);
                    }
                        // Level and name are drawn at the top-left of their rectangles, using the
                        // pet-text font size set above.
                        GlGraphics.drawText(String.format("Lv %d", new Object[]{pet.getLevel()}), levelPositions[i][0], levelPositions[i][1]);
                        GlGraphics.drawText(String.format("%s", new Object[]{pet.getName()}), petNamePositions[i][0], petNamePositions[i][1]);
                }
            }
        }

        // DROP button
        if (shouldShowDrop()) {
                // The sub layout is left on frame 4 while feeding shows the drop button. Leaving
                // state 1 puts it back on frame 1.
                NativeUImanager.gotoFrame(menuSsaFiles[1], 4);
                NativeUImanager.drawSsaOne(menuSsaFiles[1]);
                GlGraphics.drawText(ISFramework.getString("pet_house_drop"), dropButtonPos[0], dropButtonPos[1]);
        }

            // Colour is reset to white before the sub-screens draw, and the dialog is drawn last
            // so it lies over everything.
            GlGraphics.setDrawColor(0xFFFFFFFF);

        // Draw sub-screens
        switch (currentState) {
            // Each sub-screen draws only in its own state, and only states that created their
            // screen on entry reach these calls.
            case 0:
                homeScreen.render();
                break;
            case 1:
                feedScreen.render();
                break;
            case 2:
                trainingScreen.draw();
                break;
            case 3:
                forgotScreen.draw();
                break;
            case 35:
                hutStorage.draw();
                break;
            case 30:
            case 31:
            case 32:
                // Deposit states draw the fee panel from frame 2 and, when a ticket exists, the
                // ticket panel from frame 3. Frame 1 is restored afterwards, because the pet list
                // and input code expect the sub layout on frame 1.
                NativeUImanager.gotoFrame(menuSsaFiles[1], 2);
                NativeUImanager.drawSsaOne(menuSsaFiles[1]);
                hutStorage.drawMoneyInfo();
                if (hutStorage.hasTicket()) {
                    NativeUImanager.gotoFrame(menuSsaFiles[1], 3);
                    NativeUImanager.drawSsaOne(menuSsaFiles[1]);
                    hutStorage.drawTicketInfo();
                }
                hutStorage.drawDialog();
                NativeUImanager.gotoFrame(menuSsaFiles[1], 1);
                break;
            case 38:
                namingMenu.drawOverlay();
                break;
        }

        // Draw dialog
        dialog.draw();
    }

    /**
     * UpdateStateMachine — main state machine.
     */
    public final void updateStateMachine() {
        // Check reset flag
        if (resetRequested) {
            // The reset branch only aims at the menu. The transition and its buildMenu run on a
            // later tick, after the current state's own step.
            nextState = -1;
            NativeUImanager.gotoFrame(menuSsaFiles[0], menuFrame);
            // Clearing the flag here means one request causes one reset, no matter how many times
            // it was set.
            resetRequested = false;
        } else {
            // Update dialog
            dialog.update();

            // Camera zoom logic based on the current state
            if (!playerState.isTransitioning()) {
                // Unless the house manager is transitioning, the camera follows the state every
                // tick. The status screen blends to the pet centre and zooms in. Feeding leaves
                // the camera alone. Every other state blends back to the pet position and zooms
                // the other way.
                if (currentState == 0) {
                    // Status screen
                    bgmPlayer.blendTo(PetHouseManager.getInstance().getPetCenter(), 2);
                    bgmPlayer.adjustZoom(-1.0f);
                } else if (currentState != 1) {
                    // Not feeding either
                    bgmPlayer.setCameraMode(10, -1);
                    bgmPlayer.blendTo(PetHouseManager.getInstance().getPetPosition(), 11);
                    bgmPlayer.adjustZoom(1.0f);
                }
            }

            // States 5 and 7 set this again below. This keeps the list closed as soon as any other
            // state is running.
            subMenuOpen = false;

            // === STATE SWITCH ===
            switch (currentState) {
                case 0:
                    // Status screen
                    homeScreen.pause();
                    // Camera mode 11 is set again every tick while the status screen is shown.
                    bgmPlayer.setCameraMode(11, -1);
                    break;

                case 1:
                    // Feeding
                    feedScreen.update();
                    break;

                case 2:
                    // Training
                    trainingScreen.update();
                    break;

                case 3:
                    // Skill forgetting
                    forgotScreen.update();
                    break;

                // Put-out runs through states 4, 21, 22 and 23. Yes goes on to 21, whose entry
                // sets house state 50. No returns to the menu.
                case 4:
                    // Put-out confirmation response
                    chooseNext(21, -1); // yes: put the pet out, no: back to the menu
                    break;

                case 5:
                    // Exchange: pet selection
                    if (dialog.isOpen() && dialog.isAnswered()) {
                        // An answered dialog during selection returns to the menu. Otherwise the
                        // list stays open for another tick.
                        nextState = -1;
                        break;
                    }
                    subMenuOpen = true;
                    break;

                case 7:
                    // Put-in: pet selection
                    if (dialog.isOpen() && dialog.isAnswered()) {
                        nextState = -1;
                        break;
                    }
                    subMenuOpen = true;
                    break;

                // Exchange runs through states 5, 6, 24, 25 and 29. Answering no in 6 returns to 5
                // with selectedIndex kept, because state 6 has no exit code.
                case 6:
                    // Exchange confirmation: yes goes on, no returns to the selection
                    chooseNext(24, 5);
                    break;

                // Put-in runs through states 7, 8, 27, 28 and 29. Unlike exchange and put-out, it
                // never sets house state 50 or waits for 52 before requesting the shift.
                case 8:
                    // Put-in confirmation: yes goes on, no returns to the selection
                    chooseNext(27, 7);
                    break;

                // These states are entered from handleInput with an OK dialog already open. They
                // leave as soon as that dialog is closed.
                case 9:
                case 10:
                case 11:
                    // Refusal messages - return to -1 when dismissed
                    if (!dialog.isOpen()) {
                        nextState = -1;
                    }
                    break;

                case 20:
                    // Exit confirmation
                    if (dialog.isAnswered()) {
                        // Yes sets both currentState and nextState to -1, so no transition runs
                        // and buildMenu is not called. House state 100 is left for the house
                        // manager to act on.
                        if (dialog.getAnswer() == 0) {
                            // Yes - leave the pet house
                            currentState = -1;
                            nextState = -1;
                            playerState.setState(100);
                        } else {
                            nextState = -1;
                        }
                    }
                    break;

                // Entering 21 set house state 50. This waits until the house manager reports 52
                // before the shift is requested.
                case 21:
                    // Put out: wait for house state 52
                    if (playerState.getState() == 52) {
                        nextState = 22;
                    }
                    break;

                case 24:
                    // Exchange: wait for house state 52
                    if (playerState.getState() == 52) {
                        nextState = 25;
                    }
                    break;

                // State 22 lasts one tick. Its entry already sent the shift request, so this only
                // moves on to polling.
                case 22:
                    // Put out: shift requested
                    nextState = 23;
                    break;

                case 25:
                case 28:
                    // Exchange / put in: shift requested
                    nextState = 29;
                    break;

                case 27:
                    // Put in: confirmed
                    nextState = 28;
                    break;

                case 23:
                    // Put out: wait for the result
                    int petEvent = playerState.checkConnection();
                    if (petEvent != -1) {
                        if (petEvent == 1) {
                            // Error
                            dialog.close();
                            showOk(ISFramework.getStringArray("island_miss_com"));
                            nextState = -1;
                        } else {
                            // Pause pet and leave
                            playerState.pausePet();
                            // On success, the pet is paused and then removed from the house.
                            // Returning to -1 then rebuilds the menu for an empty house.
                            playerState.leavePet();
                            nextState = -1;
                        }
                    }
                    break;

                // The same polling as put-out, shared by exchange and put-in.
                case 29:
                    // Exchange / put in: wait for the result
                    int feedEvent = playerState.checkConnection();
                    if (feedEvent != -1) {
                        if (feedEvent == 1) {
                            dialog.close();
                            showOk(ISFramework.getStringArray("island_miss_com"));
                            nextState = -1;
                        } else {
                            // Success installs the pet at selectedIndex in collectPets, the index
                            // picked in state 5 or 7. It survives because the exit code of those
                            // states keeps it when moving to 6 or 8. Entering -1 afterwards clears
                            // it.
                            playerState.setCurrentPet(
                                PetHouseManager.getInstance().collectPets().get(selectedIndex)
                            );
                            nextState = -1;
                        }
                    }
                    break;

                // updateDialog runs the storage screen's own confirmation until it is answered.
                // Its result 0 means yes.
                case 30:
                    // Storage deposit: confirmation
                    hutStorage.updateDialog();
                    if (hutStorage.isDialogAnswered()) {
                        if (hutStorage.getDialogResult() == 0) {
                            // Yes
                            if (!hutStorage.canAfford()) {
                                // Yes with no money goes to the refusal dialog in 31. The ticket
                                // route bypasses this test through the ticket button and state 32.
                                nextState = 31;
                            } else {
                                nextState = 33;
                            }
                        } else {
                            // No
                            nextState = -1;
                        }
                    }
                    break;

                case 31:
                    // Storage deposit: wait until the storage dialog closes
                    hutStorage.updateDialog();
                    if (!hutStorage.isDialogOpen()) {
                        nextState = -1;
                    }
                    break;

                case 32:
                    // Storage deposit: ticket confirmation response
                    if (dialog.isAnswered()) {
                        // Yes loads the fee and goes on to deposit. No returns to 30, whose entry
                        // shows the storage confirmation again.
                        if (dialog.getAnswer() == 0) {
                            hutStorage.loadFee();
                            nextState = 33;
                        } else {
                            nextState = 30;
                        }
                    }
                    break;

                case 33:
                    // Storage deposit: wait for house state 52
                    if (playerState.getState() == 52) {
                        nextState = 34;
                    }
                    break;

                case 34:
                    // Storage deposit: wait for the result
                    int submitResult = hutStorage.pollDepositResult();
                    // pollDepositResult returns 0 for success and a positive value for failure,
                    // which goes to 31. A negative value keeps the state waiting.
                    if (submitResult == 0) {
                        // success — leave pet
                        int petId = PetHouseManager.getInstance().getCurrentPet().getId();
                        playerState.leavePet();
                        PetManager.getInstance().removePet(petId);
                        // After the deposit, the item info is shown and the return to -1 rebuilds
                        // the menu for an empty house.
                        IslandManager2.getInstance().showItemInfo();
                        nextState = -1;
                    } else if (submitResult > 0) {
                        nextState = 31;
                    }
                    break;

                case 35:
                    // Storage browse
                    hutStorage.update();
                    // Storage state 1 with its dialog open means the player picked a pet to take
                    // out. State 3 keeps browsing. Any other storage state returns to the menu.
                    if (hutStorage.getState() == 1) {
                        // Pick pet to remove
                        if (hutStorage.isDialogOpen()) {
                            // The storage screen's own dialog is reset and its question moves into
                            // this class's dialog. That lets state 36 read the answer through
                            // getAnswer.
                            hutStorage.resetDialog();
                            dialog.openYesNo(new String[]{
                                hutStorage.getSelectedPetName(),
                                ISFramework.getString("island_is_pet_pick_up")
                            }, ISFramework.getString("yes"), ISFramework.getString("no"));
                            nextState = 36;
                        }
                    } else if (hutStorage.getState() != 3) {
                        // Back to the menu
                        nextState = -1;
                    }
                    break;

                case 36:
                    // Storage pick-up confirmation
                    if (dialog.isAnswered()) {
                        if (dialog.getAnswer() == 0) {
                            // Yes sends the pick-up request with the owner's target id and the
                            // chosen storage pet id. State 37 then polls the native communication
                            // state.
                            NativeConnection.PickUpStragePetToHut(
                                    PetHouseManager.getInstance().getOwner().getTargetId(),
                                    hutStorage.getSelectedPetId()
                            );
                            nextState = 37;
                        } else {
                            // No returns to 35. Its entry unloads and rebuilds the storage screen,
                            // so browsing restarts from a fresh list.
                            nextState = 35;
                        }
                    }
                    break;

                case 37:
                    // Storage pick-up: wait for the server, with timeout
                    if (commTimeout <= 0) {
                        // The countdown starts on the first tick of the wait, or after an earlier
                        // wait has ended at zero or below.
                        commTimeout = 30000;
                    }

                    // removeResult is 1 for failure or timeout, 0 for success and -1 for still
                    // waiting. The block after the three branches acts on it.
                    int removeResult;
                    // Communication state 1 means still pending, 2 means failed, and any other
                    // value is treated as success.
                    if (NativeConnection.getPetHouseComState() == 1) {
                        // The timer drops by the frame delta on each pending tick. Example: with a
                        // delta of 16 per tick, 30000 lasts about 1875 ticks.
                        commTimeout -= FrameClock.getFrameDelta();
                        if (commTimeout <= 0) {
                            // Timeout
                            dialog.close();
                            dialog.openOk(ISFramework.getStringArray("island_miss_com"), ISFramework.getString("isnalnd_ok"));
                            NativeConnection.resetPetHouseComState();
                            Log.e("TEST", "\u901a\u4fe1\u304c\u30bf\u30a4\u30e0\u30a2\u30a6\u30c8\u3057\u307e\u3057\u305f\u3002@WaitStorageIn");
                            // The timeout branch does not reset commTimeout. It is already at zero
                            // or below, so the next pick-up starts a fresh 30000 countdown.
                            removeResult = 1;
                            nextState = -1;
                        } else {
                            removeResult = -1; // still waiting
                        }
                    } else if (NativeConnection.getPetHouseComState() == 2) {
                        // Failed
                        dialog.close();
                        dialog.openOk(ISFramework.getStringArray("island_miss_com"), ISFramework.getString("isnalnd_ok"));
                        NativeConnection.resetPetHouseComState();
                        Log.e("TEST", "\u901a\u4fe1\u304c\u5931\u6557\u3057\u307e\u3057\u305f@WaitStorageIn");
                        removeResult = 1;
                        nextState = -1;
                        commTimeout = 0;
                    } else {
                        // Success - place the picked-up pet in the house
                        Pet wildPet = PetManager.getInstance().loadWildPet();
                        // A null result from loadWildPet keeps removeResult at -1, so the state
                        // polls again next tick.
                        if (wildPet != null) {
                            PetHouseManager.getInstance().setCurrentPet(wildPet);
                            commTimeout = 0;
                            removeResult = 0; // success
                        } else {
                            Log.e("TEST", "Pet Is Null");
                            removeResult = -1;
                        }
                    }

                    // The result 1 closes and reopens the failure message with the generic OK
                    // label and returns to the menu. The result 0 returns to the menu, where
                    // buildMenu sees the newly placed pet. The result -1 leaves the state running.
                    if (removeResult != 0) {
                        if (removeResult == 1) {
                            dialog.close();
                            showOk(ISFramework.getStringArray("island_miss_com"));
                            nextState = -1;
                        }
                    } else {
                        nextState = -1;
                    }
                    break;

                // The naming dialog runs until update returns false, and then the menu returns.
                case 38:
                    // Naming
                    if (!namingMenu.update()) {
                        nextState = -1;
                    }
                    break;
            }

            // === STATE TRANSITION LOGIC ===
            if (nextState != currentState) {
                // Exit current state
                switch (currentState) {
                    // Exit code for the state being left runs before the entry code for the new
                    // one.
                    case 0:
                        // Status screen - cancel blend
                        bgmPlayer.cancelBlend();
                        break;

                    case 1:
                        // Feeding
                        playerState.setEnabled(false);
                        // Undoes the frame 4 that draw set for the drop button.
                        NativeUImanager.gotoFrame(menuSsaFiles[1], 1);
                        break;

                    case 5:
                    case 7:
                        // Exchange / put-in selection
                        if (nextState != 8 && nextState != 6) {
                            // The selection is kept only when moving on to a confirmation (6 or
                            // 8). Those confirmations and the later shift read the pet at this
                            // index.
                            selectedIndex = -1;
                        }
                        break;
                }

                // Enter new state
                switch (nextState) {
                    // Returning to the menu re-reads the occupant and rebuilds the buttons,
                    // because put-out, exchange, put-in, deposit and pick-up can all change it.
                    case -1:
                        // Return to menu state
                        selectedPet = playerState.getCurrentPet();
                        buildMenu();
                        selectedIndex = -1;
                        break;

                    case 0:
                        // Status screen
                        pendingFrame = 1;
                        // Each visit builds a new status screen, unloading any earlier one first.
                        if (homeScreen != null) {
                            homeScreen.unload();
                            homeScreen = null;
                        }
                        homeScreen = new IslandPetScreen();
                        homeScreen.loadLayout();
                        homeScreen.refreshPet();

                        bgmPlayer.setCameraMode(11, -1);
                        bgmPlayer.cancelBlend();
                        // The blend is cancelled before the new one so that the status view starts
                        // from the current camera position.
                        bgmPlayer.blendTo(PetHouseManager.getInstance().getPetCenter(), 10);
                        break;

                    case 1:
                        // Feeding - create FeedScreen
                        pendingFrame = 1;
                        // A new feed screen is made on every visit. Any earlier one is disposed
                        // first.
                        if (feedScreen != null) {
                            feedScreen.dispose();
                            feedScreen = null;
                        }
                        feedScreen = new PetFoodScreen();
                        feedScreen.init();
                        break;

                    case 2:
                        // Training - create TrainingScreen
                        pendingFrame = 1;
                        if (trainingScreen != null) {
                            // Training resources are released through a static call before a new
                            // screen is made in mode 1.
                            PetTrainingScreen.deleteTrainingFile();
                            trainingScreen = null;
                        }
                        trainingScreen = new PetTrainingScreen();
                        trainingScreen.setMode(1);
                        trainingScreen.load();
                        break;

                    case 3:
                        // Skill forgetting - only when enabled
                        if (GameConfig.petForgetEnabled == 1) {
                            // State 3 is offered only when forgetting is enabled, since otherwise
                            // the label is "???" and handleInput skips it. The test here repeats
                            // that rule.
                            pendingFrame = 1;
                            if (forgotScreen != null) {
                                PetSkillLearnScreen.releaseResources();
                                forgotScreen = null;
                            }
                            forgotScreen = new PetSkillLearnScreen();
                            forgotScreen.open(1);
                        }
                        break;

                    // The first two message lines name the current occupant and the chosen pet,
                    // with "???" standing in for a null pet.
                    case 6:
                        // Exchange confirmation
                        Pet exchangePet = playerState.collectPets().get(selectedIndex);
                        String oldName = selectedPet != null ? selectedPet.getName() : "???";
                        String newName = exchangePet != null ? exchangePet.getName() : "???";
                        showYesNo(new String[]{
                            String.format(ISFramework.getString("pet_house_doyou_exchange"), oldName),
                            String.format(ISFramework.getString("pet_house_doyou_exchange2"), newName),
                            ISFramework.getString("pet_house_doyou_exchange3")
                        });
                        break;

                    case 8:
                        // Put-in confirmation
                        Pet putInPet = playerState.collectPets().get(selectedIndex);
                        // The chosen pet is read from collectPets at selectedIndex, the same list
                        // the rows were drawn from.
                        String putInName = putInPet != null ? putInPet.getName() : "???";
                        showYesNo(new String[]{
                            String.format(ISFramework.getString("pet_house_pet_name"), putInName),
                            ISFramework.getString("pet_house_doyou_put_in")
                        });
                        break;

                    case 20:
                        // Exit confirmation
                        showYesNo(ISFramework.getStringArray("pet_house_exit"));
                        break;

                    // House state 50 is set on entry, and state 21 then waits for the house
                    // manager to report 52.
                    case 21:
                        // Put out
                        playerState.setState(50);
                        break;

                    case 33:
                        // Storage deposit
                        playerState.setState(50);
                        break;

                    // Put-out passes 0 where exchange and put-in pass the incoming pet's id.
                    case 22:
                        // Put out: request the shift
                        playerState.shiftPetHouse(0);
                        break;

                    case 24:
                        // Exchange
                        playerState.setState(50);
                        break;

                    case 25:
                        // Exchange: request the shift with the selected pet
                        Pet feedPet = PetHouseManager.getInstance().collectPets().get(selectedIndex);
                        // The selected pet's id is sent with the shift, and state 29 installs that
                        // same pet on success.
                        playerState.shiftPetHouse(feedPet.getId());
                        break;

                    case 28:
                        // Put in: request the shift with the selected pet
                        Pet putInFeedPet = PetHouseManager.getInstance().collectPets().get(selectedIndex);
                        playerState.shiftPetHouse(putInFeedPet.getId());
                        break;

                    case 30:
                        // Storage deposit: show the confirmation
                        hutStorage.showConfirmDialog(PetHouseManager.getInstance().getCurrentPet().getName());
                        break;

                    // The deposit request carries the current occupant's id, and state 34 polls
                    // its result.
                    case 34:
                        hutStorage.depositPet(
                            PetHouseManager.getInstance().getCurrentPet().getId());
                        break;

                    case 35:
                        // Storage browse - create storage screen.
                        if (hutStorage != null) {
                            // The earlier storage screen is released through a static unload
                            // before a new one is made and opened on the pick-up list.
                            PetStorageScreen.unload();
                            hutStorage = null;
                        }
                        hutStorage = new PetStorageScreen();
                        hutStorage.initialize();
                        hutStorage.resetCounts(0, 1);
                        hutStorage.openPickupList();
                        break;

                    case 38:
                        // A new naming dialog is made on every visit and started with the current
                        // occupant.
                        namingMenu = new PetNameDialog();
                        namingMenu.start(selectedPet);
                        break;
                }

                // currentState changes only here or by a direct set, so the exit and entry code
                // always pair with it.
                currentState = nextState;
            }

            // Apply pending frame
            if (pendingFrame != displayedFrame) {
                // Runs after the transition, so a sub-screen entry that set frame 1 hides the menu
                // buttons in the same tick.
                displayedFrame = pendingFrame;
                NativeUImanager.gotoFrame(menuSsaFiles[0], displayedFrame);
            }

            // Check cancel key
            if (KeyState.isTriggered()) {
                // The key is cleared before acting, so one press counts once. In the menu it asks
                // to exit.
                KeyState.clearTriggered();
                if (currentState == -1) {
                    // In menu - go to exit confirm
                    nextState = 20;
                } else {
                    // Cancel to menu from various states
                    switch (currentState) {
                        // Only these states can be cancelled by key. Confirmations, waits and
                        // storage deposit ignore it.
                        case 0:  // status screen
                        case 1:  // feeding
                        case 2:  // training
                        case 5:  // exchange selection
                        case 7:  // put-in selection
                        case 35: // storage browse
                            nextState = -1;
                            break;
                    }
                }
            }
        }
    }

    /**
     * HandleInput - handle touch input.
     */
    public final void handleInput() {
        // Skip if transitioning
        if (playerState.isTransitioning() ||
                (playerState.getState() >= 50 && playerState.getState() <= 53)) {
            // Touch is ignored during a camera transition and while the house manager is in states
            // 50 to 53. This makes the put-out, exchange and deposit waits proof against input.
            return;
        }

        // If dialog is open, handle dialog input
        if (dialog.isOpen()) {
            // An open dialog takes all input. Menu buttons, sub-screens and the back button get
            // nothing until it closes.
            dialog.handleInput();
            return;
        }

        // Set when a deposit-state touch has been used, so the main menu and back button are not
        // checked for it.
        boolean handled = false;

        switch (currentState) {
            case 0:
                // Status screen
                homeScreen.handleTouch();
                break;

            case 1:
                // Feeding
                feedScreen.handleTouch();
                break;

            case 2:
                // Training
                trainingScreen.handleInput();
                break;

            case 3:
                // Skill forgetting
                forgotScreen.handleInput();
                break;

            case 35:
                // Storage browse
                hutStorage.handleInput();
                break;

            case 30:
                // Storage deposit: ticket button
                if (hutStorage.hasTicket()) {
                    // Frame 3 holds the ticket button, so the sub layout is moved there only to
                    // hit-test it and returned to frame 1 afterwards.
                    NativeUImanager.gotoFrame(menuSsaFiles[1], 3);
                    int evtCount = NativeUImanager.updateTouchParts(menuSsaFiles[1]);
                    for (int i = 0; i < evtCount; i += 2) {
                        String name = NativeUImanager.partNames[i];
                        // A ticket press opens the ticket confirmation, goes to 32 and resets the
                        // storage screen's own dialog so that only this one is answered.
                        if (NativeUImanager.partNames[i + 1].equals("DOWN") && name.equals("button_hit1")) {
                            ISFramework.consumeTouchEvent(i);
                            dialog.openYesNo(new String[]{
                                selectedPet.getName(),
                                ISFramework.getString("island_is_pet_deposit"),
                                ISFramework.getString("ticket_one_use")
                            }, ISFramework.getString("yes"), ISFramework.getString("no"));
                            nextState = 32;
                            handled = true;
                            NativeUImanager.gotoFrame(menuSsaFiles[1], 1);
                            hutStorage.resetDialog();
                            break;
                        }
                    }
                    // With no ticket press, the frame goes back to 1 as draw expects.
                    if (!handled) {
                        NativeUImanager.gotoFrame(menuSsaFiles[1], 1);
                    }
                }
                if (!handled) {
                    // Without a ticket press, a touch closes the storage screen's open dialog and
                    // counts as handled.
                    if (hutStorage.isDialogOpen()) {
                        hutStorage.closeDialogIfOpen();
                        handled = true;
                    }
                }
                break;

            case 31:
            case 34:
                // Storage deposit
                if (hutStorage.isDialogOpen()) {
                    // During refusal and the deposit wait, a touch only closes the storage
                    // screen's dialog. Returning keeps the back button from acting on that touch.
                    hutStorage.closeDialogIfOpen();
                    return;
                }
                break;

            case 38:
                // Naming - update naming screen first
                namingMenu.resume();
                // Menu and back-button processing continue only while the naming dialog is idle or
                // entering text.
                if (!namingMenu.isIdleOrEntering()) {
                    return;
                }
                // Go on with the menu processing
                break;

            default:
                break;
        }

        // Main-menu hit-testing on the main layout, reached by every state unless a deposit-state
        // touch was handled.
        if (!handled) {
            // Default: process main menu buttons and back
            int evtCount = NativeUImanager.updateTouchParts(menuSsaFiles[0]);
            // Entries come as name/event pairs, and only DOWN events act.
            for (int i = 0; i < evtCount; i += 2) {
                String name = NativeUImanager.partNames[i];
                String type = NativeUImanager.partNames[i + 1];

                if (type.equals("DOWN")) {
                    // Check main menu buttons
                    if (currentState == -1 && nextState == -1 && displayedFrame != 1) {
                        // Buttons respond only in the settled menu: state -1, no pending
                        // transition and a frame other than 1. Index b maps to button_hit b and
                        // menuLabels[b].
                        for (int b = 0; b < menuLabels.length; b++) {
                            if (name.equals("button_hit" + b)) {
                                String menuItem = menuLabels[b];
                                // The interned "???" entry and data version 2 are both ignored.
                                // The consumed touch then dispatches by comparing the label
                                // reference with the static label fields.
                                if (menuItem != "???" && NativeConnection.getDataVersion() != 2) {
                                    ISFramework.consumeTouchEvent(i);

                                    // Each matched label sets nextState and returns at once, so
                                    // one touch starts at most one transition.
                                    if (menuItem == statusLabel) {
                                        nextState = 0;
                                        return;
                                    }
                                    if (menuItem == foodLabel) {
                                        nextState = 1;
                                        return;
                                    }
                                    if (menuItem == trainingLabel) {
                                        nextState = 2;
                                        return;
                                    }
                                    if (menuItem == forgotLabel) {
                                        nextState = 3;
                                        return;
                                    }
                                    if (menuItem == backLabel) {
                                        nextState = 20; // EXIT
                                        return;
                                    }
                                    if (menuItem == putInLabel) {
                                        // Check if pets exist
                                        if (playerState.collectPets().isEmpty()) {
                                            // With no pets to put in, an OK message opens and
                                            // state 10 waits for it to close.
                                            showOk(ISFramework.getStringArray("pet_house_cant_put_in"));
                                            nextState = 10;
                                        } else {
                                            nextState = 7; // put-in selection
                                        }
                                        return;
                                    }
                                    if (menuItem == putOutLabel) {
                                        // Put-out is refused when the owned pet list has no room.
                                        // Otherwise the yes/no prompt opens and state 4 reads the
                                        // answer.
                                        if (!petList.hasRoom()) {
                                            showOk(ISFramework.getStringArray("pet_house_cant_put_out"));
                                            nextState = 9;
                                        } else {
                                            String pName = selectedPet != null ? selectedPet.getName() : "???";
                                            showYesNo(new String[]{
                                                String.format(ISFramework.getString("pet_house_pet_name"), pName),
                                                ISFramework.getString("pet_house_doyou_put_out")
                                            });
                                            nextState = 4;
                                        }
                                        return;
                                    }
                                    if (menuItem == exchangeLabel) {
                                        if (playerState.collectPets().isEmpty()) {
                                            showOk(ISFramework.getStringArray("pet_house_cant_exchange"));
                                            nextState = 11;
                                        } else {
                                            nextState = 5; // exchange selection
                                        }
                                        return;
                                    }
                                    // A new storage screen decides the path. If a deposit is
                                    // possible and either a ticket or enough money is present,
                                    // state 30 asks for confirmation. Every other case goes to 31,
                                    // which waits for the storage screen's dialog to close.
                                    if (menuItem == putStorageLabel) {
                                        // Open the storage screen and decide whether a deposit is possible
                                        if (hutStorage != null) {
                                            PetStorageScreen.unload();
                                            hutStorage = null;
                                        }
                                        hutStorage = new PetStorageScreen();
                                        hutStorage.initialize();
                                        if (hutStorage.canDeposit()) {
                                            if (!hutStorage.hasTicket() && !hutStorage.canAfford()) {
                                                nextState = 31; // cannot afford
                                            } else {
                                                nextState = 30; // confirmation
                                            }
                                        } else {
                                            nextState = 31;
                                        }
                                        return;
                                    }
                                    if (menuItem == outStorageLabel) {
                                        nextState = 35; // storage browse
                                        return;
                                    }
                                    if (menuItem == namingLabel) {
                                        nextState = 38; // naming
                                        return;
                                    }
                                }
                            }
                        }
                    }

                    // Back button (menu_hit)
                    if (name.equals("menu_hit")) {
                        // The back touch is always consumed and ends input for the tick. It does
                        // nothing while feeding has enabled the house manager after a drop press.
                        ISFramework.consumeTouchEvent(i);
                        if (!playerState.isEnabled()) {
                            if (currentState == -1) {
                                nextState = 20; // EXIT
                            } else if (currentState != -1) {
                                nextState = -1; // back to menu
                            }
                        }
                        return;
                    }
                }
            }

            // Check DROP button (while feeding)
            if (shouldShowDrop()) {
                // The drop button and the pet list are checked only after no menu or back touch
                // returned, and never both in one call.
                handleDropPress();
            } else if (subMenuOpen && (currentState == 7 || currentState == 5)) {
                // Pet list selection
                int subCount = NativeUImanager.updateTouchParts(menuSsaFiles[1]);
                // Pet rows on the sub layout. Only DOWN on pet_hit 0 to 5 counts.
                for (int i = 0; i < subCount; i += 2) {
                    String name = NativeUImanager.partNames[i];
                    String type = NativeUImanager.partNames[i + 1];
                    if (type.equals("DOWN")) {
                        for (int p = 0; p < 6; p++) {
                            if (name.equals("pet_hit" + p)) {
                                // Tapping the highlighted row again confirms: put-in selection
                                // goes to 8 and exchange selection goes to 6.
                                if (selectedIndex == p) {
                                    // Second tap on the same pet - confirm
                                    ISFramework.consumeTouchEvent(i);
                                    if (currentState == 7) {
                                        nextState = 8; // put-in confirmation
                                    } else if (currentState == 5) {
                                        nextState = 6; // exchange confirmation
                                    }
                                } else if (p < petList.countOwnedPets()) {
                                    // New selection
                                    ISFramework.consumeTouchEvent(i);
                                    // A new row is accepted only below countOwnedPets. The
                                    // highlight and confirmation can then refer only to a pet
                                    // within that count.
                                    selectedIndex = p;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Release all resources.
     */
    public final void release() {
            // Both SSA files are deleted, then each sub-screen that was created is released. The
            // fields themselves keep their references.
            NativeUImanager.deleteSsaFile(menuSsaFiles[1]);
            NativeUImanager.deleteSsaFile(menuSsaFiles[0]);

        if (homeScreen != null) {
            homeScreen.unload();
        }
        if (feedScreen != null) {
            feedScreen.dispose();
        }
        if (trainingScreen != null) {
            PetTrainingScreen.deleteTrainingFile();
        }
        if (forgotScreen != null) {
            PetSkillLearnScreen.releaseResources();
        }
        if (hutStorage != null) {
            PetStorageScreen.unload();
        }
    }

    /**
     * Get saved background color.
     */
    public final int[] getSavedBgColor() {
        // Returns the colour copied in load before the pet house colour was set, or null if load
        // has not run.
        return savedBgColor;
    }
}
