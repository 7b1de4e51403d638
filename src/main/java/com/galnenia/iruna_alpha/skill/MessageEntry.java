/*
 * Holds one preset server message: the channel it is shown on, its display text (empty means
 * nothing is shown), and the commands run after it.
 */
package com.galnenia.iruna_alpha.skill;

import java.util.Vector;

/**
 * ServerMessagesマスターのエントリ
 */
final class MessageEntry {
	int channel = 0;
	String text = "";
	Vector<String> commands = new Vector<String>();

	MessageEntry() {
		commands.clear();
	}
}
