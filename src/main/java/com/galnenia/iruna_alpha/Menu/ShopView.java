/*
 * Menu screen for the shop web view. Leaving it clears the shared open flag and posts
 * ShopWebViewCloser to the UI thread.
 */
package com.galnenia.iruna_alpha.Menu;

import android.webkit.WebView;
import android.widget.LinearLayout;

import com.galnenia.iruna_alpha.ISFramework;

public final class ShopView extends MenuScreen {
    /**
     * Shared by every ShopView. Also cleared by ShopViewJavaScriptObject.startGame.
     */
    static boolean shopOpen = false;

    WebView webView;
    LinearLayout container;
    int left;
    int top;
    int width;
    int height;

    @Override
    public final void onExit() {
        shopOpen = false;
        ISFramework.getInstance().runOnUiThread(new ShopWebViewCloser(this));
    }

    @Override
    public final void unload() {
    }
}
