/*
 * Holds one blocked player's id and display name, which setEntry always sets together; a new entry
 * has id 0 and an empty name.
 */
package com.galnenia.iruna_alpha.Menu;

// Single blocked-player entry held by BlacklistMenu.
public final class BlacklistEntry {
    private int entryId = 0;
    private String entryName = "";

    public final int getEntryId() {
        return this.entryId;
    }

    public final void setEntry(int id, String name) {
        this.entryId = id;
        this.entryName = name;
    }

    public final String getEntryName() {
        return this.entryName;
    }
}
