/*
 * Runs a per-device account migration as a scene: load() sets up the title image and notice UI,
 * requests dialog 7 and connects to the login server, and update() then polls the native
 * connection every frame. While state is 1, update() logs in to one world at a time. While state
 * is 3, it polls the native migration calls that move on through the use-code, update and complete
 * steps, reconnecting for worlds 1 to 3. The dialogs are built through showDialog on the UI
 * thread. The three HTTP methods block their caller until the shared static waitingForResponse
 * flag drops, then read the shared static responseBody. A progress value in shared preferences
 * records an accepted code (1) and a finished migration (1000).
 */
package com.galnenia.iruna_alpha.Scene;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.EditText;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.CrashReporter;
import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.ResourceIds;
import com.galnenia.iruna_alpha.SceneManager;
import com.galnenia.iruna_alpha.Menu.NoticeView;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.effect.TextureSprite;
import com.galnenia.iruna_alpha.input.TouchState;
import com.galnenia.iruna_alpha.settings.ConnectionState;
import com.galnenia.iruna_alpha.settings.GameSettings;
import com.galnenia.iruna_alpha.skill.ServerInfo;
import com.gloczus.iruna_th.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The state field is 1 while logging in, 2 while a dialog drives the flow, 3 while native
 * migration calls are in flight, and 4 once completion succeeded; onTouch and draw also act on 5,
 * which shows the notice with a close button.
 */
public final class MigrationScene extends BaseScene2 {
    /**
     * Index into errorMessages, always taken from a CodeErrorType ordinal;
     * showMigrationErrorDialog reads it, so it must stay below the table's 16 entries.
     */
    private int errorCode;
    /**
     * Messages filled in the constructor and looked up by CodeErrorType ordinal, so the order of
     * the enum and of this array must match.
     */
    private String[] errorMessages;
    /**
     * Sent with every native migration call and put at the head of each logged error note;
     * package-private, so code outside this class can set it.
     */
    String migrationCode;
    /**
     * Sum of frame deltas since the last reset; each wait compares it against 40000 as its
     * timeout.
     */
    private int elapsedTime;
    /**
     * World number from 1 to 3; serverGroups is indexed with worldIndex - 1, and reaching 3 makes
     * the next successful update send completion instead of reconnecting.
     */
    private int worldIndex;
    /**
     * Migration phase: 0 before a code is accepted, 1 after the use-code call, 2 to 4 for the
     * per-world updates, and 1000 after completion is sent.
     */
    private int migrationStep;
    private String distributionCode;
    static String EXPLANATION_URL = "http://migration-guide.example/migration_explanation/jp/android/";
    /**
     * Login sub-phase within state 1: 0 asks for the server list, 1 waits for it, 3 waits after
     * login was sent, 4 and 5 follow authentication.
     */
    private int subState;
    /**
     * The blocking HTTP methods spin on this flag; volatile makes a write from another thread
     * visible to the waiting loop.
     */
    static volatile boolean waitingForResponse = false;
    static String responseBody = "";
    private String limitDate;
    /**
     * Set once the login for the current world authenticates with resetCounter 2; it lets update()
     * either open the first dialogs or send the next world's update.
     */
    private boolean migrationReady;
    /**
     * The dialog most recently created by a show method; unload dismisses it.
     */
    AlertDialog dialog;
    private AlertDialog.Builder dialogBuilder;
    int state;
    private TextureSprite titleImage;
    private String accountId;
    private String accountToken;
    /**
     * Three server buckets, one per world, refilled each time a server list arrives.
     */
    private Vector<SceneVectorHolder> serverGroups;
    private Vector<ServerInfo> serverList;
    /**
     * Number of authentication failures seen; compared before it is incremented.
     */
    private int retryCount;
    /**
     * The endpoint fields are rebuilt on every call from the system property
     * game.migration.server, falling back to the built-in default host.
     */
    private static String migrationApiUrl;
    private static String checkMigrationApiUrl;
    private static String characterNamesApiUrl;
    String checkResultCode;
    /**
     * worldNames and characterNames hold one slot per world key w1 to w3 and are filled by
     * requestCharacterNames.
     */
    private String[] worldNames;
    private String[] characterNames;
    private static final String[] uiPartsFiles = { "/ui/parts01.dat", "/ui/parts_icon01.dat" };
    NoticeView notice;

    /**
     * Wraps the note in a fresh Exception so the report carries the stack trace of this call site.
     */
    private static void logError(final String note) {
        CrashReporter.reportExceptionWithNote(new Exception(), note);
    }
    
    /**
     * Values written are 1 when checkMigrationCode accepts a code and 1000 after completion
     * succeeds; commit writes synchronously, so the value is stored before the next step begins.
     */
    private static void saveMigrationProgress(final int progress) {
        final SharedPreferences.Editor edit = ISFramework.getInstance().getSharedPreferences("IRUNA_ALPHA", 0).edit();
        edit.putInt("PROGRESS_MIGRATION_KEY", progress);
        edit.commit();
    }
    
    /**
     * Returns 0 when nothing has been saved; update() treats only a stored 1 specially, which
     * means a code was accepted but completion was not recorded.
     */
    private static int loadMigrationProgress() {
        return ISFramework.getInstance().getSharedPreferences("IRUNA_ALPHA", 0).getInt("PROGRESS_MIGRATION_KEY", 0);
    }
    
