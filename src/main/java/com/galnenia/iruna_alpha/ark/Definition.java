/*
 * Holds one definition record: an id, three text fields, a short array, and ordered lists of
 * properties and events. Each entry it creates keeps a link back to this definition.
 */
package com.galnenia.iruna_alpha.ark;

import java.util.Vector;

public final class Definition {
    int id;
    String name;
    String title;
    String description;
    short[] data;
    Vector<PropertyEntry> properties;
    Vector<EventEntry2> events;

    public Definition(int id, String name, String title, String description, short[] data) {
        this.id = id;
        this.name = name;
        this.title = title;
        this.description = description;
        this.data = data;
        this.properties = new Vector<>();
        this.events = new Vector<>();
    }

    public final void addEvent(String eventName, int code, short flag) {
        EventEntry2 eventEntry = new EventEntry2(this, eventName, code, flag);
        this.events.add(eventEntry);
    }

    /**
     * Scans the list for a property with the same name. A duplicate name is ignored, so the values
     * first given for a name are kept. The name must not be null. Events get no such check and may
     * repeat.
     */
    public final void addProperty(String name, short value1, short value2) {
        PropertyEntry property;
        int index = 0;
        while (true) {
            if (index >= this.properties.size()) {
                property = null;
                break;
            }
            if (name.equals(this.properties.get(index).name)) {
                property = this.properties.get(index);
                break;
            }
            index++;
        }
        if (property == null) {
            PropertyEntry entry = new PropertyEntry(this, name, value1, value2);
            this.properties.add(entry);
        }
    }
}
