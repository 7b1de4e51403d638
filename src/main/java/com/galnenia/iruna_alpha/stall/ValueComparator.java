/*
 * Sorts stall candidates by the candidate's own level field rather than by anything on the item,
 * with order setting the direction. Unlike the other comparators here, it does not put equippable
 * items first.
 */
package com.galnenia.iruna_alpha.stall;

import java.util.Comparator;

final class ValueComparator implements Comparator {
    private int order;
    final IslandVendorSearch owner;

    public ValueComparator(IslandVendorSearch owner, int order) {
        this.owner = owner;
        this.order = order;
    }

    @Override
    public final int compare(Object left, Object right) {
        int result = 1;
        left = (Candidate) left;
        right = (Candidate) right;
        // Equal levels return 0; otherwise, for example, levels 3 and 8 with order 1 give -1.
        if (((Candidate) (left)).level == ((Candidate) (right)).level) {
            result = 0;
        } else {
            int sign;
            if (((Candidate) (left)).level < ((Candidate) (right)).level) {
                sign = -1;
            } else {
                sign = 1;
            }
            result = sign * order;
        }
        return result;
    }
}
