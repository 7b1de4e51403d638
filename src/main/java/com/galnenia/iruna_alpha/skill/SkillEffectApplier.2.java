package com.galnenia.iruna_alpha.skill;

import com.galnenia.iruna_alpha.CrashReporter;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.OptionEffects.SePlayer;
import com.galnenia.iruna_alpha.avatar.Character;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.effect.BalanceDebugMenu;
import com.galnenia.iruna_alpha.effect.DamageKind;
import com.galnenia.iruna_alpha.effect.DamageTextManager;
import com.galnenia.iruna_alpha.effect.EffectManager;
import com.galnenia.iruna_alpha.gl.Vector3;
import com.galnenia.iruna_alpha.screen.ScreenManager;
import com.galnenia.iruna_alpha.settings.FigureManager;
import java.util.Vector;

// Applies the effects of skill actions: damage, healing and resurrection, with their log messages.
public final class SkillEffectApplier {
    /**
     * Resolved once, when the class is first initialised, so later changes to the localized
     * strings are not seen. Indexes 0 and 7 both use the "nothing" string, giving eight entries
     * for indexes 0..7.
     */
    static final String[] attributeNames = { com.galnenia.iruna_alpha.ISFramework.getLocalizedString("attribute_nothing"), com.galnenia.iruna_alpha.ISFramework.getLocalizedString("attribute_fire"), com.galnenia.iruna_alpha.ISFramework.getLocalizedString("attribute_water"), com.galnenia.iruna_alpha.ISFramework.getLocalizedString("attribute_wind"), com.galnenia.iruna_alpha.ISFramework.getLocalizedString("attribute_ground"), com.galnenia.iruna_alpha.ISFramework.getLocalizedString("attribute_light"), com.galnenia.iruna_alpha.ISFramework.getLocalizedString("attribute_dark"), com.galnenia.iruna_alpha.ISFramework.getLocalizedString("attribute_nothing") };

    /** Applies the effects of a skill cast whose entries are of type 0, logging its use. */
    public final void applyDirectEffects(int slot_index, ItemData2 skillEntry, ActionList aq) {
        try {
            // Heal and resurrection do not call this before reading their entries.
            ensureTargets(aq);

            int instantSePlayed = 0;
            for (int e = 0; e < aq.entries.size(); e++) {
                int si = aq.entries.get(e).arg;
                int i = aq.entries.get(e).value;
                byte b = aq.entries.get(e).type;

                if( b == 0 ) {
                    AnimRange info = buildAttackInfo(aq.param, si, b);
                    // A frameCount of 0 means this entry produces no message, sound or effect.
                    if (info.frameCount == 0) continue;

                    switch (info.frameCount) {
                        case 1:
                            sendMessage(formatSkillUse(skillEntry.getName()), slot_index, true);
                            break;
                        case 5:
                            sendMessage(formatSkillTargetUse(info.start.getName(), skillEntry.getName()), slot_index, true);
                            break;
                    }

                    // The sound plays only for the first shown entry, and always with slot 0 here.
                    if (instantSePlayed == 0) {
                        SePlayer.getInstance().play(skillEntry, 0);
                        instantSePlayed = 1;
                    }
                    // The start position is passed as both ends, so the effect stays at
                    // info.start.
                    EffectManager.getInstance().addSkillEffectAt(skillEntry, info.start.getPosition(), info.start.getPosition(), si, slot_index);
                }

            }
        } catch (Exception e2) {
            // Any exception stops the remaining entries; only the action id is logged.
            NativeConnection.addLog("skl = " + ((int) aq.id));
        }
    }

