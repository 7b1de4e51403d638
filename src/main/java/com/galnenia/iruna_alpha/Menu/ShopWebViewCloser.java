/*
 * Runnable that detaches the shop container from the root layout and tears down its WebView,
 * clearing its cache and nulling the field so ShopWebViewOpener builds a new one next time.
 */
package com.galnenia.iruna_alpha.Menu;

import com.galnenia.iruna_alpha.CrashReporter;
import com.galnenia.iruna_alpha.ISFramework;

final class ShopWebViewCloser implements Runnable {
	final ShopView shopView;

	ShopWebViewCloser(final ShopView shopView) {
		this.shopView = shopView;
	}

	public final void run() {
		try {
			ISFramework.getRootLayout().removeView(
					shopView.container);
			if (shopView.webView != null) {
				shopView.webView.clearCache(true);
				shopView.webView.clearView();
				shopView.webView.destroy();
				shopView.webView = null;
			}
		} catch (final Exception ex) {
			CrashReporter.reportException(ex);
			ex.printStackTrace();
		}
	}
}
