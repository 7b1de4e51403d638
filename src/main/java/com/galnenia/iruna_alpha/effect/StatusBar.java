/*
 * Draws the player's status strip: HP, MP and energy bars scaled through the native SSA layout, an
 * experience bar sprite, the HP and MP numbers, the level, the name and a row of status icons kept
 * in a SpriteSequence. load reads the part rectangles from the layout and must run before update,
 * draw, stop or handleTap use them; unload frees the layout and the sprite. update caches the
 * clamped HP and MP that draw prints, so draw shows the values from the last update. handleTap
 * handles touches on the name area by targeting the player or by applying the selected shortcut to
 * them.
 */
package com.galnenia.iruna_alpha.effect;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.Menu.MenuManager;
import com.galnenia.iruna_alpha.Menu.MenuSlot;
import com.galnenia.iruna_alpha.Menu.ShortcutManager;
import com.galnenia.iruna_alpha.Menu.StatusLevels;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.avatar.TargetEffect;
import com.galnenia.iruna_alpha.gl.Vector2;
import com.galnenia.iruna_alpha.input.TouchState;
import com.galnenia.iruna_alpha.skill.BattleEventHandler;
import com.galnenia.iruna_alpha.skill.ItemInventory;
import com.galnenia.iruna_alpha.skill.LevelExpTable;
import com.galnenia.iruna_alpha.skill.PlayerData;
import com.galnenia.iruna_alpha.skill.ChatTarget;
import com.galnenia.iruna_alpha.skill.SocialEntryList;

import java.util.Vector;

public final class StatusBar {
	/**
	 * Clamped values from the last update; draw prints lastHp and lastMp instead of reading the
	 * avatar again.
	 */
	private int lastHp;
	private int lastMaxHp;
	private int lastMp;
	private int lastMaxMp;
	/**
	 * Part rectangles read in load; indices 0 and 2 give the horizontal span and 1 and 3 the
	 * vertical span, as the exp bar sizing shows.
	 */
	private int[] hpPosition;
	private int[] mpPosition;
	private int[] lvPosition;
	private int[] namePosition;
	private int[] expPosition;
	/**
	 * Top-left corners of the partKeys parts in partKeys order: 0 for the Lv label, 1 for HP, 2
	 * for MP.
	 */
	private int[][] iconPositions;
	/**
	 * Vertical extent of the lv_icon_str part, used as the font size for the HP and MP labels.
	 */
	private int iconWidth;
	TextureSprite expBar = new TextureSprite();
	private SpriteSequence skillSlots = new SpriteSequence();
	/**
	 * Entry 0 is passed to loadSsaFile with the layout; entries 1 and 2 are added to it as extra
	 * bitmaps.
	 */
	private static final String[] partFiles = {
		"/ui/parts01.dat",
		"/ui/base_black.dat",
		"/ui/parts_icon01.dat"
	};

	private static final String[] partKeys = {
		"lv_icon_str", "sb_hp_str", "sb_mp_str"
	};

	public final void load() {
		expBar.loadFromZip("ui.zip", "ui/exp_bar.dat");
		NativeUImanager.loadSsaFile(AppConstants.externalDataDir, "/ui/statusbar.dat", partFiles[0], 5.0F);
		NativeUImanager.AddBmpFile(AppConstants.externalDataDir, "/ui/statusbar.dat", partFiles[1]);
		NativeUImanager.AddBmpFile(AppConstants.externalDataDir, "/ui/statusbar.dat", partFiles[2]);
		// Part positions are read after the switch to frame 2, so they are the rectangles of that
		// frame.
		NativeUImanager.gotoFrame("/ui/statusbar.dat", 2);
		hpPosition = NativeUImanager.getPartsPosition("/ui/statusbar.dat", "hp_str");
		mpPosition = NativeUImanager.getPartsPosition("/ui/statusbar.dat", "mp_str");
		lvPosition = NativeUImanager.getPartsPosition("/ui/statusbar.dat", "lv_str");
		namePosition = NativeUImanager.getPartsPosition("/ui/statusbar.dat", "name_str");
		expPosition = NativeUImanager.getPartsPosition("/ui/statusbar.dat", "exp_hit");
		expBar.setPosition(expPosition[0], expPosition[1]);
		int[] skillSlotPosition = NativeUImanager.getPartsPosition("/ui/statusbar.dat", "abnormal_start");
		// Icons run rightward (direction 0) from the abnormal_start part.
		skillSlots.start(skillSlotPosition, 0);
		iconPositions = new int[partKeys.length][2];
		int[] iconRect = NativeUImanager.getPartsPosition("/ui/statusbar.dat", partKeys[0]);
		iconWidth = iconRect[3] - iconRect[1];
		for(int i = 0; i < partKeys.length; i++) {
			int[] position = NativeUImanager.getPartsPosition("/ui/statusbar.dat", partKeys[i]);
			iconPositions[i][0] = position[0];
			iconPositions[i][1] = position[1];
		}
		
		// Zeroed so draw prints 0 until the first update, and update rescales the bars whenever
		// the new values differ.
		lastHp = 0;
		lastMaxHp = 0;
		lastMp = 0;
		lastMaxMp = 0;
	}

