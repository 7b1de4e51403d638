/*
 * Orders stall candidates by their item slots, with equippable items before all others. Two
 * equippables with the same slot count are compared slot by slot, and the higher first differing
 * value comes first. Every other pair is ordered by slot count, multiplied by order.
 */
package com.galnenia.iruna_alpha.stall;

import java.util.Comparator;

final class ArrayComparator implements Comparator {
    private int order;
    final IslandVendorSearch owner;

    public ArrayComparator(IslandVendorSearch owner, int order) {
        this.owner = owner;
        this.order = order;
    }

    @Override
    public final int compare(Object left, Object right) {
        // result starts at -1, the value that puts the left candidate first.
        int result = -1;
        Candidate candidate = (Candidate) left;
        Candidate other = (Candidate) right;
        if (candidate.unit.isEquippable()) {
            if (!other.unit.isEquippable()) {
                return result;
            }
            // Same slot count: the first differing slot decides
            if (candidate.unit.getSlotCount() == other.unit.getSlotCount()) {
                for (int i = 0; i < candidate.unit.getSlotCount(); i++) {
                    int slot = candidate.unit.getSlots()[i];
                    int otherSlot = other.unit.getSlots()[i];
                    // This ordering ignores order. For example, slots [3,1] against [2,5] return
                    // -1 at the first slot.
                    if (slot < otherSlot) {
                        return 1;
                    }
                    if (slot > otherSlot) {
                        return result;
                    }
                }
                return 0;
            }
        } else if (other.unit.isEquippable()) {
            return 1;
        }
        // Reached for two non-equippable items or two equippables with different slot counts. For
        // example, 2 slots against 3 with order -1 gives 1.
        result = candidate.unit.getSlotCount() == other.unit.getSlotCount() ? 0 : (candidate.unit.getSlotCount() < other.unit.getSlotCount() ? -1 : 1) * order;
        return result;
    }
}
