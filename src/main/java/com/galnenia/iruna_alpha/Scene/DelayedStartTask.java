package com.galnenia.iruna_alpha.Scene;

final class DelayedStartTask implements Runnable {
   final CharacterSelectScene owner;

   DelayedStartTask(CharacterSelectScene owner) {
       this.owner = owner;
   }
   /**
    * Constructs a GameScene, then reports to the owning CharacterSelectScene with true.
    */
   @Override
   public final void run() {
      new GameScene();
      CharacterSelectScene.onDelayedStart(this.owner, true);
   }
}
