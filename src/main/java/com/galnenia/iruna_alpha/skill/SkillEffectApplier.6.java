package com.galnenia.iruna_alpha.skill;

import com.galnenia.iruna_alpha.CrashReporter;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.avatar.RenderObject;
import com.galnenia.iruna_alpha.effect.BalanceDebugMenu;
import com.galnenia.iruna_alpha.effect.ChatLogView;
import com.galnenia.iruna_alpha.effect.DamageKind;
import com.galnenia.iruna_alpha.effect.DamageTextManager;
import com.galnenia.iruna_alpha.effect.EffectManager;
import com.galnenia.iruna_alpha.effect.FloatingText2;
import com.galnenia.iruna_alpha.gl.Vector3;
import com.galnenia.iruna_alpha.sound.SePlayer;
import com.galnenia.iruna_alpha.ark.WarpController;
import java.util.Vector;

/**
 * Turns one received ActionList for a skill into chat lines, floating numbers, effects and sound.
 * Each apply method walks the entries, resolves each relevant entry through buildAttackInfo and
 * catches its own exceptions.
 */
public final class SkillEffectApplier
{
    // Element names, indexed by the element value of an action entry
    static final String[] attributeNames;

    static 
    {
        // Eight names for element values 0 to 7. Index 0 and index 7 both use the nothing text.
        // The texts are fetched once, when the class is initialised.
        attributeNames = new String[] {
                ISFramework.getText("attribute_nothing"),
                ISFramework.getText("attribute_fire"),
                ISFramework.getText("attribute_water"),
                ISFramework.getText("attribute_wind"),
                ISFramework.getText("attribute_ground"),
                ISFramework.getText("attribute_light"),
                ISFramework.getText("attribute_dark"),
                ISFramework.getText("attribute_nothing"),
            };
    }

    /**
     * Walks kind 0 and kind 1 entries. Range types 1, 5 and 9 only mark that the sound should
     * play, and 1 and 5 also write a use line. Types 10, 11 and 12 mark a hit, and only 10 writes
     * damage lines and numbers. The sound and the hit effects are each added at most once, after
     * the loop.
     */
    public final void applyDamageSkill(final int n13, final ItemData2 itemData2, final RenderObject renderObject, final ActionList actionList) 
    {
        boolean b = false;
        boolean b2 = false;
        try {
            boolean b3 = false;
            for (int i = 0; i < actionList.entries.size(); ++i) {
                final int targetId = actionList.entries.get(i).targetId;
                final int value = actionList.entries.get(i).value;
                final byte kind = actionList.entries.get(i).kind;
                // Kind 0 and kind 1 entries are both resolved, each with its own kind.
                if (kind == 0 || kind == 1) {
                    final AttackInfo buildAttackInfo = this.buildAttackInfo(actionList.param, targetId, kind);
                    if (buildAttackInfo.rangeType != 0) {
                        switch (buildAttackInfo.rangeType) {
                            case 1: {
                                b3 = true;
                                this.sendMessage(formatSkillUse(itemData2.getName()), n13, true);
                                break;
                            }
                            case 5: {
                                b3 = true;
                                this.sendMessage(formatSkillTargetUse(buildAttackInfo.start.getName(), itemData2.getName()), n13, true);
                                break;
                            }
                            case 9: {
                                b3 = true;
                                break;
                            }
                            case 10: {
                                // The skill use line is written only once
                                if (!b2) {
                                    // b2 limits the use line to the first rangeType 10 entry.
                                    // Every such entry still writes its own damage line.
                                    b2 = true;
                                    this.sendMessage(formatSkillUse(itemData2.getName()), 0, true);
                                }
                                this.sendMessage(formatSkillDamage(buildAttackInfo.end.getName(), value), n13, true);
                                DamageTextManager.addDamageWithOffset(buildAttackInfo.end.getPosition(), -1, value, 0, (byte)1);
                                BalanceDebugMenu.getInstance().logEvent(targetId, DamageKind.SKILL_DAMAGE, itemData2.getItemId(), false, value);
                                b = true;
                                break;
                            }
                            case 11:
                            case 12: {
                                b = true;
                                break;
                            }
                        }
                    }
                }
            }
            if (b3) {
                SePlayer.getInstance().play(itemData2, 0);
            }
            if (b) {
                // Both hit effects are placed at renderObject's position, not at the targets. They
                // are added once however many entries hit: first with the (1, 1, 1) vector, then
                // with (0.5, 0.5, 0.5).
                final Vector3 fullColor = new Vector3(1.0f, 1.0f, 1.0f);
                EffectManager.getInstance().addHitEffect(itemData2.getHitEffectId(), itemData2.getHitEffectType(), itemData2.getHitEffectParam(), renderObject.getPosition(), renderObject.getPosition(), 0.0f, 0.0f, 3, fullColor);
                final Vector3 halfColor = new Vector3(0.5f, 0.5f, 0.5f);
                EffectManager.getInstance().addHitEffect(itemData2.getHitEffectId(), itemData2.getHitEffectType(), itemData2.getHitEffectParam(), renderObject.getPosition(), renderObject.getPosition(), 0.0f, 0.0f, 3, halfColor);
            }
        }
        catch (Exception ex) {
            // An exception skips the remaining entries and the sound and effects after the loop.
            // It is reported with the action list id.
            CrashReporter.reportExceptionWithNote(ex, "skl = " + actionList.id);
        }
    }

