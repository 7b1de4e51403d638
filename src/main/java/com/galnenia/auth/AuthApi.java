/*
 * Client for the authentication endpoints. Each posting method builds a form-encoded body, sends
 * it through HttpHelper.postJson to baseUrl plus an endpoint name, and maps the JSON reply to a
 * result enum. A null reply from postJson is treated as a network failure in every posting method.
 * Both URLs are set once in the constructor and shared by all calls, while checkMaintenance
 * fetches plain text from maintenanceUrl and compares it to exact strings. Missing or mistyped
 * JSON fields reach the caller as JSONException.
 */
package com.galnenia.auth;

import android.accounts.NetworkErrorException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.galnenia.auth.util.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

public final class AuthApi {
    /**
     * Always ends with "/", so endpoint names are appended directly, as in baseUrl +
     * "getIntegrationAuth".
     */
    String baseUrl;
    private String maintenanceUrl;

    public AuthApi()
    {
        // The system property galnenia.auth.server (e.g. "http://127.0.0.1:8080") points both at one host.
        String server = System.getProperty("galnenia.auth.server");
        baseUrl = server == null ? "https://integration.example/" : server + "/";
        maintenanceUrl = (server == null ? "http://static.example" : server) + "/auth_integration/authMaintenance.json";
    }

    private static String encodeParam(String value)
    {
        try
        {
            // String.valueOf turns null into the text "null" before encoding. Spaces become "+"
            // and "@" becomes "%40", so "a b@c" is sent as "a+b%40c".
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            // Every Java platform must support UTF-8, so this wrap into an unchecked exception is
            // not expected to run.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns true only when the key exists, holds an object, and that object's "status" is
     * boolean true.
     */
    private static boolean hasSuccessStatus(JSONObject json, String key)
    {
        if (json.has(key)) {
            try
            {
                if (json.getJSONObject(key).getBoolean("status"))
                    return true;
                else
                    return false;
            }
            catch (JSONException e)
            {
                // A non-object value or a missing or non-boolean "status" is logged and treated as
                // false rather than thrown.
                HttpHelper.log("checkJSONStatus exception");
            }
        }
        return false;
    }

    /**
     * Checks run in a fixed order: top-level status, then ban, then the master object, then a
     * platform token. The first failing check decides the ApiStatus, so a banned account reports
     * ERROR_BAN even if it has tokens.
     */
    public final LoginResponse loginAccount(String account, String password, boolean autoLogin) throws JSONException {
        LoginResponse loginResponse;
        String params;
        JSONObject result;
        // The body always declares mail authentication and the android platform, even when the
        // returned token comes from the ios entry.
        params = (new StringBuilder("account=")).append(encodeParam(account)).append("&password=").append(encodeParam(password)).append("&auth_type_code=mail&version=1.0.0&platform_code=android").toString();
        result = HttpHelper.postJson((new StringBuilder(baseUrl)).append("getIntegrationAuth").toString(), params);
        if (result == null) {
            loginResponse = new LoginResponse(ApiStatus.ERROR_NETWORK);
        } else {
            if (!Boolean.valueOf(result.getBoolean("status")))
                loginResponse = new LoginResponse(ApiStatus.ERROR_NOACCOUNT);
            else {
                if (Boolean.valueOf(result.getBoolean("ban")))
                    loginResponse = new LoginResponse(ApiStatus.ERROR_BAN);
                else {
                    // getJSONObject and getBoolean throw JSONException when "master" or its
                    // "status" is absent, so a malformed success reply propagates instead of
                    // mapping to an ApiStatus.
                    JSONObject masterResponse= result.getJSONObject("master");
                    boolean masterStatus = masterResponse.getBoolean("status");
                    if (!Boolean.valueOf(masterStatus))
                        loginResponse = new LoginResponse(ApiStatus.ERROR_NOACCOUNT);
                    else {
                        String masterToken = masterResponse.getString("token");
                        int masterTime = masterResponse.getInt("remaining_time");
                        HttpHelper.log((new StringBuilder("loginAccount masterTime = ")).append(masterTime).toString());
                        // An android token is preferred. The ios token is used only when autoLogin
                        // is true and no android entry has status true.
                        if (hasSuccessStatus(result, "android")) {
                            JSONObject osResponse = result.getJSONObject("android");
                            String osToken = osResponse.getString("token");
                            int osTime = osResponse.getInt("remaining_time");
                            // A remaining_time of 0 or less yields ERROR_NOTOKEN_TIME but still
                            // carries both tokens, so the caller holds them even though the status
                            // is not SUCCESS.
                            if (osTime <= 0) {
                                loginResponse = new LoginResponse(ApiStatus.ERROR_NOTOKEN_TIME, masterToken, "android", osToken);
                            } else {
                                loginResponse = new LoginResponse(ApiStatus.SUCCESS, masterToken, "android", osToken);
                            }
                        } else if (autoLogin && hasSuccessStatus(result, "ios")) {
                            JSONObject osResponse = result.getJSONObject("ios");
                            String osToken = osResponse.getString("token");
                            int osTime = osResponse.getInt("remaining_time");
                            if (osTime <= 0) {
                                loginResponse = new LoginResponse(ApiStatus.ERROR_NOTOKEN_TIME, masterToken, "ios", osToken);
                            } else {
                                loginResponse = new LoginResponse(ApiStatus.SUCCESS, masterToken, "ios", osToken);
                            }
                        } else {
                            // Reached when neither platform entry qualifies. This response carries
                            // no tokens.
                            loginResponse = new LoginResponse(ApiStatus.ERROR_CANNOT_OTHERLOGIN);
                        }
                    }
                }
            }
        }
        return loginResponse;
    }

    /**
     * Posts old and new credentials to requestMailAccountRevise and maps result_code to a
     * MailRevisionResult.
     */
    public final MailRevisionResult updateMailAddress(String galneniaId, String langCode, String newMailAddress, String mailAddress, String password, String newPassword, String platformCode) throws JSONException {
        MailRevisionResult result;
        // Stays ERROR_MAIL for any result_code not listed below, such as "99999".
        result = MailRevisionResult.ERROR_MAIL;
        // Only the two addresses and the two passwords pass through encodeParam. The id, platform
        // and language values are appended as given.
        String requestbody = (new StringBuilder("after_mail_address=")).append(encodeParam(newMailAddress)).append("&after_password=").append(encodeParam(newPassword)).append("&mail_address=").append(encodeParam(mailAddress)).append("&password=").append(encodeParam(password)).append("&galnenia_id=").append(galneniaId).append("&platform_code=").append(platformCode).append("&lang_code=").append(langCode).toString();
        org.json.JSONObject jsonresult = HttpHelper.postJson((new StringBuilder(baseUrl)).append("requestMailAccountRevise").toString(), requestbody);
        if (jsonresult == null)
            result = MailRevisionResult.NETWORK_ERROR;
        else {
            String resultCode = jsonresult.getString("result_code");
            if (resultCode.equals("00000"))
                result = MailRevisionResult.SUCCESS;
            else
            if (resultCode.equals("10001"))
                result = MailRevisionResult.ERROR_NOPARAM_10001;
            else
            if (resultCode.equals("20001"))
                result = MailRevisionResult.ERROR_NOACCOUNT_20001;
            else
            if (resultCode.equals("20002"))
                result = MailRevisionResult.ERROR_SENDMAIL_20002;
            else
            if (resultCode.equals("40001"))
                result = MailRevisionResult.ERROR_REGISTERED_40001;
            else
            if (resultCode.equals("40002"))
                result = MailRevisionResult.ERROR_SAME_ID_40002;
            else
            if (resultCode.equals("40003"))
                result = MailRevisionResult.ERROR_SENDMAIL4_40003;
            else
            if (resultCode.equals("40004"))
                result = MailRevisionResult.ERROR_NOASSOBIMOID_40004;
            else
            if (resultCode.equals("40005"))
                result = MailRevisionResult.ERROR_PASSWORD_40005;
            // Logs the raw code for every reply, including unrecognised ones.
            HttpHelper.log((new StringBuilder("updateMailaddress resultCode=")).append(resultCode).toString());
        }
        return result;
    }

    public final PasswordResetResult requestPasswordReset(String account, String langCode) throws JSONException {
        PasswordResetResult result;
        // Set before the request, so a reply with an unlisted result_code also returns
        // NETWORK_ERROR even though the server answered.
        result = PasswordResetResult.NETWORK_ERROR;
        // The language code is appended without encoding.
        String requestbody = (new StringBuilder("account=")).append(encodeParam(account)).append("&lang_code=").append(langCode).toString();
        org.json.JSONObject jsonresult = HttpHelper.postJson((new StringBuilder(baseUrl)).append("requestPasswordReset").toString(), requestbody);
        if (jsonresult == null)
            result = PasswordResetResult.NETWORK_ERROR;
        else {
            String resultCode = jsonresult.getString("result_code");
            if (resultCode.equals("00000"))
                result = PasswordResetResult.SUCCESS;
            else
            if (resultCode.equals("20001"))
                result = PasswordResetResult.ERROR_MAILSERVERTIMEOUT_20001;
            else
            if (resultCode.equals("20002"))
                result = PasswordResetResult.ERROR_NOACCOUNT_20002;
            else
            if (resultCode.equals("40003"))
                result = PasswordResetResult.ERROR_MAIL_COUNT_40003;
            // Logs the mapped enum, not the raw code, so an unlisted code shows as NETWORK_ERROR
            // here.
            HttpHelper.log((new StringBuilder("requestPasswordReset ret = ")).append(result.toString()).toString());
        }
        return result;
    }

    public final RegistrationResult registerAccount(String mailAddress, String password, String galneniaId, String galneniaToken, String langCode) throws JSONException {
        RegistrationResult result;
        // The platform is fixed to android in this body.
        String requestbody = (new StringBuilder("mail_address=")).append(encodeParam(mailAddress)).append("&password=").append(encodeParam(password)).append("&galnenia_id=").append(galneniaId).append("&galnenia_token=").append(galneniaToken).append("&platform_code=android&lang_code=").append(langCode).toString();
        org.json.JSONObject jsonresult = HttpHelper.postJson((new StringBuilder(baseUrl)).append("registrationPrepareMail").toString(), requestbody);
        // This default remains for any result_code not matched below.
        result = RegistrationResult.NETWORK_ERROR;
        if (jsonresult == null) {
            result = RegistrationResult.NETWORK_ERROR;
        } else {
            // The "result" flag is only logged. The outcome is taken from result_code alone, but a
            // missing "result" still throws JSONException.
            Boolean registered = Boolean.valueOf(jsonresult.getBoolean("result"));
            HttpHelper.log((new StringBuilder("registerAccount\u3000result:")).append(registered).toString());
            String resultCode = jsonresult.getString("result_code");
            if (resultCode.equals("00000"))
                result = RegistrationResult.SUCCESS;
            else if (resultCode.equals("10001"))
                result = RegistrationResult.ERROR_PARAM_10001;
            else if (resultCode.equals("40001"))
                result = RegistrationResult.ERROR_REGISTERED_40001;
            else if (resultCode.equals("40002"))
                result = RegistrationResult.ERROR_SAME_ID_40002;
            else if (resultCode.equals("40003"))
                result = RegistrationResult.ERROR_MAIL_40003;
        }
        return result;
    }

    /**
     * With skip true, no request is made and false is returned. Otherwise the fetched text must
     * match one of four exact strings.
     */
    public final boolean checkMaintenance(boolean skip) throws NetworkErrorException {
        boolean inMaintenance;
        inMaintenance = false;
        if (!skip) {
            String maintenance = HttpHelper.fetchText(maintenanceUrl, "none");
            // Both quoted and unquoted keys are accepted, but any extra whitespace or other field
            // makes the text match nothing and raises NetworkErrorException.
            if (maintenance.equals("{\"status\":true}") || maintenance.equals("{status:true}"))
                inMaintenance = true;
            else
            if (maintenance.equals("{\"status\":false}") || maintenance.equals("{status:false}"))
                inMaintenance = false;
            else
                throw new NetworkErrorException();
        }
        return inMaintenance;
    }

    public final LegacyAuthResult getLegacyAuth(String token, String platformCode) throws JSONException {
        LegacyAuthResult result;
        // Neither value is URL-encoded before being placed in the body.
        String requestbody = (new StringBuilder("token=")).append(token).append("&platform_code=").append(platformCode).toString();
        org.json.JSONObject jsonresult = HttpHelper.postJson((new StringBuilder(baseUrl)).append("getLegacyAuth").toString(), requestbody);
        if (jsonresult == null)
            result = LegacyAuthResult.ERROR_NETWORK;
        else {
            // Any result_code outside the listed ones maps to ERROR_DEFAULT_10001, the same as
            // code "10001".
            String resultCode = jsonresult.getString("result_code");
            if (resultCode.equals("00000"))
                result = LegacyAuthResult.SUCCESS;
            else
            if (resultCode.equals("10001"))
                result = LegacyAuthResult.ERROR_DEFAULT_10001;
            else
            if (resultCode.equals("10002"))
                result = LegacyAuthResult.ERROR_NOPARAM_10002;
            else
            if (resultCode.equals("10003"))
                result = LegacyAuthResult.ERROR_MASTERTOKEN_EXPIRATION_10003;
            else
            if (resultCode.equals("20001"))
                result = LegacyAuthResult.ERROR_NOUSER_20001;
            else
            if (resultCode.equals("20002"))
                result = LegacyAuthResult.ERROR_UPDATE_MISS_20002;
            else
            if (resultCode.equals("20003"))
                result = LegacyAuthResult.ERROR_UNNECESSARY_20003;
            else
                result = LegacyAuthResult.ERROR_DEFAULT_10001;
        }
        return result;
    }
}
