/*
 * An activity that downloads the file named by the DOWNLOAD_URL extra through FileDownloadTask. On
 * success it returns the file's path as FILE_PATH with RESULT_OK; on failure it shows the dc_fail
 * text and returns RESULT_CANCELED. When started without that extra, it opens the ISFramework
 * activity and closes itself.
 */
package com.galnenia.iruna_alpha;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import java.io.File;

public class DownLoadController extends Activity
{
	public final void finishWithFile(File file)
	{
		Intent data = new Intent();
		if (file != null) {
			data.putExtra("FILE_PATH", file.getPath());
			setResult(RESULT_OK, data);
		} else {
			Toast toast = Toast.makeText(this,
				ISFramework.getText("dc_fail"), Toast.LENGTH_LONG);
			toast.show();
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String downloadUrl = intent.getStringExtra("DOWNLOAD_URL");
		if (downloadUrl == null) {
			intent = new Intent(ISFramework.getInstance(), ISFramework.class);
			ISFramework.getInstance().startActivity(intent);
			finish();
		} else {
			FileDownloadTask task = new FileDownloadTask(this, this);
			task.execute(new String[] { downloadUrl });
		}
	}
}
