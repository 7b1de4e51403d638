/*
 * Pairs an item with a count inside a SlotTable2; the full constructor also stamps stackable items
 * with the slot count, and the short constructor makes an empty slot.
 */
package com.galnenia.iruna_alpha.Menu;

import com.galnenia.iruna_alpha.skill.Item;

public final class SlotEntry {

	final SlotTable2 owner;
	public Item item;
	public int count;

	SlotEntry(SlotTable2 table, Item item, int count, int slotCount) {
		owner = table;
	
		this.item = item;
		this.count = count;
	
		if (this.item.isStackable()) {
			this.item.setSlotCount((short) slotCount);
		}
	}

	SlotEntry(SlotTable2 table) {
		owner = table;
	
		item = null;
	
		count = 0;
	}
}
