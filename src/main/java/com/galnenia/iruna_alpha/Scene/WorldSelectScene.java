/*
 * Runs the world selection screen in two phases driven by update(). First it connects to the login
 * server of each of the three worlds in turn and stores each world's server list in serverSlots.
 * Then, for each world whose character count is not yet stored, it logs in to that world's servers
 * one at a time, from the end of the list backwards, and reads the count from the avatar catalog.
 * Each frame in that phase the population totals of the lists become gauge widths and colors, and
 * progressBar shows progress. Once subState reaches 6, draw() shows the world buttons and
 * onTouch() accepts them; a chosen world is confirmed through menu, and its first button moves to
 * ServerSelectScene with that world number, while an empty set of lists leads to the maintenance
 * notice of state 7.
 */
package com.galnenia.iruna_alpha.Scene;

import android.content.SharedPreferences;
import android.view.MotionEvent;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Menu.MessageDialog;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.SceneManager;
import com.galnenia.iruna_alpha.avatar.Character;
import com.galnenia.iruna_alpha.effect.ColorQuad;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.effect.ProgressBarWidget;
import com.galnenia.iruna_alpha.effect.TextureSprite;
import com.galnenia.iruna_alpha.input.TouchState;
import com.galnenia.iruna_alpha.settings.ConnectionState;
import com.galnenia.iruna_alpha.settings.GameSettings;
import com.galnenia.iruna_alpha.skill.ServerInfo;

import java.util.Vector;

public final class WorldSelectScene extends BaseScene2 {

    /**
     * Index 0 is the world selection layout used by touches, gauges and most drawing; index 1 is
     * the layout drawn only in state 7, the maintenance notice.
     */
    private static final String[] sceneFiles = {
            "/ui/world_select2.dat",
            "/ui/version_check.dat"
    };
    /**
     * Index 0 is passed as the base parts file when each layout is loaded; every later entry is
     * added to both layouts as an extra bitmap file.
     */
    private static final String[] partsFiles = {
            "/ui/parts01.dat",
            "/ui/parts_icon01.dat"
    };

    /**
     * RGB endpoints of the gauge blend: grayColor goes on the top corners of every gauge in load()
     * and is the empty end of the bottom-corner mix in update(); redColor is the full end.
     */
    private static final int[] grayColor = {200, 30, 30};
    private static final int[] redColor = {255, 0, 0};

    /**
     * Outer phase: 0 to 2 loop once per world to fetch server lists, 4 runs the character count
     * sub-phase and the gauges, and 7 shows the maintenance notice.
     */
    private int state;
    /**
     * Sum of frame deltas; it limits the wait for a server list in state 1 and, in phase 4, the
     * overall wait of sub-states 0, 2, 4 and 5 to 10000.
     */
    private int timer;
    private ColorQuad[] gauges;
    /**
     * Full width of each gauge part, read once in load(); the quads start at zero width and
     * update() scales them against this.
     */
    private int[] gaugeWidths;

    /**
     * 1-based world whose login server is queried in states 0 to 2; it runs 1, 2, 3, and reaching
     * 4 ends the fetch loop.
     */
    private int serverIndex = 1;
    /**
     * Both are recomputed per world on every phase-4 frame from that world's server count, so
     * these initial values only matter before that.
     */
    private int maxCount = 3000;
    private int sqrtMax = (int) Math.sqrt(maxCount);

    /**
     * Confirmation dialog for a chosen world; while visible it takes all touches, and update()
     * acts on its first button.
     */
    private MessageDialog menu = new MessageDialog();
    private ProgressBarWidget progressBar = new ProgressBarWidget();
    private TextureSprite background = new TextureSprite();

    private Vector<ServerInfo> entries = new Vector<ServerInfo>();
    private Vector<ServerInfo> pendingEntries = new Vector<ServerInfo>();
    /**
     * One holder per world, in world order; state 1 replaces its items with the loaded list, and
     * later code calls items.size() on every slot, so each holder needs a non-null items list.
     */
    private Vector<SceneItemHolder> serverSlots = new Vector<SceneItemHolder>();
    /**
     * Character count per world, read from CHARACTER_NUMBER1 to 3 in preferences; -1 means
     * unknown, which makes phase 4 log in to that world to read it and makes draw() show ---.
     */
    private int[] characterNumbers = new int[3];

