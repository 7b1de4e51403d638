/*
 * Draws every queued NameTag in ascending key order, with an optional gauge bar under each, then
 * empties the map, so tags must be queued again for every frame they should appear. Map keys are
 * unique, so a tag queued under a key already present replaces the earlier one.
 */
package com.galnenia.iruna_alpha.effect;

import java.util.SortedMap;
import java.util.TreeMap;

public final class NameTagRenderer {
	public static SortedMap<Float, NameTag> nameTags = new TreeMap();

	/**
	 * Width of the gauge track; with a base height of 320 it is about 53 pixels, and shadowOffset,
	 * the bar thickness, is 2.
	 */
	private static float tagHeight = GlGraphics.getBaseHeight() * 4 / 24.0F;
	private static float shadowOffset = GlGraphics.getBaseHeight() * 2 / 320.0F;
	private static float gap = GlGraphics.getBaseHeight() * 3 / 320.0F;
	static ColorQuad orangeBox = new ColorQuad(0, 0, 0, 0);
	static ColorQuad blackBox = new ColorQuad(0, 0, 0, 0);

	public static void drawNameTags() {
		for (Float key : nameTags.keySet()) {
			NameTag tag = nameTags.get(key);
			GlGraphics.setFontSize(tag.height);
			// Tags containing "[GM]" ignore their own color and outline setting.
			if (tag.text.indexOf("[GM]") >= 0) {
				GlGraphics.setDrawColor(-256);
				GlGraphics.drawText(tag.text, tag.x, tag.y);
			} else if (tag.outlined) {
				GlGraphics.setDrawColor(tag.color);
				// For any other color, two copies at +1 and -1 form the outline; this color gets a
				// single copy at (+1, +2).
				if (tag.color != -16777216) {
					GlGraphics.drawText(tag.text, tag.x + 1, tag.y + 1);
					GlGraphics.drawText(tag.text, tag.x - 1, tag.y - 1);
				} else {
					GlGraphics.drawText(tag.text, tag.x + 1, tag.y + 2);
				}
				GlGraphics.setDrawColor(-1);
				GlGraphics.drawText(tag.text, tag.x, tag.y);
			} else {
				GlGraphics.setDrawColor(tag.color);
				GlGraphics.drawText(tag.text, tag.x, tag.y);
			}

			if (tag.hasGauge) {
				// Fill is proportional to gaugeAlpha over 255, so 128 on a 53-pixel track gives
				// 26.
				int gaugeWidth = (int) (tagHeight * tag.gaugeAlpha / 255.0F);

				blackBox.setSize((int) tagHeight, (int) shadowOffset);
				blackBox.setPosition(tag.x + (int) (tag.width / 2.0F) - blackBox.getWidth()
								/ 2, (int) (tag.y + tag.height + gap));
				blackBox.draw();

				orangeBox.setSize(gaugeWidth, (int) shadowOffset);
				// Centers with the track's width, so the fill starts at the track's left edge.
				orangeBox.setPosition(tag.x + (int) (tag.width / 2.0F) - blackBox.getWidth()
								/ 2, (int) (tag.y + tag.height + gap));
				orangeBox.draw();
			}
		}
		nameTags.clear();
	}
}
