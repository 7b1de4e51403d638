package com.galnenia.iruna_alpha.Menu;

import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.galnenia.iruna_alpha.CrashReporter;
import com.galnenia.iruna_alpha.ISFramework;

final class ShopWebViewOpener implements Runnable {
	ShopView shopView;

	public final void run() {
		try {
			// Builds the layout and web view only on the first run or after the closer has nulled
			// the web view; later runs reuse them and only re-attach.
			if (shopView.shopLayout == null || shopView.shopWebView == null) {
				final SharedPreferences preferences = ISFramework
						.getActivity().getSharedPreferences("IRUNA_ALPHA",
								0);
				final String unitId = preferences.getString(
						"IID", "");
				final String aid = preferences.getString(
						"AID", "");
				shopView.shopLayout = new LinearLayout(
						ISFramework.getActivity());
				// -1 is MATCH_PARENT for both width and height.
				final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
						-1, -1);
				shopView.shopLayout
						.setLayoutParams(layoutParams);
				shopView.shopWebView = new WebView(
						ISFramework.getActivity());
				shopView.shopWebView
						.setWebViewClient(new ShopView.WebViewLoader(this));
				shopView.shopLayout
						.addView(shopView.shopWebView);
				shopView.shopWebView.getSettings()
						.setJavaScriptEnabled(true);
				shopView.shopWebView
						.loadUrl("https://android.shop.example/shop.php?act=login&l=wv_shop&a="
								+ aid
								+ "&s="
								+ unitId);
				// Width comes from shopView.left and height from shopView.top; x and y become the
				// margins.
				final LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
						shopView.left, shopView.top);
				layoutParams2.leftMargin = shopView.x;
				layoutParams2.topMargin = shopView.y;
				shopView.shopWebView
						.setLayoutParams(layoutParams2);
				shopView.shopWebView.requestFocus();
				shopView.shopWebView
						.addJavascriptInterface(
								new ShopView.JavaScriptObject(shopView),
								"iruna");
			}
			// Runs every time, so the layout must be detached first (the closer does this).
			// addView throws if the child already has a parent, which ends in the catch below.
			ISFramework.getRootLayout().addView(
					shopView.shopLayout);
		} catch (final Exception ex) {
			CrashReporter.reportException(ex);
			ex.printStackTrace();
		}
	}
}
