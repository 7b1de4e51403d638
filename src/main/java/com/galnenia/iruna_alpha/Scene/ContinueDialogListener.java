/*
 * Dialog button handler that ignores which button was pressed and hands its owning MigrationScene
 * to the static onDialogDismissed callback.
 */
package com.galnenia.iruna_alpha.Scene;

import android.content.DialogInterface;

final class ContinueDialogListener implements DialogInterface.OnClickListener {

    final MigrationScene scene;
    ContinueDialogListener(MigrationScene scene) {
        this.scene = scene;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MigrationScene.onDialogDismissed(this.scene);
    }
}
