/*
 * Reads AccountMenuDialog's pending flag: false shows the no-login alert, true opens dialog 10,
 * the update-mail form.
 */
package com.galnenia.auth.view;

import android.view.View;

final class ToggleActionListener implements View.OnClickListener {
	final AccountMenuDialog owner;
	
	ToggleActionListener(AccountMenuDialog owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(View v) {
		if (!owner.pending) {
			owner.controller.showLoginError();
		} else {
			owner.controller.showDialog(10);
		}
	}
}
