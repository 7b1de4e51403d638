/*
 * Drives the guild skill screen: a main frame where guild members view and use skills such as
 * portal, rationing, storage and reset, and two edit frames where members of rank 3 or higher plan
 * skill level-ups paid from a point budget equal to the guild level. load reads the native UI
 * layout and caches part positions, and show makes the screen active. handleInput turns touches
 * into selections, point edits and dialogs, update advances an integer state machine and copies
 * skill levels from PlayerData, and draw renders from the fields both leave behind. Server
 * requests go out through NativeConnection, and state 9 waits for the reply flags on PlayerData
 * and resends the pending request on timeout.
 */
package com.galnenia.iruna_alpha.Menu;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.monster.MonsterManager;
import com.galnenia.iruna_alpha.settings.GameSettings;
import com.galnenia.iruna_alpha.skill.PlayerData;

public final class GuildMenu2 extends MenuScreen {

	/**
	 * Only 1 lets the storage button open storage and lets its level be planned; at 0 the storage
	 * description, when selected, is drawn in red.
	 */
	public static final int storageEnabled;
	/**
	 * Index 0 is the layout file that every NativeUImanager call in this class uses.
	 */
	static final String dataFiles[];
	/**
	 * Texture files attached to the layout in load: index 0 with the layout itself, 1 and 2 as
	 * extra bitmaps.
	 */
	static final String partsFiles[];
	/**
	 * A touched hit part's index here becomes the pressed code in handleInput: 0 to 6 are skills
	 * (6 is reset), 7 edit or confirm, 8 return, 9 minus, 10 plus; selectedSkill uses the same
	 * codes.
	 */
	private static final String buttonHitNames[];
	/**
	 * Parts whose positions are cached in partPositions; entries 0 to 22 belong to frame 1 and 23
	 * onward to frame 2, and draw chooses the text for each part by this index.
	 */
	private static final String partNames[];
	/**
	 * One label per state value in index order, e.g. index 9 is the wait for a server response and
	 * 12 the confirm-on-return dialog.
	 */
	private static final String stateNames[];
	/**
	 * levelCosts[i] is the points needed to raise a skill from level i to i+1; the first ten sum
	 * to 25, the figure sumLevelCost uses for level 10 or more, and index 10 holds 0 so the
	 * required-points display still has an entry at the cap.
	 */
	private static final int levelCosts[];
	static final String[] buttonNames[] = {
	new java.lang.String[] {
	"gskill_btn_0_hit", "gskill_btn_0_center"
	}, new java.lang.String[] {
	"gskill_btn_1_hit", "gskill_btn_1_center"
	}, new java.lang.String[] {
	"gskill_btn_2_hit", "gskill_btn_2_center"
	}, new java.lang.String[] {
	"gskill_btn_0_hit", "gskill_btn_0_center"
	}, new java.lang.String[] {
	"gskill_btn_1_hit", "gskill_btn_1_center"
	}, new java.lang.String[] {
	"gskill_btn_1_hit", "gskill_btn_1_center"
	}, new java.lang.String[] {
	"gskill_btn_2_hit", "gskill_btn_2_center"
	}, new java.lang.String[] {
	"-", "gskill_current_level_center"
	}, new java.lang.String[] {
	"", "gskill_level_symbol_center"
	}, new java.lang.String[] {
	"", "gskill_next_level_center"
	}, new java.lang.String[] {
	"-", "gskill_details_1_str"
	}, new java.lang.String[] {
	"-", "gskill_details_1_1_str"
	}, new java.lang.String[] {
	"-", "gskill_details_2_str"
	}, new java.lang.String[] {
	"-", "gskill_details_2_1_str"
	}, new java.lang.String[] {
	"-", "gskill_details_3_str"
	}, new java.lang.String[] {
	"-", "gskill_details_4_str"
	}, new java.lang.String[] {
	"-", "gskill_title_str"
	}
	};
	static final String authorityStates[];
	static final String menuModes[];
	/**
	 * The four LevelDelta fields are planned, unsent level additions from the plus and minus
	 * buttons; they are cleared when PlayerData reports a changed level, when editing is left and
	 * after a level-up is sent.
	 */
	int tacticsLevelDelta;
	int storageLevelDelta;
	/**
	 * Time summed from FrameClock.getFrameDelta in state 9 since the last send; at 7000 the
	 * pending request is sent again.
	 */
	private double elapsedTime;
	/**
	 * Code of the last request sent, used both to resend it and to pick the result message: 1 use
	 * portal, 2 set portal, 3 use rationing, 4 level up, 5 reset.
	 */
	private int pendingRequest;
	/**
	 * Resends made during the current wait; the third ends the wait with the timeout message.
	 */
	private int retryCount;
	/**
	 * Absolute target levels of the last level-up in the order tactics, rationing, gathering,
	 * storage, kept so a resend sends the same values.
	 */
	private int sentLevels[] = new int[4];
	/**
	 * 1 is the main frame; 2 and 3 are edit frames, 2 while one of skills 0 to 6 is selected and 3
	 * otherwise.
	 */
	private int currentFrame;
	/**
	 * Storage screen run in state 6 after the storage warning is closed.
	 */
	private GuildStorageMenu guildSkillLoader;
	/**
	 * Set by onExit so its release runs once per load; load clears it.
	 */
	private boolean isUnloaded;
	private boolean active;
	/**
	 * True only after an update pass ran while active, so draw skips frames in which nothing was
	 * updated.
	 */
	private boolean updated;
	/**
	 * 0 and 11 read touches on the main and edit frames, 1, 3, 4, 5 and 7 run skillPanel, 6 the
	 * storage screen, 8 level-up confirmation, 9 the server wait, 10 a result message, 12
	 * leave-edit confirmation, 13 the storage warning, 14 an information message, and 15
	 * deactivates the menu.
	 */
	private int state;
	/**
	 * State entered when a server wait or a result message ends; beginServerWait and showResult
	 * set it.
	 */
	private int returnState;
	private GuildSkillDialog skillPanel;
	MessageDialog dialog;
	/**
	 * True while the menu's own dialog is showing; it then takes all input and is drawn and
	 * updated each frame.
	 */
	private boolean requiredInput;
	/**
	 * Guild level from PlayerData, which is also the total number of skill points to spend.
	 */
	private int guildLevel;
	int rationingLevel;
	int gatheringLevel;
	int tacticsLevel;
	int storageLevel;
	/**
	 * Button code of the chosen entry, or -1 for none; a second press on the same code runs its
	 * action.
	 */
	private int selectedSkill;
	int rationingLevelDelta;
	int gatheringLevelDelta;
	/**
	 * Font size scaled from 12 at a base height of 320, e.g. a base height of 640 gives 24.
	 */
	private int scaledSize = (int) (GlGraphics.getBaseHeight() / 320F * 12F);
	/**
	 * One x, y pair per partNames entry, filled in load: entry i sits at 2*i and 2*i+1.
	 */
	private int partPositions[] = new int[2 * partNames.length];

