/*
 * Fills the dialog's content area with a column of three buttons for updating mail, updating
 * password and cancelling. Only the middle button gets a view id and is centred both ways. The
 * other two are anchored to it, one above and one below, so the column stays centred as a whole.
 * Each button passes its clicks to a listener that holds this dialog.
 */
package com.galnenia.auth.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.galnenia.auth.util.ViewUtils;

/**
 * Contents of account menu dialog.
 */
public final class AccountMenuDialog extends BaseAuthDialog {

	public AccountMenuDialog(
			final Context context,
			final AuthViewController controller,
			final Bitmap headbg,
			final Bitmap contentbg,
			final Bitmap submitbg,
			final Bitmap logo) {
		super(context, controller, headbg, contentbg, submitbg, logo);

		// All three buttons share this single drawable as their background.
		this.contentDrawable = new BitmapDrawable(context.getResources(), contentbg);
	}

	/**
	 * Set as the middle button's id in populateContent and used by the ABOVE and BELOW rules of
	 * the other two buttons.
	 */
	private int buttonId = 1;

	@Override
	protected void populateContent(final RelativeLayout contentRelative) {
		{
			// Top button: the ABOVE rule plus a bottom margin of toPixels(15) places it just over
			// the middle button.
			final Button btn = new Button(getOwnerActivity());
			btn.setText(this.controller.getStringTable().getString(MessageKey.MSG_UPDATE_MAIL));
			btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.controller.toPixels(LayoutDefaults.titleSize));
			btn.setTextColor(0xFF0F0F0F);
			btn.setShadowLayer(this.controller.toPixels(1), this.controller.toPixels(1), this.controller.toPixels(1), 0xFFF0F0F0);
			btn.setPadding(0, 0, 0, 0);
	
			final RelativeLayout.LayoutParams params =
					new RelativeLayout.LayoutParams(this.controller.toPixels(250), this.controller.toPixels(30));
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params.bottomMargin = this.controller.toPixels(15);
			// This rule names an id that is assigned to the middle button only further down.
			// RelativeLayout resolves rules at layout time, so that order works as long as the id
			// is set before layout.
			params.addRule(RelativeLayout.ABOVE, this.buttonId);
	
			ViewUtils.setBackgroundCompat(btn, contentDrawable);
			contentRelative.addView(btn, params);
			btn.setOnClickListener(new ToggleActionListener(this));
		}
		{
			final Button btn = new Button(getOwnerActivity());
			btn.setText(this.controller.getStringTable().getString(MessageKey.MSG_UPDATE_PASSWORD));
			btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.controller.toPixels(LayoutDefaults.titleSize));
			btn.setTextColor(0xFF0F0F0F);
			btn.setShadowLayer(this.controller.toPixels(1), this.controller.toPixels(1), this.controller.toPixels(1), 0xFFF0F0F0);
			btn.setPadding(0, 0, 0, 0);
	
			final RelativeLayout.LayoutParams params =
					new RelativeLayout.LayoutParams(this.controller.toPixels(250), this.controller.toPixels(30));
			// Middle button, centred both vertically and horizontally, and the anchor for the
			// other two.
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
	
			ViewUtils.setBackgroundCompat(btn, contentDrawable);
			contentRelative.addView(btn, params);
			// Must equal the id used by the ABOVE and BELOW rules, or the top and bottom buttons
			// lose their anchor.
			btn.setId(this.buttonId);
			btn.setOnClickListener(new ModeSwitchListener(this));
		}
		{
			final Button btn = new Button(getOwnerActivity());
			btn.setText(this.controller.getStringTable().getString(MessageKey.MSG_CANCEL));
			btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.controller.toPixels(LayoutDefaults.titleSize));
			btn.setTextColor(0xFF0F0F0F);
			btn.setShadowLayer(this.controller.toPixels(1), this.controller.toPixels(1), this.controller.toPixels(1), 0xFFF0F0F0);
			btn.setPadding(0, 0, 0, 0);

			final RelativeLayout.LayoutParams params =
					new RelativeLayout.LayoutParams(this.controller.toPixels(250), this.controller.toPixels(30));
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params.topMargin = this.controller.toPixels(15);
			// Bottom button: it sits below the anchor with a top margin of toPixels(15), mirroring
			// the top button.
			params.addRule(RelativeLayout.BELOW, this.buttonId);
	
			ViewUtils.setBackgroundCompat(btn, contentDrawable);
			contentRelative.addView(btn, params);
			btn.setOnClickListener(new ReloadListener(this));
		}
	}


    boolean pending;
    
    public void setPending(boolean pending) {
    	this.pending = pending;
    }


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
