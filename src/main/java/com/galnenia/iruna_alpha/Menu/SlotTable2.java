/*
 * Holds rows of ten slots and reads them back by row and column; each reader treats a row above
 * maxIndex as empty and returns 0 or null without touching the list.
 */
package com.galnenia.iruna_alpha.Menu;

import com.galnenia.iruna_alpha.ISFramework;

import java.util.ArrayList;

public final class SlotTable2 {

	public String title;
	public String unsupportedMessage;
	public int count;
	public int maxIndex;
	public int total;
	public ArrayList<SlotRow2> rows;

	SlotTable2() {
		title = ISFramework.c("iruna");
		unsupportedMessage = ISFramework.c("unsupported");
	
		this.count = 0;
	
		this.maxIndex = 0;
	
		this.total = 0;
	
		this.rows = new ArrayList<SlotRow2>();
	
		rows.clear();
	}

	final int getRowWeight(int row) {
		long _weight = 0;
	
		if (row <= maxIndex) {
			int _i = 0;
	
			// Sums slot count times item count over the filled slots, using a long; for example,
			// counts 3 and 4 with item counts 100 and 50 give 300 + 200 = 500.
			while (_i < 10) {
				if (rows.get(row).slots[_i].item != null) {
					int _count = rows.get(row).slots[_i].item.getCount();
	
					_weight += ((rows.get(row).slots[_i].count * _count));
				}
	
				_i += 1;
			}
	
			// -1 marks a total that is too large
			if (_weight > 2000000000L) {
				_weight = -1;
			}
		}
	
		// Sums up to 2,000,000,000 fit in an int, so the cast keeps them intact.
		return (int) _weight;
	}

	final int getCount(int row, int column) {
		if (row > maxIndex) {
			return 0;
		}
		if (rows.get(row).slots[column].item == null) {
			return 0;
		}
	
		return rows.get(row).slots[column].item.getCount();
	}

	final SlotEntry getSlot(int row, int column) {
		if (row > maxIndex) {
			return null;
		}
	
		return rows.get(row).slots[column];
	}
}
