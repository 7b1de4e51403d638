/*
 * Models one character on the field map, drawn either as an equipment-driven avatar (AvatarMotion)
 * or as a loaded pet model (MbacModel), with HP, state flags, a walk target and name-label flags.
 * Callers set the target, HP state, attacks and skills; update() runs each frame and uses those
 * values to walk the position toward the target, advance attack progress and count down the idle
 * timer. When position equals target on x and z, the character counts as standing, and that is
 * when attacks and skills play their animations. updateAndDraw, computeHitType and isOnScreen
 * share visible2, which drives culling and the alpha fade. drawLabel queues a name tag built from
 * the projected position, the label flags and the camera distance.
 */
package com.galnenia.iruna_alpha.avatar;

import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.sound.SePlayer;
import com.galnenia.iruna_alpha.effect.CameraHolder;
import com.galnenia.iruna_alpha.effect.ChatColors;
import com.galnenia.iruna_alpha.effect.ClickableSprite;
import com.galnenia.iruna_alpha.effect.EffectManager;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.effect.NameTag;
import com.galnenia.iruna_alpha.effect.NameTagRenderer;
import com.galnenia.iruna_alpha.field.FieldMapManager;
import com.galnenia.iruna_alpha.gl.GlProjection;
import com.galnenia.iruna_alpha.gl.Vector2;
import com.galnenia.iruna_alpha.gl.Vector3;
import com.galnenia.iruna_alpha.island.IslandManager;
import com.galnenia.iruna_alpha.island.IslandStore;
import com.galnenia.iruna_alpha.monster.BattleUnit;
import com.galnenia.iruna_alpha.monster.MonsterManager;
import com.galnenia.iruna_alpha.skill.BattleEventHandler;
import com.galnenia.iruna_alpha.skill.ItemData2;

/**
 * Uses the inherited position, rotation, scale, offset, argb and name from RenderObject; offset
 * holds the projected screen x, y and depth that clampCursor and computeHitType read.
 */
public final class Character extends RenderObject {
    /**
     * Once setPetId has loaded this model, updateAndDraw renders it instead of the avatar whenever
     * petId is not negative; useSkill and attackTarget drive it only when petId is above zero.
     */
    private MbacModel pet;
    private int petId;
    /**
     * Set by computeHitType and setVisible and cleared by the culling checks; updateAndDraw fades
     * alpha in while it is true and drops alpha to zero while it is false.
     */
    boolean visible2 = false;
    boolean selected = false;
    /**
     * Set in setPetId to 15 times the value returned by loadMbacZip; update ends a pet attack once
     * the pet's time passes this value.
     */
    int attackFrames;
    public static final int statusColorA = ChatColors.colors[4];
    public static final int statusColorB = ChatColors.colors[5];
    private NameTag nameTag = new NameTag();
    /**
     * Walk destination. update() steps position toward its x and z, and most of this class treats
     * "target equals position" as standing still.
     */
    private Vector3 target = new Vector3();
    /**
     * Holds (-10000, -10000, -10000) when unset, and setTarget checks for that sentinel before it
     * compares coordinates.
     */
    private Vector3 anchor = new Vector3();
    /**
     * Zero means no attack is running; performAttack and attackTarget make it positive, and update
     * grows it each frame until it reaches the motion's action duration.
     */
    private float attackProgress;
    private int hp;
    private int maxHp;
    /**
     * Bit 1 marks frozen and bit 8 marks dead, and either one blocks attacks and movement; bit
     * 0x40 makes update advance attack animations faster. setAnimState and useSkill test bit 1
     * through "% 2 == 0".
     */
    private int stateFlags;
    /**
     * Bits 8, 4, 2 and 1 choose the label style in drawLabel, in that order of priority; zero
     * selects the distance-based label instead.
     */
    private char labelFlags;
    private AvatarMotion motion;
    private ClickableSprite sprite;
    /**
     * Idle countdown, reduced by the frame delta in update while no attack is running at the
     * target; when it reaches zero or below, the avatar goes back to the NORMAL category. Set to
     * 1000, 2500 or 10000 by the attack methods.
     */
    private int timer;
    /**
     * Remembered by performAttack so that update can add an extra SWORD/STOP step after skill 7244
     * finishes.
     */
    private int lastSkillId;
    private int pendingState;
    /**
     * Boxed flag that markDirty sets to true; nothing in this class sets it back to false.
     */
    private Boolean hasPendingRequest;
    /**
     * Identifier used as the key into BattleEventHandler's skill slots; bit 0x40000000 marks a pet
     * (see isPet).
     */
    int targetId;

    public final int getPendingState() {
        return this.pendingState;
    }

    public final void setPendingState(int state) {
        this.pendingState = state;
    }

    public final int getHp() {
        return this.hp;
    }

    public final int getMaxHp() {
        return this.maxHp;
    }

    public final int getTargetId() {
        return this.targetId;
    }

    /**
     * Returns the gender field of the motion, the same value setMotionMode writes.
     */
    public final int getMotionZ() {
        return this.motion.gender;
    }

    public final boolean isFrozen() {
        return (this.stateFlags & 1) != 0;
    }

    public final boolean isDead() {
        return (this.stateFlags & 8) != 0;
    }

