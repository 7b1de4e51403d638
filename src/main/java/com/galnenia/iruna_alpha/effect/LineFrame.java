/*
 * Set of solid-colour rectangles read from parts line_0 to line_9 of an SSA sheet, each turned
 * into a ColorQuad with one colour on all corners. loadLines must run first; draw paints the quads
 * as they are, and drawWithShadow paints each over a copy offset by 2 pixels.
 */
package com.galnenia.iruna_alpha.effect;

import com.galnenia.iruna_alpha.Native.NativeUImanager;

import java.util.Vector;

public final class LineFrame {
    private Vector<ColorQuad> lines;
    
    public LineFrame() {
        this.lines = new Vector<ColorQuad>();
    }
    
    public final void draw() {
        for (ColorQuad quad : this.lines) {
            quad.draw();
        }
    }
    
    /**
     * Clears earlier lines first, so repeated loads replace rather than add. Part coordinates are
     * read as left, top, right, bottom, which is where the size comes from.
     */
    public final void loadLines(String sheetName, int alpha, int r, int g, int b) {
        this.lines.clear();
        for (int i = 0; i < 10; i++) {
            int[] coords = NativeUImanager.getPartsPosition(sheetName, "line_" + i);
            // parts that do not exist report all-zero coordinates
            if (coords[0] != 0 || coords[1] != 0 || coords[2] != 0 || coords[3] != 0) {
                ColorQuad quad = new ColorQuad(coords[0], coords[1], coords[2] - coords[0], coords[3] - coords[1]);
                quad.setColorTopRight(alpha, r, g, b);
                quad.setColorTopLeft(alpha, r, g, b);
                quad.setColorBottomLeft(alpha, r, g, b);
                quad.setColorBottomRight(alpha, r, g, b);
                this.lines.add(quad);
            }
        }
    }
    
    public final void drawWithShadow() {
        // One quad is reused for every shadow, moved and resized before each line, which is drawn
        // straight after so it sits on top.
        ColorQuad shadow = new ColorQuad(0, 0, 0, 0);
        shadow.setColors(-16777216, -16777216, -16777216, -16777216);
        for (ColorQuad quad : this.lines) {
            shadow.setPosition(quad.getX() + 2, quad.getY() + 2);
            shadow.setSize(quad.getWidth(), quad.getHeight());
            shadow.draw();
            quad.draw();
        }
    }
}
