/*
 * Shows seven chat-filter toggles whose states are bits 0 to 6 of one int, stored per avatar in
 * SharedPreferences and pushed to the chat log view. load reads the layout anchors and restores
 * the saved bits. handleInput flips a bit on a DOWN touch and saves at once, or opens a confirm
 * dialog whose result 0, seen in update, clears every bit. draw paints a check icon and an on or
 * off label for each bit. While the dialog is open it takes all touches.
 */
package com.galnenia.iruna_alpha.Menu;

import android.content.SharedPreferences;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.effect.ChatLogView;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.effect.TextureSprite;
import com.galnenia.iruna_alpha.island2.IslandMenu;
import com.galnenia.iruna_alpha.settings.GameSettings;

public final class FilterMenu extends MenuScreen {
	static final String[] filterFiles = { "/ui/filteroption.dat" };
	static final String[] filterFilesEn = { "/ui/filteroption_en.dat" };
	private int selectedPage;
	private int lastPage;
	String[] screenFiles = null;
	
	
	
	/**
	 * Rows: 0 back, 1 initialize, 2 to 8 the labels for bits 0 to 6.
	 */
	private int[][] labelPositions;
	/**
	 * Rows are replaced in load by the full part rectangles; only their first two values are used
	 * as the icon position.
	 */
	private int[][] iconHitPositions;
	private int textHeight;

	private MessageDialog dialog;

	private int filterBits; 
	static final String[] uiFiles = { "/ui/parts01.dat", "/ui/parts02.dat", "/ui/parts_icon01.dat" };
	
	/**
	 * Index 1 is drawn for a set bit, index 0 for a clear one.
	 */
	static final String[] checkIconFiles = { "ui/icon/icon_check0.dat", "ui/icon/icon_check1.dat" };
	private TextureSprite[] icons = new TextureSprite[2];

	
	
	private void toggleFilter(int index) {
		// XOR flips only the chosen bit, e.g. 0b0101 with index 1 becomes 0b0111.
		filterBits = filterBits ^ (1 << index);
	}

	public static boolean isFilterOn(int value, int index) {
		// E.g. value 5 is on for indexes 0 and 2 and off for index 1.
		return ((value & (1 << index)) != 0);
	}
	
	public static int readFilterSetting() {
		// One private preferences file per avatar, named from its UUID; an avatar that never saved
		// reads 0, so all filters start clear.
		SharedPreferences sharedPreferences = ISFramework.getContext().getSharedPreferences("FILTER" + PlayerAvatar.getInstance().getAvatarUuid(), 0);
		return sharedPreferences.getInt("FILTER", 0);
	}

	private static boolean refreshAssets() {
		GameSettings.refresh();
		GameSettings.apply();
		// Always returns true, so the toggle branches in handleInput always run.
		return true;
	}
	
	private void saveFilter() {
		SharedPreferences sharedPreferences = ISFramework.getContext().getSharedPreferences("FILTER" + PlayerAvatar.getInstance().getAvatarUuid(), 0);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("FILTER", filterBits);
		// commit writes synchronously, and the chat log gets the new bits at once so the change
		// applies without reloading.
		editor.commit();
		ChatLogView.getInstance().setFilterFlags(filterBits);
	}

