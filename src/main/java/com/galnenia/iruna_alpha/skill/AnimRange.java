/*
 * Holds one animation segment for the enclosing SkillEffectApplier: start and end RenderObjects
 * plus start frame, frame count, speed and flags, all freshly allocated or zeroed on construction.
 */
package com.galnenia.iruna_alpha.skill;

import com.galnenia.iruna_alpha.avatar.RenderObject;

final class AnimRange {

    final SkillEffectApplier skillEffectApplier;
    public RenderObject start;
    public RenderObject end;
    public int startFrame;
    public int frameCount;
    public int speed;
    public byte flags;

    AnimRange(SkillEffectApplier outer, byte b2) {
        this(outer);
    }

    private AnimRange(SkillEffectApplier outer) {
        this.skillEffectApplier = outer;
        this.start = new RenderObject();
        this.end = new RenderObject();
        this.startFrame = 0;
        this.frameCount = 0;
        this.speed = 0;
        this.flags = (byte) 0;
    }
}
