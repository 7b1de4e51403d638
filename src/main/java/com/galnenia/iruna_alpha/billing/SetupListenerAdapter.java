/*
 * Callback for the startSetup call made by BillingHelper.setup; it only logs the outcome. The
 * query methods rely on the helper's own setupDone flag instead.
 */
package com.galnenia.iruna_alpha.billing;

import android.util.Log;

final class SetupListenerAdapter
    implements SetupFinishedListener
{

    final BillingHelper owner;

    SetupListenerAdapter(BillingHelper billinghelper)
    {
        owner = billinghelper;
    }

    @Override
    public final void onSetupFinished(IabResult iabresult)
    {
        Log.d("DEBUG", "Setup finished.");
        if (!iabresult.isSuccess())
        {
            Log.d("DEBUG", (new StringBuilder()).append("Problem setting up in-app billing: ").append(iabresult).toString());
            return;
        }
        if (owner.helper != null)
        {
            Log.d("DEBUG", "Setup successful");
        }
    }
}
