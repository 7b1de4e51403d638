/*
 * Orbit camera for the island scene. It keeps a focus point, pitch and yaw angles and a distance,
 * derives an eye position from them, and loads a gluLookAt model-view matrix in applyLookAt.
 * update() is the per-frame driver: it first advances any fixed-view transition, then steps a
 * pending focus blend, then re-follows the player avatar or a followed object according to
 * IslandStore.cameraMode. setCameraMode switches between numbered modes and saves or restores
 * distance and angles along the way. Pan input, the tilt counter, the mode and the followed object
 * id are shared through static fields, so other code steers the camera by writing them between
 * frames.
 */
package com.galnenia.iruna_alpha.island;

import android.opengl.GLU;

import javax.microedition.khronos.opengles.GL11;

import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.gl.Vector2;
import com.galnenia.iruna_alpha.gl.Vector3;
import com.galnenia.iruna_alpha.map.HeightField;

public final class CameraController {
    /**
     * Per-frame pan input, in degrees per 32 units of frame delta. updateEye adds panX to pitch
     * and panY to yaw, and update zeroes both while the camera is locked.
     */
    public static float panX = 0;
    public static float panY = 0;
    /**
     * Yaw offsets in degrees that updateEye's occlusion loop tests. The shortest clear distance
     * over all entries is kept, but the eye direction comes from the last entry; with the single 0
     * only the direct view line is tested.
     */
    static final int[] angleOffsets = {0};

    /**
     * Remaining fixed-view transition time in frame-delta units. startTransition sets it to
     * duration * 100, and update subtracts the capped frame delta until it drops below zero.
     */
    float transitionTime;

    private float distance;
    private float smoothedDistance;
    /**
     * Weight of the newest distance sample in updateEye's easing. It stays at 0.8 until the first
     * updateSmoothing call, and inverseSmoothing is kept equal to 1 - smoothing.
     */
    private float smoothing = 0.8F;
    private float inverseSmoothing = 1.0f - this.smoothing;
    /**
     * While true, setYaw, setPitch and setYawAndUpdate leave the angles and eye untouched, pan
     * input is dropped, and updateEye probes only one sample.
     */
    private boolean locked;
    /**
     * blendTo fills these so that update can move the focus linearly over blendFrames calls.
     */
    private int blendFrames;
    /**
     * View saved on entering modes 3, 5 or 10 and put back by modes 4 and 6.
     */
    private float savedDistance;
    private Vector3 pendingTarget;
    private Vector3 pendingStep;
    /**
     * When true, the end of a transition leaves fixed view instead of settling on the target
     * vectors; reset clears it.
     */
    private boolean returning;

    /**
     * In fixed view, applyLookAt uses fixedEye and fixedCenter, and update skips all following.
     */
    boolean fixedView = false;
    boolean transitionActive = false;

    Vector3 fixedEye = new Vector3();
    Vector3 fixedCenter = new Vector3();
    /**
     * End points that update interpolates fixedEye and fixedCenter toward.
     */
    Vector3 targetEye = new Vector3();
    Vector3 targetCenter = new Vector3();

    private Vector3 eye = new Vector3();
    private Vector3 focus = new Vector3();
    private Vector3 upVector = new Vector3(0.0f, 1.0f, 0.0f);
    /**
     * angles.x is pitch and angles.y is yaw, both in degrees; the eye math reads only these two.
     */
    private Vector3 angles = new Vector3(15.0f, 80.0f, 0.0f);
    private Vector3 savedAngles = new Vector3(15.0f, 80.0f, 0.0f);

    /**
     * reset sets the distance fields and also writes the shared IslandStore.cameraMode and
     * counter, so construction resets them too.
     */
    private CameraController() {
        this.reset();
    }

    CameraController(byte unused) {
        this();
    }

    /**
     * Copies the coordinates rather than keeping the reference, and raises the focus 1.75 above
     * the target; setFocus does the same.
     */
    private void followTarget(Vector3 target) {
        this.focus.x = target.x;
        this.focus.y = target.y + 1.75F;
        this.focus.z = target.z;
    }

    /**
     * With a frame delta of 16 the weight is 0.2 and the inverse 0.8. A delta of 80 or more gives
     * 1, which makes updateEye jump straight to the new distance.
     */
    private void updateSmoothing() {
        this.smoothing = Math.min(0.0125F * (float) FrameClock.getFrameDelta(), 1.0F);
        this.inverseSmoothing = 1.0f - this.smoothing;
    }

