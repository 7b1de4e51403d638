/*
 * An effect backed by a sprite model loaded from a zip entry. EffectManager2 calls tick, which
 * either advances the animation or runs the fade and renders on every call. It calls restart each
 * update to move the sprite toward its destination and refresh its fade. It calls release when it
 * drops the effect. fadeOut starts a countdown from 1000 by the frame delta, which ends by marking
 * the effect dead.
 */
package com.galnenia.iruna_alpha.effect;

import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.avatar.D4DModel;
import com.galnenia.iruna_alpha.avatar.RenderObject;
import com.galnenia.iruna_alpha.gl.Vector3;

public final class FrameEffect extends Effect2 {
    private D4DModel sprite = new D4DModel();
    /**
     * Once fadingOut is set, tick counts fadeTimer down and sets alpha to 255 times the remaining
     * fraction.
     */
    private boolean fadingOut;
    private double fadeTimer;
    /**
     * Set by setTiming; the value 6 makes tick reset the sprite timer on every call.
     */
    private int mode;
    final EffectManager2 manager2;

    public FrameEffect(EffectManager2 effectManager2, String zipFile, String entryFile) {
        super(effectManager2);
        this.manager2 = effectManager2;
        this.sprite.reset();
        this.sprite.loadZip(zipFile, entryFile);
        this.alive = true;
        this.fadingOut = false;
        this.fadeTimer = 1000.0d;
        this.looping = false;
        // A priority of -1 means no owner; FrameEffect never reads it.
        this.priority = -1;
    }

    public FrameEffect(EffectManager2 effectManager2, String zipFile, String entryFile, int id) {
        super(effectManager2);
        this.manager2 = effectManager2;
        this.sprite.reset();
        this.sprite.loadZipWithId(zipFile, entryFile, id);
        this.alive = true;
        this.fadingOut = false;
        this.fadeTimer = 1000.0d;
        this.looping = false;
        this.priority = -1;
    }

    public final void release() {
        this.sprite.release();
    }

    @Override
    public final void setAlpha(byte flags) {
        this.sprite.toggleFlags(flags);
    }

    @Override
    public final void setPosition(float x, float z, float speed, byte flags) {
        this.sprite.setDestination(x, z);
        this.sprite.setMoveSpeed(speed);
        this.sprite.setFlags(flags);
    }

    @Override
    public final void setScaleValue(float offset, int steps) {
        this.sprite.setBob(offset, steps);
    }

    public final void moveVertical(int i) {
        this.sprite.setRotation(new Vector3(0.0f, (float) i, 0.0f));
    }

    @Override
    public final void setTiming(int state, int loopMode) {
        this.mode = loopMode;
    }

    public final void setOrigin(Vector3 vector3) {
        this.sprite.copyPosition(vector3);
    }

    public final void unload() {
        this.sprite.updateHeight();
    }

    @Override
    public final void setLayer(int i) {
        this.sprite.setLoopEnd(i);
    }

    public final void setTarget(Vector3 vector3) {
        this.sprite.setPosition(vector3);
    }

    public final void restart() {
        this.sprite.moveTowardDestination();
        this.sprite.updateFade();
    }

    @Override
    public final void setFrame(int i) {
        this.sprite.setTimer(i);
    }

    @Override
    public final RenderObject getDrawable() {
        return this.sprite;
    }

    @Override
    public final void setSpeed(int i) {
        this.sprite.setLoopStart(i);
    }

    @Override
    public final void fadeOut() {
        this.fadingOut = true;
    }

    @Override
    public final void setMode(int i) {
    }

    public final void tick() {
        if (!this.fadingOut) {
            if (this.mode == 6) {
                this.sprite.resetTimer();
            } else {
                // Otherwise the speed is half the frame delta truncated to int; for example, a
                // delta of 33 gives 16.
                this.sprite.setSpeed((int) (FrameClock.getFrameDelta() / 2.0d));
            }
            this.sprite.updateAnimation();
        } else {
            // With a delta of 100 per tick, the timer goes 900, 800 and so on, and the first alpha
            // is (int)(255*900/1000) = 229. Once it drops below 0, alive turns false and
            // updateEffects releases the effect.
            this.fadeTimer -= FrameClock.getFrameDelta();
            if (this.fadeTimer < 0.0d) {
                this.alive = false;
                this.fadeTimer = 0.0d;
            } else {
                this.sprite.setNativeAlpha((int) ((255 * this.fadeTimer) / 1000.0d), 64);
            }
        }
        // Render runs on every tick, including the one that marks the effect dead.
        this.sprite.render();
    }
}
