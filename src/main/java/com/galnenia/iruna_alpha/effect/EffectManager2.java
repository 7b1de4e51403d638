/*
 * Holds the single set of running effects in two lists, model-based MotionEffects and sprite-based
 * FrameEffects, and routes each id-addressed command to the effect that findEffect locates,
 * searching motion effects first. The play methods replace any effect already using the id. They
 * then build a MotionEffect, and playEffect and playEffectWithOwner fall back to a FrameEffect
 * when that motion's load result marks it not alive. updateEffects advances both lists and drops
 * dead entries, while resetEffects, pauseEffects, resumeEffects and drawEffects run other
 * per-frame passes. clearEffects empties both lists and releases sprite resources.
 */
package com.galnenia.iruna_alpha.effect;

import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.gl.Vector3;
import com.galnenia.iruna_alpha.monster.BattleUnit;

import java.util.ArrayList;
import java.util.List;

public final class EffectManager2 {
    private static EffectManager2 instance = new EffectManager2();
    public static boolean paused = false;
    private static float maxDistance = 50.0f;
    private static float attenuation = 0.02f;
    /**
     * Motion effects in insertion order; removal shifts later indexes, so loops that remove while
     * iterating step the index back.
     */
    private List<MotionEffect> movieEffects = new ArrayList<>();
    /**
     * Frame effects; release is called on each one before it is removed from this list, as
     * updateEffects, clearEffects and the play methods do.
     */
    private List<FrameEffect> frameEffects = new ArrayList<>();

    private EffectManager2() {
    }

    public static EffectManager2 getInstance() {
        return instance;
    }

    /**
     * Runs updateBrightness only on motion effects whose looping flag equals flag; resumeEffects
     * passes true and pauseEffects false, so the two calls touch disjoint subsets.
     */
    private void updateMovies(boolean flag) {
        for (int i = 0; i < this.movieEffects.size(); i++) {
            if (this.movieEffects.get(i).looping == flag) {
                this.movieEffects.get(i).updateBrightness();
            }
        }
    }

    /**
     * Ticks only frame effects whose looping flag equals flag. Each tick also renders the sprite.
     */
    private void updateFrames(boolean flag) {
        int i = 0;
        while (true) {
            int i2 = i;
            if (i2 < this.frameEffects.size()) {
                if (this.frameEffects.get(i2).looping == flag) {
                    this.frameEffects.get(i2).tick();
                }
                i = i2 + 1;
            } else {
                return;
            }
        }
    }

    /**
     * Unknown ids are ignored. A FrameEffect starts a timed fade and a MotionEffect calls
     * onDefeat; the entry itself leaves its list later, in updateEffects, once alive turns false.
     */
    public final void stopEffect(int id) {
        Effect2 effect = findEffect(id);
        if (effect != null) {
            effect.fadeOut();
        }
    }

    /**
     * FrameEffect uses the level as its sprite loop end, MotionEffect as its duration.
     */
    public final void setEffectLevel(int id, int level) {
        Effect2 effect = findEffect(id);
        if (effect != null) {
            effect.setLayer(level);
        }
    }

    /**
     * Only MotionEffect uses state; FrameEffect keeps just loopMode, where 6 makes tick reset the
     * sprite timer instead of setting a speed.
     */
    public final void setEffectState(int id, int state, int loopMode) {
        Effect2 effect = findEffect(id);
        if (effect != null) {
            effect.setTiming(state, loopMode);
        }
    }


    /**
     * Only x and z of pos are read; the third argument reaches setPosition's speed slot.
     */
    public final void setEffectPosition(int id, Vector3 pos, float y, byte flags) {
        Effect2 effect = findEffect(id);
        if (effect != null) {
            effect.setPosition(pos.x, pos.z, y, flags);
        }
    }

    /**
     * Matches by reference equality on the drawable's position and rotation objects, not by
     * coordinates. Frame effects are not searched.
     */
    public final void stopMatchingEffects(Vector3 position, Vector3 rotation) {
        for (int i = 0; i < this.movieEffects.size(); i++) {
            if (this.movieEffects.get(i).getDrawable().getPosition() == position && this.movieEffects.get(i).getDrawable().getRotation() == rotation) {
                this.movieEffects.get(i).fadeOut();
            }
        }
    }

    /**
     * Uses the same reference match as stopMatchingEffects and gives each match a new Vector3
     * scale built from the three values.
     */
    public final void moveMatchingEffects(Vector3 position, Vector3 rotation, float scaleX, float scaleY, float scaleZ) {
        for (int i = 0; i < this.movieEffects.size(); i++) {
            if (this.movieEffects.get(i).getDrawable().getPosition() == position && this.movieEffects.get(i).getDrawable().getRotation() == rotation) {
                Effect2 effect = this.movieEffects.get(i);
                if (effect != null) {
                    effect.getDrawable().setScale2(new Vector3(scaleX, scaleY, scaleZ));
                }
            }
        }
    }

