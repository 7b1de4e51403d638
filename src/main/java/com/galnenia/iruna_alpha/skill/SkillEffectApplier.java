package com.galnenia.iruna_alpha.skill;

import com.galnenia.iruna_alpha.DebugHook;
import com.galnenia.iruna_alpha.ErrorReporter;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.action.SkillActionPlayer;
import com.galnenia.iruna_alpha.avatar.Character;
import com.galnenia.iruna_alpha.avatar.SelfCharacter;
import com.galnenia.iruna_alpha.character.CharacterRegistry;
import com.galnenia.iruna_alpha.gl.Vector3;
import com.galnenia.iruna_alpha.monster.MonsterManager;
import com.galnenia.iruna_alpha.effect.ChatLogView;
import com.galnenia.iruna_alpha.view.CombatLog;
import com.galnenia.iruna_alpha.effect.DamageKind;
import com.galnenia.iruna_alpha.view.DamageNumber;
import com.galnenia.iruna_alpha.view.SkillEffectView;

import java.util.Random;
import java.util.Vector;

/**
 * スキル効果適用システム
 * スキル結果データを基に
 * ダメージ表示、メッセージ、エフェクト再生などを行う
 */
public final class SkillEffectApplier {

    private static SkillEffectApplier instance = new SkillEffectApplier();
    /**
     * This array is built at class load through ISFramework.getString, so string resources must be
     * available before this class is first used. Index 0 and index 7 share the same text.
     */
    final static String[] attributeNames = new String[]{
            ISFramework.getString("attribute_nothing"),
            ISFramework.getString("attribute_fire"),
            ISFramework.getString("attribute_water"),
            ISFramework.getString("attribute_wind"),
            ISFramework.getString("attribute_ground"),
            ISFramework.getString("attribute_light"),
            ISFramework.getString("attribute_dark"),
            ISFramework.getString("attribute_nothing")
    };

    SkillEffectApplier() {
    }

    public static SkillEffectApplier getInstance() {
        return instance;
    }

    // 攻撃情報の対象種別定数
    private static final int ENTITY_ATTACK_TYPE_NORMAL = 0;        // キャラクター対象
    private static final int ENTITY_ATTACK_TYPE_MONSTER = 1;       // モンスター対象

    /**
     * Character間攻撃情報を構築
     *
     * @param srcId 攻撃元ID
     * @param dstId 攻撃先ID
     * @param type  対象種別 (0=キャラクター, 1=モンスター)
     * @return 攻撃情報
     */
    private EntityAttackInfo buildAttackInfo(int srcId, int dstId, int type) {
        return buildEffectInfo(srcId, dstId, type, 0);
    }

