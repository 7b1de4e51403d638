package com.galnenia.iruna_alpha.settings;

import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Menu.BlacklistMenu;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.avatar.Character;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.field.FieldMapManager;
import com.galnenia.iruna_alpha.gl.Vector2;
import com.galnenia.iruna_alpha.gl.Vector3;
import com.galnenia.iruna_alpha.island.IslandManager;
import com.galnenia.iruna_alpha.skill.ChatTarget;
import com.galnenia.iruna_alpha.skill.EffectManager;
import com.galnenia.iruna_alpha.skill.EffectType;
import com.galnenia.iruna_alpha.skill.PlayerData;
import com.galnenia.iruna_alpha.effect.GlGraphics;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * フィギュアのマネージャー
 */
public final class FigureManager {
	private static FigureManager instance = new FigureManager();
    public static int drawCapacity = 10;
    public static int drawBudget = 10;
    private int currentDrawLimit;
    private int maxDrawLimit;
    private boolean playerDrawFlag;
    private boolean partyOnly = true;
    private HashMap<Integer, Character> figures;
    private EffectManager effectManager;
    private double elapsedTime = 0.0;
    private double timer = 1000.0;
    private byte mode;
    private int target;
    private int slot;

    private FigureManager() {
        this.figures = new HashMap<Integer, Character>();
        this.target = -1;
    }

    public static FigureManager getInstance() {
        return instance;
    }

    public static void resetDrawCapacity(int capacity) {
        drawCapacity = capacity;
    }

    public static void clearFigures() {
        while (instance.figures.size() != 0) {
            final int key = instance.figures.keySet().iterator().next();
            instance.figures.get(key).release();
            instance.figures.remove(key);
        }
    }

    public final int findFigureAt(final Vector2 vec2) {
        final float clampCursor = vec2.x;
        final float umCursor = vec2.y;
        int targetId = -1;
        float best_dist = 1.0f;
        final Iterator<Map.Entry<Integer, Character>> iterator = this.figures.entrySet().iterator();
        while (iterator.hasNext()) {
            final Character character = iterator.next().getValue();
            final float dist = character.clampCursor(clampCursor, umCursor);
            float dist_ = dist;
            if (dist < best_dist) {
                targetId = character.getTargetId();
                dist_ = dist;
            }
            else {
                dist_ = best_dist;
            }
            best_dist = dist_;
        }
        return targetId;
    }

    public final void setMode(final byte mode) {
        this.mode = mode;
    }

    public final void removeFigure(final int figureId) {
        final Character figure = this.getFigure(figureId);
        if (figure != null) {
            this.figures.remove(figureId);
            figure.release();
        }
    }

    public final void updateFigure(final int figureId, final int targetId, final int reserved1, final int reserved2, final int attackValue) {
        if (PlayerAvatar.getInstance().getAvatarUuid() == figureId) {
            PlayerAvatar.getInstance().finishAttack();
        }
        final Character figure = this.getFigure(figureId);
        if (figure != null && (this.partyOnly || (figure.getLabelFlags() & 0x1) != 0x0)) {
            figure.attackTarget(targetId, attackValue);
        }
    }

    public final void sendEffect(final int sourceId, final int effectId, final EffectType effectType, final Object... args) {
        this.effectManager.addEffect(sourceId, effectId, effectType, args);
    }

