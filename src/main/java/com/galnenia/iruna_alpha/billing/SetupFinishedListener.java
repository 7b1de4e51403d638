/*
 * Callback handed the billing setup's result, which isSuccess checks.
 */
package com.galnenia.iruna_alpha.billing;

public interface SetupFinishedListener
{
    void onSetupFinished(IabResult result);
}
