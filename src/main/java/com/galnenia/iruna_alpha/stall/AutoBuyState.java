/*
 * Steps of the automatic buying flow: input, search, item choice, island travel, and the stall
 * purchase requests.
 */
package com.galnenia.iruna_alpha.stall;

enum AutoBuyState {
    STATE_NONE,
    STATE_INPUT,
    STATE_WAIT_SEARCH,
    STATE_SELECT_ITEM,
    STATE_CHECK_MOVE,
    STATE_MOVE_ISLAND,
    STATE_BUY_FINAL,
    STATE_BUY_GET_STALL_INFO,
    STATE_BUY_GET_STALL_ERR,
    STATE_BUY_SEND_BUY_ITEM,
    STATE_WAIT_WAIT_STAR_ABILITY
}
