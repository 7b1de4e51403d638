package com.galnenia.iruna_alpha.ark;

import com.galnenia.iruna_alpha.CrashReporter;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Menu.KeypadMenu;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.effect.NpcLogWindow;
import com.galnenia.iruna_alpha.effect.TextureSprite;
import com.galnenia.iruna_alpha.gl.Vector3;
import com.galnenia.iruna_alpha.skill.IconCache;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * The running script engine and the field state it keeps, as WarpController holds it: the warp
 * request, the script run state, counters, map markers, camera shake, the debug and bonus status
 * values added to the skill value slots, the clone count and the star option names.
 */
public final class GameState extends EventQueue {
    // Warp request and where it arrived; positions in 1/256 units.
    public int warpAreaId;
    public int warpX;
    public int warpZ;
    public boolean warpRequested;
    public boolean partyFieldWarp;
    public float warpDirection;
    public float warpCameraAngle = 180;
    public int currentAreaId;
    public int requestedAreaId;
    public int arrivedAreaId;

    // Script run state.
    public boolean scriptRunning;
    public int activeScriptId;
    public String scriptTitle = "";
    public byte scriptCounter;
    // Scene ids run up to 120, the island NPC (runScript).
    public int sceneCount = 121;
    public int fieldMode;
    public int fieldSubMode;
    public int subMode;
    public int actionState;
    public int messageCount;
    public int eventValue;
    public int eventBase;
    public int eventLimit;
    public int statusFlags;
    public int[] counters = new int[64];
    public short[][] entries = new short[64][2];
    public boolean regionActive;
    public boolean overlayVisible;
    public TextureSprite overlay = new TextureSprite();

    // Camera, effects and tint.
    public int shakeCount;
    public int shakeAmplitude;
    public float focusHeightOffset;
    public int[] effectAlpha = new int[100];
    public Vector3 playerScale = new Vector3(1.0f, 1.0f, 1.0f);
    public Vector3 tint = new Vector3(1.0f, 1.0f, 1.0f);
    public int statusId;
    public float statusTime;

    // Map markers.
    public int markerCount;
    public int[] markerAreaIds = new int[32];
    public int[] markerTypes = new int[32];
    public int[] markerX = new int[32];
    public int[] markerY = new int[32];

    // Status values from the server's debug and bonus lists, keyed by slot.
    private final Map<Integer, Integer> debugStatus = new HashMap<Integer, Integer>();
    private final Map<Integer, Integer> bonusStatus = new HashMap<Integer, Integer>();
    private boolean gameFlag;
    private int cloneCount;
    private int cloneId;
    private int flag;
    private int comboCount;
    // The last screen effect a skill asked for: kind, time and strength.
    private byte effectKind;
    private int effectTime;
    private byte effectStrength;

    public GameState() {
        try {
            loadItemDb("");
            loadStarOptionDb("");
        } catch (Exception e) {
            CrashReporter.reportException(e);
        }
    }

    /**
     * The star ability whose localized name is name, numbered from 1; 0 when none is.
     */
    public static int findStarAbilityId(String name) {
        for (int i = 0; i < starBonusNames.length; i++) {
            if (ISFramework.getString(starBonusNames[i]).equals(name)) {
                return i + 1;
            }
        }
        return 0;
    }

    public final String getStarAbilityName(short star) {
        return star > 0 && star <= starBonusNames.length ? ISFramework.getString(starBonusNames[star - 1]) : "";
    }

