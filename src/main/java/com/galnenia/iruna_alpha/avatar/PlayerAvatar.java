/*
 * Keeps the local player's avatar as one shared instance: stats, HP and MP, eight equipment slots,
 * cooldown and cast timers, target ids and walking state. Each frame, updateMovement on a field
 * map or updateFrame on the island first runs updateSkillState, which ticks the timers, finishes a
 * cast by sending skillUse, vets a queued skill request and drives the auto attack. It then moves
 * the avatar toward its click point or stick direction with terrain checks, and lastly applies
 * delayed HP values from the damage queue. Skill requests come in through setPendingAction and
 * attacks through targetMonster or startAttackAction, while the setEquipSlot methods keep the slot
 * array and the shown model in step and sendEquipChange reports the slots; createInstance has to
 * run before getInstance and the static helpers that read the instance.
 */
package com.galnenia.iruna_alpha.avatar;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.BotDetector;
import com.galnenia.iruna_alpha.CrashReporter;
import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Model.Player;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.effect.BalanceDebugMenu;
import com.galnenia.iruna_alpha.effect.Camera;
import com.galnenia.iruna_alpha.effect.CameraHolder;
import com.galnenia.iruna_alpha.effect.ChatLogView;
import com.galnenia.iruna_alpha.effect.DamageTextManager;
import com.galnenia.iruna_alpha.effect.EffectManager;
import com.galnenia.iruna_alpha.effect.GaugeController;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.field.FieldMapManager;
import com.galnenia.iruna_alpha.gl.Vector2;
import com.galnenia.iruna_alpha.gl.Vector3;
import com.galnenia.iruna_alpha.island.IslandManager;
import com.galnenia.iruna_alpha.island.IslandStore;
import com.galnenia.iruna_alpha.monster.BattleUnit;
import com.galnenia.iruna_alpha.monster.MonsterManager;
import com.galnenia.iruna_alpha.settings.FigureManager;
import com.galnenia.iruna_alpha.settings.GameSettings;
import com.galnenia.iruna_alpha.settings.ServerEnvironment;
import com.galnenia.iruna_alpha.skill.BattleEventHandler;
import com.galnenia.iruna_alpha.skill.Item;
import com.galnenia.iruna_alpha.skill.ItemData;
import com.galnenia.iruna_alpha.skill.ItemData2;
import com.galnenia.iruna_alpha.skill.ItemInventory;
import com.galnenia.iruna_alpha.skill.LevelExpTable;
import com.galnenia.iruna_alpha.skill.PetStatusData;
import com.galnenia.iruna_alpha.skill.PlayerData;
import com.galnenia.iruna_alpha.sound.SePlayer;
import com.galnenia.iruna_alpha.ark.WarpController;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * Extends RenderObject, whose position, rotation, scale and argb fields hold the placement and
 * color that the movement, facing and drawing code below reads and writes directly.
 */
public final class PlayerAvatar extends RenderObject {
    /**
     * Skill ids accepted by isAllowedSkillId; it stays null until setAllowedSkillIds runs, and
     * isAllowedSkillId reads its length, so it has to be set before the first check.
     */
    public static int[] allowedSkillIds;
    /**
     * The single avatar built by createInstance; several static methods and some instance methods
     * reach the player through this field rather than through this.
     */
    private static PlayerAvatar instance;
    /**
     * These five tables are indexed by body.weaponType in the plain-attack branch of
     * applyDamageEffect, so each holds eight entries for weapon types 0 to 7; attackOffsets minus
     * hitTiming gives the effect delay, and the two sound tables give id and delay pairs for
     * SePlayer.enqueue.
     */
    public static final int[] attackOffsets = {0, 0, 540, 660, 270, 100, 480, 0};
    public static final int[] attackEffectIds = {0, 0, 10, 20, 30, 70, 80, 0};
    public static final int[] hitDelays = {0, 0, 500, 100, 200, 100, 300, 0};
    public static final int[] hitEffectIds = {0, 0, 11, 21, 31, 71, 81, 0};
    public static final int[] hitEffectDurations = {0, 0, 700, 800, 400, 200, 600, 0};
    /**
     * Nonzero enables slots 3, 6 and 7: with 0, setEquipSlot3, setEquipSlot6 and setEquipSlot7
     * change nothing and sendEquipChange reports zeros for those three slots.
     */
    public static final int equipEnabled = GameConfig.extraEquipSlots;
    private static float moveSmoothing = 0.2F;
    public short mpRegen;
    public short spRegen;
    public int attackSpeed;
    public int castSpeed;
    public int battleParam;
    public short battleFlag;
    /**
     * Set when skill 7210 is sent; the attack-motion branch of updateSkillState clears it once
     * actionTime passes 250 and restarts the motion, which gives one extra swing.
     */
    public boolean dualBlowActive;
    /**
     * Multiplier on each walk step in updateMovement, applied only outside events and when the
     * speed is not fixed; reset puts it back to 1.
     */
    public float moveSpeed;
    /**
     * Trail of copied poses drawn behind the avatar; updateMovement adds and fades frames,
     * updateCounterQueue draws them and refreshDisplay switches the trail on and off.
     */
    public AfterImageRenderer afterImage;
    int pendingSkillLevel;
    int petTimer;
    private int pendingTargetKind;
    private int pendingTargetId;
    private boolean pendingAutoFlag;
    private boolean clickMoving;
    /**
     * Time between sending a plain attack and finishAttack, worked out from attackTimeout;
     * applyDamageEffect subtracts it from the table offset so the effect lines up with the swing.
     */
    private int hitTiming;
    /**
     * Progress of the current attack or skill motion, where 0 means none is running. It grows by
     * 0.03 per unit of frame time and is compared with body.getActionDuration to decide when the
     * motion is over.
     */
    private float attackProgress;
    /**
     * HP and MP held on this side; updateHitQueue writes hpCurrent from queued values capped at
     * maxHp, and setMp caps mpCurrent at maxMp.
     */
    private int hpCurrent;
    private int mpCurrent;
    private int maxHp;
    private int maxMp;
    private int tileX;
    private int tileY;
    private int petTransformId;
    private int infoValue;
    private int infoSubValue;
    /**
     * Skill the player asked for: 0 means none, 1 a plain-attack request that updateSkillState
     * just clears, and any other value a skill id vetted there; skillRequestLevel is the level
     * that goes with it.
     */
    private int skillRequestId;
    private int skillRequestLevel;
    /**
     * Target kind sent with skillUse and skillPreparation: 1 for a monster target, 0 for another
     * player or the avatar itself.
     */
    private int targetKind;
    /**
     * Monster chased by the auto attack, or -1 for none; most cancel paths, such as stick input or
     * death, set it back to -1.
     */
    private int targetMonsterId;
    /**
     * Deferred emotion attack: checkTargetInRange fills these fields when the target is out of
     * reach, and updateMovement tries again once the walk stops; -1 means nothing is waiting.
     */
    private int pendingSkillId;
    public short strength;
    public short dexterity;
    public short vitality;
    public short agility;
    public short intellect;
    public short luck;
    public short specialStat;
    public short level;
    public short jobId;
    public int castIndex;
    public int weight;
    public short atkRate;
    public short defRate;
    public short magRate;
    public short speedRate;
    public short hitRate;
    public short avoidRate;
    public boolean ignoreCollision = false;
    /**
     * Equipment seeds looked up through ItemInventory.findById, 0 when empty: slot 2 the weapon,
     * slot 0 the category 20 item, 1 category 36, 5 category 52, 6 category 132, 7 category 148,
     * and 3 and 4 accessories. Slots 6 and 7 override how slots 0 and 1 look.
     */
    private int[] equipSlots = new int[8];
    /**
     * Snapshot taken by saveEquipSlots; null means none, and getSavedMaxHp and getSavedMaxMp then
     * return -1.
     */
    private int[] savedEquipSlots = null;
    private int savedMaxHp = -1;
    private int savedMaxMp = -1;
    private int stopState = 0;
    private EmotionCondition pendingCondition = null;
    /**
     * Id of the player carrying the effect 7042 highlight, or -1 when none is shown.
     */
    private int highlightTargetId = -1;
    /**
     * Frame time spent in motion sequence 26; it resets whenever another sequence plays, as the
     * end of updateMovement shows.
     */
    private int emotionTimer = 0;
    /**
     * Wait after an attack motion ends, started from attackDelay; while it is above 0 the auto
     * attack only closes in, and skill 7207 sets it to 5000. lastAttackWait keeps the start value
     * for the gauge.
     */
    private int attackWaitTimer = 0;
    private int lastAttackWait = 0;
    /**
     * Pause after a swing: attackSpeed times 100, plus 600 under state 252. Example: attackSpeed
     * 12 gives 1200, or 1800 under that state.
     */
    private int attackDelay = 2000;
    /**
     * Skill cooldown counted down by frame time in updateSkillState; skillCooldownMax and
     * skillCooldownBase give the gauge its full length.
     */
    private int skillCooldown = 0;
    private int skillCooldownMax = 0;
    private int skillCooldownBase = 0;
    /**
     * Item use cooldown set by setItemCooldownMode or setItemCooldownDirect; isSkillReady reports
     * true once it reaches 0 or below.
     */
    private int itemCooldown = 0;
    private int itemCooldownMax = 0;
    /**
     * Wait before the next plain attack on targetMonsterId, counted down only while that monster
     * is running.
     */
    private int attackCooldown = 0;
    /**
     * Time left in the current cast and its full length; isCasting and isNotCasting read
     * castTimer, and updateSkillState sends the skill when it runs out.
     */
    private int castTimer = 0;
    private int castDuration = 0;
    /**
     * Set to 4000 when a plain attack is sent; while above 0 it holds back skill requests and the
     * next auto attack, and finishAttack zeroes it.
     */
    private int attackTimeout = 0;
    /**
     * Last monster sent in a skillPreparation while approaching, so each target is prepared once
     * rather than on every frame.
     */
    private int lastPreparedTargetId = 0;
    /**
     * Skill being cast, with its level and target; setPendingSkill fills these and
     * updateSkillState clears them when the cast ends.
     */
    ItemData2 pendingSkill = null;
    int pendingSkillTarget = -1;
    /**
     * Monsters the player clicked, oldest first; targetMonster caps it at ten entries and
     * updateAttackQueue drops the head once its monster is gone or it is 4000 old.
     */
    private LinkedList<ScheduledEvent> attackQueue = new LinkedList<>();
    /**
     * Frame time spent standing still in the normal stance; setAction zeroes it and updateMovement
     * starts idle emotions from it.
     */
    private int idleTimer = 0;
    int attackSeq = 0;
    /**
     * Pending HP values: each Slot's slotIndex is the delay left and slotCount the HP to set,
     * applied head first by updateHitQueue.
     */
    Vector<Slot> damageQueue = new Vector<>();
    private List<Player.HitPanel> hitPanels = new ArrayList<>();
    private Vector3 spareVector = null;
    /**
     * Next position to try while walking; its y field is reused as the terrain height sample for
     * the step being checked.
     */
    private Vector3 moveTarget = new Vector3();
    /**
     * Walk direction on the ground plane: x is world x and y is world z, and zero on both means
     * the avatar stands still.
     */
    private Vector2 moveVector = new Vector2();
    /**
     * Point the avatar walks to; x and z both at 0 mean no point is set, which the walking code
     * tests for.
     */
    private Vector3 clickTarget = new Vector3();
    private int avatarUuid;
    public AvatarMotion body;
    private MbacModel petModel;
    private int statusFlags;
    public short rawLevel;
    private int lastSkillId;
    /**
     * Positions recorded by moveAlongPath in free move mode outside events and click moves;
     * getMoveHistory hands out this same list.
     */
    private List<Vector2> movePath;
    public int money;
    public int currentExp;
    private int islandPoint;
    private int islandPointSub;
    // Stone skin: the absorb value and its parameter, as the last skill result set them.
    private int shieldValue;
    private int shieldParam;
    private int labelFlags;

    /**
     * body is built before reset so that later setAction and equip calls have a motion to drive;
     * the UUID comes from the native layer and setAvatarUuid can replace it.
     */
    private PlayerAvatar() {
        this.equipSlots[2] = 4001;
        this.avatarUuid = NativeConnection.getAvatarUUID();
        this.body = new AvatarMotion();
        this.body.enableNetworkSync();
        this.petModel = new MbacModel();
        // reset sets the HP, MP, pet and target defaults and a fresh after-image; the fields set
        // after it are only set here, not on later resets.
        reset();
        this.statusFlags = 0;
        this.rawLevel = 0;
        this.lastSkillId = 0;
        this.savedEquipSlots = null;
        this.movePath = new ArrayList<>();
    }

    /**
     * Indexes at or past the end of the name table fall back to entry 0; with three names, job 5
     * returns the first name.
     */
    public static String getJobName(int jobIndex) {
        int index = GameSettings.jobNames.length <= jobIndex ? 0 : jobIndex;
        return GameSettings.jobNames[index];
    }

