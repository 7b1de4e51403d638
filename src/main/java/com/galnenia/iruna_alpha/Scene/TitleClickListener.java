/*
 * Dialog button handler held by an AuthCancelDialog that, whichever button is pressed, switches
 * the SceneManager to a new ExitCountdownScene without using its owner.
 */
package com.galnenia.iruna_alpha.Scene;

import android.content.DialogInterface;

import com.galnenia.iruna_alpha.SceneManager;

final class TitleClickListener implements DialogInterface.OnClickListener {
   final AuthCancelDialog owner;

   TitleClickListener(AuthCancelDialog owner) {
      this.owner = owner;
   }
   @Override
   public final void onClick(DialogInterface dialog, int which) {
      SceneManager.getInstance().changeScene(new ExitCountdownScene());
   }
}
