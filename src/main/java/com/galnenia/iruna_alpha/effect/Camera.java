/*
 * Keeps a third-person camera orbiting the player avatar and loads it into the OpenGL modelview
 * matrix. Each frame, update either plays an orbit started by startTransition, or it advances the
 * scripted target-mode blend, follows the avatar, applies input speeds, auto-rotation and pitch
 * limits, shortens the distance where the height field blocks the view, smooths it and adds screen
 * shake. applyView must run afterwards. Angles are in degrees, x for pitch and y for yaw. Input
 * code writes the static speeds, and locked makes updateCamera and the yaw setters ignore input.
 */
package com.galnenia.iruna_alpha.effect;

import android.opengl.GLU;

import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ark.GameState;
import com.galnenia.iruna_alpha.ark.WarpController;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.field.FieldMapManager;
import com.galnenia.iruna_alpha.gl.Vector2;
import com.galnenia.iruna_alpha.gl.Vector3;
import com.galnenia.iruna_alpha.map.HeightField;
import com.galnenia.iruna_alpha.settings.GameSettings;
import com.galnenia.iruna_alpha.skill.BattleEventHandler;

import javax.microedition.khronos.opengles.GL10;

public final class Camera {
    // Orbit distance, orbit angles (degrees) and view vectors
    private float zoomDistance;
    /**
     * x holds pitch and y holds yaw, both in degrees; the defaults are 15 and 80.
     */
    private Vector3 angles;
    private Vector3 eye;
    private Vector3 focus;
    private Vector3 up;

    // Smoothed camera state (interpolated toward targets)
    private float currentDistance;

    // Camera control state
    private boolean locked;        // Prevent manual view changes
    private boolean resetPending;  // Return to normal view when the transition ends

    /**
     * When true, the height field no longer blocks the probe in updateCamera, so only the zoom
     * limit stops it.
     */
    private boolean collisionDisabled;
    private boolean wideRange;     // Extended zoom/pitch range

    // Distance smoothing factors
    private float followSpeed;
    /**
     * Always 1 - followSpeed; the two values weight the old and the new distance in the smoothing
     * step.
     */
    private float followInverse;

    // Remaining time of the orbit transition
    float transitionLeft;

    // Orbit target eye position
    Vector3 orbitEye;

    /**
     * Remaining time of the scripted target-mode blend; a negative value marks the blend as
     * finished.
     */
    float transitionTime;
    /**
     * Bit 1 makes the target-mode blend head for the live eye and the avatar instead of prevEye
     * and prevFocus.
     */
    private int flags;

    // Animated camera (scripted transitions)
    boolean targetMode;
    /**
     * Collects frame time so that a shake step fires every 100 units.
     */
    int tickCounter;
    /**
     * In target mode, applyView looks from eyeDest to focusDest, and update blends these two
     * toward their destinations.
     */
    Vector3 eyeDest;
    Vector3 focusDest;
    Vector3 prevEye;
    Vector3 prevFocus;
    /**
     * Yaw offsets, in degrees, that are probed for collision; with the single 0, only the view
     * direction is tested.
     */
    static final int[] offsets = {0};
    /**
     * Input rates, scaled by frame time / 32 in updateCamera. update sets both to zero while the
     * camera is locked or during the battle and warp states it checks.
     */
    public static float pitchSpeed = 0.0F;
    public static float yawSpeed = 0.0F;
    /**
     * Largest yaw change, in degrees, that auto-rotation makes in one updateCamera call.
     */
    public static float maxYawStep = 1.0F;
    /**
     * Pan offset of the view; a warp puts it back to 0.
     */
    public static float offsetX = 0.0F;
    public static float offsetY = 0.0F;

