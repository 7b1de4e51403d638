package com.galnenia.iruna_alpha.skill;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.CrashReporter;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.avatar.Character;
import com.galnenia.iruna_alpha.avatar.EmotionData;
import com.galnenia.iruna_alpha.avatar.MotionManager;
import com.galnenia.iruna_alpha.avatar.MotionStep;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.avatar.RenderObject;
import com.galnenia.iruna_alpha.ark.WarpController;
import com.galnenia.iruna_alpha.effect.BalanceDebugMenu;
import com.galnenia.iruna_alpha.effect.ChatLogView;
import com.galnenia.iruna_alpha.effect.DamageKind;
import com.galnenia.iruna_alpha.effect.DamageTextManager;
import com.galnenia.iruna_alpha.effect.EffectManager;
import com.galnenia.iruna_alpha.gl.Vector3;
import com.galnenia.iruna_alpha.monster.BattleUnit;
import com.galnenia.iruna_alpha.monster.MonsterManager;
import com.galnenia.iruna_alpha.sound.SePlayer;
import com.galnenia.iruna_alpha.settings.FigureManager;
import java.util.Vector;

// Applies skill results to their targets: damage and recovery numbers, chat messages, effects,
// sounds and emotes.
public final class SkillEffectApplier {

    /**
     * Indexed by attribute. Slots 0 and 7 both hold the "nothing" name, so index 7 shows the same
     * text as 0. The array is built in a static initializer, so the resource strings must be
     * loadable the first time this class is touched.
     */
    static final String[] attributeNames = new String[]{
            ISFramework.getResourceString("attribute_nothing"),
            ISFramework.getResourceString("attribute_fire"),
            ISFramework.getResourceString("attribute_water"),
            ISFramework.getResourceString("attribute_wind"),
            ISFramework.getResourceString("attribute_ground"),
            ISFramework.getResourceString("attribute_light"),
            ISFramework.getResourceString("attribute_dark"),
            ISFramework.getResourceString("attribute_nothing")
    };

    /**
     * Shows a limit break skill. For each type 1 entry it posts damage text, chat lines and an
     * effect, and plays the sound at most once. It ends with the overheat line when the player was
     * named in a type 3 entry. An exception is reported with the skill id and skips the remaining
     * entries and the overheat line.
     */
    public final void applyLimitBreakSkill(int undeadBonus,
                                           ItemData2 actionItem,
                                           ActionList actionList) {
        try {
            int damage;
            boolean playedSound;
            boolean nontargetedHasHealEntry;

            ensureTargets(actionList);
            Vector<String> pendingMessages = new Vector<>();
            pendingMessages.clear();
            nontargetedHasHealEntry = false;
            playedSound = false;

            // Pre-scan: a type 3 entry aimed at the player brings the overheat message
            for (int i = 0; i < actionList.entries.size(); i++) {
                byte type = actionList.entries.get(i).actionType;
                int target = actionList.entries.get(i).targetId;
                damage = actionList.entries.get(i).value;

                if (type == 3) {
                    // The flag only collects here; the message is sent after every entry, so it
                    // comes last in the chat.
                    if (target == PlayerAvatar.getInstance().getAvatarUuid()) {
                        nontargetedHasHealEntry = true;
                    }
                }
            }

            // Process actions
            for (int i = 0; i < actionList.entries.size(); i++) {
                byte type = actionList.entries.get(i).actionType;
                int target = actionList.entries.get(i).targetId;
                damage = actionList.entries.get(i).value;

                // Passive messages from every entry pile up here. They are sent only when a frame
                // count 10 entry comes up, then cleared so each goes out once.
                pendingMessages = addPassiveMessages(actionList.entries.get(i), pendingMessages);

                if (type == 1) {
                    AnimRange range = buildAttackInfo(actionList.param, target, type);
                    if (range.frameCount != 0) {
                        // Only frame counts 10, 11 and 12 reach the effect and sound; any other
                        // value skips to the next entry with nothing shown. Count 12 gives the
                        // effect and sound but no text or number.
                        switch (range.frameCount) {
                            default:
                                continue;
                            case 10: {
                                // Pending passive messages go out first so they read ahead of the
                                // damage line.
                                sendMessages(pendingMessages);
                                pendingMessages.clear();

                                sendMessage(formatSkillDamage(range.end.getName(), damage), undeadBonus, true);

                                // State 1 pairs with the message that names only the target. State
                                // 2 below pairs with the one naming both start and end, as in the
                                // other skills here.
                                final byte stateByte = 1;
                                // -1 is 0xFFFFFFFF, with every channel at full.
                                final int rgba = -1;
                                DamageTextManager.addDamageWithOffset(range.end.getPosition(), rgba, damage, undeadBonus, stateByte);

                                // Debug attack logging
                                BalanceDebugMenu.getInstance().logAttack(target, DamageKind.SKILL_DAMAGE, actionItem.getItemId(), false, damage);
                                break;
                            }
                            case 11: {
                                String message = formatSkillDamageToFrom(range.start.getName(), range.end.getName(), damage);
                                sendMessage(message, undeadBonus, true);

                                final byte stateByte = 2;
                                final int rgba = -1;
                                DamageTextManager.addDamageWithOffset(range.end.getPosition(), rgba, damage, undeadBonus, stateByte);
                                break;
                            }
                            case 12:
                                break;
                        }
                        // Both positions are the target's, so the effect sits on the target.
                        EffectManager.getInstance().addSkillEffectAt(actionItem, range.end.getPosition(), range.end.getPosition(), target, undeadBonus);

                        // Play SE (once)
                        if (!playedSound) {
                            SePlayer.getInstance().play(actionItem, undeadBonus);
                            playedSound = true;
                        }
                    }
                }
            }

            // Overheat message
            if (nontargetedHasHealEntry) {
                String text = ISFramework.getResourceString("skill_limit_break_overheat");
                sendMessage(text, undeadBonus, true);
            }

        } catch (Exception e) {
            String note = "skl = " + actionList.id;

            CrashReporter.reportExceptionWithNote(e, note);
        }
    }

