/*
 * Refreshes the manager's tokens in the background and reports the outcome to client.listener on
 * the UI thread. For "ios" or "android" it calls the legacy-auth endpoint with the current master
 * token, re-logs in with the saved credentials when needed, and writes new tokens back into the
 * shared manager fields. Any other platform instead obtains a token through fetchAuthToken and
 * keeps it only when isValidToken accepts it. The Boolean from doInBackground is what
 * onPostExecute hands to onRefreshResult.
 */
package com.galnenia.auth;

import android.accounts.OperationCanceledException;
import android.os.AsyncTask;

import org.json.JSONException;

final class RefreshTokenTask extends AsyncTask
{
    final GalneniaAuthManager      client;

    private RefreshTokenTask(GalneniaAuthManager manager)
    {
        super();
        client = manager;
    }

    RefreshTokenTask(GalneniaAuthManager manager, byte marker)
    {
        this(manager);
    }

    /**
     * Returns true only on ERROR_UNNECESSARY_20003, on SUCCESS followed by a successful re-login,
     * or on a valid fetched token. Every other path returns false.
     */
    private Boolean refreshToken()
    {
        client.debugLog("RefreshTokenAsyncTask doInBackground");
        String platformCode = client.getSelectedPlatform();
        if (platformCode.equals("ios") || platformCode.equals("android"))
        {
            // legacy auth is retried up to three times
            int i = 0;
            // Each pass re-reads client.masterToken, so a token renewed in a previous pass is used
            // in the next legacy-auth call.
            while (i < 3)
            {
                try
                {
                    LegacyAuthResult legacyResult = client.api.getLegacyAuth(client.masterToken, platformCode);
                    client.debugLog((new StringBuilder("legacyAuthResult1 = ")).append(legacyResult.toString()).toString());
                    // The server reports no update needed, so the current tokens are kept.
                    if (legacyResult == LegacyAuthResult.ERROR_UNNECESSARY_20003)
                    {
                        return Boolean.valueOf(true);
                    }
                    if (legacyResult == LegacyAuthResult.SUCCESS)
                    {
                        // A failed re-login after SUCCESS falls through to the final return false
                        // in this pass rather than retrying.
                        LoginResponse loginResponse = client.api.loginAccount(client.getSavedMailAddress(), client.getSavedPassword(), client.autoLogin);
                        if (loginResponse.getStatus() == ApiStatus.SUCCESS)
                        {
                            client.masterToken = loginResponse.getMasterToken();
                            client.galneniaToken = loginResponse.getToken();
                            // In debug mode the id lookup only produces log output. It does not
                            // change the tokens or the return value.
                            if (client.debug)
                            {
                                String refreshedId = GalneniaAuthManager.fetchGalneniaId(client, client.galneniaToken, platformCode);
                                client.debugLog((new StringBuilder("Refreshed new galneniaID= ")).append(refreshedId).toString());
                                if (refreshedId != null && refreshedId.equals(client.getGalneniaId()))
                                {
                                    client.debugLog("no probrem");
                                }
                            }
                            return Boolean.valueOf(true);
                        }
                    }
                    else if (legacyResult == LegacyAuthResult.ERROR_MASTERTOKEN_EXPIRATION_10003)
                    {
                        LoginResponse loginResponse = client.api.loginAccount(client.getSavedMailAddress(), client.getSavedPassword(), client.autoLogin);
                        if (loginResponse.getStatus() == ApiStatus.SUCCESS)
                        {
                            client.masterToken = loginResponse.getMasterToken();
                            client.galneniaToken = loginResponse.getToken();
                            if (client.debug)
                            {
                                String refreshedId = GalneniaAuthManager.fetchGalneniaId(client, client.galneniaToken, platformCode);
                                client.debugLog((new StringBuilder("Refreshed2 new galneniaID= ")).append(refreshedId).toString());
                                if (refreshedId != null && refreshedId.equals(client.getGalneniaId()))
                                {
                                    client.debugLog("no probrem2");
                                }
                            }
                            // Counts this pass. If all three passes end here or in the update-miss
                            // branch, the loop exits and the method returns false.
                            i++;
                            continue;
                        }
                    }
                    else if (legacyResult == LegacyAuthResult.ERROR_UPDATE_MISS_20002)
                    {
                        i++;
                        continue;
                    }
                    // Reached for ERROR_NETWORK, ERROR_DEFAULT_10001, ERROR_NOPARAM_10002,
                    // ERROR_NOUSER_20001, or a failed re-login after SUCCESS.
                    return Boolean.valueOf(false);
                }
                catch (JSONException e)
                {
                    return Boolean.valueOf(false);
                }
            }
            return Boolean.valueOf(false);
        }
        // Reached only for platforms other than "ios" and "android".
        String token;
        try
        {
            token = client.fetchAuthToken("refresh");
        }
        catch (OperationCanceledException e)
        {
            client.debugLog((new StringBuilder("RefreshTokenAsyncTask err")).append(e).toString());
            return Boolean.valueOf(false);
        }
        catch (Exception e)
        {
            client.debugLog((new StringBuilder("RefreshTokenAsyncTask err")).append(e).toString());
            return Boolean.valueOf(false);
        }
        Boolean refreshed;
        // galneniaToken is changed only when the fetched token passes validation. An invalid token
        // leaves the old one in place.
        if (GalneniaAuthManager.isValidToken(client, token))
        {
            client.galneniaToken = token;
            refreshed = Boolean.valueOf(true);
        }
        else
        {
            refreshed = Boolean.valueOf(false);
        }
        return refreshed;
    }

    protected final Object doInBackground(Object params[])
    {
        return refreshToken();
    }

    protected final void onPostExecute(Object value)
    {
        Boolean refreshed = (Boolean)value;
        // With no listener registered, the refresh outcome is silently dropped.
        if (client.listener != null)
        {
            client.listener.onRefreshResult(refreshed.booleanValue());
        }
    }

    protected final void onPreExecute()
    {
    }

}
