package com.galnenia.iruna_alpha;

import android.util.Log;

import com.galnenia.iruna_alpha.billing.Purchase;

/**
 * STAND-IN for the purchase analytics service the game reported to (not part of this build): it
 * only writes the purchase to the log.
 */
public final class AnalyticsHelper
{
    private AnalyticsHelper()
    {
    }

    public static void reportPurchase(Purchase purchase)
    {
        Log.i("AnalyticsHelper", "purchase " + purchase.sku + " " + purchase.orderId);
    }
}
