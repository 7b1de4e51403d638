/*
 * Empties the owning UpdateMailDialog's confirmField each time that field gains focus, so its
 * value must be typed again whenever the user returns to it.
 */
package com.galnenia.auth.view;

import android.view.View;

final class ClearOnFocusListener implements View.OnFocusChangeListener {
	
	ClearOnFocusListener(final UpdateMailDialog owner) {
		this.owner = owner;
	}

	private final UpdateMailDialog owner;

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			this.owner.confirmField.setText("");
		}
	}
}