    public final void render() {
        // Copies this character's appearance into the shared PlayerAvatar instance, passing
        // equipment slots 2, 0, 1 in that order, so the player avatar takes on this look and name.
        PlayerAvatar.getInstance().setFullStats((short) this.motion.gender, this.motion.bodyStyleId, this.motion.subModelId, this.motion.equipSlotIds[2], this.motion.equipSlotIds[0], this.motion.equipSlotIds[1], this.motion.hairId);
        PlayerAvatar.getInstance().setName(this.name);
    }

    public final char getLabelFlags() {
        return this.labelFlags;
    }

    public Character() {
        // Starts with the anchor at its sentinel, so the first setTarget call is never skipped.
        this.resetTarget();
        this.name = "";
        this.attackProgress = 0.0F;
        this.hp = 100;
        this.maxHp = 100;
        this.stateFlags = 0;
        this.labelFlags = 0;
        this.motion = new AvatarMotion();
        // The clickable sprite is the hit box that clampCursor sizes and tests each frame.
        this.sprite = new ClickableSprite();
        this.sprite.setAlpha(127);
        this.sprite.setVisible(true);
        this.timer = 0;
        this.hasPendingRequest = false;
        // -1 means no pet, so updateAndDraw renders the avatar; the pet model is created empty and
        // is loaded only by setPetId.
        this.petId = -1;
        this.pet = new MbacModel();
    }

    /**
     * Clears only the anchor to its -10000 sentinel; the walk target is not touched.
     */
    public final void resetTarget() {
        this.anchor.x = -10000.0F;
        this.anchor.y = -10000.0F;
        this.anchor.z = -10000.0F;
    }

    public final void addLabelFlag(char flag) {
        this.labelFlags = (char) (this.labelFlags | flag);
    }

    public final void toggleLabelFlag(char flag) {
        this.labelFlags = (char) (this.labelFlags ^ flag);
    }

    public final void removeLabelFlag(char flag) {
        this.labelFlags = (char) (this.labelFlags & ~flag);
    }

    public final void setLabelFlags(int flags) {
        // Keeps only the low 16 bits of flags, because the field is a char.
        this.labelFlags = (char) flags;
    }

    public final void setAnchor(Vector3 anchor) {
        // Stores a copy, so later changes to the caller's vector do not move the anchor.
        this.anchor = anchor.copy();
    }

    public final void setTarget(float x, float z) {
        // True when an anchor is set and (x, z) equals it exactly; only then is the request
        // skipped.
        boolean posChanged = this.anchor.x != -10000.0F && this.anchor.z != -10000.0F && x == this.anchor.x && z == this.anchor.z;
        // Any other request overwrites target x and z (y stays as it was) and clears the anchor,
        // so an anchor suppresses at most one matching request. Example: with anchor (5, _, 7),
        // setTarget(5, 7) is ignored, while setTarget(6, 7) moves the target and clears the
        // anchor, so a later setTarget(5, 7) is accepted.
        if (!posChanged) {
            this.target.x = x;
            this.target.z = z;
            this.resetTarget();
        }
    }

