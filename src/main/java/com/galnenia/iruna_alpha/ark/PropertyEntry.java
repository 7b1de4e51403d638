/*
 * Holds one named property of a definition as two short values, plus the definition that owns it.
 */
package com.galnenia.iruna_alpha.ark;

final class PropertyEntry {
    final Definition owner;
    String name;
    short first;
    short second;

    public PropertyEntry(Definition owner, String name, short first, short second) {
        this.owner = owner;
        this.name = name;
        this.first = first;
        this.second = second;
    }
}
