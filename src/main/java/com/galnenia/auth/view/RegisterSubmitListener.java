/*
 * Passes the owning RegisterDialog's mail, password and repeated-password text to the controller's
 * startRegistration when the register button is clicked.
 */
package com.galnenia.auth.view;

import android.view.View;

import com.galnenia.auth.util.HttpHelper;

final class RegisterSubmitListener implements View.OnClickListener {
	
	RegisterSubmitListener(final RegisterDialog owner) {
		this.owner = owner;
	}
	
	private final RegisterDialog owner;

	@Override
	public void onClick(final View v) {
        HttpHelper.log("SubmitBottunClicked");
		// The fields are read when the click happens, so the dialog's populateContent must already
		// have created them.
		this.owner.controller.startRegistration(
				this.owner.mailField.getText().toString(),
				this.owner.passwordField.getText().toString(),
				this.owner.repasswordField.getText().toString());
	}
}
