/*
 * Holds one land's header values and asset name lists, and feeds those names to a LandRenderer.
 * readHeader() unzips a single entry and reads fixed big-endian fields into magic, the two flag
 * bytes and the header vector, setting loaded to show whether the entry was found. load()
 * registers models, sprites, textured models and framed sprites from land/pack_N.zip, then applies
 * fixed zoom, sky, fog and clip values. release() drops the bmp lists, offsets and objects, and
 * frees the background bitmap. load() needs all five name arrays to be non-null, with textureFiles
 * and sprObjNames at least as long as their partner arrays.
 */
package com.galnenia.iruna_alpha.island;

import com.galnenia.iruna_alpha.Native.NativeGraphics;
import com.galnenia.iruna_alpha.Native.NativeUnzip;
import com.galnenia.iruna_alpha.effect.ChatLogView;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.gl.Vector3;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class LandData {
	protected static final int[] zeroTriple = {0, 0, 0};
	protected static final int[] defaultColors = {203, 185, 176};
	protected int magic;

	protected byte flagsA;
	protected byte flagsB;
	protected String bmpName;
	protected int[] offsetA;
	protected int[] offsetB;
	protected int zoomMin;
	protected int zoomMax;
	protected int zoomStep;
	protected int zoomDefault;

	protected Vector3[] objects;
	protected String[] textureNames;
	protected String[] textureFiles;
	protected String[] bmpNames;
	protected String[] bmpValues;
	protected String[] sprFrameNames;
	protected String[] sprObjNames;

	protected int landType;
	protected boolean loaded;
	protected Vector3 header;

	/**
	 * Reads 19 bytes: int magic, two bytes, three ints for x, y and z, then a check byte. If the
	 * entry is shorter, DataInputStream throws EOFException, which is printed; header is then only
	 * partly filled and loaded keeps its earlier value.
	 */
	public final void readHeader(String zipName, String entryName) {
		byte[] data = NativeUnzip.getZipedFile(zipName, entryName);
		if (data != null) {
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			DataInputStream stream = new DataInputStream(bais);
			header = new Vector3();
			try {
				magic = stream.readInt();
				flagsA = stream.readByte();
				flagsB = stream.readByte();
				header.x = stream.readInt();
				// The y value is stored with 0.5 added, so a stored 3 becomes 3.5.
				header.y = (float) (stream.readInt()) + 0.5f;
				header.z = stream.readInt();
				int checkByte = stream.readByte();
				// Masking turns the signed byte into 0..255, so a stored 0xFF compares equal to
				// 255.
				checkByte = checkByte & 255;
				// A check byte other than 255 only logs a chat message, and only when the avatar
				// has its status flag. Loading still counts as successful.
				if (checkByte != 255 && PlayerAvatar.getInstance().hasStatusFlag()) {
					ChatLogView.getInstance().addMessage(8, 0, "\uff7b\uff8c\uff9e\u60c5\u5831\u304c\u9593\u9055\u3063\u3066\u3044\u307e\u3059");
				}
				loaded = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			// A missing entry leaves header and the other fields unchanged and only clears loaded.
			loaded = false;
		}
	}

	/**
	 * textureNames, textureFiles and the sprite name arrays are not cleared here. finalizeBMP is
	 * called with bmpName even when the lists were already null.
	 */
	public final void release() {
		if (bmpNames != null) {
			for (int i = 0; i < bmpNames.length; i++) {
				bmpNames[i] = null;
			}

			bmpNames = null;
		}

		if (bmpValues != null) {
			for (int i = 0; i < bmpValues.length; i++) {
				bmpValues[i] = null;
			}

			bmpValues = null;
		}

		NativeGraphics.finalizeBMP(bmpName);
		offsetA = null;
		offsetB = null;

		if (objects != null) {
			for (int i = 0; i < objects.length; i++) {
				objects[i] = null;
			}

			objects = null;
		}
	}

	/**
	 * Example: packNo 3 reads every asset from "land/pack_3.zip". Sorting is switched on before
	 * any asset is added.
	 */
	public final void load(LandRenderer ui, int packNo) {
		NativeGraphics.setUseSort(true);
		String zipName = "land/pack_" + packNo + ".zip";

		int i;
		for (i = 0; i < bmpNames.length; i++) {
			ui.addModel(zipName, bmpNames[i]);
		}

		for (i = 0; i < bmpValues.length; i++) {
			ui.addSprite(zipName, bmpValues[i]);
		}

		for (i = 0; i < textureNames.length; i++) {
			ui.addTexturedModel(zipName, textureNames[i], textureFiles[i]);
		}

		for (i = 0; i < sprFrameNames.length; i++) {
			ui.addFramedSprite(zipName, sprFrameNames[i], sprObjNames[i]);
		}

		offsetA = new int[3];
		offsetB = new int[3];
		// These zoom fields match the 20..160 range passed to setZoomRange below, with the default
		// set to the far end.
		zoomMin = 20;
		zoomMax = 160;
		zoomStep = 1;
		zoomDefault = 160;

		// Land type 117 gets its own sky colour; every other type shares one colour.
		if (landType == 117) {
			ui.setSkyColor(70, 60, 175, 255);
		} else {
			ui.setSkyColor(216, 227, 254, 255);
		}

		ui.setFogColor(0, 0, 0, 0);
		ui.setZoomRange(20, 160);
		i = landType;
		ui.loadBackground(bmpName, zipName);
		// The clip planes are global GlGraphics state, so they stay in force for whatever draws
		// next.
		GlGraphics.nearPlane = 1.0F;
		GlGraphics.farPlane = 500.0F;
	}
}
