/*
 * Asks the Android media scanner to index the JPEG files kept in the IrunaSS folder of external
 * storage. onPreExecute collects the .jpg file names on the UI thread. doInBackground turns them
 * into full paths and hands them to MediaScannerConnection.scanFile with a ScanTaskCallback, and
 * onPostExecute only logs. AsyncTask runs these steps in that order, so fileNames is filled before
 * it is read.
 */
package com.galnenia.iruna_alpha.effect;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.ISFramework;

import java.io.File;
import java.util.ArrayList;

public final class ScreenshotScanTask extends AsyncTask<Void, Void, Void> {
	/**
	 * Bare file names, not paths; scanFiles prefixes each with the same folder path that
	 * onPreExecute listed.
	 */
	ArrayList<String> fileNames = new ArrayList<String>();
	
	private Void scanFiles() {
		try {
			String sdcardPath = Environment.getExternalStorageDirectory().getPath() + "/IrunaSS/";
			
			int progressMax = fileNames.size();
			
			String[] filepaths = new String[progressMax];
			String[] mimetypes = new String[progressMax];
			for(int i = 0; i < filepaths.length; i++) {
				filepaths[i] = sdcardPath + fileNames.get(i);
				mimetypes[i] = "image/jpeg";
				AppConstants.getZeroValue();
			}
			
			Context context = ISFramework.getActivity().getApplicationContext();
			MediaScannerConnection.scanFile(context, filepaths, mimetypes, new ScanTaskCallback(this));
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	@Override
	protected final Void doInBackground(Void... nothing) {
		return scanFiles();
	}
	
	@Override
	protected final void onPostExecute(Void nothing) {
		Log.i("DEBUG", "---- finish Scaning SS.");
	}
	
	@Override
	protected final void onPreExecute() {
		Log.i("DEBUG", "---- start Scaning SS.");
		try {
			String sdcardPath = Environment.getExternalStorageDirectory().getPath() + "/IrunaSS/";
			// A missing folder leaves fileNames empty, so scanFile then receives zero-length
			// arrays.
			if(new File(sdcardPath).exists()) {
				File[] files = new File(sdcardPath).listFiles();
				for(int i = 0; i < files.length; i++) {
					if(files[i].isFile() && files[i].getName().endsWith(".jpg")) {
						fileNames.add(files[i].getName());
					}
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
