package com.galnenia.iruna_alpha.Menu;

import com.galnenia.iruna_alpha.effect.ColorQuad;
import com.galnenia.iruna_alpha.gl.Vector2;

/**
 * A slider of OptionMenu, from 0 to max. The bar of the given size lies centred in the hit
 * rectangle (left, top, right, bottom, relative to the scroll area) and is filled up to the value.
 * A drag that starts on it sets the value from the finger's x.
 */
final class OptionSlider
{
    private final OptionMenu menu;
    private final int[] hit;
    private final int[] size;
    private final int max;
    private final ColorQuad bar;
    private int value;
    private boolean changed;
    private int offsetX;
    private int offsetY;
    boolean dragging;

    OptionSlider(OptionMenu menu, int[] hit, int[] size, int value, int[] colors, int max)
    {
        this.menu = menu;
        this.hit = hit;
        this.size = size;
        this.max = max;
        this.value = value;
        this.bar = new ColorQuad(0, 0, 0, 0);
        setColors(colors);
    }

    public final int getValue()
    {
        return this.value;
    }

    public final void setValue(int value)
    {
        this.value = Math.max(0, Math.min(this.max, value));
        this.changed = true;
    }

    /** True once after each change. */
    public final boolean hasChanged()
    {
        boolean result = this.changed;
        this.changed = false;
        return result;
    }

    public final void setOffset(int x, int y)
    {
        this.offsetX = x;
        this.offsetY = y;
    }

    public final void setColors(int[] colors)
    {
        this.bar.setColors(colors[0], colors[1], colors[2], colors[3]);
    }

    private int left()
    {
        return (this.hit[0] + this.hit[2] - this.size[0]) / 2 + this.offsetX;
    }

    private int centerY()
    {
        return (this.hit[1] + this.hit[3]) / 2 + this.offsetY;
    }

    /** Where the knob goes: the end of the filled part, on the bar's centre line. */
    public final int[] getBarPosition()
    {
        return new int[] { left() + this.size[0] * this.value / this.max, centerY() };
    }

    /** Draws the filled part of the bar. */
    public final void refresh()
    {
        this.bar.setPosition(left(), centerY() - this.size[1] / 4);
        this.bar.setSize(this.size[0] * this.value / this.max, this.size[1] / 2);
        this.bar.draw();
    }

    public final boolean onTouchDown(Vector2 touch)
    {
        int x = (int)touch.x - this.menu.scrollHit[0];
        int y = (int)touch.y - this.menu.scrollHit[1];
        if (x < left() || left() + this.size[0] < x || y < centerY() - this.size[1] / 2 || centerY() + this.size[1] / 2 < y)
            return false;
        this.dragging = true;
        return onTouchMove(touch);
    }

    public final boolean onTouchMove(Vector2 touch)
    {
        if (!this.dragging)
            return false;
        // Rounded to the nearest step.
        setValue((((int)touch.x - this.menu.scrollHit[0] - left()) * this.max + this.size[0] / 2) / this.size[0]);
        return true;
    }

    public final void onTouchUp()
    {
        this.dragging = false;
    }
}
