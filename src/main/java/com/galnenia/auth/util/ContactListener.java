/*
 * Button handler that calls setBusy(false) before showContact, so the controller is no longer busy
 * when the contact view opens.
 */
package com.galnenia.auth.util;

import android.content.DialogInterface;

import com.galnenia.auth.view.AuthViewController;

final class ContactListener implements DialogInterface.OnClickListener {
	private final AuthViewController controller;

	ContactListener(AuthViewController controller) {
		this.controller = controller;
	}

	public final void onClick(DialogInterface dialog, int which) {
		controller.setBusy(false);
		controller.showContact();
	}
}
