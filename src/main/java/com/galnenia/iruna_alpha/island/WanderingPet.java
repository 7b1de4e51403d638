/*
 * Drives one animated island object: it loads its model from a zip archive, keeps it on floor it
 * may stand on, reacts to taps and steps its animation through small state machines keyed by kind
 * and layer. Position holds the tile-anchored place, and offset gathers the random wandering done
 * in onLoad. Each tick copies position plus offset into the model, and prepareRender then centres
 * odd-sized footprints on tiles before drawing. Requested moves go through onStartMove, which
 * picks a rounded target tile, and onStep, which walks a tenth of the gap per call. onTouch sets
 * layer to 1 or 4, and tick carries it through 3 and 2 back to 0 as the animation reaches its
 * ends.
 */
package com.galnenia.iruna_alpha.island;

import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import com.galnenia.iruna_alpha.Native.NativeUnzip;
import com.galnenia.iruna_alpha.avatar.MbacModel;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.effect.ChatLogView;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.gl.GlProjection;
import com.galnenia.iruna_alpha.gl.Vector3;
import com.galnenia.iruna_alpha.island2.IslandDetail;
import com.galnenia.iruna_alpha.island3.PetHouseManager;
import com.galnenia.iruna_alpha.stall.StallManager;

// 動く動物クラス
public final class WanderingPet extends MapObject {
    /**
     * Created anew by every loadModel call; release, setMode, tick, prepareRender, onStep and
     * several onTouch branches dereference it, so loadModel must run first.
     */
    private MbacModel model;
    /**
     * Shared by two paths: moveBy keeps the last non-zero dx here, while onStartMove and onStep
     * use it as the per-call increment toward targetX; onStep zeroes it on arrival.
     */
    private float stepX; // 移動方向X
    private float stepY; // 移動方向Y
    private int targetX = 0; // 移動先X
    /**
     * Holds the z tile, not a screen y; onStartMove fills both targets from the rounded position.
     */
    private int targetY = 0; // 移動先Y
    private int wanderDirection; // 0: idle, 1 to 8: index into onLoad's angles plus one
    /**
     * Counted down by the frame delta in onLoad; once it is zero or below, a new direction and
     * duration are drawn.
     */
    private int wanderTimer; // time left in the current direction


    /**
     * Probes at distance step around the position: first ±x on the current target row, then ±z on
     * the rounded x column, then the four diagonals. It stops at the first tile whose floor height
     * is not above 25.5. If none passes, the target is left at the last probe (x-step, z-step), so
     * callers recheck the height. Example: at (4.2, 7.0) with step 1, where only (5,7) is free,
     * the first probe sets targetX = round(5.2) = 5 and ends.
     */
    private void findWalkableTile(float step) {
        float floorHeight = IslandManager.getInstance().getTexture().getHeightAround(this.targetX, this.targetY, 0.0f);

        // X方向
        if (floorHeight > 25.5f) {
            this.targetX = Math.round(this.position.x + step);
            floorHeight = IslandManager.getInstance().getTexture().getHeightAround(this.targetX, this.targetY, 0.0f);
            if (floorHeight > 25.5f) {
                this.targetX = Math.round(this.position.x - step);
                floorHeight = IslandManager.getInstance().getTexture().getHeightAround(this.targetX, this.targetY, 0.0f);
            }
        }

        // Z方向
        if (floorHeight > 25.5f) {
            // Puts x back on the object's own column so the z probes are not shifted by a failed x
            // probe.
            this.targetX = Math.round(this.position.x);
            this.targetY = Math.round(this.position.z + step);
            floorHeight = IslandManager.getInstance().getTexture().getHeightAround(this.targetX, this.targetY, 0.0f);
            if (floorHeight > 25.5f) {
                this.targetY = Math.round(this.position.z - step);
                floorHeight = IslandManager.getInstance().getTexture().getHeightAround(this.targetX, this.targetY, 0.0f);
            }
        }

        // 斜め移動
        if (floorHeight > 25.5f) {
            // Diagonals are tried in the order (+,+), (+,-), (-,+), (-,-).
            this.targetX = Math.round(this.position.x + step);
            this.targetY = Math.round(this.position.z + step);
            float diagonalHeight = IslandManager.getInstance().getTexture().getHeightAround(this.targetX, this.targetY, 0.0f);
            if (diagonalHeight > 25.5f) {
                this.targetY = Math.round(this.position.z - step);
                diagonalHeight = IslandManager.getInstance().getTexture().getHeightAround(this.targetX, this.targetY, 0.0f);
            }
            if (diagonalHeight > 25.5f) {
                this.targetX = Math.round(this.position.x - step);
                this.targetY = Math.round(this.position.z + step);
                if (IslandManager.getInstance().getTexture().getHeightAround(this.targetX, this.targetY, 0.0f) > 25.5f) {
                    this.targetY = Math.round(this.position.z - step);
                    IslandManager.getInstance().getTexture().getHeightAround(this.targetX, this.targetY, 0.0f);
                }
            }
        }
    }

