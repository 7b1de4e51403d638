/*
 * Shows a tappable Touch!! marker at a world position. start loads the tap animation from
 * effect.zip, spawns effect code 90 there and builds the label quad, so it must run before update,
 * draw or drawLabel. Each update places a clickable square and the label at the projected screen
 * point, advances the current model, then projects the position again for the next call. While the
 * marker is active in state 1, tryTap checks the tap against that square; on a hit it forwards the
 * tap, requests treasure 0 from the native side and deactivates the marker. finish deactivates it
 * without those calls.
 */
package com.galnenia.iruna_alpha.skill;

import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import com.galnenia.iruna_alpha.avatar.D4DModel;
import com.galnenia.iruna_alpha.avatar.MbacModel;
import com.galnenia.iruna_alpha.avatar.RenderObject;
import com.galnenia.iruna_alpha.effect.ClickableSprite;
import com.galnenia.iruna_alpha.effect.ColorQuad;
import com.galnenia.iruna_alpha.effect.EffectManager;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.gl.GlProjection;
import com.galnenia.iruna_alpha.gl.Vector3;

public final class TouchHintEffect extends RenderObject {

    private int textX;
    private int textY;
    private int textWidth;
    private int textSize;
    private ColorQuad touchText;
    private boolean active;
    /**
     * state is 1 after start and 2 once tapped or finished; mode picks the model, 1 for idle and 2
     * for tap, and start sets 2.
     */
    private int state;
    private int mode;
    /**
     * phase scales the tap square by phase * 0.5 + 1; the constructor and start both set it to 2,
     * which doubles the size.
     */
    private int phase;
    private MbacModel tapEffect;
    private D4DModel idleEffect;
    private ClickableSprite tapArea;

    TouchHintEffect() {
        this.name = null;
        this.active = false;
        this.state = 0;
        this.phase = 2;
        this.tapArea = new ClickableSprite();
        this.tapArea.setAlpha(127);
        this.tapArea.setCentered(true);
    }

    /**
     * Returns 1.0 when the tap was consumed and 0.0 otherwise, so a second tap after a success
     * returns 0.
     */
    public final float tryTap(float x, float y) {
        float result;
        if (this.active && this.state == 1 && this.tapArea.hitTest(x, y)) {
            ISFramework.handleTap((int) x, (int) y);
            NativeConnection.getTreasure(0);
            this.state = 2;
            this.active = false;
            result = 1.0f;
        } else {
            result = 0.0f;
        }
        return result;
    }

    public final void update() {
        // The square and label use the offset from the previous update, because the new projection
        // is stored only at the end; they are shown only while its depth is below 1.0.
        if (this.offset.z < 1.0f) {
            this.tapArea.setVisible(true);
            // The side length shrinks as depth nears 1: with phase 2 it is (1 - z) * 1800 /
            // nearPlane, e.g. z 0.95 and a near plane of 1.0 give 90 pixels.
            int size = (int) ((1.0f - this.offset.z) * (((float) this.phase) * 0.5f + 1.0f) * 900.0f / GlGraphics.nearPlane);
            // Screen y is flipped by subtracting the projected y from the view height, then raised
            // by half the side.
            this.tapArea.setPosition((int) this.offset.x, GlGraphics.getViewHeight() - ((int) this.offset.y) - (size / 2));
            this.tapArea.setSize(size, size);
            this.textX = (int) (this.offset.x - this.textWidth / 2);
            this.textY = GlGraphics.getViewHeight() - ((int) this.offset.y);
            this.touchText.setPosition(this.textX, this.textY);
        } else {
            this.tapArea.setVisible(false);
        }
        float dt = this.offset.z;
        switch (this.mode) {
            case 1:
                this.idleEffect.updateAnimation();
                break;
            case 2:
                // Animation speed follows frame time, at 30 percent of the frame delta.
                this.tapEffect.setSpeed((float) ((30.0d * FrameClock.getFrameDelta()) / 100.0d));
                this.tapEffect.updateTime();
                break;
        }
        this.offset = GlProjection.project(this.position);
    }

    public final void start(int unused, Vector3 position) {
        super.reset();
        this.active = true;
        this.phase = 2;
        this.state = 1;
        this.idleEffect = new D4DModel();
        this.tapEffect = new MbacModel();
        this.idleEffect.reset();
        this.tapEffect.reset();
        this.idleEffect.setSpeed(16);
        this.position = position;
        this.mode = 2;
        this.tapEffect.loadMbacZip("effect.zip", "effect_7019.d4d", 2, 15.0f);
        this.tapEffect.copyPosition(position);
        // getMaxFrame is multiplied by 100 and divided back, so the duration is (frames - 1) * 15;
        // 11 frames give 150, matching the 15.0 step passed to loadMbacZip.
        int maxFrame = NativeGraphics.getMaxFrame("effect_7019.d4d", 0) * 100;
        this.tapEffect.setDuration((((maxFrame / 100) - 1) * 15));
        this.tapEffect.setLoopMode(1);
        Vector3 zero = new Vector3(0.4f, 0.4f, 0.4f);
        EffectManager.getInstance().addEffectByCode(90, position, zero);
        this.textWidth = (int) GlGraphics.measureText("Touch!!");
        this.textSize = GlGraphics.getViewHeight() / 24;
        this.touchText = new ColorQuad(0, 0, 0, 0);
        this.touchText.setColorTopLeft(255, 0, 0, 0);
        this.touchText.setColorTopRight(255, 0, 0, 0);
        this.touchText.setColorBottomRight(255, 0, 0, 0);
        this.touchText.setColorBottomLeft(255, 0, 0, 0);
        // Label height scales by 12 per 320 of base height, e.g. 24 for a base height of 640.
        int fontH = (int) ((GlGraphics.getBaseHeight() / 320.0f) * 12.0f);
        int fontW = (int) GlGraphics.measureText("Touch!!");
        this.touchText.setSize(fontW, fontH);
    }

    public final void draw() {
        GlGraphics.getGl().glPushMatrix();
        switch (this.mode) {
            case 1:
                this.idleEffect.render();
                break;
            case 2:
                this.tapEffect.render();
                break;
        }
        GlGraphics.getGl().glPopMatrix();
    }

    public final void drawLabel() {
        if (this.offset.z < 1.0f) {
            GlGraphics.setFontSize(this.textSize);
            // Two copies offset by one pixel in opposite directions, then the main copy between
            // them, give the label an outline.
            GlGraphics.setDrawColor(-16777216);
            GlGraphics.drawText("Touch!!", this.textX + 1, this.textY + 1);
            GlGraphics.drawText("Touch!!", this.textX - 1, this.textY - 1);
            GlGraphics.setDrawColor(-1);
            GlGraphics.drawText("Touch!!", this.textX, this.textY);
        }
    }

    public final void finish() {
        this.state = 2;
        this.active = false;
    }

    public final boolean isActive() {
        return this.active;
    }
}
