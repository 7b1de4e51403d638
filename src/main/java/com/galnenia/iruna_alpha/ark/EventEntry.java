/*
 * Pairs an event id with its byte value, tagged with the owning EventQueue.
 */
package com.galnenia.iruna_alpha.ark;

final class EventEntry {
    final EventQueue owner;
    int eventId;
    byte value;
    public EventEntry(EventQueue queue, int eventId, byte value) {
        owner = queue;
        this.eventId = eventId;
        this.value = value;
    }
}
