/*
 * OK handler whose only effect is setBusy(false); the dialog itself closes through AlertDialog's
 * own button handling.
 */
package com.galnenia.auth.util;

import android.content.DialogInterface;

import com.galnenia.auth.view.AuthViewController;

final class DismissListener implements DialogInterface.OnClickListener {
	private final AuthViewController controller;

	DismissListener(AuthViewController controller) {
		this.controller = controller;
	}

	public final void onClick(DialogInterface dialog, int which) {
		controller.setBusy(false);
	}
}
