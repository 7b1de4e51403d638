/*
 * Sorts stall candidates by item name with String.compareTo, and order scales the result so a
 * negative order reverses it. Unlike the other comparators here, it does not group equippable
 * items first.
 */
package com.galnenia.iruna_alpha.stall;

import java.util.Comparator;

final class NameComparator implements Comparator {
    private int order;
    final IslandVendorSearch owner;

    public NameComparator(IslandVendorSearch owner, int order) {
        this.owner = owner;
        this.order = order;
    }

    @Override
    public final int compare(Object left, Object right) {
        int result;
        int nameOrder = ((Candidate) (left)).unit.getName().compareTo(((Candidate) (right)).unit.getName());
        // Ties on the name fall back to the item id, then the refine level
        if (nameOrder == 0) {
            int itemId = ((Candidate) (left)).unit.getItemId();
            int otherItemId = ((Candidate) (right)).unit.getItemId();
            if (itemId == otherItemId) {
                byte refineLevel = ((Candidate) (left)).unit.getRefineLevel();
                byte otherRefineLevel = ((Candidate) (right)).unit.getRefineLevel();
                result = refineLevel != otherRefineLevel ? (refineLevel >= otherRefineLevel ? 1 : -1) * order : 0;
            } else {
                // Item ids only give the sign of the result; for example, ids 10 and 4 with order
                // 1 give 1.
                result = (itemId >= otherItemId ? 1 : -1) * order;
            }
        } else {
            // Multiplying keeps the raw compareTo value's magnitude, so callers should rely only
            // on its sign.
            result = order * nameOrder;
        }
        return result;
    }
}
