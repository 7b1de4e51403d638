/*
 * Handles the end of the in-app query. On success it replaces both BillingHelper purchase lists
 * with this result, split by item type, and calls consumeItems if either list has entries. A
 * missing helper, a failed query or an empty result clears inventoryLoaded and stops there.
 */
package com.galnenia.iruna_alpha.billing;

import android.util.Log;

import java.util.Iterator;

final class InventoryListenerAdapter
    implements QueryInventoryListener
{

    final BillingHelper owner;

    InventoryListenerAdapter(BillingHelper billinghelper)
    {
        owner = billinghelper;
    }

    @Override
    public final void onQueryInventoryFinished(IabResult iabresult, Inventory inventory)
    {
        Log.d("DEBUG", "Query inventory finished.");
        if (owner.helper == null)
        {
            owner.inventoryLoaded = false;
            return;
        }
        if (iabresult.isFailure())
        {
            Log.d("DEBUG", (new StringBuilder()).append("Failed to query inventory: ").append(iabresult).toString());
            owner.inventoryLoaded = false;
            return;
        }
        Log.d("DEBUG", "Query inventory was successful.");
        // Clearing first means the lists hold only this query's purchases; SubsInventoryListener,
        // by contrast, merges into subsPurchases.
        owner.inAppPurchases.clear();
        owner.subsPurchases.clear();
        Purchase purchase;
        for (Iterator iterator = inventory.getAllPurchases().iterator(); iterator.hasNext();)
        {
            purchase = (Purchase)iterator.next();
            // Purchases whose type matches neither branch are left out of both lists.
            if (purchase.itemType == "inapp")
            {
                owner.inAppPurchases.add(purchase);
            } else if (purchase.itemType == "subs")
            {
                owner.subsPurchases.add(purchase);
                BillingHelper.log("DEBUG", (new StringBuilder()).append("Course : ").append(purchase.toString()).toString());
            }
        }

        if (owner.inAppPurchases.size() == 0 && owner.subsPurchases.size() == 0)
        {
            owner.inventoryLoaded = false;
            return;
        } else
        {
            // inventoryLoaded stays true here; ConsumeRunnable clears it when its pass ends.
            owner.consumeItems();
            return;
        }
    }
}