    static void requestSceneChange() {
        SceneManager.getInstance().changeScene(new SceneChangeEvent(false));
    }

    /**
     * A closing button (done, cancel, error) leaves the migration.
     */
    static void onDialogDismissed(final MigrationScene scene) {
        requestSceneChange();
    }

    /**
     * Cancelling the method choice starts the dialogs over.
     */
    final void ResetCustomDialog() {
        showDialog(1);
    }
    
    /**
     * The name arrays are sized for the three worlds; dialogBuilder stays null until the first
     * dialog is built.
     */
    public MigrationScene() {
        this.errorMessages = new String[] { "移行作業に失敗しました。(0)", "移行作業に失敗しました。(400)", "認証に失敗しました。再起動して下さい。(401)", "移行作業に失敗しました。(403)", "移行作業に失敗しました。(404)", "移行作業に失敗しました。(500)", "移行コードはすでに使用済みです。(0)", "移行コードが無効です。登録されていません。(1)", "移行コードの有効期限が切れています。(2)", "コース登録を解除して下さい。(3)", "Android同士では移行できません。(4)", "すでに移行処理実行中です。(5)", "前回の移行からの間隔が短すぎます。(6)", "現在メンテナンス中です。", "移行処理に失敗しました。お問い合わせ下さい。", "移行コードが不正です。" };
        this.dialogBuilder = null;
        this.worldNames = new String[3];
        this.characterNames = new String[3];
    }
    
