/*
 * WebViewClient that keeps its ShopWebViewOpener but overrides nothing, so default WebView
 * handling applies.
 */
package com.galnenia.iruna_alpha.Menu;

import android.webkit.WebViewClient;

class ShopViewClient extends WebViewClient {
    final ShopWebViewOpener opener;

    ShopViewClient(ShopWebViewOpener opener) {
        this.opener = opener;
    }

}
