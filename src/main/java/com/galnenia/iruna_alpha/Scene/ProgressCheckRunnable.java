/*
 * Polls the WebView's load progress. Below 100 it sets hit alpha to 0 and shows the progress
 * overlay. At 100 it moves sceneState from 0 to 1, which lets NavigationRunnable act, then sets
 * hit alpha to -1 and hides the overlay.
 */
package com.galnenia.iruna_alpha.Scene;

final class ProgressCheckRunnable implements Runnable {

    final WebViewScene scene;

    ProgressCheckRunnable(WebViewScene scene) {
        this.scene = scene;
    }

    @Override
    public final void run() {
        if (this.scene.webView.getProgress() < 100) {
            this.scene.setHitAlpha(0);
            this.scene.showProgressOnUiThread();
        } else {
            // Only state 0 is promoted, so any other sceneState value is left unchanged.
            if (WebViewScene.sceneState == 0) {
                WebViewScene.sceneState = 1;
            }
            this.scene.setHitAlpha(-1);
            this.scene.hideProgressOnUiThread();
        }
    }
}
