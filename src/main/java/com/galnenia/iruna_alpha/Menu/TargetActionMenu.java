/*
 * Shows up to eight actions for one guild member target and enables each one based on the target's
 * online state, the player's rank compared with the target's, and group membership. init stores
 * the target and chooses the layout frame and offset from GameConfig.layoutMode; the eighth button
 * is only drawn in layout mode 1. handleInput uses select-then-confirm: a first tap on an enabled
 * button selects it, and a second tap either returns true so the caller can act on selectedIndex
 * or, for chat, opens text input and sets sendPending. sendPendingChat must then be called until
 * input finishes so the message is sent.
 */
package com.galnenia.iruna_alpha.Menu;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.effect.ChatColors;
import com.galnenia.iruna_alpha.effect.ChatLogView;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.input.StringUtil;
import com.galnenia.iruna_alpha.skill.ChatTarget;
import com.galnenia.iruna_alpha.skill.PlayerData;

/**
 * ターゲットアクションメニュークラス
 */
public final class TargetActionMenu {
	/**
	 * ボタン中央のパーツ名一覧
	 */
	private static final String[] centerButtonNames = {
		"button_center0","button_center1",
		"button_center2","button_center3",
		"button_center4","button_center5",
		"button_center6","button_center7",
	};
	private static final String[] actionLabels = {
		ISFramework.getString("chat"),
		ISFramework.getString("targetmenu_party"),
		ISFramework.getString("question"),
		ISFramework.getString("kick_name"),
		ISFramework.getString("authority_setting"),
		ISFramework.getString("send_guild_m_authority"),
		ISFramework.getString("back"),
		ISFramework.getString("group_target_group"),
	};

	/**
	 * 押されたボタン名の一覧
	 */
	private static final String[] hitButtonNames = {
		"button_hit0","button_hit1","button_hit2",
		"button_hit3","button_hit4","button_hit5",
		"button_hit6","button_hit7",
	};
	/**
	 * ボタンの座標一覧
	 */
	private int[] buttonPositions = new int[centerButtonNames.length*2];
	/**
	 * ターゲットアクションを保持するChatTarget
	 */
	ChatTarget target;
	/**
	 * 選択後にチャットが保留された場合はtrue、 そうでなければfalse
	 */
	boolean sendPending;
	/**
	 * 選択されたターゲットアクションのインデックス
	 */
	int selectedIndex;
	/**
	 * 押されたボタンのインデックス
	 */
	private int pressedIndex;

	/**
	 * チャットを送信します。
	 */
	public void sendPendingChat(){
		// Does nothing until handleInput has requested chat and text entry is finished; then it
		// sends at most once and clears the flag.
		if(sendPending && StringUtil.isInputDone()){
			String message = StringUtil.getInputText();

			// Without the status flag, the text passes through filterText and then convertText; a
			// null or empty result is not sent.
			if (!PlayerAvatar.getInstance().hasStatusFlag()){
				message = StringUtil.filterText(message, 1);
				message = StringUtil.convertText(message, 0);
			}

			if (message != null && message.length() > 0 ){
				NativeConnection.sendChat(3, message, target.getId());
			}
			// Cleared even when nothing was sent, so an empty entry cancels the chat.
			sendPending = false;
		}
	}

	/**
	 * 画像と所属状況を取得して初期化します。
	 * 
	 * @param _target 所属状況を取得してきたChatTarget
	 */
	public void init(ChatTarget _target){

		NativeUImanager.loadSsaFileB(AppConstants.assets, GuildMenu.commandSsaFiles[0], GuildMenu.partsFiles[0], 1.0f);
		NativeUImanager.AddBmpFile(AppConstants.assets, GuildMenu.commandSsaFiles[0], GuildMenu.partsFiles[1]);

		// Layout mode 1 uses frame 6 at (10, 30); other modes use frame 5 at (10, 50).
		if (GameConfig.layoutMode == 1) {
			NativeUImanager.setPosition(GuildMenu.commandSsaFiles[0], 10, 30);
			NativeUImanager.gotoFrame(GuildMenu.commandSsaFiles[0], 6);
		} else {
			NativeUImanager.setPosition(GuildMenu.commandSsaFiles[0], 10, 50);
			NativeUImanager.gotoFrame(GuildMenu.commandSsaFiles[0], 5);
		}

		GlGraphics.setFontSize(GuildMenu.buttonHeight);
		for(int i = 0; i<centerButtonNames.length; i++) {
			int[] pos = NativeUImanager.getPartsPosition(GuildMenu.commandSsaFiles[0], centerButtonNames[i]);
			// Centers each label on its part, as in the other command menus.
			buttonPositions[i*2+0] = (int)(pos[0]-GlGraphics.measureText(actionLabels[i])/2.0f);
			buttonPositions[i*2+1] = pos[1];
		}

		// target must not be null: draw and handleInput call isOnline on it before any check.
		target = _target;
		selectedIndex = -1;
		sendPending = false;
	}