    /**
     * Expects the focus to be set and updateSmoothing to have run this frame, because both feed
     * the easing and eye placement below.
     */
    private void updateEye() {
        HeightField heightField = IslandManager.getInstance().getTexture();
        if (!this.locked) {
            // A frame delta of 32 with panX 1 raises the pitch by one degree.
            float delta = (float) (FrameClock.getFrameDelta() / 32.0);
            Vector3 newAngles = this.angles.copy();
            newAngles.x += panX * delta;
            newAngles.y += panY * delta;
            // In tilt mode 1, panning past the pitch range of [12, 40] moves IslandStore.counter
            // instead, and in mode 0 update adds that counter to the focus height.
            if (GameConfig.cameraTiltMode == 1) {
                // Panning beyond the pitch limits tilts the view through the counter instead.
                if (IslandStore.counter > 0 && panX > 0.0F) {
                    // Example: counter 10, delta 1 and panX 2 give 10 - 5 = 5. The pitch stays
                    // where it was until the counter reaches 0.
                    IslandStore.counter = (int) ((float) IslandStore.counter - delta * panX * 2.5F);
                    if (IslandStore.counter < 0) {
                        IslandStore.counter = 0;
                    }
                    newAngles.x = this.angles.x;
                } else if (newAngles.x < 12.0f || newAngles.x > 40.0f) {
                    // Panning down below 12 (panX negative) raises the counter up to
                    // cameraTiltMax. Panning up above 40 lowers it toward 0.
                    IslandStore.counter = (int) ((float) IslandStore.counter - delta * panX * 2.5F);
                    if (IslandStore.counter < 0) {
                        IslandStore.counter = 0;
                    } else if (IslandStore.counter > GameConfig.cameraTiltMax) {
                        IslandStore.counter = GameConfig.cameraTiltMax;
                    }
                    newAngles.x = Math.min(40.0f, newAngles.x);
                    newAngles.x = Math.max(12.0f, newAngles.x);
                }
            } else {
                newAngles.x = Math.min(40.0f, newAngles.x);
                newAngles.x = Math.max(12.0f, newAngles.x);
            }
            this.angles = newAngles;
        }
        // Both values come from the pitch, angles.x, converted from degrees.
        float sinY = (float) Math.sin(this.angles.x * 0.017453292519943295);
        float cosY = (float) Math.cos(this.angles.x * 0.017453292519943295);
        float maxDistance = this.distance;
        float offsetX = 0.0F;
        float offsetZ = 0.0F;
        for (int i = 0; i < angleOffsets.length; i++) {
            offsetX = (float) Math.sin((this.angles.y + (float) angleOffsets[i]) * 0.017453292519943295);
            offsetZ = (float) Math.cos((this.angles.y + (float) angleOffsets[i]) * 0.017453292519943295);
            if (!this.locked) {
                // March outward from the focus and stop short of terrain that blocks the view.
                float innerDistance = 0.1F;
                // The ray advances by step until a sample is blocked or maxDistance is reached. It
                // then backs off one step, halves the step and retries, and stops once the step is
                // below 0.1. With distance 8 and nothing in the way, the result is 7.9375.
                float step = 1.0F;
                while (true) {
                    innerDistance = Math.min(innerDistance + step, maxDistance);
                    // The (distance - innerDistance) term lifts samples near the focus above the
                    // plain pitch line.
                    float rayHeight = this.focus.y + sinY * innerDistance + (this.distance - innerDistance);
                    float samplePos = cosY * innerDistance;
                    int cell = heightField.getValueAt(this.focus.x - offsetX * samplePos, this.focus.z - samplePos * offsetZ);
                    // A sample blocks when the cell is not 1 and the height (256 - cell) * scale +
                    // offset + 1 is at least the ray height. Reaching maxDistance also ends the
                    // march.
                    if (cell != 1 && !((float) (256 - cell) * heightField.getScale() + heightField.getOffset() + 1.0F < rayHeight)
                            || !(innerDistance < maxDistance)) {
                        innerDistance -= step;
                        if (!(step < 0.1F)) {
                            step /= 2.0F;
                            continue;
                        }
                        maxDistance = Math.min(maxDistance, innerDistance);
                        break;
                    }
                }
            } else if (heightField.getValueAt(this.focus.x - offsetX * 1.0F, this.focus.z - offsetZ * 1.0F) == 0) {
                maxDistance = 0.5F;
            }
        }
        // The floor keeps the eye from collapsing onto the focus when terrain blocks right next to
        // it.
        maxDistance = Math.max(maxDistance, 0.3F);
        // Exponential easing: with smoothing 0.2, a new limit of 4 and a previous value of 8, the
        // result is 7.2.
        this.smoothedDistance = maxDistance * this.smoothing + this.smoothedDistance * this.inverseSmoothing;
        // When pulled in, the eye rises by 0.8 of the lost distance; with distance 8 and smoothed
        // 4 that is 3.2 units higher.
        float eyeY = this.focus.y + this.smoothedDistance * sinY + (this.distance - this.smoothedDistance) * 0.8F;
        float horizontal = this.smoothedDistance * cosY;
        // The eye sits behind the focus, opposite the yaw direction, at the horizontal part of the
        // smoothed distance.
        float eyeX = this.focus.x - offsetX * horizontal;
        float eyeZ = this.focus.z - offsetZ * horizontal;
        this.eye.y = eyeY;
        this.eye.x = eyeX;
        this.eye.z = eyeZ;
        this.eye = this.eye;
    }

