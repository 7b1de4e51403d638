/*
 * Dialog button handler that copies the scene's migrationCode to the system clipboard, using the
 * text ClipboardManager obtained from the GlGraphics context, and then calls
 * MigrationScene.onDialogDismissed for that scene.
 */
package com.galnenia.iruna_alpha.Scene;

import android.content.DialogInterface;
import android.text.ClipboardManager;

import com.galnenia.iruna_alpha.effect.GlGraphics;

final class CopyClipboardListener implements DialogInterface.OnClickListener {
   final MigrationScene scene;
   CopyClipboardListener(MigrationScene scene) {
      this.scene = scene;
   }
   @Override
   public final void onClick(DialogInterface dialog, int which) {
      ((ClipboardManager)GlGraphics.getContext().getSystemService("clipboard")).setText(this.scene.migrationCode);
      MigrationScene.onDialogDismissed(this.scene);
   }
}
