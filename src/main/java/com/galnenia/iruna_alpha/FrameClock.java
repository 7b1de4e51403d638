package com.galnenia.iruna_alpha;

import android.os.SystemClock;

/**
 * Frame timing. GameRenderer calls tickFrame once after each frame is drawn; the getters report the
 * last frame's length and the time counted since the start.
 */
public final class FrameClock
{
    // The renderer holds about 30 frames per second, so that is the length taken before the first tick.
    private static double frameDelta = 1000.0D / 30.0D;
    private static long lastTick = 0L;
    private static int totalElapsedMillis = 0;
    private static int frameCount = 0;

    private FrameClock()
    {
    }

    public static void tickFrame()
    {
        long now = SystemClock.uptimeMillis();
        if (lastTick != 0L)
        {
            frameDelta = (double)(now - lastTick);
            totalElapsedMillis += (int)(now - lastTick);
        }
        lastTick = now;
        frameCount++;
    }

    /** Milliseconds the last frame took. */
    public static double getFrameDelta()
    {
        return frameDelta;
    }

    public static double getDeltaMs()
    {
        return getFrameDelta();
    }

    public static int getDeltaTime()
    {
        return (int)getFrameDelta();
    }

    public static int getElapsedTime()
    {
        return (int)getFrameDelta();
    }

    /** Frames per second at the last frame's length; never below 1. */
    public static int getFps()
    {
        return Math.max(1, (int)Math.round(1000.0D / Math.max(1.0D, frameDelta)));
    }

    public static long getCurrentTime()
    {
        return SystemClock.uptimeMillis();
    }

    /** Milliseconds counted over all ticked frames. */
    public static int getTotalElapsedMillis()
    {
        return totalElapsedMillis;
    }

    public static int getFrameCount()
    {
        return frameCount;
    }
}
