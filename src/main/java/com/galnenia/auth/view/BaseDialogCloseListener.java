package com.galnenia.auth.view;

import android.view.View;

import com.galnenia.auth.AuthManager;
import com.galnenia.auth.GoogleAuthError;
import com.galnenia.auth.util.HttpHelper;

/**
 * Close handler for base dialogs. It dismisses the current dialog, tells the AuthManager listener
 * that the player cancelled sign-in, then releases it, and leaves busy unchanged.
 */
final class BaseDialogCloseListener implements View.OnClickListener {
	final BaseAuthDialog owner;
	
	BaseDialogCloseListener(BaseAuthDialog owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(View view) {
		HttpHelper.log("CloseBottunClicked");
		owner.controller.dismissDialog();
		AuthManager.getInstance().notifyListener(GoogleAuthError.ERROR_PERMISSION_CANCELLED);
		AuthManager.getInstance().releaseListener();
	}
}
