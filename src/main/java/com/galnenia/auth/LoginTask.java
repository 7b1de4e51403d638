/*
 * Background login: the worker thread runs the maintenance check and then the manager's login, and
 * the UI thread shows the dialog chosen for the result. Construction captures the credentials and
 * the manager whose api, activity and authGui fields are used.
 */
package com.galnenia.auth;

import android.accounts.NetworkErrorException;
import android.os.AsyncTask;

import com.galnenia.auth.util.ErrorDialogs;

final class LoginTask extends AsyncTask
{
    private String                             account;
    private String                             password;
    final GalneniaAuthManager                   client;

    public LoginTask(GalneniaAuthManager manager, String account, String password)
    {
        super();
        client = manager;
        this.account = account;
        this.password = password;
    }

    private LoginResult doLogin()
    {
        LoginResult result;
        try
        {
            // Passing client.initialized as the skip flag means the maintenance request is made
            // only while the manager is not yet initialized.
            if (client.api.checkMaintenance(client.initialized))
            {
                result = LoginResult.ERROR_MAINTENANCE;
            }
            else
            {
                result = client.login(account, password, false);
            }
        }
        catch (NetworkErrorException e)
        {
            return LoginResult.ERROR_NETWORK;
        }
        return result;
    }

    protected final Object doInBackground(Object params[])
    {
        return doLogin();
    }

    protected final void onPostExecute(Object value)
    {
        LoginResult result = (LoginResult)value;
        client.debugLog((new StringBuilder("LoginResult = ")).append(result.toString()).toString());
        // Runs on the UI thread after doInBackground. The dialog built for this result, including
        // SUCCESS, replaces whatever client.dialog held.
        client.dialog = ErrorDialogs.loginErrorDialog(result, client.authGui, client.activity);
    }

    protected final void onPreExecute()
    {
    }
}
