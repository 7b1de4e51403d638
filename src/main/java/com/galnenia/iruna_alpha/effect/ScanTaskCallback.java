/*
 * Completion listener that ScreenshotScanTask passes to MediaScannerConnection.scanFile; it keeps
 * the creating task and, for each scanned file, only calls AppConstants.getZeroValue.
 */
package com.galnenia.iruna_alpha.effect;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.galnenia.iruna_alpha.AppConstants;

final class ScanTaskCallback implements MediaScannerConnection.OnScanCompletedListener {
	final ScreenshotScanTask task;
	
	ScanTaskCallback(ScreenshotScanTask task) {
		this.task = task;
	}

	@Override
	public final void onScanCompleted(String file, Uri uri) {
		AppConstants.getZeroValue();
	}
}
