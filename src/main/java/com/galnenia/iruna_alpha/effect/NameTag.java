/*
 * Holds one name label's text, placement, color, outline choice and gauge settings, which
 * NameTagRenderer reads when drawing.
 */
package com.galnenia.iruna_alpha.effect;

public final class NameTag {
	String text;
	int x;
	int y;
	float width;
	int height;
	int color;
	boolean outlined;
	int gaugeAlpha;
	boolean hasGauge;

	public final void setup(String text, int x, int y, int width, int height,
			int color,
			boolean outlined, int gaugeAlpha, boolean hasGauge) {
		this.text = text;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.color = color;
		this.outlined = outlined;
		this.gaugeAlpha = gaugeAlpha;
		this.hasGauge = hasGauge;
		// Each setup call resets the colors of the two gauge quads that NameTagRenderer shares
		// across all tags.
		NameTagRenderer.orangeBox.setColors(-40864, -12582912, -40864, -12582912);
		NameTagRenderer.blackBox.setColors(-16777216, -16777216, -16777216, -16777216);
	}
}
