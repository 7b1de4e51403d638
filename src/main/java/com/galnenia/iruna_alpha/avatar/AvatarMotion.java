/*
 * Keeps one avatar's appearance and animation state and draws it through NativeGraphics. The
 * equipment setters turn item ids from NativeConnection.getItem into head, body, shield and weapon
 * model and part ids, and record them in equipSlotIds. updateAction advances actionTime by the
 * frame delta. While a sequence is active it also steps a MotionCursor through EmotionData steps,
 * using advanceSequence and applyCurrentFrame. stateType, actionIndex and actionTime are shared by
 * the render methods and the sequence logic. Effect ids queued while a step is applied are handed
 * out once through consumePendingId.
 */
package com.galnenia.iruna_alpha.avatar;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.CrashReporter;
import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.Menu.SettingsManager;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import com.galnenia.iruna_alpha.ark.WarpController;
import com.galnenia.iruna_alpha.effect.CameraHolder;
import com.galnenia.iruna_alpha.effect.EffectCache;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.gl.Vector3;
import com.galnenia.iruna_alpha.settings.GameSettings;
import com.galnenia.iruna_alpha.settings.PointPair;
import com.galnenia.iruna_alpha.skill.ItemData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.Vector;

public final class AvatarMotion
{
    /**
     * Rows of head part IDs; each ID maps to its row index in GROUP_BY_ID, e.g. 106 and 108 to 3,
     * 206 and 208 to 4. Empty rows still use up an index. Each filled row is followed by one
     * holding the same IDs plus 100, matching the gender * 100 offset added in setHeadItem.
     */
    private static final int[][] SLOT_GROUPS = {
            {}, {}, {},
            {106, 108}, {206, 208},
            {103, 104, 105, 109, 111, 112}, {203, 204, 205, 209, 211, 212},
            {}, {},
            {110, 115, 117}, {210, 215, 217},
            {114, 118}, {214, 218},
            {113, 123, 140}, {213, 223, 240},
            {116, 119, 126}, {216, 219, 226},
            {132}, {232}, {136}, {236},
            {}, {},
            {120, 142}, {220, 242},
            {141}, {241}
    };

    // 헤드 파츠 ID → 모델 그룹
    private static final TreeMap<Integer, Integer> GROUP_BY_ID = new TreeMap<>();
    /**
     * Builds the reverse lookup once at class load; each ID appears in one row only, so no entry
     * is overwritten.
     */
    static
    {
        for (int gi = 0; gi < SLOT_GROUPS.length; gi++)
        {
            for (int si = 0; si < SLOT_GROUPS[gi].length; si++)
            {
                GROUP_BY_ID.put(SLOT_GROUPS[gi][si], gi);
            }
        }
        // 199 and 299 map to themselves, so setHeadItem keeps them as the model id instead of
        // dividing by 100, which would give 1 or 2.
        GROUP_BY_ID.put(199, 199);
        GROUP_BY_ID.put(299, 299);
    }

    /**
     * Item ids last accepted by the equipment setters; renderEmissive and renderGlow look up
     * per-item effects by these ids, and copyEffectsFrom copies them.
     */
    private int weaponItemId, headItemId, bodyItemId, shieldItemId;

    // 현재 캐릭터 상태/동작
    int stateType = AvatarCategory.NORMAL.ordinal(); // 대분류 (상태)
    /**
     * Ordinal of ActionType within the current state; setAction keeps it below
     * MotionManager.getFrameCount(stateType) and otherwise falls back to STOP.
     */
    int actionIndex;    // 소분류 (동작)
    /**
     * Compared against getMotionFrame(...) * 15, so a motion of 10 frames lasts 150 units of this
     * value.
     */
    float actionTime;   // 동작에 대한 진행시간

    // 파츠 ID
    public int headModelId;
    int headPartId, hairId;
    int bodyStyleId, bodyModelId, bodyPartId;
    int shieldModelId, shieldPartId;
    public int gender; // 성별구분
    /**
     * setAppearance sets this to gender + 1; it is passed straight to the native renderer.
     */
    int renderMode = 1;

    // NORMAL 이외의 상태면 무기를 표시
    boolean isEmotion = false;
    /**
     * Effect id queued when a step with a draw effect starts; -1 means nothing is pending.
     */
    int pendingActionId = -1;

    // 리플레이
    boolean networkSync = false;
    /**
     * Non-null only while a multi-step sequence plays; getCurrentFrame returns null without it,
     * which isHidden, isFinished and getActionId treat as "no sequence".
     */
    MotionCursor cursor = null;
    /**
     * -1 when idle; startAction, startIfIdle and applyItemAction set it to 1. That makes the next
     * step expiry in updateAction advance once, even on a looping step, after which it returns to
     * -1.
     */
    private int repeatState = -1;

    // 기타
    int[] equipSlotIds = new int[8];

    int subModelId = 1;
    /**
     * AvatarCategory ordinal chosen by setWeapon from the item type; render_weapon_pose uses it as
     * the state.
     */
    int weaponType = AvatarCategory.SWORD.ordinal();
    /**
     * Stays -1 until setWeapon accepts an item.
     */
    int weaponModelId = -1;
    int weaponPartId = -1;
    /**
     * headKind, bodyKind, shieldKind and weaponKind come from extractKind (0 to 7); bodyIndex is
     * chosen by setBodyItem.
     */
    int headKind, bodyKind, bodyIndex, shieldKind, weaponKind;
    /**
     * Each instance creates its own with itself as owner, but copyEffectsFrom can replace it with
     * another avatar's instance.
     */
    EffectCache glowRenderer;

    /**
     * setAction(1, 0) starts in NORMAL with STOP and already queries MotionManager.getFrameCount;
     * copy() runs this constructor too.
     */
    public AvatarMotion()
    {
        setAction(1, 0);
        headKind = 0;
        bodyKind = 0;
        bodyIndex = 0;
        shieldKind = 0;
        weaponKind = 0;
        glowRenderer = new EffectCache(this);
    }

