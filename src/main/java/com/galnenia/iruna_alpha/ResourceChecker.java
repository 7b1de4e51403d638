package com.galnenia.iruna_alpha;

import com.galnenia.iruna_alpha.settings.GameSettings;

/**
 * Runs the game database check (GameSettings' ResourceCheckTask) during a warp and tells when it
 * is done; resetCounter reaches 2 after a good read and 3 after the cleanup of a bad one.
 */
public final class ResourceChecker
{
    private static final ResourceChecker instance = new ResourceChecker();
    private boolean checking = false;

    private ResourceChecker()
    {
    }

    public static ResourceChecker getInstance()
    {
        return instance;
    }

    /** Starts a check unless one is running. */
    public final void check()
    {
        if (!checking)
        {
            checking = true;
            GameSettings.getInstance().resetAndPostTask();
        }
    }

    public final boolean isChecking()
    {
        if (checking && GameSettings.resetCounter >= 2)
        {
            checking = false;
        }
        return checking;
    }
}
