/*
 * Forwards a click to the owning RegisterDialog's controller through showQandA and ignores the
 * clicked view.
 */
package com.galnenia.auth.view;

import android.view.View;

final class QaClickListener implements View.OnClickListener {
	
	QaClickListener(final RegisterDialog owner) {
		this.owner = owner;
	}

	private final RegisterDialog owner;

	@Override
	public void onClick(final View v) {
		owner.controller.showQandA();
	}
}
