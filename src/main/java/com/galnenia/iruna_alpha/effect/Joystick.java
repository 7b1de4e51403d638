package com.galnenia.iruna_alpha.effect;

/**
 * The stick of the on-screen keypad: a knob on the pad's centre that follows the finger up to the
 * pad's radius and eases back when released. extend doubles that reach for running, retract
 * restores it.
 */
public final class Joystick {
    private static final int RADIUS = 24;
    private final TextureSprite knob = new TextureSprite();
    private int centerX;
    private int centerY;
    private int reach = RADIUS;
    private float offsetX;
    private float offsetY;
    private float targetX;
    private float targetY;

    public Joystick() {
        knob.loadFromZip("ui.zip", "ui/icon/22.dat");
        knob.setSize(RADIUS * 2, RADIUS * 2);
    }

    public final void init(int centerX, int centerY) {
        this.centerX = centerX;
        this.centerY = centerY;
        stop();
    }

    public final void setAlpha(int alpha) {
        knob.setAlpha(alpha);
    }

    // x and y are the finger; the knob goes that way, no further than the reach.
    public final void setOffset(float x, float y) {
        float dx = x - centerX;
        float dy = y - centerY;
        float length = (float) Math.sqrt(dx * dx + dy * dy);
        if (length > reach) {
            dx = dx * reach / length;
            dy = dy * reach / length;
        }
        targetX = dx;
        targetY = dy;
    }

    public final void stop() {
        targetX = 0.0F;
        targetY = 0.0F;
    }

    public final void extend() {
        reach = RADIUS * 2;
    }

    public final void retract() {
        reach = RADIUS;
    }

    public final void update() {
        offsetX += (targetX - offsetX) / 2.0F;
        offsetY += (targetY - offsetY) / 2.0F;
    }

    public final void draw() {
        knob.setPosition((int) (centerX + offsetX) - RADIUS, (int) (centerY + offsetY) - RADIUS);
        knob.draw();
    }

    public final void release() {
        knob.release();
    }
}