    /**
     * Resets all flow fields, so a reloaded scene always starts at world 1, migration step 0 and
     * login sub-phase 0.
     */
    @Override
    public final void load() {
        titleImage = new TextureSprite();
        R.drawable drawableResources = ResourceIds.drawableIds;
        titleImage.loadFromZipOrResource("ui.zip", "ui/title.JPG", 2130837627);
        // Scales the title so that 512 texture rows span 480 view rows; with view height 480 and a
        // 1024x512 image, height becomes 480*512/480 = 512 and width 1024*512*480/512/480 = 1024.
        // Multiplying before dividing keeps the integer math exact.
        titleImage.setSize(titleImage.getWidth() * 512 * GlGraphics.getViewHeight() / titleImage.getHeight() / 480, GlGraphics.getViewHeight() * 512 / 480);
        // Centres the visible 800x480 part of the 1024x512 layout; with view 800x480 and image
        // 1024x512, x = (800 - 1024*800/1024)/2 = 0 and y = (480 - 512*480/512)/2 = 0.
        titleImage.setPosition((GlGraphics.getViewWidth() - titleImage.getWidth() * 800 / 1024) / 2, (GlGraphics.getViewHeight() - titleImage.getHeight() * 480 / 512) / 2);
        this.elapsedTime = 0;
        this.state = 1;
        this.subState = 0;
        this.serverList = new Vector<>();
        this.migrationReady = false;
        this.retryCount = 0;
        this.serverGroups = new Vector<>();
        for (int i = 0; i < 3; ++i) {
            this.serverGroups.add(new SceneVectorHolder(this));
        }
        this.distributionCode = "googleplay";
        this.worldIndex = 1;
        this.migrationStep = 0;
        // Loads the notice layout with the first parts file, then adds the icon file, and shows
        // frame 1 so that part positions can be read.
        NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, "/ui/notice.dat", uiPartsFiles[0], 1.0f);
        NativeUImanager.AddBmpFile(AppConstants.externalDataDir, "/ui/notice.dat", uiPartsFiles[1]);
        NativeUImanager.gotoFrame("/ui/notice.dat", 1);
        // The part box is left, top, right, bottom; both y values get the view offset, and
        // NoticeView receives x, y, width and height derived from it.
        final int[] partsPosition = NativeUImanager.getPartsPosition("/ui/notice.dat", "button_hit1");
        partsPosition[1] += GlGraphics.getOffsetY();
        partsPosition[3] += GlGraphics.getOffsetY();
        notice = new NoticeView(partsPosition[0], partsPosition[1], partsPosition[2] - partsPosition[0], partsPosition[3] - partsPosition[1]);
        // Sets world 1 before connecting so the login server host and port belong to the first
        // world.
        GameSettings.setWorldIndex(worldIndex);
        showDialog(7);
        NativeConnection.connectServer(GameSettings.getLoginServerHost(), GameSettings.getLoginServerPort());
    }
    
    @Override
    public final void onTouch(final MotionEvent motionEvent) {
        // After updateTouchParts, partNames[0] holds the touched part and partNames[1] the touch
        // phase; the close button only acts on a press while state is 5 and the notice is visible.
        TouchState.updateFromEvent(motionEvent);
        NativeUImanager.updateTouchParts("/ui/notice.dat");
        final String partName = NativeUImanager.partNames[0];
        if (NativeUImanager.partNames[1].equals("DOWN") && partName.equals("button_hit0") && state == 5 && notice.isVisible()) {
            ISFramework.notifyButtonPressed(0);
            notice.onExit();
            requestSceneChange();
        }
    }
    
    @Override
    public final void update() {
        // The sub-phase 3 check comes before the if/else chain, so a stopped server or a timeout
        // after login is caught before the other sub-phases are evaluated in the same frame.
        if (this.state == 1) {
            int loginState = NativeConnection.getLoginState();
            if (this.subState == 3) {
                if (loginState == ConnectionState.CONNECTION_SERVER_STOP.ordinal()) {
                    NativeConnection.closeConnectServer();
                    this.errorCode = CodeErrorType.UNKNOWN.ordinal();
                    this.showDialog(11);
                    this.subState = 0;
                    this.migrationReady = false;
                }
                this.elapsedTime += FrameClock.getFrameDelta();
                // Timeout for the login reply: after more than 40000 accumulated delta the timer
                // restarts and dialog 11 is requested with the UNKNOWN error code.
                if (this.elapsedTime > 40000) {
                    this.elapsedTime = 0;
                    this.errorCode = CodeErrorType.UNKNOWN.ordinal();
                    this.showDialog(11);
                }
            }
            // Either way the flow moves to sub-phase 1; the server list is only requested when the
            // login connection is up.
            if (this.subState == 0) {
                if (NativeConnection.getLoginState() == ConnectionState.CONNECTION_CONNECT.ordinal()) {
                    NativeConnection.serverList();
                    this.subState = 1;
                }
                else {
                    this.subState = 1;
                }
            }
            else if (this.subState == 1) {
                // In this sub-phase the timer wraps to 0 after 40000 without raising an error.
                this.elapsedTime += FrameClock.getFrameDelta();
                if (this.elapsedTime > 40000) {
                    this.elapsedTime = 0;
                }
                // CONNECTION_NO after the list request is taken as the list having arrived; the
                // three buckets are emptied first so that a reconnect for the next world does not
                // add servers twice.
                if (loginState == ConnectionState.CONNECTION_NO.ordinal()) {
                    this.serverList.clear();
                    this.serverList = NativeConnection.loadServerList();
                    for (int i = 0; i < this.serverGroups.size(); ++i) {
                        this.serverGroups.get(i).items.clear();
                    }
                    // Sort servers into world groups by their name prefix
                    for (final ServerInfo serverInfo : this.serverList) {
                        if (serverInfo.name.indexOf("1-") != -1) {
                            this.serverGroups.get(0).items.add(serverInfo);
                        }
                        else if (serverInfo.name.indexOf("2-") != -1) {
                            this.serverGroups.get(1).items.add(serverInfo);
                        }
                        else if (this.worldIndex == 3) {
                            this.serverGroups.get(2).items.add(serverInfo);
                        }
                        else {
                            this.serverGroups.get(0).items.add(serverInfo);
                        }
                    }
                    this.subState = 2;
                    // Connects to the last server in the current world's bucket, so that bucket
                    // must not be empty at this point.
                    final int size = this.serverGroups.get(this.worldIndex - 1).items.size();
                    final ServerInfo lastServer = this.serverGroups.get(this.worldIndex - 1).items.get(size - 1);
                    NativeConnection.connectServer(lastServer.host, lastServer.port);
                    NativeConnection.serverEnviromentValue();
                }
                else if (loginState == ConnectionState.CONNECTION_DISCONNECT.ordinal()) {
                    this.errorCode = CodeErrorType.UNKNOWN.ordinal();
                    this.showDialog(11);
                }
            }
            // Once the world server reports its environment, logs in as "migration" with the
            // stored IID and restarts the timer used by sub-phase 3.
            if (loginState == ConnectionState.CONNECTION_ENVIROMENT.ordinal()) {
                NativeConnection.login("migration", ISFramework.getInstance().getSharedPreferences("IRUNA_ALPHA", 0).getString("IID", ""));
                this.subState = 3;
                this.elapsedTime = 0;
            }
            if (loginState == ConnectionState.CONNECTION_AUTHENTICATE.ordinal()) {
                this.subState = 4;
                // Only resetCounter 2 makes the scene ready; 3 parks the flow in sub-phase 5.
                if (GameSettings.resetCounter == 2) {
                    this.migrationReady = true;
                }
                else if (GameSettings.resetCounter == 3) {
                    this.subState = 5;
                }
            }
            else if (NativeConnection.getLoginState() == ConnectionState.CONNECTION_AUTHENTICATE_FAIL.ordinal()) {
                // The count is tested before it grows: failures 1 to 4 (counts 0 to 3) reconnect
                // to the login server, and the fifth failure (count 4) requests dialog 11.
                if (this.retryCount > 3) {
                    this.errorCode = CodeErrorType.UNKNOWN.ordinal();
                    this.showDialog(11);
                }
                else {
                    this.state = 1;
                    this.subState = 0;
                    NativeConnection.connectServer(GameSettings.getLoginServerHost(), GameSettings.getLoginServerPort());
                }
                ++this.retryCount;
            }
            if (this.migrationReady) {
                // Step 0 means no code has been accepted yet, so a dialog takes over: 12 if a
                // stored progress of 1 shows an interrupted migration, otherwise 1. Setting state
                // 2 stops this block from running again.
                if (this.migrationStep == 0) {
                    if (loadMigrationProgress() == 1) {
                        this.state = 2;
                        this.showDialog(12);
                    }
                    else {
                        this.state = 2;
                        this.showDialog(1);
                    }
                }
                else {
                    // For steps 2 to 4 the new world's login is done, so that world's update is
                    // sent and polling resumes in state 3.
                    NativeConnection.sendMigrationUpdate(this.distributionCode, this.migrationCode);
                    this.state = 3;
                }
            }
        }
        if (this.state == 3) {
            // Native migration state 0 is read as success and 2 as failure; any other value keeps
            // the step waiting.
            if (this.migrationStep == 1) {
                if (NativeConnection.getMigrationState() == 0) {
                    // The use-code call succeeded while still logged in to world 1, so world 1's
                    // update is sent straight away as step 2.
                    this.migrationStep = 2;
                    this.elapsedTime = 0;
                    NativeConnection.sendMigrationUpdate(this.distributionCode, this.migrationCode);
                }
                else if (NativeConnection.getMigrationState() == 2) {
                    this.errorCode = CodeErrorType.UNKNOWN.ordinal();
                    this.showDialog(11);
                    logError(this.migrationCode + " MigrationUseCode error :" + NativeConnection.getMigrationError());
                }
            }
            else if (this.migrationStep == 2 || this.migrationStep == 3 || this.migrationStep == 4) {
                if (NativeConnection.getMigrationState() == 0) {
                    this.elapsedTime = 0;
                    // Trace: step 2 on world 1 moves to step 3 and world 2, step 3 moves to step 4
                    // and world 3, and step 4 on world 3 sends completion and jumps to step 1000.
                    if (this.worldIndex == 3) {
                        NativeConnection.sendMigrationComplete(this.distributionCode, this.migrationCode);
                        this.migrationStep = 1000;
                    }
                    else {
                        // Move on to the next world and reconnect
                        this.migrationStep++;
                        // Returning to state 1 with sub-phase 0 makes the next frames fetch the
                        // new world's server list and log in there; clearing migrationReady makes
                        // the update wait for that new authentication.
                        NativeConnection.closeConnectServer();
                        this.state = 1;
                        ++this.worldIndex;
                        this.subState = 0;
                        this.migrationReady = false;
                        GameSettings.setWorldIndex(this.worldIndex);
                        NativeConnection.connectServer(GameSettings.getLoginServerHost(), GameSettings.getLoginServerPort());
                    }
                }
                else if (NativeConnection.getMigrationState() == 2) {
                    logError(this.migrationCode + " MigrationUpdate error :" + NativeConnection.getMigrationError());
                    this.errorCode = CodeErrorType.UNKNOWN.ordinal();
                    this.showDialog(11);
                }
                else {
                    this.elapsedTime += FrameClock.getFrameDelta();
                    // Timeout for an update or completion reply, using the same 40000 limit as the
                    // login wait.
                    if (this.elapsedTime > 40000) {
                        this.elapsedTime = 0;
                        this.errorCode = CodeErrorType.UNKNOWN.ordinal();
                        this.showDialog(11);
                    }
                }
            }
            else if (this.migrationStep == 1000) {
                if (NativeConnection.getMigrationState() == 0) {
                    // Completion succeeded: state 4 ends the polling, dialog 8 is requested, and
                    // progress 1000 makes a later load start from dialog 1 rather than 12.
                    this.state = 4;
                    this.showDialog(8);
                    saveMigrationProgress(1000);
                }
                else if (NativeConnection.getMigrationState() == 2) {
                    logError(this.migrationCode + " MigrationComplete error :" + NativeConnection.getMigrationError());
                    this.errorCode = CodeErrorType.UNKNOWN.ordinal();
                    this.showDialog(11);
                }
                else {
                    this.elapsedTime += FrameClock.getFrameDelta();
                    if (this.elapsedTime > 40000) {
                        this.elapsedTime = 0;
                        this.errorCode = CodeErrorType.UNKNOWN.ordinal();
                        this.showDialog(11);
                    }
                }
            }
        }
        // The native side is given the frame delta on every frame that the connection reports
        // CONNECTION_CONNECT, whatever the scene state.
        if (NativeConnection.getLoginState() == ConnectionState.CONNECTION_CONNECT.ordinal()) {
            NativeConnection.AdvanceTime((int)FrameClock.getFrameDelta());
        }
    }
    
    @Override
    public final void draw() {
        GlGraphics.clearBlack();
        GlGraphics.setupOrtho();
        this.titleImage.draw();
        NativeUImanager.drawFrame();
        // The notice and its localized close label are drawn only in state 5, with the label
        // centred on the button_center1 part.
        if (this.state == 5) {
        	NativeUImanager.drawSsaOne("/ui/notice.dat");
            notice.noOp();
            final int[] partsPosition = NativeUImanager.getPartsPosition("/ui/notice.dat", "button_center1");
            GlGraphics.drawTextCentered(ISFramework.getLocalizedString("close"), partsPosition[0], partsPosition[1]);
        }
    }
    
    /**
     * AlertDialog has to be built on the Android UI thread, so every dialog request is posted
     * there as a DialogActionTask; the call returns at once without waiting for the dialog.
     */
    public final void showDialog(final int action) {
        ISFramework.getInstance().runOnUiThread(new DialogActionTask(this, action));
    }
    
    @Override
    public final void unload() {
        // Dismisses the last dialog and closes the server connection so that no dialog or native
        // session outlives the scene.
        notice.onExit();
        this.titleImage.release();
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
        NativeConnection.closeConnectServer();
        this.subState = 0;
        this.migrationReady = false;
    }
    
    /**
     * Reads AID and IID from preferences and posts them with the platform and distribution codes
     * as plain key=value pairs joined by &. The calling thread then sleeps in 20 ms steps until
     * waitingForResponse is false. Any exception during the wait ends it and the current
     * responseBody is used.
     */
    public final void requestMigrationCode() {
        final SharedPreferences sharedPreferences = ISFramework.getInstance().getSharedPreferences("IRUNA_ALPHA", 0);
        this.accountId = sharedPreferences.getString("AID", "");
        this.accountToken = sharedPreferences.getString("IID", "");
        final List nameValuePairs = new ArrayList();
        migrationApiUrl = System.getProperty("game.migration.server", "https://api.game-service.example/") + "api/getMigrationCode";
        nameValuePairs.add(new BasicNameValuePair("galnenia_id", this.accountId));
        nameValuePairs.add(new BasicNameValuePair("galnenia_token", this.accountToken));
        nameValuePairs.add(new BasicNameValuePair("platform_code", "android"));
        nameValuePairs.add(new BasicNameValuePair("distribution_code", this.distributionCode));
        final String requestBody = "galnenia_id=" + this.accountId + "&galnenia_token=" + this.accountToken + "&platform_code=" + "android" + "&distribution_code=" + this.distributionCode;
        try {
            MigrationScene.waitingForResponse = true;
            new HttpPostTask().execute(new String[] { migrationApiUrl, requestBody });
            // Block until the request task clears the flag
            while (MigrationScene.waitingForResponse) {
                Thread.sleep(20L);
            }
        }
        catch (Exception ignored) {}
        String response = MigrationScene.responseBody;
        if (response != null) {
            try {
                // A reply must carry both migration_code and limit_dt; if either is missing a
                // JSONException is raised, and the raw reply is logged before dialog 11 is
                // requested with UNKNOWN.
                final JSONObject jsonObject = new JSONObject(response);
                this.migrationCode = jsonObject.getString("migration_code");
                this.limitDate = jsonObject.getString("limit_dt");
                this.showDialog(9);
            }
            catch (JSONException ex) {
                response = this.migrationCode + " SetGetMigrationAPI error :" + response;
                logError(response);
                this.errorCode = CodeErrorType.UNKNOWN.ordinal();
                this.showDialog(11);
            }
        }
        else {
            logError(this.migrationCode + " SetGetMigrationAPI res_str = null :");
            this.errorCode = CodeErrorType.UNKNOWN.ordinal();
            this.showDialog(11);
        }
    }
    
    /**
     * Posts the same fields as requestMigrationCode plus the entered migration code, blocking in
     * the same way until the flag clears, then acts on migration_check_result_code.
     */
    public final void checkMigrationCode() {
        final SharedPreferences sharedPreferences = ISFramework.getInstance().getSharedPreferences("IRUNA_ALPHA", 0);
        this.accountId = sharedPreferences.getString("AID", "");
        this.accountToken = sharedPreferences.getString("IID", "");
        final List nameValuePairs = new ArrayList();
        checkMigrationApiUrl = System.getProperty("game.migration.server", "https://api.game-service.example/") + "api/checkMigrationCode";
        nameValuePairs.add(new BasicNameValuePair("galnenia_id", this.accountId));
        nameValuePairs.add(new BasicNameValuePair("galnenia_token", this.accountToken));
        nameValuePairs.add(new BasicNameValuePair("platform_code", "android"));
        nameValuePairs.add(new BasicNameValuePair("distribution_code", this.distributionCode));
        nameValuePairs.add(new BasicNameValuePair("migration_code", this.migrationCode));
        final String requestBody = "galnenia_id=" + this.accountId + "&galnenia_token=" + this.accountToken + "&platform_code=" + "android" + "&distribution_code=" + this.distributionCode + "&migration_code=" + this.migrationCode;
        try {
            MigrationScene.waitingForResponse = true;
            new HttpPostTask().execute(new String[] { checkMigrationApiUrl, requestBody });
            // Block until the request task clears the flag
            while (MigrationScene.waitingForResponse) {
                Thread.sleep(20L);
            }
        }
        catch (Exception ignored) {}
        String response = MigrationScene.responseBody;
        if (response != null) {
            try {
                final JSONObject jsonObject = new JSONObject(response);
                this.checkResultCode = jsonObject.getString("migration_check_result_code");
                final int value = Integer.valueOf(this.checkResultCode);
                // Result 0 accepts the code: the use-code call is sent, polling starts at step 1
                // in state 3, and progress 1 is stored so that an interrupted run later offers
                // dialog 12.
                if (value == 0) {
                    NativeConnection.sendMigrationUseCode(this.distributionCode, this.migrationCode);
                    this.state = 3;
                    this.migrationStep = 1;
                    this.elapsedTime = 0;
                    saveMigrationProgress(1);
                }
                else {
                    loadMigrationProgress();
                    // Maps server codes to error entries; for example 10001 sets BAD_CODE and then
                    // dialog 11 is requested, and any code not listed falls to UNKNOWN.
                    switch (value) {
                        default: {
                            this.errorCode = CodeErrorType.UNKNOWN.ordinal();
                            break;
                        }
                        case 90000: {
                            this.errorCode = CodeErrorType.MAINTENANCE.ordinal();
                            break;
                        }
                        case 30000: {
                            this.errorCode = CodeErrorType.ACCOUNT_ABNORMAL.ordinal();
                            break;
                        }
                        case 10006: {
                            this.errorCode = CodeErrorType.SHORT_INTERVAL.ordinal();
                            break;
                        }
                        case 10005: {
                            this.errorCode = CodeErrorType.RUNNING_CODE.ordinal();
                            break;
                        }
                        case 10004: {
                            this.errorCode = CodeErrorType.PLATFORM_ERROR.ordinal();
                            break;
                        }
                        case 10003: {
                            this.errorCode = CodeErrorType.EXIST_COURSE.ordinal();
                            break;
                        }
                        case 10002: {
                            this.errorCode = CodeErrorType.EXPIRED_CODE.ordinal();
                            break;
                        }
                        case 10001: {
                            this.errorCode = CodeErrorType.BAD_CODE.ordinal();
                            break;
                        }
                        case 10000: {
                            this.errorCode = CodeErrorType.USED_CODE.ordinal();
                            break;
                        }
                    }
                    // Result 2 takes the default UNKNOWN branch, but instead of an error it
                    // resumes at update step 2, skipping the use-code call.
                    if (value == 2) {
                        NativeConnection.sendMigrationUpdate(this.distributionCode, this.migrationCode);
                        this.state = 3;
                        this.migrationStep = 2;
                        this.elapsedTime = 0;
                    }
                    else {
                        this.showDialog(11);
                    }
                }
            }
            catch (JSONException ex) {
                response = this.migrationCode + " SetCheckMigrationIDAPI error :" + response;
                logError(response);
                this.errorCode = CodeErrorType.UNKNOWN.ordinal();
                this.showDialog(11);
            }
        }
        else {
            logError(this.migrationCode + " SetCheckMigrationIDAPI res_str = null ");
            this.errorCode = CodeErrorType.UNKNOWN.ordinal();
            this.showDialog(11);
        }
    }
    
    /**
     * Posts the account fields, blocks on the shared flag like the other requests, then fills one
     * world and character name pair for each of w1, w2 and w3 that appears in the reply.
     */
    public final void requestCharacterNames() {
        int hasCharacter = 0;
        final SharedPreferences sharedPreferences = ISFramework.getInstance().getSharedPreferences("IRUNA_ALPHA", 0);
        this.accountId = sharedPreferences.getString("AID", "");
        this.accountToken = sharedPreferences.getString("IID", "");
        final List nameValuePairs = new ArrayList();
        characterNamesApiUrl = System.getProperty("game.migration.server", "https://api.game-service.example/") + "api/getCharacterNames";
        nameValuePairs.add(new BasicNameValuePair("galnenia_id", this.accountId));
        nameValuePairs.add(new BasicNameValuePair("galnenia_token", this.accountToken));
        nameValuePairs.add(new BasicNameValuePair("platform_code", "android"));
        nameValuePairs.add(new BasicNameValuePair("distribution_code", this.distributionCode));
        final String requestBody = "galnenia_id=" + this.accountId + "&galnenia_token=" + this.accountToken + "&platform_code=" + "android" + "&distribution_code=" + this.distributionCode;
        try {
            MigrationScene.waitingForResponse = true;
            new HttpPostTask().execute(new String[] { characterNamesApiUrl, requestBody });
            // Block until the request task clears the flag
            while (MigrationScene.waitingForResponse) {
                Thread.sleep(20L);
            }
        }
        catch (Exception ignored) {}
        final String responseBody = MigrationScene.responseBody;
        Log.i("DEBUG", "response : " + responseBody);
        if (responseBody != null) {
            try {
                final JSONObject jsonObject = new JSONObject(responseBody);
                final String[] worldKeys = { "w1", "w2", "w3" };
                int i = 0;
                while (i < 3) {
                    if (jsonObject.has(worldKeys[i])) {
                        final JSONObject worldObject = jsonObject.getJSONObject(worldKeys[i]);
                        // optString returns "" for a missing field, and a JSON null comes back as
                        // the text "null", which the next check replaces with the placeholder
                        // name.
                        this.worldNames[i] = worldObject.optString("world_name");
                        this.characterNames[i] = worldObject.optString("chara_name");
                        if (this.characterNames[i].equals("null")) {
                            this.characterNames[i] = "無し";
                        }
                        else {
                            hasCharacter = 1;
                        }
                        Log.i("DEBUG", this.worldNames[i] + " " + this.characterNames[i]);
                    }
                    ++i;
                }
                // Dialog 13 is requested if at least one world has a real character name,
                // otherwise dialog 6; a world key absent from the reply leaves its slots as they
                // were.
                if (hasCharacter != 0) {
                    this.showDialog(13);
                }
                else {
                    this.showDialog(6);
                }
            }
            catch (JSONException ex) {
                final String message = this.migrationCode + " GetCharacterData error :" + responseBody;
                logError(message);
                this.errorCode = CodeErrorType.UNKNOWN.ordinal();
                this.showDialog(11);
            }
        }
        else {
            logError(this.migrationCode + " GetCharacterData res_str = null :");
            this.errorCode = CodeErrorType.UNKNOWN.ordinal();
            this.showDialog(11);
        }
    }
    
    /**
     * Each show method builds a fresh non-cancelable dialog, so only its buttons close it, and
     * stores it in dialog so that unload can dismiss it.
     */
    public final void showModelChangeInfoDialog() {
        this.dialogBuilder = new AlertDialog.Builder(ISFramework.getInstance());
        this.dialogBuilder.setTitle("機種変更について");
        this.dialogBuilder.setMessage("変更する機種によって、操作方法が異なります\n希望する方法を選択してください。");
        this.dialogBuilder.setPositiveButton("次へ", new ModelChangeInfoListener(this));
        this.dialogBuilder.setCancelable(false);
        (this.dialog = this.dialogBuilder.create()).show();
    }
    
    /**
     * Three-way choice: the positive, neutral and negative buttons each go to their own listener
     * object bound to this scene.
     */
    public final void showModelChangeChoiceDialog() {
        this.dialogBuilder = new AlertDialog.Builder(ISFramework.getInstance());
        this.dialogBuilder.setTitle("機種変更するには？");
        this.dialogBuilder.setMessage("");
        this.dialogBuilder.setPositiveButton("AndroidからAndroidに移行する", new StartGameListener(this));
        this.dialogBuilder.setNeutralButton("Android,iPhone間で移行する", new OpenMenuListener(this));
        this.dialogBuilder.setNegativeButton("キャンセル", new DismissListener(this));
        this.dialogBuilder.setCancelable(false);
        (this.dialog = this.dialogBuilder.create()).show();
    }
    
    /**
     * Long notice text followed by a single button that continues the flow through
     * SceneChoice4Listener.
     */
    public final void showCharacterMigrationNotice() {
        this.dialogBuilder = new AlertDialog.Builder(ISFramework.getInstance());
        this.dialogBuilder.setTitle(ISFramework.getLocalizedString("at_charcter_migration"));
        this.dialogBuilder.setMessage("端末間でのキャラクター移行を行います。\n旧端末で「移行コード」を発行し、新端末で「移行コード」を入力することで、移行が行えます。\n旧端末でゲームを起動中の場合は必ず終了して下さい。\n移行を行なうと、移行先端末でのキャラクターが消滅します。\n電波状況の良い場所で行って下さい。\n※旧アカウントで所持しているコイン等の有料通貨は引継ぎません。\n※旧アカウントで月額有料コースに加入している場合、必ず解除手続きを行ってください。\n※一部キャンペーン情報は、移行時に破棄されます。\n※詳しくは公式サイトやアプリにございます「お問い合わせ」までご連絡ください。");
        this.dialogBuilder.setPositiveButton(ISFramework.getLocalizedString("next"), new SceneChoice4Listener(this));
        this.dialogBuilder.setCancelable(false);
        (this.dialog = this.dialogBuilder.create()).show();
    }
    
    /**
     * The cancel button's SceneResetListener is tied to this scene; ResetCustomDialog restarts the
     * flow at dialog 1.
     */
    public final void showMigrationMethodChoice() {
        this.dialogBuilder = new AlertDialog.Builder(ISFramework.getInstance());
        this.dialogBuilder.setTitle(ISFramework.getLocalizedString("at_charcter_migration"));
        this.dialogBuilder.setMessage("");
        this.dialogBuilder.setPositiveButton(ISFramework.getLocalizedString("pre_term_migration"), new SceneChoice7Listener(this));
        this.dialogBuilder.setNeutralButton(ISFramework.getLocalizedString("run_term_migration"), new SceneChoice5Listener(this));
        this.dialogBuilder.setNegativeButton(ISFramework.getLocalizedString("cancel"), new SceneResetListener(this));
        this.dialogBuilder.setCancelable(false);
        (this.dialog = this.dialogBuilder.create()).show();
    }
    
    /**
     * Confirmation before the migration runs on this device; OK and cancel are separate listeners
     * bound to the scene.
     */
    public final void showRunTermMigrationConfirm() {
        this.dialogBuilder = new AlertDialog.Builder(ISFramework.getInstance());
        this.dialogBuilder.setTitle(ISFramework.getLocalizedString("run_term_migration"));
        this.dialogBuilder.setMessage("旧端末でゲームを起動中の場合は必ず終了して下さい。\n電波状況の良い場所で行って下さい。\n移行を行なうと、移行先端末でのキャラクターが消滅します。本当によろしいですか？");
        this.dialogBuilder.setPositiveButton(ISFramework.getLocalizedString("ok"), new CancelDialogListener(this));
        this.dialogBuilder.setNeutralButton(ISFramework.getLocalizedString("cancel"), new ResumeDialogListener(this));
        this.dialogBuilder.setCancelable(false);
        (this.dialog = this.dialogBuilder.create()).show();
    }
    
    /**
     * Lists each world with its character as one line per world; the placeholder from
     * requestCharacterNames shows where a world has none, and a slot never filled prints as
     * "null".
     */
    public final void showCharacterDeletionWarning() {
        this.dialogBuilder = new AlertDialog.Builder(ISFramework.getInstance());
        this.dialogBuilder.setTitle("※※　注意！！　※※");
        final String characterList = this.worldNames[0] + "　：" + this.characterNames[0] + "\n" + this.worldNames[1] + "　：" + this.characterNames[1] + "\n" + this.worldNames[2] + "　：" + this.characterNames[2];
        this.dialogBuilder.setMessage("これらのキャラクタが消えます！！\n\n" + characterList + "\n\n間違いございませんか？\n本当によろしいですか？");
        this.dialogBuilder.setPositiveButton("はい", new ReturnToTitleListener(this));
        this.dialogBuilder.setNeutralButton("いいえ", new CloseDialogListener(this));
        this.dialogBuilder.setCancelable(false);
        (this.dialog = this.dialogBuilder.create()).show();
    }
    
    /**
     * The EditText is the dialog's only input and is also given to the OK listener, which
     * therefore reads it after the dialog is shown.
     */
    public final void showMigrationIdInput() {
        this.dialogBuilder = new AlertDialog.Builder(ISFramework.getInstance());
        this.dialogBuilder.setTitle(ISFramework.getLocalizedString("input_migrationID"));
        this.dialogBuilder.setMessage("移行には数分から数十分掛かる場合がございます");
        final EditText editText = new EditText(ISFramework.getInstance());
        this.dialogBuilder.setView(editText);
        this.dialogBuilder.setPositiveButton(ISFramework.getLocalizedString("ok"), new PasswordConfirmListener(this, editText));
        this.dialogBuilder.setNeutralButton(ISFramework.getLocalizedString("cancel"), new HideDialogListener(this));
        this.dialogBuilder.setCancelable(false);
        (this.dialog = this.dialogBuilder.create()).show();
    }
    
    /**
     * Its title always uses the CODE_ERROR entry, whatever errorCode holds.
     */
    public final void showCodeErrorDialog() {
        this.dialogBuilder = new AlertDialog.Builder(ISFramework.getInstance());
        this.dialogBuilder.setTitle(this.errorMessages[CodeErrorType.CODE_ERROR.ordinal()]);
        this.dialogBuilder.setPositiveButton(ISFramework.getLocalizedString("ok"), new ReturnToMenuListener(this));
        this.dialogBuilder.setCancelable(false);
        (this.dialog = this.dialogBuilder.create()).show();
    }
    
    /**
     * No buttons and not cancelable, so it only closes from code, for example through unload's
     * dismiss or when another dialog replaces it.
     */
    public final void showCommunicatingDialog() {
        this.dialogBuilder = new AlertDialog.Builder(ISFramework.getInstance());
        this.dialogBuilder.setTitle("通信中");
        this.dialogBuilder.setMessage("しばらくお待ちください");
        this.dialogBuilder.setCancelable(false);
        (this.dialog = this.dialogBuilder.create()).show();
    }
    
    /**
     * Single OK button handled by ExitDialogListener.
     */
    public final void showMigrationSuccessDialog() {
        this.dialogBuilder = new AlertDialog.Builder(ISFramework.getInstance());
        this.dialogBuilder.setTitle("移行成功しました");
        this.dialogBuilder.setMessage("");
        this.dialogBuilder.setPositiveButton(ISFramework.getLocalizedString("ok"), new ExitDialogListener(this));
        this.dialogBuilder.setCancelable(false);
        (this.dialog = this.dialogBuilder.create()).show();
    }
    
    /**
     * Shows the issued code, a line telling the user to keep it safe, and the localized limit
     * label followed by the limit_dt value; a neutral button copies it through
     * CopyClipboardListener.
     */
    public final void showMigrationIdIssued() {
        this.dialogBuilder = new AlertDialog.Builder(ISFramework.getInstance());
        this.dialogBuilder.setTitle(ISFramework.getLocalizedString("term_migrationID"));
        this.dialogBuilder.setMessage(this.migrationCode + "\n" + "移行コードは大切に保管して下さい" + "\n" + ISFramework.getLocalizedString("migrationID_limit") + this.limitDate);
        this.dialogBuilder.setPositiveButton(ISFramework.getLocalizedString("ok"), new ContinueDialogListener(this));
        this.dialogBuilder.setNeutralButton("コピー", new CopyClipboardListener(this));
        this.dialogBuilder.setCancelable(false);
        (this.dialog = this.dialogBuilder.create()).show();
    }
    
    /**
     * The title is errorMessages[errorCode], so errorCode must hold a CodeErrorType ordinal below
     * 16 before this runs.
     */
    public final void showMigrationErrorDialog() {
        this.dialogBuilder = new AlertDialog.Builder(ISFramework.getInstance());
        this.dialogBuilder.setTitle(this.errorMessages[this.errorCode]);
        this.dialogBuilder.setPositiveButton(ISFramework.getLocalizedString("ok"), new ConfirmCloseListener(this));
        this.dialogBuilder.setCancelable(false);
        (this.dialog = this.dialogBuilder.create()).show();
    }
    
    /**
     * Shown when an interrupted migration is to be resumed; its single OK button continues through
     * GoBackListener.
     */
    public final void showRestartMigrationDialog() {
        this.dialogBuilder = new AlertDialog.Builder(ISFramework.getInstance());
        this.dialogBuilder.setTitle("移行処理を再開します");
        this.dialogBuilder.setMessage("移行が途中なので移行処理を再開します");
        this.dialogBuilder.setPositiveButton(ISFramework.getLocalizedString("ok"), new GoBackListener(this));
        this.dialogBuilder.setCancelable(false);
        (this.dialog = this.dialogBuilder.create()).show();
    }
    
}
