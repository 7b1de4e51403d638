/*
 * Sorts stall candidates by the item's refine level, with order setting the direction and ties
 * returning 0.
 */
package com.galnenia.iruna_alpha.stall;

import java.util.Comparator;

final class LevelComparator implements Comparator {
    private int order;
    final IslandVendorSearch owner;

    public LevelComparator(IslandVendorSearch owner, int order) {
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
        // For example, refine levels 5 and 7 with order -1 give 1, which places the higher level
        // first.
        result = ((Candidate) (left)).unit.getRefineLevel() != ((Candidate) (right)).unit.getRefineLevel() ? (((Candidate) (left)).unit.getRefineLevel() >= ((Candidate) (right)).unit.getRefineLevel() ? 1 : -1) * order : 0;
        return result;
    }
}
