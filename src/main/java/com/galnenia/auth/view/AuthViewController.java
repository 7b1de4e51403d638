/*
 * Controls the sign-in UI. It owns the Activity, the scale used to size every dialog, the shared
 * bitmaps and a single busy flag. Each start method sets busy and launches an AsyncTask that calls
 * AuthManager, and the task later asks for the next dialog by its numeric id. showDialog does
 * nothing while busy, so a task has to call setBusy(false) before it requests a dialog. initialize
 * must run before any other method, and loadAssets must run before dialogs are shown so that they
 * receive their bitmaps.
 */
package com.galnenia.auth.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galnenia.auth.AuthManager;
import com.galnenia.auth.MailRevisionResult;
import com.galnenia.auth.util.ErrorDialogs;
import com.galnenia.auth.util.HttpHelper;
import com.galnenia.auth.util.ViewUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * 各Dialogの表示コントロール
 */
public final class AuthViewController {
	/**
	 * Package-private so the tasks can attach progress and alert dialogs to it; stays null until
	 * initialize.
	 */
	Activity activity;
	private float density;
	private float scale;
	/**
	 * Shared gate for the whole flow. It is set by each start method and by the web view methods,
	 * and cleared by setBusy, dismissWebView and initialize. While it is true, the start methods,
	 * showDialog and the web view methods return without doing anything.
	 */
	private boolean busy;
	private StringTable stringTable;

	/**
	 * Dialog built by showDialog; it is replaced on each call and set to null by dismissDialog.
	 */
	private BaseAuthDialog currentDialog = null;
	/**
	 * Non-null only while a Q&A or contact page is open, which blocks a second web view.
	 */
	private WebViewDialog webViewDialog = null;
	/**
	 * Most recent alert created by ErrorDialogs; the tasks also store theirs here.
	 */
	@SuppressWarnings("deprecation")
	AlertDialog alertDialog = null;

	/**
	 * Address from the last registration that actually started; empty until then.
	 */
	private String mail = "";

	// resource
	private Bitmap containerBitmap = null;
	private Bitmap buttonABitmap = null;
	private Bitmap buttonBBitmap = null;
	private Bitmap closeBitmap = null;
	/**
	 * Both checkbox bitmaps are rescaled to a 40-unit square after decoding; the other bitmaps
	 * keep their decoded size.
	 */
	private Bitmap checkboxBitmap = null;
	private Bitmap checkboxOffBitmap = null;
	private String qaUrl = "http://portal.example/";
	private String contactUrl = null;

	/**
	 * Last form mode recorded by showDialog, 4 or 7. showCurrentDialog reopens it and case 12
	 * reads it.
	 */
	private int mode = 4;

	/**
	 * Derives scale so that a 330-unit layout fits the screen. Portrait: 1080 px at density 3 is
	 * 360 dp, so scale is 360/330 ≈ 1.09 and toPixels(330) ≈ 1080 px, the full width. Landscape:
	 * 1920 px at density 3 is 640 dp, so scale is 320/330 × 1.5 ≈ 1.45 and toPixels(330) ≈ 1440
	 * px, three quarters of the width.
	 */
	private void updateScale() {
		Configuration conf = activity.getResources().getConfiguration();
		int width = (int)(ViewUtils.getScreenSize(activity).x / density);
		if (conf.orientation == Configuration.ORIENTATION_PORTRAIT) {
			scale = width / 330.0f;
		} else {
			scale = (width / 2.0f) / 330.0f * 1.5f;
		}
	}

	/**
	 * Multiplies by density and scale and truncates toward zero. At density 3 and scale 1.09,
	 * toPixels(15) = (int)49.1 = 49. scale starts at 0, so every result is 0 until updateScale has
	 * run.
	 */
	public final int toPixels(int dpValue) {
		return (int)(dpValue * density * scale);
	}

	public final StringTable getStringTable() {
		return stringTable;
	}
	
	/**
	 * コントローラ初期化
	 * @param activity ログイン画面を表示しているActivity
	 * @param stringTable 表示文言を格納するテーブル
	 */
	public final void initialize(Activity activity, StringTable stringTable) {
		// activity and density are needed by updateScale and every dialog, so this has to be the
		// first call.
		this.activity = activity;
		this.stringTable = stringTable;
		this.density = activity.getResources().getDisplayMetrics().density;
		busy = false;
		AuthManager.getInstance().attach(activity, this);
	}

	public final void setQandAUrl(String qaUrl) {
		this.qaUrl = qaUrl;
	}

	public final void setContactUrl(String contactUrl) {
		this.contactUrl = contactUrl;
	}