    // 최상위 비트가 서있으면 0, 아니면 비트 9~11
    private static int extractKind(int attributeBits)
    {
        // Example: 0x00000A00 gives (0xA00 & 0xE00) >>> 9 = 5, while any value with bit 31 set,
        // that is any negative int, gives 0.
        return (0x80000000 & attributeBits) != 0 ? 0 : (attributeBits & 0xe00) >>> 9;
    }

    /**
     * Draws each UV animation id listed for itemId using the camera's eye and angles; an item with
     * no list draws nothing. Passing the state, action, frame count and actionTime lets the
     * animation follow the current pose.
     */
    private void renderUvAnimation(final Vector3 scale, int cMaterial, int itemId)
    {
        Vector3 cameraRotation = CameraHolder.getCamera().getAngles();
        Vector3 cameraPosition = CameraHolder.getCamera().getEye();
        ArrayList<Integer> list = UvAnimationTable.getInstance().getFrames(itemId);
        if (list != null)
        {
            for (int i = 0; i < list.size(); i++)
            {
                int animationId = list.get(i).intValue();
                NativeGraphics.RenderUvAnimation(
                        headModelId, animationId, gender,
                        scale.x, scale.y, scale.z,
                        cameraPosition.x, cameraPosition.y, cameraPosition.z,
                        cameraRotation.x, cameraRotation.y, cameraRotation.z,
                        stateType, actionIndex, FrameClock.getFrameCount(), actionTime, cMaterial
                );
            }
        }
    }

    /**
     * @param position  렌더링 좌표
     * @param rotation  회전
     * @param scale     크기
     * @param recolor
     * @param cMaterial
     * @return 네이티브 렌더링 결과
     */
    public final int render_motion(
            final Vector3 position, final Vector3 rotation, final Vector3 scale,
            int recolor, int cMaterial
    )
    {
        // Nothing is drawn until setAppearance or setBodyStyle sets a body style; until then
        // cMaterial comes back unchanged.
        if (bodyStyleId != 0)
        {
            // The push and pop around the native call keep the GL matrix stack balanced for
            // whatever draws next.
            GlGraphics.getGl().glPushMatrix();

            // The weapon is drawn when MotionManager reports it for this state and action, or when
            // isEmotion is set; setAction sets isEmotion for every state other than NORMAL.
            boolean isWeaponAction = MotionManager.getInstance().isWeaponShown(stateType, actionIndex);

            isWeaponAction |= isEmotion;

            if (isWeaponAction)
            {
                // The native result replaces cMaterial, then goes on to renderEmissive and is
                // returned.
                cMaterial = NativeGraphics.RenderIrunaAvatar(
                        headModelId, headPartId, headKind, renderMode,
                        hairId, bodyStyleId, subModelId,
                        bodyModelId, bodyPartId, bodyKind, bodyIndex,
                        shieldModelId, shieldPartId, shieldKind,
                        weaponPartId, weaponModelId, weaponKind,
                        position.x, position.y, position.z, rotation.x, rotation.y, rotation.z,
                        scale.x, scale.y, scale.z, recolor, stateType, actionIndex, actionTime, cMaterial
                );
            }
            else
            {
                // Zeros in the three weapon arguments draw the avatar without a weapon.
                cMaterial = NativeGraphics.RenderIrunaAvatar(
                        headModelId, headPartId, headKind, renderMode,
                        hairId, bodyStyleId, subModelId,
                        bodyModelId, bodyPartId, bodyKind, bodyIndex,
                        shieldModelId, shieldPartId, shieldKind,
                        0, 0, 0,
                        position.x, position.y, position.z, rotation.x, rotation.y, rotation.z,
                        scale.x, scale.y, scale.z, recolor, stateType, actionIndex, actionTime, cMaterial
                );
            }

            GlGraphics.getGl().glPopMatrix();

            // The emissive and glow passes run only while ConnectionMonitor reports not connected;
            // the same check blocks several appearance setters.
            if (!ConnectionMonitor.getInstance().isConnected())
            {
                // 장비 하이라이트
                if (GameConfig.emissiveLevel > 0)
                {
                    renderEmissive(scale, cMaterial, isWeaponAction, recolor);
                }

                // 장비 글로우
                if (GameConfig.glowEnabled == 1)
                {
                    renderGlow(isWeaponAction, recolor);
                }
            }
        }
        return cMaterial;
    }

    /**
     * 무기 타입의 자세로 아바타를 렌더링한다.
     */
    public final void render_weapon_pose(
            final Vector3 position, final Vector3 rotation, final Vector3 scale,
            int recolor, float time
    )
    {
        // Poses the avatar with weaponType as the state and action 0 at the given time, always
        // with the weapon, with recolor -1 and material 0. Unlike render_motion, the passes that
        // follow are not gated by ConnectionMonitor.
        GlGraphics.getGl().glPushMatrix();
        NativeGraphics.RenderIrunaAvatar(
                headModelId, headPartId, headKind, renderMode,
                hairId, bodyStyleId, subModelId,
                bodyModelId, bodyPartId, bodyKind, bodyIndex,
                shieldModelId, shieldPartId, shieldKind,
                weaponPartId, weaponModelId, weaponKind,
                position.x, position.y, position.z, rotation.x, rotation.y, rotation.z,
                scale.x, scale.y, scale.z, -1, weaponType, 0, time, 0
        );
        GlGraphics.getGl().glPopMatrix();
        if (GameConfig.emissiveLevel > 0)
        {
            renderEmissive(scale, 0, true, -1);
        }
        if (GameConfig.glowEnabled == 1)
        {
            renderGlow(true, -1);
        }
    }