    /**
     * Handles only kind 0 entries. Range types 1, 2, 3, 4 and 7 log a recovery and pass 1 as the
     * last damage text argument. Types 5 and 8 skip the log and pass 2.
     */
    public final void applyHealSkill(final int n, final ItemData2 itemData2, final ActionList actionList) {
        try {
            for (int i = 0; i < actionList.entries.size(); ++i) {
                final int targetId = actionList.entries.get(i).targetId;
                final int value = actionList.entries.get(i).value;
                final byte kind = actionList.entries.get(i).kind;
                if (kind == 0) {
                    final AttackInfo buildAttackInfo = this.buildAttackInfo(actionList.param, targetId, kind);
                    if (buildAttackInfo.rangeType != 0) {
                        switch (buildAttackInfo.rangeType) {
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 7: {
                                final String format = String.format(ISFramework.getText("format_skill_cast_heal_hp"), buildAttackInfo.start.getName());
                                final String format2 = String.format(ISFramework.getText("format_skill_heal_hp"), buildAttackInfo.end.getName(), value);
                                this.sendMessage(format + format2, n, true);
                                DamageTextManager.addDamageWithOffset(buildAttackInfo.end.getPosition(), -16711936, value, n, (byte)1);
                                BalanceDebugMenu.getInstance().logRecovery(DamageKind.SKILL_RECOVERY, itemData2.getItemId(), value);
                                // The pop-up starts offset by (50, -65) and runs chained stages of
                                // 300, 300, 500 and 700, which add up to 1800. It resizes to 34,
                                // then back to 18, the value passed to the constructor, before
                                // fading.
                                new FloatingText2(buildAttackInfo.end.getPosition(), ISFramework.getText("skill_rage_up_pop_up"), -65434, 18).setFlag(false, 0).setFlag(true, n).move(50, -65, 0, 0).then().move(0, -25, 0, 300).resize(34, 0, 300).then().move(0, -15, 0, 300).resize(18, 0, 300).then().fade(155.0f, 0, 500).then().move(0, -20, 0, 700).fade(0.0f, 0, 700);
                                break;
                            }
                            case 5:
                            case 8: {
                                final String format3 = String.format(ISFramework.getText("format_skill_cast_heal_hp"), buildAttackInfo.start.getName());
                                final String format4 = String.format(ISFramework.getText("format_skill_heal_hp"), buildAttackInfo.end.getName(), value);
                                this.sendMessage(format3 + format4, n, true);
                                DamageTextManager.addDamageWithOffset(buildAttackInfo.end.getPosition(), -16711936, value, n, (byte)2);
                                new FloatingText2(buildAttackInfo.end.getPosition(), ISFramework.getText("skill_rage_up_pop_up"), -65434, 18).setFlag(false, 0).setFlag(true, n).move(50, -65, 0, 0).then().move(0, -25, 0, 300).resize(34, 0, 300).then().move(0, -15, 0, 300).resize(18, 0, 300).then().fade(155.0f, 0, 500).then().move(0, -20, 0, 700).fade(0.0f, 0, 700);
                                break;
                            }
                        }
                        // This call sits outside the switch, so every nonzero range type gets the
                        // skill effect, including types that write no message.
                        EffectManager.getInstance().addSkillEffectAt(itemData2, buildAttackInfo.end.getPosition(), buildAttackInfo.end.getPosition(), targetId, n);
                    }
                }
            }
            // The sound plays once after the loop, even when no entry matched.
            SePlayer.getInstance().play(itemData2, n);
        }
        catch (Exception ex) {
            CrashReporter.reportExceptionWithNote(ex, "skl = " + actionList.id);
        }
    }
    