	public final void load() {
		int extractPositions[][];
		screenFiles  = filterFiles;
		
		
		
		icons[0] = new TextureSprite();
		icons[0].loadFromZip("ui.zip", checkIconFiles[0]);
		icons[1] = new TextureSprite();
		icons[1].loadFromZip("ui.zip", checkIconFiles[1]);
		
		NativeUImanager.loadSsaFile(AppConstants.externalDataDir, screenFiles[0], uiFiles[0], 1.0f);
		NativeUImanager.AddBmpFile(AppConstants.externalDataDir, screenFiles[0], uiFiles[1]);
		NativeUImanager.AddBmpFile(AppConstants.externalDataDir, screenFiles[0], uiFiles[2]);

		extractPositions = new int[9][2];
		labelPositions = extractPositions;
		
		extractPositions = new int[7][2];
		iconHitPositions = extractPositions;
		
		NativeUImanager.gotoFrame(screenFiles[0], 1);
		for (int i = 0; i < 9; i++) {
			// A part at (0,0) is treated as absent, and the label falls back to the button_str
			// part.
			int[] values = NativeUImanager.getPartsPosition(screenFiles[0], "button_center" + i);
			if (values[0] == 0 && values[1] == 0) {
				values =  NativeUImanager.getPartsPosition(screenFiles[0], "button_str" + i);
			}
			labelPositions[i][0] = values[0];
			labelPositions[i][1] = values[1];
			
		}
		
		int[] values = NativeUImanager.getPartsPosition(screenFiles[0], "icon_hit0");
		// Both sides come from the width of icon_hit0, so the icons are square.
		icons[0].setSize(values[2] - values[0], values[2] - values[0]);
		icons[1].setSize(values[2] - values[0], values[2] - values[0]);
		
		
		for (int i = 0; i < 7; i++) {
			iconHitPositions[i] = NativeUImanager.getPartsPosition(screenFiles[0], "icon_hit" + i);
		}
		
		values = NativeUImanager.getPartsPosition(screenFiles[0], "button_str0");
		textHeight = values[3] - values[1];
		
		refreshAssets();

		filterBits = readFilterSetting();
		
		int button = 1;


		selectedPage = button;
		lastPage = button;

		NativeUImanager.gotoFrame(screenFiles[0], selectedPage);
		dialog = new MessageDialog();
		dialog.reset();
		dialog.init();

	}

	public final void update() {
		if (selectedPage != lastPage) {
			selectedPage = lastPage;
		}

		
		dialog.update();

		// reset follows any finished result so the same result is not handled again next frame.
		if (dialog.isFinished() ) {
			if(dialog.getResult()==0){
				filterBits = 0;
				ChatLogView.getInstance().setFilterFlags(filterBits);
				saveFilter();
			}
			dialog.reset();
			
		}
	}

	public final void draw() {
		
		int x;
		
		for(int i=0;i<7;i++){
			if(isFilterOn(filterBits, i)){
				icons[1].setPosition(iconHitPositions[i][0], iconHitPositions[i][1]);
				icons[1].draw();
			}else{
				icons[0].setPosition(iconHitPositions[i][0], iconHitPositions[i][1]);
				icons[0].draw();
			}
		}
		GlGraphics.setFontSize(textHeight);
		GlGraphics.setDrawColor(-1);
		GlGraphics.drawTextCentered(ISFramework.getText("back"), labelPositions[0][0], labelPositions[0][1]);
		GlGraphics.drawTextCentered(ISFramework.getText("initialize"), labelPositions[1][0], labelPositions[1][1]);
		// Half of one label's width is used as a shared offset, so all seven labels start the same
		// distance left of their anchors; e.g. a width of 120 shifts each by 60.
		x = (int)(GlGraphics.measureText(ISFramework.getText("battle_filter_off")) / 2.0f);
		if(isFilterOn(filterBits, 0)){
			GlGraphics.setDrawColor(0xff9c9494);
			GlGraphics.drawText(ISFramework.getText("say_filter_off"), labelPositions[2][0] - x, labelPositions[2][1]);
		}else{
			GlGraphics.setDrawColor(-1);
			GlGraphics.drawText(ISFramework.getText("say_filter_on"), labelPositions[2][0] - x, labelPositions[2][1]);
		}
		if(isFilterOn(filterBits, 1)){
			GlGraphics.setDrawColor(0xff9c9494);
			GlGraphics.drawText(ISFramework.getText("shout_filter_off"), labelPositions[3][0] - x, labelPositions[3][1]);
		}else{
			GlGraphics.setDrawColor(-1);
			GlGraphics.drawText(ISFramework.getText("shout_filter_on"), labelPositions[3][0] - x, labelPositions[3][1]);
		}
		if(isFilterOn(filterBits, 2)){
			GlGraphics.setDrawColor(0xff9c9494);
			GlGraphics.drawText(ISFramework.getText("tell_filter_off"), labelPositions[4][0] - x, labelPositions[4][1]);
		}else{
			GlGraphics.setDrawColor(-1);
			GlGraphics.drawText(ISFramework.getText("tell_filter_on"), labelPositions[4][0] - x, labelPositions[4][1]);
		}
		if(isFilterOn(filterBits, 3)){
			GlGraphics.setDrawColor(0xff9c9494);
			GlGraphics.drawText(ISFramework.getText("party_filter_off"), labelPositions[5][0] - x, labelPositions[5][1]);
		}else{
			GlGraphics.setDrawColor(-1);
			GlGraphics.drawText(ISFramework.getText("party_filter_on"), labelPositions[5][0] - x, labelPositions[5][1]);
		}
		if(isFilterOn(filterBits, 4)){
			GlGraphics.setDrawColor(0xff9c9494);
			GlGraphics.drawText(ISFramework.getText("guild_filter_off"), labelPositions[6][0] - x, labelPositions[6][1]);
		}else{
			GlGraphics.setDrawColor(-1);
			GlGraphics.drawText(ISFramework.getText("guild_filter_on"), labelPositions[6][0] - x, labelPositions[6][1]);
		}
		if(isFilterOn(filterBits, 5)){
			GlGraphics.setDrawColor(0xff9c9494);
			GlGraphics.drawText(ISFramework.getText("trade_filter_off"), labelPositions[7][0] - x, labelPositions[7][1]);
		}else{
			GlGraphics.setDrawColor(-1);
			GlGraphics.drawText(ISFramework.getText("trade_filter_on"), labelPositions[7][0] - x, labelPositions[7][1]);
		}
		if(isFilterOn(filterBits, 6)){
			GlGraphics.setDrawColor(0xff9c9494);
			GlGraphics.drawText(ISFramework.getText("battle_filter_off"), labelPositions[8][0] - x, labelPositions[8][1]);
		}else{
			GlGraphics.setDrawColor(-1);
			GlGraphics.drawText(ISFramework.getText("battle_filter_on"), labelPositions[8][0] - x, labelPositions[8][1]);
		}
		// Resets the color so the dialog isn't drawn with a leftover label color.
		GlGraphics.setDrawColor(-1);
		dialog.draw();

	}

