/*
 * Records a column and a row together with the game state they belong to.
 */
package com.galnenia.iruna_alpha.ark;

public final class GridCell {
    final GameState owner;
    int column;
    int row;

    public GridCell(GameState owner, int column, int row) {
        this.owner = owner;
        this.column = -1;
        this.row = -1;
        this.column = column;
        this.row = row;
    }
}
