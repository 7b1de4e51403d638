/*
 * Runs a per-frame state machine that connects to the main server (serverType 0) or the island
 * server (1) using the endpoints and IDs stored in the "IRUNA_ALPHA" preferences, logs in,
 * requests character selection, then switches to GameScene or MenuScene. State 0 connects, 1 waits
 * for authentication, 2 sends the character request, 3 waits for login, 4 waits before retrying,
 * and 5 is reached after handing off to VersionCheckScene. Every wait counts timeoutMs down from
 * 5000 by the frame delta. retryCount is only ever incremented, so the sixth time the state 4 wait
 * expires, the scene gives up for good.
 */
package com.galnenia.iruna_alpha.island;

import android.content.SharedPreferences;
import android.view.MotionEvent;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.SceneManager;
import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.Scene.BaseScene2;
import com.galnenia.iruna_alpha.Scene.GameScene;
import com.galnenia.iruna_alpha.Scene.VersionCheckScene;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.effect.Camera;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.settings.ConnectionState;
import com.galnenia.iruna_alpha.settings.GameSettings;

public final class LoginConnectScene extends BaseScene2 {
	private int serverType;
	private int timeoutMs = 0;
	private int retryCount = 0;
	private int state;

	public LoginConnectScene(int serverType) {
		this.serverType = serverType;
	}

	/**
	 * Resets the timer and state but not retryCount.
	 */
	@Override
	public final void load() {
		this.timeoutMs = 5000;
		this.state = 0;
	}

	@Override
	public final void onTouch(MotionEvent ev) {
	}

	@Override
	public final void update() {
		switch (this.state) {
			case 0:
				NativeConnection.closeConnectServer();
				// With update checks disabled, no connection is attempted and control goes
				// straight to VersionCheckScene.
				if (!GameSettings.isUpdateCheckEnabled()) {
					this.state = 5;
					SceneManager.getInstance().changeScene(new VersionCheckScene());
					break;
				}

				SharedPreferences prefs = ISFramework.getContext().getSharedPreferences("IRUNA_ALPHA", 0);
				// A serverType other than 0 or 1 makes no connect call, and the state then depends
				// only on what getLoginState reports.
				if (this.serverType == 0) {
					NativeConnection.connectServer(
						prefs.getString("SERVER_DOMAIN", ""), prefs.getInt("SERVER_PORT", 0)
					);
				} else if (this.serverType == 1) {
					NativeConnection.connectServer(
						prefs.getString("ISLAND_DOMAIN", ""), prefs.getInt("ISLAND_PORT", 0)
					);
				}

				// Login is sent only if the connection reports CONNECTION_CONNECT in the same
				// frame as the connect call; otherwise the scene waits in state 4 and retries.
				if (NativeConnection.getLoginState() == ConnectionState.CONNECTION_CONNECT.ordinal()) {
					NativeConnection.login(prefs.getString("GID", ""), prefs.getString("IID", ""));
					this.state = 1;
					this.timeoutMs = 5000;
				} else {
					this.timeoutMs = 5000;
					this.state = 4;
				}
				break;
			case 1:
				// The cast truncates: 5000 minus a delta of 16.7 gives 4983, so at that delta the
				// wait lasts about 300 frames.
				this.timeoutMs = (int) ((float) this.timeoutMs - FrameClock.getFrameDelta());
				// A timeout sets state 4, but the checks below still run in this same frame and
				// can override it; for example, authentication arriving on the expiring frame
				// moves to state 2.
				if (this.timeoutMs <= 0) {
					this.state = 4;
					this.timeoutMs = 5000;
				}

				if (NativeConnection.getLoginState() == ConnectionState.CONNECTION_AUTHENTICATE.ordinal()) {
					this.state = 2;
				} else if (NativeConnection.getLoginState() == ConnectionState.CONNECTION_AUTHENTICATE_FAIL.ordinal()) {
					this.state = 4;
					this.timeoutMs = 5000;
				} else if (NativeConnection.getLoginState() == ConnectionState.CONNECTION_SERVER_STOP.ordinal()) {
					NativeConnection.closeConnectServer();
					this.state = 5;
					SceneManager.getInstance().changeScene(new VersionCheckScene());
				}
				break;
			// State 2 lasts a single frame: it sends the request and restarts the timer.
			case 2:
				NativeConnection.characterSelectRequest(PlayerAvatar.getInstance().getAvatarUuid());
				this.timeoutMs = 5000;
				this.state = 3;
				break;
			case 3:
				this.timeoutMs = (int) ((float) this.timeoutMs - FrameClock.getFrameDelta());
				if (this.timeoutMs <= 0) {
					this.state = 4;
					this.timeoutMs = 5000;
				}

				if (NativeConnection.getLoginState() == ConnectionState.CONNECTION_LOGIN.ordinal()) {
					// The avatar target and camera speeds are zeroed before the scene is handed
					// off.
					PlayerAvatar.getInstance().setMoveTarget(0.0F, 0.0F);
					Camera.pitchSpeed = 0.0F;
					Camera.yawSpeed = 0.0F;
					NativeConnection.setChangeCount(0);
					// The main server replaces the scene with changeScene. The island server first
					// sets island mode 0 and then uses switchScene.
					if (this.serverType == 0) {
						SceneManager.getInstance().changeScene(new GameScene());
					} else if (this.serverType == 1) {
						NativeConnection.setIslandMode(0);
						SceneManager.getInstance().switchScene(new MenuScene());
					}
				} else if (NativeConnection.getLoginState() == ConnectionState.CONNECTION_LOGIN_NG.ordinal()) {
					this.state = 4;
					this.timeoutMs = 5000;
				} else if (NativeConnection.getLoginState() == ConnectionState.CONNECTION_SERVER_STOP.ordinal()) {
					NativeConnection.closeConnectServer();
					this.state = 5;
					SceneManager.getInstance().changeScene(new VersionCheckScene());
				}
				break;
			// When the wait expires, state 0 closes the old connection and reconnects. Example:
			// retryCount 5 becomes 6, which exceeds 5, so the scene goes to VersionCheckScene
			// instead.
			case 4:
				this.timeoutMs = (int) ((float) this.timeoutMs - FrameClock.getFrameDelta());
				if (this.timeoutMs <= 0) {
					++this.retryCount;
					if (this.retryCount > 5) {
						NativeConnection.closeConnectServer();
						this.state = 5;
						SceneManager.getInstance().changeScene(new VersionCheckScene());
					} else {
						this.state = 0;
					}
				}
		}

	}

	@Override
	public final void draw() {
		// Shows only a black screen, and onTouch ignores all input while connecting.
		GlGraphics.clearBlack();
	}

	@Override
	public final void unload() {
	}
}
