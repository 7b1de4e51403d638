/*
 * Object exposed to page JavaScript, where only @JavascriptInterface methods can be called;
 * startGame just clears ShopView.shopOpen.
 */
package com.galnenia.iruna_alpha.Menu;

import android.webkit.JavascriptInterface;

public class ShopViewJavaScriptObject {
    final ShopView shopView;

    public ShopViewJavaScriptObject(ShopView shopView) {
        this.shopView = shopView;
    }

    @JavascriptInterface
    public void startGame() {
        ShopView.shopOpen = false;
    }
}
