package com.galnenia.iruna_alpha.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

/**
 * STAND-IN for the store side of in-app billing (the store's billing service is not part of this
 * build). It answers as a store where nothing is paid: setup succeeds, the inventory is empty,
 * every purchase flow ends unpaid (cancelled) and nothing can be consumed.
 */
public final class IabHelper
{
    static final int RESULT_OK = 0;
    static final int RESULT_USER_CANCELED = 1;
    static final int RESULT_ITEM_NOT_OWNED = 8;

    boolean setupDone = false;
    boolean disposed = false;
    boolean debugLogging = false;
    Context context;
    ServiceConnection serviceConnection;
    Object service;
    PurchaseFinishedListener purchaseListener;
    /** JSON and signature of the last purchase the store returned; none here. */
    String purchaseData = "";
    String dataSignature = "";

    public IabHelper(Context context)
    {
        this.context = context.getApplicationContext();
    }

    void enableDebugLogging(boolean enable)
    {
        debugLogging = enable;
    }

    void logDebug(String message)
    {
        if (debugLogging)
        {
            android.util.Log.d("IabHelper", message);
        }
    }

    void startSetup(SetupFinishedListener listener)
    {
        setupDone = true;
        listener.onSetupFinished(new IabResult(RESULT_OK, "Setup successful."));
    }

    void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode,
            PurchaseFinishedListener listener, String developerPayload)
    {
        purchaseListener = listener;
        purchaseData = "";
        dataSignature = "";
        listener.onPurchaseFinished(new IabResult(RESULT_USER_CANCELED, "Purchase not made: " + sku), null);
    }

    boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        return false;
    }

    void queryInventoryAsync(QueryInventoryListener listener)
    {
        listener.onQueryInventoryFinished(new IabResult(RESULT_OK, "Inventory refresh successful."), new Inventory());
    }

    void consume(Purchase purchase) throws IabException
    {
        throw new IabException(new IabResult(RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.sku));
    }

    void consumeAsync(Purchase purchase, ConsumeFinishedListener listener)
    {
        listener.onConsumeFinished(purchase, new IabResult(RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.sku));
    }
}
