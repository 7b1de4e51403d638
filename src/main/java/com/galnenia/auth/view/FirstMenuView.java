/*
 * Builds the first menu dialog: a title line at the top and three bottom buttons for Q&A,
 * registration and login. The constructor wraps the supplied bitmaps as drawables, and
 * populateContent reads them when it creates the buttons. Each button gets a small listener that
 * holds this view and sends its click through this dialog's controller.
 */
package com.galnenia.auth.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnenia.auth.util.HttpHelper;

@SuppressWarnings("deprecation")
public final class FirstMenuView extends BaseAuthDialog {
	
	private BitmapDrawable registerDrawable;
	private BitmapDrawable loginDrawable;
	
	public FirstMenuView(Context context, AuthViewController controller, Bitmap backgroundImage, Bitmap contentImage, Bitmap contentSmallImage, Bitmap buttonImage) {
		super(context, controller, backgroundImage, contentImage, contentSmallImage, buttonImage);
		// Q&A and login both use the full content image, but login gets its own drawable instance.
		// Registration uses the small content image.
		this.contentDrawable = new BitmapDrawable(context.getResources(), contentImage);
		this.registerDrawable = new BitmapDrawable(context.getResources(), contentSmallImage);
		this.loginDrawable = new BitmapDrawable(context.getResources(), contentImage);
		this.backgroundDrawable = new BitmapDrawable(context.getResources(), backgroundImage);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HttpHelper.log("onCreate dialog");
	}

	@Override
	protected void populateContent(RelativeLayout frame) {
		// The title text comes from the controller's string table. Its size is
		// LayoutDefaults.titleSize passed through controller.toPixels.
		TextView title = new TextView(this.getOwnerActivity());
		title.setText(this.controller.getStringTable().getString(MessageKey.MSG_FIRST));
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.controller.toPixels(LayoutDefaults.titleSize));
		// Opaque light grey in ARGB, the same text colour the other dialogs use.
		title.setTextColor(0xFFF0F0F0);
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// A top margin of 15, scaled by toPixels, sets the title slightly below the frame's top
		// edge.
		titleParams.topMargin = this.controller.toPixels(15);
		titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		frame.addView(title, titleParams);
		
		// The buttons go into the bottom-left, bottom-centre and bottom-right slots through the
		// DialogViews helpers.
		Button qaButton = DialogViews.createButton(MessageKey.MSG_QA, this.contentDrawable,
				new QaClickListener2(this), this.controller, this.getOwnerActivity());
		DialogViews.addBottomLeftButton(frame, qaButton, this.controller);

		Button registButton = DialogViews.createButton(MessageKey.MSG_REGIST,
				this.registerDrawable, new RegisterClickListener(this), this.controller,
				this.getOwnerActivity());
		DialogViews.addBottomCenterButton(frame, registButton, this.controller);

		Button loginButton = DialogViews.createButton(MessageKey.MSG_LOGIN,
				this.loginDrawable, new FirstLoginClickListener(this), this.controller, this
						.getOwnerActivity());
		DialogViews.addBottomRightButton(frame, loginButton, this.controller);
	}
}
