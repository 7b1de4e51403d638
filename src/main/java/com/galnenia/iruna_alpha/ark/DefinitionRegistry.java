/*
 * Collects definitions in insertion order and keeps at most one per id.
 */
package com.galnenia.iruna_alpha.ark;

import java.util.Vector;

public final class DefinitionRegistry {
    Vector<Definition> definitions = new Vector<>();

    /**
     * Scans the list for an entry with the same id and drops the new definition if one is found,
     * so the first one added for an id wins.
     */
    public final void add(Definition definition) {
        Definition existing;
        int targetId = definition.id;
        int index = 0;
        while (true) {
            if (index >= this.definitions.size()) {
                existing = null;
                break;
            }
            if (this.definitions.get(index).id == targetId) {
                existing = this.definitions.get(index);
                break;
            }
            index++;
        }
        if (existing == null) {
            this.definitions.add(definition);
        }
    }
}
