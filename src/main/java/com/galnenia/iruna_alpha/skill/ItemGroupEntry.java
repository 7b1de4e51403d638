/*
 * Three public numbers plus a fixed reference to the group given at construction.
 */
package com.galnenia.iruna_alpha.skill;

/** Entry in a group. */
public final class ItemGroupEntry {
	public int value;
	public int index;
	public int count;
	final ItemGroup group;

	public ItemGroupEntry(ItemGroup outer) {
		this.group = outer;
	}
}
