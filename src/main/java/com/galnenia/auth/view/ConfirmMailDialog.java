/*
 * Shows a message containing the controller's mail address, pinned to the top of the content area,
 * with a single OK button at the bottom centre. Clicks on the button go to ConfirmOkListener,
 * which dismisses the current dialog through the controller and asks it to show dialog 1.
 */
package com.galnenia.auth.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnenia.auth.util.ViewUtils;

/**
 * Contents of mail address confirmation dialog.
 */
public final class ConfirmMailDialog extends BaseAuthDialog {

	public ConfirmMailDialog(Context context,
			AuthViewController controller,
			Bitmap headbg,
			Bitmap contentbg,
			Bitmap submitbg,
			Bitmap logo) {
		super(context, controller, headbg, contentbg, submitbg, logo);

		// This drawable becomes the OK button's background in populateContent.
		this.contentDrawable = new BitmapDrawable(context.getResources(), contentbg);
	}

	
	@Override
	protected void populateContent(final RelativeLayout contentRelative) {
		
		final TextView tv = new TextView(getOwnerActivity());
		tv.setTextColor(0xFFF0F0F0);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.controller.toPixels(LayoutDefaults.titleSize));
		final String message = this.controller.getStringTable().getString(MessageKey.MSG_CONFIRM_MAIL);
		// The localized MSG_CONFIRM_MAIL string is used as a format pattern and getMail() fills
		// its placeholder. If the pattern has no placeholder, String.format ignores the extra
		// argument and the address is not shown.
		tv.setText(String.format(message, this.controller.getMail()));
		
		{
			final RelativeLayout.LayoutParams params =
					new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.topMargin = this.controller.toPixels(10);
			contentRelative.addView(tv, params);
		}
		
		final Button button = new Button(getOwnerActivity());
		{
			// The label is the literal "OK" rather than an entry from the controller's string
			// table.
			button.setText("OK");
			button.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.controller.toPixels(LayoutDefaults.titleSize));
			button.setTextColor(0xFF0F0F0F);
			button.setShadowLayer(this.controller.toPixels(1), this.controller.toPixels(1), this.controller.toPixels(1), 0xFFF0F0F0);
			ViewUtils.setBackgroundCompat(button, this.contentDrawable);
			
			button.setOnClickListener(new ConfirmOkListener(this));
			
			final RelativeLayout.LayoutParams params =
					new RelativeLayout.LayoutParams(this.controller.toPixels(90), this.controller.toPixels(30));
			// A button 90 by 30 units in size, held toPixels(5) above the bottom edge and centred
			// horizontally.
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params.bottomMargin = this.controller.toPixels(5);
			contentRelative.addView(button, params);
		}
		
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
