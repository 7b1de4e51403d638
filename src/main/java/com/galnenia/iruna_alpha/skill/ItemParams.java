/*
 * Declares only protected fields, mostly shorts, on top of MbacModel, with no methods or logic, so
 * subclasses or classes in the same package must set and read them.
 */
package com.galnenia.iruna_alpha.skill;

import com.galnenia.iruna_alpha.avatar.MbacModel;

public class ItemParams extends MbacModel {
	protected short weight;
	protected int itemType;
	protected String itemName;
	protected short durability;
	protected short maxDurability;
	protected short requiredLevel;
	protected short attack;
	protected short defense;
	protected short magicAttack;
	protected short magicDefense;
	protected short speed2;
	protected short hit;
	protected short evasion;
	protected short critical;
	protected short range;
	protected short level;
	protected short cost;
	protected short slot;
	protected short element;
	protected short flags;
}
