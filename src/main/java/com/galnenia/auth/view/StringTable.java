/*
 * Loads key=value UI strings from a per-language asset file into a map and returns them by key or
 * by MessageKey name. A missing file leaves the map empty, so every lookup returns null. For
 * Russian and French it also shrinks the shared text sizes.
 */
package com.galnenia.auth.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * A class to load and access UI strings.
 */
@SuppressLint("UseSparseArrays")
public final class StringTable {
	private HashMap<String, String> strings;

	public StringTable(Activity activity, String filePrefix, String languageCode) {
		strings = new HashMap<String, String>();
		// These are static fields, so the smaller sizes stay for the whole process, including
		// later tables for other languages.
		if (languageCode.equals("ru") || languageCode.equals("fr")) {
			LayoutDefaults.titleSize = 8;
			LayoutDefaults.bodySize = 6;
		}
		try {
			AssetManager manager = activity.getAssets();
			InputStream stream = null;
			try {
				// For prefix "hd_" and code "ja", this opens hd_asoauth_string_ja.txt.
				stream = manager.open(filePrefix + "asoauth_string_" + languageCode + ".txt");
				BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
				String line = "";
				while (((line = reader.readLine()) != null)) {
					// Only a line with exactly one = keeps its value: "title=Login" maps title to
					// Login. "title=" (split drops the trailing empty part), "title" and "a=b=c"
					// all map the key to an empty string. A later duplicate key overwrites an
					// earlier one.
					String[] split = line.split("=");
					if (split.length == 2) {
						strings.put(split[0], split[1]);
					} else {
						strings.put(split[0], "");
					}
				}
			} catch(IOException e) {
				e.printStackTrace();
			} finally {
				if (stream != null) {
					stream.close();
				}
			}
		} catch(IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 表示するメッセージを取得する
	 * @param key メッセージのKEY
	 * @return メッセージ
	 */
	public final String getString(MessageKey key) {
		// Looks up by the enum constant's name, so file keys must match MessageKey names exactly.
		return strings.get(key.name());
	}
	
	public final String getString(String key) {
		return strings.get(key);
	}
}
