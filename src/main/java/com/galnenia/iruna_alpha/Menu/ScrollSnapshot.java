/*
 * Holds a saved scroll position and a flag byte for its owning MenuManager.
 */
package com.galnenia.iruna_alpha.Menu;

public final class ScrollSnapshot
{
  final MenuManager owner;
  public int scrollPosition;
  public byte flags;

  public ScrollSnapshot(MenuManager owner)
  {
    this.owner = owner;
    this.scrollPosition = 0;
    this.flags = 0;
  }
}
