/*
 * Parses key=value lines from land_setting.txt inside land/land_setting2.zip into static tables
 * and into static limits on EggData and IslandManager2, then answers id lookups against those
 * tables. Keys are matched with indexOf, so any line whose key contains a known name matches, and
 * a later matching line replaces the earlier value. Until load() has filled the tables,
 * isSpecialAnimation() returns false and canPlaceObject() rejects only objects of kind 14.
 */
package com.galnenia.iruna_alpha.island;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.Native.NativeUnzip;

import java.util.ArrayList;

public final class LandSettings {
	public static int[] adjustHeightList = null;
	public static ArrayList<Integer> objectDrawLaterIds;
	public static int defaultIslandId = 70100;
	private static int[] specialAnimIds = null;
	private static int[] notRotationIds = null;

	public static void load() {
		byte[] settings = NativeUnzip.getZipedFile("land/land_setting2.zip", "land_setting.txt");
		// A missing or empty file leaves every table as it was.
		if (settings != null && settings.length != 0) {
			String text = new String(settings);
			String[] lines = text.split(System.getProperty("line.separator"));

			for (int i = 0; i < lines.length; i++) {
				// A line that matches a key but has no "=" makes pair[1] throw out of load().
				// Every value except ISLAND_OBJ_DRAW_LATER is parsed without a catch, so a
				// non-numeric entry throws NumberFormatException.
				String[] pair = lines[i].split("=");
				int pos;
				String[] valueParts;
				if (pair[0].indexOf("ADJUST_HEIGHT_LIST") >= 0) {
					valueParts = pair[1].split(",");
					adjustHeightList = new int[valueParts.length];

					for (pos = 0; pos < valueParts.length; pos++) {
						adjustHeightList[pos] = Integer.parseInt(valueParts[pos]);
					}
				}

				if (pair[0].indexOf("EGG_MAX_ID") >= 0) {
					EggData.maxEggId = Integer.parseInt(pair[1]);
				}

				if (pair[0].indexOf("ISLAND_SET_ABLE_MAX") >= 0) {
					IslandManager2.maxObjects = Integer.parseInt(pair[1]);
				}

				// This list is created fresh each time the key appears. Entries that are not
				// numbers, and entries equal to -1, are skipped rather than failing.
				if (pair[0].indexOf("ISLAND_OBJ_DRAW_LATER") >= 0) {
					objectDrawLaterIds = new ArrayList();
					valueParts = pair[1].split(",");

					for (pos = 0; pos < valueParts.length; pos++) {
						try {
							int id = Integer.parseInt(valueParts[pos]);
							if (id != -1) {
								objectDrawLaterIds.add(id);
								AppConstants.getZeroValue();
							}
						} catch (NumberFormatException e) {
							AppConstants.getZeroValue();
						}
					}
				}

				if (pair[0].indexOf("ISLAND_SPECIAL_ANIMATION") >= 0) {
					valueParts = pair[1].split(",");
					specialAnimIds = new int[valueParts.length];

					for (pos = 0; pos < valueParts.length; pos++) {
						specialAnimIds[pos] = Integer.parseInt(valueParts[pos]);
					}
				}

				if (pair[0].indexOf("ISLAND_OBJ_NOT_ROTATION") >= 0) {
					valueParts = pair[1].split(",");
					notRotationIds = new int[valueParts.length];

					for (pos = 0; pos < valueParts.length; pos++) {
						notRotationIds[pos] = Integer.parseInt(valueParts[pos]);
					}
				}
			}

		}
	}

	/**
	 * Linear scan; duplicate ids in the list make no difference.
	 */
	public static boolean isSpecialAnimation(int id) {
		if (specialAnimIds != null) {
			for (int i = 0; i < specialAnimIds.length; i++) {
				if (specialAnimIds[i] == id) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Returns false for kind 14 or for an id listed under ISLAND_OBJ_NOT_ROTATION. Example: list
	 * {5, 9} and an object of kind 3 with id 9 gives false. IslandSelectMenu uses this to enable
	 * the direction button.
	 */
	public static boolean canPlaceObject(MapObject obj) {
		if (obj.getKind() != 14) {
			if (notRotationIds != null) {
				int[] ids = notRotationIds;
				int count = ids.length;

				for (int k = 0; k < count; k++) {
					int id = ids[k];
					if (id == obj.getObjectId()) {
						return false;
					}
				}
			}

			return true;
		} else {
			return false;
		}
	}
}
