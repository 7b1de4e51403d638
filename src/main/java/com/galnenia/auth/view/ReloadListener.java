/*
 * Reopens the login form in the controller's recorded mode, 4 or 7.
 */
package com.galnenia.auth.view;

import android.view.View;

final class ReloadListener implements View.OnClickListener {
	final AccountMenuDialog owner;
	
	ReloadListener(AccountMenuDialog owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(View v) {
		owner.controller.showCurrentDialog();
	}
}
