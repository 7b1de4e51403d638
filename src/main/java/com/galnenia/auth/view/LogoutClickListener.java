/*
 * Handles the logout button by logging the click and calling the controller's startInit. The
 * form's state is not changed.
 */
package com.galnenia.auth.view;

import android.view.View;

import com.galnenia.auth.util.HttpHelper;

final class LogoutClickListener implements View.OnClickListener {
	
	final LoginFormView owner;
	
	LogoutClickListener(LoginFormView owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		HttpHelper.log("SubmitBottunClicked manager.tryLogout();");
		this.owner.controller.startInit();
	}
}
