/*
 * Lazily created registry of live floating texts, which add themselves on construction. update
 * advances each text once per call and drops those whose update returns false; draw paints what
 * remains in insertion order.
 */
package com.galnenia.iruna_alpha.effect;

import java.util.ArrayList;

public final class EffectManager3 {
    private static EffectManager3 instance = null;
    private ArrayList<FloatingText2> effects = new ArrayList<FloatingText2>();
    
    private EffectManager3() {
    }
    
    public static EffectManager3 getInstance() {
        if (instance == null) {
            instance = new EffectManager3();
        }
        return instance;
    }
    
    public final void add(FloatingText2 ft) {
        this.effects.add(ft);
    }
    
    public final void update() {
        for (int i = 0; i < this.effects.size(); i++) {
            FloatingText2 ft = this.effects.get(i);
            // Stepping i back after a removal keeps the next entry from being skipped when the
            // list shifts down.
            if (!ft.update()) {
                this.effects.remove(i);
                i--;
            }
        }
    }
    
    public final void draw() {
        for (int i = 0; i < this.effects.size(); i++) {
            FloatingText2 ft = this.effects.get(i);
            ft.draw();
        }
    }
    
    public final void clear() {
        this.effects.clear();
    }
    
    public final int size() {
        return this.effects.size();
    }
}
