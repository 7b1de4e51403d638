/*
 * Sends the current text of the owning PasswordResetView's emailField to the controller's
 * startPasswordReset on each click.
 */
package com.galnenia.auth.view;

import android.view.View;

final class SubmitTextListener implements View.OnClickListener {

	SubmitTextListener(final PasswordResetView owner) {
		this.owner = owner;
	}

	private final PasswordResetView owner;

	@Override
	public void onClick(View v) {
		owner.controller.startPasswordReset(owner.emailField.getText().toString());
    }
}
