package com.galnenia.iruna_alpha.skill;

import com.galnenia.iruna_alpha.CrashReporter;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.OptionEffects.SePlayer;
import com.galnenia.iruna_alpha.ark.WarpController;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.effect.BalanceDebugMenu;
import com.galnenia.iruna_alpha.effect.ChatLogView;
import com.galnenia.iruna_alpha.effect.DamageKind;
import com.galnenia.iruna_alpha.effect.DamageTextManager;
import com.galnenia.iruna_alpha.effect.EffectManager;
import com.galnenia.iruna_alpha.gl.Vector3;
import com.galnenia.iruna_alpha.monster.BattleUnit;
import com.galnenia.iruna_alpha.monster.MonsterManager;
import java.util.Vector;

/**
 * Turns the action list of a used skill into battle log lines, floating damage numbers, effects
 * and sound. Every method catches its own exceptions, so they do not reach the caller.
 */
public final class SkillEffectApplier {
    /**
     * Indexes 0 and 7 both read attribute_nothing. The strings are looked up once, when the class
     * is loaded.
     */
    static final String[] attributeNames = { ISFramework.getString("attribute_nothing"), ISFramework.getString("attribute_fire"), ISFramework.getString("attribute_water"), ISFramework.getString("attribute_wind"), ISFramework.getString("attribute_ground"), ISFramework.getString("attribute_light"), ISFramework.getString("attribute_dark"), ISFramework.getString("attribute_nothing") };

    public final void logSkillUse(final int delay, final ItemData2 skill) { addBattleLog(formatSkillUse(skill.getName()), delay, true); }

    /**
     * Damage skill whose hit effect is drawn on each target. Only type 1 actions produce hits,
     * type 4 marks the next hit's damage style, and every action feeds the status log lines.
     */
    public final void applyTargetDamageSkill(final int delay, final ItemData2 skill, final ActionList actionList) {
        try {
            prepareActions(actionList);
            Vector<String> elements = new Vector<String>();
            elements.clear();
            boolean soundPlayed = false;
            boolean logged = false;
            int damageStyle = -1;
            // Actions are handled strictly in list order. A type 4 action only changes the style
            // of hits that come after it, so it has to precede the type 1 hit it belongs to.
            for (int i = 0; i < actionList.actions.size(); ++i) {
                final int targetId = actionList.actions.get(i).targetId;
                final int value = actionList.actions.get(i).value;
                final byte type = actionList.actions.get(i).type;
                // Status lines pile up across all actions, not just the current one. They are
                // written out only at the first result 10 hit, so if no such hit comes they are
                // never logged here.
                elements = collectStatusLogs(actionList.actions.get(i), elements);
                switch (type) {
                    case 4: {
                        damageStyle = -32768;
                        break;
                    }
                    default:
                        break;
                }
                if (type == 1) {
                    final AnimRange targets = findTargets(actionList.actorId, targetId, type);
                    if (targets.result == 0) {
                        continue;
                    }
                    switch (targets.result) {
                        case 10: {
                            // The collected status lines go before the skill-use line, and only
                            // once per call. Status actions after the first result 10 hit are
                            // collected but not written here.
                            if (!logged) {
                                this.flushLogs(elements);
                                elements.clear();
                                this.addBattleLog(formatSkillUse(skill.getName()), delay, true);
                                logged = true;
                            }
                            this.addBattleLog(formatDamage(targets.target.getName(), value), delay, true);
                            DamageTextManager.addDamage(targets.target.getPosition(), damageStyle, value, delay, (byte) 1);
                            // Only result 10 hits are recorded in the balance menu.
                            BalanceDebugMenu.getInstance().addDamageRecord(targetId, DamageKind.SKILL_DAMAGE, skill.getId(), false, value);
                            break;
                        }
                        case 11: {
                            if (!logged) {
                                // Result 11 names the attacker instead and does not flush the
                                // status lines. It shares the logged flag with result 10, so
                                // whichever comes first writes the only opening line.
                                this.addBattleLog(formatAttackFrom(targets.attacker.getName(), skill.getName()), delay, true);
                                logged = true;
                            }
                            this.addBattleLog(formatDamageToMonster(targets.attacker.getName(), targets.target.getName(), value), delay, true);
                            DamageTextManager.addDamage(targets.target.getPosition(), damageStyle, value, delay, (byte) 2);
                            break;
                        }
                        case 12: {
                            // Result 12 only shows a floating number, with no log line.
                            DamageTextManager.addDamage(targets.target.getPosition(), damageStyle, value, delay, (byte) 15);
                            break;
                        }
                        default:
                            // Unknown result codes skip the style reset, the effect and the sound.
                            // A pending type 4 style then carries over to the next hit.
                            continue;
                    }
                    // Resetting after each shown hit makes a type 4 marker apply to one hit only.
                    damageStyle = -1;
                    EffectManager.getInstance().addSkillEffectAt(skill, targets.target.getPosition(), targets.target.getPosition(), targetId, delay);
                    if (!soundPlayed) {
                        SePlayer.getInstance().play(skill, delay);
                        soundPlayed = true;
                    }
                }
            }
        }
        catch (Exception ex) {
            // Any exception ends the call. Log lines, numbers and effects already queued for
            // earlier actions stay.
            CrashReporter.reportExceptionWithNote(ex, "skl = " + actionList.skillId);
        }
    }

