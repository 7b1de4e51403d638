/*
 * Converts world positions into heights by finding an integer value for the cell under the point
 * and mapping it through (256 - value) * scale + offset, so a larger value gives a lower height. A
 * value comes first from the override map keyed by cellX * 10000 + cellY, then from the loaded
 * bitmap, then from the fallback bitmap if it has a path, and is otherwise 0. reset and setOrigin
 * set the mapping and the grid origin; load clears the overrides and reloads the bitmap. A
 * separate flags map uses the same key scheme, and searchNearest scans outward in growing diamonds
 * for the nearest cell whose value exceeds 1.
 */
package com.galnenia.iruna_alpha.map;

import com.galnenia.iruna_alpha.CrashReporter;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.field.FieldMapManager;
import com.galnenia.iruna_alpha.gl.Vector2;
import com.galnenia.iruna_alpha.gl.Vector3;
import com.galnenia.iruna_alpha.settings.GameSettings;

import java.util.HashMap;

public final class HeightField {
	private Vector2 origin;
	private Vector2 cellSize;
	private float offset;
	private float scale;
	/**
	 * Per-cell overrides that take priority over the bitmap, keyed as cellX * 10000 + cellY, so
	 * cell (3, 7) is key 30007.
	 */
	private HashMap<Integer, Integer> values;
	private HashMap<Integer, Integer> flags;
	private PixelBitmap bitmap;
	/**
	 * Read for cells outside the main bitmap, addressed by world position divided by cell size
	 * with no origin shift.
	 */
	private PixelBitmap fallbackBitmap;

	public HeightField() {
		this.origin = new Vector2(0.0f, 0.0f);
		this.cellSize = new Vector2(1.0f, 1.0f);
		this.values = new HashMap<>();
		this.flags = new HashMap<>();
		this.bitmap = new PixelBitmap();
		this.fallbackBitmap = new PixelBitmap();
	}

	/**
	 * Example: scale 0.5 and offset 10 turn a cell value of 200 into (256 - 200) * 0.5 + 10 = 38.
	 */
	public final void reset(final float scale, final float offset) {
		this.scale = scale;
		this.offset = offset;
	}

	public final void setFallbackBitmap(final PixelBitmap fallbackBitmap) {
		this.fallbackBitmap = fallbackBitmap;
	}

	/**
	 * Overrides are cleared because they belong to the previous bitmap; flags are kept.
	 */
	public final void load(final String zipPath, final String filePath) {
		this.values.clear();
		this.bitmap.load(zipPath, filePath);
	}

	public final void setOrigin(final Vector2 origin) {
		this.origin = origin;
	}

	public final float getHeight(final float worldX, final float worldY) {
		return ((float) (256 - this.getCellValue(worldX, worldY, false))) * this.scale + this.offset;
	}

	/**
	 * Tests the cells at Manhattan distance exactly distance from the centre, each column i giving
	 * an upper and a lower point, and returns the first with a value above 1 as (x, height, y)
	 * with height in the middle component, or null when none qualifies.
	 */
	private Vector3 findNearestPoint(final float centerX, final float centerY, final int distance) {
		for (int i = -distance; i <= distance; ++i) {
			final float x = i + centerX;
			if (x < 0.0f) {
				continue;
			}
			// Example: distance 2, i = -1 gives x = centerX - 1 and y = centerY + 1 or centerY -
			// 1.
			final float upperY = distance - Math.abs(i) + centerY;
			if (this.getCellValue(x, upperY, false) > 1) {
				return new Vector3(x, this.getHeight(x, upperY), upperY);
			}
			final float lowerY = centerY - (distance - Math.abs(i));
			if (lowerY < 0.0f) {
				continue;
			}
			if (this.getCellValue(x, lowerY, false) > 1) {
				return new Vector3(x, this.getHeight(x, lowerY), lowerY);
			}
		}
		return null;
	}