    public final void addOrUpdateFigure(final int figureId, final short motionMode, final float posX, final float posZ, final int hp, final int maxHp, final int status, final short skillId, final short fallbackSkillId) {
        if (!GameSettings.getInstance().hasAllFlags()) {
            Character character = this.getFigure(figureId);
            if (character == null) {
                character = new Character();
                character.reset();
                character.setTargetId(figureId);
                character.setMotionMode(motionMode);
                character.setMotionIndex(motionMode + 1);
                character.updateCameraFocus();
                if (NativeConnection.getDataVersion() == 0) {
                    character.setPosition(new Vector3(posX, FieldMapManager.getInstance().getCurrentMap().getHeight(posX, posZ), posZ));
                }
                else {
                    character.setPosition(new Vector3(posX, IslandManager.getInstance().getTexture().getHeight(posX, posZ), posZ));
                }
                // ラベルフラグ (8: ブラックリスト)
                if (PlayerData.getInstance().getPartyList().findById(figureId) != null) {
                    character.addLabelFlag('\u0001');
                }
                if (PlayerData.getInstance().getFriendList().findById(figureId) != null) {
                    character.addLabelFlag('\u0002');
                }
                if (PlayerData.getInstance().getGuildList().findById(figureId) != null) {
                    character.addLabelFlag('\u0004');
                }
                if (BlacklistMenu.containsId(character.getTargetId())) {
                    character.addLabelFlag('\b');
                }
                if (NativeConnection.getDataVersion() != 0) {
                    NativeConnection.getAroundCookie();
                }
                this.figures.put(figureId, character);
            }
            character.setTarget(posX, posZ);
            character.setHpState(hp, maxHp, status);
            final ChatTarget partyMember = PlayerData.getInstance().getPartyList().findById(figureId);
            if (partyMember != null) {
                partyMember.setStatus(status);
            }
            int useSkillId = skillId;
            if (skillId == 0) {
                useSkillId = fallbackSkillId;
            }
            if (!character.isDead()) {
                character.useSkill(useSkillId);
            }
            if (!character.getHasPendingRequest()) {
                NativeConnection.setFigureStateReset(character.getTargetId());
            }
        }
    }

    public final void setPlayerDrawFlag(final boolean playerDrawFlag) {
        this.playerDrawFlag = playerDrawFlag;
        this.currentDrawLimit = this.maxDrawLimit;
    }

    public final Character getFigure(final int figureId) {
        return this.figures.get(figureId);
    }

    public final void setPartyOnly(final boolean partyOnly) {
        this.partyOnly = partyOnly;
    }

    public final void loadSettings() {
        this.elapsedTime = 0.0;
        this.figures.clear();
        if (GameConfig.prefsMode == 0) {
            final int drawCount = ISFramework.getInstance().getSharedPreferences("IRUNA_ALPHA", 0).getInt("PLAYER_DRAW_COUNT", 5);
            final int drawLevel;
            if (drawCount < 0 || 5 < drawCount) {
                drawLevel = 0;
            }
            else {
                drawLevel = drawCount;
            }
            if (drawLevel == 5) {
                this.maxDrawLimit = 30;
            }
            else {
                this.maxDrawLimit = ISFramework.getInstance().getSharedPreferences("IRUNA_ALPHA", 0).getInt("PLAYER_DRAW_COUNT", 5) * 4 + 4;
            }
            this.currentDrawLimit = this.maxDrawLimit;
            if (ISFramework.getInstance().getSharedPreferences("IRUNA_ALPHA", 0).getInt("PLAYER_DRAW_FLAG", 0) == 1) {
                this.playerDrawFlag = true;
            }
            else {
                this.playerDrawFlag = false;
            }
            GameSettings.getInstance().isAlwaysEnabled();
            if (ISFramework.getInstance().getSharedPreferences("IRUNA_ALPHA", 0).getInt("DRAW_PARTY_ONLY", 1) == 1) {
                this.partyOnly = true;
            }
            else {
                this.partyOnly = false;
            }
            ISFramework.getInstance().getSharedPreferences("IRUNA_ALPHA", 0).getInt("PLAYER_DRAW_TYPE", 0);
        }
        this.effectManager = new EffectManager();
    }

    public final HashMap<Integer, Character> getFigures() {
        return this.figures;
    }

    public final void updateAll() {
        if (GameSettings.getInstance().hasAllFlags()) {
            if (this.figures.size() > 0) {
                this.figures.clear();
            }
        }
        else {
            final Iterator<Map.Entry<Integer, Character>> iterator = this.figures.entrySet().iterator();
            while (iterator.hasNext()) {
                final Character character = iterator.next().getValue();
                character.resetMotion();
                character.update();
                character.updateViewport();
            }
            this.effectManager.update();
            this.elapsedTime += FrameClock.getFrameDelta();
            if (this.elapsedTime >= 500.0) {
                this.elapsedTime = 0.0;
                NativeConnection.updateVicinagePositions();
            }
        }
    }

    public final void setTarget(final int target) {
        this.target = target;
    }

