/*
 * Opens dialog 6, the password reset view, through the controller; the click is ignored while
 * busy.
 */
package com.galnenia.auth.view;

import android.view.View;

final class ModeSwitchListener implements View.OnClickListener {
	final AccountMenuDialog owner;
	
	ModeSwitchListener(AccountMenuDialog owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(View v) {
		owner.controller.showDialog(6);
	}
}
