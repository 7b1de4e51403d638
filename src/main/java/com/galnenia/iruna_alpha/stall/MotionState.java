package com.galnenia.iruna_alpha.stall;

/**
 * States of StallManager. getCurrentState reports S_NONE as -1 and S_DRAW_MOTION by ordinal().
 */
enum MotionState {
    S_NONE,
    S_DRAW_MOTION
}
