/*
 * Callback handed the result of an inventory query and the inventory found.
 */
package com.galnenia.iruna_alpha.billing;

public interface QueryInventoryListener
{
    void onQueryInventoryFinished(IabResult result, Inventory inventory);
}
