package com.galnenia.iruna_alpha.Menu;

/**
 * The hex comments give each ordinal. Inserting a constant shifts every later one.
 */
enum MenuState {
	S_NONE, // 0x00
	S_START, // 0x01
	S_WAIT_LIST, // 0x02
	S_SELECT_TOP, // 0x03
	S_ITEM_MENU, // 0x04
	S_ENTER_ITEM, // 0x05
	S_ENTER_EDIT, // 0x06
	S_ENTER_WAIT, // 0x07
	S_ITEM_EDIT, // 0x08
	S_EDIT_WAIT, // 0x09
	S_CANCEL_ITEM, // 0x0a
	S_RENEW, // 0x0b
	S_GET_MONEY, // 0x0c
}
