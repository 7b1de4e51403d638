/*
 * Keeps one island pet's stats, its position on the island heightmap and a small per-frame
 * behaviour machine. Live level, HP and six-stat arrays sit beside saved twins: saveStats copies
 * live into saved, restoreStats and applyStats copy back, and the diff and changed getters compare
 * the two. initPet must run first, because it allocates the arrays, hp bar, marker model, random
 * source and target vector that the other methods use. Each frame, update() advances the machine
 * through chooseBehavior, moveBy, updateWalk and updateKnockback, then steps the animation and
 * places the hp bar from the projected position. draw, renderModel and drawLabel render
 * afterwards, and pickPet turns a touch on the pet into menu and camera changes.
 */
package com.galnenia.iruna_alpha.island3;

import android.os.SystemClock;
import android.util.Log;

import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Menu.MenuSlot;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import com.galnenia.iruna_alpha.avatar.D4DModel;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.avatar.TargetEffect;
import com.galnenia.iruna_alpha.effect.ChatLogView;
import com.galnenia.iruna_alpha.effect.ClickableSprite;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.gl.GlProjection;
import com.galnenia.iruna_alpha.gl.Vector2;
import com.galnenia.iruna_alpha.gl.Vector3;
import com.galnenia.iruna_alpha.island.IslandManager;
import com.galnenia.iruna_alpha.island.IslandManager2;
import com.galnenia.iruna_alpha.island.IslandStore;
import com.galnenia.iruna_alpha.monster.MonsterAction;
import com.galnenia.iruna_alpha.skill.ItemParams;
import com.galnenia.iruna_alpha.skill.PetStatusData;

import java.math.BigDecimal;
import java.util.Random;

/**
 * Island pet that reuses inherited ItemParams fields. weight is the level, durability the HP and
 * critical the max HP. level is the monster id, maxDurability the base value used as the stat
 * rate, evasion the skill id and itemType the id. Each live stat set has a saved twin, and
 * savedAffection holds the snapshot of savedStamina. aiState drives update(): 0 idle, 1 walk, 2
 * attack loop, 3 scripted sequence, 4 turning, 5 following the player, 6 pick a new behaviour, 7
 * paused while the pet house runs.
 */
public final class Pet extends ItemParams {

    /**
     * Six stats in str, int, vit, agi, dex, luk order, filled by calcBaseStats from the monster's
     * native data and the live level.
     */
    private short[] baseStats;
    /**
     * Per-stat values shown with the "E" names in showStats; indexed the same way as baseStats.
     */
    private short[] effortStats;
    /**
     * Per-stat values shown with the plain "b" names; their saved twins feed calcBonusLevel.
     */
    private short[] bonusStats;
    /**
     * Saved twins of the three live arrays; they are only filled by saveStats, calcSavedStats and
     * the saved setters, and the diff getters subtract live from them.
     */
    private short[] savedBaseStats;
    private short[] savedEffortStats;
    private short[] savedBonusStats;
    private short savedLevel;
    private short savedHp;
    private short savedAffection;
    private short savedStamina;
    /**
     * Training mode; chooseBehavior picks its odds from it, and update's scripted state 3 runs a
     * different step sequence for modes 3, 5 and 6.
     */
    private byte mode;
    private byte specialty;
    private int statusFlags;
    private byte mood;
    private int nameMode;
    private int tamed;
    private int active;
    private float moveSpeed;
    private D4DModel model;
    private ClickableSprite hpBar;
    private int aiState;
    /**
     * Walk destination on the XZ plane; only x and z are read while walking.
     */
    private Vector3 targetPos;
    /**
     * Time budget left for the current walk, derived from distance divided by speed times 100 and
     * reduced by the frame delta each frame.
     */
    private float moveRemaining;
    private boolean flashing;
    /**
     * Yaw that updateKnockback turns rotation.y down toward in 5-degree steps.
     */
    private float turnTarget;
    /**
     * Nonzero makes the pet stop in idle after each walk instead of picking a new behaviour, and
     * lets moveBy skip the terrain check.
     */
    private int controlled;
    private Random random;
    /**
     * Frame counter for idle (state 0) and for the minimum attack loop (state 2); it is
     * decremented once per update call, not by the frame delta.
     */
    private int idleTimer;
    /**
     * Steps left in a scripted sequence; while nonzero, moveBy and setKnockback leave aiState
     * alone so state 3 keeps control.
     */
    private int actionCount;
    private String skillName;
    private String description;
    /**
     * Last screen position of the name label; kept from the previous frame when the label point is
     * out of view.
     */
    private int labelX;
    private int labelY;
    private int fontSize;
    private int labelWidth;
    /**
     * Countdown for following the player in state 5; reduced by the frame delta and reset to
     * 120000 by startWalkTo and cancelTimer.
     */
    private int giveUpTimer;
    private int extraValue;
    /**
     * One-shot flag: when set, the next update skips updateTime once and then clears it.
     */
    private boolean skipUpdate;
    /**
     * Alpha written into the top byte of argb while flashing; starts at 255 and fades inside
     * updateWalk.
     */
    private int flashAlpha;
    private final int baseRate = 15;
    /**
     * Current waypoint in the pet house route used by moveTo; markHome sets it.
     */
    private Vector3 lastPos = new Vector3();
    /**
     * Labels printed to the chat log by showStats and showStatDetail; index i labels bonusStats[i]
     * and effortStatNames labels effortStats[i].
     */
    private String[] bonusStatNames = new String[]{"bStr", "bInt", "bVit", "bAgi", "bDex", "bLuk"};
    private String[] effortStatNames = new String[]{"bStrE", "bIntE", "bVitE", "bAgiE", "bDexE", "bLukE"};

    public final short[] getBonusStats() {
        return bonusStats;
    }

    public final short[] getEffortStats() {
        return effortStats;
    }

    public final short[] getBaseStats() {
        return baseStats;
    }

    public final short getMaxHp() {
        return critical;
    }

    public final int getState2() {
        return aiState;
    }

    public final boolean isActive() {
        return active != 0;
    }

    public final boolean isTamed() {
        return tamed != 0;
    }

    public final String getSkillName() {
        return skillName;
    }

