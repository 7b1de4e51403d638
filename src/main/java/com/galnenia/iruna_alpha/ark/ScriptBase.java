package com.galnenia.iruna_alpha.ark;

import com.galnenia.iruna_alpha.CrashReporter;
import com.galnenia.iruna_alpha.skill.TouchHintEffect;

import java.util.HashMap;

/**
 * Root of the script engine chain (BuffNameTable, SkillTextParser, ScriptInterpreter,
 * ItemDbWindow, SkillEffectApplier, EventQueue). It holds the state every level reads and writes:
 * the skill value slots, the query results the scripts read back by id, the event and touch state,
 * the effect models and the camera move.
 */
public class ScriptBase {
    /**
     * Skill value slots, read back by script ids 300 and up. valuesB is the alternative table.
     */
    int[] valuesA = new int[256];
    int[] valuesB = new int[256];
    int pendingValue;
    int rawValue;
    int bonusE;
    int bonusF;
    int currentPos;
    int maxPos;
    int passiveState;

    /**
     * Results the scripts read back: ids 2000..2999 and 3000..3049, 4000..4002, and 8000 up.
     */
    int[] intResults = new int[1000];
    String[] stringResults = new String[50];
    int value4000;
    int value4001;
    int value4002;
    HashMap<Integer, Short> shortValues = new HashMap<Integer, Short>();
    int lastCallId;

    // Event channel and script state.
    int eventType;
    int status;
    int objectId;
    int objectType;
    int eventFlags;
    int stateId;
    int stateStep;

    // Touch target of the running script; -1 when there is none.
    int touchIndex = -1;
    int touchSlot = -1;
    boolean touchLocked;
    TouchHintEffect touchNote;
    int[] touchKinds = new int[16];
    float[] touchX = new float[16];
    float[] touchY = new float[16];
    float[] touchZ = new float[16];
    int clickState;
    boolean dragEnabled;
    boolean dragDone;
    int[] dragRect = new int[4];

    // Effect models set by the scripts, and the slots they play in.
    String[] effectNames = new String[100];
    int effectCount;
    int[] effectSlots = new int[100];
    int[] palette = new int[13];
    String pendingText = "";
    int textAlpha;
    int[] slotIndex = new int[64];
    int[] slotOffsetX = new int[64];
    int[] slotOffsetY = new int[64];
    byte[] slotFlags = new byte[64];
    int[] hitCounts = new int[64];
    int[] hitValues = new int[64];
    int[] hitTimers = new int[64];
    int[][] rowFlags = new int[10][20];
    int rowIndex;
    boolean equipChanged;

    // Camera move: map and position in 1/256 units, with the defaults used for an invalid map.
    int mapId;
    int currentMapId;
    int defaultMapId;
    int defaultX;
    int defaultY;
    int defaultFade;
    int fadeTimer;
    int moveX;
    int moveY;
    int moveStartX;
    int moveStartY;
    int moveMapId;
    int moveFlag;
    boolean moveRequested;

    /**
     * A skill whose data the engine cannot apply is reported with its name and id.
     */
    final void logError(String message) {
        CrashReporter.reportExceptionWithNote(new Exception(), message);
    }
}