    /**
     * Linear scan of allowedSkillIds that stops at the first match.
     */
    public static boolean isAllowedSkillId(int skillId) {
        boolean found = false;
        for (int i = 0; i < allowedSkillIds.length; i++) {
            if (skillId == allowedSkillIds[i]) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Starts the motion and gives attackProgress one frame of progress, so updateSkillState sees a
     * nonzero value and tracks the motion to its end; a frame of 16 adds 0.48.
     */
    private void beginAttack(int actionType) {
        setAction(this.body.weaponType, actionType);
        this.body.resetActionTimer(0.0F);
        this.attackProgress += (float) (0.029999999329447746 * FrameClock.getFrameDelta());
    }

    // Equips the first fitting inventory item into an empty basic slot.
    private boolean applyEquipSlot(int slot) {
        // Walks the inventory in its own order and takes the first item of the right kind, so with
        // two fitting items the earlier one wins.
        for (Item item : ItemInventory.getInstance().getItems()) {
            switch (slot) {
                case 0:
                    if (item.isArmor()) {
                        setEquipSlot0(item.getSeed());
                        // True as soon as a setter is called, even if that setter reported no
                        // change.
                        return true;
                    }
                    break;
                case 1:
                    if (item.isHeadgear()) {
                        setEquipSlot1(item.getSeed());
                        return true;
                    }
                    break;
                case 2:
                    if (item.isWeapon()) {
                        setEquipSlot2(item.getSeed());
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Returns color unchanged unless an active after-image is in mode 1, 2 or 3.
     */
    private int tintColor(int color) {
        if (this.afterImage != null && isAfterImageActive()) {
            AfterImageRenderer renderer = this.afterImage;
            switch (renderer.mode) {
                case 1:
                case 2:
                case 3:
                    // Adding 0xFF000000 (the int -16777216) to the renderer color makes it fully
                    // opaque: a renderer color of 0x00FF0000 becomes 0xFFFF0000.
                    color = -16777216 + renderer.color;
                    break;
                default:
                    break;
            }
        }
        return color;
    }

    /**
     * Per-skill gate just before casting: every skill passes except 7326, which logs a message and
     * fails on low HP or when no figure belongs to this avatar.
     */
    private boolean canCastSkill(int skillId) {
        boolean canCast = false;
        int currentHp = this.hpCurrent;
        int maxHpValue = this.maxHp;
        switch (skillId) {
            case 7326:
                // Integer quarter of max HP: with maxHp 500 the limit is 125, so HP 125 fails and
                // HP 126 passes.
                if (currentHp <= maxHpValue / 4) {
                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_not_enough_hp"));
                    break;
                }
                if (!FigureManager.getInstance().hasFigureOf(this.avatarUuid)) {
                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_no_summoned_monster"));
                    break;
                }
                canCast = true;
                break;
            default:
                canCast = true;
                break;
        }
        return canCast;
    }

    /**
     * Begins an emotion-based attack. A transformed pet just plays its attack state. Otherwise,
     * once the emotion is available and nothing locks the avatar, the target falls back to the
     * TargetEffect selection; kinds 1, 2 and 10 get an EmotionCondition, which has to pass
     * checkTargetInRange, while a null condition goes ahead and passes the auto flag as the range
     * bypass.
     */
    private void tryAttackTarget(int skillId, boolean checkEmotion, boolean isAutoAttack, int targetKind, int targetId) {
        boolean applyMovePull = true;
        // A pet form replaces the human attack: the pet's attack state restarts only if it is not
        // already playing, and emotion 3 is sent.
        if (this.petTransformId > 0) {
            if (this.petModel.getState() != MotionState.ATTACK.ordinal()) {
                this.petModel.setTime(0.0F);
                this.petModel.setState(MotionState.ATTACK.ordinal());
                NativeConnection.sendEmotion(3);
            }
        } else if ((!checkEmotion || MotionManager.getInstance().isEmotionAvailable(skillId))
                && !BattleEventHandler.getInstance().hasState253() && !isActionLocked()) {
            // Either id at -1 means the caller gave no target; the retry from updateMovement
            // passes the stored ones instead.
            if (targetId == -1 || targetKind == -1) {
                targetId = TargetEffect.getInstance().getTargetId();
                targetKind = TargetEffect.getInstance().getMode();
            }
            EmotionCondition emotionCondition = null;
            if (targetKind == 2 || targetKind == 10 || targetKind == 1) {
                MotionManager.getInstance();
                emotionCondition = MotionManager.getEmotionCondition(skillId, targetKind);
            }
            // When checkTargetInRange returns false the block is skipped; out of range it has also
            // set a walk point and the deferred fields, so updateMovement retries on arrival.
            if (emotionCondition != null
                    ? checkTargetInRange(skillId, emotionCondition, targetKind, targetId, isAutoAttack)
                    : applyMovePull) {
                boolean ignoreRange = emotionCondition != null ? false : isAutoAttack;
                // The server hears of the skill only when the motion starts, a condition exists
                // and its entry is found.
                if (this.body.startAction(skillId, ignoreRange) && emotionCondition != null && emotionCondition != null) {
                    ItemData2 attackEffect2 = NativeConnection.getApEntry(emotionCondition.id);
                    if (attackEffect2 != null) {
                        // The entry's cooldown times 100 becomes the count that updateSkillState
                        // runs down: 15 gives 1500.
                        this.skillCooldown = attackEffect2.getCooldown() * 100;
                        this.skillCooldownMax = this.skillCooldown;
                        // The position is sent before skillUse so the server sees where the skill
                        // is used.
                        NativeConnection.playerMove(this.position.x, this.position.z);
                        NativeConnection.skillUse(targetId, emotionCondition.targetKind, emotionCondition.id,
                                emotionCondition.level);
                    }
                }
                // Stops walking and clears the deferred attack once the action has been tried.
                setClickTarget(0.0F, 0.0F);
                setMoveTarget(0.0F, 0.0F);
                resetTarget();
            }
            // Clears the selection in this branch even when the target was out of range; the
            // deferred fields still hold its id for the retry.
            instance.targetMonsterId = -1;
            TargetEffect.getInstance().clearTarget();
        }
    }

    private void setPendingSkill(ItemData2 skill, int level, int targetId) {
        this.pendingSkill = skill;
        this.pendingSkillLevel = level;
        this.pendingSkillTarget = targetId;
    }

    public static void setAllowedSkillIds(int[] skillIds) {
        allowedSkillIds = skillIds;
    }

    /**
     * True when the inventory holds at least count items of itemId. Otherwise it logs message with
     * the item name, skipping it when message is empty, and when the item data is unknown it logs
     * an error line with the id only if status bit 0 is set. It reads instance, so createInstance
     * must have run.
     */
    private static boolean checkItemCount(int itemId, int count, String message) {
        if (ItemInventory.getInstance().countTotalOfType(itemId) < count) {
            ItemData itemData = NativeConnection.getItem(itemId);
            if (itemData != null) {
                if (message.length() > 0) {
                    ChatLogView.getInstance().addMessage(8, 0, String.format(message, itemData.name));
                }
            } else if (instance.hasStatusFlag()) {
                ChatLogView.getInstance().addMessage(8, 0, "アイテムデータ取得エラー： " + itemId);
            }
            return false;
        }
        return true;
    }

    /**
     * Decides whether a skill with an EmotionCondition may fire now. It returns false while
     * skillCooldown runs, when the entry or the monster (kind 1) or figure (kind 2) cannot be
     * found, and for other kinds. It turns the avatar to face the target and compares the
     * truncated distance with the entry's durability value, used as the range.
     */
    private boolean checkTargetInRange(int skillId, EmotionCondition emotionCondition, int targetKind, int targetId,
            boolean isAutoAttack) {
        boolean inRange = false;
        if (emotionCondition != null) {
            try {
                if (this.skillCooldown <= 0) {
                    ItemData2 attackEffect2 = NativeConnection.getApEntry(emotionCondition.id);
                    if (attackEffect2 != null) {
                        RenderObject renderObject = null;
                        switch (targetKind) {
                            case 1:
                                renderObject = MonsterManager.getInstance().getMonsterById(targetId);
                                break;
                            case 2:
                                renderObject = FigureManager.getInstance().getFigure(targetId);
                                break;
                            default:
                                break;
                        }
                        if (renderObject != null) {
                            faceTarget(renderObject.getPosition());
                            float distance = (float) renderObject.getPosition().subtract(this.position).length();
                            // Too far: walk forward along the new facing by the distance minus the
                            // range, so the avatar stops right at range. Example: distance 10.7
                            // and range 4 give (int) 10 > 4 and a walk of 6.7 units. The deferred
                            // fields keep the attack for updateMovement.
                            if ((int) distance > attackEffect2.getDurability()) {
                                this.body.setWaiting(true);
                                Vector3 finalPos = Vector3.offsetByAngle(this.position, this.rotation.y,
                                        distance - attackEffect2.getDurability());
                                setClickTarget(finalPos.x, finalPos.z);
                                this.pendingSkillId = skillId;
                                this.pendingCondition = emotionCondition;
                                this.pendingTargetKind = targetKind;
                                this.pendingTargetId = targetId;
                                this.pendingAutoFlag = isAutoAttack;
                            } else {
                                inRange = true;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                NativeConnection.addLog("ceusir err: " + e);
                AppConstants.getZeroValue();
            }
        }
        return inRange;
    }

    public static int[] getAllowedSkillIds() {
        return allowedSkillIds;
    }

    /**
     * Checks bit 0x100 in the item flags of slots 1 and 4 as getStatusValue reports them; it reads
     * instance, so createInstance must have run.
     */
    public static boolean hasStealthStatus() {
        return (instance.getStatusValue(1) & 0x100) != 0 || (instance.getStatusValue(4) & 0x100) != 0;
    }

    /**
     * Clears the deferred emotion attack; pendingSkillId at -1 tells updateMovement nothing is
     * waiting.
     */
    private void resetTarget() {
        this.pendingSkillId = -1;
        this.pendingTargetKind = -1;
        this.pendingTargetId = -1;
        this.pendingAutoFlag = false;
        this.pendingCondition = null;
    }

    /**
     * A blank item whose category is set to 25 and nothing else here.
     */
    public static Item createBasicItem() {
        Item item = new Item();
        item.setCategory((short) 25);
        return item;
    }

    /**
     * Per-frame core of combat, called first from updateMovement and updateFrame. It feeds the
     * gauges, ticks the wait, item and skill timers and recovers from a knock-down, then takes one
     * branch: finish a cast, play out an attack motion, knock down under state 253, wait out
     * attackTimeout, vet a queued skill request, or run the auto attack on targetMonsterId.
     */
    private void updateSkillState() {
        // The gauges get the values from before this frame's decrement.
        GaugeController.updateGauges(this.castTimer, this.castDuration, this.skillCooldown, this.skillCooldownMax,
                this.itemCooldown, this.itemCooldownMax);
        // Each timer drops by the frame time and stops at 0: a wait of 10 with a frame of 16 would
        // reach -6 and is set to 0.
        if (this.attackWaitTimer > 0) {
            this.attackWaitTimer = (int) ((float) this.attackWaitTimer - (float) FrameClock.getFrameDelta());
            if (this.attackWaitTimer < 0) {
                this.attackWaitTimer = 0;
            }
        }
        if (this.itemCooldown > 0) {
            this.itemCooldown = (int) ((float) this.itemCooldown - (float) FrameClock.getFrameDelta());
            if (this.itemCooldown < 0) {
                this.itemCooldown = 0;
            }
        }
        if (this.skillCooldown > 0) {
            this.skillCooldown = (int) ((float) this.skillCooldown - (float) FrameClock.getFrameDelta());
            if (this.skillCooldown < 0) {
                this.skillCooldown = 0;
            }
        }
        // Leaves the knock-down pose once its motion has ended, outside scripted scenes and state
        // 253 and only with HP left: a weapon stance while monsters attack, else the normal
        // stance.
        if (this.body.getMotionIndex() == ActionType.KNOCK_DOWN.ordinal() && !this.body.isSequenceActive()
                && !WarpController.getInstance().getGameState().isScripted()
                && !BattleEventHandler.getInstance().hasState253() && hasHpLeft()) {
            if (MonsterManager.getInstance().hasAttacking()) {
                setAction(this.body.weaponType, ActionType.STOP.ordinal());
                this.body.resetActionTimer(0.0F);
                this.targetMonsterId = -1;
            } else {
                setAction(AvatarCategory.NORMAL.ordinal(), ActionType.STOP.ordinal());
            }
            this.attackProgress = 0.0F;
            this.skillRequestId = 0;
        }
        // The cast timer runs only in the casting action while no motion sequence plays; otherwise
        // the else branch zeroes it.
        if (this.body.actionIndex == ActionType.CASTING.ordinal() && !this.body.isSequenceActive()) {
            this.castTimer = (int) ((float) this.castTimer - (float) FrameClock.getFrameDelta());
            if (this.castTimer < 0) {
                this.castTimer = 0;
                // With waitSkillPreparation set, the cast holds while the native layer reports
                // preparation state 1.
                if (GameConfig.waitSkillPreparation == 0 || NativeConnection.getSkillPreparationState() != 1) {
                    int skillState = NativeConnection.getSkillState();
                    // Skill state 2 or a missing pending skill ends the cast without sending it:
                    // the native skill state is reset and _NO_USE0 plays.
                    if (this.pendingSkill != null && skillState != 2) {
                        BattleEventHandler.getInstance();
                        int actionType = BattleEventHandler.getSkillActionType(this.pendingSkill.getItemId());
                        // Skill 7244 plays under the CLOW category whatever weapon is held.
                        if (this.pendingSkill.getItemId() == 7244) {
                            setAction(AvatarCategory.CLOW.ordinal(), actionType);
                        } else {
                            setAction(this.body.weaponType, actionType);
                        }
                        this.body.resetActionTimer(0.0F);
                        // The cooldown comes from computeCost with castSpeed and starts at its
                        // full length.
                        this.skillCooldownBase = BattleEventHandler.getInstance().computeCost(this.pendingSkill,
                                this.castSpeed);
                        this.skillCooldownMax = this.skillCooldownBase;
                        this.skillCooldown = this.skillCooldownMax;
                        // With useAttackDelay set, skills of magic types 1, 3 and 7 hold back the
                        // next swing by attackSpeed times 100 (7011 excepted), other types by 0,
                        // plus 600 under state 252. Example: type 3 at attackSpeed 10 gives 1000,
                        // or 1600.
                        if (GameConfig.useAttackDelay != 0) {
                            int delay = 0;
                            switch (this.pendingSkill.getMagic()) {
                                case 1:
                                case 3:
                                    delay = this.attackSpeed * 100;
                                    break;
                                case 7:
                                    delay = this.attackSpeed * 100;
                                    if (this.pendingSkill.getItemId() == 7011) {
                                        delay = 0;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            this.attackDelay = delay;
                            if (BattleEventHandler.getInstance().hasState252()) {
                                this.attackDelay += 600;
                            }
                            this.attackCooldown = this.attackDelay;
                        }
                        // Skill 7047 is sent as a variant chosen from where the player stands
                        // against the target's facing; when the target is missing nothing is sent.
                        if (this.pendingSkill.getItemId() == 7047) {
                            int targetId = this.pendingSkillTarget;
                            BattleUnit target = MonsterManager.getInstance().getMonster(targetId);
                            int skillId;
                            if (target == null) {
                                skillId = -1;
                            } else {
                                float x1 = target.getPosition().x;
                                float x2 = instance.getPosition().x;
                                float z1 = target.getPosition().z;
                                float z2 = instance.getPosition().z;
                                float targetAngle = target.getRotation().y;
                                float playerAngle = instance.getRotation().y;
                                // Both facings are wrapped into 0 to 360 before the difference is
                                // taken.
                                while (targetAngle < 0.0F) {
                                    targetAngle += 360.0F;
                                }
                                while (targetAngle > 360.0F) {
                                    targetAngle -= 360.0F;
                                }
                                while (playerAngle < 0.0F) {
                                    playerAngle += 360.0F;
                                }
                                while (playerAngle > 360.0F) {
                                    playerAngle -= 360.0F;
                                }
                                // A difference of 180 means both face the same way. Example:
                                // player 0 and target 90 give 90, variant 20000; both at 90 give
                                // 180, variant 20001; player 270 and target 90 give 360, which
                                // falls to 7047 as values under 45 do.
                                float angle = playerAngle - targetAngle + 180.0F;
                                while (angle < 0.0F) {
                                    angle += 360.0F;
                                }
                                while (angle > 360.0F) {
                                    angle -= 360.0F;
                                }
                                GlGraphics.setFontSize(40);
                                // pick the variant from the side the player stands on relative to the target
                                if ((angle < 135.0F) & (angle >= 45.0F)) {
                                    skillId = 20000;
                                } else if ((angle < 225.0F) & (angle >= 135.0F)) {
                                    skillId = 20001;
                                } else if ((angle < 360.0F) & (angle >= 225.0F)) {
                                    skillId = 20000;
                                } else {
                                    skillId = 7047;
                                }
                            }
                            // A missing target leaves skillId at -1, so no skill goes out and
                            // lastSkillId stays as before until the code below sets it.
                            if (skillId != -1) {
                                this.lastSkillId = skillId;
                                NativeConnection.skillUse(this.pendingSkillTarget, this.targetKind, skillId,
                                        this.pendingSkillLevel);
                            }
                        } else if (this.pendingSkill.getItemId() != 7204) {
                            // 7210 also starts the dual blow, which the attack-motion branch turns
                            // into a second swing.
                            if (this.pendingSkill.getItemId() == 7210) {
                                ChatLogView.getInstance().addMessage(10, 0, ISFramework.getString("use_dualblow"));
                                this.dualBlowActive = true;
                            }
                            this.lastSkillId = this.pendingSkill.getItemId();
                            NativeConnection.skillUse(this.pendingSkillTarget, this.targetKind,
                                    this.pendingSkill.getItemId(), this.pendingSkillLevel);
                        }
                    } else {
                        NativeConnection.skillStateInit();
                        setAction(this.body.weaponType, ActionType._NO_USE0.ordinal());
                        this.body.resetActionTimer(0.0F);
                    }
                    // lastSkillId records the skill even when the cast ended without sending it,
                    // which the 7245 check against 7135 relies on.
                    if (this.pendingSkill != null) {
                        this.lastSkillId = this.pendingSkill.getItemId();
                    }
                    this.pendingSkill = null;
                    this.pendingSkillTarget = -1;
                    // One frame of progress marks the skill motion as running for the
                    // attack-motion branch below.
                    this.attackProgress = (float) (this.attackProgress
                            + 0.029999999329447746 * FrameClock.getFrameDelta());
                }
            }
        } else {
            // Outside casting, or when a sequence interrupts it, the cast timer is zeroed, so
            // isCasting turns false.
            this.castTimer = 0;
            if (this.attackProgress != 0.0F) {
                // The motion has run its length. If the body reports it finished, the swing is
                // over: the wait timer starts from attackDelay and the normal stance returns,
                // except that a sword keeps its stance after 7244. Otherwise progress restarts
                // and, with no monster attacking outside scripts, the attack queue decides the
                // stance.
                if (this.attackProgress >= this.body.getActionDuration()) {
                    if (this.body.isFinished()) {
                        this.attackProgress = 0.0F;
                        this.lastAttackWait = this.attackDelay;
                        this.attackWaitTimer = this.lastAttackWait;
                        setAction(-1, ActionType.STOP.ordinal());
                        if (this.lastSkillId == 7244 && this.body.weaponType == AvatarCategory.SWORD.ordinal()) {
                            setAction(AvatarCategory.SWORD.ordinal(), ActionType.STOP.ordinal());
                        }
                        this.body.resetActionTimer(0.0F);
                    } else {
                        this.attackProgress = 0.0F;
                        if (!MonsterManager.getInstance().hasAttacking()
                                && !WarpController.getInstance().getGameState().isScripted()) {
                            updateAttackQueue();
                        } else {
                            setAction(-1, ActionType.STOP.ordinal());
                        }
                        this.body.resetActionTimer(0.0F);
                    }
                } else if (this.attackProgress > 0.0F) {
                    // Under an active restriction a plain attack runs faster, 0.05 per unit with
                    // an extra advanceTime: 0.8 per frame of 16 instead of 0.48.
                    if (this.body.actionIndex == ActionType.ATTACK.ordinal()
                            && BattleEventHandler.getInstance().hasActiveRestriction()) {
                        this.attackProgress += (float) (0.05000000074505806 * FrameClock.getFrameDelta());
                        this.body.advanceTime();
                    } else {
                        this.attackProgress += (float) (0.029999999329447746 * FrameClock.getFrameDelta());
                    }
                    // Dual blow: past 250 of action time the motion restarts once and the flag
                    // clears, so the swing plays twice.
                    if (this.dualBlowActive && this.body.actionTime > 250.0F) {
                        this.dualBlowActive = false;
                        this.body.resetActionTimer(0.0F);
                        this.attackProgress = (float) (0.029999999329447746 * FrameClock.getFrameDelta());
                    }
                }
                // attackTimeout keeps counting down while a motion plays.
                this.attackTimeout = (int) ((float) this.attackTimeout - (float) FrameClock.getFrameDelta());
            } else if (BattleEventHandler.getInstance().hasState253()) {
                if (this.body.actionIndex != ActionType.KNOCK_DOWN.ordinal()) {
                    this.body.setAction(-1, ActionType.KNOCK_DOWN.ordinal());
                    this.body.resetActionTimer(0.0F);
                    NativeConnection.SendLoopEmotionIDToServer(0);
                }
                this.attackTimeout = (int) ((float) this.attackTimeout - (float) FrameClock.getFrameDelta());
            } else if (this.attackTimeout > 0) {
                this.attackTimeout = (int) ((float) this.attackTimeout - (float) FrameClock.getFrameDelta());
            } else if (this.skillRequestId != 0) {
                resetTarget();
                if (this.skillRequestId == 1) {
                    this.skillRequestId = 0;
                } else {
                    // With no selected target this branch does nothing, so the request waits for a
                    // selection.
                    int targetId = TargetEffect.getInstance().getTargetId();
                    if (-1 != targetId) {
                        if (this.skillCooldown > 0) {
                            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("not_reused"));
                            this.skillRequestId = 0;
                        } else {
                            // Looks in the learned skills first, then in the pending list.
                            ItemData2 itemData2 = BattleEventHandler.getInstance().findItem(this.skillRequestId);
                            if (itemData2 == null) {
                                itemData2 = BattleEventHandler.getInstance().findPending(this.skillRequestId);
                            }
                            if (itemData2 == null) {
                                this.skillRequestId = 0;
                            } else {
                                // The requested level is stored in the entry's category field,
                                // which the 7075 effect code below reads back as the level.
                                itemData2.setCategory(this.skillRequestLevel);
                                // A skill that does not fit the weapon type is refused and walking
                                // stops; 7105 gets its own message.
                                if (!BattleEventHandler.matchesTarget(itemData2, this.body.weaponType)) {
                                    switch (itemData2.getItemId()) {
                                        case 7105:
                                            ChatLogView.getInstance().addMessage(8, 0,
                                                    ISFramework.getString("skill_cant_exercise"));
                                            break;
                                        default:
                                            ChatLogView.getInstance().addMessage(8, 0,
                                                    ISFramework.getString("def_weapon"));
                                            break;
                                    }
                                    this.skillRequestId = 0;
                                    setMoveTarget(0.0F, 0.0F);
                                    setClickTarget(0.0F, 0.0F);
                                } else {
                                    Vector3 targetPosition;
                                    int ownerObjectSize;
                                    // The labeled block sets targetPosition, ownerObjectSize and
                                    // targetKind by magic type: 1 and 3 need a running monster, 7
                                    // takes only the avatar, 9 goes by its target type, 5 and 11
                                    // go straight to the player checks after the switch, and any
                                    // other type is refused.
                                    selectTarget: {
                                        switch (itemData2.getMagic()) {
                                            case 1:
                                            case 3:
                                                {
                                                    BattleUnit monster = MonsterManager.getInstance()
                                                            .getMonsterById(targetId);
                                                    // Team id for the ownership checks on monsters that
                                                    // carry a target filter.
                                                    int teamFlag = PlayerData.getInstance().getProfile().getTeamId();
                                                    if (monster != null && monster.isRunning()) {
                                                        // Rule 0 refuses a monster whose filter is set to
                                                        // another team. Rule 1 refuses it only when
                                                        // getCooldown() is 0 and otherwise retargets the
                                                        // skill to that id.
                                                        if (GameConfig.targetRule == 0) {
                                                            if (monster.getTargetFilter() != 0
                                                                    && monster.getTargetFilter() != teamFlag) {
                                                                this.skillRequestId = 0;
                                                                return;
                                                            }
                                                        } else if (GameConfig.targetRule == 1) {
                                                            if (monster.getTargetFilter() != 0
                                                                    && monster.getTargetFilter() != teamFlag
                                                                    && monster.getCooldown() == 0) {
                                                                this.skillRequestId = 0;
                                                                return;
                                                            }
                                                            if (monster.getTargetFilter() != 0
                                                                    && monster.getTargetFilter() != teamFlag) {
                                                                targetId = monster.getCooldown();
                                                            }
                                                        }
                                                        this.targetKind = 1;
                                                        targetPosition = monster.getPosition();
                                                        // The monster's scale2 widens the reach added to the
                                                        // cast range below.
                                                        ownerObjectSize = monster.getScale2();
                                                        // Per-skill needs on monster targets: 7198 and 7259
                                                        // need an active clone, 7198 also fails in darkness,
                                                        // 7245 must follow 7135, and the item skills need
                                                        // the listed item, with 7310, 7313 and 7356 needing
                                                        // as many as the skill level.
                                                        switch (itemData2.getItemId()) {
                                                            case 7198:
                                                                if (WarpController.getInstance().getGameState()
                                                                        .getActiveCloneCount() <= 0) {
                                                                    ChatLogView.getInstance().addMessage(8, 0,
                                                                            ISFramework.getString("format_skill_no_bunshin"));
                                                                    this.skillRequestId = 0;
                                                                    return;
                                                                }
                                                                if (BattleEventHandler.getInstance().hasState254()) {
                                                                    ChatLogView.getInstance().addMessage(8, 0,
                                                                            ISFramework.getString(
                                                                                    "format_skill_cannot_use_because_of_darkness"));
                                                                    this.skillRequestId = 0;
                                                                    return;
                                                                }
                                                                break;
                                                            case 7245:
                                                                if (this.lastSkillId != 7135) {
                                                                    ChatLogView.getInstance().addMessage(8, 0,
                                                                            ISFramework.getString("skill_cant_sintendouti"));
                                                                    this.skillRequestId = 0;
                                                                    return;
                                                                }
                                                                break;
                                                            case 7259:
                                                                if (WarpController.getInstance().getGameState()
                                                                        .getActiveCloneCount() <= 0) {
                                                                    ChatLogView.getInstance().addMessage(8, 0,
                                                                            ISFramework.getString("format_skill_no_bunshin"));
                                                                    this.skillRequestId = 0;
                                                                    return;
                                                                }
                                                                break;
                                                            case 7308:
                                                                if (!checkItemCount(18004, 1, ISFramework.getString(
                                                                        "skill_cannot_use_cause_not_enough_item"))) {
                                                                    this.skillRequestId = 0;
                                                                    return;
                                                                }
                                                                break;
                                                            case 7309:
                                                                if (!checkItemCount(18005, 1, ISFramework.getString(
                                                                        "skill_cannot_use_cause_not_enough_item"))) {
                                                                    this.skillRequestId = 0;
                                                                    return;
                                                                }
                                                                break;
                                                            case 7310:
                                                                if (!checkItemCount(18001, this.skillRequestLevel,
                                                                        ISFramework.getString(
                                                                                "skill_cannot_use_cause_not_enough_item"))) {
                                                                    this.skillRequestId = 0;
                                                                    return;
                                                                }
                                                                break;
                                                            case 7311:
                                                                if (!checkItemCount(18006, 1, ISFramework.getString(
                                                                        "skill_cannot_use_cause_not_enough_item"))) {
                                                                    this.skillRequestId = 0;
                                                                    return;
                                                                }
                                                                break;
                                                            case 7312:
                                                                if (!checkItemCount(18002, 1, ISFramework.getString(
                                                                        "skill_cannot_use_cause_not_enough_item"))) {
                                                                    this.skillRequestId = 0;
                                                                    return;
                                                                }
                                                                break;
                                                            case 7313:
                                                                if (!checkItemCount(18003, this.skillRequestLevel,
                                                                        ISFramework.getString(
                                                                                "skill_cannot_use_cause_not_enough_item"))) {
                                                                    this.skillRequestId = 0;
                                                                    return;
                                                                }
                                                                break;
                                                            case 7342:
                                                                if (!checkItemCount(11333, 1, ISFramework.getString(
                                                                        "skill_cannot_use_cause_not_enough_item"))) {
                                                                    this.skillRequestId = 0;
                                                                    return;
                                                                }
                                                                break;
                                                            case 7356:
                                                                if (!checkItemCount(18007, this.skillRequestLevel,
                                                                        ISFramework.getString(
                                                                                "skill_cannot_use_cause_not_enough_item"))) {
                                                                    this.skillRequestId = 0;
                                                                    return;
                                                                }
                                                                break;
                                                            default:
                                                                break;
                                                        }
                                                        break selectTarget;
                                                    }
                                                    this.skillRequestId = 0;
                                                    return;
                                                }
                                            case 5:
                                            case 11:
                                                break;
                                            case 7:
                                                // Magic type 7 is self only; 7340 also needs both
                                                // the sing buff and the kind 45 effect.
                                                if (targetId != this.avatarUuid) {
                                                    this.skillRequestId = 0;
                                                    return;
                                                }
                                                switch (itemData2.getItemId()) {
                                                    case 7340:
                                                        if (BattleEventHandler.getInstance().hasSingBuff()
                                                                && BattleEventHandler.getInstance().hasKind45Effect()) {
                                                            break;
                                                        }
                                                        ChatLogView.getInstance().addMessage(8, 0,
                                                                ISFramework.getString("skill_cant_exercise"));
                                                        this.skillRequestId = 0;
                                                        return;
                                                    default:
                                                        break;
                                                }
                                                targetPosition = this.position;
                                                this.targetKind = 0;
                                                ownerObjectSize = 0;
                                                break selectTarget;
                                            case 9:
                                                {
                                                    BattleEventHandler.getInstance();
                                                    // Target type 0 accepts only the avatar, type 1 only
                                                    // a party member other than the avatar, and other
                                                    // types anyone.
                                                    switch (BattleEventHandler.getSkillTargetType(itemData2.getItemId())) {
                                                        case 0:
                                                            if (targetId != this.avatarUuid) {
                                                                this.skillRequestId = 0;
                                                                return;
                                                            }
                                                            break;
                                                        case 1:
                                                            if (targetId != this.avatarUuid
                                                                    && PlayerData.getInstance().isPartyMember(targetId)) {
                                                                break;
                                                            }
                                                            this.skillRequestId = 0;
                                                            return;
                                                        default:
                                                            break;
                                                    }
                                                    break;
                                                }
                                            default:
                                                this.skillRequestId = 0;
                                                return;
                                        }
                                        // 7272 cannot target the avatar itself.
                                        if (itemData2.getItemId() == 7272 && targetId == this.avatarUuid) {
                                            this.skillRequestId = 0;
                                            ChatLogView.getInstance().addMessage(8, 0,
                                                    ISFramework.getString("skill_cant_use_to_self"));
                                            return;
                                        }
                                        if (targetId != this.avatarUuid) {
                                            // Other players have to be loaded as figures; four
                                            // skills also refuse a dead figure.
                                            Character figureObj = FigureManager.getInstance().getFigure(targetId);
                                            if (figureObj == null) {
                                                this.skillRequestId = 0;
                                                return;
                                            }
                                            int[] deadCheckSkills = {7249, 7248, 7309, 7272};
                                            int i = 0;
                                            // The loop looks for the request among the four ids;
                                            // on a match it checks death once and leaves,
                                            // otherwise it runs through without a check.
                                            while (i < deadCheckSkills.length) {
                                                if (this.skillRequestId != deadCheckSkills[i]) {
                                                    i++;
                                                    continue;
                                                }
                                                if (figureObj.isDead()) {
                                                    ChatLogView.getInstance().addMessage(8, 0,
                                                            ISFramework.getString("skill_cant_use_when_player_is_dead"));
                                                    this.skillRequestId = 0;
                                                    return;
                                                }
                                                break;
                                            }
                                            targetPosition = figureObj.getPosition();
                                            this.targetKind = 0;
                                        } else {
                                            targetPosition = this.position;
                                            this.targetKind = 0;
                                        }
                                        // Player targets add no size to the reach.
                                        ownerObjectSize = 0;
                                    }
                                    // An emotion lock leaves the request queued, and a walking
                                    // step resets the motion and returns, as does a step that
                                    // cannot move, so the same request is tried again next frame.
                                    if (!isActionLocked()) {
                                        if (this.body.isSequenceActive()) {
                                            MotionStep currentFrame = this.body.getCurrentFrame();
                                            if (currentFrame != null) {
                                                if (currentFrame.walk) {
                                                    this.body.resetAction();
                                                    return;
                                                }
                                                if (!currentFrame.canMove) {
                                                    return;
                                                }
                                            }
                                        }
                                        // Deltas are truncated to int before squaring: 3.9 and 2.2
                                        // become 3 and 2, giving 13.
                                        int deltaX = (int) (this.position.x - targetPosition.x);
                                        int deltaZ = (int) (this.position.z - targetPosition.z);
                                        int distanceSq = deltaX * deltaX + deltaZ * deltaZ;
                                        int castRange;
                                        if (itemData2 == null) {
                                            castRange = 3;
                                        } else {
                                            // Range starts at the skill's durability value; 7244
                                            // uses the weapon's rank instead, and 7253 under
                                            // rangeBonusEnabled adds the rank of a category 115
                                            // weapon and WarpController value 11.
                                            castRange = itemData2.getDurability();
                                            switch (itemData2.getItemId()) {
                                                case 7244:
                                                    {
                                                        Item weapon = ItemInventory.getInstance()
                                                                .findById(this.equipSlots[2]);
                                                        if (weapon != null) {
                                                            castRange = weapon.getRank();
                                                        }
                                                        break;
                                                    }
                                                case 7253:
                                                    if (GameConfig.rangeBonusEnabled == 1) {
                                                        float baseRange = 0.0F + itemData2.getDurability();
                                                        Item weapon = ItemInventory.getInstance()
                                                                .findById(this.equipSlots[2]);
                                                        // Example: durability 5, a category 115 weapon of
                                                        // rank 3 and a value of 1 give 9.
                                                        castRange = (int) ((weapon != null && weapon.getCategory() == 115
                                                                ? baseRange + weapon.getRank()
                                                                : baseRange)
                                                                + WarpController.getInstance().getValue(11));
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                        // Compared squared to avoid a square root: size 1 and
                                        // range 4 give 25, so distanceSq 13 is in range.
                                        int resultLength = ownerObjectSize + castRange;
                                        if (distanceSq <= resultLength * resultLength) {
                                            NativeConnection.playerMove(this.position.x, this.position.z);
                                            // The value from calcSkillDamage is checked against
                                            // current MP as the cost; too little MP logs low_mp
                                            // and drops the request.
                                            if (this.mpCurrent < BattleEventHandler.getInstance()
                                                    .calcSkillDamage(this.skillRequestId, this.skillRequestLevel)) {
                                                ChatLogView.getInstance().addMessage(8, 0,
                                                        ISFramework.getString("low_mp"));
                                            } else {
                                                BalanceDebugMenu.getInstance().logValues(BattleEventHandler.getInstance()
                                                        .calcSkillDamage(this.skillRequestId, this.skillRequestLevel),
                                                        this.skillRequestId);
                                                boolean castable = true;
                                                int requiredItemId = -1;
                                                // Further per-skill checks, each clearing castable;
                                                // requiredItemId keeps the item for the message
                                                // further down.
                                                switch (this.skillRequestId) {
                                                    case 7068:
                                                        // Under minRangeCheck, 7068 refuses targets closer
                                                        // than 8 units, that is distanceSq under 64.
                                                        if (GameConfig.minRangeCheck == 1 && distanceSq < 64) {
                                                            castable = false;
                                                            ChatLogView.getInstance().addMessage(8, 0,
                                                                    ISFramework.getString("skill_use_too_close"));
                                                        }
                                                        break;
                                                    case 7072:
                                                        if (WarpController.getInstance().getGameState()
                                                                .getCloneCount() >= 3) {
                                                            castable = false;
                                                        }
                                                        break;
                                                    case 7083:
                                                        if (!BattleEventHandler.getInstance().hasKind54Skill7082()) {
                                                            ChatLogView.getInstance().addMessage(8, 0,
                                                                    ISFramework.getString("skill_cant_use"));
                                                            castable = false;
                                                            break;
                                                        }
                                                        if (this.itemCooldown > 0) {
                                                            ChatLogView.getInstance().addMessage(8, 0,
                                                                    ISFramework.getString("skill_cantuse_in_itemdelay"));
                                                            castable = false;
                                                        }
                                                        break;
                                                    case 7087:
                                                        if (BattleEventHandler.getInstance().hasKind56Effect()) {
                                                            castable = false;
                                                        }
                                                        break;
                                                    case 7096:
                                                        if (!BattleEventHandler.getInstance().hasKind58Skill7096()
                                                                && !BattleEventHandler.getInstance()
                                                                        .hasKind90Skill7320()) {
                                                            break;
                                                        }
                                                        castable = false;
                                                        break;
                                                    case 7133:
                                                        {
                                                            BattleEventHandler.getInstance();
                                                            if (!BattleEventHandler.hasEnoughPoints(this.skillRequestLevel)) {
                                                                castable = false;
                                                            }
                                                            break;
                                                        }
                                                    // 7207 drops the auto-attack target and starts a
                                                    // 5000 wait, and stays castable.
                                                    case 7207:
                                                        this.targetMonsterId = -1;
                                                        this.attackWaitTimer = 5000;
                                                        break;
                                                    case 7208:
                                                        {
                                                            PlayerAvatar self = instance;
                                                            if (!hasStealthStatus()) {
                                                                castable = false;
                                                            }
                                                            break;
                                                        }
                                                    case 7211:
                                                        if (!MonsterManager.getInstance().hasAttacking()
                                                                && instance.targetMonsterId == -1) {
                                                            break;
                                                        }
                                                        castable = false;
                                                        break;
                                                    case 7214:
                                                        if (FieldMapManager.getInstance().isHighLevelArea()) {
                                                            castable = false;
                                                        }
                                                        break;
                                                    case 7260:
                                                        if (!BattleEventHandler.getInstance().hasEffect7314()) {
                                                            castable = false;
                                                        }
                                                        break;
                                                    case 7269:
                                                        if (MonsterManager.getInstance().getMonsterMap().size() == 0) {
                                                            castable = false;
                                                        }
                                                        break;
                                                    case 7308:
                                                        requiredItemId = 18004;
                                                        if (ItemInventory.getInstance().countTotalOfType(18004) <= 0) {
                                                            castable = false;
                                                        }
                                                        break;
                                                    case 7309:
                                                        requiredItemId = 18005;
                                                        if (ItemInventory.getInstance().countTotalOfType(18005) <= 0) {
                                                            castable = false;
                                                        }
                                                        break;
                                                    case 7310:
                                                        requiredItemId = 18001;
                                                        if (ItemInventory.getInstance()
                                                                .countTotalOfType(18001) < this.skillRequestLevel) {
                                                            castable = false;
                                                        }
                                                        break;
                                                    case 7311:
                                                        requiredItemId = 18006;
                                                        if (ItemInventory.getInstance().countTotalOfType(18006) <= 0) {
                                                            castable = false;
                                                        }
                                                        break;
                                                    case 7312:
                                                        requiredItemId = 18002;
                                                        if (ItemInventory.getInstance().countTotalOfType(18002) <= 0) {
                                                            castable = false;
                                                        }
                                                        break;
                                                    case 7313:
                                                        requiredItemId = 18003;
                                                        if (ItemInventory.getInstance()
                                                                .countTotalOfType(18003) < this.skillRequestLevel) {
                                                            castable = false;
                                                        }
                                                        break;
                                                    case 7315:
                                                        if (BattleEventHandler.getInstance()
                                                                .getBonusLevel() <= GameConfig.bonusLevelThreshold) {
                                                            castable = false;
                                                        }
                                                        break;
                                                    case 7317:
                                                        if (BattleEventHandler.getInstance().getRank() < 15) {
                                                            castable = false;
                                                        }
                                                        if (BattleEventHandler.getInstance().hasKind46Effect()) {
                                                            castable = false;
                                                        }
                                                        break;
                                                    case 7320:
                                                        if (!BattleEventHandler.getInstance().hasKind58Skill7096()) {
                                                            castable = false;
                                                        }
                                                        break;
                                                    case 7342:
                                                        requiredItemId = 11333;
                                                        if (ItemInventory.getInstance().countTotalOfType(11333) <= 0) {
                                                            castable = false;
                                                            ItemData itemData5 = NativeConnection.getItem(11333);
                                                            if (itemData5 != null) {
                                                                String msg = String.format(ISFramework.getString(
                                                                        "skill_cannot_use_cause_not_enough_item"),
                                                                        itemData5.name);
                                                                ChatLogView.getInstance().addMessage(8, 0, msg);
                                                            }
                                                        }
                                                        if (distanceSq < 64) {
                                                            castable = false;
                                                            ChatLogView.getInstance().addMessage(8, 0,
                                                                    ISFramework.getString("skill_use_too_close"));
                                                        }
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                BattleEventHandler.getInstance();
                                                // A castable skill with no buff of its own already
                                                // running then has to pass the debuff and
                                                // canCastSkill checks before casting starts.
                                                if (BattleEventHandler.isSkillCastable(this.skillRequestId) && castable
                                                        && !BattleEventHandler.getInstance()
                                                                .hasMatchingBuff(this.skillRequestId)) {
                                                    if (!BattleEventHandler.getInstance()
                                                            .hasMatchingDebuff(this.skillRequestId)) {
                                                        int itemId2 = itemData2.getItemId();
                                                        itemData2.getCategory();
                                                        // Casting starts here: the casting action, a cast
                                                        // time from calcCastTime and castSpeed, and the
                                                        // pending skill whose timer updateSkillState runs
                                                        // down.
                                                        if (canCastSkill(itemId2)) {
                                                            setAction(this.body.weaponType,
                                                                    ActionType.CASTING.ordinal());
                                                            this.body.resetActionTimer(0.0F);
                                                            this.castDuration = BattleEventHandler.getInstance()
                                                                    .calcCastTime(itemData2, this.castSpeed);
                                                            this.castTimer = this.castDuration;
                                                            setPendingSkill(itemData2, this.skillRequestLevel, targetId);
                                                            // Skills not of magic type 1, and 7264, get a visual
                                                            // and sound preview during the cast.
                                                            if (this.pendingSkill.getMagic() != 1
                                                                    || this.pendingSkill.getItemId() == 7264) {
                                                                int attackEffect = this.pendingSkill.getItemId();
                                                                boolean selfTarget = false;
                                                                BattleEventHandler.getInstance();
                                                                int skillCost = itemData2.getCost();
                                                                itemData2.getRankHint();
                                                                int effectId = BattleEventHandler
                                                                        .getBaseSkillValue(attackEffect, skillCost);
                                                                Vector3 scale2 = new Vector3(1.0F, 1.0F, 1.0F);
                                                                // For these five a target other than the avatar
                                                                // plays the sound now, while the avatar as target is
                                                                // handled as non-damaging below.
                                                                switch (attackEffect) {
                                                                    case 7019:
                                                                    case 7023:
                                                                    case 7092:
                                                                    case 7096:
                                                                    case 9005:
                                                                        if (targetId == instance.avatarUuid) {
                                                                            selfTarget = true;
                                                                            break;
                                                                        }
                                                                        SePlayer.getInstance().play(itemData2, 0);
                                                                        break;
                                                                    default:
                                                                        break;
                                                                }
                                                                BattleEventHandler.getInstance();
                                                                if (BattleEventHandler.isNonDamagingSkill(attackEffect)
                                                                        || selfTarget) {
                                                                    int boltCount = 1;
                                                                    boolean playSkillSound;
                                                                    int displayTime;
                                                                    boolean useSkillEffect;
                                                                    switch (attackEffect) {
                                                                        case 7019:
                                                                        case 7023:
                                                                        case 9005:
                                                                            playSkillSound = true;
                                                                            displayTime = 1000;
                                                                            useSkillEffect = false;
                                                                            break;
                                                                        case 7075:
                                                                            {
                                                                                int cost = this.pendingSkill.getCost();
                                                                                int skillLevel = this.pendingSkill
                                                                                        .getCategory();
                                                                                playSkillSound = false;
                                                                                displayTime = 1000;
                                                                                // 7075 scales the effect by the level capped at 4:
                                                                                // level 6 and cost 10 give 40.
                                                                                effectId = (skillLevel > 4 ? 4
                                                                                        : skillLevel) * cost;
                                                                                useSkillEffect = false;
                                                                                break;
                                                                            }
                                                                        case 7092:
                                                                        case 7096:
                                                                            playSkillSound = true;
                                                                            displayTime = 1000;
                                                                            useSkillEffect = true;
                                                                            break;
                                                                        case 7314:
                                                                            scale2 = new Vector3(1.5F, 1.5F, 1.5F);
                                                                            playSkillSound = false;
                                                                            displayTime = 1000;
                                                                            useSkillEffect = false;
                                                                            break;
                                                                        case 7343:
                                                                            // 7343 shows nine bolts with no extra display time.
                                                                            boltCount = 9;
                                                                            playSkillSound = false;
                                                                            displayTime = 0;
                                                                            useSkillEffect = false;
                                                                            break;
                                                                        default:
                                                                            playSkillSound = false;
                                                                            displayTime = 1000;
                                                                            useSkillEffect = false;
                                                                            break;
                                                                    }
                                                                    // Only 7092 and 7096 use the skill's own effect; the
                                                                    // rest use effectId with the settings chosen above.
                                                                    if (useSkillEffect) {
                                                                        EffectManager.getInstance().addSkillEffect(
                                                                                itemData2, this.position, this.position,
                                                                                0.0F);
                                                                    } else {
                                                                        // The effect lasts the display time plus the cast:
                                                                        // 1000 plus a cast of 1500 gives 2500.
                                                                        EffectManager.getInstance().addEffectFull(
                                                                                effectId, boltCount, 1, this.position,
                                                                                this.position, 0.0F,
                                                                                displayTime + this.castTimer, 1, scale2,
                                                                                instance.avatarUuid);
                                                                    }
                                                                    if (playSkillSound) {
                                                                        SePlayer.getInstance().play(itemData2, 0);
                                                                    } else if (this.castDuration >= 200) {
                                                                        SePlayer.getInstance()
                                                                                .playDelayed(this.castDuration);
                                                                    }
                                                                }
                                                            }
                                                            // Told to the server whenever casting starts, with
                                                            // or without a preview.
                                                            NativeConnection.skillPreparation(this.pendingSkillTarget,
                                                                    this.targetKind, this.pendingSkill.getItemId(),
                                                                    this.pendingSkillLevel);
                                                        }
                                                    } else {
                                                        ChatLogView.getInstance().addMessage(8, 0,
                                                                ISFramework.getString("skill_cant_use"));
                                                    }
                                                    // Turns to face the target. deltaX and deltaZ run
                                                    // from the target to the avatar, so the 180 flip
                                                    // points at the target: a target straight along +z
                                                    // gives atan2(0, negative) = 180, and 360 in all.
                                                    if (distanceSq != 0) {
                                                        this.rotation.y = (float) Math.toDegrees(
                                                                Math.atan2(deltaX, deltaZ)) + 180.0F;
                                                    }
                                                } else {
                                                    // Refused skills get messages by id; the item skills
                                                    // name the missing item, or, when its data is
                                                    // missing, log the id only with status bit 0 set.
                                                    switch (itemData2.getItemId()) {
                                                        case 7063:
                                                        case 7081:
                                                        case 7087:
                                                        case 7096:
                                                        case 7099:
                                                        case 7192:
                                                        case 7193:
                                                        case 7194:
                                                        case 7195:
                                                        case 7196:
                                                        case 7197:
                                                        case 7199:
                                                        case 7202:
                                                        case 7203:
                                                        case 7208:
                                                        case 7224:
                                                        case 7227:
                                                        case 7261:
                                                        case 7262:
                                                            ChatLogView.getInstance().addMessage(8, 0,
                                                                    ISFramework.getString("skill_cant_use"));
                                                            break;
                                                        case 7072:
                                                        case 7133:
                                                            ChatLogView.getInstance().addMessage(8, 0,
                                                                    ISFramework.getString("format_skill_bunshin_cannot_use"));
                                                            break;
                                                        case 7105:
                                                        case 7200:
                                                        case 7260:
                                                        case 7315:
                                                        case 7317:
                                                        case 7320:
                                                            ChatLogView.getInstance().addMessage(8, 0,
                                                                    ISFramework.getString("skill_cant_exercise"));
                                                            break;
                                                        case 7211:
                                                            ChatLogView.getInstance().addMessage(8, 0,
                                                                    ISFramework.getString("cant_use_inbattle"));
                                                            break;
                                                        case 7214:
                                                            ChatLogView.getInstance().addMessage(8, 0,
                                                                    ISFramework.getString("crysta_extract_cannot"));
                                                            break;
                                                        case 7269:
                                                            ChatLogView.getInstance().addMessage(8, 0,
                                                                    ISFramework.getString("skill_cant_use_no_monster_nearby"));
                                                            break;
                                                        case 7308:
                                                        case 7309:
                                                        case 7310:
                                                        case 7311:
                                                        case 7312:
                                                        case 7313:
                                                            {
                                                                ItemData itemData6 = NativeConnection.getItem(requiredItemId);
                                                                if (itemData6 != null) {
                                                                    String msg2 = String.format(ISFramework.getString(
                                                                            "skill_cannot_use_cause_not_enough_item"),
                                                                            itemData6.name);
                                                                    ChatLogView.getInstance().addMessage(8, 0, msg2);
                                                                    break;
                                                                }
                                                                if (instance.hasStatusFlag()) {
                                                                    ChatLogView.getInstance().addMessage(8, 0,
                                                                            "アイテムデータ取得エラー： " + requiredItemId);
                                                                }
                                                                break;
                                                            }
                                                        default:
                                                            break;
                                                    }
                                                }
                                            }
                                            // In range, the request is used up whatever the
                                            // outcome and walking stops.
                                            this.skillRequestId = 0;
                                            setMoveTarget(0.0F, 0.0F);
                                            setClickTarget(0.0F, 0.0F);
                                        } else {
                                            if (this.mpCurrent < BattleEventHandler.getInstance()
                                                    .calcSkillDamage(this.skillRequestId, this.skillRequestLevel)) {
                                                ChatLogView.getInstance().addMessage(8, 0,
                                                        ISFramework.getString("low_mp"));
                                            } else {
                                                int itemId4 = itemData2.getItemId();
                                                itemData2.getCategory();
                                                if (canCastSkill(itemId4)) {
                                                    BattleEventHandler.getInstance();
                                                    if (BattleEventHandler.isSkillCastable(this.skillRequestId)
                                                            && !BattleEventHandler.getInstance()
                                                                    .hasMatchingBuff(this.skillRequestId)) {
                                                        // Within 16 units (distanceSq 256) of a monster, a
                                                        // skillPreparation with no skill is sent once per
                                                        // target ahead of arrival; monsters owned by another
                                                        // team under rule 1 are redirected as in the auto
                                                        // attack.
                                                        if (this.targetKind == 1 && distanceSq <= 256) {
                                                            BattleUnit tempUnit = MonsterManager.getInstance()
                                                                    .getMonsterById(targetId);
                                                            if (tempUnit != null && tempUnit.getTargetFilter() == 0) {
                                                                if (targetId != this.lastPreparedTargetId) {
                                                                    this.lastPreparedTargetId = targetId;
                                                                    NativeConnection.playerMove(this.position.x,
                                                                            this.position.z);
                                                                    NativeConnection.skillPreparation(targetId, 1, 0, 0);
                                                                }
                                                            } else if (tempUnit != null
                                                                    && tempUnit.getTargetFilter() != instance.avatarUuid
                                                                    && GameConfig.targetRule == 1 && distanceSq <= 256
                                                                    && this.targetMonsterId != this.lastPreparedTargetId) {
                                                                this.lastPreparedTargetId = tempUnit.getCooldown();
                                                                this.targetMonsterId = tempUnit.getCooldown();
                                                                NativeConnection.playerMove(this.position.x,
                                                                        this.position.z);
                                                                NativeConnection.skillPreparation(tempUnit.getCooldown(),
                                                                        1, 0, 0);
                                                            }
                                                        }
                                                        setClickTarget(targetPosition.x, targetPosition.z);
                                                        return;
                                                    }
                                                }
                                                // A skill that could not be cast from afar is
                                                // dropped, with a message for the listed ids.
                                                switch (itemData2.getItemId()) {
                                                    case 7063:
                                                    case 7081:
                                                    case 7192:
                                                    case 7193:
                                                    case 7194:
                                                    case 7195:
                                                    case 7196:
                                                    case 7197:
                                                    case 7199:
                                                    case 7224:
                                                    case 7227:
                                                        ChatLogView.getInstance().addMessage(8, 0,
                                                                ISFramework.getString("skill_cant_use"));
                                                        break;
                                                    case 7105:
                                                    case 7200:
                                                        ChatLogView.getInstance().addMessage(8, 0,
                                                                ISFramework.getString("skill_cant_exercise"));
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            }
                                            this.skillRequestId = 0;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (this.targetMonsterId != -1) {
                BattleUnit target = MonsterManager.getInstance().getMonsterById(this.targetMonsterId);
                if (target == null) {
                    this.targetMonsterId = -1;
                } else if (!target.isRunning()) {
                    this.attackCooldown = 0;
                } else {
                    if (this.attackCooldown > 0 && target.isRunning()) {
                        this.attackCooldown = (int) ((float) this.attackCooldown - (float) FrameClock.getFrameDelta());
                    } else if (this.attackCooldown < 0) {
                        this.attackCooldown = 0;
                    }
                    // Same lock and motion-step checks as for skills, each leaving the attack for
                    // the next frame.
                    if (!isActionLocked()) {
                        if (this.body.isSequenceActive()) {
                            MotionStep currentFrame2 = this.body.getCurrentFrame();
                            if (currentFrame2 != null) {
                                if (currentFrame2.walk) {
                                    this.body.resetAction();
                                    return;
                                }
                                if (!currentFrame2.canMove) {
                                    return;
                                }
                            }
                        }
                        int deltaX = (int) (this.position.x - target.getPosition().x);
                        int deltaZ = (int) (this.position.z - target.getPosition().z);
                        int distanceSq = deltaZ * deltaZ + deltaX * deltaX;
                        // Reach is the weapon's rank, 2 without a weapon, capped at 3 under state
                        // 254 or the kind 19 7067 skill.
                        Item wpnSlot = ItemInventory.getInstance().findById(this.equipSlots[2]);
                        int attackRange;
                        if (wpnSlot == null) {
                            attackRange = 2;
                        } else {
                            attackRange = wpnSlot.getRank();
                            if ((BattleEventHandler.getInstance().hasState254()
                                    || BattleEventHandler.getInstance().hasKind19Skill7067()) && attackRange > 3) {
                                attackRange = 3;
                            }
                        }
                        // Stat 11 at -50 or below stops the attack logic. Otherwise reach is base
                        // plus stat 11 plus the monster's scale2, at most 16 and at least 1: rank
                        // 3, stat 2 and scale 1 give 6, squared 36.
                        if (WarpController.getInstance().getGameState().getStatValue(11) > -50) {
                            int addRange = Math.min(attackRange + WarpController.getInstance().getGameState()
                                    .getStatValue(11) + target.getScale2(), 16);
                            if (addRange <= 0) {
                                addRange = 1;
                            }
                            int addRangeSq = addRange * addRange;
                            // During the post-swing wait the avatar only closes in, or stands
                            // still if movement is blocked.
                            if (this.attackWaitTimer > 0) {
                                if (distanceSq > addRangeSq) {
                                    if (isMovementBlocked()) {
                                        setAction(this.body.weaponType, ActionType.STOP.ordinal());
                                        this.body.resetActionTimer(0.0F);
                                    } else {
                                        setAction(this.body.weaponType, ActionType.WALK.ordinal());
                                        setClickTarget(target.getPosition().x, target.getPosition().z);
                                    }
                                } else {
                                    setMoveTarget(0.0F, 0.0F);
                                    setClickTarget(0.0F, 0.0F);
                                }
                            } else if (distanceSq <= addRangeSq) {
                                NativeConnection.playerMove(this.position.x, this.position.z);
                                setMoveTarget(0.0F, 0.0F);
                                setClickTarget(0.0F, 0.0F);
                                if (this.attackCooldown <= 0) {
                                    if (target != null && this.attackProgress == 0.0F) {
                                        this.body.resetActionTimer(0.0F);
                                        setAction(this.body.weaponType, ActionType.ATTACK.ordinal());
                                        // attackDelay is set here and becomes attackWaitTimer when
                                        // the motion ends.
                                        this.attackDelay = this.attackSpeed * 100;
                                        if (BattleEventHandler.getInstance().hasState252()) {
                                            this.attackDelay += 600;
                                        }
                                        Vector3 targetPos = target.getPosition();
                                        int faceX = (int) (this.position.x - targetPos.x);
                                        int faceZ = (int) (this.position.z - targetPos.z);
                                        if (faceX * faceX + faceZ * faceZ != 0) {
                                            this.rotation.y = (float) Math.toDegrees(Math.atan2(faceX, faceZ)) + 180.0F;
                                        }
                                        this.attackProgress = (float) (0.029999999329447746 * FrameClock.getFrameDelta())
                                                + this.attackProgress;
                                    }
                                    // Under rule 1, a monster owned by another team with a nonzero
                                    // getCooldown() is attacked through that id.
                                    if (GameConfig.targetRule == 1) {
                                        int teamFlag2 = PlayerData.getInstance().getProfile().getTeamId();
                                        if (target.getTargetFilter() != 0 && target.getTargetFilter() != teamFlag2
                                                && target.getCooldown() != 0) {
                                            NativeConnection.monsterToAttack(target.getCooldown(), 1);
                                        } else {
                                            NativeConnection.monsterToAttack(this.targetMonsterId, 1);
                                        }
                                    } else {
                                        NativeConnection.monsterToAttack(this.targetMonsterId, 1);
                                    }
                                    target.setDelayedTarget(1, 0);
                                    this.attackTimeout = 4000;
                                }
                            } else {
                                // Out of reach: prepare the target once within 16 units, then walk
                                // to it unless state 255 or a mount holds the avatar, which an
                                // event overrides.
                                if (target.getTargetFilter() == 0) {
                                    if (distanceSq <= 256 && this.targetMonsterId != this.lastPreparedTargetId) {
                                        this.lastPreparedTargetId = this.targetMonsterId;
                                        NativeConnection.playerMove(this.position.x, this.position.z);
                                        NativeConnection.skillPreparation(this.targetMonsterId, 1, 0, 0);
                                    }
                                } else if (target.getTargetFilter() != instance.avatarUuid && GameConfig.targetRule == 1
                                        && distanceSq <= 256 && this.targetMonsterId != this.lastPreparedTargetId) {
                                    this.lastPreparedTargetId = target.getCooldown();
                                    this.targetMonsterId = target.getCooldown();
                                    NativeConnection.playerMove(this.position.x, this.position.z);
                                    NativeConnection.skillPreparation(target.getCooldown(), 1, 0, 0);
                                }
                                if (!BattleEventHandler.getInstance().hasState255()
                                        && WarpController.getInstance().getMountState() == 0
                                        || WarpController.getInstance().isInEvent()) {
                                    setAction(this.body.weaponType, ActionType.WALK.ordinal());
                                    setClickTarget(target.getPosition().x, target.getPosition().z);
                                }
                            }
                        }
                    }
                }
            } else if (!this.body.isSequenceActive() && this.body.getActionType() != AvatarCategory.NORMAL.ordinal()
                    && !MonsterManager.getInstance().hasAttacking()
                    && !WarpController.getInstance().getGameState().isScripted()) {
                updateAttackQueue();
                if (!TargetEffect.getInstance().isActive()) {
                    TargetEffect.getInstance().clearTarget();
                }
            }
        }
    }

    /**
     * An empty queue returns the normal stance; otherwise the weapon stance stays and the oldest
     * entry is removed once its monster is gone or it is 4000 old. Only the head is checked per
     * call.
     */
    private void updateAttackQueue() {
        if (this.attackQueue.isEmpty()) {
            setAction(AvatarCategory.NORMAL.ordinal(), ActionType.STOP.ordinal());
        } else {
            setAction(-1, ActionType.STOP.ordinal());
            ScheduledEvent entry = this.attackQueue.getFirst();
            if (MonsterManager.getInstance().getMonsterById(entry.id) == null
                    || !(FrameClock.getCurrentTime() - entry.startTime < 4000.0)) {
                this.attackQueue.removeFirst();
            }
        }
    }

    /**
     * Movement is blocked by the kind 1 7214 skill, a mount or state 255, unless an event is
     * running.
     */
    private static boolean isMovementBlocked() {
        boolean restricted = BattleEventHandler.getInstance().hasState255();
        boolean mounted = WarpController.getInstance().getMountState() != 0 || restricted;
        return (BattleEventHandler.getInstance().hasKind1Skill7214() || mounted)
                && !WarpController.getInstance().isInEvent();
    }

    /**
     * Every entry counts down by the frame time, but only the head is applied per call, even when
     * several have expired.
     */
    private void updateHitQueue() {
        if (this.damageQueue.size() != 0) {
            int frameTime = (int) FrameClock.getFrameDelta();
            for (int dmgIdx = 0; dmgIdx < this.damageQueue.size(); dmgIdx++) {
                this.damageQueue.get(dmgIdx).slotIndex -= frameTime;
            }
            // Example: enqueueHit(120) starts at 500; after 31 frames of 16 it is at 4, and the
            // 32nd frame takes it to -12 and HP becomes 120.
            if (this.damageQueue.get(0).slotIndex < 0) {
                int hp;
                // The queued value is the new HP, capped at maxHp.
                if (this.damageQueue.get(0).slotCount > this.maxHp) {
                    hp = this.maxHp;
                } else {
                    hp = this.damageQueue.get(0).slotCount;
                }
                this.damageQueue.remove(0);
                // HP at 0 or below is death: combat state, camera spin, selection and chat are
                // cleared, the knock-down pose plays and hpCurrent is pinned at 0.
                if (hp <= 0) {
                    this.attackProgress = 0.0F;
                    this.targetMonsterId = -1;
                    this.skillRequestId = 0;
                    this.skillCooldown = 0;
                    if (this.body.actionIndex != ActionType.KNOCK_DOWN.ordinal()) {
                        this.body.setAction(-1, ActionType.KNOCK_DOWN.ordinal());
                        this.body.resetActionTimer(0.0F);
                    }
                    instance.setMoveTarget(0.0F, 0.0F);
                    Camera.pitchSpeed = 0.0F;
                    Camera.yawSpeed = 0.0F;
                    TargetEffect.getInstance().clearTarget();
                    ChatLogView.getInstance().clearAll();
                    this.hpCurrent = 0;
                    BalanceDebugMenu.getInstance().releaseResources();
                    resetTarget();
                } else {
                    this.hpCurrent = hp;
                }
            }
        }
    }

    /**
     * True while an idle, speak or laugh emotion plays; a speak emotion is also cut short, yet
     * still counts as locked for this call.
     */
    private boolean isActionLocked() {
        if (this.body.isSequenceActive()) {
            if (this.body.isEmotionIdle()) {
                return true;
            }
            if (this.body.isEmotionSpeak()) {
                this.body.resetAction();
                return true;
            }
            if (this.body.isEmotionLaugh()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Callers check afterImage for null first. The trail shows only without a pet form and not in
     * a mid-level area during an event.
     */
    private boolean isAfterImageActive() {
        return this.afterImage.active && this.petTransformId < 0
                && (!FieldMapManager.getInstance().isMidLevelArea() || !WarpController.getInstance().isInEvent());
    }

    /**
     * Walks from position toward moveTarget in steps with terrain checks, changing position in
     * place. Heights of 25.5 or more block a step unless ignoreCollision is set.
     */
    private void moveAlongPath() {
        float deltaX = this.moveTarget.x - this.position.x;
        float deltaZ = this.moveTarget.z - this.position.z;
        // Dividing by the larger axis makes that axis step by 1: deltas 3 and 1.5 give steps of 1
        // and 0.5, three times. At the target both deltas are 0, so the loop never runs and the
        // NaN steps from 0/0 go unused.
        float length = Math.max(Math.abs(deltaX), Math.abs(deltaZ));
        float stepX = deltaX / length;
        float stepZ = deltaZ / length;
        while (deltaX != 0.0F || deltaZ != 0.0F) {
            float oldX = this.position.x;
            float oldZ = this.position.z;
            // The last step shrinks to what is left on each axis.
            float currentX = deltaX > 0.0F ? deltaX > stepX ? stepX : deltaX
                    : deltaX < 0.0F ? deltaX < stepX ? stepX : deltaX : 0.0F;
            float currentZ = 0.0F;
            if (deltaZ > 0.0F) {
                currentZ = deltaZ > stepZ ? stepZ : deltaZ;
            } else if (deltaZ < 0.0F) {
                currentZ = deltaZ < stepZ ? stepZ : deltaZ;
            }
            float newX = currentX + this.position.x;
            float newZ = currentZ + this.position.z;
            if (GameConfig.altHeightQuery == 1) {
                this.moveTarget.y = FieldMapManager.getInstance().getCurrentMap().getSmoothedHeight(newX, newZ, 0.1F);
            } else {
                this.moveTarget.y = FieldMapManager.getInstance().getCurrentMap().getHeightAround(newX, newZ, 0.1F);
            }
            boolean succeed;
            // A blocked diagonal step tries z alone, then x alone, so the avatar slides along
            // walls; if both fail the walk ends.
            if (!(this.moveTarget.y < 25.5F) && !this.ignoreCollision) {
                if (GameConfig.altHeightQuery == 1) {
                    this.moveTarget.y = FieldMapManager.getInstance().getCurrentMap().getSmoothedHeight(this.position.x,
                            newZ, 0.1F);
                } else {
                    this.moveTarget.y = FieldMapManager.getInstance().getCurrentMap().getHeightAround(this.position.x,
                            newZ, 0.1F);
                }
                if (this.moveTarget.y < 25.5F) {
                    this.position.z = newZ;
                    // Height eases halfway toward the ground on each step instead of snapping.
                    this.position.y = this.position.y * 0.5F + this.moveTarget.y * 0.5F;
                    succeed = true;
                } else {
                    if (GameConfig.altHeightQuery == 1) {
                        this.moveTarget.y = FieldMapManager.getInstance().getCurrentMap().getSmoothedHeight(newX,
                                this.position.z, 0.1F);
                    } else {
                        this.moveTarget.y = FieldMapManager.getInstance().getCurrentMap().getHeightAround(newX,
                                this.position.z, 0.1F);
                    }
                    if (!(this.moveTarget.y < 25.5F)) {
                        succeed = false;
                    } else {
                        this.position.x = newX;
                        this.position.y = this.position.y * 0.5F + this.moveTarget.y * 0.5F;
                        succeed = true;
                    }
                }
            } else {
                this.position.x = newX;
                this.position.z = newZ;
                this.position.y = this.position.y * 0.5F + this.moveTarget.y * 0.5F;
                succeed = true;
            }
            if (!succeed) {
                break;
            }
            float movedX = this.position.x - oldX;
            float movedZ = this.position.z - oldZ;
            // No progress also ends the loop, so a step that changes nothing cannot repeat
            // forever.
            if (movedX == 0.0F && movedZ == 0.0F) {
                break;
            }
            // What is left shrinks by the actual move, so a slide keeps going on the free axis.
            deltaX -= movedX;
            deltaZ -= movedZ;
            // Free move mode records each step for getMoveHistory, except in events or click
            // moves.
            if (GameConfig.freeMoveMode == 1 && !WarpController.getInstance().isInEvent() && !this.clickMoving) {
                Vector2 point = new Vector2(this.position.x, this.position.z);
                this.movePath.add(point);
            }
        }
    }

    /**
     * Must run before getInstance returns anything but null.
     */
    public static void createInstance() {
        instance = new PlayerAvatar();
    }

    public static PlayerAvatar getInstance() {
        return instance;
    }

    public final int getMp() {
        return this.mpCurrent;
    }

    /**
     * Slot 5 only stores the id, with no model change or lookup; returns whether it changed.
     */
    public final boolean setEquipSlot5(int itemId) {
        boolean changed;
        if (this.equipSlots[5] == itemId) {
            changed = false;
        } else {
            this.equipSlots[5] = itemId;
            changed = true;
        }
        return changed;
    }

    public final int getMaxHp() {
        return this.maxHp;
    }

    /**
     * Slot 6 overrides the look of slot 0. Clearing it shows slot 0's item again and returns
     * false; a new id counts only if the item exists. Nothing happens while extra slots are
     * disabled.
     */
    public final boolean setEquipSlot6(int itemId) {
        boolean changed = false;
        if (equipEnabled != 0 && this.equipSlots[6] != itemId) {
            if (itemId == 0) {
                this.equipSlots[6] = 0;
                Item item = ItemInventory.getInstance().findById(this.equipSlots[0]);
                if (item != null) {
                    this.body.setHeadItem(item.getItemId());
                }
            } else {
                Item item2 = ItemInventory.getInstance().findById(itemId);
                if (item2 != null) {
                    this.body.setHeadItem(item2.getItemId());
                    this.equipSlots[6] = itemId;
                    changed = true;
                }
            }
        }
        return changed;
    }

    public final int getMaxMp() {
        return this.maxMp;
    }

    /**
     * Slot 7 overrides the look of slot 1. An item already in slot 3 is refused with a message;
     * clearing restores slot 1's look and returns false.
     */
    public final boolean setEquipSlot7(int itemId) {
        boolean changed = false;
        if (equipEnabled != 0 && this.equipSlots[7] != itemId) {
            if (itemId == 0) {
                this.equipSlots[7] = 0;
                Item item = ItemInventory.getInstance().findById(this.equipSlots[1]);
                if (item != null) {
                    this.body.setShieldItem(item.getItemId());
                }
            } else {
                Item item2 = ItemInventory.getInstance().findById(itemId);
                if (item2 != null) {
                    if (this.equipSlots[3] == itemId) {
                        ChatLogView.getInstance().addMessage(8, 0,
                                "<" + item2.getName() + ">" + ISFramework.getString("equip_now_on_acess"));
                    } else {
                        this.body.setShieldItem(item2.getItemId());
                        this.equipSlots[7] = itemId;
                        changed = true;
                    }
                }
            }
        }
        return changed;
    }

    public final short getStrength() {
        return this.strength;
    }

    /**
     * Accessory slot 3 refuses the item in slot 7 without a message. Clearing shows slot 4's
     * accessory, or none, and returns false.
     */
    public final boolean setEquipSlot3(int itemId) {
        boolean changed = false;
        if (equipEnabled != 0 && this.equipSlots[3] != itemId) {
            if (itemId == 0) {
                this.equipSlots[3] = 0;
                if (this.equipSlots[4] != 0) {
                    Item accessory = ItemInventory.getInstance().findById(this.equipSlots[4]);
                    if (accessory != null) {
                        this.body.setAccessory(accessory.getItemId());
                        return changed;
                    }
                }
                this.body.setAccessory(0);
            } else if (this.equipSlots[7] != itemId) {
                Item accessory2 = ItemInventory.getInstance().findById(itemId);
                if (accessory2 != null) {
                    this.body.setAccessory(accessory2.getItemId());
                    this.equipSlots[3] = itemId;
                    changed = true;
                }
            }
        }
        return changed;
    }

    public final short getDexterity() {
        return this.dexterity;
    }

    public final void setBodyStyle(int style) {
        this.body.setBodyStyle(style);
    }

    public final short getVitality() {
        return this.vitality;
    }

    public final void setSubModel(int model) {
        this.body.setSubModel(model);
    }

    public final short getAgility() {
        return this.agility;
    }

    public final void setHairStyle(int style) {
        this.body.setHairStyle(style);
    }

    public final short getIntellect() {
        return this.intellect;
    }

    /**
     * Updates only the model, not the slots. Categories whose value modulo 16 is 3 are weapons, so
     * 19 and 35 both qualify; 20 and 36 show only while slots 6 and 7 are empty, while 132 and 148
     * show outright.
     */
    public final void applyEquipItem(int itemId) {
        Item item = ItemInventory.getInstance().findById(itemId);
        if (item.getCategory() % 16 == 3) {
            this.body.setWeapon(item.getItemId());
        } else {
            switch (item.getCategory()) {
                case 20:
                    if (this.equipSlots[6] == 0) {
                        this.body.setHeadItem(item.getItemId());
                    }
                    return;
                case 36:
                    if (this.equipSlots[7] == 0) {
                        break;
                    }
                    return;
                case 52:
                    this.body.setBodyItem(item.getItemId());
                    return;
                case 132:
                    this.body.setHeadItem(item.getItemId());
                    return;
                case 148:
                    break;
                default:
                    return;
            }
            this.body.setShieldItem(item.getItemId());
        }
    }

    public final short getLuck() {
        return this.luck;
    }

    /**
     * Blocked during a cast. A change is reported to the server, sets the item cooldown to at
     * least 1000 through mode 4 and is logged.
     */
    public final boolean equipItemIfAllowed(int itemId) {
        boolean changed = false;
        if (isNotCasting()) {
            Item item = ItemInventory.getInstance().findById(itemId);
            if (item != null) {
                changed = equipItem(item);
                if (changed) {
                    sendEquipChange();
                    setItemCooldownMode(4);
                    ChatLogView.getInstance().addMessage(7, 0,
                            "<" + item.getName() + ">" + ISFramework.getString("equiped"));
                }
            }
        } else {
            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("not_change_when_skill_used"));
        }
        return changed;
    }

    public final short getSpecialStat() {
        return this.specialStat;
    }

    /**
     * Negative ids end the form. Otherwise the pet model is loaded, its load result times 15
     * becomes petTimer, the attack length used by updateFrame, and the form's name is logged.
     */
    public final void setPetTransform(int petId) {
        if (petId < 0) {
            this.petTransformId = -1;
        } else {
            this.petTransformId = petId;
            this.petTimer = this.petModel.loadMbacZip("pet.zip", "pet/mob_" + petId + ".d4d", 0, 2.0F) * 15;
            PetStatusData statusData = NativeConnection.getIslandMonsterInfo(petId);
            String message = String.format(ISFramework.getString("magical_transformed"), statusData.name);
            ChatLogView.getInstance().addMessage(11, 0, message);
            this.petModel.setState(MotionState.STOP.ordinal());
        }
    }

    public final short getLevel() {
        return this.level;
    }

    public final short getRawLevel() {
        return this.rawLevel;
    }

    public final void showHealDamage(int amount) {
        DamageTextManager.addDamageWithOffset(this.position, -16711936, amount, 200, (byte) 1);
    }

    public final short getJobId() {
        return this.jobId;
    }

    public final void showMpDamage(int amount) {
        DamageTextManager.addDamageWithOffset(this.position, -16776961, amount, 200, (byte) 1);
    }

    /**
     * Returns the table value for the current level, not currentExp.
     */
    public final int getExp() {
        return LevelExpTable.getExpAt(this.level);
    }

    public final void setStatusFlags(int flags) {
        this.statusFlags = flags;
    }

    public final int getWeight() {
        return this.weight;
    }

    /**
     * Checks all eight slots; an id of 0 matches any empty slot.
     */
    public final boolean isEquipped(int itemId) {
        boolean found = false;
        for (int i = 0; i < 8; i++) {
            if (this.equipSlots[i] == itemId) {
                found = true;
                break;
            }
        }
        return found;
    }

    public final int getRemainingWeight() {
        return Integer.MAX_VALUE - this.weight;
    }

    public final void setInfoValue(int value) {
        this.infoValue = value;
    }

    public final short getAtkRate() {
        return this.atkRate;
    }

    public final void setInfoSubValue(int value) {
        this.infoSubValue = value;
    }

    public final short getDefRate() {
        return this.defRate;
    }

    public final short getMagRate() {
        return this.magRate;
    }

    public final short getSpeedRate() {
        return this.speedRate;
    }

    public final short getHitRate() {
        return this.hitRate;
    }

    public final short getAvoidRate() {
        return this.avoidRate;
    }

    public final short getMpRegen() {
        return this.mpRegen;
    }

    public final short getSpRegen() {
        return this.spRegen;
    }

    public final boolean hasHpLeft() {
        return this.hpCurrent > 0;
    }

    public final int getTargetMonsterId() {
        return this.targetMonsterId;
    }

    /**
     * -1 while no equipment snapshot exists, which also resets the stored value; otherwise the max
     * HP kept by saveMaxValues.
     */
    public final int getSavedMaxHp() {
        int value = -1;
        if (this.savedEquipSlots != null) {
            value = this.savedMaxHp;
        } else {
            this.savedMaxHp = -1;
        }
        return value;
    }

    public final void setClickTarget(float x, float z) {
        this.clickTarget.x = x;
        this.clickTarget.z = z;
    }

    /**
     * Sets the item cooldown by mode. Modes 2 and 6 scale a base of 4000 or 5000 plus 100 per
     * point of stat 39 by stat 200 as a percent offset, never below 1000, plus 1000 under state
     * 256 when itemDelayPenalty is 0. Example for mode 2: stat 39 at 5 and stat 200 at -20 give
     * 4500 * 80 / 100 = 3600.
     */
    public final void setItemCooldownMode(int mode) {
        int durationLevel = WarpController.getInstance().getGameState().getStatValue(39);
        int modifier = WarpController.getInstance().getGameState().getStatValue(200);
        switch (mode) {
            case 1:
                // Mode 1 sets 5000 with a gauge length of 0.
                this.itemCooldown = 5000;
                this.itemCooldownMax = 0;
                break;
            case 2:
                if (modifier <= -100) {
                    this.itemCooldown = 1000;
                } else {
                    modifier += 100;
                    this.itemCooldown = (durationLevel * 100 + 4000) * modifier / 100;
                }
                this.itemCooldown = Math.max(this.itemCooldown, 1000);
                if (GameConfig.itemDelayPenalty == 0 && BattleEventHandler.getInstance().hasState256()) {
                    this.itemCooldown += 1000;
                }
                this.itemCooldownMax = this.itemCooldown;
                break;
            case 3:
                // Mode 3 shortens a running cooldown to at most 1000; mode 4 lengthens a shorter
                // one to 1000.
                this.itemCooldown = Math.min(this.itemCooldown, 1000);
                this.itemCooldownMax = 4000;
                break;
            case 4:
                if (this.itemCooldown < 1000) {
                    this.itemCooldown = 1000;
                    this.itemCooldownMax = 4000;
                }
                break;
            case 5:
                this.itemCooldown = 5000;
                this.itemCooldownMax = 5000;
                break;
            case 6:
                if (modifier <= -100) {
                    this.itemCooldown = 1000;
                } else {
                    modifier += 100;
                    this.itemCooldown = (durationLevel * 100 + 5000) * modifier / 100;
                }
                this.itemCooldown = Math.max(this.itemCooldown, 1000);
                if (GameConfig.itemDelayPenalty == 0 && BattleEventHandler.getInstance().hasState256()) {
                    this.itemCooldown += 1000;
                }
                this.itemCooldownMax = this.itemCooldown;
                break;
            default:
                break;
        }
    }

    /**
     * The idle timer resets even when the avatar is dead, but the motion changes only with HP
     * left.
     */
    public final void setAction(int category, int actionType) {
        this.idleTimer = 0;
        if (hasHpLeft()) {
            this.body.setAction(category, actionType);
        }
    }

    public final void setBattleStats(int attackSpeed, int castSpeed, int battleParam, short battleFlag) {
        this.attackSpeed = attackSpeed;
        this.castSpeed = castSpeed;
        this.battleParam = battleParam;
        this.battleFlag = battleFlag;
    }

    /**
     * Shows a hit on a monster. Weapon type 5, 7007, 7056 with weapon type 5 and 7266 split off
     * half as a first number, or MISS when that half is 0: 7 becomes 3 and then 4. Plain attacks
     * use the weapon tables; skills other than 0 and 7056 log the skill and play its effect and
     * sound. The last line shows what is left of attackValue.
     */
    public final void applyDamageEffect(int skillId, BattleUnit cachedMonster, int attackValue, int connectRange) {
        switch (skillId) {
            case 0:
                if (this.body.weaponType == 5) {
                    int addValue = attackValue / 2;
                    if (addValue == 0) {
                        DamageTextManager.addText(cachedMonster.getPosition(), -1, "MISS", (byte) 1);
                    } else {
                        DamageTextManager.addDamageWithOffset(cachedMonster.getPosition(), connectRange, addValue, -600,
                                (byte) 1);
                    }
                    attackValue -= addValue;
                }
                // The effect delay is the table offset minus hitTiming: weapon type 2 after 350
                // gives 540 - 350 = 190.
                EffectManager.getInstance().addEffect(this.body.weaponType + 1, 2, 2, this.position,
                        cachedMonster.getPosition(), attackOffsets[this.body.weaponType] - this.hitTiming);
                SePlayer.getInstance().enqueue(attackEffectIds[this.body.weaponType],
                        hitDelays[this.body.weaponType]);
                // State 9999 doubles the swing effect and adds effect 8001.
                if (BattleEventHandler.getInstance().hasState9999()) {
                    EffectManager.getInstance().addEffect(this.body.weaponType + 1, 2, 2, this.position,
                            cachedMonster.getPosition(), attackOffsets[this.body.weaponType] - this.hitTiming);
                    EffectManager.getInstance().addEffect(8001, 2, 2, this.position, cachedMonster.getPosition(),
                            300.0F);
                }
                SePlayer.getInstance().enqueue(hitEffectIds[this.body.weaponType],
                        hitEffectDurations[this.body.weaponType]);
                break;
            case 7007:
                {
                    ItemData2 doubleItemData = NativeConnection.getApEntry(skillId);
                    ChatLogView.getInstance().addMessage(10, 0, ISFramework.getString("double_attack"));
                    int doubleAddValue = attackValue / 2;
                    if (doubleAddValue == 0) {
                        DamageTextManager.addText(cachedMonster.getPosition(), -1, "MISS", (byte) 1);
                    } else {
                        DamageTextManager.addDamageWithOffset(cachedMonster.getPosition(), connectRange, doubleAddValue,
                                200, (byte) 1);
                    }
                    attackValue -= doubleAddValue;
                    EffectManager.getInstance().addSkillEffect(doubleItemData, this.position,
                            cachedMonster.getPosition(), 0.0F);
                    SePlayer.getInstance().play(doubleItemData, 0);
                    break;
                }
            case 7056:
                {
                    NativeConnection.getApEntry(skillId);
                    if (this.body.weaponType == 5) {
                        int catBoxMin = attackValue / 2;
                        if (catBoxMin == 0) {
                            DamageTextManager.addText(cachedMonster.getPosition(), -1, "MISS", (byte) 1);
                        } else {
                            DamageTextManager.addDamageWithOffset(cachedMonster.getPosition(), connectRange, catBoxMin,
                                    -600, (byte) 1);
                        }
                        attackValue -= catBoxMin;
                    }
                    break;
                }
            case 7266:
                {
                    ItemData2 bikkuriItemData = NativeConnection.getApEntry(skillId);
                    ChatLogView.getInstance().addMessage(10, 0,
                            bikkuriItemData.getName() + ISFramework.getString("skill_bikkuri"));
                    int bikkuriAddValue = attackValue / 2;
                    if (bikkuriAddValue == 0) {
                        DamageTextManager.addText(cachedMonster.getPosition(), -1, "MISS", (byte) 1);
                    } else {
                        DamageTextManager.addDamageWithOffset(cachedMonster.getPosition(), connectRange, bikkuriAddValue,
                                200, (byte) 1);
                    }
                    attackValue -= bikkuriAddValue;
                    EffectManager.getInstance().addSkillEffect(bikkuriItemData, this.position,
                            cachedMonster.getPosition(), 0.0F);
                    SePlayer.getInstance().play(bikkuriItemData, 0);
                    break;
                }
            default:
                {
                    ItemData2 defaultItemData = NativeConnection.getApEntry(skillId);
                    ChatLogView.getInstance().addMessage(10, 0,
                            defaultItemData.getName() + ISFramework.getString("skill_bikkuri"));
                    EffectManager.getInstance().addSkillEffect(defaultItemData, this.position,
                            cachedMonster.getPosition(), 0.0F);
                    SePlayer.getInstance().play(defaultItemData, 0);
                    break;
                }
        }
        DamageTextManager.addDamage(cachedMonster.getPosition(), connectRange, attackValue, (byte) 1);
    }

    /**
     * -1 for both target fields makes tryAttackTarget use the current selection.
     */
    public final void startAttackAction(int skillId, boolean checkEmotion, boolean isAutoAttack) {
        tryAttackTarget(skillId, checkEmotion, isAutoAttack, -1, -1);
    }

    /**
     * Walks to the destination with the usual collision steps, then sets the ground height. If the
     * avatar ends at a blocked height it returns to the position and rotation BattleEventHandler
     * keeps for this avatar; that entry is removed either way.
     */
    public final void setMoveDestination(Vector3 destination) {
        this.moveTarget = destination.copy();
        moveAlongPath();
        Vector3 grounded = snapToGround(this.position);
        this.position.x = grounded.x;
        this.position.y = grounded.y;
        this.position.z = grounded.z;
        // moveTo from the current spot walks zero distance and only refreshes moveTarget's height.
        moveTo(this.position.x, this.position.z);
        int avatarId = instance.avatarUuid;
        if (this.position.y >= 25.5F) {
            Vector3 firstSkillBackup = BattleEventHandler.getInstance().getSkillFirst(avatarId);
            this.position.x = firstSkillBackup.x;
            this.position.y = firstSkillBackup.y;
            this.position.z = firstSkillBackup.z;
            this.rotation = BattleEventHandler.getInstance().getSkillSecond(avatarId);
        }
        BattleEventHandler.getInstance().removeSkillSlot(avatarId);
    }

    public final void startActionSequence(Vector3 from, Vector3 to, float duration) {
        this.body.resetAction();
        this.body.render_weapon_pose(from, to, this.scale, -1, duration);
    }

    /**
     * Queues the monster for updateAttackQueue, up to ten entries, and while there is no live
     * target takes it as target when within reach; it also settles the stance.
     */
    public final void targetMonster(BattleUnit monster) {
        int defaultRange = 2;
        boolean stopAllowed = false;
        if (monster != null) {
            if (this.attackQueue.size() < 10) {
                this.attackQueue.addLast(new ScheduledEvent(this, monster.getGauge()));
            }
            if (MonsterManager.getInstance().getMonsterById(this.targetMonsterId) == null) {
                Vector3 monsterPos = monster.getPosition();
                int deltaX = (int) (this.position.x - monsterPos.x);
                int deltaZ = (int) (this.position.z - monsterPos.z);
                int distanceSq = deltaZ * deltaZ + deltaX * deltaX;
                Item weaponItem = ItemInventory.getInstance().findById(this.equipSlots[2]);
                int rangeUnit = (weaponItem != null
                        ? weaponItem.getRank() + WarpController.getInstance().getGameState().getStatValue(11)
                        : defaultRange) + monster.getScale2();
                // The check allows twice the squared reach: reach 4 accepts distanceSq up to 32,
                // about 5.66 units.
                if (distanceSq <= rangeUnit * rangeUnit * 2 && !WarpController.getInstance().isInEvent()) {
                    this.targetMonsterId = monster.getGauge();
                    TargetEffect.getInstance().setTarget(this.targetMonsterId, 1);
                    TargetEffect.getInstance().setActive(false);
                }
                // From the normal stance it switches to the weapon stance; mid-sequence a walk
                // step is cut, and STOP plays only when the step can move and was not a walk, or
                // there is no step.
                if (this.body.getActionType() == AvatarCategory.NORMAL.ordinal()) {
                    setAction(this.body.weaponType, -1);
                } else if (this.body.isSequenceActive()) {
                    MotionStep currentFrame = this.body.getCurrentFrame();
                    if (currentFrame != null) {
                        boolean cancelTarget;
                        if (currentFrame.walk) {
                            this.body.resetAction();
                            cancelTarget = false;
                        } else {
                            cancelTarget = true;
                        }
                        if (currentFrame.canMove) {
                            stopAllowed = cancelTarget;
                        }
                    } else {
                        stopAllowed = true;
                    }
                    if (!isActionLocked() && stopAllowed) {
                        setAction(this.body.weaponType, ActionType.STOP.ordinal());
                    }
                }
            }
        }
    }

    public final void setLevel(short level) {
        this.level = level;
    }

    /**
     * Sets the model in one call, then the weapon, armor and headgear slots through their setters
     * so the slots match, and plays action 0 of category 1.
     */
    public final void setFullStats(short gender, int bodyStyle, int subModel, int weaponId, int armorId, int headgearId,
            int hairStyle) {
        this.body.setAppearance(gender, bodyStyle, subModel, weaponId, armorId, headgearId, 0, hairStyle);
        setEquipSlot2(weaponId);
        setEquipSlot0(armorId);
        setEquipSlot1(headgearId);
        setHairStyle(hairStyle);
        setBodyStyle(bodyStyle);
        setSubModel(subModel);
        this.body.setAction(1, 0);
    }

    public final void setBodyAndHair(short bodyStyle, short subModel) {
        setBodyStyle(bodyStyle);
        setSubModel(subModel);
    }

    public final void setRates(short atkRate, short defRate, short magRate, short speedRate, short hitRate,
            short avoidRate, short mpRegen, short spRegen) {
        this.atkRate = atkRate;
        this.defRate = defRate;
        this.magRate = magRate;
        this.speedRate = speedRate;
        this.hitRate = hitRate;
        this.avoidRate = avoidRate;
        this.mpRegen = mpRegen;
        this.spRegen = spRegen;
    }

    /**
     * Stores the stats and logs level-ups when rawLevel rises from a nonzero value, so the first
     * load is silent.
     */
    public final void setStatsWithLevel(short strength, short dexterity, short vitality, short agility,
            short intellect, short luck, short specialStat, short level, short jobId, short rawLevel) {
        this.strength = strength;
        this.dexterity = dexterity;
        this.vitality = vitality;
        this.agility = agility;
        this.intellect = intellect;
        this.luck = luck;
        this.specialStat = specialStat;
        if (this.rawLevel != 0 && this.rawLevel < rawLevel) {
            // Past the server level cap an extra message follows; otherwise levels that are
            // multiples of 10 up to congratulateMaxLevel get a multi-line message. With a limit of
            // 50, level 30 shows it and 35 does not.
            if (rawLevel > NativeConnection.getEnviromentValue(ServerEnvironment.ENV_LEVELCAP.ordinal())) {
                ChatLogView.getInstance().addMessage(0, 0, ISFramework.getString("level_up"));
                ChatLogView.getInstance().addMessage(0, 0, ISFramework.getString("import_level_up"));
                showLevelEffect();
            } else {
                ChatLogView.getInstance().addMessage(0, 0, ISFramework.getString("level_up"));
                showLevelEffect();
                int showStartLevel = GameConfig.congratulateMaxLevel;
                if (showStartLevel < 0) {
                    AppConstants.getZeroValue();
                }
                if (level <= showStartLevel && level % 10 == 0) {
                    String[] congratulate = ISFramework.splitLines(
                            String.format(ISFramework.getString("level_up_congratulate"), Integer.valueOf(level)));
                    for (int i = 0; i < congratulate.length; i++) {
                        ChatLogView.getInstance().addMessage(0, 0, congratulate[i]);
                    }
                }
            }
        }
        this.level = level;
        this.jobId = jobId;
        this.rawLevel = rawLevel;
    }

    /**
     * Returns true when the target is already highlighted. A new positive target releases the old
     * effect and attaches effect 7042 to the avatar or the figure; it returns false when the
     * target is not found or not positive, and in that case the old highlight stays.
     */
    public final boolean setHighlightTarget(int ownerId, int targetId, int duration) {
        boolean hasTarget = true;
        if (this.highlightTargetId != targetId) {
            if (targetId > 0) {
                if (instance.avatarUuid == ownerId) {
                    PlayerAvatar self = instance;
                } else {
                    FigureManager.getInstance().getFigure(ownerId);
                }
                RenderObject target;
                if (instance.avatarUuid == targetId) {
                    target = instance;
                } else {
                    target = FigureManager.getInstance().getFigure(targetId);
                }
                EffectManager.getInstance().releaseEffects(this.highlightTargetId);
                if (target != null) {
                    this.highlightTargetId = targetId;
                    EffectManager.getInstance().addAttachedEffect(7042, 9, 1, target.getPosition(),
                            new Vector3(0.5F, 0.5F, 0.5F), duration, targetId);
                    return hasTarget;
                }
            }
            hasTarget = false;
        }
        return hasTarget;
    }

    /**
     * Maps an item's category to a slot setter, as applyEquipItem does for looks; blocked during a
     * cast.
     */
    public final boolean equipItem(Item item) {
        boolean changed = false;
        if (isNotCasting()) {
            int itemId = item.getSeed();
            if (item != null) {
                if (item.getCategory() % 16 == 3) {
                    changed = setEquipSlot2(itemId);
                } else {
                    switch (item.getCategory()) {
                        case 20:
                            changed = setEquipSlot0(itemId);
                            break;
                        case 36:
                            changed = setEquipSlot1(itemId);
                            break;
                        case 52:
                            changed = setEquipSlot5(itemId);
                            break;
                        case 132:
                            changed = setEquipSlot6(itemId);
                            break;
                        case 148:
                            changed = setEquipSlot7(itemId);
                            break;
                        default:
                            break;
                    }
                }
            }
        } else {
            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("not_change_when_skill_used"));
        }
        return changed;
    }

    /**
     * Checks every slot against the inventory on a copy, writing one log row per slot. Missing
     * items are zeroed in the copy, and an empty slot 0 to 2 is filled from the inventory at once
     * by applyEquipSlot, whatever attemptRepair says. If anything changed it writes the copy back
     * when attemptRepair is set, reports to the crash reporter and returns true.
     */
    public final boolean validateEquipment(boolean attemptRepair) {
        boolean reported = true;
        try {
            String equipLog = attemptRepair + " EQP_ERR:";
            int[] slotsCopy = new int[this.equipSlots.length];
            for (int i = 0; i < slotsCopy.length; i++) {
                slotsCopy[i] = this.equipSlots[i];
            }
            boolean fixed = false;
            for (int i = 0; i < slotsCopy.length; i++) {
                // Each row adds to the log built so far, so the final log lists every slot in
                // order.
                String row = equipLog + slotsCopy[i] + ":";
                if (slotsCopy[i] != 0) {
                    Item slotItem = ItemInventory.getInstance().findById(slotsCopy[i]);
                    if (slotItem == null) {
                        slotsCopy[i] = 0;
                        equipLog = row + "ERROR,";
                        fixed = true;
                    } else {
                        equipLog = row + slotItem.getItemId() + ",";
                    }
                } else {
                    if ((i == 0 || i == 1 || i == 2) && applyEquipSlot(i)) {
                        fixed = true;
                    }
                    equipLog = row + "-1,";
                }
            }
            if (fixed) {
                // Slot 0 is set and then refilled from the inventory; slots 1 and 2 are refilled
                // only when their setter reports no change.
                if (attemptRepair) {
                    for (int i = 0; i < slotsCopy.length; i++) {
                        int itemId = slotsCopy[i];
                        switch (i) {
                            case 0:
                                setEquipSlot0(itemId);
                                applyEquipSlot(0);
                                break;
                            case 1:
                                if (!setEquipSlot1(itemId)) {
                                    applyEquipSlot(1);
                                }
                                break;
                            case 2:
                                if (!setEquipSlot2(itemId)) {
                                    applyEquipSlot(2);
                                }
                                break;
                            case 3:
                                setEquipSlot3(itemId);
                                break;
                            case 4:
                                setEquipSlot4(itemId);
                                break;
                            case 5:
                                setEquipSlot5(itemId);
                                break;
                            case 6:
                                setEquipSlot6(itemId);
                                break;
                            case 7:
                                setEquipSlot7(itemId);
                                break;
                            default:
                                break;
                        }
                    }
                    sendEquipChange();
                    setItemCooldownMode(4);
                }
                CrashReporter.reportExceptionWithNote(new Exception(), attemptRepair + " " + equipLog);
                return reported;
            }
        } catch (Exception e) {
            // Exceptions are reported and give false.
            CrashReporter.reportExceptionWithNote(e, "EQP_ERR");
        }
        return false;
    }

    /**
     * Status bit 0 turns on the item-data error lines.
     */
    public final boolean hasStatusFlag() {
        return (this.statusFlags & 1) != 0;
    }

    public final int getTileX() {
        return this.tileX;
    }

    public final int getTileY() {
        return this.tileY;
    }

    /**
     * Puts the avatar at the island menu point on the ground, facing 0, and clears the auto target
     * and skill request.
     */
    public final void placeAtStart() {
        this.position.x = IslandManager.getInstance().getMenuX();
        this.position.z = IslandManager.getInstance().getMenuY();
        this.position.y = IslandManager.getInstance().getTexture().getHeight(this.position.x, this.position.z);
        this.rotation.y = 0.0F;
        this.targetMonsterId = -1;
        this.skillRequestId = 0;
    }

    /**
     * Island form of updateMovement: the same skill and hit handling, but heights come from the
     * island texture, stick input goes through stopMoveTo, and a click move ends at once outside
     * events.
     */
    public final void updateFrame() {
        updateSkillState();
        // Outside events click moving is dropped on every frame and the point set to the current
        // position.
        if (this.clickMoving && !WarpController.getInstance().isInEvent()) {
            this.clickMoving = false;
            this.clickTarget.x = this.position.x;
            this.clickTarget.z = this.position.z;
        }
        // An attack or later motion outside sequences stops walking.
        if (!this.clickMoving && !this.body.isSequenceActive()
                && this.body.getMotionIndex() >= ActionType.ATTACK.ordinal()) {
            stopMoveTo(0.0F, 0.0F);
            setClickTarget(0.0F, 0.0F);
        } else {
            if (this.clickTarget.x != 0.0F || this.clickTarget.z != 0.0F) {
                // Within 0.5 units of the click point a selected monster becomes the new point,
                // else the walk ends.
                if (Vector3.distance(this.clickTarget, this.position) < 0.5) {
                    BattleUnit monster = MonsterManager.getInstance().getMonster(TargetEffect.getInstance().getTargetId());
                    if (monster != null) {
                        this.clickTarget.x = monster.position.x;
                        this.clickTarget.z = monster.position.z;
                    } else {
                        this.clickTarget.x = this.position.x;
                        this.clickTarget.z = this.position.z;
                        this.clickMoving = false;
                    }
                }
                this.moveVector.x = this.clickTarget.x - this.position.x;
                this.moveVector.y = this.clickTarget.z - this.position.z;
            }
            if (this.moveVector.x == 0.0F && this.moveVector.y == 0.0F) {
                this.clickMoving = false;
                setClickTarget(0.0F, 0.0F);
                this.moveTarget.y = IslandManager.getInstance().getTexture().getHeight(this.position.x,
                        this.position.z);
                this.position.y = this.position.y * 0.5F + this.moveTarget.y * 0.5F;
                if (this.body.getMotionIndex() == ActionType.WALK.ordinal()
                        && this.body.getActionType() == AvatarCategory.NORMAL.ordinal()) {
                    setAction(-1, ActionType.STOP.ordinal());
                }
                if (this.petModel.getState() == MotionState.WALK.ordinal()) {
                    this.petModel.setState(MotionState.STOP.ordinal());
                    this.petModel.setTime(0.0F);
                }
                if (this.petModel.getState() == MotionState.ATTACK.ordinal()
                        && this.petModel.getTime() > this.petTimer) {
                    this.petModel.setState(MotionState.STOP.ordinal());
                    this.petModel.setTime(0.0F);
                }
            } else if (!isActionLocked() || this.petTransformId >= 0) {
                if (!this.body.isFinished()) {
                    this.body.resetAction();
                } else {
                    // atan2 of x over z gives the facing; the added 360 keeps it positive.
                    this.rotation.y = (float) Math.toDegrees(Math.atan2(this.moveVector.x, this.moveVector.y)) + 360.0F;
                    float distance = (float) this.moveVector.length();
                    // 0.00765625 units per unit of frame time, with a frame counted as at most
                    // 100, divided by the distance so the vector scales to that step: a frame of
                    // 16 moves 0.1225 units.
                    float speed = (float) (0.00765625 * Math.min(FrameClock.getFrameDelta(), 100.0)) / distance;
                    this.moveTarget.x = this.position.x + this.moveVector.x * speed;
                    this.moveTarget.z = speed * this.moveVector.y + this.position.z;
                    this.moveTarget.y = IslandManager.getInstance().getTexture().getHeightAround(this.moveTarget.x,
                            this.moveTarget.z, 0.1F);
                    // Tries the full step, then z alone, then x alone, blocking at heights of 25.5
                    // or more.
                    if (this.moveTarget.y < 25.5F) {
                        this.position.x = this.moveTarget.x;
                        this.position.z = this.moveTarget.z;
                        this.position.y = this.position.y * 0.5F + this.moveTarget.y * 0.5F;
                    } else {
                        this.moveTarget.y = IslandManager.getInstance().getTexture().getHeightAround(this.position.x,
                                this.moveTarget.z, 0.1F);
                        if (this.moveTarget.y < 25.5F) {
                            this.position.z = this.moveTarget.z;
                            this.position.y = this.position.y * 0.5F + this.moveTarget.y * 0.5F;
                        } else {
                            this.moveTarget.y = IslandManager.getInstance().getTexture().getHeightAround(this.moveTarget.x,
                                    this.position.z, 0.1F);
                            if (this.moveTarget.y < 25.5F) {
                                this.position.x = this.moveTarget.x;
                                this.position.y = this.position.y * 0.5F + this.moveTarget.y * 0.5F;
                            }
                        }
                    }
                    if (!this.body.isWalking()) {
                        setAction(-1, ActionType.WALK.ordinal());
                    }
                    this.petModel.setState(MotionState.WALK.ordinal());
                }
            }
        }
        updateHitQueue();
        // The tint fades only while the alpha is below 255, by a quarter of the frame
        // time.
        if (getAlpha() < 255) {
            addAlpha((int) (FrameClock.getFrameDelta() / 4.0));
        }
    }

    /**
     * True while a stick or click direction is set.
     */
    public final boolean isMoving() {
        return this.moveVector.x != 0.0F || this.moveVector.y != 0.0F;
    }

    /**
     * Drops the auto target, sets stopState, plays STOP, removes this avatar's type 1 effects and
     * stops queued sounds.
     */
    public final void startSkillCasting() {
        this.targetMonsterId = -1;
        this.stopState = 1;
        setAction(-1, ActionType.STOP.ordinal());
        int[] ids = {1};
        EffectManager.getInstance().removeEffectsByType(ids, this.avatarUuid);
        SePlayer.getInstance().stopQueued();
    }

    public final int getInfoValue() {
        return this.infoValue;
    }

    public final int getLastSkillId() {
        return this.lastSkillId;
    }

    public final void clearLastSkillId() {
        this.lastSkillId = 0;
    }

    /**
     * clone makes a separate array, so later equip changes leave the snapshot as it was.
     */
    public final void saveEquipSlots() {
        this.savedEquipSlots = this.equipSlots.clone();
    }

    public final int[] getSavedEquipSlots() {
        return this.savedEquipSlots;
    }

    /**
     * The live slot array; writing to it skips the setters and model updates.
     */
    public final int[] getEquipSlots() {
        return this.equipSlots;
    }

    public final void clearSavedEquipSlots() {
        this.savedEquipSlots = null;
    }

    public final void resetMotion() {
        setAction(this.body.weaponType, -1);
    }

    /**
     * Prepares skill 7204: refused under state 9999 or while a cooldown or cast runs. It sets the
     * pending skill with target 0 and the casting action but leaves castTimer at 0, so
     * updateSkillState ends the cast on a following frame, where 7204 is not sent.
     */
    public final boolean tryApostoriaSkill() {
        boolean ok = true;
        if (BattleEventHandler.getInstance().hasState9999()) {
            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_cant_use"));
            ok = false;
        } else if (this.skillCooldown <= 0 && this.castTimer <= 0) {
            ItemData2 apostoria = NativeConnection.getApEntry(7204);
            setPendingSkill(apostoria, 1, 0);
            setAction(instance.getWeaponType(), ActionType.CASTING.ordinal());
            ChatLogView.getInstance().addMessage(15, 0, ISFramework.getString("apostoria_ignite_on_log"));
            EffectManager.getInstance().addEffect(apostoria.getCost(), 1, 2, this.position, this.position, 300.0F);
            SePlayer.getInstance().play(apostoria, 300);
        } else {
            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("not_reused"));
            ok = false;
        }
        return ok;
    }

    public final void clearHighlightTarget() {
        this.highlightTargetId = -1;
    }

    public final int getHighlightTarget() {
        return this.highlightTargetId;
    }

    /**
     * Draws the stored trail frames; lastTick 0 draws newest first, 1 oldest first, and other
     * values draw nothing.
     */
    public final void updateCounterQueue() {
        if (this.afterImage != null && isAfterImageActive()) {
            AfterImageRenderer renderer = this.afterImage;
            if (renderer.lastTick == 0) {
                for (int i = renderer.frames.size() - 1; i >= 0; i--) {
                    renderer.renderFrame(i);
                }
            } else if (renderer.lastTick == 1) {
                for (int i = 0; i < renderer.frames.size(); i++) {
                    renderer.renderFrame(i);
                }
            }
        }
    }

    /**
     * Saves max HP and MP while the native sync lock is held.
     */
    public final void reloadAvatar() {
        NativeConnection.setSyncLock(true);
        saveMaxValues();
        NativeConnection.setSyncLock(false);
    }

    public final void resetCastState() {
        this.body.resetAction();
    }

    public final List<Vector2> getMoveHistory() {
        return this.movePath;
    }

    public final boolean isCasting() {
        return this.castTimer > 0;
    }

    public final int getPendingSkillTarget() {
        return this.pendingSkillTarget;
    }

    public final int getGender() {
        return this.body.gender;
    }

    /**
     * Defaults used at construction and on reset; a new after-image renderer drops any trail
     * frames.
     */
    @Override
    public final void reset() {
        super.reset();
        this.attackProgress = 0.0F;
        this.hpCurrent = 250;
        this.mpCurrent = 300;
        this.maxHp = 500;
        this.maxMp = 300;
        this.clickMoving = false;
        this.moveSpeed = 1.0F;
        this.tileX = 0;
        this.tileY = 0;
        this.petTransformId = -1;
        this.dualBlowActive = false;
        this.lastSkillId = 0;
        this.afterImage = new AfterImageRenderer();
        resetTarget();
    }

    public final int getSubModelId() {
        return this.body.subModelId;
    }

    public final int getBodyStyleId() {
        return this.body.bodyStyleId;
    }

    public final int getEquipSlot2() {
        return this.equipSlots[2];
    }

    public final int getEquipSlot0() {
        return this.equipSlots[0];
    }

    public final int getEquipSlot1() {
        return this.equipSlots[1];
    }

    public final int getEquipSlot6() {
        return this.equipSlots[6];
    }

    public final int getEquipSlot7() {
        return this.equipSlots[7];
    }

    public final int getEquipSlot3() {
        return this.equipSlots[3];
    }

    public final int getEquipSlot4() {
        return this.equipSlots[4];
    }

    public final int getEquipSlot5() {
        return this.equipSlots[5];
    }

    public final int getStatPoints() {
        return this.rawLevel;
    }

    /**
     * The order sent is weapon, slot 0, slot 1, slot 4, slot 5, then slots 3, 6 and 7, which are
     * zeros when extra slots are disabled.
     */
    public final void sendEquipChange() {
        if (equipEnabled == 0) {
            NativeConnection.equipChange(this.equipSlots[2], this.equipSlots[0], this.equipSlots[1],
                    this.equipSlots[4], this.equipSlots[5], 0, 0, 0);
        } else {
            NativeConnection.equipChange(this.equipSlots[2], this.equipSlots[0], this.equipSlots[1],
                    this.equipSlots[4], this.equipSlots[5], this.equipSlots[3], this.equipSlots[6],
                    this.equipSlots[7]);
        }
    }

    /**
     * Reloads the pet model for the current form, as setPetTransform does, without the log
     * message.
     */
    public final void resetPet() {
        if (this.petTransformId >= 0) {
            this.petTimer = this.petModel.loadMbacZip("pet.zip", "pet/mob_" + this.petTransformId + ".d4d", 0,
                    2.0F) * 15;
            this.petModel.setState(MotionState.STOP.ordinal());
        }
    }

    /**
     * The weapon's category, or 0 with no weapon.
     */
    public final int getWeaponType() {
        Item weaponItem = ItemInventory.getInstance().findById(this.equipSlots[2]);
        return weaponItem == null ? 0 : weaponItem.getCategory();
    }

    public final String getJobNameCurrent() {
        return getJobName(this.jobId);
    }

    public final void showLevelEffect() {
        EffectManager.getInstance().addEffect(90, 1, 1, this.position, this.position, 1000.0F);
        SePlayer.getInstance().enqueue(3, 600);
    }

    /**
     * -1 while no equipment snapshot exists, which also resets the stored value; otherwise the max
     * MP kept by saveMaxValues.
     */
    public final int getSavedMaxMp() {
        int value = -1;
        if (this.savedEquipSlots != null) {
            value = this.savedMaxMp;
        } else {
            this.savedMaxMp = -1;
        }
        return value;
    }

    public final void setClickMove(float x, float z) {
        this.clickMoving = true;
        setClickTarget(x, z);
    }

    /**
     * The value is multiplied by 100 for both the timer and the gauge: 30 gives 3000.
     */
    public final void setItemCooldownDirect(int cooldown) {
        this.itemCooldown = cooldown * 100;
        this.itemCooldownMax = cooldown * 100;
    }

    /**
     * hp is the HP to set once delay has passed, not an amount of damage.
     */
    public final void enqueueDamage(int hp, int delay) {
        Slot queueEntry = new Slot(this);
        queueEntry.slotIndex = delay;
        queueEntry.slotCount = hp;
        this.damageQueue.add(queueEntry);
    }

    public final void saveMaxValues() {
        this.savedMaxHp = this.maxHp;
        this.savedMaxMp = this.maxMp;
    }

    /**
     * Ignored during a click move. Any nonzero offset cancels the auto target, skill request,
     * click point and deferred attack; the direction is built from the camera's forward and right
     * vectors, so zero offsets just stop the stick walk.
     */
    public final void setMoveTarget(float xOffset, float zOffset) {
        if (!this.clickMoving) {
            if (xOffset != 0.0F || zOffset != 0.0F) {
                this.targetMonsterId = -1;
                this.skillRequestId = 0;
                setClickTarget(0.0F, 0.0F);
                resetTarget();
            }
            this.moveVector.x = 0.0F;
            this.moveVector.y = 0.0F;
            this.moveVector.add(CameraHolder.getCamera().getForward().multiply(zOffset));
            this.moveVector.add(CameraHolder.getCamera().getRight().multiply(xOffset));
        }
    }

    /**
     * Same as enqueueDamage with a fixed delay of 500.
     */
    public final void enqueueHit(int hp) {
        Slot queueEntry = new Slot(this);
        queueEntry.slotIndex = 500;
        queueEntry.slotCount = hp;
        this.damageQueue.add(queueEntry);
    }

    /**
     * Island form of setMoveTarget using the IslandStore axes; it leaves the deferred attack
     * alone.
     */
    public final void stopMoveTo(float xOffset, float zOffset) {
        if (!this.clickMoving) {
            if (xOffset != 0.0F || zOffset != 0.0F) {
                this.targetMonsterId = -1;
                this.skillRequestId = 0;
                setClickTarget(0.0F, 0.0F);
            }
            this.moveVector.x = 0.0F;
            this.moveVector.y = 0.0F;
            this.moveVector.add(IslandStore.getStore().getMoveForward().multiply(zOffset));
            this.moveVector.add(IslandStore.getStore().getMoveRight().multiply(xOffset));
        }
    }

    /**
     * Caps at maxMp; lower values pass as they are.
     */
    public final void setMp(int mp) {
        this.mpCurrent = mp > this.maxMp ? this.maxMp : mp;
    }

    /**
     * Request id 1 makes the selected target the auto-attack target. Any other id is queued only
     * when no cooldown, cast or other request is pending, else it logs not_reused. The deferred
     * attack is cleared and the selection deactivated either way.
     */
    public final void setPendingAction(int requestId, int requestLevel) {
        if (requestId == 1) {
            BotDetector.getInstance();
            BotDetector.onAttackRequest();
            this.targetMonsterId = TargetEffect.getInstance().getTargetId();
        } else if (this.skillCooldown <= 0 && this.castTimer <= 0 && this.skillRequestId == 0) {
            this.skillRequestId = requestId;
            this.skillRequestLevel = requestLevel;
            BotDetector.getInstance();
            BotDetector.onSkillRequest();
        } else {
            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("not_reused"));
        }
        resetTarget();
        TargetEffect.getInstance().setActive(false);
    }

    /**
     * Walks to (x, z) at the map height there.
     */
    public final void moveTo(float x, float z) {
        float y = FieldMapManager.getInstance().getCurrentMap().getHeight(x, z);
        enqueueMove(new Vector3(x, y, z));
    }

    public final void setMaxHp(int maxHp) {
        this.maxHp = maxHp;
    }

    public final void setTile(int tileX, int tileY) {
        this.tileX = tileX;
        this.tileY = tileY;
    }

    /**
     * Field-map movement per frame: skill state, then stick or click walking with speed bonuses
     * and collision, the deferred attack retry, idle emotions, the hit queue, fade-in, the
     * after-image trail and the sequence 26 timer.
     */
    public final void updateMovement() {
        // A bonus of -100 gives a factor of 0, so a bonus left at its start value stops the step.
        float speedBonus = -100.0F;
        float statBonus = 0.0F;
        updateSkillState();
        if (isMovementBlocked()) {
            if (this.body.getActionType() >= AvatarCategory.NORMAL.ordinal()
                    && this.body.getActionType() <= AvatarCategory.THROW.ordinal()
                    && this.body.getMotionIndex() == ActionType.WALK.ordinal()) {
                setAction(-1, ActionType.STOP.ordinal());
                this.idleTimer = 0;
            }
        } else if (!this.clickMoving && !this.body.isSequenceActive()
                && this.body.getMotionIndex() >= ActionType.ATTACK.ordinal()) {
            setMoveTarget(0.0F, 0.0F);
            setClickTarget(0.0F, 0.0F);
        } else {
            if (this.clickTarget.x != 0.0F || this.clickTarget.z != 0.0F) {
                if (Vector3.distance(this.clickTarget, this.position) < 0.5) {
                    BattleUnit monster = MonsterManager.getInstance().getMonster(TargetEffect.getInstance().getTargetId());
                    if (monster != null) {
                        this.clickTarget.x = monster.position.x;
                        this.clickTarget.z = monster.position.z;
                    } else {
                        // On arrival with no monster selected, a click move lands exactly on the
                        // point if the cell there is below 25.5.
                        if (this.clickMoving && FieldMapManager.getInstance().getCurrentMap()
                                .getHeightAtCell(this.clickTarget.x, this.clickTarget.z, false) < 25.5F) {
                            this.position.x = this.clickTarget.x;
                            this.position.z = this.clickTarget.z;
                        }
                        this.clickTarget.x = this.position.x;
                        this.clickTarget.z = this.position.z;
                        this.clickMoving = false;
                    }
                }
                this.moveVector.x = this.clickTarget.x - this.position.x;
                this.moveVector.y = this.clickTarget.z - this.position.z;
            }
            if (this.moveVector.x == 0.0F && this.moveVector.y == 0.0F) {
                // When the walk toward a deferred attack ends, range is checked once more; in
                // range the attack fires without the emotion check, and either way the deferred
                // state clears.
                if (this.pendingSkillId >= 0) {
                    if (this.pendingCondition != null && checkTargetInRange(this.pendingSkillId, this.pendingCondition,
                            this.pendingTargetKind, this.pendingTargetId, this.pendingAutoFlag)) {
                        tryAttackTarget(this.pendingSkillId, false, this.pendingAutoFlag, this.pendingTargetKind,
                                this.pendingTargetId);
                    }
                    resetTarget();
                } else {
                    this.clickMoving = false;
                    setClickTarget(0.0F, 0.0F);
                    this.moveTarget.y = FieldMapManager.getInstance().getCurrentMap().getHeight(this.position.x,
                            this.position.z);
                    // With clampHeight set, heights of 25.5 or more are ignored while standing.
                    if (GameConfig.clampHeight != 1 || this.moveTarget.y < 25.5F) {
                        this.position.y = this.position.y * 0.5F + this.moveTarget.y * 0.5F;
                    }
                    if (this.body.getMotionIndex() == ActionType.STOP.ordinal()) {
                        if (this.body.getActionType() == AvatarCategory.NORMAL.ordinal()) {
                            if (!WarpController.getInstance().isInEvent()) {
                                // Idle emotions outside events. Past 4000, idleTimer % 4 + 20
                                // picks 20 or 21 to play, while 22 or 23 plays nothing. At 4009
                                // the index is 21, the emotion starts and the timer drops by 4000
                                // and then 4001 to -3992; at 4010 the index is 22 and the timer
                                // drops to 9.
                                this.idleTimer = (int) (this.idleTimer + FrameClock.getFrameDelta());
                                if (4000 < this.idleTimer) {
                                    int idleIndex = this.idleTimer % 4 + 20;
                                    if (idleIndex < 22) {
                                        this.body.startEmotion(idleIndex);
                                        this.idleTimer -= 4000;
                                    }
                                    this.idleTimer -= 4001;
                                }
                            } else {
                                this.idleTimer = 0;
                            }
                        }
                    } else if (this.body.getActionType() >= AvatarCategory.NORMAL.ordinal()
                            && this.body.getActionType() <= AvatarCategory.THROW.ordinal()
                            && this.body.getMotionIndex() == ActionType.WALK.ordinal()) {
                        setAction(-1, ActionType.STOP.ordinal());
                        this.idleTimer = 0;
                    }
                }
            } else {
                BotDetector.getInstance();
                BotDetector.onMove();
                if (!isActionLocked()) {
                    if (!this.body.isFinished()) {
                        this.body.resetAction();
                    } else {
                        this.rotation.y = (float) Math.toDegrees(Math.atan2(this.moveVector.x, this.moveVector.y))
                                + 360.0F;
                        float distance = (float) this.moveVector.length();
                        // Base step as in updateFrame: 0.1225 units for a frame of 16, with frames
                        // capped at 100.
                        float weightedSpeed = (float) (0.00765625 * Math.min(FrameClock.getFrameDelta(), 100.0))
                                / distance;
                        // Stat 139 sets the bonus out of battle and stat 149 while monsters
                        // attack, each capped at 30 unless in free move mode and used only if not
                        // below -100; in an event without attackers the bonus is 0. A fixed speed
                        // uses 0 and skips moveSpeed.
                        if (!WarpController.getInstance().isSpeedFixed()) {
                            if (!MonsterManager.getInstance().hasAttacking()
                                    && !WarpController.getInstance().isInEvent()) {
                                statBonus = 0.0F + WarpController.getInstance().getGameState().getStatValue(139);
                                if (statBonus > 30.0F && GameConfig.freeMoveMode == 0) {
                                    statBonus = 30.0F;
                                }
                                if (!(statBonus < -100.0F)) {
                                    speedBonus = statBonus;
                                }
                            } else if (MonsterManager.getInstance().hasAttacking()) {
                                statBonus = 0.0F + WarpController.getInstance().getGameState().getStatValue(149);
                                if (statBonus > 30.0F && GameConfig.freeMoveMode == 0) {
                                    statBonus = 30.0F;
                                }
                                if (!(statBonus < -100.0F)) {
                                    speedBonus = statBonus;
                                }
                            } else {
                                speedBonus = statBonus;
                            }
                            if (!WarpController.getInstance().isInEvent()) {
                                weightedSpeed = this.moveSpeed * weightedSpeed;
                            }
                        } else {
                            speedBonus = 0.0F;
                        }
                        // The bonus is a percent: stat 139 at 50 is capped to 30 for a factor of
                        // 1.3, so the 0.1225 step becomes about 0.159 before moveSpeed.
                        this.moveTarget.x = this.position.x
                                + this.moveVector.x * weightedSpeed * ((100.0F + speedBonus) / 100.0F);
                        this.moveTarget.z = (speedBonus + 100.0F) / 100.0F * (weightedSpeed * this.moveVector.y)
                                + this.position.z;
                        // moveAlongPath does the actual walk with collision and may stop short of
                        // moveTarget.
                        moveAlongPath();
                        if (!this.body.isWalking()) {
                            setAction(-1, ActionType.WALK.ordinal());
                        }
                        if (this.petTransformId > 0) {
                            this.petModel.setState(MotionState.WALK.ordinal());
                        }
                    }
                }
            }
        }
        updateHitQueue();
        if (getAlpha() < 255) {
            addAlpha((int) (FrameClock.getFrameDelta() / 4.0));
        }
        if (this.afterImage != null) {
            if (isAfterImageActive()) {
                AfterImageRenderer renderer = this.afterImage;
                AvatarMotion motion = this.body;
                Vector3 pos = this.position;
                Vector3 rot = this.rotation;
                renderer.frame++;
                // A new trail frame is taken every alphaOffset frames, copying pose, position and
                // rotation; modes 1 and 2 give frames taken during an attack 4 more life.
                if (renderer.frame >= renderer.alphaOffset) {
                    int baseLife = renderer.width;
                    switch (renderer.mode) {
                        case 1:
                        case 2:
                            if (instance.body.actionIndex == ActionType.ATTACK.ordinal()) {
                                baseLife += 4;
                            }
                            break;
                        default:
                            break;
                    }
                    AfterImageFrame frame = new AfterImageFrame(renderer, baseLife, renderer.color, renderer.alpha,
                            renderer.scale.copy());
                    frame.unit = motion.copy();
                    frame.position = pos.copy();
                    frame.prevPosition = rot.copy();
                    if (GameConfig.copyAfterImagePose == 1) {
                        frame.unit.copyEffectsFrom(motion);
                    }
                    renderer.frames.add(frame);
                    renderer.frame = 0;
                }
            }
            AfterImageRenderer fading = this.afterImage;
            // Each frame's alpha moves by yOffset: tick 0 clamps it into 0 to the renderer alpha,
            // tick 1 wraps it to the other end. Scale grows by tint and life counts down; at 0 the
            // frame is removed and i steps back so the next one is not skipped.
            for (int i = 0; i < fading.frames.size(); i++) {
                fading.frames.get(i).alpha += fading.yOffset;
                if (fading.tick == 0) {
                    if (fading.frames.get(i).alpha < 0) {
                        fading.frames.get(i).alpha = 0;
                    }
                    if (fading.frames.get(i).alpha > fading.alpha) {
                        fading.frames.get(i).alpha = fading.alpha;
                    }
                } else if (fading.tick == 1) {
                    if (fading.frames.get(i).alpha < 0) {
                        fading.frames.get(i).alpha = fading.alpha;
                    }
                    if (fading.frames.get(i).alpha > fading.alpha) {
                        fading.frames.get(i).alpha = 0;
                    }
                }
                fading.frames.get(i).scale.add(fading.tint);
                fading.frames.get(i).index--;
                if (fading.frames.get(i).index <= 0) {
                    fading.frames.remove(i);
                    i--;
                }
            }
        }
        // emotion 26 periodically triggers skill 8501 on the player
        if (this.body.getSequenceId() == 26) {
            this.emotionTimer = (int) (this.emotionTimer + FrameClock.getFrameDelta());
            // Before 6000 the method returns with the timer kept; at 6000 the skill is sent and
            // the timer falls through to 0, as it does in any other sequence.
            if (this.emotionTimer < 6000) {
                return;
            }
            NativeConnection.skillUse(this.avatarUuid, 0, 8501, 1);
        }
        this.emotionTimer = 0;
    }

    public final void setMaxMp(int maxMp) {
        this.maxMp = maxMp;
    }

    /**
     * Puts the avatar at the map start point; the 2D start point's y holds the z coordinate.
     */
    public final void placeAtMapStart() {
        this.position.x = FieldMapManager.getInstance().getStartPoint().x;
        this.position.z = FieldMapManager.getInstance().getStartPoint().y;
        this.position.y = FieldMapManager.getInstance().getCurrentMap().getHeight(this.position.x,
                this.position.z);
        this.rotation.y = FieldMapManager.getInstance().getStartAngle();
        this.targetMonsterId = -1;
        this.skillRequestId = 0;
        resetTarget();
        this.clickTarget.x = 0.0F;
        this.clickTarget.z = 0.0F;
    }

    /**
     * In scripted scenes the mode drives motions (2 attack, 3 knock-down, 5 skill); otherwise
     * modes 0 to 2 become emotions 14 to 16, or 17 to 19 for a nonzero gender, other modes pass
     * through, and the emotion is sent and played.
     */
    public final void setSkillModeValue(int mode) {
        if (WarpController.getInstance().getGameState().isScripted()) {
            switch (mode) {
                case 2:
                    beginAttack(ActionType.ATTACK.ordinal());
                    break;
                case 3:
                    this.body.setAction(-1, ActionType.KNOCK_DOWN.ordinal());
                    this.body.resetActionTimer(0.0F);
                    break;
                case 5:
                    beginAttack(ActionType.USE_SKILL.ordinal());
                    break;
                default:
                    break;
            }
        } else {
            this.idleTimer = 0;
            NativeConnection.playerMove(this.position.x, this.position.z);
            if (this.body.gender == 0) {
                switch (mode) {
                    case 0:
                        mode = 14;
                        break;
                    case 1:
                        mode = 15;
                        break;
                    case 2:
                        mode = 16;
                        break;
                    default:
                        break;
                }
            } else {
                switch (mode) {
                    case 0:
                        mode = 17;
                        break;
                    case 1:
                        mode = 18;
                        break;
                    case 2:
                        mode = 19;
                        break;
                    default:
                        break;
                }
            }
            NativeConnection.sendEmotion(mode);
            this.body.startEmotion(mode);
        }
    }

    public final boolean isSkillReady() {
        return this.itemCooldown <= 0;
    }

    /**
     * Sends an emotion if the avatar is free: in the normal stance only up to walking; in other
     * stances only during a speak emotion, which turns it into emotion 2, or a special one.
     * Returns true when sent.
     */
    public final boolean trySendAction(int actionType) {
        boolean sent = false;
        if (this.petTransformId > 0 && this.petModel.getState() != MotionState.ATTACK.ordinal()) {
            this.petModel.setTime(0.0F);
            this.petModel.setState(MotionState.ATTACK.ordinal());
        }
        this.idleTimer = 0;
        if (this.body.getActionType() == AvatarCategory.NORMAL.ordinal()) {
            if (ActionType.WALK.ordinal() < this.body.getMotionIndex()) {
                return sent;
            }
        } else {
            if (!this.body.isSequenceActive() || this.body.isEmotionIdle() || this.body.isEmotionLaugh()) {
                return sent;
            }
            if (this.body.isEmotionSpeak()) {
                actionType = 2;
            } else if (!this.body.isEmotionSpecial()) {
                return sent;
            }
        }
        NativeConnection.playerMove(this.position.x, this.position.z);
        NativeConnection.sendEmotion(actionType);
        this.body.startEmotion(actionType);
        return true;
    }

    public final void setCastIndex(int castIndex) {
        this.castIndex = castIndex;
    }

    public final boolean isNotCasting() {
        return this.castTimer <= 0;
    }

    /**
     * hitTiming is how long the swing ran since attackTimeout was set to 4000: 3650 left gives
     * 350.
     */
    public final void finishAttack() {
        this.hitTiming = 4000 - this.attackTimeout;
        this.attackTimeout = 0;
    }

    public final void setWeight(int weight) {
        this.weight = weight;
    }

    public final void clearSkillState() {
        this.skillCooldownMax = 0;
        this.skillCooldownBase = 0;
        this.skillCooldown = 0;
    }

    public final void setAvatarUuid(int avatarUuid) {
        this.avatarUuid = avatarUuid;
    }

    /**
     * With snapClickMove set, a click move jumps straight to the point, faces it and stands on the
     * ground there.
     */
    public final void applyClickMove() {
        if (GameConfig.snapClickMove != 0 && this.clickMoving) {
            this.moveVector.x = this.clickTarget.x - this.position.x;
            this.moveVector.y = this.clickTarget.z - this.position.z;
            if (this.moveVector.x != 0.0F || this.moveVector.y != 0.0F) {
                this.rotation.y = (float) Math.toDegrees(Math.atan2(this.moveVector.x, this.moveVector.y)) + 360.0F;
            }
            this.position.x = this.clickTarget.x;
            this.position.z = this.clickTarget.z;
            this.position.y = FieldMapManager.getInstance().getCurrentMap().getHeight(this.position.x,
                    this.position.z);
            stopClickMove();
        }
    }

    public final void setTargetMonsterId(int targetMonsterId) {
        this.targetMonsterId = targetMonsterId;
    }

    /**
     * clickMoving is cleared before setMoveTarget, which is ignored during a click move, so the
     * stick vector is zeroed too.
     */
    public final void stopClickMove() {
        if (this.clickMoving) {
            this.clickMoving = false;
            setClickTarget(0.0F, 0.0F);
            setMoveTarget(0.0F, 0.0F);
        }
    }

    public final void setPendingSkillTarget(int targetId) {
        this.pendingSkillTarget = targetId;
    }

    /**
     * Indexes outside the array give 0, the empty slot value.
     */
    public final int getEquipSlot(int slot) {
        return slot >= 0 && slot < this.equipSlots.length ? this.equipSlots[slot] : 0;
    }

    /**
     * Numbers 10 to 13 map to slots 4, 3, 6 and 7; 8 passes the range check but getEquipSlot gives
     * 0 for it, so it returns 0.
     */
    public final int getEquipItemId(int slot) {
        int itemId = 0;
        switch (slot) {
            case 10:
                slot = 4;
                break;
            case 11:
                slot = 3;
                break;
            case 12:
                slot = 6;
                break;
            case 13:
                slot = 7;
                break;
            default:
                break;
        }
        if (slot >= 0 && slot <= 8) {
            Item item = ItemInventory.getInstance().findById(getEquipSlot(slot));
            if (item != null) {
                itemId = item.getItemId();
            }
        }
        return itemId;
    }

    /**
     * Updates the action, turns the trail on in mode 1 while BattleEventHandler's count is
     * positive, or in mode 2 while its level is, and off when both are 0 or less, then draws the
     * avatar tinted or the pet model.
     */
    public final void refreshDisplay() {
        this.body.updateAction();
        if (this.afterImage == null) {
            this.afterImage = new AfterImageRenderer();
        }
        if (!this.afterImage.active) {
            if (BattleEventHandler.getInstance().getCount() > 0) {
                this.afterImage.reset(1);
                this.afterImage.active = true;
            } else if (BattleEventHandler.getInstance().getLevel() > 0) {
                this.afterImage.reset(2);
                this.afterImage.active = true;
            }
        } else if (BattleEventHandler.getInstance().getCount() <= 0
                && BattleEventHandler.getInstance().getLevel() <= 0) {
            this.afterImage.active = false;
        }
        if (this.petTransformId < 0) {
            int baseColor = this.argb;
            int finalColor = tintColor(this.argb);
            this.body.render_motion(this.position, this.rotation, this.scale, finalColor, 0);
            // A pending effect id from the motion spawns an effect at the avatar; -1 means none.
            int effectId = this.body.consumePendingId();
            if (effectId != -1) {
                EffectManager.getInstance().addEffect(effectId, 1, 16, this.position, this.position, 0.0F);
            }
        } else {
            this.petModel.setPosition(this.position);
            this.petModel.setRotation(this.rotation);
            // The pet animates at 15 per 100 of frame time.
            this.petModel.setSpeed((float) (15.0 * FrameClock.getFrameDelta() / 100.0));
            this.petModel.updateTime();
            GlGraphics.getGl().glPushMatrix();
            this.petModel.render();
            GlGraphics.getGl().glPopMatrix();
        }
    }

    public final String getEquipName(int slot) {
        String name;
        if (slot >= 0 && slot <= 8) {
            Item item = ItemInventory.getInstance().findById(getEquipSlot(slot));
            name = item == null ? "" : item.getShortName();
        } else {
            name = "";
        }
        return name;
    }

    /**
     * Draws without updating the action, trail or pet time.
     */
    public final void redrawAvatar() {
        if (this.petTransformId < 0) {
            int baseColor = this.argb;
            int finalColor = tintColor(this.argb);
            this.body.render_motion(this.position, this.rotation, this.scale, finalColor, 0);
        } else {
            GlGraphics.getGl().glPushMatrix();
            this.petModel.render();
            GlGraphics.getGl().glPopMatrix();
        }
    }

    public final int getHpRate() {
        return this.hpCurrent;
    }

    /**
     * Builds a display string joined by @: the short name, @+ and the refine level when above 0,
     * then each filled socket's item name and the star name. A refined item with one filled socket
     * yields three parts.
     */
    public final String getEquipDisplayName(int slot) {
        String ret;
        if (slot >= 0 && slot <= 8) {
            Item item = ItemInventory.getInstance().findById(getEquipSlot(slot));
            if (item == null) {
                ret = "";
            } else {
                String name = item.getShortName();
                ret = item.getRefineLevel() > 0 ? name + "@+" + (int) item.getRefineLevel() : name;
                for (int d = 0; d < item.getSlotCount(); d++) {
                    if (item.getSlots()[d] != 0) {
                        ret = ret + "@" + NativeConnection.getItem(item.getSlots()[d]).name;
                    }
                }
                if (item.getStar() != 0) {
                    ret = ret + "@" + WarpController.getInstance().getGameState().getStarName(item.getStar());
                }
            }
        } else {
            ret = "";
        }
        return ret;
    }

    /**
     * While alive it returns true; when dead, true only if a queued value would set positive HP.
     */
    public final boolean hasPendingDamage() {
        if (this.hpCurrent <= 0) {
            for (int idx = 0; idx < this.damageQueue.size(); idx++) {
                if (this.damageQueue.get(idx).slotCount > 0) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public final int getMpCurrent() {
        return this.mpCurrent;
    }

    public final int getMaxHpCurrent() {
        return this.maxHp;
    }

    public final int getMaxMpCurrent() {
        return this.maxMp;
    }

    /**
     * Item flags of the item in the slot, 0 for empty, unknown or out-of-range slots.
     */
    public final int getStatusValue(int slot) {
        int flags = 0;
        if (slot >= 0 && slot <= 8) {
            Item item = ItemInventory.getInstance().findById(getEquipSlot(slot));
            if (item != null) {
                flags = item.getFlags();
            }
        }
        return flags;
    }

    public final int getState() {
        return this.body.actionIndex;
    }

    public final void setGender(int gender) {
        this.body.gender = gender;
    }

    public final Boolean getActionLock() {
        return this.body.isEmotionSpeak();
    }

    /**
     * Weapon slot: a found item changes the slot and model, and outside a sequence a non-normal
     * stance is reset to the new weapon type.
     */
    public final boolean setEquipSlot2(int itemId) {
        boolean changed = false;
        if (this.equipSlots[2] != itemId) {
            Item item = ItemInventory.getInstance().findById(itemId);
            if (item != null) {
                this.equipSlots[2] = itemId;
                this.body.setWeapon(item.getItemId());
                if (!this.body.isSequenceActive() && this.body.getActionType() != AvatarCategory.NORMAL.ordinal()) {
                    setAction(this.body.weaponType, -1);
                }
                changed = true;
            }
        }
        return changed;
    }

    /**
     * True without a motion step, or when the step can move and is a walk.
     */
    public final boolean isIdle() {
        MotionStep step = this.body.getCurrentFrame();
        return step == null || step.canMove && step.walk;
    }

    /**
     * Sets the slot-0 item; its look shows only while slot 6 is empty.
     */
    public final boolean setEquipSlot0(int itemId) {
        boolean changed = false;
        if (this.equipSlots[0] != itemId) {
            Item item = ItemInventory.getInstance().findById(itemId);
            if (item != null) {
                this.equipSlots[0] = itemId;
                if (this.equipSlots[6] == 0) {
                    this.body.setHeadItem(item.getItemId());
                }
                changed = true;
            }
        }
        return changed;
    }

    public final int getAvatarUuid() {
        return this.avatarUuid;
    }

    /**
     * Refuses the item already in slot 4 with a message; its look shows only while slot 7 is
     * empty.
     */
    public final boolean setEquipSlot1(int itemId) {
        boolean changed = false;
        if (this.equipSlots[1] != itemId) {
            Item item = ItemInventory.getInstance().findById(itemId);
            if (item != null) {
                if (this.equipSlots[4] == itemId) {
                    ChatLogView.getInstance().addMessage(8, 0,
                            "<" + item.getName() + ">" + ISFramework.getString("equip_now_on_acess"));
                } else {
                    this.equipSlots[1] = itemId;
                    if (this.equipSlots[7] == 0) {
                        this.body.setShieldItem(item.getItemId());
                    }
                    changed = true;
                }
            }
        }
        return changed;
    }

    public final int getHpCurrent() {
        return this.hpCurrent;
    }

    /**
     * Accessory slot 4 refuses the slot 1 item silently; clearing shows slot 3's accessory or none
     * and returns false, and a new item shows only while slot 3 is empty.
     */
    public final boolean setEquipSlot4(int itemId) {
        boolean changed = false;
        if (this.equipSlots[4] != itemId && (itemId == 0 || this.equipSlots[1] != itemId)) {
            if (itemId == 0) {
                this.equipSlots[4] = 0;
                if (this.equipSlots[3] != 0) {
                    Item item = ItemInventory.getInstance().findById(this.equipSlots[3]);
                    if (item != null) {
                        this.body.setAccessory(item.getItemId());
                        return changed;
                    }
                }
                this.body.setAccessory(0);
            } else {
                Item item2 = ItemInventory.getInstance().findById(itemId);
                if (item2 != null) {
                    this.equipSlots[4] = itemId;
                    if (this.equipSlots[3] == 0) {
                        this.body.setAccessory(item2.getItemId());
                    }
                    changed = true;
                }
            }
        }
        return changed;
    }

    public final int getMoney() {
        return this.money;
    }

    public final void setMoney(int money) {
        this.money = money;
    }

    public final void setHp(int hp) {
        this.hpCurrent = hp;
    }

    public final void setExp(int exp) {
        this.currentExp = exp;
    }

    public final int getSpTimer() {
        return this.islandPoint;
    }

    public final void setSpTimer(int point) {
        this.islandPoint = point;
    }

    public final void setIslandPointY(int point) {
        this.islandPointSub = point;
    }

    /**
     * The attack of the item in the weapon slot, 0 without one.
     */
    public final short getWeaponPower() {
        Item weaponItem = ItemInventory.getInstance().findById(this.equipSlots[2]);
        return weaponItem == null ? 0 : weaponItem.getAtk();
    }

    /**
     * Magic attack as the server's current status holds it (index 3 of the temporary status).
     */
    public final int getMagicAttack() {
        return NativeConnection.getUserTmpStatus()[3];
    }

    public final void setShieldState(int value, int param) {
        this.shieldValue = value;
        this.shieldParam = param;
    }

    public final int getExpToNextLevel() {
        return this.shieldValue;
    }

    /**
     * Drops the auto-attack target when it is the given monster.
     */
    public final void clearTarget(int monsterId) {
        if (this.targetMonsterId == monsterId) {
            this.targetMonsterId = -1;
        }
    }

    public final String getCharacterKey() {
        return String.valueOf(this.avatarUuid);
    }

    /**
     * The learned level of the dual blow skill (7210), which the skill list stores as the
     * entry's category; 0 while it is not learned.
     */
    public final int getDualBlowLevel() {
        ItemData2 dualBlow = BattleEventHandler.getInstance().findItem(7210);
        return dualBlow == null ? 0 : dualBlow.getCategory();
    }

    public final int getHealTimerCount() {
        return this.attackWaitTimer;
    }

    public final int getHealTimer() {
        return this.lastAttackWait;
    }

    public final void setLabelFlags(int flags) {
        this.labelFlags = flags;
    }

    /**
     * Returns a vector whose y is replaced by the map height at pos's x and z.
     */
    private Vector3 snapToGround(Vector3 pos) {
        Vector3 grounded = pos.copy();
        grounded.y = FieldMapManager.getInstance().getCurrentMap().getHeight(pos.x, pos.z);
        return grounded;
    }

    /**
     * Walks toward the point with the same collision steps as setMoveDestination.
     */
    private void enqueueMove(Vector3 target) {
        this.moveTarget = target;
        moveAlongPath();
    }
}
