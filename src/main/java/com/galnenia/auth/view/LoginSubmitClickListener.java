/*
 * Handles the login button: it stores the save-password choice, reads the account name, clears the
 * selected platform and starts a login through the controller. The password source follows
 * passwordEdited: the typed text is passed with true, or the manager's saved password with false.
 */
package com.galnenia.auth.view;

import android.view.View;

import com.galnenia.auth.GalneniaAuthManager;
import com.galnenia.auth.util.HttpHelper;

final class LoginSubmitClickListener implements View.OnClickListener {
	
	final LoginFormView owner;
	
	LoginSubmitClickListener(LoginFormView owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		HttpHelper.log("SubmitBottunClicked manager.tryLogin");
		GalneniaAuthManager.getInstance().setSaveLogin(this.owner.savePasswordCheck.isChecked());
		
		String account = this.owner.accountField.getText().toString();
		GalneniaAuthManager.getInstance().clearSelectedPlatform();
		
		if (this.owner.passwordEdited) {
			// Use the password typed into the field
			String password = this.owner.passwordField.getText().toString();
			this.owner.controller.startLogin(account, password, true);
		} else {
			String password = GalneniaAuthManager.getInstance().getSavedPassword();
			this.owner.controller.startLogin(account, password, false);
		}
	}
}
