/*
 * OK handler for a successful login: clears busy, tells the manager singleton the login has
 * started, and calls releaseListener only after onLoginStarted.
 */
package com.galnenia.auth.util;

import android.content.DialogInterface;

import com.galnenia.auth.GalneniaAuthManager;
import com.galnenia.auth.view.AuthViewController;

final class LoginSuccessListener implements DialogInterface.OnClickListener {
	private final AuthViewController controller;

	LoginSuccessListener(AuthViewController controller) {
		this.controller = controller;
	}

	public final void onClick(DialogInterface dialog, int which) {
		controller.setBusy(false);
		GalneniaAuthManager.getInstance().onLoginStarted();
		GalneniaAuthManager.getInstance().releaseListener();
	}
}
