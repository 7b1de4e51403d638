package com.galnenia.auth.view;

import android.view.View;

/**
 * Closes the dialog and goes back to the first menu, where the player logs in with the new account.
 */
final class ConfirmOkListener implements View.OnClickListener {
	
	ConfirmOkListener(final ConfirmMailDialog owner) {
		this.owner = owner;
	}
	
	private final ConfirmMailDialog owner;

	@Override
	public void onClick(View v) {
		this.owner.controller.dismissDialog();
		this.owner.controller.showDialog(1);
	}
	
}
