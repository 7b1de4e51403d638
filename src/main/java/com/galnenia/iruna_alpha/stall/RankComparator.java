/*
 * Sorts stall candidates by the item's star value, with order setting the direction and ties
 * returning 0.
 */
package com.galnenia.iruna_alpha.stall;

import java.util.Comparator;

final class RankComparator implements Comparator {
    private int order;
    final IslandVendorSearch owner;

    public RankComparator(IslandVendorSearch owner, int order) {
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
        // For example, stars 2 and 4 with order 1 give -1, which puts the lower star first.
        result = ((Candidate) (left)).unit.getStar() != ((Candidate) (right)).unit.getStar() ? (((Candidate) (left)).unit.getStar() >= ((Candidate) (right)).unit.getStar() ? 1 : -1) * order : 0;
        return result;
    }
}
