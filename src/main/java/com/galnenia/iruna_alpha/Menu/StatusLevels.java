/*
 * Keeps a level and an experience counter for each ParamType below PARAM_MAX (seven slots), with
 * every level starting at 1. addExp adds experience and raises the level while the stored
 * experience covers LevelExpTable.getExpAt for the current level, then posts chat messages.
 * getLevel reports the stored level capped by the player level. Out-of-range indexes are caught:
 * getLevel returns 0, and the setters do nothing.
 */
package com.galnenia.iruna_alpha.Menu;

import com.galnenia.iruna_alpha.ISFramework;

public final class StatusLevels {

	final MenuManager owner;
	public short unused;
	private short[] levels;
	public int[] exps;

	public StatusLevels(MenuManager manager) {
		owner = manager;
	
		unused = 0;
	
		levels = new short[ParamType.PARAM_MAX.ordinal()];
	
		exps = new int[ParamType.PARAM_MAX.ordinal()];
	
		int _i = 0;
	
		while (_i < ParamType.PARAM_MAX.ordinal()) {
			levels[_i] = 1;
			exps[_i] = 0;
			++_i;
		}
	}

	/**
	 * Returns the level of the parameter, capped at half the player's level.
	 */
	public short getLevel(int index) {
		try {
			int _playerLevel = com.galnenia.iruna_alpha.avatar.PlayerAvatar.getInstance().getLevel();
	
			// Integer halving; for example, a stored level of 40 with player level 61 gives
			// min(40, 30) = 30.
			return (short) Math.min(levels[index], _playerLevel / 2);
		} catch (IndexOutOfBoundsException _e) {
			return 0;
		}
	}

	public void setLevel(int index, short level) {
		try {
			levels[index] = level;
		} catch (IndexOutOfBoundsException _e) {
		}
	}

	public void addExp(short paramIndex, int exp) {
		// Index 0 is PARMA_NONE and is ignored, which is why the stat names below are looked up at
		// paramIndex - 1.
		if (paramIndex == 0) {
			return;
		}
	
		try {
			short _oldLevel = levels[paramIndex];
	
			exps[paramIndex] += exp;
	
			int _requiredExp = com.galnenia.iruna_alpha.skill.LevelExpTable.getExpAt(levels[paramIndex]);
	
			// Can raise several levels in one call; for example, 250 experience against costs of
			// 100 and then 120 raises two levels and leaves 30.
			while (exps[paramIndex] >= _requiredExp) {
				++levels[paramIndex];
	
				exps[paramIndex] -= _requiredExp;
	
				_requiredExp = com.galnenia.iruna_alpha.skill.LevelExpTable.getExpAt(levels[paramIndex]);
			}
	
			if (levels[paramIndex] > _oldLevel) {
				final String[] _statNames = {"STR", "INT", "VIT", "AGI", "DEX", "CRT",};
	
				com.galnenia.iruna_alpha.avatar.PlayerAvatar.getInstance().showLevelEffect();
	
				com.galnenia.iruna_alpha.effect.ChatLogView.getInstance().addMessage(0, 0,
						String.format(ISFramework.c("apostoria_release_level_up"), _statNames[paramIndex - 1],
								levels[paramIndex]));
	
				short _playerLevel = com.galnenia.iruna_alpha.avatar.PlayerAvatar.getInstance().getLevel();
	
				// The cap message appears only when the new level lands exactly on half the player
				// level.
				if (levels[paramIndex] == _playerLevel / 2) {
					com.galnenia.iruna_alpha.effect.ChatLogView.getInstance().addMessage(0, 0,
							ISFramework.c("apostoria_release_level_max"));
				}
			}
		} catch (IndexOutOfBoundsException _e) {
		}
	}
}
