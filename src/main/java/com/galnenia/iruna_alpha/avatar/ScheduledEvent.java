/*
 * Records an id for a PlayerAvatar owner, together with the FrameClock time at which the record is
 * created.
 */
package com.galnenia.iruna_alpha.avatar;

import com.galnenia.iruna_alpha.FrameClock;

final class ScheduledEvent
{
    final PlayerAvatar owner;
    int id;
    double startTime;
        
    public ScheduledEvent(PlayerAvatar pOwner, int pID)
    {
        owner = pOwner;
        id = pID;
        startTime = FrameClock.getCurrentTime();
    }
}
