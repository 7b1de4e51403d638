package com.galnenia.auth.util;

import android.content.DialogInterface;

import com.galnenia.auth.view.AuthViewController;

/**
 * Clears busy, as QaListener does, then moves the controller to dialog 7 before opening Q&A.
 */
final class QaCancelListener implements DialogInterface.OnClickListener {

	private final AuthViewController controller;

	QaCancelListener(AuthViewController controller) {
		this.controller = controller;
	}

	public final void onClick(DialogInterface dialog, int which) {
		controller.setBusy(false);
		controller.showDialog(7);
		controller.showQandA();
	}
}