    public final void balanceDrawCount() {
        int drawCount = 0;
        int shownCount = 0;
        int overflowCount = 0;
        int outOfRangeCount = 0;
        final int playerX = (int)PlayerAvatar.getInstance().getPosition().x;
        final int playerZ = (int)PlayerAvatar.getInstance().getPosition().z;
        final Iterator<Map.Entry<Integer, Character>> iterator = this.figures.entrySet().iterator();
    nextFigure:
        while (iterator.hasNext()) {
            final Character character = iterator.next().getValue();
            if ((character.getLabelFlags() & 0x1) == 0x0 && character.getName().indexOf("GM") < 0) {
                if (!this.partyOnly) {
                    continue;
                }
                final int computeHitType = character.computeHitType(playerX, playerZ, FigureManager.drawCapacity);
                if (this.mode == 2 || (this.playerDrawFlag && this.maxDrawLimit == 30)) {
                    switch (computeHitType) {
                        case 0: {
                            character.setVisible(false);
                            character.setSelected(false);
                            continue nextFigure;
                        }
                        case 1: {
                            if (shownCount < this.currentDrawLimit) {
                                ++shownCount;
                                character.setSelected(true);
                                break;
                            }
                            break;
                        }
                        case 2: {
                            if (shownCount < this.currentDrawLimit) {
                                ++shownCount;
                                character.setSelected(true);
                                break;
                            }
                            ++overflowCount;
                            break;
                        }
                        case 3: {
                            ++outOfRangeCount;
                            character.setSelected(false);
                            break;
                        }
                    }
                    character.setVisible(true);
                    drawCount = character.updateAndDraw(drawCount);
                }
                else {
                    switch (computeHitType) {
                        default: {
                            character.setVisible(false);
                            character.setSelected(true);
                            continue nextFigure;
                        }
                        case 0: {
                            character.setVisible(false);
                            character.setSelected(false);
                            continue;
                        }
                        case 1: {
                            if (shownCount < this.currentDrawLimit) {
                                ++shownCount;
                                character.setVisible(true);
                                drawCount = character.updateAndDraw(drawCount);
                                continue nextFigure;
                            }
                            character.setVisible(false);
                            continue nextFigure;
                        }
                        case 2: {
                            if (shownCount < this.currentDrawLimit) {
                                ++shownCount;
                                character.setVisible(true);
                                drawCount = character.updateAndDraw(drawCount);
                                continue nextFigure;
                            }
                            character.setVisible(false);
                            ++overflowCount;
                            continue nextFigure;
                        }
                        case 3: {
                            ++outOfRangeCount;
                            character.setVisible(false);
                            character.setSelected(true);
                            continue nextFigure;
                        }
                    }
                }
            }
            else {
                if (GameConfig.onScreenCheckMode == 1) {
                    boolean onScreen = false;
                    final int capacity = FigureManager.drawCapacity;
                    if (character.isOnScreen() != 0) {
                        onScreen = true;
                    }
                    if (onScreen) {
                        character.setVisible(true);
                        drawCount = character.updateAndDraw(drawCount);
                    }
                    else {
                        character.setVisible(false);
                        character.setSelected(false);
                    }
                }
                else {
                    character.setVisible(true);
                    character.setSelected(true);
                    drawCount = character.updateAndDraw(drawCount);
                }
            }
        }
        // 一定時間毎にFPSに応じて描画上限を調整
        this.timer += FrameClock.getFrameDelta();
        if (1000.0 < this.timer) {
            this.timer = 0.0;
            final int fps = FrameClock.getFps();
            if (fps < 15) {
                FigureManager.drawCapacity = Math.min(80, FigureManager.drawCapacity);
                FigureManager.drawBudget = Math.min(80, FigureManager.drawBudget);
                if (fps < 10) {
                    --FigureManager.drawBudget;
                }
                if (!this.playerDrawFlag) {
                    final int half = this.maxDrawLimit / 2;
                    int lowerLimit;
                    if (half > 8) {
                        lowerLimit = 8;
                    }
                    else {
                        lowerLimit = half;
                    }
                    this.currentDrawLimit = Math.max(this.currentDrawLimit - 1, lowerLimit);
                }
            }
            else if (fps < 20) {
                if (!this.playerDrawFlag) {
                    if (this.currentDrawLimit < fps - 10) {
                        this.currentDrawLimit = Math.min(this.currentDrawLimit + 1, this.maxDrawLimit);
                    }
                    else if (this.currentDrawLimit > fps - 10) {
                        final int half = this.maxDrawLimit / 2;
                        int lowerLimit;
                        if (half > 8) {
                            lowerLimit = 8;
                        }
                        else {
                            lowerLimit = half;
                        }
                        this.currentDrawLimit = Math.max(this.currentDrawLimit - 1, lowerLimit);
                    }
                }
                ++FigureManager.drawBudget;
            }
            else {
                if (!this.playerDrawFlag) {
                    this.currentDrawLimit = Math.min(this.currentDrawLimit + 1, this.maxDrawLimit);
                }
                ++FigureManager.drawBudget;
            }
            if (FigureManager.drawBudget < 20) {
                FigureManager.drawBudget = 20;
            }
            else if (20000 < FigureManager.drawBudget) {
                FigureManager.drawBudget = 2000;
            }
            if (20000 < FigureManager.drawCapacity) {
                FigureManager.drawCapacity = 2000;
            }
        }
        if (shownCount + outOfRangeCount < this.currentDrawLimit) {
            ++FigureManager.drawCapacity;
        }
        if (overflowCount > 0) {
            --FigureManager.drawCapacity;
            if (FigureManager.drawCapacity <= 0) {
                FigureManager.drawCapacity = 1;
            }
        }
    }

