package com.galnenia.auth.view;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps every page load inside the dialog's WebView.
 */
class WebViewClientImpl extends WebViewClient {
    /**
     * Returning false lets this WebView load the URL itself instead of passing it to another app.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }
}
