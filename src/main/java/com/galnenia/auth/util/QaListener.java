package com.galnenia.auth.util;

import android.content.DialogInterface;

import com.galnenia.auth.view.AuthViewController;

/**
 * Clears busy, then opens Q&A. QaCancelListener also shows dialog 7 under it.
 */
final class QaListener implements DialogInterface.OnClickListener {

	private final AuthViewController controller;

	QaListener(AuthViewController controller) {
		this.controller = controller;
	}

	public final void onClick(DialogInterface dialog, int which) {
		controller.setBusy(false);
		controller.showQandA();
	}
}