	public final boolean handleTap(int touchIndex) {
		boolean result = true;
		Vector2 touchPoint = TouchState.getPointer(touchIndex);
		// Touches outside the top fifteenth of the view, or outside the name part's horizontal
		// span, are not handled and return false; e.g. on a view 480 pixels high only y below 32
		// counts.
		if(touchPoint.y < 0.0F || touchPoint.y >= GlGraphics.getViewHeight() / 15 || 
				namePosition[0] >= touchPoint.x || touchPoint.x >= namePosition[2])
			result = false;
		else if(TargetEffect.getInstance().getTargetId() == PlayerAvatar.getInstance().getAvatarUuid() && TargetEffect.getInstance().isActive()) {
			MenuSlot selectedSlot = ShortcutManager.getInstance().getSelectedCell();
			if(selectedSlot != null) {
				int itemId = selectedSlot.id;
				int param = selectedSlot.value;
                // Types 1 and 2 queue a pending action, 3 and 4 use an item, 5 equips and 6 starts
                // an attack action; any other type does nothing but still clears the target.
                switch(selectedSlot.type) {
                case 1:
                case 2:
                	PlayerAvatar.getInstance().setPendingAction(itemId, param);
                	break;
                case 3:
                case 4:
                	ItemInventory.getInstance().useItem(itemId);
                	break;
                case 5:
                	PlayerAvatar.getInstance().equipItemIfAllowed(itemId);
                	break;
                case 6:
                	PlayerAvatar.getInstance().startAttackAction(itemId, true, true);
                default:
                	;
				}
				
				TargetEffect.getInstance().setActive(false); // NOTE: 플레이어에게 사용한 아이템은 액티브 해제.
			}
		} else
			TargetEffect.getInstance().setTarget(PlayerAvatar.getInstance().getAvatarUuid(), 10);
		// True whenever the touch fell inside the name area, whether or not a shortcut was
		// applied.
		return result;
	}

