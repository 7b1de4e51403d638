package com.galnenia.iruna_alpha.pet;

/**
 * One field pet as the pet list gives it: its id, species (monster id), name, level, exp (percent
 * of the level), affection, the six stats (STR, INT, VIT, AGI, DEX, CRT) and its maximum HP and MP.
 */
public final class PetRecord {
    final PetData owner;
    public int petId;
    public short monsterId;
    public String name;
    public short level;
    public short exp;
    public short affection;
    public short[] stats;
    public short maxHp;
    public short maxMp;

    public PetRecord(PetData data, int petId, short monsterId, String name, short level, short exp, short affection,
            short str, short intel, short vit, short agi, short dex, short crt, short maxHp, short maxMp) {
        this.owner = data;
        this.petId = petId;
        this.monsterId = monsterId;
        this.name = name;
        this.level = level;
        this.exp = exp;
        this.affection = affection;
        this.stats = new short[] { str, intel, vit, agi, dex, crt };
        this.maxHp = maxHp;
        this.maxMp = maxMp;
    }
}
