package com.galnenia.iruna_alpha.island;

import com.galnenia.iruna_alpha.Scene.GameScene;

/**
 * When run, calls GameScene.handleKey with the stored index and false.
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
    owner.handleKey(index, false);
  }
}
