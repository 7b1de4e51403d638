/*
 * Shows a bar that eases toward a target value out of a maximum, drawn over a layout loaded
 * through NativeUImanager. The constructor loads "/ui/progressbar.dat" and reads the part
 * rectangles used for the bar bounds and the label center. setLabel must come first because it
 * sets maxValue; setTarget, fillUp and setTargetToMax move the target, animate steps the shown
 * value toward it once per call, and draw paints the layout, the bar and the label until the shown
 * value reaches the maximum. releaseResources deletes that layout by name.
 */
package com.galnenia.iruna_alpha.effect;

import android.graphics.Color;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

public final class ProgressBarWidget {
	private static final String[] resourcePaths = {
					"/ui/parts01.dat", "/ui/parts_icon01.dat"
	};
	private int[] barBounds;
	private int[] labelPos;
	private int[] centerPos;
	private ColorQuad barShape;
	private String label;
	private int maxValue;
	private int displayValue;
	private int targetValue;
	private int fgColor;
	private int bgColor;

	public ProgressBarWidget() {
		String uiDir = AppConstants.externalDataDir;
		String layoutFile = "/ui/progressbar.dat";

		NativeUImanager.loadSsaFileB(uiDir, layoutFile, resourcePaths[0], 2.0F);
		NativeUImanager.AddBmpFile(uiDir, layoutFile, resourcePaths[1]);
		NativeUImanager.gotoFrame(layoutFile, 1);

		// Read as left, top, right, bottom: draw uses [2]-[0] as the width and [3]-[1] as the
		// height.
		this.barBounds = NativeUImanager.getPartsPosition(layoutFile, "dialogtext_str1");
		this.barShape = new ColorQuad(this.barBounds[0], this.barBounds[1], 0, 0);
		this.labelPos = NativeUImanager.getPartsPosition(layoutFile, "dialogtext_str0");
		this.centerPos = NativeUImanager.getPartsPosition(layoutFile, "dialogtext_center0");

		this.bgColor = Color.argb(255, 50, 80, 80);
		this.fgColor = Color.argb(255, 150, 255, 255);

		this.barShape.setColors(this.fgColor, this.fgColor, this.fgColor, this.fgColor);

		this.displayValue = 0;
		this.targetValue = 0;
	}

	public static void releaseResources() {
		NativeUImanager.deleteSsaFile("/ui/progressbar.dat");
	}

	public final void animate() {
		if (this.targetValue != this.displayValue) {
			int diff = this.targetValue - this.displayValue;
			// Each call moves a tenth of maxValue and never overshoots; with max 100, going from 0
			// to 35 passes through 10, 20, 30, 35. When maxValue is below 10 the step is 0 and the
			// value moves by 1 instead.
			int step = this.maxValue / 10;

			if (diff < 0) {
				if (Math.abs(step) > 0)
					this.displayValue -= step;
				else {
					this.displayValue -= 1;
				}
				if (this.displayValue < this.targetValue)
					this.displayValue = this.targetValue;
			} else {
				if (Math.abs(step) > 0)
					this.displayValue += step;
				else {
					this.displayValue += 1;
				}
				if (this.displayValue > this.targetValue)
					this.displayValue = this.targetValue;
			}
		}
	}

	public final void setTarget(int value) {
		// Only the upper bound is clamped; a negative value is kept as the target.
		this.targetValue = (value > this.maxValue ? this.maxValue : value);
	}

	public final void setLabel(String text, int max) {
		this.maxValue = max;
		this.label = text;
	}

	public final void draw() {
		// Also hides the bar before setLabel, since a displayValue of 0 is not below a maxValue of
		// 0, and this keeps the division below from running with maxValue 0.
		if (this.displayValue >= this.maxValue) return;

		String layoutFile = "/ui/progressbar.dat";
		NativeUImanager.drawSsaOne(layoutFile);

		this.barShape.setSize(this.barBounds[2] - this.barBounds[0],
						this.barBounds[3] - this.barBounds[1]);
		// One quad is drawn twice, first at full width in bgColor, then resized and recolored for
		// the fill, so it ends every draw in fgColor.
		this.barShape.setColors(this.bgColor, this.bgColor, this.bgColor, this.bgColor);
		this.barShape.draw();

		// Fill is the bar width times displayValue / maxValue, so 50 of 100 on a 200-pixel bar
		// gives 100; the float cast keeps the product from being cut short.
		int fillWidth = (int) ((float) (this.barBounds[2] - this.barBounds[0]) * this.displayValue / this.maxValue);
		this.barShape.setSize(fillWidth, this.barBounds[3] - this.barBounds[1]);
		this.barShape.setColors(this.fgColor, this.fgColor, this.fgColor, this.fgColor);
		this.barShape.draw();

		GlGraphics.setDrawColor(-1);
		GlGraphics.drawTextCentered(this.label, this.centerPos[0], this.centerPos[1]);
	}

	public final void fillUp(int amount) {
		this.targetValue += amount;
		if (this.targetValue > this.maxValue)
			this.targetValue = this.maxValue;
	}

	public final void setTargetToMax() {
		this.targetValue = this.maxValue;
	}
}
