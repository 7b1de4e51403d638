/*
 * Saves the island's placed objects to a per-slot file encrypted line by line with AesCipher, and
 * on a later load reconciles that file with the objects now placed. save writes an island-id line,
 * a version line and one comma-separated record per object with a nonzero itemUid. load discards
 * the whole file on any mismatch, then compareWithPlaced splits the differences into savedStates
 * (records whose object moved or is absent) and returnIds (placed objects with no record). restore
 * then moves existing objects, spawns absent ones from island or bag items, and returns extra
 * objects to the inventory. init must run before any of these.
 */
package com.galnenia.iruna_alpha.island;

import com.galnenia.iruna_alpha.AesCipher;
import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.CrashReporter;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.cultivation.CultivationManager;
import com.galnenia.iruna_alpha.gl.Vector3;
import com.galnenia.iruna_alpha.skill.ItemData;
import com.galnenia.iruna_alpha.skill.ItemInventory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

public final class PlacementStore {
    /**
     * Created eagerly; every caller shares this one instance and its two lists.
     */
    private static PlacementStore instance = new PlacementStore();
    private final String version = "VERSION_1";
    /**
     * Decrypted records of seven fields each, still waiting to be applied; entries are removed as
     * restore consumes them.
     */
    ArrayList<String> savedStates;
    /**
     * Target ids of placed objects that have no record in the save and are to go back to the
     * inventory.
     */
    ArrayList<Integer> returnIds;

    private PlacementStore() {
    }

    public static PlacementStore getInstance() {
        return instance;
    }

    public final void init() {
        // Both lists are null until this runs, so load, restore and hasPending all need it first.
        this.savedStates = new ArrayList<>();
        this.returnIds = new ArrayList<>();
    }

    public final void load() {
        this.savedStates.clear();
        AesCipher aesCipher = new AesCipher();
        // The file number is the current slot minus one, e.g. slot 3 reads objTmpPath + "2.dat";
        // deleteSave() and save build the same name.
        File file = new File(AppConstants.objTmpPath + (IslandManager.getInstance().getCurrentSlot() - 1) + ".dat");
        if (file.exists()) {
            FileReader fileReader = null;
            try {
                fileReader = new FileReader(file);
                BufferedReader bufferedReader = new BufferedReader(fileReader);
                // The first line must decrypt to the current island id; a save written for another
                // island is deleted rather than applied.
                if (Integer.parseInt(aesCipher.decrypt(bufferedReader.readLine())) != IslandManager.getInstance().getCurrentIslandId()) {
                    bufferedReader.close();
                    fileReader.close();
                    deleteSave();
                    this.savedStates.clear();
                    return;
                }
                String versionLine = aesCipher.decrypt(bufferedReader.readLine());
                // A version line other than the one save writes also deletes the file.
                if (!versionLine.equals("VERSION_1")) {
                    bufferedReader.close();
                    fileReader.close();
                    deleteSave();
                    this.savedStates.clear();
                    return;
                }
                while (true) {
                    String line = bufferedReader.readLine();
                    if (line == null) {
                        bufferedReader.close();
                        fileReader.close();
                        break;
                    } else if (!line.equals("")) {
                        String state = aesCipher.decrypt(line);
                        // Each record must split into exactly seven fields, the ordinal of
                        // OBJECT_STATE_MAX; one bad record drops the whole save, not just that
                        // line.
                        if (state.equals("") || state.split(",").length != PlacementColumn.OBJECT_STATE_MAX.ordinal()) {
                            bufferedReader.close();
                            fileReader.close();
                            deleteSave();
                            this.savedStates.clear();
                            return;
                        }
                        this.savedStates.add(state);
                    }
                }
            } catch (Exception exception) {
                // Any read, decrypt or parse failure lands here and drops the save the same way as
                // a bad record.
                CrashReporter.closeQuietly(fileReader);
                AppConstants.getZeroValue();
                deleteSave();
                this.savedStates.clear();
                return;
            }
            // Runs only after every line has been read and checked, so the comparison sees the
            // complete record list.
            compareWithPlaced();
            // If the returns would not fit in the inventory or the result would exceed the object
            // limit, nothing is applied: the file and both lists are cleared.
            if (!hasInventoryRoom() || !hasObjectRoom()) {
                deleteSave();
                this.savedStates.clear();
                this.returnIds.clear();
            }
        }
    }

