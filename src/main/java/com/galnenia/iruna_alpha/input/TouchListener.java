/*
 * Clears the pressed-key flag set by `InputEditText` whenever the edit view is touched, and
 * returns false so the touch still reaches the view.
 */
package com.galnenia.iruna_alpha.input;

import android.view.MotionEvent;
import android.view.View;

import com.galnenia.iruna_alpha.GameConfig;

final class TouchListener implements View.OnTouchListener {
   final SoftInputShower owner;

   TouchListener(SoftInputShower owner) {
      this.owner = owner;
   }

   @Override
   public final boolean onTouch(View view, MotionEvent event) {
      if (StringUtil.keyPressed) {
         StringUtil.keyPressed = false;
      }

      if (GameConfig.inputMode == 1) {
      }

      return false;
   }
}
