/*
 * Callback handed a purchase and the result of consuming it.
 */
package com.galnenia.iruna_alpha.billing;

public interface ConsumeFinishedListener
{
    void onConsumeFinished(Purchase purchase, IabResult result);
}
