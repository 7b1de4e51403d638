/*
 * Ends text entry when the soft keyboard sends an editor action. It keeps the typed text as
 * `StringUtil.pendingText`, hides the keyboard and the edit view, and marks the input closed.
 */
package com.galnenia.iruna_alpha.input;

import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.galnenia.iruna_alpha.effect.GlGraphics;

final class EditorActionListener implements TextView.OnEditorActionListener {
   final SoftInputShower owner;

   EditorActionListener(SoftInputShower owner) {
      this.owner = owner;
   }

   @Override
   public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
      // The text is saved before the view is hidden, so game code can read the result after
      // closing.
      StringUtil.pendingText = StringUtil.editText.getText().toString();
      InputMethodManager manager = (InputMethodManager)GlGraphics.getContext().getSystemService("input_method");
      manager.hideSoftInputFromWindow(StringUtil.editText.getWindowToken(), 0);
      StringUtil.editText.setVisibility(4);
      StringUtil.setInputClosed(true);
      StringUtil.hideInput();
      // Returning true consumes the action, so the view does not run its own default handling.
      return true;
   }
}
