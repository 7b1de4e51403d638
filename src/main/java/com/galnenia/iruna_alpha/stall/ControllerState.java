package com.galnenia.iruna_alpha.stall;

/**
 * States of StallMenuController. getStateIndex reports S_NONE as -1 and the others by ordinal(),
 * so S_NONE must stay first.
 */
enum ControllerState {
    S_NONE,
    S_MENU,
    S_MOVE
}