    /** Applies skill damage effects whose entries are of type 1. */
    public final void applyDamageWithEffects(int slot_index, ItemData2 itemData, ActionList data) {
        try {
            int skillSePlayed = 0;
            boolean skillTextSent = false;
            boolean critApplied = false;
            int critOffset = -1;
            Vector vector = new Vector();
            vector.clear();

            ensureTargets(data);

            for (int i = 0; i < data.entries.size(); i++) {
                int si = data.entries.get(i).arg;
                int i2 = data.entries.get(i).value;

                byte b = data.entries.get(i).type;
                // A type-7 entry marks the following hit as critical.
                if (b == 7) {
                    critApplied = true;
                }
                if (b == 7) {
                    critOffset = -32768;
                }

                if( b == 1 ) {
                    AnimRange skillDamageInfo = buildAttackInfo(data.param, si, b);
                    // continue skips the reset of critOffset and critApplied below, so a pending
                    // crit moves on to the next shown hit.
                    if (skillDamageInfo.frameCount == 0) continue;

                    switch (skillDamageInfo.frameCount) {
                        case 10:
                            // Every type-10 hit clears the player's skill target, not only the
                            // first.
                            PlayerAvatar.getInstance().setSkillTarget(-1);
                            if(!skillTextSent){
                                sendMessage(formatSkillUse(itemData.getName()), slot_index, true);
                                skillTextSent = true;
                            }
                            if( critApplied )
                                sendMessage(formatCritDamage(skillDamageInfo.end.getName(), i2), slot_index, true);
                            else
                                sendMessage(formatSkillDamage(skillDamageInfo.end.getName(), i2), slot_index, true);
                            DamageTextManager.addDamageWithOffset(skillDamageInfo.end.getPosition(), critOffset, i2, slot_index, (byte) 1);
                            BalanceDebugMenu.getInstance().logAttack(si, DamageKind.SKILL_DAMAGE, itemData.getItemId(), false, i2);
                            break;
                        case 11:
                            if(!skillTextSent){
                                sendMessage(formatSkillTargetUse(skillDamageInfo.start.getName(), itemData.getName()), slot_index, true);
                                skillTextSent = true;
                            }
                            if( critApplied )
                                sendMessage(formatCritDamageToFrom(skillDamageInfo.start.getName(), skillDamageInfo.end.getName(), i2), slot_index, true);
                            else
                                sendMessage(formatSkillDamageToFrom(skillDamageInfo.start.getName(), skillDamageInfo.end.getName(), i2), slot_index, true);
                            DamageTextManager.addDamageWithOffset(skillDamageInfo.end.getPosition(), critOffset, i2, slot_index, (byte) 2);
                            break;
                        case 12:
                            DamageTextManager.addDamageWithOffset(skillDamageInfo.end.getPosition(), critOffset, i2, slot_index, (byte) 15);
                            break;
                    }

                    if (skillSePlayed == 0) {
                        SePlayer.getInstance().play(itemData, slot_index);
                        skillSePlayed = 1;
                    }
                    // The effect runs from the hit's start position to its end position, and is
                    // added for every shown hit, while the sound plays only once.
                    EffectManager.getInstance().addSkillEffectAt(itemData, skillDamageInfo.start.getPosition(), skillDamageInfo.end.getPosition(), si, 0.0f);
                    critOffset = -1;
                    critApplied = false;
                }
            }
        } catch (Exception e2) {
            NativeConnection.addLog("skl = " + ((int) data.id));
        }
    }

