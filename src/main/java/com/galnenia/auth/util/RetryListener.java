/*
 * Retry handler with no controller: it asks the manager singleton to start the cached login again.
 */
package com.galnenia.auth.util;

import android.content.DialogInterface;

import com.galnenia.auth.GalneniaAuthManager;

final class RetryListener implements DialogInterface.OnClickListener {
	public final void onClick(DialogInterface dialog, int which) {
		GalneniaAuthManager.getInstance().startCachedLogin();
	}
}