    /**
     * True while either list still holds work for restore.
     */
    public final boolean hasPending() {
        return this.savedStates.size() > 0 || this.returnIds.size() > 0;
    }

    /**
     * Works in three phases: move placed objects to their recorded state, spawn objects that have
     * records but no placed object, then return placed objects that have no record.
     */
    public final void restore() {
        if (this.savedStates.size() > 0) {
            outer:
            for (Map.Entry<Integer, MapObject> entry : IslandManager2.getInstance().getObjects().entrySet()) {
                MapObject mapObject = entry.getValue();
                for (int i = 0; i < this.savedStates.size(); i++) {
                    String[] split = this.savedStates.get(i).split(",");
                    if (mapObject.getTargetId() == Integer.parseInt(split[PlacementColumn.UUID.ordinal()])) {
                        // The current position and rotation are kept so the object can be put back
                        // if the recorded state is not placeable.
                        Vector3 copy = mapObject.getPosition().copy();
                        float rotation = mapObject.getRotation();
                        IslandManager2.getInstance();
                        // The object's cells are cleared before the move and marked again at
                        // whichever position it ends at.
                        IslandManager2.clearOccupied(mapObject);
                        mapObject.position.x = Float.valueOf(split[PlacementColumn.POS_X.ordinal()]);
                        mapObject.position.y = Float.valueOf(split[PlacementColumn.POS_Y.ordinal()]);
                        mapObject.position.z = Float.valueOf(split[PlacementColumn.POS_Z.ordinal()]);
                        mapObject.rotation.y = Float.valueOf(split[PlacementColumn.ROT.ordinal()]);
                        if (isValidPlacement(mapObject)) {
                            // Stores the height above the terrain at the rounded x and z,
                            // truncated to a byte; e.g. y 12.7 over terrain height 10 gives 2.
                            mapObject.timeScale = (byte) ((int) (mapObject.position.y - IslandManager.getInstance().getTexture().getHeight(Math.round(mapObject.position.x), Math.round(mapObject.position.z))));
                            mapObject.saveState();
                            IslandManager2.getInstance();
                            IslandManager2.markOccupied(mapObject);
                            mapObject.tick();
                            // The matched record is consumed; breaking out right after the removal
                            // keeps the shifted indices from being walked, and the outer loop
                            // stops once no records remain.
                            this.savedStates.remove(i);
                            if (this.savedStates.size() == 0) {
                                break outer;
                            }
                            break;
                        }
                        // Saved state is not placeable: put the object back where it was.
                        mapObject.position = copy;
                        mapObject.rotation.y = rotation;
                        IslandManager2.getInstance();
                        IslandManager2.markOccupied(mapObject);
                        // A rejected record is also removed, so it is not retried by the item
                        // phases.
                        this.savedStates.remove(i);
                        if (this.savedStates.size() == 0) {
                            break outer;
                        }
                    }
                }
            }
        }
        // Records still left have no placed object; island items are tried first, then bag items,
        // each through a cloned list so the loop is not disturbed if placing changes the original.
        if (this.savedStates.size() > 0) {
            restoreFromItems((Vector) com.galnenia.iruna_alpha.island.ItemInventory.getInstance().getIslandItems().clone());
        }
        if (this.savedStates.size() > 0) {
            restoreFromItems((Vector) com.galnenia.iruna_alpha.island.ItemInventory.getInstance().getBagItems().clone());
        }
        if (this.returnIds.size() > 0) {
            // Iterates a clone of the object map because removeObject changes the map during the
            // loop.
            for (MapObject mapObject : (Collection<MapObject>) ((HashMap) IslandManager2.getInstance().getObjects().clone()).values()) {
                for (int i = 0; i < this.returnIds.size(); i++) {
                    if (this.returnIds.get(i).intValue() == mapObject.getTargetId()) {
                        // The object is removed only if its item could be added back; its id is
                        // dropped from returnIds either way.
                        if (ItemInventory.getInstance().addItemAmount(mapObject.getObjectId(), 1)) {
                            IslandManager2.getInstance();
                            IslandManager2.clearOccupied(mapObject);
                            // The equipped entry is looked up by itemUid before the object is
                            // removed, then a copy is added to the items and the equip entry is
                            // cleared by target id.
                            ItemInfo equippedItem = com.galnenia.iruna_alpha.island.ItemInventory.getInstance().findEquip(mapObject.itemUid);
                            IslandManager2.getInstance().removeObject(mapObject.getTargetId());
                            com.galnenia.iruna_alpha.island.ItemInventory.getInstance().addItem(equippedItem.copy());
                            com.galnenia.iruna_alpha.island.ItemInventory.getInstance().unequipItem(mapObject.getTargetId());
                        }
                        this.returnIds.remove(i);
                        if (this.returnIds.size() == 0) {
                            return;
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Counts the remaining records per item serial, then calls restoreFromItem once per record for
     * each item with a matching serial; e.g. two records of serial 5 give two calls for a serial-5
     * item.
     */
    private void restoreFromItems(Vector<ItemInfo> vector) {
        HashMap<Integer, Integer> countBySerial = new LinkedHashMap<>();
        for (String state : this.savedStates) {
            int serial = serialOf(Integer.parseInt(state.split(",")[PlacementColumn.UUID.ordinal()]));
            if (!countBySerial.containsKey(serial)) {
                countBySerial.put(serial, 1);
                continue;
            }
            int count = countBySerial.get(serial);
            countBySerial.put(serial, count + 1);
        }
        for (ItemInfo itemInfo : vector) {
            int serial = itemInfo.getSerial();
            if (countBySerial.containsKey(serial)) {
                int count = countBySerial.get(serial);
                for (int i = 0; i < count; i++) {
                    restoreFromItem(itemInfo);
                }
            }
        }
    }

    /**
     * Spawns at most one object from the item: it walks records of the item's serial and stops at
     * the first that places successfully, discarding each record that fails.
     */
    private void restoreFromItem(ItemInfo itemInfo) {
        boolean motherRestored = false;
        for (int i = 0; i < this.savedStates.size(); i++) {
            String[] split = this.savedStates.get(i).split(",");
            if (itemInfo.getSerial() == serialOf(Integer.parseInt(split[PlacementColumn.UUID.ordinal()]))) {
                ItemData islandItem = NativeConnection.getIslandItem(itemInfo.getSerial());
                if (islandItem != null) {
                    // Items of this type first need the cultivation connection prepared with the
                    // record's MOTHER_UUID; if that times out the record is dropped.
                    if (islandItem.type == 40) {
                        if (!prepareCultivation(Integer.valueOf(split[PlacementColumn.MOTHER_UUID.ordinal()]).intValue())) {
                            this.savedStates.remove(i);
                            if (this.savedStates.size() == 0) {
                                break;
                            }
                            continue;
                        }
                        // Remembered so the action log is refreshed once, after the loop.
                        motherRestored = true;
                    }
                    // Only the low 16 bits of the cost are passed on.
                    IslandManager2.getInstance().setObjectSource(itemInfo.getCost() & 65535, itemInfo.getHp(), itemInfo.getSerial(), itemInfo.getMp());
                    Vector3 vector3 = new Vector3();
                    vector3.x = Float.valueOf(split[PlacementColumn.POS_X.ordinal()]);
                    vector3.y = Float.valueOf(split[PlacementColumn.POS_Y.ordinal()]);
                    vector3.z = Float.valueOf(split[PlacementColumn.POS_Z.ordinal()]);
                    IslandManager2.getInstance().spawnAtPosition(vector3);
                    MapObject selected = IslandManager2.getInstance().getSelected();
                    // The recorded height is set again after spawning, so the check below tests
                    // the saved y whatever spawnAtPosition chose.
                    selected.position.y = vector3.y;
                    selected.rotation.y = Float.valueOf(split[PlacementColumn.ROT.ordinal()]);
                    // MOTHER_UUID and CHILD_UUID fill itemId and status, the two values save
                    // writes in those columns.
                    selected.itemId = Integer.valueOf(split[PlacementColumn.MOTHER_UUID.ordinal()]);
                    selected.status = Integer.valueOf(split[PlacementColumn.CHILD_UUID.ordinal()]);
                    if (isValidPlacement(selected)) {
                        selected.timeScale = (byte) ((int) (selected.position.y - IslandManager.getInstance().getTexture().getHeight(Math.round(selected.position.x), Math.round(selected.position.z))));
                        selected.saveState();
                        selected.tick();
                        IslandManager2.getInstance();
                        IslandManager2.markOccupied(selected);
                        IslandManager2.getInstance().finishObjectAction(selected);
                        // One successful placement uses up this item, so the loop ends here.
                        this.savedStates.remove(i);
                        break;
                    }
                    // An invalid spot removes the just-spawned object and its record, and the
                    // search goes on with the next matching record.
                    IslandManager2.getInstance().removeSelected();
                    this.savedStates.remove(i);
                    if (this.savedStates.size() == 0) {
                        break;
                    }
                }
            }
        }
        if (motherRestored) {
            ActionLog.getInstance().refresh();
        }
    }

    /**
     * Makes two passes over the placed objects: the first queues objects without a record for
     * return, the second drops records that already match their object exactly.
     */
    private void compareWithPlaced() {
        HashMap<Integer, MapObject> objects = IslandManager2.getInstance().getObjects();
        for (Map.Entry<Integer, MapObject> entry : objects.entrySet()) {
            MapObject mapObject = entry.getValue();
            boolean found = false;
            for (int i = 0; i < this.savedStates.size(); i++) {
                if (mapObject.getTargetId() == Integer.valueOf(this.savedStates.get(i).split(",")[PlacementColumn.UUID.ordinal()]).intValue()) {
                    found = true;
                    break;
                }
            }
            // Placed objects missing from the save are to be returned to the inventory.
            if (!found) {
                int targetId = mapObject.getTargetId();
                // A target id of 0 is never queued for return.
                if (targetId != 0) {
                    this.returnIds.add(Integer.valueOf(targetId));
                }
            }
        }
        for (Map.Entry<Integer, MapObject> entry : objects.entrySet()) {
            MapObject mapObject = entry.getValue();
            for (int i = 0; i < this.savedStates.size(); i++) {
                String[] split = this.savedStates.get(i).split(",");
                // Exact float comparison works because save writes each float with its string
                // form, which Float.parseFloat reads back to the same value; only records needing
                // a change remain.
                if (mapObject.getTargetId() == Integer.parseInt(split[PlacementColumn.UUID.ordinal()]) && mapObject.getPosition().x == Float.parseFloat(split[PlacementColumn.POS_X.ordinal()]) && mapObject.getPosition().y == Float.parseFloat(split[PlacementColumn.POS_Y.ordinal()]) && mapObject.getPosition().z == Float.parseFloat(split[PlacementColumn.POS_Z.ordinal()]) && mapObject.getRotation() == Float.parseFloat(split[PlacementColumn.ROT.ordinal()])) {
                    this.savedStates.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Uses the given number as the file number, without the minus-one step that deleteSave()
     * applies to the current slot.
     */
    public static void deleteSave(int slot) {
        File file = new File(AppConstants.objTmpPath + slot + ".dat");
        if (file.exists()) {
            file.delete();
        }
    }

    public static void deleteSave() {
        File file = new File(AppConstants.objTmpPath + (IslandManager.getInstance().getCurrentSlot() - 1) + ".dat");
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Overwrites the current slot's file; field order matches PlacementColumn, and any exception
     * is only printed, never passed to the caller.
     */
    public static void save() {
        AesCipher aesCipher = new AesCipher();
        File file = new File(AppConstants.objTmpPath + (IslandManager.getInstance().getCurrentSlot() - 1) + ".dat");
        try {
            PrintWriter printWriter = new PrintWriter(file);
            printWriter.println(aesCipher.encrypt(String.valueOf(IslandManager.getInstance().getCurrentIslandId())));
            printWriter.println(aesCipher.encrypt("VERSION_1"));
            for (Map.Entry<Integer, MapObject> entry : IslandManager2.getInstance().getObjects().entrySet()) {
                MapObject mapObject = entry.getValue();
                if (mapObject.itemUid != 0) {
                    printWriter.println(aesCipher.encrypt(mapObject.getTargetId() + "," + mapObject.getPosition().x + "," + mapObject.getPosition().y + "," + mapObject.getPosition().z + "," + mapObject.getRotation() + "," + mapObject.getItemId() + "," + mapObject.getStatus()));
                }
            }
            printWriter.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Waits up to five seconds for the cultivation connection to become idle.
    private static boolean prepareCultivation(int motherUuid) {
        // Polls every 100 ms while state 1 is reported: 5000 drops by 100 per check, so the 50th
        // busy check reaches 0 and returns false after 49 sleeps, about 4.9 seconds; an interrupt
        // just ends that sleep early.
        int remainingMs = 5000;
        while (NativeConnection.getCultivationNetState(7) == 1) {
            remainingMs -= 100;
            if (remainingMs > 0) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
            } else {
                return false;
            }
        }
        // Runs only once the state is no longer 1, starting a session aimed at the given mother
        // id.
        CultivationManager.getInstance().startSession();
        CultivationManager.getInstance().setTargetSlot(motherUuid);
        return true;
    }

    // Item serial encoded in an object's UUID.
    private static int serialOf(int uuid) {
        // Divides by the current slot minus one, then by 200, with integer division; e.g. on slot
        // 3, uuid 4010 gives 4010 / 2 = 2005, then 2005 / 200 = 10.
        return (uuid / (IslandManager.getInstance().getCurrentSlot() - 1)) / 200;
    }

    /**
     * Estimates how many new inventory slots the returns need and checks them against free
     * capacity.
     */
    private boolean hasInventoryRoom() {
        HashMap<Integer, Integer> countBySerial = new LinkedHashMap<>();
        for (Integer id : this.returnIds) {
            Integer serial = serialOf(id.intValue());
            if (countBySerial.containsKey(serial)) {
                countBySerial.put(serial, countBySerial.get(serial).intValue() + 1);
                continue;
            }
            countBySerial.put(serial, 1);
        }
        int slotsNeeded = 0;
        for (Integer serial : countBySerial.keySet()) {
            int returnCount = countBySerial.get(serial);
            // Per serial, more than 99 returns add a slot and leave the remainder; no held items
            // of that type adds a slot, and otherwise one more slot is needed if held plus
            // remainder exceed 99. E.g. 120 returns with 50 held: 120 - 99 = 21 plus one slot, and
            // 50 + 21 = 71 needs no more.
            if (returnCount > 99) {
                returnCount -= 99;
                slotsNeeded++;
            }
            int total = ItemInventory.getInstance().countTotalOfType(serial.intValue());
            if (total == 0) {
                slotsNeeded++;
                continue;
            }
            slotsNeeded = total + returnCount > 99 ? slotsNeeded + 1 : slotsNeeded;
        }
        // Current item count plus the slots needed must not exceed the capacity.
        return ItemInventory.getInstance().getItems().size() + slotsNeeded <= ItemInventory.getInstance().getCapacity();
    }

    private boolean hasObjectRoom() {
        // Starts from all records and subtracts those whose object is already placed, since moving
        // an object adds nothing; the rest are objects to spawn.
        int size = this.savedStates.size();
        for (Map.Entry<Integer, MapObject> entry : IslandManager2.getInstance().getObjects().entrySet()) {
            MapObject mapObject = entry.getValue();
            for (int i = 0; i < this.savedStates.size(); i++) {
                if (mapObject.getTargetId() == Integer.parseInt(this.savedStates.get(i).split(",")[PlacementColumn.UUID.ordinal()])) {
                    size--;
                    break;
                }
            }
        }
        // Projected count is placed objects plus spawns minus returns; e.g. 30 placed, 2 to spawn
        // and 2 to return gives 30, which must not exceed maxObjects.
        return IslandManager2.getInstance().getObjectCount() + size - this.returnIds.size() <= IslandManager2.maxObjects;
    }

    /**
     * Valid only if x and z are inside the terrain, the spot is placeable, rotation is a multiple
     * of 90 (270 passes, 45 fails) and y lies in [0, 25.5).
     */
    private static boolean isValidPlacement(MapObject mapObject) {
        if (IslandManager.getInstance().getTexture().isInside(mapObject.position.x, mapObject.position.z)) {
            IslandManager2.getInstance();
            if (IslandManager2.isPlaceable(mapObject) && mapObject.rotation.y % 90.0f == 0.0f && !(mapObject.position.y < 0.0f) && !(mapObject.position.y >= 25.5f)) {
                return true;
            }
            return false;
        }
        return false;
    }
}
