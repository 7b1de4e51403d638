/*
 * Caches UI part positions fetched from the native UI manager, keyed by part UI id plus part name,
 * and draws text at them left-aligned, centered or right-aligned.
 */
package com.galnenia.iruna_alpha.effect;

import com.galnenia.iruna_alpha.Native.NativeUImanager;

import java.util.HashMap;

public final class PartsPositionCache {
	private HashMap<String, int[]> partsPositionCache = new HashMap<String, int[]>();

	public final void clear() {
		this.partsPositionCache.clear();
	}

	public final void drawPart(String name, String partsuiId, String partsName) {
		int[] pos = lookupPartsPosition(partsuiId, partsName);
		GlGraphics.drawText(name, pos[0], pos[1]);
	}

	/**
	 * The first lookup for a key asks the native side and stores the returned array. Later calls
	 * return that same array until clear is called.
	 */
	public final int[] lookupPartsPosition(String partsuiId, String partsName) {
		int[] pos;
		String key = partsuiId + partsName;
		if (this.partsPositionCache.containsKey(key)) {
			pos = this.partsPositionCache.get(key);
		} else {
			pos = NativeUImanager.getPartsPosition(partsuiId, partsName);

			this.partsPositionCache.put(key, pos);
		}
		return pos;
	}

	public final void drawPartAlt(String name, String partsuiId, String partsName) {
		int[] pos = lookupPartsPosition(partsuiId, partsName);
		GlGraphics.drawTextCentered(name, pos[0], pos[1]);
	}

	/**
	 * Index 2 serves as the x for right-aligned text, with index 1 as y as in the other draw
	 * methods.
	 */
	public final void drawPartOffset(String name, String partsuiId, String partsName) {
		int[] pos = lookupPartsPosition(partsuiId, partsName);
		GlGraphics.drawTextRight(name, pos[2], pos[1]);
	}
}
