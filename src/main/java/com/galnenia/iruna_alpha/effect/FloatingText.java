/*
 * Holds one floating label's anchor, text, color and motion; lifetime starts at 1450 plus the
 * given offset and is counted down by DamageTextManager, which compares it with the shared
 * fadeStart and bounceCenter thresholds.
 */
package com.galnenia.iruna_alpha.effect;

import com.galnenia.iruna_alpha.gl.Vector3;

public final class FloatingText {
	private static int baseLifetime = 1450;

	static int fadeStart = 800;
	static int bounceCenter = 400;

	int color;
	int lifetime;
	int size;
	int scrollSpeed;
	int driftX;
	int jitter;
	Vector3 anchor;
	String text;

	private FloatingText(Vector3 location, int color, String text, int yOffset, boolean isFloating) {
		this.anchor = location;
		this.color = color;
		this.text = text;
		this.lifetime = (baseLifetime + yOffset);
		// Random in [-2, 2) times maxEntries, so -60 to 60 when maxEntries is 30.
		this.driftX = ((int) ((Math.random() - 0.5D) * DamageTextManager.maxEntries * 4.0D));
		if (isFloating) {
			// Skewed to one side: [-1.5, 3.5) times maxEntries.
			this.jitter = ((int) ((Math.random() - 0.3D) * DamageTextManager.maxEntries * 5.0D));
		} else {
			this.jitter = 0;
		}
		this.size = DamageTextManager.maxEntries;
		this.scrollSpeed = 0;
	}

	FloatingText(Vector3 location, int color, String text, int yOffset, boolean isFloating, byte unused) {
		this(location, color, text, yOffset, isFloating);
	}
}
