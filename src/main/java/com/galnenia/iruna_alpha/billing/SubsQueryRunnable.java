/*
 * Run on the UI thread by queryInventorySubs; starts an asynchronous query whose result goes to
 * SubsInventoryListener.
 */
package com.galnenia.iruna_alpha.billing;

final class SubsQueryRunnable
    implements Runnable
{

    final BillingHelper owner;

    SubsQueryRunnable(BillingHelper billinghelper)
    {
        owner = billinghelper;
    }

    @Override
    public final void run()
    {
        owner.helper.queryInventoryAsync(owner.subsQueryListener);
    }
}
