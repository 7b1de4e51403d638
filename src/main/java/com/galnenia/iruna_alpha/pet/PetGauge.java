/*
 * Holds a shown gauge value and the target it moves to: setTarget sets the goal, each update call
 * steps the value toward it, and reset sets both at once so no slide follows.
 */
package com.galnenia.iruna_alpha.pet;

import com.galnenia.iruna_alpha.FrameClock;

/**
 * A gauge value that slides toward its target: a full bar (the maximum) takes 1000 frame-delta
 * units.
 */
public final class PetGauge {
    final PetManager owner;
    private float value;
    private int target;

    public PetGauge(PetManager manager) {
        this.owner = manager;
    }

    public final void setTarget(int target) {
        this.target = target;
    }

    public final float getValue() {
        return value;
    }

    public final void reset(int value) {
        this.value = value;
        this.target = value;
    }

    public final void update(int maxValue) {
        // With maxValue 200 and a frame delta of 50, the step is 10; min and max stop the value at
        // the target instead of passing it.
        float step = maxValue * (float) FrameClock.getFrameDelta() / 1000.0F;
        if (value < target) {
            value = Math.min(target, value + step);
        } else if (value > target) {
            value = Math.max(target, value - step);
        }
    }
}
