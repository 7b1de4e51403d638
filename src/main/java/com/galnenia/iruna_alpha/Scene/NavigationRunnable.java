/*
 * Maps the scene's touched part name to an action, but only once sceneState is 1 and the page has
 * fully loaded. hitNames[0] plays a sound, sets hit alpha 1 and requests a return. Names 1 to 3
 * open shopUrls 5 to 7. Name 4 steps back in WebView history.
 */
package com.galnenia.iruna_alpha.Scene;

import com.galnenia.iruna_alpha.ISFramework;

final class NavigationRunnable implements Runnable {

    final WebViewScene scene;

    NavigationRunnable(WebViewScene scene) {
        this.scene = scene;
    }

    @Override
    public final void run() {
        // Touches are ignored while a page loads, and before ProgressCheckRunnable first moves
        // sceneState from 0 to 1. A name matching no entry does nothing.
        if (WebViewScene.sceneState == 1 && this.scene.webView.getProgress() >= 100) {
            String touchedPart = this.scene.touchedPart;
            if (touchedPart.equals(WebViewScene.hitNames[0])) {
                ISFramework.playSound(0);
                this.scene.setHitAlpha(1);
                WebViewScene.requestReturn();
            } else if (touchedPart.equals(WebViewScene.hitNames[1])) {
                ISFramework.playSound(0);
                this.scene.showUrl(WebViewScene.shopUrls[5]);
            } else if (touchedPart.equals(WebViewScene.hitNames[2])) {
                ISFramework.playSound(0);
                this.scene.showUrl(WebViewScene.shopUrls[6]);
            } else if (touchedPart.equals(WebViewScene.hitNames[3])) {
                ISFramework.playSound(0);
                this.scene.showUrl(WebViewScene.shopUrls[7]);
            } else if (touchedPart.equals(WebViewScene.hitNames[4])) {
                ISFramework.playSound(0);
                this.scene.webView.goBack();
            }
        }
    }
}
