/*
 * On first run, builds a full-screen container holding a transparent WebView placed at the notice
 * view's position and size, starts loading the notice URL, then attaches the container to the root
 * layout.
 */
package com.galnenia.iruna_alpha.Menu;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.galnenia.iruna_alpha.CrashReporter;
import com.galnenia.iruna_alpha.ISFramework;

final class NoticeLoader implements Runnable {
   final NoticeView view;

   NoticeLoader(NoticeView noticeView) {
      this.view = noticeView;
   }

   @Override
   public final void run() {
      try {
         // The views are created once and kept on the notice view; later runs only attach the
         // existing container again.
         if (this.view.container == null || this.view.webView == null) {
            this.view.container = new LinearLayout(ISFramework.getActivity());
            // -1 is MATCH_PARENT for both width and height.
            this.view.container.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
            this.view.webView = new WebView(ISFramework.getActivity());
            this.view.webView.setBackgroundColor(0);
            this.view.webView.setWebViewClient(new NoticeViewClient(this.view));
            android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(this.view.width, this.view.height);
            params.leftMargin = this.view.x;
            params.topMargin = this.view.y;
            this.view.webView.setLayoutParams(params);
            this.view.container.addView(this.view.webView);
            String url = this.view.getNoticeUrl();
            this.view.webView.loadUrl(url);
            this.view.webView.requestFocus();
         }

         ISFramework.getRootLayout().addView(this.view.container);
      } catch (Exception e) {
         CrashReporter.reportException(e);
         e.printStackTrace();
      }
   }
}