    public final String getDescription() {
        return description;
    }

    /**
     * Saved minus live; with savedHp 40 and current HP 25 this returns 15.
     */
    public final short getHpDeficit() {
        return (short) (savedHp - durability);
    }

    public final short getLevelDiff() {
        return (short) (savedLevel - weight);
    }

    public final short getStaminaDiff() {
        // Snapshot minus current stamina, since saveStats copies savedStamina into savedAffection.
        return (short) (savedAffection - savedStamina);
    }

    public final boolean isHpChanged() {
        return durability != savedHp;
    }

    public final boolean isStaminaChanged() {
        return savedStamina != savedAffection;
    }

    /**
     * Only the bonus and effort arrays are compared; base stats and level are checked separately
     * by isLevelChanged.
     */
    public final boolean isStatsChanged() {
        boolean changed = true;

        for (int i = 0; i < 6; ++i) {
            if (bonusStats[i] != savedBonusStats[i] || effortStats[i] != savedEffortStats[i]) {
                return changed;
            }
        }

        changed = false;
        return changed;
    }

    public final boolean isLevelChanged() {
        return weight != savedLevel;
    }

    /**
     * Averages the saved bonus stats above the base value, using integer division that truncates
     * toward zero, and never returns below 1. Example with base 15: a sum of 30 gives (30-15)/3+1
     * = 6, while a sum of 10 gives -5/3 = -1, +1 = 0, which is raised to 1.
     */
    public final short calcBonusLevel() {
        short sum = 0;

        for (int i = 0; i < 6; ++i) {
            sum += savedBonusStats[i];
        }

        short bonusLevel = (short) ((sum - maxDurability) / 3 + 1);
        return bonusLevel <= 0 ? 1 : bonusLevel;
    }

    /**
     * Copies identity, level, HP, name, scale and skill id, and places the copy at the menu point.
     * Stats, mode and AI state start fresh from initPet. The model file is named after the monster
     * id held in level.
     */
    public final Pet copyPet() {
        Pet copy = new Pet();
        // initPet runs before any field copy so the copy gets its own arrays, hp bar, marker model
        // and random source rather than sharing this pet's.
        copy.initPet();
        copy.level = level;
        copy.durability = durability;
        copy.itemType = itemType;
        copy.weight = weight;
        copy.loadMbacZip("pet.zip", "pet/mob_" + level + ".d4d", 2, 15.0F);
        copy.itemName = itemName;
        copy.scale.x = scale.x;
        copy.scale.y = scale.y;
        copy.scale.z = scale.z;
        copy.evasion = evasion;
        copy.skillName = skillName;
        int menuX = IslandManager.getInstance().getMenuX();
        int menuZ = IslandManager.getInstance().getMenuY();
        copy.position.x = menuX;
        copy.position.z = menuZ;
        // The height is taken from the island heightmap so the copy stands on the ground at the
        // menu cell.
        copy.position.y = IslandManager.getInstance().getTexture().getHeightAtCell(menuX, menuZ, true);
        return copy;
    }

    @Override
    public final Object clone() {
        return copyPet();
    }

    /**
     * Computes baseValue / (100 - rate/10), rounded half up to 5 decimals (BigDecimal rounding
     * mode 4), times level, truncated to a short, and returns 0 for a negative product. Example:
     * base 50, level 10, rate 100 gives 50/90 = 0.55556, times 10 = 5.5556, so the result is 5.
     */
    public static short calcStat(int baseValue, int level, short rate) {
        short clampedRate = rate;
        // Negative rates are treated as 0, giving a divisor of 100; the divisor stays positive
        // only while the rate is below 1000.
        if (rate < 0) {
            clampedRate = 0;
        }

        float value = (new BigDecimal((double) ((float) baseValue / (100.0F - (float) clampedRate / 10.0F)))).setScale(5, 4).multiply(new BigDecimal(level)).floatValue();
        return !(value < 0.0F) ? (short) ((int) value) : 0;
    }

    public final short getLevel() {
        return weight;
    }

    public final short getHp() {
        return durability;
    }

    public final void calcBaseStats() {
        // The monster id stored in level selects the native stat table, and maxDurability is the
        // rate passed to calcStat.
        PetStatusData info = NativeConnection.getIslandMonsterInfo(level);
        baseStats[0] = calcStat(info.str, weight, maxDurability);
        baseStats[1] = calcStat(info.intel, weight, maxDurability);
        baseStats[2] = calcStat(info.vit, weight, maxDurability);
        baseStats[3] = calcStat(info.agi, weight, maxDurability);
        baseStats[4] = calcStat(info.dex, weight, maxDurability);
        baseStats[5] = calcStat(info.luk, weight, maxDurability);
    }

    public final void calcSavedStats() {
        // Same as calcBaseStats but scaled by savedLevel, so the saved base stats follow a saved
        // level that differs from the live one.
        PetStatusData info = NativeConnection.getIslandMonsterInfo(level);
        savedBaseStats[0] = calcStat(info.str, savedLevel, maxDurability);
        savedBaseStats[1] = calcStat(info.intel, savedLevel, maxDurability);
        savedBaseStats[2] = calcStat(info.vit, savedLevel, maxDurability);
        savedBaseStats[3] = calcStat(info.agi, savedLevel, maxDurability);
        savedBaseStats[4] = calcStat(info.dex, savedLevel, maxDurability);
        savedBaseStats[5] = calcStat(info.luk, savedLevel, maxDurability);
    }

    /**
     * Snapshots every live value into its saved twin; restoreStats and applyStats perform the
     * reverse copy.
     */
    public final void saveStats() {
        savedLevel = weight;

        for (int i = 0; i < 6; ++i) {
            savedBaseStats[i] = baseStats[i];
            savedEffortStats[i] = effortStats[i];
            savedBonusStats[i] = bonusStats[i];
        }

        savedHp = durability;
        savedAffection = savedStamina;
    }

    public final void restoreStats() {
        weight = savedLevel;

        for (int i = 0; i < 6; ++i) {
            baseStats[i] = savedBaseStats[i];
            effortStats[i] = savedEffortStats[i];
            bonusStats[i] = savedBonusStats[i];
        }

        durability = savedHp;
        savedStamina = savedAffection;
    }

