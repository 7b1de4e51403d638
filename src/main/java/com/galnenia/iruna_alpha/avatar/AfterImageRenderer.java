/*
 * Draws after-image copies of avatars from a list of AfterImageFrame snapshots, each holding a
 * motion, positions, a scale and a color. reset(mode) empties that list and loads the look
 * settings of one preset. renderFrame draws a single snapshot by passing the motion's part ids,
 * the frame's transforms and its packed color to a native renderer, then runs optional glow and
 * emissive passes chosen by GameConfig. Callers fill the public frames list and pass indexes
 * within it; whether a frame is drawn also depends on the player avatar's state.
 */
package com.galnenia.iruna_alpha.avatar;

import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.gl.Vector3;

import java.util.Vector;

public final class AfterImageRenderer {

    boolean active;
    /**
     * Snapshots in the order callers add them; renderFrame reads an element by index, so an index
     * outside 0..size-1 throws.
     */
    public Vector<AfterImageFrame> frames;
    int mode;
    int frame;
    int width;
    int alphaOffset;
    int color;
    int alpha;
    int yOffset;
    Vector3 scale;
    Vector3 tint;
    boolean visible;
    int tick;
    int lastTick;

    public AfterImageRenderer() {
        active = false;
        mode = 0;
        frame = 0;
        color = 0x00ffffff;
        alphaOffset = 0;
        width = 5;
        alpha = 255;
        yOffset = -16;
        scale = new Vector3(1.0f, 1.0f, 1.0f);
        tint = new Vector3(0.0f, 0.0f, 0.0f);
        visible = false;
        tick = 0;
        lastTick = 0;
        frames = new Vector<>();
    }

    /**
     * Clears the stored frames and restores the constructor's defaults, then applies the preset
     * for mode on top. A mode other than 1, 2 or 3 keeps the defaults, but the value is still
     * stored in mode.
     */
    public final void reset(int mode) {
        // The list is public and may have been set to null from outside, so it is recreated before
        // it is cleared.
        if (frames == null) {
            frames = new Vector<>();
        }
        if (!frames.isEmpty()) {
            frames.clear();
        }
        this.color = 0x00ffffff;
        alphaOffset = 0;
        width = 5;
        alpha = 255;
        yOffset = -16;
        scale = new Vector3(1.0f, 1.0f, 1.0f);
        tint = new Vector3(0.0f, 0.0f, 0.0f);
        visible = false;
        tick = 0;
        this.lastTick = 0;
        this.frame = 0;
        this.mode = 0;
        this.frame = 0;
        this.mode = 0;
        active = false;
        this.mode = mode;
        // Presets 1 and 2 differ only in color. Preset 3 lowers alpha to 144, moves yOffset from
        // -16 to 16 and sets a small nonzero tint.
        switch (mode) {
            case 0:
            default:
                break;

            case 1:
                this.color = 0x00ffff00;
                alphaOffset = 0;
                width = 6;
                alpha = 240;
                yOffset = -16;
                scale = new Vector3(1.0f, 1.0f, 1.0f);
                tint = new Vector3(0.0f, 0.0f, 0.0f);
                visible = false;
                tick = 0;
                lastTick = 0;
                break;

            case 2:
                this.color = 0x008899ff;
                alphaOffset = 0;
                width = 6;
                alpha = 240;
                yOffset = -16;
                scale = new Vector3(1.0f, 1.0f, 1.0f);
                tint = new Vector3(0.0f, 0.0f, 0.0f);
                visible = false;
                tick = 0;
                lastTick = 0;
                break;

            case 3:
                this.color = 0x00ff0000;
                alphaOffset = 0;
                width = 6;
                alpha = 144;
                yOffset = 16;
                scale = new Vector3(1.0f, 1.0f, 1.0f);
                tint = new Vector3(0.05f, 0.05f, 0.05f);
                visible = false;
                tick = 0;
                lastTick = 0;
                break;
        }
    }

