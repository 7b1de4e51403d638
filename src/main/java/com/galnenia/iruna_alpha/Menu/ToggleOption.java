package com.galnenia.iruna_alpha.Menu;

import com.galnenia.iruna_alpha.GameConfig;

/**
 * An option with two choices, the first stored as 1 (on) and the second as 0 (off). V_FLAG (0),
 * DRAWTELL (18) and REVERSE_WINDOW (25), and SHORTCUT_EXTEND (12) while shortcutExtendFlag is not 1,
 * store ON as 0 (SettingsManager.applySetting: 0 vibrates, 1 hides the tell plate, 0 reverses the
 * window, 0 extends the row).
 */
public final class ToggleOption extends ChoiceOption {

	public ToggleOption(MenuScreenConfig config, int id, String title, String onText, String offText) {
		super(config, id, title, onText, offText);
	}

	@Override
	int map(int choice) {
		boolean onIsZero = this.id == 0 || this.id == 18 || this.id == 25 || this.id == 12 && GameConfig.shortcutExtendFlag != 1;
		return onIsZero ? choice : 1 - choice;
	}
}
