/*
 * Loads a URL into the scene's WebView when run. The WebView is read at that moment, so the run
 * must fall between creation and destruction.
 */
package com.galnenia.iruna_alpha.Scene;

final class LoadUrlRunnable implements Runnable {

    final String url;
    final WebViewScene scene;

    LoadUrlRunnable(WebViewScene scene, String url) {
        this.scene = scene;
        this.url = url;
    }

    @Override
    public final void run() {
        this.scene.webView.loadUrl(this.url);
    }
}
