/*
 * Dialog button handler that ignores which button was pressed and passes the owning MigrationScene
 * to the static onDialogDismissed callback.
 */
package com.galnenia.iruna_alpha.Scene;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {

   final MigrationScene scene;

   DismissListener(MigrationScene scene) {
      this.scene = scene;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      MigrationScene.onDialogDismissed(this.scene);
   }
}
