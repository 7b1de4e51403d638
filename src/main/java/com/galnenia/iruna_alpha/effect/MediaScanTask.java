/*
 * Asks the Android media scanner to index the file at GlGraphics.savedPath as a JPEG and reports
 * completion to a ScanCompleteCallback built with this task; any exception is printed and
 * swallowed.
 */
package com.galnenia.iruna_alpha.effect;

import android.media.MediaScannerConnection;

import com.galnenia.iruna_alpha.ISFramework;

final class MediaScanTask implements Runnable {
	@Override
	public final void run() {
		String[] mimeTypes = { "image/jpeg" };
		String[] paths = { GlGraphics.savedPath };
		try {
			MediaScannerConnection.scanFile(ISFramework.getInstance().getApplicationContext(), paths, mimeTypes, new ScanCompleteCallback(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