    /**
     * Leaves the angles, the fixed view and any transition as they are.
     */
    public final void reset() {
        this.returning = false;
        this.distance = 8.0F;
        this.savedDistance = this.distance;
        this.smoothedDistance = this.distance;
        com.galnenia.iruna_alpha.island.IslandStore.cameraMode = 0;
        this.locked = false;
        this.blendFrames = 0;
        com.galnenia.iruna_alpha.island.IslandStore.counter = 0;
    }

    /**
     * Places the eye at the full distance with no occlusion test or easing, using the same x sign
     * as updateEye. Pitch 15 and distance 8 give an eye about 2.07 above the focus and 7.73 away
     * horizontally.
     */
    public final void setYaw(float yaw) {
        if (!this.locked) {
            this.angles.y = yaw;
            this.eye.y = this.focus.y + (float) (Math.sin(this.angles.x * 0.017453292519943295) * (double) this.distance);
            double horizontal = (double) this.distance * Math.cos(this.angles.x * 0.017453292519943295);
            this.eye.x = this.focus.x - (float) (Math.sin(this.angles.y * 0.017453292519943295) * horizontal);
            this.eye.z = this.focus.z - (float) (Math.cos(this.angles.y * 0.017453292519943295) * horizontal);
            this.eye = this.eye;
        }
    }

