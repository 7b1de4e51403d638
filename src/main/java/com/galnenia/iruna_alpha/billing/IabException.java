package com.galnenia.iruna_alpha.billing;

/**
 * A billing operation that failed, with its result.
 */
public final class IabException extends Exception
{
    final IabResult result;

    public IabException(IabResult result)
    {
        super(result.message);
        this.result = result;
    }
}