    /** Applies skill damage effects with a screen shake that move the user between two positions. */
    public final void applyDamageWithCameraEffects(int slot_index, ItemData2 itemData, ActionList data) {
        try {
            int cameraSePlayed = 0;
            int critOffset = -1;

            ActionEntry passiveItem;
            Vector vector = new Vector();
            int s = -1;
            boolean skillTextSent = false;
            float moveSpeed = 0.0f;
            float moveDistance = 0.0f;
            Vector3 randomStartPosition = new Vector3(0.0f, 0.0f, 0.0f);
            Vector3 upVector = new Vector3(0.0f, 0.0f, 0.0f);

            ensureTargets(data);

            // The value of the last type-3 entry selects the movement variant.
            for (int i1 = 0; i1 < data.entries.size(); i1++) {
                passiveItem = data.entries.get(i1);
                // s ends up as the value of the last type-3 entry anywhere in the list, or -1 if
                // there is none. It is fixed before any hit is processed, so the position of the
                // type-3 entry does not matter.
                int level = passiveItem.type == 3 ? passiveItem.value : s;
                s = level;
            }
            NativeConnection.updateVicinagePositions();
            for (int i = 0; i < data.entries.size(); i++) {
                int si = data.entries.get(i).arg;
                int i2 = data.entries.get(i).value;
                byte b = data.entries.get(i).type;
                vector = addPassiveMessages(data.entries.get(i), vector);
                // Type 21 and 22 entries pack x and z as 16-bit values in 1/256 units.
                switch (b) {
                    case 4:
                        critOffset = -32768;
                        break;
                    case 21:
                        // Entries are read in list order, so a type-21 or type-22 entry affects
                        // only type-1 hits that come after it. Example: 0x0A801400 gives x = 2688
                        // / 256 = 10.5 and z = 5120 / 256 = 20.0. The mask keeps each half in
                        // 0..65535, so results lie in 0 to just under 256 and are never negative.
                        randomStartPosition.x = ((i2 >> 16) & 65535) / 256.0f;
                        randomStartPosition.z = (65535 & i2) / 256.0f;
                        break;
                    case 22:
                        upVector.x = ((i2 >> 16) & 65535) / 256.0f;
                        upVector.z = (65535 & i2) / 256.0f;
                        break;
                }
                if (b == 1) {
                    AnimRange skillLevelDamageInfo = buildAttackInfo(data.param, si, b);
                    if (skillLevelDamageInfo.frameCount == 0) continue;

                    // Encodes s into the durability field as itemId + s * 10000. For example, item
                    // 123 gives 10123 with s = 1, 123 with s = 0, and -9877 with s = -1 when no
                    // type-3 entry exists.
                    itemData.setDurability(itemData.getItemId() + (s * 10000));
                    switch (skillLevelDamageInfo.frameCount) {
                        case 10:
                            if (!skillTextSent) {
                                // Passive messages collected from earlier entries are sent before
                                // the skill-use line, so they appear above it in the log. Only the
                                // type-10 path flushes them.
                                sendMessages(vector);
                                vector.clear();
                                // The shake starts only once per cast, with the first type-10 hit,
                                // right after the queued passive messages are flushed.
                                ScreenManager.getInstance().getShaker().start((byte) 1, 180, (byte) 125);
                                sendMessage(formatSkillUse(itemData.getName()), slot_index, true);
                                skillTextSent = true;
                            }
                            sendMessage(formatSkillDamage(skillLevelDamageInfo.end.getName(), i2), slot_index, true);
                            DamageTextManager.addDamageWithOffset(skillLevelDamageInfo.end.getPosition(), critOffset, i2, slot_index, (byte) 1);
                            BalanceDebugMenu.getInstance().logAttack(si, DamageKind.SKILL_DAMAGE, itemData.getItemId(), false, i2);

                            // The snapshot must be taken before positionPlayer runs, because the
                            // copy written back by copyPosition below is what undoes that move.
                            Vector3 tmpPos = PlayerAvatar.getInstance().getPosition().copy();
                            positionPlayer(randomStartPosition, upVector);
                            // This is the distance between the two decoded points; both have y = 0
                            // unless set elsewhere. With start (10.5, 20) and up (13.5, 24), the
                            // distance is 5, so variant 0 passes 16 - 5 = 11 and variant 1 passes
                            // 5 - 1 = 4.
                            moveDistance = (float) upVector.vectorTo(randomStartPosition).length();

                            // Only s values 0 and 1 send an effect; any other value, including -1,
                            // sends nothing, but the position is still restored.
                            switch (s) {
                                case 0:
                                    // Variant 0 uses the opposite facing: a rotation of 90 gives
                                    // -90.
                                    moveSpeed = PlayerAvatar.getInstance().getRotation().y-180.0f;
                                    FigureManager.getInstance().sendEffect(data.param, 500, EffectType.EFFECT_BANDER_SNATCH,
                                            randomStartPosition, 16.0f-moveDistance, moveSpeed);
                                    break;
                                case 1:
                                    moveSpeed = PlayerAvatar.getInstance().getRotation().y;
                                    FigureManager.getInstance().sendEffect(data.param, 600, EffectType.EFFECT_BANDER_SNATCH,
                                            randomStartPosition, moveDistance-1.0f, moveSpeed);
                                    break;
                            }
                            PlayerAvatar.getInstance().copyPosition(tmpPos);
                            break;
                        case 11:
                            if(!skillTextSent){
                                sendMessage(formatSkillTargetUse(skillLevelDamageInfo.start.getName(), itemData.getName()), slot_index, true);
                                skillTextSent = true;
                            }
                            sendMessage(formatSkillDamageToFrom(skillLevelDamageInfo.start.getName(), skillLevelDamageInfo.end.getName(), i2), slot_index, true);
                            DamageTextManager.addDamageWithOffset(skillLevelDamageInfo.end.getPosition(), critOffset, i2, slot_index, (byte) 2);

                            Character tmp = FigureManager.getInstance().getFigure(data.param);
                            // A null figure continues the outer loop, so this entry gets no skill
                            // effect, and the sound, critOffset reset and slot_index reset at the
                            // end are skipped; the crit offset then carries to the next hit.
                            if (tmp == null) continue;
                            Vector3 tmpPos2 = tmp.getPosition().copy();

                            Vector3 upLocation = moveAndRestore(tmp, randomStartPosition, upVector);
                            moveDistance = (float) upVector.vectorTo(randomStartPosition).length();

                            switch (s) {
                                case 0:
                                    moveSpeed = tmp.getRotation().y - 180.0f;
                                    FigureManager.getInstance().sendEffect(data.param, 500, EffectType.EFFECT_BANDER_SNATCH,
                                            randomStartPosition, 16.0f - moveDistance, moveSpeed, upLocation);
                                    break;
                                case 1:
                                    moveSpeed = tmp.getRotation().y;
                                    FigureManager.getInstance().sendEffect(data.param, 600, EffectType.EFFECT_BANDER_SNATCH,
                                            randomStartPosition, moveDistance - 1.0f, moveSpeed, upLocation);
                                    break;
                            }
                            tmp.copyPosition(tmpPos2);
                            break;
                        case 12:
                            DamageTextManager.addDamageWithOffset(skillLevelDamageInfo.end.getPosition(), critOffset, i2, slot_index, (byte) 15);
                            Character tmp2 = FigureManager.getInstance().getFigure(data.param);
                            if (tmp2 == null) continue;
                            Vector3 tmpPos3 = tmp2.getPosition().copy();

                            Vector3 upLocation2 = moveAndRestore(tmp2, randomStartPosition, upVector);
                            moveDistance = (float) upVector.vectorTo(randomStartPosition).length();

                            switch (s) {
                                case 0:
                                    moveSpeed = tmp2.getRotation().y - 180.0f;
                                    FigureManager.getInstance().sendEffect(data.param, 500, EffectType.EFFECT_BANDER_SNATCH,
                                            randomStartPosition, 16.0f - moveDistance, moveSpeed, upLocation2);
                                    break;
                                case 1:
                                    moveSpeed = tmp2.getRotation().y;
                                    FigureManager.getInstance().sendEffect(data.param, 600, EffectType.EFFECT_BANDER_SNATCH,
                                            randomStartPosition, moveDistance - 1.0f, moveSpeed, upLocation2);
                                    break;
                            }
                            tmp2.copyPosition(tmpPos3);
                            break;
                    }

                    EffectManager.getInstance().addSkillEffectAt(itemData, skillLevelDamageInfo.start.getPosition(), skillLevelDamageInfo.end.getPosition(), si, 0.0f);
                    if (cameraSePlayed == 0) {
                        SePlayer.getInstance().play(itemData, 0);
                        cameraSePlayed = 1;
                        critOffset = -1;
                        // From the first rendered hit on, slot_index is 0. Only the first hit's
                        // messages and damage text use the caller's slot, while later hits use
                        // slot 0. critOffset is also cleared after every hit, so a type-4 entry
                        // affects only the next rendered hit.
                        slot_index = 0;
                    }else{
                        critOffset = -1;
                        slot_index = 0;
                    }
                }
            }
        } catch (Exception e1) {
            NativeConnection.addLog("skl = " + ((int) data.id));
        }
    }

