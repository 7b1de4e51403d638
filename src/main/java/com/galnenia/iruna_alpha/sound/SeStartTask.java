package com.galnenia.iruna_alpha.sound;

final class SeStartTask implements Runnable {
    final SePlayer owner;
    final int soundId;

    SeStartTask(SePlayer owner, int soundId) {
        this.owner = owner;
        this.soundId = soundId;
    }

    @Override
    public final void run() {
        // Plays the loaded sound once at the current volumes.
        owner.soundPool.play(soundId, owner.volumeLeft, owner.volumeRight, 0, 0, 1.0f);
    }
}