    /**
     * Shows heal results for type 0 entries. The frame count picks the chat lines that go with the
     * green number: 1 adds the skill use line, 2-3 only the heal line, 4-6 the caster's use line
     * once plus the heal line, and 7-9 the number alone. Any other nonzero count still adds the
     * effect.
     */
    public final void applyRecoverySkill(int undeadBonus, ItemData2 item, RenderObject target, ActionList actionList) {
        boolean skillMessageSent;

        try {
            skillMessageSent = false;
            for (int i = 0; i < actionList.entries.size(); i++) {
                int targetId = actionList.entries.get(i).targetId;
                int value = actionList.entries.get(i).value;
                byte type = actionList.entries.get(i).actionType;

                if (type == 0) {
                    AnimRange range = buildEffectInfo(actionList.param, targetId, type, 3);
                    if (range.frameCount != 0) {
                        // -16711936 is 0xFF00FF00: full alpha and green, with no red or blue.
                        final int greenHeal = -16711936;
                        int color = greenHeal;

                        switch (range.frameCount) {
                            default:
                                break;
                            case 1:
                                sendMessage(formatSkillUse(item.getName()), undeadBonus, true);
                                String message = String.format(ISFramework.getResourceString("format_skill_heal_hp"), range.end.getName(), value);
                                sendMessage(message, undeadBonus, true);
                                DamageTextManager.addDamageWithOffset(range.end.getPosition(), color, value, undeadBonus, range.flags);
                                BalanceDebugMenu.getInstance().logRecovery(DamageKind.SKILL_RECOVERY, item.getItemId(), value);
                                break;
                            case 2:
                            case 3:
                                message = String.format(ISFramework.getResourceString("format_skill_heal_hp"), range.end.getName(), value);
                                sendMessage(message, undeadBonus, true);
                                DamageTextManager.addDamageWithOffset(range.end.getPosition(), color, value, undeadBonus, range.flags);
                                BalanceDebugMenu.getInstance().logRecovery(DamageKind.SKILL_RECOVERY, item.getItemId(), value);
                                break;
                            case 4:
                            case 5:
                            case 6:
                                // The use line names the unit passed in as target, and goes out
                                // once even when many entries fall in 4-6.
                                if (!skillMessageSent) {
                                    sendMessage(formatSkillTargetUse(target.getName(), item.getName()), undeadBonus, true);
                                    skillMessageSent = true;
                                }

                                message = String.format(ISFramework.getResourceString("format_skill_heal_hp"), range.end.getName(), value);
                                sendMessage(message, undeadBonus, true);
                                DamageTextManager.addDamageWithOffset(range.end.getPosition(), color, value, undeadBonus, range.flags);
                                BalanceDebugMenu.getInstance().logRecovery(DamageKind.SKILL_RECOVERY, item.getItemId(), value);
                                break;
                            case 7:
                            case 8:
                            case 9:
                                DamageTextManager.addDamageWithOffset(range.end.getPosition(), color, value, undeadBonus, range.flags);
                                BalanceDebugMenu.getInstance().logRecovery(DamageKind.SKILL_RECOVERY, item.getItemId(), value);
                                break;
                        }

                        EffectManager.getInstance().addSkillEffectAt(item, range.end.getPosition(), range.end.getPosition(), targetId, undeadBonus);
                    }
                }
            }

            // The sound plays once, even when no entry was shown
            SePlayer.getInstance().play(item, undeadBonus);
        } catch (Exception e) {
            // An exception in the loop also skips the sound.
            String note = "skl = " + actionList.id;
            CrashReporter.reportExceptionWithNote(e, note);
        }
    }

