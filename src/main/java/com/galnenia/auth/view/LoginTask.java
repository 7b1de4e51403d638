/*
 * Calls AuthManager.login off the UI thread behind a spinner, passing the remember flag from
 * startLogin. Every result, success or not, goes to ErrorDialogs.loginResultDialog; this task
 * never clears busy itself.
 */
package com.galnenia.auth.view;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.Window;

import com.galnenia.auth.AuthManager;
import com.galnenia.auth.LoginResult;
import com.galnenia.auth.util.ErrorDialogs;
import com.galnenia.auth.util.HttpHelper;

final class LoginTask extends AsyncTask<Object, Integer, Object> {
	final AuthViewController owner;
	private ProgressDialog progressDialog;
	private String email;
	private String password;
	/**
	 * Unboxed in doInBackground, so it must not be null; startLogin passes an autoboxed primitive.
	 */
	private Boolean rememberMe;

	public LoginTask(AuthViewController owner, String mail, String pass, Boolean remember) {
		super();
		this.owner = owner;
		this.email = mail;
		this.password = pass;
		this.rememberMe = remember;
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
		return AuthManager.getInstance().login(email, password, rememberMe.booleanValue());
	}

	@Override
	protected final void onPostExecute(Object result) {
		LoginResult resultValue = (LoginResult)result;
		// Logs the result before the alert is chosen.
		HttpHelper.log("login2 result=" + resultValue.toString());
		progressDialog.dismiss();
		owner.alertDialog = ErrorDialogs.loginResultDialog(resultValue, owner, owner.activity);
	}
}
