package com.galnenia.iruna_alpha.skill;

import com.galnenia.iruna_alpha.CrashReporter;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Menu.EquipMenu;
import com.galnenia.iruna_alpha.Menu.ShortcutMenu;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.OptionEffects.SePlayer;
import com.galnenia.iruna_alpha.avatar.ActionType;
import com.galnenia.iruna_alpha.avatar.Character;
import com.galnenia.iruna_alpha.avatar.OtherPlayer;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.effect.BalanceDebugMenu;
import com.galnenia.iruna_alpha.effect.ChatLogView;
import com.galnenia.iruna_alpha.effect.DamageKind;
import com.galnenia.iruna_alpha.effect.DamageTextManager;
import com.galnenia.iruna_alpha.effect.EffectManager;
import com.galnenia.iruna_alpha.gl.Vector3;
import com.galnenia.iruna_alpha.monster.BattleUnit;
import com.galnenia.iruna_alpha.monster.MonsterManager;
import com.galnenia.iruna_alpha.multiuser.MultiUserInfoManager;
import com.galnenia.iruna_alpha.settings.FigureManager;
import java.util.Vector;

public final class BattleEventHandler {
    /**
     * Five slots are allocated, but only slot 0 is read or written here. Its fields carry over
     * between packets and can still hold values from an earlier one.
     */
    private EffectSlot[] effectSlots = new EffectSlot[5];
    private Vector<ItemData2> primarySkills = new Vector<>();
    private Vector<ItemData2> secondarySkills = new Vector<>();

