package com.galnenia.iruna_alpha.Menu;

public final class MenuEntry {
    String title;
    String[] options;
    String[] tags;
    int level;
    int count;
    int kind;
    short flags;

    public MenuEntry(final int kind, final int level, final int count, final String title, final String[] options) {
        this.tags = new String[0];
        this.kind = kind;
        this.level = level;
        this.count = count;
        this.title = title;
        this.options = options;
    }

    /**
     * The count argument is ignored and count stays 0. tags takes the given array as is, replacing
     * the empty default.
     */
    public MenuEntry(final int kind, final int level, final int ignoredCount, final String title, final String[] options, final String[] tags, final short flags) {
        this.tags = new String[0];
        this.kind = kind;
        this.level = level;
        this.count = 0;
        this.title = title;
        this.options = options;
        this.tags = tags;
        this.flags = flags;
    }
}
