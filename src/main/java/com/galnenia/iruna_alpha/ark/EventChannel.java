/*
 * Holds one event channel's entries, its owning queue, a state byte and a dirty flag. clear()
 * empties the entries and the flag but keeps the state.
 */
package com.galnenia.iruna_alpha.ark;

import java.util.Vector;

final class EventChannel {
    final EventQueue owner;
    Vector<EventEntry> events;
    byte state;
    boolean dirty;
    
    public EventChannel(EventQueue queue) {
        owner = queue;
        events = new Vector<EventEntry>();
        state = 1;
        dirty = false;
    }
    public final void clear() {
        events.clear();
        dirty = false;
    }
}