    /**
     * Draws the UV animations for the head, shield and body item ids, and the weapon if
     * withWeapon, unless setting 24 equals 1. A color other than -1 switches the emissive color on
     * first. The flag is cleared afterwards in every case, so later draws are unaffected.
     */
    public final void renderEmissive(final Vector3 scale, int cMaterial, boolean withWeapon, int emissiveColor)
    {
        SettingsManager.getInstance();
        if (SettingsManager.getSettingValue(24) != 1)
        {
            if (emissiveColor != -1)
            {
                NativeGraphics.setD4DEmissiveColor(emissiveColor);
                NativeGraphics.setD4DEmissiveFlg(true);
            }
            renderUvAnimation(scale, cMaterial, headItemId);
            renderUvAnimation(scale, cMaterial, shieldItemId);
            renderUvAnimation(scale, cMaterial, bodyItemId);
            if (withWeapon)
            {
                renderUvAnimation(scale, cMaterial, weaponItemId);
            }
            NativeGraphics.setD4DEmissiveFlg(false);
        }
    }

    /**
     * Skipped when setting 23 equals 1. The color index is selected, the effects for each equipped
     * item are loaded under it, and the index is reset to -1 so it does not carry over.
     */
    public final void renderGlow(boolean withWeapon, int color)
    {
        SettingsManager.getInstance();
        if (SettingsManager.getSettingValue(23) != 1)
        {
            glowRenderer.setSelectedIndex(color);
            glowRenderer.loadEffects(headItemId);
            glowRenderer.loadEffects(shieldItemId);
            glowRenderer.loadEffects(bodyItemId);
            if (withWeapon)
            {
                glowRenderer.loadEffects(weaponItemId);
            }
            glowRenderer.setSelectedIndex(-1);
        }
    }

    /**
     * Copies the four item ids and takes the very same EffectCache object, so both avatars then
     * share one glow renderer. copy() does not carry these fields, and this method supplies them.
     */
    public final void copyEffectsFrom(AvatarMotion other)
    {
        weaponItemId = other.weaponItemId;
        headItemId = other.headItemId;
        bodyItemId = other.bodyItemId;
        shieldItemId = other.shieldItemId;
        glowRenderer = other.glowRenderer;
    }

    /**
     * Once set, startAction (when asked to send), advanceSequence and updateAction report to
     * NativeConnection; nothing in this class sets the flag back to false.
     */
    public final void enableNetworkSync()
    {
        networkSync = true;
    }

    public final void resetActionTimer(float resetVal)
    {
        actionTime = 0.0F;
    }

    /**
     * Ignored while ConnectionMonitor reports connected.
     */
    public final void setRenderMode(int renderMode)
    {
        if (!ConnectionMonitor.getInstance().isConnected())
        {
            this.renderMode = renderMode;
        }
    }

    /**
     * Only states 1 to COUNT-1 are accepted, so EMOTION (0) cannot be entered here. Any other
     * value stops an active sequence and sends loop id 0. Example: setAction(2, 5) with 4 frames
     * in state 2 selects SWORD and sets isEmotion. It keeps an old actionIndex of 3, but turns an
     * old 6 into STOP.
     */
    public final void setAction(int actionStateType, int actionTypeIdx)
    {
        if (actionStateType > 0 && actionStateType < AvatarCategory.COUNT.ordinal())
        {
            stateType = actionStateType;
            if (stateType == AvatarCategory.NORMAL.ordinal())
            {
                isEmotion = false;
            }
            else
            {
                isEmotion = true;
            }
        }
        else
        {
            // 리플레이 중인 동작이 있다면 정지한다.
            if (isSequenceActive())
            {
                resetAction();
                NativeConnection.SendLoopEmotionIDToServer(0);
                stateType = AvatarCategory.NORMAL.ordinal();
                isEmotion = false;
                actionIndex = 0;
            }
        }

        // The index is checked against the state chosen above, so an index that was valid in the
        // old state can still be reset.
        final int maxIdx = MotionManager.getInstance().getFrameCount(stateType);
        if (actionTypeIdx >= 0 && actionTypeIdx < maxIdx)
        {
            actionIndex = actionTypeIdx;
        }
        else if (actionIndex < 0 || actionIndex >= maxIdx)
        {
            actionIndex = ActionType.STOP.ordinal();
        }
    }

    /**
     * True for ATTACK (2), CRITICAL0 (10) and CRITICAL1 (11), but only outside an active sequence.
     */
    final boolean isAttacking()
    {
        return !isSequenceActive() &&
                (actionIndex == ActionType.ATTACK.ordinal() ||
                        actionIndex == ActionType.CRITICAL0.ordinal() ||
                        actionIndex == ActionType.CRITICAL1.ordinal());
    }

    /**
     * @param render_type   성별
     * @param color         바디 스타일
     * @param mcolor        서브 모델
     * @param weapon        무기
     * @param header_id     헤드
     * @param body_id       바디
     * @param shield_id     쉴드
     * @param face_id       헤어
     */
    public final void setAppearance(
            int render_type, int color, int mcolor,
            int weapon, int header_id,
            int body_id, int shield_id, int face_id)
    {
        // Values other than 0 and 1 leave gender unchanged.
        if (render_type == 0 || render_type == 1)
        {
            gender = render_type;
        }

        // Gives the default body style, 101 or 201 by gender, only when none is set yet.
        if (bodyStyleId == 0)
        {
            bodyStyleId = (100 * gender + 101);
        }

        // Order matters here: gender must be set first, because setRenderMode, setBodyStyle and
        // setHeadItem all add it in, as gender + 1 or gender * 100.
        setHairStyle(face_id);
        setRenderMode(gender + 1);
        setBodyStyle(color);
        setSubModel(mcolor);
        setWeapon(weapon);
        setHeadItem(header_id);
        setBodyItem(body_id);
        setShieldItem(shield_id);
    }

    /**
     * Adds 0.3 of the frame delta, slower than the 0.45 rate used in updateAction.
     */
    public final void advanceTime()
    {
        actionTime += (float) (0.3 * FrameClock.getFrameDelta());
    }

    /**
     * For a step marked ignoreTime, puts actionTime exactly at the step's end, e.g. 150 for 10
     * motion frames. updateAction advances only when the time is strictly greater, so the next
     * time increment triggers the advance.
     */
    private void refreshActionTime()
    {
        if (cursor != null)
        {
            final MotionStep currentFrame = getCurrentFrame();
            if (currentFrame.ignoreTime)
            {
                actionTime = getActionDuration() * 15;
            }
        }
    }

