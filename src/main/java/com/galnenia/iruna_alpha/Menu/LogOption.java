package com.galnenia.iruna_alpha.Menu;

/**
 * The chat log option: whether the log moves by touch (the setting it names, where the first
 * choice stores 0) and a slider for the log length (the second setting).
 */
public final class LogOption extends ChoiceOption {
	/** The log shows length + 1 rows, 14 layout pixels each, so 8 fills less than half the screen. */
	private static final int MAX_LENGTH = 8;
	private final SliderOption length;

	public LogOption(MenuScreenConfig config, int id, int lengthId, String title, String onText, String offText, int[] colors) {
		super(config, id, title, onText, offText);
		this.length = new SliderOption(config, lengthId, "", "", colors, MAX_LENGTH, 0);
	}

	@Override
	public void load() {
		super.load();
		this.length.load();
	}

	@Override
	int layout(int y) {
		int rowHeight = super.layout(y);
		return rowHeight + this.length.layout(y + rowHeight);
	}

	@Override
	void draw(int scrollY) {
		super.draw(scrollY);
		this.length.draw(scrollY);
	}

	@Override
	boolean touchDown(int x, int y) {
		return this.length.touchDown(x, y) || super.touchDown(x, y);
	}

	@Override
	boolean touchMove(int x, int y) {
		return this.length.touchMove(x, y);
	}

	@Override
	void release() {
		this.length.release();
	}
}
