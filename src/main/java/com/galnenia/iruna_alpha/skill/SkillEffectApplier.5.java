package com.galnenia.iruna_alpha.skill;

import com.galnenia.iruna_alpha.CrashReporter;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import com.galnenia.iruna_alpha.ark.WarpController;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.avatar.RenderObject;
import com.galnenia.iruna_alpha.effect.BalanceDebugMenu;
import com.galnenia.iruna_alpha.effect.ChatLogView;
import com.galnenia.iruna_alpha.effect.DamageKind;
import com.galnenia.iruna_alpha.effect.DamageTextManager;
import com.galnenia.iruna_alpha.effect.EffectManager;
import com.galnenia.iruna_alpha.monster.BattleUnit;
import com.galnenia.iruna_alpha.monster.MonsterManager;
import com.galnenia.iruna_alpha.settings.FigureManager;
import com.galnenia.iruna_alpha.sound.SePlayer;

// Applies the messages and effects of individual skill results.
public final class SkillEffectApplier {

    /**
     * Indexes 0 and 7 both resolve to the same "nothing" string, so the array holds eight slots
     * for seven distinct names. The strings load at class initialisation, so ISFramework resources
     * must be ready before this class is first used.
     */
    static final String[] attributeNames = {ISFramework.getString("attribute_nothing"), ISFramework.getString("attribute_fire"), ISFramework.getString("attribute_water"), ISFramework.getString("attribute_wind"), ISFramework.getString("attribute_ground"), ISFramework.getString("attribute_light"), ISFramework.getString("attribute_dark"), ISFramework.getString("attribute_nothing")};

    /**
     * Handles a split skill. A type-3 entry records the split value, and each type-0 entry whose
     * result kind is non-zero shows its effect. Kind 1 also sends the use and remaining-split
     * messages.
     */
    public final void applyBunshinSkill2(int targetId, ItemData2 caster, ActionList skill) {
        try {
            ensureTargets(skill);

            int bunshinHalf = 0;
            boolean splitBool = false;
            boolean effectBool = false;


            for (int i = 0; i < skill.entries.size(); i++) {
                int objectId = skill.entries.get(i).objectId;
                int val = skill.entries.get(i).value;
                byte type = skill.entries.get(i).type;

                switch (type) {
                case 3:
                    if (skill.userId == PlayerAvatar.getInstance().getAvatarUuid()) {
                        // Only the local player's own cast updates the warp state. The appended
                        // entry below is added for every caster.
                        WarpController.getInstance().getStateCopy().setValue(val);
                    }
                    if (!splitBool) {
                        // Appending while iterating is intentional: the loop rereads size() on
                        // every pass, so the new type-0 entry is handled later in this same loop,
                        // after bunshinHalf holds the type-3 value. splitBool keeps this to one
                        // appended entry, however many type-3 entries arrive.
                        skill.addEntry((byte) 0, objectId, 0);
                        splitBool = true;
                    }
                    bunshinHalf = val;
                    break;
                }
                if (type == 0) {
                    AnimRange result = this.buildAttackInfo(skill.userId, objectId, type);
                    if (result.kind != 0) {
                        switch (result.kind) {
                        case 1:
                            String useMsg = SkillEffectApplier.formatSkillUse(caster.getName());
                            sendMessage(useMsg, targetId, true);

                            // bunshinHalf is the last type-3 value seen before this entry. If no
                            // type-3 entry comes first, the message shows 0.
                            final String bunshinLeftMsg = String.format(ISFramework.getString("format_skill_shichuukyuukatsu_bunshin_left"), Integer.valueOf(bunshinHalf));
                            ChatLogView.getInstance().addMessage(8, 0, bunshinLeftMsg, targetId);
                            effectBool = true;
                        }
                        // An effect id of 0 means no visual effect; messages are still sent.
                        if (caster.getEffectId() != 0) {
                            EffectManager.getInstance().addSkillEffectByIds(caster, result.target.getPosition(), result.target.getPosition(), objectId, targetId);
                        }
                    }
                }
            }
            // Sound plays only if some entry produced a kind-1 result and the caster's level is
            // non-zero.
            if (effectBool && caster.getLevel() != 0) {
                SePlayer.getInstance().play(caster, 0);
            }
        } catch (Exception e) {
            CrashReporter.reportExceptionWithNote(e, "skl = " + skill.skillId);
        }
    }

