/*
 * Holds layout state shared by menu screens: a position, alignment and hidden flags, margin,
 * offset and size pairs, and x/y scale factors. The constructor reads the current GL view size, so
 * a menu must be built only after that size is known.
 */
package com.galnenia.iruna_alpha.Menu;

import com.galnenia.iruna_alpha.effect.GlGraphics;

/** Base class for menu screens */
public abstract class BaseMenu {

    protected static final String[] debugWindowFiles = new String[] {"/ui/debug_window.dat"};
    protected static final String[] partFiles = new String[] {"/ui/parts01.dat", "/ui/parts_icon01.dat", "/ui/parts02.dat"};
	
    protected int[] position; // Screen coordinates

    private boolean dirty;

    protected int alignment;
    protected boolean hidden;

    private int[] margins;
    private int[] offsets;
    private int[] sizes;

    private float[] scales; // Ratio of the 480x320 design size to the view size

    protected int scaleMode;

    /**
     * Writes into the existing array, which is why the constructor allocates position before
     * calling this.
     */
    public final void setPosition(int x, int y) {
        position[0] = x;
        position[1] = y;
    }

    // ========== Constructor ==========
    BaseMenu() {
        dirty = false;
        alignment = 0;
        hidden = false;
        margins = new int[] { 0, 0 };
        offsets = new int[] { 0, 0 };
        sizes = new int[] { 0, 0 };
        scales = new float[] { 0.0f, 0.0f };
        scaleMode = 0;
        position = new int[] { 0, 0 };
        // Float division, e.g. a 960x640 view gives 0.5 and 0.5; a zero view size yields infinity
        // rather than an exception.
        scales[0] = (480.0f / (float)GlGraphics.getViewWidth());
        scales[1] = (320.0f / (float)GlGraphics.getViewHeight());
        setPosition(0, 100);
    }
}
