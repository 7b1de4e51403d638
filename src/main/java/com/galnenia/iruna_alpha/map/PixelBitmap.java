/*
 * Stands for one bitmap held on the native side and named by its file path, keeping only its width
 * and height in Java. load frees the bitmap at the previous path, loads the new one from a zip and
 * reads the size from the first two values of the returned bytes. Pixel reads go to the native
 * code by path, and any coordinate outside the size returns 0.
 */
package com.galnenia.iruna_alpha.map;

import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public final class PixelBitmap {
	private String path;
	private int width;
	private int height;

	public PixelBitmap() {
		this.path = null;
	}

	public final int getWidth() {
		return this.width;
	}

	public final int getHeight() {
		return this.height;
	}

	public final int getPixel(final int x, final int y) {
		return (x < 0 || y < 0 || x >= this.width || y >= this.height) ? 0 : NativeGraphics.getPix(this.path, x, y);
	}

	public final int samplePixelAround(final float x, final float y, final float size) {
		return (x < 0 || y < 0 || x >= this.width || y >= this.height) ? 0 : NativeGraphics.getPixAround(this.path, x, y, size);
	}

	public final String getPath() {
		return this.path;
	}

	public final void load(final String zipPath, final String filePath) {
		try {
			if (this.path != null) {
				NativeGraphics.finalizeBMP(this.path);
			}
			// The path is set before loading, so after a failure getPath is non-null while the
			// size is 0 and every read returns 0.
			this.path = filePath;
			final byte[] bytes = NativeGraphics.BitmapLoadZip(zipPath, filePath);
			final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
			final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
			this.width = NativeConnection.readIntValue(dataInputStream);
			this.height = NativeConnection.readIntValue(dataInputStream);
			// With this setting at 0 the stored height is ignored and the bitmap is treated as
			// square.
			if (GameConfig.readBitmapHeight == 0) {
				this.height = this.width;
			}
		}
		catch (Exception ex) {
			this.width = (this.height = 0);
		}
	}
}
