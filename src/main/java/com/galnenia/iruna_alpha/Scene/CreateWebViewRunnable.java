/*
 * Builds the shop WebView and its overlays and attaches them to the main layout. On first use, or
 * after DestroyWebViewRunnable has cleared webView, it creates a full-screen backdrop that
 * swallows touches. It then creates a LinearLayout holding a JavaScript-enabled WebView, loads a
 * URL built from the scene's id and credentials, and places the WebView on the scene's hit
 * rectangle. When showProgress is set, it adds an image square and a progress spinner centred on
 * that rectangle. It changes views, so it has to run on the UI thread, and it reports any
 * exception and keeps going.
 */
package com.galnenia.iruna_alpha.Scene;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.galnenia.iruna_alpha.CrashReporter;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.ResourceIds;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.settings.GameSettings;
import com.gloczus.iruna_th.R;

final class CreateWebViewRunnable implements Runnable {

    final WebViewScene scene;

    CreateWebViewRunnable(WebViewScene scene) {
        this.scene = scene;
    }

    @Override
    public final void run() {
        try {
            // Views are rebuilt only when one of them is missing. Otherwise the existing container
            // is reused and only attached again below.
            if (this.scene.webContainer == null || this.scene.webView == null) {
                // The backdrop is made once and kept across rebuilds, because
                // DestroyWebViewRunnable never removes it.
                if (this.scene.rootView == null) {
                    this.scene.rootView = new View(ISFramework.getActivity());
                    this.scene.rootView.setBackgroundColor(-2147417855);
                    // TouchConsumer returns true, so touches that land on the backdrop never reach
                    // the views beneath it.
                    this.scene.rootView.setOnTouchListener(new TouchConsumer(this));
                    // The backdrop starts GONE (8) and takes no space until something sets it
                    // visible.
                    this.scene.rootView.setVisibility(8);
                    // -1 is MATCH_PARENT, so the backdrop covers the whole main layout.
                    ISFramework.getMainLayout().addView(this.scene.rootView, new ViewGroup.LayoutParams(-1, -1));
                }
                this.scene.webContainer = new LinearLayout(ISFramework.getActivity());
                this.scene.webContainer.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
                this.scene.webView = new WebView(ISFramework.getActivity());
                this.scene.webView.setWebViewClient(new ShopWebViewClient(this));
                this.scene.webView.setWebChromeClient(new WebChromeChooserClient(this.scene));
                this.scene.webContainer.addView(this.scene.webView);
                this.scene.webView.getSettings().setJavaScriptEnabled(true);
                String url;
                // Scene id 9 builds its query from storeName and appends shopArg. Every other id
                // uses fixed platform and store values. In both cases sceneId must be a valid
                // index into shopUrls, or the lookup throws and is caught below.
                if (this.scene.sceneId == 9) {
                    url = GameSettings.webBaseUrl + WebViewScene.shopUrls[this.scene.sceneId]
                            + this.scene.galneniaId
                            + "&s="
                            + this.scene.galneniaToken
                            + "&d="
                            + WebViewScene.storeName
                            + "&world=1&version="
                            + WebViewScene.appVersion
                            + "&"
                            + WebViewScene.shopArg;
                    this.scene.webView.loadUrl(url);
                } else {
                    url = GameSettings.webBaseUrl + WebViewScene.shopUrls[this.scene.sceneId]
                            + this.scene.galneniaId
                            + "&s="
                            + this.scene.galneniaToken
                            + "&p=android&d=googleplay&world=1&version="
                            + WebViewScene.appVersion;
                    this.scene.webView.loadUrl(url);
                }
                // The WebView is sized and offset to the scene's hit rectangle inside the
                // full-screen container, through margins.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(this.scene.hitWidth, this.scene.hitHeight);
                params.leftMargin = this.scene.hitX;
                params.topMargin = this.scene.hitY;
                this.scene.webView.setLayoutParams(params);
                this.scene.webView.requestFocus();
                this.scene.webView.requestFocus();
                // The bridge is exposed to page scripts under the name "iruna". It works only
                // because JavaScript was enabled above.
                WebViewScene.JavaScriptObject bridge = new WebViewScene.JavaScriptObject(this.scene);
                this.scene.webView.addJavascriptInterface(bridge, "iruna");
            }
            // This runs every time, including when the views were reused. DestroyWebViewRunnable
            // removes the container to balance it.
            ISFramework.getMainLayout().addView(this.scene.webContainer);
            if (WebViewScene.showProgress) {
                Resources resources = ISFramework.getMainLayout().getResources();
                R.drawable drawableIds = ResourceIds.drawableIds;
                WebViewScene.pendingBitmap = BitmapFactory.decodeResource(resources, 2130837509);
                WebViewScene.middleLayout = new LinearLayout(ISFramework.getMainLayout().getContext());
                // The overlay square is 64 px scaled by view height over 480. For example, a view
                // height of 960 gives 64 × 2 = 128 px.
                int width = (int) (64.0f * (GlGraphics.getViewHeight() / 480.0f));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
                // This centres the square in the hit rectangle. With hitX 100, hitWidth 600 and
                // width 128, the left margin is 100 + 300 - 64 = 336.
                params.leftMargin = this.scene.hitX + (this.scene.hitWidth / 2) - (width / 2);
                params.topMargin = this.scene.hitY + (this.scene.hitHeight / 2) - (width / 2);
                WebViewScene.middleLayout.setLayoutParams(params);
                WebViewScene.middleLayout.setBackgroundDrawable(new BitmapDrawable(WebViewScene.pendingBitmap));
                WebViewScene.topLayout = new LinearLayout(ISFramework.getMainLayout().getContext());
                WebViewScene.topLayout.setOrientation(0);
                WebViewScene.topLayout.addView(WebViewScene.middleLayout);
                WebViewScene.progressBar = new ProgressBar(ISFramework.getMainLayout().getContext(), null, 16842871);
                // The same params object is reused for the spinner, so the spinner sits exactly
                // over the image square in its own layout.
                WebViewScene.progressBar.setLayoutParams(params);
                WebViewScene.progressBar.bringToFront();
                WebViewScene.progressBar.setVisibility(0);
                WebViewScene.bottomLayout = new LinearLayout(ISFramework.getMainLayout().getContext());
                WebViewScene.bottomLayout.addView(WebViewScene.progressBar);
                // The spinner's layout is added before the image's layout and then brought to the
                // front, so the spinner draws on top.
                ISFramework.getMainLayout().addView(WebViewScene.bottomLayout);
                ISFramework.getMainLayout().addView(WebViewScene.topLayout);
                ISFramework.getMainLayout().bringChildToFront(WebViewScene.bottomLayout);
            }
        } catch (Exception e) {
            // Errors are reported and swallowed. A failure partway through can leave some views
            // attached and others missing.
            CrashReporter.reportException(e);
            e.printStackTrace();
        }
    }
}
