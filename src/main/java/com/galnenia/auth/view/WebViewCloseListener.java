/*
 * Logs the click and closes the page through the controller, which also clears busy.
 */
package com.galnenia.auth.view;

import android.view.View;

import com.galnenia.auth.util.HttpHelper;

final class WebViewCloseListener implements View.OnClickListener {
	final WebViewDialog owner;
	
	WebViewCloseListener(WebViewDialog owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(View view) {
		HttpHelper.log("CloseBottunClicked");
		owner.controller.dismissWebView();
	}
}
