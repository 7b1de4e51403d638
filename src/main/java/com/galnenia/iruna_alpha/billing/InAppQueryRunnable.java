/*
 * Run on the UI thread by queryInventory; starts an asynchronous query whose result goes to
 * BillingHelper's queryListener.
 */
package com.galnenia.iruna_alpha.billing;

final class InAppQueryRunnable
    implements Runnable
{

    final BillingHelper owner;

    InAppQueryRunnable(BillingHelper billinghelper)
    {
        owner = billinghelper;
    }

    @Override
    public final void run()
    {
        owner.helper.queryInventoryAsync(owner.queryListener);
    }
}
