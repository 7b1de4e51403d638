package com.galnenia.iruna_alpha.billing;

/**
 * A product's store listing, as the JSON the store sends for it.
 */
public final class SkuDetails
{
    final String itemType;
    final String json;

    SkuDetails(String itemType, String json)
    {
        this.itemType = itemType;
        this.json = json;
    }
}