    /**
     * Handles a monster kick skill at levels 1-3. The level sets durability and the displayed
     * name, then each type-1 entry shows damage. The two methods that follow repeat this pattern
     * with their own names.
     */
    public final void applySkeletonKickSkill(int targetId, ItemData2 caster, ActionList skill) {
        try {
            int level = 0;
            for (int i = 0; i < skill.entries.size(); i++) {
                int type = skill.entries.get(i).type;
                switch (type) {
                case 13:
                    level = skill.entries.get(i).value;
                    break;
                }
            }

            // The level comes from the last type-13 entry, because later entries overwrite earlier
            // ones. With no type-13 entry it stays 0 and takes the default branch.
            String skillName;
            switch (level) {
            // Any level outside 1..3 posts a chat notice and returns before durability, stock,
            // effects or sound are touched.
            default:
                ChatLogView.getInstance().addMessage(8, 0, "スケルトンのスキルレベルが登録されていません。");

                return;
            case 1:
                caster.setDurability(7027);
                skillName = "スキルLv1 スケルトンキック";
                break;
            case 2:
                caster.setDurability(90001);
                skillName = "スキルLv2 スケルトンヘッドクラッシャー";
                break;
            case 3:
                caster.setDurability(90002);
                skillName = "スキルLv3 スケルトンの怒り";
            }

            // Stock is set before any entry is processed. It stays set even when no entry reaches
            // an effect.
            caster.setStock(2);

            for (int i = 0; i < skill.entries.size(); i++) {
                int objectId = skill.entries.get(i).objectId;
                int damage = skill.entries.get(i).value;
                byte type = skill.entries.get(i).type;
                if (type == 1) {
                    AnimRange result = this.buildAttackInfo(skill.userId, objectId, type);
                    // Chat lines and damage text appear only for kinds 10-12, using channel 0 for
                    // chat. The effect and figure update run for every non-zero kind.
                    if (result.kind != 0) {
                        switch (result.kind) {
                        case 10:
                        case 11:
                        case 12:

                            String msg2 = SkillEffectApplier.formatSkillTargetUse("スケルトン", skillName);
                            sendMessage(msg2, 0, true);
                            String msg3 = SkillEffectApplier.formatNormalDamage("スケルトン", result.target.getName(), damage);
                            sendMessage(msg3, 0, true);
                            DamageTextManager.addDamageWithOffset(result.target.getPosition(), -1, damage, targetId, (byte) 1);
                        }
                        EffectManager.getInstance().addSkillEffectByIds(caster, result.target.getPosition(), result.target.getPosition(), objectId, targetId);
                        FigureManager.getInstance().updateFigure(skill.userId, objectId, damage, 0, caster.getItemId());
                    }
                }
            }
            // Sound plays once per call, even when no entry produced an effect.
            SePlayer.getInstance().play(caster, 0);
        } catch (Exception e) {
            // Failures here go only to the native log, without the exception, unlike the
            // CrashReporter path in the other methods.
            NativeConnection.addLog("skl = " + skill.skillId);
        }
    }

