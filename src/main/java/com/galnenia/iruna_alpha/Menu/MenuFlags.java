/*
 * Holds one boolean per TargetType before MAX, all false; initFlags must run before isFlagSet,
 * which indexes by ordinal.
 */
package com.galnenia.iruna_alpha.Menu;

public final class MenuFlags {
   private static boolean[] flags;

   public static void initFlags() {
      flags = new boolean[TargetType.MAX.ordinal()];

      for (int flag = 0; flag < TargetType.MAX.ordinal(); flag++) {
         flags[flag] = false;
      }
   }

   public static boolean isFlagSet(int type) {
      return flags[type];
   }
}
