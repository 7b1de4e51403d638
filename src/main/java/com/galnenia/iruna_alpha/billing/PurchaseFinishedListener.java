/*
 * Callback handed the result of a purchase flow and its purchase.
 */
package com.galnenia.iruna_alpha.billing;

public interface PurchaseFinishedListener
{
    void onPurchaseFinished(IabResult result, Purchase purchase);
}