    /**
     * Outside mode 3 the pet is dropped on a random walkable cell of the island grid; mode 3 uses
     * a fixed cell chosen by the current island id.
     */
    public final void randomizeSpawn() {
        int spawnX = 64;
        int spawnZ = 5;

        int value;
        int coord;
        if (mode != 3) {
            // The grid size bounds the random cells; a size of 0 or less keeps the fallback of 64.
            value = IslandManager.getInstance().getTexture().getSize();
            if (value > 0) {
                spawnX = value;
            }

            // Try a few random spots on walkable ground before falling back to the menu position.
            for (value = 0; value < 5; ++value) {
                coord = random.nextInt(spawnX);
                spawnZ = random.nextInt(spawnX);
                // A height below 25.5 is the walkable test used throughout this class.
                if (IslandManager.getInstance().getTexture().getHeightAtCell(coord, spawnZ, true) < 25.5F) {
                    position.x = coord;
                    position.z = spawnZ;
                    float height = IslandManager.getInstance().getTexture().getHeightAtCell(coord, spawnZ, true);
                    position.y = height;
                    return;
                }
            }

            // After five failed tries the pet goes to the menu cell without a height check.
            value = IslandManager.getInstance().getMenuX();
            coord = IslandManager.getInstance().getMenuY();
            float height = IslandManager.getInstance().getTexture().getHeightAtCell(value, coord, true);
            position.x = value;
            position.z = coord;
            position.y = height;
        } else {
            value = IslandManager.getInstance().getCurrentIslandId();
            // Cases that set only spawnZ keep spawnX at its starting 64; for example island 50010
            // gives (64, 113). Island 50001 sets only spawnX, so it spawns at (32, 5), and
            // unlisted ids go to (32, 32).
            switch (value) {
                case 50002:
                    spawnX = 12;
                    spawnZ = 100;
                    break;
                case 50003:
                    spawnX = 50;
                    spawnZ = 86;
                    break;
                case 50004:
                    spawnX = 39;
                    spawnZ = 119;
                    break;
                case 50005:
                    spawnX = 75;
                    spawnZ = 115;
                    break;
                case 50006:
                    spawnX = 124;
                    spawnZ = 64;
                    break;
                case 50007:
                    spawnX = 58;
                    spawnZ = 16;
                    break;
                case 50008:
                    spawnX = 124;
                    spawnZ = 64;
                    break;
                case 50009:
                    spawnX = 43;
                    spawnZ = 93;
                    break;
                case 50010:
                    spawnZ = 113;
                    break;
                case 50011:
                    spawnX = 55;
                    spawnZ = 59;
                    break;
                case 50012:
                    spawnX = 69;
                    spawnZ = 121;
                    break;
                case 50013:
                    spawnX = 100;
                    spawnZ = 100;
                    break;
                case 50014:
                    spawnX = 44;
                    spawnZ = 92;
                    break;
                case 50015:
                    spawnZ = 100;
                    break;
                case 50016:
                    spawnX = 90;
                    spawnZ = 104;
                    break;
                case 50017:
                    spawnX = 63;
                    spawnZ = 10;
                    break;
                case 50018:
                    spawnZ = 116;
                    break;
                case 50019:
                    spawnZ = 84;
                    break;
                case 50020:
                    spawnZ = 100;
                    break;
                default:
                    spawnX = 32;
                    spawnZ = 32;
                    break;
                case 50001:
                    spawnX = 32;
            }

            position.x = spawnX;
            position.z = spawnZ;
            float height = IslandManager.getInstance().getTexture().getHeightAtCell(spawnX, spawnZ, true);
            position.y = height;
        }

    }

    public final void showStats() {
        // Prints the pet name, then six bonus lines, then six effort lines to the chat log.
        ChatLogView.getInstance().addMessage(8, 0, itemName);

        int i;
        for (i = 0; i < 6; ++i) {
            ChatLogView.getInstance().addMessage(12, 0, bonusStatNames[i] + " : " + bonusStats[i]);
        }

        for (i = 0; i < 6; ++i) {
            ChatLogView.getInstance().addMessage(12, 0, effortStatNames[i] + " : " + effortStats[i]);
        }

    }

