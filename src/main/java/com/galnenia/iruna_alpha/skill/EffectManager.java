/*
 * Runs effects after a delay. addEffect appends an entry, and each update subtracts the frame
 * delta from every entry's remaining time, applies each entry that reaches zero or below, and then
 * drops it. Entries to drop are gathered in a second list and removed after the loop, because
 * removing from effects inside its for-each loop would throw ConcurrentModificationException.
 */
package com.galnenia.iruna_alpha.skill;

import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.avatar.Character;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.gl.Vector3;
import com.galnenia.iruna_alpha.settings.FigureManager;

import java.util.ArrayList;
import java.util.List;

public final class EffectManager {
    private List<EffectEntry> effects;

    public EffectManager() {
        super();
        this.effects = new ArrayList<EffectEntry>();
    }

    public final void update() {
        List<EffectEntry> list = null;
        for (final EffectEntry effectEntry : this.effects) {
            // The cast truncates toward zero, so 10 minus a delta of 2.7 leaves 7.
            effectEntry.remaining = (int)(effectEntry.remaining - FrameClock.getFrameDelta());
        	if(effectEntry.remaining > 0) {
				continue;
			}
            final int targetId = effectEntry.targetId;
            final EffectType type = effectEntry.type;
            final Object[] args = effectEntry.args;
            if (list == null) {
                list = new ArrayList<EffectEntry>();
            }
            list.add(effectEntry);
            // Only EFFECT_BANDER_SNATCH has a case. args[0] must be a Vector3, args[1] and args[2]
            // must be Floats, and for a non-player target args[3] must be a Vector3, or the casts
            // throw ClassCastException.
            switch (type) {
                case EFFECT_BANDER_SNATCH: {
                    if (targetId == PlayerAvatar.getInstance().getAvatarUuid()) {
                        SkillEffectApplier.getInstance();
                        SkillEffectApplier.movePlayer((Vector3)args[0], (float)args[1], (float)args[2]);
                    }
                    else {
                        // An unknown id is skipped, but the entry is still removed after the loop.
                        final Character figure = FigureManager.getInstance().getFigure(targetId);
                        if (figure != null) {
                            // The figure faces opposite to args[2], so 90 becomes -90.
                            figure.setAngle((float)args[2] - 180.0f);
                            SkillEffectApplier.getInstance();
                            SkillEffectApplier.moveCharacter(figure, (Vector3)args[0], (float)args[1], (float)args[2], (Vector3)args[3]);
                        }
                    }
                    continue;
                }
            }
        }
        if (list != null) {
            for (final EffectEntry effectEntry2 : list) {
                this.effects.remove(effectEntry2);
            }
        }
    }

    /**
     * The delay is in frame-delta units. The varargs array is kept as passed.
     */
    public final void addEffect(final int targetId, final int delay, final EffectType effectType, final Object... array) {
        final EffectEntry effectEntry = new EffectEntry(this, targetId, delay, effectType, array);
        this.effects.add(effectEntry);
    }
}
