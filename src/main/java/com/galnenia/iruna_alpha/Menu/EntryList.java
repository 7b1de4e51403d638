/*
 * Keeps a list of id/value records for one MenuManager: add appends without checking for an
 * existing id, so findById, a front-to-back scan, returns the earliest match or null.
 */
package com.galnenia.iruna_alpha.Menu;

import java.util.Vector;

public final class EntryList {

	final MenuManager owner;
	public Vector<EntryRecord> entries;

	public EntryList(MenuManager manager) {
		owner = manager;
	
		this.entries = new Vector<EntryRecord>();
	}

	public EntryRecord findById(int id) {
		int i = 0;
		while (i < entries.size()) {
			EntryRecord entry = entries.get(i);
			
			if (entry.id == id) {
				return entry;
			}
			++i;
		}
	
		return null;
	}

	public void add(short id, short value) {
		EntryRecord entry = new EntryRecord(owner);
	
		entry.id = id;
	
		entry.value = value;
	
		entries.add(entry);
	}
}
