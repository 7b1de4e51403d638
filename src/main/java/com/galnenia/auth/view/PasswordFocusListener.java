/*
 * When the password field gains focus, clears it and marks it edited, so the placeholder is
 * replaced by user input. Losing focus does nothing.
 */
package com.galnenia.auth.view;

import android.view.View;

final class PasswordFocusListener implements View.OnFocusChangeListener {
	
	final LoginFormView owner;
	
	PasswordFocusListener(LoginFormView owner) {
		this.owner = owner;
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			this.owner.passwordEdited = true;
			this.owner.passwordField.setText("");
		}
	}
}
