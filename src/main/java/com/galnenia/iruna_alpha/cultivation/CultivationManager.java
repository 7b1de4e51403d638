/*
 * Keeps one shared cultivation state: planter rows from the native layer, plant entries keyed by
 * slot, and a harvest list. It also drives a polled exchange with the native side. startSession
 * clears the lists and sets netState to 7. processNetwork, called repeatedly, first sends any
 * queued watering, harvest or removal request, then polls the native state for netState; when that
 * answers 2, it loads the matching data and writes 0 back. Before an action a caller sets the
 * target slot and id, and afterwards calls updateTargetFlags, completeActions or completeHarvest
 * to change the entries and island objects.
 */
package com.galnenia.iruna_alpha.cultivation;

import com.galnenia.iruna_alpha.CrashReporter;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.island.ActionLog;
import com.galnenia.iruna_alpha.island.IslandManager2;
import com.galnenia.iruna_alpha.island2.IslandMenu3;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Vector;

public final class CultivationManager {
    /**
     * Created when the class loads, so every caller shares one object and its collections.
     */
    private static CultivationManager instance = new CultivationManager();
    /**
     * Set to 0 by startSession and when the plate screen returns to mode 0. Setting 2, 3 or 4
     * queues a watering, harvest or removal request that the next idle processNetwork call sends;
     * the phase then becomes 1, so the request goes out once.
     */
    public int phase;
    /**
     * Native state number that processNetwork polls: 7 until planters and the harvest list load,
     * then 0 for plant entries, and 3, 4 or 5 after an action request is sent.
     */
    private short netState;
    private int targetSlot;
    /**
     * Becomes true only once the reply to state 7 has been handled; startSession sets it back to
     * false.
     */
    private boolean dataReady;
    /**
     * Island object id sent with each action request, and used to find the island object whose
     * status and item are reset.
     */
    private int targetId = 0;
    /**
     * With the avatar status flag also set, entry flags 0 and 2 load as 1 and 3, and
     * completeActions leaves them raised.
     */
    public boolean quickMode = false;
    private Vector<CultivationPlant> plantList = new Vector<>();
    /**
     * Entries keyed by slot; a LinkedHashMap iterates in first-insertion order, and replacing a
     * slot's entry keeps its place.
     */
    private HashMap<Short, CultivationPlant> entryMap = new LinkedHashMap<>();
    /**
     * loadHarvestList appends without clearing, so only startSession and clear empty this list.
     */
    private Vector<CultivationPlant> harvestList = new Vector<>();

    private CultivationManager() {
    }

    public static CultivationManager getInstance() {
        return instance;
    }

    public static void releaseUi() {
        ActionLog.getInstance().release();
    }