    public final void setDrawLevel(final int maxDrawLimit) {
        if (maxDrawLimit != 5) {
            this.maxDrawLimit = maxDrawLimit * 4 + 4;
        }
        else {
            this.maxDrawLimit = 30;
        }
        this.currentDrawLimit = this.maxDrawLimit;
    }

    public final void refreshDrawStates() {
        int drawCount = 0;
        final float x = PlayerAvatar.getInstance().getPosition().x;
        final float z = PlayerAvatar.getInstance().getPosition().z;
        final Iterator<Map.Entry<Integer, Character>> iterator = this.figures.entrySet().iterator();
        while (iterator.hasNext()) {
            final Character character = iterator.next().getValue();
            if ((character.getLabelFlags() & 0x1) == 0x0 && character.getName().indexOf("GM") < 0) {
                continue;
            }
            if (GameConfig.onScreenCheckMode == 1) {
                boolean onScreen = false;
                final int capacity = FigureManager.drawCapacity;
                if (character.isOnScreen() != 0) {
                    onScreen = true;
                }
                if (onScreen) {
                    character.setVisible(true);
                    drawCount = character.updateAndDraw(drawCount);
                }
                else {
                    character.setVisible(false);
                    character.setSelected(false);
                }
            }
            else {
                character.setVisible(true);
                character.setSelected(true);
                drawCount = character.updateAndDraw(drawCount);
            }
        }
    }

    public final void setSlot(final int slot) {
        this.slot = slot;
    }

    @Override
    public final void finalize() {
        final Iterator<Integer> keys = this.figures.keySet().iterator();
        while (keys.hasNext()) {
            final Integer key = keys.next();
            final Character character = this.figures.get(key);
            character.release();
            keys.remove();
        }
    }

    public final void applyDrawMode() {
        GlGraphics.setDrawColor(-1);
        final Iterator<Map.Entry<Integer, Character>> iterator = this.figures.entrySet().iterator();
        while (iterator.hasNext()) {
            final Character character = iterator.next().getValue();
            final char labelFlags = character.getLabelFlags();
            if (this.partyOnly) {
                if (this.mode == 0) {
                    if ((labelFlags & 0x1) == 0x0 && !character.isVisible()) {
                        continue;
                    }
                    character.drawLabel();
                }
                else if (this.mode == 2) {
                    if ((labelFlags & 0x1) == 0x0 && !character.isSelected()) {
                        character.setSelected(false);
                    }
                    else {
                        character.drawLabel();
                    }
                }
                else {
                    character.drawLabel();
                }
            }
            else {
                if ((labelFlags & 0x1) == 0x0 && character.getName().indexOf("GM") < 0) {
                    continue;
                }
                character.drawLabel();
            }
        }
    }

    public final boolean hasFigureOf(final int otherId) {
        boolean found = false;
        final Iterator<Map.Entry<Integer, Character>> iterator = this.figures.entrySet().iterator();
        while (iterator.hasNext()) {
            final Character character = iterator.next().getValue();
            if (character.isPet() && character.getOtherId() == otherId) {
                found = true;
                break;
            }
        }
        return found;
    }

    public final boolean getPlayerDrawFlag() {
        return this.playerDrawFlag;
    }

    public final boolean getPartyOnly() {
        return this.partyOnly;
    }

    public final byte getMode() {
        return this.mode;
    }
}
