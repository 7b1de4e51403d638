package com.galnenia.iruna_alpha.island;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Menu.MessageDialog;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.cultivation.CultivationManager;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.gl.Vector2;
import com.galnenia.iruna_alpha.gl.Vector3;
import com.galnenia.iruna_alpha.island2.IslandDetail;
import com.galnenia.iruna_alpha.map.HeightField;
import com.galnenia.iruna_alpha.skill.ItemData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Holds the objects standing on the island, keyed by object id. The id is also the object's
 * target id and the island equip slot of the item it came from. An object takes the cells of its
 * footprint: each cell gets a flag and a height override in the island's height field, so
 * avatars and pets walk around it.
 *
 * Placement runs in phases: 0 none, 1 position, 2 position prompt, 3 direction, 4 direction
 * prompt, 7 height, 8 height prompt, 11 and 12 "overlaps" notice after 1 and 3. A prompt
 * answered with the first button goes on to the next step, the other one goes back.
 *
 * The server keeps the placements as getislandObj/islandSaveObj records of RECORD_SIZE ints in
 * PlacementColumn order: uuid, x, y, z (hundredths), rotation (degrees), mother uuid, child uuid,
 * then the island item id, from which the equip entry is made again after the island was left.
 */
public final class IslandManager2 {
    /** Replaced by ISLAND_SET_ABLE_MAX of the land settings. */
    public static int maxObjects = 100;
    /** The PlacementColumn fields, then the island item the object was made from. */
    private static final int RECORD_SIZE = PlacementColumn.OBJECT_STATE_MAX.ordinal() + 1;
    private static IslandManager2 instance = new IslandManager2();

    private HashMap<Integer, MapObject> objects = new HashMap<>();
    private ArrayList<MapObject> drawLaterTable = new ArrayList<>();
    private MessageDialog dialog = new MessageDialog();
    private IslandSelectMenu selectMenu;
    private int phase;
    private int selectedId = -1;
    private MapObject placing;
    /** Pack of the object models, land/pack_<groupId>.zip. */
    private int groupId = 1;
    private int sourceMask;
    private int sourceKind = -1;
    private int sourceItemId = -1;
    private int sourceModelId = -1;
    private int dragX;
    private int dragY;
    private int dragFrames;
    private int dirty;
    private int undoId = -1;
    private Vector3 undoPosition;
    private float undoRotation;
    private Vector3 redoPosition;
    private float redoRotation;

    private IslandManager2() {
    }

    public static IslandManager2 getInstance() {
        return instance;
    }

    public final HashMap<Integer, MapObject> getObjects() {
        return objects;
    }

    public final MapObject getObjectById(int id) {
        return objects.get(id);
    }

    public final int getObjectCount() {
        return objects.size();
    }

    public final MapObject getSelected() {
        return objects.get(selectedId);
    }

    public final int getPhase() {
        return phase;
    }

    public final void setPhase(int phase) {
        int from = this.phase;
        this.phase = phase;
        // Moving or lifting an object frees its cells until the move is confirmed or undone.
        MapObject selected = getSelected();
        if (selected != null && from == 0 && (phase == 1 || phase == 3 || phase == 7)) {
            clearOccupied(selected);
        }
    }

    public final int getMenuState() {
        return phase;
    }

