package com.galnenia.iruna_alpha.Menu;

/**
 * POS_NUM's ordinal, 5, equals the number of positions before it.
 */
public enum ScreenPosition {
	POS_UP, // 0x00
	POS_LEFT, // 0x01
	POS_CENTER, // 0x02
	POS_RIGHT, // 0x03
	POS_DOWN, // 0x04
	POS_NUM, // 0x05
}
