package com.galnenia.iruna_alpha.skill;

/** Slot range in a group. */
public final class ItemGroupSlot {
	public int start;
	public int end;
	final ItemGroup group;

	/**
	 * Both bounds start at zero until callers assign them.
	 */
	public ItemGroupSlot(ItemGroup outer) {
		this.group = outer;
		this.start = 0;
		this.end = 0;
	}
}
