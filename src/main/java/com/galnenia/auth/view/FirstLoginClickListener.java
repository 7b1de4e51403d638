/*
 * Handles the first menu's login button by asking the owning dialog's controller to show dialog 4.
 */
package com.galnenia.auth.view;

import android.view.View;

final class FirstLoginClickListener implements View.OnClickListener {
	
	final FirstMenuView owner;
	
	FirstLoginClickListener(FirstMenuView owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		this.owner.controller.showDialog(4);
	}
}
