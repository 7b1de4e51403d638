/*
 * Runnable that shows the text input for a request carrying max length, color, initial text and
 * input type. On its first run it creates the shared `InputEditText` in `StringUtil`, wires the
 * editor-action and touch listeners, and adds the view to the activity. Every run then resets the
 * input state, applies the request's settings, makes the view visible and focused, and asks the
 * IME to show. The listeners it installs later close the input again.
 */
package com.galnenia.iruna_alpha.input;

import android.text.InputFilter;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.effect.GlGraphics;

final class SoftInputShower implements Runnable {
   final int maxLength;
   final int textColor;
   final String text;
   final int inputType;

   SoftInputShower(int maxLength, int textColor, String text, int inputType) {
      this.maxLength = maxLength;
      this.textColor = textColor;
      this.text = text;
      this.inputType = inputType;
   }

   @Override
   public final void run() {
      InputMethodManager manager = (InputMethodManager)GlGraphics.getContext().getSystemService("input_method");
      // The view is created once and reused, so later runs only change its filters, color, text
      // and type.
      if (StringUtil.editText == null) {
         StringUtil.editText = new InputEditText(this, GlGraphics.getContext(), manager);
         StringUtil.editText.setOnEditorActionListener(new EditorActionListener(this));
         StringUtil.editText.setOnTouchListener(new TouchListener(this));
         manager.hideSoftInputFromWindow(StringUtil.editText.getWindowToken(), 0);
         StringUtil.editText.setSingleLine(true);
         // The device model is compared exactly against `StringUtil.smallModels`. A match gives a
         // transparent background and a view half as tall as the GL view, and sets `halfHeight`
         // for other code.
         String model = StringUtil.getDeviceModel();
         boolean matched = false;

         // listed models get a transparent, half-height input view
         for(int i = 0; i < StringUtil.smallModels.length; ++i) {
            if (model.equals(StringUtil.smallModels[i])) {
               StringUtil.editText.setBackgroundColor(0);
               ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(GlGraphics.getViewWidth(), GlGraphics.getViewHeight() / 2);
               ISFramework.getInstance().addContentView(StringUtil.editText, params);
               // Setting the index to the array length ends the loop after the first match.
               i = StringUtil.smallModels.length;
               StringUtil.halfHeight = true;
               matched = true;
            }
         }

         if (!matched) {
            StringUtil.editText.setBackgroundColor(2130706432);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(GlGraphics.getViewWidth(), GlGraphics.getViewHeight());
            ISFramework.getInstance().addContentView(StringUtil.editText, params);
            StringUtil.halfHeight = false;
         }
      }

      // Input state is reset before the new text is set, so nothing from the previous session
      // carries over.
      StringUtil.resetInput();
      StringUtil.editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(this.maxLength)});
      StringUtil.editText.setTextColor(this.textColor);
      // Null initial text becomes an empty field.
      StringUtil.editText.setText(this.text != null ? this.text : "");
      StringUtil.editText.setInputType(this.inputType);
      StringUtil.editText.setVisibility(0);
      StringUtil.editText.requestFocus();
      manager.showSoftInput(StringUtil.editText, 0);
      StringUtil.setInputShowing(true);
   }
}
