/*
 * Describes one active status effect on the player. It is keyed by a numeric type that falls into
 * bands (0–149, 150–199 magic, 200–250 plus 91 skill, 251–500, 501–999 party, and single kinds
 * from 1000 up) and by an effect id whose band offset getBaseId strips. Callers count
 * remainingTime down through reduceRemaining and read it back through getDisplayName and
 * getTimeText, which pick strings from ISFramework, native lookups or BuffNameTable by the same
 * bands. Party-band buffs resolve their name and an expiry clock label once in the constructor and
 * reuse them afterwards. The init methods turn an existing instance into a gauge whose
 * remainingTime is shown as a raw percentage.
 */
package com.galnenia.iruna_alpha.skill;

import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.ark.BuffNameTable;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.field.FieldMapManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class Buff {

    /**
     * Effect ids that isSpecialId reports; they are matched against the raw effectId, not the base
     * id.
     */
    private static final int[] specialIds = {
        57007, 57047, 57049, 57101, 57106
    };
    /**
     * Category code tested by every isKind and band predicate and by getDisplayName and
     * getTimeText.
     */
    private short type;
    /**
     * Encoded effect id: values of 10000 and above carry a band offset that getBaseId removes.
     */
    private int effectId;
    private int subType;
    /**
     * Milliseconds left: getRemainingSeconds divides it by 1000, and the constructor adds it to
     * the current clock. For the gauge types 153–156 it holds the percentage shown instead.
     */
    long remainingTime;
    /**
     * The constructor sets this to the current area id for effect ids below 1000; otherwise it
     * stays 0.
     */
    int level;
    boolean expired;
    /**
     * name and timeLabel are filled only for party-band types (501–999); for other types they stay
     * null.
     */
    private String name;
    private String timeLabel;

    public Buff() {
        this.level = 0;
        this.expired = false;
    }

    public Buff(short buffType, int id, int flags, long duration) {
        this.level = 0;
        this.expired = false;
        this.type = buffType;
        this.effectId = id;
        this.subType = flags;
        this.remainingTime = duration;
        if (this.effectId < 1000) {
            this.level = FieldMapManager.getInstance().getAreaId();
        }
        // Party buffs take their name from the item table by base id, falling back to an empty
        // string. They fix the expiry time as a label now, so later reductions of remainingTime do
        // not change it.
        if (isPartyBuff()) {
            ItemData itemData = NativeConnection.getItem(getBaseId());
            if (itemData != null) {
                this.name = itemData.name;
            } else {
                this.name = "";
            }
            long currentTime = System.currentTimeMillis();
            // Day numbers are whole UTC days since the epoch, from integer division by 86,400,000
            // ms; e.g. 23:50 UTC plus a 20-minute duration lands on the next day number and gets
            // the full format.
            int today = (int) (currentTime / 86400000L);
            long expiryTime = currentTime + duration;
            int expiryDay = (int) (expiryTime / 86400000L);
            Date expiryDate = new Date(expiryTime);
            SimpleDateFormat sdf = (expiryDay != today ? new SimpleDateFormat(ISFramework.getString("format_buff_time_full"))
                    : new SimpleDateFormat(ISFramework.getString("format_buff_time_hh_mm")));
            this.timeLabel = sdf.format(expiryDate);
        }
    }

    public final boolean isKind88() {
        return this.type == 88;
    }

    public final boolean isKind45() {
        return this.type == 45;
    }

    public final boolean isKind46() {
        return this.type == 46;
    }

    public final boolean isKind19() {
        return this.type == 19;
    }

    public final boolean isKind54() {
        return this.type == 54;
    }

    public final boolean isKind1() {
        return this.type == 1;
    }

    public final boolean isKind58() {
        return this.type == 58;
    }

    public final boolean isKind90() {
        return this.type == 90;
    }

    public final boolean isKind56() {
        return this.type == 56;
    }

    /**
     * Linear search over the five specialIds that stops at the first match.
     */
    public final boolean isSpecialId() {
        boolean special = false;
        for (int i = 0; i < specialIds.length; i++) {
            if (this.effectId == specialIds[i]) {
                special = true;
                break;
            }
        }
        return special;
    }

    public final void markExpired() {
        this.expired = true;
    }

    /**
     * initAshuraEnergy, initOverClock, initJudgement and initAsuraRealm overwrite type, effect id
     * and subType in place. getTimeText prints remainingTime for these types directly as a
     * percent, so the duration given here is that percent value.
     */
    public final void initAshuraEnergy(int duration) {
        this.type = 153;
        this.effectId = 7223;
        this.subType = 0;
        this.remainingTime = duration;
    }

    /**
     * True when adding delta to remainingTime carries it past a multiple of 3000; e.g. for 5900 +
     * 200, 5900 % 3000 = 2900 is greater than 6100 % 3000 = 100, so it returns true.
     */
    public final boolean crossesBoundary(int threshold, int delta) {
        return this.remainingTime % 3000 > (this.remainingTime + delta) % 3000;
    }

    public final void initOverClock(int duration) {
        this.type = 154;
        this.effectId = 7231;
        this.subType = 0;
        this.remainingTime = duration;
    }

    public final boolean isExpired() {
        return this.expired;
    }

    public final void initJudgement(int duration) {
        this.type = 155;
        this.effectId = 7232;
        this.subType = 0;
        this.remainingTime = duration;
    }

    public final boolean isLowKind() {
        return this.type >= 0 && this.type < 150;
    }

    public final void initAsuraRealm(int duration) {
        this.type = 156;
        this.effectId = 7362;
        this.subType = 0;
        this.remainingTime = duration;
    }

    public final boolean isKind1001() {
        return this.type == 1001;
    }

    public final void resetRemaining(int value) {
        this.remainingTime = 0;
    }

    public final boolean isKind1003() {
        return this.type == 1003;
    }

    /**
     * Type 150 is held constant while the player avatar reports an action lock. Every other type
     * always counts down, and the value can go below zero.
     */
    public final void reduceRemaining(int amount) {
        if (this.type != 150 || !PlayerAvatar.getInstance().getActionLock()) {
            this.remainingTime -= (long) amount;
        }
    }

    public final boolean isKind1004() {
        return this.type == 1004;
    }

    public final boolean isMagicBuff() {
        return this.type >= 150 && this.type < 200;
    }

    public final boolean isSkillBuff() {
        return (this.type >= 200 && this.type < 251) ||
               this.type == 91;
    }

    public final boolean isRange251() {
        return this.type >= 251 && this.type < 501;
    }

    public final boolean isPartyBuff() {
        return this.type >= 501 && this.type < 1000;
    }

    public final boolean isKind1000() {
        return this.type == 1000;
    }

    public final boolean isSingBuff() {
        return this.type >= 64 && this.type < 72;
    }

    public final boolean isKind73() {
        return this.type == 73;
    }

    public final boolean isKind73Alt() {
        return this.type == 73;
    }

    public final boolean isKind2000() {
        return this.type == 2000;
    }

    public final short getType() {
        return this.type;
    }

    /**
     * Truncates toward zero, so 1999 ms reads as 1 second.
     */
    public final int getRemainingSeconds() {
        return (int) (this.remainingTime / 1000);
    }

    /**
     * Maps effect ids by band: below 10000 unchanged, 10000–29999 minus 10000, 30000–99999 minus
     * 30000, and 100000 and up minus 10000. E.g. 57007 gives 27007 and 17001 gives 7001; negative
     * ids fall in the first band and come back unchanged.
     */
    public final int getBaseId() {
        int result = 0;
        if (1000 > this.effectId) {
            result = this.effectId;
        }
        if (10000 > this.effectId) {
            result = this.effectId;
        } else if (10000 <= this.effectId && 30000 > this.effectId) {
            result = this.effectId - 10000;
        } else if (30000 <= this.effectId && 100000 > this.effectId) {
            result = this.effectId - 30000;
        } else if (100000 <= this.effectId) {
            result = this.effectId - 10000;
        }
        return result;
    }

    public final int getSubType() {
        return this.subType;
    }

    /**
     * Traced case by case, the result is true exactly when the base id is neither 27901 nor 27902
     * and the effect id is 1000 or at least 10000. Ids below 10000 other than 1000 give false.
     */
    public final boolean isNormalEffect() {
        boolean normal = false;
        if (getBaseId() != 27902 && getBaseId() != 27901) {
            normal = true;
            if (1000 != this.effectId) {
                if (1000 > this.effectId) {
                    normal = false;
                } else if (10000 > this.effectId) {
                    normal = false;
                } else if ((10000 > this.effectId || 30000 <= this.effectId)
                        && (30000 > this.effectId || 100000 <= this.effectId)
                        && 100000 > this.effectId) {
                    normal = false;
                }
            }
        }
        return normal;
    }

    public final boolean isLowId() {
        return 1000 > this.effectId;
    }

    /**
     * Branch order decides overlaps: the fixed event kinds come first, then the type bands, then
     * the name table.
     */
    public final String getDisplayName() {
        String displayName;
        if (this.type == 1000 || this.type == 2000) {
            displayName = ISFramework.getString("buff_event");
        } else if (isKind1001()) {
            displayName = ISFramework.getString("skill_power_up");
        } else if (isKind1003()) {
            displayName = ISFramework.getString("buff_spot_up");
        } else if (isKind1004()) {
            displayName = ISFramework.getString("buff_party_bonus");
        } else if (isRange251()) {
            displayName = "";
        } else if (isPartyBuff()) {
            displayName = this.name;
        } else if (isSingBuff()) {
            // Sing buffs (types 64–71) look up the raw effect id and fall back to a generic label
            // when nothing is found.
            ItemData2 apEntry = NativeConnection.getApEntry(this.effectId);
            if (apEntry == null) {
                displayName = ISFramework.getString("buff_sing");
            } else {
                displayName = apEntry.getName();
            }
        } else if (BuffNameTable.buffNames.length > this.type - 1 && this.type > 0) {
            // Table entries are indexed from type 1, so type 5 reads buffNames[4]; any type from 1
            // up to the table length takes this branch.
            displayName = ISFramework.getString(BuffNameTable.buffNames[this.type - 1]);
        } else if (this.type == 150) {
            // Types 150–156 reach their fixed strings only when the table holds fewer entries than
            // the type, because the table check runs first.
            displayName = ISFramework.getString("skill_buff_magic_overheat");
        } else if (this.type == 152) {
            displayName = ISFramework.getString("skill_buff_cast_storage");
        } else if (this.type == 151) {
            displayName = ISFramework.getString("skill_buff_swordtempest");
        } else if (this.type == 153) {
            displayName = ISFramework.getString("skill_buff_ashuraaura_energy");
        } else if (this.type == 154) {
            displayName = ISFramework.getString("buff_category_over_clock");
        } else if (this.type == 155) {
            displayName = ISFramework.getString("buff_category_judgement");
        } else if (this.type == 156) {
            displayName = ISFramework.getString("buff_category_asura_realm");
        } else {
            displayName = "";
        }
        return displayName;
    }

    public final String getTimeText() {
        String timeText;
        if (isPartyBuff()) {
            timeText = this.timeLabel;
        } else if (this.type == 150) {
            // Overheat (type 150) shows one percent per 12 seconds, plus one, capped at 100; e.g.
            // 600 seconds left gives 51%.
            int seconds = (getRemainingSeconds() / 12) + 1;
            if (seconds > 100) {
                seconds = 100;
            }
            timeText = seconds + "%";
        } else if (this.type == 151) {
            // Type 151 shows the remaining seconds plus one as a percent, capped at 100.
            int seconds = getRemainingSeconds() + 1;
            if (seconds > 100) {
                seconds = 100;
            }
            timeText = seconds + "%";
        } else if (this.type == 153 || this.type == 154 || this.type == 155 || this.type == 156) {
            timeText = ((int) this.remainingTime) + "%";
        } else {
            int seconds = getRemainingSeconds();
            // For effect 7314 in time adjust mode 1, the shown seconds drop by 2, clamped at 0.
            if (this.effectId == 7314 && GameConfig.timeAdjustMode == 1) {
                int seconds2 = seconds - 2;
                if (seconds2 < 0) {
                    seconds2 = 0;
                }
                seconds = seconds2;
            }
            // Above 60 seconds the text is whole minutes plus one: 125 s gives 3 min.
            if (seconds > 60) {
                timeText = Integer.toString((seconds / 60) + 1) + ISFramework.getString("buff_min");
            } else if (++seconds > 60) {
                timeText = Integer.toString((seconds / 60) + 1) + ISFramework.getString("buff_min");
            } else {
                timeText = Integer.toString(seconds) + ISFramework.getString("buff_sec");
            }
        }
        return timeText;
    }

    public final boolean isEffect7011() {
        return this.effectId == 7011;
    }

    public final boolean isKind61() {
        return this.type == 61;
    }

    public final boolean isEffect7314() {
        return this.effectId == 7314;
    }
}
