/*
 * Extends `MapObject` with a loaded model that follows the object's position, angle and scale, and
 * adds tile-based movement and touch handling. `load` must come first, since it runs `init` and
 * loads the model that the other overrides use. Each frame `tick` syncs the model and projects the
 * position for the clickable sprite, and `prepareRender` shifts the model by half a tile for odd
 * footprints before drawing it. `onStartMove` picks a target tile whose surrounding height is at
 * most 25.5, and `onStep` then advances a tenth of the gap per call until it snaps onto that tile.
 * Taps on kind 40 go to the cultivation screen, and taps on kinds 51 and 52 go to the pet house.
 */
package com.galnenia.iruna_alpha.island;

import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.avatar.D4DModel;
import com.galnenia.iruna_alpha.cultivation.CultivationManager;
import com.galnenia.iruna_alpha.cultivation.CultivationPlateScreen;
import com.galnenia.iruna_alpha.gl.GlProjection;
import com.galnenia.iruna_alpha.gl.Vector3;
import com.galnenia.iruna_alpha.island3.PetHouseManager;

public final class PlayerObject extends MapObject {
    /**
     * The drawn model; the inherited `renderer` is only the target effect placed above it.
     */
    private D4DModel model;
    /**
     * Facing used instead of `rotation` for kind 14.
     */
    private Vector3 targetRotation;

    PlayerObject() {
    }

    // looks around the current tile for a walkable one within the given range
    private void searchTile(float range) {
        // Probes the current target first, then ±range on x, then ±range on z with x reset to the
        // rounded position, then the four diagonals, stopping at the first height of 25.5 or less.
        // If every probe fails, the last diagonal (x-range, z-range) stays as the target. For
        // example x=3.2 with range 0.5 probes round(3.7)=4, then round(2.7)=3.
        float height = IslandManager.getInstance().getTexture().getHeightAround(tileX, tileY, 0.0f);
        if (height > 25.5f) {
            tileX = Math.round(position.x + range);
            height = IslandManager.getInstance().getTexture().getHeightAround(tileX, tileY, 0.0f);
            if (height > 25.5f) {
                tileX = Math.round(position.x - range);
                height = IslandManager.getInstance().getTexture().getHeightAround(tileX, tileY, 0.0f);
            }
        }
        if (height > 25.5f) {
            tileX = Math.round(position.x);
            tileY = Math.round(position.z + range);
            height = IslandManager.getInstance().getTexture().getHeightAround(tileX, tileY, 0.0f);
            if (height > 25.5f) {
                tileY = Math.round(position.z - range);
                height = IslandManager.getInstance().getTexture().getHeightAround(tileX, tileY, 0.0f);
            }
        }
        if (height > 25.5f) {
            tileX = Math.round(position.x + range);
            tileY = Math.round(position.z + range);
            height = IslandManager.getInstance().getTexture().getHeightAround(tileX, tileY, 0.0f);
            if (height > 25.5f) {
                tileY = Math.round(position.z - range);
                height = IslandManager.getInstance().getTexture().getHeightAround(tileX, tileY, 0.0f);
            }
            if (height > 25.5f) {
                tileX = Math.round(position.x - range);
                tileY = Math.round(position.z + range);
                height = IslandManager.getInstance().getTexture().getHeightAround(tileX, tileY, 0.0f);
                if (height > 25.5f) {
                    tileY = Math.round(position.z - range);
                    height = IslandManager.getInstance().getTexture().getHeightAround(tileX, tileY, 0.0f);
                }
            }
        }
    }

    @Override
	public final Vector3 createPosition() {
        // Returns a copy, so callers cannot move the model through it.
        return new Vector3(this.model.getPosition().x, this.model.getPosition().y, this.model.getPosition().z);
    }

    public final void load(String fileName, String targetName) {
        // `init` must run before the model is set up, because it creates the vectors the rest of
        // the class uses; `green` is then set to 0 instead of the unset -1.
        super.init();
        this.model = new D4DModel();
        this.model.reset();
        this.model.loadZip(fileName, targetName);
        this.targetName = targetName;
        this.zipPath = fileName;
        this.green = 0;
        this.targetRotation = new Vector3();
    }

    @Override
	public final void release() {
        this.model.release();
    }

    public final void setPositionTo(Vector3 vec) {
        model.copyPosition(vec);
    }

