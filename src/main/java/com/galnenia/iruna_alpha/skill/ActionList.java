/*
 * Groups an id, kind and parameter with an ordered list of actions, each holding a type, argument
 * and value; addEntry appends a new ActionEntry that points back to this list.
 */
package com.galnenia.iruna_alpha.skill;

import java.util.Vector;

/**
 * 動作リスト
 * @see ActionEntry
 */
public final class ActionList {
	/** ID */
	short id;

	/** 種類 */
	byte kind;

	/** パラメータ */
	int param;

	/** 動作リスト */
	Vector<ActionEntry> entries;

	public ActionList(short id, byte kind, int param) {
		this.id = id;
		this.kind = kind;
		this.param = param;
		entries = new Vector<ActionEntry>();
	}

	public final void addEntry(byte type, int arg, int val) {
		ActionEntry ae = new ActionEntry(this);
		ae.type = type;
		ae.arg = arg;
		ae.value = val;
		entries.add(ae);
	}
}
