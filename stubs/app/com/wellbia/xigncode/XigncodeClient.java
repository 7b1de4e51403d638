package com.wellbia.xigncode;

/**
 * STAND-IN for the anti-cheat client library (not part of this build). It keeps the user id it is
 * given and checks nothing.
 */
public final class XigncodeClient
{
    private static final XigncodeClient instance = new XigncodeClient();
    private String userInfo = "";

    private XigncodeClient()
    {
    }

    public static XigncodeClient getInstance()
    {
        return instance;
    }

    public void setUserInfo(String userInfo)
    {
        this.userInfo = userInfo;
    }
}