	/**
	 * 認証情報でのログイン処理を開始する。
	 * @param mailAddress メールアドレス
	 * @param password パスワード
	 */
	public final void startCredentialLogin(String mailAddress, String password) {
		// A call made while another task is running is dropped, not queued.
		if (!busy) {
			busy = true;
			new CredentialLoginTask(this, mailAddress, password).execute();
		}
	}
	
	/**
	 * メールアドレス登録を開始する。
	 * @param mailAddress メールアドレス
	 * @param password パスワード
	 * @param confirmPassword 確認用パスワード
	 */
	public final void startRegistration(String mailAddress, String password,
			String confirmPassword) {
		// Logs every attempt, including ones the busy gate then drops.
		HttpHelper.log("Resister Mail="
				+ mailAddress);
		if (!busy) {
			busy = true;
			// Stored only when the task actually starts, so a dropped attempt leaves getMail
			// unchanged.
			mail = mailAddress;
			new RegisterTask(this, mailAddress, password, confirmPassword).execute();
		}
	}
	
	/**
	 * Applicationログイン処理を開始する。
	 * @param mailAddress メールアドレス
	 * @param password パスワード
	 */
	public final void startLogin(String mailAddress, String password, boolean register) {
		HttpHelper.log("TryLogin Mail="
				+ mailAddress);
		if (!busy) {
			busy = true;
			new LoginTask(this, mailAddress, password, register).execute();
		}
	}

	/**
	 * ビジー状態を設定する。
	 * @param busy ビジー状態
	 */
	public final void setBusy(boolean busy) {
		this.busy = busy;
	}

	/**
	 * 表示中のDialogを閉じる。
	 */
	public final void dismissDialog() {
		if (currentDialog != null) {
			currentDialog.dismiss();
			currentDialog = null;
		}
	}
	
	/**
	 * Dialogを表示する。
	 * @param dialogId 表示するDialogのID
	 */
	public final void showDialog(int dialogId) {
		// Nothing is shown or dismissed while busy.
		if (!busy) {
			if (currentDialog != null) {
				currentDialog.dismiss();
			}
			// Recomputed on each show so that a change of orientation resizes the next dialog.
			updateScale();
			switch (dialogId) {
			case 1:
				currentDialog = new FirstMenuView(activity, this, containerBitmap, buttonABitmap, buttonBBitmap, closeBitmap);
				break;
			case 2:
				currentDialog = new RegisterDialog(activity, this, containerBitmap, buttonABitmap, buttonBBitmap, closeBitmap);
				break;
			case 3:
				currentDialog = new ConfirmMailDialog(activity, this, containerBitmap, buttonABitmap, buttonBBitmap, closeBitmap);
				break;
			case 4:
				currentDialog = new LoginFormView(activity, this, containerBitmap, buttonABitmap, buttonBBitmap, closeBitmap);
				mode = 4;
				LoginFormView form = ((LoginFormView)currentDialog);
				// Exactly one button is visible: logout while AuthManager reports a login in
				// progress, login otherwise.
				form.setLogoutVisible(AuthManager.getInstance().isLoginInProgress());
				form.setLoginVisible(!AuthManager.getInstance().isLoginInProgress());
				break;
			case 6:
				currentDialog = new PasswordResetView(activity, this, containerBitmap, buttonABitmap, buttonBBitmap, closeBitmap);
				currentDialog.disableCloseButton();
				break;
			case 7:
				// Both buttons are visible and there is no close button. Mode becomes 7, which
				// later makes case 12 drop its close button too.
				currentDialog = new LoginFormView(activity, this, containerBitmap, buttonABitmap, buttonBBitmap, closeBitmap);
				currentDialog.disableCloseButton();
				LoginFormView loginForm= ((LoginFormView)currentDialog); 
				loginForm.markResetRequested();
				loginForm.setLogoutVisible(true);
				loginForm.setLoginVisible(true);
				mode = 7;
				break;
			case 9:
				currentDialog = new AccountMenuDialog(activity, this, containerBitmap, buttonABitmap, buttonBBitmap, closeBitmap);
				((AccountMenuDialog)currentDialog).setPending(AuthManager.getInstance().isLoginInProgress());
				currentDialog.disableCloseButton();
				break;
			case 10:
				currentDialog = new UpdateMailDialog(activity, this, containerBitmap, buttonABitmap, buttonBBitmap, closeBitmap);
				currentDialog.disableCloseButton();
				break;
			case 12:
				currentDialog = new LoginFormView(activity, this, containerBitmap, buttonABitmap, buttonBBitmap, closeBitmap);
				// Same form as case 7, but mode is left unchanged and the close button is removed
				// only when the recorded mode is 7.
				if (mode == 7) {
					currentDialog.disableCloseButton();
				}
				loginForm = ((LoginFormView)currentDialog); 
				loginForm.markResetRequested();
				loginForm.setLogoutVisible(true);
				loginForm.setLoginVisible(true);
				break;
			}
	
			// Not cancelable, so back and outside taps leave it open; only the dialog's own
			// buttons move the flow on.
			currentDialog.setCancelable(false);
			currentDialog.show();
		}
	}
	
