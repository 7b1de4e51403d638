package com.galnenia.iruna_alpha.pet;

import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.avatar.MbacModel;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.gl.Vector3;
import com.galnenia.iruna_alpha.monster.MonsterAction;

/**
 * A field pet made from its PetRecord: the species model, HP and MP (HP runs from -maxHp to
 * maxHp; at or below 0 the pet is down), its instruct action while out, and the walk behind the
 * player. Affection doubles as the stamina gauge, on the 0-1000 scale of island pets.
 */
public final class PetEntry extends MbacModel {
    private static final float MAX_STAMINA = 1000.0F;
    // Frames of the fade when the pet is sent home.
    private static final int LEAVE_FRAMES = 30;
    // The pet keeps this far behind the player and walks this many units per 100 frame-delta units.
    private static final float FOLLOW_DISTANCE = 1.5F;
    private static final float WALK_SPEED = 0.4F;

    private final PetRecord record;
    private int hp;
    private int mp;
    private int action = -1;
    private int actionCount;
    private Boolean shielded = Boolean.valueOf(false);
    private float sharedX;
    private float sharedY;
    private float sharedZ;

    public PetEntry(PetRecord record) {
        this.record = record;
        this.hp = record.maxHp;
        this.mp = record.maxMp;
        this.name = record.name;
        loadMbacZip("pet.zip", "pet/mob_" + record.monsterId + ".d4d", MonsterAction.STOP.ordinal(), 15.0F);
    }

    @Override
    public final String getName() {
        return record.name;
    }

    public final int getPetId() {
        return record.petId;
    }

    public final int getLevel() {
        return record.level;
    }

    public final int getStat(int index) {
        return record.stats[index];
    }

    public final int getBaseValue() {
        return record.affection;
    }

    /**
     * The pet skill DB is keyed by species.
     */
    public final short getSkillId() {
        return record.monsterId;
    }

    public final float getExp() {
        return record.exp;
    }

    public final float getMaxExp() {
        return 100.0F;
    }

    public final float getStamina() {
        return record.affection;
    }

    public final float getMaxStamina() {
        return MAX_STAMINA;
    }

    /**
     * Full affection marks an evolved pet, whose attack uses its own effect.
     */
    public final boolean isEvolved() {
        return record.affection >= MAX_STAMINA;
    }

    public final int getHp() {
        return hp;
    }

    public final int getMaxHp() {
        return record.maxHp;
    }

    public final int getMp() {
        return mp;
    }

    public final int getMaxMp() {
        return record.maxMp;
    }

    public final boolean isDead() {
        return hp <= 0;
    }

    public final void setHpChange(int change) {
        hp = Math.max(-record.maxHp, Math.min(record.maxHp, hp + change));
    }

    public final void setMpChange(int change) {
        mp = Math.max(0, Math.min(record.maxMp, mp + change));
    }

    public final void setShielded(Boolean shielded) {
        this.shielded = shielded;
    }

    public final int getAction() {
        return action;
    }

    /**
     * -1 (no previous pet) keeps the current action.
     */
    public final void restoreAction(int action) {
        if (action != -1) {
            this.action = action;
        }
    }

    /**
     * Summoned: the pet appears behind the player, idle, with its leave fade ready.
     */
    public final void resetState() {
        Vector3 player = PlayerAvatar.getInstance().getPosition();
        position = new Vector3(player.x, player.y, player.z - FOLLOW_DISTANCE);
        setState(MonsterAction.STOP.ordinal());
        setAlpha(255);
        shielded = Boolean.valueOf(false);
        actionCount = LEAVE_FRAMES;
    }

    public final int getActionCount() {
        return actionCount;
    }

    /**
     * One frame of the leave fade after the return reply.
     */
    public final void performAction() {
        actionCount--;
        setAlpha(actionCount * 255 / LEAVE_FRAMES);
    }

    public final void updateIdle() {
        updateFade();
    }

    /**
     * The pet out walks toward a point behind the player and stops once close.
     */
    public final void tick() {
        Vector3 player = PlayerAvatar.getInstance().getPosition();
        float dx = player.x - position.x;
        float dz = player.z - position.z;
        float distance = (float) Math.sqrt(dx * dx + dz * dz);
        if (distance > FOLLOW_DISTANCE) {
            float step = Math.min(distance - FOLLOW_DISTANCE, WALK_SPEED * (float) FrameClock.getFrameDelta() / 100.0F);
            position.x += dx / distance * step;
            position.z += dz / distance * step;
            position.y = player.y;
            faceTarget(player);
            if (getState() != MonsterAction.WALK.ordinal()) {
                setState(MonsterAction.WALK.ordinal());
            }
        } else if (getState() == MonsterAction.WALK.ordinal()) {
            setState(MonsterAction.STOP.ordinal());
        }
        updateTime();
    }

    public final void advanceTimer() {
        updateTime();
    }

    public final float getSharedX() {
        return sharedX;
    }

    public final void setSharedX(float value) {
        sharedX = value;
    }

    public final float getSharedY() {
        return sharedY;
    }

    public final void setSharedY(float value) {
        sharedY = value;
    }

    public final float getSharedZ() {
        return sharedZ;
    }

    public final void setSharedZ(float value) {
        sharedZ = value;
    }
}
