package com.galnenia.iruna_alpha.Menu;

/**
 * An option with two choices, the first stored as 1 (on) and the second as 0 (off).
 */
public final class ToggleOption extends ChoiceOption {

	public ToggleOption(MenuScreenConfig config, int id, String title, String onText, String offText) {
		super(config, id, title, onText, offText);
	}

	@Override
	int map(int choice) {
		return 1 - choice;
	}
}