    /**
     * While a sequence is already running, this only marks one forced advance and returns false.
     * Otherwise it starts a cursor on find.copy() at step 0, applies that step and returns true.
     * An unknown id returns false.
     */
    public final boolean startAction(int actionId, boolean sendId)
    {
        boolean result = false;

        if (cursor != null)
        {
            // 리플레이가 기능을 사용중이면
            repeatState = 1;

            refreshActionTime();
        }
        else
        {
            // 동작 시작
            EmotionData find = MotionManager.getInstance().getEmotionById(actionId);
            if (find != null)
            {
                // 재생 정보 생성
                cursor = new MotionCursor(this, (byte) 0);
                cursor.sequence = find.copy(); // 복제
                cursor.frameIndex = 0;

                // 현재 프레임의 동작 적용
                switch (gender)
                {
                    // Gender 0 uses the step index, 1 its second index; any other gender keeps the
                    // current index.
                    case 0:
                        actionIndex = getCurrentFrame().index;
                        break;
                    case 1:
                        actionIndex = getCurrentFrame().secondIndex;
                        break;
                    default:
                        break;
                }
                // The step's group becomes the state after the index is chosen; clearing isEmotion
                // leaves the weapon decision to MotionManager alone.
                stateType = getCurrentFrame().group;
                actionTime = 0.0F;
                isEmotion = false;
                // The id is sent only when both networkSync and the caller's sendId are set.
                if (networkSync && sendId)
                {
                    NativeConnection.sendEmotion(getActionId());
                }

                // Looks up the emotion id for the new state and index; a draw effect other than -1
                // is queued for consumePendingId.
                int emotionId = MotionManager.getInstance().findIdByFilePair(stateType, actionIndex);
                int pendEffect = MotionManager.getInstance().getDrawEffect(emotionId);
                if (pendEffect != -1)
                {
                    // 이펙트 대기열 설정
                    pendingActionId = pendEffect;
                }
                result = true;
            }
        }

        return result;
    }

    /**
     * 현재 진행중인 동작이 있다면 다음 프레임으로 변경
     *
     * @return 진행중이면 true / 완료됐으면 false
     */
    public final boolean advanceSequence(boolean sendTcp)
    {
        boolean result;
        // Advances only if another step exists. With 3 steps and frameIndex 2, 2 + 1 < 3 fails and
        // the sequence ends through resetAction.
        if (cursor != null &&
                cursor.frameIndex + 1 < cursor.sequence.steps.length)
        {
            // 다음 프레임
            cursor.frameIndex++;

            // Sends the new step's id whenever networkSync is set.
            if (networkSync)
            {
                NativeConnection.sendEmotion(getActionId());
            }

            // 현재 프레임의 액션 적용
            applyCurrentFrame();

            result = true;
        }
        else
        {
            // 현재 동작 완료 정지
            resetAction();
            result = false;
        }

        return result;
    }

    /**
     * Unlike startAction, this does not reset actionTime, so time left over from the previous step
     * carries on.
     */
    private void applyCurrentFrame()
    {
        final MotionStep currentFrame = getCurrentFrame();
        if (currentFrame != null)
        {
            stateType = currentFrame.group;
            switch (gender)
            {
                case 0:
                    actionIndex = currentFrame.index;
                    break;
                case 1:
                    actionIndex = currentFrame.secondIndex;
                    break;
                default:
                    break;
            }
            int emotionId = MotionManager.getInstance().findIdByFilePair(stateType, actionIndex);
            int pendEffect = MotionManager.getInstance().getDrawEffect(emotionId);
            if (pendEffect != -1)
            {
                // 이펙트 대기열 설정
                pendingActionId = pendEffect;
            }
        }
    }

    /**
     * Each queued effect id is returned once; later calls give -1 until another step queues one.
     */
    public final int consumePendingId()
    {
        // 전달 받은 표현을 리셋 하고
        final int result = pendingActionId;
        pendingActionId = -1;
        return result;
    }

    /**
     * Values below GameSettings.getFaceTexCount() are kept and others become 0; the whole call is
     * skipped while connected.
     */
    public final void setHairStyle(int hairStyleType)
    {
        if (!ConnectionMonitor.getInstance().isConnected())
        {
            if (hairStyleType < GameSettings.getFaceTexCount())
            {
                hairId = hairStyleType;
            }
            else
            {
                hairId = 0;
            }
        }
    }

    /**
     * Copies the pose, the appearance and a clone of equipSlotIds. The cursor, repeatState,
     * networkSync, the pending effect and the item ids start fresh, and the constructor gives the
     * copy its own glowRenderer.
     */
    public final AvatarMotion copy()
    {
        AvatarMotion result = new AvatarMotion();
        result.stateType = stateType;
        result.actionIndex = actionIndex;
        result.actionTime = actionTime;

        result.headModelId = headModelId;
        result.headPartId = headPartId;
        result.headKind = headKind;

        result.renderMode = renderMode;
        result.hairId = hairId;

        result.bodyStyleId = bodyStyleId;
        result.subModelId = subModelId;
        result.bodyModelId = bodyModelId;
        result.bodyPartId = bodyPartId;
        result.bodyKind = bodyKind;
        result.bodyIndex = bodyIndex;

        result.shieldModelId = shieldModelId;
        result.shieldPartId = shieldPartId;
        result.shieldKind = shieldKind;

        result.weaponPartId = weaponPartId;
        result.weaponModelId = weaponModelId;
        result.weaponType = weaponType;
        result.weaponKind = weaponKind;

        result.isEmotion = isEmotion;

        result.gender = gender;

        // 장비 정보 복사
        result.equipSlotIds = equipSlotIds.clone();

        return result;
    }

