/*
 * Keeps one shared target marker, a D4D effect loaded from effect.zip, and decides which unit it
 * points at. The selection is targetId plus mode: 0 none, 1 a monster from MonsterManager, 2 the
 * player's avatar or another figure, 10 the player's avatar. active decides whether the marker is
 * drawn. Actions arrive through handleAction or applyState, direct choices through setTarget, and
 * clearTarget drops the selection. Each frame updatePosition places the marker 1.5 units above the
 * selected unit or drops a vanished target, and renderEffect aims the marker with the camera and
 * draws it.
 */
package com.galnenia.iruna_alpha.avatar;

import java.util.Vector;

import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.Menu.MenuSlot;
import com.galnenia.iruna_alpha.effect.CameraHolder;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.field.FieldMapManager;
import com.galnenia.iruna_alpha.gl.Vector3;
import com.galnenia.iruna_alpha.monster.BattleUnit;
import com.galnenia.iruna_alpha.monster.MonsterManager;
import com.galnenia.iruna_alpha.settings.FigureManager;
import com.galnenia.iruna_alpha.settings.GameSettings;
import com.galnenia.iruna_alpha.skill.BattleEventHandler;
import com.galnenia.iruna_alpha.skill.ChatTarget;
import com.galnenia.iruna_alpha.skill.ItemData2;
import com.galnenia.iruna_alpha.skill.PlayerData;

public final class TargetEffect extends D4DModel
{
    /**
     * Built when the class is initialised; the constructor's reset already performs the native
     * load.
     */
    private static TargetEffect instance = new TargetEffect();
    /**
     * -1 means no target; setSpawnPosition stores 0 instead.
     */
    private int targetId;
    private boolean active;
    private int mode;

    public TargetEffect()
    {
        reset();
    }

    public static TargetEffect getInstance()
    {
        return instance;
    }

    @Override
    public final void release()
    {
        super.release();
    }

    public final void setActive(boolean enabled)
    {
        active = enabled;
    }

    public final boolean handleAction(ItemData2 action)
    {
        boolean result = false;

        if (action.getSpeed() == 11)
        {
            action.setHit(9);
        }

        // For speed 9 the skill's target type picks the rule: 0 selects the player's own avatar in
        // mode 10, 1 the nearest listed character, 2 the own avatar in mode 2; any other type
        // clears the selection.
        if (action.getSpeed() == 9)
        {
            switch (BattleEventHandler.getInstance().getSkillTargetType(action.getItemId()))
            {
                case 0:
                    result = applyState(7);
                    break;
                case 1:
                    result = applyState(9);
                    break;
                case 2:
                    result = applyState(5);
                    break;
                default:
                    targetId = -1;
                    mode = 0;
                    break;
            }
        } else
        {
            // Other speeds go straight to applyState as the action type, so unhandled values
            // change nothing and return false.
            result = applyState(action.getSpeed());
        }

        return result;
    }

    @Override
    public final void reset()
    {
        super.reset();
        // Every reset reloads eff_target.d4d and sets an animation step of 16 per updateAnimation
        // call.
        super.loadZip("effect.zip", "eff_target.d4d");
        super.setSpeed(0x10);
        targetId = -1;
        mode = 0;
        active = false;
    }

    public final void setTarget(int pTargetId, int pType)
    {
        // Only monster selections (type 1) are checked; other types are accepted as given.
        if (pType == 1)
        {
            BattleUnit monster = MonsterManager.getInstance().getMonster(pTargetId);

            // Rule mode 0 needs an existing, targetable monster. Rule mode 1 also accepts an
            // untargetable monster whose cooldown is nonzero. Other rule modes skip the check.
            if (GameConfig.targetRuleMode == 0)
            {
                if (monster == null || !(monster.isTargetable(PlayerAvatar.getInstance().getAvatarUuid(), PlayerData.getInstance().getProfile().getId())))
                {
                    return;
                }
            } else if (GameConfig.targetRuleMode == 1)
            {
                if (monster == null)
                {
                    return;
                }

                if (!monster.isTargetable(PlayerAvatar.getInstance().getAvatarUuid(), PlayerData.getInstance().getProfile().getId()))
                {
                    if (monster.getCooldown() == 0)
                    {
                        return;
                    }
                }
            }
        }

        // A previously locked monster is released before the new target replaces it.
        if (mode == 1)
        {
            MonsterManager.getInstance().releaseMonster(targetId);
        }

        targetId = pTargetId;
        mode = pType;
        active = true;
    }

