/*
 * Tracks up to 15 touch pointers by pointer id from Android `MotionEvent`s. Each update moves the
 * pressed flags into the previous-frame array and rebuilds them from the event. `getState`
 * compares the two arrays to report DOWN, MOVE, UP or NON per slot. Positions stay at their last
 * values after release.
 */
package com.galnenia.iruna_alpha.input;

import android.view.MotionEvent;

import com.galnenia.iruna_alpha.CrashReporter;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.gl.Vector2;

public final class TouchState {
   private static boolean[] prevPressed = new boolean[15];
   private static boolean[] pressed;
   private static Vector2[] pointers;

   static {
      pressed = new boolean[15];
      pointers = new Vector2[15];

      for(int i = 0; i < 15; ++i) {
         pointers[i] = new Vector2();
      }

   }

   public static Vector2 getPointer(int index) {
      return pointers[index];
   }

   public static void updateFromEvent(MotionEvent event) {
      int i;
      for(i = 0; i < 15; ++i) {
         prevPressed[i] = pressed[i];
         pressed[i] = false;
      }

      // Action 1 (ACTION_UP) and 7 (ACTION_HOVER_MOVE) leave every slot released, because the
      // flags were just cleared.
      if (event.getAction() != 1 && event.getAction() != 7) {
         for(i = 0; i < event.getPointerCount() && i < 15; ++i) {
            try {
               int pointerId;
               // Pointer ids of 15 or more are ignored, which keeps array access in range.
               if ((pointerId = event.getPointerId(i)) < 15) {
                  pointers[pointerId].x = event.getX(i);
                  pointers[pointerId].y = event.getY(i) - GlGraphics.getOffsetY();
                  // the pointer lifted by ACTION_POINTER_UP counts as released
                  if (i == event.getActionIndex() && (event.getAction() & 255) == 6) {
                     pressed[pointerId] = false;
                  } else {
                     pressed[pointerId] = true;
                  }
               }
            } catch (IllegalArgumentException ignored) {
            } catch (Exception e) {
               CrashReporter.reportExceptionWithNote(e, "i = " + i);
            }
         }

      }
   }

   public static float getX(int index) {
      return pointers[index].x;
   }

   public static float getY(int index) {
      return pointers[index].y;
   }

   public static TouchAction getState(int index) {
      // For example, a slot pressed last update and not now reports UP. A slot pressed in both
      // reports MOVE.
      return prevPressed[index] ? (pressed[index] ? TouchAction.MOVE : TouchAction.UP) : (pressed[index] ? TouchAction.DOWN : TouchAction.NON);
   }
}