    /**
     * maxNat, from getHairModelCount, bounds the valid style numbers in both branches; the whole
     * call is skipped while connected.
     */
    public final void setBodyStyle(int colorType)
    {
        if (!ConnectionMonitor.getInstance().isConnected())
        {
            int maxNat = GameSettings.getHairModelCount();

            if (colorType > 100)
            {
                // Above 100 the value is taken as a full style id. 101 to 100 + maxNat and 201 to
                // 200 + maxNat are kept as given whatever the gender. Anything else falls back to
                // the gender default.
                if (maxNat + 100 < colorType && colorType < 201)
                {
                    bodyStyleId = gender * 100 + 101;
                }
                else if (maxNat + 200 < colorType)
                {
                    bodyStyleId = gender * 100 + 101;
                }
                else
                {
                    bodyStyleId = colorType;
                }
            }
            else
            {
                // Values 1 to maxNat are style numbers offset by gender: with gender 1, 3 gives
                // 203. Zero, negatives and larger values give 101 or 201.
                if (colorType > 0 && maxNat >= colorType)
                {
                    bodyStyleId = (gender * 100 + colorType + 100);
                }
                else
                {
                    bodyStyleId = (gender * 100 + 101);
                }
            }
        }
    }

    /**
     * Duration in motion frames; updateAction and refreshActionTime multiply it by 15 before
     * comparing with actionTime.
     */
    public final int getActionDuration()
    {
        return MotionManager.getInstance().getMotionFrame(stateType, actionIndex);
    }

    /**
     * Only values 1 to getHairColorCount() are accepted; other values leave subModelId as it was.
     * The call is skipped while connected.
     */
    public final void setSubModel(int modelType)
    {
        if (!ConnectionMonitor.getInstance().isConnected())
        {
            final int max = GameSettings.getHairColorCount();
            if (modelType > 0 && max >= modelType)
            {
                subModelId = modelType;
            }
        }
    }
    public final int getActionType()
    {
        return stateType;
    }

    /**
     * Skipped when the same id already sits in equipSlotIds[2], the weapon slot. An item that
     * getItem does not return changes nothing.
     */
    public final void setWeapon(int weapon)
    {
        if (equipSlotIds[2] != weapon)
        {
            ItemData itemInfo = NativeConnection.getItem(weapon);
            if (itemInfo != null)
            {
                weaponItemId = weapon;
                weaponModelId = itemInfo.partId;
                weaponPartId = itemInfo.modelId;
                weaponKind = extractKind(itemInfo.attributeBits);

                equipSlotIds[2] = weapon;

                // Non-standard items with the listed ids get fixed model and part ids in place of
                // the item's own.
                if (!itemInfo.isStandardItem())
                {
                    // 특정 무기는 전용 모델로 교체
                    if (itemInfo.itemId == 4019 || itemInfo.itemId == 4514 || itemInfo.itemId == 4584)
                    {
                        weaponModelId = 219;
                        weaponPartId = 219;
                    }
                    else if (itemInfo.itemId == 4515 || itemInfo.itemId == 4528 || itemInfo.itemId == 4567)
                    {
                        weaponModelId = 219;
                        weaponPartId = 1001;
                    }
                    else if (itemInfo.itemId == 4541)
                    {
                        weaponModelId = 219;
                        weaponPartId = 1002;
                    }
                }

                // Item types 83, 99, 115 and 131 select CLUB, ARROW, CLOW and THROW; any other
                // type counts as SWORD.
                switch (itemInfo.itemType)
                {
                    case 83:
                        weaponType = AvatarCategory.CLUB.ordinal();
                        break;
                    case 99:
                        weaponType = AvatarCategory.ARROW.ordinal();
                        break;
                    case 115:
                        weaponType = AvatarCategory.CLOW.ordinal();
                        break;
                    case 131:
                        weaponType = AvatarCategory.THROW.ordinal();
                        break;
                    default:
                        weaponType = AvatarCategory.SWORD.ordinal();
                        break;
                }
            }
        }
    }

    /**
     * A head id of 0, or one getItem does not return, keeps the current head. The exception is an
     * avatar with no head model yet, which gets the gender default 101 or 201. equipSlotIds[0]
     * holds the head item.
     */
    public final void setHeadItem(int head)
    {
        ItemData itemInfo = null;
        if (head != 0)
        {
            itemInfo = NativeConnection.getItem(head);
        }

        if (itemInfo != null)
        {
            headItemId = head;

            equipSlotIds[0] = head;

            // Part and model ids are offset by gender * 100, and the group key is the part id.
            // Part 106 with gender 1 becomes 206, which GROUP_BY_ID maps to 4. For a key not in
            // the map, the offset model id is divided by 100, so model 150 with gender 0 gives 1.
            headPartId = (itemInfo.partId + gender * 100);
            headModelId = (itemInfo.modelId + gender * 100);
            int partId = headModelId;
            int groupKey = headPartId;
            if (GROUP_BY_ID.containsKey(groupKey))
            {
                partId = GROUP_BY_ID.get(groupKey);
            }
            else
            {
                partId /= 100;
            }
            headModelId = partId;
            headKind = extractKind(itemInfo.attributeBits);
        }
        else if (headModelId == 0)
        {
            int partId = gender * 100 + 101;
            headPartId = partId;
            headModelId = partId;
        }
    }

    /**
     * Depends only on stateType, not on the cursor, so a cursor can exist while this is false;
     * updateAction then drops the cursor.
     */
    public final boolean isSequenceActive()
    {
        return MotionManager.getInstance().isFileId(stateType);
    }

