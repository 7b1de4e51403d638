/*
 * Abstract base for an effect that EffectManager2 tracks by integer id. Subclasses map each
 * abstract setter onto their own drawable, and getDrawable exposes it for position and rotation
 * checks. The looping flag decides whether the manager's pause pass or its resume pass updates the
 * effect.
 */
package com.galnenia.iruna_alpha.effect;

import com.galnenia.iruna_alpha.avatar.RenderObject;

public abstract class Effect2 {
    public boolean looping;
    public int priority;
    protected boolean alive;
    /**
     * Set through setId; MotionEffect overrides setId so that it also passes the id on to its
     * motion.
     */
    protected int effectId;
    final EffectManager2 manager;

    public Effect2(EffectManager2 effectManager2) {
        this.manager = effectManager2;
    }

    public abstract void setAlpha(byte flags);

    public abstract void setPosition(float x, float z, float speed, byte flags);

    public abstract void setScaleValue(float offset, int steps);

    public abstract void setTiming(int state, int loopMode);

    public abstract void setLayer(int i);

    public abstract void setFrame(int i);

    public abstract RenderObject getDrawable();

    public abstract void setSpeed(int i);

    public abstract void fadeOut();

    public abstract void setMode(int i);

    public void setId(int id) {
        this.effectId = id;
    }

    public final int getId() {
        return this.effectId;
    }
}
