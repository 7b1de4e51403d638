/*
 * Steps of the blacklist-add flow that BlacklistMenu.update() moves through.
 */
package com.galnenia.iruna_alpha.island;

enum BlacklistState {
    STATE_NON,
    STATE_ADD_BLACKLIST,
    STATE_WAIT_BLACKLIST,
    STATE_ERR,
    STATE_END
}
