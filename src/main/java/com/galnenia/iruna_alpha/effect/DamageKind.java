/*
 * Kinds of damage and recovery a hit can carry, with NOT_SET unset.
 */
package com.galnenia.iruna_alpha.effect;

public enum DamageKind
{
    NOT_SET, NORMAL_DAMAGE, STATUS_AILMENT_DAMAGE, AUTO_SKILL_DAMAGE, SKILL_DAMAGE, NORMAL_RECOVERY, STATUS_AILMENT_RECOVERY, AUTO_SKILL_RECOVERY, SKILL_RECOVERY;
}
