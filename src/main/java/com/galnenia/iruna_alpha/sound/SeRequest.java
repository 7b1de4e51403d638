/*
 * Queue entry holding a SoundPool id and the remaining delay, which SePlayer.update reduces in
 * place.
 */
package com.galnenia.iruna_alpha.sound;

final class SeRequest {
    final SePlayer owner;
    int soundId;
    int delay;

    public SeRequest(SePlayer owner, int soundId, int delay) {
        this.owner = owner;
        this.soundId = soundId;
        this.delay = delay;
    }
}
