/*
 * Turns one ActionList of skill results into chat log lines, floating damage or heal numbers,
 * visual effects and sounds. Each entry holds a type, an arg and a value. Most public apply
 * methods walk the entries and pass the entry's type byte to buildEffectInfo as the target kind,
 * so type 0 means a character target and type 1 a monster target. buildEffectInfo resolves the
 * caster and the target into an AnimRange: frameCount encodes the caster-to-target pairing (1-9
 * between characters, 10-12 against monsters, 0 when either side is missing), and flags holds the
 * damage-text style byte. Other entry types carry side data that methods read in a pre-scan or
 * pick up in order during the same pass: counts or levels, critical markers, packed positions and
 * extra flame damage. The private helpers format localized lines, queue notices meant for the own
 * character, move avatars and split totals across hits, and several apply methods change the
 * ItemData2 or ActionList they are given.
 */
package com.galnenia.iruna_alpha.skill;

import com.galnenia.iruna_alpha.DebugHook;
import com.galnenia.iruna_alpha.CrashReporter;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.sound.SePlayer;
import com.galnenia.iruna_alpha.avatar.Character;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.settings.FigureManager;
import com.galnenia.iruna_alpha.gl.Vector3;
import com.galnenia.iruna_alpha.monster.MonsterManager;
import com.galnenia.iruna_alpha.effect.ChatLogView;
import com.galnenia.iruna_alpha.effect.BalanceDebugMenu;
import com.galnenia.iruna_alpha.effect.DamageKind;
import com.galnenia.iruna_alpha.effect.DamageTextManager;
import com.galnenia.iruna_alpha.effect.EffectManager;
import java.util.Random;
import java.util.Vector;
import com.galnenia.iruna_alpha.CrashReporter;
import com.galnenia.iruna_alpha.sound.SePlayer;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.effect.BalanceDebugMenu;
import com.galnenia.iruna_alpha.effect.DamageTextManager;
import com.galnenia.iruna_alpha.effect.EffectManager;
import com.galnenia.iruna_alpha.ark.WarpController;
import com.galnenia.iruna_alpha.settings.FigureManager;
import com.galnenia.iruna_alpha.ark.WarpController;
import com.galnenia.iruna_alpha.monster.BattleUnit;
import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.avatar.EmotionData;
import com.galnenia.iruna_alpha.avatar.MotionManager;
import com.galnenia.iruna_alpha.avatar.MotionStep;
import com.galnenia.iruna_alpha.avatar.RenderObject;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import com.galnenia.iruna_alpha.effect.FloatingText2;

/**
 * スキル効果適用システム
 * スキル結果データを基に
 * ダメージ表示、メッセージ、エフェクト再生などを行う
 */
public final class SkillEffectApplier {

    /**
     * Created eagerly when the class initializes, so getInstance never returns null and all
     * callers share one object. The class keeps no other instance fields, so each apply call
     * starts fresh and nothing carries over from one call to the next through this object.
     */
    private static SkillEffectApplier instance = new SkillEffectApplier();
    /**
     * Resolved once at class initialization, so ISFramework must already serve strings by the time
     * this class is first touched, and a later language change is not reflected here.
     * applyElementSkill indexes this array with an entry value; indexes 0 and 7 use the same key,
     * and only 0 through 7 are valid indexes.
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

    /**
     * Package-private and empty; code outside the package reaches the class only through the
     * shared instance that getInstance returns.
     */
    SkillEffectApplier() {
    }

    public static SkillEffectApplier getInstance() {
        return instance;
    }

    // 攻撃情報の対象種別定数
    private static final int ENTITY_ATTACK_TYPE_NORMAL = 0;        // キャラクター対象
    /**
     * Every apply method passes the entry's own type byte as this target kind, so an entry of type
     * 0 is read as a character target and an entry of type 1 as a monster target. Any other value
     * reaches the default branch of buildEffectInfo, which assigns no target.
     */
    private static final int ENTITY_ATTACK_TYPE_MONSTER = 1;       // モンスター対象