    /**
     * Sets up the vectors and default angles; reset then sets the zoom, the distance and the
     * control flags. CameraHolder reaches this constructor through the byte constructor.
     */
    private Camera() {
        followSpeed = 0.8F;
        followInverse = 1.0F - followSpeed;
        collisionDisabled = false;
        wideRange = false;
        orbitEye = new Vector3();
        transitionLeft = 0.0F;
        targetMode = false;
        eyeDest = new Vector3();
        focusDest = new Vector3();
        prevEye = new Vector3();
        prevFocus = new Vector3();
        eye = new Vector3();
        focus = new Vector3();
        up = new Vector3(0.0F, 1.0F, 0.0F);
        angles = new Vector3(15.0F, 80.0F, 0.0F);

        reset();
    }

    Camera(byte marker) {
        this();
    }

    // Update focus position (shift up slightly for better view)
    private void updateFocus(Vector3 target) {
        focus.x = target.x;
        // Lifts the focus 1.75 above the avatar, plus the game state's extra height; setFocus adds
        // only 1.75.
        focus.y = target.y + 1.75F + WarpController.getInstance().getGameState().focusHeightOffset;
        focus.z = target.z;
    }

    // Derive smoothing factors from the frame time
    private void updateSmoothing() {
        // Example: a frame time of 16 gives 0.2, so the distance closes a fifth of its gap each
        // frame. A frame time of 80 or more gives 1, and the distance jumps straight to its
        // target.
        followSpeed = Math.min(0.0125F * (float) FrameClock.getFrameDelta(), 1.0F);
        followInverse = 1.0F - followSpeed;
    }