     // 座標値の取得
    @Override // com.galnenia.iruna_alpha.island.MapObject
    public final Vector3 createPosition() {
        // Builds a new vector, so changing the result does not move the model.
        return new Vector3(this.model.getPosition().x, this.model.getPosition().y, this.model.getPosition().z);
    }

    public final MbacModel getModel() {
        return this.model;
    }

    public final int getIndex() {
        return this.animFrame;
    }
    // モデルデータ読み込み
    public final int loadModel(String archivePath, String modelFile, String bmpFile, String textureFile) {
        // The model entry wins. The bmp/texture pair is used only when modelFile is absent, and it
        // needs both entries present. Returns -1 when neither is found, otherwise the loader's
        // result; targetName records which entry was loaded.
        super.init();
        this.model = new MbacModel();
        this.model.reset();
        this.zipPath = archivePath;
        int result = -1;
        if (NativeUnzip.checkZipedFile(archivePath, modelFile)) {
            this.targetName = modelFile;
            result = this.model.loadMbacZip(archivePath, modelFile, 0, 0.0f);
            // Example: 5 frames gives maxFrame 500 and a duration of (5 - 1) * 15 = 60, i.e. 15
            // time units per frame step.
            int maxFrame = NativeGraphics.getMaxFrame(modelFile, 0) * 100;
            this.model.setDuration((maxFrame / 100 - 1) * 15);
        } else if (NativeUnzip.checkZipedFile(archivePath, bmpFile) && NativeUnzip.checkZipedFile(archivePath, textureFile)) {
            result = this.model.loadBmpZip(archivePath, bmpFile, textureFile);
            this.targetName = bmpFile;
        }
        return result;
    }
    @Override // com.galnenia.iruna_alpha.island.MapObject
    public final void release() {
        // The marker renderer and the model are released before the base class releases its own
        // resources.
        this.renderer.release();
        this.model.release();
        super.release();
    }