	public final void update() {
		int currentHp = PlayerAvatar.getInstance().getHpRate();
		int maxHp = PlayerAvatar.getInstance().getMaxHp();
		int currentMp = PlayerAvatar.getInstance().getMp();
		int maxMp = PlayerAvatar.getInstance().getMaxMp();
		// A saved maximum above zero replaces both live maxima before the clamping below.
		if(PlayerAvatar.getInstance().getSavedMaxHp() > 0) {
			maxHp = PlayerAvatar.getInstance().getSavedMaxHp();
			maxMp = PlayerAvatar.getInstance().getSavedMaxMp();
		}
		if(currentHp > maxHp) {
			currentHp = maxHp;
		}
		if(currentMp > maxMp) {
			currentMp = maxMp;
		}
		
		if(currentHp < 0)
			currentHp = 0;
		if(currentHp != lastHp || maxHp != lastMaxHp) {
			// The scale is the HP fraction capped at 1; e.g. 150 of 200 gives 0.75 of the bar's
			// width.
			NativeUImanager.changeScale("/ui/statusbar.dat", "sb_hpber", Math.min((float)currentHp / (float)maxHp, 1.0F), 1.0F);
			lastHp = currentHp;
		}
		if(currentMp < 0)
			currentMp = 0;
		if(currentMp != lastMp || maxMp != lastMaxMp) {
			// No cap is applied here because currentMp was already clamped to maxMp above.
			NativeUImanager.changeScale("/ui/statusbar.dat", "sb_mpber", (float)currentMp / (float)maxMp, 1.0F);
			lastMp = currentMp;
		}
		int energyCurrentTime = PlayerAvatar.getInstance().getHealTimerCount();
		int energyMaxTime = PlayerAvatar.getInstance().getHealTimer();
		// A zero heal timer empties the energy bar instead of dividing by zero.
		if(energyMaxTime == 0)
			NativeUImanager.changeScale("/ui/statusbar.dat", "sb_opber", 0.0F, 1.0F);
		else
			NativeUImanager.changeScale("/ui/statusbar.dat", "sb_opber", (float)energyCurrentTime / (float)energyMaxTime, 1.0F);
		StatusLevels statuses = MenuManager.getInstance().getReleaseStatus();
		double expRate;
		// In release-status mode with an unused entry, the bar shows that entry's exp against the
		// table value for its level; otherwise it shows the avatar's current exp against getExp.
		if(GameConfig.releaseStatusMode == 1 && statuses.unused > 0)
			expRate = (double)statuses.exps[statuses.unused] / (double)LevelExpTable.getExpAt(statuses.getLevel(statuses.unused));
		else 
			expRate = (double)(PlayerAvatar.getInstance().currentExp) / (double)(PlayerAvatar.getInstance().getExp());
		
		if(expRate > 1.0)
			expRate = 1.0;
		// Width is the rate times the exp_hit part's width, so a rate of 0.4 on a 100-pixel part
		// gives 40 pixels; the height stays the part's full height.
		expBar.setSize((int)(expRate * (expPosition[2] - expPosition[0])), expPosition[3] - expPosition[1]);
		// Icon ids are rebuilt each update from the active states; setSlots keeps icons already
		// shown in place and appends new ones.
		Vector<Integer> skillIds = new Vector<Integer>();
		if(BattleEventHandler.getInstance().hasState251())
			skillIds.add(1);
		if(BattleEventHandler.getInstance().hasState252())
			skillIds.add(2);
		if(BattleEventHandler.getInstance().hasState254())
			skillIds.add(3);
		if(BattleEventHandler.getInstance().hasState253())
			skillIds.add(5);
		if(BattleEventHandler.getInstance().hasState255())
			skillIds.add(6);
		if(BattleEventHandler.getInstance().hasState256())
			skillIds.add(7);
		if(BattleEventHandler.getInstance().hasState257())
			skillIds.add(8);
		if(BattleEventHandler.getInstance().hasState258())
			skillIds.add(9);
		if(BattleEventHandler.getInstance().hasState259())
			skillIds.add(10);
		if(BattleEventHandler.getInstance().hasState260())
			skillIds.add(11);
		skillSlots.setSlots(skillIds);
	}

	public final void stop() {
		// Draws only the status icon row, which draw does not draw.
		skillSlots.draw();
	}

