package com.galnenia.iruna_alpha.Menu;

import android.webkit.WebViewClient;

/**
 * WebViewClient with no overrides that keeps a reference to its opener.
 */
class ShopView$1$1 extends WebViewClient {
    final ShopWebViewOpener opener;

    ShopView$1$1(ShopWebViewOpener opener) {
        this.opener = opener;
    }

}