    /**
     * Switches the camera mode that IslandStore.cameraMode records. followedObjectId keeps the followed
     * object index, or -1 when no object is followed.
     */
    public final void setCameraMode(int mode, int index) {
        // Mode 0 does nothing while the stored mode is 3 or 5. Modes 1, 2 and 5 act only when an
        // object with that index exists, and unmatched modes change nothing.
        Vector3 new_eye;
        Vector3 new_center;
        int x;
        int y;
        float h;
        Vector3 obj;
        if (mode == 0 && com.galnenia.iruna_alpha.island.IslandStore.cameraMode != 3 && com.galnenia.iruna_alpha.island.IslandStore.cameraMode != 5) {
            com.galnenia.iruna_alpha.island.IslandStore.followedObjectId = -1;
            this.followTarget(com.galnenia.iruna_alpha.avatar.PlayerAvatar.getInstance().getPosition());
            this.updateSmoothing();
            this.updateEye();
            if (com.galnenia.iruna_alpha.island.IslandStore.cameraMode == 0) {
                obj = this.focus;
                // The counter is added as radians only if the camera was already in mode 0;
                // counter 90 lifts the focus by about 1.571.
                obj.y = (float) ((double) obj.y + Math.toRadians(com.galnenia.iruna_alpha.island.IslandStore.counter));
            }
            com.galnenia.iruna_alpha.island.IslandStore.cameraMode = 0;
        } else if (mode == 3) {
            com.galnenia.iruna_alpha.island.IslandStore.followedObjectId = -1;
            x = com.galnenia.iruna_alpha.island.IslandManager.getInstance().getMenuX();
            y = com.galnenia.iruna_alpha.island.IslandManager.getInstance().getMenuY();
            h = com.galnenia.iruna_alpha.island.IslandManager.getInstance().getTexture().getHeightAtCell(x, y, true);
            new_eye = new Vector3(x, h, y);
            // setYawAndUpdate below overwrites this vector's x, y and z unless the camera is
            // locked.
            new_center = new Vector3(x, 2.0F, y + 3);
            // Distance and angles are saved only when not coming from mode 8 or 3, so switching
            // between 8 and 3, or repeating 3, keeps the view saved before either.
            if (com.galnenia.iruna_alpha.island.IslandStore.cameraMode != 8 && com.galnenia.iruna_alpha.island.IslandStore.cameraMode != 3) {
                this.savedDistance = this.distance;
                this.savedAngles.x = this.angles.x;
                this.savedAngles.y = this.angles.y;
                this.savedAngles.z = this.angles.z;
            }
            this.distance = 8.0F;
            this.angles.x = 0.0F;
            this.angles.z = 0.0F;
            this.setFocus(new_eye);
            this.eye = new_center;
            // With pitch 0 and distance 8, yaw 160 places the eye at the focus height, about 2.74
            // along +x and 7.52 along +z.
            this.setYawAndUpdate(160.0F);
            com.galnenia.iruna_alpha.island.IslandStore.cameraMode = 3;
        } else if (mode == 8) {
            // Same setup as mode 3 with yaw 180, but no view is saved, so a later mode 4 or 6
            // restores whatever was saved before.
            com.galnenia.iruna_alpha.island.IslandStore.cameraMode = 8;
            com.galnenia.iruna_alpha.island.IslandStore.followedObjectId = -1;
            x = com.galnenia.iruna_alpha.island.IslandManager.getInstance().getMenuX();
            y = com.galnenia.iruna_alpha.island.IslandManager.getInstance().getMenuY();
            h = com.galnenia.iruna_alpha.island.IslandManager.getInstance().getTexture().getHeightAtCell(x, y, true);
            new_eye = new Vector3(x, h, y);
            new_center = new Vector3(x, 2.0F, y + 3);
            distance = 8.0F;
            angles.x = 0.0F;
            angles.z = 0.0F;
            setFocus(new_eye);
            eye = new_center;
            setYawAndUpdate(180.0F);
        } else if (mode == 10) {
            com.galnenia.iruna_alpha.island.IslandStore.followedObjectId = -1;
            // The distance of 21 is applied only on entry, so a zoom made with adjustZoom survives
            // re-entering 10 from 10 or 11.
            if (com.galnenia.iruna_alpha.island.IslandStore.cameraMode != 10 && com.galnenia.iruna_alpha.island.IslandStore.cameraMode != 11) {
                this.savedDistance = this.distance;
                this.savedAngles.x = this.angles.x;
                this.savedAngles.y = this.angles.y;
                this.savedAngles.z = this.angles.z;
                this.distance = 21.0F;
            }
            this.angles.x = 45.0F;
            this.angles.y = 152.0F;
            this.angles.z = 0.0F;
            // setPitch leaves eye.y as it was, so setYawAndUpdate follows it and places the eye
            // fully. With pitch 45 and distance 21, the eye is about 14.85 above the focus.
            this.setPitch(this.angles.x);
            this.setYawAndUpdate(this.angles.y);
            com.galnenia.iruna_alpha.island.IslandStore.cameraMode = 10;
        } else if (mode == 11) {
            // Same angles as mode 10, but it keeps the current distance and saves nothing.
            com.galnenia.iruna_alpha.island.IslandStore.followedObjectId = -1;
            this.angles.x = 45.0F;
            this.angles.y = 152.0F;
            this.angles.z = 0.0F;
            this.setPitch(this.angles.x);
            this.setYawAndUpdate(this.angles.y);
            com.galnenia.iruna_alpha.island.IslandStore.cameraMode = 11;
        } else if (mode == 8) {
            com.galnenia.iruna_alpha.island.IslandStore.cameraMode = 8;
            com.galnenia.iruna_alpha.island.IslandStore.followedObjectId = -1;
            x = com.galnenia.iruna_alpha.island.IslandManager.getInstance().getMenuX();
            y = com.galnenia.iruna_alpha.island.IslandManager.getInstance().getMenuY();
            h = com.galnenia.iruna_alpha.island.IslandManager.getInstance().getTexture().getHeightAtCell(x, y, true);
            new_eye = new Vector3(x, h, y);
            new_center = new Vector3(x, 2.0F, y + 3);
            distance = 8.0F;
            angles.x = 0.0F;
            angles.z = 0.0F;
            setFocus(new_eye);
            eye = new_center;
            setYawAndUpdate(180.0F);
        } else if (mode == 5) {
            if (com.galnenia.iruna_alpha.island.IslandManager2.getInstance().getObjectById(index) != null) {
                // Saving and placement happen only on the first entry, so repeated calls in mode 5
                // keep both the saved view and the current view.
                if (com.galnenia.iruna_alpha.island.IslandStore.cameraMode != 5) {
                    com.galnenia.iruna_alpha.island.IslandStore.cameraMode = 5;
                    com.galnenia.iruna_alpha.island.IslandStore.followedObjectId = index;
                    x = com.galnenia.iruna_alpha.island.IslandManager.getInstance().getMenuX();
                    y = com.galnenia.iruna_alpha.island.IslandManager.getInstance().getMenuY();
                    // Since setFocus adds 1.75, the focus ends up 0.75 above the cell height,
                    // offset by 0.5 in x and 1 in z.
                    h = com.galnenia.iruna_alpha.island.IslandManager.getInstance().getTexture().getHeightAtCell(x, y, true) - 1.0F;
                    new_eye = new Vector3(x + 0.5F, h, y + 1);
                    new_center = new Vector3(x, 2.0F, y);
                    this.savedDistance = this.distance;
                    this.distance = 8.0F;
                    this.savedAngles.x = this.angles.x;
                    this.savedAngles.y = this.angles.y;
                    this.savedAngles.z = this.angles.z;
                    this.angles.x = 30.0F;
                    this.angles.z = 0.0F;
                    this.setFocus(new_eye);
                    this.eye = new_center;
                    this.setYawAndUpdate(180.0F);
                }
            }
        } else if (mode == 1 && index != -1) {
            if (com.galnenia.iruna_alpha.island.IslandManager2.getInstance().getObjectById(index) != null) {
                com.galnenia.iruna_alpha.island.IslandStore.cameraMode = 1;
                // Only the mode and id are set here. update then re-reads the object position
                // every frame through createPosition.
                Vector3 pos = com.galnenia.iruna_alpha.island.IslandManager2.getInstance().getObjectById(index).position;
                com.galnenia.iruna_alpha.island.IslandStore.followedObjectId = index;
                this.followTarget(pos);
                this.updateSmoothing();
                this.updateEye();
            }
        } else if (mode == 2 && index != -1) {
            if (com.galnenia.iruna_alpha.island.IslandManager2.getInstance().getObjectById(index) != null) {
                com.galnenia.iruna_alpha.island.IslandStore.cameraMode = 2;
                Vector3 pos = com.galnenia.iruna_alpha.island.IslandManager2.getInstance().getObjectById(index).position;
                com.galnenia.iruna_alpha.island.IslandStore.followedObjectId = index;
                this.followTarget(pos);
                this.updateSmoothing();
                this.updateEye();
            }
        } else if (mode == 4) {
            com.galnenia.iruna_alpha.island.IslandStore.cameraMode = 0;
            com.galnenia.iruna_alpha.island.IslandStore.followedObjectId = -1;
            // Restores the saved view, and updateEye then runs its occlusion and easing, so the
            // distance eases in rather than jumping.
            this.distance = this.savedDistance;
            Vector3 pos = com.galnenia.iruna_alpha.avatar.PlayerAvatar.getInstance().getPosition();
            this.setFocus(pos);
            this.angles.x = this.savedAngles.x;
            this.angles.y = this.savedAngles.y;
            this.angles.z = this.savedAngles.z;
            this.updateEye();
        } else if (mode == 6) {
            com.galnenia.iruna_alpha.island.IslandStore.cameraMode = 0;
            com.galnenia.iruna_alpha.island.IslandStore.followedObjectId = -1;
            this.distance = this.savedDistance;
            Vector3 pos = com.galnenia.iruna_alpha.avatar.PlayerAvatar.getInstance().getPosition();
            this.setFocus(pos);
            // Unlike mode 4, this snaps the eye to the saved angles at full distance before
            // updateEye eases it.
            this.setPitch(this.savedAngles.x);
            this.setYawAndUpdate(this.savedAngles.y);
            this.angles.x = this.savedAngles.x;
            this.angles.y = this.savedAngles.y;
            this.angles.z = this.savedAngles.z;
            this.updateEye();
        } else if (mode == 7) {
            // Mode 7 does not touch followedObjectId or the angles. The eye is placed 200 units up
            // above the centre cell, which is 32,32 for island 50001 and 64,64 for any other
            // island.
            com.galnenia.iruna_alpha.island.IslandStore.cameraMode = 7;
            if (com.galnenia.iruna_alpha.island.IslandManager.getInstance().getCurrentIslandId() == 50001) {
                h = com.galnenia.iruna_alpha.island.IslandManager.getInstance().getTexture().getHeightAtCell(32.0F, 32.0F, true);
                new_eye = new Vector3(32.0F, h, 32.0F);
                obj = new Vector3(32.0F, 200.0F, 35.0F);
                this.setFocus(new_eye);
                this.eye = obj;
            } else {
                h = com.galnenia.iruna_alpha.island.IslandManager.getInstance().getTexture().getHeightAtCell(64.0F, 64.0F, true);
                new_eye = new Vector3(64.0F, h, 64.0F);
                new_center = new Vector3(64.0F, 200.0F, 70.0F);
                this.setFocus(new_eye);
                this.eye = new_center;
            }
        } else if (mode == 9) {
            // Same placement as mode 8, recorded as mode 9.
            com.galnenia.iruna_alpha.island.IslandStore.cameraMode = 9;
            com.galnenia.iruna_alpha.island.IslandStore.followedObjectId = -1;
            x = com.galnenia.iruna_alpha.island.IslandManager.getInstance().getMenuX();
            y = com.galnenia.iruna_alpha.island.IslandManager.getInstance().getMenuY();
            h = com.galnenia.iruna_alpha.island.IslandManager.getInstance().getTexture().getHeightAtCell(x, y, true);
            new_eye = new Vector3(x, h, y);
            new_center = new Vector3(x, 2.0F, y + 3);
            distance = 8.0F;
            angles.x = 0.0F;
            angles.z = 0.0F;
            setFocus(new_eye);
            eye = new_center;
            setYawAndUpdate(180.0F);
        }
    }

