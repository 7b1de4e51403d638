/*
 * Holds the one island scene: the island in each of four slots, the loaded models and effects, the
 * background texture and the view values, and draws them. loadIslandList() fills the per-slot id,
 * kind and level arrays from a native buffer. enterIsland(), selectIsland(), setIslandAt() and
 * revertIsland() rebuild the scene through resetScene(), which releases every model and loads a
 * DefaultIslandScene, passing this manager as its LandRenderer. The draw methods render each model
 * list using the shared IslandStore camera focus and eye. Slot indexes are 0 to 3 inside this
 * class, while native calls receive the index plus one.
 */
package com.galnenia.iruna_alpha.island;

import com.galnenia.iruna_alpha.CrashReporter;
import com.galnenia.iruna_alpha.Menu.KeypadMenu;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import com.galnenia.iruna_alpha.Native.NativeUnzip;
import com.galnenia.iruna_alpha.avatar.ActionType;
import com.galnenia.iruna_alpha.avatar.AvatarCategory;
import com.galnenia.iruna_alpha.avatar.D4DModel;
import com.galnenia.iruna_alpha.avatar.MbacModel;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.effect.ChatLogView;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.gl.Vector3;
import com.galnenia.iruna_alpha.map.HeightField;
import com.galnenia.iruna_alpha.settings.FigureManager;
import com.galnenia.iruna_alpha.skill.ItemData;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class IslandManager implements LandRenderer {
    /**
     * Created eagerly. The constructor is private, so getInstance() is the only way to reach it.
     */
    private static IslandManager instance = new IslandManager();
    /**
     * List of field d4d models.
     */
    private List<D4DModel> sceneObjects = new ArrayList<>();

    /**
     * List of road d4d modules.
     */
    private List<D4DModel> roadObjects = new ArrayList<>();

    /**
     * effect wall d4d modules.
     */
    private List<D4DModel> wallObjects = new ArrayList<>();
    /**
     * List of path animation affects.
     */
    private List<MbacModel> effects = new ArrayList<>();
    /**
     * One-based slot number returned by getCurrentSlot().
     */
    private int slot;
    private int currentIsland;
    /**
     * Built by resetScene(), and released and replaced on every rebuild. It is null until the
     * first rebuild.
     */
    private LandData currentScene;
    private int viewDistance;
    private int viewHeight;
    private HashMap<Integer, String> islandNames;
    /**
     * Zero-based slot index (0 to 3) into the per-slot arrays. previousIndex is the slot
     * revertIsland() returns to.
     */
    private short currentIndex;
    private short previousIndex;
    /**
     * Decoded from the island code as group = code / 100 and slot = code % 100. For example, code
     * 203 gives group 2 and slot 3.
     */
    private short islandGroup;
    private short islandSlot;
    private short islandCode;

    private IslandManager() {}

    /**
     * Get instance of the island manager.
     *
     * @return the shared manager
     */
    public static IslandManager getInstance() {
        return instance;
    }

    /**
     * Native island moves take a 1-based slot, so index 0 is sent as 1.
     */
    public static void shiftIsland(short islandIndex) {
        NativeConnection.islandMove((short) (islandIndex + 1));
    }

    /**
     * Remove old d4d and load new ones from the current island.
     *
     * @param islandId island ID
     * @param slot     island slot from 0 to 3
     */
    private void resetScene(int islandId, int slot) {

        // Each model is released before it is removed so that its resources are freed. The clear()
        // calls after each loop leave every list empty.
        while (sceneObjects.size() != 0) {
            sceneObjects.get(0).release();
            sceneObjects.remove(0);
        }
        sceneObjects.clear();

        {
            while (roadObjects.size() != 0) {
                roadObjects.get(0).release();
                roadObjects.remove(0);
            }
            roadObjects.clear();

            // release old wall d4d
            while (wallObjects.size() != 0) {
                wallObjects.get(0).release();
                wallObjects.remove(0);
            }

            // release old walls
            wallObjects.clear();

            // release old path effects
            while (effects.size() != 0) {
                effects.get(0).release();
                effects.remove(0);
            }

            // release old effects
            effects.clear();
        }
        // The old scene is released before a new one replaces it.
        if (currentScene != null) {
            currentScene.release();
        }
        // For a slot value outside 0 to 4, the model lists stay empty and no new scene is created.
        if (slot >= 0 && slot <= 4) {
            ItemData item = NativeConnection.getIslandItem(islandId);
            if (item != null) {
                // get island kind from native
                int islandKind = item.kind;
                // Only the low 16 bits of the level are used. For example, 0x00010005 becomes 5.
                int level = item.level & 0xffff;
                currentScene = new DefaultIslandScene(islandKind, level);
                currentScene.load(this, level);

                islandName = item.name;
            } else {
                islandName = null;
                // Without item data, a default scene is still loaded with kind and level -1, and
                // the name is cleared.
                currentScene = new DefaultIslandScene(-1, -1);
                currentScene.load(this, -1);
            }
            ItemData mask = NativeConnection.getIslandItem(islandId);
            if (mask != null) {
                // mapSize packs two bytes: bits 16 to 23 give menuX and the low byte gives menuY.
                // For example, 0x00200010 gives menuX 32 and menuY 16.
                int x = mask.mapSize;
                menuY = x & 0xff;
                menuX = (x >> 16) & 0xff;
            } else {
                // Falls back to 32 by 32 when there is no item data.
                menuX = 32;
                menuY = 32;
            }
        }
    }

    /**
     * Fills islandNames from a name table in bin.zip, one id=name pair per line, split on the
     * platform line separator. islandNames must already exist, which is why loadIslandList()
     * creates it before calling this.
     */
    private void loadIslandInfo() {
        byte[] info = NativeUnzip.getZipedFile("bin.zip", "bin/fieldinfo.dat");
        String text = new String(info);
        if (text.length() != 0) {
            String[] lines = text.split(System.getProperty("line.separator"));
            for (int i = 0; i < lines.length; i++) {
                String[] fields = lines[i].split("=");
                // Each line must hold a decimal id, an equals sign and a name. The id becomes the
                // map key.
                islandNames.put(Integer.valueOf(fields[0]), fields[1]);
            }
        }
    }

    /**
     * Draw the player's position above the minimap.
     */
    public final void drawIslandLabel() {
        // Draws the player's x and z coordinates, truncated to int, centred over the minimap and
        // menuOffset above its top.
        GlGraphics.setupOrtho();
        GlGraphics.setFontSize(menuOffset);
        Vector3 pos = PlayerAvatar.getInstance().getPosition();
        String label = (int) pos.x + "," + (int) pos.z;
        // A dark copy shifted one pixel right and down is drawn first as a shadow, and the white
        // text is drawn over it.
        GlGraphics.setDrawColor(0xE0000000);
        GlGraphics.drawTextCentered( label, KeypadMenu.minimapPos[0] + KeypadMenu.minimapHeight / 2 +1, KeypadMenu.minimapPos[1] - menuOffset + 1);
        GlGraphics.setDrawColor(0xE0FFFFFF);
        GlGraphics.drawTextCentered(label, KeypadMenu.minimapPos[0] + KeypadMenu.minimapHeight / 2,
            KeypadMenu.minimapPos[1] - menuOffset);

    }

    /**
     * Move to another island by stepping the current slot index, wrapping around.
     *
     * @param slot offset added to the current slot index
     */
    public final void selectIsland(int slot) {

        // Steps the index and wraps past either end. For example, 3 + 1 becomes 0 and 0 - 1
        // becomes 3. A step larger than one still lands on 0 or 3, so this is not a modulo.
        currentIndex += slot;
        if (currentIndex < 0) {
            currentIndex = 0x03;
        } else if (currentIndex > 0x03) {
            currentIndex = 0;
        }

        // The scene is rebuilt first, with the new index as its slot, and only then are slot and
        // currentIsland updated.
        resetScene(islandIds[currentIndex], currentIndex);

        this.slot = currentIndex + 1;
        currentIsland = islandIds[currentIndex];
    }

    /**
     * Setup base view values for the island camera.
     *
     * @param w render width of camera view
     * @param h render height of camera view
     */
    public final void setViewSize(int w, int h) {
        // The result does not depend on w or h.
        this.viewDistance = 20;
        this.viewHeight = 160;
    }

    /**
     * Stores the RGBA components in order. getClearColor() returns this same array.
     */
    public final void setClearColor(int r, int g, int b, int a) {
        this.clearColor[0] = r;
        this.clearColor[1] = g;
        this.clearColor[2] = b;
        this.clearColor[3] = a;
    }

    /**
     * Prepare manager for the entering mode.
     *
     * @param islandId   island id to enter
     * @param islandSlot the island slot
     */
    public final void enterIsland(int islandId, short islandSlot) {
        // Rebuilds the scene, stops the player's motion, points the shared camera at the player,
        // clears any figures and records the slot. islandSlot is 1-based here: the index fields
        // get islandSlot - 1 and slot gets islandSlot + 1.
        PlayerAvatar avatar = PlayerAvatar.getInstance();
        if (PlayerAvatar.getInstance().hasStatusFlag()) {
            // When the avatar's status flag is set, a debug line is added to the chat log for
            // every island id except one fixed value.
            if (islandId != 0xC352) {
                ChatLogView.getInstance().addMessage(
                    8,
                    0,
                    "[デバッグログ]マップのずれを修正しました");
            }
        }

        // reset the terrain to initial position
        resetScene(islandId, islandSlot);
        avatar.resetMotion();
        avatar.setAction(AvatarCategory.NORMAL.ordinal(), ActionType.STOP.ordinal());
        // The camera focus and yaw follow the avatar after its motion has been reset.
        IslandStore.getStore().setFocus(avatar.getPosition());
        IslandStore.getStore().setYaw(avatar.getRotation().y);
        if (FigureManager.getInstance().getFigures() != null) {
            FigureManager.getInstance().getFigures().clear();
        }
        // update current slot and island

        this.slot = islandSlot + 1;
        this.currentIsland = islandId;
        // Both indexes start out equal, so an immediate revertIsland() goes back to this same
        // slot.
        previousIndex = (short) (islandSlot - 1);
        currentIndex = (short) (islandSlot - 1);
    }

    /**
     * Enter the island the login selection code names: the own slot for the owner, the other
     * island's slot for a visitor.
     */
    public final void enterLoginIsland(boolean owner) {
        // The chosen 1-based slot must be 1 to 4, because islandIds is indexed with slot - 1 while
        // enterIsland() receives the 1-based value.
        short slot = owner ? islandSlot : islandGroup;
        enterIsland(islandIds[slot - 1], slot);
    }

    private int[] clearColor = new int[4];
    /**
     * Zeroed by resetFlags().
     */
    private int[] dirtyFlags = new int[4];
    /**
     * Background height field, replaced by setTexture().
     */
    private HeightField texture = new HeightField();
    private List<HeightField> textures = new ArrayList<>();
    /**
     * Per-slot data, indexed 0 to 3. A value of -1 marks an empty slot.
     */
    private int islandIds[] = new int[4];
    private int islandKinds[] = new int[4];
    private int islandLevels[] = new int[4];
    /**
     * Name of the scene's island. resetScene() sets it, and it is cleared when there is no item
     * data or the island is removed.
     */
    private String islandName = new String();
    /**
     * Marks the slots set by setIslandAt(). loadIslandList() clears all four.
     */
    private boolean loaded[] = new boolean[4];

    /**
     * Load common island non moving field's d4d from zip package.
     */
    public final void addFieldObject(String zipName, String entryName) {
        // Each model is reset and given speed 16 before loading, then stored in sceneObjects.
        D4DModel model = new D4DModel();
        model.reset();
        model.setSpeed(16);
        model.loadZip(zipName, entryName);
        // Every entry except the one named here is shifted by -0.5 on x and z.
        if (entryName != "pack_1/field_102_a.d4d") {
            model.setPosition(new Vector3(-0.5f, 0.0f, -0.5f));
        }
        sceneObjects.add(model);
    }

    /**
     * Add sub model of the current terrain such as gate, building or object.
     */
public final void addSubObject(String zipName, String entryName, String headerName) {
		// Needs a current scene. The model is added to wallObjects only if the scene reports
		// loaded after its header is read, and it is placed at the scene's header position.
		if (currentScene != null) {
			currentScene.readHeader(zipName, headerName);
			if (currentScene.loaded) {
				D4DModel model = new D4DModel();
				model.reset();
				model.setSpeed(16);
				model.loadZip(zipName, entryName);
				Vector3 header = currentScene.header;
				if (entryName != "pack_1/sub_102.d4d") {
					// This changes the scene's own header vector, so addPath() and
					// updateRotation() see the shifted position afterwards.
					header.x -= (float) 0.5;
					header.z -= (float) 0.5;
				}
				model.setPosition(header);
				wallObjects.add(model);
			}
		}
    }

    /**
     * Load the island list from native.
     */
    public final void loadIslandList() {
        // All four slots start at -1, so any slot missing from the buffer reads as empty and
        // hasIsland() returns false for it.
        islandNames = new HashMap<>();
        for (int i = 0; i < 4; ++i) {
            islandIds[i] = -1;
            islandKinds[i] = -1;
            islandLevels[i] = -1;
        }
        loadIslandInfo();
        try {
            byte[] buf = NativeConnection.getislandListfromNative();

            ByteArrayInputStream stream = new ByteArrayInputStream(buf);
            DataInputStream ds = new DataInputStream(stream);
            // Buffer layout: an int entry count and a short island code, then for each entry two
            // skipped ints, a 1-based short slot and an int island id.
            int playind = NativeConnection.readIntValue(ds); // number of entries
            short code = NativeConnection.readShort(ds);
            // For example, code 102 gives group 1 and slot 2.
            islandGroup = (short) (code / 100);
            islandSlot = (short) (code % 100);
            islandCode = code;
            for (int i = 0; i < playind; ++i) {
                NativeConnection.readIntValue(ds);
                NativeConnection.readIntValue(ds);
                final int slot = NativeConnection.readShort(ds);
                final int iid = NativeConnection.readIntValue(ds);

                final ItemData item = NativeConnection.getIslandItem(iid);
                if (item != null) {
                    // get island kind from native
                    int islandKind = item.kind;
                    int level = item.level & 0xffff;
                    // The slot read from the buffer must be 1 to 4, because slot - 1 is used as
                    // the array index.
                    islandIds[slot - 1] = iid;
                    islandKinds[slot - 1] = islandKind;
                    islandLevels[slot - 1] = level;
                } else {
                    islandIds[slot - 1] = -1;
                    islandKinds[slot - 1] = -1;
                    islandLevels[slot - 1] = -1;
                }
            }
            // After a fresh list is read, every slot is marked as not loaded.
            for (int i = 0; i < 4; ++i) {
                loaded[i] = false;
            }
        } catch (IOException e) {
            // A read failure is reported. The arrays keep whatever was filled before it.
            CrashReporter.reportException(e);
        }
    }

    /**
     * Adds an island at the current slot.
     */
    public final void addIsland(int id) {
        // Native slots are 1-based.
        short slot = (short) (currentIndex + 1);
        NativeConnection.islandAddIsland(slot, id);
    }

    /**
     * Clear the dirty flags.
     */
    public final void resetFlags(int startZ, int startX, int endX, int endZ) {
        // Only the four flags are zeroed. The coordinates passed in are not used.
        dirtyFlags[0] = 0;
        dirtyFlags[1] = 0;
        dirtyFlags[2] = 0;
        dirtyFlags[3] = 0;
    }

    /**
     * Load common island move field's d4d from zip package.
     */
    public final void addRoadObject(String zipName, String entryName) {
        // Same loading and offset as addFieldObject(), with a different exempt entry, stored in
        // roadObjects.
        D4DModel model = new D4DModel();
        model.reset();
        model.setSpeed(16);
        model.loadZip(zipName, entryName);
        if (entryName != "pack_1/field_102_b.d4d") {
            model.setPosition(new Vector3(-0.5f, 0.0f, -0.5f));
        }
        roadObjects.add(model);
    }

    /**
     * Add island effect such as path, water flow.
     */
    public final void addPath(String zipName, String bmpName, String textureName) {
        // Added only when the scene's flagsB is non-zero. The model is placed at the scene's
        // header position, and updateTime() is called once before it is stored.
        if (currentScene != null && currentScene.flagsB != 0) {
            MbacModel model = new MbacModel();
            model.reset();
            model.loadBmpZip(zipName, bmpName, textureName);
            model.setPosition(currentScene.header);
            model.updateTime();
            effects.add(model);
        }
    }

    /**
     * @param islandCode The islandCode to set.
     */
    public final void setIslandCode( short islandCode )
    {
        // Same decoding as loadIslandList(). For example, 305 gives group 3 and slot 5.
        this.islandCode = islandCode;
        this.islandGroup = (short)(islandCode / 100);
        this.islandSlot  = (short)(islandCode % 100);
    }

    /**
     * Reset the manager.
     */
    public final void reset() {
        // Only the models are released. The slot arrays, the scene and the texture are kept.
        clearObjects();
    }

    /**
     * Reset island data at the current slot.
     *
     * @param islandId the island to place
     */
    public final void setIslandAt(int islandId) {
        // Uses currentIndex (0 to 3) as the slot, so that index must be set first, for example by
        // selectIsland().
        resetScene(islandId, currentIndex);
        loaded[currentIndex] = true;
        islandIds[currentIndex] = islandId;
        currentIsland = islandId;
    }

    /**
     * Update current texture set fallback value.
     *
     * @param zipName file url
     */
    public final void setTexture(String bmpName, String zipName) {
        // Each earlier bitmap is freed through NativeGraphics before the list is replaced, so only
        // one height field is held, and it becomes its own fallback.
        for (int n = 0; n < textures.size(); n++) {
            NativeGraphics.finalizeBMP(textures.get(n).getBitmap().getPath());
        }
        textures.clear();

        HeightField heightField = new HeightField();
        heightField.load(zipName, bmpName);
        textures.add(heightField);
        texture = textures.get(0);
        texture.setFallbackBitmap(texture.getBitmap());
        texture.reset(0.1f, 0);
    }

    /**
     * Destroy all objects loaded in the current terrain.
     */
    public final void clearObjects() {
        // Same release-then-remove loop as resetScene(), with null checks. The scene itself is
        // kept.
        if (sceneObjects != null) {
            while (sceneObjects.size() != 0) {
                sceneObjects.get(0).release();
                sceneObjects.remove(0);
            }
            sceneObjects.clear();
        }
        // release old obstacles
        if (roadObjects != null) {
            while (roadObjects.size() != 0) {
                roadObjects.get(0).release();
                roadObjects.remove(0);
            }
            roadObjects.clear();
        }
        // release old wall d4d
        if (wallObjects != null) {
            while (wallObjects.size() != 0) {
                wallObjects.get(0).release();
                wallObjects.remove(0);
            }
            wallObjects.clear();
        }
        // release old path effects
        if (effects != null) {
            while (effects.size() != 0) {
                effects.get(0).release();
                effects.remove(0);
            }
            effects.clear();
        }
    }

    /**
     * Return true if the specified slot index contains a main island.
     *
     * @param slot the slot number
     */
    public final boolean hasIsland(int slot) {
        // Empty slots hold -1, so any positive id counts as an island. slot is 0-based and must be
        // 0 to 3.
        return islandIds[slot] > 0;
    }

    /**
     * Return island's name at the specified slot, or null if there is none.
     *
     * @param slot the island slot
     */
    public final String getIslandNameAt(int slot) {
        // Looks the name up through native item data on every call. islandNames is not used here.
        final ItemData item = NativeConnection.getIslandItem(islandIds[slot]);
        if (item != null) {
            return item.name;
        }
        return null;
    }
    /**
     * Turn the wall objects to face the player.
     */
    public final void updateRotation() {
        // Runs only when the scene is loaded and flagsA is 0. Every wall model gets the same yaw:
        // the angle from the scene header to the player, in degrees. For example, a player 1 unit
        // along +x from the header gives atan2(1, 0), which is 90 degrees.
        if (currentScene != null && currentScene.loaded) {
            if (currentScene.flagsA == 0) {
                int length = wallObjects.size();
                for (int i = 0; i < length; ++i) {
                    double dx = PlayerAvatar.getInstance().getPosition().x;
                    double dz = PlayerAvatar.getInstance().getPosition().z;
                    double angle = Math.atan2(dx - currentScene.header.x,
                        dz - currentScene.header.z);
                    wallObjects.get(i).setAngle((float) (angle * 180.0 / Math.PI));
                }
            }
        }
    }

    /**
     * Draw the resources associated with the island.
     */
    public final void drawFieldObjects() {
        // The matrix push and pop keep these transforms from affecting later drawing. Each model
        // is aimed from the camera eye to its focus, and its animation is advanced before it is
        // rendered.
        GlGraphics.getGl().glPushMatrix();
        int length = sceneObjects.size();
        for (int i = 0; i < length; ++i) {
            sceneObjects.get(i).setTarget(IslandStore.getStore().getFocus());
            sceneObjects.get(i).setOrigin(IslandStore.getStore().getEye());
            sceneObjects.get(i).updateAnimation();
            sceneObjects.get(i).render();
        }
        GlGraphics.getGl().glPopMatrix();
    }

    /**
     * Draw the resources associated with the island.
     */
    public final void drawRoadObjects() {
        // Same per-frame steps as drawFieldObjects(), applied to roadObjects.
        GlGraphics.getGl().glPushMatrix();
        int length = roadObjects.size();
        for (int i = 0; i < length; ++i) {
            roadObjects.get(i).setTarget(IslandStore.getStore().getFocus());
            roadObjects.get(i).setOrigin(IslandStore.getStore().getEye());
            roadObjects.get(i).updateAnimation();
            roadObjects.get(i).render();
        }
        GlGraphics.getGl().glPopMatrix();
    }

    /**
     * Draw wall d4d of the current scene parts.
     */
    public final void drawWallObjects() {
        // Same per-frame steps as drawFieldObjects(), applied to wallObjects.
        GlGraphics.getGl().glPushMatrix();
        int length = wallObjects.size();
        for (int i = 0; i < length; ++i) {
            wallObjects.get(i).setTarget(IslandStore.getStore().getFocus());
            wallObjects.get(i).setOrigin(IslandStore.getStore().getEye());
            wallObjects.get(i).updateAnimation();
            wallObjects.get(i).render();
        }
        GlGraphics.getGl().glPopMatrix();
    }

    /**
     * Draw the resources associated with the island.
     */
    public final void drawEffects() {
        // Effects are only rendered here. No camera or animation update is made.
        GlGraphics.getGl().glPushMatrix();
        int length = effects.size();
        for (int i = 0; i < length; ++i) {
            effects.get(i).render();
        }
        GlGraphics.getGl().glPopMatrix();
    }

    /**
     * Returns the stored array itself, so a caller's writes change the clear color.
     */
    public final int[] getClearColor() {
        return clearColor;
    }

    public final HeightField getTexture() {
        return texture;
    }

    public final int getCurrentSlot() {
        return slot;
    }

    public final int getCurrentIslandId() {
        return currentIsland;
    }

    public final String getIslandName() {
        return islandName;
    }

    public final void destructIsland() {
        // Native slots are 1-based, hence the index plus one.
        short slot = (short) (currentIndex + 1);
        NativeConnection.islandDestruct(slot);
    }

    /**
     * Remove the island from the current slot and update slot lists.
     */
    public final void removeIsland() {
        // The island's id is put into the temporary inventory before the slot is set to -1, so
        // this order matters. The loaded flag is left unchanged.
        ItemInventory.getInstance().addTemporaryItem(islandIds[currentIndex]);
        islandIds[currentIndex] = -1;
        clearObjects();
        islandName = null;
    }

    /**
     * Move to the island at the current slot.
     */
    public final boolean moveIsland() {
        // Always returns true.
        NativeConnection.islandMove((short) (currentIndex + 1));
        return true;
    }

    public final boolean isLoaded() {
        return loaded[currentIndex];
    }

    /**
     * revert terrain to previous valid state.
     */
    public final void revertIsland() {
        // Rebuilds the scene for previousIndex and makes that slot current, then resets the
        // player's motion and the camera as enterIsland() does.
        resetScene(islandIds[previousIndex], previousIndex);
        currentIndex = previousIndex;
        currentIsland = islandIds[previousIndex];
        slot = currentIndex + 2;
        PlayerAvatar avatar = PlayerAvatar.getInstance();
        avatar.resetMotion();
        avatar.setAction(AvatarCategory.NORMAL.ordinal(),
            ActionType.STOP.ordinal());
        IslandStore.getStore().setFocus(avatar.getPosition());
        IslandStore.getStore().setYaw(avatar.getRotation().y);
    }

    public final short getCurrentIndex() {
        return currentIndex;
    }

    public final short getPreviousIndex() {
        return previousIndex;
    }

    public final short getIslandGroup() {
        return islandGroup;
    }

    public final short getIslandSlot() {
        return islandSlot;
    }

    public final short getIslandCode() {
        return islandCode;
    }

    /**
     * The font size and label gap scale with screen width: 12 at a base width of 480, for example
     * 24 at 960.
     */
    private int menuOffset = (int) (12 * GlGraphics.getBaseWidth() / 480f);
    /**
     * Set by resetScene() from the island's map size, or 32 each when there is no item data.
     */
    private int menuX = 0;
    private int menuY = 0;
    public final int getMenuX(){
        return menuX;
    }

    public final int getMenuY(){
        return menuY;
    }
    /**
     * Thin forwarders: addModel goes to the field objects, addSprite to the road objects,
     * addTexturedModel to the sub objects and addFramedSprite to the paths.
     */
    public final void addModel(String zipName, String entryName) {
        addFieldObject(zipName, entryName);
    }

    public final void addSprite(String zipName, String entryName) {
        addRoadObject(zipName, entryName);
    }

    public final void addTexturedModel(String zipName, String entryName, String headerName) {
        addSubObject(zipName, entryName, headerName);
    }

    public final void addFramedSprite(String zipName, String bmpName, String textureName) {
        addPath(zipName, bmpName, textureName);
    }

    public final void setSkyColor(int r, int g, int b, int a) {
        setClearColor(r, g, b, a);
    }

    /**
     * Forwards to resetFlags(), which only zeroes the dirty flags.
     */
    public final void setFogColor(int r, int g, int b, int a) {
        resetFlags(r, g, b, a);
    }

    /**
     * Forwards to setViewSize(), so near and far do not change the fixed view values.
     */
    public final void setZoomRange(int near, int far) {
        setViewSize(near, far);
    }

    public final void loadBackground(String bmpName, String zipName) {
        setTexture(bmpName, zipName);
    }
}
