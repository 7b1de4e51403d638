package com.galnenia.iruna_alpha.island;

/**
 * Egg settings of the land settings file: the highest egg id (EGG_MAX_ID).
 */
public final class EggData {
    public static int maxEggId;
}
