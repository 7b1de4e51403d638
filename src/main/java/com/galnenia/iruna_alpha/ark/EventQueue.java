/*
 * Queues event values on a main channel and a sub channel that are chosen by the inherited
 * eventType. onReset marks the chosen channel dirty. incrementCounter90 then sends the main
 * channel's state and values to NativeConnection, but only when the channel is dirty, and clears
 * it. addBonus33 clears the chosen channel and sets its state back to 1. The results list is read
 * front first.
 */
package com.galnenia.iruna_alpha.ark;

import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.field.FieldMapManager;

import java.util.Vector;

public class EventQueue extends SkillEffectApplier {

    int pending;
    EventChannel channelMain = new EventChannel(this);
    EventChannel channelSub = new EventChannel(this);
    Vector<Integer> results = new Vector<Integer>();

    /**
     * Removes the first entry with this id and every entry after it, then appends the new one. For
     * example, ids [4,7,9] with setEvent(7,v) become [4,7]. Only the main channel is used.
     */
    public final void setEvent(int eventId, byte value) {
        pending = 0;
        final EventChannel channel = channelMain;
        boolean found = false;
        for (int i = 0; i < channel.events.size(); i++) {
            if (!found && channel.events.get(i).eventId == eventId) {
                found = true;
            }
            if (found) {
                channel.events.remove(i);
                i--;
            }
        }
        channel.events.add(new EventEntry(channel.owner, eventId, value));
    }

    @Override
    public final void onReset() {
        if (status == 2 || status == 3) {
            return;
        }
        if (eventType == 1) {
            channelSub.dirty = true;
        } else if (eventType == 0) {
            channelMain.dirty = true;
        }
    }

    public final void addBonus33() {
        if (eventType == 1) {
            channelSub.clear();
            channelSub.state = 1;
        } else if (eventType == 0) {
            pending = 0;
            channelMain.clear();
            channelMain.state = 1;
        }
    }

    public final void incrementCounter90() {
        if (eventType == 1) {
            channelSub.clear();
        } else if (eventType == 0) {
            EventChannel channel = channelMain;
            if (channel.dirty) {
                // The packet is the state followed by each value. For example, state 1 with values
                // [3,5] gives {1,3,5} with a length of 3. After sending, the state becomes 0.
                byte[] data = new byte[channel.events.size() + 1];
                data[0] = channel.state;
                for (int i = 0; i < channel.events.size(); i++) {
                    data[i+1] = channel.events.get(i).value;
                }
                NativeConnection.eventStart(channel.owner.objectId,FieldMapManager.getInstance().getAreaId(),data,data.length);
                channel.state = 0;
            }
            channelMain.clear();
        }
    }

    public final boolean incrementCounter94() {
        return results.size() > 0;
    }

    /**
     * Removes and returns the oldest result, or 0 when the list is empty, so 0 cannot be told
     * apart from a stored 0.
     */
    public final int addBonus138() {
        int result = 0;
        if (results.size() == 0) {
            result = 0;
        } else {
            result = results.get(0);
            results.remove(0);
        }
        return result;
    }
}
