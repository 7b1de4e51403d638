/*
 * Builds a form with a message at the top, a mail and confirm table from
 * DialogViews.createMailForm, and send and cancel buttons along the bottom. mailField and
 * confirmField are created on each run of populateContent. They are read by
 * UpdateMailSubmitListener and cleared by ClearOnFocusListener, so those listeners rely on that
 * method having run. Send passes both field texts to startCredentialLogin, and cancel asks the
 * controller to show dialog 9.
 */
package com.galnenia.auth.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.galnenia.auth.util.ViewUtils;

/**
 * Contents of mail address update dialog.
 */
public final class UpdateMailDialog extends BaseAuthDialog {

	public UpdateMailDialog(
			Context context,
			AuthViewController controller,
			Bitmap headbg,
			Bitmap contentbg,
			Bitmap submitbg,
			Bitmap logo) {
		super(context, controller, headbg, contentbg, submitbg, logo);

		buttonId=1;
		this.contentDrawable = new BitmapDrawable(context.getResources(), contentbg);
		// Built from the same contentbg bitmap as contentDrawable but as a separate drawable, so
		// the send and cancel buttons do not share one drawable instance.
		this.cancelBackground = new BitmapDrawable(context.getResources(), contentbg);
	}

	
	

	private final int buttonId;
	private BitmapDrawable cancelBackground;

	/**
	 * Package-visible so listeners in this package can reach them, and null until populateContent
	 * runs.
	 */
	EditText mailField;
	EditText confirmField;

	@Override
	protected void populateContent(final RelativeLayout contentRelative) {
		
		{
			final TextView tv = new TextView(getOwnerActivity());
			tv.setText(this.controller.getStringTable().getString(MessageKey.MSG_UPDATE_MAIL_MSG));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.controller.toPixels(LayoutDefaults.titleSize));
			tv.setTextColor(0xFFF0F0F0);
	
			final RelativeLayout.LayoutParams params =
					new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, this.controller.toPixels(60));
			params.topMargin = this.controller.toPixels(5);
			params.leftMargin = this.controller.toPixels(0);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			contentRelative.addView(tv, params);
		}
		
		{
			this.mailField = new EditText(getOwnerActivity());
			this.confirmField = new EditText(getOwnerActivity());
			final TableLayout table = DialogViews.createMailForm(
					this.mailField, this.confirmField, this.controller, getOwnerActivity());

			// From here on, every time confirmField gains focus, its text is emptied.
			this.confirmField.setOnFocusChangeListener(new ClearOnFocusListener(this));

			final RelativeLayout.LayoutParams params =
					new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// A top margin of 90 units keeps the table below the message, which takes up 5 + 60 =
			// 65 units from the top.
			params.topMargin = this.controller.toPixels(90);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			contentRelative.addView(table, params);
			table.setId(1);
		}
		
		{
			final Button btn = new Button(getOwnerActivity());
			btn.setPadding(0, 0, 0, 0);
			btn.setText(this.controller.getStringTable().getString(MessageKey.MSG_SEND));
			btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.controller.toPixels(LayoutDefaults.titleSize));
			btn.setTextColor(0xFF0F0F0F);
			btn.setShadowLayer(this.controller.toPixels(1), this.controller.toPixels(1), this.controller.toPixels(1), 0xFFF0F0F0);

			ViewUtils.setBackgroundCompat(btn, this.contentDrawable);
		
			btn.setOnClickListener(new UpdateMailSubmitListener(this));

			final RelativeLayout.LayoutParams params =
					new RelativeLayout.LayoutParams(this.controller.toPixels(90), this.controller.toPixels(30));
			// Send button: at the bottom left, inset toPixels(30) from the left edge and
			// toPixels(5) from the bottom.
			params.alignWithParent = true;
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.leftMargin = this.controller.toPixels(30);
			params.bottomMargin = this.controller.toPixels(5);
			contentRelative.addView(btn, params);
		}

		{
			final Button btn = new Button(getOwnerActivity());
			btn.setPadding(0, 0, 0, 0);
			btn.setText(this.controller.getStringTable().getString(MessageKey.MSG_CANCEL));
			btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.controller.toPixels(LayoutDefaults.titleSize));
			btn.setTextColor(0xFF0F0F0F);
			btn.setShadowLayer(this.controller.toPixels(1), this.controller.toPixels(1), this.controller.toPixels(1), 0xFFF0F0F0);

			ViewUtils.setBackgroundCompat(btn, this.cancelBackground);
		
			btn.setOnClickListener(new UpdateMailCancelListener(this));

			final RelativeLayout.LayoutParams params =
					new RelativeLayout.LayoutParams(this.controller.toPixels(90), this.controller.toPixels(30));
			params.alignWithParent = true;
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			// Cancel button mirrors the send button on the right, with the same 30-unit side inset
			// and 5-unit bottom inset.
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.rightMargin = this.controller.toPixels(30);
			params.bottomMargin = this.controller.toPixels(5);
			contentRelative.addView(btn, params);
		}
	}
	
}