    /**
     * Unlike the weapon and shield setters, this runs on every call, even when the item is
     * unchanged; an item getItem does not return changes nothing.
     */
    public final void setBodyItem(int body)
    {
        ItemData itemInfo = NativeConnection.getItem(body);
        if (itemInfo != null)
        {
            bodyItemId = body;
            // In range-table mode the slot stores the item's own itemId and the index comes from
            // the table; otherwise the slot stores the id passed in.
            if (GameConfig.rangeTableMode == 1)
            {
                // 범위 테이블로 인덱스 결정
                equipSlotIds[1] = itemInfo.itemId;
                bodyPartId = itemInfo.partId;
                bodyModelId = itemInfo.modelId;
                bodyKind = extractKind(itemInfo.attributeBits);

                // Tries keys 0, 1, 2 and so on up to the map size, looking for the first range
                // with pointX <= modelId <= pointY; no match leaves 0. Example: ranges 0:[1,99]
                // and 1:[100,199] with model 150 give 1.
                int index = 0;
                HashMap<Integer, PointPair> tablesets = GameSettings.getHatDataRanges();
                int i = itemInfo.modelId;
                int j = 0;
                do
                {
                    if (j >= tablesets.size())
                    {
                        break;
                    }
                    PointPair data = tablesets.get(j);
                    if (i >= data.pointX && i <= data.pointY)
                    {
                        index = j;
                        break;
                    }
                    j++;
                } while (true);

                bodyIndex = index;
            }
            else
            {
                // 기본 방어구 인덱스
                bodyIndex = 1;

                equipSlotIds[1] = body;

                // Part ids below 3000 keep only their last three digits, so 1506 becomes 506. 2501
                // becomes 501, which the next check then moves to 506.
                if (itemInfo.partId < 3000)
                {
                    bodyPartId = itemInfo.partId % 1000;
                }
                else
                {
                    bodyPartId = itemInfo.partId;
                }

                if (bodyPartId == 501)
                {
                    bodyPartId = 506;
                }

                bodyModelId = itemInfo.modelId;
                bodyKind = extractKind(itemInfo.attributeBits);

                // 특성방어구
                if (!itemInfo.isStandardItem())
                {
                    // For non-standard items, these five models use their model id as the part id.
                    // The itemId checks come after them, so items 3076 and 3123 end with 578 and
                    // 506.
                    if (bodyModelId == 555)
                    {
                        bodyPartId = 555;
                    }
                    if (bodyModelId == 557)
                    {
                        bodyPartId = 557;
                    }
                    if (bodyModelId == 562)
                    {
                        bodyPartId = 562;
                    }
                    if (bodyModelId == 566)
                    {
                        bodyPartId = 566;
                    }
                    if (bodyModelId == 559)
                    {
                        bodyPartId = 559;
                    }

                    if (itemInfo.itemId == 3076)
                    {
                        bodyPartId = 578;
                    }
                    if (itemInfo.itemId == 3123)
                    {
                        bodyPartId = 506;
                    }
                }
            }
        }
    }

    /**
     * States SWORD through THROW inclusive, ordinals 2 to 6; NORMAL, both EMOTION states and COUNT
     * are excluded.
     */
    public final boolean isWeaponAction()
    {
        return stateType >= AvatarCategory.SWORD.ordinal() &&
                stateType <= AvatarCategory.THROW.ordinal();
    }

    public final boolean isWalking()
    {
        return actionIndex == ActionType.WALK.ordinal();
    }

    /**
     * Holds a running sequence on its current step while the avatar walks into range.
     */
    public final void setWaiting(boolean waiting)
    {
        // Does nothing without a running sequence; updateAction reads the flag when deciding
        // whether a finished looping step advances.
        if (cursor != null)
        {
            cursor.holdFlag = waiting;
        }
    }

    public final int getMotionIndex()
    {
        return actionIndex;
    }

    /**
     * Skipped when equipSlotIds[4] already holds this id. Zero removes the shield outright, and an
     * id getItem does not return changes nothing.
     */
    public final void setShieldItem(int shield)
    {
        if (equipSlotIds[4] != shield)
        {
            ItemData itemInfo = null;
            if (shield == 0)
            {
                // 장착한 방패가 없다면, 기본방패없음 적용
                equipSlotIds[4] = 0;
                shieldPartId = 0;
                shieldModelId = 0;
                shieldItemId = 0;
                return;
            }
            else
            {
                itemInfo = NativeConnection.getItem(shield);
            }

            if (itemInfo != null)
            {
                shieldItemId = shield;

                equipSlotIds[4] = shield;

                // 방패
                if (itemInfo.partId < 3000)
                {
                    // Applies the same three-digit reduction and 501-to-506 move as setBodyItem.
                    shieldPartId = (itemInfo.partId % 1000);
                }
                else
                {
                    shieldPartId = itemInfo.partId;
                }

                if (shieldPartId == 501)
                {
                    shieldPartId = 506;
                }

                shieldModelId = itemInfo.modelId;
                shieldKind = extractKind(itemInfo.attributeBits);

                // 특성방패
                if (!itemInfo.isStandardItem())
                {
                    // Applies the same special models and item overrides as setBodyItem, but to
                    // the shield part id.
                    if (shieldModelId == 555)
                    {
                        shieldPartId = 555;
                    }
                    if (shieldModelId == 557)
                    {
                        shieldPartId = 557;
                    }
                    if (shieldModelId == 562)
                    {
                        shieldPartId = 562;
                    }
                    if (shieldModelId == 566)
                    {
                        shieldPartId = 566;
                    }
                    if (shieldModelId == 559)
                    {
                        shieldPartId = 559;
                    }

                    if (itemInfo.itemId == 3076)
                    {
                        shieldPartId = 578;
                    }
                    if (itemInfo.itemId == 3123)
                    {
                        shieldPartId = 506;
                    }
                }
            }
        }
    }

    public final float getActionTime()
    {
        return actionTime;
    }

    /**
     * Only records the id in equipSlotIds[5]: zero clears it, an id getItem does not return
     * changes nothing, and no model is set.
     */
    public final void setAccessory(int item_id)
    {
        if (equipSlotIds[5] != item_id)
        {
            if (item_id == 0)
            {
                equipSlotIds[5] = 0;
            }
            else
            {
                ItemData itemInfo = NativeConnection.getItem(item_id);
                if (itemInfo != null)
                {
                    equipSlotIds[5] = item_id;
                }
            }
        }
    }

