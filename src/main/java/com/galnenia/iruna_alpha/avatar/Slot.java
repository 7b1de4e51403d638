/*
 * Holds a slot index and count for an owning PlayerAvatar.
 */
package com.galnenia.iruna_alpha.avatar;

final class Slot
{ 
    int slotIndex;
    int slotCount;
    final PlayerAvatar owner;

    Slot(PlayerAvatar pOwner)
    {
        owner = pOwner;
    }
}