    /**
     * Moves the character at once to dest instead of walking over frames: it steps along the line,
     * checks terrain height at each step, slides along an axis when blocked, and then parks target
     * on the final position.
     */
    public final void moveTo(Vector3 dest) {
        this.target = dest.copy();
        float dx = this.target.x - this.position.x;
        float dz = this.target.z - this.position.z;
        // Normalises by the larger axis so that axis moves one unit per step. Example: dx = 6, dz
        // = -3 gives maxStep 6, stepX 1 and stepZ -0.5.
        float maxStep = Math.max(Math.abs(dx), Math.abs(dz));
        float stepX = dx / maxStep;
        float stepZ = dz / maxStep;
        // Walk toward the destination one unit at a time, sliding along an axis when the diagonal step is blocked.
        while (dx != 0.0F || dz != 0.0F) {
            float oldX = this.position.x;
            float oldZ = this.position.z;
            float mx = 0.0F;
            if (dx > 0.0F) {
                // The last step is clamped to what remains: with dx = 0.4 and stepX = 1, mx
                // becomes 0.4, so the walk never overshoots.
                mx = dx > stepX ? stepX : dx;
            } else if (dx < 0.0F) {
                mx = dx < stepX ? stepX : dx;
            }
            float mz = 0.0F;
            if (dz > 0.0F) {
                mz = dz > stepZ ? stepZ : dz;
            } else if (dz < 0.0F) {
                mz = dz < stepZ ? stepZ : dz;
            }
            float nx = mx + this.position.x;
            float nz = mz + this.position.z;
            // GameConfig.heightSampleMode picks which of the map's two height samplers is used;
            // the same choice is repeated for each fallback probe below.
            if (GameConfig.heightSampleMode == 1) {
                this.target.y = FieldMapManager.getInstance().getCurrentMap().getSmoothedHeight(nx, nz, 0.1F);
            } else {
                this.target.y = FieldMapManager.getInstance().getCurrentMap().getHeightAround(nx, nz, 0.1F);
            }

            boolean moved;
            // A sampled height below 25.5 counts as walkable; otherwise the code tries moving on z
            // alone and then on x alone, so the character slides along the obstacle.
            if (this.target.y < 25.5F) {
                this.position.x = nx;
                this.position.z = nz;
                // Height moves only halfway toward the sampled ground each step, which smooths y
                // along the path; the exact height is set after the loop.
                this.position.y = this.position.y * 0.5F + this.target.y * 0.5F;
                moved = true;
            } else {
                if (GameConfig.heightSampleMode == 1) {
                    this.target.y = FieldMapManager.getInstance().getCurrentMap().getSmoothedHeight(this.position.x, nz, 0.1F);
                } else {
                    this.target.y = FieldMapManager.getInstance().getCurrentMap().getHeightAround(this.position.x, nz, 0.1F);
                }

                if (this.target.y < 25.5F) {
                    this.position.z = nz;
                    this.position.y = this.position.y * 0.5F + this.target.y * 0.5F;
                    moved = true;
                } else {
                    if (GameConfig.heightSampleMode == 1) {
                        this.target.y = FieldMapManager.getInstance().getCurrentMap().getSmoothedHeight(nx, this.position.z, 0.1F);
                    } else {
                        this.target.y = FieldMapManager.getInstance().getCurrentMap().getHeightAround(nx, this.position.z, 0.1F);
                    }

                    if (this.target.y < 25.5F) {
                        this.position.x = nx;
                        this.position.y = this.position.y * 0.5F + this.target.y * 0.5F;
                        moved = true;
                    } else {
                        moved = false;
                    }
                }
            }

            if (!moved) {
                break;
            }

            // Progress is measured from the real change in position, so after a one-axis slide the
            // other axis still has distance left and is tried again on the next pass.
            float movedX = this.position.x - oldX;
            float movedZ = this.position.z - oldZ;
            // Stops the loop when a probe succeeds but nothing moves, for example when z is used
            // up and the x step stays blocked, because that case would otherwise loop without end.
            if (movedX == 0.0F && movedZ == 0.0F) {
                break;
            }

            dx -= movedX;
            dz -= movedZ;
        }

        // Snaps the final position with quantize and then replaces y with the map's exact height
        // at the snapped x and z.
        Vector3 snapped = quantize(this.position);
        this.position.x = snapped.x;
        this.position.y = snapped.y;
        this.position.z = snapped.z;
        this.position.y = FieldMapManager.getInstance().getCurrentMap().getHeight(this.position.x, this.position.z);
        // If the snapped point is still above the walkable limit, position and rotation are
        // restored from the skill slot BattleEventHandler keeps for targetId.
        if (this.position.y >= 25.5F) {
            Vector3 skillPos = BattleEventHandler.getInstance().getSkillFirst(this.targetId);
            this.position.x = skillPos.x;
            this.position.y = skillPos.y;
            this.position.z = skillPos.z;
            this.rotation = BattleEventHandler.getInstance().getSkillSecond(this.targetId);
        }

        // The skill slot is removed on both paths, and target is set to position so update() sees
        // the character at rest.
        BattleEventHandler.getInstance().removeSkillSlot(this.targetId);
        this.target = this.position.copy();
    }

    public final void setTargetId(int id) {
        this.targetId = id;
    }

    public final Vector3 getTargetPosition() {
        return this.target.copy();
    }

    public final void setMotionMode(short mode) {
        // Accepts only 0 and 1; any other value leaves gender unchanged.
        if (mode == 0 || mode == 1) {
            this.motion.gender = mode;
        }

    }

    public final void setMotionSpeed(short bodyStyleId, short subModelId) {
        this.motion.setBodyStyle(bodyStyleId);
        this.motion.setSubModel(subModelId);
    }

    public final void setMotionIndex(int index) {
        this.motion.setRenderMode(index);
    }

    public final void setMotionParams(int weaponId, int headId, int bodyId, int legId) {
        this.motion.setWeapon(weaponId);
        this.motion.setHeadItem(headId);
        this.motion.setBodyItem(bodyId);
        this.motion.setShieldItem(legId);
    }

    public final void setMotionData(short hairStyleId, short eyeId, short bodyId, int bodyStyleId, int subModelId, int weaponType, int headItemId, int itemId) {
        this.motion.setAppearance(hairStyleId, eyeId, bodyId, bodyStyleId, subModelId, weaponType, headItemId, itemId);
        // After every appearance change the action is reset to category 1, motion 0.
        this.motion.setAction(1, 0);
    }

    public final void setMotionLimitAlt(short hairId) {
        this.motion.setHairStyle(hairId);
    }

    public final void setHairStyle(short hairId) {
        this.motion.setHairStyle(hairId);
    }

    public final void setVisible(boolean visible) {
        this.visible2 = visible;
    }

    public final boolean isPet() {
        // Tests bit 30 on its own; because 0x40000000 is a positive int, the masked value is
        // either 0 or positive, so "> 0" is a safe test.
        return (this.targetId & 0x40000000) > 0;
    }

    public final int getOtherId() {
        // XOR flips bit 30: it clears the bit on a pet id and sets it on any other id.
        return this.targetId ^ 0x40000000;
    }

    public final void resetMotionState() {
        this.motion.resetAction();
    }

    public final void markDirty(boolean dirty) {
        this.hasPendingRequest = true;
    }

    public final Boolean getHasPendingRequest() {
        return this.hasPendingRequest;
    }

