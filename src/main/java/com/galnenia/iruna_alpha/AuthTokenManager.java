package com.galnenia.iruna_alpha;

import android.content.SharedPreferences;

import com.galnenia.auth.AuthListener;
import com.galnenia.auth.AuthManager;
import com.galnenia.auth.GoogleAuthError;
import com.galnenia.auth.view.AuthViewController;
import com.galnenia.auth.view.StringTable;

/**
 * The sign-in state of the start. Status 0: idle or waiting for the player in the sign-in dialog,
 * 1: signing in with the saved login, 2: the player closed the sign-in dialog, 3: signed in,
 * 4 to 7: failed (4 the platform, 5 no account, 6 the network, 7 other). On success the account's
 * id and token are stored as AID/GID and IID, which the game and the shop send to the servers.
 */
public final class AuthTokenManager implements AuthListener
{
    private static final AuthTokenManager instance = new AuthTokenManager();
    private static AuthViewController controller;

    private int status = 0;
    /** Set to 1 by Authenticate when the token could not be confirmed. */
    public int errorState = 0;
    private boolean errorPending = false;

    private AuthTokenManager()
    {
    }

    public static AuthTokenManager getInstance()
    {
        return instance;
    }

    /**
     * Starts sign-in again: a player still signed in gets the login form (log out, the account menu),
     * else the saved login runs if there is one, else the sign-in dialog shows.
     */
    public static void reinitialize()
    {
        instance.resetState();
        ISFramework.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                ISFramework activity = ISFramework.getInstance();
                AuthManager manager = AuthManager.getInstance();
                manager.listener = instance;
                if (controller == null)
                {
                    controller = new AuthViewController();
                    controller.initialize(activity, new StringTable(activity, "", "en"));
                    controller.loadAssets("");
                }
                String mail = manager.getSavedMailAddress();
                if (manager.isLoginInProgress())
                {
                    controller.showDialog(4);
                }
                else if (mail != null && mail.length() > 0)
                {
                    instance.status = 1;
                    manager.startCachedLogin();
                }
                else
                {
                    controller.showDialog(1);
                }
            }
        });
    }

    public final int getStatus()
    {
        return status;
    }

    public final int getErrorState()
    {
        return errorState;
    }

    public final void resetState()
    {
        status = 0;
        errorState = 0;
        errorPending = false;
    }

    /** True once after a failure status is set. */
    public final boolean consumeFlag()
    {
        boolean pending = errorPending;
        errorPending = false;
        return pending;
    }

    /** The sign-in library's report that the login went through (the session is held). */
    @Override
    public final void onStart()
    {
        AuthManager manager = AuthManager.getInstance();
        SharedPreferences.Editor editor = ISFramework.getInstance().getSharedPreferences("IRUNA_ALPHA", 0).edit();
        editor.putString("AID", manager.getGalneniaId());
        editor.putString("GID", manager.getGalneniaId());
        editor.putString("IID", manager.galneniaToken);
        editor.commit();
        errorState = 0;
        status = 3;
    }

    @Override
    public final void onResult(boolean success)
    {
        if (success)
        {
            onStart();
        }
        else
        {
            fail(7);
        }
    }

    @Override
    public final void onRefreshResult(boolean success)
    {
        if (success)
        {
            ISFramework.getInstance().getSharedPreferences("IRUNA_ALPHA", 0).edit()
                .putString("IID", AuthManager.getInstance().galneniaToken).commit();
            errorState = 0;
        }
        else
        {
            errorState = 1;
        }
    }

    @Override
    public final void onError(GoogleAuthError error)
    {
        switch (error)
        {
            case SUCCESS:
                return;
            case ERROR_CANT_FIND_GOOGLE_ACCOUNT:
                fail(5);
                return;
            case ERROR_NETWORK:
                fail(6);
                return;
            case ERROR_PERMISSION_CANCELLED:
                // A player still signed in who closes the form goes on with the session.
                if (AuthManager.getInstance().isLoginInProgress())
                    onStart();
                else
                    status = 2;
                return;
            case INTENT_ACCESS_PERMISSION:
                fail(4);
                return;
            default:
                fail(7);
        }
    }

    private void fail(int failedStatus)
    {
        status = failedStatus;
        errorPending = true;
    }
}