    /**
     * 파일 ID에 해당하는 표현을 재생한다.
     *
     * @param id
     * @return 성공/실패
     */
    public final boolean startEmotion(int id)
    {
        // If the file id has emotion entries, plays the first entry's sequence from the step that
        // matches MotionManager's step for the file. Otherwise it falls back to a single pose
        // taken from the file pair.
        boolean result = false;

        final Vector<EmotionData> dataList = MotionManager.getInstance().getEmotionsByFile(id);
        final MotionFilePair data = MotionManager.getInstance().getFilePair(id);

        if (dataList.size() > 0)
        {
            final EmotionData find = dataList.get(0);

            {
                // 동작 스냅
                int start = 0;
                // Finds the first step whose group and index equal the file's step; with no match,
                // playback starts at step 0.
                MotionStep moving = MotionManager.getInstance().getStepByFile(id);
                if (moving != null)
                {
                    for (int x = 0; x < find.steps.length; x++)
                    {
                        MotionStep currentFrame = find.steps[x];
                        if (currentFrame.group == moving.group &&
                                currentFrame.index == moving.index)
                        {
                            start = x;
                            break;
                        }
                    }

                    // 동작 시작
                    resetAction();
                    // resetAction clears any cursor first, so startAction takes its start branch
                    // instead of only setting repeatState. frameIndex is then moved to the matched
                    // step.
                    startAction(find.id, true);
                    cursor.frameIndex = start;
                    // With holdFlag set, a finished looping step advances only through a pending
                    // repeatState, or while networkSync and a warp are both active.
                    cursor.holdFlag = true;

                    // 현재 프레임의 액션 적용
                    applyCurrentFrame();
                }
            }

            isEmotion = false;
            result = true;
        }
        else
        {
            // 리플레이 필요 없는 동작은 바로 재생
            if (data != null)
            {
                // 현재 재생 중인 동작 정지
                resetAction();

                // No cursor is created here: the state and index are set directly from the file
                // pair.
                stateType = data.group;
                actionIndex = data.index;
                actionTime = 0.0F;

                int emotionId = MotionManager.getInstance().findIdByFilePair(stateType, actionIndex);
                int pendEffect = MotionManager.getInstance().getDrawEffect(emotionId);
                if (pendEffect != -1)
                {
                    // 이펙트 대기열 설정
                    pendingActionId = pendEffect;
                }
                result = true;
            }
        }
        return result;
    }

    /**
     * 반복 상태가 없을 때만 반복을 시작한다.
     */
    public final void startIfIdle()
    {
        // Ignored while a repeat is already pending; resetAction and updateAction return
        // repeatState to -1.
        if (repeatState == -1)
        {
            repeatState = 1;
            refreshActionTime();
        }
    }

    /**
     * 새로운 아이템 표현을 적용한다.
     *
     * @param itemIndex 아이템 인덱스
     */
    public final void applyItemAction(int itemIndex)
    {
        // Negative indices and files without emotion entries are ignored.
        if (itemIndex >= 0)
        {
            final Vector<EmotionData> dataList = MotionManager.getInstance().getEmotionsByFile(itemIndex);
            if (dataList.size() != 0)
            {
                EmotionData newEmotion = dataList.get(0);

                // 현재 진행중인 표현 해제
                if (newEmotion.steps[0].vicinageForce)
                {
                    // A first step with vicinageForce clears the current sequence, so the else-if
                    // branch below starts the new one.
                    resetAction();
                }

                // 이미 동작 중이라면
                if (cursor != null)
                {
                    // While a sequence runs, only a file whose pair differs from the current state
                    // and index changes anything. A different sequence id swaps the steps but
                    // keeps frameIndex, while the same id refreshes the time. Either way, one
                    // forced advance is marked.
                    MotionFilePair oldIndex = MotionManager.getInstance().getFilePair(itemIndex);
                    if (oldIndex != null)
                    {
                        if (oldIndex.index != actionIndex || oldIndex.group != stateType)
                        {
                            // 현재의 아이템과 등록할 아이템의 템플릿이 다른 것이면, 해당 템플릿으로 교체
                            if (cursor.sequence.id != newEmotion.id)
                            {
                                // 표현 템플릿 교체
                                cursor.sequence = newEmotion.copy();
                            }
                            else
                            {
                                // 진행 시간 갱신
                                refreshActionTime();
                            }
                            repeatState = 1;
                        }
                    }
                }
                else if (!MotionManager.getInstance().isLastStepOf(itemIndex))
                {
                    // 리플레이를 새로 시작 (로컬)
                    startAction(newEmotion.id, true);
                }
            }
        }
    }

    /**
     * -1 when no sequence is running.
     */
    public final int getSequenceId()
    {
        int result = -1;

        if (cursor != null)
        {
            result = cursor.sequence.id;
        }

        return result;
    }

    /**
     * Null without a cursor. With one, a step that getStep does not return is replaced by a new
     * MotionStep, so callers can still read its fields.
     */
    public final MotionStep getCurrentFrame()
    {
        MotionStep result = null;
        if (cursor != null)
        {
            result = cursor.sequence.getStep(cursor.frameIndex);
            if (result == null)
            {
                result = new MotionStep();
            }
        }
        return result;
    }

    /**
     * Reports the current step's walk flag, or false when no sequence is running.
     */
    public final boolean isHidden()
    {
        boolean result = false;
        final MotionStep current = getCurrentFrame();
        if (current != null)
        {
            result = current.walk;
        }
        return result;
    }

    /**
     * Reports the current step's canMove flag, or true when no sequence is running.
     */
    public final boolean isFinished()
    {
        boolean result = true;
        final MotionStep current = getCurrentFrame();
        if (current != null)
        {
            result = current.canMove;
        }
        return result;
    }

    /**
     * 모든 액션을 기본 상태로 초기화
     */
    public final void resetAction()
    {
        // actionTime and isEmotion are not touched here.
        stateType = AvatarCategory.NORMAL.ordinal();
        actionIndex = ActionType.STOP.ordinal();
        cursor = null;
        repeatState = -1;
    }

