package com.galnenia.iruna_alpha.Menu;

import com.galnenia.iruna_alpha.effect.GlGraphics;

/**
 * One row of the system options: a title and a button per choice. The setting the row names is
 * read by load() and written, and applied at once, when a choice is tapped. Choice i stores value
 * i. Positions are in the 480x320 layout, relative to the scroll area.
 */
public class ChoiceOption {
	static final int ROW_HEIGHT = 36;
	static final int TITLE_WIDTH = 130;
	static final int ROW_WIDTH = 330;
	final int id;
	final String title;
	final String[] choices;
	int value;
	int top;
	int height;

	public ChoiceOption(MenuScreenConfig config, int id, String title, String... choices) {
		this.id = id;
		this.title = title;
		this.choices = choices;
	}

	/** The stored value of a choice, and the choice of a stored value. */
	int map(int choice) {
		return choice;
	}

	public void load() {
		this.value = SettingsManager.getSettingValue(this.id);
	}

	final void write(int newValue) {
		if (newValue == this.value) {
			return;
		}
		this.value = newValue;
		SettingsManager.getInstance().updateSetting(this.id, newValue);
		SettingsManager.applySetting(this.id, newValue);
	}

	/** Places the row at y and returns its height. */
	int layout(int y) {
		this.top = y;
		this.height = (int) (ROW_HEIGHT * MenuScreenConfig.scaleY);
		return this.height;
	}

	void draw(int scrollY) {
		int y = this.top + scrollY;
		GlGraphics.setDrawColor(-1);
		GlGraphics.drawText(this.title, (int) (8 * MenuScreenConfig.scaleX), y);
		int selected = map(this.value);
		for (int i = 0; i < this.choices.length; i++) {
			// The chosen button is white and the others grey.
			GlGraphics.setDrawColor(i == selected ? -1 : -8947849);
			GlGraphics.drawTextCentered(this.choices[i], choiceCenter(i), y);
		}
	}

	final int choiceCenter(int i) {
		float width = (float) (ROW_WIDTH - TITLE_WIDTH) / this.choices.length;
		return (int) ((TITLE_WIDTH + width * i + width / 2) * MenuScreenConfig.scaleX);
	}

	/** A tap at x, y (scroll area, scroll applied) on the row; true when the row took it. */
	boolean touchDown(int x, int y) {
		if (y < this.top || y >= this.top + this.height || this.choices.length == 0) {
			return false;
		}
		int left = (int) (TITLE_WIDTH * MenuScreenConfig.scaleX);
		int right = (int) (ROW_WIDTH * MenuScreenConfig.scaleX);
		if (x < left || x >= right) {
			return false;
		}
		write(map((x - left) * this.choices.length / (right - left)));
		return true;
	}

	boolean touchMove(int x, int y) {
		return false;
	}

	void release() {
	}
}