    /**
     * 攻撃情報を構築
     *
     * @param srcId      攻撃元ID
     * @param dstId      攻撃先ID
     * @param type       対象種別 (0=キャラクター, 1=モンスター)
     * @param dischcount 判定モード (3の場合、自キャラからの攻撃は表示種別を自キャラ扱いにする)
     * @return 攻撃情報
     */
    private EntityAttackInfo buildEffectInfo(int srcId, int dstId, int type, int dischcount) {
        EntityAttackInfo ret = new EntityAttackInfo();

        // Exactly one of the three source flags ends up set. The own character is matched by id,
        // then party members, and everyone else counts as other. Party and other are both looked
        // up in CharacterRegistry and differ only in the flag.
        boolean srcAllied = false;
        boolean srcPlayer = false;
        boolean srcOther = false;
        if (SelfCharacter.getInstance().getId() == srcId) {
            // 自キャラの場合
            ret.start = SelfCharacter.getInstance();
            srcPlayer = true;
        } else {
            if (PlayerData.getInstance().getPartyData().findMember(srcId) != null) {
                ret.start = CharacterRegistry.getInstance().find(srcId);
                srcAllied = true;
            } else {
                ret.start = CharacterRegistry.getInstance().find(srcId);
                srcOther = true;
            }
        }

        // type is the target kind from the action entry: 0 for a character, 1 for a monster. Any
        // other value leaves end unset, which ends in attackType 0.
        switch (type) {
            case ENTITY_ATTACK_TYPE_NORMAL:
                boolean dstAllied = false;
                boolean dstPlayer = false;
                boolean dstOther = false;
                if (SelfCharacter.getInstance().getId() == dstId) {
                    // 自キャラの場合
                    ret.end = SelfCharacter.getInstance();
                    // damageType values 1, 2 and 15 mean self, party and other. They are the same
                    // bytes the apply methods pass to DamageNumber.show for those cases.
                    ret.damageType = 1;
                    dstPlayer = true;
                } else {
                    if (PlayerData.getInstance().getPartyData().findMember(dstId) != null) {
                        ret.end = CharacterRegistry.getInstance().find(dstId);
                        // With dischcount 3, anything the own character does is shown as the own
                        // character's (1), even on party or other targets. buildAttackInfo always
                        // passes 0, so through it this branch never applies.
                        if (dischcount == 3 && srcPlayer) {
                            ret.damageType = 1;
                        } else {
                            ret.damageType = 2;
                        }
                        dstAllied = true;
                    } else {
                        ret.end = CharacterRegistry.getInstance().find(dstId);
                        if (dischcount == 3 && srcPlayer) {
                            ret.damageType = 1;
                        } else {
                            ret.damageType = 15;
                        }
                        dstOther = true;
                    }
                }

                // attackType encodes the pair as 3 × source + target + 1, with self 0, party 1 and
                // other 2. For example, party to other is 3×1+2+1 = 6. Since one flag on each side
                // is set, exactly one branch matches.
                if (srcPlayer && dstPlayer) {
                    // 自キャラ -> 自キャラ
                    ret.attackType = 1;
                } else if (srcPlayer && dstAllied) {
                    // 自キャラ -> 味方
                    ret.attackType = 2;
                } else if (srcPlayer && dstOther) {
                    // 自キャラ -> 他キャラ
                    ret.attackType = 3;
                } else if (srcAllied && dstPlayer) {
                    // 味方 -> 自キャラ
                    ret.attackType = 4;
                } else if (srcAllied && dstAllied) {
                    // 味方 -> 味方
                    ret.attackType = 5;
                } else if (srcAllied && dstOther) {
                    // 味方 -> 他キャラ
                    ret.attackType = 6;
                } else if (srcOther && dstPlayer) {
                    // 他キャラ -> 自キャラ
                    ret.attackType = 7;
                } else if (srcOther && dstAllied) {
                    // 他キャラ -> 味方
                    ret.attackType = 8;
                } else if (srcOther && dstOther) {
                    // 他キャラ -> 他キャラ
                    ret.attackType = 9;
                }

                break;

            case ENTITY_ATTACK_TYPE_MONSTER:
                // Monster targets are looked up only in MonsterManager. An id unknown there leaves
                // end null and so gives attackType 0.
                ret.end = MonsterManager.getInstance().findMonster(dstId);
                if (ret.end != null) {
                    // Monster targets get 10 to 12 by source, with the same display kinds 1, 2 and
                    // 15 as character targets.
                    if (srcPlayer) {
                        // 自キャラ -> モンスター
                        ret.attackType = 10;
                        ret.damageType = 1;
                    } else if (srcAllied) {
                        // 味方キャラ -> モンスター
                        ret.attackType = 11;
                        ret.damageType = 2;
                    } else {
                        // 他キャラ -> モンスター
                        ret.attackType = 12;
                        ret.damageType = 15;
                    }
                }
                break;

            default:
                break;
        }

        // 開始または終了がnullの場合、攻撃なし
        if (ret.end == null || ret.start == null) {
            // attackType 0 tells every caller to skip the entry. The apply methods therefore only
            // touch ei.start and ei.end once both are non-null.
            ret.attackType = 0;
        }

        return ret;
    }

    /**
     * キャラクターを指定位置へ移し、移動前の目的地を返す
     *
     * @param chara     対象キャラクター
     * @param position  新しい位置
     * @param direction 新しい向き
     * @return 移動前の目的地のコピー
     */
    private static Vector3 relocateCharacter(Character chara, Vector3 position, Vector3 direction) {
        // 現在の位置と向きを保存
        BattleEventHandler.getInstance().savePosition(chara.getObjectId(),
                chara.getPosition().copy(), chara.getDirection().copy());
        // The destination is read before stop() and returned as a copy, so the caller keeps the
        // target the character had before the warp.
        Vector3 previous = chara.getDestination();
        chara.stop();
        // warpTo receives only x and z. setPosition afterwards applies the full vector, including
        // height.
        chara.warpTo(position.x, position.z);
        chara.setPosition(position);
        chara.setDirection(direction);
        return previous.copy();
    }

    /**
     * スキル使用メッセージを生成
     *
     * @param skillName スキル名
     * @return 書式化されたメッセージ
     */
    private static String formatSkillUse(String skillName) {
        return String.format(ISFramework.getString("format_skill_use_skill_exclamation"), skillName);
    }

    /**
     * ダメージメッセージを生成
     *
     * @param defender 防御側の名前
     * @param damage   ダメージ値
     * @return 書式化されたメッセージ
     */
    private static String formatSkillDamage(String defender, int damage) {
        // The argument order must match the resource's placeholders: damage before defender here,
        // but attacker, defender, damage in the to-from variants.
        return String.format(ISFramework.getString("format_skill_give_damage"),
                damage,
                defender);
    }

