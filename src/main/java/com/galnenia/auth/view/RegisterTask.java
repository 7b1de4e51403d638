/*
 * Submits the address, password and confirmation to AuthManager.register off the UI thread, behind
 * a spinner. On success it clears busy and opens the confirm-mail dialog 3 with no alert. Any
 * other result goes to ErrorDialogs.registrationDialog, and busy is not cleared here.
 */
package com.galnenia.auth.view;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.Window;

import com.galnenia.auth.AuthManager;
import com.galnenia.auth.RegistrationResult;
import com.galnenia.auth.util.ErrorDialogs;

final class RegisterTask extends AsyncTask<Object, Integer, Object> {
	final AuthViewController owner;
	private ProgressDialog progressDialog;
	private String email;
	private String password;
	private String confirmPassword;

	public RegisterTask(AuthViewController owner, String mail, String pass, String pass2) {
		super();
		this.owner = owner;
		this.email = mail;
		this.password = pass;
		this.confirmPassword = pass2;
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
		return AuthManager.getInstance().register(email, password, confirmPassword);
	}

	@Override
	protected final void onPostExecute(Object result) {
		RegistrationResult resultValue = (RegistrationResult)result;
		progressDialog.dismiss();
		if (resultValue == RegistrationResult.SUCCESS) {
			// Order matters: showDialog ignores requests while busy.
			owner.setBusy(false);
			owner.showDialog(3);
		} else {
			owner.alertDialog = ErrorDialogs.registrationDialog(resultValue, owner, owner.activity);
		}
	}
}