    /**
     * Keeps the reference, so later eye updates write into the caller's vector.
     */
    public final void setEye(Vector3 pos) {
        this.eye = pos;
    }

    /**
     * Calls made while a blend is running are ignored. Moving the focus from (0,0,0) to (10,0,0)
     * over 5 frames gives a step of 2: four updates add it, and the fifth sets the focus to the
     * target itself. Modes 0, 1 and 2 re-follow after the step, which overrides the blend.
     */
    public final void blendTo(Vector3 translation, int frameCount) {
        if (this.blendFrames <= 0) {
            this.pendingTarget = translation;
            this.pendingStep = translation.copy().subtract(this.focus);
            this.pendingStep.divideBy(frameCount);
            this.blendFrames = frameCount;
        }
    }

    /**
     * Each vector replaces the stored one only when its x is above 0, so passing x ≤ 0 keeps the
     * previous value. fixedView is not set here, and update interpolates only while it is true.
     */
    public final void startTransition(Vector3 eye1, Vector3 eye2, Vector3 center1, Vector3 center2, int duration) {
        this.followTarget(com.galnenia.iruna_alpha.avatar.PlayerAvatar.getInstance().getPosition());
        this.setYaw(com.galnenia.iruna_alpha.avatar.PlayerAvatar.getInstance().getRotation().y);
        if (0.0F < eye1.x) {
            this.fixedEye = eye1;
        }
        if (0.0F < eye2.x) {
            this.targetEye = eye2;
        }
        if (0.0F < center1.x) {
            this.fixedCenter = center1;
        }
        if (0.0F < center2.x) {
            this.targetCenter = center2;
        }
        this.transitionTime = duration * 100;
        this.transitionActive = true;
    }

