package com.galnenia.iruna_alpha.field;

/**
 * Field state kept by FieldMapManager: whether the field is on, and the warp routes when
 * warpRouteFlag is 1.
 */
public final class FieldState {
    public boolean enabled;
    public WarpData warpData;
}