    public final void applyBoneKnightSkill(int targetId, ItemData2 caster, ActionList skill) {
        try {
            int level = 0;
            for (int i = 0; i < skill.entries.size(); i++) {
                int type = skill.entries.get(i).type;
                switch (type) {
                case 13:
                    level = skill.entries.get(i).value;
                    break;
                }
            }

            String skillName;
            switch (level) {
            default:
                ChatLogView.getInstance().addMessage(8, 0, "ボーンナイトのスキルレベルが登録されていません。");

                return;
            case 1:
                caster.setDurability(7027);
                skillName = "スキルLv1 ボーンナイトキック";
                break;
            case 2:
                caster.setDurability(90001);
                skillName = "スキルLv2 ボーンナイトヘッドクラッシャー";
                break;
            case 3:
                caster.setDurability(90002);
                skillName = "スキルLv3 ボーンナイトの怒り";
            }

            caster.setStock(2);

            for (int i = 0; i < skill.entries.size(); i++) {
                int objectId = skill.entries.get(i).objectId;
                int damage = skill.entries.get(i).value;
                byte type = skill.entries.get(i).type;
                if (type == 1) {
                    AnimRange result = this.buildAttackInfo(skill.userId, objectId, type);
                    if (result.kind != 0) {
                        switch (result.kind) {
                        case 10:
                        case 11:
                        case 12:

                            String monsterName = "ボーンナイト";
                            String msg2 = SkillEffectApplier.formatSkillTargetUse(monsterName, skillName);
                            sendMessage(msg2, 0, true);
                            String msg3 = SkillEffectApplier.formatNormalDamage(monsterName, result.target.getName(), damage);
                            sendMessage(msg3, 0, true);
                            DamageTextManager.addDamageWithOffset(result.target.getPosition(), -1, damage, targetId, (byte) 1);
                        }
                        EffectManager.getInstance().addSkillEffectByIds(caster, result.target.getPosition(), result.target.getPosition(), objectId, targetId);
                        FigureManager.getInstance().updateFigure(skill.userId, objectId, damage, 0, caster.getItemId());
                    }
                }
            }
            SePlayer.getInstance().play(caster, 0);
        } catch (Exception e) {
            NativeConnection.addLog("skl = " + skill.skillId);
        }
    }

    public final void applyPhantomSkill(int targetId, ItemData2 caster, ActionList skill) {
        try {
            int level = 0;
            for (int i = 0; i < skill.entries.size(); i++) {
                switch (skill.entries.get(i).type) {
                case 13:
                    level = skill.entries.get(i).value;
                    break;
                }
            }
            String skillName;
            switch (level) {
            default:
                ChatLogView.getInstance().addMessage(8, 0, "ファントムのスキルレベルが登録されていません。");

                return;
            case 1:
                caster.setDurability(7027);
                skillName = "スキルLv1 ファントムキック";
                break;
            case 2:
                caster.setDurability(90001);
                skillName = "スキルLv2 ファントムヘッドクラッシャー";
                break;
            case 3:
                caster.setDurability(90002);
                skillName = "スキルLv3ファントムの怒り";
            }

            caster.setStock(2);

            for (int i = 0; i < skill.entries.size(); i++) {
                int objectId = skill.entries.get(i).objectId;
                int damage = skill.entries.get(i).value;
                byte type = skill.entries.get(i).type;
                if (type == 1) {
                    AnimRange result = this.buildAttackInfo(skill.userId, objectId, type);
                    if (result.kind != 0) {
                        switch (result.kind) {
                        case 10:
                        case 11:
                        case 12:

                            String monsterName = "ファントム";
                            String msg2 = SkillEffectApplier.formatSkillTargetUse(monsterName, skillName);
                            sendMessage(msg2, 0, true);
                            String msg3 = SkillEffectApplier.formatNormalDamage(monsterName, result.target.getName(), damage);
                            sendMessage(msg3, 0, true);
                            DamageTextManager.addDamageWithOffset(result.target.getPosition(), -1, damage, targetId, (byte) 1);
                        }
                        EffectManager.getInstance().addSkillEffectByIds(caster, result.target.getPosition(), result.target.getPosition(), objectId, targetId);
                        FigureManager.getInstance().updateFigure(skill.userId, objectId, damage, 0, caster.getItemId());
                    }
                }
            }
            SePlayer.getInstance().play(caster, 0);
        } catch (Exception e) {
            NativeConnection.addLog("skl = " + skill.skillId);
        }
    }