    /**
     * Same flow as applyTargetDamageSkill. Only the hit effect differs: it is placed on the
     * attacker and rotated by the direction between attacker and target.
     */
    public final void applyDirectionalDamageSkill(final int delay, final ItemData2 skill, final ActionList actionList) {
        try {
            prepareActions(actionList);
            Vector<String> elements = new Vector<String>();
            elements.clear();
            boolean soundPlayed = false;
            boolean logged = false;
            int damageStyle = -1;
            for (int i = 0; i < actionList.actions.size(); ++i) {
                final int targetId = actionList.actions.get(i).targetId;
                final int value = actionList.actions.get(i).value;
                final byte type = actionList.actions.get(i).type;
                elements = collectStatusLogs(actionList.actions.get(i), elements);
                switch (type) {
                    case 4: {
                        damageStyle = -32768;
                        break;
                    }
                    default:
                        break;
                }
                if (type == 1) {
                    final AnimRange targets = findTargets(actionList.actorId, targetId, type);
                    if (targets.result == 0) {
                        continue;
                    }
                    switch (targets.result) {
                        case 10: {
                            if (!logged) {
                                this.flushLogs(elements);
                                elements.clear();
                                this.addBattleLog(formatSkillUse(skill.getName()), delay, true);
                                logged = true;
                            }
                            this.addBattleLog(formatDamage(targets.target.getName(), value), delay, true);
                            DamageTextManager.addDamage(targets.target.getPosition(), damageStyle, value, delay, (byte) 1);
                            BalanceDebugMenu.getInstance().addDamageRecord(targetId, DamageKind.SKILL_DAMAGE, skill.getId(), false, value);
                            break;
                        }
                        case 11: {
                            if (!logged) {
                                this.addBattleLog(formatAttackFrom(targets.attacker.getName(), skill.getName()), delay, true);
                                logged = true;
                            }
                            this.addBattleLog(formatDamageToMonster(targets.attacker.getName(), targets.target.getName(), value), delay, true);
                            DamageTextManager.addDamage(targets.target.getPosition(), damageStyle, value, delay, (byte) 2);
                            break;
                        }
                        case 12: {
                            DamageTextManager.addDamage(targets.target.getPosition(), damageStyle, value, delay, (byte) 15);
                            break;
                        }
                        default:
                            continue;
                    }
                    damageStyle = -1;
                    // Effect at the attacker, turned to face away from the target
                    final double angle = (float) Math.atan2(targets.attacker.getPosition().x - targets.target.getPosition().x, targets.attacker.getPosition().z - targets.target.getPosition().z);
                    // atan2 takes the x difference first, so the yaw is measured about the y axis
                    // from the +z axis. Example: attacker at x=0,z=0 and target at x=10,z=0 gives
                    // atan2(-10, 0) = -90 degrees, and adding 180 makes a yaw of 90.
                    final Vector3 vector3 = new Vector3(0.0f, (float)Math.toDegrees(angle) + 180.0f, 0.0f);
                    EffectManager.getInstance().addSkillEffectWithTarget(skill, targets.attacker.getPosition(), targets.attacker.getPosition(), vector3, targetId, delay);
                    if (!soundPlayed) {
                        SePlayer.getInstance().play(skill, delay);
                        soundPlayed = true;
                    }
                }
            }
        }
        catch (Exception ex) {
            CrashReporter.reportExceptionWithNote(ex, "skl = " + actionList.skillId);
        }
    }

