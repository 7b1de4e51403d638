/*
 * Chooses when a list item is selected: on press, on tap release, or never.
 */
package com.galnenia.iruna_alpha.Menu;

public enum TouchState
{
  TOUCH_NONE, TOUCH_DOWN, TOUCH_UP;
}
