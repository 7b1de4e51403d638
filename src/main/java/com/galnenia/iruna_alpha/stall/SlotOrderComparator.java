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
    public final int compare(final Object a, final Object b) {
        // Both arguments must be Candidate instances, or the cast throws ClassCastException.
        final Candidate a1 = (Candidate) a;
        final Candidate b1 = (Candidate) b;

        
        if (a1.unit.isEquippable()) {
            if (!b1.unit.isEquippable()) {
                return -1;
            }
        } else {
            if (b1.unit.isEquippable()) {
                return 1;
            }
        }

        // Equal attack compares as 0. Otherwise higher attack sorts later when direction is 1 and
        // earlier when it is -1.
        if (a1.unit.getAttack() == b1.unit.getAttack()) {
            return 0;
        } else {
            return ((a1.unit.getAttack() >= b1.unit.getAttack() ? 1 : -1) * sortDirection);
        }
    }

}