    /**
     * Entering fixed view copies the current eye and focus into both the start and target vectors,
     * so the view holds still until a transition changes the targets. Leaving restores the eye
     * from targetEye and the focus from fixedCenter.
     */
    public final void setFixedView(boolean fixed) {
        if (!fixed) {
            this.eye = this.targetEye.copy();
            this.focus = this.fixedCenter.copy();
        } else {
            this.fixedEye = this.eye.copy();
            this.targetEye = this.eye.copy();
            this.fixedCenter = this.focus.copy();
            this.targetCenter = this.focus.copy();
        }
        this.fixedView = fixed;
    }

    /**
     * Reads whatever eye and focus the latest update or mode call left, so call it after those
     * each frame.
     */
    public final void applyLookAt() {
        if (this.fixedView) {
            com.galnenia.iruna_alpha.effect.GlGraphics.getGl().glMatrixMode(GL11.GL_MODELVIEW);
            com.galnenia.iruna_alpha.effect.GlGraphics.getGl().glLoadIdentity();
            GLU.gluLookAt(com.galnenia.iruna_alpha.effect.GlGraphics.getGl(), this.fixedEye.x, this.fixedEye.y, this.fixedEye.z,
                    this.fixedCenter.x, this.fixedCenter.y, this.fixedCenter.z, 0.0f, 1.0f, 0.0f);
        } else {
            com.galnenia.iruna_alpha.effect.GlGraphics.getGl().glMatrixMode(GL11.GL_MODELVIEW);
            com.galnenia.iruna_alpha.effect.GlGraphics.getGl().glLoadIdentity();
            GLU.gluLookAt(com.galnenia.iruna_alpha.effect.GlGraphics.getGl(), this.eye.x, this.eye.y, this.eye.z,
                    this.focus.x, this.focus.y, this.focus.z,
                    this.upVector.x, this.upVector.y, this.upVector.z);
        }
    }

