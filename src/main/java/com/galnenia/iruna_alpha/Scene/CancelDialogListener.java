/*
 * Dialog button handler that ignores the dialog and button index and asks the owning
 * MigrationScene to request character names.
 */
package com.galnenia.iruna_alpha.Scene;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {

   final MigrationScene scene;

   CancelDialogListener(MigrationScene scene) {
      this.scene = scene;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.scene.requestCharacterNames();
   }
}
