package com.galnenia.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Patterns;

import com.galnenia.auth.util.HttpHelper;
import com.galnenia.auth.view.AuthViewController;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The sign-in singleton (AuthManager is its other name): holds the session (master token, galnenia
 * token and id, the platform logged in on), the saved login, runs the AuthApi calls of each job
 * and reports to the host's AuthListener.
 */
public class GalneniaAuthManager {
    private static final String OFFICIAL_SITE_URL = "http://portal.example/";
    private static GalneniaAuthManager instance;

    public boolean debug;
    public AuthListener listener;
    public String galneniaToken;
    AuthApi api = new AuthApi();
    /** True while a login session is held. */
    boolean initialized;
    boolean autoLogin;
    String masterToken;
    AlertDialog dialog;
    AuthViewController authGui;
    Activity activity;
    private String galneniaId;
    private String selectedPlatform = "";
    /** Account and password of the session; null after logout, when the saved ones are used. */
    private String account;
    private String password;

    GalneniaAuthManager()
    {
    }

    public static GalneniaAuthManager getInstance()
    {
        if (instance == null)
            instance = new AuthManager();
        return instance;
    }

    /** Called by AuthViewController.initialize: the activity and controller every task reports to. */
    public final void attach(Activity activity, AuthViewController authGui)
    {
        this.activity = activity;
        this.authGui = authGui;
        HttpHelper.setPackageName(activity.getPackageName());
    }

    public final void debugLog(String message)
    {
        HttpHelper.log(message);
    }

    public final LoginResult login(String account, String password, boolean autoLogin)
    {
        this.autoLogin = autoLogin;
        LoginResponse response;
        try {
            response = api.loginAccount(account, password, autoLogin);
        } catch (JSONException e) {
            debugLog("login " + e);
            return LoginResult.ERROR_OTHER;
        }
        // The other statuses have a LoginResult of the same name.
        if (response.getStatus() == ApiStatus.ERROR_NOTOKEN_TIME)
            return LoginResult.ERROR_OTHER;
        if (response.getStatus() != ApiStatus.SUCCESS)
            return LoginResult.valueOf(response.getStatus().name());
        String id = fetchGalneniaId(this, response.getToken(), response.getPlatform());
        if (id == null)
            return LoginResult.ERROR_MAILADRESS;
        masterToken = response.getMasterToken();
        galneniaToken = response.getToken();
        galneniaId = id;
        selectedPlatform = response.getPlatform();
        this.account = account;
        this.password = password;
        SharedPreferences.Editor editor = prefs().edit();
        if (isSaveLogin())
            editor.putString("mail", account).putString("password", password);
        else
            editor.remove("mail").remove("password");
        editor.commit();
        initialized = true;
        return LoginResult.SUCCESS;
    }

    public final RegistrationResult register(String mailAddress, String password, String confirmPassword)
    {
        if (!isMailAddress(mailAddress))
            return RegistrationResult.ERROR_CHECKMAILERROR;
        if (!password.matches("[0-9A-Za-z]*"))
            return RegistrationResult.ERROR_PASSWORD_CHARS;
        if (password.length() < 8 || password.length() > 16)
            return RegistrationResult.ERROR_PASSWORD_CHARCOUNT;
        if (!password.equals(confirmPassword))
            return RegistrationResult.ERROR_PASSWORD_NOSAME;
        try {
            return api.registerAccount(mailAddress, password, galneniaId, galneniaToken, Locale.getDefault().getLanguage());
        } catch (JSONException e) {
            debugLog("register " + e);
            return RegistrationResult.NETWORK_ERROR;
        }
    }

    public final PasswordResetResult resetPassword(String mailAddress)
    {
        if (!isMailAddress(mailAddress))
            return PasswordResetResult.ERROR_MAIL;
        try {
            return api.requestPasswordReset(mailAddress, Locale.getDefault().getLanguage());
        } catch (JSONException e) {
            debugLog("resetPassword " + e);
            return PasswordResetResult.NETWORK_ERROR;
        }
    }

