/*
 * Carries the data for one menu entry: a title, option texts, optional tag texts, a kind, a level
 * kept in id, a count kept in value, and a short kept in detailId, all package-private and filled
 * in by the two constructors.
 */
package com.galnenia.iruna_alpha.Menu;

public final class MenuEntry {
    String label;
    String[] descriptions;
    String[] subDescriptions;
    int id;
    int value;
    int kind;
    short detailId;

    /**
     * subDescriptions stays the empty array and detailId stays 0 here; value takes the count.
     */
    public MenuEntry(final int kind, final int level, final int count, final String title, final String[] options) {
        this.subDescriptions = new String[0];
        this.kind = kind;
        this.id = level;
        this.value = count;
        this.label = title;
        this.descriptions = options;
    }

    /**
     * The count argument is ignored and value stays 0. subDescriptions takes the given array as is, replacing
     * the empty default.
     */
    public MenuEntry(final int kind, final int level, final int ignoredCount, final String title, final String[] options, final String[] tags, final short flags) {
        this.subDescriptions = new String[0];
        this.kind = kind;
        this.id = level;
        this.value = 0;
        this.label = title;
        this.descriptions = options;
        this.subDescriptions = tags;
        this.detailId = flags;
    }
}