    /**
     * Runs two passes over the entries. The first decides whether the fear buff line is added, and
     * the second sends messages and effects for type-0 entries.
     */
    public final void applyUseSkill(int targetId, ItemData2 caster, ActionList skill) {
        try {
            boolean fearBuff = false;
            for (int i = 0; i < skill.entries.size(); i++) {
                int objectId = skill.entries.get(i).objectId;
                int value = skill.entries.get(i).value;
                byte type = skill.entries.get(i).type;

                if (skill.entries.get(i).type == 13) {
                    int level = skill.entries.get(i).value;
                }
                // fearBuff is computed for the whole list before anything is shown, so a
                // qualifying entry anywhere in the list adds the buff line to the first title. It
                // needs a type-0 entry aimed at the local avatar with a value of at least 2.
                if (type == 0 && objectId == PlayerAvatar.getInstance().getAvatarUuid() && value >= 2) {
                    fearBuff = true;
                }
            }

            boolean titleShown = false;
            for (int i = 0; i < skill.entries.size(); i = i + 1) {
                int objectId = skill.entries.get(i).objectId;
                int value = skill.entries.get(i).value;
                byte type = skill.entries.get(i).type;

                if (type == 0) {
                    AnimRange result = this.buildAttackInfo(skill.userId, objectId, type);
                    if (result.kind != 0) {
                        switch (result.kind) {
                        case 4:
                        case 5:

                            if (!titleShown) {
                                String title = SkillEffectApplier.formatSkillTargetUse(result.source.getName(), caster.getName());
                                sendMessage(title, targetId, true);
                                if(fearBuff){
                                    sendMessage(ISFramework.getString("skill_fearHout_buff"), targetId, true);
                                }
                                titleShown = true;
                            }
                        // Kinds 4 and 5 fall through into this break, so they end in the shared
                        // effect call below. The title and fear line appear once per skill, while
                        // kind 1 repeats them for every matching entry.
                        case 2:
                        case 3:
                            break;
                        case 1:
                            String useSkillMsg = String.format(ISFramework.getString("format_skill_use_skill_exclamation"), caster.getName());
                            sendMessage(useSkillMsg, targetId, true);
                            if(fearBuff){
                                sendMessage(ISFramework.getString("skill_fearHout_buff"), targetId, true);
                            }
                            break;
                        default:
                        }

                        EffectManager.getInstance().addSkillEffectByIds(caster, result.target.getPosition(), result.target.getPosition(), objectId, targetId);
                    }
                }
            }
            // The sound call receives targetId here. applyCastSkill passes the duration in this
            // position instead.
            SePlayer.getInstance().play(caster, targetId);
        } catch (Exception e) {
            CrashReporter.reportExceptionWithNote(e, "skl = " + skill.skillId);
        }
    }

