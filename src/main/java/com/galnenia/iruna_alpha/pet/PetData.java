package com.galnenia.iruna_alpha.pet;

import java.util.Vector;

/**
 * The field-pet list NativeConnection.getPetList reads: the confirmed instruct settings and one
 * PetRecord per pet.
 */
public final class PetData {
    public PetInstruct instruct;
    public Vector<PetRecord> entries = new Vector<PetRecord>();
}