    /** Applies the effects of a skill cast whose entries are of type 0, logging its use. */
    public final void applyInstantEffects(int slot_index, ItemData2 itemData, ActionList data) {
        try {
            ensureTargets(data);

            int instantSePlayed = 0;
            for (int i1 = 0; i1 < data.entries.size(); i1++) {
                int si = data.entries.get(i1).arg;
                int i = data.entries.get(i1).value;

                byte b = data.entries.get(i1).type;

                if( b == 0 ) {
                    AnimRange startCastDamageInfo = buildAttackInfo(data.param, si, b);
                    if (startCastDamageInfo.frameCount == 0) continue;

                    switch (startCastDamageInfo.frameCount) {
                        case 1:
                            sendMessage(formatSkillUse(itemData.getName()), slot_index, true);
                            break;
                        case 5:
                            sendMessage(formatSkillTargetUse(startCastDamageInfo.start.getName(), itemData.getName()), slot_index, true);
                            break;
                    }
                    if (instantSePlayed == 0) {
                        SePlayer.getInstance().play(itemData, 0);
                        instantSePlayed = 1;
                    }
                    EffectManager.getInstance().addSkillEffectAt(itemData, startCastDamageInfo.start.getPosition(), startCastDamageInfo.end.getPosition(), si, slot_index);
                }
            }
        } catch (Exception e) {
            NativeConnection.addLog("skl = " + ((int) data.id));
        }
    }