	/**
	 * Builds everything the screen needs and has to run before update and draw touch skillPanel,
	 * dialog or partPositions. Positions are read with frame 1 current for entries 0 to 22 and
	 * with frame 2 current for the rest; frame 3 is visited but nothing is read from it. It ends
	 * on frame 1 and with resetState, which also leaves active false.
	 */
	public final void load() {
		guildSkillLoader = new GuildStorageMenu();
		guildSkillLoader.init();
		PlayerData.getInstance().prepareGuildSkill();
		NativeUImanager.loadSsaFile(AppConstants.externalDataDir,
				dataFiles[0],
				partsFiles[0],
				2.0F);
		NativeUImanager.AddBmpFile(AppConstants.externalDataDir,
				dataFiles[0],
				partsFiles[1]);
		NativeUImanager.AddBmpFile(AppConstants.externalDataDir,
				dataFiles[0],
				partsFiles[2]);
		skillPanel = new GuildSkillDialog(this, scaledSize);
		dialog = new MessageDialog();
		MessageDialog.loadResources();
		isUnloaded = false;
		for (int frame = 1; frame < 4; frame++) {
			NativeUImanager.gotoFrame(dataFiles[0], frame);
			switch (frame) {
			case 1:
				// Main frame parts, partNames 0 to 22.
				for (int index = 0; index < 23; index++) {
					int position[] = NativeUImanager.getPartsPosition(
							dataFiles[0],
							partNames[index]);
					partPositions[index * 2 + 0] = position[0];
					partPositions[index * 2 + 1] = position[1];
				}

				break;

			case 2:
				// Edit frame parts, from 23 to the end of partNames.
				for (int index = 23; index < partNames.length; index++) {
					int position[] = NativeUImanager.getPartsPosition(
							dataFiles[0],
							partNames[index]);
					partPositions[index * 2 + 0] = position[0];
					partPositions[index * 2 + 1] = position[1];
				}

				break;
			}
		}

		currentFrame = 1;
		NativeUImanager.gotoFrame(dataFiles[0], currentFrame);
		resetState();
	}

	/**
	 * Loads the screen and only then sets active, since load finishes with resetState, which
	 * clears it. The argument is not read.
	 */
	public final void show(boolean ignored) {
		NativeUImanager.gotoFrame(dataFiles[0], 1);
		load();
		active = true;
	}

	@Override
	public final void unload() {
	}

