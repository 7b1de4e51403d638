/*
 * Handles the first menu's register button by asking the owning dialog's controller to show dialog
 * 2.
 */
package com.galnenia.auth.view;

import android.view.View;

final class RegisterClickListener implements View.OnClickListener {
	
	final FirstMenuView owner;
	
	RegisterClickListener(FirstMenuView owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v) {
		this.owner.controller.showDialog(2);
	}
}
