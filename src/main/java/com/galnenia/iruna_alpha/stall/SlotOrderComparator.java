/*
 * Sorts Candidate objects for a slot list: a candidate whose unit is equippable sorts before one
 * whose unit is not, and candidates in the same group are ordered by unit attack, scaled by the
 * stored direction.
 */
package com.galnenia.iruna_alpha.stall;

import java.util.Comparator;

final class SlotOrderComparator implements Comparator {


    private int sortDirection;
    final IslandVendorSearch stall;

    // Equippable units first, then by attack in the given direction.

    public SlotOrderComparator(final IslandVendorSearch stall, final int direction) {
        this.stall = stall;
        sortDirection = direction;
    }

    @Override
    public final int compare(final Object left, final Object right) {
        final Candidate candidate = (Candidate) left;
        final Candidate other = (Candidate) right;

        
        if (candidate.unit.isEquippable()) {
            if (!other.unit.isEquippable()) {
                return -1;
            }
        } else {
            if (other.unit.isEquippable()) {
                return 1;
            }
        }

        if (candidate.unit.getAttack() == other.unit.getAttack()) {
            return 0;
        } else {
            // With direction 1, attack 50 against 30 yields 1, so higher attack sorts later;
            // direction -1 turns that into -1 and puts it first.
            return ((candidate.unit.getAttack() >= other.unit.getAttack() ? 1 : -1) * sortDirection);
        }
    }

}
