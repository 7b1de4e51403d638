/*
 * Drives two native UI windows. The target window shows the selected shortcut's skill name and,
 * for the current target, a name, a level and an HP bar; the NPC window shows the warp
 * controller's text. load must run before update and draw because it loads both layouts and resets
 * their frames. update chooses frameIndex from the target-effect mode and the selected cell, and
 * chooses targetState from whether the warp text is empty; draw renders only what those two values
 * enable.
 */
package com.galnenia.iruna_alpha.Menu;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

public final class TargetWindow extends MenuScreen {

	/**
	 * Index 0 is the target window layout and index 1 the NPC window; both use the same parts file
	 * and have the same icon bitmap added.
	 */
	private static final String[] windowFiles = {"/ui/target_window.dat", "/ui/npc_window.dat"};
	private static final String[] partFiles = {"/ui/parts01.dat", "/ui/parts_icon01.dat"};
	
	
	/**
	 * Static, so the instance-free onTouchEvents can read it; it is 1 while NPC text is shown and
	 * 0 otherwise, and it also serves as the NPC window's frame number.
	 */
	private static int targetState = 0;
	private String npcText;
	private String skillName;
	private int skillId;
	private int skillLevel;
	/**
	 * Current target-window frame: 0 hides the window, 2 selects the monster layout and 3 the
	 * character layout drawn in draw.
	 */
	private int frameIndex;


	/**
	 * Reads touches on the NPC window only, and forwards a press on text_hit0 to the warp
	 * controller while NPC text is showing.
	 */
	public static void onTouchEvents() {
		int _nCached = NativeUImanager.updateTouchParts(windowFiles[1]);
		int _i = 0;
	
		// the touch list holds pairs of part name and touch state
		while (_i < _nCached) {
			String _eventName = NativeUImanager.partNames[_i];
			// Stepping _i here and again at the loop end uses one name/state pair per pass; for
			// example, 4 entries give two passes.
			_i += 1;
			String _state = NativeUImanager.partNames[_i];
	
			if (_state.equals("DOWN")) {
				if ((targetState == 1) && (_eventName.equals("text_hit0"))) {
					com.galnenia.iruna_alpha.ark.WarpController.getInstance().updateFlags();
				}
			}
	
			_i += 1;
		}
	}