    public final void applyBloodThrow(final int delay, final ItemData2 skill, final ActionList actionList) {
        try {
            prepareActions(actionList);
            for (int i = 0; i < actionList.actions.size(); ++i) {
                final int targetId = actionList.actions.get(i).targetId;
                final int value = actionList.actions.get(i).value;
                final byte type = actionList.actions.get(i).type;
                if (type == 0) {
                    final AnimRange targets = findTargets(actionList.actorId, targetId, type);
                    if (targets.result == 0) {
                        continue;
                    }
                    // Only result 1 writes log lines; other nonzero results still get the effect.
                    switch (targets.result) {
                        case 1: {
                            this.addBattleLog(formatSkillUse(skill.getName()), delay, true);
                            this.addBattleLog(ISFramework.getString("skill_bloodthrow_log_critical"), delay, true);
                            this.addBattleLog(ISFramework.getString("skill_bloodthrow_log_bleeding"), delay, true);
                            break;
                        }
                        default:
                            break;
                    }
                    EffectManager.getInstance().addSkillEffectAt(skill, targets.target.getPosition(), targets.target.getPosition(), targetId, delay);
                }
            }
            // Sound plays after the loop at delay 0, even when no action matched or the list is
            // empty.
            SePlayer.getInstance().play(skill, 0);
        }
        catch (Exception ex) {
            // Only the skill id is logged here; the exception itself is not passed on. Actions
            // after the failing one are not processed.
            NativeConnection.addLog("skl = " + actionList.skillId);
        }
    }

    /**
     * Same flow as applyTargetDamageSkill, with one caster effect per call and a hit effect on
     * every target.
     */
    public final void applyChainDamageSkill(final int delay, final ItemData2 skill, final ActionList actionList) {
        try {
            prepareActions(actionList);
            Vector<String> elements = new Vector<String>();
            elements.clear();
            boolean soundPlayed = false;
            boolean logged = false;
            int damageStyle = -1;
            for (int i = 0; i < actionList.actions.size(); ++i) {
                final int targetId = actionList.actions.get(i).targetId;
                final int value = actionList.actions.get(i).value;
                final byte type = actionList.actions.get(i).type;
                elements = collectStatusLogs(actionList.actions.get(i), elements);
                switch (type) {
                    case 4: {
                        damageStyle = -32768;
                        break;
                    }
                    default:
                        break;
                }
                if (type == 1) {
                    final AnimRange targets = findTargets(actionList.actorId, targetId, type);
                    if (targets.result == 0) {
                        continue;
                    }
                    switch (targets.result) {
                        case 10: {
                            if (!logged) {
                                this.flushLogs(elements);
                                elements.clear();
                                this.addBattleLog(formatSkillUse(skill.getName()), delay, true);
                                logged = true;
                            }
                            this.addBattleLog(formatDamage(targets.target.getName(), value), delay, true);
                            DamageTextManager.addDamage(targets.target.getPosition(), damageStyle, value, delay, (byte) 1);
                            BalanceDebugMenu.getInstance().addDamageRecord(targetId, DamageKind.SKILL_DAMAGE, skill.getId(), false, value);
                            break;
                        }
                        case 11: {
                            if (!logged) {
                                this.addBattleLog(formatAttackFrom(targets.attacker.getName(), skill.getName()), delay, true);
                                logged = true;
                            }
                            this.addBattleLog(formatDamageToMonster(targets.attacker.getName(), targets.target.getName(), value), delay, true);
                            DamageTextManager.addDamage(targets.target.getPosition(), damageStyle, value, delay, (byte) 2);
                            break;
                        }
                        case 12: {
                            DamageTextManager.addDamage(targets.target.getPosition(), damageStyle, value, delay, (byte) 15);
                            break;
                        }
                        default:
                            continue;
                    }
                    damageStyle = -1;
                    // The caster's effect and sound only once, then a hit effect on every target
                    if (!soundPlayed) {
                        EffectManager.getInstance().addSkillEffectAt(skill, targets.attacker.getPosition(), targets.attacker.getPosition(), targetId, delay);
                        SePlayer.getInstance().play(skill, delay);
                        soundPlayed = true;
                    }
                    // This writes a fixed durability onto the skill object passed in. It happens
                    // before each target's hit effect but after the single caster effect of the
                    // first hit. The value stays on the object after return, so a later call with
                    // the same object starts with it already set.
                    skill.setDurability(17356);
                    EffectManager.getInstance().addSkillEffectAt(skill, targets.target.getPosition(), targets.target.getPosition(), targetId, delay);
                }
            }
        }
        catch (Exception ex) {
            CrashReporter.reportExceptionWithNote(ex, "skl = " + actionList.skillId);
        }
    }