	/**
	 * 描画
	 *
	 */
	public void draw(){
		NativeUImanager.drawSsaOne(GuildMenu.commandSsaFiles[0]);

		GlGraphics.setFontSize(GuildMenu.buttonHeight);

		// チャットメニュー
		if (target.isOnline()){
			if (selectedIndex == 0){
				GlGraphics.setDrawColor(0xFFFFFFFF);
			} else {
				GlGraphics.setDrawColor(0xFF9C9494);
			}
		} else {
			GlGraphics.setDrawColor(0xFF777777);
		}
		GlGraphics.drawText(actionLabels[0], buttonPositions[0], buttonPositions[1]);

		// ParticipationMenu
		if (target.isOnline()){
			if (selectedIndex == 1){
				GlGraphics.setDrawColor(0xFFFFFFFF);
			} else {
				GlGraphics.setDrawColor(0xFF9C9494);
			}
		} else {
			GlGraphics.setDrawColor(0xFF777777);
		}
		GlGraphics.drawText(actionLabels[1], buttonPositions[2], buttonPositions[3]);

		// Question
		GlGraphics.setDrawColor(0xFF777777);
		// Question is always drawn disabled, which matches handleInput clearing the selection for
		// it.
		GlGraphics.drawText(actionLabels[2], buttonPositions[4], buttonPositions[5]);

		// Expulsion
		ChatTarget player = PlayerData.getInstance().getGuildMembers().findMember(PlayerAvatar.getInstance().getAvatarUuid());
		if (player == null){
			GlGraphics.setDrawColor(0xFF777777);
		} else if (player.getRank() > target.getRank() && player.getRank() >= 3){
			if (selectedIndex == 3){
				GlGraphics.setDrawColor(0xFFFFFFFF);
			} else {
				GlGraphics.setDrawColor(0xFF9C9494);
			}
		} else {
			GlGraphics.setDrawColor(0xFF777777);
		}
		GlGraphics.drawText(actionLabels[3], buttonPositions[6], buttonPositions[7]);

		// AuthoritySetting
		if (player == null){
			GlGraphics.setDrawColor(0xFF777777);
		} else if (player.getRank() > target.getRank() && player.getRank() >= 3){
			if (selectedIndex == 4){
				GlGraphics.setDrawColor(0xFFFFFFFF);
			} else {
				GlGraphics.setDrawColor(0xFF9C9494);
			}
		} else {
			GlGraphics.setDrawColor(0xFF777777);
		}
		GlGraphics.drawText(actionLabels[4], buttonPositions[8], buttonPositions[9]);

		// Overlord
		if (player == null) {
			// Only a player of rank 4 gets this button enabled; a missing player record or any
			// other rank leaves it gray.
			GlGraphics.setDrawColor(0xFF777777);
		} else if (player.getRank() != 4) {
			GlGraphics.setDrawColor(0xFF777777);
		} else if (selectedIndex == 5) {
			GlGraphics.setDrawColor(0xFFFFFFFF);
		} else {
			GlGraphics.setDrawColor(0xFF9C9494);
		}
		GlGraphics.drawText(actionLabels[5], buttonPositions[10], buttonPositions[11]);

		// Return
		if (selectedIndex == 6){
			GlGraphics.setDrawColor(0xFFFFFFFF);
		} else {
			GlGraphics.setDrawColor(0xFF9C9494);
		}
		GlGraphics.drawText(actionLabels[6], buttonPositions[12], buttonPositions[13]);

		// Invite to a party
		if (GameConfig.layoutMode == 1){
			// グループ参加してない場合は押せない
			if (PlayerData.getInstance().getGroupMemberCount() > 0 && target != null && target.isOnline()){
				// Group invite needs a group with at least one member and an online target.
				if (selectedIndex == 7){
					GlGraphics.setDrawColor(0xFFFFFFFF);
				} else {
					GlGraphics.setDrawColor(0xFF9C9494);
				}
			} else {
				GlGraphics.setDrawColor(0xFF777777);
			}
			GlGraphics.drawText(actionLabels[7], buttonPositions[14], buttonPositions[15]);
		}
	}