	/**
	 * Runs once per frame while active: it refreshes guildLevel and the four skill levels from
	 * PlayerData, advances state, picks edit frame 2 or 3 and updates the menu dialog. updated is
	 * set only when all of this ran, which draw checks.
	 */
	public final void update() {
		updated = false;
		if (active) {
			// A member who loses authority while on an edit frame is put back on the main frame
			// with the plan and selection dropped.
			if (!hasAuthority() && isEditMode()) {
				state = 0;
				currentFrame = 1;
				NativeUImanager.gotoFrame(dataFiles[0], currentFrame);
				requiredInput = false;
				rationingLevelDelta = 0;
				gatheringLevelDelta = 0;
				tacticsLevelDelta = 0;
				storageLevelDelta = 0;
				selectedSkill = -1;
				return;
			}
			guildLevel = PlayerData.getInstance().getGuildLevel();
			// Any level change from the server discards the planned deltas, so they are never
			// added to levels other than the ones they were planned on.
			if (rationingLevel != PlayerData.getInstance().getRationingLevel()
					|| gatheringLevel != PlayerData.getInstance().getGatheringLevel()
					|| tacticsLevel != PlayerData.getInstance().getTacticsLevel()
					|| storageLevel != PlayerData.getInstance().getStorageLevel()) {
				rationingLevelDelta = 0;
				gatheringLevelDelta = 0;
				tacticsLevelDelta = 0;
				storageLevelDelta = 0;
			}
			rationingLevel = PlayerData.getInstance().getRationingLevel();
			gatheringLevel = PlayerData.getInstance().getGatheringLevel();
			tacticsLevel = PlayerData.getInstance().getTacticsLevel();
			storageLevel = PlayerData.getInstance().getStorageLevel();
			switch (state) {
			// Waiting for a server reply: result flags in PlayerData are checked first, then the
			// reply flag, then the resend timer.
			case 9:
				elapsedTime += FrameClock.getFrameDelta();
				int levelUpResult = PlayerData.getInstance().getLevelUpResult();
				int rationingResult = PlayerData.getInstance().getRationingResult();
				// A nonzero level-up result ends the wait: 2 shows a failure message (the reset
				// failure if the pending request was a reset), any other value returns silently to
				// returnState.
				if (levelUpResult != 0) {
					rationingLevelDelta = 0;
					gatheringLevelDelta = 0;
					tacticsLevelDelta = 0;
					storageLevelDelta = 0;
					if (levelUpResult == 2) {
						PlayerData.getInstance().setLevelUpResult(0);
						if (pendingRequest == 5)
							showResult(10, returnState);
						else
							showResult(6, returnState);
					} else {
						PlayerData.getInstance().setLevelUpResult(0);
						requiredInput = false;
						restoreReturnState();
					}
				}
				// Rationing results count only when rationing was the request sent; 2 shows the
				// failure message, any other nonzero value the item-received message.
				if (rationingResult != 0 && pendingRequest == 3) {
					PlayerData.getInstance().setRankUpState(0);
					if (rationingResult == 2)
						showResult(9, returnState);
					else
						showResult(1, returnState);
				}
				// A plain reply returns to returnState unless a result above already moved state
				// to 10.
				if (PlayerData.getInstance().isResponseReceived()) {
					if (state == 9) {
						requiredInput = false;
						restoreReturnState();
					}
					PlayerData.getInstance().setResponseReceived(false);
					elapsedTime = 0.0D;
					// A level-up reply clears the plan again.
					switch (pendingRequest) {
					case 4:
						rationingLevelDelta = 0;
						gatheringLevelDelta = 0;
						tacticsLevelDelta = 0;
						storageLevelDelta = 0;
						break;
					}
				} else if (elapsedTime >= 7000D) {
					// no response yet: send the pending request again
					switch (pendingRequest) {
					case 1:
						usePortal();
						break;

					case 2:
						setPortal();
						break;

					case 3:
						useRationing();
						break;

					case 4:
						NativeConnection.guildSkillLevelUpSkill(sentLevels[0], sentLevels[1], sentLevels[2], sentLevels[3]);
						break;

					case 5:
						resetSkills();
						break;
					}
					// Example: with no reply, resends go out at 7000, 14000 and 21000 of summed
					// time; the third is followed by the timeout message, which moves state to 10
					// and ends the wait.
					retryCount++;
					if (retryCount >= 3)
						showResult(4, returnState);
					elapsedTime = 0.0D;
				}
				// Called on every pass through state 9, including one in which a result message
				// was just set.
				dialog.open();
				break;

			case 14:
				// Information message: closing it returns to state 0.
				if (requiredInput && dialog.isClosed()) {
					state = 0;
					requiredInput = false;
				}
				break;

			case 10:
				// Result message: closing it goes to returnState.
				if (requiredInput && dialog.isClosed()) {
					requiredInput = false;
					state = returnState;
					returnState = state;
				}
				break;

			case 12:
				// Leave-edit confirmation: button 0 returns to the main frame and drops the plan;
				// otherwise state 0 stays on the edit frame.
				if (requiredInput && dialog.isClosed()) {
					requiredInput = false;
					state = 0;
					if (dialog.getSelectedButton() == 0) {
						currentFrame = 1;
						NativeUImanager.gotoFrame(dataFiles[0], currentFrame);
						state = 0;
						gatheringLevelDelta = 0;
						rationingLevelDelta = 0;
						storageLevelDelta = 0;
						tacticsLevelDelta = 0;
					}
				}
				break;

			case 8:
				// Level-up confirmation: button 0 sends the plan and waits with 11 as return
				// state; otherwise state 11 keeps editing.
				if (requiredInput && dialog.isClosed()) {
					requiredInput = false;
					if (dialog.getSelectedButton() == 0) {
						sendLevelUp();
						beginServerWait(11);
					} else {
						state = 11;
					}
				}
				break;

			case 13:
				// Storage warning closed: the storage screen is restarted and runs in state 6.
				if (requiredInput && dialog.isClosed()) {
					guildSkillLoader.init();
					state = 6;
					requiredInput = false;
				}
				break;

			case 6:
				// Runs the storage screen until its state id becomes -1, then returns to the main
				// frame.
				guildSkillLoader.update();
				if (guildSkillLoader.getStateId() == -1) {
					state = 0;
					currentFrame = 1;
					NativeUImanager.gotoFrame(dataFiles[0], currentFrame);
				}
				break;

			case 1:
			case 3:
			case 4:
			case 5:
			case 7:
				// A panel update result of 6 starts a server wait that returns to this same state;
				// when the panel closes, state goes back to 0. Either way the current frame is
				// selected again.
				if (6 == skillPanel.update()) {
					beginServerWait(state);
					NativeUImanager.gotoFrame(dataFiles[0], currentFrame);
				} else if (!skillPanel.isActive()) {
					state = 0;
					NativeUImanager.gotoFrame(dataFiles[0], currentFrame);
				}
				break;

			case 15:
				active = false;
				break;
			}
			// In edit mode frame 2 is shown while isSkillSelected holds and frame 3 otherwise,
			// switching only when the other one is current.
			if (isEditMode()) {
				if (isSkillSelected() && currentFrame == 3) {
					currentFrame = 2;
					NativeUImanager.gotoFrame(dataFiles[0], currentFrame);
				} else if (!isSkillSelected() && currentFrame == 2) {
					currentFrame = 3;
					NativeUImanager.gotoFrame(dataFiles[0], currentFrame);
				}
			}
			// The menu's own dialog (drawn while requiredInput) turns to the kind it was opened as.
			if (requiredInput)
				dialog.update();
			updated = true;
		}
	}

