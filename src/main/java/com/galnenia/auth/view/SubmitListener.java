/*
 * Logs the click and asks the owning PasswordResetView's controller to show dialog 9, without
 * reading any field of the view.
 */
package com.galnenia.auth.view;

import android.view.View;

import com.galnenia.auth.util.HttpHelper;

final class SubmitListener implements View.OnClickListener {

	SubmitListener(final PasswordResetView owner) {
		this.owner = owner;
	}
	
	private final PasswordResetView owner;
	
    @Override
	public void onClick(View v) {
        HttpHelper.log("SubmitBottunClicked");
        owner.controller.showDialog(9);
    }
}
