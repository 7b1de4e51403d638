package com.galnenia.iruna_alpha.Menu;

import com.galnenia.iruna_alpha.effect.ColorQuad;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.input.TouchAction;
import com.galnenia.iruna_alpha.input.TouchState;

import java.util.Vector;

/**
 * A box of text rows over the screen: the report categories of the mail screen, the message box
 * of field scripts. It is active while it holds rows. A row tapped (pressed and released on the
 * same row) becomes the selected index; advance turns the last tap into the pending index, 0 when
 * the tap hit no row (a message that was only read). Both stay -1 until then.
 */
public final class MessageList {
    private Vector<String> items = new Vector<String>();
    private int firstRow = 0;
    private int selectedIndex = -1;
    private int pendingIndex = -1;
    private int pressedRow = -1;
    private boolean tapped = false;
    private ColorQuad background;

    /**
     * firstRow is the screen row (from 0) the box starts on.
     */
    public final void init(int firstRow) {
        this.firstRow = firstRow;
        this.background = new ColorQuad(0, 0, 0, 0);
        this.background.setColors(0xC0000000, 0xC0000000, 0xC0000000, 0xC0000000);
        clearItems();
    }

    public final boolean isActive() {
        return this.items.size() > 0;
    }

    public final void addItem(String text) {
        this.items.add(text);
    }

    public final void addText(String text) {
        addItem(text);
    }

    public final void clearItems() {
        this.items.clear();
        this.selectedIndex = -1;
        this.pendingIndex = -1;
        this.pressedRow = -1;
        this.tapped = false;
    }

    public final void clear() {
        clearItems();
    }

    public final void clearAll() {
        clearItems();
    }

    public final int getSelectedIndex() {
        return this.selectedIndex;
    }

    public final int getPendingIndex() {
        return this.pendingIndex;
    }

    private int rowHeight() {
        return GlGraphics.getFontSize() * 3 / 2;
    }

    private int boxLeft() {
        return GlGraphics.getBaseWidth() / 5;
    }

    private int boxRight() {
        return GlGraphics.getBaseWidth() - boxLeft();
    }

    private int boxTop() {
        return (this.firstRow + 1) * rowHeight();
    }

    /**
     * The row under a point, or -1.
     */
    private int rowAt(float x, float y) {
        if (x < boxLeft() || x >= boxRight() || y < boxTop()) {
            return -1;
        }
        int row = (int) ((y - boxTop()) / rowHeight());
        return row < this.items.size() ? row : -1;
    }

    public final void handleTouch() {
        if (!isActive()) {
            return;
        }
        for (int p = 0; p < 15; p++) {
            TouchAction action = TouchState.getState(p);
            if (action == TouchAction.DOWN) {
                this.pressedRow = rowAt(TouchState.getX(p), TouchState.getY(p));
            } else if (action == TouchAction.UP) {
                int row = rowAt(TouchState.getX(p), TouchState.getY(p));
                if (row != -1 && row == this.pressedRow) {
                    this.selectedIndex = row;
                } else {
                    this.selectedIndex = -1;
                }
                this.pressedRow = -1;
                this.tapped = true;
            }
        }
    }

    /**
     * The keypad keeps its own touches; the box reads the rest like handleTouch.
     */
    public final void handleInput(KeypadMenu keypad) {
        handleTouch();
    }

    public final void advance() {
        if (this.tapped) {
            this.pendingIndex = this.selectedIndex != -1 ? this.selectedIndex : 0;
            this.tapped = false;
        }
    }

    /**
     * Per frame: a row pressed but moved off is dropped.
     */
    public final void update() {
        if (this.pressedRow != -1 && TouchState.getState(0) == TouchAction.NON) {
            this.pressedRow = -1;
        }
    }

    public final void tick() {
        update();
    }

    public final void draw() {
        if (!isActive()) {
            return;
        }
        int height = rowHeight();
        this.background.setPosition(boxLeft(), boxTop());
        this.background.setSize(boxRight() - boxLeft(), height * this.items.size());
        this.background.draw();
        for (int i = 0; i < this.items.size(); i++) {
            GlGraphics.setDrawColor(i == this.pressedRow ? 0xFFFFFF80 : -1);
            GlGraphics.drawText(this.items.get(i), boxLeft() + height / 2, boxTop() + i * height + height / 6);
        }
    }
}
