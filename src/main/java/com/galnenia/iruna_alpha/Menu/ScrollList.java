package com.galnenia.iruna_alpha.Menu;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.input.TouchAction;
import com.galnenia.iruna_alpha.input.TouchState;
import com.galnenia.iruna_alpha.skill.ChatTarget;

import java.util.Vector;

/**
 * The mail screen's recipient list: one tab per character list (party, friends, guild), one row
 * per character. Rows scroll by dragging inside the hit rectangle; a tap without a drag picks the
 * row. The list layout (/ui/message_list1.dat) holds the tab arrows and the back button.
 */
public final class ScrollList {
    private static final String LIST_FILE = "/ui/message_list1.dat";
    private static final int VISIBLE_COUNT = 6;
    private Vector<Vector<ShortcutEntry>> tabs = new Vector<Vector<ShortcutEntry>>();
    private int tabIndex = 0;
    private int[] hitRect = {0, 0, 0, 0};
    private float scrollOffset = 0.0F;
    private int selectedIndex = -1;
    private int pressedPointer = -1;
    private float pressY;
    private float lastY;
    private float pressOffset;
    private boolean dragged;

    public static int getVisibleCount() {
        return VISIBLE_COUNT;
    }

    public final void setHitRect(int[] rect) {
        this.hitRect = rect;
    }

    /**
     * Each list (of ChatTarget) becomes one tab, in the order given.
     */
    public final void setItemLists(Vector[] lists) {
        this.tabs.clear();
        for (int i = 0; i < lists.length; i++) {
            Vector<ShortcutEntry> rows = new Vector<ShortcutEntry>();
            for (int j = 0; j < lists[i].size(); j++) {
                rows.add(new ShortcutEntry(this, (ChatTarget) lists[i].get(j)));
            }
            this.tabs.add(rows);
        }
    }

    public final void reset() {
        this.tabIndex = 0;
        this.scrollOffset = 0.0F;
        this.selectedIndex = -1;
        this.pressedPointer = -1;
    }

    public final int getTabIndex() {
        return this.tabIndex;
    }

    private Vector<ShortcutEntry> rows() {
        return this.tabIndex < this.tabs.size() ? this.tabs.get(this.tabIndex) : new Vector<ShortcutEntry>();
    }

    public final int getItemCount() {
        return rows().size();
    }

    private float rowHeight() {
        return (this.hitRect[3] - this.hitRect[1]) / (float) VISIBLE_COUNT;
    }

    /**
     * How far the list can scroll, in the 320-high layout's units (the caller scales it).
     */
    public final float getRowCount() {
        return Math.max(0, getItemCount() - VISIBLE_COUNT) * rowHeight() / (GlGraphics.getBaseHeight() / 320.0F);
    }

    public final float getScrollOffset() {
        return this.scrollOffset;
    }

    /**
     * The id of the character on the picked row, or -1.
     */
    public final int getSelectedId() {
        return this.selectedIndex >= 0 && this.selectedIndex < getItemCount() ? rows().get(this.selectedIndex).number : -1;
    }

    /**
     * Keeps the offset inside the list.
     */
    public final void update() {
        float max = Math.max(0, getItemCount() - VISIBLE_COUNT) * rowHeight();
        this.scrollOffset = Math.max(0.0F, Math.min(this.scrollOffset, max));
    }

    /**
     * Reads this frame's touches: 1 when a row was picked, 2 when back was pressed, else 0.
     */
    public final int getResult() {
        int count = NativeUImanager.updateTouchParts(LIST_FILE);
        for (int i = 0; i < count; i += 2) {
            if (!NativeUImanager.partNames[i + 1].equals("DOWN")) {
                continue;
            }
            String part = NativeUImanager.partNames[i];
            if (part.equals("back_hit")) {
                ISFramework.consumeTouch(i);
                return 2;
            }
            if (part.equals("left_hit") || part.equals("right_hit")) {
                ISFramework.consumeTouch(i);
                int step = part.equals("left_hit") ? this.tabs.size() - 1 : 1;
                this.tabIndex = this.tabs.size() == 0 ? 0 : (this.tabIndex + step) % this.tabs.size();
                this.scrollOffset = 0.0F;
                this.selectedIndex = -1;
                return 0;
            }
        }
        for (int pointer = 0; pointer < 15; pointer++) {
            TouchAction action = TouchState.getState(pointer);
            float x = TouchState.getX(pointer);
            float y = TouchState.getY(pointer);
            if (action == TouchAction.DOWN && this.hitRect[0] < x && x < this.hitRect[2] && this.hitRect[1] < y && y < this.hitRect[3]) {
                this.pressedPointer = pointer;
                this.pressY = this.lastY = y;
                this.pressOffset = this.scrollOffset;
                this.dragged = false;
            } else if (pointer == this.pressedPointer && action == TouchAction.MOVE) {
                this.scrollOffset += this.lastY - y;
                this.lastY = y;
                // Moving more than a row turns the press into a drag, which picks nothing.
                if (Math.abs(y - this.pressY) > rowHeight()) {
                    this.dragged = true;
                }
                update();
            } else if (pointer == this.pressedPointer && action == TouchAction.UP) {
                this.pressedPointer = -1;
                int row = (int) ((this.pressY - this.hitRect[1] + this.pressOffset) / rowHeight());
                if (!this.dragged && row >= 0 && row < getItemCount()) {
                    this.selectedIndex = row;
                    return 1;
                }
            }
        }
        return 0;
    }

    /**
     * Draws the visible rows' names inside the hit rectangle.
     */
    public final void draw() {
        float height = rowHeight();
        GlGraphics.setViewport(this.hitRect);
        GlGraphics.setDrawColor(-1);
        Vector<ShortcutEntry> rows = rows();
        int first = (int) (this.scrollOffset / height);
        for (int i = first; i < rows.size() && i <= first + VISIBLE_COUNT; i++) {
            int y = (int) (this.hitRect[1] + i * height - this.scrollOffset);
            GlGraphics.drawText(rows.get(i).title, this.hitRect[0] + (int) (height / 4), y);
        }
        GlGraphics.resetViewport();
    }

    public final void release() {
        this.tabs.clear();
        reset();
    }
}
