/*
 * Callbacks that report the start, result, refresh outcome and errors of authentication.
 */
package com.galnenia.auth;

public interface AuthListener
{
    void onError(GoogleAuthError error);

    void onRefreshResult(boolean success);

    void onResult(boolean success);

    void onStart();
}
