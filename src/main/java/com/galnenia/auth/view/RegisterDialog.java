/*
 * Builds the new-account form: rows for mail, password and repeated password with spacer rows
 * between them, a Q&A button at the bottom left and a register button at the bottom centre. The
 * three EditText fields are package-visible so RegisterSubmitListener can read them, and they
 * exist only after populateContent has run. The register button uses the separate submit
 * background, and the Q&A button uses the content background.
 */
package com.galnenia.auth.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

/**
 * Contents of register new account dialog.
 */
public final class RegisterDialog extends BaseAuthDialog {

	public RegisterDialog(
			Context context,
			AuthViewController controller,
			Bitmap headbg,
			Bitmap contentbg,
			Bitmap submitbg,
			Bitmap logo) {
		super(context, controller, headbg, contentbg, submitbg, logo);
		
		// contentDrawable and submitBackground come from different bitmaps, giving the Q&A and
		// register buttons different backgrounds.
		this.contentDrawable = new BitmapDrawable(context.getResources(), contentbg);

		this.submitBackground = new BitmapDrawable(context.getResources(), submitbg);
	}


    /**
     * A new field is made on each run of populateContent, and RegisterSubmitListener reads its
     * text at click time.
     */
    EditText mailField;
    EditText passwordField;
    EditText repasswordField;

    private BitmapDrawable submitBackground;

	@Override
	protected void populateContent(final RelativeLayout contentRelative) {

		this.mailField = new EditText(getOwnerActivity());
        this.passwordField = new EditText(getOwnerActivity());
		// This table has three fields, so it is built here from createFormRow rather than with
		// DialogViews.createMailForm.
		final TableLayout table = new TableLayout(getOwnerActivity()); {
			{
				final TableRow row = DialogViews.createFormRow(MessageKey.MSG_MAILADDRESS,
						this.mailField, this.controller,
						InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
								| InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE,
						getOwnerActivity());
				table.addView(row);
			}
			{
				final TableRow row = new TableRow(getOwnerActivity());
				table.addView(row);
				row.setMinimumHeight(this.controller.toPixels(8));
			}
			{
				final TableRow row = DialogViews.createFormRow(MessageKey.MSG_PASSWORD, this.passwordField, this.controller,
						InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, getOwnerActivity());
				// The hint is set after createFormRow returns because that builder never touches
				// hints; the repeat field gets the same hint below.
				this.passwordField.setHint(this.controller.getStringTable().getString(MessageKey.MSG_KETA));	//$NON-NLS-1$
				table.addView(row);
			}
			{
				final TableRow row = new TableRow(getOwnerActivity());
				table.addView(row);
				// Second spacer, matching the toPixels(8) gap between the mail and password rows.
				row.setMinimumHeight(this.controller.toPixels(8));
			}
			{
				this.repasswordField = new EditText(getOwnerActivity());
				final TableRow row = DialogViews.createFormRow(MessageKey.MSG_REPASSWORD,
						this.repasswordField, this.controller,
						InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, getOwnerActivity());
				this.repasswordField.setHint(this.controller.getStringTable().getString(MessageKey.MSG_KETA));	//$NON-NLS-1$
				table.addView(row);
			}
		}
        
        // Added with default params, so the table sits at the top left of the content area, and
        // the top padding of toPixels(5) is applied inside the table.
        contentRelative.addView(table);
        table.setPadding(0, this.controller.toPixels(5), 0, 0);

        {
        	final Button button = DialogViews.createButton(MessageKey.MSG_QA, this.contentDrawable, new QaClickListener(this), this.controller, getOwnerActivity());
        	// The Q&A button goes at the bottom left and calls the controller's showQandA.
        	DialogViews.addBottomLeftButton(contentRelative, button, this.controller);
        }
		
        {
	        final Button button = DialogViews.createButton(MessageKey.MSG_REGIST, this.submitBackground, new RegisterSubmitListener(this), this.controller, getOwnerActivity());
	        // The register button goes at the bottom centre and sends the three field texts to
	        // startRegistration.
	        DialogViews.addBottomCenterButton(contentRelative, button, this.controller);
        }

	}


   @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
   }


}
