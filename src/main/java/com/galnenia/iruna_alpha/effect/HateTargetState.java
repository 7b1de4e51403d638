package com.galnenia.iruna_alpha.effect;

/**
 * Which monster the hate gauge of the chat log follows; -1 when none is held.
 */
public final class HateTargetState {
    private static HateTargetState instance = null;
    public int targetId = -1;

    public static HateTargetState getInstance() {
        if (instance == null) {
            instance = new HateTargetState();
        }
        return instance;
    }
}