	/**
	 * Draws nothing until update has run while active, and nothing in state 15. Description lines
	 * come from selectedSkill, the level pair and required cost from the selected skill in edit
	 * mode, and each cached part in the current frame's range is then drawn by its index.
	 */
	public final void draw() {
		if (updated && state != 15) {
			String lines[] = {
					"", "", "", ""
			};
			switch (selectedSkill) {
			case 3:
				lines[0] = ISFramework.getString("guild_skill_link_text_top");
				lines[3] = ISFramework.getString("guild_skill_link_text_bottom");
				break;

			case 4:
				lines[0] = ISFramework.getString("guild_skill_tactics_text_top1");
				lines[1] = ISFramework.getString("guild_skill_tactics_text_top2");
				break;

			case 5:
				lines[0] = ISFramework.getString("guild_skill_gathering_text_top1");
				lines[1] = ISFramework.getString("guild_skill_gathering_text_top2");
				break;

			case 6:
				lines[0] = ISFramework.getString("guild_skill_reset_text_top");
				lines[3] = ISFramework.getString("guild_skill_reset_text_bottom");
				break;

			case 7:
				lines[0] = ISFramework.getString("guild_skill_confirm_text_top");
				break;

			case 2:
				// With storage off the description becomes a not-available notice.
				if (storageEnabled == 1) {
					lines[0] = ISFramework.getString("guild_skill_storage_text_top1");
					lines[1] = ISFramework.getString("guild_skill_storage_text_top2");
				} else {
					lines[0] = ISFramework.getString("guild_skill_storage_not_yet_not_yet_available");
					lines[3] = ISFramework.getString("guild_skill_storage_text_top1");
				}
				break;

			case 0:
				lines[0] = ISFramework.getString("guild_skill_portal_text_top");
				lines[3] = ISFramework.getString("guild_skill_portal_text_bottom");
				break;

			case 1:
				lines[0] = ISFramework.getString("guild_skill_rationing_text_top");
				lines[3] = ISFramework.getString("guild_skill_rationing_text_bottom");
				break;
			}
			int points = remainingPoints();
			int highlighted = -1;
			int currentLevel = 0;
			int targetLevel = 0;
			String skillName = "";
			int start;
			int end;
			// Edit frames draw parts 23 to the end and the main frame parts 0 to 22, matching how
			// load filled partPositions.
			if (isEditMode()) {
				start = 23;
				end = partNames.length;
				switch (selectedSkill) {
				case 4:
					skillName = ISFramework.getString("guild_skill_tactics");
					currentLevel = tacticsLevel;
					targetLevel = currentLevel + tacticsLevelDelta;
					break;

				case 5:
					skillName = ISFramework.getString("guild_skill_gathering");
					currentLevel = gatheringLevel;
					targetLevel = currentLevel + gatheringLevelDelta;
					break;

				case 1:
					skillName = ISFramework.getString("guild_skill_rationing");
					currentLevel = rationingLevel;
					targetLevel = currentLevel + rationingLevelDelta;
					break;

				case 2:
					skillName = ISFramework.getString("guild_skill_storage");
					currentLevel = storageLevel;
					targetLevel = currentLevel + storageLevelDelta;
					break;
				}
				// Maps selectedSkill to the part index drawn in white; the other buttons are drawn
				// grey.
				switch (selectedSkill) {
				case 1:
					highlighted = 23;
					break;

				case 2:
					highlighted = 24;
					break;

				case 4:
					highlighted = 25;
					break;

				case 5:
					highlighted = 26;
					break;

				case 7:
					highlighted = 27;
					break;
				}
				// Capped at 10 both for display and as an index into levelCosts, which has 11
				// entries.
				if (currentLevel > 10)
					currentLevel = 10;
				if (targetLevel > 10)
					targetLevel = 10;
			} else {
				start = 0;
				end = 23;
				switch (selectedSkill) {
				case 0:
					highlighted = 4;
					break;

				case 1:
					highlighted = 5;
					break;

				case 2:
					highlighted = 6;
					break;

				case 3:
					highlighted = 7;
					break;

				case 4:
					highlighted = 8;
					break;

				case 5:
					highlighted = 9;
					break;

				case 6:
					highlighted = 10;
					break;

				case 7:
					highlighted = 22;
					break;
				}
			}
			GlGraphics.setColor(0xffffffff);
			GlGraphics.setFontSize(scaledSize);
			// Title and point total are placed by reading partNames 1 and 2 from the layout
			// directly rather than from the cache.
			int titlePosition[] = NativeUImanager.getPartsPosition(
					dataFiles[0],
					partNames[1]);
			GlGraphics.drawCenteredString(PlayerData.getInstance().getGuildName(),
					titlePosition[0], titlePosition[1]);
			int pointsPosition[] = NativeUImanager.getPartsPosition(
					dataFiles[0],
					partNames[2]);
			GlGraphics.drawCenteredString((new StringBuilder()).append(
					ISFramework.getString("guild_skill_points_left")).append(" ")
					.append(points).toString(), pointsPosition[0], pointsPosition[1]);
			// Per-skill totals for the four edit rows, capped at 10 like the selected pair.
			int rationingTarget = rationingLevel + rationingLevelDelta;
			int tacticsTarget = tacticsLevel + tacticsLevelDelta;
			int gatheringTarget = gatheringLevel + gatheringLevelDelta;
			int storageTarget = storageLevel + storageLevelDelta;
			if (rationingTarget > 10)
				rationingTarget = 10;
			if (tacticsTarget > 10)
				tacticsTarget = 10;
			if (gatheringTarget > 10)
				gatheringTarget = 10;
			if (storageTarget > 10)
				storageTarget = 10;
			for (int index = start; index < end; index++) {
				int position[] = {
						partPositions[index * 2 + 0],
						partPositions[index * 2 + 1]
				};
				// Unhighlighted buttons are grey, parts 17 and 33 turn red when storage is
				// selected but set to 0, and the rest are white; drawLevelText and drawSkillLevel
				// then set their own colors.
				if (index != highlighted) {
					if (index == 4 || index == 5 || index == 6 || index == 7
							|| index == 8 || index == 9 || index == 10 || index == 22
							|| index == 23 || index == 24 || index == 26 || index == 25)
						GlGraphics.setColor(0xff777777);
					else if (index == highlighted && highlighted == 10)
						GlGraphics.setColorRgb(0xf7, 0xab, 0xa6);
					else if (selectedSkill == 2 && storageEnabled == 0
							&& (index == 17 || index == 33))
						GlGraphics.setColor(0xffff0000);
					else
						GlGraphics.setColor(0xffffffff);
				} else {
					GlGraphics.setColor(0xffffffff);
				}
				if (isEditMode()) {
					switch (index) {
					case 23:
						GlGraphics.drawCenteredString(ISFramework.getString("guild_skill_rationing"),
								position[0], position[1]);
						break;

					case 24:
						GlGraphics.drawCenteredString(ISFramework.getString("guild_skill_storage"),
								position[0], position[1]);
						break;

					case 25:
						GlGraphics.drawCenteredString(ISFramework.getString("guild_skill_tactics"),
								position[0], position[1]);
						break;

					case 26:
						GlGraphics.drawCenteredString(ISFramework.getString("guild_skill_gathering"),
								position[0], position[1]);
						break;

					case 27:
						GlGraphics.drawCenteredString(ISFramework.getString("determine"),
								position[0], position[1]);
						break;

					// Level change line: a prompt while nothing or return (8) is selected,
					// otherwise the selected skill's level and target.
					case 37:
						if (selectedSkill == -1 || selectedSkill == 8) {
							int skillPosition[] = NativeUImanager
									.getPartsPosition(
											dataFiles[0],
											"level_up_info_skill_center");
							GlGraphics.drawCenteredString(ISFramework
									.getString("guild_skill_select_skill"), skillPosition[0],
									skillPosition[1]);
						} else {
							drawSkillLevel(0, currentLevel, targetLevel, position[0], position[1]);
						}
						break;

					// Cost of the next level of the selected skill, e.g. a target of 3 shows
					// levelCosts[3] = 3 and a target of 10 shows 0.
					case 42:
						if (selectedSkill != -1)
							GlGraphics.drawString((new StringBuilder()).append(
									levelCosts[targetLevel]).toString(), position[0],
									position[1]);
						else
							GlGraphics.drawString("0", position[0], position[1]);
						break;

					case 38:
						GlGraphics
								.drawString(ISFramework
										.getString("guild_skill_text_required_points"),
										position[0], position[1]);
						break;

					case 39:
						GlGraphics
								.drawString(ISFramework
										.getString("guild_skill_text_current_points"),
										position[0], position[1]);
						break;

					// Points used by the planned levels over the guild level, with the remainder
					// in brackets; e.g. guild level 12 with rationing planned to 2 shows 7/12 and
					// 5 left.
					case 43:
						int usedPoints = sumLevelCost(tacticsLevel + tacticsLevelDelta)
								+ sumLevelCost(gatheringLevel + gatheringLevelDelta)
								+ sumLevelCost(rationingLevel + rationingLevelDelta)
								+ sumLevelCost(storageLevel + storageLevelDelta);
						GlGraphics.drawString((new StringBuilder())
								.append(usedPoints)
								.append("/")
								.append(guildLevel)
								.append("   (")
								.append(ISFramework
										.getString("guild_skill_points_left"))
								.append(remainingPoints()).append(")")
								.toString(), position[0], position[1]);
						break;

					case 29:
						drawSkillLevel(0, rationingLevel, rationingTarget, position[0], position[1]);
						break;

					case 33:
						GlGraphics.drawString(lines[0], position[0], position[1]);
						break;

					case 34:
						GlGraphics.drawString(lines[1], position[0], position[1]);
						break;

					case 35:
						GlGraphics.drawString(lines[3], position[0], position[1]);
						break;

					case 30:
						drawSkillLevel(0, storageLevel, storageTarget, position[0], position[1]);
						break;

					case 31:
						drawSkillLevel(0, tacticsLevel, tacticsTarget, position[0], position[1]);
						break;

					case 32:
						drawSkillLevel(0, gatheringLevel, gatheringTarget, position[0], position[1]);
						break;

					case 36:
						GlGraphics.drawString(skillName, position[0], position[1]);
						break;

					case 28:
						GlGraphics
								.drawCenteredString(ISFramework.getString("guild_skill_return"),
										position[0], position[1]);
						break;
					}
				} else {
					switch (index) {
					// Portal status: available from guild level 10.
					case 11:
						drawLevelText(1, guildLevel, position[0], position[1]);
						break;

					case 16:
						drawLevelText(0, gatheringLevel, position[0], position[1]);
						break;

					case 21:
						GlGraphics
								.drawCenteredString(ISFramework.getString("guild_skill_return"),
										position[0], position[1]);
						break;

					case 13:
						drawLevelText(0, storageLevel, position[0], position[1]);
						break;

					case 12:
						drawLevelText(0, rationingLevel, position[0], position[1]);
						break;

					case 15:
						drawLevelText(0, tacticsLevel, position[0], position[1]);
						break;

					// Part 14 shows a status that turns to activated from guild level 20 instead
					// of a skill level.
					case 14:
						drawLevelText(2, guildLevel, position[0], position[1]);
						break;

					case 22:
						GlGraphics
								.drawCenteredString(ISFramework
										.getString("guild_skill_edit_skill_level"), position[0],
										position[1]);
						break;

					case 4:
						GlGraphics.drawCenteredString(ISFramework.getString("guild_skill_portal"),
								position[0], position[1]);
						break;

					case 5:
						GlGraphics.drawCenteredString(ISFramework.getString("guild_skill_rationing"),
								position[0], position[1]);
						break;

					case 6:
						GlGraphics
								.drawCenteredString(ISFramework.getString("guild_skill_storage"),
										position[0], position[1]);
						break;

					case 7:
						GlGraphics.drawCenteredString(ISFramework.getString("guild_skill_link"),
								position[0], position[1]);
						break;

					case 8:
						GlGraphics.drawCenteredString(ISFramework.getString("guild_skill_tactics"),
								position[0], position[1]);
						break;

					case 9:
						GlGraphics.drawCenteredString(ISFramework.getString("guild_skill_gathering"),
								position[0], position[1]);
						break;

					case 10:
						GlGraphics.drawCenteredString(ISFramework.getString("guild_skill_reset"),
								position[0], position[1]);
						break;

					case 17:
						GlGraphics.drawString(lines[0], position[0], position[1]);
						break;

					case 18:
						GlGraphics.drawString(lines[1], position[0], position[1]);
						break;

					case 19:
						GlGraphics.drawString(lines[2], position[0], position[1]);
						break;

					case 20:
						GlGraphics.drawString(lines[3], position[0], position[1]);
						break;
					}
				}
			}

			// The skill panel is drawn over the page while active, then the menu dialog over
			// everything.
			switch (state) {
			case 1:
			case 3:
			case 4:
			case 5:
			case 7:
				if (skillPanel.isActive())
					skillPanel.draw();
				break;
			}
			if (requiredInput)
				dialog.draw();
		}
	}

