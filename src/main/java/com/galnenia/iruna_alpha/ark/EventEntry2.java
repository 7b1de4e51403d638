/*
 * Holds one named event of a definition, with its code, its flag and its owning definition.
 */
package com.galnenia.iruna_alpha.ark;

final class EventEntry2 {
    final Definition owner;
    String name;
    int code;
    short flag;

    public EventEntry2(Definition owner, String name, int code, short flag) {
        this.owner = owner;
        this.name = name;
        this.code = code;
        this.flag = flag;
    }
}
