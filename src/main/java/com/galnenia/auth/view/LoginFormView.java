/*
 * Builds the login dialog: account and password fields, an update-account button, a save-password
 * checkbox with its label, a Q&A button, and optional logout and login buttons. Callers set the
 * visibility and reset flags through the public setters, and they take effect only when
 * populateContent next builds the layout. When a login is saved, the account name is filled in and
 * the password field shows placeholder characters. In that case passwordEdited stays false until
 * the field gains focus, which tells the submit listener whether to send the typed text or the
 * saved password.
 */
package com.galnenia.auth.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.galnenia.auth.GalneniaAuthManager;

public final class LoginFormView extends BaseAuthDialog {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	protected BitmapDrawable accountDrawable = null;
	
	protected BitmapDrawable registerDrawable = null;
	
	/**
	 * These fields are package-visible so the click and focus listeners can read the inputs and
	 * the flag.
	 */
	EditText accountField;
	EditText passwordField;
	CheckBox savePasswordCheck;
	private BitmapDrawable logoutDrawable;
	private BitmapDrawable loginDrawable;
	@SuppressWarnings("unused")
	private final int firstId = 1;
	/**
	 * Ids used as RelativeLayout anchors: 2 is the save-password checkbox and 3 is the login
	 * button.
	 */
	private final int secondId = 2;
	private final int thirdId = 3;
	/**
	 * True once the password field holds real input. False means the field shows only placeholder
	 * characters and the saved password is sent instead.
	 */
	boolean passwordEdited = false;
	private boolean resetRequested = false;
	private boolean logoutVisible = false;
	private boolean loginVisible = false;

	public LoginFormView(Context context, AuthViewController controller, Bitmap backgroundImage,
			Bitmap contentImage, Bitmap contentSmallImage, Bitmap buttonImage) {
		super(context, controller, backgroundImage, contentImage, contentSmallImage, buttonImage);
		this.contentDrawable = new BitmapDrawable(context.getResources(), contentImage);
		this.logoutDrawable = new BitmapDrawable(context.getResources(), contentImage);
		this.loginDrawable = new BitmapDrawable(context.getResources(), contentSmallImage);
	}
	
	public void setLogoutVisible(boolean visible) {
		this.logoutVisible = visible;
	}
	
	public void markResetRequested() {
		this.resetRequested = true;
	}
	
	public void setLoginVisible(boolean visible) {
		this.loginVisible = visible;
	}

	@Override
	protected void populateContent(RelativeLayout contentFrame) {
		// Read once so that the field prefill, passwordEdited and the checkbox state all agree.
		boolean savedLogin = GalneniaAuthManager.getInstance().isSaveLogin();

		// With no saved login there is no stored password to fall back on, so whatever is in the
		// field is treated as typed input.
		if (!savedLogin) {
			this.passwordEdited = true;
		}
		
		this.accountField = new EditText(this.getOwnerActivity());
		this.passwordField = new EditText(this.getOwnerActivity());
		TableLayout table = DialogViews.createMailForm(accountField, this.passwordField, this.controller, this.getOwnerActivity());
		// Focusing the field clears the placeholder and sets passwordEdited, so placeholder
		// characters are not submitted.
		passwordField.setOnFocusChangeListener(new PasswordFocusListener(this));
		
		if (savedLogin) {
			String name = GalneniaAuthManager.getInstance().getSavedAccountName();
			this.accountField.setText(name);
			
			// Show a placeholder of the saved password's length
			int length = GalneniaAuthManager.getInstance().getSavedPasswordLength();
			// For example, a saved length of 6 gives "xxxxxx"; a length of 0 or less leaves the
			// field empty.
			String pwd = "";
			for (int i = 0; i < length; i++) {
				pwd += "x";
			}
			this.passwordField.setText(pwd);
		}
		// This runs after the saved-login prefill, so a requested reset wins and both fields end
		// up empty. It does not change passwordEdited.
		if (this.resetRequested) {
			accountField.setText("");
			passwordField.setText("");
		}

		contentFrame.addView(table);
		// Id 1 lets the update button and the checkbox be placed below the form table.
		table.setId(1);
		table.setPadding(0, this.controller.toPixels(10), 0, 0);
		
		Button updateButton = DialogViews.createButton(MessageKey.MSG_UPDATE_ACCOUNT, this.contentDrawable, new UpdateAccountClickListener(this), this.controller, this.getOwnerActivity());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(this.controller.toPixels(90),
				controller.toPixels(30));
		params.alignWithParent = true;
		// With alignWithParent set, RelativeLayout falls back to the parent's edge when anchor id
		// 3 is missing, which is the case when the login button is not shown.
		params.addRule(RelativeLayout.BELOW, 1);
		params.addRule(RelativeLayout.ALIGN_RIGHT, 3);
		params.setMargins(0, this.controller.toPixels(4), 0, 0);
		contentFrame.addView(updateButton, params);
		
		this.savePasswordCheck = new CheckBox(this.getOwnerActivity());
		savePasswordCheck.setId(2);
		RelativeLayout.LayoutParams checkboxParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		checkboxParams.setMargins(0, controller.toPixels(10), 0, 0);
		checkboxParams.addRule(RelativeLayout.BELOW, 1);
		checkboxParams.addRule(RelativeLayout.ALIGN_LEFT, 1);
		// The checkbox mirrors the saved-login state; the submit listener copies its value back to
		// the manager.
		if (savedLogin) {
			this.savePasswordCheck.setChecked(true);
		} else {
			this.savePasswordCheck.setChecked(false);
		}
		contentFrame.addView(savePasswordCheck, checkboxParams);

		TextView savePassword = new TextView(this.getOwnerActivity());
		savePassword.setText(controller.getStringTable().getString(MessageKey.MSG_SAVE_PASSWORD));
		savePassword.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.controller.toPixels(LayoutDefaults.titleSize));
		savePassword.setTextColor(0xFFF0F0F0);
		RelativeLayout.LayoutParams savePasswordParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The label sits to the right of checkbox id 2 and shares its text baseline.
		savePasswordParams.addRule(RelativeLayout.RIGHT_OF, 2);
		savePasswordParams.addRule(RelativeLayout.ALIGN_BASELINE, 2);
		contentFrame.addView(savePassword, savePasswordParams);
		
		Button qaButton = DialogViews.createButton(MessageKey.MSG_QA, this.contentDrawable,
				new LoginFormQaClickListener(this), this.controller, this.getOwnerActivity());
		DialogViews.addBottomLeftButton(contentFrame, qaButton, this.controller);

		// The logout and login buttons appear only if their setters were called with true before
		// the layout was built.
		if (this.logoutVisible) {
			Button logoutButton = DialogViews.createButton(MessageKey.MSG_LOGOUT,
					this.logoutDrawable, new LogoutClickListener(this), this.controller,
					this.getOwnerActivity());
			DialogViews.addBottomCenterButton(contentFrame, logoutButton, this.controller);
		}

		if (this.loginVisible) {
			Button submitBottun = DialogViews.createButton(MessageKey.MSG_LOGIN,
					this.loginDrawable, new LoginSubmitClickListener(this), this.controller,
					this.getOwnerActivity());
			DialogViews.addBottomRightButton(contentFrame, submitBottun, this.controller);
			// The id is assigned after the button is added. RelativeLayout resolves rules at
			// layout time, so the update button's ALIGN_RIGHT rule on id 3 still finds it.
			submitBottun.setId(this.thirdId);
		}

	}

}
