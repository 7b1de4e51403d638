package com.galnenia.iruna_alpha.skill;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.ark.WarpController;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.avatar.RenderObject;
import com.galnenia.iruna_alpha.effect.BalanceDebugMenu;
import com.galnenia.iruna_alpha.effect.ChatLogView;
import com.galnenia.iruna_alpha.effect.DamageKind;
import com.galnenia.iruna_alpha.effect.DamageTextManager;
import com.galnenia.iruna_alpha.effect.EffectManager;
import java.util.Vector;

/**
 * Turns skill events into on-screen text and logs, keyed by skill id, with extra per-event values
 * read from effectSlots.
 */
public final class BattleEventHandler {

    /**
     * Five slots, all null until assigned elsewhere. applySkillEffect reads index, selected, row
     * and column from slot 0, column from slot 1, and row from slot 2.
     */
    private SelectionState[] effectSlots = new SelectionState[5];

    /**
     * Set to true by skill 7133 when slot 0's row is not 2 and its column is 0. Nothing here sets
     * it back to false.
     */
    public boolean active = false;

    private Vector<ItemData2> items = new Vector<ItemData2>();

    private Vector<ItemData2> activeSkills = new Vector<ItemData2>();

    /**
     * Shows the chat text, floating numbers and balance log entries for one skill event. isMyEvent
     * selects the player's own view, showMsg selects the view for events from others that are to
     * be shown, and with neither set most cases show only a floating number. timer is the delay
     * handed to every message and number. Returns showFgMsg, cleared by cases that showed a
     * foreground message.
     */
    private boolean applySkillEffect(
            ItemData2 skill,
            boolean isMyEvent, boolean showMsg, int targetID,
            RenderObject attacker, int attackerID,
            RenderObject defender, int damage,
            boolean showFgMsg, int timer) {
        // A null skill changes nothing and hands the flag back as it came in.
        if (skill == null) {
            return showFgMsg;
        }
        // 30 is only the starting capacity. The buffer grows as text is appended.
        StringBuffer buf = new StringBuffer(30);

        // When slot 0 holds an index other than -1, that index replaces the skill's id on the
        // passed object before either switch reads it. All dispatch below and every id logged from
        // skill.getItemId() then use that index, and the caller's skill keeps the new id after
        // this returns. effectSlots[0] must be assigned before this runs, because the array starts
        // out holding only nulls.
        if (effectSlots[0].index != -1) {
            skill.setItemId(effectSlots[0].index);
        }

        // Runs before the display switch and only clears the warp state flag for the player's own
        // event. 7265 appears only in this switch, so for it this reset is the whole effect and
        // nothing is shown or logged.
        switch (skill.getItemId()) {
            case 1002:
            case 3002:
            case 4002:
            case 7090:
            case 7265:
                if (isMyEvent) {
                    WarpController.getInstance().getStateCopy().setFlag(0);
                }
                break;
            default:
                break;
        }

        // Most cases follow one pattern. The own-event branch passes byte 1, the shown-from-others
        // branch passes byte 2, and the branch with neither flag set passes byte 15 and shows only
        // the number. Damage numbers use -1, heal numbers -16711936, the MP heal in 9001 uses
        // -16776961, and several ids use -32768.
        switch (skill.getItemId()) {
            case 1001:
            case 2001:
            case 3001:
            case 3002:
            case 4001:
            case 6001:
            case 6002:
            case 7246:
            case 7501:
            case 7502:
            case 9013:
                if (isMyEvent) {
                    buf.append(formatSkillDamage(defender.getName(), damage));
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -1, damage, timer, (byte) 1);
                    // 7502 is logged as automatic skill damage and every other id in this group as
                    // skill damage. This group leaves showFgMsg unchanged.
                    if (skill.getItemId() == 7502) {
                        BalanceDebugMenu.getInstance().logEvent(attackerID, DamageKind.AUTO_SKILL_DAMAGE, skill.getItemId(), false, damage);
                    } else {
                        BalanceDebugMenu.getInstance().logEvent(attackerID, DamageKind.SKILL_DAMAGE, skill.getItemId(), false, damage);
                    }
                } else if (showMsg) {
                    showMessage(formatTargetUseMessage(attacker.getName(), skill.getName()), timer, showFgMsg);
                    buf.append(formatSkillUseOn(attacker.getName(), defender.getName(), damage));
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -1, damage, timer, (byte) 2);
                } else {
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -1, damage, timer, (byte) 15);
                }
                break;

            // 4002 restores default status and then falls into the 1002 handling. Adding a break
            // or putting another case between them would drop the damage display for 4002. The
            // logged id stays 4002 because it is read from the skill, not taken from the case
            // label.
            case 4002:
                if (isMyEvent) {
                    EffectManager.getInstance().applyDefaultStatus();
                }
                // falls through
            case 1002:
                if (isMyEvent) {
                    buf.append(formatSkillDamage(defender.getName(), damage));
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -1, damage, timer, (byte) 1);
                    BalanceDebugMenu.getInstance().logEvent(attackerID, DamageKind.SKILL_DAMAGE, skill.getItemId(), false, damage);
                } else if (showMsg) {
                    showMessage(formatTargetUseMessage(attacker.getName(), skill.getName()), timer, showFgMsg);
                    buf.append(formatSkillUseOn(attacker.getName(), defender.getName(), damage));
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -1, damage, timer, (byte) 2);
                    showFgMsg = false;
                } else {
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -1, damage, timer, (byte) 15);
                }
                break;

            case 1003:
            case 2003:
            case 3003:
            case 4003:
            case 7225:
            case 7226:
                // The player's own message here is formatted with damage only, without the
                // defender's name.
                if (isMyEvent) {
                    buf.append(String.format(ISFramework.getString("skill_A_skill_weapon"), damage));
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -1, damage, timer, (byte) 1);
                    BalanceDebugMenu.getInstance().logEvent(attackerID, DamageKind.SKILL_DAMAGE, skill.getItemId(), false, damage);
                } else if (showMsg) {
                    showMessage(formatTargetUseMessage(attacker.getName(), skill.getName()), timer, showFgMsg);
                    buf.append(formatSkillUseOn(attacker.getName(), defender.getName(), damage));
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -1, damage, timer, (byte) 2);
                } else {
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -1, damage, timer, (byte) 15);
                }
                break;

            // Unlike the neighbouring damage cases, 2002 writes nothing to the balance log.
            case 2002:
                if (isMyEvent) {
                    buf.append(formatSkillDamage(defender.getName(), damage));
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -1, damage, timer, (byte) 1);
                } else if (showMsg) {
                    showMessage(formatTargetUseMessage(attacker.getName(), skill.getName()), timer, showFgMsg);
                    buf.append(formatSkillUseOn(attacker.getName(), defender.getName(), damage));
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -1, damage, timer, (byte) 2);
                } else {
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -1, damage, timer, (byte) 15);
                }
                break;

            // The own and observed branches write the same text and differ only in the byte passed
            // with the number.
            case 5001:
            case 5002:
                if (isMyEvent) {
                    buf.append(String.format(ISFramework.getString("format_skill_cast_heal_hp"), attacker.getName())
                            + String.format(ISFramework.getString("format_skill_heal_hp"), defender.getName(), damage));
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -16711936, damage, timer, (byte) 1);
                    BalanceDebugMenu.getInstance().logRecovery(DamageKind.SKILL_RECOVERY, skill.getItemId(), damage);
                } else if (showMsg) {
                    buf.append(String.format(ISFramework.getString("format_skill_cast_heal_hp"), attacker.getName())
                            + String.format(ISFramework.getString("format_skill_heal_hp"), defender.getName(), damage));
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -16711936, damage, timer, (byte) 2);
                } else {
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -16711936, damage, timer, (byte) 15);
                }
                break;

            case 5003:
                if (isMyEvent) {
                    if (attackerID == PlayerAvatar.getInstance().getAvatarUuid()) {
                        showMessage(ISFramework.getString("skill_breath"), timer, showFgMsg);
                        showMessage(ISFramework.getString("skill_up_hp_mp"), timer, showFgMsg);
                        showFgMsg = false;
                    } else {
                        buf.append(String.format(ISFramework.getString("format_skill_ni_breath"), defender.getName()));
                    }
                }
                break;

            case 6003:
                if (isMyEvent) {
                    if (attackerID == PlayerAvatar.getInstance().getAvatarUuid()) {
                        showMessage(skill.getName() + ISFramework.getString("skill_bikkuri"), timer, showFgMsg);
                        showMessage(ISFramework.getString("skill_reflection_log"), timer, showFgMsg);
                        showFgMsg = false;
                    } else {
                        buf.append(formatSkillUseOn(skill.getName(), defender.getName()));
                    }
                }
                break;

            case 7011:
                if (isMyEvent) {
                    showMessage(formatSkillUse(skill.getName()), timer, showFgMsg);
                    showFgMsg = false;
                } else if (showMsg) {
                    showMessage(formatTargetUseMessage(attacker.getName(), skill.getName()), timer, showFgMsg);
                    showFgMsg = false;
                }
                break;

            case 7012:
            case 7013:
            case 7039:
            case 9004:
            case 9006:
                // The override also moves the chat line written at the end of the method, not only
                // the messages in this case. 7013 gets 66 and the other ids get 200.
                timer = 200;
                if (skill.getItemId() == 7013) {
                    timer = 66;
                }
                if (isMyEvent) {
                    showMessage(formatSkillUse(skill.getName()), timer, showFgMsg);
                    buf.append(formatSkillDamage(defender.getName(), damage));
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -1, damage, timer, (byte) 1);
                    showFgMsg = false;
                    BalanceDebugMenu.getInstance().logEvent(attackerID, DamageKind.SKILL_DAMAGE, skill.getItemId(), false, damage);
                } else if (showMsg) {
                    showMessage(formatTargetUseMessage(attacker.getName(), skill.getName()), timer, showFgMsg);
                    buf.append(formatSkillUseOn(attacker.getName(), defender.getName(), damage));
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -1, damage, timer, (byte) 2);
                } else {
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -1, damage, timer, (byte) 15);
                }
                break;

            case 7014:
                if (isMyEvent) {
                    // When the player is the attacker this is a self heal logged as recovery. The
                    // break skips the use message and damage below.
                    if (attackerID == PlayerAvatar.getInstance().getAvatarUuid()) {
                        buf.append(formatSelfRecovery("" + damage));
                        DamageTextManager.addDamageWithOffset(defender.getPosition(), -16711936, damage, timer, (byte) 1);
                        BalanceDebugMenu.getInstance().logRecovery(DamageKind.SKILL_RECOVERY, skill.getItemId(), damage);
                        break;
                    }
                    showMessage(formatSkillUse(skill.getName()), timer, showFgMsg);
                    // The damage line goes straight to the chat log with no delay, instead of into
                    // buf, which is written at the end with the timer.
                    ChatLogView.getInstance().addMessage(10, 0, formatSkillDamage(defender.getName(), damage), 0);
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -1, damage, timer, (byte) 1);
                    BalanceDebugMenu.getInstance().logEvent(attackerID, DamageKind.SKILL_DAMAGE, skill.getItemId(), false, damage);
                } else if (showMsg) {
                    // Observers see this only when the attacker is not found in the character
                    // table's entries. Otherwise nothing is shown, not even the floating number.
                    if (CharacterTable.getInstance().getEntries().findById(attackerID) == null) {
                        showMessage(formatTargetUseMessage(attacker.getName(), skill.getName()), timer, showFgMsg);
                        ChatLogView.getInstance().addMessage(10, 0, formatSkillDamage(defender.getName(), damage), 0);
                        DamageTextManager.addDamageWithOffset(defender.getPosition(), -1, damage, timer, (byte) 1);
                    }
                } else {
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -1, damage, timer, (byte) 15);
                }
                break;

            case 7019:
                if (isMyEvent) {
                    if (attackerID == PlayerAvatar.getInstance().getAvatarUuid()) {
                        showMessage(skill.getName() + ISFramework.getString("skill_bikkuri"), timer, showFgMsg);
                        showMessage(ISFramework.getString("skill_gloria_log"), timer, showFgMsg);
                        showFgMsg = false;
                    } else {
                        buf.append(formatCastOnMessage(skill.getName(), defender.getName()));
                    }
                }
                break;

            case 7021:
                // 7021 fixes every delay at 200, including the closing chat line, whatever timer
                // was passed in.
                timer = 200;
                if (isMyEvent) {
                    showMessage(formatSkillUse(skill.getName()), 200, showFgMsg);
                    buf.append(String.format(ISFramework.getString("format_native_me_critical_damage"),
                            defender.getName(), damage));
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -32768, damage, 200, (byte) 1);
                    showFgMsg = false;
                    BalanceDebugMenu.getInstance().logEvent(attackerID, DamageKind.SKILL_DAMAGE, skill.getItemId(), true, damage);
                } else if (showMsg) {
                    showMessage(formatTargetUseMessage(attacker.getName(), skill.getName()), 200, showFgMsg);
                    buf.append(String.format(ISFramework.getString("format_native_other_critical_damage"),
                            attacker.getName(), defender.getName(), damage));
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -32768, damage, 200, (byte) 2);
                } else {
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -32768, damage, 200, (byte) 15);
                }
                break;

            case 7023:
                if (isMyEvent) {
                    if (attackerID == PlayerAvatar.getInstance().getAvatarUuid()) {
                        showMessage(skill.getName() + ISFramework.getString("skill_bikkuri"), timer, showFgMsg);
                        showMessage(ISFramework.getString("skill_sence_log"), timer, showFgMsg);
                        showFgMsg = false;
                    } else {
                        buf.append(formatCastOnMessage(skill.getName(), defender.getName()));
                    }
                }
                break;

            case 7025:
                if (isMyEvent) {
                    if (attackerID == PlayerAvatar.getInstance().getAvatarUuid()) {
                        showMessage(skill.getName() + ISFramework.getString("skill_bikkuri"), timer, showFgMsg);
                        showMessage(ISFramework.getString("skill_invisible_log"), timer, showFgMsg);
                        showFgMsg = false;
                    } else {
                        buf.append(formatCastOnMessage(skill.getName(), defender.getName()));
                    }
                }
                break;

            case 7026:
                if (isMyEvent) {
                    if (attackerID == PlayerAvatar.getInstance().getAvatarUuid()) {
                        showMessage(skill.getName() + ISFramework.getString("skill_bikkuri"), timer, showFgMsg);
                        showMessage(ISFramework.getString("skill_darkness_log"), timer, showFgMsg);
                        showFgMsg = false;
                    } else {
                        buf.append(formatCastOnMessage(skill.getName(), defender.getName()));
                    }
                }
                break;

            case 7030:
                if (isMyEvent) {
                    if (attackerID == PlayerAvatar.getInstance().getAvatarUuid()) {
                        showMessage(skill.getName() + ISFramework.getString("skill_bikkuri"), timer, showFgMsg);
                        showMessage(ISFramework.getString("skill_draw_log"), timer, showFgMsg);
                        showFgMsg = false;
                    } else {
                        buf.append(formatCastOnMessage(skill.getName(), defender.getName()));
                    }
                }
                break;

            case 7033:
                if (isMyEvent) {
                    showMessage(skill.getName() + ISFramework.getString("skill_bikkuri"), timer, showFgMsg);
                    showMessage(ISFramework.getString("skill_divinebreath_log"), timer, showFgMsg);
                    showFgMsg = false;
                }
                break;

            case 7035:
                if (isMyEvent) {
                    if (attackerID == PlayerAvatar.getInstance().getAvatarUuid()) {
                        showMessage(skill.getName() + ISFramework.getString("skill_bikkuri"), timer, showFgMsg);
                        showMessage(ISFramework.getString("skill_chakra_log"), timer, showFgMsg);
                        showFgMsg = false;
                    } else {
                        buf.append(formatCastOnMessage(skill.getName(), defender.getName()));
                    }
                }
                break;

            case 7037:
                if (isMyEvent) {
                    if (attackerID == PlayerAvatar.getInstance().getAvatarUuid()) {
                        showMessage(skill.getName() + ISFramework.getString("skill_bikkuri"), timer, showFgMsg);
                        showMessage(ISFramework.getString("skill_magicbarrier_log"), timer, showFgMsg);
                        showFgMsg = false;
                    } else {
                        buf.append(formatCastOnMessage(skill.getName(), defender.getName()));
                    }
                }
                break;

            case 7038:
            case 7044:
            case 7048:
            case 7062:
            case 7063:
            case 7064:
            case 7070:
            case 7207:
            case 7208:
            case 7211:
            case 7214:
            case 7221:
                if (isMyEvent) {
                    showMessage(formatSkillUse(skill.getName()), timer, showFgMsg);
                    showFgMsg = false;
                } else if (showMsg) {
                    showMessage(formatTargetUseMessage(attacker.getName(), skill.getName()), timer, showFgMsg);
                }
                break;

            case 7041:
                if (isMyEvent) {
                    showMessage(skill.getName() + ISFramework.getString("skill_bikkuri"), timer, showFgMsg);
                    showFgMsg = false;
                } else if (showMsg) {
                    showMessage(formatTargetUseMessage(attacker.getName(), skill.getName()), timer, showFgMsg);
                }
                break;

            case 7043:
            case 7103:
                if (isMyEvent) {
                    if (attackerID == PlayerAvatar.getInstance().getAvatarUuid()) {
                        showMessage(skill.getName() + ISFramework.getString("skill_bikkuri"), timer, showFgMsg);
                        showFgMsg = false;
                    } else {
                        showMessage(String.format(ISFramework.getString("skill_counter_other"), defender.getName()), timer, showFgMsg);
                        showFgMsg = false;
                    }
                }
                break;

            case 7045:
                if (isMyEvent) {
                    showMessage(formatSkillUse(skill.getName()), timer, showFgMsg);
                    showMessage(ISFramework.getString("skill_paralysis"), timer, showFgMsg);
                    showFgMsg = false;
                } else if (showMsg) {
                    showMessage(formatTargetUseMessage(attacker.getName(), skill.getName()), timer, showFgMsg);
                }
                break;

            case 7046:
                if (isMyEvent) {
                    showMessage(formatSkillUse(skill.getName()), timer, showFgMsg);
                    showMessage(ISFramework.getString("skill_nacht_eye_invalid"), timer, showFgMsg);
                    showFgMsg = false;
                }
                break;

            case 7047:
            case 20000:
            case 20001: {
                String baseMsg = skill.getName();
                // Slot 0 only affects this case while selected is true. With row 1 the player's
                // own message uses the name of AP entry 7093. Observers still see the skill's own
                // name, because baseMsg is only replaced for own events.
                if (effectSlots[0].selected) {
                    if (effectSlots[0].row == 1) {
                        ItemData2 skill2 = NativeConnection.getApEntry(7093);
                        if (isMyEvent) {
                            baseMsg = skill2.getName();
                        }
                    }
                    // This state write happens for every event, own or not, when the player's
                    // weapon type is 131 and slot 0's column is 0 or 1. That column is also passed
                    // as the first argument.
                    int t = PlayerAvatar.getInstance().getWeaponType();
                    if ((effectSlots[0].column == 0 || effectSlots[0].column == 1) && t == 131) {
                        WarpController.getInstance().getStateCopy().setValue((byte) effectSlots[0].column, 64, (byte) 10);
                    }
                }
                // There is no branch for the case where neither flag is set, so that event shows
                // no floating number, unlike most damage cases.
                if (isMyEvent) {
                    // attack direction suffix
                    String tmp = "";
                    if (skill.getItemId() == 7047) {
                        tmp = ISFramework.getString("skill_backstab_front_attack");
                    }
                    if (skill.getItemId() == 20000) {
                        tmp = ISFramework.getString("skill_backstab_side_attack");
                    }
                    if (skill.getItemId() == 20001) {
                        tmp = ISFramework.getString("skill_backstab_back_attack");
                    }

                    showMessage(baseMsg
                            + ISFramework.getString("skill_bikkuri") + " " + tmp, timer, showFgMsg);
                    buf.append(String.format(ISFramework.getString("format_native_me_critical_damage"),
                            defender.getName(), damage));
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -1, damage, timer, (byte) 1);
                    // All three ids are logged under 7047, with the critical flag set.
                    BalanceDebugMenu.getInstance().logEvent(attackerID, DamageKind.SKILL_DAMAGE, 7047, true, damage);
                } else if (showMsg) {
                    showMessage(formatTargetUseMessage(attacker.getName(), baseMsg), timer, showFgMsg);
                    buf.append(formatSkillUseOn(attacker.getName(), defender.getName(), damage));
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -1, damage, timer, (byte) 2);
                }
                break;
            }

            case 7049:
                if (isMyEvent) {
                    showMessage(formatSkillUse(skill.getName()), timer, showFgMsg);
                    buf.append(formatSkillDamage(defender.getName(), damage));
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -32768, damage, timer, (byte) 1);
                    showFgMsg = false;
                    BalanceDebugMenu.getInstance().logEvent(attackerID, DamageKind.SKILL_DAMAGE, skill.getItemId(), false, damage);
                } else if (showMsg) {
                    showMessage(formatTargetUseMessage(attacker.getName(), skill.getName()), timer, showFgMsg);
                    buf.append(formatSkillUseOn(attacker.getName(), defender.getName(), damage));
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -32768, damage, timer, (byte) 2);
                    showFgMsg = false;
                } else {
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -32768, damage, timer, (byte) 15);
                }
                break;

            case 7051:
                if (isMyEvent) {
                    if (attackerID == PlayerAvatar.getInstance().getAvatarUuid()) {
                        showMessage(skill.getName() + ISFramework.getString("skill_bikkuri"), timer, showFgMsg);
                        showFgMsg = false;
                    } else {
                        buf.append(formatSkillUseOn(skill.getName(), defender.getName()));
                    }
                }
                break;

            case 7052:
                if (isMyEvent) {
                    showMessage(formatSkillUse(skill.getName()), timer, showFgMsg);
                    showMessage(ISFramework.getString("skill_quick"), timer, showFgMsg);
                    showFgMsg = false;
                }
                break;

            case 7054:
                if (isMyEvent) {
                    showMessage(formatSkillUse(skill.getName()), timer, showFgMsg);
                    showMessage(ISFramework.getString("skill_priere"), timer, showFgMsg);
                    showFgMsg = false;
                }
                break;

            case 7055:
            case 7076:
                if (isMyEvent) {
                    showMessage(formatSkillUse(skill.getName()), timer, showFgMsg);
                    showFgMsg = false;
                }
                break;

            case 7057:
            case 7067:
                if (isMyEvent) {
                    showMessage(formatSkillUse(skill.getName()), timer, showFgMsg);
                    showFgMsg = false;
                } else if (showMsg) {
                    showMessage(formatTargetUseMessage(attacker.getName(), skill.getName()), timer, showFgMsg);
                }
                break;

            case 7058:
                if (isMyEvent) {
                    showMessage(skill.getName() + ISFramework.getString("skill_bikkuri"), timer, showFgMsg);
                    buf.append(formatSkillDamage(defender.getName(), damage));
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -1, damage, timer, (byte) 1);
                    BalanceDebugMenu.getInstance().logEvent(attackerID, DamageKind.SKILL_DAMAGE, skill.getItemId(), false, damage);
                    showFgMsg = false;
                } else if (showMsg) {
                    showMessage(String.format(ISFramework.getString("skill_guardian"), attacker.getName())
                            + ISFramework.getString("skill_bikkuri"), timer, showFgMsg);
                    buf.append(String.format(ISFramework.getString("format_skill_give_damage_to_from2"),
                            attacker.getName(), defender.getName(), damage));
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -1, damage, timer, (byte) 2);
                    showFgMsg = false;
                } else {
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -1, damage, timer, (byte) 15);
                }
                break;

            case 7066:
            case 7073:
            case 7074:
            case 7134:
            case 7135:
            case 7253:
            case 7264:
                if (isMyEvent) {
                    showMessage(formatSkillUse(skill.getName()), timer, showFgMsg);
                    buf.append(formatSkillDamage(defender.getName(), damage));
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -1, damage, timer, (byte) 1);
                    showFgMsg = false;
                    BalanceDebugMenu.getInstance().logEvent(attackerID, DamageKind.SKILL_DAMAGE, skill.getItemId(), false, damage);
                } else if (showMsg) {
                    showMessage(formatTargetUseMessage(attacker.getName(),
                            skill.getName()), timer, showFgMsg);
                    buf.append(formatSkillUseOn(attacker.getName(), defender.getName(), damage));
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -1, damage, timer, (byte) 2);
                    showFgMsg = false;
                } else {
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -1, damage, timer, (byte) 15);
                }
                break;

            case 7068:
                if (isMyEvent) {
                    showMessage(formatSkillUse(skill.getName()), timer, showFgMsg);
                    buf.append(formatSkillDamage(defender.getName(), damage));
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -32768, damage, timer, (byte) 1);
                    showFgMsg = false;
                    BalanceDebugMenu.getInstance().logEvent(attackerID, DamageKind.SKILL_DAMAGE, skill.getItemId(), true, damage);
                } else if (showMsg) {
                    showMessage(formatTargetUseMessage(attacker.getName(), skill.getName()), timer, showFgMsg);
                    buf.append(formatSkillUseOn(attacker.getName(), defender.getName(), damage));
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -32768, damage, timer, (byte) 2);
                } else {
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -32768, damage, timer, (byte) 15);
                }
                break;

            case 7075:
            case 7220:
                if (isMyEvent) {
                    showMessage(skill.getName() + ISFramework.getString("skill_bikkuri"), timer, showFgMsg);
                    showFgMsg = false;
                }
                break;

            case 7079:
                if (isMyEvent) {
                    showMessage(formatSkillUse(skill.getName()), timer, showFgMsg);
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -16711936, damage, timer, (byte) 1);
                    BalanceDebugMenu.getInstance().logRecovery(DamageKind.SKILL_RECOVERY, skill.getItemId(), damage);
                } else if (showMsg) {
                    showMessage(formatSkillUse(skill.getName()), timer, showFgMsg);
                    // The observer's number uses byte 1, the same as the player's own, not byte 2.
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -16711936, damage, timer, (byte) 1);
                }
                // Cleared on every path, even when neither flag is set and nothing was shown.
                showFgMsg = false;
                break;

            case 7081:
                if (isMyEvent) {
                    showMessage(formatSkillUse(skill.getName()), timer, showFgMsg);
                    buf.append(String.format(ISFramework.getString("format_native_me_critical_damage"),
                            defender.getName(), damage));
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -32768, damage, timer, (byte) 1);
                    showFgMsg = false;
                    BalanceDebugMenu.getInstance().logEvent(attackerID, DamageKind.SKILL_DAMAGE, skill.getItemId(), false, damage);
                } else if (showMsg) {
                    showMessage(formatTargetUseMessage(attacker.getName(), skill.getName()), timer, showFgMsg);
                    buf.append(String.format(ISFramework.getString("format_native_other_critical_damage"),
                            attacker.getName(), defender.getName(), damage));
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -32768, damage, timer, (byte) 2);
                    showFgMsg = false;
                } else {
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -32768, damage, timer, (byte) 15);
                }
                break;

            case 7083:
                if (isMyEvent) {
                    showMessage(formatSkillUse(skill.getName()), timer, showFgMsg);
                    buf.append(formatCrossfireDamageMessage(defender.getName(), damage));
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -32768, damage, timer, (byte) 1);
                    showFgMsg = false;
                    BalanceDebugMenu.getInstance().logEvent(attackerID, DamageKind.SKILL_DAMAGE, skill.getItemId(), true, damage);
                } else if (showMsg) {
                    showMessage(formatTargetUseMessage(attacker.getName(), skill.getName()), timer, showFgMsg);
                    buf.append(formatSkillUseOn(attacker.getName(), defender.getName(), damage));
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -32768, damage, timer, (byte) 2);
                    showFgMsg = false;
                } else {
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -32768, damage, timer, (byte) 15);
                }
                break;

            case 7084:
                if (isMyEvent) {
                    if (attackerID == PlayerAvatar.getInstance().getAvatarUuid()) {
                        showMessage(skill.getName() + ISFramework.getString("skill_bikkuri"), timer, showFgMsg);
                        showMessage(ISFramework.getString("skill_miraju_log"), timer, showFgMsg);
                        showFgMsg = false;
                    } else {
                        buf.append(formatCastOnMessage(skill.getName(), defender.getName()));
                    }
                }
                break;

            case 7085:
                // 7085 shows its messages whether or not either flag is set, and it leaves
                // showFgMsg unchanged.
                showMessage(formatSkillUse(skill.getName()), timer, showFgMsg);
                showMessage(ISFramework.getString("magic_blade_up"), timer, showFgMsg);
                break;

            case 7087:
                if (isMyEvent) {
                    showMessage(formatSkillUse(skill.getName()), timer, showFgMsg);
                    buf.append(formatSkillDamage(defender.getName(), damage));
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -1, damage, timer, (byte) 1);
                    WarpController.getInstance().getStateCopy().setValue((byte) 1, 128, (byte) 50);
                    showFgMsg = false;
                    BalanceDebugMenu.getInstance().logEvent(attackerID, DamageKind.SKILL_DAMAGE, skill.getItemId(), false, damage);
                } else if (showMsg) {
                    showMessage(formatTargetUseMessage(attacker.getName(), skill.getName()), timer, showFgMsg);
                    buf.append(formatSkillUseOn(attacker.getName(), defender.getName(), damage));
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -1, damage, timer, (byte) 2);
                    showFgMsg = false;
                } else {
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -1, damage, timer, (byte) 15);
                }
                break;

            case 7090:
                // Checked before isMyEvent. Whenever the player is the attacker, this is reported
                // as a heal of the attacker and logged as recovery, with no floating number,
                // whether or not the event is marked as the player's own. The break skips the
                // damage branches below. For an own event the first switch has already cleared the
                // warp flag.
                if (attackerID == PlayerAvatar.getInstance().getAvatarUuid()) {
                    buf.append(formatHealHpMessage(attacker.getName(), damage));
                    BalanceDebugMenu.getInstance().logRecovery(DamageKind.SKILL_RECOVERY, skill.getItemId(), damage);
                    break;
                }

                if (isMyEvent) {
                    buf.append(formatSkillDamage(defender.getName(), damage));
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -1, damage, timer, (byte) 1);
                    BalanceDebugMenu.getInstance().logEvent(attackerID, DamageKind.SKILL_DAMAGE, skill.getItemId(), false, damage);
                } else if (showMsg) {
                    showMessage(formatTargetUseMessage(attacker.getName(), skill.getName()), timer, showFgMsg);
                    buf.append(formatSkillUseOn(attacker.getName(), defender.getName(), damage));
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -1, damage, timer, (byte) 2);
                } else {
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -1, damage, timer, (byte) 15);
                }
                break;

            case 7092:
                if (isMyEvent) {
                    if (attackerID == PlayerAvatar.getInstance().getAvatarUuid()) {
                        showMessage(formatSkillUse(skill.getName()), timer, showFgMsg);
                        showMessage(ISFramework.getString("skill_banakea"), timer, showFgMsg);
                        break;
                    }
                    // targetID is read only here. Someone else's 7092 is reported only when the
                    // player is its target. This case never clears showFgMsg.
                    if (targetID == PlayerAvatar.getInstance().getAvatarUuid()) {
                        showMessage(formatCastOnMessage(skill.getName(), defender.getName()), timer, showFgMsg);
                    }
                }
                break;

            case 7096:
                if (isMyEvent) {
                    // A positive damage value is shown only as a chat entry 50 after the timer. It
                    // also plays AP entry 1001's effect at the player's own position 500 after the
                    // timer. Zero or less shows only the use message.
                    if (damage > 0) {
                        ChatLogView.getInstance().addTimedEntry(8,
                                0, String.format(ISFramework.getString("skill_shintoumekkyaku"),
                                damage), null, timer + 50);
                        ItemData2 skill2 = NativeConnection.getApEntry(1001);
                        PlayerAvatar pa = PlayerAvatar.getInstance();
                        EffectManager.getInstance().addSkillEffectAt(skill2,
                                pa.getPosition(), pa.getPosition(), pa.getAvatarUuid(), timer + 500);
                    } else {
                        showMessage(formatSkillUse(skill.getName()), timer, showFgMsg);
                    }
                } else if (showMsg && damage <= 0) {
                    showMessage(formatTargetUseMessage(attacker.getName(),
                            skill.getName()), timer, showFgMsg);
                }
                break;

            case 7101:
                if (isMyEvent) {
                    showMessage(formatSkillUse(skill.getName()), timer, showFgMsg);
                }
                break;

            case 7105:
                if (isMyEvent) {
                    showMessage(formatSkillUse(skill.getName()), timer, showFgMsg);
                    showFgMsg = false;
                } else if (showMsg) {
                    showMessage(formatTargetUseMessage(attacker.getName(), skill.getName()), timer, showFgMsg);
                }
                break;

            case 7106:
            case 9003:
            case 9017:
                if (isMyEvent) {
                    showMessage(formatSkillUse(skill.getName()), timer, showFgMsg);
                    showFgMsg = false;
                } else if (showMsg) {
                    showMessage(formatTargetUseMessage(attacker.getName(), skill.getName()), timer, showFgMsg);
                }
                break;

            case 7132:
                if (isMyEvent) {
                    showMessage(formatSkillUse(skill.getName()), timer, showFgMsg);
                    buf.append(formatSkillDamage(defender.getName(), damage));
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -1, damage, timer, (byte) 1);
                    showFgMsg = false;
                    BalanceDebugMenu.getInstance().logEvent(attackerID, DamageKind.SKILL_DAMAGE, skill.getItemId(), false, damage);
                } else if (showMsg) {
                    showMessage(formatTargetUseMessage(attacker.getName(),
                            skill.getName()), timer, showFgMsg);
                    buf.append(formatSkillUseOn(attacker.getName(), defender.getName(), damage));
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -1, damage, timer, (byte) 2);
                } else {
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -1, damage, timer, (byte) 15);
                }
                break;

            case 7133:
                if (isMyEvent) {
                    // Slot 0's column becomes the warp counter before anything is shown.
                    WarpController.getInstance().getStateCopy().setCounter(effectSlots[0].column);
                    // With row 2 the count is written without a delay argument. With any other
                    // row, column 0 sets active and shows nothing, and a nonzero column is
                    // reported as the count left. That report only appears while showFgMsg is
                    // still true.
                    if (effectSlots[0].row != 2) {
                        if (effectSlots[0].column == 0) {
                            active = true;
                        } else {
                            String tmp = String.format(ISFramework
                                    .getString("format_skill_bunshin_left"), effectSlots[0].column);
                            if (getInstance().hasState252()) {
                                tmp += ISFramework.getString("format_skill_while_paralyzed_minus");
                            }
                            if (showFgMsg) {
                                ChatLogView.getInstance().addMessage(8, 0,
                                        formatSkillUse(skill.getName()) + tmp, timer);
                            }
                        }
                    } else {
                        String tmp = "";
                        if (effectSlots[0].column == 0) {
                            tmp = ISFramework
                                    .getString("format_skill_bunshin_none");
                        } else {
                            tmp = String.format(ISFramework
                                    .getString("format_skill_bunshin_used_bunshin"), effectSlots[0].column);
                        }
                        ChatLogView.getInstance().addMessage(8, 0, tmp);
                    }
                    // Cleared on every own-event path, including column 0, where nothing is shown.
                    showFgMsg = false;
                } else if (showMsg) {
                    showMessage(formatTargetUseMessage(attacker.getName(),
                            skill.getName()), timer, showFgMsg);
                }
                break;

            case 7136:
            case 17136:
                if (isMyEvent) {
                    // 7136 reports slot 0's column as the healed amount and ignores damage. The
                    // break leaves before the 17136 branch.
                    if (skill.getItemId() == 7136) {
                        int tmp = effectSlots[0].column;
                        showMessage(formatSkillUse(skill.getName()), timer, showFgMsg);
                        showMessage(String.format(ISFramework
                                .getString("format_skill_cast_heal_hp"), attacker.getName())
                                + String.format(ISFramework
                                        .getString("format_skill_heal_hp"), attacker.getName(), tmp),
                                timer, showFgMsg);
                        DamageTextManager.addDamageWithOffset(defender.getPosition(), -16711936, effectSlots[0].column, timer, (byte) 1);
                        BalanceDebugMenu.getInstance().logRecovery(DamageKind.SKILL_RECOVERY, skill.getItemId(), tmp);
                        break;
                    }
                    if (skill.getItemId() == 17136) {
                        // The counter is taken from slot 2's row and read back at the end of this
                        // branch for the closing message, so it must be set first.
                        WarpController.getInstance().getStateCopy().setCounter(effectSlots[2].row);
                        int tmp1 = effectSlots[0].column;
                        int tmp2 = 0;
                        int tmp3 = 0;
                        showMessage(formatSkillUse(skill.getName()), timer, showFgMsg);
                        showMessage(String.format(ISFramework
                                .getString("format_skill_cast_heal_hp"), attacker.getName())
                                + String.format(ISFramework
                                        .getString("format_skill_heal_hp"), attacker.getName(), tmp1), timer, showFgMsg);
                        DamageTextManager.addDamageWithOffset(defender.getPosition(), -16711936, tmp1, timer, (byte) 1);
                        tmp3 = effectSlots[1].column;
                        showMessage(String.format(ISFramework
                                .getString("format_skill_cast_extra_heal_hp"), attacker.getName())
                                + String.format(ISFramework
                                        .getString("format_skill_heal_hp"), attacker.getName(), tmp3), timer, showFgMsg);
                        // The second heal number appears 200 after the first.
                        DamageTextManager.addDamageWithOffset(defender.getPosition(), -16711936, tmp3, timer + 200, (byte) 1);
                        // Logged under 7136 as a single sum. tmp2 is always 0 here, so with tmp1
                        // 300 and tmp3 120 the logged recovery is 420. This case never clears
                        // showFgMsg.
                        BalanceDebugMenu.getInstance().logRecovery(DamageKind.SKILL_RECOVERY, 7136, tmp1 + tmp2 + tmp3);
                        ChatLogView.getInstance().addMessage(8, 0,
                                String.format(ISFramework.getString("format_skill_shichuukyuukatsu_bunshin_left"),
                                WarpController.getInstance().getStateCopy().getCounter()));
                    }
                } else if (showMsg) {
                    showMessage(formatTargetUseMessage(attacker.getName(), skill.getName()), timer, showFgMsg);
                }
                break;

            case 7191:
                // && binds tighter than ||, so this skips unless the player is the attacker and at
                // least one of isMyEvent and showMsg is set.
                if (!isMyEvent && !showMsg || attackerID != PlayerAvatar.getInstance().getAvatarUuid()) {
                    break;
                }
                showMessage(skill.getName() + ISFramework.getString("skill_bikkuri"), timer, showFgMsg);
                showMessage(ISFramework.getString("skill_heal_pt"), timer, showFgMsg);
                showFgMsg = false;
                break;

            case 7192:
            case 7193:
            case 7194:
            case 7195:
            case 7196:
            case 7202:
            case 7203:
            case 7224:
            case 7227:
            case 7261:
            case 7262:
                // Same guard as 7191: only the player's own casts are announced, and only when the
                // event is the player's own or is meant to be shown.
                if (!isMyEvent && !showMsg || attackerID != PlayerAvatar.getInstance().getAvatarUuid()) {
                    break;
                }
                showMessage(skill.getName() + ISFramework.getString("skill_bikkuri"), timer, showFgMsg);
                showFgMsg = false;
                break;

            case 7197:
                if (isMyEvent) {
                    showMessage(formatSkillUse(skill.getName()), timer, showFgMsg);
                    WarpController.getInstance().getStateCopy().setValue((byte) 0, 128, (byte) 50);
                    showFgMsg = false;
                } else if (showMsg) {
                    showMessage(formatTargetUseMessage(attacker.getName(), skill.getName()), timer, showFgMsg);
                }
                break;

            case 7198: {
                // The number of hits comes from slot 1's column, not from the skill or the damage
                // value.
                int hitCount = effectSlots[1].column;
                if (isMyEvent) {
                    showMessage(formatSkillUse(skill.getName()), timer, showFgMsg);
                    // Appended before the loop because the loop uses up damage. Once the loop has
                    // run with a positive hitCount, damage is 0, so moving this line below the
                    // loop would report 0.
                    buf.append(formatSkillDamage(defender.getName(), damage));
                    // The first hit is shown 400 before the given timer and each later hit 50
                    // after the one before. The timer is not restored afterwards, so the chat line
                    // written at the end of the method uses the shifted value: with hitCount 3
                    // that is the original timer minus 250.
                    timer -= 400;
                    // split the total damage over the hits
                    for (int hit = 0; hit < hitCount; hit++) {
                        // Splits what is left of the total evenly over the hits still to come, so
                        // rounding pushes the remainder onto later hits and the parts always add
                        // back to the full damage. With damage 100 and hitCount 3 the parts are
                        // 33, 33 and 34. The divisor is never below 1 inside the loop, so there is
                        // no division by zero. A hitCount of 0 or less skips the loop, and then no
                        // floating number is shown at all.
                        int part = damage / (hitCount - hit);
                        DamageTextManager.addDamageWithOffset(defender.getPosition(), -1, part, timer, (byte) 1, true);
                        damage -= part;
                        timer += 50;
                    }
                    showFgMsg = false;
                } else if (showMsg) {
                    showMessage(formatTargetUseMessage(attacker.getName(), skill.getName()), timer, showFgMsg);
                    buf.append(formatSkillUseOn(attacker.getName(), defender.getName(), damage));
                    // Same split as the player's own branch, but with 60 between hits. With
                    // hitCount 3 the closing chat line lands at the original timer minus 220.
                    timer -= 400;
                    for (int hit = 0; hit < hitCount; hit++) {
                        int part = damage / (hitCount - hit);
                        DamageTextManager.addDamageWithOffset(defender.getPosition(), -1, part, timer, (byte) 2, true);
                        damage -= part;
                        timer += 60;
                    }
                    showFgMsg = false;
                } else {
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -1, damage, timer, (byte) 15);
                }
                break;
            }

            case 7199:
                if (isMyEvent) {
                    showMessage(skill.getName() + ISFramework.getString("skill_bikkuri"), timer, showFgMsg);
                    showFgMsg = false;
                } else if (showMsg) {
                    showMessage(skill.getName() + ISFramework.getString("skill_bikkuri"), timer, showFgMsg);
                    showFgMsg = false;
                }
                break;

            case 7200:
                if (isMyEvent) {
                    if (attackerID == PlayerAvatar.getInstance().getAvatarUuid()) {
                        showMessage(formatSkillUse(skill.getName()), timer, showFgMsg);
                        showMessage(ISFramework.getString("skill_revation"), timer, showFgMsg);
                        EffectManager.getInstance().applyDefaultStatus();
                        showFgMsg = false;
                    } else {
                        buf.append(formatCastOnMessage(skill.getName(), defender.getName()));
                    }
                }
                break;

            case 7205:
            case 7206:
            case 7209:
            case 7213:
                if (isMyEvent) {
                    if (attackerID == PlayerAvatar.getInstance().getAvatarUuid()) {
                        showMessage(skill.getName() + ISFramework.getString("skill_bikkuri"), timer, showFgMsg);
                        showFgMsg = false;
                    } else {
                        buf.append(formatCastOnMessage(skill.getName(), defender.getName()));
                    }
                }
                break;

            case 7215:
                if (isMyEvent) {
                    if (attackerID == PlayerAvatar.getInstance().getAvatarUuid()) {
                        showMessage(skill.getName() + ISFramework.getString("skill_bikkuri"), timer, showFgMsg);
                        showMessage(ISFramework.getString("skill_ORDERPANE"), timer, showFgMsg);
                        showFgMsg = false;
                    } else {
                        buf.append(formatSkillUseOn(skill.getName(), defender.getName()));
                    }
                }
                break;

            case 7218:
                if (isMyEvent) {
                    showMessage(formatSkillUse(skill.getName()), timer, showFgMsg);
                    showMessage(ISFramework.getString("skill_yoaregu"), timer, showFgMsg);
                    showFgMsg = false;
                }
                break;

            case 7245:
                if (isMyEvent) {
                    showMessage(formatSkillUse(skill.getName()), timer, showFgMsg);
                    int counter = effectSlots[1].column;
                    // -1 in slot 1's column means no counter. In that case the counter is not set
                    // and the extra message is skipped.
                    if (counter != -1) {
                        WarpController.getInstance().getStateCopy().setCounter(counter);
                        if (showFgMsg) {
                            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_kassatsujizai"), timer);
                        }
                    }
                    // The damage line goes through showMessage here, not buf, so the own event
                    // adds nothing to the closing chat line.
                    showMessage(formatSkillDamage(defender.getName(), damage), timer, showFgMsg);
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -1, damage, timer, (byte) 1);
                    showFgMsg = false;
                    BalanceDebugMenu.getInstance().logEvent(attackerID, DamageKind.SKILL_DAMAGE, skill.getItemId(), false, damage);
                } else if (showMsg) {
                    showMessage(formatTargetUseMessage(attacker.getName(), skill.getName()), timer, showFgMsg);
                    buf.append(formatSkillUseOn(attacker.getName(), defender.getName(), damage));
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -1, damage, timer, (byte) 2);
                    showFgMsg = false;
                } else {
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -1, damage, timer, (byte) 15);
                }
                break;

            case 7248:
                if (isMyEvent) {
                    if (attackerID == PlayerAvatar.getInstance().getAvatarUuid()) {
                        // damage is used as a flag here, not an amount: 1 adds the smoke message,
                        // and any other value shows only the name.
                        if (damage == 1) {
                            showMessage(skill.getName() + ISFramework.getString("skill_bikkuri"), timer, showFgMsg);
                            showMessage(ISFramework.getString("skill_log_smoke_drop"), timer, showFgMsg);
                        } else {
                            showMessage(skill.getName() + ISFramework.getString("skill_bikkuri"), timer, showFgMsg);
                        }
                    } else {
                        showMessage(formatSkillUseOn(skill.getName(), defender.getName()), timer, showFgMsg);
                    }
                    showFgMsg = false;
                }
                break;

            case 7249:
                if (isMyEvent) {
                    if (attackerID == PlayerAvatar.getInstance().getAvatarUuid()) {
                        showMessage(skill.getName() + ISFramework.getString("skill_bikkuri"), timer, showFgMsg);
                        // As in 7248, damage equal to 1 adds the extra message.
                        if (damage == 1) {
                            showMessage(ISFramework.getString("skill_log_blame"), timer, showFgMsg);
                        }
                    } else {
                        showMessage(formatSkillUseOn(skill.getName(), defender.getName()), timer, showFgMsg);
                    }
                    showFgMsg = false;
                }
                break;

            case 7251:
                if (isMyEvent && attackerID == PlayerAvatar.getInstance().getAvatarUuid()) {
                    showMessage(skill.getName() + ISFramework.getString("skill_bikkuri"), timer, showFgMsg);
                    showMessage(ISFramework.getString("skill_log_power_enhance"), timer, showFgMsg);
                    showFgMsg = false;
                }
                break;

            case 8500:
                if (isMyEvent) {
                    showMessage(ISFramework.getString("announce_chat_buff_event"), timer, showFgMsg);
                    showFgMsg = false;
                }
                break;

            // The MP heal writes nothing to the balance log.
            case 9001:
                if (isMyEvent) {
                    buf.append(formatCastHealMessage(attacker.getName())
                            + formatHealMpMessage(defender.getName(), damage));
                    // The own and observed branches build the same text and differ only in the
                    // byte passed with the number.
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -16776961, damage, timer, (byte) 1);
                } else if (showMsg) {
                    buf.append(formatCastHealMessage(attacker.getName())
                            + formatHealMpMessage(defender.getName(), damage));
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -16776961, damage, timer, (byte) 2);
                } else {
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -16776961, damage, timer, (byte) 15);
                }
                break;

            case 9002:
                if (isMyEvent) {
                    showMessage(formatSkillUse(skill.getName()), timer, showFgMsg);
                    showMessage(ISFramework.getString("format_skill_reduce_atk"), timer, showFgMsg);
                    showFgMsg = false;
                }
                break;

            case 9005:
                if (isMyEvent) {
                    if (attackerID == PlayerAvatar.getInstance().getAvatarUuid()) {
                        showMessage(ISFramework.getString("skill_ivation"), timer, showFgMsg);
                        showMessage(ISFramework.getString("skill_up_agi"), timer, showFgMsg);
                        showFgMsg = false;
                    } else {
                        buf.append(String.format(ISFramework.getString("format_skill_ni_ivasion"), defender.getName()));
                    }
                }
                break;

            case 9007:
                if (isMyEvent && attackerID == PlayerAvatar.getInstance().getAvatarUuid()) {
                    showMessage(ISFramework.getString("skill_sielam"), timer, showFgMsg);
                    showMessage(ISFramework.getString("skill_poizen_shield"), timer, showFgMsg);
                    showFgMsg = false;
                }
                break;

            case 9008:
                if (isMyEvent && attackerID == PlayerAvatar.getInstance().getAvatarUuid()) {
                    showMessage(ISFramework.getString("skill_Egis"), timer, showFgMsg);
                    showMessage(ISFramework.getString("skill_reduce_magic"), timer, showFgMsg);
                    showFgMsg = false;
                }
                break;

            case 9010:
                if (isMyEvent) {
                    showMessage(ISFramework.getString("skill_warcry"), timer, showFgMsg);
                    showMessage(ISFramework.getString("skill_up_str_hp"), timer, showFgMsg);
                    showFgMsg = false;
                }
                break;

            case 9011:
                if (isMyEvent) {
                    showMessage(formatSkillUse(skill.getName()), timer, showFgMsg);
                    showMessage(ISFramework.getString("format_skill_crytical_up"), timer, showFgMsg);
                    showFgMsg = false;
                }
                break;

            case 9012:
                if (isMyEvent && attackerID == PlayerAvatar.getInstance().getAvatarUuid()) {
                    showMessage(skill.getName() + ISFramework.getString("skill_bikkuri"), timer, showFgMsg);
                    showMessage(ISFramework.getString("skill_guard_log"), timer, showFgMsg);
                    showFgMsg = false;
                }
                break;

            case 9014:
                if (isMyEvent && attackerID == PlayerAvatar.getInstance().getAvatarUuid()) {
                    showMessage(ISFramework.getString("skill_eneshisu"), timer, showFgMsg);
                    showMessage(ISFramework.getString("skill_paralyze_resist"), timer, showFgMsg);
                    showFgMsg = false;
                }
                break;

            case 9016:
                if (isMyEvent) {
                    showMessage(formatSkillUse(skill.getName()), timer, showFgMsg);
                    // Only the player's own event gets a chat line. Observers see the use message
                    // and the number.
                    buf.append(String.format(ISFramework.getString("format_skill_heal_hp"), defender.getName(), damage));
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -16711936, damage, timer, (byte) 1);
                    BalanceDebugMenu.getInstance().logRecovery(DamageKind.SKILL_RECOVERY, skill.getItemId(), damage);
                } else if (showMsg) {
                    showMessage(formatTargetUseMessage(attacker.getName(), skill.getName()), timer, showFgMsg);
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -16711936, damage, timer, (byte) 2);
                } else {
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -16711936, damage, timer, (byte) 15);
                }
                break;

            default:
                break;
        }

        // Text collected in buf is written as one chat line at the end, using the timer as it
        // stands after the switch, which some cases change. An empty buffer writes nothing.
        if (buf.length() != 0) {
            ChatLogView.getInstance().addMessage(10, 0, buf.toString(), timer);
        }
        // Cases that show their own foreground message clear the flag. Returning it lets the
        // caller carry the updated flag into the next event.
        return showFgMsg;
    }
}