	/**
	 * Each layout is loaded first and the icon bitmap is added to it afterwards.
	 */
	public void load() {
		NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, windowFiles[0], partFiles[0], 2.0f);
		NativeUImanager.AddBmpFile(AppConstants.externalDataDir, windowFiles[0], partFiles[1]);
		NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, windowFiles[1], partFiles[0], 2.0f);
		NativeUImanager.AddBmpFile(AppConstants.externalDataDir, windowFiles[1], partFiles[1]);
	
		frameIndex = 0;
		NativeUImanager.gotoFrame(windowFiles[0], frameIndex);
	
		targetState = 0;
		NativeUImanager.gotoFrame(windowFiles[1], targetState);
	
		// skillName must not be null because update calls its length; an empty npcText means any
		// non-empty warp text counts as a change on the first update.
		npcText = "";
		skillName = "";
		skillId = 0;
		skillLevel = 0;
	}

	@Override
	public void unload() {
		NativeUImanager.deleteSsaFile(windowFiles[0]);
		NativeUImanager.deleteSsaFile(windowFiles[1]);
	}

	/**
	 * Refreshes the target window from the target effect and the selected shortcut cell, then
	 * refreshes the NPC window from the warp text; each frameIndex change goes to gotoFrame, so
	 * draw and the layout stay in step.
	 */
	public void update() {
		com.galnenia.iruna_alpha.avatar.TargetEffect targetEffect = com.galnenia.iruna_alpha.avatar.TargetEffect
				.getInstance();

		if (targetEffect.isActive()) {
			MenuSlot arkItem = ShortcutManager.getInstance().getSelectedCell();

			// A null selected cell leaves the window exactly as it was.
			if (arkItem != null) {
				int itemType = arkItem.type;
				int itemDefId = arkItem.id;
				int itemValue = arkItem.value;

				com.galnenia.iruna_alpha.skill.ItemData2 lookupResult = null;

				// Types 3 and 4 skip the item lookup, which leaves lookupResult null and sends
				// them to the attack check or the clear below.
				switch (itemType) {
					case 3: case 4:
						break;
					default:
						// Looks among known items first, then among pending ones.
						lookupResult = com.galnenia.iruna_alpha.skill.BattleEventHandler.getInstance().findItem(itemDefId);
	
						if (lookupResult == null) {
							lookupResult = com.galnenia.iruna_alpha.skill.BattleEventHandler.getInstance().findPending(itemDefId);
						}
	
						break;
				}

				if (lookupResult != null) {
					// Modes other than 1, 2 and 10 leave frameIndex unchanged, so the previous
					// layout stays.
					switch (targetEffect.getMode()) {
						case 1:
							frameIndex = 2;
							break;
						case 2: case 10:
							frameIndex = 3;
							break;
					}

					skillName = lookupResult.getName();
					skillId = itemDefId;
					skillLevel = itemValue;
	
					NativeUImanager.gotoFrame(windowFiles[0], frameIndex);
				} else {
					// Id 1 without item data is shown as a plain attack at level 0, using the
					// localized attack name.
					if (itemDefId == 1) {
						switch (targetEffect.getMode()) {
							case 1:
								frameIndex = 2;
								break;
							case 2: case 10:
								frameIndex = 3;
								break;
						}
	
						skillName = ISFramework.c("attack");
						skillId = itemDefId;
						skillLevel = 0;
	
						NativeUImanager.gotoFrame(windowFiles[0], frameIndex);
					} else {
						// Any other unresolved cell hides the window.
						skillName = "";
						skillId = 0;
						skillLevel = 0;
						frameIndex = 0;
	
						NativeUImanager.gotoFrame(windowFiles[0], frameIndex);
					}
				}
			}
		} else if (skillName.length() > 0) {
			// Clears only while something is shown, so later calls with an inactive target skip
			// the repeated gotoFrame.
			skillName = "";
			skillId = 0;
			skillLevel = 0;
			frameIndex = 0;

			NativeUImanager.gotoFrame(windowFiles[0], frameIndex);
		}

		// The NPC frame changes only when the text changes; text going from empty to non-empty
		// sets targetState to 1.
		String warpText = com.galnenia.iruna_alpha.ark.WarpController.getInstance().getStringValue();

		if (!warpText.equals(npcText)) {
			npcText = warpText;

			if (npcText.length() > 0) {
				targetState = 1;
			} else {
				targetState = 0;
			}

			NativeUImanager.gotoFrame(windowFiles[1], targetState);
		}
	}

	/**
	 * Draws the NPC window when targetState is 1 and the target window when frameIndex is nonzero;
	 * the colour is set back after the tinted skill name.
	 */
	public void draw() {
		com.galnenia.iruna_alpha.effect.GlGraphics.setDrawColor(0xFFFFFFFF);

		if (targetState == 1) {
			NativeUImanager.drawSsaOne(windowFiles[1]);
			
			// The returned array is read with [0] and [2] as the left and right edges and [1] as
			// the text y; for example, edges at 100 and 300 with text 80 wide give x = 100 + (200
			// - 80) / 2 = 160.
			int[] localDimensions = NativeUImanager.getPartsPosition(windowFiles[1], "text_str0");

			// centre the text horizontally inside the part
			localDimensions[0] = (int) (localDimensions[0] + (localDimensions[2] - localDimensions[0]
					- com.galnenia.iruna_alpha.effect.GlGraphics.measureText(npcText)) / 2.0f);

			com.galnenia.iruna_alpha.effect.GlGraphics.drawText(npcText, localDimensions[0], localDimensions[1]);
		}

		if (frameIndex != 0) {
			NativeUImanager.drawSsaOne(windowFiles[0]);
			
			int[] localDimensions = NativeUImanager.getPartsPosition(windowFiles[0], "text_str0");

			localDimensions[0] = (int) (localDimensions[0] + (localDimensions[2] - localDimensions[0]
					- com.galnenia.iruna_alpha.effect.GlGraphics.measureText("" + skillName)) / 2.0f);

			// While a gauge is active, the skill name is drawn in a different colour; the reset
			// right after keeps that colour off the texts that follow.
			if (com.galnenia.iruna_alpha.effect.GaugeController.isGaugeActive()) {
				com.galnenia.iruna_alpha.effect.GlGraphics.setDrawColor(0xFF9C9494);
			}

			com.galnenia.iruna_alpha.effect.GlGraphics.drawText("" + skillName, localDimensions[0], localDimensions[1]);
			
			com.galnenia.iruna_alpha.effect.GlGraphics.setDrawColor(0xFFFFFFFF);

			com.galnenia.iruna_alpha.avatar.TargetEffect targetEffect = com.galnenia.iruna_alpha.avatar.TargetEffect
					.getInstance();
			int targetId = targetEffect.getTargetId();

			// Layout 3 shows a character: the player when its uuid equals the target id, otherwise
			// a figure looked up by id, which is skipped if absent.
			if (frameIndex == 3) {
				com.galnenia.iruna_alpha.avatar.PlayerAvatar _av = com.galnenia.iruna_alpha.avatar.PlayerAvatar
						.getInstance();

				if (_av.getAvatarUuid() == targetId) {
					String avatarName;

					// Hidden-info mode 1 blanks the name but still draws the HP bar.
					if (GameConfig.hiddenInfoMode == 1) {
						avatarName = "";
					} else {
						avatarName = _av.getName();
					}

					localDimensions = NativeUImanager.getPartsPosition(windowFiles[0], "text_str1");

					localDimensions[0] = (int) (localDimensions[0] + (localDimensions[2] - localDimensions[0]
							- com.galnenia.iruna_alpha.effect.GlGraphics.measureText(avatarName)) / 2.0f);

					com.galnenia.iruna_alpha.effect.GlGraphics.drawText(avatarName, localDimensions[0],
							localDimensions[1]);

					// The ratio is capped at 1 and scaled by 1.6, so the bar's x scale runs from 0
					// to 1.6; for example, 300 of 600 gives 0.8.
					float hpRatio = Math.min(1.0f, (float) _av.getHpRate() / _av.getMaxHp());

					NativeUImanager.changeScale(windowFiles[0], "hp_ber", hpRatio * 1.6f, 1.0f);
				} else {
					com.galnenia.iruna_alpha.avatar.Character figure = com.galnenia.iruna_alpha.settings.FigureManager
							.getInstance().getFigure(targetId);

					if (figure != null) {
						String avatarName;

						if (GameConfig.hiddenInfoMode == 1) {
							avatarName = "";
						} else {
							avatarName = figure.getName();
						}

						localDimensions = NativeUImanager.getPartsPosition(windowFiles[0], "text_str1");

						localDimensions[0] = (int) (localDimensions[0] + (localDimensions[2] - localDimensions[0]
								- com.galnenia.iruna_alpha.effect.GlGraphics.measureText(avatarName)) / 2.0f);

						com.galnenia.iruna_alpha.effect.GlGraphics.drawText(avatarName, localDimensions[0],
								localDimensions[1]);

						// Figure HP is taken as a value out of 255; for example, 128 gives 128 *
						// 1.6 / 255, about 0.80.
						NativeUImanager.changeScale(windowFiles[0], "hp_ber", figure.getHp() * 1.6f / 255.0f, 1.0f);
					}
				}
			} else if (frameIndex == 2) {
				// Layout 2 shows a monster found by target id; if none is found, only the skill
				// name is drawn.
				com.galnenia.iruna_alpha.monster.MonsterManager _mon = com.galnenia.iruna_alpha.monster.MonsterManager
						.getInstance();
				com.galnenia.iruna_alpha.monster.BattleUnit battleUnit = _mon.getMonster(targetId);

				if (battleUnit != null) {
					// the level text is tinted by the monster's status
					if (battleUnit.hasStatusBit1()) {
						// Only the first matching bit in this order sets the colour, so a unit
						// with several bits gets the earliest one; with none set, the colour from
						// after the skill name stays.
						com.galnenia.iruna_alpha.effect.GlGraphics.setDrawColor(0xFFF06482);
					} else if (battleUnit.hasStatusBit16()) {
						com.galnenia.iruna_alpha.effect.GlGraphics.setDrawColor(0xFF3C3C3C);
					} else if (battleUnit.hasStatusBit8()) {
						com.galnenia.iruna_alpha.effect.GlGraphics.setDrawColor(0xFFFFA000);
					} else if (battleUnit.hasStatusBit2()) {
						com.galnenia.iruna_alpha.effect.GlGraphics.setDrawColor(0xFFF0F064);
					} else if (battleUnit.hasStatusBit64()) {
						com.galnenia.iruna_alpha.effect.GlGraphics.setDrawColor(0xFF00BEFF);
					} else if (battleUnit.hasStatusBit4()) {
						com.galnenia.iruna_alpha.effect.GlGraphics.setDrawColor(0xFFB450DC);
					} else if (battleUnit.hasStatusBit32()) {
						com.galnenia.iruna_alpha.effect.GlGraphics.setDrawColor(0xFFFF3232);
					} else if (battleUnit.hasStatusBit4096()) {
						com.galnenia.iruna_alpha.effect.GlGraphics.setDrawColor(0xFF002C3B);
					} else if (battleUnit.hasStatusBit8192()) {
						com.galnenia.iruna_alpha.effect.GlGraphics.setDrawColor(0xFF8EE2FE);
					} else if (battleUnit.hasStatusBit16384()) {
						com.galnenia.iruna_alpha.effect.GlGraphics.setDrawColor(0xFF8F0000);
					} else if (battleUnit.hasStatusBit32768()) {
						com.galnenia.iruna_alpha.effect.GlGraphics.setDrawColor(0xFF800080);
					}

					// The colour chosen above applies to the Lv label, the level number and the
					// monster name alike, because nothing resets it in between.
					localDimensions = NativeUImanager.getPartsPosition(windowFiles[0], "lv_str1");

					localDimensions[0] = (int) (localDimensions[0] + (localDimensions[2] - localDimensions[0]
							- com.galnenia.iruna_alpha.effect.GlGraphics.measureText("Lv")) / 2.0f);

					com.galnenia.iruna_alpha.effect.GlGraphics.drawText("Lv", localDimensions[0], localDimensions[1]);

					String lvStr;

					// Hidden-info mode 1 blanks only the level number; the monster name is still
					// drawn.
					if (GameConfig.hiddenInfoMode == 1) {
						lvStr = "";
					} else {
						lvStr = Integer.toString(battleUnit.getLevel());
					}

					localDimensions = NativeUImanager.getPartsPosition(windowFiles[0], "lv_str2");

					localDimensions[0] = (int) (localDimensions[0] + (localDimensions[2] - localDimensions[0]
							- com.galnenia.iruna_alpha.effect.GlGraphics.measureText(lvStr)) / 2.0f);

					com.galnenia.iruna_alpha.effect.GlGraphics.drawText(lvStr, localDimensions[0], localDimensions[1]);

					String monName = battleUnit.getName();

					localDimensions = NativeUImanager.getPartsPosition(windowFiles[0], "text_str1");

					// Unlike the other texts, the monster name is drawn at the part's left edge
					// without centring.
					com.galnenia.iruna_alpha.effect.GlGraphics.drawText(monName, localDimensions[0], localDimensions[1]);

					// The bar scales getAlpha2 out of 255; for example, 255 gives the full 1.6.
					NativeUImanager.changeScale(windowFiles[0], "hp_ber", battleUnit.getAlpha2() * 1.6f / 255.0f, 1.0f);
				}
			}
		}
	}
}
