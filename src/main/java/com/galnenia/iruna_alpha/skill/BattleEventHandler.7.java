package com.galnenia.iruna_alpha.skill;

import com.galnenia.iruna_alpha.effect.ChatLogView;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.ark.WarpController;
import java.util.Vector;

/**
 * Works out a skill's cast time from player stats, weapon type and active effects.
 */
public final class BattleEventHandler {
    private int baseLevel = 0;
    private int hitCount = 0;
    private Vector<Buff> activeEffects = new Vector<>();
    private Vector<Buff> activeTimers = new Vector<>();

    /**
     * Returns 0 for a null skill. Values set in the first switch are in units of 100 of the
     * returned time. maxCastTime is in those units too and is used only by ids 2001, 4001, 6002
     * and 7501.
     */
    public final int calcCastTime(ItemData2 skill, int maxCastTime) {
        if (skill == null) {
            return 0;
        }

        short dex = PlayerAvatar.getInstance().dexterity;
        int dexAddition = WarpController.getInstance().getStateCopy().getStat(4);
        // Weapon type 0x53 or 0x83 waives the extra socketTypePenalty of several skills. Case 3001
        // tests 0x53 alone.
        boolean isSpecialWeapon = (PlayerAvatar.getInstance().getWeaponType() == 0x53) || (PlayerAvatar.getInstance().getWeaponType() == 0x83);

        int castTime = maxCastTime;
        boolean ignoreParalysis = false;
        boolean applyWeaponReduction = true;
        // -1 means no floor. Otherwise the final result is raised to at least minCast * 100, even
        // after an instant-cast effect zeroed the time.
        int minCast = -1;
        int socketTypePenalty = 0;

        switch (skill.getItemId()) {
            case 1001:
                castTime = 10;
                break;
            case 1002:
                // Math.max keeps the result at 1 or more, so the stat-42 branch below still
                // applies with its floor of 100. With dex 100 plus 20, 60 - 30 = 30.
                castTime = Math.max(60 - (dex + dexAddition) / 4, 1);
                if (!isSpecialWeapon) socketTypePenalty = 10;
                break;
            case 2001:
                castTime += skill.getCastBonus();
                break;
            case 2002:
                // The cast truncates the float division. A dex sum of 100 gives 100 / 4.5 = 22.2,
                // so 50 - 22 = 28.
                castTime = Math.max(50 - (int) ((dex + dexAddition) / 4.5F), 1);
                if (!isSpecialWeapon) socketTypePenalty = 10;
                break;
            case 3001: {
                // dex is capped at 256 before dexAddition is added, and the integer divisions run
                // left to right. A sum of 255 gives 100 then 20, so baseCast is 0. A sum of 128
                // gives 50 then 10, so baseCast is 10.
                int baseCast = 20 - (((dex > 256) ? (short) 256 : dex) + dexAddition) * 100 / 255 * 20 / 100;
                // Only weapon type 0x53 skips the +10 here; 0x83 still pays it.
                castTime = (PlayerAvatar.getInstance().getWeaponType() != 0x53 ? baseCast + 10 : baseCast) + skill.getCastBonus();
                break;
            }
            case 3002:
                if (isSpecialWeapon) {
                    castTime = 10;
                } else {
                    castTime = 20;
                }
                break;
            case 4001:
                // Doubles the caller's maxCastTime and adds 5, so 10 becomes 25.
                castTime = castTime * 2 + 5;
                break;
            case 4002:
                castTime = Math.max(50 - (dex + dexAddition) / 5, 1);
                if (!isSpecialWeapon) socketTypePenalty = 10;
                break;
            // No cast time
            case 5001:
            case 5002:
            case 5003:
            case 5004:
            case 5006:
            case 6003:
            case 7019:
            case 7023:
            case 7025:
            case 7026:
            case 7030:
            case 7033:
            case 7035:
            case 7037:
            case 7043:
            case 7046:
            case 7051:
            case 7052:
            case 7054:
            case 7055:
            case 7059:
            case 7075:
            case 7076:
            case 7079:
            case 7085:
            case 7092:
            case 7096:
            case 7191:
            case 7192:
            case 7193:
            case 7194:
            case 7195:
            case 7196:
            case 7200:
            case 7204:
            case 7205:
            case 7206:
            case 7209:
            case 7213:
            case 7224:
            case 7227:
            case 7248:
            case 7249:
            case 7261:
            case 7262:
            case 7272:
            case 7273:
            case 7274:
            case 9001:
            case 9005:
            case 9007:
            case 9008:
            case 9010:
            case 9012:
            case 9014:
            case 9015:
            case 7217:
            case 7218:
            case 7222:
            case 7223:
            case 7229:
            case 7309:
            case 7322:
            case 7326:
            case 7327:
            case 7329:
            case 7331:
            case 7340:
            case 7342:
            case 7344:
            case 7345:
            case 7358:
                castTime = 0;
                break;
            // Minimal cast time
            case 5005:
            case 6001:
            case 7011:
            case 7012:
            case 7013:
            case 7014:
            case 7021:
            case 7038:
            case 7039:
            case 7041:
            case 7044:
            case 7045:
            case 7047:
            case 7048:
            case 7049:
            case 7057:
            case 7058:
            case 7062:
            case 7063:
            case 7064:
            case 7066:
            case 7067:
            case 7068:
            case 7070:
            case 7072:
            case 7073:
            case 7074:
            case 7077:
            case 7082:
            case 7083:
            case 7087:
            case 7102:
            case 7103:
            case 7105:
            case 7106:
            case 7133:
            case 7136:
            case 7197:
            case 7198:
            case 7199:
            case 7207:
            case 7208:
            case 7210:
            case 7211:
            case 7214:
            case 7221:
            case 7228:
            case 7231:
            case 7244:
            case 7247:
            case 7250:
            case 7251:
            case 7252:
            case 7253:
            case 7259:
            case 7260:
            case 7277:
            case 7280:
            case 7281:
            case 7287:
            case 9002:
            case 9003:
            case 9004:
            case 9006:
            case 9009:
            case 9011:
            case 9013:
            case 9016:
            case 9100:
                castTime = 1;
                break;
            case 5007:
                // A sum of 130 gives 130 / 2.6 = 50, so 96 - 50 = 46. The penalty of 8 applies
                // whatever the weapon, and the result is doubled after the stat-42 cut.
                castTime = Math.max(96 - (int) ((WarpController.getInstance().getStateCopy().getStat(4) + dex) / 2.6F), 1);
                socketTypePenalty = 8;
                break;
            case 6002:
            // Leaves maxCastTime unchanged.
            case 7501:
                break;
            case 7090:
                castTime = Math.max(50 - (dex + dexAddition) / 6, 1);
                if (!isSpecialWeapon) socketTypePenalty = 10;
                break;
            case 7094:
                castTime = 30 - (PlayerAvatar.getInstance().mainStat + 3 + dex + dexAddition) / 8;
                // A negative value is clamped to 0 here and raised to 100 in the second switch.
                if (castTime < 0) castTime = 0;
                break;
            case 7132:
                castTime = calcDrainAmountScaled(20, 60, 1, 255);
                minCast = 20;
                break;
            case 7134:
                castTime = calcDrainAmountScaled(10, 30, 1, 250);
                minCast = 10;
                break;
            case 7135:
                castTime = calcDrainAmountScaled(10, 20, 1, 250);
                minCast = 10;
                break;
            case 7245:
                castTime = calcDrainAmountScaled(10, 20, 1, 256);
                minCast = 10;
                break;
            case 7246:
                castTime = calcDrainAmountScaled(10, 50, 1, 256);
                minCast = 10;
                break;
            case 7264:
                castTime = calcDrainAmountScaled(0, 20, 1, 256);
                break;
            case 7265:
                castTime = Math.max(50 - (dex + dexAddition) / 5, 1);
                break;
            case 7278:
                castTime = calcDrainAmountScaled(15, 30, 1, 256);
                minCast = 15;
                break;
            case 7308:
                castTime = calcDamageDuration(20, 6, 20, isSpecialWeapon);
                // Without weapon reduction the value is only scaled by 100, with no stat-42 cut
                // and no floor of 100.
                applyWeaponReduction = false;
                break;
            case 7310:
                castTime = calcDamageDuration(40, 5, 30, isSpecialWeapon);
                applyWeaponReduction = false;
                break;
            case 7311:
                castTime = calcDamageDuration(20, 4, 10, isSpecialWeapon);
                ignoreParalysis = true;
                applyWeaponReduction = false;
                break;
            case 7312:
                castTime = 0;
                ignoreParalysis = true;
                break;
            case 7313:
                castTime = calcDamageDuration(50, 3, 10, isSpecialWeapon);
                applyWeaponReduction = false;
                break;
            case 7314:
                castTime = 1;
                ignoreParalysis = true;
                applyWeaponReduction = false;
                break;
            case 7315:
            case 7316:
            case 7317:
            case 7318:
            case 7319:
            case 7320:
                castTime = 1;
                applyWeaponReduction = false;
                break;
            case 7323:
                castTime = calcDrainAmountScaled(10, 20, 1, 256);
                break;
            case 7330:
                castTime = calcDrainAmountScaled(20, 40, 1, 256);
                break;
            case 7343:
                castTime = calcDamageDuration(50, 8, 0, isSpecialWeapon);
                applyWeaponReduction = false;
                break;
            case 7353:
                castTime = calcDamageDuration(20, 3, 10, isSpecialWeapon);
                applyWeaponReduction = false;
                break;
            case 7354:
                castTime = calcDamageDuration(10, 1, 10, isSpecialWeapon);
                applyWeaponReduction = false;
                break;
            case 7356:
                castTime = calcDamageDuration(60, 6, 20, isSpecialWeapon);
                applyWeaponReduction = false;
                break;
            case 7357:
                castTime = calcDamageDuration(40, 6, 20, isSpecialWeapon);
                applyWeaponReduction = false;
                break;
            default:
                // Ids not listed above, including 7104, start from 0.
                castTime = 0;
                break;
        }

        // An active effect may remove the cast time of these skills
        boolean instantCast = false;
        for (int index = 0; index < activeEffects.size(); index++) {
            if (activeEffects.get(index).cancelsCastTime()) {
                instantCast = true;
                break;
            }
        }
        if (instantCast) {
            // Only these ids are zeroed. A zeroed time still collects socketTypePenalty, minCast,
            // the second-switch adjustments and the paralysis roll, so the result need not be 0.
            // For example, 3002 still ends at 1000 or more.
            switch (skill.getItemId()) {
                case 1001:
                case 1002:
                case 2001:
                case 2002:
                case 3001:
                case 3002:
                case 4001:
                case 4002:
                case 5005:
                case 5007:
                case 6001:
                case 6002:
                case 7090:
                case 7132:
                case 7134:
                case 7135:
                case 7245:
                case 7246:
                case 7264:
                case 7308:
                case 7310:
                case 7311:
                case 7313:
                case 7501:
                    castTime = 0;
                    break;
                default:
                    break;
            }
        }

        if (castTime != 0 && applyWeaponReduction) {
            // Converts to final units while applying stat 42 as a percent cut. A time of 30 with
            // stat 42 at 20 gives 80 * 30 = 2400. The result never drops below 100, even when stat
            // 42 reaches 100.
            castTime = Math.max(100, (100 - WarpController.getInstance().getStateCopy().getStat(42)) * castTime);
            if (skill.getItemId() == 5007) {
                // Doubling comes after the floor, so 5007 is at least 200 here.
                castTime *= 2;
            }
        } else {
            // A zero time also takes this path and stays 0.
            castTime = castTime * 100;
        }

        // Paralysis may randomly lengthen the cast
        if (hasState252() && !ignoreParalysis && skill.getSpeed() == 3) {
            // Runs only for speed-3 skills not flagged ignoreParalysis. A mainStat of 100 and
            // subStat of 100 give 50 - 10 - 10 = 30 percent. The chance never goes below 10.
            int probability = 50 - PlayerAvatar.getInstance().mainStat / 10 - PlayerAvatar.getInstance().subStat / 10;

            if (probability < 10) {
                probability = 10;
            }

            ChatLogView.getInstance();
            String message = "\u9ebb\u75fa\u306b\u3088\u308b\u8a60\u5531\u5897\u52a0\u5224\u5b9a:" + probability
                    + "%\u306e\u767a\u751f\u7387";
            ChatLogView.init();
            if (Math.random() * 100.0 < probability) {
                // (int)(random * 11) is 0 to 10, so the added time is 1000 to 2000 in steps of
                // 100. It lands after the stat-42 cut, so it is never reduced.
                int addCastTime = (int) (Math.random() * 11.0) * 100 + 1000;

                ChatLogView.getInstance();
                String addMessage = "\u9ebb\u75fa\u306b\u3088\u308b\u8a60\u5531\u5897\u52a0\u767a\u751f:" + addCastTime + " msec";
                ChatLogView.init();
                castTime += addCastTime;
            }
        }

        // Costs are added in final units after the stat-42 cut and the paralysis roll, so they are
        // not reduced.
        switch (skill.getItemId()) {
            case 1002:
                castTime += calcSkillCost(30);
                break;
            case 2002:
                castTime += calcSkillCost(20);
                break;
            case 3002:
                // This floor applies even after an instant-cast effect zeroed the time.
                if (castTime < 1000) {
                    castTime = 1000;
                }
                break;
            case 4002:
                castTime += calcSkillCost(10);
                break;
            case 7090:
                castTime += calcSkillCost(40);
                break;
            case 7094:
                if (castTime < 100) {
                    castTime = 100;
                }
                castTime += calcSkillCost(10);
                break;
            case 7104:
                // Overrides everything computed above, paralysis included.
                castTime = 1000;
                break;
            case 7265:
                castTime += calcSkillCost(40);
                break;
            case 7330:
                castTime += calcSkillCost(20);
                break;
            default:
                break;
        }

        // The penalty is in the first switch's units and is added unreduced, so 10 becomes 1000.
        castTime += socketTypePenalty * 100;

        // Minimum cast cap
        if (minCast != -1 && minCast * 100 > castTime) {
            castTime = minCast * 100;
        }

        // For 7264, any result from 100 to 1000 becomes 1000. Results below 100, including 0, and
        // above 1000 pass through unchanged.
        return (skill.getItemId() != 7264 || 100 > castTime || castTime > 1000) ? castTime : 1000;
    }
}
