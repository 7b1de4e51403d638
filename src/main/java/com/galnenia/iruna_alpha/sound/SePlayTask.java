/*
 * Runs on the main handler for playDelayed. It stops the stream recorded in streamId, then starts
 * effect 53 at the current volumes with a loop count of -1, which SoundPool plays until stopped,
 * and stores the new stream id for SeStopTask.
 */
package com.galnenia.iruna_alpha.sound;

final class SePlayTask implements Runnable {
    final SePlayer owner;

    SePlayTask(SePlayer owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.soundPool.stop(owner.streamId);
        owner.streamId = owner.soundPool.play(owner.sound53Id, owner.volumeLeft, owner.volumeRight, 0, -1, 1.0f);
    }
}
