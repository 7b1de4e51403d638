/*
 * Base for the sign-in dialogs: a frameless, transparent window whose content is built in show()
 * at 330 by 180 units, scaled by the controller. The content holds a background panel, which
 * subclasses fill through populateContent, and an optional close button. The constructor keeps the
 * shared bitmaps and turns the background and close images into drawables. disableCloseButton only
 * takes effect if it is called before show().
 */
package com.galnenia.auth.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.galnenia.auth.util.ViewUtils;

public abstract class BaseAuthDialog extends Dialog {
	protected BitmapDrawable backgroundDrawable = null;
	protected BitmapDrawable contentDrawable = null;
	protected BitmapDrawable closeDrawable = null;
	protected Bitmap backgroundBitmap = null;
	protected Bitmap headerBitmap = null;
	protected Bitmap bodyBitmap = null;
	protected Bitmap closeBitmap = null;
	protected AuthViewController controller = null;
	/**
	 * Read only in show().
	 */
	private Boolean showCloseButton = true;

	public BaseAuthDialog(Context context, final AuthViewController controller, Bitmap background, 
			Bitmap title, Bitmap body, Bitmap closeButton) {
		super(context);
		this.controller = controller;
		// context must be an Activity, or this cast throws; getOwnerActivity below depends on it.
		this.setOwnerActivity((Activity)context);
		// Window features must be requested before content is set, and content is only set later
		// in show().
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		backgroundBitmap = background;
		headerBitmap = title;
		bodyBitmap = body;
		closeBitmap = closeButton;

		backgroundDrawable = new BitmapDrawable(this.getOwnerActivity().getResources(), background);
		closeDrawable = new BitmapDrawable(this.getOwnerActivity().getResources(), closeButton);
	}

	public final void disableCloseButton() {
		showCloseButton = false;
	}

	abstract void populateContent(RelativeLayout content);

	@Override
	public void show() {
		super.show();
		WindowManager.LayoutParams windowParams = getWindow().getAttributes();
		windowParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		// Moves the window down by 15 units from the top edge.
		windowParams.y += controller.toPixels(15);
		getWindow().setAttributes(windowParams);

		RelativeLayout contentView = new RelativeLayout(getOwnerActivity());
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.height = controller.toPixels(180);
		layoutParams.width = controller.toPixels(330);

		// Padding of 15 units on each side leaves exactly 300 by 150 units inside, the size given
		// to the cover panel.
		contentView.setPadding(controller.toPixels(15), controller.toPixels(15), controller.toPixels(15), controller.toPixels(15));
		// Clipping is off so the close button's negative margins let it overhang the panel.
		contentView.setClipChildren(false);
		contentView.setClipToPadding(false);

		this.setContentView(contentView, layoutParams);

		RelativeLayout cover = new RelativeLayout(getOwnerActivity());
		RelativeLayout.LayoutParams coverLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		coverLayoutParams.height = controller.toPixels(150);
		coverLayoutParams.width = controller.toPixels(300);

		cover.setPadding(controller.toPixels(15), controller.toPixels(5), controller.toPixels(15), 0);
		ViewUtils.setBackgroundCompat(cover, backgroundDrawable);
		contentView.addView(cover, coverLayoutParams);

		// Subclass content is added only after the cover is attached.
		populateContent(cover);

		if (showCloseButton) {
			Button closeButton = new Button(getOwnerActivity());
			closeButton.setOnClickListener(new BaseDialogCloseListener(this));
			ViewUtils.setBackgroundCompat(closeButton, closeDrawable);
			RelativeLayout.LayoutParams closeLayoutParams = new RelativeLayout.LayoutParams(controller.toPixels(30), controller.toPixels(30));

			closeLayoutParams.setMargins(controller.toPixels(-10), controller.toPixels(-10), controller.toPixels(-10), controller.toPixels(-10));
			closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			contentView.addView(closeButton, closeLayoutParams);
		}

	}
}