    /**
     * Shows heal results for type-0 entries. Every shown amount is also logged as skill recovery
     * against the caster's item id.
     */
    public final void applyHealSkill(int targetId, ItemData2 caster, RenderObject origin, ActionList skill) {
        try {
            boolean title = false;
            for (int i = 0; i < skill.entries.size(); i++) {
                int objectId = skill.entries.get(i).objectId;
                int amount = skill.entries.get(i).value;
                byte type = skill.entries.get(i).type;
                if (type == 0) {
                    // Unlike the attack paths, this uses buildEffectInfo with a fixed 3, and the
                    // damage text takes its style from result.damageType.
                    AnimRange result = this.buildEffectInfo(skill.userId, objectId, type, 3);
                    if (result.kind != 0) {
                        switch (result.kind) {
                        case 2:
                        case 3:
                            // title is shared by kinds 1-6, so only the first shown entry sends a
                            // caster line. Later heals send only their amount line.
                            if (!title) {
                                String title1 = SkillEffectApplier.formatSkillUse(caster.getName());
                                sendMessage(title1, targetId, true);
                                title = true;
                            }
                            String msg = String.format(ISFramework.getString("format_skill_heal_hp"), result.target.getName(), Integer.valueOf(amount));
                            sendMessage(msg, targetId, true);
                            DamageTextManager.addDamageWithOffset(result.target.getPosition(), -16711936, amount, targetId, result.damageType);
                            BalanceDebugMenu.getInstance().logRecovery(DamageKind.SKILL_RECOVERY, caster.getItemId(), amount);
                            break;
                        case 1:
                            if (!title) {
                                String title1 = SkillEffectApplier.formatSkillUse(caster.getName());
                                sendMessage(title1, targetId, true);
                                title = true;
                            }
                            String msg_1 = String.format(ISFramework.getString("format_skill_heal_hp"), result.target.getName(), Integer.valueOf(amount));
                            sendMessage(msg_1, targetId, true);
                            DamageTextManager.addDamageWithOffset(result.target.getPosition(), -16711936, amount, targetId, result.damageType);
                            BalanceDebugMenu.getInstance().logRecovery(DamageKind.SKILL_RECOVERY, caster.getItemId(), amount);
                            break;
                        case 4:
                        case 5:
                        case 6:
                            if (!title) {
                                // For kinds 4-6 the title names the origin object, so origin must
                                // be non-null whenever such a kind can occur.
                                String targetLabel = origin.getName();
                                String title1 = SkillEffectApplier.formatSkillTargetUse(targetLabel, caster.getName());
                                sendMessage(title1, targetId, true);
                                title = true;
                            }
                            String msg_2 = String.format(ISFramework.getString("format_skill_heal_hp"), result.target.getName(), Integer.valueOf(amount));
                            sendMessage(msg_2, targetId, true);
                            DamageTextManager.addDamageWithOffset(result.target.getPosition(), -16711936, amount, targetId, result.damageType);
                            BalanceDebugMenu.getInstance().logRecovery(DamageKind.SKILL_RECOVERY, caster.getItemId(), amount);
                            break;
                        // Kinds 7-9 show floating text and log recovery with no chat line.
                        case 7:
                        case 8:
                        case 9:
                            DamageTextManager.addDamageWithOffset(result.target.getPosition(), -16711936, amount, targetId, result.damageType);
                            BalanceDebugMenu.getInstance().logRecovery(DamageKind.SKILL_RECOVERY, caster.getItemId(), amount);
                            break;
                        }

                    // The effect is added for every non-zero kind, including kinds with no case
                    // above.
                    EffectManager.getInstance().addSkillEffectByIds(caster, result.target.getPosition(), result.target.getPosition(), objectId, targetId);
                    }
                }
            }
            SePlayer.getInstance().play(caster, targetId);
        } catch (Exception e) {
            CrashReporter.reportExceptionWithNote(e, "skl = " + skill.skillId);
        }
    }

