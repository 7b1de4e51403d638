/*
 * Runs on the main handler for stopQueued and stops the looping stream that SePlayTask last
 * started.
 */
package com.galnenia.iruna_alpha.sound;

final class SeStopTask implements Runnable {
    final SePlayer owner;

    SeStopTask(SePlayer owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.soundPool.stop(owner.streamId);
    }
}