    /**
     * Draws the stored frame at frameIndex. Nothing is drawn when the skip rule below holds or
     * when the motion's bodyStyleId is 0.
     */
    public final void renderFrame(int frameIndex) {
        AvatarMotion motion = frames.get(frameIndex).unit;

        // The first frames are skipped while the avatar walks and the player stands still
        if (frameIndex > 3 || motion.getMotionIndex() != ActionType.WALK.ordinal() || PlayerAvatar.getInstance().getState() != ActionType.STOP.ordinal()) {
            Vector3 position = frames.get(frameIndex).position;
            Vector3 prevPosition = frames.get(frameIndex).prevPosition;
            Vector3 scale = frames.get(frameIndex).scale;
            AfterImageFrame imgFrame = frames.get(frameIndex);

            // Puts the frame's alpha in the top byte above its rgb. For example, alpha 240 and rgb
            // 0x00ffff00 give 0xf0ffff00. The rgb must keep its top byte clear, or the addition
            // carries into the alpha.
            int argb = (imgFrame.alpha << 24) + imgFrame.rgb;

            if (motion.bodyStyleId != 0) {
                // The push is matched by the pop after the glow and emissive passes, so any matrix
                // change made while this frame is drawn is undone before the method returns.
                GlGraphics.getGl().glPushMatrix();
                // The motion's ids are grouped per part here and unpacked again in the fixed
                // argument order of the native call.
                int[] headParts = new int[]{motion.headModelId, motion.headPartId, motion.headKind};
                int[] hairParts = new int[]{motion.renderMode, motion.hairId};
                int[] bodyParts = new int[]{motion.bodyStyleId, motion.subModelId};
                int[] equipParts = new int[]{motion.bodyModelId, motion.bodyPartId, motion.bodyKind, motion.bodyIndex};
                int[] accessoryParts = new int[]{motion.shieldModelId, motion.shieldPartId, motion.shieldKind};
                int[] weaponParts = new int[]{motion.weaponModelId, motion.weaponPartId, motion.weaponKind};
                // The weapon counts as shown when MotionManager reports it for this state and
                // action, or when the motion is an emotion. The non-short-circuit | means
                // isWeaponShown is called even for emotions.
                boolean weaponShown = MotionManager.getInstance().isWeaponShown(motion.stateType, motion.actionIndex) | motion.isEmotion;
                // A hidden weapon is sent as zero ids, and the same weaponShown flag also goes to
                // the glow and emissive passes.
                if (!weaponShown) {
                    weaponParts[0] = 0;
                    weaponParts[1] = 0;
                    weaponParts[2] = 0;
                }
                // Besides the part ids, the call takes the current and previous positions, the
                // frame's scale, the packed color, the motion's state, action and time, and this
                // renderer's visible flag.
                NativeGraphics.RenderIrunaAvatarAfterImage(headParts[0], headParts[1], headParts[2], hairParts[0], hairParts[1], bodyParts[0], bodyParts[1], equipParts[0], equipParts[1], equipParts[2], equipParts[3], accessoryParts[0], accessoryParts[1], accessoryParts[2], weaponParts[0], weaponParts[1], weaponParts[2], position.x, position.y, position.z, prevPosition.x, prevPosition.y, prevPosition.z, scale.x, scale.y, scale.z, argb, motion.stateType, motion.actionIndex, motion.actionTime, 0, visible, true, 1);
                // Glow runs only when glowEffectMode is 1 and emissive only when
                // emissiveEffectLevel is positive; both reuse the packed color.
                if (GameConfig.glowEffectMode == 1) {
                    motion.renderGlow(weaponShown, argb);
                }

                if (GameConfig.emissiveEffectLevel > 0) {
                    motion.renderEmissive(scale, 0, weaponShown, argb);
                }

                GlGraphics.getGl().glPopMatrix();
            }
        }
    }
}
