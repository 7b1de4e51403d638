/*
 * One pending delayed effect held by EffectManager: the target id, the time left in frame-delta
 * units, the effect type and the varargs array given to addEffect.
 */
package com.galnenia.iruna_alpha.skill;

final class EffectEntry
{
	final EffectManager owner;
	int targetId;
	int remaining;
	EffectType type;
	Object[] args;

	EffectEntry(final EffectManager owner, final int targetId, final int remaining, final EffectType type, final Object... args) {
		this.owner = owner;
		this.targetId = targetId;
		this.remaining = remaining;
		this.type = type;
		this.args = args;
	}
}
