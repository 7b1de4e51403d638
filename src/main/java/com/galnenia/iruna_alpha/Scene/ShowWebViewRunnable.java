/*
 * Shows the two progress overlay layouts as VISIBLE (0). They must exist from a showProgress
 * create run; a null is reported and ignored.
 */
package com.galnenia.iruna_alpha.Scene;

import com.galnenia.iruna_alpha.CrashReporter;

final class ShowWebViewRunnable implements Runnable {

    final WebViewScene scene;

    ShowWebViewRunnable(WebViewScene scene) {
        this.scene = scene;
    }

    @Override
    public final void run() {
        try {
            WebViewScene.topLayout.setVisibility(0);
            WebViewScene.bottomLayout.setVisibility(0);
        } catch (Exception e) {
            CrashReporter.reportException(e);
            e.printStackTrace();
        }
    }
}