    public final void applyAccelerate(final int delay, final ItemData2 skill, final ActionList actionList) {
        try {
            // The sound is played only if at least one type 0 action has a nonzero result, unlike
            // applyDash and applyBloodThrow, which always play it.
            boolean anyHit = false;
            for (int i = 0; i < actionList.actions.size(); ++i) {
                final int targetId = actionList.actions.get(i).targetId;
                final int value = actionList.actions.get(i).value;
                final byte type = actionList.actions.get(i).type;
                if (type == 0) {
                    final AnimRange targets = findTargets(actionList.actorId, targetId, type);
                    if (targets.result == 0) {
                        continue;
                    }
                    switch (targets.result) {
                        case 1:
                        case 4:
                        case 7: {
                            this.addBattleLog(formatSkillUse(skill.getName()), delay, true);
                            this.addBattleLog(ISFramework.getString("skill_accelerate_log"), delay, true);
                            break;
                        }
                        // Results 2 and 3 name the target in a single line instead of the two-line
                        // own-use message.
                        case 2:
                        case 3: {
                            BattleEventHandler.getInstance();
                            this.addBattleLog(BattleEventHandler.formatSkillUsedOn(skill.getName(), targets.target.getName()), delay, true);
                            break;
                        }
                        default:
                            break;
                    }
                    EffectManager.getInstance().addSkillEffectAt(skill, targets.target.getPosition(), targets.target.getPosition(), targetId, delay);
                    anyHit = true;
                }
            }
            if (anyHit) {
                SePlayer.getInstance().play(skill, 0);
            }
        }
        catch (Exception ex) {
            CrashReporter.reportExceptionWithNote(ex, "skl = " + actionList.skillId);
        }
    }

    public final void applyDash(final int delay, final ItemData2 skill, final ActionList actionList) {
        try {
            prepareActions(actionList);
            for (int i = 0; i < actionList.actions.size(); ++i) {
                final int targetId = actionList.actions.get(i).targetId;
                final int value = actionList.actions.get(i).value;
                final byte type = actionList.actions.get(i).type;
                if (type == 0) {
                    final AnimRange targets = findTargets(actionList.actorId, targetId, type);
                    if (targets.result == 0) {
                        continue;
                    }
                    switch (targets.result) {
                        case 1: {
                            this.addBattleLog(formatSkillUse(skill.getName()), delay, true);
                            this.addBattleLog(ISFramework.getString("skill_dash_log"), delay, true);
                            break;
                        }
                        default:
                            break;
                    }
                    EffectManager.getInstance().addSkillEffectAt(skill, targets.target.getPosition(), targets.target.getPosition(), targetId, delay);
                }
            }
            SePlayer.getInstance().play(skill, 0);
        }
        catch (Exception ex) {
            CrashReporter.reportExceptionWithNote(ex, "skl = " + actionList.skillId);
        }
    }

