package com.galnenia.auth;

/**
 * What AuthApi.loginAccount read from the server: the status, and on a token answer the master
 * token, the platform ("android" or "ios") the token is for, and that platform's token.
 */
public final class LoginResponse {
    private final ApiStatus status;
    private final String masterToken;
    private final String platform;
    private final String token;

    public LoginResponse(ApiStatus status)
    {
        this(status, null, null, null);
    }

    public LoginResponse(ApiStatus status, String masterToken, String platform, String token)
    {
        this.status = status;
        this.masterToken = masterToken;
        this.platform = platform;
        this.token = token;
    }

    public final ApiStatus getStatus()
    {
        return status;
    }

    public final String getMasterToken()
    {
        return masterToken;
    }

    public final String getPlatform()
    {
        return platform;
    }

    public final String getToken()
    {
        return token;
    }
}