    /**
     * 使用者を指定したスキル使用メッセージを生成
     *
     * @param user      使用者の名前
     * @param skillName スキル名
     * @return 書式化されたメッセージ
     */
    private static String formatSkillTargetUse(String user, String skillName) {
        return String.format(ISFramework.getString("format_skill_target_use_exclamation"), user, skillName);
    }

    /**
     * ダメージメッセージを生成 (攻撃元と攻撃先指定)
     *
     * @param attacker 攻撃側の名前
     * @param defender 防御側の名前
     * @param damage   ダメージ値
     * @return 書式化されたメッセージ
     */
    private static String formatSkillDamageToFrom(String attacker, String defender, int damage) {
        return String.format(ISFramework.getString("format_skill_give_damage_to_from"),
                attacker,
                defender,
                damage);
    }

    /**
     * 項目種別に応じた自キャラ向けメッセージを追加
     *
     * @param entry    結果項目
     * @param messages 追加先のメッセージベクタ
     * @return 追加後のメッセージベクタ
     */
    private static Vector<String> collectMessages(ActionEntry entry, Vector<String> messages) {
        // Only types 4 and 20 aimed at the own character add lines. The passed vector is appended
        // to and returned as the same object.
        int targetId = entry.targetId;
        int value = entry.value;
        switch (entry.type) {
            case 4:
                if (targetId == SelfCharacter.getInstance().getId()) {
                    messages.add(String.format(ISFramework.getString("format_skill_use_skill_exclamation"),
                            ISFramework.getString("skill_spellburst")));
                }
                break;
            case 20:
                if (targetId == SelfCharacter.getInstance().getId()) {
                    messages.add(ISFramework.getString("judgement_power_up_skill"));
                }
                break;
            default:
                break;
        }
        return messages;
    }

    /**
     * 自キャラを基準位置からずらした位置へ移動させ、移動を通知
     *
     * @param base     基準位置
     * @param distance 移動量
     * @param angle    移動方向
     */
    public static void movePlayer(Vector3 base, float distance, float angle) {
        Vector3 destination = Vector3.offset(base, angle, distance);
        SelfCharacter.getInstance().moveTo(destination);
        // The own character's current position after moveTo is reported, not the destination.
        NativeConnection.playerMove(SelfCharacter.getInstance().getPosition().x,
                SelfCharacter.getInstance().getPosition().z);
    }

    /**
     * 自キャラの位置と向きを設定 (変更前の値を保存)
     *
     * @param position  新しい位置
     * @param direction 新しい向き
     */
    private static void warpPlayer(Vector3 position, Vector3 direction) {
        // The old position and direction are saved as copies before being overwritten, so the
        // saved values stay the pre-warp ones.
        BattleEventHandler.getInstance().savePosition(SelfCharacter.getInstance().getId(),
                SelfCharacter.getInstance().getPosition().copy(),
                SelfCharacter.getInstance().getDirection().copy());
        SelfCharacter.getInstance().setPosition(position);
        SelfCharacter.getInstance().setDirection(direction);
    }

    /**
     * キャラクターを基準位置からずらした位置に置き、目的地へ移動させる
     *
     * @param chara       対象キャラクター
     * @param base        基準位置
     * @param distance    移動量
     * @param angle       移動方向
     * @param destination 移動先
     */
    public static void moveCharacter(Character chara, Vector3 base, float distance, float angle,
                                     Vector3 destination) {
        chara.placeAt(Vector3.offset(base, angle, distance));
        chara.moveTo(destination);
    }

    /**
     * メッセージをチャットログに送信
     *
     * @param message メッセージ文字列
     * @param skillId スキルID
     * @param normal  未使用
     */
    private static void sendMessage(String message, int skillId, boolean normal) {
        // normal is ignored. Every message goes out with the same fixed 10 and 0.
        ChatLogView.getInstance().addMessage(10, 0, message, skillId);
    }

    /**
     * メッセージベクタをチャットログに送信
     *
     * @param me メッセージベクタ
     */
    private void sendMessages(Vector<String> me) {
        for (int i = 0; i < me.size(); i++) {
            // Every line is sent with skillId 0.
            sendMessage(me.get(i), 0, true);
        }
    }

