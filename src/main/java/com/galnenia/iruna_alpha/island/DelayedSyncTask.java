package com.galnenia.iruna_alpha.island;

/**
 * When run, calls GameScene.access$2100 with the stored index and false.
 */
final class DelayedSyncTask implements Runnable {
  
  final int index;
  
  final GameScene owner;

  DelayedSyncTask(GameScene owner, int index) {
    this.owner = owner;
    this.index = index;
  }
  
  @Override
  public final void run() {
    GameScene.access$2100(owner, index, false);
  }
}