    /**
     * Posts green heal numbers with 0 in place of the undead bonus and plays the sound once. For
     * counts 4-9 it plays the kiss emote on the figure found by actionList.param. Exceptions are
     * swallowed without a report, so a failure stops the remaining entries silently.
     */
    public final void applyValentineSkill(ItemData2 item, ActionList actionList) {
        boolean sePlayed = false;
        // Main handler for the Valentine’s Day skill.
        try {
            for (int i = 0; i < actionList.entries.size(); i++) {
                int targetId = actionList.entries.get(i).targetId;
                int value = actionList.entries.get(i).value;
                byte type = actionList.entries.get(i).actionType;

                if (type == 0) {
                    AnimRange bk = buildAttackInfo(actionList.param, targetId, type);
                    if (bk.frameCount != 0) {
                        // This stays null for counts 2, 3 and any count not listed, so those play
                        // no emote.
                        Character auento = null;

                        switch (bk.frameCount) {
                            case 2:
                            case 3: {
                                sendMessage(ISFramework.getResourceString("skill_valentine_blow_a_kiss"), 0, true);
                                String string = String.format(ISFramework.getResourceString("format_skill_heal_hp"), bk.end.getName(), value);
                                sendMessage(string, 0, true);
                                DamageTextManager.addDamageWithOffset(bk.end.getPosition(), -16711936, value, 0, (byte) 1);
                            }
                            break;
                            case 4: {
                                String string = String.format(ISFramework.getResourceString("format_skill_target_use"), bk.start.getName(), ISFramework.getResourceString("skill_valentine_blow_a_kiss"));
                                sendMessage(string, 0, true);
                                string = String.format(ISFramework.getResourceString("format_skill_heal_hp"), bk.end.getName(), value);
                                sendMessage(string, 0, true);
                                DamageTextManager.addDamageWithOffset(bk.end.getPosition(), -16711936, value, 0, (byte) 1);
                                auento = FigureManager.getInstance().getFigure(actionList.param);
                            }
                            break;
                            case 5:
                            case 6: {
                                String string = String.format(ISFramework.getResourceString("format_skill_target_use"), bk.start.getName(), ISFramework.getResourceString("skill_valentine_blow_a_kiss"));
                                sendMessage(string, 0, true);
                                string = String.format(ISFramework.getResourceString("format_skill_heal_hp"), bk.end.getName(), value);
                                sendMessage(string, 0, true);
                                DamageTextManager.addDamageWithOffset(bk.end.getPosition(), -16711936, value, 0, (byte) 2);
                                auento = FigureManager.getInstance().getFigure(actionList.param);
                            }
                            break;
                            case 7:
                                DamageTextManager.addDamageWithOffset(bk.end.getPosition(), -16711936, value, 0, (byte) 1);
                                auento = FigureManager.getInstance().getFigure(actionList.param);
                                break;
                            case 8:
                            case 9:
                                DamageTextManager.addDamageWithOffset(bk.end.getPosition(), -16711936, value, 0, (byte) 15);
                                auento = FigureManager.getInstance().getFigure(actionList.param);
                                break;
                        }

                        // Play the sound once
                        if (!sePlayed) {
                            SePlayer.getInstance().play(item, 0);
                            sePlayed = true;
                        }

                        if (auento != null) {
                            auento.setMotionIndex(bk.end.getPosition());
                            auento.resetMotionState();

                            EmotionData em = MotionManager.getInstance().getEmotionByName(ISFramework.getResourceString("emotion_valentine_kiss"));
                            // If the emote name is not found, the figure keeps the new position
                            // and reset state, but no motion starts.
                            if (em != null) {
                                MotionStep ms = em.getStep(0);
                                // Only step 0 of the emote is used, resolved against the figure's
                                // motion Z.
                                auento.useSkill(MotionManager.getInstance().lookupMotionId(ms, auento.getMotionZ()));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * A type 0 entry with frame count 1 clears the player's cast state and starts action 24, and
     * each such entry repeats this. Other counts do nothing. Exceptions are swallowed.
     */
    public final void applyCastReset(ActionList actionList) {
        byte type;
        AnimRange bk;

        AppConstants.getZeroValue();
        try {
            for (int i = 0; i < actionList.entries.size(); i++) {
                int pri = actionList.entries.get(i).targetId;
                int value = actionList.entries.get(i).value;
                type = actionList.entries.get(i).actionType;
                if (type == 0) {
                    bk = buildAttackInfo(actionList.param, pri, type);
                    if (bk.frameCount != 0) {
                        switch (bk.frameCount) {
                            case 1:
                                PlayerAvatar.getInstance().resetCastState();
                                PlayerAvatar.getInstance().startAction(24, false, true);
                                break;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }


    /**
     * Only the first entry is read. isMe sends the skill and damage lines with a state 1 number
     * and logs the attack. isHit sends the use and damage lines with state 2. Otherwise only a
     * state 15 number is shown. All three add the effect and sound. There is no try here, so any
     * exception, including one from an empty entry list, reaches the caller.
     */
    public final void applySurpriseSkill(boolean isMe, boolean isHit, int typ, ItemData2 item, RenderObject target, ActionList actionList) {
        byte type = 0;

        // targetの取得
        int pri = actionList.entries.get(0).targetId;
        int value = actionList.entries.get(0).value;
        type = actionList.entries.get(0).actionType;

        // For an unknown monster id nothing is shown or played.
        BattleUnit monster = MonsterManager.getInstance().getMonsterById(pri);
        if (monster != null) {
            if (isMe) {
                sendMessage(item.getName() + ISFramework.getResourceString("skill_bikkuri"), typ, true);
                sendMessage(formatSkillDamage(monster.getName(), value), typ, true);
                DamageTextManager.addDamageWithOffset(monster.getPosition(), -1, value, typ, (byte) 1);
                // The effect runs from the target's position to the monster.
                EffectManager.getInstance().addSkillEffectAt(item, target.getPosition(), monster.getPosition(), actionList.entries.get(0).targetId, typ);
                SePlayer.getInstance().play(item, typ);

                // Debug attack logging
                BalanceDebugMenu.getInstance().logAttack(pri, DamageKind.SKILL_DAMAGE, item.getItemId(), false, value);
            } else if (isHit) {
                sendMessage(formatSkillTargetUse(target.getName(), item.getName()), typ, true);
                sendMessage(formatNormalDamage(target.getName(), monster.getName(), value), typ, true);
                DamageTextManager.addDamageWithOffset(monster.getPosition(), -1, value, typ, (byte) 2);
                EffectManager.getInstance().addSkillEffectAt(item, target.getPosition(), monster.getPosition(), actionList.entries.get(0).targetId, typ);
                SePlayer.getInstance().play(item, typ);
            } else {
                DamageTextManager.addDamageWithOffset(monster.getPosition(), -1, value, typ, (byte) 15);
                EffectManager.getInstance().addSkillEffectAt(item, target.getPosition(), monster.getPosition(), actionList.entries.get(0).targetId, typ);
                SePlayer.getInstance().play(item, typ);
            }
        }

    }

    /**
     * Type 23 entries carry the flame damage. Type 1 entries show the attack, taking the flame
     * part out of the chat line but showing the full total as the number. Exceptions are logged
     * with the skill id only, without the exception itself.
     */
    public final void applyPhantomFlameSkill(int typ, ItemData2 item, ActionList actionList) {
        int pri;
        byte type;
        int phantomFlameDamage;
        AnimRange bk;
        Vector<String> messages;
        boolean isMessageView = false;
        boolean bSound = false;
        int damage_total = 0;

        phantomFlameDamage = 0;
        try {
            messages = new Vector<>();
            messages.clear();
            ensureTargets(actionList);

            for (int i = 0; i < actionList.entries.size(); i++) {
                pri = actionList.entries.get(i).targetId;
                damage_total = actionList.entries.get(i).value;
                type = actionList.entries.get(i).actionType;
                messages = addPassiveMessages(actionList.entries.get(i), messages);

                // phantomFlameDamage is never reset between entries. A type 23 entry applies to
                // every type 1 entry after it in the list and to none before it, so entry order
                // matters.
                switch (type) {
                    case (byte) 23:
                        // A type 23 entry holds the phantom flame damage
                        phantomFlameDamage = damage_total;
                        break;
                }

                if (type == 1) {
                    bk = buildAttackInfo(actionList.param, pri, type);
                    if (bk.frameCount != 0) {
                        switch (bk.frameCount) {
                            case 10: {
                                // The total includes the phantom flame damage; the attack's own part is the rest
                                int damage = damage_total - phantomFlameDamage;

                                // isMessageView makes the passive messages and the use line go out
                                // once, before the first target's damage line.
                                if (!isMessageView) {
                                    sendMessages(messages);
                                    messages.clear();
                                    sendMessage(formatSkillUse(item.getName()), typ, true);
                                    isMessageView = true;
                                }
                                sendMessage(formatSkillDamage(bk.end.getName(), damage), typ, true);
                                if (phantomFlameDamage > 0) {
                                    String string = String.format(ISFramework.getResourceString("format_skill_phantom_flame_damage"), phantomFlameDamage);
                                    sendMessage(string, typ, true);
                                }

                                final byte stateByte = 1;
                                final int rgba = -1;
                                // The number uses the full total, not the attack part.
                                DamageTextManager.addDamageWithOffset(bk.end.getPosition(), rgba, damage_total, typ, stateByte);

                                // Debug attack logging
                                BalanceDebugMenu.getInstance().logAttack(pri, DamageKind.SKILL_DAMAGE, item.getItemId(), false, damage);
                                // The flame part is logged apart under a fixed item id, so the two
                                // parts are counted separately.
                                BalanceDebugMenu.getInstance().logAttack(pri, DamageKind.SKILL_DAMAGE, 7365, false, phantomFlameDamage);
                                break;
                            }
                            case 12: {
                                final byte stateByte = 15;
                                final int rgba = -1;
                                DamageTextManager.addDamageWithOffset(bk.end.getPosition(), rgba, damage_total, typ, stateByte);
                                break;
                            }
                            case 11: {
                                if (!isMessageView) {
                                    sendMessage(formatSkillTargetUse(bk.start.getName(), item.getName()), typ, true);
                                    isMessageView = true;
                                }
                                // Case 11 subtracts nothing: the full total goes into both the
                                // chat line and the number.
                                sendMessage(formatSkillDamageToFrom(bk.start.getName(), bk.end.getName(), damage_total), typ, true);
                                final byte stateByte = 2;
                                final int rgba = -1;
                                DamageTextManager.addDamageWithOffset(bk.end.getPosition(), rgba, damage_total, typ, stateByte);
                                break;
                            }
                        }
                        if (!bSound) {
                            SePlayer.getInstance().play(item, typ);
                            bSound = true;
                        }

                        // With flame damage the paired effect is added with a 1.5 offset on each
                        // axis; without it, the plain effect is added.
                        if (phantomFlameDamage > 0) {
                            Vector3 pos_s = bk.start.getPosition();
                            Vector3 pos_e = bk.end.getPosition();

                            Vector3 offset = new Vector3(1.5f, 1.5f, 1.5f);
                            EffectManager.getInstance().addSkillEffectWithPair(item, pos_s, pos_e, null, offset, pri, 0.0F);
                        } else {
                            Vector3 pos_s = bk.start.getPosition();
                            Vector3 pos_e = bk.end.getPosition();
                            EffectManager.getInstance().addSkillEffectAt(item, pos_s, pos_e, pri, 0.0F);
                        }
                    }
                }
            }
        } catch (Exception e) {
            String worry = "skl = " + actionList.id;
            NativeConnection.addLog(worry);
        }
    }

    /**
     * Works like the phantom flame handler, but the first type 3 entry gives the clone count and
     * each shown hit is split into that many numbers, 50 apart. With flame damage the skill is
     * announced under the dance of explosion name.
     */
    public final void applyBunshinSkill(int typ, ItemData2 item, ActionList actionList) {
        int pri;

        byte type;
        int count;
        int phantomFlameDamage;
        AnimRange bk;
        Vector<String> messages;
        boolean isMessageView = false;
        boolean isImmutable = false;
        int damage_total = 0;

        phantomFlameDamage = 0;
        try {
            count = -1;

            // The original item is left unchanged; only the copy gets durability item id + 10000
            // (id 1234 gives 11234).
            ItemData2 item2 = item.copy();
            item2.setDurability(item.getItemId() + 10000);

            messages = new Vector<>();
            messages.clear();
            // Only the first type 3 entry counts, because the loop stops there. When there is
            // none, count stays -1.
            for (int j = 0; j < actionList.entries.size(); j++) {
                type = actionList.entries.get(j).actionType;
                damage_total = actionList.entries.get(j).value;
                if (type == 3) {
                    // The type 3 entry holds the clone count
                    count = damage_total;
                    // The count is stored only when the acting unit is the player's own avatar.
                    if (actionList.param == PlayerAvatar.getInstance().getAvatarUuid()) {
                        WarpController.getInstance().getStateCopy().setCount(count);
                    }
                    break;
                }
            }

            ensureTargets(actionList);
            for (int i = 0; i < actionList.entries.size(); i++) {
                pri = actionList.entries.get(i).targetId;
                damage_total = actionList.entries.get(i).value;
                type = actionList.entries.get(i).actionType;
                messages = addPassiveMessages(actionList.entries.get(i), messages);

                switch (type) {
                    case (byte) 23:
                        // A type 23 entry holds the phantom flame damage
                        phantomFlameDamage = damage_total;
                        break;
                }

                if (type == 1) {
                    bk = buildAttackInfo(actionList.param, pri, type);
                    if (bk.frameCount != 0) {
                        switch (bk.frameCount) {
                            case 10: {
                                // The total includes the phantom flame damage; the attack's own part is the rest
                                int damage = damage_total - phantomFlameDamage;

                                if (!isMessageView) {
                                    sendMessages(messages);
                                    messages.clear();
                                    if (phantomFlameDamage == 0) {
                                        // 幻炎なし
                                        sendMessage(formatSkillUse(item.getName()), typ, true);
                                    } else {
                                        // With count -1 (no type 3 entry) neither of these lines
                                        // is sent.
                                        if (count == 0) {
                                            String Smessage = ISFramework.getResourceString("format_skill_bunshin_none");
                                            ChatLogView.getInstance().addMessage(8, 0, Smessage);
                                        } else if (count > 0) {
                                            String Smessage = String.format(ISFramework.getResourceString("format_skill_bunshin_erased"), count);
                                            ChatLogView.getInstance().addMessage(8, 0, Smessage);
                                        }
                                        // 幻炎の効果ダメージあり
                                        sendMessage(formatSkillUse(ISFramework.getResourceString("skill_dance_of_explosion")), typ, true);
                                    }
                                    isMessageView = true;
                                }
                                sendMessage(formatSkillDamage(bk.end.getName(), damage), typ, true);
                                if (phantomFlameDamage > 0) {
                                    String string = String.format(ISFramework.getResourceString("format_skill_phantom_flame_damage"), phantomFlameDamage);
                                    sendMessage(string, typ, true);
                                }

                                // Split the total into count numbers, shown one after another
                                int delayTime = typ - 400;
                                int counter = count;
                                // A count of 0 would run the loop zero times and a count of -1
                                // would run it zero times too, so nothing would show; forcing 1
                                // shows the whole total as one number.
                                if (count <= 0) {
                                    counter = 1;
                                }
                                for (int n = 0; n < counter; n++) {
                                    int vib_h;
                                    // Dividing what is left by the numbers still to come keeps
                                    // their sum equal to the total and pushes the remainder onto
                                    // the last ones. For example, a total of 10 with count 3 gives
                                    // 3, 3 and 4.
                                    vib_h = damage_total / (counter - n);

                                    final byte stateByte = 1;
                                    DamageTextManager.addFloatingDamage(bk.end.getPosition(), -1, vib_h, delayTime, stateByte, true);

                                    // damage_total is spent down to 0 here. The debug log below
                                    // uses damage, which was computed before the loop.
                                    damage_total = damage_total - vib_h;
                                    delayTime += 50;
                                }

                                // Debug attack logging
                                BalanceDebugMenu.getInstance().logAttack(pri, DamageKind.SKILL_DAMAGE, item.getItemId(), false, damage);
                                BalanceDebugMenu.getInstance().logAttack(pri, DamageKind.SKILL_DAMAGE, 7365, false, phantomFlameDamage);
                                break;
                            }
                            case 12: {
                                final byte stateByte = 15;
                                final int rgba = -1;
                                DamageTextManager.addDamageWithOffset(bk.end.getPosition(), rgba, damage_total, typ, stateByte);
                                break;
                            }
                            case 11: {
                                if (!isMessageView) {
                                    if (phantomFlameDamage == 0) {
                                        // 通常のスキルメッセージ
                                        sendMessage(formatSkillTargetUse(bk.start.getName(), item.getName()), typ, true);
                                    } else {
                                        sendMessage(formatSkillTargetUse(bk.start.getName(), ISFramework.getResourceString("skill_dance_of_explosion")), typ, true);
                                    }

                                    isMessageView = true;
                                }
                                // This line uses the full total, read before the loop below spends
                                // it.
                                sendMessage(formatSkillDamageToFrom(bk.start.getName(), bk.end.getName(), damage_total), typ, true);

                                // Split the total into count numbers, shown one after another
                                int delayTime = typ - 400;
                                int counter = count;
                                if (count <= 0) {
                                    counter = 1;
                                }
                                for (int n = 0; n < counter; n++) {
                                    int vib_h;
                                    vib_h = damage_total / (counter - n);

                                    final byte stateByte = 2;
                                    DamageTextManager.addFloatingDamage(bk.end.getPosition(), -1, vib_h, delayTime, stateByte, true);

                                    damage_total = damage_total - vib_h;
                                    delayTime += 50;
                                }

                                break;
                            }
                        }
                        // One sound per action list.
                        if (!isImmutable) {
                            SePlayer.getInstance().play(item, typ);
                            isImmutable = true;
                        }

                        if (phantomFlameDamage > 0) {
                            // With phantom flame damage the copy with the shifted id shows the effect
                            EffectManager.getInstance().addSkillEffectAt(item2, bk.start.getPosition(), bk.end.getPosition(), pri, 0.0F);
                        } else {
                            EffectManager.getInstance().addSkillEffectAt(item, bk.start.getPosition(), bk.end.getPosition(), pri, 0.0F);
                        }
                    }
                }

            }
        } catch (Exception e) {
            String worry = "skl = " + actionList.id;
            NativeConnection.addLog(worry);
        }
    }

    /**
     * Frame count 1 of a type 0 entry sends the use and power-up lines and marks the sound to
     * play; other counts send nothing.
     */
    public final void applyBloodPaintSkill(int typ, ItemData2 item, ActionList actionList) {
        try {
            ensureTargets(actionList);
            boolean b = false;

            for (int i = 0; i < actionList.entries.size(); i++) {
                int pri = actionList.entries.get(i).targetId;
                int value = actionList.entries.get(i).value;
                byte type = actionList.entries.get(i).actionType;

                if (type == 0) {
                    AnimRange bk = buildAttackInfo(actionList.param, pri, type);
                    if (bk.frameCount != 0) {
                        switch (bk.frameCount) {
                            default:
                                break;
                            case 1:
                                b = true;
                                sendMessage(formatSkillUse(item.getName()), typ, true);
                                String message = ISFramework.getResourceString("skill_blood_paint_power_up");
                                sendMessage(message, typ, true);

                                break;
                        }

                        // Durability gates only the effect; the chat lines above are sent
                        // regardless.
                        if (item.getDurability() != 0) {
                            Vector3 pos_s = bk.end.getPosition();
                            Vector3 pos_e = bk.end.getPosition();
                            EffectManager.getInstance().addSkillEffectAt(item, pos_s, pos_e, pri, typ);
                        }
                    }
                }
            }

            // Checked once after all entries. The sound plays only if a frame count 1 entry was
            // seen and the item level is nonzero, and it is played with 0 rather than typ.
            if (b) {
                if (item.getLevel() != 0) {
                    SePlayer.getInstance().play(item, 0);
                }
            }
        } catch (Exception e) {
            String worry = "skl = " + actionList.id;

            CrashReporter.reportExceptionWithNote(e, worry);
        }
    }

}