    // Update camera position above player
    private void updateCamera() {
        HeightField heightField = FieldMapManager.getInstance().getCurrentMap();
        float horizontalDist;
        float x;
        float pitchScale;

        if (!locked) {
            // pitchScale and horizontalDist are reused below for other values. Here a frame time
            // of 32 applies one full unit of pitchSpeed.
            pitchScale = (float) (FrameClock.getFrameDelta() / 32.0D);
            angles.x += (float) ((double) pitchScale * (double) pitchSpeed);

            // Update yaw to follow player
            if (GameConfig.cameraAutoRotate == 1) {
                // The player's yaw is wrapped into 0-360 and approached by at most maxYawStep per
                // call, the short way round. Example: at yaw 350 with a target of 10 the gap is
                // 340, so the yaw rises to 351 and wraps past 360.
                horizontalDist = (PlayerAvatar.getInstance().getRotation().y + 360.0F) % 360.0F;
                if (horizontalDist < angles.y) {
                    if ((double) (angles.y - horizontalDist) > 180.0D) //180.0D == half of 360
                        // Rotate intentionally (crosses 360)
                        angles.y += maxYawStep;
                    else if ((double) (angles.y - horizontalDist) < maxYawStep) {
                        angles.y = horizontalDist;
                    } else {
                        angles.y -= maxYawStep;
                    }
                } else if (horizontalDist > angles.y) {
                    if (horizontalDist - angles.y > 180.0F) {
                        // Rotate intentionally (crosses 360)
                        angles.y -= maxYawStep;
                    } else if ((double) (horizontalDist - angles.y) < maxYawStep) {
                        angles.y = horizontalDist;
                    } else {
                        angles.y += maxYawStep;
                    }
                }
                angles.y = angles.y + (float) ((double) pitchScale * (double) yawSpeed);

                // Normalize to 0-360 range
                angles.y = (angles.y + 360.0F) % 360.0F;
            } else {
                angles.y = angles.y + (float) ((double) pitchScale * (double) yawSpeed);
            }

            // Clamp pitch to safe range (prevents flipping)
            if (!wideRange) {
                // Pitch stays within 12 to 40 degrees normally, and within -80 to 80 in wide
                // range.
                angles.x = Math.min(40.0F, angles.x);
                angles.x = Math.max(12.0F, angles.x);
            } else {
                angles.x = Math.min(80.0F, angles.x);
                angles.x = Math.max(-80.0F, angles.x);
            }
        }

        float pitchSin = (float) Math.sin((double) angles.x * 0.017453292519943295);
        float pitchCos = (float) Math.cos((double) angles.x * 0.017453292519943295);
        float distanceToCollision = zoomDistance;

        // Collision detection
        float xOffsetX = 0.0F;
        float xOffsetZ = 0.0F;

        for (int i = 0; i < offsets.length; i++) {
            xOffsetX = (float) Math.sin((double) (angles.y + (float) offsets[i]) * 0.017453292519943295);
            xOffsetZ = (float) Math.cos((double) (angles.y + (float) offsets[i]) * 0.017453292519943295);

            if (!locked) {
                // Marches a probe outward along the view line, starting at 0.1 with steps of 1. On
                // a blocked point, or at the full distance, it steps back and halves the step;
                // once the step is below 0.1, that point becomes the distance. Example: with zoom
                // 8 and nothing in the way, it ends at 7.9375.
                float candidate = 0.1F;
                float increment = 1.0F;

                while (true) {
                    candidate = (float) Math.min(candidate + increment, (double) distanceToCollision);
                    // The probe height adds the distance not yet used (zoom - candidate), so
                    // shorter probes sit higher.
                    horizontalDist = focus.y + pitchSin * candidate + (zoomDistance - candidate);
                    x = pitchCos * candidate;
                    pitchScale = x * xOffsetZ;
                    // Cell 1 never blocks and cell 0 always blocks. Any other value v blocks when
                    // (256 - v) * scale + offset + 1 is not below the probe height.
                    int cellValue = heightField.getValueAt(focus.x - x * xOffsetX, focus.z - pitchScale);

                    // Step back and halve the step; stop once the step is below 0.1
                    if (!collisionDisabled && cellValue != 1
                            && (cellValue == 0 || !((256 - cellValue) * heightField.getScale() + heightField.getOffset() + 1.0F < horizontalDist))
                            || !(candidate < distanceToCollision)) {
                        candidate -= increment;
                        if (!(increment < 0.1F)) {
                            increment /= 2.0F;
                            continue;
                        }
                        distanceToCollision = Math.min(distanceToCollision, candidate);
                        break;
                    }
                }
            } else if (heightField.getValueAt(focus.x - xOffsetX, focus.z - xOffsetZ) == 0) {
                // While locked there is no probe: only a cell of 0 one unit behind the focus cuts
                // the distance to 0.5.
                distanceToCollision = 0.5F;
            }
        }

        // The smoothed target distance never drops below 0.3.
        distanceToCollision = Math.max(distanceToCollision, 0.3F);

        // Interpolate with smoothing to reduce camera jumps
        currentDistance = currentDistance * followInverse + distanceToCollision * followSpeed;
        // The eye rises by 0.8 of the distance taken off the zoom, so a view pulled in by a wall
        // looks down more steeply.
        pitchScale = focus.y + currentDistance * pitchSin + (zoomDistance - currentDistance) * 0.8F;
        x = currentDistance * pitchCos;
        float eyeX = focus.x - xOffsetX * x;
        float eyeZ = focus.z - xOffsetZ * x;
        eye.y = pitchScale;
        eye.x = eyeX;
        eye.z = eyeZ;

        eye = eye;
    }

    // Reset camera to defaults
    public final void reset() {
        // Angles, focus and target-mode state are left as they are.
        resetPending = false;
        zoomDistance = 8.0F;

        currentDistance = zoomDistance;
        locked = false;
        collisionDisabled = false;
        wideRange = false;
    }

    // Set view direction
    public final void setYaw(float yaw) {
        // Places the eye on a sphere of radius zoomDistance, with no collision and no smoothing.
        // This is refused while the camera is locked.
        if (!locked) {
            angles.y = yaw;

            eye.y = focus.y + (float) (Math.sin((double) angles.x * 0.017453292519943295) * (double) zoomDistance);
            double horizontalDist = Math.cos((double) angles.x * 0.017453292519943295) * (double) zoomDistance;
            eye.x = focus.x - (float) (Math.sin((double) angles.y * 0.017453292519943295) * horizontalDist);
            eye.z = focus.z - (float) (Math.cos((double) angles.y * 0.017453292519943295) * horizontalDist);

            eye = eye;
        }
    }

