/*
 * Handles the end of the subscription query. On success it merges subscription purchases into
 * subsPurchases without clearing it, adding only SKUs not already listed. It then clears
 * inventoryLoaded and calls onSubscriptionsQueried on ISFramework. A missing helper or a failed
 * query clears the flag without that call.
 */
package com.galnenia.iruna_alpha.billing;

import android.util.Log;

import com.galnenia.iruna_alpha.ISFramework;

import java.util.Iterator;

final class SubsInventoryListener
    implements QueryInventoryListener
{

    final BillingHelper owner;

    SubsInventoryListener(BillingHelper billinghelper)
    {
        owner = billinghelper;
    }

    @Override
    public final void onQueryInventoryFinished(IabResult iabresult, Inventory inventory)
    {
        Log.d("DEBUG", "Query inventory(subscription) finished.");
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
        Iterator iterator1 = inventory.getAllPurchases().iterator();
        do
        {
            if (!iterator1.hasNext())
            {
                break;
            }
            Purchase purchase = (Purchase)iterator1.next();
            if (purchase.itemType == "subs")
            {
                // The check is by SKU only. For example, if the list holds X and the query returns
                // X and Y, only Y is added, even when the query's X is a different order.
                boolean flag = false;
                for (Iterator iterator = owner.subsPurchases.iterator(); iterator.hasNext();)
                {
                    Purchase purchase1 = (Purchase)iterator.next();
                    BillingHelper.log("DEBUG", (new StringBuilder()).append("-check  ").append(purchase.sku).append(" : ").append(purchase1.sku).toString());
                    if (purchase1.sku.equals(purchase.sku))
                    {
                        flag = true;
                    }
                }

                if (!flag)
                {
                    owner.subsPurchases.add(purchase);
                }
                // Logged for every subscription in the result, whether it was added or not.
                BillingHelper.log("DEBUG", (new StringBuilder()).append("Course : ").append(purchase.toString()).toString());
            }
        } while (true);
        owner.inventoryLoaded = false;
        ((ISFramework)ISFramework.getInstance()).onSubscriptionsQueried();
    }
}
