/*
 * Asks the owning UpdateMailDialog's controller to show dialog 9 when clicked, without reading or
 * clearing the dialog's fields.
 */
package com.galnenia.auth.view;

import android.view.View;

final class UpdateMailCancelListener implements View.OnClickListener {

	UpdateMailCancelListener(final UpdateMailDialog owner) {
		this.owner = owner;
	}
	
	private final UpdateMailDialog owner;
	
    @Override
	public void onClick(View v) {
        owner.controller.showDialog(9);
    }
}
