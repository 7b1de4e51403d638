package com.galnenia.iruna_alpha.Menu;

// One line of the death-screen tips table: shown to players whose level is within minLevel..maxLevel.
public final class Tip {
    private final int minLevel;
    private final int maxLevel;
    private final String message;

    public Tip(int minLevel, int maxLevel, String message) {
        this.minLevel = minLevel;
        this.maxLevel = maxLevel;
        this.message = message;
    }

    /**
     * Both bounds are inclusive, so "1-10" matches levels 1 and 10.
     */
    public final boolean matchesLevel(short level) {
        return this.minLevel <= level && level <= this.maxLevel;
    }

    public final String getMessage() {
        return this.message;
    }
}
