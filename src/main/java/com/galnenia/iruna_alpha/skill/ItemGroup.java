/*
 * Mutable holder with three public counters and public vectors of slots, integer pairs and
 * entries, all written directly by callers.
 */
package com.galnenia.iruna_alpha.skill;

import java.util.Vector;

public final class ItemGroup {
	public int totalCount = 0;
	public int usedCount = 0;
	public int maxCount = 0;
	public Vector<ItemGroupSlot> slots = new Vector<>();
	public Vector<IntPair> pairs = new Vector<>();
	public Vector<ItemGroupEntry> entries = new Vector<>();
}