    /**
     * Acts only when targetId is below 27004; it turns to face unit and then runs performAttack
     * with the same id.
     */
    public final void faceAndAct(int targetId, RenderObject unit, int type) {
        if (27004 > targetId) {
            Vector3 targetPos = unit.getPosition();
            // Offsets are truncated to int, so when unit is less than one unit away on both axes
            // the squared distance is 0 and rotation is left as it was.
            int dx = (int) (this.position.x - targetPos.x);
            int dz = (int) (this.position.z - targetPos.z);
            int dist = dx * dx + dz * dz;
            if (dist != 0) {
                // dx and dz point from the unit to this character, so adding 180 turns the heading
                // to face the unit. Example: self at (10, 0) and unit at (0, 0) give atan2(10, 0)
                // = 90, so the heading is 270.
                float angle = (float) Math.toDegrees(Math.atan2(dx, dz)) + 180.0F;
                this.rotation.y = angle;
            }

            this.performAttack(targetId, type);
        }
    }

    public final void performAttack(int skillId, int sfxId) {
        int animState;
        // Dead or frozen characters ignore the call entirely, including the timer and any effects.
        if (!this.isDead() && !this.isFrozen()) {
            this.lastSkillId = skillId;
            Vector2 delta = new Vector2(this.target.x - this.position.x, this.target.z - this.position.z);
            // The skill animation plays only when standing at the target; while still walking, the
            // WALK motion is kept instead.
            if (delta.x == 0.0F && delta.y == 0.0F) {
                if (skillId == 7244) {
                    animState = AvatarCategory.CLOW.ordinal();
                    int actionType = BattleEventHandler.getInstance().getSkillActionType(skillId);
                    this.setAnimState(animState, actionType);
                } else {
                    animState = this.motion.weaponType;
                    int actionType = BattleEventHandler.getInstance().getSkillActionType(skillId);
                    this.setAnimState(animState, actionType);
                }
            } else {
                this.setAnimState(this.motion.weaponType, ActionType.WALK.ordinal());
            }

            // Skill 7314 keeps the idle timer running ten times longer than other skills before
            // update returns to NORMAL.
            switch(skillId) {
                case 7314:
                    this.timer = 10000;
                    break;
                default:
                    this.timer = 1000;
            }

            // Effects and attack progress depend on the skill data; when loadSkill returns null,
            // only the animation and timer changes above take place.
            ItemData2 itemData = NativeConnection.loadSkill(skillId, false);
            if (itemData != null) {
                // A visual effect is spawned only for skills whose speed is not 1 and that
                // BattleEventHandler reports as non-damaging; animState is reused here to hold the
                // effect id.
                if (itemData.getSpeed() != 1) {
                    if (BattleEventHandler.getInstance().isNonDamagingSkill(itemData.getItemId())) {
                        int itemId = itemData.getItemId();
                        int durability = itemData.getDurability();
                        itemData.getCategory();
                        animState = BattleEventHandler.getInstance().getBaseSkillValue(itemId, durability);
                        Vector3 effectScale = new Vector3(1.0F, 1.0F, 1.0F);
                        int effectType = 1;
                        switch(itemData.getItemId()) {
                            case 7075:
                                effectType = 1;
                                // For skill 7075 the effect value is durability times sfxId, with
                                // sfxId capped at 4. Example: durability 3 and sfxId 6 give 3 × 4
                                // = 12.
                                animState = itemData.getDurability() * (sfxId > 4 ? 4 : sfxId);
                                break;
                            case 7314:
                                effectScale = new Vector3(1.5F, 1.5F, 1.5F);
                                effectType = 1;
                                break;
                            case 7343:
                                effectType = 9;
                        }

                        EffectManager.getInstance().addEffectWithOffset(animState, effectType, 1, this.position, this.position, 0.0F, 0.0F, 0, effectScale);
                    }
                }

                // Makes attackProgress non-zero so that update starts tracking and ending this
                // action.
                this.attackProgress += 0.029999999329447746D * FrameClock.getFrameDelta();
            }

        }
    }

    /**
     * HP values are always stored; the flags also drive the motion on state changes. Entering
     * frozen or dead plays KNOCK_DOWN, leaving both returns to NORMAL/STOP, and other changes only
     * store the flags.
     */
    public final void setHpState(int hp, int maxHp, int flags) {
        this.hp = hp;
        this.maxHp = maxHp;
        if (!this.isFrozen() && !this.isDead()) {
            this.stateFlags = flags;
            if (this.isFrozen() || this.isDead()) {
                // Calls motion.setAction directly because the new flags may already have bit 1
                // set, and setAnimState would then skip the change.
                this.motion.setAction(-1, ActionType.KNOCK_DOWN.ordinal());
                this.motion.resetActionTimer(0.0F);
            }
        } else {
            this.stateFlags = flags;
            if (!this.isFrozen() && !this.isDead()) {
                // The new flags are already stored, so setAnimState's frozen check passes here.
                this.setAnimState(AvatarCategory.NORMAL.ordinal(), ActionType.STOP.ordinal());
            }
        }

    }

    public final void setAnimState(int avatarCategory, int motionState) {
        // Frozen (bit 1) blocks every animation change made through this method; when it passes,
        // the action timer also restarts from zero.
        if (this.stateFlags % 2 == 0) {
            this.motion.setAction(avatarCategory, motionState);
            this.motion.resetActionTimer(0.0F);
        }

    }