    /**
     * 種別7の項目に指定IDが含まれるかを判定
     *
     * @param skillId 判定するID
     * @param as      スキルリスト
     * @return 含まれればtrue
     */
    private static boolean hasSkillFlag(int skillId, ActionList as) {
        boolean found = false;
        for (int i = 0; i < as.entries.size(); i++) {
            // For type 7 entries, targetId carries the id compared against skillId. The search
            // stops at the first match, and an empty list gives false.
            int id = as.entries.get(i).targetId;
            int lv = as.entries.get(i).value;
            if ((as.entries.get(i).type == 7)
                    && (id == skillId)) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * 合計値を指定数に乱数で分配
     *
     * @param count 分配数
     * @param total 合計値
     * @return 分配結果
     */
    private static int[] distributeDamage(int count, int total) {
        int[] xs;

        int w, wr, wk;
        // A total of zero or less yields count zeros, and a count of 0 then gives an empty array.
        // A positive total needs count of at least 1, because wk = wr / count divides by it.
        if (total <= 0) {
            xs = new int[count];
            for (int i = 0; i < count; i++) {
                xs[i] = 0;
            }
        } else {
            // The spread width is one fiftieth of the total, with a floor of 3 for totals under
            // 50. For example, a total of 100 gives w = 2.
            w = total / 50;
            xs = new int[count];
            wr = 0;
            Random r = new Random();
            if (w == 0) {
                w = 3;
            }
            // 基本的に乱数を生成
            for (int i = 0; i < count; i++) {
                // Java's % keeps the sign of nextInt(), so each jitter lies between -(w-1) and w-1
                // and may be negative.
                xs[i] = (r.nextInt()) % w;
                wr += xs[i];
            }
            // wr becomes what the jitters leave of the total, and wk is the even share added to
            // every slot.
            wr = total - wr;
            wk = wr / count;
            for (int i = 0; i < count; i++) {
                xs[i] += wk;
                // wr tracks the part of the total not yet placed, so the sum of xs plus wr stays
                // equal to total throughout this loop.
                wr -= wk;
                // マイナス値を補正
                if (xs[i] < 0) {
                    // Clamping a negative slot to 0 raises the sum, so the same amount is taken
                    // back out of wr.
                    wr += xs[i];
                    xs[i] = 0;
                }
            }
            // The rounding remainder goes to the first slot. Example: count 3, total 100, jitters
            // 1, 0, -1 give wr = 100 and wk = 33, so the slots are 34, 33, 32 with remainder 1,
            // and the result is 35, 33, 32.
            xs[0] += wr;
            // 先頭が0未満になった場合
            if (xs[0] < 0) {
                // A negative first slot is set to 0 and its deficit is taken from the following
                // positive slots in order, until one of them can absorb it.
                wr = xs[0];
                xs[0] = 0;
                for (int i = 0; i < count; i++) {
                    if (xs[i] > 0) {
                        xs[i] += wr;
                        // 0以上になった場合
                        if (xs[i] >= 0) {
                            break;
                        } else {
                            wr = xs[i];
                            xs[i] = 0;
                        }
                    }
                }
            }

            DebugHook.invoke();
        }

        return xs;
    }

    // ==========================================
    // ====================== 関数群 ======================
    // ==========================================

    /**
     * クリティカルダメージメッセージを生成
     *
     * @param defender 防御側の名前
     * @param currentHP   クリティカルダメージ値
     * @return 書式化されたメッセージ
     */
    private static String formatCritDamage(String defender, int currentHP) {
        return String.format(ISFramework.getString("format_skill_give_crtdamage"),
                currentHP,
                defender);
    }

    /**
     * クリティカルダメージメッセージを生成 (攻撃元と攻撃先指定)
     *
     * @param attacker 攻撃側の名前
     * @param name   防御側の名前
     * @param currentHP  クリティカルダメージ値
     * @return 書式化されたメッセージ
     */
    private static String formatCritDamageToFrom(String attacker,
                                                 String name, int currentHP) {
        return String.format(ISFramework.getString("format_skill_give_critical_damage_to_from"),
                attacker,
                name,
                currentHP);
    }

    /**
     * 通常ダメージメッセージを生成
     *
     * @param attacker 攻撃側の名前
     * @param defender   防御側の名前
     * @param currentHP  通常ダメージ値
     * @return 書式化されたメッセージ
     */
    private static String formatNormalDamage(String attacker,
                                             String defender, int currentHP) {
        return String.format(ISFramework.getString("format_native_other_normal_damage"),
                attacker,
                defender,
                currentHP);
    }

    /**
     * 対象を準備（対象がいない場合は使用者を追加）
     *
     * @param as スキルリスト
     */
    private void ensureTargets(ActionList as) {
        // An empty list gets one entry of type 0 aimed at the source with value 0, so self-cast
        // skills still show their effect. This changes the caller's list. The monster methods only
        // handle type 1, so for them the added entry produces no per-target output.
        if (as.entries.size() == 0) {
            // 対象数0の場合に使用者を追加
            as.add((byte) 0, as.sourceId, 0);
        }
    }

    /**
     * キャラクター対象スキル効果適用 (エラーは例外ごと報告)
     *
     * @param skillId 使用スキルID
     * @param param   スキルデータ
     * @param as  スキルリスト
     */
    public final void applyAssistSkill(int skillId, ItemData2 param, ActionList as) {
        // Unlike the sibling methods, failures here are reported with the exception itself; the
        // others log only the skill code.
        try {
            ensureTargets(as);
            for (int i = 0; i < as.entries.size(); i++) {
                int targetId = as.entries.get(i).targetId;
                int currentHP = as.entries.get(i).value;
                byte type = as.entries.get(i).type;

                // 対象種別を判定
                if (type == 0) {
                    // The entry type 0 is passed straight through as the target kind, meaning
                    // character.
                    EntityAttackInfo ei = buildAttackInfo(as.sourceId, targetId, type);
                    if (ei.attackType != 0) {
                        switch (ei.attackType) {
                            case 1: // 自キャラ -> 自キャラ
                                sendMessage(formatSkillUse(param.getName()), skillId, true);
                                break;
                            case 5: // 味方 -> 味方
                                sendMessage(formatSkillTargetUse(ei.start.getName(),
                                        param.getName()), skillId, true);
                                break;
                            default:
                                break;
                        }
                        // The effect plays on every resolved target, but messages go out only for
                        // self on self and party on party.
                        SkillEffectView.getInstance().play(param, ei.end.getPosition(),
                                ei.end.getPosition(), targetId, skillId);
                    }
                }
            }
            // Character-targeted skills pass 0 to SkillActionPlayer, while the monster damage
            // skills pass skillId.
            SkillActionPlayer.getInstance().play(param, 0);
        } catch (Exception e) {
            ErrorReporter.report(e, "skl = " + as.skillCode);
        }
    }

    /**
     * モンスター対象ダメージスキル効果適用
     *
     * @param skillId 使用スキルID
     * @param param   スキルデータ
     * @param as  スキルリスト
     */
    public final void applyMonsterDamageSkill(int skillId, ItemData2 param, ActionList as) {
        try {
            ensureTargets(as);
            // b makes the skill-use line appear once per call, just before the first damage line
            // from self or a party member.
            boolean b = false;
            for (int i = 0; i < as.entries.size(); i++) {
                int targetId = as.entries.get(i).targetId;
                int currentHP = as.entries.get(i).value;
                byte type = as.entries.get(i).type;

                // 対象種別を判定
                if (type == 1) {
                    EntityAttackInfo ei = buildAttackInfo(as.sourceId, targetId, type);
                    if (ei.attackType != 0) {
                        switch (ei.attackType) {
                            case 10:    // 自キャラ -> モンスター
                                if (!b) {
                                    // スキルメッセージを１回のみ送信
                                    b = true;
                                    sendMessage(formatSkillUse(param.getName()),
                                            skillId, true);
                                }
                                sendMessage(formatSkillDamage(
                                        ei.end.getName(), currentHP),
                                        skillId, true);
                                // Only the own character's hits are recorded in CombatLog.
                                DamageNumber.show(ei.end.getPosition(), -1, currentHP, skillId, (byte) 1);

                                CombatLog.getInstance().add(targetId,
                                        DamageKind.SKILL_DAMAGE,
                                        param.getId(), false, currentHP);
                                break;

                            case 11:    // 味方キャラ -> モンスター
                                if (!b) {
                                    b = true;
                                    sendMessage(formatSkillTargetUse(ei.start
                                                    .getName(),
                                            param.getName()), skillId, true);
                                }
                                sendMessage(
                                        formatSkillDamageToFrom(
                                                ei.start.getName(),
                                                ei.end.getName(), currentHP),
                                        skillId, true);
                                DamageNumber.show(ei.end.getPosition(), -1, currentHP, skillId, (byte) 2);
                                break;

                            case 12:    // 他キャラ -> モンスター
                                // Hits by other characters show only the floating number, with no
                                // chat line.
                                DamageNumber.show(ei.end.getPosition(), -1, currentHP, skillId, (byte) 15);
                                break;

                            default:
                                break;
                        }
                        SkillEffectView.getInstance().play(param, ei.end.getPosition(),
                                ei.end.getPosition(), targetId, skillId);
                    }
                }
            }
            SkillActionPlayer.getInstance().play(param, skillId);
        } catch (Exception e) {
            // Any exception skips the remaining entries and the action playback; only the skill
            // code is logged.
            NativeConnection.logError("skl = " + as.skillCode);
        }
    }

    /**
     * キャラクター対象スキル効果適用
     *
     * @param skillId 使用スキルID
     * @param param   スキルデータ
     * @param as  スキルリスト
     */
    public final void applyBuffSkill(int skillId, ItemData2 param, ActionList as) {
        try {
            ensureTargets(as);
            for (int i = 0; i < as.entries.size(); i++) {
                int targetId = as.entries.get(i).targetId;
                int currentHP = as.entries.get(i).value;
                byte type = as.entries.get(i).type;

                // 対象種別を判定
                if (type == 0) {
                    EntityAttackInfo ei = buildAttackInfo(as.sourceId, targetId, type);
                    if (ei.attackType != 0) {
                        switch (ei.attackType) {
                            case 1: // 自キャラ -> 自キャラ
                                sendMessage(formatSkillUse(param.getName()), skillId, true);
                                break;
                            case 5: // 味方 -> 味方
                                sendMessage(formatSkillTargetUse(ei.start.getName(),
                                        param.getName()), skillId, true);
                                break;
                            default:
                                break;
                        }
                        SkillEffectView.getInstance().play(param, ei.end.getPosition(),
                                ei.end.getPosition(), targetId, skillId);
                    }
                }
            }
            SkillActionPlayer.getInstance().play(param, 0);
        } catch (Exception e) {
            NativeConnection.logError("skl = " + as.skillCode);
        }
    }

    /**
     * キャラクター対象スキル効果適用
     *
     * @param skillId 使用スキルID
     * @param param   スキルデータ
     * @param as  スキルリスト
     */
    public final void applySupportSkill(int skillId, ItemData2 param, ActionList as) {
        try {
            ensureTargets(as);
            for (int i = 0; i < as.entries.size(); i++) {
                int targetId = as.entries.get(i).targetId;
                int currentHP = as.entries.get(i).value;
                byte type = as.entries.get(i).type;

                // 対象種別を判定
                if (type == 0) {
                    EntityAttackInfo ei = buildAttackInfo(as.sourceId, targetId, type);
                    if (ei.attackType != 0) {
                        switch (ei.attackType) {
                            case 1: // 自キャラ -> 自キャラ
                                sendMessage(formatSkillUse(param.getName()), skillId, true);
                                break;
                            case 5: // 味方 -> 味方
                                sendMessage(formatSkillTargetUse(ei.start.getName(),
                                        param.getName()), skillId, true);
                                break;
                            default:
                                break;
                        }
                        SkillEffectView.getInstance().play(param, ei.end.getPosition(),
                                ei.end.getPosition(), targetId, skillId);
                    }
                }
            }
            SkillActionPlayer.getInstance().play(param, 0);
        } catch (Exception e) {
            NativeConnection.logError("skl = " + as.skillCode);
        }
    }

    /**
     * キャラクター対象スキル効果適用
     *
     * @param skillId 使用スキルID
     * @param param   スキルデータ
     * @param as  スキルリスト
     */
    public final void applyStatusSkill(int skillId, ItemData2 param, ActionList as) {
        try {
            ensureTargets(as);
            for (int i = 0; i < as.entries.size(); i++) {
                int targetId = as.entries.get(i).targetId;
                int currentHP = as.entries.get(i).value;
                byte type = as.entries.get(i).type;

                // 対象種別を判定
                if (type == 0) {
                    EntityAttackInfo ei = buildAttackInfo(as.sourceId, targetId, type);
                    if (ei.attackType != 0) {
                        switch (ei.attackType) {
                            case 1: // 自キャラ -> 自キャラ
                                sendMessage(formatSkillUse(param.getName()), skillId, true);
                                break;
                            case 5: // 味方 -> 味方
                                sendMessage(formatSkillTargetUse(ei.start.getName(),
                                        param.getName()), skillId, true);
                                break;
                            default:
                                break;
                        }
                        SkillEffectView.getInstance().play(param, ei.end.getPosition(),
                                ei.end.getPosition(), targetId, skillId);
                    }
                }
            }
            SkillActionPlayer.getInstance().play(param, 0);
        } catch (Exception e) {
            NativeConnection.logError("skl = " + as.skillCode);
        }
    }

    /**
     * モンスター対象攻撃スキル効果適用
     *
     * @param skillId 使用スキルID
     * @param param   スキルデータ
     * @param as  スキルリスト
     */
    public final void applyAttackSkill(int skillId, ItemData2 param, ActionList as) {
        try {
            ensureTargets(as);
            boolean b = false;
            for (int i = 0; i < as.entries.size(); i++) {
                int targetId = as.entries.get(i).targetId;
                int currentHP = as.entries.get(i).value;
                byte type = as.entries.get(i).type;

                // 対象種別を判定
                if (type == 1) {
                    // Same handling as applyMonsterDamageSkill: type 1 entries only, one skill-use
                    // line per call, and CombatLog for own hits only.
                    EntityAttackInfo ei = buildAttackInfo(as.sourceId, targetId, type);
                    if (ei.attackType != 0) {
                        switch (ei.attackType) {
                            case 10:    // 自キャラ -> モンスター
                                if (!b) {
                                    // スキルメッセージを１回のみ送信
                                    b = true;
                                    sendMessage(formatSkillUse(param.getName()),
                                            skillId, true);
                                }
                                sendMessage(formatSkillDamage(ei.end.getName(),
                                        currentHP), skillId, true);
                                DamageNumber.show(ei.end.getPosition(), -1, currentHP, skillId, (byte) 1);
                                CombatLog.getInstance().add(targetId,
                                        DamageKind.SKILL_DAMAGE,
                                        param.getId(), false, currentHP);
                                break;

                            case 11:    // 味方キャラ -> モンスター
                                if (!b) {
                                    b = true;
                                    sendMessage(formatSkillTargetUse(ei.start
                                                    .getName(),
                                            param.getName()), skillId, true);
                                }
                                sendMessage(formatSkillDamageToFrom(
                                        ei.start.getName(),
                                        ei.end.getName(), currentHP), skillId,
                                        true);
                                DamageNumber.show(ei.end.getPosition(), -1, currentHP, skillId, (byte) 2);
                                break;

                            case 12:    // 他キャラ -> モンスター
                                DamageNumber.show(ei.end.getPosition(), -1, currentHP, skillId, (byte) 15);
                                break;

                            default:
                                break;
                        }
                        // スキルエフェクト処理
                        SkillEffectView.getInstance().play(param, ei.end.getPosition(),
                                ei.end.getPosition(), targetId, skillId);
                    }
                }
            }
            SkillActionPlayer.getInstance().play(param, skillId);
        } catch (Exception e) {
            NativeConnection.logError("skl = " + as.skillCode);
        }
    }

    /**
     * キャラクター対象スキル効果適用
     *
     * @param skillId 使用スキルID
     * @param param   スキルデータ
     * @param as  スキルリスト
     */
    public final void applyPartySkill(int skillId, ItemData2 param, ActionList as) {
        try {
            ensureTargets(as);
            for (int i = 0; i < as.entries.size(); i++) {
                int targetId = as.entries.get(i).targetId;
                int currentHP = as.entries.get(i).value;
                byte type = as.entries.get(i).type;

                // 対象種別を判定
                if (type == 0) {
                    EntityAttackInfo ei = buildAttackInfo(as.sourceId, targetId, type);
                    if (ei.attackType != 0) {
                        switch (ei.attackType) {
                            case 1: // 自キャラ -> 自キャラ
                                sendMessage(formatSkillUse(param.getName()), skillId, true);
                                break;
                            case 5: // 味方 -> 味方
                                sendMessage(formatSkillTargetUse(ei.start.getName(),
                                        param.getName()), skillId, true);
                                break;
                            default:
                                break;
                        }
                        SkillEffectView.getInstance().play(param, ei.end.getPosition(),
                                ei.end.getPosition(), targetId, skillId);
                    }
                }
            }
            SkillActionPlayer.getInstance().play(param, 0);
        } catch (Exception e) {
            NativeConnection.logError("skl = " + as.skillCode);
        }
    }

    /**
     * オーバークロックスキル効果適用
     *
     * @param skillId 使用スキルID
     * @param param   スキルデータ
     * @param as  スキルリスト
     */
    public final void applyOverClockSkill(int skillId, ItemData2 param, ActionList as) {
        try {
            ensureTargets(as);
            // First pass: the value of a type 3 entry is the overclock status. When several exist,
            // the last one wins.
            int lv = 0;
            for (int i = 0; i < as.entries.size(); i++) {
                int targetId = as.entries.get(i).targetId;
                int currentHP = as.entries.get(i).value;
                if (as.entries.get(i).type == 3) {
                    // 自キャラ宛てならレベル値を保持
                    if (targetId == SelfCharacter.getInstance().getId()) {
                        // The stored level is clamped at 0, but lv keeps the raw value, whose
                        // negatives and 100 select the branch below.
                        int level = currentHP < 0 ? 0 : currentHP;
                        BattleEventHandler.getInstance().setLevel2(level);
                    }
                    lv = currentHP;
                }
            }

            // Once done is set, no later entry plays the effect, so setting it before the effect
            // step suppresses the effect for the whole call. b limits the chat output to the first
            // self or party entry.
            boolean done = false;
            boolean b = false;
            for (int i = 0; i < as.entries.size(); i++) {
                int targetId = as.entries.get(i).targetId;
                int currentHP = as.entries.get(i).value;
                byte type = as.entries.get(i).type;

                // 対象種別を判定
                if (type == 0) {
                    EntityAttackInfo ei = buildAttackInfo(as.sourceId, targetId, type);
                    if (ei.attackType != 0) {
                        switch (ei.attackType) {
                            case 1: // 自キャラ -> 自キャラ
                                if (!b) {
                                    b = true;
                                    // lv -2 ends silently and -1 reports recoil from being hit.
                                    // 100 means the state was kept and restarts the effect view.
                                    // Any other value reports recoil from attacking. In the recoil
                                    // lines currentHP is this entry's own value, not lv.
                                    switch (lv) {
                                        case -2:
                                            done = true;
                                            break;
                                        case -1: {
                                            // 攻撃を受けた時の反動ダメージ
                                            String txt1 = String.format(ISFramework.getString("over_clock_receive_recoil_damage_when_attacked"), currentHP);
                                            ChatLogView.getInstance().addMessage(10, 0, txt1, null, 100);
                                            done = true;
                                            break;
                                        }
                                        case 100:
                                            // オーバークロック維持成功
                                            sendMessage(formatSkillUse(param.getName()), skillId, true);
                                            SkillEffectView.getInstance().restart();
                                            break;
                                        default:
                                            // 攻撃時の反動ダメージ
                                            sendMessage(String.format(ISFramework.getString("over_clock_receive_recoil_damage_on_attack"), currentHP), skillId, true);

                                            // Only 0 and values below -2 reach here, since -1 and
                                            // -2 have their own cases. These also print the
                                            // end-of-concentration line.
                                            if (lv <= 0) {
                                                // オーバークロック解除
                                                String txt2 = ISFramework.getString("over_clock_end_of_concentration");
                                                ChatLogView.getInstance().addMessage(8, 0, txt2, skillId);
                                            }
                                            done = true;
                                            break;
                                    }
                                }
                                break;

                            case 5: // 味方 -> 味方
                                if (!b) {
                                    // A party member's overclock shows its message and effect only
                                    // when lv is 100; otherwise the effect is suppressed.
                                    if (lv == 100) {
                                        // 維持成功
                                        sendMessage(formatSkillTargetUse(ei.start.getName(),
                                                param.getName()), skillId, true);
                                        b = true;
                                        break;
                                    }
                                    done = true;
                                    b = true;
                                }
                                break;

                            case 9: // 他キャラ -> 他キャラ
                                // Another character's overclock shows the effect only when lv is
                                // 100.
                                if (lv != 100) {
                                    done = true;
                                }
                                break;

                            default:
                                break;
                        }

                        // Pairs 2, 3, 4, 6, 7 and 8 never set done, so the first of them plays the
                        // effect. Unlike the other apply methods, SkillActionPlayer runs here only
                        // together with the effect, at most once per call.
                        if (!done) {
                            // エフェクト再生（１回のみ）
                            SkillActionPlayer.getInstance().play(param, 0);
                            SkillEffectView.getInstance().play(param, ei.end.getPosition(),
                                    ei.end.getPosition(), targetId, skillId);
                            done = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            NativeConnection.logError("skl = " + as.skillCode);
        }
    }

    /**
     * ヒールスキル効果適用
     *
     * @param skillId 使用スキルID
     * @param param   スキルデータ
     * @param as  スキルリスト
     */
    public final void applyHealSkill(int skillId, ItemData2 param, ActionList as) {
        try {
            ensureTargets(as);
            for (int i = 0; i < as.entries.size(); i++) {
                int targetId = as.entries.get(i).targetId;
                int currentHP = as.entries.get(i).value;
                byte type = as.entries.get(i).type;

                // 対象種別を判定
                if (type == 0) {
                    EntityAttackInfo ei = buildAttackInfo(as.sourceId, targetId, type);
                    if (ei.attackType != 0) {
                        switch (ei.attackType) {
                            case 1: // 自キャラ -> 自キャラ
                                sendMessage(formatSkillUse(param.getName()), skillId, true);
                                String txt2 = ISFramework.getString("heal_hp_abit");
                                sendMessage(txt2, skillId, true);

                                // 回復量を緑色で表示
                                DamageNumber.show(ei.end.getPosition(), -16711936, currentHP, skillId, (byte) 1);
                                break;

                            case 5: // 味方 -> 味方
                                sendMessage(formatSkillTargetUse(ei.start.getName(),
                                        param.getName()), skillId, true);
                                break;
                            default:
                                break;
                        }
                        SkillEffectView.getInstance().play(param, ei.end.getPosition(),
                                ei.end.getPosition(), targetId, skillId);
                    }
                }
            }
            SkillActionPlayer.getInstance().play(param, 0);
        } catch (Exception e) {
            NativeConnection.logError("skl = " + as.skillCode);
        }
    }


}
