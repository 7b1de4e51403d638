/*
 * Builds a password-reset dialog with an explanatory message at the top, one e-mail input row, and
 * send and cancel buttons along the bottom. The constructor makes drawables for both buttons from
 * the full content image. The e-mail field is package-visible and each button's listener receives
 * this view. The layout is placed with RelativeLayout rules against the parent edges, with all
 * sizes and margins passed through controller.toPixels.
 */
package com.galnenia.auth.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.InputType;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

public final class PasswordResetView extends BaseAuthDialog {
	
	private final int formId = 1;
	private BitmapDrawable cancelDrawable;
	
	EditText emailField;
	
	public PasswordResetView(Context context, AuthViewController controller, Bitmap bgImage, Bitmap contentImage, Bitmap contentSmallImage, Bitmap buttonImage) {
		super(context, controller, bgImage, contentImage, contentSmallImage, buttonImage);
		this.contentDrawable = new BitmapDrawable(context.getResources(), contentImage);
		// The cancel button gets its own drawable instance of the same image that contentDrawable
		// uses for the send button.
		this.cancelDrawable = new BitmapDrawable(context.getResources(), contentImage);
	}
	
	@Override
	protected void populateContent(RelativeLayout contentFrame) {
		TextView textView = new TextView(this.getOwnerActivity());
		textView.setText(this.controller.getStringTable().getString(MessageKey.MSG_RESET_INFO));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.controller.toPixels(LayoutDefaults.titleSize));
		textView.setTextColor(0xFFF0F0F0);
		// The message height is fixed at 60 scaled units rather than wrapping, and a 10-unit top
		// margin sits above it.
		RelativeLayout.LayoutParams messageParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, this.controller.toPixels(60));
		messageParams.topMargin = this.controller.toPixels(10);
		messageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		contentFrame.addView(textView, messageParams);

		// The table is pinned 65 units above the bottom edge. The buttons fill the band from 5 to
		// 35 units above the bottom, so a 30-unit gap is left between them and the form.
		TableLayout table = new TableLayout(this.getOwnerActivity());
		RelativeLayout.LayoutParams tableParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		tableParams.alignWithParent = true;
		tableParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		tableParams.bottomMargin = this.controller.toPixels(65);
		contentFrame.addView(table, tableParams);
		table.setId(this.formId);

		this.emailField = new EditText(this.getOwnerActivity());
		// The input type combines the text class, the e-mail address variation and the
		// auto-complete flag, so the keyboard suits address entry.
		TableRow row = DialogViews.createFormRow(MessageKey.MSG_MAILADDRESS,
				this.emailField, this.controller,
				InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE,
				this.getOwnerActivity());
		table.addView(row);
		
		Button sendButton = DialogViews.createButton(MessageKey.MSG_SEND,
				this.contentDrawable, new SubmitTextListener(this), this.controller, this
				.getOwnerActivity());
		// The send button is 90 by 30 scaled units in the bottom-left corner, inset 30 from the
		// left and 5 from the bottom.
		RelativeLayout.LayoutParams sendParams = new RelativeLayout.LayoutParams(this.controller.toPixels(90),
				controller.toPixels(30));
		sendParams.alignWithParent = true;
		sendParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		sendParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		sendParams.leftMargin = this.controller.toPixels(30);
		sendParams.bottomMargin = this.controller.toPixels(5);
		contentFrame.addView(sendButton, sendParams);
		
		// The cancel button mirrors the send button's size and insets in the bottom-right corner
		// and uses a separate listener.
		Button cancelButton = DialogViews.createButton(MessageKey.MSG_CANCEL,
				this.cancelDrawable, new SubmitListener(this), this.controller, this
				.getOwnerActivity());
		
		RelativeLayout.LayoutParams cancelParams = new RelativeLayout.LayoutParams(this.controller.toPixels(90),
				controller.toPixels(30));
		cancelParams.alignWithParent = true;
		cancelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		cancelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		cancelParams.rightMargin = this.controller.toPixels(30);
		cancelParams.bottomMargin = this.controller.toPixels(5);
		contentFrame.addView(cancelButton, cancelParams);
		
	}

}
