/*
 * Media scanner completion listener that holds the MediaScanTask passed at construction and, for
 * each scanned file, only calls AppConstants.getZeroValue.
 */
package com.galnenia.iruna_alpha.effect;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.galnenia.iruna_alpha.AppConstants;

final class ScanCompleteCallback implements MediaScannerConnection.OnScanCompletedListener {
	final MediaScanTask handler;
	
	ScanCompleteCallback(MediaScanTask handler) {
		this.handler = handler;
	}

	@Override
	public final void onScanCompleted(String file, Uri uri) {
		AppConstants.getZeroValue();
	}

}
