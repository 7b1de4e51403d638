package com.galnenia.iruna_alpha.island;

/**
 * When run, calls IslandScene.access$2100 with the stored index and false.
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
    IslandScene.access$2100(owner, index, false);
  }
}