	public final void draw() {
		expBar.draw();
		// Shadow pass, offset by one pixel
		GlGraphics.setDrawColor(0xff000000);
		GlGraphics.setFontSize(iconWidth);
		GlGraphics.drawText("HP", iconPositions[1][0] + 1, iconPositions[1][1] + 1);
		GlGraphics.drawText("MP", iconPositions[2][0] + 1, iconPositions[2][1] + 1);
		// The number font is the HP part's height times 10/9 with integer division; e.g. a height
		// of 18 gives 20.
		GlGraphics.setFontSize((hpPosition[3] - hpPosition[1]) * 10 / 9);
		GlGraphics.drawTextRight(String.valueOf(lastHp), hpPosition[2] + 1, hpPosition[1] + 1);
		GlGraphics.drawTextRight(String.valueOf(lastMp), mpPosition[2] + 1, mpPosition[1] + 1);
		StatusLevels statuses = MenuManager.getInstance().getReleaseStatus();
		boolean isUnusedSkillPoint = false;
		int textColor;
		// The first active state in this chain picks the text color, so when several are active
		// only the earliest one listed counts.
		if(BattleEventHandler.getInstance().hasState251()) {
			textColor = 0xfff06482;
		} else if(BattleEventHandler.getInstance().hasState252()) {
			textColor = 0xfff0f064;
		} else if(BattleEventHandler.getInstance().hasState253()) {
			textColor = 0xffffa000;
		} else if(BattleEventHandler.getInstance().hasState254()) {
			textColor = 0xff3c3c3c;
		} else if(BattleEventHandler.getInstance().hasState255()) {
			textColor = 0xffff3232;
		} else if(BattleEventHandler.getInstance().hasState256()) {
			textColor = 0xff00beff;
		} else if(BattleEventHandler.getInstance().hasState257()) {
			textColor = 0xff002c3b;
		} else if(BattleEventHandler.getInstance().hasState258()) {
			textColor = 0xff8ee2fe;
		} else if(BattleEventHandler.getInstance().hasState259()) {
			textColor = 0xff8f0000;
		} else if(BattleEventHandler.getInstance().hasState260()) {
			textColor = 0xff800080;
		} else {
			// Names that begin with [GM] are drawn yellow; only a plain white name can later get
			// the level color for unused points.
			if(PlayerAvatar.getInstance().getName().indexOf("[GM]") == 0)
				textColor = 0xffffff00;
			else {
				textColor = 0xffffffff;
				if(GameConfig.releaseStatusMode == 1 && statuses.unused > 0)
					isUnusedSkillPoint = true;
			}
		}
		// Main pass at the exact positions, drawn over the black copy that sits one pixel down and
		// to the right.
		GlGraphics.setDrawColor(textColor);
		GlGraphics.setFontSize(iconWidth);
		GlGraphics.drawText("HP", iconPositions[1][0], iconPositions[1][1]);
		GlGraphics.drawText("MP", iconPositions[2][0], iconPositions[2][1]);
		GlGraphics.setFontSize((hpPosition[3] - hpPosition[1]) * 10 / 9);
		GlGraphics.drawTextRight(String.valueOf(lastHp), hpPosition[2], hpPosition[1]);
		GlGraphics.drawTextRight(String.valueOf(lastMp), mpPosition[2], mpPosition[1]);
		if(GameConfig.anonymousNameMode == 1) {
			// Show the player's position in the list instead of the name
			SocialEntryList playerList = PlayerData.getInstance().getPlayerList();
			int displayNumber = 1;
			// displayNumber becomes the 1-based position of the player's id in the list; e.g. the
			// third entry gives PLAYER3, and an id not in the list gives the list size plus one.
			for(int i = 0; i < playerList.getAll().size(); i++) {
				if(PlayerAvatar.getInstance().getAvatarUuid() != playerList.getAll().get(i).getId()) {
					displayNumber++;
				} else {
					break;
				}
			}
			GlGraphics.drawText("PLAYER" + displayNumber, namePosition[0], namePosition[1]);
		} else {
			GlGraphics.drawText(PlayerAvatar.getInstance().getName(), namePosition[0], namePosition[1]);
		}
		// The light green also stays set for the Lv. label drawn after the level number.
		if(isUnusedSkillPoint)
			GlGraphics.setDrawColor(0xffcdffcd);
		// Same condition as the exp bar in update, so the level and the exp bar come from the same
		// source.
		if(GameConfig.releaseStatusMode == 1 && statuses.unused > 0)
			GlGraphics.drawText(String.valueOf(statuses.getLevel(statuses.unused)), lvPosition[0], lvPosition[1]);
		else
			GlGraphics.drawText(String.valueOf(PlayerAvatar.getInstance().getLevel()), lvPosition[0], lvPosition[1]);
		GlGraphics.drawText("Lv.", iconPositions[0][0], iconPositions[0][1]);
	}

	public final void unload() {
		// load must run again before update or draw use the layout.
		NativeUImanager.deleteSsaFile("/ui/statusbar.dat");
		expBar.release();
	}
	
}
