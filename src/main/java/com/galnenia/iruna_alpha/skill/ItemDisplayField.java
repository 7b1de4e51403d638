/*
 * Lists the entries an item detail display can show, ending with a blank entry.
 */
package com.galnenia.iruna_alpha.skill;

public enum ItemDisplayField
{
	NAME,
	ITEM_NAME,
	ITEM_REFINE_NAME,
	TYPE,
	TYPE_AND_SELL_PRICE,
	ATK,
	DEF,
	ATK_AND_DEF,
	TRADE,
	SLOT_NUM,
	SLOT_ONE,
	SLOT_TWO,
	STAR,
	COMMENT,
	INFO,
	SELL_PRICE,
	BUY_PRICE,
	BLANK;
}
