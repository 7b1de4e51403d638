package com.galnenia.iruna_alpha.skill;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.effect.ChatLogView;
import com.galnenia.iruna_alpha.effect.EffectManager;

import java.util.Collections;
import java.util.Vector;

/**
 * Keeps the player's buffs in four lists and posts chat-log lines as they start and end. Which
 * list a buff lives in depends only on its own flags, so addBuff and endBuff must pick the list by
 * exactly the same tests.
 */
public final class BattleEventHandler {

    /**
     * Shared by magic buffs and by the low, party and 1000-series kinds that fall through every
     * other test, so it can hold both groups at once.
     */
    private Vector<Buff> activeEffects = new Vector<>();
    private Vector<Buff> activeTimers = new Vector<>();
    private Vector<Buff> activeStates = new Vector<>();
    private Vector<Buff> otherBuffs = new Vector<>();

    /**
     * Removes the first entry whose type matches the given buff and posts its end message, then
     * re-sorts that list. An unknown type removes nothing, but the list is still re-sorted.
     */
    public final void endBuff(Buff buff) {
        // Type -1 stands for every buff being cleared. Only the notice is posted here; no list is
        // touched.
        if (buff.getType() == -1) {
            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_buff_alldelete"));
            return;
        }
        // Buffs with this flag are dropped silently: no message, no removal and no re-sort.
        if (buff.isEffect7011()) {
            return;
        }
        // This must match the list chosen in addBuff. If the tests drift apart, the search runs on
        // a list that never held the buff and it stays active.
        Vector buffList;
        // The range test comes first, so a buff that is also a skill or magic buff still ends up
        // in activeTimers.
        if (buff.isRange251()) {
            buffList = this.activeTimers;
        } else {
            if (buff.isSkillBuff()) {
                buffList = activeStates;
            } else if (buff.isMagicBuff()) {
                buffList = activeEffects;
            } else if (!buff.isLowKind() && !buff.isPartyBuff() && !buff.isKind1001() && !buff.isKind1000() && !buff.isKind2000() && !buff.isKind1003() && !buff.isKind1004()) {
                buffList = this.otherBuffs;
            } else {
                buffList = activeEffects;
            }
        }

        int index = 0;

        // addBuff keeps at most one entry per type in each list, so stopping at the first match is
        // enough.
        while(index < buffList.size()) {
            Buff buffEntry = (Buff)buffList.get(index);
            // Matching is on type alone. Any entry of that type is removed, even if it came from a
            // different buff object or base id.
            if (buffEntry.getType() == buff.getType()) {
                // A party buff posts its display-name message and skips the per-type table. It
                // still goes through the fortune and shield checks below before removal.
                if (buffEntry.isPartyBuff()) {
                    String partyBuffEndMsg = String.format(ISFramework.getString("format_skill_end"), buffEntry.getDisplayName());
                    ChatLogView.getInstance().addMessage(8, 0, partyBuffEndMsg);
                } else {
                    // While time remains, this base id leaves the list with no message, no fortune
                    // notice and no shield reset. The loop break still leads to the re-sort at the
                    // end.
                    if (buffEntry.getBaseId() == 7103 && buffEntry.getRemainingSeconds() > 0) {
                        buffList.remove(index);
                        break;
                    }

                    // These tests are checked in order, so a sing buff of type 73 or with base id
                    // 9999 or 7279 gets the sing message only.
                    if (buffEntry.isSingBuff()) {
                        String singBuffEndMsg = String.format(ISFramework.getString("format_skill_end"), buffEntry.getDisplayName());
                        ChatLogView.getInstance().addMessage(8, 0, singBuffEndMsg);
                    } else if (buffEntry.isKind73()) {
                        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("buff_treasure_end"));
                    } else if (buffEntry.getBaseId() == 9999) {
                        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("apostoria_ignite_end"));
                    } else if (buffEntry.getBaseId() == 7279) {
                        ChatLogView.getInstance().addMessage(8, 0, String.format(ISFramework.getString("format_skill_end"), ISFramework.getString("shine_shield_buff")));
                    } else {
                        // Fallback path: the message is chosen by type. Some types are written at
                        // once; others fill endMessage, which is posted after the switch.
                        short buffType = buffEntry.getType();
                        String endEffectText = ISFramework.getString("skill_end_effect");
                        String returnDefaultText = ISFramework.getString("skill_return_default");
                        String breakText = ISFramework.getString("skill_break");
                        String endMessage = "";
                        String endEffectFormat = ISFramework.getString("format_skill_buff_end_effect");
                        ISFramework.getString("format_skill_buff_return_normal");
                        ISFramework.getString("format_skill_buff_run_out");

                        // Any exception while formatting or posting is swallowed, so a bad format
                        // string costs only the message. The entry is still removed below.
                        try {
                            // Types with no case, such as 61, 64 to 73, 75, 91 and anything above
                            // 98 other than 1001, 1003 and 1004, end with no message.
                            switch (buffType) {
                                case 1:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_in_up_hp") + endEffectText);
                                    break;
                                case 2:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_in_up_mp") + endEffectText);
                                    break;
                                case 3:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_get_exp") + returnDefaultText);
                                    break;
                                case 4:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_power") + returnDefaultText);
                                    break;
                                case 5:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_defense") + returnDefaultText);
                                    break;
                                case 6:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_attack_space") + returnDefaultText);
                                    break;
                                case 7:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_maxhp") + returnDefaultText);
                                    break;
                                case 8:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_maxmp") + returnDefaultText);
                                    break;
                                case 9:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_magic_speed") + returnDefaultText);
                                    break;
                                case 10:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_tolerant_poizen") + endEffectText);
                                    break;
                                case 11:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_str") + returnDefaultText);
                                    break;
                                case 12:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_int") + returnDefaultText);
                                    break;
                                case 13:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_dex") + returnDefaultText);
                                    break;
                                case 14:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_vit") + returnDefaultText);
                                    break;
                                case 15:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_agi") + returnDefaultText);
                                    break;
                                case 16:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_luk") + returnDefaultText);
                                    break;
                                case 17:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_magic_defense") + returnDefaultText);
                                    break;
                                case 18:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_cryticaldamage") + returnDefaultText);
                                    break;
                                case 19:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_attack_speed") + returnDefaultText);
                                    break;
                                case 20:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_drain") + endEffectText);
                                    break;
                                case 21:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_reflect") + endEffectText);
                                    break;
                                case 22:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_guard") + endEffectText);
                                    break;
                                case 23:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_tolerant_paralisys") + endEffectText);
                                    break;
                                case 24:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_food") + endEffectText);
                                    break;
                                case 25:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_dodge") + returnDefaultText);
                                    break;
                                case 26:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_hit") + returnDefaultText);
                                    break;
                                case 27:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_revival_effect") + breakText);
                                    break;
                                case 28:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_auto_skill") + returnDefaultText);
                                    break;
                                case 29:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_hate") + returnDefaultText);
                                    break;
                                case 30:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_fire") + endEffectText);
                                    break;
                                case 31:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_water") + endEffectText);
                                    break;
                                case 32:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_wind") + endEffectText);
                                    break;
                                case 33:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_earth") + endEffectText);
                                    break;
                                case 34:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_shine") + endEffectText);
                                    break;
                                case 35:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_dark") + endEffectText);
                                    break;
                                case 36:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_cover") + endEffectText);
                                    break;
                                case 37:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_sutemi") + endEffectText);
                                    break;
                                case 38:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_tolerant_dark") + endEffectText);
                                    break;
                                case 39:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_special") + endEffectText);
                                    break;
                                case 40:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_skill") + endEffectText);
                                    break;
                                case 41:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_magic_attack") + returnDefaultText);
                                    break;
                                case 42:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_mp_cost") + returnDefaultText);
                                    break;
                                case 43:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_stoneskin") + endEffectText);
                                    break;
                                case 44:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_attribution_defense") + endEffectText);
                                    break;
                                case 45:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_power_up") + endEffectText);
                                    break;
                                case 46:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_tired") + returnDefaultText);
                                    break;
                                case 47:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_care_up").concat(endEffectText));
                                    break;
                                case 48:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_attribution_attack").concat(endEffectText));
                                    break;
                                case 49:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_range_protect").concat(endEffectText));
                                    break;
                                case 50:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_delay_name").concat(endEffectText));
                                    break;
                                case 51:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_faint_protect").concat(endEffectText));
                                    break;
                                case 52:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_limit_break").concat(endEffectText));
                                    break;
                                case 53:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_song").concat(endEffectText));
                                    break;
                                case 54:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_special_state").concat(endEffectText));
                                    break;
                                case 55:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_mirage").concat(endEffectText));
                                    break;
                                case 56:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_no_tired").concat(endEffectText));
                                    break;
                                case 57:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_range").concat(endEffectText));
                                    break;
                                case 58:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_heart_head").concat(endEffectText));
                                    break;
                                case 59:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_tolerant_frozen") + endEffectText);
                                    break;
                                case 60:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_tolerant_ignition") + endEffectText);
                                    break;
                                case 62:
                                    endMessage = String.format(endEffectFormat, ISFramework.getString("buff_makibishi"));
                                    break;
                                case 63:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("buff_drop").concat(endEffectText));
                                    break;
                                case 74:
                                    endMessage = String.format(endEffectFormat, ISFramework.getString("skill_chat_buff_event"));
                                    break;
                                case 76:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_enhance").concat(endEffectText));
                                    break;
                                case 77:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("buff_encourage").concat(endEffectText));
                                    break;
                                // Both types release the effects tied to the last target and clear
                                // that target before the message. Reordering these calls would
                                // read the target after it is cleared.
                                case 78:
                                case 79:
                                    EffectManager.getInstance().releaseEffects(PlayerAvatar.getInstance().getLastTargetId());
                                    PlayerAvatar.getInstance().clearLastTarget();
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("buff_soulconnect").concat(endEffectText));
                                    break;
                                case 80:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("buff_toughness").concat(endEffectText));
                                    break;
                                case 81:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_tolerant_enervation") + endEffectText);
                                    break;
                                case 82:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_tolerant_dizziness") + endEffectText);
                                    break;
                                case 83:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_tolerant_bleed") + endEffectText);
                                    break;
                                case 84:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_tolerant_terror") + endEffectText);
                                    break;
                                case 85:
                                    endMessage = String.format(endEffectFormat, ISFramework.getString("buff_oath"));
                                    break;
                                case 86:
                                    endMessage = String.format(endEffectFormat, ISFramework.getString("buff_combative"));
                                    break;
                                case 87:
                                    endMessage = String.format(endEffectFormat, ISFramework.getString("buff_grigori"));
                                    break;
                                case 88:
                                    endMessage = String.format(endEffectFormat, ISFramework.getString("buff_limit_break"));
                                    break;
                                case 89:
                                    endMessage = String.format(endEffectFormat, ISFramework.getString("buff_zanshin"));
                                    break;
                                case 90:
                                    endMessage = String.format(endEffectFormat, ISFramework.getString("buff_shippu_jinrai"));
                                    break;
                                case 92:
                                    endMessage = String.format(endEffectFormat, ISFramework.getString("buff_outflow"));
                                    break;
                                case 93:
                                    endMessage = String.format(endEffectFormat, ISFramework.getString("buff_holy_cross"));
                                    break;
                                case 94:
                                    endMessage = String.format(endEffectFormat, ISFramework.getString("buff_assault"));
                                    break;
                                case 95:
                                    endMessage = String.format(endEffectFormat, ISFramework.getString("buff_blood_lust"));
                                    break;
                                case 96:
                                    endMessage = String.format(endEffectFormat, ISFramework.getString("buff_dash"));
                                    break;
                                case 97:
                                    endMessage = String.format(endEffectFormat, ISFramework.getString("buff_category_blood_paint"));
                                    break;
                                case 98:
                                    endMessage = String.format(endEffectFormat, ISFramework.getString("buff_category_phantom_flame"));
                                    break;
                                case 1001:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_power_up") + endEffectText);
                                    break;
                                case 1003:
                                    endMessage = String.format(endEffectFormat, ISFramework.getString("buff_log_spot_up"));
                                    break;
                                case 1004:
                                    endMessage = String.format(endEffectFormat, ISFramework.getString("buff_party_bonus"));
                                    break;
                                default:
                                    break;
                            }

