package com.galnenia.iruna_alpha.billing;

/**
 * The outcome of a billing operation: the store's response code (0 is OK) and a message.
 */
public final class IabResult
{
    final int response;
    final String message;

    public IabResult(int response, String message)
    {
        this.response = response;
        this.message = message;
    }

    public final boolean isSuccess()
    {
        return response == 0;
    }

    public final boolean isFailure()
    {
        return !isSuccess();
    }

    @Override
    public String toString()
    {
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