    /**
     * Character count sub-phase: 0 and 1 handle world 1, 2 and 3 world 2, 4 and 5 world 3, each as
     * a start step then a wait step, and 6 means done, which enables the world buttons.
     */
    private int subState;
    /**
     * Holds the stored WORLD_NUMBER until a button is pressed, then the chosen world, 1 to 3,
     * which is handed to ServerSelectScene.
     */
    private int worldNumber;
    private boolean isDefaultWorld;
    /**
     * Count of servers already tried in the current world; the next one read is items.size() -
     * index - 1, so servers are tried from the last entry backwards.
     */
    private int index;
    /**
     * Time spent on the current server in sub-states 1, 3 and 5; above 10000 the next server is
     * tried.
     */
    private int subTimer;
    /**
     * Which world's count failed: 1 for world 1, 2 for world 2, 3 for both; draw() shows --- for a
     * failed world.
     */
    private int resultFlag;

    public WorldSelectScene() {
        // Mode 0 is the private preferences mode; the same file is opened again in update() for
        // the login IDs.
        SharedPreferences sharedPreferences = ISFramework.getContext().getSharedPreferences("IRUNA_ALPHA", 0);
        // One holder per world is added here, so serverSlots.get(0) to get(2) are valid from
        // construction on.
        for (int slot = 0; slot < 3; slot++) {
            serverSlots.add(new SceneItemHolder(this));
            characterNumbers[slot] = sharedPreferences.getInt(("CHARACTER_NUMBER" + (slot + 1)), -1);
        }

        worldNumber = sharedPreferences.getInt("WORLD_NUMBER", 0);
        // A stored world number of 0 marks a first choice, which onTouch() answers with a
        // per-world confirmation instead of the change prompt.
        if (worldNumber == 0) {
            isDefaultWorld = true;
        } else {
            isDefaultWorld = false;
        }
        state = 0;
        subState = 0;
        index = 0;
        subTimer = 0;
        resultFlag = 0;
        // Starts the list fetch at world 1; state 0 of update() sets the world index again from
        // serverIndex on every round.
        GameSettings.setWorldIndex(1);
        serverIndex = 1;
        CharacterSelectScene.resetSelectedIndex();
        // A connection left open by an earlier scene is closed, so state 0 begins with a new
        // connect.
        NativeConnection.closeConnectServer();
    }

    @Override
    public final void load() {
        // Both layouts are loaded up front with the same base parts file and scale 2.0, so draw()
        // can switch to the maintenance layout without further loading.
        NativeUImanager.loadSsaFile(AppConstants.externalDataDir, sceneFiles[0], partsFiles[0], 2.0f);
        NativeUImanager.loadSsaFile(AppConstants.externalDataDir, sceneFiles[1], partsFiles[0], 2.0f);
        for (int partIndex = 1; partIndex < partsFiles.length; partIndex++) {
            NativeUImanager.AddBmpFile(AppConstants.externalDataDir, sceneFiles[0], partsFiles[partIndex]);
            NativeUImanager.AddBmpFile(AppConstants.externalDataDir, sceneFiles[1], partsFiles[partIndex]);
        }

        NativeUImanager.gotoFrame(sceneFiles[0], 1);

        background.loadFromZipOrResource("ui.zip", "ui/title.JPG", 0x7f02007b);
        // Height becomes 512/480 of the view height and width keeps the image's aspect ratio; with
        // a 480-high view a 1024x512 image stays 1024x512.
        background.setSize((((background.getWidth() * 512) * GlGraphics.getViewHeight()) / background.getHeight()) / 480, (GlGraphics.getViewHeight() * 512) / 480);
        // Centers the image as if only 800 of every 1024 width units and 480 of every 512 height
        // units were visible; a 1024x512 image in an 800x480 view gets position (0, 0).
        background.setPosition((GlGraphics.getViewWidth() - ((background.getWidth() * 800) / 1024)) / 2, (GlGraphics.getViewHeight() - ((background.getHeight() * 480) / 512)) / 2);

        state = 0;
        subState = 0;
        gauges = new ColorQuad[3];
        gaugeWidths = new int[3];
        for (int gaugeIndex = 0; gaugeIndex < 3; gaugeIndex++) {
            // Each gauge quad takes the left, top and height of its layout part and starts at zero
            // width; update() later widens it to a share of gaugeWidths.
            int[] partsPosition = NativeUImanager.getPartsPosition(sceneFiles[0], ("ber" + gaugeIndex));
            gauges[gaugeIndex] = new ColorQuad(partsPosition[0], partsPosition[1], 0, partsPosition[3] - partsPosition[1]);
            gaugeWidths[gaugeIndex] = partsPosition[2] - partsPosition[0];
            // Only the top corners are set here; update() sets the bottom corners to the
            // population-dependent mix, giving a vertical blend.
            gauges[gaugeIndex].setColorTopLeft(255, grayColor[0], grayColor[1], grayColor[2]);
            gauges[gaugeIndex].setColorTopRight(255, grayColor[0], grayColor[1], grayColor[2]);
        }

        timer = 0;
        index = 0;
        subTimer = 0;
        resultFlag = 0;
        // Clears the dialog so update() starts without a pending answer.
        menu.reset();
        MessageDialog.resetDefaults();
    }

