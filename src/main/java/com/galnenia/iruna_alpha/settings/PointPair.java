package com.galnenia.iruna_alpha.settings;

/**
 * x/y pair.
 *
 * 座標
 */
public final class PointPair {
	/** X coordinate. */
	public int pointX;
	/** Y coordinate. */
	public int pointY;

	/**
	 * Creates a point pair.
	 *
	 * @param x x coordinate
	 * @param y y coordinate
	 */
	public PointPair(int x, int y) {
		// No bounds checks; any int, including negatives, is stored unchanged.
		this.pointX = x;
		this.pointY = y;
	}
}
