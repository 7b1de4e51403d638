/*
 * Runnable that, when run, shows an alert whose message is the first two entries of the
 * "auth_cancel" string array on two lines, with a single OK button handled by a TitleClickListener
 * given this object.
 */
package com.galnenia.iruna_alpha.Scene;

import android.app.Activity;
import android.app.AlertDialog;

import com.galnenia.iruna_alpha.ISFramework;

final class AuthCancelDialog implements Runnable {
	final LoadingScene parent;
	final Activity activity;
	
	AuthCancelDialog(LoadingScene parent, Activity activity) {
		this.parent = parent;
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
		final String[] arrayOfString = ISFramework.getStringArray("auth_cancel");
		builder.setMessage(String.valueOf(arrayOfString[0]) + "\n" + arrayOfString[1]);
		builder.setPositiveButton("OK", new TitleClickListener(this));
		builder.setCancelable(false); builder.show();
	}
}
