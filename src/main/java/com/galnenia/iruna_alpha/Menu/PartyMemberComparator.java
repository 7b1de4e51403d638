/*
 * Orders items ascending for a sort. It compares in turn the slot count, the number of used slots,
 * the refine level, the star count folded into 1 to 5, and last attack or defense. Each key is
 * compared by subtraction, and a later key is read only when all earlier keys tie.
 */
package com.galnenia.iruna_alpha.Menu;

import com.galnenia.iruna_alpha.skill.Item;

import java.util.Comparator;

final class PartyMemberComparator
implements Comparator {
    final ProductionScreen owner;

    PartyMemberComparator(ProductionScreen productionScreen) {
        this.owner = productionScreen;
    }

    @Override
    public final int compare(Object first, Object second) {
        // Both arguments are cast to Item, so the collection being sorted must hold only Items.
        Item firstItem = (Item)first;
        Item secondItem = (Item)second;
        int left = firstItem.getSlotCount();
        int right = secondItem.getSlotCount();
        int result = left - right;
        if (result == 0) {
            left = firstItem.countUsedSlots();
            right = secondItem.countUsedSlots();
            result = left - right;
            if (result == 0) {
                left = firstItem.getRefineLevel();
                right = secondItem.getRefineLevel();
                result = left - right;
                if (result == 0) {
                    // Compare the star count within its group of five
                    left = (firstItem.getStar() - 1) % 5 + 1;
                    right = (secondItem.getStar() - 1) % 5 + 1;
                    result = left - right;
                    if (result == 0) {
                        // Only the first item decides whether attack or defense is compared, and
                        // the second item is read with the same getter.
                        if (firstItem.isWeapon()) {
                            left = firstItem.getAttack();
                            right = secondItem.getAttack();
                            result = left - right;
                        } else {
                            left = firstItem.getDefense();
                            right = secondItem.getDefense();
                            result = left - right;
                        }
                    }
                }
            }
        }
        return result;
    }
}
