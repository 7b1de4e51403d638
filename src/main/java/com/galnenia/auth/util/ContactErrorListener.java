/*
 * Click handler that moves the controller to dialog 7 and then calls showContact; unlike
 * ContactListener it does not clear busy.
 */
package com.galnenia.auth.util;

import android.content.DialogInterface;

import com.galnenia.auth.view.AuthViewController;

final class ContactErrorListener implements DialogInterface.OnClickListener {
	private final AuthViewController controller;

	ContactErrorListener(AuthViewController controller) {
		this.controller = controller;
	}

	public final void onClick(DialogInterface dialog, int which) {
		controller.showDialog(7);
		controller.showContact();
	}
}
