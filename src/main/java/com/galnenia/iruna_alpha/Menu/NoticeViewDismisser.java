/*
 * Runnable that tears down a GameNoticeView's web page: it detaches the container from the root
 * layout, then stops, clears, unregisters and destroys the WebView held by that view.
 */
package com.galnenia.iruna_alpha.Menu;

import com.galnenia.iruna_alpha.CrashReporter;
import com.galnenia.iruna_alpha.ISFramework;

final class NoticeViewDismisser implements Runnable {

	/**
	 * メンバー
	 */
	final GameNoticeView noticeView;

	/**
	 * コンストラクター
	 */
	NoticeViewDismisser(GameNoticeView view) {
		noticeView = view;
	}

	/**
	 * スレッド処理
	 */
	@Override
	public final void run() {
		try {
			ISFramework.getRootLayout().removeView(noticeView.webContainer);
			if (noticeView.webView != null) {
				noticeView.webView.stopLoading();
				noticeView.webView.clearCache(true);
				noticeView.webView.clearView();
				ISFramework.getActivity().unregisterForContextMenu(noticeView.webView);
				noticeView.webView.destroy();
				// Nulling the field makes a later run skip every WebView step, because of the null
				// check above.
				noticeView.webView = null;
			}
		} catch (Exception e) {
			// Failures are reported and printed but not rethrown, so run always returns normally.
			CrashReporter.reportException(e);
			e.printStackTrace();
		}
	}

}
