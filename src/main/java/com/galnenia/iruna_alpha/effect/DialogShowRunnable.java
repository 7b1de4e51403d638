/*
 * Runs on the UI thread for DownloadTask, marking the dialog as shown before the optional show so
 * the polling loop stops reposting it.
 */
package com.galnenia.iruna_alpha.effect;

final class DialogShowRunnable implements Runnable {
	final DownloadTask task;

	DialogShowRunnable(DownloadTask task) {
		this.task = task;
	}

	@Override
	public final void run() {
		this.task.dialogShown = true;
		if (this.task.showDialog)
			this.task.progressDialog.show();
	}
}
