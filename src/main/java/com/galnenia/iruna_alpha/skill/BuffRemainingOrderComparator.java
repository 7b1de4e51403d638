package com.galnenia.iruna_alpha.skill;

import java.util.Comparator;

final class BuffRemainingOrderComparator implements Comparator {
    final BattleEventHandler outer;

    BuffRemainingOrderComparator(BattleEventHandler outer) {
        this.outer = outer;
    }

    @Override
    public final int compare(Object obj1, Object obj2) {
        Buff buff1 = (Buff) obj1;
        Buff buff2 = (Buff) obj2;
        // Orders buffs by whole remaining seconds, shortest first. Equal values yield 0.
        return Integer.compare(buff1.getRemainingSeconds(), buff2.getRemainingSeconds());
    }
}
