/*
 * Shows a modal alert with the stored title and message when run. setCancelable(false) stops the
 * back key from dismissing it, so only the localized OK button closes it, and its null listener
 * does nothing more than close.
 */
package com.galnenia.iruna_alpha;

import android.app.AlertDialog;

final class AlertDialogTask implements Runnable {
    final String title;
    final String message;

    AlertDialogTask(String title, String message) {
        this.title = title;
        this.message = message;
    }

    @Override
    public final void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ISFramework.getInstance());
        builder.setTitle(this.title).setIcon(17301543).setMessage(this.message).setCancelable(false).setPositiveButton(ISFramework.getLocalizedString("ok"), null);
        builder.create();
        builder.show();
    }
}
