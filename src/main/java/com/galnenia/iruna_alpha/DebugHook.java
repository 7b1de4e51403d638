package com.galnenia.iruna_alpha;

import android.util.Log;

/**
 * A point in the game's calculations that a debug build logs, with where it was reached.
 */
public final class DebugHook
{
    private DebugHook()
    {
    }

    public static void invoke()
    {
        if (AppConstants.debugEnabled)
        {
            Log.d("DebugHook", "reached", new Throwable());
        }
    }
}
