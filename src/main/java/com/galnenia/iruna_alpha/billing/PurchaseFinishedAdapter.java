/*
 * Handles the end of the flow that launchPurchaseFlow starts. A failed result, a missing helper,
 * or empty purchase data or signature ends it with no state change. Otherwise it marks a purchase
 * pending and registers the receipt. If the server accepts, a subscription is stored through
 * saveOrder and a one-time item is consumed asynchronously.
 */
package com.galnenia.iruna_alpha.billing;

import android.util.Log;

import com.galnenia.iruna_alpha.ISFramework;

final class PurchaseFinishedAdapter
    implements PurchaseFinishedListener
{

    final BillingHelper owner;

    PurchaseFinishedAdapter(BillingHelper billinghelper)
    {
        owner = billinghelper;
    }

    @Override
    public final void onPurchaseFinished(IabResult iabresult, Purchase purchase)
    {
        Log.d("DEBUG", (new StringBuilder()).append("Purchase finished: ").append(iabresult).toString());
        BillingHelper.log("DEBUG", (new StringBuilder()).append("purchase: ").append(purchase).toString());
        if (owner.helper == null)
        {
            return;
        }
        if (iabresult.isFailure())
        {
            Log.d("DEBUG", (new StringBuilder()).append("Error purchasing: ").append(iabresult).toString());
            return;
        }
        // The raw receipt and signature are read from the helper's fields rather than from
        // purchase.
        if (owner.helper.purchaseData.length() <= 0 || owner.helper.dataSignature.length() <= 0)
        {
            return;
        }
        // Set before the blocking server call so isPurchaseInProgress throws while it runs.
        owner.purchasePending = true;
        if (owner.registerReceipt(owner.helper.purchaseData, owner.helper.dataSignature, purchase.itemType) != 0)
        {
            // A rejected receipt leaves the item unconsumed, so the next inventory pass's
            // ConsumeRunnable tries to register it again.
            return;
        }
        Log.d("DEBUG", "Purchase successful.");
        if (purchase.itemType == "subs")
        {
            OrderDbHelper.saveOrder(ISFramework.getInstance(), owner.helper.purchaseData, owner.helper.dataSignature);
            return;
        }
        if (purchase.itemType == "inapp")
        {
            owner.helper.consumeAsync(purchase, owner.consumeListener);
        }
    }
}