    /**
     * Character間攻撃情報を構築
     *
     * @param srcId 攻撃元ID
     * @param dstId 攻撃先ID
     * @param type  対象種別 (0=キャラクター, 1=モンスター)
     * @return 攻撃情報
     */
    private AnimRange buildAttackInfo(int srcId, int dstId, int type) {
        // Passing 0 as dischcount means the caster-is-self override in buildEffectInfo never
        // applies, so the style byte depends on the target alone: 1 for the own character, 2 for a
        // party member and 15 for anyone else, even when the own character is the caster.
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
    private AnimRange buildEffectInfo(int srcId, int dstId, int type, int dischcount) {
        // ret collects the caster in start, the target in end, the pairing code in frameCount and
        // the damage-text style byte in flags. Apply methods read only these four fields from the
        // result.
        AnimRange ret = new AnimRange(this, (byte) 0);

        // Exactly one of the three source flags ends up set. The own character is matched by id,
        // then party members, and everyone else counts as other. Party and other are both looked
        // up in FigureManager and differ only in the flag.
        boolean srcAllied = false;
        boolean srcPlayer = false;
        boolean srcOther = false;
        // Only the own avatar is matched by uuid. A party member and everyone else are both
        // fetched from FigureManager by id. If getFigure returns null, start stays null and the
        // check at the end forces frameCount to 0, so callers skip the entry.
        if (PlayerAvatar.getInstance().getAvatarUuid() == srcId) {
            // 自キャラの場合
            ret.start = PlayerAvatar.getInstance();
            srcPlayer = true;
        } else {
            if (PlayerData.getInstance().getPartyData().findMember(srcId) != null) {
                ret.start = FigureManager.getInstance().getFigure(srcId);
                srcAllied = true;
            } else {
                ret.start = FigureManager.getInstance().getFigure(srcId);
                srcOther = true;
            }
        }

        // The type argument comes straight from the entry type in the apply methods, so this
        // switch decides whether dstId is looked up as a character or as a monster. For any other
        // value neither branch assigns the target or the pairing code.
        switch (type) {
            case ENTITY_ATTACK_TYPE_NORMAL:
                boolean dstAllied = false;
                boolean dstPlayer = false;
                boolean dstOther = false;
                // The target is classified the same way as the source. flags is what
                // applyRecoverySkill and the four-argument applyHealSkill later hand to
                // DamageTextManager, so its value decides the style of the heal number there.
                if (PlayerAvatar.getInstance().getAvatarUuid() == dstId) {
                    // 自キャラの場合
                    ret.end = PlayerAvatar.getInstance();
                    // damageType values 1, 2 and 15 mean self, party and other. They are the same
                    // bytes the apply methods pass to DamageTextManager.addDamageWithOffset for those cases.
                    ret.flags = 1;
                    dstPlayer = true;
                } else {
                    if (PlayerData.getInstance().getPartyData().findMember(dstId) != null) {
                        ret.end = FigureManager.getInstance().getFigure(dstId);
                        // In mode 3, a heal cast by the own character on a party member or on
                        // another player uses style 1. applyRecoverySkill and the four-argument
                        // applyHealSkill pass 3. frameCount is not affected, so those callers can
                        // still tell pairing 2 (own character to party) from pairing 3 (own
                        // character to another player).
                        if (dischcount == 3 && srcPlayer) {
                            ret.flags = 1;
                        } else {
                            ret.flags = 2;
                        }
                        dstAllied = true;
                    } else {
                        ret.end = FigureManager.getInstance().getFigure(dstId);
                        if (dischcount == 3 && srcPlayer) {
                            ret.flags = 1;
                        } else {
                            ret.flags = 15;
                        }
                        dstOther = true;
                    }
                }

                // The nine combinations map to 1-9 as source * 3 + target + 1, with self = 0,
                // party = 1 and other = 2. For example, a party member hitting an unrelated player
                // gives 1 * 3 + 2 + 1 = 6. Exactly one source flag and one target flag are true,
                // so one branch always matches.
                if (srcPlayer && dstPlayer) {
                    // 自キャラ -> 自キャラ
                    ret.frameCount = 1;
                } else if (srcPlayer && dstAllied) {
                    // 自キャラ -> 味方
                    ret.frameCount = 2;
                } else if (srcPlayer && dstOther) {
                    // 自キャラ -> 他キャラ
                    ret.frameCount = 3;
                } else if (srcAllied && dstPlayer) {
                    // 味方 -> 自キャラ
                    ret.frameCount = 4;
                } else if (srcAllied && dstAllied) {
                    // 味方 -> 味方
                    ret.frameCount = 5;
                } else if (srcAllied && dstOther) {
                    // 味方 -> 他キャラ
                    ret.frameCount = 6;
                } else if (srcOther && dstPlayer) {
                    // 他キャラ -> 自キャラ
                    ret.frameCount = 7;
                } else if (srcOther && dstAllied) {
                    // 他キャラ -> 味方
                    ret.frameCount = 8;
                } else if (srcOther && dstOther) {
                    // 他キャラ -> 他キャラ
                    ret.frameCount = 9;
                }

                break;

            case ENTITY_ATTACK_TYPE_MONSTER:
                // A monster id that MonsterManager does not know leaves end null and frameCount
                // unset. The check after the switch then returns 0, so every caller skips that
                // entry.
                ret.end = MonsterManager.getInstance().getMonsterById(dstId);
                if (ret.end != null) {
                    // Monster pairings use 10, 11 and 12 for a caster who is the own character, a
                    // party member or anyone else. They use the same style bytes 1, 2 and 15 as
                    // the character pairings, and dischcount has no effect in this branch.
                    if (srcPlayer) {
                        // 自キャラ -> モンスター
                        ret.frameCount = 10;
                        ret.flags = 1;
                    } else if (srcAllied) {
                        // 味方キャラ -> モンスター
                        ret.frameCount = 11;
                        ret.flags = 2;
                    } else {
                        // 他キャラ -> モンスター
                        ret.frameCount = 12;
                        ret.flags = 15;
                    }
                }
                break;

            default:
                break;
        }

        // 開始または終了がnullの場合、攻撃なし
        if (ret.end == null || ret.start == null) {
            // Zero is the shared signal to skip an entry. Callers test frameCount before touching
            // start or end (applyElementSkill checks start and end directly). That test is what
            // keeps their getName and getPosition calls off a null caster or target.
            ret.frameCount = 0;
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
        BattleEventHandler.getInstance().putSlotPair(chara.getTargetId(),
                chara.getPosition().copy(), chara.getRotation().copy());
        // The saved slot pair is keyed by the character's getTargetId, not its own id, and holds
        // copies so later moves do not change it. previous is read before resetTarget and
        // setTarget run, but it is copied only at the return, after both calls.
        Vector3 previous = chara.getTargetPosition();
        // resetTarget runs before setTarget, so the new x/z destination replaces any pending one.
        // The position and rotation are then set directly, so the character appears at the given
        // point at once instead of walking there.
        chara.resetTarget();
        chara.setTarget(position.x, position.z);
        chara.setPosition(position);
        chara.setRotation(direction);
        // Callers pass this copy on as the place the character was heading before the warp: to
        // FigureManager.sendEffect in applyDamageWithCameraEffects and to moveCharacter in
        // applyAngledEffects.
        return previous.copy();
    }

    /**
     * スキル使用メッセージを生成
     *
     * @param skillName スキル名
     * @return 書式化されたメッセージ
     */
    private static String formatSkillUse(String skillName) {
        // The format string takes only the skill name. collectMessages and applyUseSkill build the
        // same key inline, and applyBunshinSkill sends a fixed resource name through this helper
        // instead of the item name.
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
        // The damage value comes first and the defender name second. formatSkillDamageToFrom puts
        // both names before the damage, so each resource string's placeholders must follow its own
        // helper's order, or String.format fails on the type mismatch.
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
        // The user name comes before the skill name. Callers pass the caster's name, the
        // RenderObject's name, or a fixed monster label in the summon-kick methods.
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
        // Used for hits by a party member (pairing 11 and similar cases), where the line has to
        // name both the attacker and the defender because the reader is neither.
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
        // Only entries addressed to the own character produce text, so other players' results add
        // nothing. The same vector is returned, so callers write v = collectMessages(e, v) on
        // every entry and flush the collected lines at their first shown hit.
        int targetId = entry.arg;
        int value = entry.value;
        switch (entry.type) {
            // In several damage methods type 4 is also the critical marker. A type-4 entry
            // addressed to the own avatar therefore both marks the next hit as critical and queues
            // this line.
            case 4:
                if (targetId == PlayerAvatar.getInstance().getAvatarUuid()) {
                    messages.add(String.format(ISFramework.getString("format_skill_use_skill_exclamation"),
                            ISFramework.getString("skill_spellburst")));
                }
                break;
            case 20:
                if (targetId == PlayerAvatar.getInstance().getAvatarUuid()) {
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
        // offsetByAngle moves base by distance along angle. Only the x and z of the result are
        // handed to moveTo.
        Vector3 destination = Vector3.offsetByAngle(base, angle, distance);
        PlayerAvatar.getInstance().moveTo(destination.x, destination.z);
        // The position reported to the native side is read back after moveTo. It therefore
        // reflects whatever moveTo did with the destination, not necessarily the computed point.
        NativeConnection.playerMove(PlayerAvatar.getInstance().getPosition().x,
                PlayerAvatar.getInstance().getPosition().z);
    }

    /**
     * 自キャラの位置と向きを設定 (変更前の値を保存)
     *
     * @param position  新しい位置
     * @param direction 新しい向き
     */
    private static void warpPlayer(Vector3 position, Vector3 direction) {
        // The old position and rotation are saved under the own avatar's uuid before they are
        // overwritten; relocateCharacter saves other figures the same way. Unlike
        // relocateCharacter, no target is reset here.
        BattleEventHandler.getInstance().putSlotPair(PlayerAvatar.getInstance().getAvatarUuid(),
                PlayerAvatar.getInstance().getPosition().copy(),
                PlayerAvatar.getInstance().getRotation().copy());
        PlayerAvatar.getInstance().setPosition(position);
        PlayerAvatar.getInstance().setRotation(direction);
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
        // The character is first placed at the offset point and then sent toward destination, so
        // the move starts from there. applyAngledEffects passes the pre-warp target returned by
        // relocateCharacter as destination.
        chara.setPosition(Vector3.offsetByAngle(base, angle, distance));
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
        // Every chat line built by this class goes to channel 10 with 0 as the second argument.
        // The skillId slot receives whatever int the caller has: the older apply methods pass a
        // skill id, while most later ones pass their delay.
        ChatLogView.getInstance().addMessage(10, 0, message, skillId);
    }

    /**
     * メッセージベクタをチャットログに送信
     *
     * @param me メッセージベクタ
     */
    private void sendMessages(Vector<String> me) {
        // Queued lines are sent with 0 in the fourth slot, not with the caller's delay.
        for (int i = 0; i < me.size(); i++) {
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
        // Callers pass a target id here, so this answers whether a type-7 entry names that target,
        // and callers treat a match as a critical hit. The scan stops at the first match, and a
        // list with no entries returns false.
        boolean found = false;
        for (int i = 0; i < as.entries.size(); i++) {
            int id = as.entries.get(i).arg;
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
        // A count of 0 or less takes the same path, because wk = wr / count below divides by it.
        if (total <= 0 || count <= 0) {
            xs = new int[count];
            for (int i = 0; i < count; i++) {
                xs[i] = 0;
            }
        } else {
            // w bounds the random jitter: total / 50, or 3 when total is under 50. Java's % keeps
            // the sign of nextInt, so each starting value lies in -(w-1) to w-1. For total 100, w
            // is 2 and each slot starts at -1, 0 or 1.
            w = total / 50;
            xs = new int[count];
            wr = 0;
            Random r = new Random();
            if (w == 0) {
                w = 3;
            }
            // 基本的に乱数を生成
            for (int i = 0; i < count; i++) {
                xs[i] = (r.nextInt()) % w;
                wr += xs[i];
            }
            // wr becomes what remains after the jitter, and wk is an even share of it. Example
            // with total 100, count 3 and jitter {1, -1, 0}: wr = 100 and wk = 33, so xs becomes
            // {34, 32, 33} with 1 left in wr.
            wr = total - wr;
            wk = wr / count;
            // The sum of xs plus wr stays equal to total through this loop. A slot that goes
            // negative is raised to 0, and the same amount is taken back out of wr.
            for (int i = 0; i < count; i++) {
                xs[i] += wk;
                wr -= wk;
                // マイナス値を補正
                if (xs[i] < 0) {
                    wr += xs[i];
                    xs[i] = 0;
                }
            }
            // The leftover goes to the first slot. In the example, {34, 32, 33} plus 1 gives {35,
            // 32, 33}, which sums to 100.
            xs[0] += wr;
            // 先頭が0未満になった場合
            if (xs[0] < 0) {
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
        // Same argument order as formatSkillDamage: the value first, then the defender's name.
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
        // Same order as formatSkillDamageToFrom: attacker, defender, then the value.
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
        // Used where the attacker is a summon label or the caster of a paired or surprise skill,
        // so the line names both sides.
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
        // The added entry has type 0, the caster's id as target and value 0. A character-target
        // method then sees the caster targeting itself, which is pairing 1 when the caster is the
        // own avatar. Methods that read only type-1 entries ignore it. The entry is added to the
        // caller's list, and the list keeps it after the call returns.
        if (as.entries.size() == 0) {
            // 対象数0の場合に使用者を追加
            as.addEntry((byte) 0, as.param, 0);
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
        try {
            // Only type-0 entries are used, so monster entries in the list are skipped. Chat lines
            // appear only for pairings 1 and 5, but every other nonzero pairing still gets the
            // effect at the target.
            ensureTargets(as);
            for (int i = 0; i < as.entries.size(); i++) {
                int targetId = as.entries.get(i).arg;
                int currentHP = as.entries.get(i).value;
                byte type = as.entries.get(i).type;

                // 対象種別を判定
                if (type == 0) {
                    AnimRange ei = buildAttackInfo(as.param, targetId, type);
                    if (ei.frameCount != 0) {
                        switch (ei.frameCount) {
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
                        // Both position arguments are the target's, so the effect plays on the
                        // target rather than between caster and target. skillId is passed as the
                        // last argument.
                        EffectManager.getInstance().addSkillEffectAt(param, ei.end.getPosition(),
                                ei.end.getPosition(), targetId, skillId);
                    }
                }
            }
            // Character-targeted skills pass 0 to SePlayer, while the monster damage
            // skills pass skillId.
            SePlayer.getInstance().play(param, 0);
        } catch (Exception e) {
            // The same loop appears in applyBuffSkill, applyBlow, applyStatusSkill and
            // applyPartySkill. This is the only one that reports the exception itself to
            // CrashReporter instead of writing just the list id to the native log.
            CrashReporter.reportExceptionWithNote(e, "skl = " + as.id);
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
            // Only type-1 entries are used, so the type-0 self entry that ensureTargets may add is
            // ignored and an empty list produces no hits.
            ensureTargets(as);
            // useMessageSent makes the skill-use line appear once per call, just before the first damage line
            // from self or a party member.
            boolean useMessageSent = false;
            for (int i = 0; i < as.entries.size(); i++) {
                int targetId = as.entries.get(i).arg;
                int currentHP = as.entries.get(i).value;
                byte type = as.entries.get(i).type;

                // 対象種別を判定
                if (type == 1) {
                    AnimRange ei = buildAttackInfo(as.param, targetId, type);
                    if (ei.frameCount != 0) {
                        switch (ei.frameCount) {
                            case 10:    // 自キャラ -> モンスター
                                if (!useMessageSent) {
                                    // スキルメッセージを１回のみ送信
                                    useMessageSent = true;
                                    sendMessage(formatSkillUse(param.getName()),
                                            skillId, true);
                                }
                                // The damage line names only the target, because the reader is the
                                // attacker. Pairing 11 uses the to/from form, which names both
                                // sides.
                                sendMessage(formatSkillDamage(
                                        ei.end.getName(), currentHP),
                                        skillId, true);
                                // Only the own character's hits are recorded in BalanceDebugMenu.
                                DamageTextManager.addDamageWithOffset(ei.end.getPosition(), -1, currentHP, skillId, (byte) 1);

                                BalanceDebugMenu.getInstance().logAttack(targetId,
                                        DamageKind.SKILL_DAMAGE,
                                        param.getId(), false, currentHP);
                                break;

                            case 11:    // 味方キャラ -> モンスター
                                if (!useMessageSent) {
                                    useMessageSent = true;
                                    sendMessage(formatSkillTargetUse(ei.start
                                                    .getName(),
                                            param.getName()), skillId, true);
                                }
                                sendMessage(
                                        formatSkillDamageToFrom(
                                                ei.start.getName(),
                                                ei.end.getName(), currentHP),
                                        skillId, true);
                                DamageTextManager.addDamageWithOffset(ei.end.getPosition(), -1, currentHP, skillId, (byte) 2);
                                break;

                            case 12:    // 他キャラ -> モンスター
                                // Hits by players outside the party get only a floating number,
                                // with no chat line and no balance record.
                                DamageTextManager.addDamageWithOffset(ei.end.getPosition(), -1, currentHP, skillId, (byte) 15);
                                break;

                            default:
                                break;
                        }
                        EffectManager.getInstance().addSkillEffectAt(param, ei.end.getPosition(),
                                ei.end.getPosition(), targetId, skillId);
                    }
                }
            }
            // The sound plays once after the loop, even when no entry was shown. Here it receives
            // skillId, as in applyAttackSkill, while the character-target variants pass 0.
            SePlayer.getInstance().play(param, skillId);
        } catch (Exception e) {
            // Failures are only written to the native log with the list id. The exception is
            // dropped, the remaining entries are not shown, and the sound is skipped.
            NativeConnection.addLog("skl = " + as.id);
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
            // Same flow as applyAssistSkill: type-0 entries, lines for pairings 1 and 5, an effect
            // on every shown target and one sound after the loop. Only the failure handling
            // differs: it writes to the native log.
            ensureTargets(as);
            for (int i = 0; i < as.entries.size(); i++) {
                int targetId = as.entries.get(i).arg;
                int currentHP = as.entries.get(i).value;
                byte type = as.entries.get(i).type;

                // 対象種別を判定
                if (type == 0) {
                    AnimRange ei = buildAttackInfo(as.param, targetId, type);
                    if (ei.frameCount != 0) {
                        switch (ei.frameCount) {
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
                        EffectManager.getInstance().addSkillEffectAt(param, ei.end.getPosition(),
                                ei.end.getPosition(), targetId, skillId);
                    }
                }
            }
            SePlayer.getInstance().play(param, 0);
        } catch (Exception e) {
            // An exception here stops the remaining entries and the sound. Only the list id
            // survives, in the native log.
            NativeConnection.addLog("skl = " + as.id);
        }
    }


    /**
     * キャラクター対象スキル効果適用
     *
     * @param skillId 使用スキルID
     * @param param   スキルデータ
     * @param as  スキルリスト
     */
    public final void applyBlow(int skillId, ItemData2 param, ActionList as) {
        try {
            // Identical flow to applyBuffSkill: the self entry from ensureTargets makes a
            // self-cast show when the list arrives empty.
            ensureTargets(as);
            for (int i = 0; i < as.entries.size(); i++) {
                int targetId = as.entries.get(i).arg;
                int currentHP = as.entries.get(i).value;
                byte type = as.entries.get(i).type;

                // 対象種別を判定
                if (type == 0) {
                    AnimRange ei = buildAttackInfo(as.param, targetId, type);
                    if (ei.frameCount != 0) {
                        switch (ei.frameCount) {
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
                        EffectManager.getInstance().addSkillEffectAt(param, ei.end.getPosition(),
                                ei.end.getPosition(), targetId, skillId);
                    }
                }
            }
            SePlayer.getInstance().play(param, 0);
        } catch (Exception e) {
            // As in applyBuffSkill, a failure is only logged natively with the list id.
            NativeConnection.addLog("skl = " + as.id);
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
            // Same per-entry steps as applyBuffSkill. Pairings other than 1 and 5 get the target
            // effect without any chat line.
            ensureTargets(as);
            for (int i = 0; i < as.entries.size(); i++) {
                int targetId = as.entries.get(i).arg;
                int currentHP = as.entries.get(i).value;
                byte type = as.entries.get(i).type;

                // 対象種別を判定
                if (type == 0) {
                    AnimRange ei = buildAttackInfo(as.param, targetId, type);
                    if (ei.frameCount != 0) {
                        switch (ei.frameCount) {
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
                        EffectManager.getInstance().addSkillEffectAt(param, ei.end.getPosition(),
                                ei.end.getPosition(), targetId, skillId);
                    }
                }
            }
            SePlayer.getInstance().play(param, 0);
        } catch (Exception e) {
            NativeConnection.addLog("skl = " + as.id);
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
            // useMessageSent is local to this call, so each call can send one use line, sent just
            // before the first damage line from the own character or a party member.
            ensureTargets(as);
            boolean useMessageSent = false;
            for (int i = 0; i < as.entries.size(); i++) {
                int targetId = as.entries.get(i).arg;
                int currentHP = as.entries.get(i).value;
                byte type = as.entries.get(i).type;

                // 対象種別を判定
                if (type == 1) {
                    // Same handling as applyMonsterDamageSkill: type 1 entries only, one skill-use
                    // line per call, and BalanceDebugMenu for own hits only.
                    AnimRange ei = buildAttackInfo(as.param, targetId, type);
                    if (ei.frameCount != 0) {
                        switch (ei.frameCount) {
                            // Only pairing 10 writes to BalanceDebugMenu, with
                            // DamageKind.SKILL_DAMAGE, the item id and false for critical.
                            case 10:    // 自キャラ -> モンスター
                                if (!useMessageSent) {
                                    // スキルメッセージを１回のみ送信
                                    useMessageSent = true;
                                    sendMessage(formatSkillUse(param.getName()),
                                            skillId, true);
                                }
                                sendMessage(formatSkillDamage(ei.end.getName(),
                                        currentHP), skillId, true);
                                DamageTextManager.addDamageWithOffset(ei.end.getPosition(), -1, currentHP, skillId, (byte) 1);
                                BalanceDebugMenu.getInstance().logAttack(targetId,
                                        DamageKind.SKILL_DAMAGE,
                                        param.getId(), false, currentHP);
                                break;

                            case 11:    // 味方キャラ -> モンスター
                                if (!useMessageSent) {
                                    useMessageSent = true;
                                    sendMessage(formatSkillTargetUse(ei.start
                                                    .getName(),
                                            param.getName()), skillId, true);
                                }
                                sendMessage(formatSkillDamageToFrom(
                                        ei.start.getName(),
                                        ei.end.getName(), currentHP), skillId,
                                        true);
                                DamageTextManager.addDamageWithOffset(ei.end.getPosition(), -1, currentHP, skillId, (byte) 2);
                                break;

                            case 12:    // 他キャラ -> モンスター
                                DamageTextManager.addDamageWithOffset(ei.end.getPosition(), -1, currentHP, skillId, (byte) 15);
                                break;

                            default:
                                break;
                        }
                        // スキルエフェクト処理
                        EffectManager.getInstance().addSkillEffectAt(param, ei.end.getPosition(),
                                ei.end.getPosition(), targetId, skillId);
                    }
                }
            }
            SePlayer.getInstance().play(param, skillId);
        } catch (Exception e) {
            NativeConnection.addLog("skl = " + as.id);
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
            // Same steps as applyBuffSkill. The effect is placed at each shown target, and the
            // sound plays once after the loop with 0.
            ensureTargets(as);
            for (int i = 0; i < as.entries.size(); i++) {
                int targetId = as.entries.get(i).arg;
                int currentHP = as.entries.get(i).value;
                byte type = as.entries.get(i).type;

                // 対象種別を判定
                if (type == 0) {
                    AnimRange ei = buildAttackInfo(as.param, targetId, type);
                    if (ei.frameCount != 0) {
                        switch (ei.frameCount) {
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
                        EffectManager.getInstance().addSkillEffectAt(param, ei.end.getPosition(),
                                ei.end.getPosition(), targetId, skillId);
                    }
                }
            }
            SePlayer.getInstance().play(param, 0);
        } catch (Exception e) {
            NativeConnection.addLog("skl = " + as.id);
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
            // lv keeps the value of the last type-3 entry for any target, while setLevel2 is
            // called only for entries addressed to the own avatar. With no type-3 entry lv stays
            // 0, which the switch below sends to its default branch.
            int lv = 0;
            for (int i = 0; i < as.entries.size(); i++) {
                int targetId = as.entries.get(i).arg;
                int currentHP = as.entries.get(i).value;
                if (as.entries.get(i).type == 3) {
                    // 自キャラ宛てならレベル値を保持
                    if (targetId == PlayerAvatar.getInstance().getAvatarUuid()) {
                        // Only the value handed to setLevel2 is clamped. lv below still gets the
                        // raw value, so -1 and -2 keep their meaning in the switch.
                        int level = currentHP < 0 ? 0 : currentHP;
                        BattleEventHandler.getInstance().setLevel2(level);
                    }
                    lv = currentHP;
                }
            }

            // Once done is set, no later entry plays the effect, so setting it before the effect
            // step suppresses the effect for the whole call. messageHandled limits the chat output to the first
            // self or party entry.
            boolean done = false;
            boolean messageHandled = false;
            for (int i = 0; i < as.entries.size(); i++) {
                int targetId = as.entries.get(i).arg;
                int currentHP = as.entries.get(i).value;
                byte type = as.entries.get(i).type;

                // 対象種別を判定
                if (type == 0) {
                    AnimRange ei = buildAttackInfo(as.param, targetId, type);
                    if (ei.frameCount != 0) {
                        switch (ei.frameCount) {
                            case 1: // 自キャラ -> 自キャラ
                                // messageHandled is shared with pairing 5. If a party member's
                                // self entry comes first, the own character's entry later in the
                                // list sends no line and takes no branch of the lv switch.
                                if (!messageHandled) {
                                    messageHandled = true;
                                    // lv -2 ends silently and -1 reports recoil from being hit.
                                    // 100 means the state was kept and restarts the overclock after-image.
                                    // Any other value reports recoil from attacking. In the recoil
                                    // lines currentHP is this entry's own value, not lv.
                                    switch (lv) {
                                        case -2:
                                            done = true;
                                            break;
                                        case -1: {
                                            // 攻撃を受けた時の反動ダメージ
                                            ChatLogView.getInstance().addMessage(10, 0, String.format(ISFramework.getString("over_clock_receive_recoil_damage_when_attacked"), currentHP), 100);
                                            done = true;
                                            break;
                                        }
                                        case 100:
                                            // オーバークロック維持成功
                                            sendMessage(formatSkillUse(param.getName()), skillId, true);
                                            PlayerAvatar.getInstance().afterImage.reset(2);
                                            break;
                                        // Example: lv 0 (also the result when no type-3 entry
                                        // exists) sends the attack-recoil line with this entry's
                                        // value, then the end-of-concentration line because lv <=
                                        // 0, and sets done so no effect plays. A positive lv other
                                        // than 100 sends only the recoil line.
                                        default:
                                            // 攻撃時の反動ダメージ
                                            sendMessage(String.format(ISFramework.getString("over_clock_receive_recoil_damage_on_attack"), currentHP), skillId, true);

                                            if (lv <= 0) {
                                                // オーバークロック解除
                                                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("over_clock_end_of_concentration"), skillId);
                                            }
                                            done = true;
                                            break;
                                    }
                                }
                                break;

                            case 5: // 味方 -> 味方
                                if (!messageHandled) {
                                    // Only lv 100 sends the party caster's line and leaves done
                                    // false, so the effect then plays for this entry. The break
                                    // leaves the switch, so the two assignments after the if are
                                    // skipped.
                                    if (lv == 100) {
                                        // 維持成功
                                        sendMessage(formatSkillTargetUse(ei.start.getName(),
                                                param.getName()), skillId, true);
                                        messageHandled = true;
                                        break;
                                    }
                                    done = true;
                                    messageHandled = true;
                                }
                                break;

                            case 9: // 他キャラ -> 他キャラ
                                // A self-cast by another player shows no line. With lv 100 it can
                                // still play the effect if nothing earlier has set done.
                                if (lv != 100) {
                                    done = true;
                                }
                                break;

                            default:
                                break;
                        }

                        // Pairs 2, 3, 4, 6, 7 and 8 never set done, so the first of them plays the
                        // effect. Unlike the other apply methods, SePlayer runs here only
                        // together with the effect, at most once per call.
                        if (!done) {
                            // エフェクト再生（１回のみ）
                            SePlayer.getInstance().play(param, 0);
                            EffectManager.getInstance().addSkillEffectAt(param, ei.end.getPosition(),
                                    ei.end.getPosition(), targetId, skillId);
                            done = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            NativeConnection.addLog("skl = " + as.id);
        }
    }

    /**
     * ヒールスキル効果適用
     *
     * @param skillId 使用スキルID
     * @param param   スキルデータ
     * @param as  スキルリスト
     */
    public final void applyHeal(int skillId, ItemData2 param, ActionList as) {
        try {
            ensureTargets(as);
            for (int i = 0; i < as.entries.size(); i++) {
                int targetId = as.entries.get(i).arg;
                int currentHP = as.entries.get(i).value;
                byte type = as.entries.get(i).type;

                // 対象種別を判定
                if (type == 0) {
                    AnimRange ei = buildAttackInfo(as.param, targetId, type);
                    if (ei.frameCount != 0) {
                        switch (ei.frameCount) {
                            case 1: // 自キャラ -> 自キャラ
                                // The own character's self-heal sends the use line, a fixed heal
                                // line and the green number. A party member's self-heal sends only
                                // the use line, and other pairings only get the effect.
                                sendMessage(formatSkillUse(param.getName()), skillId, true);
                                sendMessage(ISFramework.getString("heal_hp_abit"), skillId, true);

                                // 回復量を緑色で表示
                                DamageTextManager.addDamageWithOffset(ei.end.getPosition(), -16711936, currentHP, skillId, (byte) 1);
                                break;

                            case 5: // 味方 -> 味方
                                sendMessage(formatSkillTargetUse(ei.start.getName(),
                                        param.getName()), skillId, true);
                                break;
                            default:
                                break;
                        }
                        EffectManager.getInstance().addSkillEffectAt(param, ei.end.getPosition(),
                                ei.end.getPosition(), targetId, skillId);
                    }
                }
            }
            SePlayer.getInstance().play(param, 0);
        } catch (Exception e) {
            NativeConnection.addLog("skl = " + as.id);
        }
    }




    // Applies the effects of skill actions: damage, healing and resurrection, with their log messages.

    /** Applies the effects of a skill cast whose entries are of type 0, logging its use. */
    public final void applyDirectEffects(int delay, ItemData2 skillEntry, ActionList actionList) {
        try {
            // delay is passed where the older methods pass a skill id: into the fourth slot of
            // sendMessage and as the last argument of the effect.
            ensureTargets(actionList);

            int instantSePlayed = 0;
            for (int i = 0; i < actionList.entries.size(); i++) {
                int targetId = actionList.entries.get(i).arg;
                int value = actionList.entries.get(i).value;
                byte type = actionList.entries.get(i).type;

                if( type == 0 ) {
                    AnimRange info = buildAttackInfo(actionList.param, targetId, type);
                    // continue skips the sound as well, so the sound goes with the first shown
                    // entry instead of playing after the loop whether or not anything appeared.
                    if (info.frameCount == 0) continue;

                    switch (info.frameCount) {
                        case 1:
                            sendMessage(formatSkillUse(skillEntry.getName()), delay, true);
                            break;
                        case 5:
                            sendMessage(formatSkillTargetUse(info.start.getName(), skillEntry.getName()), delay, true);
                            break;
                    }

                    // The sound plays only for the first shown entry, and always with delay 0 here.
                    if (instantSePlayed == 0) {
                        SePlayer.getInstance().play(skillEntry, 0);
                        instantSePlayed = 1;
                    }
                    // Both positions are the caster's, so one effect plays at the caster for each
                    // shown target. applyInstantEffects runs the same loop but aims each effect
                    // from the caster to the target.
                    EffectManager.getInstance().addSkillEffectAt(skillEntry, info.start.getPosition(), info.start.getPosition(), targetId, delay);
                }

            }
        } catch (Exception e2) {
            NativeConnection.addLog("skl = " + actionList.id);
        }
    }

    /** Applies skill damage effects whose entries are of type 1. */
    public final void applyDamageWithEffects(int delay, ItemData2 itemData, ActionList data) {
        // Unlike the type-4 methods, this one reads a type-7 entry as the critical marker. The
        // marker affects only the next shown hit.
        try {
            int skillSePlayed = 0;
            boolean skillTextSent = false;
            boolean critApplied = false;
            int critOffset = -1;
            Vector vector = new Vector();
            vector.clear();

            ensureTargets(data);

            for (int i = 0; i < data.entries.size(); i++) {
                int targetId = data.entries.get(i).arg;
                int value = data.entries.get(i).value;

                byte type = data.entries.get(i).type;
                // A type-7 entry marks the following hit as critical.
                if (type == 7) {
                    critApplied = true;
                }
                // critApplied selects the critical wording and critOffset the style of the number.
                // The same entry sets both, and both stay set until a shown hit clears them.
                if (type == 7) {
                    critOffset = -32768;
                }

                if( type == 1 ) {
                    AnimRange skillDamageInfo = buildAttackInfo(data.param, targetId, type);
                    // An entry skipped here keeps any pending critical marker, so the marker
                    // passes to the next type-1 entry whose caster and target both exist.
                    if (skillDamageInfo.frameCount == 0) continue;

                    switch (skillDamageInfo.frameCount) {
                        case 10:
                            // Only pairing 10 clears the avatar's pending skill target, setting it
                            // to -1. Party and other players' hits leave it alone.
                            PlayerAvatar.getInstance().setPendingSkillTarget(-1);
                            if(!skillTextSent){
                                sendMessage(formatSkillUse(itemData.getName()), delay, true);
                                skillTextSent = true;
                            }
                            if( critApplied )
                                sendMessage(formatCritDamage(skillDamageInfo.end.getName(), value), delay, true);
                            else
                                sendMessage(formatSkillDamage(skillDamageInfo.end.getName(), value), delay, true);
                            DamageTextManager.addDamageWithOffset(skillDamageInfo.end.getPosition(), critOffset, value, delay, (byte) 1);
                            BalanceDebugMenu.getInstance().logAttack(targetId, DamageKind.SKILL_DAMAGE, itemData.getItemId(), false, value);
                            break;
                        case 11:
                            if(!skillTextSent){
                                sendMessage(formatSkillTargetUse(skillDamageInfo.start.getName(), itemData.getName()), delay, true);
                                skillTextSent = true;
                            }
                            if( critApplied )
                                sendMessage(formatCritDamageToFrom(skillDamageInfo.start.getName(), skillDamageInfo.end.getName(), value), delay, true);
                            else
                                sendMessage(formatSkillDamageToFrom(skillDamageInfo.start.getName(), skillDamageInfo.end.getName(), value), delay, true);
                            DamageTextManager.addDamageWithOffset(skillDamageInfo.end.getPosition(), critOffset, value, delay, (byte) 2);
                            break;
                        case 12:
                            DamageTextManager.addDamageWithOffset(skillDamageInfo.end.getPosition(), critOffset, value, delay, (byte) 15);
                            break;
                    }

                    if (skillSePlayed == 0) {
                        // The sound receives delay and plays for the first shown hit, while the
                        // effect below takes 0.0f.
                        SePlayer.getInstance().play(itemData, delay);
                        skillSePlayed = 1;
                    }
                    // Drawn from caster to target for each shown hit, with no delay.
                    EffectManager.getInstance().addSkillEffectAt(itemData, skillDamageInfo.start.getPosition(), skillDamageInfo.end.getPosition(), targetId, 0.0f);
                    // Both markers are reset after every shown hit, so one type-7 entry affects
                    // only the next hit. For entries 7, 1, 1 only the first type-1 hit is
                    // critical.
                    critOffset = -1;
                    critApplied = false;
                }
            }
        } catch (Exception e2) {
            NativeConnection.addLog("skl = " + data.id);
        }
    }

    /** Applies skill damage effects with a screen shake that move the user between two positions. */
    public final void applyDamageWithCameraEffects(int delay, ItemData2 itemData, ActionList data) {
        try {
            // The sound flag, critOffset, delay and the two packed positions all carry from one
            // entry to the next, so entry order matters. Type 4, 21 and 22 entries must come
            // before the type-1 hit they are meant to shape.
            int cameraSePlayed = 0;
            int critOffset = -1;

            ActionEntry passiveItem;
            Vector vector = new Vector();
            int variant = -1;
            boolean skillTextSent = false;
            float moveSpeed = 0.0f;
            float moveDistance = 0.0f;
            // Both start at the origin and are overwritten by type 21 and 22 entries. A hit that
            // comes before any such entry uses (0, 0, 0). y is never written.
            Vector3 randomStartPosition = new Vector3(0.0f, 0.0f, 0.0f);
            Vector3 upVector = new Vector3(0.0f, 0.0f, 0.0f);

            ensureTargets(data);

            // The value of the last type-3 entry selects the movement variant.
            for (int i = 0; i < data.entries.size(); i++) {
                passiveItem = data.entries.get(i);
                // variant ends up as the value of the last type-3 entry anywhere in the list, or -1 if
                // there is none. It is fixed before any hit is processed, so the position of the
                // type-3 entry does not matter.
                variant = passiveItem.type == 3 ? passiveItem.value : variant;
            }
            // Called once before any hit is processed, ahead of every position lookup and warp in
            // the loop below.
            NativeConnection.updateVicinagePositions();
            for (int i = 0; i < data.entries.size(); i++) {
                int targetId = data.entries.get(i).arg;
                int value = data.entries.get(i).value;
                byte type = data.entries.get(i).type;
                // Notices for the own character are queued from every entry, but they are flushed
                // only at the first pairing-10 hit. If no own hit occurs they are never shown.
                vector = collectMessages(data.entries.get(i), vector);
                // Type 21 and 22 entries pack x and z as 16-bit values in 1/256 units.
                switch (type) {
                    case 4:
                        critOffset = -32768;
                        break;
                    case 21:
                        // Example: value 167773440 holds 2560 in the high half and 1280 in the low
                        // half, giving x = 10.0 and z = 5.0. Each half is read without sign, so
                        // coordinates range from 0 to just under 256.
                        randomStartPosition.x = ((value >> 16) & 65535) / 256.0f;
                        randomStartPosition.z = (65535 & value) / 256.0f;
                        break;
                    case 22:
                        upVector.x = ((value >> 16) & 65535) / 256.0f;
                        upVector.z = (65535 & value) / 256.0f;
                        break;
                }
                if (type == 1) {
                    AnimRange skillLevelDamageInfo = buildAttackInfo(data.param, targetId, type);
                    if (skillLevelDamageInfo.frameCount == 0) continue;

                    // Encodes variant into the durability field as itemId + variant * 10000. For example, item
                    // 123 gives 10123 with variant = 1, 123 with variant = 0, and -9877 with variant = -1 when no
                    // type-3 entry exists.
                    itemData.setDurability(itemData.getItemId() + (variant * 10000));
                    switch (skillLevelDamageInfo.frameCount) {
                        case 10:
                            if (!skillTextSent) {
                                sendMessages(vector);
                                vector.clear();
                                // Started once per call at the first own hit, together with the
                                // queued notices and the use line. Later own hits send only their
                                // damage line.
                                WarpController.getInstance().getStateCopy().setValue((byte) 1, 180, (byte) 125);
                                sendMessage(formatSkillUse(itemData.getName()), delay, true);
                                skillTextSent = true;
                            }
                            sendMessage(formatSkillDamage(skillLevelDamageInfo.end.getName(), value), delay, true);
                            DamageTextManager.addDamageWithOffset(skillLevelDamageInfo.end.getPosition(), critOffset, value, delay, (byte) 1);
                            BalanceDebugMenu.getInstance().logAttack(targetId, DamageKind.SKILL_DAMAGE, itemData.getItemId(), false, value);

                            // The avatar's position is copied first so it can be put back once the
                            // effect is sent. The warp only supplies the position and rotation
                            // that the effect is computed from.
                            Vector3 tmpPos = PlayerAvatar.getInstance().getPosition().copy();
                            warpPlayer(randomStartPosition, upVector);
                            // moveDistance is the distance between the two decoded points. With
                            // one point at (10, 5) and the other at (13, 9) it is 5, so variant 0
                            // passes 16 - 5 = 11 and variant 1 passes 5 - 1 = 4.
                            moveDistance = (float) upVector.vectorTo(randomStartPosition).length();

                            // Only variant values 0 and 1 send an effect; any other value, including -1,
                            // sends nothing, but the position is still restored.
                            switch (variant) {
                                case 0:
                                    // The rotation read here is the one warpPlayer has just set
                                    // from upVector. Variant 0 subtracts 180 from it and variant 1
                                    // uses it unchanged; the two variants also pass different
                                    // fixed second arguments to sendEffect.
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
                            // Only the position is put back. The rotation set by warpPlayer and
                            // the slot pair it saved both remain.
                            PlayerAvatar.getInstance().copyPosition(tmpPos);
                            break;
                        case 11:
                            if(!skillTextSent){
                                sendMessage(formatSkillTargetUse(skillLevelDamageInfo.start.getName(), itemData.getName()), delay, true);
                                skillTextSent = true;
                            }
                            sendMessage(formatSkillDamageToFrom(skillLevelDamageInfo.start.getName(), skillLevelDamageInfo.end.getName(), value), delay, true);
                            DamageTextManager.addDamageWithOffset(skillLevelDamageInfo.end.getPosition(), critOffset, value, delay, (byte) 2);

                            // The figure looked up is the caster (data.param), not the monster
                            // that was hit.
                            Character tmp = FigureManager.getInstance().getFigure(data.param);
                            // A null figure continues the outer loop, so this entry gets no skill
                            // effect, and the sound, critOffset reset and delay reset at the
                            // end are skipped; the crit offset then carries to the next hit.
                            if (tmp == null) continue;
                            Vector3 tmpPos2 = tmp.getPosition().copy();

                            // relocateCharacter returns the caster's earlier destination, which
                            // the figure form of sendEffect takes as its extra last argument.
                            Vector3 upLocation = relocateCharacter(tmp, randomStartPosition, upVector);
                            moveDistance = (float) upVector.vectorTo(randomStartPosition).length();

                            switch (variant) {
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
                            // The position is restored, but the new rotation and the target set by
                            // relocateCharacter remain on the figure.
                            tmp.copyPosition(tmpPos2);
                            break;
                        case 12:
                            DamageTextManager.addDamageWithOffset(skillLevelDamageInfo.end.getPosition(), critOffset, value, delay, (byte) 15);
                            // Hits by other players go through the same relocation and effect as
                            // party hits, only without chat lines.
                            Character tmp2 = FigureManager.getInstance().getFigure(data.param);
                            if (tmp2 == null) continue;
                            Vector3 tmpPos3 = tmp2.getPosition().copy();

                            Vector3 upLocation2 = relocateCharacter(tmp2, randomStartPosition, upVector);
                            moveDistance = (float) upVector.vectorTo(randomStartPosition).length();

                            switch (variant) {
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

                    // Added for every shown hit, from caster to target, with no delay. A continue
                    // on a missing figure above skips it for that entry.
                    EffectManager.getInstance().addSkillEffectAt(itemData, skillLevelDamageInfo.start.getPosition(), skillLevelDamageInfo.end.getPosition(), targetId, 0.0f);
                    if (cameraSePlayed == 0) {
                        SePlayer.getInstance().play(itemData, 0);
                        cameraSePlayed = 1;
                        critOffset = -1;
                        // From the first rendered hit on, delay is 0. Only the first hit's
                        // messages and damage text use the caller's delay, while later hits use
                        // delay 0. critOffset is also cleared after every hit, so a type-4 entry
                        // affects only the next rendered hit.
                        delay = 0;
                    }else{
                        critOffset = -1;
                        delay = 0;
                    }
                }
            }
        } catch (Exception e1) {
            NativeConnection.addLog("skl = " + data.id);
        }
    }

    /** Applies the effects of a skill cast whose entries are of type 0, logging its use. */
    public final void applyInstantEffects(int delay, ItemData2 itemData, ActionList data) {
        try {
            // Same loop as applyDirectEffects, except that each effect runs from the caster to
            // that target instead of sitting on the caster.
            ensureTargets(data);

            int instantSePlayed = 0;
            for (int i = 0; i < data.entries.size(); i++) {
                int targetId = data.entries.get(i).arg;
                int value = data.entries.get(i).value;

                byte type = data.entries.get(i).type;

                if( type == 0 ) {
                    AnimRange startCastDamageInfo = buildAttackInfo(data.param, targetId, type);
                    if (startCastDamageInfo.frameCount == 0) continue;

                    switch (startCastDamageInfo.frameCount) {
                        case 1:
                            sendMessage(formatSkillUse(itemData.getName()), delay, true);
                            break;
                        case 5:
                            sendMessage(formatSkillTargetUse(startCastDamageInfo.start.getName(), itemData.getName()), delay, true);
                            break;
                    }
                    if (instantSePlayed == 0) {
                        SePlayer.getInstance().play(itemData, 0);
                        instantSePlayed = 1;
                    }
                    // delay is passed as the effect's last argument, and the sound above goes with
                    // the first shown entry with 0.
                    EffectManager.getInstance().addSkillEffectAt(itemData, startCastDamageInfo.start.getPosition(), startCastDamageInfo.end.getPosition(), targetId, delay);
                }
            }
        } catch (Exception e) {
            NativeConnection.addLog("skl = " + data.id);
        }
    }

    /** Applies skill damage effects with a screen shake that push the hit one along an angle. */
    public final void applyAngledEffects(int delay, ItemData2 itemData, ActionList data) {
        int angledSePlayed = 0;
        // critOffset is never reset after a hit in this method. Once a type-4 entry is seen, every
        // later hit in the call uses the critical style.
        int critOffset = -1;


        try {
            boolean skillTextSent = false;
            Vector vector = new Vector();
            vector.clear();
            ensureTargets(data);
            int i;
            Vector3 randomStartPosition = new Vector3(0.0f, 0.0f, 0.0f);
            Vector3 upVector = new Vector3(0.0f, 0.0f, 0.0f);

            NativeConnection.updateVicinagePositions();
            for (i = 0; i < data.entries.size(); i++) {
                int targetId = data.entries.get(i).arg;
                int value = data.entries.get(i).value;
                byte type = data.entries.get(i).type;
                vector = collectMessages(data.entries.get(i), vector);
                // Type 21 and 22 entries pack x and z as 16-bit values in 1/256 units.
                switch (type) {
                    case 4:
                        critOffset = -32768;
                        break;
                    case 21:
                        randomStartPosition.x = ((value >> 16) & 65535) / 256.0f;
                        randomStartPosition.z = (65535 & value) / 256.0f;
                        break;
                    case 22:
                        upVector.x = ((value >> 16) & 65535) / 256.0f;
                        upVector.z = (65535 & value) / 256.0f;
                        break;
                }
                if( type == 1 ) {
                    AnimRange angledDamageInfo = buildAttackInfo(data.param, targetId, type);
                    if (angledDamageInfo.frameCount == 0) continue;
                    switch (angledDamageInfo.frameCount) {
                        case 10:
                            if(!skillTextSent){
                                sendMessages(vector);
                                vector.clear();
                                sendMessage(formatSkillUse(itemData.getName()), delay, true);
                                skillTextSent = true;
                            }
                            sendMessage(formatSkillDamage(angledDamageInfo.end.getName(), value), delay, true);
                            DamageTextManager.addDamageWithOffset(angledDamageInfo.end.getPosition(), critOffset, value, delay, (byte) 1);
                            BalanceDebugMenu.getInstance().logAttack(targetId, DamageKind.SKILL_DAMAGE, itemData.getItemId(), false, value);

                            // The avatar is placed at the decoded start point facing upVector,
                            // then moved 4 units from upVector along the reversed facing. start is
                            // the own avatar for pairing 10, so the rotation read is the one
                            // warpPlayer just set.
                            warpPlayer(randomStartPosition, upVector);

                            movePlayer(upVector, 4.0f, angledDamageInfo.start.getRotation().y-180.0f);

                            // Unlike applyDamageWithCameraEffects, the warp state starts on every
                            // own hit and after the move, not only at the first hit.
                            WarpController.getInstance().getStateCopy().setValue((byte) 1, 180, (byte) 125);

                            break;
                        case 11:
                            if(!skillTextSent){
                                sendMessage(formatSkillTargetUse(angledDamageInfo.start.getName(), itemData.getName()), delay, true);
                                skillTextSent = true;
                            }
                            sendMessage(formatSkillDamageToFrom(angledDamageInfo.start.getName(), angledDamageInfo.end.getName(), value), delay, true);
                            DamageTextManager.addDamageWithOffset(angledDamageInfo.end.getPosition(), critOffset, value, delay, (byte) 2);

                            Character tmp = FigureManager.getInstance().getFigure(data.param);
                            if( tmp == null )
                                continue;
                            // The caster is warped and then walked from the offset point toward
                            // its earlier destination. Nothing is put back afterwards, unlike the
                            // camera variant.
                            Vector3 upLocation = relocateCharacter(tmp, randomStartPosition, upVector);

                            moveCharacter(tmp, upVector, 4.0f, tmp.getRotation().y-180.0f, upLocation);

                            break;
                        case 12:
                            DamageTextManager.addDamageWithOffset(angledDamageInfo.end.getPosition(), critOffset, value, delay, (byte) 15);

                            Character tmp2 = FigureManager.getInstance().getFigure(data.param);
                            if( tmp2 == null )
                                continue;
                            Vector3 upLocation2 = relocateCharacter(tmp2, randomStartPosition, upVector);

                            moveCharacter(tmp2, upVector, 4.0f, tmp2.getRotation().y-180.0f, upLocation2);

                            break;
                    }
                    if (angledSePlayed == 0) {
                        // The sound takes delay and plays for the first shown hit. The effect
                        // below takes 0.0f and runs for every shown hit.
                        SePlayer.getInstance().play(itemData, delay);
                        angledSePlayed = 1;
                    }
                    EffectManager.getInstance().addSkillEffectAt(itemData, angledDamageInfo.start.getPosition(), angledDamageInfo.end.getPosition(), targetId, 0.0f);
                }
            }
        } catch (Exception e) {
            NativeConnection.addLog("skl = " + data.id);
        }
    }

    /** Applies the effects of healing skills. */
    public final void applyHealEffects(int delay, ItemData2 itemData, ActionList data) {
        try {
            // There is no ensureTargets here, so an empty list shows nothing, though the sound
            // after the loop still plays.
            Vector vector = new Vector();
            vector.clear();
            int messagesFlushed = 0;
            int effectAdded = 0;

            for (int i = 0; i < data.entries.size(); i++) {
                int targetId = data.entries.get(i).arg;
                int value = data.entries.get(i).value;
                byte type = data.entries.get(i).type;
                vector = collectMessages(data.entries.get(i), vector);

                if( type == 0 ) {
                    AnimRange healInfo = buildAttackInfo(data.param, targetId, type);
                    if (healInfo.frameCount == 0) continue;
                    switch (healInfo.frameCount) {
                        case 1:
                            // The queued notices are flushed only before the first self-heal by
                            // the own character.
                            if(messagesFlushed == 0) {
                                sendMessages(vector);
                                vector.clear();
                                messagesFlushed = 1;
                            }
                            // Uses getLocalizedString where most methods use getString. start
                            // supplies the caster's name, and end supplies the healed name with
                            // the amount.
                            sendMessage(String.format(com.galnenia.iruna_alpha.ISFramework.getLocalizedString("format_skill_cast_heal_hp"), healInfo.start.getName()), delay, true);
                            sendMessage(String.format(com.galnenia.iruna_alpha.ISFramework.getLocalizedString("format_skill_heal_hp"), healInfo.end.getName(), value), delay, true);

                            DamageTextManager.addDamageWithOffset(healInfo.end.getPosition(), -16711936, value, delay, (byte) 1);//green
                            BalanceDebugMenu.getInstance().logRecovery(DamageKind.SKILL_RECOVERY, itemData.getItemId(), value);
                            break;

                        case 2:
                            // The own character healing a party member shows only the number,
                            // still in style 1, and records no recovery.
                            DamageTextManager.addDamageWithOffset(healInfo.end.getPosition(), -16711936, value, delay, (byte) 1);//green
                            break;

                        case 4:
                        case 7:
                            // A party member or another player healing the own character: the cast
                            // line and the heal line are joined into one chat entry.
                            sendMessage(String.format(com.galnenia.iruna_alpha.ISFramework.getLocalizedString("format_skill_wide_care"), healInfo.start.getName()) + String.format(com.galnenia.iruna_alpha.ISFramework.getLocalizedString("format_skill_heal_hp"), healInfo.end.getName(), value) , delay, true);

                            DamageTextManager.addDamageWithOffset(healInfo.end.getPosition(), -16711936, value, delay, (byte) 1);//green
                            BalanceDebugMenu.getInstance().logRecovery(DamageKind.SKILL_RECOVERY, itemData.getItemId(), value);
                            break;
                    }
                    // The effect plays once, at the first shown target, with delay. Later targets
                    // get no effect.
                    if (effectAdded == 0) {
                        EffectManager.getInstance().addSkillEffectAt(itemData, healInfo.end.getPosition(), healInfo.end.getPosition(), targetId, delay);
                        effectAdded = 1;
                    }
                }
            }
            SePlayer.getInstance().play(itemData, 0);
        } catch (Exception e2) {
            CrashReporter.reportExceptionWithNote(e2, "skl = " + data.id);
        }
    }

    /** Applies skill damage effects whose entries are of type 1. */
    public final void applyDamageEffects(int delay, ItemData2 itemData, ActionList data) {
        int damageSePlayed = 0;

        try {
            // Like applyDamageWithEffects, but with type 4 as the critical marker and no use line
            // for own hits. The first pairing-10 hit flushes only the queued notices.
            ensureTargets(data);

            Vector vector = new Vector();
            vector.clear();
            boolean skillTextSent = false;
            int critOffset = -1;
            for( int i = 0; i < data.entries.size(); i++ ) {
                int targetId = data.entries.get(i).arg;
                int value = data.entries.get(i).value;

                byte type = data.entries.get(i).type;
                vector = collectMessages(data.entries.get(i), vector);
                switch (type) {
                    case 4:
                        critOffset = -32768;
                        break;
                }

                if( type == 1 ) {
                    AnimRange damageInfo = buildAttackInfo(data.param, targetId, type);
                    if (damageInfo.frameCount == 0) continue;

                    switch (damageInfo.frameCount) {
                        case 10:
                            if(!skillTextSent){
                                sendMessages(vector);
                                vector.clear();
                                skillTextSent = true;
                            }
                            sendMessage(formatSkillDamage(damageInfo.end.getName(), value), delay, true);
                            DamageTextManager.addDamageWithOffset(damageInfo.end.getPosition(), critOffset, value, delay, (byte) 1);
                            BalanceDebugMenu.getInstance().logAttack(targetId, DamageKind.SKILL_DAMAGE, itemData.getItemId(), false, value);
                            break;
                        case 11:
                            if(!skillTextSent) {
                                sendMessage(formatSkillTargetUse(damageInfo.start.getName(), itemData.getName()), delay, true);
                                skillTextSent = true;
                            }
                            sendMessage(formatSkillDamageToFrom(damageInfo.start.getName(), damageInfo.end.getName(), value), delay, true);
                            DamageTextManager.addDamageWithOffset(damageInfo.end.getPosition(), critOffset, value, delay, (byte) 2);
                            break;
                        case 12:
                            DamageTextManager.addDamageWithOffset(damageInfo.end.getPosition(), critOffset, value, delay, (byte) 15);
                            break;
                    }
                    // Cleared after every shown hit, before the sound, so a type-4 entry marks
                    // only the next shown hit. An entry skipped by the continue keeps it.
                    critOffset = -1;
                    if( damageSePlayed == 0 ) {
                        SePlayer.getInstance().play(itemData, delay);
                        damageSePlayed = 1;
                    }
                    // The effect sits on each target and takes delay, unlike
                    // applyDamageWithEffects, which draws from caster to target with 0.
                    EffectManager.getInstance().addSkillEffectAt(itemData, damageInfo.end.getPosition(), damageInfo.end.getPosition(), targetId, delay);
                }
            }

        } catch (Exception e) {
            CrashReporter.reportExceptionWithNote(e, "skl = " + data.id);
        }
    }

    /** Applies the effects of resurrection skills and logs them. */
    public final void applyResurrectionEffects(int delay, ItemData2 itemData, ActionList data) {
        try {
            // There is no ensureTargets, so an empty list does nothing and plays no sound.
            int reviveSePlayed = 0;
            for( int i = 0; i < data.entries.size(); i++ ) {
                int targetId = data.entries.get(i).arg;
                int value = data.entries.get(i).value;
                byte type = data.entries.get(i).type;

                if( type == 0 ) {
                    AnimRange reviveInfo = buildAttackInfo(data.param, targetId, type);
                    if (reviveInfo.frameCount == 0) continue;

                    switch (reviveInfo.frameCount) {
                        // Pairings 1, 4 and 7 are the own character being revived by itself, a
                        // party member or another player. Pairings 2 and 3 are the own character
                        // reviving someone else.
                        case 1:
                        case 4:
                        case 7:
                            sendMessage(formatSkillUse(itemData.getName()), delay, true);
                            sendMessage(com.galnenia.iruna_alpha.ISFramework.getLocalizedString("skill_resurrection_log"), delay, true);
                            break;
                        case 2:
                        case 3:
                            // Takes the skill name first and the target's name second.
                            sendMessage(BattleEventHandler.getInstance().formatSkillUseOn(itemData.getName(), reviveInfo.end.getName()), delay, true);
                            break;
                    }
                    EffectManager.getInstance().addSkillEffectAt(itemData, reviveInfo.end.getPosition(), reviveInfo.end.getPosition(), targetId, delay);
                    reviveSePlayed = 1;
                }
            }
            if (reviveSePlayed != 0) {
                SePlayer.getInstance().play(itemData, 0);
            }
        } catch (Exception e) {
            CrashReporter.reportExceptionWithNote(e, "skl = " + data.id);
        }
    }


    /**
     * Sends a single use line. delay ends up in the fourth slot of sendMessage.
     */
    public final void logSkillUse(final int delay, final ItemData2 skill) { sendMessage(formatSkillUse(skill.getName()), delay, true); }

    /**
     * Damage on type-1 entries, with type 4 as the critical marker. The first own hit flushes the
     * queued notices and then sends the use line. Each hit sends its line and number, and own hits
     * are recorded through addDamageRecord. Every shown hit gets an effect at the target.
     */
    public final void applyTargetDamageSkill(final int delay, final ItemData2 skill, final ActionList actionList) {
        try {
            ensureTargets(actionList);
            Vector<String> elements = new Vector<String>();
            elements.clear();
            boolean soundPlayed = false;
            boolean logged = false;
            int damageStyle = -1;
            for (int i = 0; i < actionList.entries.size(); ++i) {
                final int targetId = actionList.entries.get(i).arg;
                final int value = actionList.entries.get(i).value;
                final byte type = actionList.entries.get(i).type;
                elements = collectMessages(actionList.entries.get(i), elements);
                switch (type) {
                    case 4: {
                        damageStyle = -32768;
                        break;
                    }
                    default:
                        break;
                }
                if (type == 1) {
                    final AnimRange targets = buildAttackInfo(actionList.param, targetId, type);
                    if (targets.frameCount == 0) {
                        continue;
                    }
                    switch (targets.frameCount) {
                        case 10: {
                            if (!logged) {
                                this.sendMessages(elements);
                                elements.clear();
                                this.sendMessage(formatSkillUse(skill.getName()), delay, true);
                                logged = true;
                            }
                            this.sendMessage(formatSkillDamage(targets.end.getName(), value), delay, true);
                            DamageTextManager.addDamageWithOffset(targets.end.getPosition(), damageStyle, value, delay, (byte) 1);
                            BalanceDebugMenu.getInstance().addDamageRecord(targetId, DamageKind.SKILL_DAMAGE, skill.getId(), false, value);
                            break;
                        }
                        case 11: {
                            if (!logged) {
                                this.sendMessage(formatSkillTargetUse(targets.start.getName(), skill.getName()), delay, true);
                                logged = true;
                            }
                            this.sendMessage(formatSkillDamageToFrom(targets.start.getName(), targets.end.getName(), value), delay, true);
                            DamageTextManager.addDamageWithOffset(targets.end.getPosition(), damageStyle, value, delay, (byte) 2);
                            break;
                        }
                        case 12: {
                            DamageTextManager.addDamageWithOffset(targets.end.getPosition(), damageStyle, value, delay, (byte) 15);
                            break;
                        }
                        // buildAttackInfo with type 1 yields only 0, 10, 11 or 12, so this
                        // continue is not reached in practice. If it were, it would skip the style
                        // reset, the effect and the sound for that entry.
                        default:
                            continue;
                    }
                    // Reset after the hit, so one type-4 entry marks only the next shown hit.
                    damageStyle = -1;
                    EffectManager.getInstance().addSkillEffectAt(skill, targets.end.getPosition(), targets.end.getPosition(), targetId, delay);
                    if (!soundPlayed) {
                        // The sound goes with the first shown hit and receives delay.
                        SePlayer.getInstance().play(skill, delay);
                        soundPlayed = true;
                    }
                }
            }
        }
        catch (Exception ex) {
            CrashReporter.reportExceptionWithNote(ex, "skl = " + actionList.id);
        }
    }

    /**
     * Same line, number and record handling as applyTargetDamageSkill. Only the effect differs: it
     * is placed at the caster and turned to face away from the target.
     */
    public final void applyDirectionalDamageSkill(final int delay, final ItemData2 skill, final ActionList actionList) {
        try {
            ensureTargets(actionList);
            Vector<String> elements = new Vector<String>();
            elements.clear();
            boolean soundPlayed = false;
            boolean logged = false;
            int damageStyle = -1;
            for (int i = 0; i < actionList.entries.size(); ++i) {
                final int targetId = actionList.entries.get(i).arg;
                final int value = actionList.entries.get(i).value;
                final byte type = actionList.entries.get(i).type;
                elements = collectMessages(actionList.entries.get(i), elements);
                switch (type) {
                    case 4: {
                        damageStyle = -32768;
                        break;
                    }
                    default:
                        break;
                }
                if (type == 1) {
                    final AnimRange targets = buildAttackInfo(actionList.param, targetId, type);
                    if (targets.frameCount == 0) {
                        continue;
                    }
                    switch (targets.frameCount) {
                        case 10: {
                            if (!logged) {
                                this.sendMessages(elements);
                                elements.clear();
                                this.sendMessage(formatSkillUse(skill.getName()), delay, true);
                                logged = true;
                            }
                            this.sendMessage(formatSkillDamage(targets.end.getName(), value), delay, true);
                            DamageTextManager.addDamageWithOffset(targets.end.getPosition(), damageStyle, value, delay, (byte) 1);
                            BalanceDebugMenu.getInstance().addDamageRecord(targetId, DamageKind.SKILL_DAMAGE, skill.getId(), false, value);
                            break;
                        }
                        case 11: {
                            if (!logged) {
                                this.sendMessage(formatSkillTargetUse(targets.start.getName(), skill.getName()), delay, true);
                                logged = true;
                            }
                            this.sendMessage(formatSkillDamageToFrom(targets.start.getName(), targets.end.getName(), value), delay, true);
                            DamageTextManager.addDamageWithOffset(targets.end.getPosition(), damageStyle, value, delay, (byte) 2);
                            break;
                        }
                        case 12: {
                            DamageTextManager.addDamageWithOffset(targets.end.getPosition(), damageStyle, value, delay, (byte) 15);
                            break;
                        }
                        default:
                            continue;
                    }
                    damageStyle = -1;
                    // Effect at the attacker, turned to face away from the target
                    final double angle = (float) Math.atan2(targets.start.getPosition().x - targets.end.getPosition().x, targets.start.getPosition().z - targets.end.getPosition().z);
                    // Only y is rotated; x and z stay 0. The degree value is offset by 180 before
                    // it is stored.
                    final Vector3 vector3 = new Vector3(0.0f, (float)Math.toDegrees(angle) + 180.0f, 0.0f);
                    EffectManager.getInstance().addSkillEffectWithTarget(skill, targets.start.getPosition(), targets.start.getPosition(), vector3, targetId, delay);
                    if (!soundPlayed) {
                        SePlayer.getInstance().play(skill, delay);
                        soundPlayed = true;
                    }
                }
            }
        }
        catch (Exception ex) {
            CrashReporter.reportExceptionWithNote(ex, "skl = " + actionList.id);
        }
    }

    /**
     * Pairing 1 (own self-cast) gets the use line and two fixed notices. Every shown type-0 entry
     * gets the effect at its target, and the sound plays once after the loop even when nothing was
     * shown. Failures go only to the native log.
     */
    public final void applyBloodThrow(final int delay, final ItemData2 skill, final ActionList actionList) {
        try {
            ensureTargets(actionList);
            for (int i = 0; i < actionList.entries.size(); ++i) {
                final int targetId = actionList.entries.get(i).arg;
                final int value = actionList.entries.get(i).value;
                final byte type = actionList.entries.get(i).type;
                if (type == 0) {
                    final AnimRange targets = buildAttackInfo(actionList.param, targetId, type);
                    if (targets.frameCount == 0) {
                        continue;
                    }
                    switch (targets.frameCount) {
                        case 1: {
                            this.sendMessage(formatSkillUse(skill.getName()), delay, true);
                            this.sendMessage(ISFramework.getString("skill_bloodthrow_log_critical"), delay, true);
                            this.sendMessage(ISFramework.getString("skill_bloodthrow_log_bleeding"), delay, true);
                            break;
                        }
                        default:
                            break;
                    }
                    EffectManager.getInstance().addSkillEffectAt(skill, targets.end.getPosition(), targets.end.getPosition(), targetId, delay);
                }
            }
            SePlayer.getInstance().play(skill, 0);
        }
        catch (Exception ex) {
            NativeConnection.addLog("skl = " + actionList.id);
        }
    }

    /**
     * Same line and number handling as applyTargetDamageSkill. The first shown hit also adds an
     * effect at the caster before the per-target hit effect.
     */
    public final void applyChainDamageSkill(final int delay, final ItemData2 skill, final ActionList actionList) {
        try {
            ensureTargets(actionList);
            Vector<String> elements = new Vector<String>();
            elements.clear();
            boolean soundPlayed = false;
            boolean logged = false;
            int damageStyle = -1;
            for (int i = 0; i < actionList.entries.size(); ++i) {
                final int targetId = actionList.entries.get(i).arg;
                final int value = actionList.entries.get(i).value;
                final byte type = actionList.entries.get(i).type;
                elements = collectMessages(actionList.entries.get(i), elements);
                switch (type) {
                    case 4: {
                        damageStyle = -32768;
                        break;
                    }
                    default:
                        break;
                }
                if (type == 1) {
                    final AnimRange targets = buildAttackInfo(actionList.param, targetId, type);
                    if (targets.frameCount == 0) {
                        continue;
                    }
                    switch (targets.frameCount) {
                        case 10: {
                            if (!logged) {
                                this.sendMessages(elements);
                                elements.clear();
                                this.sendMessage(formatSkillUse(skill.getName()), delay, true);
                                logged = true;
                            }
                            this.sendMessage(formatSkillDamage(targets.end.getName(), value), delay, true);
                            DamageTextManager.addDamageWithOffset(targets.end.getPosition(), damageStyle, value, delay, (byte) 1);
                            BalanceDebugMenu.getInstance().addDamageRecord(targetId, DamageKind.SKILL_DAMAGE, skill.getId(), false, value);
                            break;
                        }
                        case 11: {
                            if (!logged) {
                                this.sendMessage(formatSkillTargetUse(targets.start.getName(), skill.getName()), delay, true);
                                logged = true;
                            }
                            this.sendMessage(formatSkillDamageToFrom(targets.start.getName(), targets.end.getName(), value), delay, true);
                            DamageTextManager.addDamageWithOffset(targets.end.getPosition(), damageStyle, value, delay, (byte) 2);
                            break;
                        }
                        case 12: {
                            DamageTextManager.addDamageWithOffset(targets.end.getPosition(), damageStyle, value, delay, (byte) 15);
                            break;
                        }
                        default:
                            continue;
                    }
                    damageStyle = -1;
                    // The caster's effect and sound only once, then a hit effect on every target
                    if (!soundPlayed) {
                        EffectManager.getInstance().addSkillEffectAt(skill, targets.start.getPosition(), targets.start.getPosition(), targetId, delay);
                        SePlayer.getInstance().play(skill, delay);
                        soundPlayed = true;
                    }
                    // This overwrites the durability of the caller's ItemData2 before every target
                    // effect, and the change outlasts the call. The caster effect above runs
                    // before the first write, so it uses whatever durability the item held when
                    // this call began.
                    skill.setDurability(17356);
                    EffectManager.getInstance().addSkillEffectAt(skill, targets.end.getPosition(), targets.end.getPosition(), targetId, delay);
                }
            }
        }
        catch (Exception ex) {
            CrashReporter.reportExceptionWithNote(ex, "skl = " + actionList.id);
        }
    }

    /**
     * There is no ensureTargets, so an empty list shows nothing and plays no sound. Pairings 1, 4
     * and 7 are the own character receiving the skill; 2 and 3 are the own character casting it on
     * someone else.
     */
    public final void applyAccelerate(final int delay, final ItemData2 skill, final ActionList actionList) {
        try {
            boolean anyHit = false;
            for (int i = 0; i < actionList.entries.size(); ++i) {
                final int targetId = actionList.entries.get(i).arg;
                final int value = actionList.entries.get(i).value;
                final byte type = actionList.entries.get(i).type;
                if (type == 0) {
                    final AnimRange targets = buildAttackInfo(actionList.param, targetId, type);
                    if (targets.frameCount == 0) {
                        continue;
                    }
                    switch (targets.frameCount) {
                        case 1:
                        case 4:
                        case 7: {
                            this.sendMessage(formatSkillUse(skill.getName()), delay, true);
                            this.sendMessage(ISFramework.getString("skill_accelerate_log"), delay, true);
                            break;
                        }
                        case 2:
                        case 3: {
                            BattleEventHandler.getInstance();
                            this.sendMessage(BattleEventHandler.formatSkillUseOn(targets.end.getName(), skill.getName()), delay, true);
                            break;
                        }
                        default:
                            break;
                    }
                    EffectManager.getInstance().addSkillEffectAt(skill, targets.end.getPosition(), targets.end.getPosition(), targetId, delay);
                    anyHit = true;
                }
            }
            if (anyHit) {
                SePlayer.getInstance().play(skill, 0);
            }
        }
        catch (Exception ex) {
            CrashReporter.reportExceptionWithNote(ex, "skl = " + actionList.id);
        }
    }

    /**
     * Pairing 1 gets the use line and a fixed notice. Every shown type-0 entry gets an effect at
     * its target, and the sound plays after the loop with 0.
     */
    public final void applyDash(final int delay, final ItemData2 skill, final ActionList actionList) {
        try {
            ensureTargets(actionList);
            for (int i = 0; i < actionList.entries.size(); ++i) {
                final int targetId = actionList.entries.get(i).arg;
                final int value = actionList.entries.get(i).value;
                final byte type = actionList.entries.get(i).type;
                if (type == 0) {
                    final AnimRange targets = buildAttackInfo(actionList.param, targetId, type);
                    if (targets.frameCount == 0) {
                        continue;
                    }
                    switch (targets.frameCount) {
                        case 1: {
                            this.sendMessage(formatSkillUse(skill.getName()), delay, true);
                            this.sendMessage(ISFramework.getString("skill_dash_log"), delay, true);
                            break;
                        }
                        default:
                            break;
                    }
                    EffectManager.getInstance().addSkillEffectAt(skill, targets.end.getPosition(), targets.end.getPosition(), targetId, delay);
                }
            }
            SePlayer.getInstance().play(skill, 0);
        }
        catch (Exception ex) {
            CrashReporter.reportExceptionWithNote(ex, "skl = " + actionList.id);
        }
    }

    public final void applyBunshin(final int delay, final ItemData2 skill, final ActionList actionList) {
        try {
            // Looked up once per call. When it is null, only the skill's own effect plays for each
            // hit.
            final ItemData2 apEntry = NativeConnection.getApEntry(7102);
            boolean soundPlayed = false;
            int damageStyle = -1;
            boolean critical = false;
            int flameDamage = 0;
            Vector<String> elements = new Vector<String>();
            elements.clear();
            ensureTargets(actionList);
            // Find the number of erased clones (action type 3), -1 if there is none
            int index = 0;
            int erasedClones;
            // erasedClones takes each visited entry's value, but that value is kept only when the
            // loop stops on the first type-3 entry; running off the end sets -1. With a type-3
            // entry of value 2 it is 2, and for the own caster the current unit's clone count is
            // updated to 2.
            while (true) {
                if (index >= actionList.entries.size()) {
                    erasedClones = -1;
                    break;
                }
                final byte type = actionList.entries.get(index).type;
                erasedClones = actionList.entries.get(index).value;
                if (type != 3) {
                    ++index;
                    continue;
                }
                if (actionList.param == PlayerAvatar.getInstance().getAvatarUuid()) {
                    WarpController.getInstance().getCurrentUnit().updateCloneCount(erasedClones);
                }
                break;
            }
            boolean logged = false;
            for (int j = 0; j < actionList.entries.size(); ++j) {
                final int targetId = actionList.entries.get(j).arg;
                final int value = actionList.entries.get(j).value;
                final byte type = actionList.entries.get(j).type;
                elements = collectMessages(actionList.entries.get(j), elements);
                switch (type) {
                    // critical and damageStyle are never cleared in this method, so a type-7 entry
                    // makes every later hit in the call critical.
                    case 7: {
                        critical = true;
                        damageStyle = -32768;
                        break;
                    }
                    // flameDamage also persists across entries, and every later own hit subtracts
                    // it from its value.
                    case 23: {
                        flameDamage = value;
                        break;
                    }
                    default:
                        break;
                }
                if (type == 1) {
                    final AnimRange targets = buildAttackInfo(actionList.param, targetId, type);
                    if (targets.frameCount == 0) {
                        continue;
                    }
                    switch (targets.frameCount) {
                        case 10: {
                            // Example: value 500 with flameDamage 120 gives 380 in the damage line
                            // and a separate line for the 120 flame damage, while the floating
                            // number still shows 500.
                            final int directDamage = value - flameDamage;
                            if (!logged) {
                                this.sendMessages(elements);
                                elements.clear();
                                // Only a count of 0 or more adds a clone line; -1 (no type-3
                                // entry) adds none. These lines go to channel 8 through the
                                // three-argument addMessage, ahead of the use line.
                                if (erasedClones == 0) {
                                    final String message = ISFramework.getString("format_skill_bunshin_none");
                                    ChatLogView.getInstance().addMessage(8, 0, message);
                                }
                                else if (erasedClones > 0) {
                                    final String message = String.format(ISFramework.getString("format_skill_bunshin_erased"), Integer.valueOf(erasedClones));
                                    ChatLogView.getInstance().addMessage(8, 0, message);
                                }
                                this.sendMessage(formatSkillUse(skill.getName()), delay, true);
                                logged = true;
                            }
                            this.sendMessage(critical ? formatCritDamage(targets.end.getName(), directDamage) : formatSkillDamage(targets.end.getName(), directDamage), delay, true);
                            if (flameDamage > 0) {
                                this.sendMessage(String.format(ISFramework.getString("format_skill_phantom_flame_damage"), Integer.valueOf(flameDamage)), delay, true);
                            }
                            DamageTextManager.addDamageWithOffset(targets.end.getPosition(), damageStyle, value, delay, (byte) 1);
                            BalanceDebugMenu.getInstance().addDamageRecord(targetId, DamageKind.SKILL_DAMAGE, skill.getId(), critical, directDamage);
                            // The flame part is recorded under a fixed id, separately from the
                            // direct part, and it is recorded even when flameDamage is 0.
                            BalanceDebugMenu.getInstance().addDamageRecord(targetId, DamageKind.SKILL_DAMAGE, 7365, false, flameDamage);
                            break;
                        }
                        case 11: {
                            if (!logged) {
                                this.sendMessage(formatSkillTargetUse(targets.start.getName(), skill.getName()), delay, true);
                                logged = true;
                            }
                            // Party hits show the full value in the line, not split into direct
                            // and flame parts.
                            this.sendMessage(critical ? formatCritDamageToFrom(targets.start.getName(), targets.end.getName(), value) : formatSkillDamageToFrom(targets.start.getName(), targets.end.getName(), value), delay, true);
                            DamageTextManager.addDamageWithOffset(targets.end.getPosition(), damageStyle, value, delay, (byte) 2);
                            break;
                        }
                        case 12: {
                            DamageTextManager.addDamageWithOffset(targets.end.getPosition(), damageStyle, value, delay, (byte) 15);
                            break;
                        }
                        default:
                            break;
                    }
                    if (!soundPlayed) {
                        SePlayer.getInstance().play(skill, delay);
                        soundPlayed = true;
                    }
                    // The skill effect goes between caster and target, and the extra entry's
                    // effect is layered over it with the same endpoints.
                    EffectManager.getInstance().addSkillEffectBetween(skill, targets.start.getPosition(), targets.end.getPosition(), targetId, 0.0f);
                    if (apEntry != null) {
                        EffectManager.getInstance().addSkillEffectBetween(apEntry, targets.start.getPosition(), targets.end.getPosition(), targetId, 0.0f);
                    }
                }
            }
        }
        catch (Exception ex) {
            NativeConnection.addLog("skl = " + actionList.id);
        }
    }

    /**
     * The sound plays with 0 on the first shown type-0 entry, and each effect is aimed from the
     * caster to that target with delay.
     */
    public final void applySupportSkill(final int delay, final ItemData2 skill, final ActionList actionList) {
        try {
            ensureTargets(actionList);
            boolean soundPlayed = false;
            for (int i = 0; i < actionList.entries.size(); ++i) {
                final int targetId = actionList.entries.get(i).arg;
                final int value = actionList.entries.get(i).value;
                final byte type = actionList.entries.get(i).type;
                if (type == 0) {
                    final AnimRange targets = buildAttackInfo(actionList.param, targetId, type);
                    if (targets.frameCount == 0) {
                        continue;
                    }
                    switch (targets.frameCount) {
                        case 1: {
                            this.sendMessage(formatSkillUse(skill.getName()), delay, true);
                            break;
                        }
                        case 5: {
                            this.sendMessage(formatSkillTargetUse(targets.start.getName(), skill.getName()), delay, true);
                            break;
                        }
                        default:
                            break;
                    }
                    if (!soundPlayed) {
                        SePlayer.getInstance().play(skill, 0);
                        soundPlayed = true;
                    }
                    EffectManager.getInstance().addSkillEffectAt(skill, targets.start.getPosition(), targets.end.getPosition(), targetId, delay);
                }
            }
        }
        catch (Exception ex) {
            NativeConnection.addLog("skl = " + actionList.id);
        }
    }

    public final void applyFireArtAura(final int delay, final ItemData2 skill, final ActionList actionList) {
        try {
            boolean logged = false;
            boolean soundPlayed = false;
            int flameDamage = 0;
            Vector<String> elements = new Vector<String>();
            elements.clear();
            ensureTargets(actionList);
            for (int i = 0; i < actionList.entries.size(); ++i) {
                final int targetId = actionList.entries.get(i).arg;
                final int value = actionList.entries.get(i).value;
                final byte type = actionList.entries.get(i).type;
                elements = collectMessages(actionList.entries.get(i), elements);
                switch (type) {
                    case 6: {
                        // Aura damage is only logged for the own character
                        if (actionList.param == PlayerAvatar.getInstance().getAvatarUuid()) {
                            // The monster comes from the entry's own arg. A missing monster
                            // silently skips both the line and the record.
                            final BattleUnit monster = MonsterManager.getInstance().getMonsterById(targetId);
                            if (monster != null) {
                                this.sendMessage(String.format(ISFramework.getString("format_skill_fire_art_aura_damage"), monster.getName(), Integer.valueOf(value)), delay, true);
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
                    final AnimRange targets = buildAttackInfo(actionList.param, targetId, type);
                    if (targets.frameCount == 0) {
                        continue;
                    }
                    switch (targets.frameCount) {
                        case 10: {
                            // Same split as applyBunshin: the line shows value minus the last
                            // type-23 amount, and the number shows the full value.
                            final int directDamage = value - flameDamage;
                            if (!logged) {
                                this.sendMessages(elements);
                                elements.clear();
                                this.sendMessage(formatSkillUse(skill.getName()), delay, true);
                                logged = true;
                            }
                            this.sendMessage(formatSkillDamage(targets.end.getName(), directDamage), delay, true);
                            if (flameDamage > 0) {
                                this.sendMessage(String.format(ISFramework.getString("format_skill_phantom_flame_damage"), Integer.valueOf(flameDamage)), delay, true);
                            }
                            // No critical marker is read here; every number uses -1 as its style
                            // argument.
                            DamageTextManager.addDamageWithOffset(targets.end.getPosition(), -1, value, delay, (byte) 1);
                            BalanceDebugMenu.getInstance().addDamageRecord(targetId, DamageKind.SKILL_DAMAGE, skill.getId(), false, directDamage);
                            BalanceDebugMenu.getInstance().addDamageRecord(targetId, DamageKind.SKILL_DAMAGE, 7365, false, flameDamage);
                            break;
                        }
                        case 11: {
                            if (!logged) {
                                this.sendMessage(formatSkillTargetUse(targets.start.getName(), skill.getName()), delay, true);
                                logged = true;
                            }
                            this.sendMessage(formatSkillDamageToFrom(targets.start.getName(), targets.end.getName(), value), delay, true);
                            DamageTextManager.addDamageWithOffset(targets.end.getPosition(), -1, value, delay, (byte) 2);
                            break;
                        }
                        case 12: {
                            DamageTextManager.addDamageWithOffset(targets.end.getPosition(), -1, value, delay, (byte) 15);
                            break;
                        }
                        default:
                            break;
                    }
                    if (!soundPlayed) {
                        SePlayer.getInstance().play(skill, delay);
                        soundPlayed = true;
                    }
                    // flameDamage is never cleared, so once it is nonzero every later hit in the
                    // call uses the paired effect at 1.5 scale.
                    if (flameDamage > 0) {
                        final Vector3 scale = new Vector3(1.5f, 1.5f, 1.5f);
                        EffectManager.getInstance().addSkillEffectWithPair(skill, targets.start.getPosition(), targets.end.getPosition(), null, scale, targetId, 0.0f);
                    }
                    else {
                        EffectManager.getInstance().addSkillEffectBetween(skill, targets.start.getPosition(), targets.end.getPosition(), targetId, 0.0f);
                    }
                }
            }
        }
        catch (Exception ex) {
            NativeConnection.addLog("skl = " + actionList.id);
        }
    }

    // Applies skill results to their targets: damage and recovery numbers, chat messages, effects,
    // sounds and emotes.


    public final void applyLimitBreakSkill(int undeadBonus,
                                           ItemData2 actionItem,
                                           ActionList actionList) {
        // undeadBonus is used only as the delay for the lines, numbers, effects and sound in this
        // method.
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
                byte type = actionList.entries.get(i).type;
                int target = actionList.entries.get(i).arg;
                damage = actionList.entries.get(i).value;

                if (type == 3) {
                    if (target == PlayerAvatar.getInstance().getAvatarUuid()) {
                        nontargetedHasHealEntry = true;
                    }
                }
            }

            // Process actions
            for (int i = 0; i < actionList.entries.size(); i++) {
                byte type = actionList.entries.get(i).type;
                int target = actionList.entries.get(i).arg;
                damage = actionList.entries.get(i).value;

                pendingMessages = collectMessages(actionList.entries.get(i), pendingMessages);

                if (type == 1) {
                    AnimRange range = buildAttackInfo(actionList.param, target, type);
                    if (range.frameCount != 0) {
                        switch (range.frameCount) {
                            // Placed first but still only a fallback: type-1 entries yield 10, 11
                            // or 12, so this is not reached.
                            default:
                                continue;
                            case 10: {
                                // Queued notices are flushed before every own hit, not only the
                                // first. This method sends no use line.
                                sendMessages(pendingMessages);
                                pendingMessages.clear();

                                sendMessage(formatSkillDamage(range.end.getName(), damage), undeadBonus, true);

                                final byte stateByte = 1;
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
                            // Hits by other players show no number and no line, but they still get
                            // the effect and can trigger the sound.
                            case 12:
                                break;
                        }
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
                // Sent after all hits, so the overheat notice follows the damage lines.
                String text = ISFramework.getResourceString("skill_limit_break_overheat");
                sendMessage(text, undeadBonus, true);
            }

        } catch (Exception e) {
            CrashReporter.reportExceptionWithNote(e, "skl = " + actionList.id);
        }
    }

    /**
     * Heal display with style bytes from buildEffectInfo's mode 3. target is the RenderObject
     * whose name opens the line for casts by a party member. There is no ensureTargets.
     */
    public final void applyRecoverySkill(int delay, ItemData2 item, RenderObject target, ActionList actionList) {
        boolean skillMessageSent;

        try {
            skillMessageSent = false;
            for (int i = 0; i < actionList.entries.size(); i++) {
                int targetId = actionList.entries.get(i).arg;
                int value = actionList.entries.get(i).value;
                byte type = actionList.entries.get(i).type;

                if (type == 0) {
                    // Mode 3 makes the own character's heals on party members and others use style
                    // 1, while the pairing code still tells 2 and 3 apart.
                    AnimRange range = buildEffectInfo(actionList.param, targetId, type, 3);
                    if (range.frameCount != 0) {
                        final int greenHeal = -16711936;
                        int color = greenHeal;

                        switch (range.frameCount) {
                            default:
                                break;
                            case 1:
                                sendMessage(formatSkillUse(item.getName()), delay, true);
                                String message = String.format(ISFramework.getResourceString("format_skill_heal_hp"), range.end.getName(), value);
                                sendMessage(message, delay, true);
                                // range.flags supplies the style: 1 for every own cast in mode 3,
                                // and 1, 2 or 15 by target for casts by other players.
                                DamageTextManager.addDamageWithOffset(range.end.getPosition(), color, value, delay, range.flags);
                                BalanceDebugMenu.getInstance().logRecovery(DamageKind.SKILL_RECOVERY, item.getItemId(), value);
                                break;
                            case 2:
                            case 3:
                                message = String.format(ISFramework.getResourceString("format_skill_heal_hp"), range.end.getName(), value);
                                sendMessage(message, delay, true);
                                DamageTextManager.addDamageWithOffset(range.end.getPosition(), color, value, delay, range.flags);
                                BalanceDebugMenu.getInstance().logRecovery(DamageKind.SKILL_RECOVERY, item.getItemId(), value);
                                break;
                            case 4:
                            case 5:
                            case 6:
                                if (!skillMessageSent) {
                                    // The title names the target argument, not range.start, and it
                                    // is sent once, for the first party-caster entry.
                                    sendMessage(formatSkillTargetUse(target.getName(), item.getName()), delay, true);
                                    skillMessageSent = true;
                                }

                                message = String.format(ISFramework.getResourceString("format_skill_heal_hp"), range.end.getName(), value);
                                sendMessage(message, delay, true);
                                DamageTextManager.addDamageWithOffset(range.end.getPosition(), color, value, delay, range.flags);
                                BalanceDebugMenu.getInstance().logRecovery(DamageKind.SKILL_RECOVERY, item.getItemId(), value);
                                break;
                            case 7:
                            case 8:
                            case 9:
                                // Heals by other players show only the number, and their recovery
                                // is still recorded.
                                DamageTextManager.addDamageWithOffset(range.end.getPosition(), color, value, delay, range.flags);
                                BalanceDebugMenu.getInstance().logRecovery(DamageKind.SKILL_RECOVERY, item.getItemId(), value);
                                break;
                        }

                        EffectManager.getInstance().addSkillEffectAt(item, range.end.getPosition(), range.end.getPosition(), targetId, delay);
                    }
                }
            }

            // The sound plays once, even when no entry was shown
            SePlayer.getInstance().play(item, delay);
        } catch (Exception e) {
            CrashReporter.reportExceptionWithNote(e, "skl = " + actionList.id);
        }
    }

    /**
     * Posts green heal numbers with 0 in place of the delay and plays the sound once. For
     * counts 4-9 it plays the kiss emote on the figure found by actionList.param. An exception
     * is reported with the skill id and stops the remaining entries.
     */
    public final void applyValentineSkill(ItemData2 item, ActionList actionList) {
        boolean sePlayed = false;
        // Main handler for the Valentine’s Day skill.
        try {
            for (int i = 0; i < actionList.entries.size(); i++) {
                int targetId = actionList.entries.get(i).arg;
                int value = actionList.entries.get(i).value;
                byte type = actionList.entries.get(i).type;

                if (type == 0) {
                    // Pairing 1 (own self-cast) falls outside the switch: it gets no lines, no
                    // number and no emote, though it can still trigger the sound.
                    AnimRange range = buildAttackInfo(actionList.param, targetId, type);
                    if (range.frameCount != 0) {
                        Character figure = null;

                        switch (range.frameCount) {
                            case 2:
                            case 3: {
                                // The own character casting on others: the kiss line, then a heal
                                // line. The number uses style 1 even for targets outside the
                                // party.
                                sendMessage(ISFramework.getResourceString("skill_valentine_blow_a_kiss"), 0, true);
                                String string = String.format(ISFramework.getResourceString("format_skill_heal_hp"), range.end.getName(), value);
                                sendMessage(string, 0, true);
                                DamageTextManager.addDamageWithOffset(range.end.getPosition(), -16711936, value, 0, (byte) 1);
                            }
                            break;
                            case 4: {
                                String string = String.format(ISFramework.getResourceString("format_skill_target_use"), range.start.getName(), ISFramework.getResourceString("skill_valentine_blow_a_kiss"));
                                sendMessage(string, 0, true);
                                string = String.format(ISFramework.getResourceString("format_skill_heal_hp"), range.end.getName(), value);
                                sendMessage(string, 0, true);
                                DamageTextManager.addDamageWithOffset(range.end.getPosition(), -16711936, value, 0, (byte) 1);
                                figure = FigureManager.getInstance().getFigure(actionList.param);
                            }
                            break;
                            case 5:
                            case 6: {
                                String string = String.format(ISFramework.getResourceString("format_skill_target_use"), range.start.getName(), ISFramework.getResourceString("skill_valentine_blow_a_kiss"));
                                sendMessage(string, 0, true);
                                string = String.format(ISFramework.getResourceString("format_skill_heal_hp"), range.end.getName(), value);
                                sendMessage(string, 0, true);
                                DamageTextManager.addDamageWithOffset(range.end.getPosition(), -16711936, value, 0, (byte) 2);
                                figure = FigureManager.getInstance().getFigure(actionList.param);
                            }
                            break;
                            case 7:
                                DamageTextManager.addDamageWithOffset(range.end.getPosition(), -16711936, value, 0, (byte) 1);
                                figure = FigureManager.getInstance().getFigure(actionList.param);
                                break;
                            case 8:
                            case 9:
                                DamageTextManager.addDamageWithOffset(range.end.getPosition(), -16711936, value, 0, (byte) 15);
                                figure = FigureManager.getInstance().getFigure(actionList.param);
                                break;
                        }

                        // Play the sound once
                        if (!sePlayed) {
                            SePlayer.getInstance().play(item, 0);
                            sePlayed = true;
                        }

                        if (figure != null) {
                            // The caster's figure is moved onto the target, and its motion state
                            // is reset before useSkill, so the kiss motion plays at the target's
                            // position.
                            figure.setPosition(range.end.getPosition());
                            figure.resetMotionState();

                            EmotionData emotion = MotionManager.getInstance().getEmotionByName(ISFramework.getResourceString("emotion_valentine_kiss"));
                            if (emotion != null) {
                                MotionStep step = emotion.getStep(0);
                                // Only the first step of the named emotion is used, and its motion
                                // id depends on the figure's motion Z value.
                                figure.useSkill(MotionManager.getInstance().lookupMotionId(step, figure.getMotionZ()));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            CrashReporter.reportExceptionWithNote(e, "skl = " + actionList.id);
        }
    }

    public final void applyCastReset(ActionList actionList) {
        byte type;
        AnimRange range;

        AppConstants.getZeroValue();
        try {
            for (int i = 0; i < actionList.entries.size(); i++) {
                int targetId = actionList.entries.get(i).arg;
                int value = actionList.entries.get(i).value;
                type = actionList.entries.get(i).type;
                if (type == 0) {
                    // Only the own avatar's self entry does anything: the cast state is cleared,
                    // then attack action 24 starts. Other pairings are ignored, and any exception
                    // is swallowed.
                    range = buildAttackInfo(actionList.param, targetId, type);
                    if (range.frameCount != 0) {
                        switch (range.frameCount) {
                            case 1:
                                PlayerAvatar.getInstance().resetCastState();
                                PlayerAvatar.getInstance().startAttackAction(24, false, true);
                                break;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }



    /**
     * Only the first entry is used, whatever its type, and the caller picks the branch through
     * isMe and isHit instead of a pairing code. With an empty list get(0) throws, and since there
     * is no try here the exception reaches the caller. A missing monster shows nothing.
     */
    public final void applyPairedSkill(boolean isMe, boolean isHit, int delay, ItemData2 item, RenderObject target, ActionList actionList) {
        byte type = 0;

        // targetの取得
        int targetId = actionList.entries.get(0).arg;
        int value = actionList.entries.get(0).value;
        type = actionList.entries.get(0).type;

        BattleUnit monster = MonsterManager.getInstance().getMonsterById(targetId);
        if (monster != null) {
            if (isMe) {
                sendMessage(item.getName() + ISFramework.getResourceString("skill_bikkuri"), delay, true);
                sendMessage(formatSkillDamage(monster.getName(), value), delay, true);
                DamageTextManager.addDamageWithOffset(monster.getPosition(), -1, value, delay, (byte) 1);
                // The effect runs from the given RenderObject to the monster, and the first
                // entry's arg is passed as the id.
                EffectManager.getInstance().addSkillEffectAt(item, target.getPosition(), monster.getPosition(), actionList.entries.get(0).arg, delay);
                SePlayer.getInstance().play(item, delay);

                // Debug attack logging
                BalanceDebugMenu.getInstance().logAttack(targetId, DamageKind.SKILL_DAMAGE, item.getItemId(), false, value);
            } else if (isHit) {
                sendMessage(formatSkillTargetUse(target.getName(), item.getName()), delay, true);
                sendMessage(formatNormalDamage(target.getName(), monster.getName(), value), delay, true);
                DamageTextManager.addDamageWithOffset(monster.getPosition(), -1, value, delay, (byte) 2);
                EffectManager.getInstance().addSkillEffectAt(item, target.getPosition(), monster.getPosition(), actionList.entries.get(0).arg, delay);
                SePlayer.getInstance().play(item, delay);
            } else {
                DamageTextManager.addDamageWithOffset(monster.getPosition(), -1, value, delay, (byte) 15);
                EffectManager.getInstance().addSkillEffectAt(item, target.getPosition(), monster.getPosition(), actionList.entries.get(0).arg, delay);
                SePlayer.getInstance().play(item, delay);
            }
        }

    }

    /**
     * Like applyFireArtAura without the aura lines. A type-23 entry sets the flame part, which own
     * hits subtract in their damage line, and it stays in force for later hits.
     */
    public final void applyPhantomFlameSkill(int delay, ItemData2 item, ActionList actionList) {
        int targetId;
        byte type;
        int phantomFlameDamage;
        AnimRange range;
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
                targetId = actionList.entries.get(i).arg;
                damage_total = actionList.entries.get(i).value;
                type = actionList.entries.get(i).type;
                messages = collectMessages(actionList.entries.get(i), messages);

                switch (type) {
                    case (byte) 23:
                        // A type 23 entry holds the phantom flame damage
                        phantomFlameDamage = damage_total;
                        break;
                }

                if (type == 1) {
                    range = buildAttackInfo(actionList.param, targetId, type);
                    if (range.frameCount != 0) {
                        switch (range.frameCount) {
                            case 10: {
                                // The total includes the phantom flame damage; the attack's own part is the rest
                                int damage = damage_total - phantomFlameDamage;

                                if (!isMessageView) {
                                    sendMessages(messages);
                                    messages.clear();
                                    sendMessage(formatSkillUse(item.getName()), delay, true);
                                    isMessageView = true;
                                }
                                sendMessage(formatSkillDamage(range.end.getName(), damage), delay, true);
                                if (phantomFlameDamage > 0) {
                                    String string = String.format(ISFramework.getResourceString("format_skill_phantom_flame_damage"), phantomFlameDamage);
                                    sendMessage(string, delay, true);
                                }

                                final byte stateByte = 1;
                                final int rgba = -1;
                                // The number shows the full total, flame part included, while the
                                // line above shows only the direct part.
                                DamageTextManager.addDamageWithOffset(range.end.getPosition(), rgba, damage_total, delay, stateByte);

                                // Debug attack logging
                                BalanceDebugMenu.getInstance().logAttack(targetId, DamageKind.SKILL_DAMAGE, item.getItemId(), false, damage);
                                BalanceDebugMenu.getInstance().logAttack(targetId, DamageKind.SKILL_DAMAGE, 7365, false, phantomFlameDamage);
                                break;
                            }
                            case 12: {
                                final byte stateByte = 15;
                                final int rgba = -1;
                                DamageTextManager.addDamageWithOffset(range.end.getPosition(), rgba, damage_total, delay, stateByte);
                                break;
                            }
                            case 11: {
                                if (!isMessageView) {
                                    sendMessage(formatSkillTargetUse(range.start.getName(), item.getName()), delay, true);
                                    isMessageView = true;
                                }
                                // Party hits show the full total in the line, with no separate
                                // flame line.
                                sendMessage(formatSkillDamageToFrom(range.start.getName(), range.end.getName(), damage_total), delay, true);
                                final byte stateByte = 2;
                                final int rgba = -1;
                                DamageTextManager.addDamageWithOffset(range.end.getPosition(), rgba, damage_total, delay, stateByte);
                                break;
                            }
                        }
                        if (!bSound) {
                            SePlayer.getInstance().play(item, delay);
                            bSound = true;
                        }

                        // The paired 1.5-scale effect is used for every hit after any type-23
                        // entry with a positive value.
                        if (phantomFlameDamage > 0) {
                            Vector3 pos_s = range.start.getPosition();
                            Vector3 pos_e = range.end.getPosition();

                            Vector3 offset = new Vector3(1.5f, 1.5f, 1.5f);
                            EffectManager.getInstance().addSkillEffectWithPair(item, pos_s, pos_e, null, offset, targetId, 0.0F);
                        } else {
                            Vector3 pos_s = range.start.getPosition();
                            Vector3 pos_e = range.end.getPosition();
                            EffectManager.getInstance().addSkillEffectAt(item, pos_s, pos_e, targetId, 0.0F);
                        }
                    }
                }
            }
        } catch (Exception e) {
            NativeConnection.addLog("skl = " + actionList.id);
        }
    }

    public final void applyBunshinSkill(int delay, ItemData2 item, ActionList actionList) {
        int targetId;

        byte type;
        int count;
        int phantomFlameDamage;
        AnimRange range;
        Vector<String> messages;
        boolean isMessageView = false;
        boolean soundPlayed = false;
        int damage_total = 0;

        phantomFlameDamage = 0;
        try {
            count = -1;

            // item2 is the result of item.copy() with durability set to item id + 10000; for
            // example, id 7000 gives 17000. It is used only for the effect when flame damage is
            // present.
            ItemData2 item2 = item.copy();
            item2.setDurability(item.getItemId() + 10000);

            messages = new Vector<>();
            messages.clear();
            // The scan stops at the first type-3 entry. Its value is the clone count, and for the
            // own caster it is stored in the warp state. With no such entry, count stays -1.
            for (int j = 0; j < actionList.entries.size(); j++) {
                type = actionList.entries.get(j).type;
                damage_total = actionList.entries.get(j).value;
                if (type == 3) {
                    // The type 3 entry holds the clone count
                    count = damage_total;
                    if (actionList.param == PlayerAvatar.getInstance().getAvatarUuid()) {
                        WarpController.getInstance().getStateCopy().setCount(count);
                    }
                    break;
                }
            }

            ensureTargets(actionList);
            for (int i = 0; i < actionList.entries.size(); i++) {
                targetId = actionList.entries.get(i).arg;
                damage_total = actionList.entries.get(i).value;
                type = actionList.entries.get(i).type;
                messages = collectMessages(actionList.entries.get(i), messages);

                switch (type) {
                    case (byte) 23:
                        // A type 23 entry holds the phantom flame damage
                        phantomFlameDamage = damage_total;
                        break;
                }

                if (type == 1) {
                    range = buildAttackInfo(actionList.param, targetId, type);
                    if (range.frameCount != 0) {
                        switch (range.frameCount) {
                            case 10: {
                                // The total includes the phantom flame damage; the attack's own part is the rest
                                int damage = damage_total - phantomFlameDamage;

                                if (!isMessageView) {
                                    sendMessages(messages);
                                    messages.clear();
                                    if (phantomFlameDamage == 0) {
                                        // 幻炎なし
                                        sendMessage(formatSkillUse(item.getName()), delay, true);
                                    } else {
                                        // The clone line appears only when flame damage is
                                        // present: 0 gives the 'none' line, a positive count the
                                        // erased line, and -1 gives nothing.
                                        if (count == 0) {
                                            String Smessage = ISFramework.getResourceString("format_skill_bunshin_none");
                                            ChatLogView.getInstance().addMessage(8, 0, Smessage);
                                        } else if (count > 0) {
                                            String Smessage = String.format(ISFramework.getResourceString("format_skill_bunshin_erased"), count);
                                            ChatLogView.getInstance().addMessage(8, 0, Smessage);
                                        }
                                        // 幻炎の効果ダメージあり
                                        sendMessage(formatSkillUse(ISFramework.getResourceString("skill_dance_of_explosion")), delay, true);
                                    }
                                    isMessageView = true;
                                }
                                sendMessage(formatSkillDamage(range.end.getName(), damage), delay, true);
                                if (phantomFlameDamage > 0) {
                                    String string = String.format(ISFramework.getResourceString("format_skill_phantom_flame_damage"), phantomFlameDamage);
                                    sendMessage(string, delay, true);
                                }

                                // Split the total into count numbers, shown one after another
                                int delayTime = delay - 400;
                                int counter = count;
                                if (count <= 0) {
                                    counter = 1;
                                }
                                // Each share is the remaining total over the remaining count, so
                                // the last share takes the remainder and the shares always sum to
                                // the total. Example: total 100 and count 3 give 33, 33 and 34,
                                // shown at delay-400, delay-350 and delay-300. A count of 0 or -1
                                // shows one number with the whole total.
                                for (int n = 0; n < counter; n++) {
                                    int share;
                                    share = damage_total / (counter - n);

                                    final byte stateByte = 1;
                                    DamageTextManager.addFloatingDamage(range.end.getPosition(), -1, share, delayTime, stateByte, true);

                                    damage_total = damage_total - share;
                                    delayTime += 50;
                                }

                                // Debug attack logging
                                BalanceDebugMenu.getInstance().logAttack(targetId, DamageKind.SKILL_DAMAGE, item.getItemId(), false, damage);
                                BalanceDebugMenu.getInstance().logAttack(targetId, DamageKind.SKILL_DAMAGE, 7365, false, phantomFlameDamage);
                                break;
                            }
                            case 12: {
                                final byte stateByte = 15;
                                final int rgba = -1;
                                DamageTextManager.addDamageWithOffset(range.end.getPosition(), rgba, damage_total, delay, stateByte);
                                break;
                            }
                            case 11: {
                                if (!isMessageView) {
                                    if (phantomFlameDamage == 0) {
                                        // 通常のスキルメッセージ
                                        sendMessage(formatSkillTargetUse(range.start.getName(), item.getName()), delay, true);
                                    } else {
                                        sendMessage(formatSkillTargetUse(range.start.getName(), ISFramework.getResourceString("skill_dance_of_explosion")), delay, true);
                                    }

                                    isMessageView = true;
                                }
                                // Party hits show the full total in the line, then the same split
                                // as own hits but in style 2.
                                sendMessage(formatSkillDamageToFrom(range.start.getName(), range.end.getName(), damage_total), delay, true);

                                // Split the total into count numbers, shown one after another
                                int delayTime = delay - 400;
                                int counter = count;
                                if (count <= 0) {
                                    counter = 1;
                                }
                                for (int n = 0; n < counter; n++) {
                                    int share;
                                    share = damage_total / (counter - n);

                                    final byte stateByte = 2;
                                    DamageTextManager.addFloatingDamage(range.end.getPosition(), -1, share, delayTime, stateByte, true);

                                    damage_total = damage_total - share;
                                    delayTime += 50;
                                }

                                break;
                            }
                        }
                        if (!soundPlayed) {
                            SePlayer.getInstance().play(item, delay);
                            soundPlayed = true;
                        }

                        // The copy with the shifted durability shows the effect when flame damage
                        // is present; otherwise the caller's item does. Both are drawn from caster
                        // to target with no delay.
                        if (phantomFlameDamage > 0) {
                            // With phantom flame damage the copy with the shifted id shows the effect
                            EffectManager.getInstance().addSkillEffectAt(item2, range.start.getPosition(), range.end.getPosition(), targetId, 0.0F);
                        } else {
                            EffectManager.getInstance().addSkillEffectAt(item, range.start.getPosition(), range.end.getPosition(), targetId, 0.0F);
                        }
                    }
                }

            }
        } catch (Exception e) {
            NativeConnection.addLog("skl = " + actionList.id);
        }
    }

    public final void applyBloodPaintSkill(int delay, ItemData2 item, ActionList actionList) {
        try {
            // The sound plays only after the loop and only if an own self-cast was seen; other
            // pairings get at most the effect.
            ensureTargets(actionList);
            boolean playSound = false;

            for (int i = 0; i < actionList.entries.size(); i++) {
                int targetId = actionList.entries.get(i).arg;
                int value = actionList.entries.get(i).value;
                byte type = actionList.entries.get(i).type;

                if (type == 0) {
                    AnimRange range = buildAttackInfo(actionList.param, targetId, type);
                    if (range.frameCount != 0) {
                        switch (range.frameCount) {
                            default:
                                break;
                            case 1:
                                playSound = true;
                                sendMessage(formatSkillUse(item.getName()), delay, true);
                                String message = ISFramework.getResourceString("skill_blood_paint_power_up");
                                sendMessage(message, delay, true);

                                break;
                        }

                        // The effect plays at each shown target only when the item's durability is
                        // nonzero. Pairings other than 1 also reach this check.
                        if (item.getDurability() != 0) {
                            Vector3 pos_s = range.end.getPosition();
                            Vector3 pos_e = range.end.getPosition();
                            EffectManager.getInstance().addSkillEffectAt(item, pos_s, pos_e, targetId, delay);
                        }
                    }
                }
            }

            // Checked once after all entries. The sound plays only if a frame count 1 entry was
            // seen and the item level is nonzero, and it is played with 0 rather than delay.
            if (playSound) {
                if (item.getLevel() != 0) {
                    SePlayer.getInstance().play(item, 0);
                }
            }
        } catch (Exception e) {
            CrashReporter.reportExceptionWithNote(e, "skl = " + actionList.id);
        }
    }


    // Applies the messages and effects of individual skill results.


    public final void applyBunshinSkill2(int delay, ItemData2 item, ActionList actionList) {
        try {
            ensureTargets(actionList);

            int bunshinHalf = 0;
            boolean splitBool = false;
            boolean effectBool = false;


            for (int i = 0; i < actionList.entries.size(); i++) {
                int objectId = actionList.entries.get(i).arg;
                int val = actionList.entries.get(i).value;
                byte type = actionList.entries.get(i).type;

                switch (type) {
                case 3:
                    // For the own caster, the value goes to the warp state. The first type-3 entry
                    // also appends a type-0 entry for its arg with value 0; the loop re-reads the
                    // size, so that entry is processed later in this same pass.
                    if (actionList.param == PlayerAvatar.getInstance().getAvatarUuid()) {
                        WarpController.getInstance().getStateCopy().setValue(val);
                    }
                    if (!splitBool) {
                        actionList.addEntry((byte) 0, objectId, 0);
                        splitBool = true;
                    }
                    // bunshinHalf holds the latest type-3 value, which the pairing-1 line shows.
                    // The appended entry comes after its type-3 entry, so the value is set by the
                    // time that line is built.
                    bunshinHalf = val;
                    break;
                }
                if (type == 0) {
                    AnimRange result = this.buildAttackInfo(actionList.param, objectId, type);
                    if (result.frameCount != 0) {
                        switch (result.frameCount) {
                        case 1:
                            String useMsg = SkillEffectApplier.formatSkillUse(item.getName());
                            sendMessage(useMsg, delay, true);

                            final String bunshinLeftMsg = String.format(ISFramework.getString("format_skill_shichuukyuukatsu_bunshin_left"), Integer.valueOf(bunshinHalf));
                            // Sent to channel 8 with delay as the fourth argument.
                            ChatLogView.getInstance().addMessage(8, 0, bunshinLeftMsg, delay);
                            effectBool = true;
                        }
                        // Depends only on the item's effect id being nonzero, and the effect is
                        // placed at each shown target.
                        if (item.getEffectId() != 0) {
                            EffectManager.getInstance().addSkillEffectByIds(item, result.end.getPosition(), result.end.getPosition(), objectId, delay);
                        }
                    }
                }
            }
            if (effectBool && item.getLevel() != 0) {
                SePlayer.getInstance().play(item, 0);
            }
        } catch (Exception e) {
            CrashReporter.reportExceptionWithNote(e, "skl = " + actionList.id);
        }
    }

    public final void applySkeletonKickSkill(int delay, ItemData2 item, ActionList actionList) {
        try {
            int level = 0;
            // level ends as the value of the last type-13 entry, and stays 0 when there is none.
            for (int i = 0; i < actionList.entries.size(); i++) {
                int type = actionList.entries.get(i).type;
                switch (type) {
                case 13:
                    level = actionList.entries.get(i).value;
                    break;
                }
            }

            String skillName;
            switch (level) {
            // Any level other than 1, 2 or 3 writes a notice and returns before any hit, sound or
            // change to the item.
            default:
                ChatLogView.getInstance().addMessage(8, 0, "スケルトンのスキルレベルが登録されていません。");

                return;
            case 1:
                // Each valid level writes a fixed durability into the caller's item before the
                // effects read it, and the change persists after the call.
                item.setDurability(7027);
                skillName = "スキルLv1 スケルトンキック";
                break;
            case 2:
                item.setDurability(90001);
                skillName = "スキルLv2 スケルトンヘッドクラッシャー";
                break;
            case 3:
                item.setDurability(90002);
                skillName = "スキルLv3 スケルトンの怒り";
            }

            // setStock(2) is also written to the caller's item for every valid level.
            item.setStock(2);

            for (int i = 0; i < actionList.entries.size(); i++) {
                int objectId = actionList.entries.get(i).arg;
                int damage = actionList.entries.get(i).value;
                byte type = actionList.entries.get(i).type;
                if (type == 1) {
                    AnimRange result = this.buildAttackInfo(actionList.param, objectId, type);
                    if (result.frameCount != 0) {
                        switch (result.frameCount) {
                        case 10:
                        case 11:
                        case 12:

                            // All three monster pairings send the same lines with the fixed summon
                            // name. The lines use 0 for delay, while the number uses delay and
                            // always style 1.
                            String msg2 = SkillEffectApplier.formatSkillTargetUse("スケルトン", skillName);
                            sendMessage(msg2, 0, true);
                            String msg3 = SkillEffectApplier.formatNormalDamage("スケルトン", result.end.getName(), damage);
                            sendMessage(msg3, 0, true);
                            DamageTextManager.addDamageWithOffset(result.end.getPosition(), -1, damage, delay, (byte) 1);
                        }
                        EffectManager.getInstance().addSkillEffectByIds(item, result.end.getPosition(), result.end.getPosition(), objectId, delay);
                        // updateFigure receives the caster, the target, the damage, 0 and the item
                        // id for every shown hit.
                        FigureManager.getInstance().updateFigure(actionList.param, objectId, damage, 0, item.getItemId());
                    }
                }
            }
            SePlayer.getInstance().play(item, 0);
        } catch (Exception e) {
            NativeConnection.addLog("skl = " + actionList.id);
        }
    }

    public final void applyBoneKnightSkill(int delay, ItemData2 item, ActionList actionList) {
        // Same flow as applySkeletonKickSkill with a different fixed name. The level values and
        // the durabilities they select are the same.
        try {
            int level = 0;
            for (int i = 0; i < actionList.entries.size(); i++) {
                int type = actionList.entries.get(i).type;
                switch (type) {
                case 13:
                    level = actionList.entries.get(i).value;
                    break;
                }
            }

            String skillName;
            switch (level) {
            default:
                ChatLogView.getInstance().addMessage(8, 0, "ボーンナイトのスキルレベルが登録されていません。");

                return;
            case 1:
                item.setDurability(7027);
                skillName = "スキルLv1 ボーンナイトキック";
                break;
            case 2:
                item.setDurability(90001);
                skillName = "スキルLv2 ボーンナイトヘッドクラッシャー";
                break;
            case 3:
                item.setDurability(90002);
                skillName = "スキルLv3 ボーンナイトの怒り";
            }

            item.setStock(2);

            for (int i = 0; i < actionList.entries.size(); i++) {
                int objectId = actionList.entries.get(i).arg;
                int damage = actionList.entries.get(i).value;
                byte type = actionList.entries.get(i).type;
                if (type == 1) {
                    AnimRange result = this.buildAttackInfo(actionList.param, objectId, type);
                    if (result.frameCount != 0) {
                        switch (result.frameCount) {
                        case 10:
                        case 11:
                        case 12:

                            String monsterName = "ボーンナイト";
                            String msg2 = SkillEffectApplier.formatSkillTargetUse(monsterName, skillName);
                            sendMessage(msg2, 0, true);
                            String msg3 = SkillEffectApplier.formatNormalDamage(monsterName, result.end.getName(), damage);
                            sendMessage(msg3, 0, true);
                            DamageTextManager.addDamageWithOffset(result.end.getPosition(), -1, damage, delay, (byte) 1);
                        }
                        EffectManager.getInstance().addSkillEffectByIds(item, result.end.getPosition(), result.end.getPosition(), objectId, delay);
                        FigureManager.getInstance().updateFigure(actionList.param, objectId, damage, 0, item.getItemId());
                    }
                }
            }
            SePlayer.getInstance().play(item, 0);
        } catch (Exception e) {
            NativeConnection.addLog("skl = " + actionList.id);
        }
    }

    public final void applyPhantomSkill(int delay, ItemData2 item, ActionList actionList) {
        // Same level scan and fixed durabilities as applySkeletonKickSkill; only the fixed names
        // differ.
        try {
            int level = 0;
            for (int i = 0; i < actionList.entries.size(); i++) {
                switch (actionList.entries.get(i).type) {
                case 13:
                    level = actionList.entries.get(i).value;
                    break;
                }
            }
            String skillName;
            switch (level) {
            default:
                ChatLogView.getInstance().addMessage(8, 0, "ファントムのスキルレベルが登録されていません。");

                return;
            case 1:
                item.setDurability(7027);
                skillName = "スキルLv1 ファントムキック";
                break;
            case 2:
                item.setDurability(90001);
                skillName = "スキルLv2 ファントムヘッドクラッシャー";
                break;
            case 3:
                item.setDurability(90002);
                skillName = "スキルLv3ファントムの怒り";
            }

            item.setStock(2);

            for (int i = 0; i < actionList.entries.size(); i++) {
                int objectId = actionList.entries.get(i).arg;
                int damage = actionList.entries.get(i).value;
                byte type = actionList.entries.get(i).type;
                if (type == 1) {
                    AnimRange result = this.buildAttackInfo(actionList.param, objectId, type);
                    if (result.frameCount != 0) {
                        switch (result.frameCount) {
                        case 10:
                        case 11:
                        case 12:

                            String monsterName = "ファントム";
                            String msg2 = SkillEffectApplier.formatSkillTargetUse(monsterName, skillName);
                            sendMessage(msg2, 0, true);
                            String msg3 = SkillEffectApplier.formatNormalDamage(monsterName, result.end.getName(), damage);
                            sendMessage(msg3, 0, true);
                            DamageTextManager.addDamageWithOffset(result.end.getPosition(), -1, damage, delay, (byte) 1);
                        }
                        EffectManager.getInstance().addSkillEffectByIds(item, result.end.getPosition(), result.end.getPosition(), objectId, delay);
                        FigureManager.getInstance().updateFigure(actionList.param, objectId, damage, 0, item.getItemId());
                    }
                }
            }
            SePlayer.getInstance().play(item, 0);
        } catch (Exception e) {
            NativeConnection.addLog("skl = " + actionList.id);
        }
    }

    public final void applyUseSkill(int delay, ItemData2 item, ActionList actionList) {
        try {
            boolean fearBuff = false;
            for (int i = 0; i < actionList.entries.size(); i++) {
                int objectId = actionList.entries.get(i).arg;
                int value = actionList.entries.get(i).value;
                byte type = actionList.entries.get(i).type;

                if (actionList.entries.get(i).type == 13) {
                    int level = actionList.entries.get(i).value;
                }
                // fearBuff is set when any type-0 entry addressed to the own avatar has a value of
                // 2 or more. It adds the buff line after both the own self-use line and the party
                // title.
                if (type == 0 && objectId == PlayerAvatar.getInstance().getAvatarUuid() && value >= 2) {
                    fearBuff = true;
                }
            }

            boolean titleShown = false;
            for (int i = 0; i < actionList.entries.size(); i = i + 1) {
                int objectId = actionList.entries.get(i).arg;
                int value = actionList.entries.get(i).value;
                byte type = actionList.entries.get(i).type;

                if (type == 0) {
                    AnimRange result = this.buildAttackInfo(actionList.param, objectId, type);
                    if (result.frameCount != 0) {
                        switch (result.frameCount) {
                        // Cases 4 and 5 fall through into the empty case for 2 and 3 after their
                        // title. The title appears once per call, for the first party-caster
                        // entry.
                        case 4:
                        case 5:

                            if (!titleShown) {
                                String title = SkillEffectApplier.formatSkillTargetUse(result.start.getName(), item.getName());
                                sendMessage(title, delay, true);
                                if(fearBuff){
                                    sendMessage(ISFramework.getString("skill_fearHout_buff"), delay, true);
                                }
                                titleShown = true;
                            }
                        case 2:
                        case 3:
                            break;
                        case 1:
                            String useSkillMsg = String.format(ISFramework.getString("format_skill_use_skill_exclamation"), item.getName());
                            sendMessage(useSkillMsg, delay, true);
                            if(fearBuff){
                                sendMessage(ISFramework.getString("skill_fearHout_buff"), delay, true);
                            }
                            break;
                        default:
                        }

                        // Every shown entry, including pairings 2, 3 and 6-9 that send no line,
                        // gets the effect at its target.
                        EffectManager.getInstance().addSkillEffectByIds(item, result.end.getPosition(), result.end.getPosition(), objectId, delay);
                    }
                }
            }
            // The sound call receives delay here. applyCastSkill passes the duration in this
            // position instead.
            SePlayer.getInstance().play(item, delay);
        } catch (Exception e) {
            CrashReporter.reportExceptionWithNote(e, "skl = " + actionList.id);
        }
    }

    /**
     * Heal lines for the own character's casts and for party casts, with style bytes from mode 3.
     * title guards a single use line per call across all branches, and party casts name origin.
     * Heals by other players show only the number.
     */
    public final void applyHealSkill(int delay, ItemData2 item, RenderObject origin, ActionList actionList) {
        try {
            boolean title = false;
            for (int i = 0; i < actionList.entries.size(); i++) {
                int objectId = actionList.entries.get(i).arg;
                int amount = actionList.entries.get(i).value;
                byte type = actionList.entries.get(i).type;
                if (type == 0) {
                    AnimRange result = this.buildEffectInfo(actionList.param, objectId, type, 3);
                    if (result.frameCount != 0) {
                        switch (result.frameCount) {
                        case 2:
                        case 3:
                            // The first heal by the own character, whether on itself or on others,
                            // sends the use line. The case 1 branch repeats the same steps.
                            if (!title) {
                                String title1 = SkillEffectApplier.formatSkillUse(item.getName());
                                sendMessage(title1, delay, true);
                                title = true;
                            }
                            String msg = String.format(ISFramework.getString("format_skill_heal_hp"), result.end.getName(), Integer.valueOf(amount));
                            sendMessage(msg, delay, true);
                            // In mode 3 the caster is the own avatar here, so flags is 1 for both
                            // pairings.
                            DamageTextManager.addDamageWithOffset(result.end.getPosition(), -16711936, amount, delay, result.flags);
                            BalanceDebugMenu.getInstance().logRecovery(DamageKind.SKILL_RECOVERY, item.getItemId(), amount);
                            break;
                        case 1:
                            if (!title) {
                                String title1 = SkillEffectApplier.formatSkillUse(item.getName());
                                sendMessage(title1, delay, true);
                                title = true;
                            }
                            String msg_1 = String.format(ISFramework.getString("format_skill_heal_hp"), result.end.getName(), Integer.valueOf(amount));
                            sendMessage(msg_1, delay, true);
                            DamageTextManager.addDamageWithOffset(result.end.getPosition(), -16711936, amount, delay, result.flags);
                            BalanceDebugMenu.getInstance().logRecovery(DamageKind.SKILL_RECOVERY, item.getItemId(), amount);
                            break;
                        case 4:
                        case 5:
                        case 6:
                            if (!title) {
                                String targetLabel = origin.getName();
                                String title1 = SkillEffectApplier.formatSkillTargetUse(targetLabel, item.getName());
                                sendMessage(title1, delay, true);
                                title = true;
                            }
                            String msg_2 = String.format(ISFramework.getString("format_skill_heal_hp"), result.end.getName(), Integer.valueOf(amount));
                            sendMessage(msg_2, delay, true);
                            DamageTextManager.addDamageWithOffset(result.end.getPosition(), -16711936, amount, delay, result.flags);
                            BalanceDebugMenu.getInstance().logRecovery(DamageKind.SKILL_RECOVERY, item.getItemId(), amount);
                            break;
                        case 7:
                        case 8:
                        case 9:
                            DamageTextManager.addDamageWithOffset(result.end.getPosition(), -16711936, amount, delay, result.flags);
                            BalanceDebugMenu.getInstance().logRecovery(DamageKind.SKILL_RECOVERY, item.getItemId(), amount);
                            break;
                        }

                    EffectManager.getInstance().addSkillEffectByIds(item, result.end.getPosition(), result.end.getPosition(), objectId, delay);
                    }
                }
            }
            SePlayer.getInstance().play(item, delay);
        } catch (Exception e) {
            CrashReporter.reportExceptionWithNote(e, "skl = " + actionList.id);
        }
    }

    public final void prepareSkill(ActionList actionList) {
        try {
            ensureTargets(actionList);

            for (int i = 0; i < actionList.entries.size(); i++) {
                int objectId = actionList.entries.get(i).arg;
                int val = actionList.entries.get(i).value;

                // Only type-3 entries addressed to the own avatar set the limit, with negatives
                // clamped to 0. A later such entry overwrites an earlier one.
                if (actionList.entries.get(i).type == 3 && objectId == PlayerAvatar.getInstance().getAvatarUuid()) {
                    if (val < 0) {
                        val = 0;
                    }
                    BattleEventHandler.getInstance().setLimit(val);
                }
            }

            for (int i = 0; i < actionList.entries.size(); i++) {
                int objectId = actionList.entries.get(i).arg;
                int value = actionList.entries.get(i).value;
                byte type = actionList.entries.get(i).type;
                if (type == 0) {
                    AnimRange result = this.buildAttackInfo(actionList.param, objectId, type);
                    if (result.frameCount != 0) {
                        switch (result.frameCount) {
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
            NativeConnection.addLog("skl = " + actionList.id);
        }
    }

    /**
     * trample selects the own-hit path. Otherwise warpBattle selects the party path with lines or
     * the other-player path with only numbers. There is no try block, so exceptions reach the
     * caller.
     */
    public final void applySurpriseSkill(boolean trample, boolean warpBattle, int delay, ItemData2 item, RenderObject origin, ActionList actionList) {
        if(!trample) {
            if (warpBattle) {
                String firstSkillMsg = SkillEffectApplier.formatSkillTargetUse(origin.getName(), item.getName());
                sendMessage(firstSkillMsg, delay, true);

                // Every entry is treated as a monster hit whatever its type, and a missing monster
                // returns from the whole method, dropping the later entries.
                for (int i = 0; i < actionList.entries.size(); i++) {
                    int monsterId = actionList.entries.get(i).arg;
                    int damage = actionList.entries.get(i).value;
                    byte type = actionList.entries.get(i).type;
                    BattleUnit monster = MonsterManager.getInstance().getMonsterById(monsterId);
                    if (monster == null) {
                        return;
                    }

                    String msg3 = SkillEffectApplier.formatNormalDamage(origin.getName(), monster.getName(), damage);
                    sendMessage(msg3, delay, true);
                    DamageTextManager.addDamageWithOffset(monster.getPosition(), -1, damage, delay, (byte) 2);
                    // The id argument is always the first entry's arg, and the sound plays once
                    // per entry rather than once per call.
                    EffectManager.getInstance().addSkillEffectByIds(item, origin.getPosition(), monster.getPosition(), actionList.entries.get(0).arg, delay);
                    SePlayer.getInstance().play(item, delay);
                }
            } else {
                for (int i = 0; i < actionList.entries.size(); i++) {
                    int monsterId = actionList.entries.get(i).arg;
                    int damage = actionList.entries.get(i).value;
                    byte type = actionList.entries.get(i).type;
                    BattleUnit monster = MonsterManager.getInstance().getMonsterById(monsterId);
                    if (monster == null) {
                        return;
                    }

                    DamageTextManager.addDamageWithOffset(monster.getPosition(), -1, damage, delay, (byte) 15);
                    EffectManager.getInstance().addSkillEffectByIds(item, origin.getPosition(), monster.getPosition(), actionList.entries.get(0).arg, delay);
                    SePlayer.getInstance().play(item, delay);
                }
            }
        } else {
            sendMessage(item.getName()+ISFramework.getString("skill_bikkuri"), delay, true);

            for (int i = 0; i < actionList.entries.size(); i++) {
                int objectId = actionList.entries.get(i).arg;
                int val = actionList.entries.get(i).value;
                byte type = actionList.entries.get(i).type;
                if (type == 1) {
                    BattleUnit monster = MonsterManager.getInstance().getMonsterById(objectId);
                    if (monster == null) {
                        // The own path reads only type-1 hits. A missing monster breaks out of the
                        // loop, so later type-3 entries are not reached either.
                        break;
                    }

                    String msg4 = SkillEffectApplier.formatSkillDamage(monster.getName(), val);
                    sendMessage(msg4, delay, true);
                    DamageTextManager.addDamageWithOffset(monster.getPosition(), -1, val, delay, (byte) 1);
                    EffectManager.getInstance().addSkillEffectByIds(item, origin.getPosition(), monster.getPosition(), actionList.entries.get(0).arg, delay);
                    SePlayer.getInstance().play(item, delay);
                    BalanceDebugMenu.getInstance().logEvent(objectId, DamageKind.SKILL_DAMAGE, item.getItemId(), false, val);
                }

                if (type == 3) {
                    // The type-3 entry's arg, not its value, is passed to setValue.
                    WarpController.getInstance().getStateCopy().setValue(objectId);
                    final String bunshinLabel = ISFramework.getString("tyrant_edge_bunshin");
                    ChatLogView.getInstance().addMessage(8, 0, bunshinLabel, delay);
                }
            }
        }
    }

    public final void applyCastSkill(int delay, ItemData2 item, ActionList actionList) {
        try {
            // duration is the effect file's value times 150, truncated; 2.0 gives 300. It is used
            // for the highlight, both effect calls and the sound in place of delay.
            int duration = ((int) ((NativeGraphics.loadD4DMBACZip("effect.zip", "effect_" + item.getEffectId() + ".d4d", 0, 2.0f) * 150.0f)));

            for (int i = 0; i < actionList.entries.size(); i++) {
                int objectId = actionList.entries.get(i).arg;
                int value = actionList.entries.get(i).value;
                byte type = actionList.entries.get(i).type;
                if (type == 0) {
                    boolean targetBool = false;
                    // Entries that target the caster are skipped, so pairing 1 never reaches the
                    // switch below.
                    if (actionList.param != objectId) {
                        switch (type) {
                        case 0:

                            AnimRange result = this.buildAttackInfo(actionList.param, objectId, type);
                            if (result.frameCount != 0) {

                                switch (result.frameCount) {
                                case 2:
                                case 3:
                                    String msg = String.format(ISFramework.getString("format_skill_cast_on"), result.end.getName(), item.getName());
                                    sendMessage(msg, delay, true);
                                    // Cases 2 and 3 fall through into 4 and 7 with targetBool set,
                                    // which skips the second line. All four then highlight the
                                    // target and add the effect anchored on the target id.
                                    targetBool = true;
                                case 4:
                                case 7:
                                    if (!targetBool) {
                                        String msg_2 = String.format(ISFramework.getString("format_skill_target_use"), result.end.getName(), item.getName());
                                        sendMessage(msg_2, delay, true);
                                    }
                                    PlayerAvatar.getInstance().setHighlightTarget(actionList.param, objectId, duration);
                                    EffectManager.getInstance().addSkillEffectWithIds(item, result.start.getPosition(), result.end.getPosition(), null, null, objectId, delay, duration, objectId);
                                    break;
                                case 5:
                                case 6:
                                case 8:
                                case 9:
                                    // The remaining pairings get an extra fixed effect at the
                                    // target, plus the skill effect anchored on the own avatar's
                                    // id.
                                    EffectManager.getInstance().addEffect(7042, 9, 1, result.end.getPosition(), result.end.getPosition(), duration);
                                    EffectManager.getInstance().addSkillEffectWithIds(item, result.start.getPosition(), result.end.getPosition(), null, null, objectId, delay, duration, PlayerAvatar.getInstance().getAvatarUuid());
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
            SePlayer.getInstance().play(item, duration);
        } catch (Exception e) {
            CrashReporter.reportExceptionWithNote(e, "skl = " + actionList.id);
        }
    }

    /**
 * Turns one received ActionList for a skill into chat lines, floating numbers, effects and sound.
 * Each apply method walks the entries, resolves each relevant entry through buildAttackInfo and
 * catches its own exceptions.
 */
    // Element names, indexed by the element value of an action entry


    public final void applyDamageSkill(final int delay, final ItemData2 itemData2, final RenderObject renderObject, final ActionList actionList) 
    {
        // hitShown and useLineSent are declared outside the try. Only the hit effects on
        // renderObject depend on hitShown.
        boolean hitShown = false;
        boolean useLineSent = false;
        try {
            boolean playSound = false;
            for (int i = 0; i < actionList.entries.size(); ++i) {
                final int targetId = actionList.entries.get(i).arg;
                final int value = actionList.entries.get(i).value;
                final byte kind = actionList.entries.get(i).type;
                // Both character (0) and monster (1) entries are read. The sound plays only if
                // pairing 1, 5 or 9 was seen; monster hits alone set hitShown but not playSound.
                if (kind == 0 || kind == 1) {
                    final AnimRange buildAttackInfo = this.buildAttackInfo(actionList.param, targetId, kind);
                    if (buildAttackInfo.frameCount != 0) {
                        switch (buildAttackInfo.frameCount) {
                            case 1: {
                                playSound = true;
                                this.sendMessage(formatSkillUse(itemData2.getName()), delay, true);
                                break;
                            }
                            case 5: {
                                playSound = true;
                                this.sendMessage(formatSkillTargetUse(buildAttackInfo.start.getName(), itemData2.getName()), delay, true);
                                break;
                            }
                            case 9: {
                                playSound = true;
                                break;
                            }
                            case 10: {
                                // The skill use line is written only once
                                if (!useLineSent) {
                                    // useLineSent limits the use line to the first rangeType 10 entry.
                                    // Every such entry still writes its own damage line.
                                    useLineSent = true;
                                    // The use line is sent with 0 in the delay slot while the
                                    // damage line uses delay; the number below also uses 0.
                                    this.sendMessage(formatSkillUse(itemData2.getName()), 0, true);
                                }
                                this.sendMessage(formatSkillDamage(buildAttackInfo.end.getName(), value), delay, true);
                                DamageTextManager.addDamageWithOffset(buildAttackInfo.end.getPosition(), -1, value, 0, (byte)1);
                                BalanceDebugMenu.getInstance().logEvent(targetId, DamageKind.SKILL_DAMAGE, itemData2.getItemId(), false, value);
                                hitShown = true;
                                break;
                            }
                            case 11:
                            case 12: {
                                hitShown = true;
                                break;
                            }
                        }
                    }
                }
            }
            if (playSound) {
                SePlayer.getInstance().play(itemData2, 0);
            }
            if (hitShown) {
                final Vector3 fullColor = new Vector3(1.0f, 1.0f, 1.0f);
                // Two hit effects with the same ids play at renderObject's position, the second
                // with 0.5 values in its last argument. They play once after the loop, not once
                // per hit.
                EffectManager.getInstance().addEffectWithOffset(itemData2.getHitEffectId(), itemData2.getHitEffectType(), itemData2.getHitEffectParam(), renderObject.getPosition(), renderObject.getPosition(), 0.0f, 0.0f, 3, fullColor);
                final Vector3 halfColor = new Vector3(0.5f, 0.5f, 0.5f);
                EffectManager.getInstance().addEffectWithOffset(itemData2.getHitEffectId(), itemData2.getHitEffectType(), itemData2.getHitEffectParam(), renderObject.getPosition(), renderObject.getPosition(), 0.0f, 0.0f, 3, halfColor);
            }
        }
        catch (Exception ex) {
            CrashReporter.reportExceptionWithNote(ex, "skl = " + actionList.id);
        }
    }

    /**
     * For each shown type-0 entry, pairings 1-4 and 7 get a combined line, a green style-1 number,
     * a recovery record and a popup. Pairings 5 and 8 get the same in style 2 without the record.
     * Pairings 6 and 9 get only the effect.
     */
    public final void applyHealSkill(final int delay, final ItemData2 itemData2, final ActionList actionList) {
        try {
            for (int i = 0; i < actionList.entries.size(); ++i) {
                final int targetId = actionList.entries.get(i).arg;
                final int value = actionList.entries.get(i).value;
                final byte kind = actionList.entries.get(i).type;
                if (kind == 0) {
                    final AnimRange buildAttackInfo = this.buildAttackInfo(actionList.param, targetId, kind);
                    if (buildAttackInfo.frameCount != 0) {
                        switch (buildAttackInfo.frameCount) {
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 7: {
                                final String format = String.format(ISFramework.getText("format_skill_cast_heal_hp"), buildAttackInfo.start.getName());
                                final String format2 = String.format(ISFramework.getText("format_skill_heal_hp"), buildAttackInfo.end.getName(), value);
                                this.sendMessage(format + format2, delay, true);
                                DamageTextManager.addDamageWithOffset(buildAttackInfo.end.getPosition(), -16711936, value, delay, (byte)1);
                                BalanceDebugMenu.getInstance().logRecovery(DamageKind.SKILL_RECOVERY, itemData2.getItemId(), value);
                                // The popup shows a fixed resource string. It blinks off at 0 and
                                // on at delay, then runs four chained stages of movement, font
                                // scaling up to 34 and back to 18, and fading. A new popup is
                                // built for each matching entry.
                                new FloatingText2(buildAttackInfo.end.getPosition(), ISFramework.getText("skill_rage_up_pop_up"), -65434, 18).blink(false, 0).blink(true, delay).moveTo(50, -65, 0, 0).nextSequence().moveTo(0, -25, 0, 300).scaleFontTo(34, 0, 300).nextSequence().moveTo(0, -15, 0, 300).scaleFontTo(18, 0, 300).nextSequence().fadeAlpha(155.0f, 0, 500).nextSequence().moveTo(0, -20, 0, 700).fadeAlpha(0.0f, 0, 700);
                                break;
                            }
                            case 5:
                            case 8: {
                                final String format3 = String.format(ISFramework.getText("format_skill_cast_heal_hp"), buildAttackInfo.start.getName());
                                final String format4 = String.format(ISFramework.getText("format_skill_heal_hp"), buildAttackInfo.end.getName(), value);
                                this.sendMessage(format3 + format4, delay, true);
                                DamageTextManager.addDamageWithOffset(buildAttackInfo.end.getPosition(), -16711936, value, delay, (byte)2);
                                new FloatingText2(buildAttackInfo.end.getPosition(), ISFramework.getText("skill_rage_up_pop_up"), -65434, 18).blink(false, 0).blink(true, delay).moveTo(50, -65, 0, 0).nextSequence().moveTo(0, -25, 0, 300).scaleFontTo(34, 0, 300).nextSequence().moveTo(0, -15, 0, 300).scaleFontTo(18, 0, 300).nextSequence().fadeAlpha(155.0f, 0, 500).nextSequence().moveTo(0, -20, 0, 700).fadeAlpha(0.0f, 0, 700);
                                break;
                            }
                        }
                        EffectManager.getInstance().addSkillEffectAt(itemData2, buildAttackInfo.end.getPosition(), buildAttackInfo.end.getPosition(), targetId, delay);
                    }
                }
            }
            SePlayer.getInstance().play(itemData2, delay);
        }
        catch (Exception ex) {
            CrashReporter.reportExceptionWithNote(ex, "skl = " + actionList.id);
        }
    }
    
    /**
     * Same flow as the three-argument applyHealSkill. Only the popup's text, its first numeric
     * argument, and the move and scale values differ.
     */
    public final void applyRageDownSkill(final int delay, final ItemData2 itemData2, final ActionList actionList) {
        try {
            for (int i = 0; i < actionList.entries.size(); ++i) {
                final int targetId = actionList.entries.get(i).arg;
                final int value = actionList.entries.get(i).value;
                final byte kind = actionList.entries.get(i).type;
                if (kind == 0) {
                    final AnimRange buildAttackInfo = this.buildAttackInfo(actionList.param, targetId, kind);
                    if (buildAttackInfo.frameCount != 0) {
                        switch (buildAttackInfo.frameCount) {
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 7: {
                                final String format = String.format(ISFramework.getText("format_skill_cast_heal_hp"), buildAttackInfo.start.getName());
                                final String format2 = String.format(ISFramework.getText("format_skill_heal_hp"), buildAttackInfo.end.getName(), value);
                                this.sendMessage(format + format2, delay, true);
                                DamageTextManager.addDamageWithOffset(buildAttackInfo.end.getPosition(), -16711936, value, delay, (byte)1);
                                BalanceDebugMenu.getInstance().logRecovery(DamageKind.SKILL_RECOVERY, itemData2.getItemId(), value);
                                new FloatingText2(buildAttackInfo.end.getPosition(), ISFramework.getText("skill_rage_down_pop_up"), -16711681, 18).blink(false, 0).blink(true, delay).moveTo(50, -115, 0, 0).nextSequence().moveTo(0, 10, 0, 300).scaleFontTo(30, 0, 300).nextSequence().moveTo(0, 25, 0, 300).scaleFontTo(18, 0, 300).nextSequence().fadeAlpha(155.0f, 0, 500).nextSequence().moveTo(0, 20, 0, 700).fadeAlpha(0.0f, 0, 700);
                                break;
                            }
                            case 5:
                            case 8: {
                                final String format3 = String.format(ISFramework.getText("format_skill_cast_heal_hp"), buildAttackInfo.start.getName());
                                final String format4 = String.format(ISFramework.getText("format_skill_heal_hp"), buildAttackInfo.end.getName(), value);
                                this.sendMessage(format3 + format4, delay, true);
                                DamageTextManager.addDamageWithOffset(buildAttackInfo.end.getPosition(), -16711936, value, delay, (byte)2);
                                new FloatingText2(buildAttackInfo.end.getPosition(), ISFramework.getText("skill_rage_down_pop_up"), -16711681, 18).blink(false, 0).blink(true, delay).moveTo(50, -115, 0, 0).nextSequence().moveTo(0, 10, 0, 300).scaleFontTo(30, 0, 300).nextSequence().moveTo(0, 25, 0, 300).scaleFontTo(18, 0, 300).nextSequence().fadeAlpha(155.0f, 0, 500).nextSequence().moveTo(0, 20, 0, 700).fadeAlpha(0.0f, 0, 700);
                                break;
                            }
                        }
                        EffectManager.getInstance().addSkillEffectAt(itemData2, buildAttackInfo.end.getPosition(), buildAttackInfo.end.getPosition(), targetId, delay);
                    }
                }
            }
            SePlayer.getInstance().play(itemData2, delay);
        }
        catch (Exception ex) {
            CrashReporter.reportExceptionWithNote(ex, "skl = " + actionList.id);
        }
    }
    
    /**
     * Own self-use and being targeted by a party member or another player (1, 4, 7) add the HP/MP
     * line. Pairing 3 gets the cast-on line, and pairing 2 gets no line but still the effect.
     */
    public final void applySkillUseMessage(final int delay, final ItemData2 itemData2, final ActionList actionList) {
        try {
            for (int i = 0; i < actionList.entries.size(); ++i) {
                final int targetId = actionList.entries.get(i).arg;
                final int value = actionList.entries.get(i).value;
                final byte kind = actionList.entries.get(i).type;
                if (kind == 0) {
                    final AnimRange buildAttackInfo = this.buildAttackInfo(actionList.param, targetId, kind);
                    if (buildAttackInfo.frameCount != 0) {
                        switch (buildAttackInfo.frameCount) {
                            case 1: {
                                this.sendMessage(String.format(ISFramework.getText("format_skill_use_skill_exclamation"), itemData2.getName()), delay, true);
                                this.sendMessage(ISFramework.getText("skill_up_hp_mp"), delay, true);
                                break;
                            }
                            case 3: {
                                this.sendMessage(String.format(ISFramework.getText("format_skill_cast_on"), buildAttackInfo.end.getName(), itemData2.getName()), delay, true);
                                break;
                            }
                            case 4:
                            case 7: {
                                this.sendMessage(String.format(ISFramework.getText("format_skill_target_use_exclamation"), buildAttackInfo.start.getName(), itemData2.getName()), delay, true);
                                this.sendMessage(ISFramework.getText("skill_up_hp_mp"), delay, true);
                                break;
                            }
                        }
                        EffectManager.getInstance().addSkillEffectAt(itemData2, buildAttackInfo.end.getPosition(), buildAttackInfo.end.getPosition(), targetId, delay);
                    }
                }
            }
            SePlayer.getInstance().play(itemData2, delay);
        }
        catch (Exception ex) {
            CrashReporter.reportExceptionWithNote(ex, "skl = " + actionList.id);
        }
    }
    
    public final void applyElementSkill(final int delay, final ItemData2 itemData2, final ActionList actionList) {
        try {
            int value = 0;
            int targetId = 0;
            int element = 0;
            // Kind 1 carries the damage, kind 11 the target's element
            for (int i = 0; i < actionList.entries.size(); ++i) {
                if (actionList.entries.get(i).type == 1) {
                    value = actionList.entries.get(i).value;
                    targetId = actionList.entries.get(i).arg;
                }
                element = ((actionList.entries.get(i).type == 11) ? actionList.entries.get(i).value : element);
            }
            // The monster kind is forced whatever the entry types. A missing monster gives
            // frameCount 0, and neither chat branch runs.
            final AnimRange buildAttackInfo = this.buildAttackInfo(actionList.param, targetId, ENTITY_ATTACK_TYPE_MONSTER);
            // A missing start or end skips the effect call below. Every range type reaches the
            // sound call.
            switch (buildAttackInfo.frameCount) {
                case 10: {
                    this.sendMessage(formatSkillUse(itemData2.getName()), delay, true);
                    this.sendMessage(formatSkillDamage(buildAttackInfo.end.getName(), value), delay, true);
                    // element indexes attributeNames, so a value outside 0-7 throws. The catch
                    // reports it, and the effect and sound after this point are skipped.
                    this.sendMessage(String.format(ISFramework.getText("enemy_element_is"), buildAttackInfo.end.getName(), attributeNames[element]), delay, true);
                    DamageTextManager.addDamageWithOffset(buildAttackInfo.end.getPosition(), -1, value, delay, (byte)1);
                    BalanceDebugMenu.getInstance().logEvent(targetId, DamageKind.SKILL_DAMAGE, itemData2.getItemId(), false, value);
                    break;
                }
                case 11: {
                    this.sendMessage(formatSkillTargetUse(buildAttackInfo.start.getName(), itemData2.getName()), delay, true);
                    this.sendMessage(formatSkillDamageToFrom(buildAttackInfo.start.getName(), buildAttackInfo.end.getName(), value), delay, true);
                    this.sendMessage(String.format(ISFramework.getText("enemy_element_is"), buildAttackInfo.end.getName(), attributeNames[element]), delay, true);
                    DamageTextManager.addDamageWithOffset(buildAttackInfo.end.getPosition(), -1, value, delay, (byte)2);
                    break;
                }
            }
            if (buildAttackInfo.start != null && buildAttackInfo.end != null) {
                EffectManager.getInstance().addSkillEffectAt(itemData2, buildAttackInfo.start.getPosition(), buildAttackInfo.end.getPosition(), targetId, delay);
            }
            SePlayer.getInstance().play(itemData2, delay);
        }
        catch (Exception ex) {
            CrashReporter.reportExceptionWithNote(ex, "skl = " + actionList.id);
        }
    }
    
    public final void applyStoneSkinSkill(final int delay, final ItemData2 itemData2, final ActionList actionList) {
        int stoneSkinHp = -1;
        int stoneSkinMaxHp = -1;
        try {
            // Stone skin HP (kind 14) and max HP (kind 15) addressed to the local player
            for (int i = 0; i < actionList.entries.size(); ++i) {
                // Only entries addressed to the own avatar are read, and kinds 15 and 14 keep
                // their last values.
                if (actionList.entries.get(i).arg == PlayerAvatar.getInstance().getAvatarUuid()) {
                    final byte kind = actionList.entries.get(i).type;
                    if (kind == 15) {
                        stoneSkinMaxHp = actionList.entries.get(i).value;
                        if (PlayerAvatar.getInstance().hasStatusFlag()) 
                        {
                            // A debug line on channel 4, sent only when hasStatusFlag is true.
                            ChatLogView.getInstance().addMessage(4, 0, "GM: stoneSkinMaxHP: " + stoneSkinMaxHp);
                        }
                    }
                    if (actionList.entries.get(i).type == 14) {
                        stoneSkinHp = actionList.entries.get(i).value;
                        if (PlayerAvatar.getInstance().hasStatusFlag()) 
                        {
                            ChatLogView.getInstance().addMessage(4, 0, "GM: stoneSkinHP: " + stoneSkinHp);
                        }
                    }
                }
            }
            // Both values must have arrived, since each starts at -1, before the shield state is
            // set. One of them alone changes nothing.
            if (stoneSkinHp >= 0 && stoneSkinMaxHp >= 0) {
                PlayerAvatar.getInstance().setShieldState(stoneSkinHp, stoneSkinMaxHp);
            }
            boolean soundPlayed = false;
            for (int j = 0; j < actionList.entries.size(); ++j) {
                final int targetId = actionList.entries.get(j).arg;
                final int value = actionList.entries.get(j).value;
                final byte kind = actionList.entries.get(j).type;
                if (kind == 0) {
                    final AnimRange buildAttackInfo = this.buildAttackInfo(actionList.param, targetId, kind);
                    if (buildAttackInfo.frameCount != 0) {
                        switch (buildAttackInfo.frameCount) {
                            case 1: {
                                this.sendMessage(formatSkillUse(itemData2.getName()), delay, true);
                                break;
                            }
                            case 4:
                            case 7: {
                                this.sendMessage(formatSkillTargetUse(buildAttackInfo.start.getName(), itemData2.getName()), delay, true);
                                break;
                            }
                            case 3: {
                                this.sendMessage(String.format(ISFramework.getText("format_skill_cast_on"), buildAttackInfo.end.getName(), itemData2.getName()), delay, true);
                                break;
                            }
                        }
                        // The effect takes the target's rotation, so it faces the same way as the
                        // target.
                        EffectManager.getInstance().addSkillEffectWithTarget(itemData2, buildAttackInfo.end.getPosition(), buildAttackInfo.end.getPosition(), buildAttackInfo.end.getRotation(), targetId, delay);
                        // The sound plays once, on the first kind 0 entry with a nonzero range
                        // type, and with 0 instead of delay.
                        if (!soundPlayed) {
                            SePlayer.getInstance().play(itemData2, 0);
                            soundPlayed = true;
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            CrashReporter.reportExceptionWithNote(ex, "skl = " + actionList.id);
        }
    }
    
    public final void applyBunshinSkill3(final int delay, final ItemData2 itemData2, final ActionList actionList) 
    {
        try 
        {
            // Entries of kind 3 are added again as kind 0 entries
            for (int i = 0; i < actionList.entries.size(); ++i) 
            {
                if (actionList.entries.get(i).type == 3) 
                {
                    // The loop re-reads the size, but the appended entries are type 0, so they are
                    // not copied again. The list keeps the added entries after the call returns.
                    actionList.addEntry((byte)0, actionList.entries.get(i).arg, actionList.entries.get(i).value);
                }
            }
            for (int j = 0; j < actionList.entries.size(); ++j) {
                final int targetId = actionList.entries.get(j).arg;
                final int value = actionList.entries.get(j).value;
                final byte kind = actionList.entries.get(j).type;
                if (kind == 0) {
                    final AnimRange buildAttackInfo = this.buildAttackInfo(actionList.param, targetId, kind);
                    if (buildAttackInfo.frameCount != 0) {
                        switch (buildAttackInfo.frameCount) {
                            case 1: {
                                final String bunshinRemaining = formatSkillUse(itemData2.getName());
                                final String format = String.format(ISFramework.getText("format_skill_bunshin_left"), value);
                                // The use line and the remaining-clones line are joined into one
                                // channel-8 message, and the same value is stored as the number of
                                // clones left.
                                ChatLogView.getInstance().addMessage(8, 0, bunshinRemaining + format, delay);
                                WarpController.getInstance().getStateCopy().setBunshinLeft(value);
                                break;
                            }
                            case 2:
                            case 3: {
                                this.sendMessage(String.format(ISFramework.getText("format_skill_cast_on"), buildAttackInfo.end.getName(), itemData2.getName()), delay, true);
                                break;
                            }
                            case 4:
                            case 7: {
                                final String bunshinRemaining2 = formatSkillTargetUse(buildAttackInfo.start.getName(), itemData2.getName());
                                final String format2 = String.format(ISFramework.getText("format_skill_bunshin_left"), value);
                                ChatLogView.getInstance().addMessage(8, 0, bunshinRemaining2 + format2, delay);
                                WarpController.getInstance().getStateCopy().setBunshinLeft(value);
                                break;
                            }
                        }
                        // A short effect keyed by target id is added for every shown target, in
                        // addition to the skill effect.
                        EffectManager.getInstance().addShortEffect(targetId, delay);
                        EffectManager.getInstance().addSkillEffectAt(itemData2, buildAttackInfo.end.getPosition(), buildAttackInfo.end.getPosition(), targetId, delay);
                    }
                }
            }
            SePlayer.getInstance().play(itemData2, delay);
        }
        catch (Exception ex) {
            CrashReporter.reportExceptionWithNote(ex, "skl = " + actionList.id);
        }
    }
    
    public final void applyStarkBuffSkill(final int delay, final ItemData2 itemData2, final ActionList actionList) 
    {
        try {
            for (int i = 0; i < actionList.entries.size(); ++i) 
            {
                final int targetId = actionList.entries.get(i).arg;
                final int value = actionList.entries.get(i).value;
                final byte kind = actionList.entries.get(i).type;
                if (kind == 0) {
                    final AnimRange buildAttackInfo = this.buildAttackInfo(actionList.param, targetId, kind);
                    if (buildAttackInfo.frameCount != 0) {
                        switch (buildAttackInfo.frameCount) {
                            case 1: {
                                this.sendMessage(formatSkillUse(itemData2.getName()), delay, true);
                                this.sendMessage(ISFramework.getText("skill_stark_buff"), delay, true);
                                break;
                            }
                            case 4:
                            case 7: {
                                this.sendMessage(formatSkillTargetUse(buildAttackInfo.start.getName(), itemData2.getName()), delay, true);
                                this.sendMessage(ISFramework.getText("skill_stark_buff"), delay, true);
                                break;
                            }
                            case 3: {
                                this.sendMessage(String.format(ISFramework.getText("format_skill_cast_on"), buildAttackInfo.end.getName(), itemData2.getName()), delay, true);
                                break;
                            }
                        }
                        EffectManager.getInstance().addSkillEffectAt(itemData2, buildAttackInfo.end.getPosition(), buildAttackInfo.end.getPosition(), targetId, delay);
                    }
                }
            }
            // Passes 0 where applyHealSkill and applySkillUseMessage pass delay.
            SePlayer.getInstance().play(itemData2, 0);
        }
        catch (Exception ex) {
            CrashReporter.reportExceptionWithNote(ex, "skl = " + actionList.id);
        }
    }
    
    /**
     * Writes the skill use line once, plus a damage line and number for each target. The sound and
     * skill effect are added only for the first kind 1 entry with a nonzero range type, at that
     * target's position. Any exception ends the loop and is reported with the action list id.
     */
    public final void applyDamageMessages(final int delay, final ItemData2 itemData2, final ActionList actionList) {
        boolean useLineSent = false;
        boolean effectAdded = false;
        try {
            ensureTargets(actionList);
            // Collected passive messages are written before the next damage line
            Vector<String> addPassiveMessages = new Vector<String>();
            addPassiveMessages.clear();
            for (int i = 0; i < actionList.entries.size(); ++i)
            {
                final int targetId = actionList.entries.get(i).arg;
                final int value = actionList.entries.get(i).value;
                final byte kind = actionList.entries.get(i).type;
                addPassiveMessages = this.collectMessages(actionList.entries.get(i), addPassiveMessages);
                if (kind == 1) {
                    final AnimRange buildAttackInfo = this.buildAttackInfo(actionList.param, targetId, kind);
                    if (buildAttackInfo.frameCount != 0)
                    {
                        switch (buildAttackInfo.frameCount) {
                            case 10: {
                                if (!useLineSent) {
                                    this.sendMessage(formatSkillUse(itemData2.getName()), delay, true);
                                    useLineSent = true;
                                }
                                // Queued notices are flushed after the use line and before every
                                // own damage line.
                                this.sendMessages(addPassiveMessages);
                                addPassiveMessages.clear();
                                this.sendMessage(formatSkillDamage(buildAttackInfo.end.getName(), value), delay, true);
                                DamageTextManager.addDamageWithOffset(buildAttackInfo.end.getPosition(), -1, value, delay, (byte)1);
                                BalanceDebugMenu.getInstance().logEvent(targetId, DamageKind.SKILL_DAMAGE, itemData2.getItemId(), false, value);
                                break;
                            }
                            case 11: {
                                if (!useLineSent) {
                                    this.sendMessage(formatSkillTargetUse(buildAttackInfo.start.getName(), itemData2.getName()), delay, true);
                                    useLineSent = true;
                                }
                                this.sendMessage(formatSkillDamageToFrom(buildAttackInfo.start.getName(), buildAttackInfo.end.getName(), value), delay, true);
                                DamageTextManager.addDamageWithOffset(buildAttackInfo.end.getPosition(), -1, value, delay, (byte)2);
                                break;
                            }
                            case 12: {
                                DamageTextManager.addDamageWithOffset(buildAttackInfo.end.getPosition(), -1, value, delay, (byte)15);
                                break;
                            }
                        }
                        if (!effectAdded) {
                            SePlayer.getInstance().play(itemData2, delay);
                            EffectManager.getInstance().addSkillEffectAt(itemData2, buildAttackInfo.end.getPosition(), buildAttackInfo.end.getPosition(), targetId, delay);
                            effectAdded = true;
                        }
                    }
                }
            }                
        }
        catch (Exception ex) 
        {
            CrashReporter.reportExceptionWithNote(ex, "skl = " + actionList.id);
        }
    }
    
    public final void applyElementalDamageMessages(final int delay, final ItemData2 itemData2, final ActionList actionList) 
    {
        boolean effectAdded = false;
        try {
            ensureTargets(actionList);
            Vector<String> addPassiveMessages = new Vector<String>();
            addPassiveMessages.clear();
            // Effect duration taken from the effect file
            final int effectDuration = (int)(100.0f * NativeGraphics.loadD4DMBACZip("effect.zip", "effect_7021.d4d", 0, 2.0f));
            for (int i = 0; i < actionList.entries.size(); ++i) 
            {
                final int targetId = actionList.entries.get(i).arg;
                final int value = actionList.entries.get(i).value;
                final byte kind = actionList.entries.get(i).type;
                addPassiveMessages = this.collectMessages(actionList.entries.get(i), addPassiveMessages);
                if (kind == 1) 
                {
                    final AnimRange buildAttackInfo = this.buildAttackInfo(actionList.param, targetId, kind);
                    if (buildAttackInfo.frameCount != 0) 
                    {
                        int color;
                        boolean critical;
                        // hasSkillFlag checks whether any type-7 entry names this target, so
                        // critical status is decided per target regardless of entry order.
                        if (this.hasSkillFlag(targetId, actionList)) 
                        {
                            critical = true;
                            color = -32768;
                        }
                        else 
                        {
                            critical = false;
                            color = -1;
                        }
                        switch (buildAttackInfo.frameCount) 
                        {
                            case 10: {
                                // The use line is sent before every own hit, with no once-only
                                // guard.
                                this.sendMessage(formatSkillUse(itemData2.getName()), delay, true);
                                this.sendMessages(addPassiveMessages);
                                addPassiveMessages.clear();
                                this.sendMessage((critical ? formatCritDamage(buildAttackInfo.end.getName(), value) : formatSkillDamage(buildAttackInfo.end.getName(), value)), delay, true);
                                DamageTextManager.addDamageWithOffset(buildAttackInfo.end.getPosition(), color, value, delay, (byte)1);
                                // Recorded with false for critical even when this hit is shown as
                                // critical.
                                BalanceDebugMenu.getInstance().logEvent(targetId, DamageKind.SKILL_DAMAGE, itemData2.getItemId(), false, value);
                                break;
                            }
                            case 11: {
                                this.sendMessage(formatSkillTargetUse(buildAttackInfo.start.getName(), itemData2.getName()), delay, true);
                                this.sendMessage((critical ? formatCritDamageToFrom(buildAttackInfo.start.getName(), buildAttackInfo.end.getName(), value) : formatSkillDamageToFrom(buildAttackInfo.start.getName(), buildAttackInfo.end.getName(), value)), delay, true);
                                DamageTextManager.addDamageWithOffset(buildAttackInfo.end.getPosition(), color, value, delay, (byte)2);
                                break;
                            }
                            case 12: {
                                DamageTextManager.addDamageWithOffset(buildAttackInfo.end.getPosition(), color, value, delay, (byte)15);
                                break;
                            }
                        }
                        if (!effectAdded) {
                            SePlayer.getInstance().play(itemData2, delay);
                            EffectManager.getInstance().addEffectByCode(7021, buildAttackInfo.end.getPosition(), new Vector3(1.0f, 1.0f, 1.0f));
                            // This passes effectDuration, the value read from the effect file, where every
                            // other call in this method passes delay.
                            EffectManager.getInstance().addSkillEffectAt(itemData2, buildAttackInfo.end.getPosition(), buildAttackInfo.end.getPosition(), targetId, effectDuration);
                            effectAdded = true;
                        }
                    }
                }
            }
        }
        catch (Exception ex) 
        {
        }
    }

    // Shows the messages, damage numbers, effects and sounds of each skill action.

    public final void applyAttackDamage(int delay, ItemData2 itemData2, ActionList actionList) {
        // There is no ensureTargets. Critical status is decided per target through hasSkillFlag,
        // and exceptions are dropped silently.
        boolean soundPlayed = false;
        try {
            boolean headerShown = false;
            for (int index = 0; index < actionList.entries.size(); index++) {
                int targetId = actionList.entries.get(index).arg;
                int value = actionList.entries.get(index).value;
                byte type = actionList.entries.get(index).type;
                if (type == 1) {
                    AnimRange attackInfo = buildAttackInfo(actionList.param, targetId, type);
                    if (attackInfo.frameCount != 0) {
                        int color = -1;
                        boolean critical = false;
                        if (hasSkillFlag(targetId, actionList)) {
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

    public final void applyMultiHitDamage(int delay, ItemData2 itemData2, ActionList actionList) {
        try {
            boolean soundPlayed = false;
            boolean headerShown = false;
            ensureTargets(actionList);
            Vector<String> vector = new Vector<>();
            vector.clear();
            int hitCount = 0;
            for (int index = 0; index < actionList.entries.size(); index++) {
                // hitCount takes the last type-3 value, and stays 0 when there is none.
                if (actionList.entries.get(index).type == 3) {
                    hitCount = actionList.entries.get(index).value;
                }
            }
            for (int index = 0; index < actionList.entries.size(); index++) {
                int targetId = actionList.entries.get(index).arg;
                int value = actionList.entries.get(index).value;
                byte type = actionList.entries.get(index).type;
                vector = collectMessages(actionList.entries.get(index), vector);
                if (type == 1) {
                    AnimRange attackInfo = buildAttackInfo(actionList.param, targetId, type);
                    if (attackInfo.frameCount != 0) {
                        switch (attackInfo.frameCount) {
                            case 10: {
                                if (!headerShown) {
                                    sendMessage(formatSkillUse(itemData2.getName()), delay, true);
                                    sendMessage(String.format(ISFramework.getString("skill_format_hit"), Integer.valueOf(hitCount)), delay, true);
                                    headerShown = true;
                                }
                                sendMessages(vector);
                                vector.clear();
                                sendMessage(formatSkillDamage(attackInfo.end.getName(), value), delay, true);
                                // Example: hitCount 3 and value 100 give three numbers summing to
                                // 100, shown at delay, delay+200 and delay+400. With hitCount 0
                                // the array is empty, so only the chat line appears.
                                int[] distributeDamage = distributeDamage(hitCount, value);
                                for (int hit = 0; hit < distributeDamage.length; hit++) {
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
                        if (!soundPlayed) {
                            SePlayer.getInstance().play(itemData2, delay);
                            // The sound and the effect go only with the first shown hit.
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

    public final void applyHitAndRecoil(int delay, ItemData2 itemData2, ActionList actionList) {
        try {
            boolean soundPlayed = false;
            for (int index = 0; index < actionList.entries.size(); index++) {
                int targetId = actionList.entries.get(index).arg;
                int value = actionList.entries.get(index).value;
                byte type = actionList.entries.get(index).type;
                switch (type) {
                    case 0:
                    case 1: {
                        AnimRange attackInfo = buildAttackInfo(actionList.param, targetId, type);
                        if (attackInfo.frameCount != 0) {
                            // Pairings 1 and 5 send use lines, and pairing 11 sends a use line and
                            // a damage line for each hit. Pairing 10, the own character's hit,
                            // shows nothing here.
                            switch (attackInfo.frameCount) {
                                case 1:
                                    sendMessage(formatSkillUse(itemData2.getName()), delay, true);
                                    break;
                                case 5:
                                    sendMessage(formatSkillTargetUse(attackInfo.start.getName(), itemData2.getName()), delay, true);
                                    break;
                                case 11:
                                    sendMessage(formatSkillTargetUse(attackInfo.start.getName(), itemData2.getName()), delay, true);
                                    sendMessage(formatSkillDamageToFrom(attackInfo.start.getName(), attackInfo.end.getName(), value), delay, true);
                                    DamageTextManager.addDamageWithOffset(attackInfo.end.getPosition(), -1, value, delay, (byte) 2);
                                    break;
                                default:
                                    break;
                            }
                            // Effects are added only for monster pairings; character pairings get
                            // lines but no effect.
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
                                // The sound plays with 0 on the first shown entry.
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

    public final void applyHitEffects(int delay, ItemData2 itemData2, ActionList actionList) {
        try {
            // Of this method and the two plain hit variants, only this one adds the self entry
            // when the list is empty.
            ensureTargets(actionList);
            for (int index = 0; index < actionList.entries.size(); index++) {
                int targetId = actionList.entries.get(index).arg;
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
            CrashReporter.reportExceptionWithNote(e, "skl = " + actionList.id);
        }
    }

    public final void applyHitWithScreenEffect(int delay, ItemData2 itemData2, ActionList actionList) {
        try {
            boolean effectShown = false;
            for (int index = 0; index < actionList.entries.size(); index++) {
                int targetId = actionList.entries.get(index).arg;
                int value = actionList.entries.get(index).value;
                byte type = actionList.entries.get(index).type;
                if (type == 0) {
                    AnimRange attackInfo = buildAttackInfo(actionList.param, targetId, type);
                    if (attackInfo.frameCount != 0) {
                        switch (attackInfo.frameCount) {
                            case 1:
                                sendMessage(formatSkillUse(itemData2.getName()), delay, true);
                                // The warp state starts only for the own character's self-use.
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
            if (effectShown) {
                SePlayer.getInstance().play(itemData2, 0);
            }
        } catch (Exception e) {
            CrashReporter.reportExceptionWithNote(e, "skl = " + actionList.id);
        }
    }

    public final void applyPlainHitEffects(int delay, ItemData2 itemData2, ActionList actionList) {
        try {
            for (int index = 0; index < actionList.entries.size(); index++) {
                int targetId = actionList.entries.get(index).arg;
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
            CrashReporter.reportExceptionWithNote(e, "skl = " + actionList.id);
        }
    }

    public final void applyDamageWithAngle(int delay, ItemData2 itemData2, ActionList actionList) {
        boolean soundPlayed = false;
        boolean critical = false;
        int color = -1;
        try {
            // A type-7 entry anywhere in the list makes every hit critical, whether it comes
            // before or after the hit.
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
                int targetId = actionList.entries.get(index).arg;
                int value = actionList.entries.get(index).value;
                byte type = actionList.entries.get(index).type;
                if (type == 1) {
                    AnimRange attackInfo = buildAttackInfo(actionList.param, targetId, type);
                    if (attackInfo.frameCount != 0) {
                        switch (attackInfo.frameCount) {
                            case 10:
                                // The use line and the warp state start on every own hit, not just
                                // the first.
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

    public final void applyPlainHitEffectsWithPosition(int delay, ItemData2 itemData2, ActionList actionList) {
        try {
            for (int index = 0; index < actionList.entries.size(); index++) {
                int targetId = actionList.entries.get(index).arg;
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
            CrashReporter.reportExceptionWithNote(e, "skl = " + actionList.id);
        }
    }

    public final void applyScaledHitEffects(int delay, ItemData2 itemData2, ActionList actionList) {
        try {
            for (int index = 0; index < actionList.entries.size(); index++) {
                int targetId = actionList.entries.get(index).arg;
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
                        Vector3 scale = new Vector3(1.5f, 1.5f, 1.5f);
                        // The item's position, level and sell price are passed as the effect's
                        // first three values. A second effect with the fixed first value 3000
                        // follows at the same spot.
                        EffectManager.getInstance().addEffectWithOffset(itemData2.getPosition(), itemData2.getLevel(), itemData2.getSellPrice(), attackInfo.end.getPosition(), attackInfo.end.getPosition(), 0.0f, 0.0f, 3, scale);
                        EffectManager.getInstance().addEffect(3000, itemData2.getLevel(), itemData2.getSellPrice(), attackInfo.end.getPosition(), attackInfo.end.getPosition(), 0.0f);
                    }
                }
            }
            SePlayer.getInstance().play(itemData2, 0);
        } catch (Exception e) {
            CrashReporter.reportExceptionWithNote(e, "skl = " + actionList.id);
        }
    }

    public final void applyAnesthesiaEffects(int delay, ItemData2 itemData2, ActionList actionList) {
        try {
            for (int index = 0; index < actionList.entries.size(); index++) {
                int targetId = actionList.entries.get(index).arg;
                int value = actionList.entries.get(index).value;
                byte type = actionList.entries.get(index).type;
                if (type == 0) {
                    AnimRange attackInfo = buildAttackInfo(actionList.param, targetId, type);
                    if (attackInfo.frameCount != 0) {
                        switch (attackInfo.frameCount) {
                            case 1:
                                // Pairings 1, 4 and 7 send identical lines, and the use line has
                                // the caster-less form even when a party member or another player
                                // cast it.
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
            CrashReporter.reportExceptionWithNote(e, "skl = " + actionList.id);
        }
    }

    public final void applyYoareguEffects(int delay, ItemData2 itemData2, ActionList actionList) {
        try {
            for (int index = 0; index < actionList.entries.size(); index++) {
                int targetId = actionList.entries.get(index).arg;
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
            CrashReporter.reportExceptionWithNote(e, "skl = " + actionList.id);
        }
    }

    public final void applyHealEffects2(int delay, ItemData2 itemData2, ActionList actionList) {
        try {
            boolean clearAilments = false;
            Vector<String> vector = new Vector<>();
            vector.clear();
            for (int index = 0; index < actionList.entries.size(); index++) {
                int targetId = actionList.entries.get(index).arg;
                int value = actionList.entries.get(index).value;
                switch (actionList.entries.get(index).type) {
                    case 3:
                        // clearAilments is set by a type-3 entry addressed to the own avatar, and
                        // its line is sent once, after the first self-target heal.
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
                int targetId = actionList.entries.get(index).arg;
                int value = actionList.entries.get(index).value;
                byte type = actionList.entries.get(index).type;
                vector = collectMessages(actionList.entries.get(index), vector);
                if (type == 0) {
                    AnimRange attackInfo = buildAttackInfo(actionList.param, targetId, type);
                    if (attackInfo.frameCount != 0) {
                        switch (attackInfo.frameCount) {
                            case 1:
                            case 4:
                            case 7:
                                if (!messagesSent) {
                                    sendMessages(vector);
                                    vector.clear();
                                    messagesSent = true;
                                }
                                sendMessage(String.format(ISFramework.getString("format_skill_cast_heal_hp"), attackInfo.start.getName()) + String.format(ISFramework.getString("format_skill_heal_hp"), attackInfo.end.getName(), Integer.valueOf(value)), delay, true);
                                DamageTextManager.addDamageWithOffset(attackInfo.end.getPosition(), -16711936, value, delay, (byte) 1);
                                BalanceDebugMenu.getInstance().logRecovery(DamageKind.SKILL_RECOVERY, itemData2.getItemId(), value);
                                if (clearAilments) {
                                    sendMessage(ISFramework.getString("skill_bright_heal_clear_ailments"), delay, true);
                                    clearAilments = false;
                                }
                                break;
                            // Heals on others show only a style-1 number and record no recovery.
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
            CrashReporter.reportExceptionWithNote(e, "skl = " + actionList.id);
        }
    }

    public final void applyBuffEffects(int delay, ItemData2 itemData2, ActionList actionList) {
        try {
            for (int index = 0; index < actionList.entries.size(); index++) {
                int targetId = actionList.entries.get(index).arg;
                int value = actionList.entries.get(index).value;
                byte type = actionList.entries.get(index).type;
                // For the own avatar, a value of 0 or less also writes the end notice. setLevel
                // always receives the raw value.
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
                                // applyDefaultStatus runs only for the own character's self-use.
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
            CrashReporter.reportExceptionWithNote(e, "skl = " + actionList.id);
        }
    }

    public final void applyBasicEffects(int delay, ItemData2 itemData2, ActionList actionList) {
        try {
            for (int index = 0; index < actionList.entries.size(); index++) {
                int targetId = actionList.entries.get(index).arg;
                int value = actionList.entries.get(index).value;
                byte type = actionList.entries.get(index).type;
                // Lines only, with no effects. The sound plays after the loop whether or not
                // anything was shown.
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
            CrashReporter.reportExceptionWithNote(e, "skl = " + actionList.id);
        }
    }
}
