/*
 * Sorts stall candidates by the item's defense value, with order setting the direction and ties
 * returning 0.
 */
package com.galnenia.iruna_alpha.stall;

import java.util.Comparator;

final class KeyComparator implements Comparator {
    private int order;
    final IslandVendorSearch owner;

    public KeyComparator(IslandVendorSearch owner, int order) {
        this.owner = owner;
        this.order = order;
    }

    @Override
    public final int compare(Object left, Object right) {
        int result = -1;
        // Equippable items always sort before the others
        if (((Candidate) (left)).unit.isEquippable()) {
            if (!((Candidate) (right)).unit.isEquippable()) {
                return result;
            }
        } else if (((Candidate) (right)).unit.isEquippable()) {
            return 1;
        }
        // For example, defense 30 against 20 gives order times 1, so an order of 1 puts the higher
        // defense later.
        result = ((Candidate) (left)).unit.getDefense() != ((Candidate) (right)).unit.getDefense() ? (((Candidate) (left)).unit.getDefense() >= ((Candidate) (right)).unit.getDefense() ? 1 : -1) * order : 0;
        return result;
    }
}
