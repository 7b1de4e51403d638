package com.galnenia.iruna_alpha.skill;

import com.galnenia.iruna_alpha.CrashReporter;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.ark.WarpController;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.effect.BalanceDebugMenu;
import com.galnenia.iruna_alpha.effect.ChatLogView;
import com.galnenia.iruna_alpha.effect.DamageKind;
import com.galnenia.iruna_alpha.effect.DamageTextManager;
import com.galnenia.iruna_alpha.effect.EffectManager;
import com.galnenia.iruna_alpha.gl.Vector3;
import com.galnenia.iruna_alpha.sound.SePlayer;
import java.util.Vector;

// Shows the messages, damage numbers, effects and sounds of each skill action.
public final class SkillEffectApplier {
    /**
     * There are eight entries, and the first and last use the same "attribute_nothing" string. The
     * strings are looked up once, when the class is initialised.
     */
    static final String[] attributeNames = {ISFramework.getString("attribute_nothing"), ISFramework.getString("attribute_fire"), ISFramework.getString("attribute_water"), ISFramework.getString("attribute_wind"), ISFramework.getString("attribute_ground"), ISFramework.getString("attribute_light"), ISFramework.getString("attribute_dark"), ISFramework.getString("attribute_nothing")};

    /**
     * Shows damage for type-1 entries. Frame 10 prints the skill-use line once, then a damage line
     * per target. Frame 11 prints caster and target names. Frame 12 shows only the number.
     */
    public final void applyAttackDamage(int delay, ItemData2 itemData2, ActionList actionList) {
        boolean soundPlayed = false;
        // Any exception stops the remaining entries and is dropped without a report, unlike the
        // methods that pass failures to CrashReporter.
        try {
            boolean headerShown = false;
            for (int index = 0; index < actionList.entries.size(); index++) {
                int targetId = actionList.entries.get(index).targetId;
                int value = actionList.entries.get(index).value;
                byte type = actionList.entries.get(index).type;
                if (type == 1) {
                    AnimRange attackInfo = buildAttackInfo(actionList.param, targetId, type);
                    // A frameCount of 0 skips the entry entirely, with no message, number, sound
                    // or effect.
                    if (attackInfo.frameCount != 0) {
                        int color = -1;
                        boolean critical = false;
                        if (hasSkillFlag(targetId, actionList)) {
                            // -32768 is 0xFFFF8000, the colour for critical numbers, in place of
                            // the default -1 (0xFFFFFFFF).
                            color = -32768;
                            critical = true;
                        }
                        switch (attackInfo.frameCount) {
                            case 10:
                                if (!headerShown) {
                                    sendMessage(formatSkillUse(itemData2.getName()), delay, true);
                                    headerShown = true;
                                }
                                sendMessage(critical ? formatCritDamage(attackInfo.end.getName(), value) : formatSkillDamage(attackInfo.end.getName(), value), delay, true);
                                DamageTextManager.addDamageWithOffset(attackInfo.end.getPosition(), color, value, delay, (byte) 1);
                                // Only the case-10 branch records the hit in the balance menu.
                                // Cases 11 and 12 show the number without logging it.
                                BalanceDebugMenu.getInstance().logEvent(targetId, DamageKind.SKILL_DAMAGE, itemData2.getItemId(), false, value);
                                break;
                            case 11:
                                if (!headerShown) {
                                    sendMessage(formatSkillTargetUse(attackInfo.start.getName(), itemData2.getName()), delay, true);
                                    headerShown = true;
                                }
                                sendMessage(critical ? formatCritDamageToFrom(attackInfo.start.getName(), attackInfo.end.getName(), value) : formatSkillDamageToFrom(attackInfo.start.getName(), attackInfo.end.getName(), value), delay, true);
                                DamageTextManager.addDamageWithOffset(attackInfo.end.getPosition(), color, value, delay, (byte) 2);
                                break;
                            case 12:
                                DamageTextManager.addDamageWithOffset(attackInfo.end.getPosition(), color, value, delay, (byte) 15);
                                break;
                            default:
                                break;
                        }
                        // The sound plays once per call with the given delay, while the effect
                        // below is added for every shown target.
                        if (!soundPlayed) {
                            SePlayer.getInstance().play(itemData2, delay);
                            soundPlayed = true;
                        }
                        EffectManager.getInstance().addSkillEffectAt(itemData2, attackInfo.end.getPosition(), attackInfo.end.getPosition(), targetId, delay);
                    }
                }
            }
        } catch (Exception e) {
            // Ignore
        }
    }