	/**
	 * Tries distances 1 up to width - 1 in order, so the first hit is a closest match; it returns
	 * null if nothing is found or if the bitmap has no width, the latter also reported with the
	 * current area id.
	 */
	public final Vector3 searchNearest(final float centerX, final float centerY) {
		Vector3 findNearestPoint = null;
		final int width = this.bitmap.getWidth();
		if (width > 0) {
			int distance = 0;
			for (int i = 1; i < width; ++i) {
				if ((findNearestPoint = this.findNearestPoint(centerX, centerY, ++distance)) != null) {
					return findNearestPoint;
				}
			}
		}
		else {
			CrashReporter.reportExceptionWithNote(new Exception(), "revisedFalseBmp:" + FieldMapManager.getInstance().getAreaId());
		}
		return findNearestPoint;
	}

	/**
	 * With ignoreOverrides set only the bitmaps are read, which lets setValue judge the underlying
	 * terrain.
	 */
	private int getCellValue(final float worldX, final float worldY, final boolean ignoreOverrides) {
		int value = 0;
		int cellX;
		int cellY;
		// Truncation mode drops the fraction before the origin is subtracted: worldX 5.7 with
		// origin 0.5 gives (5 - 0.5) = 4.5, cell 4, whereas the other mode gives 5.2, cell 5.
		if (GameConfig.truncateCellCoordinates == 1) {
			cellX = (int) (((int) worldX - this.origin.x) / this.cellSize.x);
			cellY = (int) (((int) worldY - this.origin.y) / this.cellSize.y);
		}
		else {
			cellX = (int) ((worldX - this.origin.x) / this.cellSize.x);
			cellY = (int) ((worldY - this.origin.y) / this.cellSize.y);
		}
		final int key = cellX * 10000 + cellY;
		if (!ignoreOverrides && this.values.containsKey(key)) {
			value = this.values.get(key);
		}
		else if (cellX >= 0 && cellX < this.bitmap.getWidth() && cellY >= 0 && cellY < this.bitmap.getHeight()) {
			value = this.bitmap.getPixel(cellX, cellY);
		}
		else if (this.fallbackBitmap.getPath() != null) {
			value = this.fallbackBitmap.getPixel((int) (worldX / this.cellSize.x), (int) (worldY / this.cellSize.y));
		}
		return value;
	}

	/**
	 * Like getHeight but averages over radius through the native sampler, using fractional cell
	 * coordinates; an override on the cell still wins.
	 */
	public final float getHeightAround(final float worldX, final float worldY, final float radius) {
		int value = 0;
		final float cellX = (worldX - this.origin.x) / this.cellSize.x;
		final float cellY = (worldY - this.origin.y) / this.cellSize.y;
		final int key = (int) cellX * 10000 + (int) cellY;
		if (this.values.containsKey(key)) {
			value = this.values.get(key);
		}
		else if (GameConfig.smoothHeightSampling == 1) {
			// In smooth mode the whole radius window must lie inside the bitmap, otherwise the
			// fallback is used; the other mode only checks the centre point.
			if (cellX - radius < 0.0f || cellX + radius >= this.bitmap.getWidth() || cellY - radius < 0.0f || cellY + radius >= this.bitmap.getHeight()) {
				if (this.fallbackBitmap.getPath() != null) {
					value = this.fallbackBitmap.samplePixelAround(worldX / this.cellSize.x, worldY / this.cellSize.y, radius);
				}
			}
			else {
				value = this.bitmap.samplePixelAround(cellX, cellY, radius);
			}
		}
		else if (cellX < 0.0f || cellX >= this.bitmap.getWidth() || cellY < 0.0f || cellY >= this.bitmap.getHeight()) {
			if (this.fallbackBitmap.getPath() != null) {
				value = this.fallbackBitmap.samplePixelAround(worldX / this.cellSize.x, worldY / this.cellSize.y, radius);
			}
		}
		else {
			value = this.bitmap.samplePixelAround(cellX, cellY, radius);
		}
		return (256 - value) * this.scale + this.offset;
	}

