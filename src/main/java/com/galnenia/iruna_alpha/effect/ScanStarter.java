/*
 * Runnable that starts a new ScreenshotScanTask on each run and prints any exception raised while
 * starting it.
 */
package com.galnenia.iruna_alpha.effect;

final class ScanStarter implements Runnable {
	ScanStarter() {
	}

	@Override
	public final void run() {
		try {
			ScreenshotScanTask task = new ScreenshotScanTask();
			task.execute();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

}
