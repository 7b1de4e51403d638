package com.galnenia.iruna_alpha.ark;

/**
 * The area whose script triggers are armed. A warp resets it before the new area's scripts run.
 */
public final class ScriptTrigger {
    private static int areaId = 0;

    public static void reset(int area) {
        areaId = area;
    }
}
