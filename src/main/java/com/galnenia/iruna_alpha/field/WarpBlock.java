package com.galnenia.iruna_alpha.field;

/**
 * The route points shown for one card, found by the card's 10-byte key.
 */
public final class WarpBlock {
    public byte[] cardKey = new byte[10];
    public Point[] points = new Point[0];

    /** One stop of a route: the area it is in, the marker type and the world x and z. */
    public static final class Point {
        public int areaId;
        int type;
        float x;
        float z;

        public RoutePoint toRoutePoint() {
            return new RoutePoint(type, x, z);
        }
    }
}