    // Picks the next idle behaviour according to the pet's training mode.
    private int chooseBehavior() {
        // Rolls are out of 1000, and walk offsets from nextInt(6)-3 range from -3 to 2 on each
        // axis. Modes 0 and 3 walk 30% of the time and otherwise idle for 0 to 99 frames in the
        // STOP animation. Mode 2 walks 10% of the time and mode 4 walks 90%; their idle branches
        // leave the animation unchanged. A mode outside 0 to 6 leaves aiState as it was.
        switch (mode) {
            case 0:
                if (random.nextInt(1000) < 300) {
                    aiState = 1;
                    moveBy(random.nextInt(6) - 3, random.nextInt(6) - 3);
                } else {
                    aiState = 0;
                    idleTimer = random.nextInt(100);
                    if (state != MonsterAction.STOP.ordinal()) {
                        setState(MonsterAction.STOP.ordinal());
                    }
                }
                break;
            case 1: {
                int roll = random.nextInt(1000);
                // Mode 1 attacks on rolls below 500, walks on 500 to 699 and idles otherwise; the
                // attack loop lasts at least 10 to 19 frames.
                if (roll < 500) {
                    aiState = 2;
                    if (state != MonsterAction.ATTACK.ordinal()) {
                        setState(MonsterAction.ATTACK.ordinal());
                        // Clip length is the frame count scaled by 15, the same factor update uses
                        // for setSpeed, so update state 2 can tell when one pass of the clip ends.
                        duration = NativeGraphics.getMaxFrame(handle, state) * 15;
                    }

                    idleTimer = random.nextInt(10) + 10;
                } else if (roll < 700) {
                    aiState = 1;
                    moveBy(random.nextInt(6) - 3, random.nextInt(6) - 3);
                } else {
                    aiState = 0;
                    if (state != MonsterAction.STOP.ordinal()) {
                        setState(MonsterAction.STOP.ordinal());
                    }

                    idleTimer = random.nextInt(100);
                }

                // The animation clock restarts for every mode-1 choice, so state 2 measures the
                // attack clip from its start.
                time = startTime;
                break;
            }
            case 2:
                if (random.nextInt(1000) < 100) {
                    aiState = 1;
                    aiState = 1;
                    moveBy(random.nextInt(6) - 3, random.nextInt(6) - 3);
                } else {
                    aiState = 0;
                    idleTimer = random.nextInt(100);
                }
                break;
            case 3:
                if (random.nextInt(1000) < 300) {
                    aiState = 1;
                    moveBy(random.nextInt(6) - 3, random.nextInt(6) - 3);
                } else {
                    aiState = 0;
                    idleTimer = random.nextInt(100);
                    if (state != MonsterAction.STOP.ordinal()) {
                        setState(MonsterAction.STOP.ordinal());
                    }
                }
                break;
            case 4:
                if (random.nextInt(1000) < 900) {
                    aiState = 1;
                    aiState = 1;
                    moveBy(random.nextInt(6) - 3, random.nextInt(6) - 3);
                } else {
                    aiState = 0;
                    idleTimer = random.nextInt(100);
                }
                break;
            case 5: {
                int roll = random.nextInt(1000);
                // Mode 5 walks 40% of the time, starts the six-step scripted sequence 40% of the
                // time and idles otherwise.
                if (roll < 400) {
                    aiState = 1;
                    moveBy(random.nextInt(6) - 3, random.nextInt(6) - 3);
                } else if (roll < 800) {
                    aiState = 3;
                    actionCount = 6;
                } else {
                    aiState = 0;
                    idleTimer = random.nextInt(100);
                }
                break;
            }
            case 6: {
                int roll = random.nextInt(1000);
                // Mode 6 walks 30% of the time, starts the two-step turning sequence 40% of the
                // time and idles otherwise.
                if (roll < 300) {
                    aiState = 1;
                    moveBy(random.nextInt(6) - 3, random.nextInt(6) - 3);
                } else if (roll < 700) {
                    aiState = 3;
                    actionCount = 2;
                } else {
                    aiState = 0;
                    idleTimer = random.nextInt(100);
                }
            }
        }

        return 0;
    }

    /**
     * Steps toward targetPos by the share of the walk budget that the frame delta uses up. ratio
     * equals min(delta/remaining, 1): with a 3-unit walk, a budget of 1500 and a delta of 16, the
     * pet moves 3 × 16/1500 ≈ 0.032 units and the budget drops to 1484.
     */
    private void updateWalk() {
        if (state == MonsterAction.ATTACK.ordinal() || state == MonsterAction.BOSS_ATTACK.ordinal()) {
            setState(MonsterAction.WALK.ordinal());
        }

        if (moveRemaining > 0.0F) {
            Vector2 delta = new Vector2();
            delta.x = targetPos.x - position.x;
            delta.y = targetPos.z - position.z;
            if (delta.x != 0.0F || delta.y != 0.0F) {
                setState(MonsterAction.WALK.ordinal());
                // atan2(dx, dz) measures yaw from +Z toward +X; the 360 added keeps the angle
                // positive.
                rotation.y = (float) Math.toDegrees(Math.atan2(delta.x, delta.y)) + 360.0F;
                float distance = (float) delta.length();
                float ratio = Math.min((float) ((double) distance * (FrameClock.getFrameDelta() / (double) moveRemaining)), distance) / distance;
                moveRemaining = (float) ((double) moveRemaining - FrameClock.getFrameDelta());
                int nextX = (int) (position.x + delta.x * ratio);
                int nextZ = (int) (position.z + delta.y * ratio);
                // Only the next cell is tested; if it is not walkable the walk is abandoned and
                // state 6 picks a new behaviour.
                if (IslandManager.getInstance().getTexture().getHeightAtCell(nextX, nextZ, false) < 25.5F) {
                    if (ratio == distance) {
                        position.x = targetPos.x;
                        position.z = targetPos.z;
                    } else {
                        position.x += delta.x * ratio;
                        position.z += delta.y * ratio;
                    }

                    // Height is resampled after each step so the pet follows the terrain.
                    position.y = IslandManager.getInstance().getTexture().getHeightAtCell((int) position.x, (int) position.z, false);
                } else {
                    aiState = 6;
                }
            } else {
                // When the pet already stands on the target, it stops and returns early, which
                // also skips the flash fade below.
                if (getState() == MonsterAction.WALK.ordinal()) {
                    setState(MonsterAction.STOP.ordinal());
                }

                moveRemaining = 0.0F;
                return;
            }
        } else {
            // Once the budget is spent, a controlled pet goes idle, a free pet picks a new
            // behaviour, and a pet inside a scripted sequence uses up one step and returns to
            // state 3.
            setState(MonsterAction.STOP.ordinal());
            if (controlled != 0) {
                aiState = 0;
            } else if (actionCount == 0) {
                aiState = 6;
            } else {
                --actionCount;
                aiState = 3;
            }
        }

        if (flashing) {
            // The alpha drops by a tenth of the frame delta each walk frame; starting at 255 with
            // a delta of 16 gives 253, then about 252.
            flashAlpha = (int) ((double) flashAlpha - FrameClock.getFrameDelta() / 10.0D);
            if (flashAlpha > 0) {
                // Keeps the low 24 RGB bits of argb and replaces only the alpha byte.
                argb = flashAlpha << 24 | argb & 16777215;
            } else if (controlled != 0) {
                aiState = 0;
                flashing = false;
            }
        }

    }

    /**
     * Rotates down by 5 degrees per call until rotation.y is no longer above turnTarget, then
     * snaps to it. Example: from 180 toward 90 takes 18 steps; if turnTarget is already at or
     * above rotation.y, it snaps on the first call. On finishing it picks the next state with the
     * same rules as a finished walk.
     */
    private void updateKnockback() {
        if (turnTarget < rotation.y) {
            rotation.y -= 5.0F;
        } else {
            rotation.y = turnTarget;
            turnTarget = 0.0F;
            moveRemaining = 0.0F;
            turnTarget = 0.0F;
            if (controlled != 0) {
                aiState = 0;
            } else if (actionCount == 0) {
                aiState = 6;
            } else {
                --actionCount;
                aiState = 3;
            }
        }

    }

