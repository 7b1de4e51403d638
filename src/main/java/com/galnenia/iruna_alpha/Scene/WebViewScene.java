/*
 * Game scene that shows the shop in an Android WebView above five GL-drawn buttons. load reads the
 * saved id and token, builds the button ssa and sprites through onResume, and posts WebView
 * creation to the UI thread. The static sceneState then drives update: 9 waits for loading, 0 is
 * normal, 2 starts leaving, 3 and 4 are waiting frames, 1 follows the scene switch, and 5 goes to
 * the version check. ShopWebViewClient, the JavaScript bridge and the runnables reach the scene
 * through its static fields, and all view work is posted to the UI thread as runnables.
 */
package com.galnenia.iruna_alpha.Scene;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.Authenticate;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.ResourceIds;
import com.galnenia.iruna_alpha.SceneManager;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.effect.TextureSprite;
import com.galnenia.iruna_alpha.input.TouchState;
import com.galnenia.iruna_alpha.settings.GameSettings;

import java.io.File;

import org.json.JSONObject;

public class WebViewScene extends BaseScene2 {
    static final String[] hitNames = new String[]{"hit0", "hit1", "hit2", "hit3", "hit4"};
    /**
     * Button images in the order of parts hit0 to hit4; index i is paired with part "hit" + i in
     * onResume.
     */
    static final int[] buttonImageIds = new int[]{ResourceIds.drawableIds.ui_getweb_btn_shop, ResourceIds.drawableIds.ui_getweb_btn_transfer, ResourceIds.drawableIds.ui_getweb_btn_top, ResourceIds.drawableIds.ui_getweb_btn_extend, ResourceIds.drawableIds.ui_getweb_btn_cancel};
    static String[] shopUrls = new String[10];
    static String shopArg = new String();
    static String storeName = new String();
    static String appVersion = new String();
    private static final String[] buttonDataPath = new String[]{"/ui/web_button.dat"};
    private static final String[] partsDataPath = new String[]{"/ui/parts01.dat"};
    static LinearLayout topLayout;
    static LinearLayout middleLayout;
    static LinearLayout bottomLayout;
    static ProgressBar progressBar;
    static Bitmap pendingBitmap;
    /**
     * Upload callback stored by WebChromeChooserClient and handed out by getFileCallback.
     */
    static ValueCallback<Uri> fileCallback;
    /**
     * When false, neither the show nor the hide of the progress view is posted.
     */
    static boolean showProgress = true;
    /**
     * Static, so it is shared by all instances; UI-thread callbacks write it and update reads it
     * each frame.
     */
    static int sceneState;
    private static WebViewScene instance = null;
    /**
     * Product id of the latest subscription check, returned by getLastProductId.
     */
    static String lastProductId = "";

    // The shop's pages, under the site's base URL (GameSettings.webBaseUrl, put in front where they load).
    static {
        AppConstants.getZeroValue();
        shopUrls[0] = "shop.php?act=login&l=shop&a=";
        shopUrls[1] = "shop.php?act=login&l=shop&a=";
        shopUrls[2] = "shop.php?act=login&l=shop&a=";
        shopUrls[3] = "shop.php?act=login&l=shop&a=";
        shopUrls[5] = "shop.php?act=addPoint";
        shopUrls[6] = "shop.php?act=shop";
        shopUrls[7] = "shop.php?act=index#top";
        shopUrls[8] = "shop.php?act=login&l=shop&a=";
        shopUrls[9] = "shop.php?act=login&a=";
    }

    View rootView;
    int sceneId;
    String touchedPart;
    LinearLayout webContainer;
    WebView webView;
    private ProgressDialog progress;
    private FrameLayout frameLayout;
    private AlertDialog.Builder builder;
    private TextureSprite[] hitButtons;
    private int lastAction;
    /**
     * Both come from the "IID" and "AID" preferences in load, as empty strings if absent; they are
     * used in gmoney links and in the billing check.
     */
    String galneniaToken;
    String galneniaId;
    /**
     * Bounds of part size_hit0, shifted down by the GL Y offset, set in onResume.
     */
    int hitX;
    int hitY;
    int hitHeight;
    int hitWidth;

