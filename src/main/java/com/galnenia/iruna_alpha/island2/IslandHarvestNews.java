/*
 * Draws the island harvest-news panel, a layout that shows island points (the avatar's SP timer
 * value) and, when the cultivation harvest list has entries and the native data version is 1, a
 * harvest notice. load must run first, because it chooses the starting frame and reads part
 * positions. update then switches between frame 2 (harvests pending, data version 1) and frame 3
 * (no harvests), and re-reads the point positions after each switch because they belong to the
 * frame.
 */
package com.galnenia.iruna_alpha.island2;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.cultivation.CultivationManager;
import com.galnenia.iruna_alpha.effect.GlGraphics;

public final class IslandHarvestNews {
	private static final String[] partFiles = { "/ui/parts01.dat",
			"/ui/parts02.dat", "/ui/parts_icon01.dat",
			"/ui/island/islandmenu_icon.dat" };
	private static final String dataFile = "/ui/island/island_harvest_news.dat";
	/**
	 * Read only when harvestNewsMode is 1; otherwise it stays null and draw skips the notice.
	 */
	private int[] harvestTextPos;
	private int[] pointPos0;
	private int[] pointPos1;
	/**
	 * Frame now shown, 2 or 3; update uses it to change frame only on a transition.
	 */
	private int frameState = 0;

	/**
	 * Static, so the layout can be freed without an instance.
	 */
	public static void unloadHarvestNews() {
		NativeUImanager.deleteSsaFile(dataFile);
	}

	public final void load() {
		if (GameConfig.harvestNewsMode == 1) {
			NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, dataFile,
					partFiles[0], 1.0F);
			NativeUImanager.AddBmpFile(AppConstants.externalDataDir, dataFile,
					partFiles[2]);
			NativeUImanager.gotoFrame(dataFile, 1);
			this.harvestTextPos = new int[4];
			this.harvestTextPos = NativeUImanager.getPartsPosition(dataFile, "str_center");
		}

		// Data version 1 starts on frame 2 and any other version on frame 3, whether or not
		// harvests exist; if the list is empty, the first update moves version 1 to frame 3.
		if (NativeConnection.getDataVersion() == 1) {
			frameState = 2;
		} else {
			frameState = 3;
		}
		NativeUImanager.gotoFrame(dataFile, frameState);

		this.pointPos0 = new int[4];
		this.pointPos1 = new int[4];

		this.pointPos0 = NativeUImanager.getPartsPosition(dataFile, "point_center0");
		this.pointPos1 = NativeUImanager.getPartsPosition(dataFile, "point_center1");
	}

	public final void draw() {
		NativeUImanager.drawSsaOne(dataFile);

		GlGraphics.setDrawColor(-1);

		if (CultivationManager.getInstance().getHarvestList().size() > 0) {
			if (NativeConnection.getDataVersion() == 1 && harvestTextPos != null)
				GlGraphics.drawTextCentered(ISFramework.getText("harvest_topic_exist"), harvestTextPos[0], harvestTextPos[1]);
		}

		GlGraphics.drawTextCentered(ISFramework.getText("is_islpoint"), pointPos0[0], pointPos0[1]);
		// The point value shown is the avatar's SP timer, turned into text.
		GlGraphics.drawTextCentered(new StringBuilder("").append(PlayerAvatar.getInstance().getSpTimer()).toString(),
				this.pointPos1[0], this.pointPos1[1]);
	}

	public final void update() {
		// An empty list always selects frame 3; a non-empty list returns to frame 2 only for data
		// version 1, so other versions stay on frame 3.
		if (CultivationManager.getInstance().getHarvestList().size() <= 0) {
			if (frameState != 3) {
				NativeUImanager.gotoFrame(dataFile, 3);
				this.pointPos0 = NativeUImanager.getPartsPosition(dataFile, "point_center0");
				this.pointPos1 = NativeUImanager.getPartsPosition(dataFile, "point_center1");
				frameState = 3;
			}
		}
		else if ((NativeConnection.getDataVersion() == 1) && (frameState == 3)) {
			NativeUImanager.gotoFrame(dataFile, 2);
			this.pointPos0 = NativeUImanager.getPartsPosition(dataFile, "point_center0");
			this.pointPos1 = NativeUImanager.getPartsPosition(dataFile, "point_center1");
			frameState = 2;
		}
	}
}