    // Lock camera control (no user input allowed)
    public final void lockView(int yaw) {
        // snapYaw ignores the lock, so this call turns the view even when the camera is already
        // locked, and then holds it.
        snapYaw(yaw);
        locked = true;
    }

    // Reset camera to player position
    public final void attachToPlayer(PlayerAvatar player) {
        // The height offset is zeroed here, so the next updateFocus gives the same point as
        // setFocus. A shake count of 0 ends the shake after one more step.
        setFocus(player.getPosition());
        WarpController.getInstance().getGameState().shakeCount = 0;
        WarpController.getInstance().getGameState().focusHeightOffset = 0.0F;

        locked = false;
        resetPending = false;
    }

    // Request return to the normal view once the current transition ends
    public final void requestReset(boolean unused) {
        resetPending = true;
    }

    // Set camera transition targets
    public final void setTargets(Vector3 eyeTarget, Vector3 prevEyeTarget, Vector3 focusTarget, Vector3 prevFocusTarget, int duration) {
        // Refreshes the focus first, so the -1 and -2 cases copy or share a current focus.
        updateFocus(PlayerAvatar.getInstance().getPosition());
        Vector3 offset = new Vector3(0.0F, 0.0F, 0.0F);
        // The -0.5 shift on x and z applies only in a drawable area with cameraTileOffset set to
        // 1.
        if (GameSettings.isDrawableArea(FieldMapManager.getInstance().getAreaId()) && GameConfig.cameraTileOffset == 1) {
            offset.x = -0.5F;
            offset.z = -0.5F;
        }

        Vector3 eyeShifted = eyeTarget.copy().add(offset);
        Vector3 prevEyeShifted = prevEyeTarget.copy().add(offset);
        Vector3 focusShifted = focusTarget.copy().add(offset);
        Vector3 prevFocusShifted = prevFocusTarget.copy().add(offset);

        // Positive or below -2: shifted target; -2: share current vector; otherwise a copy of it
        eyeDest = 0.0F < eyeTarget.x || eyeTarget.x < -2.0F ? eyeShifted : ((double) eyeTarget.x == -2.0D ? eye : eye.copy());
        prevEye = 0.0F < prevEyeTarget.x || prevEyeTarget.x < -2.0F ? prevEyeShifted : ((double) prevEyeTarget.x == -2.0D ? eye : eye.copy());
        focusDest = 0.0F < focusTarget.x || focusTarget.x < -2.0F ? focusShifted : ((double) focusTarget.x == -2.0D ? focus : focus.copy());
        prevFocus = 0.0F < prevFocusTarget.x || prevFocusTarget.x < -2.0F ? prevFocusShifted : ((double) prevFocusTarget.x == -2.0D ? focus : focus.copy());

        // Duration is given in units of 100
        transitionTime = (float) (duration * 100);

        // Any negative prevFocusTarget.x sets bit 1. flags is only OR-ed here, and it is cleared
        // when the blend ends.
        if ((double) prevFocusTarget.x < 0.0D) {
            flags |= 1;
        }
    }

    // Direct position set
    public final void setEye(Vector3 newEye) {
        // Keeps the caller's vector, so later in-place changes such as the shake move that vector
        // too.
        eye = newEye;
    }

    // Apply camera transform (call before rendering each frame)
    public final void applyView() {
        // Target mode draws from eyeDest toward focusDest with a fixed up vector; otherwise eye,
        // focus and up are used.
        if (targetMode) {
            GlGraphics.getGl().glMatrixMode(GL10.GL_MODELVIEW);
            GlGraphics.getGl().glLoadIdentity();
            GLU.gluLookAt(GlGraphics.getGl(), eyeDest.x, eyeDest.y, eyeDest.z, focusDest.x, focusDest.y, focusDest.z, 0.0F, 1.0F, 0.0F);
        } else {
            GlGraphics.getGl().glMatrixMode(GL10.GL_MODELVIEW);
            GlGraphics.getGl().glLoadIdentity();
            GLU.gluLookAt(GlGraphics.getGl(), eye.x, eye.y, eye.z, focus.x, focus.y, focus.z, up.x, up.y, up.z);
        }
    }

