/*
 * Handles the first menu's Q&A button by asking the dialog's controller to show the Q&A screen.
 */
package com.galnenia.auth.view;

import android.view.View;

final class QaClickListener2 implements View.OnClickListener {
	
	final FirstMenuView owner;
	
	QaClickListener2(FirstMenuView owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		this.owner.controller.showQandA();
	}
}
