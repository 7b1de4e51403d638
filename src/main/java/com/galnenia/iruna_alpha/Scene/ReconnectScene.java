/*
 * Reconnects to the game server as a per-frame state machine. State 0 connects and logs in, 1
 * waits for authentication, 2 requests the current avatar, 3 waits for login and then enters
 * GameScene, and 4 waits before retrying from 0. Each wait counts timeoutMillis down by the frame
 * delta from 5000. A server stop, disabled update checks or too many retries send the game to
 * VersionCheckScene instead.
 */
package com.galnenia.iruna_alpha.Scene;

import android.content.SharedPreferences;
import android.view.MotionEvent;

import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.SceneManager;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.effect.Camera;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.effect.ScreenFade;
import com.galnenia.iruna_alpha.settings.ConnectionState;
import com.galnenia.iruna_alpha.settings.GameSettings;

public final class ReconnectScene extends BaseScene2 {

    /**
     * Countdown for the current wait, reset to 5000 whenever a waiting state is entered and
     * reduced by FrameClock.getFrameDelta() each frame.
     */
    private int timeoutMillis = 0;

    /**
     * Counts expired retry waits. load does not reset it, so it accumulates over the life of this
     * instance.
     */
    private int retryCount = 0;

    /**
     * The current step: 0 connect, 1 authenticate wait, 2 character request, 3 login wait, 4 retry
     * wait.
     */
    private int state = 0;

    public ReconnectScene() {
    }

    @Override
    public final void load() {
        this.timeoutMillis = 5000;
        this.state = 0;
        ScreenFade.fadeInWithMessage(5, ISFramework.getString("reconnect_connect"));
    }

    @Override
    public final void update() {
        SharedPreferences prefs;
        switch (this.state) {
            case 0:
                // Each attempt first closes any previous connection, so it starts from a fresh
                // connect.
                NativeConnection.closeConnectServer();
                // When isUpdateCheckEnabled() returns false, no reconnect is tried and the scene
                // changes at once.
                if (!GameSettings.isUpdateCheckEnabled()) {
                    SceneManager.getInstance().changeScene(new VersionCheckScene());
                    break;
                }
                // The server address and both ids come from the "IRUNA_ALPHA" preferences, with ""
                // and port 0 when a key is missing.
                prefs = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0);
                NativeConnection.connectServer(
                        prefs.getString("SERVER_DOMAIN", ""),
                        prefs.getInt("SERVER_PORT", 0));
                // The state is read straight after connectServer returns. Only CONNECTION_CONNECT
                // at that moment proceeds to login; anything else goes to the retry wait.
                if (NativeConnection.getLoginState() == ConnectionState.CONNECTION_CONNECT.ordinal()) {
                    NativeConnection.login(
                            prefs.getString("GID", ""),
                            prefs.getString("IID", ""));
                    this.state = 1;
                    this.timeoutMillis = 5000;
                    break;
                } else {
                    this.timeoutMillis = 5000;
                    this.state = 4;
                    break;
                }
            case 1:
                // The timeout check runs before the state checks, so a result seen in the same
                // frame overrides it. For example, a timeout plus AUTHENTICATE still moves to
                // state 2.
                this.timeoutMillis -= FrameClock.getFrameDelta();
                if (this.timeoutMillis <= 0) {
                    this.state = 4;
                    this.timeoutMillis = 5000;
                }
                if (NativeConnection.getLoginState() == ConnectionState.CONNECTION_AUTHENTICATE.ordinal()) {
                    this.state = 2;
                } else if (NativeConnection.getLoginState() == ConnectionState.CONNECTION_AUTHENTICATE_FAIL.ordinal()) {
                    this.state = 4;
                    this.timeoutMillis = 5000;
                } else if (NativeConnection.getLoginState() == ConnectionState.CONNECTION_SERVER_STOP.ordinal()) {
                    // A server stop abandons reconnecting without using up retries.
                    NativeConnection.closeConnectServer();
                    SceneManager.getInstance().changeScene(new VersionCheckScene());
                }
                break;
            case 2:
                NativeConnection.characterSelectRequest(PlayerAvatar.getInstance().getAvatarUuid());
                this.timeoutMillis = 5000;
                this.state = 3;
                break;
            case 3:
                this.timeoutMillis -= FrameClock.getFrameDelta();
                if (this.timeoutMillis <= 0) {
                    this.state = 4;
                    this.timeoutMillis = 5000;
                }
                if (NativeConnection.getLoginState() == ConnectionState.CONNECTION_LOGIN.ordinal()) {
                    // Movement target and camera spin are zeroed, so play resumes at rest.
                    PlayerAvatar.getInstance().setMoveTarget(0.0f, 0.0f);
                    Camera.pitchSpeed = 0.0f;
                    Camera.yawSpeed = 0.0f;
                    SceneManager.getInstance().changeScene(new GameScene());
                } else if (NativeConnection.getLoginState() == ConnectionState.CONNECTION_LOGIN_NG.ordinal()) {
                    this.state = 4;
                    this.timeoutMillis = 5000;
                } else if (NativeConnection.getLoginState() == ConnectionState.CONNECTION_SERVER_STOP.ordinal()) {
                    NativeConnection.closeConnectServer();
                    SceneManager.getInstance().changeScene(new VersionCheckScene());
                }
                break;
            case 4:
                this.timeoutMillis -= FrameClock.getFrameDelta();
                if (this.timeoutMillis <= 0) {
                    // The count rises on each expired wait. The sixth expiry makes it 6 > 5 and
                    // gives up, so five retries follow the first attempt.
                    if (++this.retryCount > 5) {
                        NativeConnection.closeConnectServer();
                        SceneManager.getInstance().changeScene(new VersionCheckScene());
                    } else {
                        this.state = 0;
                    }
                }
                break;
        }
    }

    @Override
    public final void draw() {
        GlGraphics.clearBlack();
    }

    @Override
    public final void onTouch(MotionEvent motionEvent) {
    }

    @Override
    public final void unload() {
    }

}