    @Override
	public final void moveBy(float x, float y) {
        // Zero deltas keep the last non-zero direction on record.
        if (x != 0.0f)
            moveDeltaX = x;
        if (y != 0.0f)
            moveDeltaY = y;
        Vector3 tmp = new Vector3();
        tmp.x = position.x + x;
        tmp.z = position.z + y;
        tmp.y = IslandManager.getInstance().getTexture().getHeightAround(Math.round(tmp.x), Math.round(tmp.z), 0.0f);
        // Tries the full move first; if the ground there is too high it tries z alone, then x
        // alone, and stays put when all three are blocked.
        if (tmp.y < 25.5f) {
            position.x = tmp.x;
            position.z = tmp.z;
            // Eases the height halfway toward the ground, for example y 2, timeScale 0 and ground
            // 4 give 3.
            position.y = (position.y + timeScale) * 0.5f + tmp.y * 0.5f;
        } else {
            tmp.y = IslandManager.getInstance().getTexture().getHeightAround(Math.round(position.x), Math.round(tmp.z), 0.0f);
            if (tmp.y < 25.5f) {
                position.z = tmp.z;
                position.y = (position.y + timeScale) * 0.5f + tmp.y * 0.5f;
            } else {
                tmp.y = IslandManager.getInstance().getTexture().getHeightAround(Math.round(tmp.x), Math.round(position.z), 0.0f);
                if (tmp.y < 25.5f) {
                    position.x = tmp.x;
                    position.y = (position.y + timeScale) * 0.5f + tmp.y * 0.5f;
                }
            }
        }
    }

    @Override
	public final void onTouch(float x, float y) {
        IslandManager2.getInstance();
        if (IslandManager2.isWithinViewWidth(x)) {
            if (kind == 40) {
                // Cultivation also needs the feature flag, a data version other than 2 or 3, and
                // loaded cultivation data.
                if (GameConfig.cultivationEnabled != 0 && NativeConnection.getDataVersion() != 2
                        && NativeConnection.getDataVersion() != 3 && CultivationManager.getInstance().isDataReady()) {
                    ISFramework.handleTap((int) x, (int) y);
                    // The touched plot's `status`, kept by `refresh`, picks the screen state: 1
                    // for an empty plot and 2 otherwise; both branches then focus the camera and
                    // the manager on it.
                    MapObject obj = IslandManager2.getInstance().getObjectById(targetId);
                    if (obj.status == 0) {
                        CultivationPlateScreen.setState(1);
                        IslandStore.getStore().setCameraMode(5, targetId);
                        CultivationManager.getInstance().setPhase(1);
                        CultivationManager.getInstance().setTargetId(targetId);
                        CultivationManager.getInstance().setTargetSlot(obj.itemId);
                    } else {
                        CultivationPlateScreen.setState(2);
                        IslandStore.getStore().setCameraMode(5, targetId);
                        CultivationManager.getInstance().setPhase(1);
                        CultivationManager.getInstance().setTargetId(targetId);
                        CultivationManager.getInstance().setTargetSlot(obj.itemId);
                    }
                }
            } else if ((kind == 51 || kind == 52) && GameConfig.petHouseEnabled != 0
                    && (NativeConnection.getDataVersion() != 2 || IslandManager2.getInstance().getSelected().getStatus() != 0)) {
                PetHouseManager.getInstance().setState(0);
                PetHouseManager.getInstance().setPetOwner(IslandManager2.getInstance().getSelected());
                ISFramework.handleTap((int) x, (int) y);
            }
        }
    }

    @Override
	public final void prepareRender() {
        // A 1x1 footprint is centred on its tile by shifting both axes by half a tile.
        if (sizeX == 1 && sizeY == 1) {
            model.getPosition().x = position.x + 0.5f;
            model.getPosition().z = position.z + 0.5f;
            // For objectId 55125 the model is aimed from the eye toward the focus on every draw.
            if (objectId == 55125) {
                model.setTarget(IslandStore.getStore().getFocus());
                model.setOrigin(IslandStore.getStore().getEye());
            }
            this.viewPos.x = model.getPosition().x;
            this.viewPos.y = model.getPosition().y;
            this.viewPos.z = model.getPosition().z;
            // The target effect floats half a unit above the model.
            renderer.copyPosition(new Vector3(model.getPosition().x, model.getPosition().y + 0.5f, model.getPosition().z));
        } else {
            // An odd number of quarter turns swaps the footprint axes, so an odd sizeX shifts z
            // instead of x; for example sizeX 3 and sizeY 2 at 0° shift only x. Axes left
            // unshifted keep the value `tick` copied in.
            if (rotation.y / 90.0f % 2.0f != 0.0f) {
                if (sizeX % 2 != 0)
                    model.getPosition().z = position.z + 0.5f;
                if (sizeY % 2 != 0)
                    model.getPosition().x = position.x + 0.5f;
            } else {
                if (sizeX % 2 != 0)
                    model.getPosition().x = position.x + 0.5f;
                if (sizeY % 2 != 0)
                    model.getPosition().z = position.z + 0.5f;
            }
            viewPos.x = model.getPosition().x;
            viewPos.y = model.getPosition().y;
            viewPos.z = model.getPosition().z;
            renderer.copyPosition(new Vector3(model.getPosition().x, model.getPosition().y + 0.5f, model.getPosition().z));
            if (objectId == 55125) {
                model.setTarget(IslandStore.getStore().getFocus());
                model.setOrigin(IslandStore.getStore().getEye());
            }
        }
        model.render();
    }

