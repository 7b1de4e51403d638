/*
 * Loads skill power formulas from setting.dat inside skill.zip into a table keyed by skill id and
 * evaluates them against live game values. load must run first; until then computeSkillPower
 * returns -1. Each formula sums capped, divided stat values taken from WarpController or the
 * player avatar. It then hands the sum to BattleEventHandler.calcDelay together with the record's
 * three stored parameters. The class is a process-wide singleton, and the two queries at the end
 * read the player's skills and buffs from BattleEventHandler.
 */
package com.galnenia.iruna_alpha.skill;

import android.util.Log;
import android.util.SparseArray;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUnzip;
import com.galnenia.iruna_alpha.ark.WarpController;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.settings.GameSettings;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;

public final class SkillManager {

    private static SkillManager instance = new SkillManager();
    /**
     * Null until load runs. load replaces it with a new table, so records from an earlier load are
     * dropped.
     */
    private SparseArray<SkillRecord> skillTable;
    private final int typeZero;
    private final int typeOne;
    /**
     * Parameter indexes below sourceBase (10000) are read from WarpController; 10000–10005 select
     * avatar rates in computeSkillPower.
     */
    private final int sourceBase;
    private final int sourceBonus;
    private final int sourceRate;
    private final int sourceCap;
    private final int sourceExtra;
    private final int sourceLimit;

    private SkillManager() {
        this.skillTable = null;
        this.typeZero = 0;
        this.typeOne = 1;
        this.sourceBase = 10000;
        this.sourceBonus = 10001;
        this.sourceRate = 10002;
        this.sourceCap = 10003;
        this.sourceExtra = 10004;
        this.sourceLimit = 10005;
    }

    public static SkillManager getInstance() {
        return instance;
    }

    /**
     * Reads a record laid out as ints from NativeConnection.readIntValue: skill id, minValue,
     * multiplier, limit and an entry count. Then come count triples, stored in read order as [cap,
     * parameter index, divisor]. The record enters the table only after all of it is read, so a
     * read failure stores nothing, and a repeated skill id replaces the earlier record.
     */
    private boolean readSkillRecord(DataInputStream dataInput) {
        boolean success = true;
        SkillRecord skillRecord = new SkillRecord(this, (byte) 0);
        try {
            skillRecord.skillId = NativeConnection.readIntValue(dataInput);
            skillRecord.minValue = NativeConnection.readIntValue(dataInput);
            skillRecord.multiplier = NativeConnection.readIntValue(dataInput);
            skillRecord.limit = NativeConnection.readIntValue(dataInput);

            int count = NativeConnection.readIntValue(dataInput);
            for (int i = 0; i < count; i++) {
                Integer[] recordData = {NativeConnection.readIntValue(dataInput),
                    NativeConnection.readIntValue(dataInput),
                    NativeConnection.readIntValue(dataInput)};
                skillRecord.computed.add(recordData);
            }
            this.skillTable.put(skillRecord.skillId, skillRecord);
        } catch (IOException e) {
            Log.e("TEST", "err");
            success = false;
        }
        return success;
    }

    /**
     * Returns -1 when nothing is loaded or the id is unknown. Each entry adds min(cap, value) /
     * divisor with integer division, so the divisor must be nonzero; e.g. cap 500, value 730 and
     * divisor 100 add 5. An empty entry list passes a total of 0.
     */
    public final int computeSkillPower(int skillId) {
        int result;
        if (this.skillTable == null) {
            result = -1;
        } else {
            SkillRecord record = this.skillTable.get(skillId);
            if (record != null) {
                List<Integer[]> entries = record.computed;
                int size = entries.size();
                int total = 0;
                for (int i = 0; i < size; i++) {
                    Integer[] entryArray = entries.get(i);
                    int paramIndex = entryArray[1].intValue();
                    int rawValue;
                    if (paramIndex < this.sourceBase) {
                        rawValue = WarpController.getInstance().getValue(paramIndex);
                    } else {
                        switch (paramIndex) {
                            case 10000:
                                rawValue = PlayerAvatar.getInstance().getSpeedRate();
                                break;
                            case 10001:
                                rawValue = PlayerAvatar.getInstance().getMpRegen();
                                break;
                            case 10002:
                                rawValue = PlayerAvatar.getInstance().getSpRegen();
                                break;
                            case 10003:
                                rawValue = PlayerAvatar.getInstance().getAtkRate();
                                break;
                            case 10004:
                                rawValue = PlayerAvatar.getInstance().getDefRate();
                                break;
                            case 10005:
                                rawValue = PlayerAvatar.getInstance().getMagRate();
                                break;
                            // Indexes above 10005 count as a value of 0.
                            default:
                                rawValue = 0;
                                break;
                        }
                    }
                    total += Math.min(entryArray[0].intValue(), rawValue) / entryArray[2].intValue();
                }
                result = BattleEventHandler.getInstance().calcDelay(record.minValue, total, record.multiplier, record.limit);
            } else {
                result = -1;
            }
        }
        return result;
    }

    /**
     * Returns true only if the size check passes and every record parses.
     */
    public final boolean load() {
        boolean loaded = false;
        this.skillTable = new SparseArray<>();
        String zipName = "skill.zip";
        // The archive is read before the size check runs.
        byte[] zipData = NativeUnzip.getZipedFile(zipName, "setting.dat");
        String[] zipNames = {"skill.zip"};
        int[] sizes = GameSettings.getInstance().getFileSizes(zipNames);
        if (sizes[0] <= 0) {
            NativeConnection.addLog("ERR: Skill Failed to get file size");
        } else {
            // The length is taken before the file is deleted, so the comparison uses the size the
            // file had. The file is removed whether or not the sizes match, and a missing file has
            // length 0 and fails the check.
            File zipFile = new File(AppConstants.externalDataDir + "/skill.zip");
            int actualSize = (int) zipFile.length();
            if (zipFile.exists()) {
                zipFile.delete();
            }
            if (actualSize != sizes[0]) {
                NativeConnection.addLog("ERR: Skill File Size Error");
            } else if (zipData.length != 0) {
                try {
                    ByteArrayInputStream byteStream = new ByteArrayInputStream(zipData);
                    DataInputStream dataInput = new DataInputStream(byteStream);
                    int recordCount = NativeConnection.readIntValue(dataInput);
                    for (int i = 0; i < recordCount; i++) {
                        // Only type 0 is parsed. For any other type only the type int is consumed,
                        // and reading continues with the next record.
                        int recordType = NativeConnection.readIntValue(dataInput);
                        switch (recordType) {
                            case 0:
                                if (!readSkillRecord(dataInput)) {
                                    // A failed record ends loading early with false and keeps the
                                    // records already put in the table.
                                    return loaded;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    loaded = true;
                } catch (IOException e) {
                    NativeConnection.addLog("ERR: Skill IOException");
                }
            }
        }
        return loaded;
    }

    /** The player's level of a learned skill (kept as the skill's category), 0 if not learned. */
    public final int getSkillLevel(int skillId) {
        ItemData2 skill = BattleEventHandler.getInstance().findItem(skillId);
        return skill == null ? 0 : skill.getCategory();
    }

    /** The player's active effects (buffs) of the given id. */
    public final java.util.Vector<Buff> getEffectList(int effectId) {
        java.util.Vector<Buff> result = new java.util.Vector<Buff>();
        for (Buff buff : BattleEventHandler.getInstance().getBuffs()) {
            // Matching on the base id means effect ids from different bands share one entry; 7001
            // and 17001 both match 7001.
            if (buff.getBaseId() == effectId) {
                result.add(buff);
            }
        }
        return result;
    }
}
