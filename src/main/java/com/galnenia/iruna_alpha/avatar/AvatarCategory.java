package com.galnenia.iruna_alpha.avatar;

/**
 * Ordinals are state types. setAction rejects EMOTION (0) and COUNT, isWeaponAction needs
 * SWORD..THROW contiguous, and EMOTION2 and above run at full speed.
 */
public enum AvatarCategory
{
    EMOTION,
    NORMAL,     // 일반
    SWORD,      // 검
    ARROW,      // 활
    CLUB,       // BLUNT
    CLOW,
    THROW,      // THROWING
    EMOTION2,
    COUNT
}