    /**
     * Same flow as applyHealSkill, using the same HP heal texts and recovery log. Only the pop-up
     * text key, its color value and its motion differ.
     */
    public final void applyRageDownSkill(final int n, final ItemData2 itemData2, final ActionList actionList) {
        try {
            for (int i = 0; i < actionList.entries.size(); ++i) {
                final int targetId = actionList.entries.get(i).targetId;
                final int value = actionList.entries.get(i).value;
                final byte kind = actionList.entries.get(i).kind;
                if (kind == 0) {
                    final AttackInfo buildAttackInfo = this.buildAttackInfo(actionList.param, targetId, kind);
                    if (buildAttackInfo.rangeType != 0) {
                        switch (buildAttackInfo.rangeType) {
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 7: {
                                final String format = String.format(ISFramework.getText("format_skill_cast_heal_hp"), buildAttackInfo.start.getName());
                                final String format2 = String.format(ISFramework.getText("format_skill_heal_hp"), buildAttackInfo.end.getName(), value);
                                this.sendMessage(format + format2, n, true);
                                DamageTextManager.addDamageWithOffset(buildAttackInfo.end.getPosition(), -16711936, value, n, (byte)1);
                                BalanceDebugMenu.getInstance().logRecovery(DamageKind.SKILL_RECOVERY, itemData2.getItemId(), value);
                                // This pop-up starts at (50, -115) and moves by the positive
                                // offsets 10, 25 and 20, where the heal pop-up uses -25, -15 and
                                // -20.
                                new FloatingText2(buildAttackInfo.end.getPosition(), ISFramework.getText("skill_rage_down_pop_up"), -16711681, 18).setFlag(false, 0).setFlag(true, n).move(50, -115, 0, 0).then().move(0, 10, 0, 300).resize(30, 0, 300).then().move(0, 25, 0, 300).resize(18, 0, 300).then().fade(155.0f, 0, 500).then().move(0, 20, 0, 700).fade(0.0f, 0, 700);
                                break;
                            }
                            case 5:
                            case 8: {
                                final String format3 = String.format(ISFramework.getText("format_skill_cast_heal_hp"), buildAttackInfo.start.getName());
                                final String format4 = String.format(ISFramework.getText("format_skill_heal_hp"), buildAttackInfo.end.getName(), value);
                                this.sendMessage(format3 + format4, n, true);
                                DamageTextManager.addDamageWithOffset(buildAttackInfo.end.getPosition(), -16711936, value, n, (byte)2);
                                new FloatingText2(buildAttackInfo.end.getPosition(), ISFramework.getText("skill_rage_down_pop_up"), -16711681, 18).setFlag(false, 0).setFlag(true, n).move(50, -115, 0, 0).then().move(0, 10, 0, 300).resize(30, 0, 300).then().move(0, 25, 0, 300).resize(18, 0, 300).then().fade(155.0f, 0, 500).then().move(0, 20, 0, 700).fade(0.0f, 0, 700);
                                break;
                            }
                        }
                        EffectManager.getInstance().addSkillEffectAt(itemData2, buildAttackInfo.end.getPosition(), buildAttackInfo.end.getPosition(), targetId, n);
                    }
                }
            }
            SePlayer.getInstance().play(itemData2, n);
        }
        catch (Exception ex) {
            CrashReporter.reportExceptionWithNote(ex, "skl = " + actionList.id);
        }
    }
    
