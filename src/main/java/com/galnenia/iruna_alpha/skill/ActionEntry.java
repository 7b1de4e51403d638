package com.galnenia.iruna_alpha.skill;

/**
 * ActionListの各動作
 * @see ActionList
 */
final class ActionEntry {
	/** 種類 */
	byte type;

	/** 引数 */
	int arg;

	/** 値 */
	int value;

	/** holder backreference */
	final ActionList owner;

	public ActionEntry(ActionList owner) {
		// Set once. Entries made by addEntry point to the list that holds them.
		this.owner = owner;
	}

	public final int getValue() {
		return value;
	}
}