	/**
	 * x and y are taken as world positions and go through the same origin and truncation rules as
	 * getHeight.
	 */
	public final float getHeightAtCell(final float x, final float y, final boolean ignoreOverrides) {
		return (float) (256 - this.getCellValue(x, y, ignoreOverrides)) * this.scale + this.offset;
	}

	public final void setValue(final int cellX, final int cellY, final int value) {
		// In areas flagged by isFixSetHmap, an override is refused when the underlying height
		// (overrides ignored) is 25.5 or more, unless the new value is 0 or 1, which are always
		// stored.
		if (!GameSettings.isFixSetHmap(FieldMapManager.getInstance().getAreaId()) || !(this.getHeightAtCell(cellX, cellY, true) >= 25.5f) || value == 0 || value == 1) {
			this.values.put(cellX * 10000 + cellY, value);
		}
	}

	/**
	 * The given map is kept as is, not copied, and getFlags hands back the same object, so outside
	 * changes show up in getFlagAt.
	 */
	public final void setFlags(final HashMap<Integer, Integer> flags) {
		this.flags = flags;
	}

	public final PixelBitmap getBitmap() {
		return this.bitmap;
	}

	// radius is not used; a fixed sampling radius of 0.1 applies
	public final float getSmoothedHeight(final float worldX, final float worldY, final float radius) {
		final float cellX = (worldX - this.origin.x) / this.cellSize.x;
		final float cellY = (worldY - this.origin.y) / this.cellSize.y;
		final int key = (int) cellX * 10000 + (int) cellY;
		int value;
		float correction;
		if (this.values.containsKey(key)) {
			value = this.values.get(key);
			correction = 0.0f;
		}
		else if (GameConfig.smoothHeightSampling == 1) {
			if (cellX - 0.1f < 0.0f || cellX + 0.1f >= this.bitmap.getWidth() || cellY - 0.1f < 0.0f || cellY + 0.1f >= this.bitmap.getHeight()) {
				if (this.fallbackBitmap.getPath() != null) {
					value = this.fallbackBitmap.samplePixelAround(worldX / this.cellSize.x, worldY / this.cellSize.y, 0.1f);
				}
				else {
					value = 0;
				}
				correction = 0.0f;
			}
			else {
				value = this.bitmap.samplePixelAround(cellX, cellY, 0.1f);
				// A correction is only added when the sample is positive and the point has a full
				// cell of margin on every side, so all four neighbours lie in the bitmap.
				if (value > 0 && cellX - 1.0f >= 0.0f && cellX + 1.0f < this.bitmap.getWidth() && cellY - 1.0f >= 0.0f && cellY + 1.0f < this.bitmap.getHeight()) {
					// The tenth of the cell fraction selects the neighbour: below 5 looks left or
					// down with weight 5 - tenth, above 5 looks right or up with weight tenth - 5,
					// and exactly 5 adds nothing.
					final int tenthX = (int) (10.0f * cellX) % 10;
					final int tenthY = (int) (10.0f * cellY) % 10;
					float weightY = 0.0f;
					float weightX;
					int neighbourX;
					if (tenthX < 5) {
						weightX = 5 - tenthX;
						final int leftKey = (int) (cellX - 1.0f) * 10000 + (int) cellY;
						if (this.values.containsKey(leftKey)) {
							neighbourX = this.values.get(leftKey);
						}
						else {
							neighbourX = this.bitmap.samplePixelAround(cellX - 1.0f, cellY, 0.1f);
						}
					}
					else if (tenthX > 5) {
						weightX = tenthX - 5;
						final int rightKey = (int) (cellX + 1.0f) * 10000 + (int) cellY;
						if (this.values.containsKey(rightKey)) {
							neighbourX = this.values.get(rightKey);
						}
						else {
							neighbourX = this.bitmap.samplePixelAround(cellX + 1.0f, cellY, 0.1f);
						}
					}
					else {
						weightX = 0.0f;
						neighbourX = value;
					}
					int neighbourY;
					if (tenthY < 5) {
						weightY = (float) (5 - tenthY);
						final int lowerKey = (int) cellX * 10000 + (int) (cellY - 1.0f);
						if (this.values.containsKey(lowerKey)) {
							neighbourY = this.values.get(lowerKey);
						}
						else {
							neighbourY = this.bitmap.samplePixelAround(cellX, cellY - 1.0f, 0.1f);
						}
					}
					else if (tenthY > 5) {
						weightY = tenthY - 5;
						final int upperKey = (int) cellX * 10000 + (int) (cellY + 1.0f);
						if (this.values.containsKey(upperKey)) {
							neighbourY = this.values.get(upperKey);
						}
						else {
							neighbourY = this.bitmap.samplePixelAround(cellX, cellY + 1.0f, 0.1f);
						}
					}
					else {
						neighbourY = value;
					}
					// Neighbours with value 0 or 1 are skipped. Example: cellX 10.2 gives tenth 2
					// and weight 3; with value 100 and a left neighbour of 120 the correction is
					// (120 - 100) * 3 * 0.1 = 6.
					if (neighbourY > 1) {
						correction = (neighbourY - value) * weightY * 0.1f;
					}
					else {
						correction = 0.0f;
					}
					if (neighbourX > 1) {
						correction += (neighbourX - value) * weightX * 0.1f;
					}
				}
				else {
					correction = 0.0f;
				}
			}
		}
		else if (cellX < 0.0f || cellX >= this.bitmap.getWidth() || cellY < 0.0f || cellY >= this.bitmap.getHeight()) {
			if (this.fallbackBitmap.getPath() != null) {
				value = this.fallbackBitmap.samplePixelAround(worldX / this.cellSize.x, worldY / this.cellSize.y, 0.1f);
			}
			else {
				value = 0;
			}
			correction = 0.0f;
		}
		else {
			value = this.bitmap.samplePixelAround(cellX, cellY, 0.1f);
			correction = 0.0f;
		}
		// Subtracting the correction moves the result toward the neighbour's height, so 100 with
		// correction 6 reads as if the value were 106.
		return (256 - value - correction) * this.scale + this.offset;
	}