    public final void playEffect(String pack, String filename, Vector3 pos, int height, int id) {
        // An existing effect with this id is replaced: it is removed from the motion list, and the
        // first frame effect with the id is released and removed.
        Effect2 effect = findEffect(id);
        if (effect != null) {
            this.movieEffects.remove(effect);
            int i2 = 0;
            while (true) {
                int i3 = i2;
                if (i3 >= this.frameEffects.size()) {
                    break;
                } else if (this.frameEffects.get(i3).getId() == id) {
                    this.frameEffects.get(i3).release();
                    this.frameEffects.remove(i3);
                    break;
                } else {
                    i2 = i3 + 1;
                }
            }
        }
        // A motion effect is tried first; its alive flag is false when the load result exceeds
        // 60000, and a frame effect is built instead.
        MotionEffect motionEffect = new MotionEffect(this, pack, filename);
        if (motionEffect.alive) {
            motionEffect.setId(id);
            // Position comes from pos, and height becomes the y rotation angle.
            motionEffect.getDrawable().copyPosition(pos);
            motionEffect.getDrawable().getRotation().y = height;
            // Effects from the effect.zip pack are marked looping, which puts them in
            // resumeEffects' pass rather than pauseEffects'.
            if ("effect.zip".equals(pack)) {
                motionEffect.looping = true;
            }
            this.movieEffects.add(motionEffect);
            return;
        }
        FrameEffect frameEffect;
        // frameEffectIdMode 1 selects the sprite loader that also takes the id.
        if (GameConfig.frameEffectIdMode == 1) {
            frameEffect = new FrameEffect(this, pack, filename, id);
        } else {
            frameEffect = new FrameEffect(this, pack, filename);
        }
        frameEffect.setId(id);
        // setOrigin goes through copyPosition, and moveVertical(height) sets the sprite rotation
        // to (0, height, 0).
        frameEffect.setOrigin(pos);
        frameEffect.moveVertical(height);
        this.frameEffects.add(frameEffect);
    }

    public final void playMotion(String pack, String filename, BattleUnit unit, int id) {
        // On replacement the old effect leaves the motion list, and if it is a FrameEffect it is
        // also released and removed from the frame list.
        Effect2 effect = findEffect(id);
        if (effect != null) {
            this.movieEffects.remove(effect);
            if (effect instanceof FrameEffect) {
                ((FrameEffect) effect).release();
                this.frameEffects.remove(effect);
            }
        }
        // Also drops every motion effect whose position is the same object as the unit's position,
        // without fadeOut; the i2-- keeps the loop on the element that shifted into the freed
        // index.
        int i = 0;
        while (true) {
            int i2 = i;
            if (i2 < this.movieEffects.size()) {
                if (this.movieEffects.get(i2).getDrawable().getPosition() == unit.getPosition()) {
                    this.movieEffects.remove(i2);
                    i2--;
                }
                i = i2 + 1;
            } else {
                MotionEffect motionEffect = new MotionEffect(this, pack, filename);
                // If the motion fails to load, nothing is played; unlike playEffect, this method
                // has no frame fallback.
                if (motionEffect.alive) {
                    // MotionEffect.update looks priority up as a monster id and stops the motion
                    // once that monster stops running.
                    motionEffect.priority = unit.getGauge();
                    motionEffect.setId(id);
                    motionEffect.getDrawable().setPosition(unit.getPosition());
                    motionEffect.getDrawable().setRotation(unit.getRotation());
                    if ("effect.zip".equals(pack)) {
                        motionEffect.looping = true;
                    }
                    this.movieEffects.add(motionEffect);
                    return;
                }
                return;
            }
        }
    }

    /**
     * Linear search through motion effects, then frame effects, returning the first match or null;
     * if both lists hold the id, the motion one wins.
     */
    public final Effect2 findEffect(int id) {
        int i = 0;
        while (true) {
            int i2 = i;
            if (i2 >= this.movieEffects.size()) {
                break;
            } else if (this.movieEffects.get(i2).getId() == id) {
                return this.movieEffects.get(i2);
            } else {
                i = i2 + 1;
            }
        }
        int i3 = 0;
        while (true) {
            int i4 = i3;
            if (i4 >= this.frameEffects.size()) {
                return null;
            }
            if (this.frameEffects.get(i4).getId() == id) {
                return this.frameEffects.get(i4);
            }
            i3 = i4 + 1;
        }
    }

    /**
     * Motion effects are simply dropped, while frame effects are released one at a time from index
     * 0 until the list is empty.
     */
    public final void clearEffects() {
        this.movieEffects.clear();
        while (this.frameEffects.size() != 0) {
            this.frameEffects.get(0).release();
            this.frameEffects.remove(0);
        }
        this.frameEffects.clear();
    }

    /**
     * For a FrameEffect the frame sets the sprite timer; for a MotionEffect it sets the level.
     */
    public final void setEffectFrame(int id, int frame) {
        Effect2 effect = findEffect(id);
        if (effect != null) {
            effect.setFrame(frame);
        }
    }