    /**
     * Every kind 0 entry with a nonzero range type gets the skill effect. Range types 1, 3, 4 and
     * 7 also write lines, and only 1, 4 and 7 add the HP/MP line.
     */
    public final void applySkillUseMessage(final int n, final ItemData2 itemData2, final ActionList actionList) {
        try {
            for (int i = 0; i < actionList.entries.size(); ++i) {
                final int targetId = actionList.entries.get(i).targetId;
                final int value = actionList.entries.get(i).value;
                final byte kind = actionList.entries.get(i).kind;
                if (kind == 0) {
                    final AttackInfo buildAttackInfo = this.buildAttackInfo(actionList.param, targetId, kind);
                    if (buildAttackInfo.rangeType != 0) {
                        switch (buildAttackInfo.rangeType) {
                            case 1: {
                                this.sendMessage(String.format(ISFramework.getText("format_skill_use_skill_exclamation"), itemData2.getName()), n, true);
                                this.sendMessage(ISFramework.getText("skill_up_hp_mp"), n, true);
                                break;
                            }
                            case 3: {
                                this.sendMessage(String.format(ISFramework.getText("format_skill_cast_on"), buildAttackInfo.end.getName(), itemData2.getName()), n, true);
                                break;
                            }
                            case 4:
                            case 7: {
                                this.sendMessage(String.format(ISFramework.getText("format_skill_target_use_exclamation"), buildAttackInfo.start.getName(), itemData2.getName()), n, true);
                                this.sendMessage(ISFramework.getText("skill_up_hp_mp"), n, true);
                                break;
                            }
                        }
                        EffectManager.getInstance().addSkillEffectAt(itemData2, buildAttackInfo.end.getPosition(), buildAttackInfo.end.getPosition(), targetId, n);
                    }
                }
            }
            SePlayer.getInstance().play(itemData2, n);
        }
        catch (Exception ex) {
            CrashReporter.reportExceptionWithNote(ex, "skl = " + actionList.id);
        }
    }
    
    public final void applyElementSkill(final int n, final ItemData2 itemData2, final ActionList actionList) {
        try {
            int value = 0;
            int targetId = 0;
            int value2 = 0;
            // Kind 1 carries the damage, kind 11 the target's element
            for (int i = 0; i < actionList.entries.size(); ++i) {
                if (actionList.entries.get(i).kind == 1) {
                    value = actionList.entries.get(i).value;
                    targetId = actionList.entries.get(i).targetId;
                }
                value2 = ((actionList.entries.get(i).kind == 11) ? actionList.entries.get(i).value : value2);
            }
            // This runs once, after the loop. The last kind 1 entry supplies the target and
            // damage, and the last kind 11 entry supplies the element. With no kind 1 entry,
            // target id and damage stay 0. With no kind 11 entry, the element index stays 0.
            final AttackInfo buildAttackInfo = this.buildAttackInfo(actionList.param, targetId, 1);
            // This method does not check for rangeType 0. Every range type reaches the effect and
            // sound calls below.
            switch (buildAttackInfo.rangeType) {
                case 10: {
                    this.sendMessage(formatSkillUse(itemData2.getName()), n, true);
                    this.sendMessage(formatSkillDamage(buildAttackInfo.end.getName(), value), n, true);
                    // attributeNames holds 8 names, so an element value outside 0 to 7 throws
                    // here. The use and damage lines already sent stay in the log, and the catch
                    // reports the id.
                    this.sendMessage(String.format(ISFramework.getText("enemy_element_is"), buildAttackInfo.end.getName(), attributeNames[value2]), n, true);
                    DamageTextManager.addDamageWithOffset(buildAttackInfo.end.getPosition(), -1, value, n, (byte)1);
                    BalanceDebugMenu.getInstance().logEvent(targetId, DamageKind.SKILL_DAMAGE, itemData2.getItemId(), false, value);
                    break;
                }
                case 11: {
                    this.sendMessage(formatSkillTargetUse(buildAttackInfo.start.getName(), itemData2.getName()), n, true);
                    this.sendMessage(formatSkillDamageToFrom(buildAttackInfo.start.getName(), buildAttackInfo.end.getName(), value), n, true);
                    this.sendMessage(String.format(ISFramework.getText("enemy_element_is"), buildAttackInfo.end.getName(), attributeNames[value2]), n, true);
                    DamageTextManager.addDamageWithOffset(buildAttackInfo.end.getPosition(), -1, value, n, (byte)2);
                    break;
                }
            }
            // The effect runs from the start position to the end position. The other methods pass
            // the end position twice.
            EffectManager.getInstance().addSkillEffectAt(itemData2, buildAttackInfo.start.getPosition(), buildAttackInfo.end.getPosition(), targetId, n);
            SePlayer.getInstance().play(itemData2, n);
        }
        catch (Exception ex) {
            CrashReporter.reportExceptionWithNote(ex, "skl = " + actionList.id);
        }
    }
    
