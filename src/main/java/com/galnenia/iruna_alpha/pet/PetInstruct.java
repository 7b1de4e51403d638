package com.galnenia.iruna_alpha.pet;

/**
 * Field-pet instruct settings, in the order updatePetInstruct sends them and the pet list header
 * holds them: action (0 attack, 1 cover, 2 heal), magic rate (0-100), master heal rate and own heal
 * rate (0-90).
 */
public final class PetInstruct {
    final PetData owner;
    public short attackAction;
    public short magicRate;
    public short healMasterRate;
    public short healMeRate;

    public PetInstruct(PetData data, short attackAction, short magicRate, short healMasterRate, short healMeRate) {
        this.owner = data;
        this.attackAction = attackAction;
        this.magicRate = magicRate;
        this.healMasterRate = healMasterRate;
        this.healMeRate = healMeRate;
    }
}
