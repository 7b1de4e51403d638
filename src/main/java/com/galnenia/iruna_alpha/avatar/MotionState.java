/*
 * Three motion states: attacking, walking and stopped.
 */
package com.galnenia.iruna_alpha.avatar;

public enum MotionState {
    ATTACK, 
    WALK, 
    STOP;
}