    public final short getBonusStat(int index) {
        return bonusStats[index];
    }

    public final short getBaseStat(int index) {
        return baseStats[index];
    }

    public final void setBonusStat(short value, int index) {
        bonusStats[index] = value;
    }

    public final void setEffortStat(short value, int index) {
        effortStats[index] = value;
    }

    public final byte getMode() {
        return mode;
    }

    public final void cancelTimer() {
        // Only ends a follow started by startWalkTo; the timer is reset for the next follow.
        if (aiState == 5) {
            aiState = 6;
            giveUpTimer = 120000;
        }

    }

    /**
     * Asks the native side to switch training to 0, then busy-waits on the calling thread while
     * the island state reads 1, for at most 30000 ms of uptime. Mode and tamed are cleared only if
     * the state then reads 0.
     */
    public final void restPet() {
        NativeConnection.IslandPetChangeTraining(itemType, (char) 0);
        long startedAt = SystemClock.uptimeMillis();

        while (NativeConnection.getislandState() == 1) {
            if (SystemClock.uptimeMillis() - startedAt > 30000L) {
                Log.e("TEST", "TimeOut!@RestPet");
                return;
            }
        }

        if (NativeConnection.getislandState() == 0) {
            mode = 0;
            tamed = 0;
        } else {
            Log.e("TEST", "ERR:RestPet");
        }

    }

    public final void setExtraValue(int value) {
        extraValue = value;
    }

    public final int getExtraValue() {
        return extraValue;
    }

    final void setSavedLevel(short value) {
        savedLevel = value;
    }

    final void setSavedHp(short value) {
        savedHp = value;
        if (savedHp < 0) {
            savedHp = 0;
        }

    }

    final void setSavedAffection(short value) {
        savedAffection = value;
        if (savedAffection < 0) {
            savedAffection = 0;
        }

    }

    final void setSavedStamina(short value) {
        savedStamina = value;
        if (savedStamina < 0) {
            savedStamina = 0;
        }

    }

    public final short getSavedBaseStat(int index) {
        return savedBaseStats[index];
    }

    public final short getSavedEffortStat(int index) {
        return savedEffortStats[index];
    }

    public final short getSavedBonusStat(int index) {
        return savedBonusStats[index];
    }

    public final void setSavedEffortStat(short value, int index) {
        savedEffortStats[index] = value;
    }

    /**
     * Clamps to the range -100..100 and writes the saved bonus array, leaving the live array
     * untouched; 150 is stored as 100.
     */
    public final void setBonusStatValue(short value, int index) {
        short clamped = value;
        if (value > 100) {
            clamped = 100;
        } else if (value < -100) {
            clamped = -100;
        }

        savedBonusStats[index] = clamped;
    }

    public final short getSavedLevel() {
        return savedLevel;
    }

    public final short getSavedStamina() {
        return savedStamina;
    }

    public final short getEffortStat(int index) {
        return effortStats[index];
    }

    public final byte getSpecialty() {
        return specialty;
    }

    final void setSpecialty(byte value) {
        specialty = value;
    }

    final void setActive(int value) {
        active = value;
    }

    public final byte getFlagsByte() {
        // Packs active into the low bit and specialty above it: active 1 with specialty 2 gives 1
        // + 4 = 5.
        return (byte) (active + (specialty << 1));
    }

    public final int getStatusFlags() {
        return statusFlags;
    }

    public final byte getMood() {
        return mood;
    }

    public final void setStatusFlags(int value) {
        statusFlags = value;
    }

    public final void setMood(byte value) {
        mood = value;
    }

    final void setNameMode(int value) {
        nameMode = value;
    }

    final void setTamed(int value) {
        tamed = value;
    }

    final void setLevel(short value) {
        weight = value;
    }

    final void setMaxHp(short value) {
        critical = value;
    }

    final void setHp(short value) {
        durability = value;
        if (durability < 0) {
            durability = 0;
        }

    }

    public final int getNameMode() {
        return nameMode;
    }

    public final boolean hasFlag() {
        boolean flagged;
        // Tests bit 0 of the status flags.
        if ((statusFlags & 1) != 0) {
            flagged = true;
        } else {
            flagged = false;
        }

        return flagged;
    }

    final void setMoveSpeed(int value) {
        // The stored speed is a tenth of the given value, so 2 becomes the default 0.2 set by
        // initPet.
        moveSpeed = (float) value / 10.0F;
    }

    final void setDescription(String value) {
        description = value;
    }

    final void setSkillName(String value) {
        skillName = value;
    }

    final void setMode(byte value) {
        mode = value;
    }

    /**
     * The turn target lies the given angle below the current yaw. State 4 is entered only outside
     * a scripted sequence; inside one, state 3 keeps stepping updateKnockback itself.
     */
    public final void setKnockback(float angle) {
        turnTarget = rotation.y - angle;
        if (actionCount == 0) {
            aiState = 4;
        }

    }

    public final void setControlled(int value) {
        controlled = 1;
    }

    public final void startFlash(boolean enabled) {
        flashing = true;
        flashAlpha = 255;
    }

    public final void applyStats() {
        // Copies every saved value back into the live fields, the same copy that restoreStats
        // makes.
        weight = savedLevel;

        for (int i = 0; i < 6; ++i) {
            baseStats[i] = savedBaseStats[i];
            effortStats[i] = savedEffortStats[i];
            bonusStats[i] = savedBonusStats[i];
        }

        durability = savedHp;
        savedStamina = savedAffection;
    }

    /**
     * The walk budget is distance / speed × 100: a 3-unit move at speed 0.2 gives 1500. Controlled
     * pets skip the terrain test and always use 0.2; free pets aimed at an unwalkable cell stay
     * put and go to state 6.
     */
    public final void moveBy(int dx, int dz) {
        targetPos.x = position.x + (float) dx;
        targetPos.z = position.z + (float) dz;
        if (controlled != 0) {
            moveRemaining = (float) ((new Vector2(position.x - targetPos.x, position.z - targetPos.z)).length() / 0.20000000298023224D * 100.0D);
            aiState = 1;
        } else if (IslandManager.getInstance().getTexture().getHeightAtCell((int) targetPos.x, (int) targetPos.z, true) < 25.5F) {
            moveRemaining = (float) ((new Vector2(position.x - targetPos.x, position.z - targetPos.z)).length() / (double) moveSpeed * 100.0D);
            // Inside a scripted sequence the state stays 3, so the sequence can call updateWalk
            // itself.
            if (actionCount == 0) {
                aiState = 1;
            }
        } else {
            targetPos.x = position.x;
            targetPos.z = position.z;
            aiState = 6;
        }

    }