                            // An empty endMessage means the case already posted its line directly,
                            // or posted nothing.
                            if (endMessage.length() > 0) {
                                ChatLogView.getInstance().addMessage(8, 0, endMessage);
                            }
                        } catch (Exception e) {
                        }
                    }
                }

                // This runs for every removed entry, party and sing buffs included. It is
                // suppressed while the fortune state is 3.
                if (buffEntry.getType() == 200 && NativeConnection.getFortuneState() != 3) {
                    ChatLogView.getInstance().addMessage(10, 0, ISFramework.getString("fortune_end"), 0);
                }

                // These base ids also clear the avatar's shield state. For 7279 this happens on
                // top of the shine-shield message above.
                if (buffEntry.getBaseId() == 7059 || buffEntry.getBaseId() == 7247 || buffEntry.getBaseId() == 7279) {
                    PlayerAvatar.getInstance().setShieldState(0, 0);
                }

                // The index is still valid here because nothing was removed from the list earlier
                // in this pass.
                buffList.remove(index);
                break;
            }

            ++index;
        }

        // Uses a different comparator from addBuff's. After a removal the list ends up in this
        // order, not the one addBuff produced.
        Collections.sort(buffList, new BuffRemainingOrderComparator(this));
    }

    /**
     * Adds the buff to its list. Any entry of the same type is replaced, so each list holds at
     * most one buff per type.
     */
    public final void addBuff(Buff buff, boolean notify) {
        Vector buffList;
        boolean isEffectList = false;
        // The list is chosen by the same tests and in the same order as endBuff; keep the two in
        // step.
        if (buff.isRange251()) {
            buffList = this.activeTimers;
        } else if (buff.isSkillBuff()) {
            buffList = activeStates;
        } else if (buff.isMagicBuff()) {
            buffList = activeEffects;
        } else if (!buff.isLowKind() && !buff.isPartyBuff() && !buff.isKind1001() && !buff.isKind1000() && !buff.isKind2000() && !buff.isKind1003() && !buff.isKind1004()) {
            buffList = this.otherBuffs;
        } else {
            // Only this fallback branch sets isEffectList. Adding a magic buff to the same list
            // does not trigger the reorder below.
            buffList = activeEffects;
            isEffectList = true;
            // The notice is posted only for fallback kinds that report a normal effect, and only
            // when the caller asks for it.
            if (notify && buff.isNormalEffect()) {
                ChatLogView.getInstance().addMessage(10, 0, ISFramework.getString("skill_over"));
            }
        }

        int index = 0;

        // The old entry of the same type is removed before the new one is added, which keeps the
        // one-per-type rule that endBuff depends on.
        while(index < buffList.size()) {
            if (((Buff)buffList.get(index)).getType() == buff.getType()) {
                buffList.remove(index);
                break;
            }
            ++index;
        }

        // Appended and then sorted, so the final position depends only on the comparator, not on
        // the order of arrival.
        buffList.add(buff);
        Collections.sort(buffList, new BuffRemainingComparator(this));
        if (isEffectList) {
            // keep the first magic buff at the front of the effect list
            index = 0;

            // Only the first magic buff found after the sort is moved; any later ones keep their
            // sorted places. Example: [A, M1, B, M2] becomes [M1, A, B, M2].
            Buff magicBuff;
            while(true) {
                // When the list holds no magic buff, the sorted order is left unchanged.
                if (index >= activeEffects.size()) {
                    magicBuff = null;
                    break;
                }

                if (activeEffects.get(index).isMagicBuff()) {
                    magicBuff = activeEffects.get(index);
                    activeEffects.remove(index);
                    break;
                }
                ++index;
            }

            if (magicBuff != null) {
                activeEffects.add(0, magicBuff);
            }

        }
    }
}