    /**
     * Returns true when the requested target was already selected and shown.
     */
    public final boolean applyState(int pActionType)
    {
        // Each handled type works the same way: if that kind of target is already selected, the
        // marker is shown; otherwise a new target is picked, and everything is cleared when none
        // is found.
        switch (pActionType)
        {
            case 1:
            case 3:
                if (mode == 1)
                {
                    if (active)
                    {
                        return true;
                    }

                    active = true;
                    return false;
                } else
                {
                    // The current id is tried first, then the monster nearest the player's avatar.
                    BattleUnit monster = MonsterManager.getInstance().getMonsterById(targetId);

                    if (monster == null)
                    {
                        monster = MonsterManager.getInstance().findTargetMonster(PlayerAvatar.getInstance().position);
                    }

                    if (monster == null)
                    {
                        targetId = -1;
                        mode = 0;
                    } else
                    {
                        // The id kept for later lookups is the value that getGauge returns.
                        targetId = monster.getGauge();
                        mode = 1;
                        active = true;
                    }
                }
                break;
            case 5:
                if (mode == 2)
                {
                    if (active)
                    {
                        return true;
                    }

                    active = true;
                    return false;
                } else
                {
                    // Type 5 selects the player's own avatar under mode 2, the same mode used for
                    // other characters.
                    targetId = PlayerAvatar.getInstance().getAvatarUuid();
                    mode = 2;
                    active = true;
                }
                break;
            case 7:
                if (mode == 10)
                {
                    if (active)
                    {
                        return true;
                    }

                    active = true;
                    return false;
                } else
                {
                    // Type 7 also selects the own avatar, but under mode 10, which updatePosition
                    // always follows.
                    targetId = PlayerAvatar.getInstance().getAvatarUuid();
                    mode = 10;
                    active = true;
                }
                break;
            case 9:
                PlayerData data = PlayerData.getInstance();

                // Without ready player data the selection is cleared and nothing is shown.
                if (!data.isReady())
                {
                    targetId = -1;
                    mode = 0;
                    return false;
                } else if (mode == 2 && data.containsId(targetId))
                {
                    if (active)
                    {
                        return true;
                    }

                    active = true;
                    return false;
                } else
                {
                    // pick the nearest listed character within range
                    Vector<ChatTarget> targets = data.getProfile().getTargets();
                    int closestId = -1;
                    // Only characters strictly closer than 24 units qualify: entries at 30, 10 and
                    // 15 units select the one at 10, and entries all at 24 or more select none.
                    double minDistance = 24.0;

                    for (int i = 0; i < targets.size(); i++)
                    {
                        ChatTarget target = targets.get(i);

                        if (target != null)
                        {
                            // Listed ids for which FigureManager returns no figure are skipped.
                            Character character = FigureManager.getInstance().getFigure(target.getId());

                            if (character != null)
                            {
                                double distance = Vector3.distance(PlayerAvatar.getInstance().getPosition(), character.getPosition());

                                if (minDistance > distance)
                                {
                                    minDistance = distance;
                                    closestId = target.getId();
                                }
                            }
                        }
                    }

                    if (closestId != -1)
                    {
                        targetId = closestId;
                        mode = 2;
                        active = true;
                    } else
                    {
                        targetId = -1;
                        mode = 0;
                    }
                }
                break;
        }

        // Reached after a new selection, after a clear, and for action types not listed above.
        return false;
    }

