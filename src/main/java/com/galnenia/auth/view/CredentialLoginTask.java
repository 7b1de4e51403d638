/*
 * Sends the address and password to AuthManager's mail address update off the UI thread, behind a
 * spinner. On success it clears busy, opens form 12 and then shows the update-mail alert over it;
 * any other result shows the matching mail revision error alert.
 */
package com.galnenia.auth.view;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.Window;

import com.galnenia.auth.AuthManager;
import com.galnenia.auth.MailRevisionResult;
import com.galnenia.auth.util.ErrorDialogs;

/** 認証情報によるログイン処理 */
public final class CredentialLoginTask extends AsyncTask<Object, Integer, Object> {
	final AuthViewController owner;
	private ProgressDialog progressDialog;
	private String email;
	private String password;
	
	public CredentialLoginTask(AuthViewController owner, String mail, String pass) {
		super();
		this.owner = owner;
		this.email = mail;
		this.password = pass;
		// The spinner is shown from the constructor, so the task must be created on the UI thread.
		progressDialog = new ProgressDialog(owner.activity);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setMessage("Now Loading...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
	
	@Override
	protected final void onPreExecute() {
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return AuthManager.getInstance().updateMailAddress(email, password);
	}

	@Override
	protected final void onPostExecute(Object result) {
		MailRevisionResult resultValue = (MailRevisionResult)result;
		progressDialog.dismiss();
		// busy is cleared only on this path, and before showDialog, which would otherwise ignore
		// the request.
		if (resultValue == MailRevisionResult.SUCCESS) {
			owner.setBusy(false);
			owner.showDialog(12);
			owner.alertDialog = ErrorDialogs.updateMailDialog(owner, owner.activity);
		} else {
			owner.alertDialog = ErrorDialogs.mailRevisionDialog(resultValue, owner, owner.activity);
		}
	}
}
