package com.galnenia.iruna_alpha.pet;

/**
 * HP and MP changes of one field pet (target is its pet id).
 */
public final class PetHpMpChange {
    final PetManager owner;
    public int hpChange;
    public int mpChange;
    public int target;

    public PetHpMpChange(PetManager manager) {
        this.owner = manager;
    }
}
