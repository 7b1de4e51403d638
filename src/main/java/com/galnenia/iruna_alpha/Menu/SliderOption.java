package com.galnenia.iruna_alpha.Menu;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.effect.ColorQuad;
import com.galnenia.iruna_alpha.effect.GlGraphics;

/**
 * An option set by dragging along a bar, from 0 to max. The bar is filled up to the value in the
 * four corner colors given. With label type 1 a value of 0 reads as mute.
 */
public final class SliderOption extends ChoiceOption {
	private final String unit;
	private final int max;
	private final int labelType;
	private final ColorQuad bar;
	private boolean dragging;

	public SliderOption(MenuScreenConfig config, int id, String title, String unit, int[] colors, int max, int labelType) {
		super(config, id, title);
		this.unit = unit;
		this.max = max;
		this.labelType = labelType;
		this.bar = new ColorQuad(0, 0, 0, 0);
		this.bar.setColors(colors[0], colors[1], colors[2], colors[3]);
	}

	@Override
	public void load() {
		super.load();
		this.value = Math.min(this.value, this.max);
	}

	private int barLeft() {
		return (int) (TITLE_WIDTH * MenuScreenConfig.scaleX);
	}

	private int barWidth() {
		return (int) ((ROW_WIDTH - TITLE_WIDTH - 60) * MenuScreenConfig.scaleX);
	}

	@Override
	void draw(int scrollY) {
		int y = this.top + scrollY;
		GlGraphics.setDrawColor(-1);
		GlGraphics.drawText(this.title, (int) (8 * MenuScreenConfig.scaleX), y);
		this.bar.setPosition(barLeft(), y);
		this.bar.setSize(barWidth() * this.value / this.max, this.height / 2);
		this.bar.draw();
		String label = (this.labelType == 1 && this.value == 0) ? ISFramework.getString("mute_setting") : this.value + this.unit;
		GlGraphics.setDrawColor(-1);
		GlGraphics.drawText(label, barLeft() + barWidth() + (int) (8 * MenuScreenConfig.scaleX), y);
	}

	@Override
	boolean touchDown(int x, int y) {
		if (y < this.top || y >= this.top + this.height || x < barLeft() || x > barLeft() + barWidth()) {
			return false;
		}
		this.dragging = true;
		return touchMove(x, y);
	}

	@Override
	boolean touchMove(int x, int y) {
		if (!this.dragging) {
			return false;
		}
		// Rounded to the nearest step and kept within 0 to max.
		int newValue = ((x - barLeft()) * this.max + barWidth() / 2) / barWidth();
		write(Math.max(0, Math.min(this.max, newValue)));
		return true;
	}

	@Override
	void release() {
		this.dragging = false;
	}
}