    /**
     * Handles one ActionList. tickStates() runs first on every call, before any filtering, so it
     * advances even for packets that are then dropped. data.id may be rewritten and entry values
     * clamped in place, so data does not keep its incoming contents. Each entry is read as type,
     * arg and value; which field holds a target id or an amount depends on the entry type and the
     * skill id.
     */
    public final void handlePacket(ActionList data) {
        boolean firstMessage = true;
        byte packetCategory = data.kind;
        tickStates();
        int specialEffectType;
        // Skill 5006 whose first entry is type 5 takes the 5002 effect path further down instead
        // of the per-skill handlers. The size check keeps get(0) in range on an empty list.
        if (data.id == 5006 && data.entries.size() > 0 && data.entries.get(0).type == 5) {
            specialEffectType = 1;
        } else {
            specialEffectType = 0;
        }
        // When getPartyOnly() returns true, every packet passes. Otherwise only actions whose
        // param is the own avatar or a current party member are handled, and the rest produce no
        // output.
        if (FigureManager.getInstance().getPartyOnly() || data.param == PlayerAvatar.getInstance().getAvatarUuid()
                || PlayerData.getInstance().getMembers().getMember(data.param) != null) {
            // Ids from 27004 up are looked up with getItem rather than getApEntry and never reach
            // the kind switch. An id with no item is dropped.
            if (27004 <= data.id) {
                ItemData itemData = NativeConnection.getItem(data.id);
                if (itemData != null) {
                    // Each type-4 entry in a packet from the own avatar adds one spell-burst line,
                    // so two such entries print it twice.
                    for (int i = 0; i < data.entries.size(); i++) {
                        if (data.entries.get(i).type == 4
                                && data.param == PlayerAvatar.getInstance().getAvatarUuid()) {
                            showMessage(ISFramework.getString("skill_spellburst") + ISFramework.getString("skill_bikkuri"), 0, true);
                        }
                    }
                    // applySkillResult runs for every packet with a known item, whether or not a
                    // burst line was shown.
                    applySkillResult(itemData, data);
                }
            } else {
                Character sourceUnit;
                boolean categoryFlag;
                boolean isSelf;
                int delay;
                // kind decides how param is resolved: 0 as a player uuid, 1 as a monster id, and 3
                // as a set of id-specific updates that finish here. Any other kind is ignored.
                // Kinds 0 and 1 leave sourceUnit, delay, categoryFlag and isSelf set for
                // everything that follows.
                switch (packetCategory) {
                    case 0: {
                        // The own avatar gets a 700 delay and skips the face-and-act animation
                        // below.
                        if (data.param == PlayerAvatar.getInstance().getAvatarUuid()) {
                            sourceUnit = PlayerAvatar.getInstance();
                            delay = 700;
                            categoryFlag = false;
                            isSelf = true;
                            break;
                        }
                        OtherPlayer figure = FigureManager.getInstance().getFigure(data.param);
                        sourceUnit = figure;
                        // An unknown figure drops the whole packet, including any lines meant for
                        // party members.
                        if (sourceUnit != null) {
                            if (specialEffectType == 0) {
                                Character effectTarget = null;
                                // Only the first entry picks the facing target: type 1 is a
                                // monster id and type 0 a player uuid. Other types leave the
                                // target null, and performAttack is used instead.
                                if (data.entries.size() > 0) {
                                    if (data.entries.get(0).type == 1) {
                                        effectTarget = MonsterManager.getInstance().getMonsterById(data.entries.get(0).arg);
                                    } else if (data.entries.get(0).type == 0) {
                                        if (data.entries.get(0).arg == PlayerAvatar.getInstance().getAvatarUuid()) {
                                            effectTarget = PlayerAvatar.getInstance();
                                        } else {
                                            effectTarget = FigureManager.getInstance().getFigure(data.entries.get(0).arg);
                                        }
                                    }
                                }
                                if (isExcludedSkill(data.id)) {
                                    boolean shouldDoAction = true;
                                    int actionValue;
                                    switch (data.id) {
                                        case 7075:
                                            if (data.entries.size() != 0) {
                                                actionValue = data.entries.get(0).value;
                                                break;
                                            }
                                            // 7075 with no entries returns from handlePacket, not
                                            // just from the animation step, so no effect, sound or
                                            // message follows.
                                            return;
                                        case 7078:
                                            // 7078 never animates here. Its visible effect comes
                                            // from the type-5 branch in the entry loop.
                                            shouldDoAction = false;
                                            actionValue = 0;
                                            break;
                                        // 7228 animates only when there is at least one entry and
                                        // none of them is type 1.
                                        case 7228:
                                            if (data.entries.size() == 0) {
                                                shouldDoAction = false;
                                            }
                                            for (int entryIndex = 0; entryIndex < data.entries.size(); entryIndex++) {
                                                if (data.entries.get(entryIndex).type == 1) {
                                                    shouldDoAction = false;
                                                    break;
                                                }
                                            }
                                            actionValue = 0;
                                            break;
                                        default:
                                            actionValue = 0;
                                            break;
                                    }
                                    if (shouldDoAction) {
                                        if (effectTarget != null) {
                                            figure.faceAndAct(data.id, effectTarget, actionValue);
                                        } else {
                                            figure.performAttack(data.id, actionValue);
                                        }
                                    }
                                }
                            }
                            // categoryFlag marks the caster as a party member and decides whether
                            // third-party chat lines are shown.
                            categoryFlag = PlayerData.getInstance().getMembers().getMember(data.param) != null;
                            delay = 700;
                            isSelf = false;
                            break;
                        }
                        return;
                    }
                    case 1:
                        // Monster actions use no delay. An unknown monster id drops the packet.
                        sourceUnit = MonsterManager.getInstance().getMonsterById(data.param);
                        if (sourceUnit != null) {
                            delay = 0;
                            categoryFlag = false;
                            isSelf = false;
                            break;
                        }
                        return;
                    case 3:
                        // Every kind-3 branch returns, so these ids never reach the effect
                        // dispatch below when sent with kind 3.
                        switch (data.id) {
                            case 6002:
                                // Only a single-entry 6002 shows a number. The entry's arg is the
                                // monster id and its value the amount.
                                if (data.entries.size() == 1) {
                                    DamageTextManager.addDamageWithOffset(
                                            MonsterManager.getInstance().getMonsterById(data.entries.get(0).arg).getPosition(),
                                            -1, data.entries.get(0).value, 0, (byte) 1);
                                }
                                return;
                            case 7232:
                                for (int lifeIndex = 0; lifeIndex < data.entries.size(); lifeIndex++) {
                                    ActionEntry lifeEntry = data.entries.get(lifeIndex);
                                    if (lifeEntry.type == 20
                                            && lifeEntry.arg == PlayerAvatar.getInstance().getAvatarUuid()) {
                                        // Values of -100 or lower log the death line and are
                                        // written back into the entry as 0, so setLimit gets 0.
                                        // Values from -99 to -1 are passed on unchanged.
                                        if (lifeEntry.value <= -100) {
                                            ChatLogView.getInstance().addMessage(10, 0,
                                                    ISFramework.getString("judgement_on_dead_message"));
                                            lifeEntry.value = 0;
                                        }
                                        setLimit(lifeEntry.value);
                                    }
                                }
                                return;
                            case 7362:
                                for (int spIndex = 0; spIndex < data.entries.size(); spIndex++) {
                                    ActionEntry spEntry = data.entries.get(spIndex);
                                    if (spEntry.type == 24
                                            && spEntry.arg == PlayerAvatar.getInstance().getAvatarUuid()) {
                                        // This is the same clamp as for 7232, applied to the
                                        // type-24 entry that feeds setSkillCount.
                                        if (spEntry.value <= -100) {
                                            ChatLogView.getInstance().addMessage(10, 0,
                                                    ISFramework.getString("asura_realm_on_dead_message"));
                                            spEntry.value = 0;
                                        }
                                        setSkillCount(spEntry.value);
                                    }
                                }
                                return;
                            default:
                                return;
                        }
                    default:
                        return;
                }

                // Per-id preparation that runs before the ApEntry lookup: state slots, delay
                // overrides and the 20000/20001 remap. Changes to delay here carry into every
                // later step of the packet.
                switch (data.id) {
                    case 7136:
                        // A three-entry 7136 fills state slots 0 to 2, tags slot 0 with 17136, and
                        // sets the 7136 ApEntry's item id to 17136 before the lookup below. A
                        // one-entry 7136 fills slot 0 only, and other sizes set nothing.
                        if (data.entries.size() == 3) {
                            setState(0, true, 17136, data.entries.get(0).arg, data.entries.get(0).value);
                            setState(1, true, -1, data.entries.get(1).arg, data.entries.get(1).value);
                            setState(2, true, -1, data.entries.get(2).arg, data.entries.get(2).value);
                            NativeConnection.getApEntry(data.id).setItemId(17136);
                            EffectManager.getInstance().playEffect(data.param, delay);
                            break;
                        }
                        if (data.entries.size() == 1) {
                            setState(0, true, -1, data.entries.get(0).arg, data.entries.get(0).value);
                        }
                        break;
                    case 7198:
                        // Only the second entry's value is stored. A 7198 with any other entry
                        // count changes no state.
                        if (data.entries.size() == 2) {
                            setState(1, true, -1, 0, data.entries.get(1).value);
                        }
                        break;
                    case 7244:
                    case 7250:
                    case 7252:
                    case 7253:
                        // These skills show their effect without the caster delay.
                        delay = 0;
                        break;
                    case 7245:
                        // Each type-3 entry stores its arg in state slot 1 and plays the effect,
                        // so several such entries play it several times.
                        for (int si = 0; si < data.entries.size(); si++) {
                            if (data.entries.get(si).type == 3) {
                                setState(1, true, -1, 0, data.entries.get(si).arg);
                                ItemData2 skillData = NativeConnection.getApEntry(data.id);
                                if (skillData != null) {
                                    skillData.setItemId(7245);
                                    EffectManager.getInstance().playEffect(data.param, delay);
                                }
                            }
                        }
                        break;
                    case 20000:
                    case 20001:
                        // both ids are played as skill 7047; the original id is kept in the slot
                        if (data.entries.size() >= 2) {
                            this.effectSlots[0].selected = true;
                            this.effectSlots[0].row = data.entries.get(1).arg;
                            this.effectSlots[0].column = data.entries.get(1).value;
                        }
                        // index keeps the incoming id after data.id is overwritten below. The 7047
                        // check after the ApEntry lookup reads it to tell 20001 apart from 20000.
                        this.effectSlots[0].index = data.id;
                        data.id = 7047;
                        break;
                    default:
                        break;
                }

                // A skill id with no ApEntry ends processing without output, since everything
                // below needs item.
                ItemData2 item = NativeConnection.getApEntry(data.id);
                if (item != null) {
                    // An entry whose durability is 7003 plays with no delay, overriding the
                    // kind-based delay.
                    if (item.getDurability() == 7003) {
                        delay = 0;
                    }
                    // The three overrides apply to every 7047 entry unless slot 0 last recorded
                    // 20001. index is not reset per packet, so a plain 7047 packet that arrives
                    // after a 20001 also skips them.
                    if (item.getItemId() == 7047 && this.effectSlots[0].index != 20001) {
                        item.setDurability(5);
                        item.setLevel(31);
                        item.setSellPrice(3);
                    }
                    // The 5002 effect is drawn at the caster: sourceUnit for the own avatar,
                    // otherwise the figure found by param. The sound plays even when that figure
                    // is missing.
                    if (specialEffectType == 1) {
                        ItemData2 effectItem = NativeConnection.getApEntry(5002);
                        if (data.param == PlayerAvatar.getInstance().getAvatarUuid()) {
                            EffectManager.getInstance().addSkillEffectTimed(effectItem,
                                    sourceUnit.getPosition(), sourceUnit.getPosition(), data.param, delay);
                        } else {
                            Character targetUnit = FigureManager.getInstance().getFigure(data.param);
                            if (targetUnit != null) {
                                // For another player the effect's owner id comes from the first
                                // entry's arg. The check that set specialEffectType guarantees
                                // that entry exists.
                                EffectManager.getInstance().addSkillEffectTimed(effectItem,
                                        targetUnit.getPosition(), targetUnit.getPosition(),
                                        data.entries.get(0).arg, delay);
                            }
                        }
                        SePlayer.getInstance().play(effectItem, delay);
                    } else {
                        // Ids with a dedicated SkillEffectApplier handler stop here. 7132, 7134
                        // and 7198 use theirs only when GameConfig.skillEffectMode is 1, and
                        // otherwise fall through to the generic paths below. 7232 reaches
                        // prepareSkill only with kinds 0 and 1, since kind 3 returned earlier.
                        if (data.id == 7271) {
                            SkillEffectApplier.getInstance().applySurpriseSkill(isSelf, categoryFlag, delay, item, sourceUnit, data);
                        } else if (data.id == 7268) {
                            SkillEffectApplier.getInstance().applyPairedSkill(isSelf, categoryFlag, delay, item, sourceUnit, data);
                        } else if (data.id == 7269) {
                            SkillEffectApplier.getInstance().applyUseSkill(delay, item, data);
                        } else if (data.id == 7272) {
                            SkillEffectApplier.getInstance().applyCastSkill(delay, item, data);
                        } else if (data.id == 7273) {
                            SkillEffectApplier.getInstance().applyHealSkill(delay, item, data);
                        } else if (data.id == 7274) {
                            SkillEffectApplier.getInstance().applyRageDownSkill(delay, item, data);
                        } else if (data.id == 7277) {
                            SkillEffectApplier.getInstance().applySkillUseMessage(delay, item, data);
                        } else if (data.id == 7278) {
                            SkillEffectApplier.getInstance().applyElementSkill(delay, item, data);
                        } else if (data.id == 7279) {
                            SkillEffectApplier.getInstance().applyStoneSkinSkill(delay, item, data);
                        } else if (data.id == 7280) {
                            SkillEffectApplier.getInstance().applyBunshinSkill3(delay, item, data);
                        } else if (data.id == 7281) {
                            SkillEffectApplier.getInstance().applyStarkBuffSkill(delay, item, data);
                        } else if (data.id == 7308) {
                            SkillEffectApplier.getInstance().applyChainSkill(delay, item, sourceUnit, data);
                        } else if (data.id == 7309) {
                            SkillEffectApplier.getInstance().applyChainHealSkill(delay, item, sourceUnit, data);
                        } else if (data.id == 7310) {
                            SkillEffectApplier.getInstance().applyDamageMessages(delay, item, data);
                        } else if (data.id == 7311) {
                            SkillEffectApplier.getInstance().applyElementalDamageMessages(delay, item, data);
                        } else if (data.id == 7312) {
                            SkillEffectApplier.getInstance().applyAttackDamage(delay, item, data);
                        } else if (data.id == 7313) {
                            SkillEffectApplier.getInstance().applyMultiHitDamage(delay, item, data);
                        } else if (data.id == 7094) {
                            SkillEffectApplier.getInstance().applyBasicSkill(delay, item, data);
                        } else if (data.id == 7314) {
                            SkillEffectApplier.getInstance().applyHitAndRecoil(delay, item, data);
                        } else if (data.id == 7315) {
                            SkillEffectApplier.getInstance().applyHitEffects(delay, item, data);
                        } else if (data.id == 7316) {
                            SkillEffectApplier.getInstance().applyHitWithScreenEffect(delay, item, data);
                        } else if (data.id == 7317) {
                            SkillEffectApplier.getInstance().applyPlainHitEffects(delay, item, data);
                        } else if (data.id == 7318) {
                            SkillEffectApplier.getInstance().applyDamageWithAngle(delay, item, data);
                        } else if (data.id == 7319) {
                            SkillEffectApplier.getInstance().applyPlainHitEffectsWithPosition(delay, item, data);
                        } else if (data.id == 7320) {
                            SkillEffectApplier.getInstance().applyScaledHitEffects(delay, item, data);
                        } else if (data.id == 7217) {
                            SkillEffectApplier.getInstance().applyAnesthesiaEffects(delay, item, data);
                        } else if (data.id == 7218) {
                            SkillEffectApplier.getInstance().applyBuffEffects2(delay, item, data);
                        } else if (data.id == 7222) {
                            SkillEffectApplier.getInstance().applyHealEffects2(delay, item, data);
                        } else if (data.id == 7223) {
                            SkillEffectApplier.getInstance().applyBuffEffects(delay, item, data);
                        } else if (data.id == 7228) {
                            SkillEffectApplier.getInstance().applyDamageSkill(delay, item, sourceUnit, data);
                        } else if (data.id == 7229) {
                            SkillEffectApplier.getInstance().applyBasicEffects(delay, item, data);
                        } else if (data.id == 7350) {
                            SkillEffectApplier.getInstance().logCasterName(delay, item);
                        } else if (data.id == 8501) {
                            SkillEffectApplier.getInstance().applyDirectMessage(data);
                        } else if (data.id == 7322) {
                            SkillEffectApplier.getInstance().applyAttack(delay, item, data);
                        } else if (data.id == 7323) {
                            SkillEffectApplier.getInstance().applyFollowUpDamage(delay, item, data);
                        } else if (data.id == 7326) {
                            SkillEffectApplier.getInstance().applyStrike(delay, item, data);
                        } else if (data.id == 7327) {
                            SkillEffectApplier.getInstance().applyBlow(delay, item, data);
                        } else if (data.id == 7329) {
                            SkillEffectApplier.getInstance().applyThrust(delay, item, data);
                        } else if (data.id == 7330) {
                            SkillEffectApplier.getInstance().applyRangedSkill(delay, item, data);
                        } else if (data.id == 7331) {
                            SkillEffectApplier.getInstance().applySlash(delay, item, data);
                        } else if (data.id == 7231) {
                            SkillEffectApplier.getInstance().applyOverClock(delay, item, data);
                        } else if (data.id == 7260) {
                            SkillEffectApplier.getInstance().applyHeal(delay, item, data);
                        } else if (data.id == 7340) {
                            SkillEffectApplier.getInstance().applyDirectEffects(delay, item, data);
                        } else if (data.id == 7342) {
                            SkillEffectApplier.getInstance().applyDamageWithEffects(delay, item, data);
                        } else if (data.id == 7343) {
                            SkillEffectApplier.getInstance().applyDamageWithCameraEffects(delay, item, data);
                        } else if (data.id == 7344) {
                            SkillEffectApplier.getInstance().applyInstantEffects(delay, item, data);
                        } else if (data.id == 7345) {
                            SkillEffectApplier.getInstance().applyAngledEffects(delay, item, data);
                        } else if (data.id == 7232) {
                            SkillEffectApplier.getInstance().prepareSkill(data);
                        } else if (data.id == 5004) {
                            SkillEffectApplier.getInstance().applyHealEffects(delay, item, data);
                        } else if (data.id == 5005) {
                            SkillEffectApplier.getInstance().applyDamageEffects(delay, item, data);
                        } else if (data.id == 5006) {
                            SkillEffectApplier.getInstance().applyResurrectionEffects(delay, item, data);
                        } else if (data.id == 5007) {
                            SkillEffectApplier.getInstance().applyRecoverySkill(delay, item, data);
                        } else if (data.id == 8502) {
                            SkillEffectApplier.getInstance().applyItemSkill(item, data);
                        } else if (data.id == 7353) {
                            SkillEffectApplier.getInstance().applyAngledSkill(delay, item, data);
                        } else if (data.id == 7354) {
                            SkillEffectApplier.getInstance().applyBloodThrowSkill(delay, item, data);
                        } else if (data.id == 7356) {
                            SkillEffectApplier.getInstance().applyAttackSkillAlt(delay, item, data);
                        } else if (data.id == 7357) {
                            SkillEffectApplier.getInstance().applyAccelerateSkill(delay, item, data);
                        } else if (data.id == 7358) {
                            SkillEffectApplier.getInstance().applyDashSkill(delay, item, data);
                        } else if (data.id == 7259) {
                            SkillEffectApplier.getInstance().applyBunshinSkill(delay, item, data);
                        } else if (data.id == 7365) {
                            SkillEffectApplier.getInstance().applyEffectSkill(delay, item, data);
                        } else if (data.id == 7132 && GameConfig.skillEffectMode == 1) {
                            SkillEffectApplier.getInstance().applyPhantomFlameSkill(delay, item, data);
                        } else if (data.id == 7134 && GameConfig.skillEffectMode == 1) {
                            SkillEffectApplier.getInstance().applyFlameBurstSkill(delay, item, data);
                        } else if (data.id == 7198 && GameConfig.skillEffectMode == 1) {
                            SkillEffectApplier.getInstance().applyTrailSkill(delay, item, data);
                        } else if (data.id == 7363) {
                            SkillEffectApplier.getInstance().applyDrainSkill(delay, item, data);
                        } else if (data.id == 7364) {
                            SkillEffectApplier.getInstance().applyBunshinSkill2(delay, item, data);
                        } else if (data.id == 10001) {
                            SkillEffectApplier.getInstance().applySkeletonKickSkill(delay, item, data);
                        } else if (data.id == 10002) {
                            SkillEffectApplier.getInstance().applyBoneKnightSkill(delay, item, data);
                        } else if (data.id == 10003) {
                            SkillEffectApplier.getInstance().applyPhantomSkill(delay, item, data);
                        } else if (data.entries.size() == 0 && item.getItemId() != 7210) {
                            boolean visualEffectEnabled = true;
                            boolean soundEffectEnabled = true;
                            boolean skillInfoEnabled = true;
                            switch (item.getItemId()) {
                                // 7084 keeps its effect and sound but skips applySkillEffect.
                                case 7084:
                                    skillInfoEnabled = false;
                                    break;
                                // When the own avatar casts 7096, only the skill info is applied.
                                // From anyone else it plays at once with delay 0.
                                case 7096:
                                    if (isSelf) {
                                        visualEffectEnabled = false;
                                        soundEffectEnabled = false;
                                        break;
                                    }
                                    delay = 0;
                                    break;
                                default:
                                    break;
                            }
                            if (visualEffectEnabled) {
                                EffectManager.getInstance().addSkillEffectTimed(
                                        item, sourceUnit.getPosition(), sourceUnit.getPosition(), data.param, delay);
                            }
                            if (soundEffectEnabled) {
                                SePlayer.getInstance().play(item, delay);
                            }
                            if (skillInfoEnabled) {
                                // With no entries the caster is both source and target, and the
                                // amount passed is 0.
                                applySkillEffect(item, isSelf, categoryFlag, data.param,
                                        sourceUnit, data.param, sourceUnit, 0, true, delay);
                            }
                        } else if (data.id != 7059 && data.id != 7247) {
                            // 7265 picks one of six names from the value of the first type-12
                            // entry. An unknown value falls back to the same name as 0.
                            if (data.id == 7265) {
                                int splitIndex = 0;
                                int imperialNameIndex = 0;
                                int imperialDamage = 0;
                                String imperialMsg = ISFramework.getString("skill_spellburst") + ISFramework.getString("skill_bikkuri");
                                boolean imperialHasSpBurst = false;
                                // Entries before the first type-12 entry describe the primary hit,
                                // and entries from it onward are chained hits. A type-4 entry sets
                                // the burst flag only if it comes before the split. With no
                                // type-12 entry, splitIndex stays 0.
                                for (int ii = 0; ii < data.entries.size(); ii++) {
                                    if (data.entries.get(ii).type == 4) {
                                        imperialHasSpBurst = true;
                                    }
                                    if (data.entries.get(ii).type == 12) {
                                        imperialNameIndex = data.entries.get(ii).value;
                                        splitIndex = ii;
                                        break;
                                    }
                                }
                                String imperialSkillName;
                                switch (imperialNameIndex) {
                                    case 0:
                                        imperialSkillName = ISFramework.getString("skill_imperialray");
                                        break;
                                    case 1:
                                        imperialSkillName = ISFramework.getString("skill_imperialblast");
                                        break;
                                    case 2:
                                        imperialSkillName = ISFramework.getString("skill_imperialfire");
                                        break;
                                    case 3:
                                        imperialSkillName = ISFramework.getString("skill_imperialfreeze");
                                        break;
                                    case 4:
                                        imperialSkillName = ISFramework.getString("skill_imperialgrom");
                                        break;
                                    case 5:
                                        imperialSkillName = ISFramework.getString("skill_imperialpetra");
                                        break;
                                    default:
                                        imperialSkillName = ISFramework.getString("skill_imperialray");
                                        break;
                                }
                                int imperialTargetId = 0;
                                // The last type-1 entry before the split becomes the primary
                                // target. With splitIndex 0 nothing is scanned and the lookup uses
                                // id 0.
                                for (int ii = 0; ii < splitIndex; ii++) {
                                    if (data.entries.get(ii).type == 1) {
                                        imperialDamage = data.entries.get(ii).value;
                                        imperialTargetId = data.entries.get(ii).arg;
                                    }
                                }
                                BattleUnit imperialTarget = MonsterManager.getInstance().getMonsterById(imperialTargetId);
                                // Without a primary target nothing at all is shown for 7265,
                                // chained hits included.
                                if (imperialTarget != null) {
                                    // Name index 0 uses the skill's own sound and a beam from the
                                    // caster. The other variants use sound 202 and effect 17265 on
                                    // the target alone.
                                    if (imperialNameIndex == 0) {
                                        SePlayer.getInstance().play(item, delay);
                                        EffectManager.getInstance().addSkillEffectTimed(item, sourceUnit.getPosition(),
                                                imperialTarget.getPosition(), data.param, delay);
                                    } else {
                                        SePlayer.getInstance().enqueue(202, delay);
                                        EffectManager.getInstance().addEffect(17265, 2, 1,
                                                imperialTarget.getPosition(), imperialTarget.getPosition(), 0.0F);
                                    }
                                    if (isSelf) {
                                        // The own cast resets the counter to 0 before any
                                        // messages.
                                        MultiUserInfoManager.getInstance().getStateCopy().setCounterValue(0);
                                        if (imperialHasSpBurst) {
                                            showMessage(imperialMsg, delay, true);
                                        }
                                        showMessage(imperialSkillName + ISFramework.getString("skill_bikkuri"), delay, true);
                                        showMessage(formatSkillDamage(imperialTarget.getName(), imperialDamage), delay, true);
                                        DamageTextManager.addDamageWithOffset(imperialTarget.getPosition(), -1, imperialDamage, delay, (byte) 1);
                                        BalanceDebugMenu.getInstance().logEvent(imperialTargetId, DamageKind.SKILL_DAMAGE,
                                                item.getItemId(), false, imperialDamage);
                                        // The loop resumes at the split entry itself, which is
                                        // type 12 and so matches neither check. Each later type-4
                                        // entry repeats the spell-burst line.
                                        for (; splitIndex < data.entries.size(); splitIndex++) {
                                            if (data.entries.get(splitIndex).type == 4) {
                                                showMessage(imperialMsg, delay, true);
                                            }
                                            if (data.entries.get(splitIndex).type == 1) {
                                                int hitDamage = data.entries.get(splitIndex).value;
                                                int hitTargetId = data.entries.get(splitIndex).arg;
                                                BattleUnit nextImperialTarget = MonsterManager.getInstance().getMonsterById(hitTargetId);
                                                if (nextImperialTarget != null) {
                                                    showMessage(formatSkillDamage(nextImperialTarget.getName(), hitDamage), delay, true);
                                                    DamageTextManager.addDamageWithOffset(nextImperialTarget.getPosition(), -1, hitDamage, delay, (byte) 1);
                                                    SePlayer.getInstance().enqueue(202, delay);
                                                    EffectManager.getInstance().addSkillEffectTimed(item, sourceUnit.getPosition(),
                                                            nextImperialTarget.getPosition(), data.param, delay);
                                                    BalanceDebugMenu.getInstance().logEvent(hitTargetId, DamageKind.SKILL_DAMAGE,
                                                            item.getItemId(), false, hitDamage);
                                                }
                                            }
                                        }
                                        return;
                                    }
                                    if (categoryFlag) {
                                        showMessage(formatTargetUseMessage(sourceUnit.getName(), imperialSkillName), delay, true);
                                        showMessage(formatSkillDamageToFrom(sourceUnit.getName(), imperialTarget.getName(), imperialDamage), delay, true);
                                        DamageTextManager.addDamageWithOffset(imperialTarget.getPosition(), -1, imperialDamage, delay, (byte) 2);
                                        // Party casts log chained hits straight to the chat log
                                        // instead of through showMessage.
                                        for (; splitIndex < data.entries.size(); splitIndex++) {
                                            if (data.entries.get(splitIndex).type == 1) {
                                                int hitDamage = data.entries.get(splitIndex).value;
                                                int hitTargetId = data.entries.get(splitIndex).arg;
                                                BattleUnit nextImperialTarget = MonsterManager.getInstance().getMonsterById(hitTargetId);
                                                if (nextImperialTarget != null) {
                                                    String damageMsg = formatSkillDamageToFrom(sourceUnit.getName(), nextImperialTarget.getName(), hitDamage);
                                                    ChatLogView.getInstance().addMessageDelayed(10, 0, damageMsg, delay);
                                                    DamageTextManager.addDamageWithOffset(nextImperialTarget.getPosition(), -1, hitDamage, delay, (byte) 2);
                                                    SePlayer.getInstance().enqueue(202, delay);
                                                    EffectManager.getInstance().addSkillEffectTimed(item, sourceUnit.getPosition(),
                                                            nextImperialTarget.getPosition(), data.param, delay);
                                                }
                                            }
                                        }
                                        return;
                                    }
                                    // Casts by others show only damage numbers, in style 15.
                                    DamageTextManager.addDamageWithOffset(imperialTarget.getPosition(), -1, imperialDamage, delay, (byte) 15);
                                    for (; splitIndex < data.entries.size(); splitIndex++) {
                                        int hitTargetId = data.entries.get(splitIndex).arg;
                                        BattleUnit nextImperialTarget = MonsterManager.getInstance().getMonsterById(hitTargetId);
                                        if (nextImperialTarget != null && data.entries.get(splitIndex).type == 1) {
                                            int hitDamage = data.entries.get(splitIndex).value;
                                            DamageTextManager.addDamageWithOffset(nextImperialTarget.getPosition(), -1, hitDamage, delay, (byte) 15);
                                            SePlayer.getInstance().enqueue(202, delay);
                                            EffectManager.getInstance().addSkillEffectTimed(item, sourceUnit.getPosition(),
                                                    nextImperialTarget.getPosition(), data.param, delay);
                                        }
                                    }
                                }
                                return;
                            }
                            // 7082 skips the per-entry loop and goes to the multi-hit block after
                            // it.
                            if (data.id != 7082) {
                                // For 7136 the condition stops after entry 0, because entries 1
                                // and 2 were already stored as state values before the loop.
                                for (int entryIdx = 0; entryIdx < data.entries.size() && (entryIdx <= 0 || data.id != 7136); entryIdx++) {
                                    int monsterId;
                                    Character targetCharacter;
                                    boolean shouldShowMessage;
                                    boolean effectConsumed;
                                    // Entry types: 0 is a player target, 1 a monster target, 3
                                    // id-specific info that never reaches the shared effect step,
                                    // 4 a spell burst on a monster, 5 a figure target and 6 a
                                    // counter-style hit. Other types are skipped. Each branch
                                    // leaves targetCharacter, monsterId, shouldShowMessage and
                                    // effectConsumed set for the shared step that follows.
                                    if (data.entries.get(entryIdx).type != 0) {
                                        if (data.entries.get(entryIdx).type == 1) {
                                            targetCharacter = MonsterManager.getInstance().getMonsterById(data.entries.get(entryIdx).arg);
                                            if (targetCharacter == null) {
                                                continue;
                                            }
                                            // monsterId is set only for type-1 entries. Every
                                            // other branch passes -1 to the balance log.
                                            monsterId = data.entries.get(entryIdx).arg;
                                            if (data.id == 7099) {
                                                // 7099 reads the entry before the hit, whose arg
                                                // names the player who lands it. On entry 0 there is
                                                // no such entry and nothing is shown.
                                                if (entryIdx - 1 >= 0 && entryIdx - 1 < data.entries.size()) {
                                                    if (data.entries.get(entryIdx - 1).arg == PlayerAvatar.getInstance().getAvatarUuid()) {
                                                        showMessage(item.getName() + ISFramework.getString("skill_bikkuri"), delay, firstMessage);
                                                        ItemData2 decoyItem = NativeConnection.getApEntry(7206);
                                                        decoyItem.setDurability(17099);
                                                        EffectManager.getInstance().addSkillEffectTimed(decoyItem,
                                                                targetCharacter.getPosition(), targetCharacter.getPosition(), data.param, 0.0F);
                                                        DamageTextManager.addDamageWithOffset(targetCharacter.getPosition(), -1,
                                                                data.entries.get(entryIdx).value, delay, (byte) 1);
                                                        showMessage(formatSkillDamage(targetCharacter.getName(),
                                                                data.entries.get(entryIdx).getValue()), delay, firstMessage);
                                                        ItemData2 rannkenboItem = NativeConnection.getApEntry(7099);
                                                        // This is the yaw from the avatar to the target,
                                                        // measured from +z toward +x, with 180 added for the
                                                        // effect's facing. A target straight ahead on +z
                                                        // gives atan2(0, d) = 0, so the rotation is 180
                                                        // degrees.
                                                        double angle = (float) Math.atan2(
                                                                targetCharacter.getPosition().x - PlayerAvatar.getInstance().getPosition().x,
                                                                targetCharacter.getPosition().z - PlayerAvatar.getInstance().getPosition().z);
                                                        Vector3 localRotation = new Vector3(0.0F, (float) Math.toDegrees(angle) + 180.0F, 0.0F);
                                                        EffectManager.getInstance().addSkillEffectWithTarget(rannkenboItem,
                                                                PlayerAvatar.getInstance().getPosition(),
                                                                PlayerAvatar.getInstance().getPosition(),
                                                                localRotation, data.param, 0.0F);
                                                        int hitValue = data.entries.get(entryIdx).getValue();
                                                        BalanceDebugMenu.getInstance().logEvent(monsterId, DamageKind.SKILL_DAMAGE,
                                                                item.getItemId(), false, hitValue);
                                                    } else {
                                                        ItemData2 rannkenboItem2 = NativeConnection.getApEntry(7099);
                                                        int decoyIndex = data.entries.get(entryIdx - 1).arg;
                                                        if (FigureManager.getInstance().getFigure(decoyIndex) != null) {
                                                            Vector3 decoyPos = FigureManager.getInstance().getFigure(decoyIndex).getPosition();
                                                            EffectManager.getInstance().addSkillEffectTimed(rannkenboItem2,
                                                                    decoyPos, decoyPos, data.param, 0.0F);
                                                        }
                                                    }
                                                }
                                                // Clearing targetCharacter skips the shared effect
                                                // and applySkillEffect for 7099, which drew its own
                                                // effects above.
                                                targetCharacter = null;
                                            }
                                            shouldShowMessage = categoryFlag;
                                            effectConsumed = isSelf;
                                        } else {
                                            // Type-3 entries only print or store values and then
                                            // continue to the next entry.
                                            if (data.entries.get(entryIdx).type == 3) {
                                                if (data.id == 7072) {
                                                    if (isSelf) {
                                                        String skillMsg = item.getName() + ISFramework.getString("skill_bikkuri");
                                                        // The counter line appends the entry value out of 3;
                                                        // for example, value 2 gives "[2/3]".
                                                        String counterMsg = skillMsg + "[" + data.entries.get(entryIdx).value + "/3]";
                                                        MultiUserInfoManager.getInstance().getStateCopy().setCounterValue(data.entries.get(entryIdx).value);
                                                        showMessage(counterMsg, delay, firstMessage);
                                                    } else if (categoryFlag) {
                                                        showMessage(formatTargetUseMessage(sourceUnit.getName(), item.getName()), delay, firstMessage);
                                                    }
                                                    Character caster;
                                                    if (data.param == PlayerAvatar.getInstance().getAvatarUuid()) {
                                                        caster = PlayerAvatar.getInstance();
                                                    } else {
                                                        caster = FigureManager.getInstance().getFigure(data.param);
                                                    }
                                                    if (caster != null) {
                                                        EffectManager.getInstance().addSkillEffectTimed(item,
                                                                sourceUnit.getPosition(), caster.getPosition(), data.param, delay);
                                                    }
                                                } else {
                                                    if (data.id == 7050) {
                                                        showMessage(String.format(ISFramework.getString("skill_castbarrier"),
                                                                Integer.valueOf(data.entries.get(entryIdx).arg)), delay, firstMessage);
                                                        continue;
                                                    }
                                                    if (data.id == 7044) {
                                                        showMessage(String.format(ISFramework.getString("skill_penetrait"),
                                                                Integer.valueOf(data.entries.get(entryIdx).value)), delay, firstMessage);
                                                        continue;
                                                    }
                                                    if (data.id == 7133) {
                                                        // Slot 0 keeps value as column and arg as row for
                                                        // later packets. The effect is skipped when row is 2
                                                        // or column is 0 or less.
                                                        this.effectSlots[0].column = data.entries.get(entryIdx).value;
                                                        this.effectSlots[0].row = data.entries.get(entryIdx).arg;
                                                        if (this.effectSlots[0].row != 2 && this.effectSlots[0].column > 0) {
                                                            EffectManager.getInstance().addSkillEffectTimed(item,
                                                                    sourceUnit.getPosition(), sourceUnit.getPosition(), data.param, delay);
                                                        }
                                                        firstMessage = applySkillEffect(item, isSelf, categoryFlag, data.param,
                                                                sourceUnit, data.param, sourceUnit, 0, firstMessage, delay);
                                                        continue;
                                                    }
                                                    if (data.id == 7099) {
                                                        SePlayer.getInstance().play(item, delay);
                                                        continue;
                                                    }
                                                    if (data.id == 7092) {
                                                        // For 7092, arg is the heal amount and value the
                                                        // number of turns. This line ignores delay.
                                                        int healAmount = data.entries.get(entryIdx).arg;
                                                        int healTurns = data.entries.get(entryIdx).value;
                                                        showMessage(String.format(ISFramework.getString("skill_panakea_heal_value"),
                                                                Integer.valueOf(healAmount), Integer.valueOf(healTurns)), 0, firstMessage);
                                                    }
                                                }
                                                continue;
                                            }
                                            // For the own cast, the spell-burst line is shown once
                                            // per type-4 entry. The monster found by arg, if any,
                                            // still gets the shared effect.
                                            if (data.entries.get(entryIdx).type == 4) {
                                                targetCharacter = MonsterManager.getInstance().getMonsterById(data.entries.get(entryIdx).arg);
                                                if (isSelf) {
                                                    showMessage(ISFramework.getString("skill_spellburst") + ISFramework.getString("skill_bikkuri"),
                                                            delay, firstMessage);
                                                }
                                                monsterId = -1;
                                                shouldShowMessage = categoryFlag;
                                                effectConsumed = isSelf;
                                            } else if (data.entries.get(entryIdx).type == 6) {
                                                // A failure while handling a type-6 entry is
                                                // reported with the skill id. The entry then falls
                                                // through with no target, so the shared step draws
                                                // nothing for it.
                                                try {
                                                    targetCharacter = MonsterManager.getInstance().getMonsterById(data.entries.get(entryIdx).arg);
                                                    if (targetCharacter == null) {
                                                        continue;
                                                    }
                                                    if (data.id == 7069) {
                                                        // 7069 reads its damage from entry 0, not from the
                                                        // current entry.
                                                        int counterDamage = data.entries.get(0).value;
                                                        String targetName = targetCharacter.getName();
                                                        if (isSelf) {
                                                            String counterMsg;
                                                            int damageStyle;
                                                            // Exactly two entries give the critical style for
                                                            // the number. The critical line is written only when
                                                            // entry 1 is type 7.
                                                            if (data.entries.size() == 2) {
                                                                if (data.entries.get(1).type == 7) {
                                                                    counterMsg = String.format(ISFramework.getString("skill_counter_crytical"),
                                                                            targetName, Integer.valueOf(counterDamage));
                                                                    BalanceDebugMenu.getInstance().logEvent(data.entries.get(entryIdx).arg,
                                                                            DamageKind.SKILL_DAMAGE, item.getItemId(), true, counterDamage);
                                                                } else {
                                                                    counterMsg = "";
                                                                }
                                                                damageStyle = -32768;
                                                            } else {
                                                                counterMsg = String.format(ISFramework.getString("skill_counter"),
                                                                        targetName, Integer.valueOf(counterDamage));
                                                                BalanceDebugMenu.getInstance().logEvent(data.entries.get(entryIdx).arg,
                                                                        DamageKind.SKILL_DAMAGE, item.getItemId(), false, counterDamage);
                                                                damageStyle = -1;
                                                            }
                                                            showMessage(counterMsg, delay, firstMessage);
                                                            DamageTextManager.addDamageWithOffset(targetCharacter.getPosition(), damageStyle,
                                                                    data.entries.get(entryIdx).value, delay, (byte) 1);
                                                        }
                                                        // firstMessage is cleared even when nothing was
                                                        // shown, so later lines of this packet are not
                                                        // treated as the first.
                                                        firstMessage = false;
                                                        continue;
                                                    }
                                                    if (data.id == 7043) {
                                                        if (isSelf) {
                                                            String counterMsg;
                                                            if (hasSkillFlag(data, 7)) {
                                                                counterMsg = String.format(ISFramework.getString("skill_counter_crytical"),
                                                                        targetCharacter.getName(), Integer.valueOf(data.entries.get(0).value));
                                                                DamageTextManager.addDamageWithOffset(targetCharacter.getPosition(), -32768,
                                                                        data.entries.get(entryIdx).value, delay, (byte) 1);
                                                                int hitValue = data.entries.get(0).value;
                                                                BalanceDebugMenu.getInstance().logEvent(data.entries.get(entryIdx).arg,
                                                                        DamageKind.SKILL_DAMAGE, item.getItemId(), false, hitValue);
                                                            } else {
                                                                counterMsg = String.format(ISFramework.getString("skill_counter"),
                                                                        targetCharacter.getName(), Integer.valueOf(data.entries.get(entryIdx).value));
                                                                DamageTextManager.addDamageWithOffset(targetCharacter.getPosition(), -1,
                                                                        data.entries.get(entryIdx).value, delay, (byte) 1);
                                                                int hitValue = data.entries.get(entryIdx).value;
                                                                BalanceDebugMenu.getInstance().logEvent(data.entries.get(entryIdx).arg,
                                                                        DamageKind.SKILL_DAMAGE, item.getItemId(), false, hitValue);
                                                            }
                                                            showMessage(counterMsg, delay, firstMessage);
                                                            firstMessage = false;
                                                        }
                                                        continue;
                                                    }
                                                    if (data.id == 7103) {
                                                        if (isSelf) {
                                                            int reflectDamage = data.entries.get(entryIdx).value;
                                                            if (reflectDamage > 0) {
                                                                showMessage(String.format(ISFramework.getString("skill_tsubame_gaeshi_crytical"),
                                                                        targetCharacter.getName(), Integer.valueOf(data.entries.get(0).value)), delay, firstMessage);
                                                                DamageTextManager.addDamageWithOffset(targetCharacter.getPosition(), -32768,
                                                                        data.entries.get(entryIdx).value, delay, (byte) 1);
                                                            }
                                                            // For the own cast, the reflect-end and skill-end
                                                            // lines are logged even when the reflected damage is
                                                            // 0.
                                                            String skillInfo = String.format(ISFramework.getString("skill_reflect"));
                                                            ChatLogView.getInstance().addMessage(8, 0, skillInfo + ISFramework.getString("skill_end_effect"));
                                                            String endMsg = String.format(ISFramework.getString("format_skill_end"), item.getName());
                                                            ChatLogView.getInstance().addMessage(10, 0, endMsg);
                                                            if (reflectDamage > 0) {
                                                                // The parry line needs both a reflected hit and the
                                                                // avatar currently in the ATTACK state.
                                                                if (PlayerAvatar.getInstance().getState() == ActionType.ATTACK.ordinal()) {
                                                                    String parryMsg = String.format(ISFramework.getString("skill_ukenagashi"));
                                                                    ChatLogView.getInstance().addMessage(10, 0, parryMsg);
                                                                }
                                                                // From here on item points at the 7043 entry for the
                                                                // rest of the packet. Later entries and the closing
                                                                // sound after the loop use 7043, not 7103.
                                                                item = NativeConnection.getApEntry(7043);
                                                                item.setSellPrice(1);
                                                                EffectManager.getInstance().addEffectWithDirection(item.getDurability(), item.getStock(), 1,
                                                                        PlayerAvatar.getInstance().getPosition(),
                                                                        PlayerAvatar.getInstance().getPosition(),
                                                                        new Vector3(0.0F, PlayerAvatar.getInstance().getTransform().getRotation().y, 0.0F),
                                                                        0.0F, -1.0F);
                                                                SePlayer.getInstance().play(item, delay);
                                                                EffectManager.getInstance().addEffect(101, 2, 2, targetCharacter.getPosition(),
                                                                        PlayerAvatar.getInstance().getPosition(), 500.0F);
                                                                int hitValue = data.entries.get(0).value;
                                                                BalanceDebugMenu.getInstance().logEvent(data.entries.get(entryIdx).arg,
                                                                        DamageKind.SKILL_DAMAGE, item.getItemId(), false, hitValue);
                                                            }
                                                            firstMessage = false;
                                                            continue;
                                                        }
                                                        if (categoryFlag) {
                                                            showMessage(formatTargetUseMessage(sourceUnit.getName(), item.getName()), delay, firstMessage);
                                                        }
                                                        continue;
                                                    }
                                                    if (data.id == 7132) {
                                                        if (isSelf) {
                                                            showMessage(String.format(ISFramework.getString("format_skill_fire_art_aura_damage"),
                                                                    targetCharacter.getName(), Integer.valueOf(data.entries.get(entryIdx).value)), delay, firstMessage);
                                                            firstMessage = false;
                                                            int hitValue = data.entries.get(entryIdx).value;
                                                            BalanceDebugMenu.getInstance().logEvent(data.entries.get(entryIdx).arg,
                                                                    DamageKind.SKILL_DAMAGE, item.getItemId(), false, hitValue);
                                                        }
                                                        continue;
                                                    }
                                                    if (data.id == 7060) {
                                                        if (isSelf) {
                                                            ChatLogView.getInstance().addMessage(10, 0,
                                                                    String.format(ISFramework.getString("skill_stamparring"),
                                                                    targetCharacter.getName(), Integer.valueOf(data.entries.get(entryIdx).value)));
                                                            DamageTextManager.addDamageWithOffset(targetCharacter.getPosition(), -32768,
                                                                    data.entries.get(entryIdx).value, delay, (byte) 1);
                                                            int hitValue = data.entries.get(entryIdx).value;
                                                            BalanceDebugMenu.getInstance().logEvent(data.entries.get(entryIdx).arg,
                                                                    DamageKind.SKILL_DAMAGE, item.getItemId(), true, hitValue);
                                                        }
                                                        continue;
                                                    }
                                                    monsterId = -1;
                                                    shouldShowMessage = categoryFlag;
                                                    effectConsumed = isSelf;
                                                } catch (Exception ex) {
                                                    CrashReporter.reportExceptionWithNote(ex, "SkillID = " + (int) data.id);
                                                    monsterId = -1;
                                                    targetCharacter = null;
                                                    shouldShowMessage = categoryFlag;
                                                    effectConsumed = isSelf;
                                                }
                                            } else {
                                                // Only type 5 is left here; any unlisted type is
                                                // skipped.
                                                if (data.entries.get(entryIdx).type != 5) {
                                                    continue;
                                                }
                                                targetCharacter = FigureManager.getInstance().getFigure(data.entries.get(entryIdx).arg);
                                                // For 7078 the target becomes the caster, not the
                                                // figure in the entry, and effect 5001 plays at the
                                                // caster with its own rotation. A missing caster
                                                // figure skips the entry.
                                                if (data.id == 7078) {
                                                    if (data.param == PlayerAvatar.getInstance().getAvatarUuid()) {
                                                        targetCharacter = PlayerAvatar.getInstance();
                                                        EffectManager.getInstance().addEffectWithDirection(5001, 1, 1,
                                                                targetCharacter.getPosition(), targetCharacter.getPosition(),
                                                                targetCharacter.getTransform().getRotation(), 0.0F, -1.0F);
                                                        showMessage(formatSkillUse(item.getName()), delay, firstMessage);
                                                    } else {
                                                        targetCharacter = FigureManager.getInstance().getFigure(data.param);
                                                        if (targetCharacter == null) {
                                                            continue;
                                                        }
                                                        EffectManager.getInstance().addEffectWithDirection(5001, 1, 1,
                                                                targetCharacter.getPosition(), targetCharacter.getPosition(),
                                                                targetCharacter.getTransform().getRotation(), 0.0F, -1.0F);
                                                    }
                                                }
                                                // 7065 and 7097 add their lines and effects only
                                                // when the own avatar cast them.
                                                if (data.id == 7065 && data.param == PlayerAvatar.getInstance().getAvatarUuid()) {
                                                    showMessage(ISFramework.getString("skill_loserpain_endure_enemy_dmg"), delay, firstMessage);
                                                    firstMessage = false;
                                                    EffectManager.getInstance().addEffect(5000, 9, 1,
                                                            PlayerAvatar.getInstance().getPosition(),
                                                            PlayerAvatar.getInstance().getPosition(), 0.0F);
                                                }
                                                if (data.id == 7097 && data.param == PlayerAvatar.getInstance().getAvatarUuid()) {
                                                    showMessage(formatSkillUse(item.getName()), 0, firstMessage);
                                                    firstMessage = false;
                                                    EffectManager.getInstance().addEffect(3000, 9, 1,
                                                            PlayerAvatar.getInstance().getPosition(),
                                                            PlayerAvatar.getInstance().getPosition(), 0.0F);
                                                }
                                                monsterId = -1;
                                                shouldShowMessage = categoryFlag;
                                                effectConsumed = isSelf;
                                            }
                                        }
                                    } else if (data.entries.get(entryIdx).arg == PlayerAvatar.getInstance().getAvatarUuid()) {
                                        // A player entry that names the own avatar counts as
                                        // consumed by self whoever cast it, so the self display is
                                        // used for it.
                                        targetCharacter = PlayerAvatar.getInstance();
                                        monsterId = -1;
                                        shouldShowMessage = categoryFlag;
                                        effectConsumed = true;
                                    } else {
                                        targetCharacter = FigureManager.getInstance().getFigure(data.entries.get(entryIdx).arg);
                                        // Hits on a party member are shown even when the caster is
                                        // not in the party.
                                        if (PlayerData.getInstance().getMembers().getMember(data.entries.get(entryIdx).arg) != null) {
                                            shouldShowMessage = true;
                                        } else {
                                            shouldShowMessage = categoryFlag;
                                        }
                                        monsterId = -1;
                                        effectConsumed = isSelf;
                                    }
                                    // Entries left with no target, such as a missing figure or the
                                    // cleared 7099 target, skip both the effect and the message
                                    // step.
                                    if (targetCharacter != null) {
                                        // For these ids only entry 0 gets the visual effect. Later
                                        // entries go straight to the damage and message handling.
                                        int[] exclusionSkillTable = {5004, 7081, 7244, 7253};
                                        boolean isSkillOnly = true;
                                        if (entryIdx != 0) {
                                            for (int ti = 0; ti < exclusionSkillTable.length; ti++) {
                                                if (data.id == exclusionSkillTable[ti]) {
                                                    isSkillOnly = false;
                                                    break;
                                                }
                                            }
                                        }
                                        if (isSkillOnly) {
                                            switch (data.id) {
                                                case 7019:
                                                case 7023:
                                                case 7092:
                                                case 9005:
                                                    // The condition reduces to "the own avatar cast it
                                                    // on itself", and only then is the effect skipped.
                                                    // The own avatar buffing someone else, or anyone
                                                    // buffing the own avatar, still shows it.
                                                    if (data.param == PlayerAvatar.getInstance().getAvatarUuid() && (data.param
                                                            != PlayerAvatar.getInstance().getAvatarUuid()
                                                            || data.entries.get(entryIdx).arg == PlayerAvatar.getInstance().getAvatarUuid())) {
                                                        break;
                                                    }
                                                    EffectManager.getInstance().addSkillEffectTimed(item, sourceUnit.getPosition(),
                                                            targetCharacter.getPosition(), data.entries.get(entryIdx).arg, delay);
                                                    break;
                                                case 7075:
                                                    // 7075 takes its category from entry 0's value and
                                                    // then draws like any other skill.
                                                    item.setCategory(data.entries.get(0).value);
                                                    // falls through to the default effect
                                                default:
                                                    EffectManager.getInstance().addSkillEffectTimed(item, sourceUnit.getPosition(),
                                                            targetCharacter.getPosition(), data.entries.get(entryIdx).arg, delay);
                                                    break;
                                                case 7096:
                                                    break;
                                                case 7264:
                                                    // Setting delay to 250 here lasts for the rest of
                                                    // the packet. Later entries and the closing sound
                                                    // use it too.
                                                    delay = 250;
                                                    EffectManager.getInstance().addEffectWithDirection(item.getDurability(), item.getStock(), 2,
                                                            sourceUnit.getPosition(), targetCharacter.getPosition(),
                                                            new Vector3(0.0F, sourceUnit.getTransform().yaw, 0.0F), 250.0F, -1.0F);
                                                    break;
                                            }
                                            // Item 7013 gives the hit monster a delayed target of
                                            // 66. The same 66 is the animation time used for 7013
                                            // in 7102 and 7104.
                                            if (item.getItemId() == 7013) {
                                                MonsterManager.getInstance().getMonsterById(data.entries.get(entryIdx).arg).setDelayedTarget(7013, 66);
                                            }
                                        }
                                        if (data.id == 9001) {
                                            // 9001 entries come in pairs, and only the second of
                                            // each pair, at an odd index, is applied.
                                            if (entryIdx % 2 == 1) {
                                                firstMessage = applySkillEffect(item, effectConsumed, shouldShowMessage, data.param, sourceUnit,
                                                        data.entries.get(entryIdx).arg, targetCharacter, data.entries.get(entryIdx).value,
                                                        firstMessage, delay);
                                            }
                                        } else {
                                            if (data.id == 9013) {
                                                // only the first target is handled
                                                try {
                                                    // entries.get(1).arg is the hit parameter. With
                                                    // fewer than two entries the exception is caught and
                                                    // the loop ends the same way.
                                                    ActionEntry hEntry = data.entries.get(1);
                                                    applyFixedHitDamage(item, effectConsumed, shouldShowMessage, sourceUnit, targetCharacter,
                                                            data.entries.get(entryIdx).value, hEntry.arg, firstMessage, delay);
                                                    if (effectConsumed) {
                                                        int hitValue = data.entries.get(entryIdx).value;
                                                        BalanceDebugMenu.getInstance().logEvent(monsterId, DamageKind.SKILL_DAMAGE,
                                                                item.getItemId(), false, hitValue);
                                                    }
                                                    // break leaves the entry loop, not just the if, so
                                                    // no later entry of a 9013 packet is handled.
                                                    break;
                                                } catch (Exception ex) {
                                                    break;
                                                }
                                            }
                                            // 5004 applies only to the own avatar or a party
                                            // member. Other targets get the effect but no message
                                            // or number.
                                            if (data.id == 5004) {
                                                if (PlayerAvatar.getInstance().getAvatarUuid() == data.entries.get(entryIdx).arg
                                                        || PlayerData.getInstance().getMembers().getMember(data.entries.get(entryIdx).arg) != null) {
                                                    firstMessage = applySkillEffect(item, effectConsumed, shouldShowMessage, data.param, sourceUnit,
                                                            data.entries.get(entryIdx).arg, targetCharacter, data.entries.get(entryIdx).value,
                                                            firstMessage, delay);
                                                }
                                            } else if (data.id == 7014) {
                                                firstMessage = applySkillEffect(item, effectConsumed, shouldShowMessage, data.param, sourceUnit,
                                                        data.entries.get(entryIdx).arg, targetCharacter, data.entries.get(entryIdx).value,
                                                        firstMessage, delay);
                                            } else if (data.id == 2002) {
                                                try {
                                                    int spellBurstOffset = 0;
                                                    // The value paired with the hit comes from entry 1,
                                                    // or from entry 2 when the packet has a type-4 entry
                                                    // and more than two entries. spellBurstOffset tells
                                                    // applySkillHitDamage about that shift. Errors here
                                                    // are ignored and the entry is skipped.
                                                    ActionEntry hEntry = data.entries.get(1);
                                                    for (int j = 0; j < data.entries.size(); j++) {
                                                        if (data.entries.get(j).type == 4 && data.entries.size() > 2) {
                                                            hEntry = data.entries.get(2);
                                                            spellBurstOffset = 1;
                                                            break;
                                                        }
                                                    }
                                                    firstMessage = applySkillHitDamage(item, effectConsumed, shouldShowMessage, sourceUnit,
                                                            targetCharacter, entryIdx, spellBurstOffset, data.entries.get(entryIdx).value,
                                                            hEntry.value, firstMessage, delay);
                                                    if (effectConsumed) {
                                                        int hitValue = data.entries.get(entryIdx).value;
                                                        BalanceDebugMenu.getInstance().logEvent(monsterId, DamageKind.SKILL_DAMAGE,
                                                                item.getItemId(), false, hitValue);
                                                    }
                                                } catch (Exception ex) {
                                                }
                                            } else if (data.id == 7077) {
                                                if (isSelf) {
                                                    // The use line is shown only for entry 0. Every
                                                    // entry gets its own damage line and a number shown
                                                    // after a fixed 200.
                                                    if (entryIdx == 0) {
                                                        showMessage(formatSkillUse(item.getName()), 200, firstMessage);
                                                    }
                                                    String attackMsg;
                                                    if (hasSkillFlag(data, 7)) {
                                                        attackMsg = String.format(ISFramework.getString("format_native_me_critical_damage"),
                                                                targetCharacter.getName(), Integer.valueOf(data.entries.get(entryIdx).value));
                                                        DamageTextManager.addDamageWithOffset(targetCharacter.getPosition(), -32768,
                                                                data.entries.get(entryIdx).value, 200, (byte) 1);
                                                        int hitValue = data.entries.get(entryIdx).value;
                                                        BalanceDebugMenu.getInstance().logEvent(monsterId, DamageKind.SKILL_DAMAGE,
                                                                item.getItemId(), true, hitValue);
                                                    } else {
                                                        attackMsg = String.format(ISFramework.getString("format_native_me_normal_damage"),
                                                                targetCharacter.getName(), Integer.valueOf(data.entries.get(entryIdx).value));
                                                        DamageTextManager.addDamageWithOffset(targetCharacter.getPosition(), -1,
                                                                data.entries.get(entryIdx).value, 200, (byte) 1);
                                                        int hitValue = data.entries.get(entryIdx).value;
                                                        BalanceDebugMenu.getInstance().logEvent(monsterId, DamageKind.SKILL_DAMAGE,
                                                                item.getItemId(), false, hitValue);
                                                    }
                                                    showMessage(attackMsg, delay, firstMessage);
                                                } else if (categoryFlag) {
                                                    if (entryIdx == 0) {
                                                        showMessage(formatTargetUseMessage(sourceUnit.getName(), item.getName()), 200, firstMessage);
                                                    }
                                                    showMessage(String.format(ISFramework.getString("format_native_other_normal_damage"),
                                                            sourceUnit.getName(), targetCharacter.getName(),
                                                            Integer.valueOf(data.entries.get(entryIdx).value)), delay, firstMessage);
                                                    DamageTextManager.addDamageWithOffset(targetCharacter.getPosition(), -1,
                                                            data.entries.get(entryIdx).value, 200, (byte) 2);
                                                } else {
                                                    DamageTextManager.addDamageWithOffset(targetCharacter.getPosition(), -1,
                                                            data.entries.get(entryIdx).value, 200, (byte) 15);
                                                }
                                            } else if (data.id == 7102) {
                                                int animationTime;
                                                // Item 7013 shortens the animation time to 66; any
                                                // other item uses 200.
                                                if (item.getItemId() == 7013) {
                                                    animationTime = 66;
                                                } else {
                                                    animationTime = 200;
                                                }
                                                int critType = -1;
                                                if (isSelf) {
                                                    showMessage(formatSkillUse(item.getName()), animationTime, firstMessage);
                                                    int selfCritType;
                                                    String attackMsg;
                                                    if (hasSkillFlag(data, 7)) {
                                                        attackMsg = String.format(ISFramework.getString("format_native_me_critical_damage"),
                                                                targetCharacter.getName(), Integer.valueOf(data.entries.get(0).value));
                                                        // The critical branches read the damage from entry
                                                        // 0; the normal branches use the current entry.
                                                        int targetDam = data.entries.get(0).value;
                                                        BalanceDebugMenu.getInstance().logEvent(monsterId, DamageKind.SKILL_DAMAGE,
                                                                item.getItemId(), true, targetDam);
                                                        selfCritType = -32768;
                                                    } else {
                                                        attackMsg = String.format(ISFramework.getString("format_native_me_normal_damage"),
                                                                targetCharacter.getName(), Integer.valueOf(data.entries.get(entryIdx).value));
                                                        int targetDam = data.entries.get(entryIdx).value;
                                                        BalanceDebugMenu.getInstance().logEvent(monsterId, DamageKind.SKILL_DAMAGE,
                                                                item.getItemId(), false, targetDam);
                                                        selfCritType = -1;
                                                    }
                                                    showMessage(attackMsg, delay, firstMessage);
                                                    DamageTextManager.addDamageWithOffset(targetCharacter.getPosition(), selfCritType,
                                                            data.entries.get(0).value, animationTime, (byte) 1);
                                                    firstMessage = false;
                                                } else if (categoryFlag) {
                                                    showMessage(formatTargetUseMessage(sourceUnit.getName(), item.getName()), animationTime, firstMessage);
                                                    String attackMsg;
                                                    if (hasSkillFlag(data, 7)) {
                                                        attackMsg = String.format(ISFramework.getString("format_native_other_critical_damage"),
                                                                sourceUnit.getName(), targetCharacter.getName(), Integer.valueOf(data.entries.get(0).value));
                                                        critType = -32768;
                                                    } else {
                                                        attackMsg = String.format(ISFramework.getString("format_native_other_normal_damage"),
                                                                sourceUnit.getName(), targetCharacter.getName(), Integer.valueOf(data.entries.get(entryIdx).value));
                                                    }
                                                    showMessage(attackMsg, delay, firstMessage);
                                                    DamageTextManager.addDamageWithOffset(targetCharacter.getPosition(), critType,
                                                            data.entries.get(0).value, animationTime, (byte) 2);
                                                } else {
                                                    if (hasSkillFlag(data, 7)) {
                                                        critType = -32768;
                                                    }
                                                    DamageTextManager.addDamageWithOffset(targetCharacter.getPosition(), critType,
                                                            data.entries.get(0).value, animationTime, (byte) 15);
                                                }
                                            } else if (data.id == 7104) {
                                                int animationTime;
                                                if (item.getItemId() == 7013) {
                                                    animationTime = 66;
                                                } else {
                                                    animationTime = 200;
                                                }
                                                if (isSelf) {
                                                    // Having buff 7197 adds a tiredness line before the
                                                    // use line.
                                                    if (hasMatchingBuff(7197)) {
                                                        showMessage(ISFramework.getString("skill_garyuutennsei_tired"), animationTime, firstMessage);
                                                    }
                                                    showMessage(formatSkillUse(item.getName()), animationTime, firstMessage);
                                                    showMessage(String.format(String.format(ISFramework.getString("format_native_me_normal_damage"),
                                                            targetCharacter.getName(), Integer.valueOf(data.entries.get(0).value))), animationTime, firstMessage);
                                                    int effectValue = data.entries.get(0).value;
                                                    BalanceDebugMenu.getInstance().logEvent(monsterId, DamageKind.SKILL_DAMAGE,
                                                            item.getItemId(), false, effectValue);
                                                    DamageTextManager.addDamageWithOffset(targetCharacter.getPosition(), -32768,
                                                            data.entries.get(0).value, animationTime, (byte) 1);
                                                    // The weapon in equip slot 2 decides which follow-up
                                                    // is logged. Without it there is no menu refresh and
                                                    // no state update.
                                                    Item weapon = ItemInventory.getInstance().findById(PlayerAvatar.getInstance().getEquipSlot2());
                                                    if (weapon != null) {
                                                        if (weapon.getRefineLevel() == 0) {
                                                            // The cast speed is shown divided by 10 with integer
                                                            // division, so 255 shows as 25.
                                                            String exhaustionMsg = String.format(ISFramework.getString("skill_garyuutennsei_exhaustion"),
                                                                    Integer.valueOf(PlayerAvatar.getInstance().getCastSpeed() / 10));
                                                            ChatLogView.getInstance().addMessage(8, 0, exhaustionMsg);
                                                        } else if (data.entries.size() > 1 && data.entries.get(1).arg == 1) {
                                                            String weaponBreakMsg = String.format(ISFramework.getString("skill_garyuutennsei_weapon_break"));
                                                            ChatLogView.getInstance().addMessage(8, 0, weaponBreakMsg);
                                                        }
                                                        // Both menus are rebuilt and the state values set
                                                        // whenever a weapon was found, whichever line was
                                                        // logged.
                                                        EquipMenu.reloadItems();
                                                        ShortcutMenu.refreshShopEntries();
                                                        MultiUserInfoManager.getInstance().getStateCopy().setStateValues((byte) 1, 128, (byte) 70);
                                                        firstMessage = false;
                                                    }
                                                } else if (categoryFlag) {
                                                    showMessage(formatTargetUseMessage(sourceUnit.getName(), item.getName()), animationTime, firstMessage);
                                                    showMessage(String.format(ISFramework.getString("format_native_other_normal_damage"),
                                                            sourceUnit.getName(), targetCharacter.getName(),
                                                            Integer.valueOf(data.entries.get(entryIdx).value)), delay, firstMessage);
                                                    DamageTextManager.addDamageWithOffset(targetCharacter.getPosition(), -32768,
                                                            data.entries.get(0).value, animationTime, (byte) 2);
                                                } else {
                                                    DamageTextManager.addDamageWithOffset(targetCharacter.getPosition(), -32768,
                                                            data.entries.get(0).value, animationTime, (byte) 15);
                                                }
                                            } else {
                                                if (data.id == 7079) {
                                                    // 7079 uses only odd-indexed entries, like 9001.
                                                    if (entryIdx % 2 != 1) {
                                                        continue;
                                                    }
                                                } else {
                                                    if (data.id == 7244) {
                                                        // 7244 draws only type-1 entries and counts one as
                                                        // critical when the next entry is type 7. Other
                                                        // entry types are skipped, and each hit repeats the
                                                        // use line.
                                                        int dam = data.entries.get(entryIdx).value;
                                                        boolean critical;
                                                        int critType;
                                                        if (data.entries.get(entryIdx).type == 1) {
                                                            if (entryIdx + 1 < data.entries.size() && data.entries.get(entryIdx + 1).type == 7) {
                                                                critical = true;
                                                            } else {
                                                                critical = false;
                                                            }
                                                            critType = critical ? -32768 : -1;
                                                        } else {
                                                            critType = -1;
                                                            critical = false;
                                                        }
                                                        if (data.entries.get(entryIdx).type == 1) {
                                                            if (isSelf) {
                                                                showMessage(formatSkillUse(item.getName()), 200, firstMessage);
                                                                String attackMsg;
                                                                if (critical) {
                                                                    attackMsg = String.format(ISFramework.getString("format_native_me_critical_damage"),
                                                                            targetCharacter.getName(), Integer.valueOf(dam));
                                                                    BalanceDebugMenu.getInstance().logEvent(monsterId, DamageKind.SKILL_DAMAGE,
                                                                            item.getItemId(), true, dam);
                                                                } else {
                                                                    attackMsg = String.format(ISFramework.getString("format_native_me_normal_damage"),
                                                                            targetCharacter.getName(), Integer.valueOf(dam));
                                                                    BalanceDebugMenu.getInstance().logEvent(monsterId, DamageKind.SKILL_DAMAGE,
                                                                            item.getItemId(), false, dam);
                                                                }
                                                                showMessage(attackMsg, delay, true);
                                                                DamageTextManager.addDamageWithOffset(targetCharacter.getPosition(), critType, dam, 200, (byte) 1);
                                                                firstMessage = false;
                                                                continue;
                                                            }
                                                            if (categoryFlag) {
                                                                showMessage(formatTargetUseMessage(sourceUnit.getName(), item.getName()), 200, firstMessage);
                                                                showMessage(critical
                                                                        ? String.format(ISFramework.getString("format_native_other_critical_damage"),
                                                                        sourceUnit.getName(), targetCharacter.getName(), Integer.valueOf(dam))
                                                                        : String.format(ISFramework.getString("format_native_other_normal_damage"),
                                                                        sourceUnit.getName(), targetCharacter.getName(), Integer.valueOf(dam)), delay, true);
                                                                DamageTextManager.addDamageWithOffset(targetCharacter.getPosition(), critType, dam, 200, (byte) 2);
                                                                firstMessage = false;
                                                                continue;
                                                            }
                                                            DamageTextManager.addDamageWithOffset(targetCharacter.getPosition(), critType, dam, 200, (byte) 15);
                                                            continue;
                                                        }
                                                        continue;
                                                    }
                                                    if (data.id == 7245 || data.id == 7264) {
                                                        // Each entry is staggered by 200. For example, with
                                                        // delay 700 entry 0 shows at 700 and entry 2 at
                                                        // 1100.
                                                        firstMessage = applySkillEffect(item, effectConsumed, shouldShowMessage, data.param, sourceUnit,
                                                                data.entries.get(entryIdx).arg, targetCharacter, data.entries.get(entryIdx).value,
                                                                firstMessage, delay + entryIdx * 200);
                                                        continue;
                                                    }
                                                    if (data.id == 7250) {
                                                        boolean critical;
                                                        // 7250 is critical exactly when the packet has two
                                                        // entries. Its damage comes from entry 0.
                                                        if (data.entries.size() == 2) {
                                                            critical = true;
                                                        } else {
                                                            critical = false;
                                                        }
                                                        int critType;
                                                        if (critical) {
                                                            critType = -32768;
                                                        } else {
                                                            critType = -1;
                                                        }
                                                        int dam = data.entries.get(0).value;
                                                        if (isSelf) {
                                                            showMessage(formatSkillUse(item.getName()), 200, firstMessage);
                                                            showMessage(critical
                                                                    ? String.format(ISFramework.getString("format_native_me_critical_damage"),
                                                                    targetCharacter.getName(), Integer.valueOf(dam))
                                                                    : String.format(ISFramework.getString("format_native_me_normal_damage"),
                                                                    targetCharacter.getName(), Integer.valueOf(dam)), 200, firstMessage);
                                                            DamageTextManager.addDamageWithOffset(targetCharacter.getPosition(), critType, dam, 200, (byte) 1);
                                                            BalanceDebugMenu.getInstance().logEvent(monsterId, DamageKind.SKILL_DAMAGE,
                                                                    item.getItemId(), critical, dam);
                                                            // break ends the entry loop, so 7250 handles only
                                                            // its first target.
                                                            break;
                                                        }
                                                        if (categoryFlag) {
                                                            showMessage(formatTargetUseMessage(sourceUnit.getName(), item.getName()), 200, firstMessage);
                                                            showMessage(critical
                                                                    ? String.format(ISFramework.getString("format_native_other_critical_damage"),
                                                                    sourceUnit.getName(), targetCharacter.getName(), Integer.valueOf(dam))
                                                                    : String.format(ISFramework.getString("format_native_other_normal_damage"),
                                                                    sourceUnit.getName(), targetCharacter.getName(), Integer.valueOf(dam)), 200, firstMessage);
                                                            DamageTextManager.addDamageWithOffset(targetCharacter.getPosition(), critType, dam, 200, (byte) 2);
                                                            break;
                                                        }
                                                        DamageTextManager.addDamageWithOffset(targetCharacter.getPosition(), critType, dam, 200, (byte) 15);
                                                        break;
                                                    }
                                                    if (data.id == 7252) {
                                                        boolean darkElement;
                                                        // The dark line needs exactly two entries, with
                                                        // entry 1 of type 11 and value 6.
                                                        if (data.entries.size() == 2 && data.entries.get(1).type == 11
                                                                && data.entries.get(1).value == 6) {
                                                            darkElement = true;
                                                        } else {
                                                            darkElement = false;
                                                        }
                                                        int dam = data.entries.get(0).value;
                                                        if (isSelf) {
                                                            showMessage(formatSkillUse(item.getName()), 200, firstMessage);
                                                            showMessage(formatSkillDamage(targetCharacter.getName(), dam), 200, firstMessage);
                                                            DamageTextManager.addDamageWithOffset(targetCharacter.getPosition(), -1, dam, 200, (byte) 1);
                                                            if (darkElement) {
                                                                showMessage(String.format(ISFramework.getString("native_state_element_dark"),
                                                                        targetCharacter.getName()), 200, firstMessage);
                                                            }
                                                            BalanceDebugMenu.getInstance().logEvent(monsterId, DamageKind.SKILL_DAMAGE,
                                                                    item.getItemId(), false, dam);
                                                            // As with 7250, break ends the entry loop after the
                                                            // first target.
                                                            break;
                                                        }
                                                        if (categoryFlag) {
                                                            showMessage(formatTargetUseMessage(sourceUnit.getName(), item.getName()), 200, firstMessage);
                                                            showMessage(formatSkillDamageToFrom(sourceUnit.getName(), targetCharacter.getName(), dam), 200, firstMessage);
                                                            DamageTextManager.addDamageWithOffset(targetCharacter.getPosition(), -1, dam, 200, (byte) 2);
                                                            if (darkElement) {
                                                                showMessage(String.format(ISFramework.getString("native_state_element_dark"),
                                                                        targetCharacter.getName()), 200, firstMessage);
                                                            }
                                                            break;
                                                        }
                                                        DamageTextManager.addDamageWithOffset(targetCharacter.getPosition(), -1, dam, 200, (byte) 15);
                                                        break;
                                                    }
                                                }
                                                firstMessage = applySkillEffect(item, effectConsumed, shouldShowMessage, data.param, sourceUnit,
                                                        data.entries.get(entryIdx).arg, targetCharacter, data.entries.get(entryIdx).value,
                                                        firstMessage, delay);
                                            }
                                        }
                                    }
                                }
                                // The closing sound plays once per packet, after all entries. It
                                // reads item's current id, which is 7043 after a 7103 reflect.
                                boolean playSound = true;
                                switch (item.getItemId()) {
                                    case 7019:
                                    case 7023:
                                    case 7092:
                                    case 7096:
                                    case 9005:
                                        // For these support skills the own cast plays no sound.
                                        // For other casters the sound plays with delay 0.
                                        if (isSelf) {
                                            playSound = false;
                                        }
                                        delay = 0;
                                        break;
                                    // 7065 plays its sound only for the own cast.
                                    case 7065:
                                        if (!isSelf) {
                                            playSound = false;
                                        }
                                        break;
                                    case 7210:
                                        playSound = false;
                                        break;
                                    default:
                                        break;
                                }
                                // Packets carrying flag 6 play no closing sound.
                                if (!hasSkillFlag(data, 6) && playSound) {
                                    SePlayer.getInstance().play(item, delay);
                                }
                                return;
                            }
                            // 7082 plays its sound once up front, then one effect and number per
                            // type-1 entry with a known monster.
                            SePlayer.getInstance().play(item, delay);
                            boolean sannDannkoEnd = true;
                            for (int i = 0; i < data.entries.size(); i++) {
                                if (data.entries.get(i).type == 1) {
                                    int hitDamage = data.entries.get(i).value;
                                    int entryNum = data.entries.size();
                                    Character nearMonster = MonsterManager.getInstance().getMonsterById(data.entries.get(i).arg);
                                    int mid = data.entries.get(i).arg;
                                    if (nearMonster != null) {
                                        byte nextType = 0;
                                        // A hit followed by a type-7 entry is logged as critical.
                                        // The last entry has no follower and counts as normal.
                                        if (i + 1 < entryNum) {
                                            nextType = data.entries.get(i + 1).type;
                                        }
                                        if (isSelf) {
                                            // The flag stays true until the first shown hit, so
                                            // only the first use line is marked as first. Numbers
                                            // use the critical style for every hit.
                                            showMessage(formatSkillUse(item.getName()), delay, sannDannkoEnd);
                                            String usedSkillMessage;
                                            if (nextType == 7) {
                                                usedSkillMessage = formatCritDamageMessage(nearMonster.getName(), hitDamage);
                                                BalanceDebugMenu.getInstance().logEvent(mid, DamageKind.SKILL_DAMAGE, item.getItemId(), true, hitDamage);
                                            } else {
                                                usedSkillMessage = formatSkillDamage(nearMonster.getName(), hitDamage);
                                                BalanceDebugMenu.getInstance().logEvent(mid, DamageKind.SKILL_DAMAGE, item.getItemId(), false, hitDamage);
                                            }
                                            ChatLogView.getInstance().addMessage(10, 0, usedSkillMessage);
                                            DamageTextManager.addDamageWithOffset(nearMonster.getPosition(), -32768, hitDamage, delay, (byte) 1);
                                            sannDannkoEnd = false;
                                        } else if (categoryFlag) {
                                            showMessage(formatTargetUseMessage(sourceUnit.getName(), item.getName()), delay, sannDannkoEnd);
                                            String usedSkillMessage = formatSkillDamageToFrom(sourceUnit.getName(), nearMonster.getName(), hitDamage);
                                            ChatLogView.getInstance().addMessage(10, 0, usedSkillMessage);
                                            DamageTextManager.addDamageWithOffset(nearMonster.getPosition(), -32768, hitDamage, delay, (byte) 2);
                                            sannDannkoEnd = false;
                                        } else {
                                            DamageTextManager.addDamageWithOffset(nearMonster.getPosition(), -32768, hitDamage, delay, (byte) 15);
                                        }
                                        EffectManager.getInstance().addSkillEffectTimed(item, sourceUnit.getPosition(),
                                                nearMonster.getPosition(), data.entries.get(i).arg, delay);
                                    }
                                }
                            }
                        } else if (data.entries.size() == 2) {
                            // 7059 and 7247 with two entries: entry 0's arg is the target, and
                            // entry 1 holds the status value and arg. Only the own avatar's status
                            // changes. The own cast on someone else logs a line and plays the
                            // sound, and other cases do nothing.
                            if (data.entries.get(0).arg == PlayerAvatar.getInstance().getAvatarUuid()) {
                                PlayerAvatar.getInstance().applyStatus(data.entries.get(1).value, data.entries.get(1).arg);
                                // These debug lines are written only when hasStatusFlag() is true.
                                if (PlayerAvatar.getInstance().hasStatusFlag()) {
                                    ChatLogView.getInstance().addMessage(4, 0,
                                            "GM: \uff7d\uff84\uff70\uff9d\uff7d\uff77\uff9d\u3000" + data.entries.get(1).arg);
                                }
                                showMessage(item.getName() + ISFramework.getString("skill_bikkuri"), delay, true);
                                SePlayer.getInstance().play(item, delay);
                            } else if (isSelf) {
                                Character character = FigureManager.getInstance().getFigure(data.entries.get(0).arg);
                                if (character != null) {
                                    StringBuffer buffer = new StringBuffer(30).append(formatSkillUseOn(item.getName(), character.getName()));
                                    ChatLogView.getInstance().addMessageDelayed(10, 0, buffer.toString(), delay);
                                    SePlayer.getInstance().play(item, delay);
                                }
                            }
                        } else if (data.entries.size() == 1) {
                            // With one entry, arg above 0 and value 0 logs one line, while arg
                            // above 0 with any other value logs two.
                            if (PlayerAvatar.getInstance().hasStatusFlag()) {
                                int stoneSkinFlag = data.entries.get(0).arg;
                                int remaining = data.entries.get(0).value;
                                if (stoneSkinFlag > 0 && remaining == 0) {
                                    ChatLogView.getInstance().addMessage(4, 0,
                                            "GM: \uff7d\uff84\uff70\uff9d\uff7d\uff77\uff9d\u3067\u306f\u8010\u3048\u5207\u308c\u307e\u305b\u3093\u3067\u3057\u305f\u3000");
                                } else if (stoneSkinFlag > 0) {
                                    // absorbed is getExpToNextLevel() minus the remaining value;
                                    // for example, 500 and 120 give 380.
                                    int absorbed = PlayerAvatar.getInstance().getExpToNextLevel() - remaining;
                                    ChatLogView.getInstance().addMessage(4, 0,
                                            "GM: \uff7d\uff84\uff70\uff9d\uff7d\uff77\uff9d\u3078\u306e\uff80\uff9e\uff92\uff70\uff7c\uff9e\u3000"
                                            + absorbed);
                                    ChatLogView.getInstance().addMessage(4, 0,
                                            "GM: \uff7d\uff84\uff70\uff9d\uff7d\uff77\uff9d\u6b8b\u308a\u3000" + remaining);
                                }
                            }
                            // With a single entry the status is applied whatever the flag says.
                            // Any other entry count changes nothing.
                            PlayerAvatar.getInstance().applyStatus(data.entries.get(0).value, data.entries.get(0).arg);
                        }
                    }
                }
            }
        }
    }
}
