/*
 * Holds a ChatTarget's number and title, copied once at construction, together with the ScrollList
 * that owns the entry.
 */
package com.galnenia.iruna_alpha.Menu;

import com.galnenia.iruna_alpha.skill.ChatTarget;

public final class ShortcutEntry {
	int number;
	String title;
	final ScrollList owner;

	public ShortcutEntry(final com.galnenia.iruna_alpha.Menu.ScrollList scrollList,
			final ChatTarget chatTarget) {
		this.owner = scrollList;
		this.number = chatTarget.getNumber();
		this.title = chatTarget.getTitle();
	}
}