    // Snap to exact yaw value
    public final void snapYaw(float yaw) {
        // Places the eye the same way as setYaw, but without the lock check.
        angles.y = yaw;

        eye.y = focus.y + (float) (Math.sin((double) angles.x * 0.017453292519943295) * (double) zoomDistance);
        double horizontalDist = Math.cos((double) angles.x * 0.017453292519943295) * (double) zoomDistance;
        eye.x = focus.x - (float) (Math.sin((double) angles.y * 0.017453292519943295) * horizontalDist);
        eye.z = focus.z - (float) (Math.cos((double) angles.y * 0.017453292519943295) * horizontalDist);

        eye = eye;
    }

    // Set focus slightly above the given position
    public final void setFocus(Vector3 newFocus) {
        focus.x = newFocus.x;
        focus.y = newFocus.y + 1.75F;
        focus.z = newFocus.z;
    }

    // Toggle animated camera mode
    public final void setTargetMode(boolean enable) {
        if (!enable) {
            // On leaving target mode, the eye takes the blend's destination prevEye, while the
            // focus keeps the current blended focusDest.
            eye = prevEye.copy();
            focus = focusDest.copy();
            flags = 0;
            resetPending = false;
        } else {
            // On entering, all four points start at the current view, so nothing moves until
            // setTargets gives destinations.
            eyeDest = eye.copy();
            prevEye = eye.copy();
            focusDest = focus.copy();
            prevFocus = focus.copy();
        }

        targetMode = enable;
    }

    public final Vector3 getEye() {
        return eye;
    }

    public final Vector3 getPosition() { return getEye(); }
    public final Vector3 getEyePosition() { return getEye(); }
    public final Vector3 getTarget() { return getFocus(); }
    public final Vector3 getRotation() { return getAngles(); }
    public final void setTarget(PlayerAvatar player) { attachToPlayer(player); }
    public final void lookAt(Vector3 target) { setFocus(target); }
    public final void setLookAt(Vector3 target) { setFocus(target); }
    public final void setAngle(float yaw) { snapYaw(yaw); }
    public final void setActive(boolean enable) { setTargetMode(enable); }
    public final void setParams(Vector3 eyeTarget, Vector3 prevEyeTarget, Vector3 focusTarget, Vector3 prevFocusTarget, int duration) {
        setTargets(eyeTarget, prevEyeTarget, focusTarget, prevFocusTarget, duration);
    }

    // A script or a warp holds the view still; manual changes are refused until it is released.
    public final void setDisabled(boolean disable) { locked = disable; }
    /**
     * Writes the same flag as setDisabled, so either call releases a hold set by the other.
     */
    public final void setFollowPaused(boolean paused) { locked = paused; }

    // Instant orbit to yaw
    public final void rotateToYaw(float yaw) {
        if (!locked) {
            updateSmoothing();
            angles.y = yaw;

            // Calculate eye position from spherical coordinates
            eye.y = focus.y + (float) (Math.sin((double) angles.x * 0.017453292519943295) * (double) zoomDistance);
            double horizontalDist = Math.cos((double) angles.x * 0.017453292519943295) * (double) zoomDistance;
            eye.x = focus.x - (float) (Math.sin((double) angles.y * 0.017453292519943295) * horizontalDist);
            eye.z = focus.z - (float) (Math.cos((double) angles.y * 0.017453292519943295) * horizontalDist);

            eye = eye;
        }
    }

    // Toggle collision detection
    public final void setCollisionDisabled(boolean disable) {
        collisionDisabled = disable;
    }

    // Getters
    public final Vector3 getFocus() {
        return focus;
    }