    /** Applies skill damage effects with a screen shake that push the hit one along an angle. */
    public final void applyAngledEffects(int slot_index, ItemData2 itemData, ActionList data) {
        int angledSePlayed = 0;
        int critOffset = -1;


        try {
            boolean skillTextSent = false;
            Vector vector = new Vector();
            vector.clear();
            ensureTargets(data);
            int i1;
            Vector3 randomStartPosition = new Vector3(0.0f, 0.0f, 0.0f);
            Vector3 upVector = new Vector3(0.0f, 0.0f, 0.0f);

            // Neighbour positions are refreshed once, before any hit in this cast is placed.
            NativeConnection.updateVicinagePositions();
            for (i1 = 0; i1 < data.entries.size(); i1++) {
                int si = data.entries.get(i1).arg;
                int i = data.entries.get(i1).value;
                byte b = data.entries.get(i1).type;
                vector = addPassiveMessages(data.entries.get(i1), vector);
                // Type 21 and 22 entries pack x and z as 16-bit values in 1/256 units.
                switch (b) {
                    case 4:
                        // critOffset is never reset in this method. Once a type-4 entry is seen,
                        // every later hit in the cast is drawn with -32768.
                        critOffset = -32768;
                        break;
                    case 21:
                        randomStartPosition.x = ((i >> 16) & 65535) / 256.0f;
                        randomStartPosition.z = (65535 & i) / 256.0f;
                        break;
                    case 22:
                        upVector.x = ((i >> 16) & 65535) / 256.0f;
                        upVector.z = (65535 & i) / 256.0f;
                        break;
                }
                if( b == 1 ) {
                    AnimRange angledDamageInfo = buildAttackInfo(data.param, si, b);
                    if (angledDamageInfo.frameCount == 0) continue;
                    switch (angledDamageInfo.frameCount) {
                        case 10:
                            if(!skillTextSent){
                                sendMessages(vector);
                                vector.clear();
                                sendMessage(formatSkillUse(itemData.getName()), slot_index, true);
                                skillTextSent = true;
                            }
                            sendMessage(formatSkillDamage(angledDamageInfo.end.getName(), i), slot_index, true);
                            DamageTextManager.addDamageWithOffset(angledDamageInfo.end.getPosition(), critOffset, i, slot_index, (byte) 1);
                            BalanceDebugMenu.getInstance().logAttack(si, DamageKind.SKILL_DAMAGE, itemData.getItemId(), false, i);

                            // No position is saved or written back in this method, unlike
                            // applyDamageWithCameraEffects, so whatever positionPlayer and
                            // movePlayer change is kept.
                            positionPlayer(randomStartPosition, upVector);

                            // The direction comes from the hit's start figure facing turned by
                            // 180, not from the player's own rotation.
                            movePlayer(upVector, 4.0f, angledDamageInfo.start.getRotation().y-180.0f);

                            ScreenManager.getInstance().getShaker().start((byte) 1, 180, (byte) 125);

                            break;
                        case 11:
                            if(!skillTextSent){
                                sendMessage(formatSkillTargetUse(angledDamageInfo.start.getName(), itemData.getName()), slot_index, true);
                                skillTextSent = true;
                            }
                            sendMessage(formatSkillDamageToFrom(angledDamageInfo.start.getName(), angledDamageInfo.end.getName(), i), slot_index, true);
                            DamageTextManager.addDamageWithOffset(angledDamageInfo.end.getPosition(), critOffset, i, slot_index, (byte) 2);

                            // data.param is used both as the attacker key for buildAttackInfo and
                            // as the figure id looked up here. A missing figure skips this entry's
                            // sound and effect.
                            Character tmp = FigureManager.getInstance().getFigure(data.param);
                            if( tmp == null )
                                continue;
                            Vector3 upLocation = moveAndRestore(tmp, randomStartPosition, upVector);

                            moveEntity(tmp, upVector, 4.0f, tmp.getRotation().y-180.0f, upLocation);

                            break;
                        case 12:
                            DamageTextManager.addDamageWithOffset(angledDamageInfo.end.getPosition(), critOffset, i, slot_index, (byte) 15);

                            Character tmp2 = FigureManager.getInstance().getFigure(data.param);
                            if( tmp2 == null )
                                continue;
                            Vector3 upLocation2 = moveAndRestore(tmp2, randomStartPosition, upVector);

                            moveEntity(tmp2, upVector, 4.0f, tmp2.getRotation().y-180.0f, upLocation2);

                            break;
                    }
                    if (angledSePlayed == 0) {
                        SePlayer.getInstance().play(itemData, slot_index);
                        angledSePlayed = 1;
                    }
                    EffectManager.getInstance().addSkillEffectAt(itemData, angledDamageInfo.start.getPosition(), angledDamageInfo.end.getPosition(), si, 0.0f);
                }
            }
        } catch (Exception e) {
            NativeConnection.addLog("skl = " + ((int) data.id));
        }
    }

