package com.galnenia.iruna_alpha.Menu;

/**
 * The player drawing option: the setting it names (control, two choices), the next one (draw
 * type, three choices) and a slider for the one after (how many players are drawn, 0 to 5).
 */
public final class DrawChoiceOption extends ChoiceOption {
	private final ChoiceOption drawType;
	private final SliderOption drawCount;

	public DrawChoiceOption(MenuScreenConfig config, int id, String title, String control0, String control1,
			String type0, String type1, String type2, int[] colors) {
		super(config, id, title, control0, control1);
		this.drawType = new ChoiceOption(config, id + 1, "", type0, type1, type2);
		this.drawCount = new SliderOption(config, id + 2, "", "", colors, 5, 0);
	}

	@Override
	public void load() {
		super.load();
		this.drawType.load();
		this.drawCount.load();
	}

	@Override
	int layout(int y) {
		int rowHeight = super.layout(y);
		return rowHeight + this.drawType.layout(y + rowHeight) + this.drawCount.layout(y + rowHeight * 2);
	}

	@Override
	void draw(int scrollY) {
		super.draw(scrollY);
		this.drawType.draw(scrollY);
		this.drawCount.draw(scrollY);
	}

	@Override
	boolean touchDown(int x, int y) {
		return this.drawType.touchDown(x, y) || this.drawCount.touchDown(x, y) || super.touchDown(x, y);
	}

	@Override
	boolean touchMove(int x, int y) {
		return this.drawCount.touchMove(x, y);
	}

	@Override
	void release() {
		this.drawCount.release();
	}
}
