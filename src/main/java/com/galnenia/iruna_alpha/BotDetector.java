package com.galnenia.iruna_alpha;

import com.galnenia.iruna_alpha.Native.NativeConnection;

/**
 * Anti-bot input statistics. Each menu press that repeats the previous one raises a score, and a
 * chat message (a sign of a person) clears it. When the score reaches the limit, the counts are
 * sent to the server as a bot report (only while the server setting isAntibotFlg is 1).
 */
public final class BotDetector
{
    private static final int REPORT_SCORE = 300;
    private static BotDetector instance;

    // Counts since the last reset: attack requests, skill requests, move frames, menu presses.
    private static int attackCount;
    private static int skillCount;
    private static int moveCount;
    private static int inputCount;
    private static int lastType = -1;
    private static int lastId = -1;
    private static int lastValue = -1;
    private int score;

    private BotDetector()
    {
    }

    public static BotDetector createInstance()
    {
        instance = new BotDetector();
        reset();
        return instance;
    }

    public static BotDetector getInstance()
    {
        return instance;
    }

    public static void reset()
    {
        attackCount = skillCount = moveCount = inputCount = 0;
        lastType = lastId = lastValue = -1;
        instance.clearScore();
    }

    public final void clearScore()
    {
        score = 0;
    }

    public static void onAttackRequest()
    {
        attackCount++;
    }

    public static void onSkillRequest()
    {
        skillCount++;
    }

    public static void onMove()
    {
        moveCount++;
    }

    /** A shortcut or menu slot press: its type, id and value. */
    public static void recordInput(int type, int id, int value)
    {
        inputCount++;
        if (type == lastType && id == lastId && value == lastValue)
        {
            instance.score++;
        }
        lastType = type;
        lastId = id;
        lastValue = value;
        if (instance.score >= REPORT_SCORE && GameConfig.isAntibotFlg == 1)
        {
            NativeConnection.sendBotReport(new int[] { instance.score, inputCount, attackCount, skillCount, moveCount });
            reset();
        }
    }
}
