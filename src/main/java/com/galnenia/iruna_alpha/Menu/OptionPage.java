package com.galnenia.iruna_alpha.Menu;

import com.galnenia.iruna_alpha.gl.Vector2;

import java.util.Vector;

/**
 * One tab of the system options: its option rows stacked from the top of the scroll area, moved
 * by MenuScreenConfig.scrollOffsetY. Touches answer {row index, 0}, or {-1, -1} when no row took
 * them.
 */
public final class OptionPage {
	public int contentHeight;
	private Vector<ChoiceOption> options;
	private int scrollY;
	private ChoiceOption touched;

	public final void init() {
		this.options = new Vector<ChoiceOption>();
		this.contentHeight = 0;
		this.touched = null;
	}

	public final void add(ChoiceOption option) {
		this.options.add(option);
		this.contentHeight += option.layout(this.contentHeight);
	}

	public final void update() {
		this.scrollY = MenuScreenConfig.scrollOffsetY;
	}

	public final void draw() {
		for (ChoiceOption option : this.options) {
			option.draw(this.scrollY);
		}
	}

	/** Reads every setting again, after the settings were reset. */
	public final void reload() {
		for (ChoiceOption option : this.options) {
			option.load();
		}
	}

	public final void dispose() {
		this.options.clear();
		this.touched = null;
	}

	private static boolean inside(Vector2 pointer, int[] area) {
		return area[0] <= pointer.x && pointer.x < area[2] && area[1] <= pointer.y && pointer.y < area[3];
	}

	/** area is the scroll area as left, top, right and bottom. */
	public final int[] onTouchDown(Vector2 pointer, int[] area) {
		if (inside(pointer, area)) {
			int x = (int) pointer.x - area[0];
			int y = (int) pointer.y - area[1] - this.scrollY;
			for (int i = 0; i < this.options.size(); i++) {
				if (this.options.get(i).touchDown(x, y)) {
					this.touched = this.options.get(i);
					return new int[] { i, 0 };
				}
			}
		}
		return new int[] { -1, -1 };
	}

	public final int[] onTouchMove(Vector2 pointer, int[] area) {
		if (this.touched != null && this.touched.touchMove((int) pointer.x - area[0], (int) pointer.y - area[1] - this.scrollY)) {
			return new int[] { this.options.indexOf(this.touched), 0 };
		}
		return new int[] { -1, -1 };
	}

	public final void releaseTouch() {
		if (this.touched != null) {
			this.touched.release();
			this.touched = null;
		}
	}
}