    /**
     * Starts the follow state with a full give-up timer; update state 5 replaces the target with
     * the player's position every frame after that.
     */
    public final void startWalkTo(float x, float z) {
        targetPos.x = x;
        targetPos.z = z;
        moveRemaining = (float) ((new Vector2(position.x - targetPos.x, position.z - targetPos.z)).length() / (double) moveSpeed * 100.0D);
        aiState = 5;
        giveUpTimer = 120000;
    }

    public final void update() {
        // While the pet house runs, state 7 is forced again on every frame, so any other state
        // only resumes after the house has stopped.
        if (GameConfig.petHouseMode == 1 && PetHouseManager.getInstance().isStarted()) {
            aiState = 7;
        }

        // The label lets the nested mode-5 switch leave the outer switch directly, skipping the
        // trailing updateKnockback call.
        stateSwitch:
        switch (aiState) {
            case 0:
                --idleTimer;
                // A controlled pet stays idle until it is given a new order.
                if (idleTimer < 0 && controlled == 0) {
                    aiState = 6;
                }
                break;
            case 1:
                updateWalk();
                break;
            case 2:
                --idleTimer;
                // Wrapping time keeps the loop inside one clip, and a new choice is made only once
                // the timer has run out and the next step would pass the clip's end.
                if (time > (float) duration) {
                    time %= (float) duration;
                }

                if (idleTimer < 0 && time + speed > (float) duration) {
                    chooseBehavior();
                }
                break;
            case 3:
                // Mode 3 only waits here until no steps remain.
                if (mode == 3) {
                    if (actionCount == 0) {
                        aiState = 6;
                    }
                } else if (mode == 5) {
                    // Mode 5 counts down from 6: step 6 walks by -5..4 on each axis; step 5 runs
                    // that walk until updateWalk uses up the step; step 4 turns by +90..189
                    // degrees and step 3 runs that turn. Step 2 sets a negative angle, whose
                    // target lies above the current yaw, so the trailing updateKnockback snaps at
                    // once and ends the last step.
                    switch (actionCount) {
                        case 0:
                            aiState = 6;
                            break stateSwitch;
                        case 1:
                            break;
                        case 2:
                            this.setKnockback((float) (-(random.nextInt(100) + 90)));
                            --actionCount;
                            break;
                        case 3:
                            this.updateKnockback();
                            break stateSwitch;
                        case 4:
                            this.setKnockback((float) (random.nextInt(100) + 90));
                            --actionCount;
                            break stateSwitch;
                        case 5:
                            this.updateWalk();
                            break stateSwitch;
                        case 6:
                            this.moveBy(random.nextInt(10) - 5, random.nextInt(10) - 5);
                            --actionCount;
                            break stateSwitch;
                        default:
                            break stateSwitch;
                    }

                    this.updateKnockback();
                } else if (mode == 6) {
                    // Mode 6 turns once by 90..189 degrees with a random sign, then step 1 runs
                    // the turn until updateKnockback ends the step and step 0 returns to state 6.
                    switch (actionCount) {
                        case 0:
                            aiState = 6;
                            break;
                        case 1:
                            this.updateKnockback();
                            break;
                        case 2:
                            int angle = random.nextInt(100) + 90;
                            if (random.nextInt(10) % 2 == 0) {
                                this.setKnockback((float) angle);
                            } else {
                                this.setKnockback((float) (-angle));
                            }

                            --actionCount;
                    }
                }
                break;
            case 4:
                updateKnockback();
                break;
            case 5:
                // Follows the player with the same step rule as updateWalk. A cell that fails the
                // first height test blocks the step; a cell that passes it but fails the second
                // still moves the pet, without updating its height.
                if (moveRemaining > 0.0F) {
                    Vector2 delta = new Vector2();
                    delta.x = targetPos.x - position.x;
                    delta.y = targetPos.z - position.z;
                    if (delta.x != 0.0F || delta.y != 0.0F) {
                        setState(MonsterAction.WALK.ordinal());
                        rotation.y = (float) Math.toDegrees(Math.atan2(delta.x, delta.y)) + 360.0F;
                        float distance = (float) delta.length();
                        float ratio = Math.min((float) ((double) distance * (FrameClock.getFrameDelta() / (double) moveRemaining)), distance) / distance;
                        moveRemaining = (float) ((double) moveRemaining - FrameClock.getFrameDelta());
                        int nextX = (int) (position.x + delta.x * ratio);
                        int nextZ = (int) (position.z + delta.y * ratio);
                        if (IslandManager.getInstance().getTexture().getHeightAtCell(nextX, nextZ, true) < 25.5F) {
                            if (IslandManager.getInstance().getTexture().getHeightAtCell(nextX, nextZ, false) < 25.5F) {
                                if (ratio == distance) {
                                    position.x = targetPos.x;
                                    position.z = targetPos.z;
                                } else {
                                    position.x += delta.x * ratio;
                                    position.z += delta.y * ratio;
                                }

                                position.y = IslandManager.getInstance().getTexture().getHeightAtCell((int) position.x, (int) position.z, false);
                            } else if (ratio == distance) {
                                position.x = targetPos.x;
                                position.z = targetPos.z;
                            } else {
                                position.x += delta.x * ratio;
                                position.z += delta.y * ratio;
                            }
                        }
                    } else {
                        if (getState() == MonsterAction.WALK.ordinal()) {
                            setState(MonsterAction.STOP.ordinal());
                        }

                        moveRemaining = 0.0F;
                        break;
                    }
                } else if (getState() == MonsterAction.WALK.ordinal()) {
                    setState(MonsterAction.STOP.ordinal());
                    if (controlled != 0) {
                        aiState = 0;
                    }
                }

                // When the timer runs out, the follow ends in state 6 and the chat log gets the
                // localized "is_givenup" text formatted with the pet name.
                giveUpTimer = (int) ((double) giveUpTimer - FrameClock.getFrameDelta());
                if (giveUpTimer <= 0) {
                    aiState = 6;
                    ChatLogView.getInstance().addMessage(8, 0, String.format(ISFramework.getString("is_givenup"), itemName));
                } else {
                    // Retargets to the player and recomputes the budget from the remaining
                    // distance, so each frame moves at moveSpeed toward where the player now
                    // stands.
                    targetPos.x = PlayerAvatar.getInstance().getPosition().x;
                    targetPos.z = PlayerAvatar.getInstance().getPosition().z;
                    moveRemaining = (float) ((new Vector2(position.x - targetPos.x, position.z - targetPos.z)).length() / (double) moveSpeed * 100.0D);
                }
                break;
            case 6:
                // Clearing actionCount first lets moveBy and setKnockback take over aiState for
                // the new behaviour.
                actionCount = 0;
                chooseBehavior();
                break;
            case 7:
                if (!PetHouseManager.getInstance().isStarted()) {
                    aiState = 6;
                }
        }

        // The animation advances by 15 per 100 units of frame delta; a delta of 16 gives 2.4 per
        // frame.
        super.setSpeed((float) (15.0D * FrameClock.getFrameDelta() / 100.0D));
        if (!skipUpdate) {
            super.updateTime();
        } else {
            skipUpdate = false;
        }

        this.offset = GlProjection.project(position);
        // A projected depth below 1 means the pet is in view; only then is the hp bar shown.
        if (this.offset.z < 1.0F) {
            hpBar.setVisible(true);
            // The bar is raised by half an offset that grows as the depth shrinks, and screen y is
            // flipped because the projection's y grows upward.
            int barOffset = (int) ((1.0F - this.offset.z) * 900.0F / GlGraphics.nearPlane);
            hpBar.setPosition((int) this.offset.x, GlGraphics.getViewHeight() - (int) this.offset.y - barOffset / 2);
            hpBar.setSize(50, 50);
        } else {
            hpBar.setVisible(false);
        }

        float depth = this.offset.z;
        model.setPosition(position);
    }