    public final void applyStoneSkinSkill(final int n17, final ItemData2 itemData2, final ActionList actionList) {
        // -1 means not received. The avatar is updated only when a kind 14 entry and a kind 15
        // entry for the local player arrive in the same list. A negative value in either entry
        // counts as not received.
        int n = -1;
        int n2 = -1;
        try {
            // Stone skin HP (kind 14) and max HP (kind 15) addressed to the local player
            for (int i = 0; i < actionList.entries.size(); ++i) {
                // Only entries addressed to the local player's avatar uuid feed the stone skin
                // values.
                if (actionList.entries.get(i).targetId == PlayerAvatar.getInstance().getAvatarUuid()) {
                    final byte kind = actionList.entries.get(i).kind;
                    byte b = 15;
                    if (kind == b) {
                        n2 = actionList.entries.get(i).value;
                        // These extra log lines appear only while the local avatar has the status
                        // flag.
                        if (PlayerAvatar.getInstance().hasStatusFlag()) 
                        {
                            ChatLogView.getInstance().addMessage(4, 0, "GM: stoneSkinMaxHP: " + n2);
                        }
                    }
                    b = 14;
                    // The same entry is checked again against 14, so one entry sets at most one of
                    // the two values. If several entries of one kind arrive, the last one wins.
                    if (actionList.entries.get(i).kind == b) {
                        n = actionList.entries.get(i).value;
                        if (PlayerAvatar.getInstance().hasStatusFlag()) 
                        {
                            ChatLogView.getInstance().addMessage(4, 0, "GM: stoneSkinHP: " + n);
                        }
                    }
                }
            }
            if (n >= 0 && n2 >= 0) {
                PlayerAvatar.getInstance().moveTo(n, n2);
            }
            boolean b2 = false;
            for (int j = 0; j < actionList.entries.size(); ++j) {
                final int targetId = actionList.entries.get(j).targetId;
                final int value = actionList.entries.get(j).value;
                final byte kind = actionList.entries.get(j).kind;
                if (kind == 0) {
                    final AttackInfo buildAttackInfo = this.buildAttackInfo(actionList.param, targetId, kind);
                    if (buildAttackInfo.rangeType != 0) {
                        switch (buildAttackInfo.rangeType) {
                            case 1: {
                                this.sendMessage(formatSkillUse(itemData2.getName()), n17, true);
                                break;
                            }
                            case 4:
                            case 7: {
                                this.sendMessage(formatSkillTargetUse(buildAttackInfo.start.getName(), itemData2.getName()), n17, true);
                                break;
                            }
                            case 3: {
                                this.sendMessage(String.format(ISFramework.getText("format_skill_cast_on"), buildAttackInfo.end.getName(), itemData2.getName()), n17, true);
                                break;
                            }
                        }
                        // This call also passes the target's rotation, unlike the other skill
                        // effect calls.
                        EffectManager.getInstance().addSkillEffectWithTarget(itemData2, buildAttackInfo.end.getPosition(), buildAttackInfo.end.getPosition(), buildAttackInfo.end.getRotation(), targetId, n17);
                        // The sound plays once, on the first kind 0 entry with a nonzero range
                        // type, and with 0 instead of n17.
                        if (!b2) {
                            SePlayer.getInstance().play(itemData2, 0);
                            b2 = true;
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            CrashReporter.reportExceptionWithNote(ex, "skl = " + actionList.id);
        }
    }
    
    public final void applyBunshinSkill3(final int n, final ItemData2 itemData2, final ActionList actionList) 
    {
        try 
        {
            // Entries of kind 3 are added again as kind 0 entries
            for (int n2 = 0; n2 < actionList.entries.size(); ++n2) 
            {
                if (actionList.entries.get(n2).kind == 3) 
                {
                    // The loop reads entries.size() again on every pass, so the entries appended
                    // here are visited too. They have kind 0, not 3, so they are never copied
                    // again and the loop ends. The kind 3 originals stay in the list: two kind 3
                    // entries make the list grow by exactly two.
                    actionList.addEntry((byte)0, actionList.entries.get(n2).targetId, actionList.entries.get(n2).value);
                }
            }
            // This pass sees the kind 0 entries that came in and those copied from kind 3 above,
            // in list order.
            for (int n3 = 0; n3 < actionList.entries.size(); ++n3) {
                final int targetId = actionList.entries.get(n3).targetId;
                final int value = actionList.entries.get(n3).value;
                final byte kind = actionList.entries.get(n3).kind;
                if (kind == 0) {
                    final AttackInfo buildAttackInfo = this.buildAttackInfo(actionList.param, targetId, kind);
                    if (buildAttackInfo.rangeType != 0) {
                        switch (buildAttackInfo.rangeType) {
                            case 1: {
                                final String bunshinRemaining = formatSkillUse(itemData2.getName());
                                final String format = String.format(ISFramework.getText("format_skill_bunshin_left"), value);
                                // These cases write straight to ChatLogView as one combined
                                // message, use line plus remaining count, instead of going through
                                // sendMessage.
                                ChatLogView.getInstance().addMessage(8, 0, bunshinRemaining + format, n);
                                // When several entries reach case 1, 4 or 7, the value written by
                                // the last one remains.
                                WarpController.getInstance().getStateCopy().setBunshinLeft(value);
                                break;
                            }
                            case 2:
                            case 3: {
                                this.sendMessage(String.format(ISFramework.getText("format_skill_cast_on"), buildAttackInfo.end.getName(), itemData2.getName()), n, true);
                                break;
                            }
                            case 4:
                            case 7: {
                                final String bunshinRemaining2 = formatSkillTargetUse(buildAttackInfo.start.getName(), itemData2.getName());
                                final String format2 = String.format(ISFramework.getText("format_skill_bunshin_left"), value);
                                ChatLogView.getInstance().addMessage(8, 0, bunshinRemaining2 + format2, n);
                                WarpController.getInstance().getStateCopy().setBunshinLeft(value);
                                break;
                            }
                        }
                        // Each matching entry gets both a short effect and the skill effect.
                        EffectManager.getInstance().addShortEffect(targetId, n);
                        EffectManager.getInstance().addSkillEffectAt(itemData2, buildAttackInfo.end.getPosition(), buildAttackInfo.end.getPosition(), targetId, n);
                    }
                }
            }
            SePlayer.getInstance().play(itemData2, n);
        }
        catch (Exception ex) {
            CrashReporter.reportExceptionWithNote(ex, "skl = " + actionList.id);
        }
    }
    
    public final void applyStarkBuffSkill(final int n, final ItemData2 itemData2, final ActionList actionList) 
    {
        try {
            for (int i = 0; i < actionList.entries.size(); ++i) 
            {
                final int targetId = actionList.entries.get(i).targetId;
                final int value = actionList.entries.get(i).value;
                final byte kind = actionList.entries.get(i).kind;
                if (kind == 0) {
                    final AttackInfo buildAttackInfo = this.buildAttackInfo(actionList.param, targetId, kind);
                    if (buildAttackInfo.rangeType != 0) {
                        switch (buildAttackInfo.rangeType) {
                            case 1: {
                                this.sendMessage(formatSkillUse(itemData2.getName()), n, true);
                                this.sendMessage(ISFramework.getText("skill_stark_buff"), n, true);
                                break;
                            }
                            case 4:
                            case 7: {
                                this.sendMessage(formatSkillTargetUse(buildAttackInfo.start.getName(), itemData2.getName()), n, true);
                                this.sendMessage(ISFramework.getText("skill_stark_buff"), n, true);
                                break;
                            }
                            case 3: {
                                this.sendMessage(String.format(ISFramework.getText("format_skill_cast_on"), buildAttackInfo.end.getName(), itemData2.getName()), n, true);
                                break;
                            }
                        }
                        EffectManager.getInstance().addSkillEffectAt(itemData2, buildAttackInfo.end.getPosition(), buildAttackInfo.end.getPosition(), targetId, n);
                    }
                }
            }
            // Passes 0 where applyHealSkill and applySkillUseMessage pass n.
            SePlayer.getInstance().play(itemData2, 0);
        }
        catch (Exception ex) {
            CrashReporter.reportExceptionWithNote(ex, "skl = " + actionList.id);
        }
    }
    
    /**
     * Writes the skill use line once, plus a damage line and number for each target. The sound and
     * skill effect are added only for the first kind 1 entry with a nonzero range type, at that
     * target's position. Any exception ends the loop without a crash report, unlike the other
     * apply methods.
     */
    public final void applyDamageMessages(final int n, final ItemData2 itemData2, final ActionList actionList) {
        boolean b = false;
        boolean b2 = false;
        try {
            ensureTargets(actionList);
            // Collected passive messages are written before the next damage line
            Vector<String> addPassiveMessages = new Vector<String>();
            addPassiveMessages.clear();
            for (int i = 0; i < actionList.entries.size(); ++i)
            {
                final int targetId = actionList.entries.get(i).targetId;
                final int value = actionList.entries.get(i).value;
                final byte kind = actionList.entries.get(i).kind;
                // Every entry is passed in, whatever its kind. The vector returned replaces the
                // one held here.
                addPassiveMessages = this.addPassiveMessages(actionList.entries.get(i), addPassiveMessages);
                if (kind == 1) {
                    final AttackInfo buildAttackInfo = this.buildAttackInfo(actionList.param, targetId, kind);
                    if (buildAttackInfo.rangeType != 0)
                    {
                        switch (buildAttackInfo.rangeType) {
                            case 10: {
                                if (!b) {
                                    this.sendMessage(formatSkillUse(itemData2.getName()), n, true);
                                    b = true;
                                }
                                // Passive lines are flushed only on a rangeType 10 entry. Under 11
                                // and 12 they keep accumulating for the next 10 entry, and any
                                // still queued when the loop ends are not sent.
                                this.sendMessages(addPassiveMessages);
                                addPassiveMessages.clear();
                                this.sendMessage(formatSkillDamage(buildAttackInfo.end.getName(), value), n, true);
                                DamageTextManager.addDamageWithOffset(buildAttackInfo.end.getPosition(), -1, value, n, (byte)1);
                                BalanceDebugMenu.getInstance().logEvent(targetId, DamageKind.SKILL_DAMAGE, itemData2.getItemId(), false, value);
                                break;
                            }
                            case 11: {
                                if (!b) {
                                    this.sendMessage(formatSkillTargetUse(buildAttackInfo.start.getName(), itemData2.getName()), n, true);
                                    b = true;
                                }
                                this.sendMessage(formatSkillDamageToFrom(buildAttackInfo.start.getName(), buildAttackInfo.end.getName(), value), n, true);
                                DamageTextManager.addDamageWithOffset(buildAttackInfo.end.getPosition(), -1, value, n, (byte)2);
                                break;
                            }
                            case 12: {
                                DamageTextManager.addDamageWithOffset(buildAttackInfo.end.getPosition(), -1, value, n, (byte)15);
                                break;
                            }
                        }
                        // This guard adds the sound and effect once per call, at the first hit
                        // target only.
                        if (!b2) {
                            SePlayer.getInstance().play(itemData2, n);
                            EffectManager.getInstance().addSkillEffectAt(itemData2, buildAttackInfo.end.getPosition(), buildAttackInfo.end.getPosition(), targetId, n);
                            b2 = true;
                        }
                    }
                }
            }                
        }
        catch (Exception ex) 
        {
        }
    }
    
    public final void applyElementalDamageMessages(final int n9, final ItemData2 itemData2, final ActionList actionList) 
    {
        boolean b3 = false;
        try {
            ensureTargets(actionList);
            Vector<String> addPassiveMessages = new Vector<String>();
            addPassiveMessages.clear();
            // Effect duration taken from the effect file
            final int n = (int)(100.0f * NativeGraphics.loadD4DMBACZip("effect.zip", "effect_7021.d4d", 0, 2.0f));
            for (int i = 0; i < actionList.entries.size(); ++i) 
            {
                final int targetId = actionList.entries.get(i).targetId;
                final int value = actionList.entries.get(i).value;
                final byte kind = actionList.entries.get(i).kind;
                addPassiveMessages = this.addPassiveMessages(actionList.entries.get(i), addPassiveMessages);
                if (kind == 1) 
                {
                    final AttackInfo buildAttackInfo = this.buildAttackInfo(actionList.param, targetId, kind);
                    if (buildAttackInfo.rangeType != 0) 
                    {
                        int color;
                        boolean b4;
                        // A flagged target gets the crit message format and color -32768, which is
                        // 0xFFFF8000 as a 32-bit int. Other targets get -1, which is 0xFFFFFFFF.
                        if (this.hasSkillFlag(targetId, actionList)) 
                        {
                            b4 = true;
                            color = -32768;
                        }
                        else 
                        {
                            b4 = false;
                            color = -1;
                        }
                        switch (buildAttackInfo.rangeType) 
                        {
                            case 10: {
                                // There is no once-guard here. The skill use line is written again
                                // for every rangeType 10 entry, and the target-use line for every
                                // 11 entry.
                                this.sendMessage(formatSkillUse(itemData2.getName()), n9, true);
                                this.sendMessages(addPassiveMessages);
                                addPassiveMessages.clear();
                                this.sendMessage((b4 ? formatCritDamage(buildAttackInfo.end.getName(), value) : formatSkillDamage(buildAttackInfo.end.getName(), value)), n9, true);
                                DamageTextManager.addDamageWithOffset(buildAttackInfo.end.getPosition(), color, value, n9, (byte)1);
                                BalanceDebugMenu.getInstance().logEvent(targetId, DamageKind.SKILL_DAMAGE, itemData2.getItemId(), false, value);
                                break;
                            }
                            case 11: {
                                this.sendMessage(formatSkillTargetUse(buildAttackInfo.start.getName(), itemData2.getName()), n9, true);
                                this.sendMessage((b4 ? formatCritDamageToFrom(buildAttackInfo.start.getName(), buildAttackInfo.end.getName(), value) : formatSkillDamageToFrom(buildAttackInfo.start.getName(), buildAttackInfo.end.getName(), value)), n9, true);
                                DamageTextManager.addDamageWithOffset(buildAttackInfo.end.getPosition(), color, value, n9, (byte)2);
                                break;
                            }
                            case 12: {
                                DamageTextManager.addDamageWithOffset(buildAttackInfo.end.getPosition(), color, value, n9, (byte)15);
                                break;
                            }
                        }
                        if (!b3) {
                            SePlayer.getInstance().play(itemData2, n9);
                            EffectManager.getInstance().addEffectByCode(7021, buildAttackInfo.end.getPosition(), new Vector3(1.0f, 1.0f, 1.0f));
                            // This passes n, the value read from the effect file, where every
                            // other call in this method passes n9.
                            EffectManager.getInstance().addSkillEffectAt(itemData2, buildAttackInfo.end.getPosition(), buildAttackInfo.end.getPosition(), targetId, n);
                            b3 = true;
                        }
                    }
                }
            }
        }
        catch (Exception ex) 
        {
        }
    }
}
