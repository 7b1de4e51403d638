package com.galnenia.iruna_alpha.pet;

/**
 * A field-pet hit: the damage, the id of the one hit (the monster for the pet's attack, the pet
 * for damage taken) and flags (0x1 shield, 0x2 critical, 0x4 logged; for damage taken 0 normal, 1
 * critical, 2 devotion).
 */
public final class PetAttackDamage {
    final PetManager owner;
    public int damage;
    public int petId;
    public int extraDamage;
    public short flags;

    public PetAttackDamage(PetManager manager) {
        this.owner = manager;
    }
}
