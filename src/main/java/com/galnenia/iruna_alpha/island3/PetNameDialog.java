/*
 * Runs a small state machine that asks the player for a pet name, checks it, asks for
 * confirmation, sends the rename to the server and waits for the reply. start must be called first
 * because it creates the dialog that update, draw, drawOverlay and resume all use. The host calls
 * update each frame, which reads the dialog's buttons and moves between states. Calls to update
 * return false only in the idle state, so that is the signal the dialog has finished.
 */
package com.galnenia.iruna_alpha.island3;

import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Menu.MessageDialog;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.input.StringUtil;
import com.galnenia.iruna_alpha.island.IslandManager2;

/**
　*	Pet name Dialog Box
 */
public final class PetNameDialog {
	/**
	 * Created in start, so every other method requires start to have run first.
	 */
	private MessageDialog menu;
	/**
	 * Pet being renamed; its id goes to the server and its display name is set only on success.
	 */
	private Pet callback;
	private String petName;
	/**
	 * Countdown set to 30000 when the request is sent, reduced by the frame delta on each update
	 * while the server still reports pending.
	 */
	private int timeoutMs;
	/*menu state*/
	private final int STATE_IDLE = 0;
	private final int STATE_ENTERING_NAME = 1;
	private final int STATE_NAME_REJECTED = 2;
	private final int STATE_CONFIRMING = 3;
	private final int STATE_WAITING_SERVER = 4;
	private final int STATE_ERROR = 5;
	/**
	 * isIdleOrEntering relies on the numeric order of the state constants, with idle and name
	 * entry the two lowest.
	 */
	private int state;

	public PetNameDialog() {
		this.state = this.STATE_IDLE;
	}

	/*	名前入力画面を表示	*/
	private void showNameInput() {

		menu.reset();
		menu.showInput(
				ISFramework
						.getString("input_petname"),
				ISFramework
						.getString("determined"),
				ISFramework
						.getString("cancel"),
				8);
		// Clears the name from a rejected or cancelled attempt before a new input starts.
		this.petName = "";
		this.state = this.STATE_ENTERING_NAME;
	}

	public final void start(Pet pet) {
		//情報を設定
		this.menu = new MessageDialog();
		MessageDialog.loadResources();
		this.callback = pet;
		showNameInput();
	}

	/*
	* 更新
	* @return isEnd
	*/
	public final boolean update() {
		//ダイアログ更新
		menu.update();
		String newName;

		// Only the idle case returns false; every other path returns true, including the frame on
		// which a state has just switched to idle.
		switch(this.state) {
			case STATE_IDLE:
				return false;
			case STATE_ENTERING_NAME:
				//決定
				if (menu.isDecided() && menu.getSelectedButton() == 0) {
					this.petName = StringUtil.getInputText();
					//名前が正式でない
					if (StringUtil.stripInvalid(this.petName, 0).length() <= 0) {
						//空
						this.state = this.STATE_NAME_REJECTED;
						menu.reset();
						menu.showMessage(new String[] {
								"",
								ISFramework
										.getString("cant_regist_your_name") },
								ISFramework
										.getString("isnalnd_ok"));
						return true;
					}
					String trimed = StringUtil.normalize(
							this.petName.trim(), 0);
					//問題ある文字
					if (!this.petName.equals(trimed)) {
						this.state = this.STATE_NAME_REJECTED;
						menu.reset();
						menu.showMessage(new String[] {
								"",
								ISFramework
										.getString("cant_regist_your_name") },
								ISFramework
										.getString("isnalnd_ok"));
						return true;
					}
					//問題なし：確認画面へ
					menu.reset();
					newName = String.format(
							ISFramework
									.getString("pet_hatch_name_check"),
							new Object[] {
									this.petName });
					menu.showConfirm(new String[] {
							"",
							newName },
							ISFramework
									.getString("ok"),
							ISFramework
									.getString("cancel"));

					this.state = this.STATE_CONFIRMING;
				//キャンセル
				} else if (menu.isDecided() && menu.getSelectedButton() == 1) {
					this.state = this.STATE_IDLE;
				}
				break;
			case STATE_NAME_REJECTED:
				//決定:最初に戻る
				if (menu.isDecided() && menu.getSelectedButton() == 0) {
					showNameInput();
				}
				break;
			case STATE_CONFIRMING:
				// OK: サーバーへ
				if (menu.isDecided() && menu.getSelectedButton() == 0) {
					// The request is sent once; the waiting state then polls for the result on
					// later frames.
					NativeConnection.renamePet(this.callback.getId(), this.petName);
					this.state = this.STATE_WAITING_SERVER;
					this.timeoutMs = 30000;
				//cancel
				} else if (menu.isDecided() && menu.getSelectedButton() == 1) {
					showNameInput();
				}
				break;
			case STATE_WAITING_SERVER:
				//成功
				if (NativeConnection.getislandState() == 0) {
					//クライアント情報更新
					this.callback.setDisplayName(this.petName);
					//一覧に戻る
					IslandManager2.getInstance().showItemInfo();
					//ダイアログ非表示
					menu.reset();
					this.state = this.STATE_IDLE;
				//通信中（タイムアウトまで）
				} else if (NativeConnection.getislandState() == 1) {
					//時間更新
					this.timeoutMs -= FrameClock
							.getFrameDelta();
					//タイムアウト
					if (this.timeoutMs <= 0.0F) {
						//ダイアログを閉じる
						menu.reset();
						// Resets the server status so later polls do not see the stale pending or
						// failure code.
						NativeConnection.resetislandState();
						//ダイアログ表示
						menu.showMessage(new String[] {
								"",
								ISFramework
										.getString("island_miss_com") },
								ISFramework
										.getString("isnalnd_ok"));
						this.state = this.STATE_ERROR;
					}
				//失敗
				} else if (NativeConnection.getislandState() == 2) {
					menu.reset();
					NativeConnection.resetislandState();
					menu.showMessage(new String[] {
							"",
							ISFramework
									.getString("island_miss_com") },
							ISFramework
									.getString("isnalnd_ok"));
					this.state = this.STATE_ERROR;
				}
				break;
			case STATE_ERROR:
				if (menu.isDecided() && menu.getSelectedButton() == 0) {
					// Only the first button closes the error message and returns to idle.
					this.state = this.STATE_IDLE;
				}
				break;
		}
		return true;
	}

	public final void draw() {

		menu.draw();
	}

	public final void drawOverlay() {
		// Unlike draw, this draws only while the dialog is open.
		if (menu.isOpen()) {
			menu.draw();
		}
	}

	/**
	 * Passes the frame's input to the dialog.
	 */
	public final void resume() {
		menu.handleInput();
	}

	public final boolean isIdleOrEntering() {
		// True in idle or name entry, and false during rejection, confirmation, waiting and error.
		return this.state <= this.STATE_ENTERING_NAME;
	}

}