	public final void handleInput() {
		
		
		// An open dialog takes every touch, and the layout parts get none.
		if(dialog.isOpen()){
			dialog.handleTouch();
		}else{
		
		

		

			int touchEvents = NativeUImanager.updateTouchParts(this.screenFiles[0]);
			

			if (touchEvents != 0) {
				for (int i = 0; i < touchEvents; i += 2) {
					String part = NativeUImanager.partNames[i];
					String touchType = NativeUImanager.partNames[i + 1];
					// Only DOWN acts; button_hit2 to button_hit8 map to bits 0 to 6.
					if ((touchType.equals("DOWN"))) {
						if (part.equals("button_hit2")) {
							ISFramework.consumeTouch(i);
							
							if (refreshAssets()) {
								toggleFilter(0);
								saveFilter();
							}
						} else if (part.equals("button_hit3")) {
							ISFramework.consumeTouch(i);
							
							if (refreshAssets()) {
								toggleFilter(1);
								saveFilter();
							}
						}else if (part.equals("button_hit4")) {
							ISFramework.consumeTouch(i);
							
							if (refreshAssets()) {
								toggleFilter(2);
								saveFilter();
							}
						}else if (part.equals("button_hit5")) {
							ISFramework.consumeTouch(i);
							
							if (refreshAssets()) {
								toggleFilter(3);
								saveFilter();
							}
							
						}else if (part.equals("button_hit6")) {
							
							ISFramework.consumeTouch(i);
							if (refreshAssets()) {
								toggleFilter(4);
								saveFilter();
							}
							
						}else if (part.equals("button_hit7")) { 
							
							ISFramework.consumeTouch(i);
							if (refreshAssets()) {
								toggleFilter(5);
								saveFilter();
							}
							
						}else if (part.equals("button_hit8")) {
							
							ISFramework.consumeTouch(i);
							if (refreshAssets()) {
								toggleFilter(6);
								saveFilter();
							}
							
						}else if (part.equals("button_hit1")) {
							ISFramework.consumeTouch(i);
							// The answer is read in update, not here.
							dialog.setType(0);
							dialog.open(new String[]{ISFramework.getText("initialize_all"),ISFramework.getText("confirm")}, ISFramework.getText("yes"), ISFramework.getText("no"));
							
						}else if (part.equals("button_hit0")) {
							ISFramework.consumeTouch(i);
							MenuScene.setNextScene(5);
							IslandMenu.select(8);
						}
					}
				}
			}		
		}
	}


	@Override
	public final void unload() {
		// screenFiles is set only in load, so the delete is skipped if load never ran.
		if (this.screenFiles != null) {
		NativeUImanager.deleteSsaFile(this.screenFiles[0]);
		}
	}
}
