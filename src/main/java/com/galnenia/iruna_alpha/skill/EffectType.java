/*
 * Kinds of delayed effect that EffectManager.update applies.
 */
package com.galnenia.iruna_alpha.skill;

public enum EffectType
{
    EFFECT_BANDER_SNATCH(0);

	private EffectType(final int id) {
	}
}