    // Start a smooth orbit to the given yaw
    public final void startTransition(float yaw) {
        // Refused while locked or in target mode. The orbit point uses the smoothed distance and
        // keeps the current eye height.
        if (!locked && !targetMode) {
            updateSmoothing();
            angles.y = yaw;

            Vector3 pos = new Vector3();
            float yawSin = (float) Math.sin((double) angles.y * 0.017453292519943295);
            float yawCos = (float) Math.cos((double) angles.y * 0.017453292519943295);
            float horizontalDist = (float) Math.cos((double) angles.x * 0.017453292519943295) * currentDistance;
            float posX = focus.x - yawSin * horizontalDist;
            float posZ = focus.z - yawCos * horizontalDist;

            pos.y = eye.y;
            pos.x = posX;
            pos.z = posZ;
            orbitEye = pos.copy();
            transitionLeft = yaw;
        }
    }

    // Camera smoothed distance
    public final float getDistance() {
        return currentDistance;
    }

    // Adjust zoom level
    public final void adjustZoom(float amount) {
        // Example: an amount of 32768 adds 0.5. The lower limit is 5, or minZoomTenths / 10 when
        // customMinZoom is set (35 gives 3.5), and 2 in wide range; 12 caps every case.
        zoomDistance += amount / 65536.0F;
        if (!wideRange) {
            if (GameConfig.customMinZoom == 1) {
                zoomDistance = Math.max(zoomDistance, GameConfig.minZoomTenths / 10.0F);
            } else {
                zoomDistance = Math.max(zoomDistance, 5.0F);
            }
        } else {
            zoomDistance = Math.max(zoomDistance, 2.0F);
        }

        // Upper clamp (prevent excessive zoom)
        zoomDistance = Math.min(zoomDistance, 12.0F);
    }

    public final Vector3 getAngles() {
        return angles;
    }

    // Forward/right vectors for camera-relative controls
    public final Vector2 getForward() {
        Vector2 dir = new Vector2();
        // Dividing by the smoothed distance rather than the horizontal gap gives a length of about
        // cos(pitch), which is 0.97 at 15 degrees.
        dir.x = (focus.x - eye.x) / currentDistance;
        dir.y = (focus.z - eye.z) / currentDistance;
        return dir;
    }

    public final Vector2 getRight() {
        Vector2 right = new Vector2();
        // Perpendicular to forward
        right.x = (focus.z - eye.z) / currentDistance;
        right.y = -(focus.x - eye.x) / currentDistance;
        return right;
    }

    public final boolean isLocked() {
        return locked;
    }

