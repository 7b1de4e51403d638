/*
 * Dialog button handler that ignores which button was pressed and makes the owning MigrationScene
 * show dialog code 6.
 */
package com.galnenia.iruna_alpha.Scene;

import android.content.DialogInterface;

final class ReturnToTitleListener implements DialogInterface.OnClickListener {
   final MigrationScene scene;
   ReturnToTitleListener(MigrationScene scene) {
      this.scene = scene;
   }
   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.scene.showDialog(6);
   }
}
