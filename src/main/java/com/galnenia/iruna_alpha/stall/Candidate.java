/*
 * One stall search result that pairs the found item with its stall, owner, label and level; the
 * stall comparators sort these.
 */
package com.galnenia.iruna_alpha.stall;

import com.galnenia.iruna_alpha.skill.Item;

final class Candidate {
    public int stallId;
    public String name;
    public int ownerId;
    public String label;
    public int level;
    public Item unit;
    final IslandVendorSearch owner;

    private Candidate(IslandVendorSearch owner) {
        this.owner = owner;
    }

    Candidate(IslandVendorSearch owner, byte marker) {
        this(owner);
    }
}
