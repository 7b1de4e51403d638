/*
 * Mutable record tying an item id and Item to a count and to the StallData that created it; only
 * owner is fixed.
 */
package com.galnenia.iruna_alpha.stall;

import com.galnenia.iruna_alpha.skill.Item;

public final class StallEntry {
    final StallData owner;
    public short itemId;
    public Item item;
    public int count;

    public StallEntry(final StallData owner, final short itemId, Item item, final int count) {
        this.owner = owner;
        this.itemId = itemId;
        this.item = item;
        this.count = count;
    }
}
