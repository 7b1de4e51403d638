/*
 * Tears down what CreateWebViewRunnable built. It detaches the container, then stops, clears and
 * destroys the WebView. When showProgress is set, it removes both overlay layouts and recycles the
 * bitmap. The backdrop and container references stay set. Because webView becomes null, the next
 * create run still rebuilds the container and WebView.
 */
package com.galnenia.iruna_alpha.Scene;

import com.galnenia.iruna_alpha.CrashReporter;
import com.galnenia.iruna_alpha.ISFramework;

final class DestroyWebViewRunnable implements Runnable {

    final WebViewScene scene;

    DestroyWebViewRunnable(WebViewScene scene) {
        this.scene = scene;
    }

    @Override
    public final void run() {
        try {
            ISFramework.getMainLayout().removeView(this.scene.webContainer);
            if (this.scene.webView != null) {
                this.scene.webView.stopLoading();
                this.scene.webView.clearCache(true);
                this.scene.webView.clearView();
                ISFramework.getActivity().unregisterForContextMenu(this.scene.webView);
                this.scene.webView.destroy();
                // Clearing the reference is what makes CreateWebViewRunnable rebuild on its next
                // run, and it stops later runnables from touching a destroyed view.
                this.scene.webView = null;
            }
            // Overlays exist only if showProgress was set when they were created, so each one is
            // null-checked before removal.
            if (WebViewScene.showProgress) {
                if (WebViewScene.topLayout != null) {
                    ISFramework.getMainLayout().removeView(WebViewScene.topLayout);
                }
                if (WebViewScene.bottomLayout != null) {
                    ISFramework.getMainLayout().removeView(WebViewScene.bottomLayout);
                }
                if (WebViewScene.pendingBitmap != null) {
                    WebViewScene.pendingBitmap.recycle();
                }
            }
        } catch (Exception e) {
            CrashReporter.reportException(e);
            e.printStackTrace();
        }
    }
}
