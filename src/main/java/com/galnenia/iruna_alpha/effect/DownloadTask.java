/*
 * Polls a native HTTP download in the background and mirrors its progress in a horizontal progress
 * dialog, hiding the dialog while a web view scene is current. The static current field points at
 * the task from construction until onPostExecute. dialogShown is shared between the background
 * loop and UI-thread runnables so show and hide are not reposted on every poll.
 */
package com.galnenia.iruna_alpha.effect;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.SceneManager;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Scene.WebViewScene;

public final class DownloadTask extends AsyncTask {
	Context context;
	static DownloadTask current = null;
	ProgressDialog progressDialog;
	int fileCount = 1;
	boolean showDialog;
	boolean dialogShown = false;

	public DownloadTask(Context c, int fileCount, boolean showDialog) {
		super();

		this.context = c;
		this.fileCount = fileCount;
		// Clamped to at least 100 so that fileCount / 100 below is never zero.
		if (this.fileCount < 100) {
			this.fileCount = 100;
		}
		DownloadTask.current = this;
		this.showDialog = showDialog;
	}

	@Override
	protected final Object doInBackground(Object[] args) {
		while (NativeConnection.checkHttpState() == 1) {
			if (SceneManager.getInstance().isCurrentScene(WebViewScene.class)) {
				if (this.dialogShown) {
					ISFramework.getInstance().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressDialog.hide();
						}
					});
					this.dialogShown = false;
				}
			} else {
				// The percent is downloaded files divided by one hundredth of the file count. With
				// 250 files the divisor is 2, so 120 downloaded files give 60.
				publishProgress(new Integer[] { NativeConnection.getDownloadedFileNum() / (this.fileCount / 100) });
				if (!this.dialogShown)
					ISFramework.getInstance().runOnUiThread(new DialogShowRunnable(this));
			}
			// Without throttling, the loop polls with no pause.
			if (GameConfig.downloadThrottle == 1) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {

				}
			}
		}

		return null;
	}

	@Override
	protected final void onPostExecute(Object result) {
		this.dialogShown = false;
		this.progressDialog.dismiss();
		DownloadTask.current = null;
	}

	@Override
	protected final void onPreExecute() {
		this.progressDialog = new ProgressDialog(this.context);
		this.progressDialog.setTitle("");
		this.progressDialog.setMessage(ISFramework.getResourceString("download_resource"));
		// Because the constructor clamps to 100, any count of 100 or less ends up here as an
		// indeterminate bar.
		if (this.fileCount <= 100) {
			this.progressDialog.setIndeterminate(true);
		} else {
			this.progressDialog.setIndeterminate(false);
		}
		this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		this.progressDialog.setMax(100);
		this.progressDialog.setProgress(0);
		this.progressDialog.setCancelable(false);
		this.dialogShown = true;
		if (!ISFramework.getInstance().isFinishing() && this.showDialog)
			this.progressDialog.show();
	}

	@Override
	protected final void onProgressUpdate(Object[] percent) {
		this.progressDialog.setProgress(((Integer[]) percent)[0]);
	}

}
