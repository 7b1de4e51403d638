/*
 * Builds a row of ten slots, each filled with an empty SlotEntry rather than left null.
 */
package com.galnenia.iruna_alpha.Menu;

public final class SlotRow2 {

	final SlotTable2 owner;
	public SlotEntry[] slots;

	SlotRow2(SlotTable2 table) {
		owner = table;
	
		this.slots = new SlotEntry[10];
	
		int _i = 0;
	
		while (_i < slots.length) {
			slots[_i] = new SlotEntry(table);
			_i += 1;
		}
	}
}
