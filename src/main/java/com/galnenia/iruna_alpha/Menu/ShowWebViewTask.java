/*
 * Puts the notice page on screen. If the container or the WebView is missing, both are rebuilt: a
 * full-screen layout holding a transparent WebView sized and offset from the NoticeView's width,
 * height, x and y, which then loads noticeView.message. The container is then added to the root
 * layout in every case, so calls must alternate with HideWebViewTask; adding a view that already
 * has a parent throws, and that exception is only reported.
 */
package com.galnenia.iruna_alpha.Menu;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.galnenia.iruna_alpha.CrashReporter;
import com.galnenia.iruna_alpha.ISFramework;

final class ShowWebViewTask implements Runnable {
    final NoticeView noticeView;

    ShowWebViewTask(NoticeView nv) {
        noticeView = nv;
    }

    @Override
    public final void run() {
        try {
            if (noticeView.container == null || noticeView.webView == null) {
                noticeView.container = new LinearLayout(ISFramework.getActivity());
                noticeView.container.setLayoutParams(
                        new ViewGroup.LayoutParams(-1, -1));
                noticeView.webView = new WebView(ISFramework.getActivity());
                noticeView.webView.setBackgroundColor(0);
                noticeView.webView.setWebViewClient(new NoticeViewClient(noticeView));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        noticeView.width, noticeView.height);
                lp.leftMargin = noticeView.x;
                lp.topMargin = noticeView.y;
                noticeView.webView.setLayoutParams(lp);
                noticeView.container.addView(noticeView.webView);
                noticeView.webView.loadUrl(noticeView.message);
                noticeView.webView.requestFocus();
            }
            ISFramework.getRootLayout().addView(noticeView.container);
        }
        catch (Exception e) {
            CrashReporter.reportException(e);
            e.printStackTrace();
        }
    }
}
