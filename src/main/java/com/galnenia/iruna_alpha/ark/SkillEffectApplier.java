/*
 * Turns one skill into stat modifiers. applyEffect picks a branch by the skill's getSpeed() group
 * (5, 9 or 11; 7; 8) and then by its item id. It reads getCategory() as the skill level and takes
 * live values from the PlayerAvatar singleton, folding the result into the inherited valuesA
 * array. The private helpers each hold the formula for one id and write into that same array. Most
 * writes use += and so stack across calls, but a few assign outright and some read entries that
 * earlier calls may already have raised, so the order of applyEffect calls matters. Unknown ids
 * inside a handled group go to logError.
 */
package com.galnenia.iruna_alpha.ark;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.monster.MonsterManager;
import com.galnenia.iruna_alpha.skill.BattleEventHandler;
import com.galnenia.iruna_alpha.skill.Item;
import com.galnenia.iruna_alpha.skill.ItemData2;
import com.galnenia.iruna_alpha.skill.ItemInventory;

/**
 * Declares no fields of its own; valuesA, pendingValue, currentPos, maxPos, bonusE, bonusF,
 * rawValue, passiveState and logError are not declared here, so they come from ItemDbWindow, and
 * every method below mutates that inherited state.
 */
public class SkillEffectApplier extends ItemDbWindow {
    /**
     * Used by passive 7161; flat 250 per level plus a 250 base, so category 2 adds 2*250+250 = 750
     * to entry 67.
     */
    private void addBonus67(ItemData2 skill) {
        valuesA[67] += skill.getCategory() * 250 + 250;
    }

    /**
     * Used by passive 7060; strength is integer-divided before the sum, so strength 40 at category
     * 3 adds 5 + 8 + 30 = 43.
     */
    private void addBonus88(ItemData2 skill) {
        valuesA[88] += PlayerAvatar.getInstance().strength / 8 + 8 + skill.getCategory() * 10;
    }

    /**
     * Used by passive 7061; multiplies before dividing so small percentages of HP are not lost,
     * e.g. maxHp 1200 at category 4 adds 1200*20/100 = 240.
     */
    private void addPercentBonus89(ItemData2 skill) {
        int maxHp = PlayerAvatar.getInstance().getMaxHp();
        valuesA[89] += maxHp * (skill.getCategory() * 5) / 100;
    }

    /**
     * Used by passive 7069; category 0 still gives the 20 base.
     */
    private void addBonus91(ItemData2 skill) {
        valuesA[91] += skill.getCategory() * 10 + 20;
    }

    /**
     * Used by passive 7071; level part plus a tenth of specialStat, so category 2 with specialStat
     * 55 adds 20 + 5 = 25.
     */
    private void addBonus92(ItemData2 skill) {
        valuesA[92] += skill.getCategory() * 10 + PlayerAvatar.getInstance().specialStat / 10;
    }

    /**
     * Used by passive 7080; does nothing unless bit 0x100 of getStatusValue(1) is set. Entry 137
     * is overwritten rather than added, so it always reflects the latest skill level. Example:
     * power 100 at category 2 adds 100*15 = 1500 to entry 6.
     */
    private void applyConditionalBonus(ItemData2 skill) {
        if ((PlayerAvatar.getInstance().getStatusValue(1) & 0x100) != 0) {
            short power = PlayerAvatar.getInstance().getWeaponPower();
            valuesA[137] = skill.getCategory();
            valuesA[6] += power * (skill.getCategory() * 5 + 5);
        }
    }

    /**
     * Used by passive 7190; avatar level 100 at skill category 2 adds 300 to entry 7 and 30 to
     * entry 37.
     */
    private void addBonus7And37(ItemData2 skill) {
        int level = skill.getCategory();
        valuesA[7] += PlayerAvatar.getInstance().level * (level + 1);
        valuesA[37] += 10 + level * 10;
    }

    /**
     * Used by passive 7095; category 3 adds 30 to entry 140 and 300 to entry 103.
     */
    private void addBonus140And103(ItemData2 skill) {
        int level = skill.getCategory();
        valuesA[140] += level * 10;
        valuesA[103] += level * 100;
    }

    /**
     * Used by self-support 7063. Both branches depend on whether BattleEventHandler reports a buff
     * with this skill's own id, so the same skill gives opposite results once that buff exists.
     */
    private void applyToggleEffect(ItemData2 skill) {
        PlayerAvatar avatar = PlayerAvatar.getInstance();
        int level = skill.getCategory();
        // With the buff present five entries lose 60 - level*10, e.g. 30 each at level 3; at level
        // 6 the loss is zero and above it the subtraction turns into a gain.
        if (BattleEventHandler.getInstance().hasMatchingBuff(skill.getItemId())) {
            valuesA[12] -= 60 - level * 10;
            valuesA[25] -= 60 - level * 10;
            valuesA[27] -= 60 - level * 10;
            valuesA[19] -= 60 - level * 10;
            valuesA[22] -= 60 - level * 10;
        } else {
            // (level + 9)/10 scales speed rate from 90% at level 0 up to 100% at level 1 and
            // beyond, with the multiply done first so the fraction is kept until the final
            // division.
            valuesA[10] += avatar.getSpeedRate() * (level + 9) / 10;
            valuesA[103] += avatar.getWeaponPower() * (level + 1);
            // Inclusive bounds cover the seven entries 47 through 53, each raised by 9 at level 3.
            for (int i = 47; i <= 53; i++) {
                valuesA[i] += level * 2 + 3;
            }
            valuesA[95] += 40 + level * 10;
            valuesA[29] -= 1000;
            // Subtracts the full current max HP from entry 89, cancelling whatever
            // addPercentBonus89 or other skills placed there unless they exceed it.
            valuesA[89] -= avatar.getMaxHp();
        }
    }