    public final void useSkill(int skillId) {
        // Ignored while frozen or when skillId is negative.
        if (this.stateFlags % 2 == 0 && skillId >= 0) {
            if (this.petId > 0) {
                // A pet restarts its attack only when it is not already attacking, and skill id 2
                // never starts one; an avatar passes the id to its motion instead.
                if (skillId != 2 && this.pet.getState() != MotionState.ATTACK.ordinal()) {
                    this.pet.setTime(0.0F);
                    this.pet.setState(MotionState.ATTACK.ordinal());
                }
            } else {
                this.motion.applyItemAction(skillId);
            }

        }
    }

    public final void setPetId(int id) {
        this.petId = id;
        // Loads entry "pet/mob_<id>.d4d" from pet.zip, passing scale 2.0, and the pet then starts
        // in STOP.
        this.attackFrames = 15 * this.pet.loadMbacZip("pet.zip", "pet/mob_" + id + ".d4d", 0, 2.0F);
        this.pet.setState(MotionState.STOP.ordinal());
    }

    public final void attackTarget(int monsterId, int skillId) {
        if (!this.isDead()) {
            if (!this.isFrozen()) {
                // An unknown monsterId does nothing: no animation, timer, facing, effect or sound.
                BattleUnit monster = MonsterManager.getInstance().getMonsterById(monsterId);
                if (monster != null) {
                    float speed = (float) (0.029999999329447746D * FrameClock.getFrameDelta());
                    Vector2 direction = new Vector2(this.target.x - this.position.x, this.target.z - this.position.z);
                    if (direction.x == 0.0F && direction.y == 0.0F) {
                        if (this.petId > 0) {
                            this.pet.setTime(0.0F);
                            this.pet.setState(MotionState.ATTACK.ordinal());
                        } else {
                            this.setAnimState(this.motion.weaponType, ActionType.ATTACK.ordinal());
                        }
                    } else {
                        this.setAnimState(this.motion.weaponType, ActionType.WALK.ordinal());
                    }

                    // Unlike performAttack, the timer is set to 2500 whatever the skill is.
                    this.timer = 2500;
                    Vector3 targetPos = monster.getPosition();
                    // Same facing calculation as faceAndAct: integer offsets from monster to self,
                    // plus 180 degrees so the heading points at the monster.
                    int dx = (int) (this.position.x - targetPos.x);
                    int dz = (int) (this.position.z - targetPos.z);
                    int dist = dx * dx + dz * dz;
                    if (dist != 0) {
                        float angle = (float) Math.toDegrees(Math.atan2(dx, dz)) + 180.0F;
                        this.rotation.y = angle;
                    }

                    if (skillId == 7013) {
                        monster.setDelayedTarget(skillId, 66);
                    }

                    this.attackProgress += speed;
                    // Effect id is weaponType + 1, and its duration is the motion's action
                    // duration times 25; the sound tables below are indexed by weaponType as well,
                    // so weaponType must be a valid index into them.
                    EffectManager.getInstance().addEffect(this.motion.weaponType + 1, 2, 2, this.position, targetPos, (float)(this.motion.getActionDuration() * 25));
                    SePlayer.getInstance().enqueue(PlayerAvatar.attackEffectIds[this.motion.weaponType], PlayerAvatar.hitDelays[this.motion.weaponType]);
                    SePlayer.getInstance().enqueue(PlayerAvatar.hitEffectIds[this.motion.weaponType], PlayerAvatar.hitEffectDurations[this.motion.weaponType]);
                }

            }
        }
    }

