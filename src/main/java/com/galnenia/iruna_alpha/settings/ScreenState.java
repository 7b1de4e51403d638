/*
 * Five screen display states, STATE_NONE through STATE_END.
 */
package com.galnenia.iruna_alpha.settings;

public enum ScreenState {
    STATE_NONE,
    STATE_CHECKED,
    STATE_STANDBY,
    STATE_SHOWING,
    STATE_END;
}
