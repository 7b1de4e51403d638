/*
 * Runnable that closes the MigrationScene's current dialog, if one is held, and then opens the
 * dialog picked by an action code from 1 to 13; any other code only closes the dialog. Code 11 is
 * the only one that also changes shared scene state.
 */
package com.galnenia.iruna_alpha.Scene;

final class DialogActionTask implements Runnable {
   final int action;
   final MigrationScene scene;

   DialogActionTask(MigrationScene scene, int action) {
      this.scene = scene;
       this.action = action;
   }

   @Override
   public final void run() {
      // The null check covers the case where the scene holds no dialog, so only the switch runs.
      if (this.scene.dialog != null) {
         this.scene.dialog.dismiss();
      }

      switch (this.action) {
         case 1:
            this.scene.showModelChangeInfoDialog();
            return;
         case 2:
            this.scene.showModelChangeChoiceDialog();
            return;
         case 3:
            this.scene.showCharacterMigrationNotice();
            return;
         case 4:
            this.scene.showMigrationMethodChoice();
            return;
         case 5:
            this.scene.showRunTermMigrationConfirm();
            return;
         case 6:
            this.scene.showMigrationIdInput();
            return;
         case 7:
            this.scene.showCommunicatingDialog();
            return;
         case 8:
            this.scene.showMigrationSuccessDialog();
            return;
         case 9:
            this.scene.showMigrationIdIssued();
            return;
         case 10:
            this.scene.showCodeErrorDialog();
            return;
         case 11:
            // State 4 is written before the error dialog is shown.
            this.scene.state = 4;
            this.scene.showMigrationErrorDialog();
            return;
         case 12:
            this.scene.showRestartMigrationDialog();
            return;
         case 13:
            // As the last case it needs no return, and the empty default simply ends run.
            this.scene.showCharacterDeletionWarning();
         default:
      }
   }
}