    private void addBonus33() {
        valuesA[33] += 100;
    }

    /**
     * Callers pass the avatar level; integer division means levels below 25 add nothing, and level
     * 130 adds 5 to each of the six entries.
     */
    private void addScaledBonus(int amount) {
        int step = amount / 25;
        valuesA[0] += step;
        valuesA[4] += step;
        valuesA[1] += step;
        valuesA[5] += step;
        valuesA[110] += step;
        valuesA[111] += step;
    }

    /**
     * Used by self-support 7062; strength is capped at 256 before dividing, so each of entries 96
     * through 102 gains at most 25 + 25 = 50.
     */
    private void addRegenToRange(ItemData2 skill) {
        PlayerAvatar avatar = PlayerAvatar.getInstance();
        for (int i = 96; i <= 102; i++) {
            valuesA[i] += 25 + (avatar.strength > 256 ? 256 : avatar.strength) / 10;
        }
        // Entry 81 is only raised when something earlier already made it positive, so calling this
        // before 7041 leaves 81 untouched.
        if (valuesA[81] > 0) {
            valuesA[81] += 50;
        }
        valuesA[30] += skill.getCategory() * 10;
        // Unlike the regen loop, this line uses uncapped strength.
        valuesA[103] += avatar.strength * 2;
        valuesA[29] -= 50;
    }

    /**
     * Used by passive 7065; each call adds one, so applying the passive twice counts twice.
     */
    private void incrementCounter90() {
        valuesA[90]++;
    }

    /**
     * Used by passive 7267 with the skill's category as amount; only weapon types 115 and 19 get
     * anything, e.g. amount 3 adds rawValue/2 to entry 33.
     */
    private void addClassScaledBonus(int amount) {
        int weaponType = PlayerAvatar.getInstance().getWeaponType();
        if (weaponType == 115 || weaponType == 19) {
            valuesA[33] += rawValue / (5 - amount);
        }
    }

    /**
     * Used by passive 7078; each call adds one, so duplicates stack.
     */
    private void incrementCounter94() {
        valuesA[94]++;
    }

    /**
     * Used by passive 7087; whatever calcSkillDamage returns for id 7087 at this level is removed
     * from entry 7.
     */
    private void subtractFromStat7(int amount) {
        valuesA[7] -= BattleEventHandler.getInstance().calcSkillDamage(7087, amount);
    }

    /**
     * Used by passive 7088; fixed amount regardless of level.
     */
    private void addBonus138() {
        valuesA[138] += 6200;
    }

    /**
     * Used by passive 7097; each call adds one.
     */
    private void incrementCounter144() {
        valuesA[144]++;
    }

    /**
     * Used by passive 7106; fixed 20 regardless of level.
     */
    private void addBonus12() {
        valuesA[12] += 20;
    }

    /**
     * Used by passive 7265; integer average of speed and attack rate, so 31 and 40 give 35 to each
     * of entries 18, 21 and 28, and entry 62 is bumped once per call.
     */
    private void addAverageBonus() {
        int avg = (PlayerAvatar.getInstance().getSpeedRate() + PlayerAvatar.getInstance().getAtkRate()) / 2;
        valuesA[18] += avg;
        valuesA[21] += avg;
        valuesA[28] += avg;
        valuesA[62]++;
    }

