/*
 * Tracks values for one kind and id: each value is stored and added into total, max and min.
 */
package com.galnenia.iruna_alpha.effect;

import java.util.Vector;

final class ValueStats {

	DamageKind kind;
	int id;
	int total;
	int max;
	int min;
	Vector<Integer> values;

	final BalanceDebugMenu owner;

	public ValueStats(BalanceDebugMenu owner, DamageKind kind, int id, int initialValue) {
		this.owner = owner;
		this.kind = DamageKind.NORMAL_RECOVERY;
		this.id = 0;
		this.values = new Vector<Integer>();
		this.total = 0;
		this.max = 0;
		// Since max starts at 0, only positive values raise it, while any value below
		// Integer.MAX_VALUE lowers min.
		this.min = Integer.MAX_VALUE;

		this.kind = kind;
		this.id = id;

		addValue(initialValue);
	}

	final void addValue(int value) {
		this.values.add(value);

		this.total += value;
		if (this.max < value)
			this.max = value;

		if (this.min > value)
			this.min = value;
	}
}