    /** Moves the logged-in account to a new mail address with a new password. */
    public final MailRevisionResult updateMailAddress(String newMailAddress, String newPassword)
    {
        if (!initialized)
            return MailRevisionResult.ERROR_NOLOGIN;
        if (!isMailAddress(newMailAddress))
            return MailRevisionResult.ERROR_MAIL;
        try {
            return api.updateMailAddress(galneniaId, Locale.getDefault().getLanguage(), newMailAddress,
                    getSavedMailAddress(), getSavedPassword(), newPassword, selectedPlatform);
        } catch (JSONException e) {
            debugLog("updateMailAddress " + e);
            return MailRevisionResult.NETWORK_ERROR;
        }
    }

    /** Ends the session; a saved login stays. */
    public final void logout()
    {
        initialized = false;
        masterToken = null;
        galneniaToken = null;
        galneniaId = null;
        selectedPlatform = "";
        account = null;
        password = null;
    }

    public final boolean isLoginInProgress()
    {
        return initialized;
    }

    /** Refreshes the session's token in the background; the listener hears onRefreshResult. */
    public final void checkAuthAsync()
    {
        new RefreshTokenTask(this, (byte) 0).execute();
    }

    /** Logs in again with the saved account (after a maintenance or network error: Retry). */
    public final void startCachedLogin()
    {
        new LoginTask(this, getSavedMailAddress(), getSavedPassword()).execute();
    }

    /** The login went through: the host may start with the account. */
    public final void onLoginStarted()
    {
        if (listener != null)
            listener.onResult(true);
    }

    public final void notifyListener(GoogleAuthError error)
    {
        if (listener != null)
            listener.onError(error);
    }

    public final void releaseListener()
    {
        listener = null;
    }

    public final void openHelpUrl()
    {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(OFFICIAL_SITE_URL)));
    }

    public final String getGalneniaId()
    {
        return galneniaId;
    }

    public final String getSelectedPlatform()
    {
        return selectedPlatform;
    }

    public final void clearSelectedPlatform()
    {
        selectedPlatform = "";
    }

    public final boolean isSaveLogin()
    {
        return prefs().getBoolean("save", false);
    }

    public final void setSaveLogin(boolean save)
    {
        prefs().edit().putBoolean("save", save).commit();
    }

    public final String getSavedMailAddress()
    {
        return account != null ? account : prefs().getString("mail", "");
    }

    public final String getSavedAccountName()
    {
        return getSavedMailAddress();
    }

    public final String getSavedPassword()
    {
        return password != null ? password : prefs().getString("password", "");
    }

    public final int getSavedPasswordLength()
    {
        return getSavedPassword().length();
    }

    /** A token of the device's Google account, for a session that is not on a mail account. */
    final String fetchAuthToken(String tokenType) throws OperationCanceledException, AuthenticatorException, IOException
    {
        Account[] accounts = AccountManager.get(activity).getAccountsByType("com.google");
        if (accounts.length == 0)
            throw new OperationCanceledException("no Google account");
        return AccountManager.get(activity).blockingGetAuthToken(accounts[0], tokenType, true);
    }

    /** Asks the sign-in server which galnenia id a token belongs to; null when it does not know it. */
    static String fetchGalneniaId(GalneniaAuthManager client, String token, String platformCode)
    {
        JSONObject result = HttpHelper.postJson(client.api.baseUrl + "getGalneniaId", "token=" + token + "&platform_code=" + platformCode);
        try {
            return result != null && result.getBoolean("status") ? result.getString("galnenia_id") : null;
        } catch (JSONException e) {
            client.debugLog("fetchGalneniaId " + e);
            return null;
        }
    }

    static boolean isValidToken(GalneniaAuthManager client, String token)
    {
        return token != null && fetchGalneniaId(client, token, client.getSelectedPlatform()) != null;
    }

    private static boolean isMailAddress(String mailAddress)
    {
        return Patterns.EMAIL_ADDRESS.matcher(mailAddress).matches();
    }

    private SharedPreferences prefs()
    {
        return activity.getSharedPreferences("GalneniaAccount", Context.MODE_PRIVATE);
    }
}