    public final void setSpawnPosition(Vector3 pos)
    {
        // The given vector is kept by reference, so the half-unit shift below also changes the
        // caller's vector.
        position = pos;
        // A targetId of 0 instead of -1 lets renderEffect draw the marker while mode stays 0.
        targetId = 0;

        // Check mode 0 hides the marker only for the all-zero position. Other check modes also
        // hide it when it is 10 or more units above or below the player's avatar.
        if (GameConfig.positionCheckMode == 0)
        {
            if ((pos.x == 0.0f) && ((pos.y == 0.0f) && (pos.z == 0.0f)))
            {
                active = false;
            } else
            {
                active = true;
            }
        } else if ((Math.abs(getPosition().y - PlayerAvatar.getInstance().getPosition().y) >= 10.0f) || ((pos.x == 0.0f) && ((pos.y == 0.0f) && (pos.z == 0.0f))))
        {
            active = false;
        } else
        {
            active = true;
        }

        // In drawable areas the marker shifts half a unit on x and z.
        if (GameSettings.isDrawableArea(FieldMapManager.getInstance().getAreaId()))
        {
            pos.x -= 0.5f;
            pos.z -= 0.5f;
        }

        mode = 0;
    }

    public final boolean isTargetingPlayer()
    {
        // This is also true in mode 10 and when type 5 chose the own avatar.
        return targetId == PlayerAvatar.getInstance().getAvatarUuid();
    }

    public final void updatePosition()
    {
        switch (mode)
        {
            case 0:
                active = false;
                break;
            case 1:
                // In monster mode a missing monster clears the selection, while a monster that is
                // not running only hides the marker and stays selected.
                BattleUnit unit = MonsterManager.getInstance().getMonsterById(targetId);

                if (unit == null)
                {
                    targetId = -1;
                    active = false;
                    mode = 0;
                } else if (unit.isRunning())
                {
                    position.x = unit.getPosition().x;
                    position.y = unit.getPosition().y + 1.5f;
                    position.z = unit.getPosition().z;
                } else
                {
                    active = false;
                }
                break;
            case 2:
                // Mode 2 may hold the player's own id or another figure's; a figure no longer
                // found clears the selection.
                if (targetId == PlayerAvatar.getInstance().getAvatarUuid())
                {
                    Vector3 playerPos = PlayerAvatar.getInstance().getPosition();
                    position.x = playerPos.x;
                    position.y = playerPos.y + 1.5f;
                    position.z = playerPos.z;
                } else
                {
                    Character character = FigureManager.getInstance().getFigure(targetId);

                    if (character != null)
                    {
                        Vector3 charPos = character.getPosition();
                        position.x = charPos.x;
                        position.y = charPos.y + 1.5f;
                        position.z = charPos.z;
                    } else
                    {
                        targetId = -1;
                        active = false;
                        mode = 0;
                    }
                }
                break;
            case 10:
                // Mode 10 always follows the player's avatar and never changes active.
                Vector3 pos = PlayerAvatar.getInstance().getPosition();
                position.x = pos.x;
                position.y = pos.y + 1.5f;
                position.z = pos.z;
                break;
        }
    }

    public final void renderEffect()
    {
        // Nothing is drawn without a target, when inactive, or while MenuSlot.pendingAction is 2.
        if ((targetId == -1) || (!active) || (MenuSlot.pendingAction == 2))
        {
        } else
        {
            // The matrix stack is saved and restored around the native draw, so later drawing
            // starts from the same matrix.
            GlGraphics.getGl().glPushMatrix();
            // The camera target and position become the D4D target and origin, then
            // updateAnimation advances the timer before the draw.
            super.setTarget(CameraHolder.getCamera().getTarget());
            super.setOrigin(CameraHolder.getCamera().getPosition());
            super.updateAnimation();
            super.render();
            GlGraphics.getGl().glPopMatrix();
        }
    }

    public final void clearTarget()
    {
        // A locked monster is released before the selection is wiped.
        if (mode == 1)
        {
            MonsterManager.getInstance().releaseMonster(targetId);
        }

        targetId = -1;
        mode = 0;
        active = false;
    }

    public final boolean isActive()
    {
        return active;
    }

    public final int getTargetId()
    {
        return targetId;
    }

    public final int getMode()
    {
        return mode;
    }

    public final int getLockedTargetId()
    {
        // A target is reported only for monster selections; other modes give -1.
        return mode == 1 ? targetId : -1;
    }
}
