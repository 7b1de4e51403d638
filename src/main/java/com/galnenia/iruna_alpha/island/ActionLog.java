package com.galnenia.iruna_alpha.island;

import com.galnenia.iruna_alpha.cultivation.CultivationManager;
import com.galnenia.iruna_alpha.cultivation.CultivationPlant;

import java.util.ArrayList;

/**
 * Marks the planters (island objects of kind 40) whose cultivation entry waits for the player,
 * that is whose flag is not 0, with the object's target marker.
 */
public final class ActionLog {
    private static ActionLog instance = new ActionLog();
    private ArrayList<MapObject> marked = new ArrayList<>();
    private boolean enabled = true;
    private boolean pending;

    private ActionLog() {
    }

    public static ActionLog getInstance() {
        return instance;
    }

    /** Rebuilds the marked planters from the cultivation entries. */
    public final void refresh() {
        marked.clear();
        pending = false;
        for (MapObject obj : IslandManager2.getInstance().getObjects().values()) {
            if (obj.getKind() == 40) {
                CultivationPlant entry = CultivationManager.getInstance().findEntry(obj.getItemId());
                if (entry != null && entry.getFlag() != 0) {
                    marked.add(obj);
                }
            }
        }
    }

    /** A planter was added or moved: the marks are rebuilt on the next update. */
    public final void flush() {
        pending = true;
    }

    public final void update() {
        if (pending) {
            refresh();
        }
    }

    /** Draws the marks; called in the 3D pass before the island objects. */
    public final void release() {
        if (enabled) {
            for (MapObject obj : marked) {
                obj.render();
            }
        }
    }

    public final void clear() {
        marked.clear();
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