    /**
     * The name the star option data gives a star; "" for none.
     */
    public final String getStarName(short star) {
        for (int i = 0; i < starOptionCount; i++) {
            if (starOptionIds[i] == star) {
                try {
                    return new String(starOptionData[i], "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    return "";
                }
            }
        }
        return "";
    }

    public final String getAbilityName(short level) {
        return getStarName(level);
    }

    public final void drawStars(short star, int x, int y) {
        GlGraphics.drawText(getStarName(star), x, y);
    }

    public final void drawAbility(short level, int x, int y) {
        GlGraphics.drawText(getAbilityName(level), x, y);
    }

    public final void drawAbilityLabel(short level, int x, int y) {
        GlGraphics.drawText(getStarAbilityName(level), x, y);
    }

    public final void drawDetail(short detailId, int x, int y) {
        GlGraphics.drawText(getStarName(detailId), x, y);
    }

    public final void drawItemModel(short star, int x, int y) {
        drawStars(star, x, y);
    }

    public final void drawIcon(short iconId, int x, int y) {
        TextureSprite icon = IconCache.getInstance().getIcon(iconId);
        if (icon != null) {
            icon.setPosition(x, y);
            icon.draw();
        }
    }

    /**
     * A skill value slot with the debug and bonus values the server set for it.
     */
    public final int getStatValue(int index) {
        Integer debug = debugStatus.get(index);
        Integer bonus = bonusStatus.get(index);
        return valuesA[index] + (debug != null ? debug : 0) + (bonus != null ? bonus : 0);
    }

    public final int getStat(int index) {
        return getStatValue(index);
    }

    public final int getValueAt(int index) {
        return getStatValue(index);
    }

    public final void clearDebugStatus() {
        debugStatus.clear();
    }

    public final void setDebugStatus(int key, int value) {
        debugStatus.put(key, value);
    }

    public final void clearBonusStatus() {
        bonusStatus.clear();
    }

    public final void setBonusStatus(int key, int value) {
        bonusStatus.put(key, value);
    }

    public final int getVariable(int id) {
        return getValue(id);
    }

    public final int getSystemVariable(int id) {
        return getValue(id);
    }

    public final void setShortValue(int id, short value) {
        shortValues.put(id, value);
    }

    public final short getShortValue(int id) {
        Short value = shortValues.get(id);
        return value != null ? value : 0;
    }

    /**
     * The effect model a script registered under index; null when there is none.
     */
    public final String getFileName(int index) {
        return index >= 0 && index < effectCount ? getEffectName(index) : null;
    }

    public final int getCount() {
        return effectCount;
    }

    public final void setCounter(int value) {
        counters[0] = value;
    }

    public final Object[] getCounter() {
        Object[] values = new Object[counters.length];
        for (int i = 0; i < counters.length; i++) {
            values[i] = counters[i];
        }
        return values;
    }

    public final void applyIntArray(int[] data) {
        System.arraycopy(data, 0, counters, 0, Math.min(data.length, counters.length));
    }

    public final void applyByte(byte value) {
        scriptCounter = value;
    }

    public final void setGameFlag(boolean value) {
        gameFlag = value;
    }

    public final boolean isScripted() {
        return scriptRunning || gameFlag;
    }

    public final int getStatus() {
        return status;
    }

    public final int getCursorIndex() {
        return touchIndex;
    }

    // Clone (bunshin) state set by skills.
    public final void setCount(int count) {
        cloneCount = count;
    }

    public final void setValue(int count) {
        cloneCount = count;
    }

    public final void setBunshinLeft(int count) {
        cloneCount = count;
    }

    public final int getStateValue() {
        return cloneCount;
    }

    public final int getCloneCount() { return getStateValue(); }
    public final int getActiveCloneCount() { return getStateValue(); }
    public final void updateCloneCount(int count) { setCount(count); }
    public final int getAbilityValue(int index) { return getStatValue(index); }
    public final void setCounterValue(int value) { setCounter(value); }
    public final void setStateValues(byte kind, int time, byte strength) { setValue(kind, time, strength); }
    public final void draw(short star, int x, int y) { drawStars(star, x, y); }
    public final String getStarText(short star) { return getStarName(star); }

    public final void setClone(int id) {
        cloneId = id;
    }

    public final void setFlag(int value) {
        flag = value;
    }

    public final void setComboCount(int count) {
        comboCount = count;
    }

    public final int getPoints() {
        return comboCount;
    }

    public final int getLevel() {
        return flag;
    }

    // A skill's screen effect: kind, time and strength.
    public final void setValue(byte kind, int time, byte strength) {
        effectKind = kind;
        effectTime = time;
        effectStrength = strength;
    }

    public final void start(byte kind, int time, byte strength) {
        setValue(kind, time, strength);
    }

    public final void setState(byte kind, int time, byte strength) {
        setValue(kind, time, strength);
    }

    /**
     * Starts a script scene of an area (type 4 on entering it, 11 when asked for): the state goes
     * to step 1 of the scene.
     */
    public final void startScript(int scene, int type, int areaId) {
        activeScriptId = scene;
        currentAreaId = areaId;
        enterState(scene, false);
    }

    /**
     * Step 2 of a scene opens its menu, which updateLogic, updateInput and refreshMenu then drive:
     * scene 100 the warehouse, 120 the island NPC. The other scenes' menus need what their script
     * gives (the shop's goods), and no script is read here: they end at once.
     */
    public final void runScript() {
        stateStep = 2;
        if (stateId == 100) {
            basicMenu.load();
        } else if (stateId == 120) {
            itemMenu.startMenu();
        } else {
            endScript();
            return;
        }
        fieldMode = 2;
        fieldSubMode = stateId;
    }

    // The scene is over: no menu, the NPC log cleared, and the field takes the input again.
    private void endScript() {
        fieldMode = 0;
        fieldSubMode = 0;
        setMessageVisible(false);
        NpcLogWindow.getInstance().reset();
        scriptRunning = false;
        stateStep = 0;
    }

    public final void runAreaScript(int areaId, int type) {
        startScript(0, type, areaId);
        runScript();
    }

    public final void startEvent(int scene, int areaId) {
        startScript(scene, 11, areaId);
        scriptRunning = true;
        runScript();
    }

    /**
     * Once a second: counts down the script's wait.
     */
    public final void step() {
        if (waitCount > 0) {
            waitCount--;
        }
        updateTouch();
    }

    /**
     * Each frame: the menu a scene opened; when it has closed, the scene ends.
     */
    public final void updateLogic() {
        if (fieldMode != 2) {
            return;
        }
        if (stateId == 100) {
            basicMenu.update();
            if (basicMenu.getStateId() < 0) {
                basicMenu.unload();
                endScript();
            }
        } else if (stateId == 120) {
            itemMenu.updateMenu();
            if (itemMenu.getStateIndex() < 0) {
                itemMenu.render();
                endScript();
            }
        }
    }

    public final void drawSpecial() {
        refreshMenu();
    }

    public final void drawSubMode() {
        finishFrame();
    }

    public final void drawNormal() {
        update();
    }

    public final void handleInput() {
        updateInput();
    }

    public final boolean hitTest(float x, float y, KeypadMenu keypad) {
        return tryAdvance(x, y, keypad);
    }

    public final boolean hitTestPoint(float x, float y) {
        return handleTap(x, y);
    }

    // A new area: no script runs and the markers and shake of the old one are gone.
    public final void resetArea() {
        scriptRunning = false;
        stateStep = 0;
        markerCount = 0;
        shakeCount = 0;
        focusHeightOffset = 0.0f;
    }

    public final void clearState() {
        statusFlags = 0;
        eventFlags = 0;
        touchIndex = -1;
    }

    public final void refresh() {
        shortValues.clear();
    }

    public final void reset() {
        clearState();
        resetArea();
    }

    public final void advance() {
        scriptCounter++;
    }

    public final void release() {
        onLeave();
        overlay.release();
    }
}
