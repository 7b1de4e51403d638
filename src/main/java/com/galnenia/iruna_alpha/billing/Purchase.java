package com.galnenia.iruna_alpha.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store reports it: its JSON (orderId, productId, developerPayload, ...) and
 * the store's signature of that JSON.
 */
public final class Purchase
{
    public final String itemType;
    public final String originalJson;
    public final String signature;
    public final String orderId;
    public final String sku;
    public final String developerPayload;

    /** itemType is "inapp" or "subs". */
    public Purchase(String itemType, String json, String signature) throws JSONException
    {
        this.itemType = itemType;
        this.originalJson = json;
        this.signature = signature;
        JSONObject object = new JSONObject(json);
        orderId = object.optString("orderId");
        sku = object.optString("productId");
        developerPayload = object.optString("developerPayload");
    }

    @Override
    public String toString()
    {
        return "PurchaseInfo(type:" + itemType + "):" + originalJson;
    }
}