    /**
     * action picks what to do. 0 sets looping (level 0 off, level 1 on, any other level ignored); 1
     * forwards level to setMode. Other values and unknown ids do nothing.
     */
    public final void controlEffect(int action, int id, int level) {
        switch (action) {
            case 0:
                Effect2 effect = findEffect(id);
                if (effect != null) {
                    if (level == 0) {
                        effect.looping = false;
                        return;
                    } else if (level == 1) {
                        effect.looping = true;
                        return;
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            case 1:
                Effect2 effect2 = findEffect(id);
                if (effect2 != null) {
                    effect2.setMode(level);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Works like playEffect, except that a motion effect is placed at the player avatar's position
     * instead of pos, and a fallback frame effect uses setTarget(pos) rather than setOrigin.
     */
    public final void playEffectWithOwner(String pack, String filename, Vector3 pos, int height, int id) {
        FrameEffect frameEffect;
        Effect2 effect = findEffect(id);
        if (effect != null) {
            this.movieEffects.remove(effect);
            int i = 0;
            while (true) {
                int i2 = i;
                if (i2 >= this.frameEffects.size()) {
                    break;
                } else if (this.frameEffects.get(i2).getId() == id) {
                    this.frameEffects.get(i2).release();
                    this.frameEffects.remove(i2);
                    break;
                } else {
                    i = i2 + 1;
                }
            }
        }
        MotionEffect motionEffect = new MotionEffect(this, pack, filename);
        if (motionEffect.alive) {
            motionEffect.setId(id);
            motionEffect.getDrawable().setPosition(PlayerAvatar.getInstance().getPosition());
            motionEffect.getDrawable().getRotation().y = height;
            if ("effect.zip".equals(pack)) {
                motionEffect.looping = true;
            }
            this.movieEffects.add(motionEffect);
            return;
        }
        if (GameConfig.frameEffectIdMode == 1) {
            frameEffect = new FrameEffect(this, pack, filename, id);
        } else {
            frameEffect = new FrameEffect(this, pack, filename);
        }
        frameEffect.setId(id);
        frameEffect.setTarget(pos);
        frameEffect.moveVertical(height);
        this.frameEffects.add(frameEffect);
    }

    public final int getMovieCount() {
        return this.movieEffects.size();
    }

    /**
     * setSpeed maps to the sprite's loop start in FrameEffect and to setSkillId in MotionEffect.
     */
    public final void setEffectDuration(int id, int speed) {
        Effect2 effect = findEffect(id);
        if (effect != null) {
            effect.setSpeed(speed);
        }
    }

    /**
     * Each motion effect updates and is removed if no longer alive. Each frame effect runs restart
     * and, if dead, is released and removed. A frame effect's alive flag only drops inside tick,
     * which runs from pauseEffects or resumeEffects, so frame effects are removed here only after
     * one of those has ticked them past their fade.
     */
    public final void updateEffects() {
        int i = 0;
        while (true) {
            int i2 = i;
            if (i2 >= this.movieEffects.size()) {
                break;
            }
            this.movieEffects.get(i2).update();
            if (!this.movieEffects.get(i2).alive) {
                this.movieEffects.remove(i2);
                i2--;
            }
            i = i2 + 1;
        }
        int i3 = 0;
        while (true) {
            int i4 = i3;
            if (i4 < this.frameEffects.size()) {
                this.frameEffects.get(i4).restart();
                if (!this.frameEffects.get(i4).alive) {
                    this.frameEffects.get(i4).release();
                    this.frameEffects.remove(i4);
                    i4--;
                }
                i3 = i4 + 1;
            } else {
                return;
            }
        }
    }

    /**
     * Calls advance on every motion effect and unload on every frame effect, removing nothing.
     */
    public final void resetEffects() {
        int i = 0;
        while (true) {
            int i2 = i;
            if (i2 < this.movieEffects.size()) {
                this.movieEffects.get(i2).advance();
                i = i2 + 1;
            } else {
                int i3 = 0;
                while (true) {
                    int i4 = i3;
                    if (i4 < this.frameEffects.size()) {
                        this.frameEffects.get(i4).unload();
                        i3 = i4 + 1;
                    } else {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Frame effects go before motion effects, and only entries with looping false are touched;
     * resumeEffects handles the rest.
     */
    public final void pauseEffects() {
        updateFrames(false);
        updateMovies(false);
    }

    public final void resumeEffects() {
        updateFrames(true);
        updateMovies(true);
    }

    /**
     * Calls draw on each motion effect; frame effects render during tick instead.
     */
    public final void drawEffects() {
        int i = 0;
        while (true) {
            int i2 = i;
            if (i2 >= this.movieEffects.size()) {
                break;
            }
            this.movieEffects.get(i2).draw();
            i = i2 + 1;
        }
        int i3 = 0;
        while (true) {
            int i4 = i3;
            if (i4 < this.frameEffects.size()) {
                this.frameEffects.get(i4);
                i3 = i4 + 1;
            } else {
                return;
            }
        }
    }

    /**
     * Releases frame sprites through clearEffects if the manager is finalized.
     */
    @Override
    public final void finalize() {
        clearEffects();
    }
}