    /**
     * Clone attack. It reports erased clones, splits flame damage from the hit value and draws an
     * effect between attacker and target.
     */
    public final void applyBunshin(final int delay, final ItemData2 skill, final ActionList actionList) {
        try {
            // This entry may be null. In that case only the skill's own effect is drawn between
            // attacker and target.
            final ItemData2 apEntry = NativeConnection.getApEntry(7102);
            boolean soundPlayed = false;
            int damageStyle = -1;
            boolean critical = false;
            int flameDamage = 0;
            Vector<String> elements = new Vector<String>();
            elements.clear();
            prepareActions(actionList);
            // Find the number of erased clones (action type 3), -1 if there is none
            int index = 0;
            int erasedClones;
            while (true) {
                if (index >= actionList.actions.size()) {
                    erasedClones = -1;
                    break;
                }
                final byte type = actionList.actions.get(index).type;
                // The value is read on every step but kept only when the type is 3. Running off
                // the end overwrites it with -1, so -1 means no type 3 action and 0 means one that
                // reported zero.
                erasedClones = actionList.actions.get(index).value;
                if (type != 3) {
                    ++index;
                    continue;
                }
                // Only the first type 3 action counts. The clone count of the current unit is
                // updated only when the own character cast the skill.
                if (actionList.actorId == PlayerAvatar.getInstance().getCharacterId()) {
                    WarpController.getInstance().getCurrentUnit().updateCloneCount(erasedClones);
                }
                break;
            }
            boolean logged = false;
            for (int j = 0; j < actionList.actions.size(); ++j) {
                final int targetId = actionList.actions.get(j).targetId;
                final int value = actionList.actions.get(j).value;
                final byte type = actionList.actions.get(j).type;
                elements = collectStatusLogs(actionList.actions.get(j), elements);
                switch (type) {
                    case 7: {
                        // Unlike the other damage methods, critical and the style are never reset
                        // here. Once a type 7 action is seen, every later hit in the list is shown
                        // and logged as critical.
                        critical = true;
                        damageStyle = -32768;
                        break;
                    }
                    case 23: {
                        // flameDamage keeps the last type 23 value for all later hits. A type 23
                        // action has to come before its hit for the flame part to be split off.
                        flameDamage = value;
                        break;
                    }
                    default:
                        break;
                }
                if (type == 1) {
                    final AnimRange targets = findTargets(actionList.actorId, targetId, type);
                    if (targets.result == 0) {
                        continue;
                    }
                    switch (targets.result) {
                        case 10: {
                            // The hit value includes the flame part. Example: value 500 with
                            // flameDamage 120 logs 380 as direct damage and 120 as flame, while
                            // the floating number still shows 500.
                            final int directDamage = value - flameDamage;
                            if (!logged) {
                                this.flushLogs(elements);
                                elements.clear();
                                // The clone message is written once, before the skill-use line. A
                                // count of 0 gives the none message, a positive count the erased
                                // message, and -1 gives nothing.
                                if (erasedClones == 0) {
                                    final String message = ISFramework.getString("format_skill_bunshin_none");
                                    ChatLogView.getInstance().addMessage(8, 0, message);
                                }
                                else if (erasedClones > 0) {
                                    final String message = String.format(ISFramework.getString("format_skill_bunshin_erased"), Integer.valueOf(erasedClones));
                                    ChatLogView.getInstance().addMessage(8, 0, message);
                                }
                                this.addBattleLog(formatSkillUse(skill.getName()), delay, true);
                                logged = true;
                            }
                            this.addBattleLog(critical ? formatCriticalDamage(targets.target.getName(), directDamage) : formatDamage(targets.target.getName(), directDamage), delay, true);
                            if (flameDamage > 0) {
                                this.addBattleLog(String.format(ISFramework.getString("format_skill_phantom_flame_damage"), Integer.valueOf(flameDamage)), delay, true);
                            }
                            DamageTextManager.addDamage(targets.target.getPosition(), damageStyle, value, delay, (byte) 1);
                            BalanceDebugMenu.getInstance().addDamageRecord(targetId, DamageKind.SKILL_DAMAGE, skill.getId(), critical, directDamage);
                            // This record carries 7365 where the other records pass the skill id,
                            // and it is written even when flameDamage is 0.
                            BalanceDebugMenu.getInstance().addDamageRecord(targetId, DamageKind.SKILL_DAMAGE, 7365, false, flameDamage);
                            break;
                        }
                        case 11: {
                            if (!logged) {
                                this.addBattleLog(formatAttackFrom(targets.attacker.getName(), skill.getName()), delay, true);
                                logged = true;
                            }
                            this.addBattleLog(critical ? formatCriticalDamageToMonster(targets.attacker.getName(), targets.target.getName(), value) : formatDamageToMonster(targets.attacker.getName(), targets.target.getName(), value), delay, true);
                            DamageTextManager.addDamage(targets.target.getPosition(), damageStyle, value, delay, (byte) 2);
                            break;
                        }
                        case 12: {
                            DamageTextManager.addDamage(targets.target.getPosition(), damageStyle, value, delay, (byte) 15);
                            break;
                        }
                        default:
                            // Here the default branch breaks instead of continuing, so unknown
                            // results still get the sound and both effects.
                            break;
                    }
                    if (!soundPlayed) {
                        SePlayer.getInstance().play(skill, delay);
                        soundPlayed = true;
                    }
                    // Effects here start at 0 rather than at delay, while log lines, numbers and
                    // sound use delay.
                    EffectManager.getInstance().addSkillEffectBetween(skill, targets.attacker.getPosition(), targets.target.getPosition(), targetId, 0.0f);
                    if (apEntry != null) {
                        EffectManager.getInstance().addSkillEffectBetween(apEntry, targets.attacker.getPosition(), targets.target.getPosition(), targetId, 0.0f);
                    }
                }
            }
        }
        catch (Exception ex) {
            NativeConnection.addLog("skl = " + actionList.skillId);
        }
    }

