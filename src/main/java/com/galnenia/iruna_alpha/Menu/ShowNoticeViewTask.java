/*
 * Runs on the UI thread for GameNoticeView.show. It builds the notice web view on first use and
 * attaches its container to the root layout on every run.
 */
package com.galnenia.iruna_alpha.Menu;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.galnenia.iruna_alpha.CrashReporter;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.settings.GameSettings;

final class ShowNoticeViewTask implements Runnable {
    final GameNoticeView view;

    ShowNoticeViewTask(GameNoticeView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        try {
            // Views are built only when missing, so the page loads once and later runs reuse the
            // same WebView and its state.
            if(this.view.webContainer == null || this.view.webView == null) {
                this.view.webContainer = new LinearLayout(ISFramework.getInstance());
                // -1 is MATCH_PARENT, so the container fills the root layout and the web view is
                // positioned inside it by margins.
                ViewGroup.LayoutParams containerParams = new ViewGroup.LayoutParams(-1, -1);
                this.view.webContainer.setLayoutParams(containerParams);
                this.view.webView = new WebView(ISFramework.getInstance());
                // Color 0 gives the web view a fully transparent background.
                this.view.webView.setBackgroundColor(0);
                this.view.webView.setWebViewClient(new GameNoticeViewClient(this.view));
                LinearLayout.LayoutParams webParams = new LinearLayout.LayoutParams(this.view.width, this.view.height);

                webParams.leftMargin = this.view.posX;
                webParams.topMargin = this.view.posY;


                this.view.webView.setLayoutParams(webParams);
                this.view.webContainer.addView(this.view.webView);
                this.view.webView.loadUrl(GameSettings.webBaseUrl + "information?num=5&platform_code=android");

                this.view.webView.requestFocus();

            }

            // This runs even when the views already exist, so the container must not still have a
            // parent. Android's addView throws IllegalStateException in that case, and the catch
            // below reports it.
            ISFramework.getRootLayout().addView(this.view.webContainer);
        } catch (Exception e) {
            CrashReporter.reportException(e);
            e.printStackTrace();
        }

    }
}
