/*
 * Takes the notice page off screen: removes its container from the root layout and, if a WebView
 * exists, stops, clears and destroys it; exceptions are reported and printed, not thrown.
 */
package com.galnenia.iruna_alpha.Menu;

import com.galnenia.iruna_alpha.CrashReporter;
import com.galnenia.iruna_alpha.ISFramework;

final class HideWebViewTask implements Runnable {
    final NoticeView noticeView;

    HideWebViewTask(NoticeView nv) {
        noticeView = nv;
    }

    @Override
    public final void run() {
        try {
            ISFramework.getRootLayout().removeView(noticeView.container);
            if (noticeView.webView != null) {
                noticeView.webView.stopLoading();
                noticeView.webView.clearCache(true);
                noticeView.webView.clearView();
                ISFramework.getActivity().unregisterForContextMenu(noticeView.webView);
                noticeView.webView.destroy();
                // Leaving webView null makes ShowWebViewTask build a new one on the next show.
                noticeView.webView = null;
            }
        }
        catch (Exception e) {
            CrashReporter.reportException(e);
            e.printStackTrace();
        }
    }
}
