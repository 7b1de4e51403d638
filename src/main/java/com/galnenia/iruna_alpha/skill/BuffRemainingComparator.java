package com.galnenia.iruna_alpha.skill;

import java.util.Comparator;

final class BuffRemainingComparator implements Comparator {
	final BattleEventHandler outer;

	BuffRemainingComparator(BattleEventHandler outer) {
        this.outer = outer;
    }

	@Override
	public final int compare(Object element1, Object element2) {
        Buff buff1 = (Buff) element1;
        Buff buff2 = (Buff) element2;
        // Orders buffs by whole remaining seconds, shortest first. Equal values yield 0.
        return Integer.compare(buff1.getRemainingSeconds(), buff2.getRemainingSeconds());
    }
}