    /**
     * Unlike setYaw, this refreshes the smoothing and puts eye.x on the +sin side. With yaw 90,
     * pitch 0 and distance 8, eye.x is focus.x + 8, whereas setYaw gives focus.x - 8.
     */
    public final void setYawAndUpdate(float yaw) {
        if (!this.locked) {
            this.updateSmoothing();
            this.angles.y = yaw;
            this.eye.y = this.focus.y + (float) (Math.sin(this.angles.x * 0.017453292519943295) * (double) this.distance);
            double horizontal = (double) this.distance * Math.cos(this.angles.x * 0.017453292519943295);
            this.eye.x = this.focus.x + (float) (Math.sin(this.angles.y * 0.017453292519943295) * horizontal);
            this.eye.z = this.focus.z - (float) (Math.cos(this.angles.y * 0.017453292519943295) * horizontal);
            this.eye = this.eye;
        }
    }

    /**
     * Public form of followTarget; it copies the coordinates and adds 1.75 to the height.
     */
    public final void setFocus(Vector3 vector) {
        this.focus.x = vector.x;
        this.focus.y = vector.y + 1.75F;
        this.focus.z = vector.z;
    }

    /**
     * Returns the live vector, so changes to it move the camera.
     */
    public final Vector3 getEye() {
        return this.eye;
    }

    /**
     * Stores the pitch and refreshes the smoothing, but recomputes only eye.x and eye.z from the
     * yaw and leaves eye.y as it was. Every shown caller therefore follows it with
     * setYawAndUpdate.
     */
    public final void setPitch(float current) {
        if (!this.locked) {
            this.updateSmoothing();
            this.angles.x = current;
            this.eye.x = this.focus.x + (float) (Math.sin(this.angles.y * 0.017453292519943295) * (double) this.distance);
            double horizontal = (double) this.distance * Math.cos(this.angles.y * 0.017453292519943295);
            this.eye.x = this.focus.x + (float) (Math.sin(this.angles.y * 0.017453292519943295) * horizontal);
            this.eye.z = this.focus.z - (float) (Math.cos(this.angles.y * 0.017453292519943295) * horizontal);
            this.eye = this.eye;
        }
    }

    public final Vector3 getFocus() {
        return this.focus;
    }

    public final void adjustZoom(float zoomDelta) {
        // Follow zoom applies in mode 0, and in mode 2 when followCameraControl is 1. Every other
        // mode takes the other branch.
        if (com.galnenia.iruna_alpha.island.IslandStore.cameraMode != 0
                && (GameConfig.followCameraControl != 1 || com.galnenia.iruna_alpha.island.IslandStore.cameraMode != 2)) {
            // Modes 10 and 11 take zoomDelta unscaled within [10, 21]. Every other mode ignores zoom.
            if (com.galnenia.iruna_alpha.island.IslandStore.cameraMode == 10 || com.galnenia.iruna_alpha.island.IslandStore.cameraMode == 11) {
                // Example: distance 21 and zoomDelta -3 give 18.
                this.distance += zoomDelta;
                this.distance = Math.max(this.distance, 10.0F);
                this.distance = Math.min(this.distance, 21.0F);
            }
        } else {
            // Follow-mode input is scaled by 1/65536, so zoomDelta = 65536 moves one unit. The range is
            // [5, 15], or [minZoomTenths / 10, 15] when minZoomOverride is 1. For example,
            // minZoomTenths 30 sets a floor of 3.0.
            this.distance += zoomDelta / 65536.0F;
            if (GameConfig.minZoomOverride == 1) {
                this.distance = Math.max(this.distance, GameConfig.minZoomTenths / 10.0F);
            } else {
                this.distance = Math.max(this.distance, 5.0F);
            }
            this.distance = Math.min(this.distance, 15.0F);
        }
    }

    /**
     * Returns the target radius, not the eased radius that updateEye actually uses.
     */
    public final float getDistance() {
        return this.distance;
    }

    public final Vector3 getAngles() {
        return this.angles;
    }

    /**
     * Gives the horizontal eye-to-focus direction scaled by smoothedDistance. With yaw 0 and pitch
     * 15 this is about (0, 0.966), since the horizontal part is cos(pitch) of the radius.
     */
    public final Vector2 getMoveForward() {
        Vector2 vector = new Vector2();
        vector.x = (this.focus.x - this.eye.x) / this.smoothedDistance;
        vector.y = (this.focus.z - this.eye.z) / this.smoothedDistance;
        return vector;
    }

    /**
     * The forward vector turned a quarter turn: forward (0, 1) becomes (1, 0).
     */
    public final Vector2 getMoveRight() {
        Vector2 vector = new Vector2();
        vector.x = (this.focus.z - this.eye.z) / this.smoothedDistance;
        vector.y = -(this.focus.x - this.eye.x) / this.smoothedDistance;
        return vector;
    }

