package com.galnenia.iruna_alpha.field;

/**
 * A route marker on the minimap: type picks one of three marker sprites, x and y are world x and
 * z.
 */
public final class RoutePoint {
    public int type;
    public float x;
    public float y;

    RoutePoint(int type, float x, float y) {
        this.type = type;
        this.x = x;
        this.y = y;
    }
}
