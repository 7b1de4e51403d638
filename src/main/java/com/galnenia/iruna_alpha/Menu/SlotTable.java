/*
 * Holds one ScrollSnapshot for each ScreenPosition before POS_NUM, all created in the constructor.
 * Index-based get and set ignore out-of-range indices, and a check reports whether another slot
 * already uses a scroll position.
 */
package com.galnenia.iruna_alpha.Menu;

public final class SlotTable {
    final MenuManager owner;
    private ScrollSnapshot[] slots;

    public SlotTable(MenuManager owner) {
        this.owner = owner;
        slots = new ScrollSnapshot[ScreenPosition.POS_NUM.ordinal()];

        for (int pos = 0; pos < ScreenPosition.POS_NUM.ordinal(); ++pos) {
            slots[pos] = new ScrollSnapshot(owner);
        }

    }

    /**
     * Returns null for a negative or too-large index instead of throwing.
     */
    public final ScrollSnapshot getSlot(int index) {
        ScrollSnapshot slot = null;

        try {
            slot = slots[index];
        } catch (IndexOutOfBoundsException ignored) {
        }

        return slot;
    }

    /**
     * An out-of-range index is silently ignored.
     */
    public final void setSlot(int index, int offset, byte flags) {
        try {
            slots[index].scrollPosition = offset;
            slots[index].flags = flags;
        } catch (IndexOutOfBoundsException ignored) {
        }

    }

    /**
     * The slot at index itself is skipped, so a slot never conflicts with its own value.
     */
    public final boolean isValueTaken(int index, int value) {
        boolean taken = false;

        for (int pos = 0; pos < ScreenPosition.POS_NUM.ordinal(); ++pos) {
            if (pos != index && slots[pos].scrollPosition == value) {
                taken = true;
                break;
            }
        }

        return taken;
    }
}
