/*
 * Singleton that owns the SoundPool filled by SeLoadThread and schedules effects. enqueue maps an
 * effect id to its pool id and queues a SeRequest with a delay. update, called per frame, adds
 * frame time, and once 100 units have built up it starts at most one due request through a posted
 * SeStartTask and counts down the rest. playDelayed posts SePlayTask to loop effect 53 for
 * delayTicks; update counts this down, and stopQueued then posts SeStopTask. enqueue finds nothing
 * until startLoading has run, because soundCount is 0 before that.
 */
package com.galnenia.iruna_alpha.sound;

import android.media.SoundPool;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.skill.ItemData2;

import java.util.Iterator;
import java.util.LinkedList;

public final class SePlayer {
    private static SePlayer instance = new SePlayer();
    final String archiveName = "se.zip";
    SoundPool soundPool = null;
    /**
     * Effect ids parsed from file names; loadedIds holds the SoundPool id at the same index.
     */
    int[] soundIds = null;
    int[] loadedIds = null;
    int soundCount = 0;
    boolean loading = false;
    /**
     * Frame time built up since the last queue pass.
     */
    int elapsed = 0;
    boolean loaded = false;
    float volumeLeft;
    float volumeRight;
    int streamId;
    int sound53Id;
    private LinkedList<SeRequest> queue = new LinkedList<>();
    private boolean delayActive = false;
    private int delayTicks = 0;

    private SePlayer() {
        loading = false;
    }

    public static SePlayer getInstance() {
        return instance;
    }

    public final void setVolumes(float left, float right) {
        volumeLeft = left;
        volumeRight = right;
    }

    /**
     * Values of 1 or below are ignored. A larger value is the time the looping effect runs before
     * update stops it.
     */
    public final void playDelayed(int seLevel) {
        if (seLevel > 1) {
            delayTicks = seLevel;
            delayActive = true;
            ISFramework.getHandler().post(new SePlayTask(this));
        }
    }

    public final void enqueue(int seLevel, int delay) {
        // Holds at most 10 requests; further requests and unknown effect ids are silently dropped.
        if (9 >= queue.size()) {
            for (int i = 0; i < soundCount; i++) {
                if (seLevel == soundIds[i]) {
                    queue.add(new SeRequest(this, loadedIds[i], delay));
                    return;
                }
            }
        }
    }

    public final void play(ItemData2 itemData, int delay) {
        if (itemData != null) {
            int seLevel = itemData.getLevel();
            enqueue(seLevel, delay);
        }
    }

    public final void update() {
        Iterator<SeRequest> it;
        if (delayActive) {
            delayTicks -= (int) FrameClock.getFrameDelta();
        }
        // Also true when no loop was ever started, which is harmless because stopQueued acts only
        // while delayActive is set.
        if (delayTicks <= 0) {
            stopQueued();
        }
        elapsed += (int) FrameClock.getFrameDelta();
        if (elapsed >= 100) {
            boolean played = false;
            it = queue.iterator();
            while (it.hasNext()) {
                SeRequest entry = it.next();
                // The delay is checked before it is reduced. With passes every 100 units, a delay
                // of 250 goes to 150, 50 and -50, and the request plays on the fourth pass; a
                // delay of 0 plays on the first pass.
                if (!played && entry.delay <= 0) {
                    played = true;
                    int soundId = entry.soundId;
                    ISFramework.getHandler().post(new SeStartTask(this, soundId));
                    it.remove();
                } else {
                    entry.delay -= elapsed;
                }
            }
            elapsed = 0;
        }
    }

    public final void stopQueued() {
        if (delayActive) {
            ISFramework.getHandler().post(new SeStopTask(this));
            delayActive = false;
        }
    }

    /**
     * Clearing loaded makes the next startLoading rebuild the pool.
     */
    public final void release() {
        if (soundPool != null) {
            soundPool.release();
        }
        loaded = false;
    }

    public final void startLoading() {
        if (!loading) {
            try {
                SeLoadThread thread = new SeLoadThread(this, (byte)0);
                // Set before the thread starts so that repeated calls do not launch a second
                // loader; the thread clears it when it finishes.
                loading = true;
                thread.start();
            } catch (Exception e) {
                AppConstants.getZeroValue();
                NativeConnection.addLog("SE LoadErr: " + e);
                loading = false;
            }
        }
    }
}