    /**
     * appVersion keeps "9.9.9" unless the package's versionCode can be read.
     */
    public WebViewScene(int sceneId) {
        this.progress = null;
        this.builder = null;
        this.rootView = null;
        this.frameLayout = null;
        this.lastAction = -1;
        sceneState = 0;
        this.sceneId = sceneId;
        this.hitButtons = new TextureSprite[5];
        instance = this;
        appVersion = "9.9.9";
        PackageManager packageManager = ISFramework.getActivity().getPackageManager();

        try {
            PackageInfo info = packageManager.getPackageInfo(ISFramework.getActivity().getPackageName(), 0);
            appVersion = String.valueOf(info.versionCode);
        } catch (Exception ex) {
        }

        Log.i("DEBUG", "version " + appVersion);
        AppConstants.getOneByte();
        storeName = "googleplay";
    }

    /**
     * This.sceneId is always 9 here, whatever sceneId is passed; storeName is spelled
     * "googlePlay", unlike "googleplay" in the other constructor.
     */
    public WebViewScene(int sceneId, String shopArg) {
        this.progress = null;
        this.builder = null;
        this.rootView = null;
        this.frameLayout = null;
        this.lastAction = -1;
        sceneState = 0;
        this.sceneId = 9;
        this.hitButtons = new TextureSprite[5];
        WebViewScene.shopArg = shopArg;
        instance = this;
        appVersion = "9.9.9";
        PackageManager packageManager = ISFramework.getActivity().getPackageManager();

        try {
            PackageInfo info = packageManager.getPackageInfo(ISFramework.getActivity().getPackageName(), 0);
            appVersion = String.valueOf(info.versionCode);
        } catch (Exception ex) {
        }

        Log.i("DEBUG", "version " + appVersion);
        AppConstants.getOneByte();
        storeName = "googlePlay";
    }

    /**
     * Clears the stored callback whatever argument is passed.
     */
    public static void clearFileCallback(ValueCallback<Uri> callback) {
        fileCallback = null;
    }

    void checkSubscription(String productId) {
        lastProductId = productId;
        String[] googleAccounts = Authenticate.getGoogleAccounts();

        if (googleAccounts.length > GameConfig.maxPurchaseAccounts) {
            ISFramework.showAlert(ISFramework.getLocalizedString("google_failed_payment"), ISFramework.getLocalizedString("google_cannotbuy"));
        } else {
            StringBuilder accounts = new StringBuilder();

            for (int i = 0; i < googleAccounts.length; ++i) {
                accounts.append(googleAccounts[i].replace("@gmail.com", ""));

                if (i < googleAccounts.length - 1) {
                    accounts.append("|");
                }
            }

            String params = "platform_code=android&distribution_code=googleplay&galnenia_id=" + this.galneniaId
                    + "&galnenia_token=" + this.galneniaToken + "&product=" + productId
                    + "&purchase_id=" + accounts.toString();

            AppConstants.getZeroValue();
            // PostRequestTask receives the URL and the form body as its two arguments.
            new PostRequestTask().execute(new String[]{GameSettings.webBaseUrl + "api/inappBillingCheck", params});
        }
    }

    void showProgressOnUiThread() {
        if (showProgress) {
            ISFramework.getActivity().runOnUiThread(new ShowWebViewRunnable(this));
        }
    }

    /**
     * Only a JSON reply whose payment_check_code is "00000" starts the subscription purchase. A
     * null result, invalid JSON or a missing field shows cannot-buy; any other code shows
     * already-purchased.
     */
    static void onBillingCheckResult(String result) {
        AppConstants.getZeroValue();
        if (result == null) {
            ISFramework.showAlert(ISFramework.getLocalizedString("google_failed_payment"), ISFramework.getLocalizedString("google_cannotbuy"));
        } else {
            try {
                if (new JSONObject(result).getString("payment_check_code").equals("00000")) {
                    ((ISFramework) ISFramework.getActivity()).startSubscriptionPurchase();
                } else {
                    ISFramework.showAlert(ISFramework.getLocalizedString("google_failed_payment"), ISFramework.getLocalizedString("google_already_purchased"));
                }
            } catch (Exception ex) {
                ISFramework.showAlert(ISFramework.getLocalizedString("google_failed_payment"), ISFramework.getLocalizedString("google_cannotbuy"));
            }
        }
    }

