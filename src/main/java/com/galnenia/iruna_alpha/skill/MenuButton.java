/*
 * A base menu entry that holds its label lines, its sprite frame, the action id that hitTest
 * returns, and value, which is the entry's position in the page's source array and is what
 * saveButtons writes. onSelect sets the draw color used for the label, and subclasses override it.
 */
package com.galnenia.iruna_alpha.skill;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.effect.GlGraphics;

public class MenuButton
{
    protected int value;
    protected String[] labels;
    protected int frame;
    protected int actionId;
    final MenuButtons owner;

    /**
     * Placeholder values; an actionId of -1 makes hitTest report the same result as a miss.
     */
    private MenuButton(final MenuButtons owner) {
        this.owner = owner;
        (this.labels = new String[1])[0] = "????";
        this.frame = 1;
        this.actionId = -1;
        this.value = -1;
    }

    /**
     * The byte argument is ignored; it only selects this constructor for subclasses.
     */
    MenuButton(final MenuButtons owner, final byte b) {
        this(owner);
    }

    MenuButton(final MenuButtons owner, final int actionId, final String label, final int frame, final int value) {
        this.owner = owner;
        this.labels = ISFramework.splitLines(label);
        this.actionId = actionId;
        this.frame = frame;
        this.value = value;
    }

    public void onSelect() {
        GlGraphics.setDrawColor(-1);
    }

    public final String[] getLabels() {
        return this.labels;
    }

    public final int getFrame() {
        return this.frame;
    }

    public final int getActionId() {
        return this.actionId;
    }

    public final int getValue() {
        return this.value;
    }
}
