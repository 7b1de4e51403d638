/*
 * On click, reads the owning UpdateMailDialog's mailField and confirmField text and passes both to
 * the controller's startCredentialLogin.
 */
package com.galnenia.auth.view;

import android.view.View;

final class UpdateMailSubmitListener implements View.OnClickListener {

	UpdateMailSubmitListener(final UpdateMailDialog owner) {
		this.owner = owner;
	}

	private final UpdateMailDialog owner;

	@Override
	public void onClick(View v) {
		owner.controller.startCredentialLogin(
				owner.mailField.getText().toString(),
				owner.confirmField.getText().toString());
    }
}