    public final void applySupportSkill(final int delay, final ItemData2 skill, final ActionList actionList) {
        try {
            prepareActions(actionList);
            boolean soundPlayed = false;
            for (int i = 0; i < actionList.actions.size(); ++i) {
                final int targetId = actionList.actions.get(i).targetId;
                final int value = actionList.actions.get(i).value;
                final byte type = actionList.actions.get(i).type;
                if (type == 0) {
                    final AnimRange targets = findTargets(actionList.actorId, targetId, type);
                    if (targets.result == 0) {
                        continue;
                    }
                    switch (targets.result) {
                        case 1: {
                            this.addBattleLog(formatSkillUse(skill.getName()), delay, true);
                            break;
                        }
                        case 5: {
                            this.addBattleLog(formatAttackFrom(targets.attacker.getName(), skill.getName()), delay, true);
                            break;
                        }
                        default:
                            break;
                    }
                    // Sound plays once, on the first type 0 action with a nonzero result, at delay
                    // 0.
                    if (!soundPlayed) {
                        SePlayer.getInstance().play(skill, 0);
                        soundPlayed = true;
                    }
                    // The effect runs from the attacker's position to the target's position, while
                    // the damage skills pass the target position twice.
                    EffectManager.getInstance().addSkillEffectAt(skill, targets.attacker.getPosition(), targets.target.getPosition(), targetId, delay);
                }
            }
        }
        catch (Exception ex) {
            NativeConnection.addLog("skl = " + actionList.skillId);
        }
    }