	/**
	 * メニューボタンのタッチ入力を処理します。
	 *
	 * @return 選択中の項目が確定された場合はtrue、 そうでなければfalse
	 */
	public boolean handleInput(){
		// partNames holds name/state pairs, read two entries at a time.
		int nParts = NativeUImanager.updateTouchParts(GuildMenu.commandSsaFiles[0]);

		for(int i=0; i<nParts; i+=2){
			String name = NativeUImanager.partNames[i];
			boolean isDown = NativeUImanager.partNames[i+1].equals("DOWN");

			if (isDown){
				for(int j=0; j<hitButtonNames.length; j++){
					if (name.equals(hitButtonNames[j])) {
						pressedIndex = j;
					}
				}
			} else if (NativeUImanager.partNames[i+1].equals("UP")) {
				for (int j = 0; j < hitButtonNames.length; j++) {
					if (name.equals(hitButtonNames[j])) {
						ISFramework.notifyPartTap(i);

						if (pressedIndex == j) {
							// ターゲットがオンラインの時のみ機能を実行可能
							// 追放MENU以外は別
							if (selectedIndex == j) {
								// On confirmation: chat on an online target either logs a filtered
								// notice when FilterMenu reports filter 2 on, or opens input and
								// returns false with sendPending set. Chat or party on an offline
								// target clears the selection, and any other confirmed button
								// returns true.
								if (j == 0) {
									if (target.isOnline()) {
										if (FilterMenu.isFilterOn(FilterMenu.readFilterSetting(), 2)) {
											ChatLogView.getInstance().addMessage(
													8,
													0,
													ISFramework.getString("guild_menu_tell_chat_filtered"));
										} else {
											// Input opens with empty text; sendPendingChat sends
											// the result later.
											StringUtil.openInput("", 1, 26, ChatColors.colors[3]);
											sendPending = true;
											return false;
										}
									} else {
										selectedIndex = -1;
									}
								} else if (j == 1) {
									if (target.isOnline()) {
										return true;
									} else {
										selectedIndex = -1;
									}
								} else {
									return true;
								}
							} else {
								// On a first tap, a button is selected only when the rule draw
								// uses enables it; otherwise the selection is cleared to -1.
								// Question never selects, and back always does.
								switch (j) {
									case 0 : //チャットメニュー
										if (target.isOnline()) {
											selectedIndex = j;
										} else {
											selectedIndex = -1;
										}
										break;

									case 1 : //ParticipationMenu
										if (target.isOnline()) {
											selectedIndex = j;
										} else {
											selectedIndex = -1;
										}
										break;

									case 2 : //アンケート
										selectedIndex = -1;
										break;

									case 3 : //追放MENU
									{
										ChatTarget player = PlayerData.getInstance().getGuildMembers().findMember(PlayerAvatar.getInstance().getAvatarUuid());
										if (player != null) {
											// Same test as draw: the target's rank is below the
											// player's and the player's rank is above 2.
											if (target.getRank() < player.getRank() && 2 < player.getRank()) {
												selectedIndex = j;
											} else {
												selectedIndex = -1;
											}
										} else {
											selectedIndex = -1;
										}
									}
									break;

									case 4 : //権限設定
									{
										ChatTarget player = PlayerData.getInstance().getGuildMembers().findMember(PlayerAvatar.getInstance().getAvatarUuid());
										if (player != null) {
											if (target.getRank() < player.getRank() && 2 < player.getRank()) {
												selectedIndex = j;
											} else {
												selectedIndex = -1;
											}
										} else {
											selectedIndex = -1;
										}
									}
									break;

									case 5 : //Overlord
									{
										ChatTarget player = PlayerData.getInstance().getGuildMembers().findMember(PlayerAvatar.getInstance().getAvatarUuid());
										if (player != null) {
											if (player.getRank() != 4) {
												selectedIndex = -1;
											} else {
												selectedIndex = j;
											}
										} else {
											selectedIndex = -1;
										}
									}
									break;

									case 6 : //戻る
										selectedIndex = j;
										break;

									case 7 : // グループに勧誘
										// Group invite needs an online target and a non-empty
										// group.
										if (target.isOnline() && PlayerData.getInstance().getGroupMemberCount() > 0) {
											selectedIndex = j;
										} else {
											selectedIndex = -1;
										}
										break;

									default :
										break;
								}
							}
						}
					}
				}
			}
		}
		// Returns false for presses, unmatched releases and first-tap selections.
		return false;
	}
}
