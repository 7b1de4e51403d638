/*
 * Loads a notice page into the existing notice WebView; if webView is null or loading throws, the
 * exception is reported and printed instead of propagating.
 */
package com.galnenia.iruna_alpha.Menu;

import com.galnenia.iruna_alpha.CrashReporter;

final class LoadUrlTask implements Runnable {
    final NoticeView noticeView;
    final String url;

    LoadUrlTask(NoticeView nv, String urlPath) {
        noticeView = nv;
        url = urlPath;
    }

    @Override
    public final void run() {
        // The given url is appended to the string returned by NoticeView.getNoticeUrl.
        String fullUrl = noticeView.getNoticeUrl() + url;
        try {
            noticeView.webView.loadUrl(fullUrl);
        }
        catch (Exception e) {
            CrashReporter.reportException(e);
            e.printStackTrace();
        }
    }
}
