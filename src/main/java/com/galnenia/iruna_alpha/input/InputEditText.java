/*
 * Edit text used for in-game text entry. It intercepts the back key before the IME to close the
 * input and discard the text. Key down and up events are passed to the normal handling and
 * reported as consumed unless `GameConfig.inputMode` is 1.
 */
package com.galnenia.iruna_alpha.input;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.galnenia.iruna_alpha.GameConfig;

final class InputEditText extends EditText {
   final SoftInputShower owner;
   final InputMethodManager inputMethodManager;

   InputEditText(SoftInputShower owner, Context context, InputMethodManager manager) {
      super(context);
      this.owner = owner;
      this.inputMethodManager = manager;
   }

   @Override
   public final boolean onKeyDown(int keyCode, KeyEvent event) {
      super.onKeyDown(keyCode, event);
      return GameConfig.inputMode != 1;
   }

   @Override
   public final boolean onKeyPreIme(int keyCode, KeyEvent event) {
      // Any key press sets `StringUtil.keyPressed`, which `TouchListener` clears on touch.
      boolean handled = true;
      if (!StringUtil.keyPressed) {
         StringUtil.keyPressed = true;
      }

      // back key closes the input
      if (keyCode == 4) {
         this.inputMethodManager.hideSoftInputFromWindow(StringUtil.editText.getWindowToken(), 0);
         StringUtil.editText.setVisibility(4);
         StringUtil.setInputClosed(true);
         StringUtil.pendingText = "";
         StringUtil.hideInput();
      } else {
         // Both branches yield false, so keys other than BACK continue on to the IME and the view.
         handled = GameConfig.inputMode == 1 ? false : false;
      }

      return handled;
   }

   @Override
   public final boolean onKeyUp(int keyCode, KeyEvent event) {
      super.onKeyUp(keyCode, event);
      return GameConfig.inputMode != 1;
   }
}