    public final void applyFireArtAura(final int delay, final ItemData2 skill, final ActionList actionList) {
        try {
            boolean logged = false;
            boolean soundPlayed = false;
            int flameDamage = 0;
            Vector<String> elements = new Vector<String>();
            elements.clear();
            prepareActions(actionList);
            for (int i = 0; i < actionList.actions.size(); ++i) {
                final int targetId = actionList.actions.get(i).targetId;
                final int value = actionList.actions.get(i).value;
                final byte type = actionList.actions.get(i).type;
                elements = collectStatusLogs(actionList.actions.get(i), elements);
                switch (type) {
                    case 6: {
                        // Aura damage is only logged for the own character
                        if (actionList.actorId == PlayerAvatar.getInstance().getCharacterId()) {
                            // Aura damage on a target that is not found as a monster is neither
                            // logged nor recorded.
                            final BattleUnit monster = MonsterManager.getInstance().findMonster(targetId);
                            if (monster != null) {
                                this.addBattleLog(String.format(ISFramework.getString("format_skill_fire_art_aura_damage"), monster.getName(), Integer.valueOf(value)), delay, true);
                                BalanceDebugMenu.getInstance().addDamageRecord(targetId, DamageKind.SKILL_DAMAGE, skill.getId(), false, value);
                            }
                        }
                        break;
                    }
                    case 23: {
                        flameDamage = value;
                        break;
                    }
                    default:
                        break;
                }
                if (type == 1) {
                    final AnimRange targets = findTargets(actionList.actorId, targetId, type);
                    if (targets.result == 0) {
                        continue;
                    }
                    switch (targets.result) {
                        case 10: {
                            final int directDamage = value - flameDamage;
                            if (!logged) {
                                this.flushLogs(elements);
                                elements.clear();
                                this.addBattleLog(formatSkillUse(skill.getName()), delay, true);
                                logged = true;
                            }
                            this.addBattleLog(formatDamage(targets.target.getName(), directDamage), delay, true);
                            if (flameDamage > 0) {
                                this.addBattleLog(String.format(ISFramework.getString("format_skill_phantom_flame_damage"), Integer.valueOf(flameDamage)), delay, true);
                            }
                            // Damage numbers here always use style -1; no action in the list
                            // changes it.
                            DamageTextManager.addDamage(targets.target.getPosition(), -1, value, delay, (byte) 1);
                            BalanceDebugMenu.getInstance().addDamageRecord(targetId, DamageKind.SKILL_DAMAGE, skill.getId(), false, directDamage);
                            BalanceDebugMenu.getInstance().addDamageRecord(targetId, DamageKind.SKILL_DAMAGE, 7365, false, flameDamage);
                            break;
                        }
                        case 11: {
                            if (!logged) {
                                this.addBattleLog(formatAttackFrom(targets.attacker.getName(), skill.getName()), delay, true);
                                logged = true;
                            }
                            this.addBattleLog(formatDamageToMonster(targets.attacker.getName(), targets.target.getName(), value), delay, true);
                            DamageTextManager.addDamage(targets.target.getPosition(), -1, value, delay, (byte) 2);
                            break;
                        }
                        case 12: {
                            DamageTextManager.addDamage(targets.target.getPosition(), -1, value, delay, (byte) 15);
                            break;
                        }
                        default:
                            break;
                    }
                    if (!soundPlayed) {
                        SePlayer.getInstance().play(skill, delay);
                        soundPlayed = true;
                    }
                    // flameDamage is not reset, so once a type 23 action is seen every later hit
                    // uses the pair effect with a uniform 1.5 scale.
                    if (flameDamage > 0) {
                        final Vector3 scale = new Vector3(1.5f, 1.5f, 1.5f);
                        EffectManager.getInstance().addSkillEffectWithPair(skill, targets.attacker.getPosition(), targets.target.getPosition(), null, scale, targetId, 0.0f);
                    }
                    else {
                        EffectManager.getInstance().addSkillEffectBetween(skill, targets.attacker.getPosition(), targets.target.getPosition(), targetId, 0.0f);
                    }
                }
            }
        }
        catch (Exception ex) {
            NativeConnection.addLog("skl = " + actionList.skillId);
        }
    }
}