    /**
     * Maps the current step's group and gender-specific index to an emotion id through
     * MotionManager. Without a sequence it returns -1; a gender other than 0 or 1 uses index 0.
     */
    public final int getActionId()
    {
        int result = -1;

        // 액션 상태 참조 (리플레이)
        final MotionStep current = getCurrentFrame();
        if (current != null)
        {
            int actionUse = 0;
            switch (gender)
            {
                case 0:
                    actionUse = current.index;
                    break;
                case 1:
                    actionUse = current.secondIndex;
                    break;
                default:
                    break;
            }

            result = MotionManager.getInstance().findIdByFilePair(current.group, actionUse);
        }

        return result;
    }

    /**
     * 액션 진행 시간을 갱신합니다.
     */
    public final void updateAction()
    {
        try
        {
            // 리플레이 상태가 아니면 재생 정보 해제
            if (cursor != null && !isSequenceActive())
            {
                // The cursor is dropped once the state is no longer a sequence state; only a
                // network-synced avatar sends loop id 0 to the server.
                if (networkSync)
                {
                    // 주인공캐릭터만 스탑 리플레이 정보를 보낸다
                    NativeConnection.SendLoopEmotionIDToServer(0);
                }
                cursor = null;
                repeatState = -1;
            }

            // 일반 동작은 45%의 시간 재생
            // 표현 동작은 100%의 시간 재생
            if (stateType >= AvatarCategory.EMOTION2.ordinal())
            {
                // EMOTION2 and higher ordinals run at the full frame delta; every other state,
                // including EMOTION, runs at 0.45.
                actionTime += (float) FrameClock.getFrameDelta();
            }
            else
            {
                actionTime += (float) (0.45 * FrameClock.getFrameDelta());
            }

            // 현재 활성화된 리플레이가 있다면
            if (isSequenceActive())
            {
                // 현재 동작의 진행시간
                float duration = MotionManager.getInstance().getMotionFrame(stateType, actionIndex) * 15;
                // The comparison is strict, so time equal to the duration does not advance yet.
                // Whatever is decided below, the duration is then subtracted and the overshoot
                // kept: 153 over a duration of 150 leaves 3.
                if (duration < actionTime)
                {
                    // Taken together, result is true exactly when a cursor exists, networkSync is
                    // set, and either a warp is active or holdFlag is clear. With a warp,
                    // tmpState1 covers the unheld case and tmpState3 the held one.
                    boolean equalStates = (cursor != null && WarpController.getInstance().isWarpActive());

                    boolean tmpState1 = (equalStates && networkSync && !cursor.holdFlag);
                    boolean tmpState2 = (cursor != null && networkSync);

                    boolean tmpState3 = (WarpController.getInstance().isWarpActive()) ?
                            tmpState2 && cursor.holdFlag : tmpState2 && !cursor.holdFlag;

                    boolean result = tmpState1 || tmpState3;
                    // A finished step advances when there is no cursor (advanceSequence then just
                    // resets), when the step does not loop, when a forced repeat is pending, or
                    // when result holds. Otherwise a looping step replays.
                    if (cursor == null || !getCurrentFrame().loop || repeatState >= 0 || result)
                    {
                        // Both branches advance once; the repeat branch also clears repeatState,
                        // so only one extra step is taken.
                        if (repeatState >= 0)
                        {
                            // 이전 페이즈에 대하여 반복하는 행동이 있다면 1회만 실행한다
                            advanceSequence(true);
                            repeatState = -1;
                        }
                        else
                        {
                            advanceSequence(true);
                        }
                    }
                    // 현재 동작 업데이트
                    actionTime -= (duration);
                }
            }
            else
            {
                // 마법 시전 동작은 무한 시전 상태를 유지한다
                if (actionIndex == ActionType.CASTING.ordinal())
                {
                    // Casting keeps looping: past its end, a fixed 450 is taken off rather than
                    // the duration. Example: duration 300 and time 305 give -145, so the next wrap
                    // needs 445 more.
                    if (MotionManager.getInstance().getMotionFrame(stateType, actionIndex) * 15 < actionTime)
                    {
                        actionTime -= 450.0F;
                    }
                }
                else if (actionIndex >= ActionType.ATTACK.ordinal())
                {
                    // 공격 동작은 마지막 1프레임을 계속 유지한다
                    float duration = (float) MotionManager.getInstance().getMotionFrame(stateType, actionIndex) * 15;
                    // ATTACK and every later index other than CASTING stop on their last frame:
                    // with duration 150, a time of 160 is clamped to 149.
                    if (duration < actionTime)
                    {
                        actionTime = duration - 1;
                    }
                }
            }
        }
        catch (Exception ex)
        {
            AppConstants.getZeroValue();

            // 액션 타입이 이상할 경우를 대비한 예외처리
            CrashReporter.reportExceptionWithNote(ex, "ani=" + stateType + "," + actionIndex);

            // Any exception in the update is reported with the state and action, then the avatar
            // falls back to NORMAL, STOP and time 0; the cursor is kept.
            stateType = AvatarCategory.NORMAL.ordinal();
            actionIndex = ActionType.STOP.ordinal();
            actionTime = 0.0F;
        }
    }

    /**
     * These four checks apply only in the EMOTION state (ordinal 0), and each accepts its own set
     * of action indices.
     */
    final boolean isEmotionIdle()
    {
        return stateType == AvatarCategory.EMOTION.ordinal() &&
                (actionIndex == 0 || actionIndex == 14 || actionIndex == 17);
    }

    final boolean isEmotionSpeak()
    {
        return stateType == AvatarCategory.EMOTION.ordinal() &&
                (actionIndex == 1 || actionIndex == 15 || actionIndex == 18);
    }

    final boolean isEmotionLaugh()
    {
        return stateType == AvatarCategory.EMOTION.ordinal() &&
                (actionIndex == 2 || actionIndex == 16 || actionIndex == 19);
    }

    final boolean isEmotionSpecial()
    {
        return stateType == AvatarCategory.EMOTION.ordinal() &&
                (actionIndex == 20 || actionIndex == 21);
    }
}
