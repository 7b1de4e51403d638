/*
 * OK handler with no state that reports ERROR_CANT_FIND_GOOGLE_ACCOUNT to the listener held by the
 * auth manager singleton.
 */
package com.galnenia.auth.util;

import android.content.DialogInterface;

import com.galnenia.auth.GalneniaAuthManager;
import com.galnenia.auth.GoogleAuthError;

final class FindGoogleAccountListener implements DialogInterface.OnClickListener {
	public final void onClick(DialogInterface dialog, int which) {
		GalneniaAuthManager.getInstance().notifyListener(GoogleAuthError.ERROR_CANT_FIND_GOOGLE_ACCOUNT);
	}
}