    public final void draw() {
        // The marker model is skipped while the menu has pending action 2; the push and pop keep
        // its transform from reaching later draws.
        if (MenuSlot.pendingAction != 2) {
            GlGraphics.getGl().glPushMatrix();
            model.setTarget(IslandStore.getStore().getFocus());
            model.setOrigin(IslandStore.getStore().getEye());
            model.updateAnimation();
            model.render();
            GlGraphics.getGl().glPopMatrix();
        }

    }

    public final void renderModel() {
        super.render();
        // Resets the draw colour to all bits set so the pet's tint does not carry into later
        // draws.
        GlGraphics.setDrawColor(-1);
    }

    public final int getId() {
        return itemType;
    }

    public final void resetPosition() {
        // Clears the name and puts the pet at the menu cell facing yaw 0, in animation state 2,
        // with argb reset to all bits set.
        super.itemName = "";
        int menuX = IslandManager.getInstance().getMenuX();
        int menuZ = IslandManager.getInstance().getMenuY();
        float height = IslandManager.getInstance().getTexture().getHeightAtCell(menuX, menuZ, true);
        position.x = menuX;
        position.z = menuZ;
        position.y = height;
        rotation.y = 0.0F;
        setState(2);
        argb = -1;
    }

    /**
     * Returns this pet's id when the touch falls in a square around its projected point and -1
     * otherwise. The half-size is (1 - depth) × farPlane × 100, so the box shrinks as the pet
     * moves away. A hit opens the main menu for a named pet, sets menu state 7 for an unnamed one,
     * or opens the sub menu when nameMode is nonzero, and then switches camera mode 3 onto this
     * pet.
     */
    public final int pickPet(float touchX, float touchY) {
        int picked = -1;
        IslandManager2.getInstance();
        if (IslandManager2.isWithinViewWidth(touchX)) {
            Vector3 screenPos = GlProjection.project(position);
            if (screenPos.z < 1.0F) {
                int range = (int) ((1.0F - screenPos.z) * GlGraphics.farPlane * 100.0F);
                if (touchX > screenPos.x - (float) range && touchX < screenPos.x + (float) range && touchY > (float) (GlGraphics.getViewHeight() - (int) screenPos.y) - (float) range && touchY < (float) range + (float) (GlGraphics.getViewHeight() - (int) screenPos.y)) {
                    ISFramework.setTouchPoint((int) touchX, (int) touchY);
                    PetMenu.setNextState(1);
                    if (nameMode == 0) {
                        if (itemName.length() != 0) {
                            PetMenu.showMainMenu();
                        } else {
                            PetMenu.setNextState(7);
                        }
                    } else {
                        PetMenu.showSubMenu();
                    }

                    IslandStore.getStore().setCameraMode(3, itemType);
                    PetManager.getInstance().setNextState(4);
                    picked = itemType;
                }
            }
        }

        return picked;
    }

    public final short getMonsterId() {
        return level;
    }

    final void setMonsterId(short value) {
        level = value;
    }

    final void setSkillId(short value) {
        evasion = value;
    }

    public final short getBaseValue() {
        return maxDurability;
    }

    final void setBaseValue(short value) {
        maxDurability = value;
    }

    public final short getSkillId() {
        return evasion;
    }

    final void setId(int value) {
        itemType = value;
    }

    @Override
    public final String getName() {
        return itemName;
    }

    final void clearSkill() {
        skillName = "";
        evasion = 0;
    }

