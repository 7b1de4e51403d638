/*
 * Wraps one ColorQuad that RareDropTelop uses as a banner bar; init must run before any other
 * method, since it creates the quad. In grow, limitX caps the height and maxY the width;
 * setOffsetX sets the height, setLimitX the width, and setMaxY and getMaxY the y coordinate, while
 * setBounds feeds its four values to the quad's corner color setters.
 */
package com.galnenia.iruna_alpha.effect;

public final class TelopPart {
	public int maxY;
	public int limitX;
	public int offsetX;
	public int offsetY;
	ColorQuad shape;
	private int shapeX;
	private int shapeY;
	private int shapeW;
	private int shapeH;
	final RareDropTelop owner;

	public TelopPart(RareDropTelop owner) {
		this.owner = owner;
	}

	public final void init() {
		this.shapeH = 0;
		this.shapeW = 0;
		this.shapeY = 0;
		this.shapeX = 0;
		this.shape = new ColorQuad(this.shapeX, this.shapeY, this.shapeW, this.shapeH);
		this.shape.filled = true;
		this.shape.visible = false;
		this.limitX = 0;
		this.maxY = 0;
		this.offsetY = 0;
		this.offsetX = 0;
	}

	/**
	 * Replaces only the first of the four values kept by setBounds, floored at 0, so
	 * RareDropTelop's fade never passes a negative value to the quad.
	 */
	public final void setX(int value) {
		if (value < 0) {
			value = 0;
		}
		setBounds(value, this.shapeY, this.shapeW, this.shapeH);
	}

	public final void moveBy(int dx, int dy) {
		this.shape.x += dx;
		this.shape.y += dy;
	}

	/**
	 * All four corners get the same four values, so the quad is one uniform color; the shape
	 * fields keep the values so setX can change just one.
	 */
	public final void setBounds(int x, int y, int width, int height) {
		this.shapeX = x;
		this.shapeY = y;
		this.shapeW = width;
		this.shapeH = height;
		this.shape.setColorTopLeft(this.shapeX, this.shapeY, this.shapeW, this.shapeH);
		this.shape.setColorTopRight(this.shapeX, this.shapeY, this.shapeW, this.shapeH);
		this.shape.setColorBottomRight(this.shapeX, this.shapeY, this.shapeW, this.shapeH);
		this.shape.setColorBottomLeft(this.shapeX, this.shapeY, this.shapeW, this.shapeH);
	}

	public final void setDrawable(boolean drawable) {
		this.shape.visible = drawable;
	}

	public final void draw() {
		if (this.shape.visible) {
			this.shape.draw();
		}
	}

	public final void setFilled(boolean filled) {
		this.shape.filled = filled;
	}

	public final void setMaxY(int y) {
		this.shape.y = y;
	}

	/**
	 * Only increases are capped: a height of 30 plus 6 becomes 32 when limitX is 32.
	 */
	public final void grow(int dHeight, int dWidth) {
		this.shape.height += dHeight;
		if (this.shape.height > this.limitX) {
			this.shape.height = this.limitX;
		}
		this.shape.width += dWidth;
		if (this.shape.width > this.maxY) {
			this.shape.width = this.maxY;
		}
		this.shape.setSize(this.shape.width, this.shape.height);
	}

	public final int getMaxY() {
		return this.shape.y;
	}

	public final void setOffsetX(int height) {
		this.shape.height = height;
	}

	public final void setPosition(int x, int y) {
		this.shape.x = x;
		this.shape.y = y;
	}

	public final void setLimitX(int width) {
		this.shape.width = width;
	}
}
