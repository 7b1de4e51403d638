/*
 * Holds the result of an inventory query in two maps filled by the billing helper. getAllPurchases
 * returns a new list of the purchase values, so callers can walk it while BillingHelper changes
 * its own lists. getSkusByType returns the SKUs of purchases whose itemType equals the given
 * string, and an empty list when none match.
 */
package com.galnenia.iruna_alpha.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Inventory
{

    Map<String, SkuDetails> skuDetails;
    Map<String, Purchase> purchases;

    Inventory()
    {
        skuDetails = new HashMap<>();
        purchases = new HashMap<>();
    }

    final List<Purchase> getAllPurchases()
    {
        return new ArrayList<>(purchases.values());
    }

    final List<String> getSkusByType(String s)
    {
        List<String> arraylist = new ArrayList<>();
        for (Purchase purchase : purchases.values())
        {
            if (purchase.itemType.equals(s))
            {
                arraylist.add(purchase.sku);
            }
        }
        return arraylist;
    }
}