    /**
     * Per-frame step. It first advances or finishes an attack (or counts down the idle timer),
     * then either settles the standing animations or walks toward target. Dead or frozen
     * characters do not change at all.
     */
    public final void update() {
        if (!this.isDead()) {
            if (!this.isFrozen()) {
                Vector2 direction = new Vector2(this.target.x - this.position.x, this.target.z - this.position.z);
                boolean atTarget = direction.x == 0.0F && direction.y == 0.0F;
                // Attack tracking runs only while standing at the target; while walking, the
                // else-branch counts down the timer instead.
                if (this.attackProgress != 0.0F && atTarget) {
                    // An attack ends when its progress reaches the motion's action duration;
                    // progress is reset and the motion returns to STOP.
                    if (this.attackProgress >= this.motion.getActionDuration()) {
                        this.attackProgress = 0.0F;
                        this.setAnimState(-1, ActionType.STOP.ordinal());
                        if (this.lastSkillId == 7244) {
                            this.setAnimState(AvatarCategory.SWORD.ordinal(), ActionType.STOP.ordinal());
                            this.lastSkillId = 0;
                        }
                    } else if (this.attackProgress > 0.0F) {
                        if ((this.stateFlags & 0x40) != 0 && this.motion.actionIndex == ActionType.ATTACK.ordinal()) {
                            // With flag 0x40 during ATTACK, progress grows by 0.05 instead of 0.03
                            // per frame-delta unit, and the motion time advances too. Example: a
                            // frame delta of 33 adds 1.65 instead of 0.99.
                            this.attackProgress += 0.05000000074505806D * FrameClock.getFrameDelta();
                            this.motion.advanceTime();
                        } else {
                            this.attackProgress += 0.029999999329447746D * FrameClock.getFrameDelta();
                        }
                    }
                } else if (this.timer > 0) {
                    this.timer = (int)((double)this.timer - FrameClock.getFrameDelta());
                    if (this.timer <= 0 && !this.motion.isSequenceActive()) {
                        this.setAnimState(AvatarCategory.NORMAL.ordinal(), -1);
                    }
                }

                if (direction.x == 0.0F && direction.y == 0.0F) {
                    // A finished WALK motion is changed to STOP once the character has arrived.
                    if (!this.motion.isSequenceActive() && this.motion.getMotionIndex() == ActionType.WALK.ordinal()) {
                        this.setAnimState(-1, ActionType.STOP.ordinal());
                    }

                    if (this.pet.getState() == MotionState.WALK.ordinal()) {
                        this.pet.setState(MotionState.STOP.ordinal());
                        this.pet.setTime(0.0F);
                    }

                    // A pet attack ends once the pet's time exceeds attackFrames, as derived in
                    // setPetId.
                    if (this.pet.getState() == MotionState.ATTACK.ordinal() && (float)this.attackFrames < this.pet.getTime()) {
                        this.pet.setState(MotionState.STOP.ordinal());
                        this.pet.setTime(0.0F);
                    }
                } else if (this.motion.isFinished()) {
                    // Here direction points from self to target, so the heading faces the
                    // destination without the 180 offset used when attacking.
                    float angle = (float) Math.toDegrees(Math.atan2(direction.x, direction.y)) + 360.0F;
                    this.rotation.y = angle;
                    // Speed is 0.007 per frame-delta unit. Example: a delta of 33 gives 0.231
                    // units per frame.
                    float currentSpeed = (float)(0.007D * FrameClock.getFrameDelta());
                    float distance = (float)direction.length();
                    // Targets more than 32 units away are reached in one jump instead of being
                    // walked to.
                    if (32.0F < distance) {
                        this.position.x = this.target.x;
                        this.position.z = this.target.z;
                    } else {
                        // Fraction of the remaining vector covered this frame. Example: distance
                        // 10 and speed 0.231 give 0.0231, so the character moves 0.231 units; when
                        // distance is smaller than speed, the fraction is 1.
                        float stepRatio = Math.min(currentSpeed, distance) / distance;
                        if (stepRatio == distance) {
                            this.position.x = this.target.x;
                            this.position.z = this.target.z;
                        } else {
                            this.position.x += direction.x * stepRatio;
                            this.position.z += direction.y * stepRatio;
                        }
                    }

                    // Data version 0 reads height from the field map, and any other version reads
                    // it from the island texture; y changes only on cells whose low byte is above
                    // 1.
                    if (NativeConnection.getDataVersion() == 0) {
                        if ((FieldMapManager.getInstance().getCurrentMap().getValueAt(this.position.x, this.position.z) & 255) > 1) {
                            this.position.y = FieldMapManager.getInstance().getCurrentMap().getHeight(this.position.x, this.position.z);
                        }
                    } else if ((IslandManager.getInstance().getTexture().getValueAt(this.position.x, this.position.z) & 255) > 1) {
                        this.position.y = IslandManager.getInstance().getTexture().getHeight(this.position.x, this.position.z);
                    }

                    // Switches the avatar to WALK when a sequence is active, or when the action is
                    // in the NORMAL..THROW range and not already walking; the pet is set to WALK
                    // in the same case even when the avatar is hidden.
                    if (this.motion.isSequenceActive() || this.motion.getActionType() >= AvatarCategory.NORMAL.ordinal() && this.motion.getActionType() <= AvatarCategory.THROW.ordinal() && this.motion.getMotionIndex() != ActionType.WALK.ordinal()) {
                        if (!this.motion.isHidden()) {
                            this.setAnimState(-1, ActionType.WALK.ordinal());
                        }

                        this.pet.setState(MotionState.WALK.ordinal());
                    }
                }

            }
        }
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    public final boolean isSelected() {
        return this.selected;
    }

    public final int draw(int pass) {
        // Projects position into offset first, so the screen-space checks in computeHitType and
        // clampCursor use this frame's values.
        GlProjection.projectInto(this.position, this.offset);
        pass = this.motion.render_motion(this.position, this.rotation, this.scale, this.argb, pass);
        return pass;
    }

    public final boolean isVisible() {
        return this.visible2;
    }

    /**
     * Advances the pet clock, updates the fade alpha, and then renders either the avatar or the
     * pet; when the character is not visible, it returns 0 instead of the render pass.
     */
    public final int updateAndDraw(int pass) {
        this.pet.updateTime();
        this.pet.setSpeed((float)(15.0D * FrameClock.getFrameDelta() / 100.0D));
        int alpha = this.argb >>> 24;
        // Fade in while visible; fully transparent otherwise.
        int newAlpha = this.visible2 ? Math.min((int)((double)alpha + FrameClock.getFrameDelta() / 2.0D), 255) : 0;
        // The colour part stays 0xFFFFFF; only the alpha byte changes.
        this.argb = 16777215 + (newAlpha << 24);
        if (this.visible2) {
            // A negative petId renders the avatar, and any other value renders the pet model.
            if (this.petId < 0) {
                pass = this.motion.render_motion(this.position, this.rotation, this.scale, this.argb, pass);
                Vector3 effectPos = Vector3.offsetByAngle(this.position, this.rotation.y, 10.0F);
                // Effect ids queued by the motion are consumed here and spawned from the position
                // toward a point 10 units ahead along the heading.
                int effectId = this.motion.consumePendingId();
                if (effectId != -1) {
                    EffectManager.getInstance().addEffect(effectId, 1, 3, this.position, effectPos, 0.0F);
                }
            } else {
                this.pet.setPosition(this.position);
                this.pet.setRotation(this.rotation);
                // The matrix push and pop keep the pet's transforms from affecting whatever is
                // drawn next.
                GlGraphics.getGl().glPushMatrix();
                this.pet.render();
                GlGraphics.getGl().glPopMatrix();
            }
        } else {
            pass = 0;
        }

        return pass;
    }

    public final void updateCameraFocus() {
        FieldMapManager fieldMapManager = FieldMapManager.getInstance();
        // The map's scroll offset is two-dimensional; its y becomes world z, and height is sampled
        // there.
        this.position.x = fieldMapManager.getScrollOffset().x;
        this.position.z = fieldMapManager.getScrollOffset().y;
        this.position.y = fieldMapManager.getCurrentMap().getHeight(this.position.x, this.position.z);
    }

    public final void updateViewport() {
        this.offset = GlProjection.project(this.position);
    }

    /**
     * Fits the clickable sprite to the projected character and hit-tests (x, y). It returns the
     * projected depth on a hit and 1.0 on a miss, which is the same value as a point at the depth
     * limit.
     */
    public final float clampCursor(float x, float y) {
        if (this.offset.z < 1.0F) {
            this.sprite.setVisible(true);
            // Size shrinks as depth approaches 1: (1 − z) × 1200 / nearPlane, with height 1.5
            // times the width.
            int size = (int)((1.0F - this.offset.z) * 1200.0F / GlGraphics.nearPlane);
            // Screen y is flipped with viewHeight minus the projected y, then raised by half the
            // size.
            this.sprite.setPosition((int)this.offset.x, GlGraphics.getViewHeight() - (int)this.offset.y - size / 2);
            this.sprite.setSize(size, (int)((float)size * 1.5F));
        } else {
            this.sprite.setVisible(false);
        }

        float depth = this.offset.z;
        return !this.sprite.hitTest(x, y) ? 1.0F : depth;
    }

    /**
     * Squared distance against the radius r. With r = 5: below 16 ((r-1)²)
     * gives 2, below 25 gives 1, up to 36 ((r+1)²) gives 3, and beyond that gives 4. Result 0
     * means culled. Results 1 and 2 set visible, 3 clears it, and 4 leaves it unchanged.
     */
    public final int computeHitType(int x, int z, int radius) {
        int result;
        // An invisible character's colour is reset to zero alpha, so the next fade-in starts fully
        // transparent.
        if (!this.visible2) {
            this.argb = 16777215;
        }

        // The camera eye comes from CameraHolder for data version 0 and from IslandStore
        // otherwise, matching the height source used in update.
        Vector3 camera = NativeConnection.getDataVersion() == 0 ? CameraHolder.getCamera().getEyePosition() : IslandStore.getStore().getEye();
        float distSq = (camera.x - this.position.x) * (camera.x - this.position.x) + (camera.z - this.position.z) * (camera.z - this.position.z);
        // Culls when the squared camera distance is at most cullDistance/10 and cullMode is not 0,
        // when projected depth or x falls outside (0, 1) or the view width, or, unless cullMode is
        // 1, when y falls outside the view height.
        if ((!(distSq > GameConfig.cullDistance / 10.0F) && GameConfig.cullMode != 0 || !(0.0F < this.offset.z) || !(this.offset.z < 1.0F) || !(0.0F < this.offset.x) || !(this.offset.x < GlGraphics.getViewWidth()) || (!(0.0F < this.offset.y) || !(this.offset.y < GlGraphics.getViewHeight())) && GameConfig.cullMode != 1)) {
            this.visible2 = false;
            result = 0;
        } else {
            distSq = (x - this.position.x) * (x - this.position.x) + (z - this.position.z) * (z - this.position.z);
            int radiusSq = radius * radius;
            if (distSq < radiusSq) {
                this.visible2 = true;
                result = distSq <= radiusSq - (radius + radius - 1) ? 2 : 1;
            } else if (distSq <= radiusSq + radius + radius + 1) {
                this.visible2 = false;
                result = 3;
            } else {
                result = 4;
            }
        }

        return result;
    }

    /**
     * Tests only the camera distance, never the screen bounds: farther than cullDistance/10
     * (squared distance) gives 1, and anything nearer hides the character and gives 0.
     */
    public final int isOnScreen() {
        int result;
        if (!this.visible2) {
            this.argb = 16777215;
        }

        Vector3 camera = NativeConnection.getDataVersion() == 0 ? CameraHolder.getCamera().getEyePosition() : IslandStore.getStore().getEye();
        float distSq = (camera.x - this.position.x) * (camera.x - this.position.x) + (camera.z - this.position.z) * (camera.z - this.position.z);
        if (distSq > GameConfig.cullDistance / 10.0F) {
            result = 1;
        } else {
            this.visible2 = false;
            result = 0;
        }

        return result;
    }

    public final void resetMotion() {
        this.motion.updateAction();
    }

    @Override
    public final void reset() {
        super.reset();
        // Clears the remembered skill so update does not apply the extra SWORD step after a reset.
        this.lastSkillId = 0;
    }

    public final void drawLabel() {
        // Selection is cleared on every label pass.
        this.selected = false;
        // The label anchor is 3 units above the feet; nothing is queued when that point projects
        // to depth 1 or beyond.
        Vector3 projected = GlProjection.project(new Vector3(this.position.x, this.position.y + 3.0F, this.position.z));
        Vector3 camera = CameraHolder.getCamera().getEyePosition();
        if (NativeConnection.getDataVersion() != 0) {
            camera = IslandStore.getStore().getEye();
        }
        if (projected.z < 1.0F && this.labelFlags != 0) {
            int height = GlGraphics.getViewHeight() / 24;
            GlGraphics.setFontSize(height);
            float textWidth = GlGraphics.measureText(this.name);
            // Flag 8 uses a fixed colour and passes false where the other flagged styles pass
            // true; otherwise the colour follows flags 1, 2 and 4 in that order, falling back to
            // opaque black.
            if ((this.labelFlags & 8) != 0) {
                if (GameConfig.hideNames == 1) {
                    // With hideNames set to 1 the text is blank, but the placement, size and HP
                    // values are passed through unchanged.
                    this.nameTag.setup("", (int)(projected.x - textWidth / 2.0F), GlGraphics.getViewHeight() - (int)projected.y, (int)textWidth, height, -57748, false, this.hp, true);
                } else {
                    this.nameTag.setup(this.name, (int)(projected.x - textWidth / 2.0F), GlGraphics.getViewHeight() - (int)projected.y, (int)textWidth, height, -57748, false, this.hp, true);
                }
            } else {
                int color;
                if ((this.labelFlags & 1) != 0) {
                    color = statusColorA;
                } else if ((this.labelFlags & 2) != 0) {
                    color = statusColorB;
                } else if ((this.labelFlags & 4) != 0) {
                    color = -6736897;
                } else {
                    color = -16777216;
                }

                if (GameConfig.hideNames == 1) {
                    this.nameTag.setup("", (int)(projected.x - textWidth / 2.0F), GlGraphics.getViewHeight() - (int)projected.y, (int)textWidth, height, color, true, this.hp, true);
                } else {
                    this.nameTag.setup(this.name, (int)(projected.x - textWidth / 2.0F), GlGraphics.getViewHeight() - (int)projected.y, (int)textWidth, height, color, true, this.hp, true);
                }
            }

            // Tags are keyed by negated depth; each character reuses its single NameTag, so every
            // call overwrites the previous setup.
            NameTagRenderer.nameTags.put(-projected.z, this.nameTag);
        } else if (projected.z < 1.0F && this.name != null) {
            int height = GlGraphics.getViewHeight() / 24;
            GlGraphics.setFontSize(height);
            float distSq = (camera.x - this.position.x) * (camera.x - this.position.x) + (camera.z - this.position.z) * (camera.z - this.position.z);
            float textWidth;
            // Unflagged labels within distance 32 (squared distance 1024) are drawn in opaque
            // black.
            if (distSq < 1024.0F) {
                textWidth = GlGraphics.measureText(this.name);
                if (GameConfig.hideNames == 1) {
                    this.nameTag.setup("", (int)(projected.x - textWidth / 2.0F), GlGraphics.getViewHeight() - (int)projected.y, (int)textWidth, height, -16777216, true, this.hp, true);
                } else {
                    this.nameTag.setup(this.name, (int)(projected.x - textWidth / 2.0F), GlGraphics.getViewHeight() - (int)projected.y, (int)textWidth, height, -16777216, true, this.hp, true);
                }

                NameTagRenderer.nameTags.put(-projected.z, this.nameTag);
            } else if (distSq < 4096.0F && this.labelFlags == 0) {
                // Fade the label out between distance 32 and 64.
                float dist = (float)Math.sqrt(distSq);
                // Alpha falls from 240 at distance 32 to 0 at distance 64. Example: distance 48
                // gives 240 × 16 / 32 = 120.
                int alpha = (int)(240.0F * (64.0F - dist) / 32.0F);
                int color = 14737632 + (alpha << 24);
                float tw = GlGraphics.measureText(this.name);
                boolean nearby;
                if (dist > 16.0F) {
                    nearby = false;
                } else {
                    nearby = true;
                }

                if (GameConfig.hideNames == 1) {
                    this.nameTag.setup("", (int)(projected.x - tw / 2.0F), GlGraphics.getViewHeight() - (int)projected.y, (int)tw, height, color, false, this.hp, nearby);
                } else {
                    this.nameTag.setup(this.name, (int)(projected.x - tw / 2.0F), GlGraphics.getViewHeight() - (int)projected.y, (int)tw, height, color, false, this.hp, nearby);
                }

                NameTagRenderer.nameTags.put(-projected.z, this.nameTag);
            }
        }

    }

    /**
     * Nulls target, so any later call that reads it (update, getTargetPosition, the attack
     * methods) would throw; this must be the final call on the character.
     */
    public final void release() {
        this.target = null;
        this.sprite.release();
    }
}
