/*
 * Handles the login form's Q&A button by asking the dialog's controller to show the Q&A screen.
 */
package com.galnenia.auth.view;

import android.view.View;

final class LoginFormQaClickListener implements View.OnClickListener {
	final LoginFormView owner;
	
	LoginFormQaClickListener(LoginFormView owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		this.owner.controller.showQandA();
	}
}