    /** Applies the effects of healing skills. */
    public final void applyHealEffects(int slot_index, ItemData2 itemData, ActionList data) {
        try {
            Vector vector = new Vector();
            vector.clear();
            int skillSePlayed = 0;
            int seSent = 0;

            for (int i = 0; i < data.entries.size(); i++) {
                int si = data.entries.get(i).arg;
                int i1 = data.entries.get(i).value;
                byte b = data.entries.get(i).type;
                vector = addPassiveMessages(data.entries.get(i), vector);

                if( b == 0 ) {
                    AnimRange healInfo = buildAttackInfo(data.param, si, b);
                    if (healInfo.frameCount == 0) continue;
                    switch (healInfo.frameCount) {
                        case 1:
                            // In this method the flag only records that the queued passive
                            // messages were flushed, which happens once, on the first type-1 heal.
                            if(skillSePlayed == 0) {
                                sendMessages(vector);
                                vector.clear();
                                skillSePlayed = 1;
                            }
                            sendMessage(String.format(com.galnenia.iruna_alpha.ISFramework.getLocalizedString("format_skill_cast_heal_hp"), healInfo.start.getName()), slot_index, true);
                            sendMessage(String.format(com.galnenia.iruna_alpha.ISFramework.getLocalizedString("format_skill_heal_hp"), healInfo.end.getName(), i1), slot_index, true);

                            // The number is drawn in green, 0xFF00FF00 in ARGB.
                            DamageTextManager.addDamageWithOffset(healInfo.end.getPosition(), -16711936, i1, slot_index, (byte) 1);//green
                            BalanceDebugMenu.getInstance().logRecovery(DamageKind.SKILL_RECOVERY, itemData.getItemId(), i1);
                            break;

                        // A type-2 heal shows only the floating number: no log line and no debug
                        // record.
                        case 2:
                            DamageTextManager.addDamageWithOffset(healInfo.end.getPosition(), -16711936, i1, slot_index, (byte) 1);//green
                            break;

                        case 4:
                        case 7:
                            // Cases 4 and 7 join the cast text and the heal amount into a single
                            // log line.
                            sendMessage(String.format(com.galnenia.iruna_alpha.ISFramework.getLocalizedString("format_skill_wide_care"), healInfo.start.getName()) + String.format(com.galnenia.iruna_alpha.ISFramework.getLocalizedString("format_skill_heal_hp"), healInfo.end.getName(), i1) , slot_index, true);

                            DamageTextManager.addDamageWithOffset(healInfo.end.getPosition(), -16711936, i1, slot_index, (byte) 1);//green
                            BalanceDebugMenu.getInstance().logRecovery(DamageKind.SKILL_RECOVERY, itemData.getItemId(), i1);
                            break;
                    }
                    // Only the first shown heal gets a visual effect, placed at its target; later
                    // targets get numbers only.
                    if (seSent == 0) {
                        EffectManager.getInstance().addSkillEffectAt(itemData, healInfo.end.getPosition(), healInfo.end.getPosition(), si, slot_index);
                        seSent = 1;
                    }
                }
            }
            // The sound plays once after the loop, even when the list is empty or no entry was
            // shown.
            SePlayer.getInstance().play(itemData, 0);
        } catch (Exception e2) {
            CrashReporter.reportExceptionWithNote(e2, "skl = " + ((int) data.id));
        }
    }