    /**
     * Like applyAttackDamage, but it splits each target's damage into hitCount floating numbers
     * and has no critical colouring.
     */
    public final void applyMultiHitDamage(int delay, ItemData2 itemData2, ActionList actionList) {
        // Any exception stops the remaining entries and is dropped without a report.
        try {
            boolean soundPlayed = false;
            boolean headerShown = false;
            ensureTargets(actionList);
            Vector<String> vector = new Vector<>();
            vector.clear();
            // hitCount comes from the last type-3 entry in the list and stays 0 when there is
            // none. It must be known before the second loop, because the header printed at the
            // first case-10 target already shows it.
            int hitCount = 0;
            for (int index = 0; index < actionList.entries.size(); index++) {
                if (actionList.entries.get(index).type == 3) {
                    hitCount = actionList.entries.get(index).value;
                }
            }
            for (int index = 0; index < actionList.entries.size(); index++) {
                int targetId = actionList.entries.get(index).targetId;
                int value = actionList.entries.get(index).value;
                byte type = actionList.entries.get(index).type;
                // Every entry is passed to addPassiveMessages, whatever its type, and the returned
                // list is kept. Only the case-10 branch sends and clears it, after the header
                // lines.
                vector = addPassiveMessages(actionList.entries.get(index), vector);
                if (type == 1) {
                    AnimRange attackInfo = buildAttackInfo(actionList.param, targetId, type);
                    if (attackInfo.frameCount != 0) {
                        switch (attackInfo.frameCount) {
                            case 10: {
                                if (!headerShown) {
                                    sendMessage(formatSkillUse(itemData2.getName()), delay, true);
                                    // The hit-count line follows the skill-use line once per call
                                    // and shows the hitCount found above.
                                    sendMessage(String.format(ISFramework.getString("skill_format_hit"), Integer.valueOf(hitCount)), delay, true);
                                    headerShown = true;
                                }
                                sendMessages(vector);
                                vector.clear();
                                sendMessage(formatSkillDamage(attackInfo.end.getName(), value), delay, true);
                                int[] distributeDamage = distributeDamage(hitCount, value);
                                for (int hit = 0; hit < distributeDamage.length; hit++) {
                                    // Each part of the split damage is queued 200 after the
                                    // previous one. With delay 100 and three hits, the numbers
                                    // appear at 100, 300 and 500.
                                    DamageTextManager.addFloatingDamage(attackInfo.end.getPosition(), -1, distributeDamage[hit], (hit * 200) + delay, (byte) 1, true);
                                }
                                BalanceDebugMenu.getInstance().logEvent(targetId, DamageKind.SKILL_DAMAGE, itemData2.getItemId(), false, value);
                                break;
                            }
                            case 11: {
                                if (!headerShown) {
                                    sendMessage(formatSkillTargetUse(attackInfo.start.getName(), itemData2.getName()), delay, true);
                                    headerShown = true;
                                }
                                sendMessage(formatSkillDamageToFrom(attackInfo.start.getName(), attackInfo.end.getName(), value), delay, true);
                                int[] distributeDamage2 = distributeDamage(hitCount, value);
                                for (int hit = 0; hit < distributeDamage2.length; hit++) {
                                    DamageTextManager.addFloatingDamage(attackInfo.end.getPosition(), -1, distributeDamage2[hit], (hit * 200) + delay, (byte) 2, true);
                                }
                                break;
                            }
                            case 12: {
                                int[] distributeDamage3 = distributeDamage(hitCount, value);
                                for (int hit = 0; hit < distributeDamage3.length; hit++) {
                                    DamageTextManager.addFloatingDamage(attackInfo.end.getPosition(), -1, distributeDamage3[hit], (hit * 200) + delay, (byte) 15, true);
                                }
                                break;
                            }
                            default:
                                break;
                        }
                        // Unlike applyAttackDamage, both the sound and the skill effect start once
                        // per call, at the first shown target. Later targets get damage numbers
                        // but no effect.
                        if (!soundPlayed) {
                            SePlayer.getInstance().play(itemData2, delay);
                            EffectManager.getInstance().addSkillEffectAt(itemData2, attackInfo.end.getPosition(), attackInfo.end.getPosition(), targetId, delay);
                            soundPlayed = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Ignore
        }
    }

    /**
     * Handles type-0 and type-1 entries alike. Messages and effects are chosen by frameCount in
     * two separate switches.
     */
    public final void applyHitAndRecoil(int delay, ItemData2 itemData2, ActionList actionList) {
        // Any exception stops the remaining entries and is dropped without a report.
        try {
            boolean soundPlayed = false;
            for (int index = 0; index < actionList.entries.size(); index++) {
                int targetId = actionList.entries.get(index).targetId;
                int value = actionList.entries.get(index).value;
                byte type = actionList.entries.get(index).type;
                switch (type) {
                    case 0:
                    case 1: {
                        AnimRange attackInfo = buildAttackInfo(actionList.param, targetId, type);
                        if (attackInfo.frameCount != 0) {
                            switch (attackInfo.frameCount) {
                                case 1:
                                    sendMessage(formatSkillUse(itemData2.getName()), delay, true);
                                    break;
                                case 5:
                                    sendMessage(formatSkillTargetUse(attackInfo.start.getName(), itemData2.getName()), delay, true);
                                    break;
                                // Frame 11 has no once-only guard, so each such target repeats the
                                // skill-use line before its damage line.
                                case 11:
                                    sendMessage(formatSkillTargetUse(attackInfo.start.getName(), itemData2.getName()), delay, true);
                                    sendMessage(formatSkillDamageToFrom(attackInfo.start.getName(), attackInfo.end.getName(), value), delay, true);
                                    DamageTextManager.addDamageWithOffset(attackInfo.end.getPosition(), -1, value, delay, (byte) 2);
                                    break;
                                default:
                                    break;
                            }
                            // This switch is separate from the message switch above. Frames 1 and
                            // 5 get a message but no effect, 10 and 12 get an effect but no
                            // message, and 11 gets both.
                            switch (attackInfo.frameCount) {
                                case 10:
                                case 11:
                                case 12:
                                    EffectManager.getInstance().addSkillEffectAt(itemData2, attackInfo.end.getPosition(), attackInfo.end.getPosition(), targetId, delay);
                                    break;
                                default:
                                    break;
                            }
                            if (!soundPlayed) {
                                // The sound plays once with no delay, and only if at least one
                                // type-0 or type-1 entry had a nonzero frameCount.
                                SePlayer.getInstance().play(itemData2, 0);
                                soundPlayed = true;
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            // Ignore
        }
    }

    /**
     * Shows use messages and a skill effect at each type-0 target. The value of each entry is not
     * used.
     */
    public final void applyHitEffects(int delay, ItemData2 itemData2, ActionList actionList) {
        try {
            ensureTargets(actionList);
            for (int index = 0; index < actionList.entries.size(); index++) {
                int targetId = actionList.entries.get(index).targetId;
                int value = actionList.entries.get(index).value;
                byte type = actionList.entries.get(index).type;
                if (type == 0) {
                    AnimRange attackInfo = buildAttackInfo(actionList.param, targetId, type);
                    if (attackInfo.frameCount != 0) {
                        switch (attackInfo.frameCount) {
                            case 1:
                                sendMessage(formatSkillUse(itemData2.getName()), delay, true);
                                break;
                            case 5:
                                sendMessage(formatSkillTargetUse(attackInfo.start.getName(), itemData2.getName()), delay, true);
                                break;
                            default:
                                break;
                        }
                        EffectManager.getInstance().addSkillEffectAt(itemData2, attackInfo.end.getPosition(), attackInfo.end.getPosition(), targetId, delay);
                    }
                }
            }
            // The sound plays after the loop even when no entry produced a message or effect,
            // including for an empty list.
            SePlayer.getInstance().play(itemData2, 0);
        } catch (Exception e) {
            // The failure is reported with the action list id, and the cast makes the id print as
            // a number.
            CrashReporter.reportExceptionWithNote(e, "skl = " + (int) actionList.id);
        }
    }

    public final void applyHitWithScreenEffect(int delay, ItemData2 itemData2, ActionList actionList) {
        try {
            boolean effectShown = false;
            for (int index = 0; index < actionList.entries.size(); index++) {
                int targetId = actionList.entries.get(index).targetId;
                int value = actionList.entries.get(index).value;
                byte type = actionList.entries.get(index).type;
                if (type == 0) {
                    AnimRange attackInfo = buildAttackInfo(actionList.param, targetId, type);
                    if (attackInfo.frameCount != 0) {
                        switch (attackInfo.frameCount) {
                            case 1:
                                sendMessage(formatSkillUse(itemData2.getName()), delay, true);
                                // Case 1 also starts the WarpController state with fixed
                                // arguments. Case 5 only shows the message.
                                WarpController.getInstance().getStateCopy().start((byte) 0, 180, (byte) 125);
                                break;
                            case 5:
                                sendMessage(formatSkillTargetUse(attackInfo.start.getName(), itemData2.getName()), delay, true);
                                break;
                            default:
                                break;
                        }
                        EffectManager.getInstance().addSkillEffectAt(itemData2, attackInfo.end.getPosition(), attackInfo.end.getPosition(), targetId, delay);
                        effectShown = true;
                    }
                }
            }
            // Unlike applyHitEffects, the sound is skipped when no target got an effect.
            if (effectShown) {
                SePlayer.getInstance().play(itemData2, 0);
            }
        } catch (Exception e) {
            CrashReporter.reportExceptionWithNote(e, "skl = " + (int) actionList.id);
        }
    }

    /**
     * Same steps as applyHitEffects, but without the ensureTargets call first.
     */
    public final void applyPlainHitEffects(int delay, ItemData2 itemData2, ActionList actionList) {
        try {
            for (int index = 0; index < actionList.entries.size(); index++) {
                int targetId = actionList.entries.get(index).targetId;
                int value = actionList.entries.get(index).value;
                byte type = actionList.entries.get(index).type;
                if (type == 0) {
                    AnimRange attackInfo = buildAttackInfo(actionList.param, targetId, type);
                    if (attackInfo.frameCount != 0) {
                        switch (attackInfo.frameCount) {
                            case 1:
                                sendMessage(formatSkillUse(itemData2.getName()), delay, true);
                                break;
                            case 5:
                                sendMessage(formatSkillTargetUse(attackInfo.start.getName(), itemData2.getName()), delay, true);
                                break;
                            default:
                                break;
                        }
                        EffectManager.getInstance().addSkillEffectAt(itemData2, attackInfo.end.getPosition(), attackInfo.end.getPosition(), targetId, delay);
                    }
                }
            }
            SePlayer.getInstance().play(itemData2, 0);
        } catch (Exception e) {
            CrashReporter.reportExceptionWithNote(e, "skl = " + (int) actionList.id);
        }
    }

    /**
     * Shows type-1 damage with a critical colour chosen for the whole call, plus one effect turned
     * by 180 on the y axis from the caster's rotation.
     */
    public final void applyDamageWithAngle(int delay, ItemData2 itemData2, ActionList actionList) {
        boolean soundPlayed = false;
        boolean critical = false;
        int color = -1;
        // Any exception stops the remaining entries and is dropped without a report.
        try {
            // This pass runs before any damage is shown because one type-7 entry anywhere in the
            // list makes every damage number of the call critical, including entries listed before
            // it.
            for (int index = 0; index < actionList.entries.size(); index++) {
                switch (actionList.entries.get(index).type) {
                    case 7:
                        critical = true;
                        color = -32768;
                        break;
                    default:
                        break;
                }
            }
            for (int index = 0; index < actionList.entries.size(); index++) {
                int targetId = actionList.entries.get(index).targetId;
                int value = actionList.entries.get(index).value;
                byte type = actionList.entries.get(index).type;
                if (type == 1) {
                    AnimRange attackInfo = buildAttackInfo(actionList.param, targetId, type);
                    if (attackInfo.frameCount != 0) {
                        switch (attackInfo.frameCount) {
                            // Case 10 has no once-only guard here, so every such target repeats
                            // the skill-use message and starts the WarpController state again.
                            case 10:
                                sendMessage(formatSkillUse(itemData2.getName()), delay, true);
                                WarpController.getInstance().getStateCopy().start((byte) 0, 180, (byte) 125);
                                sendMessage(critical ? formatCritDamage(attackInfo.end.getName(), value) : formatSkillDamage(attackInfo.end.getName(), value), delay, true);
                                DamageTextManager.addDamageWithOffset(attackInfo.end.getPosition(), color, value, delay, (byte) 1);
                                BalanceDebugMenu.getInstance().logEvent(targetId, DamageKind.SKILL_DAMAGE, itemData2.getItemId(), critical, value);
                                break;
                            case 11:
                                sendMessage(formatSkillTargetUse(attackInfo.start.getName(), itemData2.getName()), delay, true);
                                sendMessage(critical ? formatCritDamageToFrom(attackInfo.start.getName(), attackInfo.end.getName(), value) : formatSkillDamageToFrom(attackInfo.start.getName(), attackInfo.end.getName(), value), delay, true);
                                DamageTextManager.addDamageWithOffset(attackInfo.end.getPosition(), color, value, delay, (byte) 2);
                                break;
                            case 12:
                                DamageTextManager.addDamageWithOffset(attackInfo.end.getPosition(), color, value, delay, (byte) 15);
                                break;
                            default:
                                break;
                        }
                        // The sound and the rotated effect start once per call, for the first
                        // shown target only, and the rotation comes from that target's start side.
                        if (!soundPlayed) {
                            SePlayer.getInstance().play(itemData2, delay);
                            // Effect faces away from the caster
                            Vector3 rotation = new Vector3(0.0f, attackInfo.start.getRotation().y + 180.0f, 0.0f);
                            EffectManager.getInstance().addSkillEffectWithTarget(itemData2, attackInfo.end.getPosition(), attackInfo.end.getPosition(), rotation, targetId, delay);
                            soundPlayed = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Ignore
        }
    }

    /**
     * Same steps as applyPlainHitEffects.
     */
    public final void applyPlainHitEffectsWithPosition(int delay, ItemData2 itemData2, ActionList actionList) {
        try {
            for (int index = 0; index < actionList.entries.size(); index++) {
                int targetId = actionList.entries.get(index).targetId;
                int value = actionList.entries.get(index).value;
                byte type = actionList.entries.get(index).type;
                if (type == 0) {
                    AnimRange attackInfo = buildAttackInfo(actionList.param, targetId, type);
                    if (attackInfo.frameCount != 0) {
                        switch (attackInfo.frameCount) {
                            case 1:
                                sendMessage(formatSkillUse(itemData2.getName()), delay, true);
                                break;
                            case 5:
                                sendMessage(formatSkillTargetUse(attackInfo.start.getName(), itemData2.getName()), delay, true);
                                break;
                            default:
                                break;
                        }
                        EffectManager.getInstance().addSkillEffectAt(itemData2, attackInfo.end.getPosition(), attackInfo.end.getPosition(), targetId, delay);
                    }
                }
            }
            SePlayer.getInstance().play(itemData2, 0);
        } catch (Exception e) {
            CrashReporter.reportExceptionWithNote(e, "skl = " + (int) actionList.id);
        }
    }

    /**
     * Adds two effects per shown type-0 target. One is scaled by 1.5 on every axis and takes
     * itemData2's getPosition, getLevel and getSellPrice. The other uses the fixed first argument
     * 3000 with the same level and price.
     */
    public final void applyScaledHitEffects(int delay, ItemData2 itemData2, ActionList actionList) {
        try {
            for (int index = 0; index < actionList.entries.size(); index++) {
                int targetId = actionList.entries.get(index).targetId;
                int value = actionList.entries.get(index).value;
                byte type = actionList.entries.get(index).type;
                if (type == 0) {
                    AnimRange attackInfo = buildAttackInfo(actionList.param, targetId, type);
                    if (attackInfo.frameCount != 0) {
                        switch (attackInfo.frameCount) {
                            case 1:
                                sendMessage(formatSkillUse(itemData2.getName()), delay, true);
                                break;
                            case 5:
                                sendMessage(formatSkillTargetUse(attackInfo.start.getName(), itemData2.getName()), delay, true);
                                break;
                            default:
                                break;
                        }
                        // A new scale vector is built for each target rather than shared between
                        // calls.
                        Vector3 scale = new Vector3(1.5f, 1.5f, 1.5f);
                        EffectManager.getInstance().addEffectWithOffset(itemData2.getPosition(), itemData2.getLevel(), itemData2.getSellPrice(), attackInfo.end.getPosition(), attackInfo.end.getPosition(), 0.0f, 0.0f, 3, scale);
                        EffectManager.getInstance().addEffect(3000, itemData2.getLevel(), itemData2.getSellPrice(), attackInfo.end.getPosition(), attackInfo.end.getPosition(), 0.0f);
                    }
                }
            }
            SePlayer.getInstance().play(itemData2, 0);
        } catch (Exception e) {
            CrashReporter.reportExceptionWithNote(e, "skl = " + (int) actionList.id);
        }
    }

    /**
     * Frames 1, 4 and 7 print the same two lines with no once-only guard, so every such target
     * repeats them. Frame 5 gets no message here.
     */
    public final void applyAnesthesiaEffects(int delay, ItemData2 itemData2, ActionList actionList) {
        try {
            for (int index = 0; index < actionList.entries.size(); index++) {
                int targetId = actionList.entries.get(index).targetId;
                int value = actionList.entries.get(index).value;
                byte type = actionList.entries.get(index).type;
                if (type == 0) {
                    AnimRange attackInfo = buildAttackInfo(actionList.param, targetId, type);
                    if (attackInfo.frameCount != 0) {
                        switch (attackInfo.frameCount) {
                            case 1:
                                sendMessage(formatSkillUse(itemData2.getName()), delay, true);
                                sendMessage(ISFramework.getString("skill_anesys"), delay, true);
                                break;
                            case 4:
                            case 7:
                                sendMessage(formatSkillUse(itemData2.getName()), delay, true);
                                sendMessage(ISFramework.getString("skill_anesys"), delay, true);
                                break;
                            default:
                                break;
                        }
                        EffectManager.getInstance().addSkillEffectAt(itemData2, attackInfo.end.getPosition(), attackInfo.end.getPosition(), targetId, delay);
                    }
                }
            }
            SePlayer.getInstance().play(itemData2, 0);
        } catch (Exception e) {
            CrashReporter.reportExceptionWithNote(e, "skl = " + (int) actionList.id);
        }
    }

    /**
     * Same pattern as applyAnesthesiaEffects, with the "skill_yoaregu" line in place of
     * "skill_anesys".
     */
    public final void applyYoareguEffects(int delay, ItemData2 itemData2, ActionList actionList) {
        try {
            for (int index = 0; index < actionList.entries.size(); index++) {
                int targetId = actionList.entries.get(index).targetId;
                int value = actionList.entries.get(index).value;
                byte type = actionList.entries.get(index).type;
                if (type == 0) {
                    AnimRange attackInfo = buildAttackInfo(actionList.param, targetId, type);
                    if (attackInfo.frameCount != 0) {
                        switch (attackInfo.frameCount) {
                            case 1:
                                sendMessage(formatSkillUse(itemData2.getName()), delay, true);
                                sendMessage(ISFramework.getString("skill_yoaregu"), delay, true);
                                break;
                            case 4:
                            case 7:
                                sendMessage(formatSkillUse(itemData2.getName()), delay, true);
                                sendMessage(ISFramework.getString("skill_yoaregu"), delay, true);
                                break;
                            default:
                                break;
                        }
                        EffectManager.getInstance().addSkillEffectAt(itemData2, attackInfo.end.getPosition(), attackInfo.end.getPosition(), targetId, delay);
                    }
                }
            }
            SePlayer.getInstance().play(itemData2, 0);
        } catch (Exception e) {
            CrashReporter.reportExceptionWithNote(e, "skl = " + (int) actionList.id);
        }
    }

    /**
     * Shows heal numbers for type-0 entries, sends passive messages once, and adds the ailment
     * note when the local avatar is among the type-3 targets.
     */
    public final void applyHealEffects2(int delay, ItemData2 itemData2, ActionList actionList) {
        try {
            boolean clearAilments = false;
            Vector<String> vector = new Vector<>();
            vector.clear();
            // clearAilments is set only by a type-3 entry aimed at the local player's avatar.
            // Scanning first lets the note follow the first heal line even when that type-3 entry
            // comes later in the list.
            for (int index = 0; index < actionList.entries.size(); index++) {
                int targetId = actionList.entries.get(index).targetId;
                int value = actionList.entries.get(index).value;
                switch (actionList.entries.get(index).type) {
                    case 3:
                        if (targetId == PlayerAvatar.getInstance().getAvatarUuid()) {
                            clearAilments = true;
                        }
                        break;
                    default:
                        break;
                }
            }
            boolean messagesSent = false;
            for (int index = 0; index < actionList.entries.size(); index++) {
                int targetId = actionList.entries.get(index).targetId;
                int value = actionList.entries.get(index).value;
                byte type = actionList.entries.get(index).type;
                vector = addPassiveMessages(actionList.entries.get(index), vector);
                if (type == 0) {
                    AnimRange attackInfo = buildAttackInfo(actionList.param, targetId, type);
                    if (attackInfo.frameCount != 0) {
                        switch (attackInfo.frameCount) {
                            case 1:
                            case 4:
                            case 7:
                                // Passive messages gathered so far are flushed only before the
                                // first heal line, at the first target whose frameCount is 1, 4 or
                                // 7.
                                if (!messagesSent) {
                                    sendMessages(vector);
                                    vector.clear();
                                    messagesSent = true;
                                }
                                // The caster line and the healed-target line are joined into one
                                // message.
                                sendMessage(String.format(ISFramework.getString("format_skill_cast_heal_hp"), attackInfo.start.getName()) + String.format(ISFramework.getString("format_skill_heal_hp"), attackInfo.end.getName(), Integer.valueOf(value)), delay, true);
                                // -16711936 is 0xFF00FF00, the colour used for every heal number
                                // in this method.
                                DamageTextManager.addDamageWithOffset(attackInfo.end.getPosition(), -16711936, value, delay, (byte) 1);
                                BalanceDebugMenu.getInstance().logRecovery(DamageKind.SKILL_RECOVERY, itemData2.getItemId(), value);
                                // The ailment note is printed at most once per call and then
                                // reset, so further heal targets do not repeat it.
                                if (clearAilments) {
                                    sendMessage(ISFramework.getString("skill_bright_heal_clear_ailments"), delay, true);
                                    clearAilments = false;
                                }
                                break;
                            // Frames 2, 3, 5, 6, 8 and 9 show the heal number only, with no
                            // message or balance log.
                            case 2:
                            case 3:
                            case 5:
                            case 6:
                            case 8:
                            case 9:
                                DamageTextManager.addDamageWithOffset(attackInfo.end.getPosition(), -16711936, value, delay, (byte) 1);
                                break;
                            default:
                                break;
                        }
                        EffectManager.getInstance().addSkillEffectAt(itemData2, attackInfo.end.getPosition(), attackInfo.end.getPosition(), targetId, delay);
                    }
                }
            }
            SePlayer.getInstance().play(itemData2, 0);
        } catch (Exception e) {
            CrashReporter.reportExceptionWithNote(e, "skl = " + (int) actionList.id);
        }
    }

    /**
     * Applies type-3 level changes for the local avatar and shows use messages and effects for
     * type-0 targets.
     */
    public final void applyBuffEffects(int delay, ItemData2 itemData2, ActionList actionList) {
        try {
            for (int index = 0; index < actionList.entries.size(); index++) {
                int targetId = actionList.entries.get(index).targetId;
                int value = actionList.entries.get(index).value;
                byte type = actionList.entries.get(index).type;
                // This check does not exclude the type-0 branch below. Any type-3 entry for the
                // local avatar forwards its value to setLevel, including zero or negative values,
                // and a value of zero or below first posts the buff-end message.
                if (type == 3 && targetId == PlayerAvatar.getInstance().getAvatarUuid()) {
                    if (value <= 0) {
                        String message = String.format(ISFramework.getString("format_skill_buff_end_effect"), ISFramework.getString("buff_ashura_aura"));
                        ChatLogView.getInstance().addMessage(8, 0, message);
                    }
                    BattleEventHandler.getInstance().setLevel(value);
                }
                if (type == 0) {
                    AnimRange attackInfo = buildAttackInfo(actionList.param, targetId, type);
                    if (attackInfo.frameCount != 0) {
                        switch (attackInfo.frameCount) {
                            case 1:
                                sendMessage(formatSkillUse(itemData2.getName()), delay, true);
                                // Only the caster-side case 1 calls applyDefaultStatus.
                                EffectManager.getInstance().applyDefaultStatus();
                                break;
                            case 5:
                                sendMessage(formatSkillTargetUse(attackInfo.start.getName(), itemData2.getName()), delay, true);
                                break;
                            default:
                                break;
                        }
                        EffectManager.getInstance().addSkillEffectAt(itemData2, attackInfo.end.getPosition(), attackInfo.end.getPosition(), targetId, delay);
                    }
                }
            }
            SePlayer.getInstance().play(itemData2, 0);
        } catch (Exception e) {
            CrashReporter.reportExceptionWithNote(e, "skl = " + (int) actionList.id);
        }
    }

    /**
     * Only prints use messages for type-0 and type-1 entries. No numbers or effects are shown, and
     * the sound always plays.
     */
    public final void applyBasicEffects(int delay, ItemData2 itemData2, ActionList actionList) {
        try {
            for (int index = 0; index < actionList.entries.size(); index++) {
                int targetId = actionList.entries.get(index).targetId;
                int value = actionList.entries.get(index).value;
                byte type = actionList.entries.get(index).type;
                if (type == 0 || type == 1) {
                    AnimRange attackInfo = buildAttackInfo(actionList.param, targetId, type);
                    if (attackInfo.frameCount != 0) {
                        switch (attackInfo.frameCount) {
                            case 1:
                                sendMessage(formatSkillUse(itemData2.getName()), delay, true);
                                break;
                            case 5:
                                sendMessage(formatSkillTargetUse(attackInfo.start.getName(), itemData2.getName()), delay, true);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
            SePlayer.getInstance().play(itemData2, 0);
        } catch (Exception e) {
            CrashReporter.reportExceptionWithNote(e, "skl = " + (int) actionList.id);
        }
    }
}
