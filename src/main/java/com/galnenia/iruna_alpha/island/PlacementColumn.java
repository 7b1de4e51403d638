/*
 * Column positions in a saved placement line; the last ordinal gives the column count.
 */
package com.galnenia.iruna_alpha.island;

enum PlacementColumn {
    UUID,
    POS_X,
    POS_Y,
    POS_Z,
    ROT,
    MOTHER_UUID,
    CHILD_UUID,
    OBJECT_STATE_MAX
}