    /**
     * Runs before the skill is applied. It sets the battle limit from the local avatar's type-3
     * entry and resolves attack info for type-0 entries.
     */
    public final void prepareSkill(ActionList skill) {
        try {
            ensureTargets(skill);

            for (int i = 0; i < skill.entries.size(); i++) {
                int objectId = skill.entries.get(i).objectId;
                int val = skill.entries.get(i).value;

                // Only type-3 entries aimed at the local avatar set the limit. Negative values are
                // clamped to 0, so -5 becomes 0 and 12 stays 12. With several such entries, the
                // last one wins.
                if (skill.entries.get(i).type == 3 && objectId == PlayerAvatar.getInstance().getAvatarUuid()) {
                    int limit = 0;
                    if (val < 0) {
                        val = limit;
                    }
                    BattleEventHandler.getInstance().setLimit(val);
                }
            }

            for (int i = 0; i < skill.entries.size(); i++) {
                int objectId = skill.entries.get(i).objectId;
                int value = skill.entries.get(i).value;
                byte type = skill.entries.get(i).type;
                if (type == 0) {
                    AnimRange result = this.buildAttackInfo(skill.userId, objectId, type);
                    if (result.kind != 0) {
                        switch (result.kind) {
                        case 2:
                        case 3:
                            break;
                        default:
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            NativeConnection.addLog("skl = " + skill.skillId);
        }
    }

    /**
     * This method has no try/catch, so exceptions reach the caller, unlike the other apply
     * methods. trample picks the per-type-1 branch. Otherwise warpBattle decides whether the
     * damage also goes to chat, and the damage text style differs (2 or 15).
     */
    public final void applySurpriseSkill(boolean trample, boolean warpBattle, int targetId, ItemData2 caster, RenderObject origin, ActionList skill) {
        if(!trample) {
            if (warpBattle) {
                String firstSkillMsg = SkillEffectApplier.formatSkillTargetUse(origin.getName(), caster.getName());
                sendMessage(firstSkillMsg, targetId, true);

                for (int i = 0; i < skill.entries.size(); i++) {
                    int monsterId = skill.entries.get(i).objectId;
                    int damage = skill.entries.get(i).value;
                    byte type = skill.entries.get(i).type;
                    BattleUnit monster = MonsterManager.getInstance().getMonsterById(monsterId);
                    // A missing monster ends the whole method rather than just skipping the entry.
                    // Later entries get no text, effect or sound.
                    if (monster == null) {
                        return;
                    }

                    String msg3 = SkillEffectApplier.formatNormalDamage(origin.getName(), monster.getName(), damage);
                    sendMessage(msg3, targetId, true);
                    DamageTextManager.addDamageWithOffset(monster.getPosition(), -1, damage, targetId, (byte) 2);
                    // Every hit uses the first entry's objectId as the effect id, not the current
                    // entry's. The loop only runs when entries is non-empty, so get(0) is in
                    // range.
                    EffectManager.getInstance().addSkillEffectByIds(caster, origin.getPosition(), monster.getPosition(), skill.entries.get(0).objectId, targetId);
                    SePlayer.getInstance().play(caster, targetId);
                }
            } else {
                for (int i = 0; i < skill.entries.size(); i++) {
                    int monsterId = skill.entries.get(i).objectId;
                    int damage = skill.entries.get(i).value;
                    byte type = skill.entries.get(i).type;
                    BattleUnit monster = MonsterManager.getInstance().getMonsterById(monsterId);
                    if (monster == null) {
                        return;
                    }

                    DamageTextManager.addDamageWithOffset(monster.getPosition(), -1, damage, targetId, (byte) 15);
                    EffectManager.getInstance().addSkillEffectByIds(caster, origin.getPosition(), monster.getPosition(), skill.entries.get(0).objectId, targetId);
                    SePlayer.getInstance().play(caster, targetId);
                }
            }
        } else {
            sendMessage(caster.getName()+ISFramework.getString("skill_bikkuri"), targetId, true);

            for (int i = 0; i < skill.entries.size(); i++) {
                int objectId = skill.entries.get(i).objectId;
                int val = skill.entries.get(i).value;
                byte type = skill.entries.get(i).type;
                if (type == 1) {
                    BattleUnit monster = MonsterManager.getInstance().getMonsterById(objectId);
                    // Here a missing monster only leaves the loop. The method still returns
                    // normally, but later type-1 and type-3 entries are not processed.
                    if (monster == null) {
                        break;
                    }

                    String msg4 = SkillEffectApplier.formatSkillDamage(monster.getName(), val);
                    sendMessage(msg4, targetId, true);
                    DamageTextManager.addDamageWithOffset(monster.getPosition(), -1, val, targetId, (byte) 1);
                    EffectManager.getInstance().addSkillEffectByIds(caster, origin.getPosition(), monster.getPosition(), skill.entries.get(0).objectId, targetId);
                    SePlayer.getInstance().play(caster, targetId);
                    BalanceDebugMenu.getInstance().logEvent(objectId, DamageKind.SKILL_DAMAGE, caster.getItemId(), false, val);
                }

                if (type == 3) {
                    // This branch passes the entry's objectId to setValue, while
                    // applyBunshinSkill2 passes the entry's value.
                    WarpController.getInstance().getStateCopy().setValue(objectId);
                    final String bunshinLabel = ISFramework.getString("tyrant_edge_bunshin");
                    ChatLogView.getInstance().addMessage(8, 0, bunshinLabel, targetId);
                }
            }
        }
    }

    /**
     * The effect file is loaded once per call, before the loop. A failing load skips every entry
     * and is reported with the skill id.
     */
    public final void applyCastSkill(int targetId, ItemData2 caster, ActionList skill) {
        try {
            // The loaded value is scaled by 150 and truncated toward zero. For example, 1.5 gives
            // 225 and 2.0 gives 300. The same duration goes to every effect and to the sound call.
            int duration = ((int) ((NativeGraphics.loadD4DMBACZip("effect.zip", "effect_" + caster.getEffectId() + ".d4d", 0, 2.0f) * 150.0f)));

            for (int i = 0; i < skill.entries.size(); i++) {
                int objectId = skill.entries.get(i).objectId;
                int value = skill.entries.get(i).value;
                byte type = skill.entries.get(i).type;
                if (type == 0) {
                    boolean targetBool = false;
                    // Entries whose objectId equals the caster's userId are skipped entirely, so
                    // self-targeted entries produce no message or effect.
                    if (skill.userId != objectId) {
                        switch (type) {
                        case 0:

                            AnimRange result = this.buildAttackInfo(skill.userId, objectId, type);
                            if (result.kind != 0) {

                                switch (result.kind) {
                                case 2:
                                case 3:
                                    String msg = String.format(ISFramework.getString("format_skill_cast_on"), result.target.getName(), caster.getName());
                                    sendMessage(msg, targetId, true);
                                    targetBool = true;
                                // Kinds 2 and 3 fall through into this branch. targetBool stops a
                                // second title from being sent after the cast-on message, and both
                                // paths still play the avatar and skill effects.
                                case 4:
                                case 7:
                                    if (!targetBool) {
                                        String msg_2 = String.format(ISFramework.getString("format_skill_target_use"), result.target.getName(), caster.getName());
                                        sendMessage(msg_2, targetId, true);
                                    }
                                    PlayerAvatar.getInstance().playSkillEffect(skill.userId, objectId, duration);
                                    EffectManager.getInstance().addSkillEffectWithIds(caster, result.source.getPosition(), result.target.getPosition(), null, null, objectId, targetId, duration, objectId);
                                    break;
                                case 5:
                                case 6:
                                case 8:
                                case 9:
                                    // Kinds 5, 6, 8 and 9 add an extra effect at the target, and
                                    // pass the local avatar's id as the last argument instead of
                                    // objectId.
                                    EffectManager.getInstance().addEffectWithSpeed(7042, 9, 1, result.target.getPosition(), result.target.getPosition(), duration);
                                    EffectManager.getInstance().addSkillEffectWithIds(caster, result.source.getPosition(), result.target.getPosition(), null, null, objectId, targetId, duration, PlayerAvatar.getInstance().getAvatarUuid());
                                    break;
                                }
                            }
                            break;
                        default:
                            break;
                        }
                    }
                }
            }
            SePlayer.getInstance().play(caster, duration);
        } catch (Exception e) {
            CrashReporter.reportExceptionWithNote(e, "skl = " + skill.skillId);
        }
    }
}
