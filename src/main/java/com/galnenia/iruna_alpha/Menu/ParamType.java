package com.galnenia.iruna_alpha.Menu;

/**
 * PARAM_MAX's ordinal, 7, sizes the StatusLevels arrays. Index 0 is skipped by addExp.
 */
public enum ParamType {
	PARMA_NONE, // 0x00
	PARAM_STR, // 0x01
	PARAM_INT, // 0x02
	PARAM_VIT, // 0x03
	PARAM_AGI, // 0x04
	PARAM_DEX, // 0x05
	PARAM_LUK, // 0x06
	PARAM_MAX, // 0x07
}
