/*
 * Holds the shared state of an object placed on the island map: position, rotation, scale, a tile
 * footprint, status, a target effect and a clickable sprite. `init` must run before most other
 * methods, because it builds the vectors, renderer and sprite they use. `loadMapData` reads the
 * footprint grid from a zip entry chosen by `packIndex` and `mapIndex`, and `getRotatedTileData`
 * turns that grid in 90-degree steps. `saveState` and `restoreState` snapshot and roll back
 * position, angle and `timeScale`, and `markChanged` flags the saved placements as dirty. The
 * empty methods are hooks that subclasses override.
 */
package com.galnenia.iruna_alpha.island;

import com.galnenia.iruna_alpha.Menu.MenuSlot;
import com.galnenia.iruna_alpha.Native.NativeUnzip;
import com.galnenia.iruna_alpha.avatar.D4DModel;
import com.galnenia.iruna_alpha.avatar.TargetEffect;
import com.galnenia.iruna_alpha.cultivation.CultivationManager;
import com.galnenia.iruna_alpha.effect.ClickableSprite;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.gl.Vector3;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class MapObject {
    /**
     * Only `markReady` sets this, and nothing in this class clears it again.
     */
    private boolean ready = false;

    protected int layer;
    protected String targetName;
    protected String zipPath;

    protected D4DModel renderer;
    /**
     * x and z are map tile coordinates and y is the height; `adjustSpeed` and subclasses rewrite y
     * from the terrain.
     */
    protected Vector3 position;
    protected Vector3 basePosition;
    protected Vector3 rotation;
    protected Vector3 viewPos;
    protected Vector3 scale;
    protected int mapIndex;
    protected int objectId;
    protected int kind;
    protected int itemId;
    /** The equip slot of the island item the object stands for; 0 while it is not placed. */
    int itemUid;
    protected int targetId;
    protected String tag;
    protected int status;
    protected String label;
    protected int green;
    protected int sizeX;
    protected int sizeY;
    protected int mapHeader;
    protected byte tileWidth;
    protected byte tileHeight;
    /**
     * Footprint grid of `tileWidth` cells per row, stored row by row, so cell (col, row) sits at
     * `col + row * tileWidth`.
     */
    protected byte[] tileData;
    protected int packIndex;
    /**
     * Used as a lift above the terrain: `adjustSpeed` clamps it and adds it to the ground height,
     * and `saveState` keeps it.
     */
    protected float timeScale;
    protected int level;
    public int mask;
    /**
     * Projected screen x and y, with depth in z; `updateShade` sizes and places the clickable
     * sprite from it.
     */
    protected Vector3 shade;
    protected ClickableSprite clickable;
    protected float moveDeltaX;
    protected float moveDeltaY;
    /**
     * 1 while a tile move is under way and 0 otherwise; `resetMove`, `restoreState` and the
     * subclass step logic reset it.
     */
    protected int moveState;
    /**
     * Target tile of the current move, (0,0) when none has been chosen.
     */
    protected int tileX;
    protected int tileY;
    protected float savedSpeed;
    protected float savedAngle;
    public Vector3 offset;
    public float scaleFactor;
    public int extraF;
    public int extraG;

    /**
     * Marks `targetId`, `mapIndex`, `green` and `kind` with -1 as unset; every vector stays null
     * until `init` runs.
     */
    MapObject() {
        tileX = 0;
        tileY = 0;
        moveState = 0;
        targetId = -1;
        mapIndex = -1;
        green = -1;
        kind = -1;
        timeScale = 0f;
        objectId = 0;
        itemId = 0;
        status = 0;
        mapHeader = 0;
        tileWidth = (tileHeight = 0);
        level = 0;
        mask = 0;
        scaleFactor = 0f;
        extraF = 0;
        extraG = 0;
    }

    /**
     * Reads the entry "pack_<packIndex>/map_<mapIndex>.bin" (for example pack 2, map 7 gives
     * "pack_2/map_7.bin") laid out as a 4-byte header int, a width byte, a height byte, then
     * width*height grid bytes. A missing entry leaves every field as it was, and each failed read
     * is printed while parsing carries on.
     */
    public final void loadMapData() {
        byte[] packRaw = NativeUnzip.getZipedFile(this.zipPath, "pack_" + this.packIndex + "/map_" + this.mapIndex + ".bin");
        if (packRaw != null) {
            ByteArrayInputStream packStream = new ByteArrayInputStream(packRaw);
            DataInputStream packReader = new DataInputStream(packStream);
            try {
                this.mapHeader = packReader.readInt();
            } catch (IOException exception) {
                exception.printStackTrace();
            }
            try {
                // The width is stored both as the footprint size `sizeX` and as the grid width.
                this.sizeX = this.tileWidth = packReader.readByte();
            } catch (IOException exception) {
                exception.printStackTrace();
            }
            try {
                this.sizeY = this.tileHeight = packReader.readByte();
            } catch (IOException exception) {
                exception.printStackTrace();
            }
            // The buffer size follows from the two bytes just read, for example width 3 and height
            // 2 give 6 cells.
            this.tileData = new byte[this.tileWidth * this.tileHeight];
            try {
                // A short stream can fill fewer bytes than asked, and the cells left over stay 0.
                packReader.read(this.tileData);
            } catch (IOException exception) {
                exception.printStackTrace();
            }
            for (int i = 0; i < this.tileData.length; i++) {
                this.tileData[i] = (byte) (this.tileData[i] & 255);
            }
        }
    }

    public final int getObjectId() {
        return this.objectId;
    }

    public final int getLevel() {
        return this.level;
    }

    public final boolean isSpecial() {
        if ((this.kind == 16) || (this.kind == 200) || (this.objectId == 54001)) {
            return true;
        }
        return false;
    }

    /**
     * Kinds 16, 30, 31, 51, 52 and 200 count as blocking, and every other kind, -1 included, does
     * not.
     */
    public final boolean isBlocking() {
        boolean blocking = false;
        switch (this.kind) {
        case 16:
        case 30:
        case 31:
        case 51:
        case 52:
        case 200:
            blocking = true;
            break;
        }

        return blocking;

    }

    public Vector3 createPosition() {
        return new Vector3(0.0f, 0.0f, 0.0f);
    }

    public final boolean isReady() {
        return this.ready;
    }

    /**
     * Refreshes the sprite first, so the hit test uses this frame's projection; it returns 1.0 on
     * a miss, the same value `updateShade` treats as hidden.
     */
    public final float getShadeAt(float mouseX, float mouseY) {
        float z = updateShade();
        if (!clickable.hitTest(mouseX, mouseY))
            return 1.0f;
        return z;
    }

    /**
     * The target effect is loaded from "effect.zip", the scale starts at unity, and the sprite is
     * drawn half transparent and centred on its position.
     */
    public final void init() {
        this.renderer = new TargetEffect();
        this.renderer.loadZip("effect.zip", "eff_target.d4d");
        this.shade = new Vector3();
        this.position = new Vector3();
        this.rotation = new Vector3();
        this.viewPos = new Vector3();
        this.scale = new Vector3(1.0f, 1.0f, 1.0f);
        this.clickable = new ClickableSprite();
        this.clickable.setAlpha(127);
        this.clickable.setCentered(true);
        this.zipPath = new String();
        this.targetName = new String();
        this.tag = new String();
        this.label = new String();
        this.offset = new Vector3();
    }

    public final void resetRotation(float dAngle) {
        this.rotation.y = 0.0f;
    }

    public final void setTargetId(int targetId) {
        this.targetId = targetId;
    }

    public final void setScale(Vector3 scale) {
        this.scale = scale;
    }

    public final void setTag(String tag) {
        this.tag = tag;
    }

    public final void markReady(boolean ignored) {
        this.ready = true;
    }

    public void release() {
    }

    /**
     * Wraps the angle once when the sum leaves -360..360, for example 350 + 20 = 370 becomes 10.
     */
    public final void rotate(float delta) {
        if (this.rotation.y + delta < -360.0f)
            this.rotation.y = this.rotation.y + delta + 360.0f;
        else if (this.rotation.y + delta > 360.0f)
            this.rotation.y = this.rotation.y + delta - 360.0f;
        else
            this.rotation.y += delta;
    }

    public void moveBy(float x, float y) {
    }

    public final void setAnimFrame(int frame) {
        this.animFrame = frame;
    }

    /**
     * Skipped while `MenuSlot.pendingAction` is 2; the push and pop keep the effect's transforms
     * from leaking into later draws.
     */
    public final void render() {
        if (MenuSlot.pendingAction == 2)
            return;
        GlGraphics.getGl().glPushMatrix();
        renderer.setTarget(IslandStore.getStore().getFocus());
        renderer.setOrigin(IslandStore.getStore().getEye());
        renderer.updateAnimation();
        renderer.render();
        GlGraphics.getGl().glPopMatrix();
    }

    /**
     * Clamps `timeScale` to 0.2..4 for land-setting ids and to 0..4 otherwise, then lifts y above
     * the ground, for example 3.9 + 0.3 is clamped to 4.0, and a ground of 1.5 gives y 5.5.
     */
    public final void adjustSpeed(float delta) {
        this.timeScale += delta;
        if (IslandManager2.getInstance().isLandSettingId(this.objectId)) {
            if (this.timeScale < 0.2f) {
                this.timeScale = 0.2f;
            }
            if (this.timeScale > 4.0f) {
                this.timeScale = 4.0f;
            }
        } else {
            if (this.timeScale < 0.0f) {
                this.timeScale = 0.0f;
            }
            if (this.timeScale > 4.0f) {
                this.timeScale = 4.0f;
            }
        }
        position.y = IslandManager.getInstance().getTexture().getHeight(position.x, position.z) + timeScale;
    }

    public void onTouch(float x, float y) {
    }

    public final void setItemId(int id) {
        this.itemId = id;
    }

    protected int animFrame;

    public void prepareRender() {
    }

    /**
     * Grows all three scale axes by the same amount, so the proportions shift rather than scale.
     */
    public final void translate(float delta) {
        this.scale.x += delta;
        this.scale.y += delta;
        this.scale.z += delta;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    /** A planter (kind 40) takes its status from its plot's cultivation entry: 0 while empty. */
    public final void refresh() {
        if (this.kind == 40) {
            this.status = CultivationManager.getInstance().findEntry(this.itemId) != null ? 1 : 0;
        }
    }

    /** The object changed in a way the saved placements keep. */
    public final void markChanged() {
        refresh();
        IslandManager2.getInstance().markDirty(1);
    }

    public void tick() {
    }

    public final void setObjectId(int objectId) {
        this.objectId = objectId;
    }

    public void onLoad() {
    }

    public final void setPackIndex(int packIndex) {
        this.packIndex = packIndex;
    }

    public void onStartMove() {
    }

    public final void setLayer(int layer) {
        this.layer = layer;
    }

    public void onStep() {
    }

    public final void setMapIndex(int mapIndex) {
        this.mapIndex = mapIndex;
    }

    /**
     * A move target of (0,0) is treated as no move, so an object that never started one keeps its
     * position.
     */
    public final void resetMove() {
        if (tileX != 0 || tileY != 0) {
            position.x = tileX;
            position.z = tileY;
            moveState = 0;
            moveDeltaX = 0;
            moveDeltaY = 0;
        }
    }

    public final void setMask(int newMask) {
        // Clears the sign bit so the mask is never negative, for example -1 becomes 0x7fffffff.
        this.mask = 0x7fffffff & newMask;
    }

    /**
     * Snaps x and z to the nearest tile and keeps the height; it returns a new vector, so the
     * caller can change it freely.
     */
    public final Vector3 getRoundedPosition() {
        return new Vector3(Math.round(this.position.x), this.position.y, Math.round(this.position.z));
    }

    // rotation is given in degrees, in steps of 90
    public final byte[] getRotatedTileData(int rotation) {
        int idx = 0;
        byte[] rotated = new byte[tileData.length];
        // Integer division picks the quarter turn; values outside -360..360, such as 450 giving 5,
        // match no case and return an all-zero grid of the same length.
        switch (rotation / 90) {
        case 1:
        case -1:
            // Reads column by column with rows from the bottom up, so a width-2, height-3 grid
            // [0..5] becomes [4,2,0,5,3,1], a grid tileHeight wide and tileWidth tall.
            for (int col = 0; col < tileWidth; col++) {
                for (int row = tileHeight - 1; row >= 0; row--) {
                    rotated[idx] = tileData[col + row * tileWidth];
                    idx++;
                }
            }
            break;
        case 2:
        case -2:
            // A half turn is the grid read backwards.
            for (int i = tileData.length - 1; i >= 0; i--) {
                rotated[idx] = tileData[i];
                idx++;
            }
            break;
        case 3:
        case -3:
            // For width 2 and height 3 this yields [1,3,5,0,2,4], the opposite quarter turn of
            // case 1.
            for (int col = 1; col <= tileWidth; col++) {
                for (int row = 1; row <= tileHeight; row++) {
                    rotated[idx] = tileData[row * tileWidth - col];
                    idx++;
                }
            }
            break;
        case 4:
        case 0:
        case -4:
            // No rotation returns `tileData` itself rather than a copy, so writes by the caller
            // change the stored grid.
            rotated = tileData;
            break;
        }
        return rotated;
    }

    protected final float updateShade() {
        if (shade.z < 1.0f) {
            clickable.setVisible(true);
            // The sprite side shrinks with depth: z 0.75 gives farPlane*0.5; y is flipped against
            // the view height and raised by half a side.
            final int width = (int) (GlGraphics.farPlane * 2.0f * (1 - shade.z));
            clickable.setPosition((int) shade.x, GlGraphics.getViewHeight() - (int) shade.y - width / 2);
            clickable.setSize(width, width);
        } else {
            clickable.setVisible(false);
        }
        return shade.z;
    }

    public final void setColor(int val) {
        // Splits a packed 0xRRGGBB value, for example 0x030102 gives sizeX 3, green 1 and sizeY 2,
        // and scales the effect to (1.5, 1, 1).
        sizeX = (0xff0000 & val) >> 16;
        green = (0xff00 & val) >> 8;
        sizeY = 0xff & val;
        final float rx = sizeX;
        final float ry = sizeY;
        this.renderer.setScale2(new Vector3(rx / 2.0f, 1.0f, ry / 2.0f));
    }

    public final float getRotation() {
        return this.rotation.y;
    }

    public final int getGreen() {
        return this.green;
    }

    /**
     * Returns the live vector, so changes by the caller act on the object directly.
     */
    public final Vector3 getScale() {
        return this.scale;
    }

    public final int getTargetId() {
        return this.targetId;
    }

    public final int getMapIndex() {
        return this.mapIndex;
    }

    public final String getTag() {
        return this.tag;
    }

    public final String getLabel() {
        return this.label;
    }

    public final int getKind() {
        return this.kind;
    }

    public final byte getTileWidth() {
        return this.tileWidth;
    }

    public final byte getTileHeight() {
        return this.tileHeight;
    }

    public final int getItemId() {
        return this.itemId;
    }

    public final int getStatus() {
        return this.status;
    }

    public final Vector3 getPosition() {
        return this.position;
    }

    /**
     * Copies the values back instead of swapping vectors, so references to `position` stay valid;
     * moveState 0 cancels any tile move in progress.
     */
    public final void restoreState() {
        this.position.x = this.basePosition.x;
        this.position.y = this.basePosition.y;
        this.position.z = this.basePosition.z;
        this.rotation.y = this.savedAngle;
        this.timeScale = this.savedSpeed;
        this.moveState = 0;
    }

    /**
     * Copies component by component into `basePosition`, which `restoreState` reads back.
     */
    public final void saveState() {
        this.basePosition.x = this.position.x;
        this.basePosition.y = this.position.y;
        this.basePosition.z = this.position.z;
        this.savedAngle = this.rotation.y;
        this.savedSpeed = this.timeScale;
    }
}
