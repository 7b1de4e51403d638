/*
 * Started by startInit, which has already set busy.
 */
package com.galnenia.auth.view;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.Window;

import com.galnenia.auth.AuthManager;

/**
 * Logs out, then clears busy and starts the flow again at the sign-in menu.
 */
final class InitTask extends AsyncTask<Object, Integer, Object> {
	final AuthViewController owner;
	private ProgressDialog progressDialog;

	public InitTask(AuthViewController owner) {
		super();
		this.owner = owner;
		progressDialog = new ProgressDialog(owner.activity);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setMessage("Now Loading...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
	
	@Override
	protected final void onPreExecute() {
		// logout runs here on the UI thread, before execution moves to the background.
		AuthManager.getInstance().logout();
	}

	@Override
	protected final Object doInBackground(Object... params) {
		// No background work; this step only lets onPostExecute follow onPreExecute.
		return null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		// Must come before showDialog, which does nothing while busy.
		owner.setBusy(false);
		progressDialog.dismiss();
		owner.dismissDialog();
		owner.showDialog(1);
	}
}
