/*
 * Orders PetStorageScreen entries for sorting: mode 3 by index, mode 1 by y, mode 2 by width, and
 * mode 0 or any other mode treats all entries as equal.
 */
package com.galnenia.iruna_alpha.island2;

import java.util.Comparator;

public final class SortOrderComparator implements Comparator<Object> {
	final PetStorageScreen owner;
	private int mode;
	private int order;

	public SortOrderComparator(PetStorageScreen owner, int mode, int order) {
		this.owner = owner;
		this.mode = mode;
		this.order = order;
	}

	/**
	 * Order 0 sorts ascending and order 1 descending; any other order returns 0. Example in mode 3
	 * with indices 2 and 5: order 0 gives -1, order 1 gives 1, and equal indices give 0. Both
	 * arguments must be MenuEntry, or the casts throw ClassCastException.
	 */
	@Override
	public final int compare(Object first, Object second)
	{
		// The branches that skip assignment rely on this -1 to mean that the first entry sorts
		// earlier.
		int i = -1;

		MenuEntry entryA = (MenuEntry)first;
		MenuEntry entryB = (MenuEntry)second;

		switch (this.mode)
		{
		case 3:
			if (this.order == 0) {
				if (entryA.getIndex() >= entryB.getIndex())
					i = entryA.getIndex() > entryB.getIndex() ? 1 : 0;
			}
			else if (this.order == 1) {
				if (entryA.getIndex() > entryB.getIndex())
					break;
				i = entryA.getIndex() < entryB.getIndex() ? 1 : 0;
			} else {
				i = 0;
			}

			break;
		case 1:
			if (this.order == 0) {
				if (entryA.getY() >= entryB.getY())
					i = entryA.getY() > entryB.getY() ? 1 : 0;
			}
			else if (this.order == 1) {
				if (entryA.getY() > entryB.getY())
					break;
				i = entryA.getY() < entryB.getY() ? 1 : 0;
			} else {
				i = 0;
			}

			break;
		case 2:
			if (this.order == 0) {
				if (entryA.getWidth() >= entryB.getWidth())
					i = entryA.getWidth() > entryB.getWidth() ? 1 : 0;
			}
			else if (this.order == 1) {
				if (entryA.getWidth() > entryB.getWidth())
					break;
				i = entryA.getWidth() < entryB.getWidth() ? 1 : 0;
			} else {
				i = 0;
			}

			break;
		case 0:
		default:
			i = 0;
		}

		return i;
	}
}
