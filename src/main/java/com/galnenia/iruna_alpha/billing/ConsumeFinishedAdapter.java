/*
 * Receives the result of a consume that PurchaseFinishedAdapter starts asynchronously, and only
 * logs the purchase and the result. Neither success nor failure changes any BillingHelper state.
 */
package com.galnenia.iruna_alpha.billing;

import android.util.Log;

final class ConsumeFinishedAdapter
    implements ConsumeFinishedListener
{

    final BillingHelper owner;

    ConsumeFinishedAdapter(BillingHelper billinghelper)
    {
        owner = billinghelper;
    }

    @Override
    public final void onConsumeFinished(Purchase purchase, IabResult iabresult)
    {
        Log.d("DEBUG", "Consumption finished");
        BillingHelper.log("DEBUG", (new StringBuilder()).append(" Purchase: ").append(purchase).append(", result: ").append(iabresult).toString());
    }
}