    /**
     * Reads an int entry count, then for each entry an int item id and a short count, and appends
     * rows of at most 99 items each.
     */
    private void loadHarvestList() {
        try {
            byte[] data = NativeConnection.getCultivationHarvestItemData();
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);

            int entryCount = NativeConnection.readIntValue(dis);
            for (int k = 0; k < entryCount; k++) {
                int itemId = NativeConnection.readIntValue(dis);
                short count = NativeConnection.readShort(dis);
                // A zero or negative count adds no row.
                if (count > 0) {
                    // if countが99を超えている場合は99個ずつにスタックを分けます
                    while (count > 99) {
                        CultivationPlant p = new CultivationPlant();
                        p.setItemId(itemId);
                        p.setBonus((short) 99);
                        harvestList.add(p);
                        count -= 99;
                    }
                    // What is left is 1 to 99: a count of 250 gives rows of 99, 99 and 52, and
                    // exactly 99 gives one row.
                    CultivationPlant rest = new CultivationPlant();
                    rest.setItemId(itemId);
                    rest.setBonus(count);
                    harvestList.add(rest);
                }
            }
        } catch (IOException e) {
            // Rows added before a read fails stay in the list.
            CrashReporter.reportException(e);
        }
    }

    /**
     * Each record is an int plant id, shorts for slot, level, type and count, and bytes for state
     * and flag. It is stored under its slot with its result codes computed.
     */
    private void loadPlantEntries() {
        try {
            byte[] data = NativeConnection.getCultivationInitDataList();
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);

            int count = NativeConnection.readIntValue(dis);
            for (int i = 0; i < count; i++) {
                int plantId = NativeConnection.readIntValue(dis);
                short slot = NativeConnection.readShort(dis);
                short level = NativeConnection.readShort(dis);
                short type = NativeConnection.readShort(dis);
                short count_p = NativeConnection.readShort(dis);
                byte state = NativeConnection.readByte(dis);
                byte flag = NativeConnection.readByte(dis);

                CultivationPlant existing = entryMap.get(slot);
                // A record replaces the slot's entry only at an equal or higher level: with level
                // 3 stored, a level 2 record is skipped and a level 3 one replaces it.
                if (existing == null || existing.getLevel() <= level) {
                    // A flag of 1 already on the entry survives a new record that carries 0.
                    if (existing != null && flag == 0 && existing.getFlag() == 1) {
                        flag = 1;
                    }

                    // Raises 0 to 1 and 2 to 3; flags 1 and 3 stay as read.
                    if (quickMode && PlayerAvatar.getInstance().hasStatusFlag()) {
                        if (flag == 0) {
                            flag = 1;
                        } else if (flag == 2) {
                            flag = 3;
                        }
                    }

                    CultivationPlant p = new CultivationPlant(plantId, slot, level, type, count_p, state, flag);
                    p.computeResult();
                    entryMap.put(slot, p);
                }
            }
        } catch (IOException e) {
            CrashReporter.reportException(e);
        }
    }

    /**
     * Turns stock mark 1 into 0 and 3 into 2 on every planter row in the slot; setReadyFlag does
     * the reverse, and other marks stay.
     */
    public final void clearReadyFlag(int slot) {
        int size = plantList.size();
        for (int i = 0; i < size; i++) {
            if (plantList.get(i).getSlot() == slot) {
                if (plantList.get(i).getStock() == 1) {
                    plantList.get(i).setStock((byte) 0);
                } else if (plantList.get(i).getStock() == 3) {
                    plantList.get(i).setStock((byte) 2);
                }
            }
        }
    }

    public final void setNetState(short state) {
        netState = state;
    }

    /**
     * The 7 set here is the state whose reply loads planters and the harvest list; phase and
     * dataReady also start over.
     */
    public final void startSession() {
        phase = 0;
        plantList.clear();
        harvestList.clear();
        dataReady = false;
        instance.netState = 7;
        if (NativeConnection.getDataVersion() == 1) {
            NativeConnection.setCultivationNetState(1, 7);
        } else {
            NativeConnection.setCultivationNetState(2, 7);
        }
    }

    public final void setReadyFlag(int slot) {
        for (int i = 0; i < plantList.size(); i++) {
            if (plantList.get(i).getSlot() == slot) {
                if (plantList.get(i).getStock() == 0) {
                    plantList.get(i).setStock((byte) 1);
                } else if (plantList.get(i).getStock() == 2) {
                    plantList.get(i).setStock((byte) 3);
                }
            }
        }
    }

    public final CultivationPlant findPlant(int slot) {
        CultivationPlant p = null;
        int size = plantList.size();
        for (int k = 0; k < size; k++) {
            if (plantList.get(k).getSlot() == slot) {
                p = plantList.get(k);
                break;
            }
        }
        return p;
    }

    /**
     * The native array holds the row count at index 0, then slot, plant id and stock for each row.
     * With a count of 2, rows come from indexes 1 to 3 and 4 to 6, so the array needs 1 + 3 ×
     * count values.
     */
    public final void loadPlanters() {
        plantList.clear();
        int[] data = NativeConnection.getPlanterObjDataList();
        int total = data[0];
        int idx = 0;

        for (int i = 0; i < total; i++) {
            CultivationPlant p = new CultivationPlant();
            p.setSlot((short) data[idx + 1]);
            p.setPlantId(data[idx + 2]);
            p.setStock((byte) data[idx + 3]);
            // The name comes from the item looked up by plant id.
            p.setName(NativeConnection.getItem(p.getPlantId()).name);
            idx += 3;
            plantList.add(p);
        }
    }

    public final CultivationPlant findEntry(int slot) {
        for (Short key : entryMap.keySet()) {
            CultivationPlant p = entryMap.get(key);
            if (p != null && p.getSlot() == slot) {
                return p;
            }
        }
        return null;
    }

    /**
     * Works only while the island menu, read from IslandMenu3 or IslandMenu2 according to
     * GameConfig.islandMenuType, is not at 82. Otherwise nothing is sent, polled or updated.
     */
    public final void processNetwork() {
        boolean idleState;
        if (GameConfig.islandMenuType == 1) {
            idleState = IslandMenu3.getCurrentState() != 82;
        } else {
            idleState = com.galnenia.iruna_alpha.island2.IslandMenu2.getCurrentMenu() != 82;
        }

        if (idleState) {
            // Phases 0 and 1 send nothing; 2, 3 and 4 each send one request for targetId and point
            // netState at its reply.
            switch (phase) {
                case 2:
                    NativeConnection.CultivationWatering(targetId);
                    netState = 3;
                    phase = 1;
                    break;
                case 3:
                    NativeConnection.CultivationHarvest(targetId);
                    netState = 4;
                    phase = 1;
                    break;
                case 4:
                    NativeConnection.CultivationDestruction(targetId);
                    netState = 5;
                    phase = 1;
                    break;
            }

            int responseState = NativeConnection.getCultivationNetState(netState);
            // Only a reply of 2 is handled; any other value leaves netState as it is, so the next
            // call polls again.
            switch (responseState) {
                case 2:
                    // A reply to state 0 reloads plant entries and refreshes the action log.
                    // Replies to 1, 3, 4 and 5 are only acknowledged.
                    switch (netState) {
                        case 0:
                            loadPlantEntries();
                            ActionLog.getInstance().refresh();
                            NativeConnection.setCultivationNetState(0, netState);
                            break;
                        case 1:
                            NativeConnection.setCultivationNetState(0, netState);
                            break;
                        case 3:
                            NativeConnection.setCultivationNetState(0, netState);
                            break;
                        case 4:
                            NativeConnection.setCultivationNetState(0, netState);
                            break;
                        case 5:
                            NativeConnection.setCultivationNetState(0, netState);
                            break;
                        case 7:
                            // The reply to state 7 loads planters and the harvest list, asks for
                            // cultivation data and marks the data ready. Switching netState to 0
                            // then makes later calls poll for the plant entries.
                            loadPlanters();
                            loadHarvestList();
                            NativeConnection.requestCultivationData();
                            dataReady = true;
                            NativeConnection.setCultivationNetState(0, netState);
                            instance.netState = 0;
                            break;
                    }
                    break;
            }

            ActionLog.getInstance().update();
        }
    }

    public final void setPhase(int value) {
        phase = value;
    }

    /**
     * For the target slot, turns flag 1 into 0 and 3 into 2. In quick mode with the avatar status
     * flag set, it stops at the first match and the flags stay raised.
     */
    public final void completeActions() {
        for (CultivationPlant p : entryMap.values()) {
            if (p != null && p.getSlot() == targetSlot) {
                if (quickMode && PlayerAvatar.getInstance().hasStatusFlag()) {
                    break;
                }

                if (p.getFlag() == 1) {
                    p.setFlag((byte) 0);
                } else if (p.getFlag() == 3) {
                    p.setFlag((byte) 2);
                }
            }
        }
    }

    public final void setTargetId(int id) {
        targetId = id;
    }

    /**
     * After an action, lowers the target slot's flag from 2 to 0 or from 3 to 1. Then, by result
     * flag and code, it either resets the entry and its island object or keeps them; targetId must
     * name an existing island object.
     */
    public final void updateTargetFlags() {
        for (CultivationPlant p : entryMap.values()) {
            if (p != null && p.getSlot() == targetSlot) {
                if (p.getFlag() == 2) {
                    p.setFlag((byte) 0);
                } else if (p.getFlag() == 3) {
                    p.setFlag((byte) 1);
                }

                // Result flag 0 resets unless the code is 202. Result flag 1 resets for types 107,
                // 108 and 109 and otherwise drops to 0, so with code 201 it resets on the next
                // call. A reset sets result flag and state to -1 and the island object's status to
                // 0.
                if (p.getResultFlag() == 0 && p.getResultCode() != 202) {
                    p.setResultFlag((short) -1);
                    p.resetState((byte) -1);
                    IslandManager2.getInstance().getObjectById(targetId).setStatus(0);
                } else if (p.getResultFlag() == 1) {
                    if (p.getType() == 107 || p.getType() == 108 || p.getType() == 109) {
                        p.setResultFlag((short) -1);
                        p.resetState((byte) -1);
                        IslandManager2.getInstance().getObjectById(targetId).setStatus(0);
                    } else {
                        p.setResultFlag((short) 0);
                    }
                }
            }
        }
        // Both run once per call, even when no entry has the slot.
        ActionLog.getInstance().refresh();
        IslandManager2.getInstance().showCultivationState();
    }

    public final void setTargetSlot(int slot) {
        targetSlot = slot;
    }

    /**
     * Resets the first entry in the target slot to flag 1 and state -1. It then clears the island
     * object, syncs the island and reloads planters so the rows match it.
     */
    public final void completeHarvest() {
        for (CultivationPlant p : entryMap.values()) {
            if (p != null && p.getSlot() == targetSlot) {
                if (p.getResultFlag() == 0 || p.getResultFlag() == 1) {
                    p.setResultFlag((short) -1);
                }
                p.setFlag((byte) 1);
                p.resetState((byte) -1);
                break;
            }
        }
        ActionLog.getInstance().refresh();
        IslandManager2.getInstance().getObjectById(targetId).setStatus(0);
        // The planter holds no plant any more: a tap on it sows again, into its record read again.
        IslandManager2.getInstance().getObjectById(targetId).setItemId(0);
        IslandManager2.syncIsland();
        loadPlanters();
        IslandManager2.getInstance().showCultivationState();
    }

    /**
     * Reads one record with no count field and stores it under its slot whatever the level, unlike
     * loadPlantEntries. Count is 0 and computeResult is not run, so the result flag and codes of
     * the new entry stay 0.
     */
    public final void loadCultivationData() {
        try {
            byte[] data = NativeConnection.getCultivationData();
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);

            int plantId = NativeConnection.readIntValue(dis);
            short slot = NativeConnection.readShort(dis);
            short level = NativeConnection.readShort(dis);
            short type = NativeConnection.readShort(dis);
            byte state = NativeConnection.readByte(dis);
            byte flag = NativeConnection.readByte(dis);

            CultivationPlant p = new CultivationPlant(plantId, slot, level, type, (short) 0, state, flag);
            entryMap.put(slot, p);
        } catch (IOException e) {
            CrashReporter.reportException(e);
        }
    }

    /**
     * Returns the list itself, so changes made by the caller or by the next load show through.
     */
    public final Vector<CultivationPlant> getPlants() {
        return plantList;
    }

    public final Vector<CultivationPlant> getHarvestList() {
        return harvestList;
    }

    public final int getPhase() {
        return phase;
    }

    public final int getTargetId() {
        return targetId;
    }

    public final int getTargetSlot() {
        return targetSlot;
    }

    public final short getNetState() {
        return netState;
    }

    /**
     * Empties the collections and netState but leaves phase, targets and dataReady as they are.
     */
    public final void clear() {
        plantList.clear();
        entryMap.clear();
        harvestList.clear();
        netState = 0;
        ActionLog.getInstance().clear();
    }

    public final boolean isDataReady() {
        return dataReady;
    }
}
