/*
 * Shows three membership-type buttons on a layout in the shared command file, and lets the player
 * select only the ones their guild rank allows. init loads the layout and centers each label on
 * its part; draw colors the labels by rank and selection; handleInput pairs a press with a release
 * on the same hit part. A first tap selects an allowed button, and tapping the selected button
 * again returns true.
 */
package com.galnenia.iruna_alpha.Menu;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.skill.ChatTarget;
import com.galnenia.iruna_alpha.skill.PlayerData;

/**
 * 所属選択メニュークラス
 */
public final class MemberTypeMenu {
	/**
	 * Button names, labels and hit names match by index: entry i in each array refers to the same
	 * button.
	 */
	private static final String[] centerButtonNames = {
			"button_center0", "button_center1", "button_center2"
	};
	private static final String[] memberTypeLabels = {
		ISFramework.getString("submaster"),
		ISFramework.getString("goodmember"),
		ISFramework.getString("people")
	};
	private static final String[] hitButtonNames = {
			"button_hit0", "button_hit1", "button_hit2"
	};

	/**
	 * ボタンの座標リスト
	 */
	private int[] buttonPositions = new int[centerButtonNames.length*2];
	/**
	 * 選択ボタンのインデックス
	 */
	int selectedIndex;
	/**
	 * 押されたボタンを保持します
	 */
	private int pressedIndex;

	/**
	 * 画像データの読み込み
	 *
	 */
	public void init(){

		NativeUImanager.loadSsaFileB(AppConstants.assets, GuildMenu.commandSsaFiles[0], GuildMenu.partsFiles[0], 1.0f);
		NativeUImanager.AddBmpFile(AppConstants.assets, GuildMenu.commandSsaFiles[0], GuildMenu.partsFiles[1]);
		NativeUImanager.setPosition(GuildMenu.commandSsaFiles[0], 20, 50);
		NativeUImanager.gotoFrame(GuildMenu.commandSsaFiles[0], 1);

		GlGraphics.setFontSize(GuildMenu.buttonHeight);
		for(int i=0; i<centerButtonNames.length; i++){
			int[] pos = NativeUImanager.getPartsPosition(GuildMenu.commandSsaFiles[0], centerButtonNames[i]);
			// x is the part center minus half the label width so the text is centered; the width
			// is measured at the same font size that draw uses.
			buttonPositions[i*2+0] = (int)(pos[0]-GlGraphics.measureText(memberTypeLabels[i])/2.0f);
			buttonPositions[i*2+1] = pos[1];
		}

		// -1 means nothing is selected.
		selectedIndex = -1;
	}

	/**
	 * 描画
	 *
	 */
	public void draw(){
		NativeUImanager.drawSsaOne(GuildMenu.commandSsaFiles[0]);

		GlGraphics.setFontSize(GuildMenu.buttonHeight);
		GlGraphics.setDrawColor(0xFF777777);
		for (int i = 0; i < memberTypeLabels.length; i++) {
			// Button i is enabled when the player's rank + i is greater than 3: rank 2 enables
			// button 2 only, rank 3 enables buttons 1 and 2, and rank 4 enables all three. With no
			// member record for the player, the label is gray.
			ChatTarget target = PlayerData.getInstance().getGuildMembers().findMember(PlayerAvatar.getInstance().getAvatarUuid());
			if (target == null){
				GlGraphics.setDrawColor(0xFF777777);
			} else if (3 < target.getRank() + i){
				if (selectedIndex == i){
					GlGraphics.setDrawColor(0xFFFFFFFF);
				} else {
					GlGraphics.setDrawColor(0xFF9C9494);
				}
			}
			GlGraphics.drawText(memberTypeLabels[i], buttonPositions[i*2+0], buttonPositions[i*2+1]);
		}
	}

	/**
	 * メニューのタッチ入力を処理します。
	 *
	 * @return 選択中のボタンが再び押された場合はtrue、 そうでなければfalse
	 */
	public boolean handleInput(){
		int nParts = NativeUImanager.updateTouchParts(GuildMenu.commandSsaFiles[0]);

		// partNames holds name/state pairs, so the loop steps by two and nParts counts the
		// entries.
		for(int i=0; i<nParts; i+=2){
			String name = NativeUImanager.partNames[i];
			boolean isDown = NativeUImanager.partNames[i+1].equals("DOWN");

			if (isDown){
				for(int j=0; j<hitButtonNames.length; j++){
					if (name.equals(hitButtonNames[j])) {
						// Remembers which hit part was pressed, so a release only counts on that
						// same part.
						pressedIndex = j;
					}
				}
			} else if (NativeUImanager.partNames[i+1].equals("UP")) {
				for (int j = 0; j < hitButtonNames.length; j++) {
					if (name.equals(hitButtonNames[j])) {
						ISFramework.notifyPartTap(i);

						if (pressedIndex == j) {
							// A second tap on the selected button confirms it before any rank
							// check.
							if (selectedIndex == j) {
								return true;
							}

							ChatTarget target = PlayerData.getInstance().getGuildMembers().findMember(PlayerAvatar.getInstance().getAvatarUuid());
							if (target == null){
								continue;
							}
							// Uses the same rule as draw: a button can only be selected when rank
							// + j is greater than 3.
							if (target.getRank() + j <= 3){
								continue;
							}

							selectedIndex = j;
						}
					}
				}
			}
		}
		return false;
	}

}
