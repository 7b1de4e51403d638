/*
 * Confirms the migration code entry: copies the EditText contents into the scene's migrationCode,
 * then opens dialog 7 and starts the code check, or opens dialog 10 instead.
 */
package com.galnenia.iruna_alpha.Scene;

import android.content.DialogInterface;
import android.widget.EditText;

final class PasswordConfirmListener implements DialogInterface.OnClickListener {
   final MigrationScene scene;
   final EditText input;
   PasswordConfirmListener(MigrationScene scene, EditText input) {
      this.scene = scene;
      this.input = input;
   }
   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.scene.migrationCode = this.input.getText().toString();
      // Only the length is checked: "abc1234" passes, while "abc123" or an empty entry goes to
      // dialog 10.
      if (this.scene.migrationCode != null && this.scene.migrationCode.length() == 7) {
         this.scene.showDialog(7);
         this.scene.checkMigrationCode();
      } else {
         this.scene.showDialog(10);
      }
   }
}
