package com.galnenia.iruna_alpha.Native;

import android.util.SparseArray;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.CrashReporter;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Menu.EntryList;
import com.galnenia.iruna_alpha.Menu.EntryRecord;
import com.galnenia.iruna_alpha.Menu.GuildMenu;
import com.galnenia.iruna_alpha.Menu.StatusMenu;
import com.galnenia.iruna_alpha.ark.WarpController;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.effect.ChatLogView;
import com.galnenia.iruna_alpha.effect.EffectManager;
import com.galnenia.iruna_alpha.field.FieldMapManager;
import com.galnenia.iruna_alpha.gl.Vector3;
import com.galnenia.iruna_alpha.pet.PetAttackDamage;
import com.galnenia.iruna_alpha.pet.PetHealInfo;
import com.galnenia.iruna_alpha.pet.PetHpMpChange;
import com.galnenia.iruna_alpha.pet.PetManager;
import com.galnenia.iruna_alpha.settings.GameSettings;
import com.galnenia.iruna_alpha.skill.ActionList;
import com.galnenia.iruna_alpha.skill.BattleEventHandler;
import com.galnenia.iruna_alpha.skill.Item;
import com.galnenia.iruna_alpha.skill.ItemData;
import com.galnenia.iruna_alpha.skill.PlayerData;
import com.galnenia.iruna_alpha.stall.StallData;
import com.galnenia.iruna_alpha.stall.StallManager;
import com.galnenia.iruna_alpha.cultivation.CultivationManager;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Bridges game code and the native layer: packs requests into int arrays and parses big-endian
 * byte buffers returned by native getters. Every parser must read fields in exactly the order and
 * width they were written, or all later fields shift.
 */
public class NativeConnection {

    private static String lastMessage = "";

    private static int chatRepeatCount = 0;

    private static Vector<String> javaErrorLog;

    public static void sendSeeds(int x, int y, int z) {
        sendSeedsInfo(new int[]{x, y, z});

        // The net state is set only after the send call returns.
        CultivationManager.getInstance().setNetState((short) 1);
    }

    public static void sendPetFeed(int itemIdx, int charId, int maxIdx, HashMap<Integer, Integer> skillMap) {
        // Layout: [charId, maxIdx, itemIdx, count, keys..., count, values...], length 5 + 2*count.
        // With two entries the length is 9: keys at 4-5, the repeated count at 6, values at 7-8. A
        // null map sends five ints with both counts 0.
        int[] feedData;
        if (skillMap == null) {
            feedData = new int[]{charId, maxIdx, itemIdx, 0, 0};
        } else {
            int count = skillMap.size();
            feedData = new int[5 + count + count];
            feedData[0] = charId;
            feedData[1] = maxIdx;
            feedData[2] = itemIdx;
            feedData[3] = count;
            Iterator<Map.Entry<Integer, Integer>> it = skillMap.entrySet().iterator();
            int i = 4;
            while (it.hasNext()) {
                feedData[i] = it.next().getKey();
                i++;
            }
            feedData[i] = count;
            // Keys and values come from two passes over the same unmodified HashMap, so both
            // passes see the same order and key i pairs with value i.
            Iterator<Map.Entry<Integer, Integer>> valueIt = skillMap.entrySet().iterator();
            int j = i + 1;
            while (valueIt.hasNext()) {
                feedData[j] = valueIt.next().getValue();
                j++;
            }
        }
        SendPetFeed(feedData);
    }

    public static native void addBuyItem(int x, int y);

    public static native void addSellItem(int x, int y);

    public static void vendorItemBuy(int tab, int column, short cost, short index, Item item, int count) {
        // Reads getSlots()[0] and [1], so the item's slot array needs at least two entries. The
        // second array element is always 0.
        vendorItemBuyRemote(new int[]{tab, 0, cost, index, item.getItemId(), item.getSlots()[0], item.getSlots()[1], item.getSlotCount(), item.getAttack(), item.getDefense(), item.getRefineLevel(), item.getStar(), item.getAttributes(), item.getSeed(), count});
    }