    @Override // com.galnenia.iruna_alpha.island.MapObject
    public final void moveBy(float dx, float dz) {
        // Tries the full step first, then only its z part, then only its x part, taking the first
        // whose floor is below 25.5; if all three are blocked, nothing moves. Non-zero dx/dz are
        // stored in stepX/stepY even when the move is refused.
        if (dx != 0.0f) {
            this.stepX = dx;
        }
        if (dz != 0.0f) {
            this.stepY = dz;
        }
        Vector3 next = new Vector3();
        next.z = this.position.z + dz;
        next.x = this.position.x + dx;
        // 移動先の床の高さ
        next.y = IslandManager.getInstance().getTexture().getHeightAround(Math.round(next.x), Math.round(next.z), 0.0f);
        // Strictly below 25.5 here, whereas findWalkableTile and onStartMove treat only heights
        // above 25.5 as blocked, so a floor of exactly 25.5 is accepted there but refused here.
        if (next.y < 25.5f) {
            this.position.z = next.z;
            this.position.x = next.x;
            // Height is eased rather than snapped: y becomes (y + timeScale) / 2 + floor / 2, e.g.
            // y 2, timeScale 0 and floor 4 give 3.
            this.position.y = (this.position.y + this.timeScale) * 0.5f;
            this.position.y += next.y * 0.5f;
        } else {
            next.y = IslandManager.getInstance().getTexture().getHeightAround(Math.round(this.position.x), Math.round(next.z), 0.0f);
            if (next.y < 25.5f) {
                this.position.z = next.z;
                this.position.y = (this.position.y + this.timeScale) * 0.5f;
                this.position.y += next.y * 0.5f;
            } else {
                next.y = IslandManager.getInstance().getTexture().getHeightAround(Math.round(next.x), Math.round(this.position.z), 0.0f);
                if (next.y < 25.5f) {
                    this.position.x = next.x;
                    this.position.y = (this.position.y + this.timeScale) * 0.5f;
                    this.position.y += next.y * 0.5f;
                }
            }
        }
    }