	/**
	 * Ignores all input in state 9. While the menu dialog is up it alone gets input; states 1 to 5
	 * and 7 pass input to the skill panel, 6 to the storage screen, and 0 and 11 read touched
	 * parts.
	 */
	public final void handleInput() {
		if (state != 9) {
			if (requiredInput) {
				dialog.handleInput();
				return;
			}
			switch (state) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 7:
				skillPanel.handleInput();
				break;

			case 6:
				guildSkillLoader.handleInput();
				break;

			case 11:
			case 0:
				int pressed = -1;
				int touchCount = NativeUImanager
						.updateTouchParts(dataFiles[0]);
				// updateTouchParts fills NativeUImanager.partNames with name and state pairs, so
				// the index steps by 2; only DOWN events count, and a later match overrides an
				// earlier one.
				for (int touch = 0; touch < touchCount; touch += 2) {
					String name = NativeUImanager.partNames[touch];
					if (NativeUImanager.partNames[touch + 1].equals("DOWN")) {
						for (int button = 0; button < buttonHitNames.length; button++)
							if (name.equals(buttonHitNames[button])) {
								// reset and level editing need guild authority
								if (button != 6 && button != 7 || hasAuthority()) {
									ISFramework.consumeTouch(touch);
									pressed = button;
								} else {
									pressed = -1;
								}
							}

					}
				}

				// On an edit frame button 7 confirms the plan: with any added levels a yes/no
				// dialog opens in state 8, otherwise a need-to-set-level message returns to 11.
				if (isEditMode() && pressed == 7) {
					int addedLevels = rationingLevelDelta + gatheringLevelDelta
							+ tacticsLevelDelta + storageLevelDelta;
					if (addedLevels > 0) {
						String as1[] = {
								"", ISFramework.getString("guild_skill_level_up_check"),
								""
						};
						dialog.openChoicesWithTwoButtons(as1, ISFramework.getString("yes"),
								ISFramework.getString("no"));
						requiredInput = true;
						state = 8;
						dialog.open();
					} else {
						showResult(5, 11);
					}
					return;
				}
				// A first press on a new button only selects it, and plus and minus never become
				// the selection; a press on the already selected button, or on plus or minus, runs
				// its action below. Example: touching rationing once shows its text, touching it
				// again opens the skill panel.
				if (pressed != selectedSkill && pressed != 10 && pressed != 9
						&& (currentFrame == 1 || pressed != 7)) {
					if (pressed != -1 && pressed != 10 && pressed != 9)
						selectedSkill = pressed;
				} else {
					switch (pressed) {
					case 9:
						// Minus lowers the selected skill's planned delta, never below 0, and
						// touches storage only when it is enabled.
						if (selectedSkill != -1
								&& (storageEnabled == 1 || selectedSkill != 2)) {
							switch (selectedSkill) {
							case 5:
								if (gatheringLevelDelta > 0)
									gatheringLevelDelta--;
								break;

							case 2:
								if (storageLevelDelta > 0)
									storageLevelDelta--;
								break;

							case 4:
								if (tacticsLevelDelta > 0)
									tacticsLevelDelta--;
								break;

							case 1:
								if (rationingLevelDelta > 0)
									rationingLevelDelta--;
								break;
							}
						}
						break;

					case 10:
						// Plus adds a level only below 10 and when the remaining points cover the
						// next cost. Example: guild level 10 with nothing learned has 10 points;
						// rationing 0 to 1 costs 4, leaving 6, and 1 to 2 costs 3, leaving 3. A
						// skill already at 10 shows the max-level message.
						if (storageEnabled == 1 || selectedSkill != 2) {
							int level;
							switch (selectedSkill) {
							case 5:
								level = gatheringLevel + gatheringLevelDelta;
								if (level < 10
										&& remainingPoints()
												- levelCosts[level] >= 0)
									gatheringLevelDelta++;
								break;

							case 2:
								level = storageLevel + storageLevelDelta;
								if (level < 10
										&& remainingPoints()
												- levelCosts[level] >= 0)
									storageLevelDelta++;
								break;

							case 4:
								level = tacticsLevel + tacticsLevelDelta;
								if (level < 10
										&& remainingPoints()
												- levelCosts[level] >= 0)
									tacticsLevelDelta++;
								break;

							case 1:
								level = rationingLevel + rationingLevelDelta;
								if (level < 10
										&& remainingPoints()
												- levelCosts[level] >= 0)
									rationingLevelDelta++;
								break;

							default:
								level = 0;
								break;
							}
							if (level >= 10)
								showResult(8, 11);
						}
						break;

					case 7:
						// A second press on edit level opens edit frame 3 with no selection, in
						// state 11.
						if (!isEditMode() && hasAuthority()) {
							currentFrame = 3;
							NativeUImanager.gotoFrame(dataFiles[0], currentFrame);
							state = 11;
							selectedSkill = -1;
						}
						break;

					case 2:
						// Storage opens only from the main frame. It needs
						// GameSettings.isNotFrozen and not hasAllFlags, else a trade-ban message
						// shows, and then no monsters from MonsterManager, else an area message
						// shows; both messages return to state 0 through 14, while the warning
						// leads to the storage screen through 13.
						if (storageEnabled == 1 && !isEditMode()) {
							if (GameSettings.getInstance().isNotFrozen()
									&& !GameSettings.getInstance().hasAllFlags()) {
								if (!MonsterManager.getInstance().hasMonsters()) {
									String as3[] = {
											ISFramework
													.getString("guild_skill_storage_use_warning_1"),
											ISFramework
													.getString("guild_skill_storage_use_warning_2"),
											ISFramework
													.getString("guild_skill_storage_use_warning_3"),
											ISFramework
													.getString("guild_skill_storage_use_warning_4")
									};
									dialog.clear();
									dialog.setMessageWithButton(as3,
											ISFramework.getString("ok"));
									requiredInput = true;
									state = 13;
									dialog.open();
								} else {
									String as6[] = {
											"",
											ISFramework
													.getString("guild_skill_storage_current_area_not_available"),
											"", ""
									};
									dialog.clear();
									dialog.setMessageWithButton(as6,
											ISFramework.getString("ok"));
									requiredInput = true;
									state = 14;
									dialog.open();
								}
							} else {
								String as4[] = {
										"",
										ISFramework
												.getString("guild_skill_storage_currently_trade_banned1"),
										ISFramework
												.getString("guild_skill_storage_currently_trade_banned2"),
										""
								};
								dialog.clear();
								dialog.setMessageWithButton(as4,
										ISFramework.getString("ok"));
								requiredInput = true;
								state = 14;
								dialog.open();
							}
						}
						break;

					case 1:
						// Rationing opens the skill panel only once learned, in state 5.
						if (rationingLevel > 0 && !isEditMode()) {
							requestSkillUse(1, rationingLevel, scaledSize, 2);
							state = 5;
						}
						break;

					case 6:
						// Reset opens the panel in state 7; authority was already checked when the
						// touch was read.
						if (hasAuthority()) {
							requestSkillUse(6, 0, scaledSize, 2);
							state = 7;
						}
						break;

					case 0:
						// Portal needs guild level 10; members with authority get panel mode 1,
						// others mode 2.
						if (guildLevel >= 10) {
							if (hasAuthority())
								requestSkillUse(0, 0, scaledSize, 1);
							else
								requestSkillUse(0, 0, scaledSize, 2);
							state = 1;
						}
						break;
					}
				}
				// Return: on an edit frame with planned levels it asks first in state 12, without
				// them it goes straight to frame 1; on the main frame it closes the menu.
				if (pressed == 8)
					if (isEditMode()) {
						int addedLevels = rationingLevelDelta + gatheringLevelDelta
								+ tacticsLevelDelta + storageLevelDelta;
						if (addedLevels > 0) {
							String as5[] = {
									ISFramework
											.getString("guild_skill_skill_edit_return_confirm_1"),
									ISFramework
											.getString("guild_skill_skill_edit_return_confirm_2"),
									ISFramework
											.getString("guild_skill_skill_edit_return_confirm_3")
							};
							dialog.openChoicesWithTwoButtons(as5, ISFramework.getString("yes"),
									ISFramework.getString("no"));
							requiredInput = true;
							state = 12;
							dialog.open();
						} else {
							currentFrame = 1;
							NativeUImanager.gotoFrame(dataFiles[0], currentFrame);
							state = 0;
							gatheringLevelDelta = 0;
							rationingLevelDelta = 0;
							storageLevelDelta = 0;
							tacticsLevelDelta = 0;
						}
					} else {
						active = false;
					}
				break;
			}
		}
	}

	public final boolean isActive() {
		return active;
	}

	public final int getState() {
		return state;
	}

	public final void onResume() {
	}

	@Override
	public final void onExit() {
		// Frees the layout, skill panel and storage screen and resets state once per load, so a
		// second call deletes nothing again.
		if (!isUnloaded) {
			NativeUImanager.deleteSsaFile(dataFiles[0]);
			if (skillPanel != null)
				skillPanel.unload();
			if (guildSkillLoader != null) {
				guildSkillLoader.release();
			}
			resetState();
			isUnloaded = true;
		}
	}

	/**
	 * Status text centered at x, y in its own color: type 0 shows a skill level or not learned, 1
	 * availability from level 10, 2 activation from level 20; red marks the not-yet cases.
	 */
	private static void drawLevelText(int type, int level, int x, int y) {
		String label = "";
		switch (type) {
		case 0:
			if (level == 0) {
				GlGraphics.setColor(0xffff0000);
				label = ISFramework.getString("guild_skill_not_learned");
			} else {
				GlGraphics.setColor(0xffffffff);
				label = (new StringBuilder()).append("Lv ").append(level).toString();
			}
			break;

		case 1:
			if (level < 10) {
				GlGraphics.setColor(0xffff0000);
				label = ISFramework.getString("guild_skill_not_enough_levels");
			} else {
				GlGraphics.setColor(0xffffffff);
				label = ISFramework.getString("guild_skill_available");
			}
			break;

		case 2:
			if (level < 20) {
				GlGraphics.setColor(0xffff0000);
				label = ISFramework.getString("guild_skill_not_enough_levels");
			} else {
				GlGraphics.setColor(0xffffffff);
				label = ISFramework.getString("guild_skill_activated");
			}
			break;
		}
		GlGraphics.drawCenteredString(label, x, y);
	}

	/**
	 * Edit row level text: red not learned when both are 0, white Lv N when unchanged, green with
	 * the target otherwise, e.g. level 2 with target 4 gives Lv 2 >> 4.
	 */
	private void drawSkillLevel(int type, int level, int target, int x, int y) {
		String label;
		if (level == 0 && target == 0) {
			GlGraphics.setColor(0xffff0000);
			label = ISFramework.getString("guild_skill_not_learned");
		} else if (level > 0 && target == level) {
			GlGraphics.setColor(0xffffffff);
			label = (new StringBuilder()).append("Lv ").append(level).toString();
		} else {
			GlGraphics.setColor(0xff00ff00);
			if (level == 0)
				label = (new StringBuilder()).append(
						ISFramework.getString("guild_skill_not_learned")).append(
						" >> ").append(target).toString();
			else
				label = (new StringBuilder()).append("Lv ").append(level).append(
						" >> ").append(target).toString();
		}
		GlGraphics.drawCenteredString(label, x, y);
	}

	// members with a rank of 3 or more hold guild skill authority
	static boolean hasAuthority() {
		// Looks up the member entry for the player's own avatar in the guild.
		int rank = PlayerData.getInstance().getGuild()
				.getMember(PlayerAvatar.getInstance().getAvatarUuid()).getRank();
		boolean authorized = false;
		if (rank >= 3)
			authorized = true;
		return authorized;
	}

	/**
	 * Total points a skill at the given level has cost, the sum of levelCosts below it, e.g. level
	 * 3 costs 4+3+3 = 10; 10 or more costs the full 25 and 0 or less costs nothing.
	 */
	private static int sumLevelCost(int level) {
		int cost = 0;
		if (level > 0)
			if (level >= 10) {
				cost = 25;
			} else {
				for (int index = 0; index < level; index++)
					cost += levelCosts[index];

			}
		return cost;
	}

	/**
	 * Opens the skill panel and its dialog; mode 1 on an unlearned skill other than the portal is
	 * turned into mode 2.
	 */
	private void requestSkillUse(int skill, int level, int size, int mode) {
		if (mode == 1 && level == 0 && skill != 0)
			skillPanel.open(skill, level, 2);
		else
			skillPanel.open(skill, level, mode);
		skillPanel.showDialog(true);
	}

	/**
	 * Only draws: shows the storage screen while it runs in state 6 and has not finished.
	 */
	public final void updateSkillLoader() {
		if (state == 6 && guildSkillLoader.getStateId() != -1)
			guildSkillLoader.draw();
	}

	/**
	 * Clears the activity flags, state, cached levels, plan, selection and request bookkeeping;
	 * called from load and onExit.
	 */
	private void resetState() {
		active = false;
		updated = false;
		state = 0;
		guildLevel = 0;
		rationingLevel = 0;
		gatheringLevel = 0;
		tacticsLevel = 0;
		storageLevel = 0;
		rationingLevelDelta = 0;
		gatheringLevelDelta = 0;
		tacticsLevelDelta = 0;
		storageLevelDelta = 0;
		selectedSkill = -1;
		requiredInput = false;
		pendingRequest = 0;
		retryCount = 0;
		elapsedTime = 0.0D;
	}

	/**
	 * Leaves the wait or message for returnState.
	 */
	private void restoreReturnState() {
		state = returnState;
		returnState = state;
	}

	/**
	 * Guild level minus the cost of all four planned totals, e.g. guild level 15 with tactics
	 * planned to 2 and gathering to 1 leaves 15 - 7 - 4 = 4.
	 */
	private int remainingPoints() {
		return guildLevel
				- sumLevelCost(tacticsLevel + tacticsLevelDelta)
				- sumLevelCost(gatheringLevel + gatheringLevelDelta)
				- sumLevelCost(rationingLevel + rationingLevelDelta)
				- sumLevelCost(storageLevel + storageLevelDelta);
	}

	private boolean isEditMode() {
		return currentFrame == 2 || currentFrame == 3;
	}

	/**
	 * True for button codes 0 to 6; -1, 7 and 8 count as nothing selected.
	 */
	private boolean isSkillSelected() {
		return selectedSkill == 5 || selectedSkill == 3 || selectedSkill == 0
				|| selectedSkill == 1 || selectedSkill == 6
				|| selectedSkill == 2 || selectedSkill == 4;
	}

	/**
	 * Starts a server wait behind a transmitting dialog: clears the reply flag and retry counters
	 * and sets the skill panel's state to 7 before entering state 9. In state 8, sendLevelUp runs
	 * just before this.
	 */
	private void beginServerWait(int nextState) {
		returnState = nextState;
		skillPanel.state = 7;
		retryCount = 0;
		elapsedTime = 0.0D;
		PlayerData.getInstance().setResponseReceived(false);
		String lines[] = {
				"", ISFramework.getString("guild_skill_transmitting"), ""
		};
		requiredInput = true;
		dialog.setMessage(lines);
		dialog.open();
		state = 9;
	}

	/**
	 * Shows a one-line message chosen by result code and enters state 10, which goes to nextState
	 * when closed; an unknown code gives a blank message.
	 */
	private void showResult(int result, int nextState) {
		String lines[] = {
				"", "", ""
		};
		returnState = nextState;
		switch (result) {
		case 4:
			lines[1] = ISFramework.getString("timeouted_signal");
			break;

		case 6:
			lines[1] = ISFramework.getString("guild_skill_failed_to_level_up_skill");
			break;

		case 3:
			lines[1] = ISFramework.getString("guild_skill_portal_set_confirm");
			break;

		case 1:
			lines[1] = ISFramework.getString("guild_skill_rationing_got_item");
			break;

		case 9:
			lines[1] = ISFramework.getString("guild_skill_rationing_failed");
			break;

		case 8:
			lines[1] = ISFramework.getString("guild_skill_max_level_is_10");
			break;

		case 5:
			lines[1] = ISFramework
					.getString("guild_skill_confirm_text_need_set_level");
			break;

		case 10:
			lines[1] = ISFramework.getString("guild_skill_failed_to_reset_guild_skill");
			break;

		case 7:
			lines[1] = ISFramework.getString("guild_skill_cannot_use");
			break;

		default:
			break;
		}
		dialog.setMessage(lines);
		dialog.open();
		requiredInput = true;
		state = 10;
	}

	/**
	 * Sends absolute target levels built from PlayerData plus the plan, each capped at 10, records
	 * them for resends and clears the plan; e.g. tactics 3 with delta 2 sends 5.
	 */
	private void sendLevelUp() {
		int tactics = PlayerData.getInstance().getTacticsLevel()
				+ tacticsLevelDelta;
		int rationing = PlayerData.getInstance().getRationingLevel()
				+ rationingLevelDelta;
		int gathering = PlayerData.getInstance().getGatheringLevel()
				+ gatheringLevelDelta;
		int storage = PlayerData.getInstance().getStorageLevel()
				+ storageLevelDelta;
		if (tactics > 10)
			tactics = 10;
		if (rationing > 10)
			rationing = 10;
		if (gathering > 10)
			gathering = 10;
		if (storage > 10)
			storage = 10;
		pendingRequest = 4;
		String logText = (new StringBuilder()).append("Level up skill: ").append(tactics)
				.append(" ").append(rationing).append(" ").append(gathering).append(" ")
				.append(storage).toString();
		sentLevels = new int[] { tactics, rationing, gathering, storage };
		NativeConnection.guildSkillLevelUpSkill(tactics, rationing, gathering, storage);
		rationingLevelDelta = 0;
		gatheringLevelDelta = 0;
		tacticsLevelDelta = 0;
		storageLevelDelta = 0;
	}

	/**
	 * usePortal, setPortal, useRationing and resetSkills each record their request code before
	 * sending, so the state 9 timer can resend the same call.
	 */
	final void usePortal() {
		pendingRequest = 1;
		NativeConnection.guildSkillUsePortal();
	}

	final void setPortal() {
		pendingRequest = 2;
		NativeConnection.guildSkillSetPortal();
	}

	final void useRationing() {
		pendingRequest = 3;
		NativeConnection.guildSkillUseRationing();
	}

	final void resetSkills() {
		pendingRequest = 5;
		NativeConnection.guildSkillResetSkill();
	}

	static {
		// Read once, when the class is initialised.
		storageEnabled = GameConfig.guildStorageEnabled;
		dataFiles = (new String[] {
				"/ui/guild_skill.dat", "/ui/guild_dialog.dat"
		});
		partsFiles = (new String[] {
				"/ui/parts01.dat", "/ui/parts_icon01.dat", "/ui/parts02.dat"
		});
		buttonHitNames = (new String[] {
				 "gskill_btn_portal_hit",
				 "gskill_btn_rationing_hit",
				 "gskill_btn_storage_hit",
				 "gskill_btn_link_hit",
				 "gskill_btn_tactics_hit",
				 "gskill_btn_gathering_hit",
				 "gskill_btn_reset_hit",
				 "gskill_btn_edit_level_hit",
				 "gskill_btn_return_hit", 
				 "level_up_info_btn_minus_hit",
				 "level_up_info_btn_plus_hit"
		});
		partNames = (new String[] {
				 "gskill_text_level_center", 
				 "gskill_text_title_center",
				 "gskill_text_points_left_center",
				 "gskill_text_points_center",
				 "gskill_btn_portal_center", 
				 "gskill_btn_rationing_center",
				 "gskill_btn_storage_center",
				 "gskill_btn_link_center",
				 "gskill_btn_tactics_center",
				 "gskill_btn_gathering_center",
				 "gskill_btn_reset_center", 
				 "gskill_text_portal_lv_center",
				 "gskill_text_rationing_lv_center",
				 "gskill_text_storage_lv_center",
				 "gskill_text_link_lv_center",
				 "gskill_text_tactics_lv_center",
				 "gskill_text_gathering_lv_center",
				 "gskill_text_details_0_str",
				 "gskill_text_details_1_str",
				 "gskill_text_details_2_str",
				 "gskill_text_details_3_str",
				 "gskill_btn_return_center",
				 "gskill_btn_edit_level_center",
				 "gskill_btn_rationing_center",
				 "gskill_btn_storage_center", 
				 "gskill_btn_tactics_center", 
				 "gskill_btn_gathering_center", 
				 "gskill_btn_edit_level_center", 
				 "gskill_btn_return_center", 
				 "gskill_text_rationing_lv_center", 
				 "gskill_text_storage_lv_center", 
				 "gskill_text_tactics_lv_center", 
				 "gskill_text_gathering_lv_center",
				 "gskill_info_text_0_str",
				 "gskill_info_text_1_str",
				 "gskill_info_text_2_str",
				 "level_up_info_title_str",
				 "level_up_info_level_change_str", 
				 "level_up_info_text_0_str", 
				 "level_up_info_text_1_str",
				 "level_up_info_text_2_str",
				 "level_up_info_text_3_str",
				 "level_up_info_req_pt_str",
				 "level_up_info_current_pt_str",
				 "level_up_info_remain_pt_str"
		});
		stateNames = (new String[] {
				"menu", "select portal", "select link", "select tactics", "select gathering",
				"select rationing", "select storage", "select reset", "confirm", "wait response from server",
				"display result", "level up", "confirm return", "use storage warning", "end"
		});
		levelCosts = (new int[] {
				4, 3, 3, 3, 3, 2, 2, 2, 2, 1, 0
		});
		authorityStates = (new String[] {
				"none", "has authority", "has no authority", "level up"
		});
		menuModes = (new String[] {
				"main", "use", "edit", "end"
		});
	}
}
