/*
 * Handler for the official-site button: clears the controller's busy state, then asks the auth
 * manager singleton to open its help URL.
 */
package com.galnenia.auth.util;

import android.content.DialogInterface;

import com.galnenia.auth.GalneniaAuthManager;
import com.galnenia.auth.view.AuthViewController;

final class OfficialSiteListener implements DialogInterface.OnClickListener {
	private final AuthViewController controller;

	OfficialSiteListener(AuthViewController controller) {
		this.controller = controller;
	}

	public final void onClick(DialogInterface dialog, int which) {
		controller.setBusy(false);
		GalneniaAuthManager.getInstance().openHelpUrl();
	}
}