    public final void setPosition(Vector3 newPosition) {
        this.position = newPosition.copy();
    }
    // タッチ操作
    @Override // com.galnenia.iruna_alpha.island.MapObject
    public final void onTouch(float touchX, float touchY) {
        // Dispatches on kind: 16 and 200 toggle their animation, 30 starts storage preparation
        // only from layer 0, 31 opens the stall, and 51/52 hand the selection to the pet house.
        // Any other kind, or kind 30 outside layer 0, ignores the tap.
        if (IslandManager2.getInstance().isWithinViewWidth(touchX)) {
            if (this.kind != 16 && this.kind != 200) {
                if (this.kind != 30 || this.layer != 0) {
                    if (this.kind == 31) {
                        Vector3 screen = GlProjection.project(this.position);
                        if (screen.z < 1.0f) {
                            // Objects at depth 1 or beyond are skipped. The half-width of the hit
                            // square shrinks as depth nears 1, e.g. depth 0.9 with farPlane 2
                            // gives (int)(0.1 * 2 * 100) = 20 pixels.
                            int radius = (int) ((1.0f - screen.z) * GlGraphics.farPlane * 100.0f);
                            // screen.y is flipped against the view height before it is compared
                            // with touchY; all four edges are exclusive.
                            if (touchX > screen.x - ((float) radius) && touchX < ((float) radius) + screen.x && touchY > (GlGraphics.getViewHeight() - screen.y) - ((float) radius) && touchY < ((float) radius) + (GlGraphics.getViewHeight() - screen.y)) {
                                ISFramework.setTouchPosition((int) touchX, (int) touchY);
                                if (GameConfig.stallEnabled == 0) {
                                    ChatLogView.getInstance().addMessage(8, 0, "現在露店が使用出来ません");
                                } else {
                                    // The owner is the manager's current selection, not
                                    // necessarily this object, and the cast requires that
                                    // selection to be a WanderingPet.
                                    StallManager.getInstance().setOwner((WanderingPet) IslandManager2.getInstance().getSelected());
                                    // With data version 2 the stall opens only if its dialog is
                                    // already open; otherwise a wait message is shown. Version 1
                                    // saves the island before the readiness check.
                                    if (NativeConnection.getDataVersion() == 2) {
                                        StallManager.getInstance();
                                        if (StallManager.isStallDialogOpen()) {
                                            IslandDetail.setPendingMode(10);
                                            // Layer 1 with loop mode 0 and time 0 plays the
                                            // opening animation once from its start; tick returns
                                            // kind 31 to layer 0 when it ends.
                                            this.layer = 1;
                                            this.model.setLoopMode(0);
                                            this.model.setTime(0.0f);
                                        } else {
                                            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("isnalnd_wait_fin_connect"));
                                        }
                                    } else {
                                        if (NativeConnection.getDataVersion() == 1) {
                                            IslandManager2.getInstance().save();
                                        }
                                        if (StallManager.getInstance().isReadyToOpen()) {
                                            IslandDetail.setPendingMode(9);
                                            this.layer = 1;
                                            this.model.setLoopMode(0);
                                            this.model.setTime(0.0f);
                                        }
                                    }
                                }
                            }
                        }
                    } else if ((this.kind == 51 || this.kind == 52) && GameConfig.petHouseEnabled != 0 && (NativeConnection.getDataVersion() != 2 || IslandManager2.getInstance().getSelected().getStatus() != 0)) {
                        PetHouseManager.getInstance().setState(0);
                        PetHouseManager.getInstance().setPetOwner(IslandManager2.getInstance().getSelected());
                        ISFramework.setTouchPosition((int) touchX, (int) touchY);
                    }
                } else if (GameConfig.storageEnabled != 0) {
                    Vector3 screen = GlProjection.project(this.position);
                    if (screen.z < 1.0f) {
                        int radius = (int) ((1.0f - screen.z) * GlGraphics.farPlane * 100.0f);
                        if (touchX > screen.x - ((float) radius) && touchX < ((float) radius) + screen.x && touchY > (GlGraphics.getViewHeight() - screen.y) - ((float) radius) && touchY < ((float) radius) + (GlGraphics.getViewHeight() - screen.y)) {
                            ISFramework.setTouchPosition((int) touchX, (int) touchY);
                            // Layer 1 starts the storage cycle: tick moves it to 3 when the
                            // animation ends, to 2 once IslandDetail is back in mode 0, and to 0
                            // after the reverse play.
                            this.layer = 1;
                            this.model.setTime(0.0f);
                            IslandDetail.setPendingMode(7);
                            PlayerAvatar.getInstance().stopClickMove();
                            this.label = ISFramework.getString("island_storage_preparation");
                            PetTargetDialog.getInstance();
                            PetTargetDialog.showWithNote(this.targetId, this.tag, ISFramework.getString("island_storage_preparation"));
                            IslandManager2.getInstance();
                            IslandManager2.syncIsland();
                        }
                    }
                }
            } else {
                Vector3 screen = GlProjection.project(this.position);
                if (screen.z < 1.0f) {
                    int radius = (int) ((1.0f - screen.z) * GlGraphics.farPlane * 100.0f);
                    if (touchX > screen.x - ((float) radius) && touchX < screen.x + ((float) radius) && touchY > (GlGraphics.getViewHeight() - screen.y) - ((float) radius) && touchY < ((float) radius) + (GlGraphics.getViewHeight() - screen.y)) {
                        // A tap in layer 0 restarts the animation. A second tap on kind 200 while
                        // still in layer 1 sets layer 4, which tick ends with a return to 0
                        // instead of a loop.
                        if (this.layer == 0) {
                            ISFramework.setTouchPosition((int) touchX, (int) touchY);
                            this.layer = 1;
                            this.model.setTime(0.0f);
                        } else if (this.layer == 1 && this.kind == 200) {
                            ISFramework.setTouchPosition((int) touchX, (int) touchY);
                            this.layer = 4;
                        }
                    }
                }
            }
        }
    }
    @Override
    public final void prepareRender() {
        // A 1x1 object is centred on its tile on both axes. Larger footprints centre only the axes
        // with an odd tile count; even axes keep the position plus offset that tick copied in.
        if (this.sizeX == 1 && this.sizeY == 1) {
            this.model.getPosition().x = this.position.x + 0.5f + this.offset.x;
            this.model.getPosition().z = this.position.z + 0.5f + this.offset.z;
            this.viewPos.x = this.model.getPosition().x;
            this.viewPos.y = this.model.getPosition().y;
            this.viewPos.z = this.model.getPosition().z;
            // The renderer sits half a unit above the model.
            this.renderer.copyPosition(new Vector3(this.model.getPosition().x, this.model.getPosition().y + 0.5f, this.model.getPosition().z));
            this.model.render();
        } else {
            // rotation.y / 90 % 2 is non-zero for 90, 270 and -90, where the footprint is turned,
            // so sizeX then governs z and sizeY governs x. It is zero for 0 and 180. An angle that
            // is not a multiple of 90, such as 45, gives 0.5 and so also takes the swapped path.
            if (this.rotation.y / 90.0f % 2.0f != 0.0f) {
                if (this.sizeX % 2 != 0) {
                    this.model.getPosition().z = this.position.z + 0.5f + this.offset.z;
                }
                if (this.sizeY % 2 != 0) {
                    this.model.getPosition().x = this.position.x + 0.5f + this.offset.x;
                }
            } else {
                if (this.sizeX % 2 != 0) {
                    this.model.getPosition().x = this.position.x + 0.5f + this.offset.x;
                }
                if (this.sizeY % 2 != 0) {
                    this.model.getPosition().z = this.position.z + 0.5f + this.offset.z;
                }
            }
            this.viewPos.x = this.model.getPosition().x;
            this.viewPos.y = this.model.getPosition().y;
            this.viewPos.z = this.model.getPosition().z;
            this.renderer.copyPosition(new Vector3(this.model.getPosition().x, this.model.getPosition().y + 0.5f, this.model.getPosition().z));
            this.model.render();
        }
    }
    @Override
    public final void tick() {
        // 角度の確認
        if (this.rotation.y > 360.0f) {
            // Only one 360 is removed per call, and exactly ±360 is left as is.
            this.rotation.y -= 360.0f;
        } else if (this.rotation.y < -360.0f) {
            this.rotation.y += 360.0f;
        }
        // The model is drawn at position plus the wandering offset, while the shade below is
        // projected from position alone.
        Vector3 drawPos = new Vector3(this.position.x + this.offset.x, this.position.y + this.offset.y, this.position.z + this.offset.z);
        // モデルの位置、角度、大きさの更新
        this.model.copyPosition(drawPos);
        this.model.setRotation(this.rotation);
        this.model.setScale2(this.scale);
        this.renderer.setRotation(this.rotation);
        // 影の位置更新
        this.shade = GlProjection.project(this.position);
        // モード変更
        switch (this.layer) {
            // Layers 1 and 4 play forward at frameDelta * 15 / 100 per update, e.g. a delta of 100
            // gives 15.
            case 1:
            case 4:
                if (this.kind != 16 && this.kind != 200 && this.kind != 31) {
                    if (this.kind == 30) {
                        this.model.setSpeed((float) (FrameClock.getFrameDelta() * 15.0 / 100.0));
                        // When kind 30's animation ends, storage tab 1 is made pending and the
                        // object waits in layer 3 with an empty label.
                        if (this.model.getTime() >= this.model.getDuration()) {
                            IslandDetail.setPendingMode(3);
                            IslandDetail.setSelectedTab(1);
                            this.layer = 3;
                            this.label = "";
                            PetTargetDialog.getInstance();
                            PetTargetDialog.showWithNote(this.targetId, this.tag, "");
                        }
                    } else {
                        // Other kinds, including 17 and 51 that setMode puts in layer 1, keep
                        // playing forward with no layer change here.
                        this.model.setSpeed((float) (FrameClock.getFrameDelta() * 15.0 / 100.0));
                    }
                } else {
                    this.model.setSpeed((float) (FrameClock.getFrameDelta() * 15.0 / 100.0));
                    // At the end, kinds 16, 31 and 200 in layer 4 return to 0; kind 200 in layer 1
                    // restarts from time 0, looping until a tap moves it to 4.
                    if (this.model.getTime() >= this.model.getDuration()) {
                        if (this.kind != 200 || this.layer == 4) {
                            this.layer = 0;
                        } else {
                            this.model.setTime(0.0f);
                        }
                    }
                }
                this.model.updateTimeClamped();
                break;
            case 2:
                // Layer 2 plays the same animation backward until time reaches 0.
                this.model.setSpeed((float) -(FrameClock.getFrameDelta() * 15.0 / 100.0));
                if (this.model.getTime() <= 0.0f) {
                    this.layer = 0;
                    this.label = ISFramework.getString("island_check_storage");
                    // The dialog note is refreshed only when the dialog is showing this object's
                    // target.
                    if (this.targetId == PetTargetDialog.getInstance().getTargetId()) {
                        PetTargetDialog.getInstance();
                        PetTargetDialog.showWithNote(this.targetId, this.tag, ISFramework.getString("island_check_storage"));
                    }
                }
                this.model.updateTimeClamped();
                break;
            case 3:
                // Layer 3 waits for IslandDetail to return to mode 0 before starting the reverse
                // play.
                if (IslandDetail.getCurrentMode() == 0) {
                    this.layer = 2;
                    break;
                }
                break;
        }
        updateShade();
    }
    @Override
    public final void onLoad() {
        // Moves only offset, never position, so the tile anchor used by onStartMove, onStep and
        // onTouch's hit test stays put.
        float moveZ = 0.0f;
        // 移動方向ごとの角度
        float[] angles = {180.0f, 0.0f, 270.0f, 90.0f, 225.0f, 315.0f, 135.0f, 45.0f};
        // On expiry, about 30% of draws pick idle for under 2000 units, and the rest pick a
        // direction for under 3000. That call draws instead of decrementing.
        if (this.wanderTimer <= 0) {
            if (Math.random() < 0.3d) {
                this.wanderDirection = 0;
                this.wanderTimer = (int) (Math.random() * 2000.0d);
            } else {
                // Math.random() is below 1, so (int)(r * 8 + 1) lies in 1..8.
                this.wanderDirection = (int) ((Math.random() * 8.0d) + 1.0d);
                this.wanderTimer = (int) (Math.random() * 3000.0d);
            }
        } else {
            this.wanderTimer -= (int) FrameClock.getFrameDelta();
        }
        if (this.wanderDirection > 0 && this.wanderDirection <= 8) {
            float speed;
            // Mask bits 1 and 2 choose the speed: 2 is slowest, 4 is middle, and 0 or 6 is
            // fastest.
            switch (this.mask & 6) {
                case 2:
                    speed = 0.01f;
                    break;
                case 4:
                    speed = 0.03f;
                    break;
                default:
                    speed = 0.06f;
                    break;
            }
            // Example: direction 1 maps to 180°, giving x ≈ 0 and z = -speed; direction 8 maps to
            // 45°, giving about 0.707 * speed on each axis.
            float moveX = ((float) Math.sin(Math.toRadians(angles[this.wanderDirection - 1]))) * speed;
            float dz = speed * ((float) Math.cos(Math.toRadians(angles[this.wanderDirection - 1])));
            float nextX = this.position.x + this.offset.x + moveX;
            float nextZ = this.position.z + this.offset.z + dz;
            // Height is sampled at the exact float point position + offset + step. If it is
            // blocked, neither axis moves, but the rotation still turns toward the chosen
            // direction.
            float height = IslandManager.getInstance().getTexture().getHeightAtCell(nextX, nextZ, false);
            if (height < 25.5f) {
                this.position.y = (this.position.y + this.timeScale) * 0.5f;
                this.position.y += height * 0.5f;
                moveZ = dz;
            } else {
                moveX = 0.0f;
            }
            this.offset.x += moveX;
            this.offset.z += moveZ;
            this.rotation.y = angles[this.wanderDirection - 1];
        }
    }

    @Override // com.galnenia.iruna_alpha.island.MapObject
    public final void onStartMove() {
         // Repeat calls are ignored while a move runs (moveState 1); onStep resets it to 0 on
         // arrival.
         if (this.moveState != 1) {
             this.targetX = Math.round(this.position.x);
             this.targetY = Math.round(this.position.z);
             // Probe radii widen from 0.5 to 1, 1.5 and 3, and each later search runs only while
             // the current target is still blocked; after the last one, the move starts toward
             // whatever target is left.
             if (IslandManager.getInstance().getTexture().getHeightAround(this.targetX, this.targetY, 0.0f) > 25.5f) {
                 findWalkableTile(0.5f);
             }
             if (IslandManager.getInstance().getTexture().getHeightAround(this.targetX, this.targetY, 0.0f) > 25.5f) {
                 findWalkableTile(1.0f);
             }
             if (IslandManager.getInstance().getTexture().getHeightAround(this.targetX, this.targetY, 0.0f) > 25.5f) {
                 findWalkableTile(1.5f);
             }
             if (IslandManager.getInstance().getTexture().getHeightAround(this.targetX, this.targetY, 0.0f) > 25.5f) {
                 findWalkableTile(3.0f);
             }
             this.moveState = 1;
             // Each step is a tenth of the gap, e.g. x 2.3 toward tile 3 gives 0.07 per call,
             // about ten onStep calls.
             this.stepX = (this.targetX - this.position.x) / 10.0f;
             this.stepY = (this.targetY - this.position.z) / 10.0f;
         }
    }

    @Override // com.galnenia.iruna_alpha.island.MapObject
    public final void onStep() {
        // y is copied from position, so only the x/z distance counts against the 0.01 arrival
        // margin.
        if (Vector3.distance(this.position, new Vector3(this.targetX, this.position.y, this.targetY)) > 0.009999999776482582f) {
            this.position.x += this.stepX;
            this.position.z += this.stepY;
        } else {
            // On arrival, the renderer gets the same odd-size centring as prepareRender, while the
            // model is placed at the bare target without offset.
            Vector3 target = new Vector3(this.targetX, this.position.y, this.targetY);
            Vector3 rendererPos = new Vector3(target.x, target.y + 0.5f, target.z);
            if (this.rotation.y / 90.0f % 2.0f != 0.0f) {
                if (this.sizeX % 2 != 0) {
                    rendererPos.z += 0.5f;
                }
                if (this.sizeY % 2 != 0) {
                    rendererPos.x += 0.5f;
                }
            } else {
                if (this.sizeX % 2 != 0) {
                    rendererPos.x += 0.5f;
                }
                if (this.sizeY % 2 != 0) {
                    rendererPos.z += 0.5f;
                }
            }
            this.renderer.copyPosition(rendererPos);
            this.model.copyPosition(target);
            this.model.setRotation(this.rotation);
            this.model.updateTime();
            this.shade = GlProjection.project(target);
            // The target vector itself becomes position; clearing moveState and the steps lets
            // onStartMove run again.
            this.position = target;
            this.moveState = 0;
            this.stepX = 0.0f;
            this.stepY = 0.0f;
        }
    }
    /** Footprint width in tiles, as the island item data gives it. */
    public final void setWidth(int width) {
        this.sizeX = width;
    }

    /**
     * Kinds 16, 200 and 30 start idle in layer 0 with loop mode 0, and kind 30 also gets its
     * storage label; 17 and 51 start in layer 1, which tick plays forward. Any other kind keeps
     * its current layer. The first group needs the model from loadModel.
     */
    public final void setMode(int mode) {
        this.kind = mode;
        if (this.kind == 16 || this.kind == 200 || this.kind == 30) {
            this.layer = 0;
            this.model.setLoopMode(0);
            if (this.kind == 30 && this.layer == 0) {
                this.label = ISFramework.getString("island_check_storage");
            }
        } else if (this.kind == 17 || this.kind == 51) {
            this.layer = 1;
        }
    }
}
