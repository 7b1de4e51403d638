/*
 * An effect backed by a BattleUnit motion loaded from an MBAC zip entry. EffectManager2 calls
 * update each frame, advance from resetEffects, updateBrightness from the pause and resume passes,
 * and draw from drawEffects. The constructor treats a load result above 60000 as failure and
 * leaves alive false. Once the motion stops running, update lets its timer run and kills the
 * effect after the timer exceeds 1200. When priority is not -1, it names a monster whose stopping
 * also stops this motion.
 */
package com.galnenia.iruna_alpha.effect;

import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ark.WarpController;
import com.galnenia.iruna_alpha.avatar.RenderObject;
import com.galnenia.iruna_alpha.field.FieldMapManager;
import com.galnenia.iruna_alpha.monster.BattleUnit;
import com.galnenia.iruna_alpha.monster.MonsterManager;
import com.galnenia.iruna_alpha.settings.GameSettings;

public final class MotionEffect extends Effect2 {
    private BattleUnit motion = new BattleUnit();
    final EffectManager2 manager3;

    public MotionEffect(EffectManager2 effectManager2, String zipFile, String entryFile) {
        super(effectManager2);
        this.manager3 = effectManager2;
        this.motion.reset();
        // A null zipFile is passed on as an empty pack name; both paths pass the same trailing
        // arguments.
        int loadResult = zipFile == null ? this.motion.loadMbacZip("", entryFile, 0, 2.0f) : this.motion.loadMbacZip(zipFile, entryFile, 0, 2.0f);
        // State 2 is both the default and the current state until setTiming or setMode changes
        // them.
        this.motion.setDefaultState(2);
        this.motion.setState(2);
        if (60000 < loadResult) {
            this.alive = false;
        } else {
            this.alive = true;
        }
        // looping starts false; the manager sets it for effect.zip packs after construction.
        this.looping = false;
    }

    public final void advance() {
        // With motionAlwaysUpdate 1 the offset applies on every call; otherwise it applies only
        // while the motion is running.
        if (GameConfig.motionAlwaysUpdate == 1 || this.motion.isRunning()) {
            this.motion.applyOffset();
        }
    }

    @Override
    public final void setAlpha(byte flags) {
        this.motion.toggleMoveFlags(flags);
    }

    @Override
    public final void setPosition(float x, float z, float speed, byte flags) {
        this.motion.setTargetPosition(x, z);
        this.motion.setSpeedFromDistance(speed);
        this.motion.setMoveFlags(flags);
    }

    @Override
    public final void setScaleValue(float offset, int steps) {
        this.motion.setOffset(offset, steps);
    }

    @Override
    public final void setTiming(int state, int loopMode) {
        // Switching state also resets the level to 0, so a level set earlier through setFrame is
        // overwritten.
        this.motion.setState(state);
        this.motion.setLevel(0);
        this.motion.setLoopMode(loopMode);
    }

    public final void update() {
        this.motion.updateFade();
        // Normally a stopped motion only counts its timer. With motionAlwaysUpdate 1, frames and
        // movement advance on every call and the timer is checked only once the motion is not
        // running. In both modes, advanceFrame returning false stops the motion.
        if (GameConfig.motionAlwaysUpdate != 1) {
            if (this.motion.isRunning()) {
                if (!this.motion.advanceFrame()) {
                    this.motion.setRunning(false);
                }
                this.motion.updateMovement();
            } else if (this.motion.tickAndGetTimer() > 1200.0f) {
                this.alive = false;
            }
        } else {
            if (!this.motion.advanceFrame()) {
                this.motion.setRunning(false);
            }
            this.motion.updateMovement();
            if (!this.motion.isRunning() && this.motion.tickAndGetTimer() > 1200.0f) {
                this.alive = false;
            }
        }
        // stop once the owning monster is no longer running
        if (this.priority != -1) {
            BattleUnit monster = MonsterManager.getInstance().getMonsterById(this.priority);
            if (monster != null && !monster.isRunning()) {
                this.motion.setRunning(false);
                // Clearing priority means the monster lookup is not repeated after the first stop.
                this.priority = -1;
            }
        }
    }

    @Override
    public final void setLayer(int i) {
        this.motion.setDuration(i);
    }

    public final void updateBrightness() {
        // Alpha fades in only in areas accepted by GameSettings.isInMList. The stored alpha for
        // this id rises by 25 per call and is clamped at 255; for example, 240 becomes 265 and is
        // then set to 255. Any exception from the lookup, such as an id outside effectAlpha's
        // bounds, sets full alpha instead. refreshBase runs in every area.
        if (GameSettings.isInMList(FieldMapManager.getInstance().getAreaId())) {
            try {
                if (WarpController.getInstance().getStateCopy().effectAlpha[getId()] < 255) {
                    WarpController.getInstance().getStateCopy().effectAlpha[getId()] += 25;
                    if (WarpController.getInstance().getStateCopy().effectAlpha[getId()] > 255) {
                        WarpController.getInstance().getStateCopy().effectAlpha[getId()] = 255;
                    }
                    this.motion.setAlpha(WarpController.getInstance().getStateCopy().effectAlpha[getId()]);
                }
            } catch (Exception e) {
                this.motion.setAlpha(255);
            }
        }
        this.motion.refreshBase();
    }

    @Override
    public final void setFrame(int i) {
        this.motion.setLevel(i);
    }

    @Override
    public final RenderObject getDrawable() {
        return this.motion;
    }

    @Override
    public final void setSpeed(int i) {
        this.motion.setSkillId(i);
    }

    @Override
    public final void fadeOut() {
        this.motion.onDefeat();
    }

    @Override
    public final void setMode(int i) {
        this.motion.setDefaultState(i);
    }

    @Override
    public final void setId(int id) {
        this.effectId = id;
        this.motion.setGauge(id);
    }

    public final void draw() {
        this.motion.finishMove();
    }
}
