/*
 * Holds one short id and one short value, both starting at zero.
 */
package com.galnenia.iruna_alpha.Menu;

public final class EntryRecord {

	final MenuManager owner;
	public short id;
	public short value;

	public EntryRecord(MenuManager manager) {
		owner = manager;
	
		this.id = 0;
	
		this.value = 0;
	}
}
