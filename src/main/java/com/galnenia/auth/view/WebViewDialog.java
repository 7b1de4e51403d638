/*
 * Shows a web page in a near-full-screen dialog built on BaseAuthDialog. The controller creates it
 * from showQandA or showContact with busy already set. Its close button and the back key both call
 * dismissWebView, which clears busy and the controller's reference. show() sizes the layout from
 * the screen size read in the constructor instead of the base 330 by 180 units.
 */
package com.galnenia.auth.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.galnenia.auth.util.ViewUtils;

public final class WebViewDialog extends BaseAuthDialog {
	private String url;
	private int screenHeight;
	private int screenWidth;

	public WebViewDialog(Context context, final AuthViewController controller, Bitmap background, 
			Bitmap title, Bitmap body, Bitmap closeButton, String pageUrl) {
		super(context, controller, background, null, null, closeButton);
		// Screen size in pixels, read once, so a later rotation does not resize this instance.
		Point screenSize = ViewUtils.getScreenSize(getOwnerActivity());
		screenHeight = screenSize.y;
		screenWidth = screenSize.x;
		backgroundDrawable = new BitmapDrawable(context.getResources(), background);
		url = pageUrl;
	}

	@Override
	final void populateContent(RelativeLayout content) {
		final WebView webView = new WebView(getOwnerActivity());
		// keeps page navigation inside this WebView
		webView.setWebViewClient(new WebViewClientImpl());
		// Lays the page out at its own viewport width, then zooms out so it fits the WebView's
		// width.
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.loadUrl(this.url);
		content.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@Override
	public final void onBackPressed() {
		// Closes through the controller so that busy and its reference are cleared as well.
		controller.dismissWebView();
	}
	
	@Override
	public final void show() {
		// super.show() runs BaseAuthDialog.show, which builds its own layout and calls
		// populateContent. The setContentView below replaces that layout.
		super.show();
		WindowManager.LayoutParams windowParams = getWindow().getAttributes();
		windowParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		// Assigned, not added, so the 15-unit offset from the base show is replaced by 10 units.
		windowParams.y = controller.toPixels(10);
		getWindow().setAttributes(windowParams);

		RelativeLayout contentView = new RelativeLayout(getOwnerActivity());
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Leaves 30 units of screen height free. At density 3 and scale 1.09, a 1920 px screen
		// gives 1920 − 98 = 1822 px.
		layoutParams.height = screenHeight - controller.toPixels(30);
		layoutParams.width = screenWidth;

		contentView.setPadding(0, controller.toPixels(15), 0, controller.toPixels(15));
		contentView.setClipChildren(false);
		contentView.setClipToPadding(false);

		setContentView(contentView, layoutParams);

		RelativeLayout cover = new RelativeLayout(getOwnerActivity());
		RelativeLayout.LayoutParams coverLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		coverLayoutParams.height = screenHeight - controller.toPixels(30);
		coverLayoutParams.width = screenWidth;
		
		cover.setPadding(controller.toPixels(5), controller.toPixels(5), controller.toPixels(5), controller.toPixels(5));
		
		ViewUtils.setBackgroundCompat(cover, backgroundDrawable);
		contentView.addView(cover, coverLayoutParams);

		populateContent(cover);

		// Always added, whatever disableCloseButton was called with, and wired to dismissWebView
		// rather than to the base cancel handler.
		Button closeButton = new Button(getOwnerActivity());
		closeButton.setOnClickListener(new WebViewCloseListener(this));
		ViewUtils.setBackgroundCompat(closeButton, closeDrawable);
		RelativeLayout.LayoutParams closeLayoutParams = new RelativeLayout.LayoutParams(controller.toPixels(30), controller.toPixels(30));
		
		// A negative top margin, with clipping off, lets the button overlap the top edge.
		closeLayoutParams.setMargins(0, controller.toPixels(-10), 0, 0);
		closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		contentView.addView(closeButton, closeLayoutParams);
	}

}
