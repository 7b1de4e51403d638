/*
 * Abstract scene lifecycle: subclasses must supply load, unload, update, draw and touch handling,
 * while resume does nothing and back and key hooks return false.
 */
package com.galnenia.iruna_alpha.Scene;

import android.view.MotionEvent;

public abstract class BaseScene2 {
   public int stateCode = 0;

   public abstract void load();
   public abstract void unload();
   public abstract void update();
   public abstract void draw();
   public abstract void onTouch(MotionEvent e);

   public boolean onBackPressed(){
      return false;
   }
   public void onResume(){

   }
   public boolean onKeyDown(int keyCode){return false;}
   public boolean onKeyUp(int keyCode){return false;}
}
