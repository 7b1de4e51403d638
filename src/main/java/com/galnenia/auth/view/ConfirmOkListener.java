package com.galnenia.auth.view;

import android.view.View;

import com.galnenia.auth.GalneniaAuthManager;

/**
 * Closes the dialog and then releases the manager's listener, so OK ends the flow.
 */
final class ConfirmOkListener implements View.OnClickListener {
	
	ConfirmOkListener(final ConfirmMailDialog owner) {
		this.owner = owner;
	}
	
	private final ConfirmMailDialog owner;

	@Override
	public void onClick(View v) {
		this.owner.controller.dismissDialog();
		GalneniaAuthManager.getInstance().releaseListener();
	}
	
}
