/*
 * OK handler for login errors: it moves the controller to dialog 7 and, unlike DismissListener,
 * never calls setBusy(false).
 */
package com.galnenia.auth.util;

import android.content.DialogInterface;

import com.galnenia.auth.view.AuthViewController;

final class ErrorStateListener implements DialogInterface.OnClickListener {
	private final AuthViewController controller;

	ErrorStateListener(AuthViewController controller) {
		this.controller = controller;
	}

	public final void onClick(DialogInterface dialog, int which) {
		controller.showDialog(7);
	}
}
