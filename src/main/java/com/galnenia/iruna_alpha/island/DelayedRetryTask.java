package com.galnenia.iruna_alpha.island;

/**
 * When run, hands the stored key code to IslandScene.handleKey as a key press (up false).
 */
final class DelayedRetryTask implements Runnable {
  
  final IslandScene owner;
  
  final int index;

  DelayedRetryTask(IslandScene owner, int index) {
    this.owner = owner;
    this.index = index;
  }
  
  @Override
  public final void run() {
    owner.handleKey(index, false);
  }
}