    @Override
    public final void onTouch(MotionEvent event) {
        TouchState.updateFromEvent(event);
        // While the dialog is open it gets every touch and the layout parts are not hit-tested.
        if (menu.isVisible()) {
            menu.handleTouch();
        } else {
            // The returned count bounds how many entries of partNames the loop reads.
            int touchCount = NativeUImanager.updateTouchParts(sceneFiles[0]);

            // partNames holds pairs of (part name, touch action)
            for (int partIndex = 0; partIndex < touchCount; partIndex += 2) {
                String partName = NativeUImanager.partNames[partIndex];
                // Only the DOWN action of a part counts; other actions are ignored.
                if (NativeUImanager.partNames[partIndex + 1].equals("DOWN")) {
                    // On the maintenance notice a DOWN on any part leaves to the default scene.
                    if (state == 7) {
                        NativeConnection.closeConnectServer();
                        SceneManager sceneManager = SceneManager.getInstance();
                        sceneManager.switchScene(SceneManager.getInstance().createDefaultScene());
                    } else if (subState == 6) {
                        if (partName.equals("left_hit0")) {
                            ISFramework.handlePartTouch(partIndex);
                            NativeConnection.closeConnectServer();
                            SceneManager sceneManager = SceneManager.getInstance();
                            sceneManager.switchScene(SceneManager.getInstance().createDefaultScene());
                            return;
                        }

                        for (int buttonIndex = 0; buttonIndex < 3; buttonIndex++) {

                            if (partName.equals("button_hit" + buttonIndex)) {
                                boolean isLockedWorld = false;
                                // Button 2 is the third world, locked while
                                // GameConfig.thirdWorldOpen is 0; a locked press returns with no
                                // touch feedback and no dialog.
                                if (buttonIndex == 2) {
                                    if (GameConfig.thirdWorldOpen == 0) {
                                        isLockedWorld = true;
                                    } else {
                                        isLockedWorld = false;
                                    }
                                }
                                if (isLockedWorld) {
                                    return;
                                }
                                ISFramework.handlePartTouch(partIndex);
                                // Buttons 0 to 2 map to worlds 1 to 3; the value waits in
                                // worldNumber until update() sees the dialog's first button
                                // chosen.
                                worldNumber = buttonIndex + 1;
                                // With no stored world the dialog names the chosen world;
                                // otherwise a single prompt asks about changing it. Both branches
                                // return, so one touch opens at most one dialog.
                                if (isDefaultWorld) {
                                    String message = new String();

                                    if (worldNumber == 1) {
                                        message = "ワールド「パルル」で遊びますか？";
                                    } else if (worldNumber == 2) {
                                        message = "ワールド「ミスルナ」で遊びますか？";
                                    } else {
                                        message = "ワールド「ダルカン」で遊びますか？";
                                    }
                                    menu.show(new String[]{"", message}, "はい", "いいえ");
                                    return;
                                }
                                menu.show(new String[]{"", "遊ぶワールドを変更しますか？"}, "変更する", "変更しない");
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void update() {
        // Progress bar and dialog advance every frame, before the server phases run.
        progressBar.animate();
        menu.update();
        if (menu.isFinished()) {
            // Button 0 confirms: the login connection is closed and the scene moves on with
            // worldNumber; any other answer only resets the dialog, so a new button press can
            // reopen it.
            if (menu.getSelectedButton() == 0) {
                NativeConnection.closeConnectServer();
                SceneManager.getInstance().switchScene(new ServerSelectScene(worldNumber));
            }
            menu.reset();
        }
        // First fetch the server list of each world from its login server
        if (state != 4) {
            // Read before the switch; state 1 acts on this value.
            int loginState = NativeConnection.getLoginState();
            switch (state) {
                case 0:
                    // Selects which world's login host and port GameSettings returns for the
                    // connect call below.
                    GameSettings.setWorldIndex(serverIndex);
                    NativeConnection.connectServer(GameSettings.getLoginServerHost(), GameSettings.getLoginServerPort());
                    // The list request is sent only if the connect already reports
                    // CONNECTION_CONNECT; either way state 1 then waits for the outcome.
                    if (NativeConnection.getLoginState() == ConnectionState.CONNECTION_CONNECT.ordinal()) {
                        NativeConnection.serverList();
                        state = 1;
                        break;
                    } else {
                        state = 1;
                        break;
                    }
                case 1:
                    // A wait above 10000 gives up on this world's list and moves to state 2.
                    timer += (int) FrameClock.getFrameDelta();
                    if (timer > 10000) {
                        state = 2;
                        timer = 0;
                    }
                    // When the state reads CONNECTION_NO the loaded list is stored in the slot of
                    // the current 1-based world; a disconnect also ends the wait, without storing
                    // a list.
                    if (loginState == ConnectionState.CONNECTION_NO.ordinal()) {
                        serverSlots.get(serverIndex - 1).items = NativeConnection.loadServerList();
                        state = 2;
                    } else {
                        if (loginState == ConnectionState.CONNECTION_DISCONNECT.ordinal()) {
                            state = 2;
                        }
                    }
                    break;
                case 2:
                    // Each world's login connection is closed here, so the next round of state 0
                    // connects anew.
                    NativeConnection.closeConnectServer();
                    serverIndex++;
                    timer = 0;
                    // After world 3, serverIndex is 4 and the fetch loop ends; the progress bar is
                    // labelled with the total servers across the three lists, for example 2 + 3 +
                    // 0 = 5.
                    if (serverIndex > 3) {
                        state = 4;
                        int serverCount = 0;
                        for (int slot = 0; slot < 3; slot++) {
                            serverCount += serverSlots.get(slot).items.size();
                        }
                        progressBar.setLabel(ISFramework.getLocalizedString("channel_scene_server_connect"), serverCount);
                    } else {
                        state = 0;
                    }
                    break;
            }
        } else {
            // Then log in to each world's servers to count the player's characters
            if (GameSettings.resetCounter == 2) {

                // Overall limit for sub-states 0, 2, 4 and 5: past 10000 the count phase is
                // abandoned, the bar is filled and the buttons unlock. Sub-states 1 and 3 rely on
                // subTimer alone.
                if (subState != 1 && subState != 3 && subState != 6) {
                    timer = (int) (timer + FrameClock.getFrameDelta());
                    if (timer > 10000) {
                        subState = 6;
                        progressBar.setTargetToMax();
                        NativeConnection.closeConnectServer();
                        timer = 0;
                    }
                }
                // Snapshot used by the failure checks in sub-states 1, 3 and 5, while their
                // CONNECTION_CONNECT checks read the state afresh.
                int loginState = NativeConnection.getLoginState();
                switch (subState) {
                    case 0:
                        timer = 0;
                        resultFlag = 0;
                        // World 1 with no servers is marked failed with resultFlag 1 and still
                        // goes to sub-state 1, where index 0 gives list position -1 once subTimer
                        // passes 10000, ending world 1 there.
                        if (serverSlots.get(0) == null
                                || serverSlots.get(0).items.size() <= 0) {
                            resultFlag = 1;
                        } else {
                            // A count already stored skips world 1 without connecting.
                            if (characterNumbers[0] != -1) {
                                subState = 2;
                                break;
                            } else {
                                index = 0;
                                // With index 0 this picks the last server in the list; index
                                // becomes 1 for the retry arithmetic in sub-state 1.
                                ServerInfo serverInfo = serverSlots.get(0).items.get(serverSlots.get(0).items.size() - index - 1);
                                NativeConnection.connectServer(serverInfo.host, serverInfo.port);
                                index++;
                                subTimer = 0;
                            }
                        }
                        subState = 1;
                        break;
                    case 1:
                        subTimer = (int) (subTimer + FrameClock.getFrameDelta());
                        // Per-server timeout: with 3 servers the tries go to positions 2, 1 and 0,
                        // and the fourth timeout gives position -1, marking world 1 failed. Each
                        // retry also advances the bar by 10000.
                        if (subTimer > 10000) {
                            int serverListIndex = serverSlots.get(0).items.size() - index - 1;
                            if (serverListIndex >= 0) {
                                ServerInfo serverInfo = serverSlots.get(0).items.get(serverListIndex);
                                NativeConnection.closeConnectServer();
                                NativeConnection.connectServer(serverInfo.host, serverInfo.port);
                                index++;
                                subTimer = 0;
                                progressBar.fillUp(10000);
                            } else {
                                resultFlag = 1;
                                subState = 2;
                                NativeConnection.closeConnectServer();
                            }
                            subTimer = 0;
                        }
                        // A connected server is sent a login with the GID and IID from
                        // preferences.
                        if (NativeConnection.getLoginState() == ConnectionState.CONNECTION_CONNECT.ordinal()) {
                            SharedPreferences sharedPreferences = ISFramework.getContext().getSharedPreferences("IRUNA_ALPHA", 0);
                            NativeConnection.login(sharedPreferences.getString("GID", ""), sharedPreferences.getString("IID", ""));
                            timer = 0;
                        } else if (loginState == ConnectionState.CONNECTION_AUTHENTICATE_FAIL.ordinal()) {
                            subTimer = 10000;
                        } else if (loginState == ConnectionState.CONNECTION_SERVER_STOP.ordinal()) {
                            resultFlag = 1;
                            subState = 2;
                            NativeConnection.closeConnectServer();
                        }
                        // Once the area change state reads 0x10 the avatar catalog is loaded and
                        // its size becomes world 1's count.
                        if (NativeConnection.getAreaChangeState() == 0x10) {
                            Vector<Character> characters = NativeConnection.loadAvatarCatalog();
                            characterNumbers[0] = characters.size();
                            subState = 2;
                            NativeConnection.closeConnectServer();
                        }
                        break;
                    case 2:
                        // World 2 starts like world 1; with an empty list the failure is merged
                        // into resultFlag, 1 becoming 3 and anything else 2.
                        if (serverSlots.get(1) == null
                                || serverSlots.get(1).items.size() <= 0) {

                            if (resultFlag == 1) {
                                resultFlag = 3;
                            } else {
                                resultFlag = 2;
                            }
                        } else {
                            // A stored count jumps to world 3 through the break, so setTarget
                            // below is not reached.
                            if (characterNumbers[1] != -1) {
                                subState = 4;
                                break;
                            } else {
                                index = 0;
                                ServerInfo serverInfo = serverSlots.get(1).items.get(serverSlots.get(1).items.size() - index - 1);
                                NativeConnection.connectServer(serverInfo.host, serverInfo.port);
                                index++;
                                subTimer = 0;
                            }
                        }
                        subState = 3;
                        // Bar target covers world 1's retries at 10000 per server listed there,
                        // for example 40000 for 4 servers.
                        progressBar.setTarget(serverSlots.get(0).items.size() * 10000);
                        break;
                    case 3:
                        subTimer = (int) (subTimer + FrameClock.getFrameDelta());
                        // Same backward retry order as sub-state 1; running out of servers folds
                        // the failure into resultFlag.
                        if (subTimer > 10000) {
                            int serverListIndex = serverSlots.get(1).items.size() - index - 1;
                            if (serverListIndex >= 0) {
                                ServerInfo serverInfo = serverSlots.get(1).items.get(serverListIndex);
                                NativeConnection.closeConnectServer();
                                NativeConnection.connectServer(serverInfo.host, serverInfo.port);
                                index++;
                                subTimer = 0;
                                progressBar.fillUp(10000);
                            } else {
                                if (resultFlag == 1) {
                                    resultFlag = 3;
                                } else {
                                    resultFlag = 2;
                                }
                                NativeConnection.closeConnectServer();
                                subState = 4;
                            }
                            subTimer = 0;
                        }
                        if (NativeConnection.getLoginState() == ConnectionState.CONNECTION_CONNECT.ordinal()) {
                            SharedPreferences sharedPreferences = ISFramework.getContext().getSharedPreferences("IRUNA_ALPHA", 0);
                            NativeConnection.login(sharedPreferences.getString("GID", ""), sharedPreferences.getString("IID", ""));
                            timer = 0;
                        } else if (loginState == ConnectionState.CONNECTION_AUTHENTICATE_FAIL.ordinal()) {
                            subTimer = 10000;
                        } else if (loginState == ConnectionState.CONNECTION_SERVER_STOP.ordinal()) {
                            NativeConnection.closeConnectServer();
                            subState = 4;
                        }
                        if (NativeConnection.getAreaChangeState() == 0x10) {
                            Vector<Character> characters = NativeConnection.loadAvatarCatalog();
                            characterNumbers[1] = characters.size();
                            subState = 4;
                            NativeConnection.closeConnectServer();
                        }
                        break;
                    case 4:
                        // An empty world 3 list goes on to sub-state 5 without connecting; there
                        // the list position comes out negative once subTimer passes 10000, which
                        // ends the phase.
                        if (serverSlots.get(2) == null
                                || serverSlots.get(2).items.size() <= 0) {
                        } else if (characterNumbers[2] != -1) {
                            subState = 6;
                            progressBar.setTargetToMax();
                            break;
                        } else {
                            index = 0;
                            ServerInfo serverInfo = serverSlots.get(2).items.get(serverSlots.get(2).items.size() - index - 1);
                            NativeConnection.connectServer(serverInfo.host, serverInfo.port);
                            index++;
                            subTimer = 0;
                        }
                        subState = 5;
                        // Target adds 10000 per server of worlds 1 and 2, for example 3 + 2
                        // servers give 50000.
                        progressBar.setTarget((serverSlots.get(0).items.size() * 10000) + (serverSlots.get(1).items.size() * 10000));
                        break;
                    case 5:
                        subTimer = (int) (subTimer + FrameClock.getFrameDelta());
                        // Same backward retry as sub-states 1 and 3; running out of servers ends
                        // the phase at 6 with no failure flag, as draw() decides world 3's ---
                        // from characterNumbers[2] alone.
                        if (subTimer > 10000) {
                            int serverListIndex = serverSlots.get(2).items.size() - index - 1;
                            if (serverListIndex >= 0) {
                                ServerInfo serverInfo = serverSlots.get(2).items.get(serverListIndex);
                                NativeConnection.closeConnectServer();
                                NativeConnection.connectServer(serverInfo.host, serverInfo.port);
                                index++;
                                subTimer = 0;
                                progressBar.fillUp(10000);
                            } else {
                                NativeConnection.closeConnectServer();
                                subState = 6;
                                progressBar.setTargetToMax();
                            }
                            subTimer = 0;
                        }
                        if (NativeConnection.getLoginState() == ConnectionState.CONNECTION_CONNECT.ordinal()) {
                            SharedPreferences sharedPreferences = ISFramework.getContext().getSharedPreferences("IRUNA_ALPHA", 0);
                            NativeConnection.login(sharedPreferences.getString("GID", ""), sharedPreferences.getString("IID", ""));
                            timer = 0;
                        } else if (loginState == ConnectionState.CONNECTION_AUTHENTICATE_FAIL.ordinal()) {
                            subTimer = 10000;
                        } else if (loginState == ConnectionState.CONNECTION_SERVER_STOP.ordinal()) {
                            NativeConnection.closeConnectServer();
                            subState = 6;
                            progressBar.setTargetToMax();
                        }
                        // Reading the catalog ends the whole count phase: count stored, bar
                        // filled, connection closed.
                        if (NativeConnection.getAreaChangeState() == 0x10) {
                            Vector<Character> characters = NativeConnection.loadAvatarCatalog();
                            characterNumbers[2] = characters.size();
                            subState = 6;
                            progressBar.setTargetToMax();
                            NativeConnection.closeConnectServer();
                        }
                    // Sub-state 5 runs into this empty default and 6 lands here, so nothing more
                    // happens once counting is done.
                    default:
                        break;
                }
            }
            // Gauge length and color follow the square root of each world's population
            for (int slot = 0; slot < 3; slot++) {
                int entryTotal = 0;
                // entryTotal sums the population of the world's servers; maxCount is the
                // population that would fill every server to GameSettings.loginMaxPopulation.
                for (ServerInfo serverInfo : serverSlots.get(slot).items) {
                    entryTotal += serverInfo.population;
                }
                maxCount = serverSlots.get(slot).items.size() * GameSettings.loginMaxPopulation;
                sqrtMax = (int) Math.sqrt(maxCount);

                if (entryTotal > 0) {
                    // Square root scale: 2 servers at loginMaxPopulation 2000 give maxCount 4000
                    // and sqrtMax 63; a total of 900 gives filledCount 30, a 200-wide gauge
                    // becomes 200*30/63 = 95 wide, and the bottom color is (255*30 + 200*33)/63 =
                    // 226 red and 990/63 = 15 green and blue. Totals above maxCount are clamped,
                    // so the gauge never exceeds its full width.
                    int filledCount = (int) Math.sqrt(Math.min(entryTotal, maxCount));
                    gauges[slot].setSize(((gaugeWidths[slot] * filledCount) / sqrtMax), gauges[slot].getHeight());
                    int mixR = ((redColor[0] * filledCount) + (grayColor[0] * (sqrtMax - filledCount))) / sqrtMax;
                    int mixG = ((redColor[1] * filledCount) + (grayColor[1] * (sqrtMax - filledCount))) / sqrtMax;
                    int mixB = ((redColor[2] * filledCount) + (grayColor[2] * (sqrtMax - filledCount))) / sqrtMax;
                    gauges[slot].setColorBottomRight(255, mixR, mixG, mixB);
                    gauges[slot].setColorBottomLeft(255, mixR, mixG, mixB);
                } else {
                    // A world with no population shows no bar; its bottom colors keep their last
                    // values.
                    gauges[slot].setSize(0, gauges[slot].getHeight());
                }
            }


            // Recomputed each phase-4 frame, so the check below sees lists that were never filled
            // as well as empty ones.
            int serverCount = 0;
            for (int slot = 1; slot <= 3; slot++) {
                serverCount += serverSlots.get(slot - 1).items.size();
            }

            // No servers listed at all: show the maintenance notice
            if (serverCount == 0) {
                // State 7 has no case in the fetch switch, so the server phases stop and only a
                // touch leaves the scene.
                state = 7;
            }

        }
    }

    @Override
    public final void draw() {
        // Each frame starts from a cleared screen and orthographic setup, then the background,
        // before either layout.
        GlGraphics.clearBlack();
        GlGraphics.setupOrtho();
        background.draw();
        if (state == 7) {
            // Maintenance layout with the localized notice, its font height taken from the text
            // part's height.
            NativeUImanager.drawSsaOne(sceneFiles[1]);
            int[] partsPosition = NativeUImanager.getPartsPosition(sceneFiles[1], "text_str0");
            GlGraphics.setFontSize(partsPosition[3] - partsPosition[1]);
            GlGraphics.setDrawColor(-1);
            GlGraphics.drawText(ISFramework.getLocalizedString("channel_scene_server_mente"), partsPosition[0], partsPosition[1]);
        } else {
            // Before counting finishes only the background, progress bar and dialog are drawn.
            if (subState == 6) {
                NativeUImanager.drawSsaOne(sceneFiles[0]);

                for (int gaugeIndex = 0; gaugeIndex < 3; gaugeIndex++) {
                    int[] partsPosition = NativeUImanager.getPartsPosition(sceneFiles[0], ("ber" + gaugeIndex));
                    // Gauges are moved to their part's current position every frame; their size
                    // and colors come from update().
                    gauges[gaugeIndex].setPosition(partsPosition[0], partsPosition[1]);
                    gauges[gaugeIndex].draw();
                }
                int[] partsPosition = NativeUImanager.getPartsPosition(sceneFiles[0], "dialogtext_str0");
                // Font size is set once from the dialogtext_str0 part's height and used for every
                // label below.
                GlGraphics.setFontSize(partsPosition[3] - partsPosition[1]);
                GlGraphics.setDrawColor(-1);
                partsPosition = NativeUImanager.getPartsPosition(sceneFiles[0], "text_str0");
                GlGraphics.drawText(ISFramework.getLocalizedString("import_info1"), partsPosition[0], partsPosition[1]);
                partsPosition = NativeUImanager.getPartsPosition(sceneFiles[0], "dialogtext_str0");
                GlGraphics.drawText(" " + ISFramework.getLocalizedString("import_info2"), partsPosition[0], partsPosition[1]);
                partsPosition = NativeUImanager.getPartsPosition(sceneFiles[0], "dialogtext_str1");
                GlGraphics.drawText(ISFramework.getLocalizedString("import_info3"), partsPosition[0], partsPosition[1]);
                partsPosition = NativeUImanager.getPartsPosition(sceneFiles[0], "left_center0");
                GlGraphics.drawTextCentered(ISFramework.getLocalizedString("back"), partsPosition[0], partsPosition[1]);
                partsPosition = NativeUImanager.getPartsPosition(sceneFiles[0], "button_center0");
                GlGraphics.drawTextCentered(ISFramework.getLocalizedString("import_world1"), partsPosition[0], partsPosition[1]);
                partsPosition = NativeUImanager.getPartsPosition(sceneFiles[0], "button_center1");
                GlGraphics.drawTextCentered(ISFramework.getLocalizedString("import_world2"), partsPosition[0], partsPosition[1]);
                partsPosition = NativeUImanager.getPartsPosition(sceneFiles[0], "button_center2");
                // A closed third world gets its button label in 0xff9c9494; the following reset
                // restores -1 for the rest.
                if (GameConfig.thirdWorldOpen == 0) {
                    GlGraphics.setDrawColor(0xff9c9494);
                }
                GlGraphics.drawTextCentered(ISFramework.getLocalizedString("import_world3"), partsPosition[0], partsPosition[1]);
                GlGraphics.setDrawColor(-1);
                partsPosition = NativeUImanager.getPartsPosition(sceneFiles[0], "open_str0");
                GlGraphics.drawText(ISFramework.getLocalizedString("import_open_world1"), partsPosition[0], partsPosition[1]);
                partsPosition = NativeUImanager.getPartsPosition(sceneFiles[0], "open_str1");
                GlGraphics.drawText(ISFramework.getLocalizedString("import_open_world2"), partsPosition[0], partsPosition[1]);
                // An open third world shows its open text; a closed one shows a fixed notice
                // string centered on its own part, in the same dimmed color.
                if (GameConfig.thirdWorldOpen == 1) {
                    partsPosition = NativeUImanager.getPartsPosition(sceneFiles[0], "open_str2");
                    GlGraphics.drawText(ISFramework.getLocalizedString("import_open_world3"), partsPosition[0], partsPosition[1]);
                } else {
                    GlGraphics.setDrawColor(0xff9c9494);
                    GlGraphics.drawPartTextCentered("近日オープン予定", sceneFiles[0], "open_center2");
                    GlGraphics.setDrawColor(-1);
                }
                partsPosition = NativeUImanager.getPartsPosition(sceneFiles[0], "character_str0");
                GlGraphics.drawText(ISFramework.getLocalizedString("import_create_chara"), partsPosition[0], partsPosition[1]);
                partsPosition = NativeUImanager.getPartsPosition(sceneFiles[0], "character_str1");
                GlGraphics.drawText(ISFramework.getLocalizedString("import_create_chara"), partsPosition[0], partsPosition[1]);
                partsPosition = NativeUImanager.getPartsPosition(sceneFiles[0], "character_str2");
                // The third world's create-character label appears only when it is open.
                if (GameConfig.thirdWorldOpen == 1) {
                    GlGraphics.drawText(ISFramework.getLocalizedString("import_create_chara"), partsPosition[0], partsPosition[1]);
                }
                // Counts are drawn right-aligned to each part's right edge in 0xfffff082; ---
                // stands for a failed world or an unknown count.
                GlGraphics.setDrawColor(0xfffff082);
                partsPosition = NativeUImanager.getPartsPosition(sceneFiles[0], "character_str0");
                // resultFlag 1 and 3 mark world 1 as failed, 2 and 3 mark world 2.
                if (resultFlag == 1 || resultFlag == 3 || characterNumbers[0] == -1) {
                    GlGraphics.drawTextRight("---", partsPosition[2], partsPosition[1]);
                } else {
                    GlGraphics.drawTextRight(characterNumbers[0] + ISFramework.getLocalizedString("system_player"), partsPosition[2], partsPosition[1]);
                }
                partsPosition = NativeUImanager.getPartsPosition(sceneFiles[0], "character_str1");
                if (resultFlag == 2 || resultFlag == 3 || characterNumbers[1] == -1) {
                    GlGraphics.drawTextRight("---", partsPosition[2], partsPosition[1]);
                } else {
                    GlGraphics.drawTextRight(characterNumbers[1] + ISFramework.getLocalizedString("system_player"), partsPosition[2], partsPosition[1]);
                }
                partsPosition = NativeUImanager.getPartsPosition(sceneFiles[0], "character_str2");
                // World 3 has no failure flag, so only an unknown count gives ---, and nothing is
                // drawn while it is closed.
                if (GameConfig.thirdWorldOpen == 1) {
                    if (characterNumbers[2] != -1) {
                        GlGraphics.drawTextRight(characterNumbers[2] + ISFramework.getLocalizedString("system_player"), partsPosition[2], partsPosition[1]);
                    } else {
                        GlGraphics.drawTextRight("---", partsPosition[2], partsPosition[1]);
                    }
                }
            }
        }
        // Progress bar and dialog are drawn last in every state, over the layouts.
        progressBar.draw();
        menu.draw();
    }

    @Override
    public final void unload() {
        ProgressBarWidget progress = progressBar;
        // Progress bar resources are released through a static call, followed by both layouts, the
        // background texture and the dialog.
        ProgressBarWidget.releaseResources();
        // Each layout loaded in load() is deleted by the same file name.
        for (String file : sceneFiles) {
            NativeUImanager.deleteSsaFile(file);
        }
        background.release();
        menu.release();
    }
}