	public final float getOffset() {
		return this.offset;
	}

	public final float getScale() {
		return this.scale;
	}

	/**
	 * The cell is marked by storing 1 under its key.
	 */
	public final void setFlag(final int cellX, final int cellY, final int flag) {
		this.flags.put(cellX * 10000 + cellY, 1);
	}

	public final void removeFlag(final int cellX, final int cellY) {
		this.flags.remove(cellX * 10000 + cellY);
	}

	/**
	 * Uses origin-relative, truncated cell coordinates like the overrides, and returns 0 for
	 * unflagged cells.
	 */
	public final float getFlagAt(final float worldX, final float worldY) {
		final int key = (int) ((worldX - this.origin.x) / this.cellSize.x) * 10000 + (int) ((worldY - this.origin.y) / this.cellSize.y);
		if (this.flags.containsKey(key)) {
			return this.flags.get(key);
		}
		return 0.0f;
	}

	public final int getValueAt(final float worldX, final float worldY) {
		return this.getCellValue(worldX, worldY, false);
	}

	public final HashMap<Integer, Integer> getFlags() {
		return this.flags;
	}

	public final int getMaxSize() {
		return (this.bitmap.getWidth() > this.bitmap.getHeight()) ? this.bitmap.getWidth() : this.bitmap.getHeight();
	}

	public final int getSize() {
		return (this.bitmap.getWidth() > this.bitmap.getHeight()) ? this.bitmap.getWidth() : this.bitmap.getHeight();
	}

	/**
	 * Compares x and y directly with the bitmap size, without subtracting the origin or dividing
	 * by cell size.
	 */
	public final boolean isInside(final float x, final float y) {
		return !(x < 0.0f) && !(x >= this.bitmap.getWidth()) && !(y < 0.0f) && !(y >= this.bitmap.getHeight());
	}

	public final void removeValue(final int cellX, final int cellY) {
		this.values.remove(cellX * 10000 + cellY);
	}
}
