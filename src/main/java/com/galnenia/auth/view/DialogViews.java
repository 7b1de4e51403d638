/*
 * Static builders shared by the auth dialogs. They make a styled button, a labelled form row and a
 * two-field mail form, and pin a button to the bottom edge of a RelativeLayout in three ways.
 * Every size passes through controller.toPixels and every label through the controller's string
 * table, so each call takes the controller and the owning activity. The caller creates the
 * EditText instances; these builders only style them and place them in rows.
 */
package com.galnenia.auth.view;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.galnenia.auth.util.ViewUtils;

/**
 * View utilities for dialogs.
 */
public final class DialogViews {

	/**
	 * Returns the button without a parent, so the caller still adds it with one of the addBottom
	 * methods or with its own layout params.
	 */
	public static Button createButton(
			final MessageKey messageKey,
			final Drawable contentDrawable,
			final View.OnClickListener listener,
			final AuthViewController controller,
			final Activity activity) {
		final Button button = new Button(activity);
		button.setText(controller.getStringTable().getString(messageKey));
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, controller.toPixels(LayoutDefaults.titleSize));
		button.setTextColor(0xFF0F0F0F);
		button.setShadowLayer(controller.toPixels(1),
				controller.toPixels(1),
				controller.toPixels(1),
				0xFFF0F0F0);
		
		ViewUtils.setBackgroundCompat(button, contentDrawable);
		// Cleared after the background is set, because setting a background can replace the view's
		// padding with the drawable's own padding.
		button.setPadding(0, 0, 0, 0);
		button.setOnClickListener(listener);
		return button;
	}
	
	
	/**
	 * Stacks a mail row, an empty spacer row and a password-type row, and returns the table for
	 * the caller to place.
	 */
	public static TableLayout createMailForm(
			final EditText mailField, final EditText confirmField,
			final AuthViewController controller, final Activity activity) {
		final TableLayout table = new TableLayout(activity); {
			final TableRow row = createFormRow(MessageKey.MSG_MAILADDRESS,
					mailField, controller,
					InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
							| InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE, activity);
			table.addView(row);
		}
		{
			final TableRow row = new TableRow(activity);
			table.addView(row);
			// The spacer row has no children, so this minimum of toPixels(8) alone gives the gap
			// between the two fields.
			row.setMinimumHeight(controller.toPixels(8));
		}
		{
			final TableRow row2 = createFormRow(MessageKey.MSG_PASSWORD,
					confirmField, controller,
					InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, activity);
			table.addView(row2);
		}
		return table;
	}


	/**
	 * The label is 80 by 22 units with bodySize text, and the field is 180 units wide and fills
	 * the row height with titleSize text.
	 */
	public static TableRow createFormRow(final MessageKey message, final EditText edittext,
			final AuthViewController controller, final int inputType, final Activity activity) {
		final TableRow row = new TableRow(activity);
		final TextView tv0 = new TextView(activity);
		tv0.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		tv0.setText(controller.getStringTable().getString(message));
		final TableRow.LayoutParams params0 = new TableRow.LayoutParams(
				controller.toPixels(80), controller.toPixels(22));
		params0.gravity = Gravity.CENTER_HORIZONTAL;
		row.addView(tv0, params0);
		tv0.setTextSize(TypedValue.COMPLEX_UNIT_PX, controller.toPixels(LayoutDefaults.bodySize));
		tv0.setTextColor(0xFFF0F0F0);
		
		// Replaces whatever background the field had with the framework's standard edit-text
		// drawable.
		edittext.setBackgroundResource(android.R.drawable.edit_text);
		edittext.setTextColor(0xFF0F0F0F);
		edittext.setTextSize(TypedValue.COMPLEX_UNIT_PX, controller.toPixels(LayoutDefaults.titleSize));
		// The caller's inputType selects the keyboard and masking; for example,
		// TYPE_TEXT_VARIATION_PASSWORD hides the typed characters.
		edittext.setInputType(inputType);
		row.addView(edittext, controller.toPixels(180), ViewGroup.LayoutParams.MATCH_PARENT);
		edittext.setCursorVisible(true);
		edittext.setImeOptions(EditorInfo.IME_ACTION_DONE);
		return row;
	}
	
	
	/**
	 * Places a button 90 by 30 units in size at the bottom centre, toPixels(5) above the edge.
	 */
	public static void addBottomCenterButton(final RelativeLayout contentRelative,
			final Button button, final AuthViewController controller) {
		final RelativeLayout.LayoutParams params =
				new RelativeLayout.LayoutParams(controller.toPixels(90), controller.toPixels(30));
		// With alignWithParent, a rule whose anchor view cannot be found falls back to the
		// matching edge of the parent.
		params.alignWithParent = true;
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.bottomMargin = controller.toPixels(5);
		contentRelative.addView(button, params);
	}


	/**
	 * Same size and bottom margin as addBottomCenterButton, but flush with the parent's left edge
	 * and with no side margin.
	 */
	public static void addBottomLeftButton(final RelativeLayout contentRelative,
			final Button button, final AuthViewController controller) {
		final RelativeLayout.LayoutParams params =
				new RelativeLayout.LayoutParams(controller.toPixels(90), controller.toPixels(30));
		params.alignWithParent = true;
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.bottomMargin = controller.toPixels(5);
		contentRelative.addView(button, params);
	}
	
	
	/**
	 * Right-hand counterpart of addBottomLeftButton, with the same 90 by 30 size and bottom margin
	 * of toPixels(5).
	 */
	public static void addBottomRightButton(final RelativeLayout contentRelative,
			final Button button, final AuthViewController controller) {
		final RelativeLayout.LayoutParams params =
				new RelativeLayout.LayoutParams(controller.toPixels(90), controller.toPixels(30));
		params.alignWithParent = true;
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// no anchor with that id exists, so alignWithParent aligns to the parent's right edge
		params.addRule(RelativeLayout.ALIGN_RIGHT, RelativeLayout.TRUE);
		params.bottomMargin = controller.toPixels(5);
		contentRelative.addView(button, params);
	}

}
