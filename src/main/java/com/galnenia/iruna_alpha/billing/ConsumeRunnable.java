/*
 * Works through the purchases from the last inventory query. Each one-time purchase is registered
 * with the server and is consumed only when registerReceipt returns 0; otherwise it stays
 * unconsumed for a later pass. Subscriptions that carry a developer payload go to OrderDbHelper,
 * which registers and stores new orders. Stored orders missing from this pass are then deleted.
 * inventoryLoaded is cleared at the end, even after an exception.
 */
package com.galnenia.iruna_alpha.billing;

import android.util.Log;

import com.galnenia.iruna_alpha.CrashReporter;

import java.util.ArrayList;
import java.util.Iterator;

final class ConsumeRunnable
    implements Runnable
{

    final BillingHelper owner;

    ConsumeRunnable(BillingHelper billinghelper)
    {
        owner = billinghelper;
    }

    @Override
    public final void run()
    {
        try
        {
            Purchase purchase;
            for (Iterator iterator = owner.inAppPurchases.iterator(); iterator.hasNext();)
            {
                purchase = (Purchase)iterator.next();
                BillingHelper.log("DEBUG", (new StringBuilder()).append("item:").append(purchase.sku).toString());
                // Blocks this thread until the server replies; a nonzero result leaves the
                // purchase unconsumed.
                int i = owner.registerReceipt(purchase.originalJson, purchase.signature, purchase.itemType);
                if (i == 0 && owner.helper != null)
                {
                    try
                    {
                        owner.helper.consume(purchase);
                    }
                    catch (IabException iabexception)
                    {
                        // A failed consume is only logged; the purchase stays owned until a later
                        // pass consumes it.
                        BillingHelper.log("DEBUG", (new StringBuilder()).append("Consume Error:").append(purchase.sku).toString());
                    }
                    BillingHelper.log("DEBUG", (new StringBuilder()).append("Consume success:").append(purchase.sku).toString());
                }
            }

            // Collects the orderIds of the subscriptions handled in this pass. removeStaleOrders
            // deletes every stored row whose orderid is not in this list.
            ArrayList arraylist = new ArrayList();
            arraylist.clear();
            Iterator iterator1 = owner.subsPurchases.iterator();
            while (iterator1.hasNext()) 
            {
                Purchase purchase1 = (Purchase)iterator1.next();
                Log.d("DEBUG", (new StringBuilder()).append("item:").append(purchase1.sku).toString());
                // Purchases with a null or empty payload are skipped, so any stored rows for them
                // are removed as stale.
                if (purchase1.developerPayload != null && purchase1.developerPayload.length() > 0)
                {
                    Log.d("DEBUG", "v3 receipt");
                    BillingHelper.log("DEBUG", (new StringBuilder()).append("signedData ").append(purchase1.originalJson).toString());
                    arraylist.add(purchase1.orderId);
                    OrderDbHelper.saveSubscriptionPurchase(owner.instance, owner.context, purchase1);
                } else
                {
                    Log.d("DEBUG", "v2 receipt");
                }
            }
            OrderDbHelper.removeStaleOrders(owner.instance, owner.context, arraylist);
        }
        catch (Exception exception)
        {
            // Any exception stops the remaining items, but the flag below is still reset.
            CrashReporter.reportException(exception);
        }
        owner.inventoryLoaded = false;
    }
}