    public final void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public final boolean isLandSettingId(int objectId) {
        if (LandSettings.adjustHeightList != null) {
            for (int id : LandSettings.adjustHeightList) {
                if (id == objectId) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isWithinViewWidth(float x) {
        return x >= 0.0f && x < GlGraphics.getViewWidth();
    }

    /** Only objects that do not block an area of their own may be lifted. */
    public static boolean isMovable(MapObject obj) {
        return obj != null && !obj.isBlocking();
    }

    // The footprint of obj, rotated, as {left x, top z, width, depth}; cells run row by row.
    private static int[] footprint(MapObject obj) {
        boolean swap = ((int) obj.getRotation() / 90) % 2 != 0;
        int w = swap ? obj.getTileHeight() : obj.getTileWidth();
        int h = swap ? obj.getTileWidth() : obj.getTileHeight();
        Vector3 pos = obj.getRoundedPosition();
        return new int[] {(int) pos.x - w / 2, (int) pos.z - h / 2, w, h};
    }

    // The rotated footprint cells; none while the object's map data is not loaded.
    private static byte[] tiles(MapObject obj) {
        return obj.tileData == null ? new byte[0] : obj.getRotatedTileData((int) obj.getRotation());
    }

    public static void markOccupied(MapObject obj) {
        HeightField field = IslandManager.getInstance().getTexture();
        int[] fp = footprint(obj);
        byte[] tiles = tiles(obj);
        for (int i = 0; i < fp[2] * fp[3] && i < tiles.length; i++) {
            if (tiles[i] != 0) {
                field.setFlag(fp[0] + i % fp[2], fp[1] + i / fp[2], 1);
                field.setValue(fp[0] + i % fp[2], fp[1] + i / fp[2], tiles[i] & 0xff);
            }
        }
    }

    public static void clearOccupied(MapObject obj) {
        HeightField field = IslandManager.getInstance().getTexture();
        int[] fp = footprint(obj);
        byte[] tiles = tiles(obj);
        for (int i = 0; i < fp[2] * fp[3] && i < tiles.length; i++) {
            if (tiles[i] != 0) {
                field.removeFlag(fp[0] + i % fp[2], fp[1] + i / fp[2]);
                field.removeValue(fp[0] + i % fp[2], fp[1] + i / fp[2]);
            }
        }
    }

    /** Every footprint cell must be on the island, free, and below the unwalkable height 25.5. */
    public static boolean isPlaceable(MapObject obj) {
        if (obj == null) {
            return false;
        }
        HeightField field = IslandManager.getInstance().getTexture();
        int[] fp = footprint(obj);
        byte[] tiles = tiles(obj);
        for (int i = 0; i < fp[2] * fp[3] && i < tiles.length; i++) {
            float x = fp[0] + i % fp[2];
            float z = fp[1] + i / fp[2];
            if (tiles[i] != 0 && (!field.isInside(x, z) || field.getFlagAt(x, z) != 0.0f || field.getHeightAtCell(x, z, true) >= 25.5f)) {
                return false;
            }
        }
        return true;
    }

    public final boolean isSelectedPlaceable() {
        return isPlaceable(getSelected());
    }

    public final boolean canPlace() {
        return isPlaceable(placing);
    }

    public final boolean isPlacing() {
        return placing != null || phase != 0;
    }

    public final MapObject getPlacingObject() {
        return placing;
    }

    public final boolean isMenuShowing() {
        return dialog.isOpen();
    }

    public final void closeMenuIfOpen() {
        if (dialog.isOpen()) {
            dialog.reset();
        }
    }

    public final boolean anyObjectActive() {
        if (phase != 0) {
            return true;
        }
        for (MapObject obj : objects.values()) {
            if (obj.moveState == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * The next spawn builds this item: flag bits (the object's mask), kind (island item type),
     * item id and model id.
     */
    public final void beginPlacement(int flags, int kind, int itemId, int modelId) {
        sourceMask = flags;
        sourceKind = kind;
        sourceItemId = itemId;
        sourceModelId = modelId;
    }

    public final void setObjectSource(int flags, int kind, int itemId, int modelId) {
        beginPlacement(flags, kind, itemId, modelId);
    }

    private int nextFreeId() {
        int id = 1;
        while (objects.containsKey(id)) {
            id++;
        }
        return id;
    }

    /**
     * Builds the object of the last placement source at pos, makes it the selected and placing
     * object, and returns its id; -1 when no source is set.
     */
    public final int spawnAtPosition(Vector3 pos) {
        if (sourceItemId < 0) {
            return -1;
        }
        int id = nextFreeId();
        MapObject obj;
        int pack = groupId;
        String zipName = "land/pack_" + pack + ".zip";
        switch (sourceKind) {
        case 16:
        case 17:
        case 30:
        case 31:
        case 51:
        case 200:
            WanderingPet pet = new WanderingPet();
            pet.loadModel(zipName, "pack_" + pack + "/obj_" + sourceModelId + ".mbac", "pack_" + pack + "/obj_" + sourceModelId + ".bmp", "pack_" + pack + "/obj_" + sourceModelId + ".tex");
            pet.setMode(sourceKind);
            obj = pet;
            break;
        default:
            PlayerObject model = new PlayerObject();
            model.load(zipName, "pack_" + pack + "/obj_" + sourceModelId + ".d4d");
            model.setKind(sourceKind);
            obj = model;
            break;
        }
        obj.setMask(sourceMask);
        obj.setPackIndex(pack);
        obj.setMapIndex(sourceModelId);
        obj.loadMapData();
        obj.setObjectId(sourceItemId);
        obj.setTargetId(id);
        ItemData data = NativeConnection.getIslandItem(sourceItemId);
        obj.setTag(data != null ? data.name : "");
        obj.basePosition = new Vector3();
        obj.position.x = Math.round(pos.x);
        obj.position.z = Math.round(pos.z);
        obj.position.y = IslandManager.getInstance().getTexture().getHeightAtCell(obj.position.x, obj.position.z, true);
        obj.markReady(true);
        objects.put(id, obj);
        placing = obj;
        selectedId = id;
        obj.tick();
        return id;
    }

    public final void setPlacePosition(Vector3 pos) {
        spawnAtPosition(pos);
    }

    /** Equips the object's item into the object's slot and ends the placement of obj. */
    public final void finishObjectAction(MapObject obj) {
        if (ItemInventory.getInstance().findEquip(obj.getTargetId()) == null) {
            ItemInventory.getInstance().equipItem(obj.getObjectId(), obj.getTargetId());
        }
        obj.itemUid = obj.getTargetId();
        if (placing == obj) {
            placing = null;
        }
    }

    public final void commitPlacement() {
        if (placing != null) {
            MapObject obj = placing;
            obj.saveState();
            markOccupied(obj);
            finishObjectAction(obj);
            markDirty(1);
        }
    }

    public final void cancelPlacement() {
        if (placing != null) {
            removeObject(placing.getTargetId());
            placing = null;
        }
    }

    /** Takes the selected object as it stands: a new one is placed, a moved one keeps its spot. */
    public final void confirmSelection() {
        MapObject selected = getSelected();
        if (selected != null) {
            if (selected == placing) {
                commitPlacement();
            } else {
                undoId = selected.getTargetId();
                undoPosition = selected.basePosition.copy();
                undoRotation = selected.savedAngle;
                redoPosition = null;
                selected.saveState();
                markOccupied(selected);
                markDirty(1);
            }
        }
        phase = 0;
        IslandDetail.setSelectedTab(0);
        // The placement mode ends: its "back" would take the object away again.
        IslandDetail.setPendingMode(0);
        syncIsland();
    }

    /** Puts the selected object back where it was, or removes it when it was never placed. */
    public final void dropSelected() {
        MapObject selected = getSelected();
        if (selected == null) {
            return;
        }
        if (selected == placing) {
            cancelPlacement();
        } else {
            clearOccupied(selected);
            selected.restoreState();
            markOccupied(selected);
        }
        phase = 0;
    }

    public final void removeObject(int id) {
        MapObject obj = objects.remove(id);
        if (obj != null) {
            if (obj.itemUid != 0) {
                clearOccupied(obj);
            }
            obj.release();
            drawLaterTable.remove(obj);
        }
        if (id == selectedId) {
            selectedId = -1;
            PetTargetDialog.clear();
        }
    }

    public final void removeSelected() {
        removeObject(selectedId);
        phase = 0;
    }

    /** The island item in this equip slot was taken back, so its object goes. */
    public final void releaseSlot(int slot) {
        removeObject(slot);
    }

    public final void selectObject(int id) {
        if (objects.containsKey(id)) {
            selectedId = id;
            focusSelected();
            showItemInfo();
        }
    }

    /** -1 deselects whatever is selected; another id only when it is the selected one. */
    public final void deselect(int id) {
        if (id == -1 || id == selectedId) {
            selectedId = -1;
            PetTargetDialog.clear();
        }
    }

    public final void focusSelected() {
        MapObject selected = getSelected();
        if (selected != null) {
            IslandStore.getStore().setFocus(selected.getPosition());
        }
    }

    public final void stopSelected() {
        MapObject selected = getSelected();
        if (selected != null) {
            selected.resetMove();
        }
    }

    public final void addRotation(float degrees) {
        MapObject selected = getSelected();
        if (selected != null) {
            selected.rotate(degrees);
        }
    }

    public final void showItemInfo() {
        MapObject selected = getSelected();
        if (selected != null) {
            PetTargetDialog.show(selected.getTargetId(), selected.getTag());
        }
    }

    public final void showCultivationState() {
        MapObject planter = getObjectById(CultivationManager.getInstance().getTargetId());
        if (planter != null) {
            PetTargetDialog.show(planter.getTargetId(), planter.getTag());
        }
    }

    /** Prompts 3, 4 and 8 confirm position, direction and height; 10 tells of an overlap. */
    public final void showPrompt(int prompt) {
        switch (prompt) {
        case 3:
            dialog.openChoicesWithTwoButtons(new String[] {"", ISFramework.getString("please_set_direct"), ""}, ISFramework.getString("ok"), ISFramework.getString("cancel"));
            break;
        case 4:
            dialog.openChoicesWithTwoButtons(new String[] {"", ISFramework.getString("please_set_height"), ""}, ISFramework.getString("ok"), ISFramework.getString("cancel"));
            break;
        case 8:
            dialog.openChoicesWithTwoButtons(new String[] {"", ISFramework.getString("island_finish"), ""}, ISFramework.getString("ok"), ISFramework.getString("cancel"));
            break;
        default:
            dialog.openChoicesWithButton(new String[] {"", ISFramework.getString("obj_is_overlap"), ""}, ISFramework.getString("ok"));
            break;
        }
    }

    /**
     * Tool ids of the island shortcut slots: 0 close, 1 put, 2 and 3 select next and previous,
     * 4 pick up, 5 move, 6 and 7 height, 8 undo, 9 redo.
     */
    public final void onMenuChoice(int choice) {
        MapObject selected = getSelected();
        switch (choice) {
        case 0:
            if (phase != 0) {
                dropSelected();
            }
            closeMenuIfOpen();
            deselect(-1);
            phase = 0;
            break;
        case 1:
            deselect(-1);
            break;
        case 2:
        case 3:
            ArrayList<Integer> ids = new ArrayList<>(objects.keySet());
            if (ids.size() > 0) {
                Collections.sort(ids);
                int at = ids.indexOf(selectedId);
                at = choice == 2 ? at + 1 : (at <= 0 ? ids.size() - 1 : at - 1);
                selectObject(ids.get(at % ids.size()));
            }
            break;
        case 4:
            if (selected != null && phase == 0) {
                ItemInfo info = ItemInventory.getInstance().findEquip(selected.getTargetId());
                if (info != null) {
                    ItemInventory.getInstance().removeEquip(selected.getTargetId());
                    ItemInfo back = info.copy();
                    back.setCount(1);
                    ItemInventory.getInstance().addItem(back);
                }
                removeSelected();
                syncIsland();
            }
            break;
        case 5:
            if (selected != null) {
                stopSelected();
                setPhase(1);
            }
            break;
        case 6:
        case 7:
            if (isMovable(selected)) {
                setPhase(7);
            }
            break;
        case 8:
        case 9:
            MapObject target = getObjectById(undoId);
            if (target != null && (choice == 8 ? undoPosition : redoPosition) != null) {
                Vector3 to = choice == 8 ? undoPosition : redoPosition;
                float angle = choice == 8 ? undoRotation : redoRotation;
                redoPosition = target.getPosition().copy();
                redoRotation = target.getRotation();
                undoPosition = redoPosition;
                undoRotation = redoRotation;
                clearOccupied(target);
                target.position = to.copy();
                target.rotation.y = angle;
                if (isPlaceable(target)) {
                    target.saveState();
                } else {
                    target.restoreState();
                }
                markOccupied(target);
                syncIsland();
            }
            break;
        }
    }

    /** -1 to 1 per axis from the keypad while an object is being placed. */
    public final void setDragVector(int x, int y) {
        dragX = x;
        dragY = y;
    }

    /** In phase 0 a touch selects the nearest object under it and hands it the touch. */
    public final void onTouch(Vector2 point) {
        if (phase != 0 || dialog.isOpen()) {
            return;
        }
        MapObject hit = null;
        float nearest = 1.0f;
        for (MapObject obj : objects.values()) {
            float z = obj.getShadeAt(point.x, point.y);
            if (z < nearest) {
                nearest = z;
                hit = obj;
            }
        }
        if (hit != null) {
            selectedId = hit.getTargetId();
            hit.onTouch(point.x, point.y);
        }
    }

    public final void markDirty(int flag) {
        dirty |= flag;
    }

    /** Per frame: prompt answers, the keypad move of the selected object, and object steps. */
    public final void updateFrame() {
        // A prompt opened by showPrompt only shows after its first update.
        dialog.update();
        if (dialog.isOpen()) {
            dialog.handleInput();
            if (dialog.isConfirmed()) {
                boolean ok = dialog.getSelectedIndex() == 0;
                dialog.reset();
                switch (phase) {
                case 2:
                    setPhase(ok ? 3 : 1);
                    break;
                case 4:
                    setPhase(ok ? 7 : 3);
                    break;
                case 8:
                    if (ok) {
                        confirmSelection();
                    } else {
                        setPhase(7);
                    }
                    break;
                case 11:
                    setPhase(1);
                    break;
                case 12:
                    setPhase(3);
                    break;
                }
            }
        }
        MapObject selected = getSelected();
        if (phase != 0 && selectMenu != null && !dialog.isOpen()) {
            selectMenu.handleInput();
        }
        if (selected != null && (dragX != 0 || dragY != 0) && ++dragFrames >= 8) {
            dragFrames = 0;
            if (phase == 1) {
                selected.position.x += Integer.signum(dragX);
                selected.position.z += Integer.signum(dragY);
                selected.position.y = IslandManager.getInstance().getTexture().getHeightAtCell(selected.position.x, selected.position.z, true) + selected.timeScale;
            } else if (phase == 3) {
                selected.rotate(90.0f * Integer.signum(dragX));
            } else if (phase == 7) {
                selected.adjustSpeed(-0.1f * Integer.signum(dragY));
                selected.position.y = IslandManager.getInstance().getTexture().getHeightAtCell(selected.position.x, selected.position.z, true) + selected.timeScale;
            }
        }
        for (MapObject obj : objects.values()) {
            if (obj.moveState == 1) {
                obj.onStep();
            } else if (!obj.isBlocking() && (obj != selected || phase == 0)) {
                // Only the free-standing objects wander; buildings stay on their cells.
                obj.onLoad();
            }
        }
        if (dirty != 0) {
            dirty = 0;
            save();
        }
    }

    /**
     * Draws every object; those listed under ISLAND_OBJ_DRAW_LATER wait in a table for
     * renderSorted, since they are see-through and must come after the solid ones.
     */
    public final void renderObjects() {
        for (MapObject obj : objects.values()) {
            obj.tick();
            if (LandSettings.objectDrawLaterIds != null && LandSettings.objectDrawLaterIds.contains(obj.getObjectId())) {
                drawLaterTable.add(obj);
            } else {
                obj.prepareRender();
            }
        }
    }

    /** Draws the target marker on the object being placed or moved. */
    public final void updateActive() {
        MapObject selected = getSelected();
        if (selected != null && phase != 0) {
            selected.render();
        }
    }

    /** Draws the deferred objects far to near. */
    public final void renderSorted() {
        final Vector3 eye = IslandStore.getStore().getEye();
        Collections.sort(drawLaterTable, new Comparator<MapObject>() {
            @Override
            public int compare(MapObject a, MapObject b) {
                return Double.compare(Vector3.distance(eye, b.getPosition()), Vector3.distance(eye, a.getPosition()));
            }
        });
        for (MapObject obj : drawLaterTable) {
            obj.prepareRender();
        }
    }

    public final void clearTable() {
        drawLaterTable.clear();
    }

    /** The placement buttons and the prompt, over the 3D view. */
    public final void drawOverlay() {
        if (phase != 0 && selectMenu != null) {
            selectMenu.draw();
        }
        if (dialog.isOpen()) {
            dialog.draw();
        }
    }

    /** Builds the island's objects from the server's placement records and the equipped items. */
    public final void loadIsland() {
        if (selectMenu == null) {
            selectMenu = new IslandSelectMenu();
            selectMenu.load();
        }
        int[] records = NativeConnection.getislandObj();
        if (records == null) {
            return;
        }
        // The equip entries are this island's objects: those of an island shown before go.
        ItemInventory.getInstance().clearEquipItems();
        for (int r = 0; r + RECORD_SIZE <= records.length; r += RECORD_SIZE) {
            int uuid = records[r + PlacementColumn.UUID.ordinal()];
            ItemInfo info = ItemInventory.getInstance().findEquip(uuid);
            ItemData data = NativeConnection.getIslandItem(records[r + RECORD_SIZE - 1]);
            if (info == null && data != null) {
                // Kind and flags as the charge island item list gives them; addEquip fills the rest.
                ItemInfo item = new ItemInfo(data.itemId, 1, (byte) 64, (short) 1);
                item.setHp(data.rarity);
                item.setCost(data.cost);
                ItemInventory.getInstance().addEquip(item, uuid);
                info = ItemInventory.getInstance().findEquip(uuid);
            }
            if (info == null || objects.containsKey(uuid)) {
                continue;
            }
            beginPlacement(info.getCost() & 0xffff, info.getHp(), info.getSerial(), info.getMp());
            Vector3 pos = new Vector3(records[r + PlacementColumn.POS_X.ordinal()] / 100.0f, records[r + PlacementColumn.POS_Y.ordinal()] / 100.0f, records[r + PlacementColumn.POS_Z.ordinal()] / 100.0f);
            int spawned = spawnAtPosition(pos);
            if (spawned < 0) {
                continue;
            }
            MapObject obj = objects.remove(spawned);
            obj.setTargetId(uuid);
            objects.put(uuid, obj);
            obj.position.y = pos.y;
            obj.rotation.y = records[r + PlacementColumn.ROT.ordinal()];
            obj.itemId = records[r + PlacementColumn.MOTHER_UUID.ordinal()];
            obj.status = records[r + PlacementColumn.CHILD_UUID.ordinal()];
            obj.timeScale = pos.y - IslandManager.getInstance().getTexture().getHeightAtCell(obj.position.x, obj.position.z, true);
            obj.itemUid = uuid;
            obj.saveState();
            obj.tick();
            placing = null;
        }
        selectedId = -1;
        phase = 0;
    }

    public final void fillAllFootprints() {
        for (MapObject obj : objects.values()) {
            markOccupied(obj);
        }
    }

    /** Frees the cells of every object and releases it. */
    public final void dispose() {
        for (MapObject obj : objects.values()) {
            clearOccupied(obj);
            obj.release();
        }
        objects.clear();
        drawLaterTable.clear();
        placing = null;
        selectedId = -1;
        phase = 0;
        undoId = -1;
    }

    /** Keeps the placements in the local file that PlacementStore restores from. */
    public final void save() {
        PlacementStore.save();
    }

    /** Sends every placed object to the island server. */
    public static void syncIsland() {
        HashMap<Integer, MapObject> placed = instance.objects;
        int[] records = new int[placed.size() * RECORD_SIZE];
        int offset = 0;
        for (MapObject obj : placed.values()) {
            records[offset + PlacementColumn.UUID.ordinal()] = obj.getTargetId();
            records[offset + PlacementColumn.POS_X.ordinal()] = Math.round(obj.getPosition().x * 100.0f);
            records[offset + PlacementColumn.POS_Y.ordinal()] = Math.round(obj.getPosition().y * 100.0f);
            records[offset + PlacementColumn.POS_Z.ordinal()] = Math.round(obj.getPosition().z * 100.0f);
            records[offset + PlacementColumn.ROT.ordinal()] = Math.round(obj.getRotation());
            records[offset + PlacementColumn.MOTHER_UUID.ordinal()] = obj.getItemId();
            records[offset + PlacementColumn.CHILD_UUID.ordinal()] = obj.getStatus();
            records[offset + RECORD_SIZE - 1] = obj.getObjectId();
            offset += RECORD_SIZE;
        }
        NativeConnection.islandSaveObj(records);
    }

    /** Debug command: gives every object of this item id a footprint of sizeX by sizeZ. */
    public final int placeObjectsOfType(int itemId, int sizeX, int sizeZ) {
        int count = 0;
        for (MapObject obj : objects.values()) {
            if (obj.getObjectId() == itemId) {
                clearOccupied(obj);
                obj.setColor(sizeX << 16 | (obj.getGreen() & 0xff) << 8 | sizeZ);
                obj.tileWidth = (byte) sizeX;
                obj.tileHeight = (byte) sizeZ;
                obj.tileData = new byte[sizeX * sizeZ];
                java.util.Arrays.fill(obj.tileData, (byte) 1);
                markOccupied(obj);
                count++;
            }
        }
        return count;
    }
}
