package com.galnenia.iruna_alpha.input;

/**
 * What a pointer did since the last touch update (see TouchState.getState).
 */
public enum TouchAction {
   NON,
   DOWN,
   MOVE,
   UP
}
