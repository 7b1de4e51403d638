package com.galnenia.iruna_alpha.Scene;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.MotionEvent;

import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.SceneManager;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUnzip;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.input.TouchState;
import com.galnenia.iruna_alpha.settings.GameSettings;

/**
 * The scene after the title. It checks the app version against the server's (an older app opens
 * the update page and exits), downloads the resources the game needs, playing the prologue
 * meanwhile on the first run until it has been seen once (where the server settings turn the
 * prologue on), loads the login servers' addresses and then hands over: to a character migration
 * left unfinished, to the server the player came from, or to world select.
 */
public final class SceneChangeEvent extends BaseScene2 {
    /**
     * Set by the /shortcut debug command; 0 keeps the extended shortcut icons off.
     */
    public static int sceneMode = 1;
    /**
     * F_CHECK as read at startup: 0 on the first run.
     */
    private static int sceneStep = 1;

    private final boolean autoConnect;
    private int worldNumber = -1;
    private int serverIndex = -1;
    /**
     * 0 checking, 1 downloading, 2 handed over.
     */
    private int state;
    private boolean prologue;

    /**
     * autoConnect goes to the saved world's server select and connects at once.
     */
    public SceneChangeEvent(boolean autoConnect) {
        this.autoConnect = autoConnect;
    }

    /**
     * Downloads what changed, then connects back to that server of that world.
     */
    public SceneChangeEvent(int worldNumber, int serverIndex) {
        this(true);
        this.worldNumber = worldNumber;
        this.serverIndex = serverIndex;
    }

    static void setSceneStep(int step) {
        sceneStep = step;
    }

    private static int appVersionCode() {
        try {
            return ISFramework.getActivity().getPackageManager().getPackageInfo(ISFramework.getActivity().getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public final void load() {
        state = 0;
        if (GameSettings.isUpdateCheckEnabled() && GameSettings.fetchUpdateVersion() > appVersionCode()) {
            state = 2;
            SceneManager.getInstance().switchScene(new ExitCountdownScene());
            ISFramework.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(GameSettings.updateUrl)));
            return;
        }
        SharedPreferences prefs = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0);
        prologue = GameConfig.isPrologueFlg == 1 && sceneStep == 0 && prefs.getInt("PROLOGUE", 0) == 0;
        // The download shows its own progress dialog unless the prologue shows the progress.
        NativeConnection.prepareDownload(NativeUnzip.checkZipVersion(GameSettings.getDownloadList()), !prologue);
        if (prologue) {
            com.galnenia.iruna_alpha.Scene.SceneManager player = com.galnenia.iruna_alpha.Scene.SceneManager.getInstance();
            player.setState(new PrologueScene());
            player.onKey(NativeConnection.getDownloadFileNum());
            player.begin();
            player.isReady();
        }
        state = 1;
    }

    @Override
    public final void update() {
        if (state != 1) {
            return;
        }
        if (prologue) {
            com.galnenia.iruna_alpha.Scene.SceneManager player = com.galnenia.iruna_alpha.Scene.SceneManager.getInstance();
            player.step();
            if (!player.isFinished()) {
                return;
            }
        }
        // HTTP state 1 is still downloading, 2 failed, 0 done.
        int httpState = NativeConnection.checkHttpState();
        if (httpState == 1) {
            return;
        }
        state = 2;
        // World and server select need the login servers' addresses.
        if (httpState == 2 || !GameSettings.loadLoginServerAddress()) {
            SceneManager.getInstance().changeSceneWithName(SceneManager.createDefaultScene(), ISFramework.getString("miss_downloaded"));
            return;
        }
        GameSettings.loadGameSettings();
        GameSettings.loadSealFoodList();
        // The account's course (from the web site) names the course item that the database check reads;
        // the database is read in the background and world and server select wait for it (resetCounter).
        GameSettings.getInstance().fetchAccountId();
        GameSettings.getInstance().resetAndPostTask();
        SharedPreferences prefs = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0);
        BaseScene2 next;
        // A migration left unfinished goes on; the device transfer the server offers (isTermMigration, read with
        // the title's server settings) is shown once after the title: leaving it goes on to world select.
        if (prefs.getInt("PROGRESS_MIGRATION_KEY", 0) == 1 || GameConfig.isTermMigration == 1) {
            GameConfig.isTermMigration = 0;
            next = new MigrationScene();
        } else if (serverIndex >= 0) {
            next = new ServerSelectScene(worldNumber, serverIndex, true);
        } else if (autoConnect) {
            next = new ServerSelectScene(prefs.getInt("WORLD_NUMBER", 0), true);
        } else {
            next = new WorldSelectScene();
        }
        SceneManager.getInstance().changeScene(next);
    }

    @Override
    public final void draw() {
        if (prologue && state == 1) {
            com.galnenia.iruna_alpha.Scene.SceneManager.getInstance().render();
        } else {
            GlGraphics.clearBlack();
        }
    }

    @Override
    public final void onTouch(MotionEvent event) {
        TouchState.updateFromEvent(event);
        if (prologue && state == 1) {
            com.galnenia.iruna_alpha.Scene.SceneManager.getInstance().onTouch(event);
        }
    }

    @Override
    public final void unload() {
        if (prologue) {
            com.galnenia.iruna_alpha.Scene.SceneManager.getInstance().replaceState();
        }
    }
}
