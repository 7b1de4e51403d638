package com.galnenia.auth.util;

import android.content.DialogInterface;

import com.galnenia.auth.view.AuthViewController;

/**
 * Moves the controller to dialog 7 before opening Q&A. The busy flag is not cleared here.
 */
final class QaCancelListener implements DialogInterface.OnClickListener {

	private final AuthViewController controller;

	QaCancelListener(AuthViewController controller) {
		this.controller = controller;
	}

	public final void onClick(DialogInterface dialog, int which) {
		controller.showDialog(7);
		controller.showQandA();
	}
}