    /**
     * Must run before any other use: it calls the parent reset, then places the pet on the ground
     * at cell (32, 32) and allocates every array and helper the other methods use. The font size
     * is a 24th of the view height, so a 1080-pixel view gives 45.
     */
    public final void initPet() {
        super.reset();
        fontSize = GlGraphics.getViewHeight() / 24;
        hpBar = new ClickableSprite();
        hpBar.setAlpha(127);
        hpBar.setCentered(true);
        float height = IslandManager.getInstance().getTexture().getHeightAtCell(32.0F, 32.0F, true);
        position = new Vector3(32.0F, height, 32.0F);
        targetPos = new Vector3(32.0F, height, 32.0F);
        setState(2);
        model = new TargetEffect();
        model.loadZip("effect.zip", "eff_target.d4d");
        itemName = new String();
        bonusStats = new short[6];
        effortStats = new short[6];
        baseStats = new short[6];
        savedBonusStats = new short[6];
        savedEffortStats = new short[6];
        savedBaseStats = new short[6];
        skillName = new String();
        description = new String();
        moveRemaining = 0.0F;
        turnTarget = 0.0F;
        flashing = false;
        flashAlpha = 0;
        mood = 0;
        controlled = 0;
        random = new Random();
        aiState = 0;
        idleTimer = 100;
        actionCount = 0;
        moveSpeed = 0.2F;
        tamed = 0;
        active = 0;
        extraValue = 0;
        skipUpdate = false;
    }

    public final void drawLabel() {
        // The label sits 3 units above the pet, centred with the width cached by setDisplayName;
        // if that point falls out of view, the previous coordinates are reused.
        if (offset.z < 1.0F && nameMode == 0) {
            Vector3 labelPos = GlProjection.project(new Vector3(position.x, position.y + 3.0F, position.z));
            if (labelPos.z < 1.0F && nameMode == 0) {
                labelX = (int) (labelPos.x - (float) (labelWidth / 2));
                labelY = GlGraphics.getViewHeight() - (int) labelPos.y;
            }

            GlGraphics.setFontSize(fontSize);
            GlGraphics.drawText(itemName, labelX, labelY);
        }

    }

    final void setDisplayName(String name) {
        super.itemName = name;
        // The width is measured once here so drawLabel can centre the text without measuring each
        // frame.
        labelWidth = (int) GlGraphics.measureText(itemName);
    }

    public final void markHome() {
        // Stores the position object itself, so the next moveTo finds zero distance to the
        // waypoint and fetches its first route step from the current cell.
        lastPos = position;
    }

    /**
     * Moves 0.1 units per call through the pet house grid toward the centre of cell (x, z) and
     * returns true on arrival. It also returns true when the route has no further step. The
     * 0.50001 offsets aim at cell centres while truncating back to the same cell index.
     */
    public final boolean moveTo(float x, float z, byte[][] grid) {
        Vector3 tile = new Vector3(x + 0.50001F, 0.0F, z + 0.50001F);
        tile.y = PetHouseManager.getInstance().getTileHeight((int) tile.x, (int) tile.z);
        boolean arrived;
        if (Vector3.distance(position, tile) < 0.10000000149011612D) {
            position = tile;
            moveRemaining = 0.0F;
            setState(MonsterAction.STOP.ordinal());
            arrived = true;
        } else {
            Vector3 waypoint = lastPos;
            // On reaching the current waypoint, the pet snaps onto it and asks for the next step
            // from that cell.
            if (Vector3.distance(lastPos, position) < 0.10000000149011612D) {
                position = waypoint;
                PetHouseManager.getInstance();
                waypoint = PetHouseManager.findRouteStep((int) waypoint.x, (int) waypoint.z, grid);
                if (waypoint == null) {
                    return true;
                }

                waypoint.add(new Vector3(0.50001F, 0.0F, 0.50001F));
                lastPos = waypoint;
            }

            Vector3 direction = new Vector3(waypoint.x - position.x, 0.0F, waypoint.z - position.z);
            direction.multiplyBy(1.0F / (float) direction.lengthXZ());
            Vector3 forward = new Vector3(0.0F, 0.0F, 1.0F);
            float dotX = direction.x * forward.x;
            float directionZ = direction.z;
            // The angle is linear in the dot product with +Z, not an arccosine: dot 1 gives 0, 0
            // gives 90 and -1 gives 180. For headings with negative x it is mirrored to 360 minus
            // that value.
            int angle = (int) (Math.max(Math.min((double) (forward.z * directionZ + dotX), 1.0D), -1.0D) * -90.0D) + 90;
            if (direction.x < 0.0F) {
                rotation.y = (float) (360 - angle);
            } else {
                rotation.y = (float) angle;
            }

            Vector3 step = direction.multiplyBy(0.1F);
            position.add(step);
            position.y = PetHouseManager.getInstance().getTileHeight((int) position.x, (int) position.z);
            // The walk clip is restarted only when the pet changes into it, so repeated calls do
            // not reset the animation.
            if (getState() != MonsterAction.WALK.ordinal()) {
                setState(MonsterAction.WALK.ordinal());
                setTime(0.0F);
                setLoopMode(1);
                setSpeed(1.0F);
            }

            moveRemaining = 33.0F;
            arrived = false;
        }

        return arrived;
    }

    public final void showStatDetail(int index) {
        ChatLogView.getInstance().addMessage(12, 0, itemName);
        ChatLogView.getInstance().addMessage(12, 0, bonusStatNames[index] + " : " + bonusStats[index]);
        ChatLogView.getInstance().addMessage(12, 0, effortStatNames[index] + " : " + effortStats[index]);
    }

    /**
     * Same as calcBonusLevel but with the stat at index replaced by value, which previews the
     * level a change would give. Example with base 15 and the other five summing to 20: value 10
     * gives (30-15)/3+1 = 6.
     */
    public final short calcBonusLevelWith(int index, int value) {
        short sum = 0;

        for (int i = 0; i < 6; ++i) {
            if (i == index) {
                sum += value;
            } else {
                sum += savedBonusStats[i];
            }
        }

        short bonusLevel = (short) ((sum - maxDurability) / 3 + 1);
        return bonusLevel <= 0 ? 1 : bonusLevel;
    }

    public final short getBonusDiff(int index) {
        // Saved minus live, so a positive result means the live value is below its snapshot.
        return (short) (savedBonusStats[index] - bonusStats[index]);
    }

    public final short getEffortDiff(int index) {
        return (short) (savedEffortStats[index] - effortStats[index]);
    }

    @Override
    public final void release() {
        // The hp bar is released before the parent's own release.
        hpBar.release();
        super.release();
    }

    public final void skipNextUpdate() {
        skipUpdate = true;
    }
}
