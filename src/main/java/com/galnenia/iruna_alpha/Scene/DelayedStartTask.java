package com.galnenia.iruna_alpha.Scene;

final class DelayedStartTask implements Runnable {
   final CharacterSelectScene owner;

   DelayedStartTask(CharacterSelectScene owner) {
       this.owner = owner;
   }
   /**
    * Constructs a GameScene, then lets the owning CharacterSelectScene enter the game.
    */
   @Override
   public final void run() {
      new GameScene();
      this.owner.enterGame = true;
   }
}