    public static void sayChat(int x, String msg) {
        sendChat(x, msg, 0);
    }

    public static void sendChat(int x, String msg, int name) {
        if (!PlayerAvatar.getInstance().hasStatusFlag()) {
            // Count how often the same message was sent in a row
            if (lastMessage.equals(msg)) {
                chatRepeatCount++;
            } else {
                chatRepeatCount = 0;
                lastMessage = msg;
            }
            if (GameSettings.getInstance().hasAllFlags()) {
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("ban_mes"));
                return;
            } else if (!GameSettings.getInstance().isNotSilenced() && (x == 2 || x == 12)) {
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("ban_mes"));
                return;
            }
        }
        if (!GameSettings.getInstance().canAccess() && (x == 12 || x == 2)) {
            ChatLogView.getInstance().addMessage(8, 0, ISFramework.c("charged_unavailable_for_free_course"));
        } else if (chatRepeatCount < 3) {
            switch (x) {
                case 1:
                    chatSay(msg);
                    break;
                case 2:
                    chatShout(msg);
                    break;
                case 3:
                    chatTell(msg, name);
                    break;
                case 4:
                    chatParty(msg);
                    break;
                case 5:
                    chatGuild(msg);
                    break;
                case 12:
                    chatTrade(msg);
                    break;
                case 18:
                    chatGroup(msg);
                    break;
            }
        } else {
            ChatLogView.getInstance().addMessage(8, 0, String.format(ISFramework.c("format_native_cant_say"), 3));
        }
    }

    public static void requestExtraAllocation(EntryList list) {
        int size = list.entries.size();
        // Layout: [size, id1, value1, id2, value2, ...], length 1 + 2*size.
        int[] data = new int[1 + size * 2];
        data[0] = size;
        int i = 1;
        for (EntryRecord ent : list.entries) {
            // Ids and values are cut to 16 bits, so anything outside -32768..32767 wraps; 40000 is
            // sent as -25536.
            short key = (short) ent.id;
            short value = (short) ent.value;
            data[i] = key;
            i++;
            data[i] = value;
            i++;
        }
        requestExtraAllocationData(data);
    }

    public static void requestProducts(int tab, int column, TreeMap<Integer, Integer> materials) {
        int size = materials.size();
        // Only the map values are sent, after [tab, column, size]. TreeMap iterates in ascending
        // key order, so the values go out in key order and the keys themselves are dropped.
        int[] data = new int[3 + size];
        data[0] = tab;
        data[1] = column;
        data[2] = size;
        Iterator<Map.Entry<Integer, Integer>> it = materials.entrySet().iterator();
        int i = 3;
        while (it.hasNext()) {
            data[i] = it.next().getValue();
            i++;
        }
        requestProductData(data);
    }

    private static void parseShelfItems(StallData stall, byte[] dataBytes) {
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(dataBytes);
            DataInputStream dis = new DataInputStream(bais);
            stall.basePrice = dis.readShort();
            // Each record is: short slot, int id, int data, byte, short weight, two int slots,
            // short attack, short defense, byte refine, short star, int passed to addItem. Every
            // field is read even when it goes unused, to keep the stream aligned.
            int count = dis.readInt();
            for (int i = 0; i < count; i++) {
                short slotIdx = dis.readShort();
                int itemId = dis.readInt();
                int data = dis.readInt();
                byte var = dis.readByte();
                short weight = dis.readShort();
                int[] slots = new int[2];
                for (int j = 0; j < slots.length; j++) {
                    slots[j] = dis.readInt();
                }
                short attack = (short) dis.readShort();
                short defense = (short) dis.readShort();
                byte refineLevel = dis.readByte();
                short star = dis.readShort();
                Item item = new Item(itemId, data, var, weight);
                ItemData itemData = getItem(itemId);
                item.setName(itemData.name);
                item.setComment(itemData.comment);
                item.setRarity(itemData.rarity);
                item.setSubType(itemData.subType);
                item.setFlags(itemData.flags);
                item.setCategory(itemData.category);
                item.setPrice(itemData.price);
                item.setRank(itemData.rank);
                if (!item.isStackable()) {
                    item.setSlots(slots);
                    item.setAttack(attack);
                    item.setDefense(defense);
                    item.setRefineLevel(refineLevel);
                    // Non-stackable items always get weight 1; only stackable items keep the
                    // weight from the buffer.
                    item.setWeight(1);
                    item.setStar(star);
                } else {
                    item.setWeight(weight);
                }
                // Alcrysta items take the attack value whether or not they are stackable.
                if (item.isAlcrysta()) {
                    item.setAttack(attack);
                }
                // The final int of the record is read here, after the item is built, so it stays
                // last in the record.
                stall.addItem(slotIdx, item, dis.readInt());
            }
        } catch (Exception ex) {
            CrashReporter.reportException(ex);
        }
    }

    public static void addLog(String msg) {
        // Messages are dropped while the log is null.
        if (javaErrorLog != null) {
            javaErrorLog.add(msg);
        }
    }

    public static void connectServer(String hostName, int initRead) {
        // The last argument is 0 only when both host and port match the login server; it is 1
        // otherwise.
        startConnectServer(hostName, initRead, hostName.equals(GameSettings.getLoginServerHost()) && initRead == GameSettings.getLoginServerPort() ? 0 : 1);
    }

    public static void loadUserData(boolean gameFlag) {
        try {
            PlayerAvatar ps = PlayerAvatar.getInstance();
            ps.job = getUserJob();
            if (GuildMenu.featureFlag == 1) {
                applyGuildSkillChanges();
            }
            WarpController.getInstance().setGameFlag(gameFlag);
            PlayerData.getInstance().loaded = true;
            ps.getJobLevel();
            getUserJob();
            byte[] userData = getUserStatus();
            ByteArrayInputStream bais = new ByteArrayInputStream(userData);
            DataInputStream dis = new DataInputStream(bais);
            // Buffer layout: ints hp, sp, exp, gold; nine base-stat shorts; ints maxHp, maxSp;
            // short statusPoints; eight equip-stat shorts; int baseLevel; int, int, short for
            // setJobInfo.
            int hp = dis.readInt();
            int sp = dis.readInt();
            int exp = dis.readInt();
            int gold = dis.readInt();
            ps.setHp(hp);
            ps.setMp(sp);
            ps.setExp(exp);
            ps.setGold(gold);
            short baseStr = (short) dis.readShort();
            short baseVit = (short) dis.readShort();
            short baseDex = (short) dis.readShort();
            short baseAgi = (short) dis.readShort();
            short baseInt = (short) dis.readShort();
            short baseLuk = (short) dis.readShort();
            short baseSta = (short) dis.readShort();
            short basePhysAtk = (short) dis.readShort();
            short baseSpellAtk = (short) dis.readShort();
            int maxHp = dis.readInt();
            int maxSp = dis.readInt();
            short statusPoints = (short) dis.readShort();
            ps.setBaseStats(baseStr, baseVit, baseDex, baseAgi, baseInt, baseLuk, baseSta, basePhysAtk, baseSpellAtk, statusPoints);
            ps.setMaxHp(maxHp);
            ps.setMaxSp(maxSp);
            // Java evaluates arguments left to right, so the eight readShort calls consume the
            // buffer in parameter order.
            ps.setEquipStats((short) dis.readShort(), (short) dis.readShort(), (short) dis.readShort(), (short) dis.readShort(), (short) dis.readShort(), (short) dis.readShort(), (short) dis.readShort(), (short) dis.readShort());
            int baseLevel = dis.readInt();
            // The level is read from the buffer first in every case, to keep the stream aligned.
            // While the bonus is active it is replaced by a value chosen by weapon type, and any
            // weapon type not listed gives 0.
            if (StatusMenu.isBonusActive()) {
                switch (PlayerAvatar.getInstance().getWeaponType()) {
                    case 19:
                    case 115:
                        baseLevel = 12;
                        break;
                    case 83:
                        baseLevel = 16;
                        break;
                    case 99:
                        baseLevel = 14;
                        break;
                    case 131:
                        baseLevel = 13;
                        break;
                    default:
                        baseLevel = 0;
                        break;
                }
            }
            ps.setJobInfo(baseLevel, (int) dis.readInt(), (int) dis.readInt(), (short) dis.readShort());
            dis.close();
            bais.close();
        } catch (Exception ex) {
            CrashReporter.reportException(ex);
        }
    }

    public static void sendSeedList(int[] items) {
        updateStatus(items, null);
    }

    public static void sendSeedPair(int[] firstSeeds, int[] secondSeeds) {
        updateStatus(firstSeeds, secondSeeds);
    }

    /**
     * Returns true only when the avatar position was set. Buffer layout: int mapId, then x and y
     * as 24.8 fixed point (512 becomes 2.0).
     */
    public static boolean validateLoginPoint(byte[] loginPtr) {
        boolean isValid = false;
        if (loginPtr != null) {
            try {
                ByteArrayInputStream bais = new ByteArrayInputStream(loginPtr);
                DataInputStream dis = new DataInputStream(bais);
                int mapId = dis.readInt();
                float x = (float) dis.readInt() / 256.0F;
                float y = (float) dis.readInt() / 256.0F;
                dis.close();
                bais.close();
                // An invalid or closed map is reported and returns false without entering any
                // field.
                if (mapId <= 0) {
                    CrashReporter.reportExceptionWithNote(new Exception(), "LoginPoint:" + mapId + ":" + x + "," + y);
                } else if (!GameSettings.isAreaOpen(mapId)) {
                    CrashReporter.reportExceptionWithNote(new Exception(), "LoginPoint:" + mapId + ":" + x + "," + y);
                } else {
                    // The field is entered before the position is checked. The revisedFalse path
                    // therefore leaves the new field loaded and still returns false.
                    FieldMapManager.getInstance().enterField(mapId, 0);
                    if (FieldMapManager.getInstance().getCurrentMap().countNear(x, y) <= 1) {
                        Vector3 pos2 = FieldMapManager.getInstance().getCurrentMap().findNearest(x, y);
                        if (pos2 != null) {
                            PlayerAvatar.getInstance().setPosition(new Vector3(x, FieldMapManager.getInstance().getCurrentMap().getHeightAt(x, y), y));
                            isValid = true;
                            CrashReporter.reportExceptionWithNote(new Exception(), "revisedPoint:" + mapId + ":" + x + "," + y + "_" + pos2.x + "," + pos2.z);
                        } else {
                            CrashReporter.reportExceptionWithNote(new Exception(), "revisedFalse:" + mapId + ":" + x + "," + y);
                        }
                    } else {
                        PlayerAvatar.getInstance().setPosition(new Vector3(x, FieldMapManager.getInstance().getCurrentMap().getHeightAt(x, y), y));
                        isValid = true;
                    }
                }
            } catch (IOException ex) {
                CrashReporter.reportException(ex);
                ex.printStackTrace();
            }
        }
        return isValid;
    }

    public static void updatePositionBuffer() {
        try {
            byte[] updatePosBuff = GetPositionBuffUpdateListFromNative();
            if (updatePosBuff != null) {
                ByteArrayInputStream posBais = new ByteArrayInputStream(updatePosBuff);
                DataInputStream posDis = new DataInputStream(posBais);
                // Entries are tagged by an int state. State 0 carries int, short, a skipped byte,
                // an unsigned byte, int, and x and y in 24.8 fixed point. State 1 carries int,
                // short, and an unsigned byte. State 2 has no payload. Any other state reads
                // nothing more.
                int posCount = posDis.readInt();
                for (int i = 0; i < posCount; i++) {
                    int updateState = posDis.readInt();
                    switch (updateState) {
                        case 0:
                            int x = posDis.readInt();
                            short y = posDis.readShort();
                            posDis.readByte();
                            int elem = posDis.readByte() & 255;
                            int baseParam = posDis.readInt();
                            float posNx = (float) posDis.readInt() / 256.0F;
                            float posY = (float) posDis.readInt() / 256.0F;
                            // Matching effects are stopped before the new one is added, so the
                            // same effect is never running twice.
                            EffectManager.getInstance().stopEffects(x, y, elem, false);
                            Vector3 pos3 = new Vector3(posNx, FieldMapManager.getInstance().getCurrentMap().getHeightAt(posNx, posY), posY);
                            EffectManager.getInstance().addTimedEffect(6000, 1, 1, pos3, new Vector3(1.0F, 1.0F, 1.0F), x, y, elem, baseParam);
                            AppConstants.getZeroValue();
                            break;
                        case 1:
                            int obj = posDis.readInt();
                            short eff = posDis.readShort();
                            int lvl = posDis.readByte() & 255;
                            EffectManager.getInstance().stopEffects(obj, eff, lvl, false);
                            AppConstants.getZeroValue();
                            break;
                        case 2:
                            int[] types = new int[]{4};
                            // Removes every effect of type 4.
                            EffectManager.getInstance().removeEffectsByType(types, -1);
                    }
                }
            }
        } catch (Exception ex) {
            AppConstants.getZeroValue();
        }
    }

    private static void loadSkillExercise() {
        try {
            // Holds an int count of action lists, each shaped like the single list in
            // loadSkillExerciseNew. A null buffer fails in the ByteArrayInputStream constructor
            // and is reported.
            byte[] exerciseData = getSkillExercise();
            ByteArrayInputStream bais = new ByteArrayInputStream(exerciseData);
            DataInputStream dis = new DataInputStream(bais);
            int count = dis.readInt();
            for (int i = 0; i < count; i++) {
                short skillId = (short) dis.readShort();
                byte skillFlag = dis.readByte();
                int targetMode = dis.readInt();
                ActionList list = new ActionList(skillId, skillFlag, targetMode);
                int actionCount = dis.readInt();
                for (int j = 0; j < actionCount; j++) {
                    byte objType = dis.readByte();
                    int obj1 = (int) dis.readInt();
                    int obj2 = (int) dis.readInt();
                    list.addEntry(objType, obj1, obj2);
                }
                BattleEventHandler.getInstance().handlePacket(list);
            }
            dis.close();
            bais.close();
        } catch (Exception ex) {
            CrashReporter.reportException(ex);
            ex.printStackTrace();
        }
    }

    private static void loadSkillExerciseNew() {
        try {
            byte[] exerciseData = getSkillExerciseNew();
            // This variant carries a single list with no count prefix, and a null buffer is
            // treated as nothing to handle.
            if (exerciseData != null) {
                ByteArrayInputStream bais = new ByteArrayInputStream(exerciseData);
                DataInputStream dis = new DataInputStream(bais);
                short skillId = (short) dis.readShort();
                byte skillFlag = dis.readByte();
                int targetMode = dis.readInt();
                ActionList list = new ActionList(skillId, skillFlag, targetMode);
                int actionCount = dis.readInt();
                for (int i = 0; i < actionCount; i++) {
                    byte objType = dis.readByte();
                    int obj1 = (int) dis.readInt();
                    int obj2 = (int) dis.readInt();
                    list.addEntry(objType, obj1, obj2);
                }
                BattleEventHandler.getInstance().handlePacket(list);
                dis.close();
                bais.close();
            }
        } catch (Exception ex) {
            CrashReporter.reportException(ex);
            ex.printStackTrace();
        }
    }

    public static PetAttackDamage getPetAttackDamage() {
        // requireNonNull is outside the try, so a missing PetManager throws to the caller. A
        // failed read still returns the object with only the fields read so far set.
        PetAttackDamage result = new PetAttackDamage(Objects.requireNonNull(PetManager.getInstance()));
        try {
            byte[] dataBuff = getPetAttackDamageData();
            ByteArrayInputStream bais = new ByteArrayInputStream(dataBuff);
            DataInputStream dis = new DataInputStream(bais);
            result.damage = dis.readInt();
            result.hitCount = dis.readInt();
            result.flags = dis.readShort();
        } catch (Exception ex) {
            CrashReporter.reportException(ex);
        }
        return result;
    }

    public static PetAttackDamage getPetDamage() {
        PetAttackDamage result = new PetAttackDamage(Objects.requireNonNull(PetManager.getInstance()));
        try {
            byte[] dataBuff = getPetDamageData();
            ByteArrayInputStream bais = new ByteArrayInputStream(dataBuff);
            DataInputStream dis = new DataInputStream(bais);
            result.damage = dis.readInt();
            result.hitCount = dis.readInt();
            // Unlike getPetAttackDamage, this buffer has an extra int between hitCount and flags.
            result.extraDamage = dis.readInt();
            result.flags = dis.readShort();
        } catch (Exception ex) {
            CrashReporter.reportException(ex);
        }
        return result;
    }

    public static PetHealInfo getPetHeal() {
        PetHealInfo result = new PetHealInfo(Objects.requireNonNull(PetManager.getInstance()));
        try {
            byte[] dataBuff = getPetHealData();
            ByteArrayInputStream bais = new ByteArrayInputStream(dataBuff);
            DataInputStream dis = new DataInputStream(bais);
            result.amount = dis.readInt();
            result.type = dis.readByte();
        } catch (Exception ex) {
            CrashReporter.reportException(ex);
        }
        return result;
    }

    public static Vector<PetHpMpChange> getPetHpMpChanges() {
        Vector<PetHpMpChange> changes = new Vector<>();
        try {
            byte[] dataBuff = getPetHpMpChangeData();
            ByteArrayInputStream bais = new ByteArrayInputStream(dataBuff);
            DataInputStream dis = new DataInputStream(bais);
            // Each entry is three ints: hp change, mp change, target. On failure the entries
            // parsed so far are returned.
            int count = dis.readInt();
            for (int i = 0; i < count; i++) {
                PetHpMpChange info = new PetHpMpChange(Objects.requireNonNull(PetManager.getInstance()));
                info.hpChange = dis.readInt();
                info.mpChange = dis.readInt();
                info.target = dis.readInt();
                changes.add(info);
            }
        } catch (Exception ex) {
            CrashReporter.reportException(ex);
        }
        return changes;
    }

    public static void loadStallShelfItems() {
        StallData stall = StallManager.getInstance().getStallData();
        // Clearing first means a failed parse leaves only the items read before the failure.
        stall.clearAll();
        parseShelfItems(stall, getStallShelfItemListData());
    }

    public static StallData getOtherShelfItems() {
        // Filled into a new object, so the player's own stall is untouched.
        StallData stall = new StallData();
        parseShelfItems(stall, getOtherShelfItemListData());
        return stall;
    }

    public static void loadStallShelfInfo() {
        StallData stall = StallManager.getInstance().getStallData();
        try {
            byte[] data = getStallShelfInfoData();
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            // The counter is capped at MAX_ENTRIES from above only; negative values pass through.
            stall.counter = Math.min(dis.readShort(), StallData.MAX_ENTRIES);
            stall.collectedMoney = dis.readInt();
            // The three strings are read in argument order, left to right.
            stall.setMessages(readString(dis), readString(dis), readString(dis));
            int count = dis.readInt();
            SparseArray<Short> temp = new SparseArray<>();
            for (int i = 0; i < count; i++) {
                // A repeated slot key overwrites the earlier one, so the last value wins.
                temp.put(dis.readInt(), dis.readShort());
            }
            // If a read fails before this line, the slot counts are not replaced, but counter,
            // money and messages are already updated.
            stall.setSlotCounts(temp);
        } catch (Exception ex) {
            CrashReporter.reportException(ex);
        }
    }

    public static void loadStallDialog() {
        StallData stall = StallManager.getInstance().getStallData();
        try {
            byte[] data = getStallDialogData();
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            stall.setMessages(readString(dis), readString(dis), readString(dis));
        } catch (Exception ex) {
            CrashReporter.reportException(ex);
        }
    }
}
