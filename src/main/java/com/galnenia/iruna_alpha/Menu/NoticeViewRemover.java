/*
 * Runnable that removes a GameNoticeView's container from the root layout and, when a WebView is
 * still held, stops its loading, clears its cache and content, unregisters it from the context
 * menu and destroys it.
 */
package com.galnenia.iruna_alpha.Menu;

import com.galnenia.iruna_alpha.CrashReporter;
import com.galnenia.iruna_alpha.ISFramework;

final class NoticeViewRemover implements Runnable {

	/**
	 * メンバー
	 */
    final GameNoticeView noticeView;

    NoticeViewRemover(GameNoticeView renderer) {
    	noticeView = renderer;
	}

	@Override
	public final void run() {
        try {
            ISFramework.getRootLayout().removeView(noticeView.webContainer);
            // The WebView steps run only while the reference is set, so a repeated run repeats
            // just the container removal.
            if (noticeView.webView != null) {
                noticeView.webView.stopLoading();
                noticeView.webView.clearCache(true);
                noticeView.webView.clearView();
                ISFramework.getActivity().unregisterForContextMenu(noticeView.webView);
                noticeView.webView.destroy();
                // The field is cleared after destroy, so the view no longer holds the destroyed
                // WebView.
                noticeView.webView = null;
            }
        } catch (Exception e) {
            CrashReporter.reportException(e);
            e.printStackTrace();
        }
    }

}