    void hideProgressOnUiThread() {
        if (showProgress) {
            ISFramework.getActivity().runOnUiThread(new HideWebViewRunnable(this));
        }
    }

    /**
     * Starts leaving. With state 2 the next update destroys the WebView and moves to 3, the update
     * after that moves to 4, and the third switches to the default scene and sets 1.
     */
    public static void requestReturn() {
        sceneState = 2;
    }

    // Bridge the shop page calls as "iruna": startGame closes the page and returns to the game.
    static final class JavaScriptObject {
        final WebViewScene scene;

        JavaScriptObject(WebViewScene scene) {
            this.scene = scene;
        }

        @android.webkit.JavascriptInterface
        public void startGame() {
            requestReturn();
        }
    }

    public static String getLastProductId() {
        return lastProductId;
    }

    public static ValueCallback<Uri> getFileCallback() {
        return fileCallback;
    }

    private static void deleteButtonSsa() {
        NativeUImanager.deleteSsaFile(buttonDataPath[0]);
    }

    /**
     * Posts DestroyWebViewRunnable to the UI thread; called when leaving through state 2 and on
     * unload.
     */
    private void openShop() {
        ISFramework.getActivity().runOnUiThread(new DestroyWebViewRunnable(this));
    }

    /**
     * onResume must run before setHitAlpha, because it creates the hitButtons that setHitAlpha
     * changes. State 9 makes update wait until the activity has finished loading.
     */
    @Override
    public final void load() {
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences prefs = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0);
        this.galneniaToken = prefs.getString("IID", "");
        this.galneniaId = prefs.getString("AID", "");
        this.onResume();
        this.setHitAlpha(0);
        sceneState = 9;
        ISFramework.getActivity().beginLoading();
        ISFramework.getActivity().runOnUiThread(new CreateWebViewRunnable(this));
    }

    /**
     * Touches are ignored in states 6, 7 and 9. Otherwise the first touched part name is stored,
     * and a NavigationRunnable is posted when the second name is "DOWN" and a WebView exists.
     */
    @Override
    public final void onTouch(MotionEvent event) {
        TouchState.updateFromEvent(event);
        if (sceneState != 6 && sceneState != 7 && sceneState != 9) {
            NativeUImanager.updateTouchParts(buttonDataPath[0]);
            this.touchedPart = NativeUImanager.partNames[0];
            if (NativeUImanager.partNames[1].equals("DOWN") && this.webView != null) {
                ISFramework.getActivity().runOnUiThread(new NavigationRunnable(this));
            }
        }

    }

    /**
     * Resets the state and dims the buttons before posting the page load to the UI thread.
     */
    public final void showUrl(String url) {
        sceneState = 0;
        this.setHitAlpha(0);
        ISFramework.getActivity().runOnUiThread(new LoadUrlRunnable(this, url));
    }

    /**
     * Key code 4 is KeyEvent.KEYCODE_BACK; the press is only consumed here and handled in onKeyUp.
     */
    @Override
    public final boolean onKeyDown(int keyCode) {
        boolean result = false;
        if (keyCode == 4) {
            result = true;
        }

        return result;
    }

    /**
     * Runs each frame. State 5 hands off to VersionCheckScene and skips the rest, and state 9
     * returns early until loading ends, then becomes 0. After that, states 2, 3 and 4 each advance
     * one step per frame.
     */
    @Override
    public final void update() {
        if (sceneState == 5) {
            SceneManager.getInstance().changeScene(new VersionCheckScene());
        } else {
            if (sceneState == 9) {
                if (ISFramework.getActivity().isLoading()) {
                    return;
                }

                sceneState = 0;
            }

            if (this.webView != null) {
                // Posted every frame while a WebView exists, so page progress is polled rather
                // than reported to the scene.
                ISFramework.getActivity().runOnUiThread(new ProgressCheckRunnable(this));
            }

            if (sceneState == 2) {
                this.openShop();
                GameSettings.getInstance().fetchAccountId();
                sceneState = 3;
            } else if (sceneState == 3) {
                sceneState = 4;
            } else if (sceneState == 4) {
                sceneState = 1;
                SceneManager.getInstance().switchScene(SceneManager.getInstance().createDefaultScene());
            }
        }

    }

    /**
     * Back goes back in WebView history when it can, and otherwise starts leaving with state 2; it
     * is consumed even before the WebView exists.
     */
    @Override
    public final boolean onKeyUp(int keyCode) {
        boolean result = false;
        if (keyCode == 4) {
            if (this.webView != null) {
                if (this.webView.canGoBack()) {
                    this.webView.goBack();
                } else {
                    sceneState = 2;
                }
            }

            result = true;
        }

        return result;
    }

    @Override
    public final void draw() {
        GlGraphics.clearBlack();
        GlGraphics.setupOrtho();
        // Buttons are skipped in state 5, the state in which update switches to VersionCheckScene.
        if (sceneState != 5) {
            NativeUImanager.drawSsaOne(buttonDataPath[0]);

            for (int i = 0; i < 5; ++i) {
                this.hitButtons[i].draw();
            }
        }

    }

    /**
     * Mode 0 dims all five buttons to alpha 128 unless lastAction is 0, mode 1 always dims them,
     * and any other mode makes them opaque at 255.
     */
    public final void setHitAlpha(int mode) {
        int i;
        switch (mode) {
            case 0:
                if (this.lastAction != 0) {
                    for (i = 0; i < 5; ++i) {
                        this.hitButtons[i].setAlpha(128);
                    }
                }
                break;
            case 1:
                for (i = 0; i < 5; ++i) {
                    this.hitButtons[i].setAlpha(128);
                }
                break;
            default:
                for (i = 0; i < 5; ++i) {
                    this.hitButtons[i].setAlpha(255);
                }
                break;
        }

    }

    @Override
    public final void unload() {
        // Destroys the WebView, frees the button ssa and sprite textures, then deletes the file at
        // AppConstants.bugReportPath if it exists, without checking the result.
        this.openShop();
        deleteButtonSsa();

        for (int i = 0; i < 5; ++i) {
            this.hitButtons[i].release();
        }

        File file = new File(AppConstants.bugReportPath);
        if (file.exists()) {
            file.delete();
        }

    }

    @Override
    public final void onResume() {
        // Deletes any earlier button ssa so a resume loads it again. If either raw resource comes
        // back empty, the load is skipped, but the position queries below still run.
        deleteButtonSsa();
        byte[] ssaData = NativeUImanager.readRawResource(ResourceIds.drawableIds.ui_getweb_dat);
        byte[] btnData = NativeUImanager.readRawResource(ResourceIds.drawableIds.ui_getweb_btn_dat);
        if (ssaData.length != 0 && btnData.length != 0) {
            NativeUImanager.loadSSaFromByteB(buttonDataPath[0], partsDataPath[0], ssaData, btnData, 2.0F);
        }

        // Bounds come as left, top, right, bottom. For example {10,20,110,60} with a Y offset of 5
        // gives x 10, y 25, width 100 and height 40.
        int[] size = NativeUImanager.getPartsPosition(buttonDataPath[0], "size_hit0");
        size[1] += GlGraphics.getOffsetY();
        size[3] += GlGraphics.getOffsetY();
        this.hitX = size[0];
        this.hitY = size[1];
        this.hitWidth = size[2] - size[0];
        this.hitHeight = size[3] - size[1];

        for (int i = 0; i < 5; ++i) {
            int[] rect = NativeUImanager.getPartsPosition(buttonDataPath[0], "hit" + i);
            this.hitButtons[i] = new TextureSprite();
            this.hitButtons[i].loadResourceWithFlag(buttonImageIds[i], true);
            // Square button centred horizontally in its hit area
            this.hitButtons[i].setPosition(rect[0] + (rect[2] - rect[0] - rect[3] + rect[1]) / 2, rect[1]);
            // The side is the hit area's height, e.g. rect {0,0,100,40} gives a 40-by-40 button
            // placed at x 30 by the line above.
            this.hitButtons[i].setSize(rect[3] - rect[1], rect[3] - rect[1]);
        }

    }
}