    @Override
	public final void tick() {
        // Wraps the angle back by one turn when it passes ±360.
        if (this.rotation.y > 360.0f)
            this.rotation.y -= 360.0f;
        else if (this.rotation.y < -360.0f) {
            this.rotation.y += 360.0f;
        }
        model.copyPosition(position);
        if (kind == 14) {
            // Kind 14 takes the camera's y angle turned 180 degrees, so it ignores its own
            // rotation.
            targetRotation.y = IslandStore.getStore().getAngles().y - 180.0f;
            model.setRotation(targetRotation);
        } else {
            model.setRotation(rotation);
        }
        model.setScale2(scale);
        this.renderer.setRotation(this.rotation);
        model.updateAnimation();
        // Replaces `shade` with the fresh projection that the `updateShade` call at the end uses
        // to place the sprite.
        shade = GlProjection.project(position);
        // Kinds 14 and 18 animate at the full frame delta and the others at half, truncated, for
        // example 33 becomes 16.
        if (kind == 14 || kind == 18) {
            model.setSpeed((int) FrameClock.getFrameDelta());
        } else {
            model.setSpeed((int) (FrameClock.getFrameDelta() / 2.0));
        }
        updateShade();
    }

    @Override
	public final void onLoad() {
    }

    @Override
	public final void onStartMove() {
        // Ignored while a move is in progress. The search widens through 0.5, 1.0 and 1.5 only
        // while the target is still too high, and it goes ahead to the last probed tile even if
        // all three fail.
        if (moveState != 1) {
            tileX = Math.round(position.x);
            tileY = Math.round(position.z);
            if (IslandManager.getInstance().getTexture().getHeightAround(tileX, tileY, 0.0f) > 25.5f)
                this.searchTile(0.5f);
            if (IslandManager.getInstance().getTexture().getHeightAround(tileX, tileY, 0.0f) > 25.5f)
                this.searchTile(1.0f);
            if (IslandManager.getInstance().getTexture().getHeightAround(tileX, tileY, 0.0f) > 25.5f)
                this.searchTile(1.5f);
            moveState = 1;
            // Each step covers a tenth of the gap, for example a position of 3.2 and a tile of 4
            // give 0.08 per step, so about ten calls.
            moveDeltaX = (tileX - position.x) / 10.0f;
            moveDeltaY = (tileY - position.z) / 10.0f;
        }
    }

    @Override
	public final void onStep() {
        // The y values are equal, so only the horizontal distance to the tile counts.
        if (Vector3.distance(position, new Vector3(tileX, position.y, tileY)) > 0.01f) {
            position.x += moveDeltaX;
            position.z += moveDeltaY;
            return;
        }
        Vector3 tilePos = new Vector3(tileX, position.y, tileY);
        Vector3 rendererPos = new Vector3(tilePos.x, tilePos.y + 0.5f, tilePos.z);
        // Uses the same half-tile rule as `prepareRender` for odd footprints.
        if (rotation.y / 90.0f % 2.0f != 0.0f) {
            if (sizeX % 2 != 0)
                rendererPos.z += 0.5f;
            if (sizeY % 2 != 0)
                rendererPos.x += 0.5f;
        } else {
            if (sizeX % 2 != 0)
                rendererPos.x += 0.5f;
            if (sizeY % 2 != 0)
                rendererPos.z += 0.5f;
        }
        renderer.copyPosition(rendererPos);
        model.copyPosition(tilePos);
        model.setRotation(rotation);
        model.updateAnimation();
        shade = GlProjection.project(tilePos);
        // `position` becomes a new vector here, so references taken earlier through `getPosition`
        // stop following the object.
        position = tilePos;
        moveState = 0;
        moveDeltaX = 0;
        moveDeltaY = 0;
    }

    public final void setKind(int kind) {
        this.kind = kind;
    }
}
