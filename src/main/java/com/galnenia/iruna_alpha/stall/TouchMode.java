/*
 * Touch handling states: no touch, or return.
 */
package com.galnenia.iruna_alpha.stall;

public enum TouchMode {
    TOUCH_NONE,
    TOUCH_RETURN
}