    /**
     * Entry point: dispatches on getSpeed() then on getItemId(). All results are written into
     * valuesA, and the return value is always 0. Groups other than 5, 9, 11, 7 and 8 fall to the
     * outer default and change nothing.
     */
    final int applyEffect(ItemData2 skill) {
        int category = skill.getCategory();
        switch (skill.getSpeed()) {
            // support skills
            case 5:
            case 9:
            case 11:
                // Ids listed with an immediate break are recognised but have no stat effect here;
                // only ids missing from every case reach the default and log an error.
                switch (skill.getItemId()) {
                    case 5003:
                    case 7043:
                    case 7051:
                    case 7075:
                    case 7092:
                        break;
                    case 5006:
                        valuesA[35] += category * 20 + 10;
                        break;
                    case 6003:
                        valuesA[23] += category * 10 + 20;
                        break;
                    case 7019:
                        valuesA[53] += category * 5 + 15;
                        short jobId = PlayerAvatar.getInstance().jobId;
                        // Jobs 21 or any id 13 or lower get an extra 30 on top of the level
                        // formula.
                        if (jobId == 21 || jobId <= 13) {
                            valuesA[53] += 30;
                            break;
                        }
                        break;
                    case 7023:
                        valuesA[25] += category * 10 + 20;
                        valuesA[31]++;
                        // At category 0 this lowers entry 27 by 10; category 1 leaves it
                        // unchanged.
                        valuesA[27] += category * 10 - 10;
                        if (PlayerAvatar.getInstance().getWeaponType() == 99) {
                            valuesA[10] += category * 15 + 10;
                            break;
                        }
                        break;
                    case 7025:
                        valuesA[30] += -(category * 5 + 15);
                        valuesA[29] += category * 5 + 5;
                        break;
                    case 7026:
                        valuesA[52] += category * 5 + 15;
                        short jobId2 = PlayerAvatar.getInstance().jobId;
                        // Same shape as 7019 but on entry 52, with job 26 or ids up to 18 getting
                        // the extra 30.
                        if (jobId2 == 26 || jobId2 <= 18) {
                            valuesA[52] += 30;
                            break;
                        }
                        break;
                    case 7030:
                        valuesA[13] += category * 5;
                        break;
                    case 7033:
                        valuesA[0] += category + 1;
                        valuesA[3] += category + 1;
                        valuesA[1] += category + 1;
                        valuesA[4] += category + 1;
                        valuesA[2] += category + 1;
                        valuesA[5] += category + 1;
                        break;
                    case 7035:
                        PlayerAvatar avatar12 = PlayerAvatar.getInstance();
                        // Base is attack rate times four plus half of luck, less 3; with no item
                        // in equip slot 2 the weapon damage and refine stay 0.
                        int statBonus = (avatar12.getAtkRate() * 4 + avatar12.luck / 2) - 3;
                        int skillBonus = category * 5 + 15;
                        int weaponType = avatar12.getWeaponType();
                        Item item = ItemInventory.getInstance().findById(avatar12.getEquipSlot2());
                        short weaponDamage = 0;
                        byte weaponRefine = 0;
                        if (item != null) {
                            weaponDamage = item.getAttack();
                            weaponRefine = item.getRefineLevel();
                        }
                        int refineBonus = 0;
                        // Weapon types 83 and 131 fold a cubic refine factor into the base, using
                        // divisor 100 for 83 and 110 for 131; other weapons instead add refine*5
                        // after scaling. Example: atkRate 50, luck 20, type 83, refine 3, damage
                        // 40 gives 207 + 387/100 + 40 = 250, and at category 1 adds 250*20/100 =
                        // 50 to entry 10.
                        if (weaponType == 83 || weaponType == 131) {
                            int refineFactor = weaponRefine * weaponRefine * (weaponDamage + weaponRefine);
                            if (weaponType == 83) {
                                statBonus += refineFactor / 100 + weaponDamage;
                            } else {
                                statBonus += refineFactor / 110 + weaponDamage;
                            }
                        } else {
                            refineBonus = weaponRefine * 5;
                        }
                        valuesA[10] += ((statBonus * skillBonus) / 100) + refineBonus;
                        break;
                    case 7037:
                        PlayerAvatar avatar18 = PlayerAvatar.getInstance();
                        // Category 2 with agility 60 and level 100 adds 30 + 20 = 50 to entry 63,
                        // 6 + 40 = 46 to entry 21, and 2000 to entry 6.
                        valuesA[63] += avatar18.agility / 2 + avatar18.level * category / 10;
                        valuesA[21] += avatar18.agility / 10 + avatar18.level * category / 5;
                        valuesA[6] += category * 1000;
                        break;
                    case 7046:
                        valuesA[83]++;
                        break;
                    case 7052:
                        valuesA[38] += (category * 5 + 10) * -1;
                        valuesA[37] -= 25;
                        short jobId3 = PlayerAvatar.getInstance().jobId;
                        // Jobs 19, 27, 8 and 12 keep only the penalties to entries 38 and 37;
                        // every other job also gains category*10 + 40 on entry 42.
                        if (!(jobId3 == 19 || jobId3 == 27 || jobId3 == 8)) {
                            if (!(jobId3 == 12)) {
                                valuesA[42] += category * 10 + 40;
                                break;
                            }
                        }
                        break;
                    case 7054:
                        valuesA[9] += category * 4 + 4;
                        valuesA[17] += category * 4 + 4;
                        break;
                    case 7055:
                        valuesA[106] += category * 10 + 20;
                        valuesA[36] += 10;
                        valuesA[37] += 10;
                        break;
                    case 7059:
                        // Assigned, not added, so stacking copies of this skill cannot push entry
                        // 86 past 1.
                        valuesA[86] = 1;
                        break;
                    case 7076:
                        valuesA[93] += category * 10 + PlayerAvatar.getInstance().level / 10;
                        break;
                    case 7079:
                        valuesA[89] += PlayerAvatar.getInstance().getMaxHp() * (category * 5) / 100;
                        valuesA[32] += category * 10;
                        break;
                    case 7084:
                        valuesA[42] += 25;
                        break;
                    case 7085:
                        // Both entries are overwritten. Entry 103 copies the attack rate plus
                        // entry 110 as it stands now, so scaled bonuses from skills applied before
                        // this one are included and later ones are not.
                        valuesA[31] = 2;
                        valuesA[103] = PlayerAvatar.getInstance().getAtkRate() + valuesA[110];
                        break;
                    case 7099:
                        addScaledBonus(PlayerAvatar.getInstance().level);
                        break;
                    case 7192:
                        PlayerAvatar avatar2 = PlayerAvatar.getInstance();
                        addScaledBonus(avatar2.level);
                        // Level 100 with strength 30 adds 2055 to entry 6, 10 to entry 8, 48 to
                        // entry 66, 24 to entry 36 and 576 to entry 89, on top of the scaled
                        // bonus.
                        valuesA[6] += (avatar2.level * 19) + 155;
                        valuesA[8] += avatar2.level / 10;
                        valuesA[66] += (avatar2.level / 3) + 15;
                        valuesA[36] += (avatar2.level / 6) + 8;
                        valuesA[89] += (avatar2.level * 4) + 56 + (avatar2.strength * 4);
                        break;
                    case 7193:
                        PlayerAvatar avatar4 = PlayerAvatar.getInstance();
                        addScaledBonus(avatar4.level);
                        valuesA[31] += 10;
                        valuesA[10] += (avatar4.level / 2) + 109 + (avatar4.dexterity / 4);
                        // level/100 is 0 below level 100, so entry 12 only moves from level 100
                        // up.
                        valuesA[12] += avatar4.level / 100;
                        break;
                    case 7194:
                        PlayerAvatar avatar5 = PlayerAvatar.getInstance();
                        addScaledBonus(avatar5.level);
                        valuesA[42] += 100;
                        valuesA[14] += (avatar5.level / 2) + 109 + (avatar5.agility / 4);
                        valuesA[17] += avatar5.level / 100;
                        break;
                    case 7195:
                        PlayerAvatar avatar6 = PlayerAvatar.getInstance();
                        addScaledBonus(avatar6.level);
                        valuesA[106] += 100;
                        // The 30 base shrinks with level and luck, e.g. level 200 and luck 100
                        // leave 30 - 24 = 6; high enough stats make the change negative.
                        valuesA[38] += (30 - ((avatar6.level / 10) + (avatar6.luck / 25)));
                        break;
                    case 7196:
                        PlayerAvatar avatar7 = PlayerAvatar.getInstance();
                        addScaledBonus(avatar7.level);
                        valuesA[26] += 100;
                        // The squared level grows fast, e.g. level 150 gives 22500/90 = 250, added
                        // to specialStat + 22.
                        valuesA[103] += (avatar7.specialStat + 22) + ((avatar7.level * avatar7.level) / 90);
                        valuesA[40] += avatar7.level / 50;
                        break;
                    case 7200:
                        // Job 0 spreads a tenth of weapon power over entries 0 to 5; every other
                        // job instead gets fixed gains on entries 114, 112 and 105.
                        if (PlayerAvatar.getInstance().getJobId() == 0) {
                            short power = PlayerAvatar.getInstance().getWeaponPower();
                            int step = power / 10;
                            valuesA[0] += step;
                            valuesA[1] += step;
                            valuesA[2] += step;
                            valuesA[3] += step;
                            valuesA[4] += step;
                            valuesA[5] += step;
                            break;
                        } else {
                            valuesA[114] += 100;
                            valuesA[112] += 20;
                            valuesA[105] += 10;
                            break;
                        }
                    case 7202:
                        addScaledBonus(PlayerAvatar.getInstance().level);
                        valuesA[32] += 10;
                        valuesA[64] += 10;
                        valuesA[39] -= 5;
                        break;
                    case 7203:
                        PlayerAvatar avatar = PlayerAvatar.getInstance();
                        addScaledBonus(avatar.level);
                        valuesA[28] += avatar.level / 2 + avatar.intellect / 4;
                        valuesA[29] += avatar.level / 10;
                        valuesA[74] += avatar.level / 5;
                        valuesA[105] += (avatar.level / 20) + (avatar.intellect / 15);
                        valuesA[80] += avatar.level / 5;
                        break;
                    case 7205:
                        valuesA[24] += 10;
                        valuesA[25] += 10;
                        valuesA[112] += 10;
                        valuesA[10] += PlayerAvatar.getInstance().getWeaponPower() / 100;
                        break;
                    case 7206:
                        // Entries 96 and 54 are skipped: 97 to 102 gain 6, while 48 to 53 and 55
                        // to 60 gain 2.
                        valuesA[97] += 6;
                        valuesA[98] += 6;
                        valuesA[99] += 6;
                        valuesA[100] += 6;
                        valuesA[101] += 6;
                        valuesA[102] += 6;
                        valuesA[48] += 2;
                        valuesA[49] += 2;
                        valuesA[50] += 2;
                        valuesA[51] += 2;
                        valuesA[52] += 2;
                        valuesA[53] += 2;
                        valuesA[55] += 2;
                        valuesA[56] += 2;
                        valuesA[57] += 2;
                        valuesA[58] += 2;
                        valuesA[59] += 2;
                        valuesA[60] += 2;
                        break;
                    case 7209:
                        valuesA[28] += 10;
                        valuesA[29] += 10;
                        valuesA[105] += 10;
                        break;
                    case 7213:
                        int weaponBase = 0;
                        // Weapon types not listed keep a base of 0.
                        switch (PlayerAvatar.getInstance().getWeaponType()) {
                            case 19:
                                weaponBase = 12;
                                break;
                            case 83:
                                weaponBase = 16;
                                break;
                            case 99:
                                weaponBase = 14;
                                break;
                            case 115:
                                weaponBase = 12;
                                break;
                            case 131:
                                weaponBase = 13;
                                break;
                        }
                        // The table base is reduced by a twelfth of MP regen and only a positive
                        // remainder is kept, e.g. type 83 with regen 60 gives 16 - 5 = 11 on entry
                        // 31, while regen 192 or more adds nothing.
                        int bonus = weaponBase - (PlayerAvatar.getInstance().getMpRegen() / 12);
                        if (bonus > 0) {
                            valuesA[31] += bonus;
                            break;
                        }
                        break;
                    case 7217:
                        // pendingValue is not set in this class, so the amount moved into entry
                        // 150 depends on whatever ItemDbWindow holds when this runs.
                        valuesA[152]++;
                        valuesA[150] += pendingValue;
                        break;
                    case 7218:
                        valuesA[151]++;
                        valuesA[103] += pendingValue / 2;
                        break;
                    case 7224:
                        addScaledBonus(PlayerAvatar.getInstance().level);
                        break;
                    case 7227:
                        PlayerAvatar avatar8 = PlayerAvatar.getInstance();
                        addScaledBonus(avatar8.level);
                        // Mixes a double product into the sum; the compound assignment converts
                        // the result back to the element type of valuesA.
                        valuesA[103] += 0.977d * avatar8.dexterity;
                        valuesA[150] += 1.954d * avatar8.agility;
                        valuesA[141] += avatar8.level / 4;
                        valuesA[140] += avatar8.level / 25;
                        valuesA[143] += avatar8.level / 2;
                        valuesA[142] += avatar8.level / 25;
                        break;
                    case 9005:
                        valuesA[1] += category * 8 + 8;
                        break;
                    case 9007:
                        valuesA[16] = 1;
                        break;
                    case 9008:
                        valuesA[41] += category * 10 + 20;
                        break;
                    case 9010:
                        valuesA[12] += category * 4 + 4;
                        valuesA[8] += category * 4 + 4;
                        break;
                    case 9012:
                        valuesA[20] += category * 10 + 10;
                        break;
                    case 9014:
                        valuesA[69] = 1;
                        break;
                    default:
                        // The message joins the localised text with the skill's name and id so the
                        // unhandled id can be identified.
                        logError(ISFramework.getText("skill_error_support") + " " + skill.getName() + ":" + skill.getItemId());
                        break;
                }
                break;
            // self-support skills
            case 7:
                switch (skill.getItemId()) {
                    case 7011:
                        int level3 = category;
                        valuesA[62]++;
                        valuesA[25] += 10;
                        valuesA[22] -= 25;
                        valuesA[29] -= 50;
                        valuesA[31] += 20;
                        valuesA[19] -= 50;
                        // Level 2 and up gives back half of the entry 19 penalty (net -25) and
                        // adds 25 to entry 80.
                        if (level3 >= 2) {
                            valuesA[19] += 25;
                            valuesA[80] += 25;
                            break;
                        }
                        break;
                    case 7038:
                        valuesA[14] += PlayerAvatar.getInstance().getWeaponPower();
                        valuesA[17] += (PlayerAvatar.getInstance().getAtkRate() / 16) + 14;
                        valuesA[28] -= 25;
                        valuesA[22] -= 50;
                        valuesA[34] += 100;
                        break;
                    case 7041:
                        PlayerAvatar avatar11 = PlayerAvatar.getInstance();
                        valuesA[81] += (category * 10 + 14 + (avatar11.strength / 16));
                        break;
                    case 7044:
                        ItemInventory pcItems = ItemInventory.getInstance();
                        PlayerAvatar avatar16 = PlayerAvatar.getInstance();
                        Item item2 = pcItems.findById(avatar16.getEquipSlot2());
                        byte data = 0;
                        if (item2 != null) {
                            data = item2.getRefineLevel();
                        }
                        valuesA[82] += 3 - category;
                        valuesA[12] += category * 2 + 3;
                        // Level is divided by 16 before multiplying by refine, so level 47 with
                        // refine 5 adds 2*5 = 10, and an empty equip slot 2 adds nothing.
                        valuesA[10] += (avatar16.level / 16) * data;
                        break;
                    case 7045:
                        valuesA[87] += (PlayerAvatar.getInstance().specialStat / 32) + 2;
                        break;
                    case 7048:
                        valuesA[40] += category * 2 + 3;
                        if (PlayerAvatar.getInstance().getWeaponType() == 131) {
                            valuesA[5] += category * 10;
                            break;
                        }
                        break;
                    case 7057:
                        PlayerAvatar avatar10 = PlayerAvatar.getInstance();
                        if (avatar10.getWeaponType() == 115) {
                            valuesA[62]++;
                        }
                        // Penalty on entry 32 shrinks by 25 per level and turns into a gain past
                        // level 3.
                        valuesA[32] += -(75 - (category * 25));
                        // The category > 0 check avoids dividing by zero; category 0 subtracts 1,
                        // and category 2 with specialStat 40 subtracts 80/8/10 + 1 = 2.
                        valuesA[40] += -((category > 0 ? (avatar10.specialStat + avatar10.specialStat) / (category * 4) : 0) / 10 + 1);
                        valuesA[38] += 25 - (category * 5);
                        valuesA[9] -= 75;
                        valuesA[30] -= 50;
                        break;
                    case 7062:
                        addRegenToRange(skill);
                        break;
                    case 7063:
                        applyToggleEffect(skill);
                        break;
                    case 7064:
                    case 7220:
                    case 7221:
                    case 7269:
                        break;
                    case 7067:
                        int level = category;
                        PlayerAvatar avatar13 = PlayerAvatar.getInstance();
                        // Only weapon type 99 gets these changes; an atkRate of 0 sets entry 62 to
                        // 1 instead of scaling entry 33. Entry 104 is set to 1 for every weapon.
                        if (avatar13.getWeaponType() == 99) {
                            if (avatar13.atkRate == 0) {
                                valuesA[62] = 1;
                            } else {
                                valuesA[33] += level * 20;
                            }
                            valuesA[10] += level * (avatar13.intellect / 4);
                            valuesA[25] -= 25;
                            valuesA[27] -= 25;
                            // Adds the rank of the item found for equip slot 2.
                            valuesA[11] += ItemInventory.getInstance().findById(avatar13.getEquipSlot2()).getRank();
                        }
                        valuesA[104] = 1;
                        break;
                    case 7070:
                        // Both branches add 100 to entry 29; while MonsterManager reports an
                        // attacker only 25 goes to entry 105, otherwise entry 74 gains a sixteenth
                        // each of attack rate and MP regen, and entry 105 gains 45.
                        if (MonsterManager.getInstance().hasAttacking()) {
                            valuesA[29] += 100;
                            valuesA[105] += 25;
                            break;
                        } else {
                            valuesA[29] += 100;
                            valuesA[74] += (PlayerAvatar.getInstance().getAtkRate() / 16) + (PlayerAvatar.getInstance().getMpRegen() / 16);
                            valuesA[105] += 45;
                            break;
                        }
                    case 7096:
                        valuesA[39] += 15;
                        break;
                    case 7103:
                        valuesA[107] = 1;
                        break;
                    case 7105:
                        if (PlayerAvatar.getInstance().getWeaponType() == 19) {
                            int step = pendingValue;
                            // Clamps the step so currentPos plus the step never exceeds maxPos +
                            // 256. Example: currentPos 300, maxPos 100, pendingValue 80 gives 380
                            // > 356, so only 56 is added.
                            if (pendingValue + currentPos > maxPos + 256) {
                                step = (maxPos + 256) - currentPos;
                            }
                            valuesA[5] += step;
                            break;
                        }
                        break;
                    case 7197:
                        int level2 = category;
                        valuesA[115] += 100;
                        // Uses the sum of three inherited values times the level; at level 5 the
                        // entry 19 and 22 changes below become zero, and lower levels make them
                        // negative.
                        valuesA[103] += (pendingValue + bonusE + bonusF) * level2;
                        valuesA[40] += level2 + 9;
                        valuesA[19] += (level2 * 5) - 25;
                        valuesA[22] += (level2 * 5) - 25;
                        break;
                    case 7199:
                        // With this skill's own buff already active only the -90 applies.
                        // Otherwise it grants the large bonuses, plus 10 on entry 78 when the
                        // value for 7040 is positive.
                        if (BattleEventHandler.getInstance().hasMatchingBuff(7199)) {
                            valuesA[36] -= 90;
                            break;
                        } else {
                            PlayerAvatar avatar14 = PlayerAvatar.getInstance();
                            valuesA[6] += 10000;
                            valuesA[66] += avatar14.strength * 4;
                            valuesA[36] += 10;
                            valuesA[113] += avatar14.strength / 10;
                            valuesA[30] += category * 30;
                            if (BattleEventHandler.getInstance().getValueOf(7040) > 0) {
                                valuesA[78] += 10;
                                break;
                            }
                        }
                        break;
                    case 7208:
                        PlayerAvatar.getInstance();
                        // The penalties to entries 12 and 17 and the gain on entry 95 apply only
                        // while the avatar has stealth status.
                        if (PlayerAvatar.hasStealthStatus()) {
                            valuesA[12] -= 25;
                            valuesA[17] -= 25;
                            valuesA[95] += 25;
                            break;
                        }
                        break;
                    case 7211:
                        valuesA[36] += 100;
                        valuesA[37] += 100;
                        break;
                    case 7214:
                        valuesA[95] -= 1000;
                        break;
                    case 7247:
                        valuesA[86] = 1;
                        break;
                    case 7251:
                        short def2 = PlayerAvatar.getInstance().getDefRate();
                        // Half the defence rate leaves entry 4, and a quarter goes to each of
                        // entries 0 and 5; defence 50 gives -25, +12 and +12.
                        int step2 = def2 / 2;
                        valuesA[4] -= step2;
                        valuesA[0] += step2 / 2;
                        valuesA[5] += step2 / 2;
                        break;
                    case 9002:
                        int level4 = category;
                        // Evaluated left to right as (level*2*strength)/10, so level 3 with
                        // strength 50 adds 10 + 30 + 30 = 70.
                        valuesA[63] += 10 + level4 * 10 + (level4 * 2 * PlayerAvatar.getInstance().strength / 10);
                        break;
                    case 9011:
                        int level5 = category;
                        valuesA[4] += level5 * 5 + 5;
                        valuesA[40] += level5 * 5 + 5;
                        break;
                    default:
                        logError(ISFramework.getText("skill_error_selfsupport") + " " + skill.getName() + ":" + skill.getItemId());
                        break;
                }
                break;
            // passive skills
            case 8:
                // Set for every passive skill before dispatch, including ids that then reach the
                // error default.
                passiveState = 23020;
                switch (skill.getItemId()) {
                    case 7001:
                        valuesA[10] += category * 5;
                        break;
                    case 7002:
                        valuesA[14] += category * 5;
                        break;
                    case 7003:
                        valuesA[18] += category * 2;
                        break;
                    case 7004:
                        valuesA[67] += category * 5;
                        break;
                    case 7005:
                        if (PlayerAvatar.getInstance().getWeaponType() == 99) {
                            valuesA[10] += category * 10 + 10;
                            valuesA[11] += category + 1;
                        }
                        break;
                    case 7006:
                        valuesA[6] += (category * 200) + 100;
                        valuesA[13] += category * 3;
                        break;
                    case 7008:
                        valuesA[66] += category * 10 + 10;
                        valuesA[67] += category * 5 + 5;
                        break;
                    case 7009:
                        valuesA[66] += category * 5 + 5;
                        valuesA[67] += category * 5 + 5;
                        break;
                    case 7018:
                        valuesA[22] += (category * 5) + 5;
                        break;
                    case 7020:
                        if (PlayerAvatar.getInstance().getWeaponType() == 19) {
                            valuesA[10] += category * 50 + 50;
                            valuesA[24] += category * 5 + 20;
                        }
                        break;
                    case 7022:
                        if (PlayerAvatar.getInstance().getWeaponType() == 99) {
                            valuesA[10] += category * 50 + 50;
                            valuesA[24] += category * 5 + 20;
                        }
                        break;
                    case 7024:
                        if (PlayerAvatar.getInstance().getWeaponType() == 115) {
                            valuesA[10] += (category * 10) + 15;
                            valuesA[41] += (category * 5) + 5;
                            // The extra entry 11 point needs both weapon type 115 and category 3
                            // or more.
                            if (category >= 3) {
                                valuesA[11]++;
                                break;
                            }
                        }
                        break;
                    case 7027:
                        if (PlayerAvatar.getInstance().getWeaponType() == 83) {
                            short level6 = PlayerAvatar.getInstance().level;
                            // Offsets are measured from level 120, so lower levels reduce entry
                            // 14, and level 153 adds 33 to entry 14 and 33/33 = 1 to entry 17.
                            valuesA[14] += (category * 50) + 150 + (level6 - 120);
                            valuesA[21] += (category * 50) + 50;
                            valuesA[17] += (level6 - 120) / 33;
                            break;
                        }
                        break;
                    case 7029:
                        PlayerAvatar avatar17 = PlayerAvatar.getInstance();
                        ItemInventory inv3 = ItemInventory.getInstance();
                        Item item3 = inv3.findById(avatar17.getEquipSlot2());
                        if (item3 != null) {
                            // Runs only when equip slot 2 holds an item. The base uses attack rate
                            // times four plus half the defence rate, less 3, and is then scaled by
                            // category*5 + 10 percent into entry 10.
                            int attackBase = ((avatar17.getAtkRate() * 4) + (avatar17.getDefRate() / 2)) - 3;
                            if ((avatar17.getWeaponType() == 83) | (avatar17.getWeaponType() == 131)) {
                                int sum = (item3.getAttack() + item3.getRefineLevel()) * (item3.getRefineLevel() * item3.getRefineLevel());
                                // Inside the 83/131 branch the divisor follows the item's own
                                // weapon type: 100 for 83 and 110 otherwise.
                                if (item3.getWeaponType() == 83) {
                                    attackBase = attackBase + (sum / 100) + item3.getAttack();
                                } else {
                                    attackBase = attackBase + (sum / 110) + item3.getAttack();
                                }
                            } else if ((item3.getFlags() & 16384) != 0) {
                                valuesA[14] += item3.getAttack() + (item3.getRefineLevel() * item3.getRefineLevel());
                            }
                            valuesA[10] += (attackBase * (category * 5 + 10)) / 100;
                        }
                        break;
                    case 7031:
                        valuesA[7] += (category * 100) + 200;
                        valuesA[9] += (category * 5) + 5;
                        break;
                    case 7032:
                        if (PlayerAvatar.getInstance().getWeaponType() == 131) {
                            valuesA[10] += category * 50;
                            valuesA[27] += category * 5;
                            valuesA[11] += category;
                            break;
                        }
                        break;
                    case 7034:
                        valuesA[8] += category * 10;
                        // (category - 1) makes category 0 subtract one avatar level from entry 6,
                        // while category 1 adds nothing there.
                        valuesA[6] += (category - 1) * PlayerAvatar.getInstance().level;
                        break;
                    case 7036:
                        valuesA[74] += category * 10 + 20 + (PlayerAvatar.getInstance().agility / 8) + (PlayerAvatar.getInstance().intellect / 8);
                        break;
                    case 7040:
                        valuesA[78] += (category * 10) + 9 + PlayerAvatar.getInstance().strength / 12;
                        break;
                    case 7042:
                        valuesA[75] += (category * 10) + 10;
                        break;
                    case 7050:
                        valuesA[76] += category * 10 + 10;
                        break;
                    case 7053:
                        valuesA[80] += category * 5 + 5;
                        break;
                    case 7056:
                        valuesA[77] += category * 3 + 5;
                        // Weapon type 115 receives a second, larger level-scaled increment on
                        // entry 77.
                        if (PlayerAvatar.getInstance().getWeaponType() == 115) {
                            valuesA[77] += category * 2 + 8;
                        }
                        break;
                    case 7060:
                        addBonus88(skill);
                        break;
                    case 7061:
                        addPercentBonus89(skill);
                        break;
                    case 7065:
                        incrementCounter90();
                        break;
                    case 7069:
                        addBonus91(skill);
                        break;
                    case 7071:
                        addBonus92(skill);
                        break;
                    case 7078:
                        incrementCounter94();
                        break;
                    case 7080:
                        applyConditionalBonus(skill);
                        break;
                    case 7085:
                    case 7090:
                    case 7093:
                    case 7098:
                    case 7163:
                    case 7164:
                    case 7212:
                    case 7266:
                    case 7270:
                    case 7275:
                    case 7276:
                    case 7283:
                    case 7300:
                        break;
                    case 7087:
                        subtractFromStat7(skill.getCategory());
                        break;
                    case 7088:
                        addBonus138();
                        break;
                    case 7095:
                        addBonus140And103(skill);
                        break;
                    case 7097:
                        incrementCounter144();
                        break;
                    case 7100:
                        if (PlayerAvatar.getInstance().getWeaponType() == 19) {
                            valuesA[10] += PlayerAvatar.getInstance().dexterity;
                            valuesA[40] += category * 5 + 45;
                            valuesA[108] = 1;
                        }
                        // The -20 on entry 8 applies to every weapon; the gains above need weapon
                        // type 19.
                        valuesA[8] -= 20;
                        break;
                    case 7101:
                        valuesA[79] = 1;
                        break;
                    case 7106:
                        addBonus12();
                        break;
                    case 7130:
                        if (PlayerAvatar.getInstance().getWeaponType() == 131) {
                            valuesA[10] += (category * 40) + 10;
                            valuesA[14] += (category * 80) + 20;
                            valuesA[11] += category;
                            break;
                        }
                        break;
                    case 7131:
                        // Guarded by a zero check so repeated application never adds the amount
                        // twice.
                        if (valuesA[43] == 0) {
                            valuesA[43] += 27057;
                        }
                        break;
                    case 7160:
                        valuesA[66] += category * 500 + 500;
                        break;
                    case 7161:
                        addBonus67(skill);
                        break;
                    case 7162:
                        addBonus33();
                        break;
                    case 7190:
                        addBonus7And37(skill);
                        break;
                    case 7265:
                        addAverageBonus();
                        break;
                    case 7267:
                        // Passes the level as the divisor offset used by addClassScaledBonus.
                        addClassScaledBonus(skill.getCategory());
                        break;
                    default:
                        // Same reporting as the other groups, tagged with the passive error text.
                        logError(ISFramework.getText("skill_error_passive") + " " + skill.getName() + ":" + skill.getItemId());
                        break;
                }
                break;
            default:
                break;
        }
        return 0;
    }
}
