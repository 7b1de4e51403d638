/*
 * Holds a running total, seeded with the nominal damage, and a multiplier starting at 1.
 */
package com.galnenia.iruna_alpha.effect;

final class Tally {

	int total;
	int multiplier;

	final BalanceDebugMenu owner;

	public Tally(BalanceDebugMenu owner, int nominalDamage) {
		this.owner = owner;
		this.total = nominalDamage;
		this.multiplier = 1;
	}

}
