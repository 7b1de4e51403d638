/*
 * Dialog button handler that ignores which button was pressed and has the owning MigrationScene
 * show dialog code 3.
 */
package com.galnenia.iruna_alpha.Scene;

import android.content.DialogInterface;

final class OpenMenuListener implements DialogInterface.OnClickListener {

   final MigrationScene scene;
   OpenMenuListener(MigrationScene scene) {
      this.scene = scene;
   }
   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.scene.showDialog(3);
   }
}
