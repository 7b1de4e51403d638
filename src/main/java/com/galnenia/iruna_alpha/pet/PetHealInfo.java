package com.galnenia.iruna_alpha.pet;

/**
 * A field-pet heal: the amount and its type (1 the pet itself, 2 the player).
 */
public final class PetHealInfo {
    final PetManager owner;
    public int amount;
    public byte type;

    public PetHealInfo(PetManager manager) {
        this.owner = manager;
    }
}
