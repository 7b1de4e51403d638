/*
 * Screen-space rectangle with one ARGB colour per corner, handed to the native polygon drawer on
 * each draw. Position, size, colours, corner size and the filled flag are held as plain state and
 * read only when draw runs. Corner order in the colour array is top-left, top-right, bottom-right,
 * bottom-left.
 */
package com.galnenia.iruna_alpha.effect;

import com.galnenia.iruna_alpha.Native.NativeGraphics;

public final class ColorQuad {
    protected int x = 0;
    protected int y = 0;
    protected int width = 0;
    protected int height = 0;
    private int[] colors;
    private int cornerSize = 0;
    protected boolean visible = true;
    protected boolean filled = false;
    
    public ColorQuad(int x, int y, int width, int height) {
        this.setPosition(x, y);
        this.setSize(width, height);
        // All four corners start as -1, with every bit set, so each channel is 255 until changed.
        this.setColors(-1, -1, -1, -1);
    }
    
    public final int getX() {
        return this.x;
    }
    
    public final void setCornerSize(int size) {
        this.cornerSize = size;
    }
    
    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }
    
    /**
     * Replaces the whole array. Arguments go in the order top-left, top-right, bottom-right,
     * bottom-left.
     */
    public final void setColors(int color1, int color2, int color3, int color4) {
        this.colors = new int[] { color1, color2, color3, color4 };
    }
    
    public final int getY() {
        return this.y;
    }
    
    public final void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
    
    public final void setColorTopLeft(int a, int r, int g, int b) {
        // Masks each channel to 8 bits and packs it as A, R, G, B from high byte to low. For
        // example, a=128, r=255, g=0, b=0 gives 0x80FF0000; the fields do not overlap, so + acts
        // as a bitwise or.
        this.colors[0] = ((a & 0xFF) << 24) + ((r & 0xFF) << 16) + ((g & 0xFF) << 8) + (b & 0xFF);
    }
    
    public final int getWidth() {
        return this.width;
    }
    
    public final void setColorTopRight(int a, int r, int g, int b) {
        this.colors[1] = ((a & 0xFF) << 24) + ((r & 0xFF) << 16) + ((g & 0xFF) << 8) + (b & 0xFF);
    }
    
    public final int getHeight() {
        return this.height;
    }
    
    public final void setColorBottomRight(int a, int r, int g, int b) {
        this.colors[2] = ((a & 0xFF) << 24) + ((r & 0xFF) << 16) + ((g & 0xFF) << 8) + (b & 0xFF);
    }
    
    public final void draw() {
        if (!this.visible) {
            return;
        }
        // The current view size is passed on every call, so the quad follows viewport changes
        // without being rebuilt.
        NativeGraphics.DrawColorPolygon(this.x, this.y, GlGraphics.getViewWidth(), GlGraphics.getViewHeight(), this.cornerSize, this.colors[0], this.colors[1], this.colors[2], this.colors[3], this.width, this.height, this.filled);
    }
    
    public final void setColorBottomLeft(int a, int r, int g, int b) {
        this.colors[3] = ((a & 0xFF) << 24) + ((r & 0xFF) << 16) + ((g & 0xFF) << 8) + (b & 0xFF);
    }

    // A left-to-right gradient: the start colour goes on the left corners, the end colour on the
    // right ones.
    public final void setStartColor(int a, int r, int g, int b) {
        setColorTopLeft(a, r, g, b);
        setColorBottomLeft(a, r, g, b);
    }

    public final void setEndColor(int a, int r, int g, int b) {
        setColorTopRight(a, r, g, b);
        setColorBottomRight(a, r, g, b);
    }
}
