/*
 * Connects the game to an in-app billing helper (IabHelper) and to the game server's receipt
 * check. setup creates and starts the helper. The query methods then post inventory queries to the
 * UI thread, and the listeners fill inAppPurchases and subsPurchases. consumeItems posts a
 * ConsumeRunnable that passes each receipt through registerReceipt before consuming or recording
 * it. registerReceipt starts a CoinRegisterTask and polls the static waitingForResponse flag until
 * the task stores the reply in responseBody, so the two classes share those statics. Developer
 * payloads are an MD5 hex of the stored AID and the package name, followed by a timestamp.
 */
package com.galnenia.iruna_alpha.billing;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.galnenia.iruna_alpha.AnalyticsHelper;
import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.CrashReporter;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BillingHelper
{
    /**
     * Controls only the log helper below; the direct Log.d calls in this package print regardless
     * of it.
     */
    private static boolean debugEnabled = false;
    /**
     * Stays null until setup and becomes null again after dispose; handleActivityResult,
     * launchPurchaseFlow and the listeners check it before use.
     */
    public IabHelper helper = null;
    /**
     * Set to this by the constructor and passed to OrderDbHelper so it can call registerReceipt.
     */
    public BillingHelper instance = null;
    Context context;
    /**
     * The listener objects are created once per BillingHelper and keep a back reference to it, so
     * every query and purchase reports into this instance.
     */
    QueryInventoryListener queryListener = new InventoryListenerAdapter(this);
    QueryInventoryListener subsQueryListener = new SubsInventoryListener(this);
    /**
     * Both lists are null until setup creates them. InventoryListenerAdapter replaces their
     * contents, and SubsInventoryListener only appends to subsPurchases.
     */
    ArrayList<Purchase> inAppPurchases;
    ArrayList<Purchase> subsPurchases;
    /**
     * Set true when a query is posted. It goes back to false when setup is not done, the query
     * fails or finds nothing, or the consume or subscription pass ends.
     */
    boolean inventoryLoaded;
    /**
     * PurchaseFinishedAdapter sets it true before registering a receipt, and registerReceipt
     * clears it once a result code is read or an exception is caught.
     */
    boolean purchasePending;
    PurchaseFinishedListener purchaseListener = new PurchaseFinishedAdapter(this);
    ConsumeFinishedListener consumeListener = new ConsumeFinishedAdapter(this);
    /**
     * Volatile because the task writes it from other threads while registerReceipt polls it in a
     * loop.
     */
    static volatile boolean waitingForResponse = false;
    /**
     * Holds the last server reply; it is reset to empty before each request.
     */
    static String responseBody = "";

    /**
     * Only stores the context; no billing work starts until setup is called.
     */
    public BillingHelper(Context context1)
    {
        context = null;
        inventoryLoaded = false;
        purchasePending = false;
        context = context1;
        instance = this;
        AppConstants.getZeroValue();
    }

    static void log(String s, String s1)
    {
        if (debugEnabled)
        {
            Log.d(s, s1);
        }
    }

    /**
     * Returns "<hash>_<millis>". The hash is 32 lowercase hex digits of MD5 over the AID plus the
     * package name; if MD5 is unavailable, that raw string is used instead. For example, hash h at
     * time t gives "h_t".
     */
    private static String buildDeveloperPayload()
    {
        SharedPreferences sharedpreferences = ISFramework.getInstance().getSharedPreferences("IRUNA_ALPHA", 0);
        String s2 = (new StringBuilder()).append(sharedpreferences.getString("AID", "")).append(ISFramework.getInstance().getPackageName()).toString();
        byte abyte0[] = s2.getBytes();
        String s;
        try
        {
            MessageDigest messagedigest = MessageDigest.getInstance("MD5");
            messagedigest.update(abyte0);
            byte digest[] = messagedigest.digest();
            s = "";
            for (int index = 0; index < digest.length; index++)
            {
                // %02x on a Byte prints it unsigned, so byte -1 becomes "ff" and byte 10 becomes
                // "0a"; each byte always gives two digits.
                s = (new StringBuilder()).append(s).append(String.format("%02x", new Object[] {
                    Byte.valueOf(digest[index])
                })).toString();
            }
        }
        catch (NoSuchAlgorithmException nosuchalgorithmexception)
        {
            nosuchalgorithmexception.printStackTrace();
            s = s2;
        }
        // The timestamp makes each payload distinct. isAlreadyPurchased splits on "_" to get the
        // hash part back.
        String s1 = (new StringBuilder()).append(s).append("_").append(String.valueOf(System.currentTimeMillis())).toString();
        log("DEBUG", (new StringBuilder()).append("payload: ").append(s1).toString());
        return s1;
    }

    /**
     * Sends a receipt (s), its signature (s1) and item type (s2) to the server and returns 0 if it
     * is accepted, otherwise -1. The calling thread blocks until the task replies. A missing
     * receipt_result, an unaccepted result code, or any exception all give -1.
     */
    final int registerReceipt(String s, String s1, String s2)
    {
        int j = 0;
        SharedPreferences sharedpreferences = ISFramework.getInstance().getSharedPreferences("IRUNA_ALPHA", 0);
        String s3 = sharedpreferences.getString("AID", "");
        String s4 = sharedpreferences.getString("IID", "");
        if (s3 != "" && s4 != "")
        {
            log("DEBUG", "sendData");
            try
            {
                URL url = new URL("https://th.game-server.example/api/coinRegisterV3");
                // The body is form-encoded, and only the signature goes through URLEncoder; the
                // receipt JSON is appended as it is.
                String s5 = (new StringBuilder()).append("platform_code=android&galnenia_id=").append(s3).append("&galnenia_token=").append(s4).append("&signature=").append(URLEncoder.encode(s1, "UTF-8")).append("&receipt_data=").append(s).toString();
                // Both statics are reset before execute, so the loop below waits for this request
                // and never reads a reply left over from an earlier one.
                responseBody = "";
                waitingForResponse = true;
                (new CoinRegisterTask()).execute(new String[] {
                    url.toString(), s5
                });
                log("DEBUG", "---wait start---");
                // block until the task has stored the server response
                while (waitingForResponse)
                {
                    // Polls every 20 ms. The calling thread stays blocked for the whole request,
                    // because only CoinRegisterTask clears the flag.
                    Thread.sleep(20L);
                }
                log("DEBUG", "---wait end---");
                String s7 = responseBody;
                log("DEBUG", (new StringBuilder()).append("coinRegister response: ").append(s7).toString());
                // optJSONArray gives null when the key is absent, which leads to the error branch.
                // Only the first transaction in the array is examined.
                JSONArray jsonarray = (new JSONObject(s7)).optJSONArray("receipt_result");
                if (jsonarray != null)
                {
                    Log.d("DEBUG", (new StringBuilder()).append("Transactions:").append(jsonarray.length()).toString());
                    JSONObject jsonobject = jsonarray.getJSONObject(0);
                    int k2 = jsonobject.getInt("result_code");
                    Log.d("DEBUG", (new StringBuilder()).append("result_code:").append(k2).toString());
                    boolean flag;
                    // Accepted codes are 0 and anything strictly between 40000 and 50000. So 40001
                    // and 49999 pass, while 40000 and 50000 fail. Accepted codes other than 0
                    // still return 0 but show no success message and report no analytics.
                    if (k2 == 0 || 40000 < k2 && k2 < 50000)
                    {
                        flag = true;
                    } else
                    {
                        flag = false;
                    }
                    if (flag)
                    {
                        if (k2 == 0)
                        {
                            ISFramework.showMessage(ISFramework.getLocalizedString("google_success_payment"));
                        }
                        // The Purchase is rebuilt from the item type, receipt and signature only
                        // to read its developerPayload for the analytics check.
                        Purchase purchase1 = new Purchase(s2, s, s1);
                        // Analytics is reported only when purchaseReportMode is 1, the code is 0,
                        // and the server's developer_payload equals the one in the receipt.
                        if (1 == GameConfig.purchaseReportMode)
                        {
                            String s11 = jsonobject.getString("developer_payload");
                            if (k2 == 0 && purchase1.developerPayload.equals(s11))
                            {
                                AnalyticsHelper.reportPurchase(purchase1);
                            }
                        }
                        purchasePending = false;
                    } else
                    {
                        Log.d("DEBUG", "coinRegister error");
                        purchasePending = false;
                        j = -1;
                    }
                } else
                {
                    Log.d("DEBUG", "ERROR! no Transaction");
                    j = -1;
                }
            }
            catch (JSONException jsonexception)
            {
                // Every catch below reports the exception to CrashReporter, clears purchasePending
                // and returns -1. MalformedURLException is caught before IOException because it is
                // a subclass.
                CrashReporter.reportExceptionWithNote(jsonexception, "Purchase : JSONException");
                log("DEBUG", "JSON Exception");
                purchasePending = false;
                j = -1;
            }
            catch (MalformedURLException malformedurlexception)
            {
                CrashReporter.reportExceptionWithNote(malformedurlexception, "Purchase : MalformedURLException");
                log("DEBUG", "URL Exception");
                purchasePending = false;
                j = -1;
            }
            catch (IOException ioexception)
            {
                CrashReporter.reportExceptionWithNote(ioexception, "Purchase : IOException");
                log("DEBUG", "IO Exception");
                log("DEBUG", ioexception.toString());
                ioexception.printStackTrace();
                purchasePending = false;
                j = -1;
            }
            catch (Exception exception)
            {
                CrashReporter.reportExceptionWithNote(exception, "Purchase : Exception");
                log("DEBUG", (new StringBuilder()).append("? Exception ").append(exception.toString()).toString());
                purchasePending = false;
                j = -1;
            }
        } else
        {
            j = -1;
        }
        return j;
    }

    public final boolean isInventoryLoaded()
    {
        return inventoryLoaded;
    }

    /**
     * Forwards the activity result to the helper; returns false when there is no helper, before
     * setup or after dispose.
     */
    public final boolean handleActivityResult(int i, int j, Intent intent)
    {
        if (helper == null)
        {
            return false;
        } else
        {
            return helper.handleActivityResult(i, j, intent);
        }
    }

    /**
     * Returns false when there are no subscription purchases. Otherwise it rebuilds the same MD5
     * hash as buildDeveloperPayload and checks each purchase's SKU and the payload part before the
     * first "_". It returns true on the first purchase that passes.
     */
    public final boolean isAlreadyPurchased(String s)
    {
        if (subsPurchases == null || subsPurchases.size() == 0)
        {
            return false;
        }
        SharedPreferences sharedpreferences = ISFramework.getInstance().getSharedPreferences("IRUNA_ALPHA", 0);
        String s1 = sharedpreferences.getString("AID", "");
        String s3 = (new StringBuilder()).append(s1).append(ISFramework.getInstance().getPackageName()).toString();
        byte abyte0[] = s3.getBytes();
        String s2 = "";
        try
        {
            MessageDigest messagedigest = MessageDigest.getInstance("MD5");
            messagedigest.update(abyte0);
            byte digest[] = messagedigest.digest();
            for (int i = 0; i < digest.length; i++)
            {
                s2 = (new StringBuilder()).append(s2).append(String.format("%02x", new Object[] {
                    Byte.valueOf(digest[i])
                })).toString();
            }
            // s3 keeps the unhashed AID plus package string when MD5 is unavailable, matching the
            // fallback in buildDeveloperPayload.
            s3 = s2;
        }
        catch (NoSuchAlgorithmException nosuchalgorithmexception)
        {
            nosuchalgorithmexception.printStackTrace();
        }
        log("DEBUG", (new StringBuilder()).append("hash: ").append(s3).toString());
        for (int j = 0; j < subsPurchases.size(); j++)
        {
            Purchase purchase = subsPurchases.get(j);
            log("DEBUG", (new StringBuilder()).append("purchased? ").append(s).append("  ").append(purchase.sku).append(" ").append(purchase.developerPayload).toString());
            String s6 = purchase.developerPayload.split("_")[0];
            if (purchase.sku.equals(s) && s6 != s3 && s6 != s1)
            {
                log("DEBUG", (new StringBuilder()).append("id: ").append(s6).append("     already purchased.").toString());
                return true;
            }
        }
        return false;
    }

    /**
     * Starts the purchase flow for SKU s and type s1 with request code 1003 and a fresh payload.
     * The result arrives in PurchaseFinishedAdapter. Returns true once the flow is handed off, and
     * false with no helper.
     */
    public final boolean launchPurchaseFlow(String s, String s1)
    {
        if (helper == null)
        {
            return false;
        } else
        {
            String s2 = buildDeveloperPayload();
            helper.launchPurchaseFlow(ISFramework.getInstance(), s, s1, 1003, purchaseListener, s2);
            return true;
        }
    }

    /**
     * Must run before queryInventory and queryInventorySubs, because those read helper.setupDone.
     * It resets both purchase lists and the pending flag, and the outcome is only logged by
     * SetupListenerAdapter.
     */
    public final void setup()
    {
        inAppPurchases = new ArrayList<>();
        subsPurchases = new ArrayList<>();
        purchasePending = false;
        helper = new IabHelper(context);
        helper.enableDebugLogging(false);
        helper.startSetup(new SetupListenerAdapter(this));
    }

    /**
     * Tears the helper down by editing its fields directly. An IllegalStateException from
     * unbindService is ignored. Setting helper to null afterwards makes the listeners and
     * launchPurchaseFlow do nothing.
     */
    public final void dispose()
    {
        if (helper != null)
        {
            IabHelper iabhelper = helper;
            iabhelper.logDebug("Disposing.");
            iabhelper.setupDone = false;
            if (iabhelper.serviceConnection != null)
            {
                iabhelper.logDebug("Unbinding from service.");
                try
                {
                    if (iabhelper.context != null)
                    {
                        iabhelper.context.unbindService(iabhelper.serviceConnection);
                    }
                }
                catch (IllegalStateException illegalstateexception)
                {
                    // ignored
                }
            }
            iabhelper.disposed = true;
            iabhelper.context = null;
            iabhelper.serviceConnection = null;
            iabhelper.service = null;
            iabhelper.purchaseListener = null;
            helper = null;
        }
    }

    /**
     * Sets inventoryLoaded true before posting the query; InventoryListenerAdapter or
     * ConsumeRunnable sets it back to false later.
     */
    public final void queryInventory()
    {
        Log.d("DEBUG", "check inventory");
        if (!helper.setupDone)
        {
            inventoryLoaded = false;
            return;
        } else
        {
            inventoryLoaded = true;
            ISFramework.getInstance().runOnUiThread(new InAppQueryRunnable(this));
            return;
        }
    }

    /**
     * Same as queryInventory, but the results go to SubsInventoryListener, which merges
     * subscriptions and notifies ISFramework.
     */
    public final void queryInventorySubs()
    {
        Log.d("DEBUG", "check inventory");
        if (!helper.setupDone)
        {
            inventoryLoaded = false;
            return;
        } else
        {
            inventoryLoaded = true;
            ISFramework.getInstance().runOnUiThread(new SubsQueryRunnable(this));
            return;
        }
    }

    /**
     * new Handler() binds to the calling thread's looper, so ConsumeRunnable runs later on that
     * same thread, where registerReceipt's blocking calls happen. Always returns true.
     */
    public final boolean consumeItems()
    {
        Handler handler = new Handler();
        handler.post(new ConsumeRunnable(this));
        return true;
    }

    /**
     * Throws IllegalStateException while purchasePending is set; otherwise it returns false.
     */
    public final boolean isPurchaseInProgress()
    {
        if (purchasePending)
        {
            throw new IllegalStateException("Can't start purchase.");
        } else
        {
            return purchasePending;
        }
    }

}
