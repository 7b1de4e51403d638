/*
 * Tracks one selection for BattleEventHandler as a flag plus index, row and column. false and -1
 * in each field mean nothing is selected, and reset restores that state.
 */
package com.galnenia.iruna_alpha.skill;

final class SelectionState {

    final BattleEventHandler outer;
    public boolean selected;
    public int index;
    public int row;
    public int column;

    public SelectionState(BattleEventHandler outer) {
        this.outer = outer;
        this.selected = false;
        this.index = -1;
        this.row = -1;
        this.column = -1;
        reset();
    }

    public final void reset() {
        this.selected = false;
        this.index = -1;
        this.row = -1;
        this.column = -1;
    }
}
