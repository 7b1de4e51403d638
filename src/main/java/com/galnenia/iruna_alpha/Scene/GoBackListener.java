/*
 * Dialog button handler that ignores which button was pressed and has the owning MigrationScene
 * show dialog code 6.
 */
package com.galnenia.iruna_alpha.Scene;

import android.content.DialogInterface;

final class GoBackListener implements DialogInterface.OnClickListener {
   final MigrationScene scene;

   GoBackListener(MigrationScene scene) {
      this.scene = scene;
   }
   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.scene.showDialog(6);
   }
}
