/*
 * Hides the two progress overlay layouts as INVISIBLE (4), so they keep their space. They must
 * already exist from a showProgress create run; if they are null, the failure is reported and
 * ignored.
 */
package com.galnenia.iruna_alpha.Scene;

import com.galnenia.iruna_alpha.CrashReporter;

final class HideWebViewRunnable implements Runnable {

    final WebViewScene scene;

    HideWebViewRunnable(WebViewScene scene) {
        this.scene = scene;
    }

    @Override
    public final void run() {
        try {
            WebViewScene.topLayout.setVisibility(4);
            WebViewScene.bottomLayout.setVisibility(4);
        } catch (Exception e) {
            CrashReporter.reportException(e);
            e.printStackTrace();
        }
    }
}