    /** Applies skill damage effects whose entries are of type 1. */
    public final void applyDamageEffects(int slot_index, ItemData2 itemData, ActionList data) {
        int damageSePlayed = 0;

        try {
            ensureTargets(data);

            Vector vector = new Vector();
            vector.clear();
            boolean skillTextSent = false;
            int critOffset = -1;
            for( int i = 0; i < data.entries.size(); i++ ) {
                int si = data.entries.get(i).arg;
                int i1 = data.entries.get(i).value;

                byte b = data.entries.get(i).type;
                vector = addPassiveMessages(data.entries.get(i), vector);
                switch (b) {
                    case 4:
                        critOffset = -32768;
                        break;
                }

                if( b == 1 ) {
                    AnimRange damageInfo = buildAttackInfo(data.param, si, b);
                    if (damageInfo.frameCount == 0) continue;

                    switch (damageInfo.frameCount) {
                        case 10:
                            if(!skillTextSent){
                                sendMessages(vector);
                                vector.clear();
                                skillTextSent = true;
                            }
                            sendMessage(formatSkillDamage(damageInfo.end.getName(), i1), slot_index, true);
                            DamageTextManager.addDamageWithOffset(damageInfo.end.getPosition(), critOffset, i1, slot_index, (byte) 1);
                            BalanceDebugMenu.getInstance().logAttack(si, DamageKind.SKILL_DAMAGE, itemData.getItemId(), false, i1);
                            break;
                        case 11:
                            if(!skillTextSent) {
                                sendMessage(formatSkillTargetUse(damageInfo.start.getName(), itemData.getName()), slot_index, true);
                                skillTextSent = true;
                            }
                            sendMessage(formatSkillDamageToFrom(damageInfo.start.getName(), damageInfo.end.getName(), i1), slot_index, true);
                            DamageTextManager.addDamageWithOffset(damageInfo.end.getPosition(), critOffset, i1, slot_index, (byte) 2);
                            break;
                        case 12:
                            DamageTextManager.addDamageWithOffset(damageInfo.end.getPosition(), critOffset, i1, slot_index, (byte) 15);
                            break;
                    }
                    // The reset comes after the continue above, so a crit seen before a skipped
                    // entry still applies to the next shown hit.
                    critOffset = -1;
                    if( damageSePlayed == 0 ) {
                        SePlayer.getInstance().play(itemData, slot_index);
                        damageSePlayed = 1;
                    }
                    // The effect starts and ends at the target position.
                    EffectManager.getInstance().addSkillEffectAt(itemData, damageInfo.end.getPosition(), damageInfo.end.getPosition(), si, slot_index);
                }
            }

        } catch (Exception e) {}
    }

    /** Applies the effects of resurrection skills and logs them. */
    public final void applyResurrectionEffects(int slot_index, ItemData2 itemData, ActionList data) {
        try {
            int reviveSePlayed = 0;
            for( int i = 0; i < data.entries.size(); i++ ) {
                int si = data.entries.get(i).arg;
                int i1 = data.entries.get(i).value;
                byte b = data.entries.get(i).type;

                if( b == 0 ) {
                    AnimRange reviveInfo = buildAttackInfo(data.param, si, b);
                    if (reviveInfo.frameCount == 0) continue;

                    switch (reviveInfo.frameCount) {
                        case 1:
                        case 4:
                        case 7:
                            sendMessage(formatSkillUse(itemData.getName()), slot_index, true);
                            sendMessage(com.galnenia.iruna_alpha.ISFramework.getLocalizedString("skill_resurrection_log"), slot_index, true);
                            break;
                        case 2:
                        case 3:
                            sendMessage(BattleEventHandler.getInstance().formatSkillUseOn(itemData.getName(), reviveInfo.end.getName()), slot_index, true);
                            break;
                    }
                    EffectManager.getInstance().addSkillEffectAt(itemData, reviveInfo.end.getPosition(), reviveInfo.end.getPosition(), si, slot_index);
                    // The flag is set by any shown type-0 entry, whatever its frameCount case.
                    reviveSePlayed = 1;
                }
            }
            // Unlike the heal sound, this one plays only if at least one entry was shown.
            if (reviveSePlayed != 0) {
                SePlayer.getInstance().play(itemData, 0);
            }
        } catch (Exception e) {
            CrashReporter.reportExceptionWithNote(e, "skl = " + ((int) data.id));
        }
    }
}
