/*
 * Holds global button state as static flags. `press` and `release` set or clear flags for D-pad
 * key codes 19–22 and shoulder codes 102/103. A separate trigger mechanism lets `defer` request a
 * one-shot trigger that becomes visible only at the next `flushDeferred`. A lock value gates input
 * through `isUnlocked`.
 */
package com.galnenia.iruna_alpha.input;

public final class KeyState {
   public static byte pressButton;
   public static byte releaseButton;
   public static byte buttonUp;
   public static byte buttonDown;
   public static byte buttonR1;
   public static byte buttonL1;
   public static byte buttonLeft;
   public static byte padExtra1;
   public static byte padExtra2;
   public static byte padExtra3;
   private static boolean triggered;
   private static boolean latched;
   private static int lockValue;
   private static boolean deferred;

   static {
      pressButton = releaseButton = buttonUp = buttonDown = buttonR1 = buttonL1 = buttonLeft = padExtra1 = padExtra2 = padExtra3 = 0;
      triggered = false;
      latched = false;
      lockValue = 0;
      deferred = false;
   }

   public static void press(int keyCode) {
      switch(keyCode) {
      // Per Android's `KeyEvent` codes: 19 and 20 are D-pad up and down, 21 (left) drives
      // `releaseButton`, 22 (right) drives `pressButton`, and 102 and 103 are L1 and R1.
      case 19:
         buttonUp = 1;
         break;
      case 20:
         buttonDown = 1;
         break;
      case 21:
         releaseButton = 1;
         break;
      case 22:
         pressButton = 1;
         break;
      case 102:
         buttonL1 = 1;
         break;
      case 103:
         buttonR1 = 1;
      }

   }

   public static boolean isTriggered() {
      return triggered;
   }

   public static void clearTriggered() {
      triggered = false;
   }

   public static void release(int keyCode) {
      switch(keyCode) {
      case 19:
         buttonUp = 0;
         break;
      case 20:
         buttonDown = 0;
         break;
      case 21:
         releaseButton = 0;
         break;
      case 22:
         pressButton = 0;
         break;
      case 102:
         buttonL1 = 0;
         break;
      case 103:
         buttonR1 = 0;
      }

   }

   /**
    * `triggered` lasts only until the next flush, so a `defer` shows as triggered for exactly one
    * flush-to-flush interval. `latched` stays set until `clearLatched` is called.
    */
   public static void flushDeferred() {
      triggered = false;
      if (deferred) {
         deferred = false;
         triggered = true;
         latched = true;
      }

   }

   public static void setLock(int value) {
      lockValue = value;
   }

   public static void defer() {
      deferred = true;
   }

   public static boolean isLatched() {
      return latched;
   }

   public static void clearLatched() {
      latched = false;
   }

   /**
    * Any nonzero value passed to `setLock` reports locked until the lock is set back to 0.
    */
   public static boolean isUnlocked() {
      return lockValue == 0;
   }
}
