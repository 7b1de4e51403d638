package com.galnenia.auth;

/**
 * The other name of GalneniaAuthManager, the one sign-in singleton.
 */
public final class AuthManager extends GalneniaAuthManager {
    public static AuthManager getInstance()
    {
        return (AuthManager) GalneniaAuthManager.getInstance();
    }
}