	/**
	 * ログイン画面の素材を読み込む
	 * @param filePrefix 素材のファイル名につける接頭語
	 */
	public final void loadAssets(String filePrefix) {
		// Sets scale, which toPixels needs for the checkbox sizes below.
		updateScale();
		AssetManager manager = activity.getAssets();
		InputStream stream = null;
		try {
			try {
				stream = manager.open(filePrefix + "asoauth_container.png");
				containerBitmap = BitmapFactory.decodeStream(stream);
			} catch(IOException e) {
	            e.printStackTrace();
			} finally {
				stream.close();
			}
			
			try {
				stream = manager.open(filePrefix + "asoauth_button_a.png");
				buttonABitmap = BitmapFactory.decodeStream(stream);
			} catch(IOException e) {
	            e.printStackTrace();
			} finally {
				stream.close();
			}			
			
			try {				
				stream = manager.open(filePrefix + "asoauth_button_b.png");
				buttonBBitmap = BitmapFactory.decodeStream(stream);
			} catch(IOException e) {
	            e.printStackTrace();
			} finally {
				stream.close();
			}			
			
			try {				
				stream = manager.open(filePrefix + "asoauth_closebutton.png");
				closeBitmap = BitmapFactory.decodeStream(stream);
			} catch(IOException e) {
	            e.printStackTrace();
			} finally {
				stream.close();
			}
			try {				
				stream = manager.open(filePrefix + "asoauth_checkbox_off.png");
				checkboxOffBitmap = BitmapFactory.decodeStream(stream);
			} catch(IOException e) {
	            e.printStackTrace();
			} finally {
				stream.close();
			}
			
			// At density 3 and scale 1.09 this gives 40 × 3 × 1.09 ≈ 130 px per side, with
			// filtering.
			checkboxOffBitmap = Bitmap.createScaledBitmap(checkboxOffBitmap, toPixels(40), toPixels(40), true);
			
			try {				
				stream = manager.open(filePrefix + "asoauth_checkbox.png");
				checkboxBitmap = BitmapFactory.decodeStream(stream);
			} catch(IOException e) {
	            e.printStackTrace();
			} finally {
				stream.close();
			}
			
			checkboxBitmap = Bitmap.createScaledBitmap(checkboxBitmap, toPixels(40), toPixels(40), true);
		} catch(IOException e) {
			 e.printStackTrace();
		}
	}

	/**
	 * パスワードリセットを開始する。
	 * @param mailAddress メールアドレス
	 */
	public final void startPasswordReset(String mailAddress) {
		if (!busy) {
			busy = true;
			new PasswordResetTask(this, mailAddress).execute();
		}		
	}

	public final boolean hasContactUrl() {
		// True only for a non-null value containing "http" anywhere, so http and https addresses
		// both pass.
		return contactUrl != null && contactUrl.contains("http");
	}

	public final void showQandA() {
		HttpHelper.log("createWebViewQandA");
		// Requires no open page and not busy. busy then stays set until dismissWebView, which
		// keeps showDialog blocked while the page is open.
		if (webViewDialog == null && !busy) {
			busy = true;
			webViewDialog = new WebViewDialog(activity, this, containerBitmap, null, null, closeBitmap, qaUrl);
			webViewDialog.show();
		}
	}

	public final void showContact() {
		HttpHelper.log("createWebViewContact");
		if (webViewDialog == null && !busy) {
			busy = true;
			webViewDialog = new WebViewDialog(activity, this, containerBitmap, null, null, closeBitmap, contactUrl);
			webViewDialog.show();
		}
	}

	public final void dismissWebView() {
		if (webViewDialog != null) {
			webViewDialog.dismiss();
			webViewDialog = null;
			// Releases the gate taken by showQandA or showContact.
			busy = false;
		}
	}

	public final void startInit() {
		if (!busy) {
			busy = true;
			new InitTask(this).execute();
		}
	}

	public final String getMail() {
		return mail;
	}

	public final void showCurrentDialog() {
		// Reopens the form in the recorded mode, which is 4 unless case 7 last set it.
		showDialog(mode);
	}

	/**
	 * 未ログインエラー表示
	 */
	@SuppressWarnings("deprecation")
	public final void showLoginError() {
		alertDialog = ErrorDialogs.mailRevisionDialog(MailRevisionResult.ERROR_NOLOGIN, this, activity);
	}
}