    public final void update() {
        Vector3 target;
        Vector3 pos;
        float delta;
        float progress;
        if (this.fixedView) {
            // A negative time ends the transition: either leave fixed view, or settle exactly on
            // the targets.
            if (this.transitionTime < 0.0f) {
                this.transitionActive = false;
                if (this.returning) {
                    this.setFixedView(false);
                } else {
                    this.fixedEye = this.targetEye;
                    this.fixedCenter = this.targetCenter;
                }
            } else {
                delta = (float) FrameClock.getFrameDelta();
                // The cap of 100 bounds how far one long frame can advance the transition.
                delta = Math.min(delta, 100.0F);
                // Weight of the current view; the rest goes to the target view.
                float t = (this.transitionTime - delta) / this.transitionTime;
                progress = Math.min(Math.max(t, 0.0F), 1.0F);
                t = 1.0f - progress;
                Vector3 targetEye = this.targetEye.copy();
                Vector3 targetCenter = this.targetCenter.copy();
                this.fixedEye = this.fixedEye.multiplyBy(progress).add(targetEye.multiplyBy(t));
                this.fixedCenter = this.fixedCenter.multiplyBy(progress).add(targetCenter.multiplyBy(t));
                this.transitionTime -= delta;
            }
        }
        if (this.locked) {
            panX = 0.0F;
            panY = 0.0F;
        }
        if (!this.fixedView) {
            // The last frame assigns pendingTarget by reference rather than adding a step, so
            // rounding cannot leave the focus off target.
            if (this.blendFrames > 0) {
                this.blendFrames--;
                if (this.blendFrames == 0) {
                    this.focus = this.pendingTarget;
                } else {
                    this.focus.add(this.pendingStep);
                }
            }
            if (com.galnenia.iruna_alpha.island.IslandStore.cameraMode == 0) {
                this.updateSmoothing();
                // Smoothing comes first because updateEye uses it for this frame's easing.
                pos = com.galnenia.iruna_alpha.avatar.PlayerAvatar.getInstance().getPosition();
                this.followTarget(pos);
                this.updateEye();
                target = this.focus;
                // The counter lift comes after the eye is placed, so it tilts the view upward
                // without moving the eye. followTarget resets focus.y the next frame, so the lift
                // does not build up.
                target.y = (float) ((double) target.y + Math.toRadians(com.galnenia.iruna_alpha.island.IslandStore.counter));
            } else {
                if (com.galnenia.iruna_alpha.island.IslandStore.cameraMode != 5) {
                    if (com.galnenia.iruna_alpha.island.IslandStore.cameraMode != 3) {
                        if (com.galnenia.iruna_alpha.island.IslandStore.cameraMode == 2) {
                            // Follows the object with full occlusion and easing each frame; the
                            // counter lift applies only when followCameraControl is 1.
                            if (com.galnenia.iruna_alpha.island.IslandManager2.getInstance().getObjectById(com.galnenia.iruna_alpha.island.IslandStore.followedObjectId) != null) {
                                Vector3 objectPos = com.galnenia.iruna_alpha.island.IslandManager2.getInstance().getObjectById(com.galnenia.iruna_alpha.island.IslandStore.followedObjectId).createPosition();
                                this.followTarget(objectPos);
                                this.updateSmoothing();
                                this.updateEye();
                                if (GameConfig.followCameraControl == 1) {
                                    target = this.focus;
                                    target.y = (float) ((double) target.y + Math.toRadians(com.galnenia.iruna_alpha.island.IslandStore.counter));
                                }
                            }
                        } else if (com.galnenia.iruna_alpha.island.IslandStore.cameraMode == 1) {
                            // Only the focus follows here. The eye is not recomputed, so the
                            // camera turns in place to track the object.
                            if (com.galnenia.iruna_alpha.island.IslandManager2.getInstance().getObjectById(com.galnenia.iruna_alpha.island.IslandStore.followedObjectId) != null) {
                                Vector3 objectPos = com.galnenia.iruna_alpha.island.IslandManager2.getInstance().getObjectById(com.galnenia.iruna_alpha.island.IslandStore.followedObjectId).createPosition();
                                this.followTarget(objectPos);
                            }
                        } else if (com.galnenia.iruna_alpha.island.IslandStore.cameraMode == 10 || com.galnenia.iruna_alpha.island.IslandStore.cameraMode == 11) {
                            this.setPitch(this.angles.x);
                            this.setYawAndUpdate(this.angles.y);
                        }
                    }
                }
            }
        }
    }

    public final boolean isTransitionActive() {
        return this.transitionActive;
    }

    /**
     * The focus stays where the partial blend left it, and the next blendTo call is accepted.
     */
    public final void cancelBlend() {
        this.blendFrames = 0;
    }
}
