package com.galnenia.iruna_alpha.Scene;

import android.content.DialogInterface;

final class StartGameListener implements DialogInterface.OnClickListener {
   final MigrationScene scene;

   StartGameListener(MigrationScene scene) {
      this.scene = scene;
   }

   /**
    * State 5 is set before notice loads EXPLANATION_URL, whichever button was pressed.
    */
   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.scene.state = 5;
      this.scene.notice.showMessage(MigrationScene.EXPLANATION_URL);
   }
}
