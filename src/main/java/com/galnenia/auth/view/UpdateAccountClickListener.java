/*
 * Handles the login form's update-account button by asking the owning dialog's controller to show
 * dialog 9.
 */
package com.galnenia.auth.view;

import android.view.View;

final class UpdateAccountClickListener implements View.OnClickListener {
	
	final LoginFormView owner;
	
	UpdateAccountClickListener(LoginFormView owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		this.owner.controller.showDialog(9);
	}
}
