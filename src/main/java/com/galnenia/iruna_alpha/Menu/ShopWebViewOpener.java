/*
 * Runnable that shows the shop page: it builds the container and WebView only when ShopView lacks
 * either, otherwise it re-adds the existing container to the root layout. A new WebView gets
 * JavaScript enabled, a ShopViewClient, a JavaScript bridge named "iruna" backed by ShopView, and
 * loads a login page whose query carries the AID and IID strings from the IRUNA_ALPHA preferences.
 * ShopWebViewCloser undoes this by removing the container and destroying the WebView.
 */
package com.galnenia.iruna_alpha.Menu;

import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.galnenia.iruna_alpha.CrashReporter;
import com.galnenia.iruna_alpha.ISFramework;

final class ShopWebViewOpener implements Runnable {
	/**
	 * Must be assigned before run; run dereferences it without a null check.
	 */
	ShopView shopView;

	public final void run() {
		try {
			if (shopView.container == null || shopView.webView == null) {
				final SharedPreferences preferences = ISFramework
						.getActivity().getSharedPreferences("IRUNA_ALPHA",
								0);
				final String unitId = preferences.getString(
						"IID", "");
				final String aid = preferences.getString(
						"AID", "");
				shopView.container = new LinearLayout(
						ISFramework.getActivity());
				final ViewGroup.LayoutParams containerParams = new ViewGroup.LayoutParams(
						-1, -1);
				shopView.container
						.setLayoutParams(containerParams);
				shopView.webView = new WebView(
						ISFramework.getActivity());
				shopView.webView
						.setWebViewClient(new ShopViewClient(this));
				shopView.container
						.addView(shopView.webView);
				shopView.webView.getSettings()
						.setJavaScriptEnabled(true);
				shopView.webView
						.loadUrl("https://android.shop.example/shop.php?act=login&l=wv_shop&a="
								+ aid
								+ "&s="
								+ unitId);
				final LinearLayout.LayoutParams webViewParams = new LinearLayout.LayoutParams(
						shopView.width, shopView.height);
				webViewParams.leftMargin = shopView.left;
				webViewParams.topMargin = shopView.top;
				shopView.webView
						.setLayoutParams(webViewParams);
				shopView.webView.requestFocus();
				shopView.webView
						.addJavascriptInterface(
								new ShopViewJavaScriptObject(shopView),
								"iruna");
			}
			ISFramework.getRootLayout().addView(
					shopView.container);
		} catch (final Exception ex) {
			CrashReporter.reportException(ex);
			ex.printStackTrace();
		}
	}
}