    // Update camera state (call once per frame)
    public final void update() {
        // While an orbit runs, only the eye moves: there is no focus follow, target-mode blend or
        // shake that frame.
        if (transitionLeft > 0.0F) {
            // Interpolate from current position to fixed orbit point
            float frameTime = (float) FrameClock.getFrameDelta();
            // Example: 200 left with a frame of 50 gives a weight of 0.75, which moves the eye a
            // quarter of the way to orbitEye.
            float weight = Math.min(Math.max((transitionLeft - frameTime) / transitionLeft, 0.0F), 1.0F);
            Vector3 dest = orbitEye.copy();
            eye = eye.multiplyBy(weight).add(dest.multiplyBy(1.0F - weight));
            eye = eye;
            transitionLeft -= frameTime;
        } else {
            // Disable camera rotation during certain effects
            if ((BattleEventHandler.getInstance().hasKind19Skill7067()
                    || BattleEventHandler.getInstance().hasKind1Skill7214()
                    || WarpController.getInstance().getWarpPhase() != 0)
                    && !WarpController.getInstance().isRunning()
                    && !WarpController.getInstance().isWarpActive()) {
                // Manual rotation stops during either listed battle skill or a nonzero warp phase,
                // but not while the warp controller is running or its warp is active.
                pitchSpeed = 0.0F;
                yawSpeed = 0.0F;
            }

            // Handle animated camera targets
            if (targetMode) {
                if (transitionTime < 0.0F) {
                    // Transition complete
                    if (resetPending) {
                        setTargetMode(false);
                        resetPending = false;
                    } else {
                        // Hold at the final targets
                        eyeDest = prevEye;
                        focusDest = prevFocus;
                    }
                    flags = 0;
                } else {
                    // Caps the step at 100, so one long frame cannot skip most of the blend.
                    float dt = Math.min((float) FrameClock.getFrameDelta(), 100.0F);
                    // Example: 500 left with a step of 50 gives a weight of 0.9, moving the points
                    // 10% of the way. Once the step reaches what is left, the weight is 0 and the
                    // points land exactly.
                    float weight = Math.min(Math.max((transitionTime - dt) / transitionTime, 0.0F), 1.0F);
                    float inverseWeight = 1.0F - weight;

                    if ((flags & 1) != 0) {
                        // Blend toward the current eye and the avatar
                        Vector3 dest = eye.copy();
                        eyeDest = eyeDest.multiplyBy(weight).add(dest.multiplyBy(inverseWeight));
                        Vector3 avatarPos = PlayerAvatar.getInstance().getPosition().copy();
                        focusDest = focusDest.multiplyBy(weight).add(avatarPos.multiplyBy(inverseWeight));
                    } else {
                        // Standard interpolation
                        Vector3 dest = prevEye.copy();
                        Vector3 focusPos = prevFocus.copy();
                        eyeDest = eyeDest.multiplyBy(weight).add(dest.multiplyBy(inverseWeight));
                        focusDest = focusDest.multiplyBy(weight).add(focusPos.multiplyBy(inverseWeight));
                    }

                    transitionTime -= dt;
                }
            }

            // Stop rotation when locked
            if (locked) {
                pitchSpeed = 0.0F;
                yawSpeed = 0.0F;
            }

            GameState gs = WarpController.getInstance().getGameState();
            updateSmoothing();
            // Focus and eye are rebuilt from the avatar each frame, so shake offsets on them last
            // only until the next update.
            updateFocus(PlayerAvatar.getInstance().getPosition());
            updateCamera();

            // Handle screen shake
            if (gs.shakeCount >= 0) {
                tickCounter = (int) ((long) tickCounter + FrameClock.getFrameDelta());
                if (tickCounter >= 100) {
                    // Keeps the leftover time for the next step. Counts of 254 or less step down
                    // until a negative count ends the shake. Counts above 255 step down to 255,
                    // after which 255 and 256 alternate, so the shake goes on until the count is
                    // set elsewhere.
                    tickCounter -= 100;

                    // Count down remaining shakes (255 counts up)
                    if (gs.shakeCount <= 254) {
                        gs.shakeCount--;
                    } else if (gs.shakeCount > 255) {
                        gs.shakeCount--;
                    } else {
                        gs.shakeCount++;
                    }

                    // Calculate offset from shake amplitude
                    float offset = (float) gs.shakeAmplitude / 100.0F;

                    // Alternate upward/downward each step
                    if (gs.shakeCount % 2 == 0) {
                        // Example: an amplitude of 20 gives ±0.2, with the sign flipping each
                        // step, so eyeDest and focusDest come back after every pair of steps.
                        offset = -offset;
                    }

                    // Shift eye, focus and target points vertically
                    eye.y += offset;
                    focus.y += offset;
                    eyeDest.y += offset;
                    focusDest.y = focusDest.y + offset;
                }
            }
        }
    }

    // Update camera smoothing and position
    public final void refresh() {
        // Follows the avatar without the orbit, the target-mode blend, the speed zeroing or the
        // shake.
        updateSmoothing();
        updateFocus(PlayerAvatar.getInstance().getPosition());
        updateCamera();
    }

    public final boolean isTargetMode() {
        return targetMode;
    }

    public final boolean isResetPending() {
        return resetPending;
    }

    // Force immediate transition completion
    public final void stopTransition() {
        // Ends the blend the same way update does when its time runs out; -1 keeps update treating
        // it as finished.
        transitionTime = -1.0F;

        if (resetPending) {
            setTargetMode(false);
            resetPending = false;
        } else {
            eyeDest = prevEye;
            focusDest = prevFocus;
        }

        flags = 0;
    }
}
