/*
 * Holds the main and the sub gauge. The static initializer runs the private constructor once,
 * resetting the main gauge for state 0 and the sub gauge for state 2. updateGauges feeds the main
 * gauge from the primary pair when primaryValue is positive, and otherwise from the secondary pair
 * as state 1.
 */
package com.galnenia.iruna_alpha.effect;

public final class GaugeController {
    // Main/sub gauge bars
    private static GaugeBar gaugeMain;
    private static GaugeBar gaugeSub;

    private static boolean active;

    static {
        GaugeController singleton = new GaugeController();
    }

    private GaugeController() {
        gaugeMain = new GaugeBar(this);
        gaugeSub = new GaugeBar(this);
        gaugeMain.reset(0, 0);
        gaugeSub.reset(2, 0);
        active = false;
    }

    public static void tick() {
        gaugeMain.tick();
        gaugeSub.tick();
    }

    private static void applyGauge(int index, int value, int max) {
        if (index == 0 || index == 1) {
            // active receives the result of setValues, so it is true when the main gauge is empty.
            active = gaugeMain.setValues(index, value, max);
        } else if (index == 2) {
            gaugeSub.setValues(index, value, max);
        }
    }

    public static void updateGauges(int primaryValue, int primaryMax, int secondaryValue, int secondaryMax, int subValue, int subMax) {
        if (primaryValue > 0) {
            applyGauge(0, primaryValue, primaryMax);
        } else {
            applyGauge(1, secondaryValue, secondaryMax);
        }

        // Update sub gauge
        applyGauge(2, subValue, subMax);
    }

    public static boolean isGaugeActive() {
        return gaugeMain.value > 0 || gaugeSub.value > 0;
    }
}
