/*
 * Requests a password reset for one address through AuthManager off the UI thread, behind a
 * non-cancelable spinner. On success it clears busy, opens form 12 and shows the reset
 * confirmation alert with the address. Any other result shows the matching reset error alert.
 */
package com.galnenia.auth.view;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.Window;

import com.galnenia.auth.AuthManager;
import com.galnenia.auth.PasswordResetResult;
import com.galnenia.auth.util.ErrorDialogs;

final class PasswordResetTask extends AsyncTask<Object, Integer, Object> {
	final AuthViewController owner;
	private ProgressDialog progressDialog;
	private String email;

	public PasswordResetTask(AuthViewController owner, String mail) {
		super();
		this.owner = owner;
		this.email = mail;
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
		return AuthManager.getInstance().resetPassword(email);
	}

	@Override
	protected final void onPostExecute(Object result) {
		PasswordResetResult resultValue = (PasswordResetResult)result;
		progressDialog.dismiss();
		if (resultValue == PasswordResetResult.SUCCESS) {
			// Cleared before showDialog, which refuses while busy. The alert is created
			// afterwards, so it appears over the form.
			owner.setBusy(false);
			owner.showDialog(12);
			owner.alertDialog = ErrorDialogs.passwordResetConfirmDialog(email, owner, owner.activity);
		} else {
			owner.alertDialog = ErrorDialogs.passwordResetDialog(resultValue, owner, owner.activity);
		}
	}
}
