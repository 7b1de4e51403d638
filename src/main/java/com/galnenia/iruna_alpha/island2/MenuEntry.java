/*
 * Holds one entry of PetStorageScreen: its index, name, size and position (stored as shorts) and a
 * flag. SortOrderComparator orders entries by the index, y or width read from here.
 */
package com.galnenia.iruna_alpha.island2;

final class MenuEntry {
	final PetStorageScreen owner;
	int index;
	String name;
	private short width;
	private short height;
	private short x;
	private short y;
	private boolean flagged;

	MenuEntry(PetStorageScreen owner, int index, String name, short width, short height, short x, short y, boolean flagged) {
		this.owner = owner;
		this.index = index;
		this.name = name;
		this.width = width;
		this.height = height;
		this.y = y;
		this.x = x;
		this.flagged = flagged;
	}

	public final int getIndex() { return this.index; }


	public final void setName(String name) {
		this.name = name;
	}

	public final void resetFlag(boolean flag)
	{
		this.flagged = false;
	}

	public final short getWidth() { return this.width; }


	public final short getX() {
		return this.x;
	}

	/**
	 * Only y has a setter, so a y sort uses the current position rather than the one given at
	 * construction.
	 */
	public final void setY(short y) {
		this.y = y;
	}

	public final short getHeight() { return this.height; }


	public final short getY() {
		return this.y;
	}
	public final String getName() { return this.name; }


	public final boolean isFlagged() {
		return this.flagged;
	}
}
