/*
 * Plays one background track at a time through a single MediaPlayer. playInternal extracts
 * name.ogg from bgm/name.zip and writes it to a temporary cache file, because the player loads
 * from a file descriptor. Output volume is the user volume times volumeScale, and updateFade moves
 * volumeScale by fadeStep on each call, either fading out and then stopping or fading in. While
 * lockCount is nonzero, playInternal and requestPlay do nothing; setNext sets lockCount at its end
 * and unlock clears it. requestPlay records a pending track for playPending to start. pauseCount
 * counts nested pauses, and only the matching resume restarts the track.
 */
package com.galnenia.iruna_alpha.sound;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.CrashReporter;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUnzip;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.field.FieldMapManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public final class BgmPlayer {
    private static BgmPlayer instance = new BgmPlayer();
    private int lockCount = 0;
    private float volume;
    private float volumeScale;
    private String currentName;
    /**
     * 0 means no fade, 1 means fading out and then stopping, and 2 means fading in toward full
     * scale.
     */
    private int fadeState;
    private float fadeStep;
    /**
     * Number of outstanding pauses. resume restarts playback only when this returns to 0.
     */
    private int pauseCount;
    private String pendingName;
    private boolean pendingPlay;
    private boolean hasPending;
    private MediaPlayer player = new MediaPlayer();

    private BgmPlayer() {
        SharedPreferences prefs = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0);
        int vol = prefs.getInt("BGM_VOLUME", 100);
        // The preference is a percentage. For example, 80 becomes 0.8, and anything outside 0 to
        // 100 becomes silence.
        if (vol < 0 || vol > 100) {
            vol = 0;
        }
        // volumeScale is still 0 at this point, so the player itself stays silent until
        // applyVolume runs after a track starts.
        setVolume(vol * 0.01f);
        reset();
    }

    public static BgmPlayer getInstance() {
        return instance;
    }

    private void playInternal(String name, boolean loop, int fadeState) {
        if (lockCount != 0) {
            return;
        }
        if (name == null) {
            NativeConnection.addLog("Play2:filePath is Null");
        } else {
            StringBuilder path;
            // Skips reloading when the requested track is already playing; the same name that has
            // stopped is loaded again.
            if (!name.equals(currentName) || !player.isPlaying()) {
                boolean loopEnabled = loop;
                try {
                    path = new StringBuilder().append("bgm/").append(name).append(".zip");
                    byte[] data = NativeUnzip.getZipedFile(path.toString(), name + ".ogg");
                    if (data.length == 0) {
                        // An empty extraction for any other track deletes its archive from
                        // external storage; nothing new is loaded, and the code below starts
                        // whatever the player already holds.
                        if (!name.equals("00") && !name.equals("0")) {
                            File f = new File(AppConstants.externalDataDir + File.separator + path.toString());
                            if (f.exists()) {
                                f.delete();
                            }
                        } else {
                            // The default track falls back to the bundled raw resource.
                            try {
                                player.reset();
                                player.release();
                                currentName = name;
                            } catch (IllegalStateException e) {
                                CrashReporter.reportException(e);
                            }
                            Activity activity = ISFramework.getActivity();
                            player = MediaPlayer.create(activity, 2131034112);
                            player.setLooping(loopEnabled);
                        }
                    } else {
                        try {
                            // The player keeps its own copy of the file descriptor, so the temp
                            // file is deleted once the load succeeds or fails. deleteOnExit
                            // removes one left behind only when the VM exits.
                            File tmpFile = File.createTempFile("tmp", ".ogg", ISFramework.getActivity().getApplicationContext().getCacheDir());
                            tmpFile.deleteOnExit();
                            FileOutputStream fos = new FileOutputStream(tmpFile);
                            fos.write(data);
                            fos.close();
                            FileInputStream fis = new FileInputStream(tmpFile);
                            try {
                                try {
                                    player.reset();
                                } catch (IllegalStateException e) {
                                    CrashReporter.reportExceptionWithNote(e, "bgm reset");
                                    // If reset throws, a fresh player replaces the old one, so
                                    // setDataSource has a usable instance.
                                    player = new MediaPlayer();
                                }
                                player.setDataSource(fis.getFD());
                                player.prepare();
                                player.setLooping(loopEnabled);
                                applyVolume(volumeScale);
                                currentName = name;
                            } finally {
                                fis.close();
                                tmpFile.delete();
                            }
                        } catch (Exception e) {
                            // A load failure also deletes the archive file on external storage.
                            CrashReporter.reportExceptionWithNote(e, path.toString());
                            File f = new File(AppConstants.externalDataDir + File.separator + path.toString());
                            if (f.exists()) {
                                f.delete();
                            }
                        }
                    }
                } catch (Exception e) {
                    CrashReporter.reportExceptionWithNote(e, "setBGM" + name);
                }
                // Every load starts from the beginning, adopts the caller's fade state and clears
                // outstanding pauses.
                player.seekTo(0);
                player.start();
                this.fadeState = fadeState;
                applyVolume(volumeScale);
                pauseCount = 0;
                KeyguardManager km = (KeyguardManager) GlGraphics.getContext().getSystemService(Context.KEYGUARD_SERVICE);
                // While the keyguard is locked, the track is paused right after starting, so
                // pauseCount is 1 and one resume is needed.
                if (km.inKeyguardRestrictedInputMode()) {
                    pauseInternal();
                }
            }
        }
    }

    private void applyVolume(float scale) {
        player.setVolume(volume * scale, volume * scale);
    }

    private void pauseInternal() {
        pauseCount++;
        try {
            player.pause();
        } catch (IllegalStateException e) {
            CrashReporter.reportException(e);
        }
    }

    public final void setVolume(float vol) {
        volume = vol;
        player.setVolume(volumeScale * volume, volumeScale * volume);
    }

    /**
     * With type 1 the track is named by the decimal result of lookupArea; for example, folder 12
     * plays bgm/12.zip. lockCount is cleared first so playInternal is not blocked, and the
     * caller's value is installed only at the end. Other types fade out when fadeOut is 1 and
     * otherwise stop now. Any pending requestPlay is dropped.
     */
    public final void setNext(int areaId, int type, int fadeOut, int lockCount) {
        if (type == 1) {
            String bgmName = null;
            if (areaId != -1) {
                int folder = FieldMapManager.getInstance().lookupArea(areaId);
                bgmName = String.format("%d", folder);
            }
            if (fadeOut == 1) {
                this.lockCount = 0;
                // A fade-in raises volumeScale from its current value, not from 0.
                fadeState = 2;
            } else {
                this.lockCount = 0;
                volumeScale = 1.0f;
                fadeState = 0;
            }
            if (bgmName == null) {
                NativeConnection.addLog("setNextBGM:bgmName is Null");
            }
            playInternal(bgmName, true, fadeState);
            applyVolume(volumeScale);
        } else if (fadeOut == 1) {
            fadeState = 1;
        } else {
            stop();
        }
        this.lockCount = lockCount;
        hasPending = false;
    }

    public final void play(String filePath, boolean loop) {
        if (filePath == null) {
            NativeConnection.addLog("Play1:filePath is Null");
        }
        playInternal(filePath, loop, 0);
    }

    public final void reset() {
        stop();
        currentName = "";
        fadeState = 0;
        // At 0.02 per updateFade call, a full fade between 0 and 1 takes about 50 calls.
        fadeStep = 0.02f;
        volumeScale = 1.0f;
        lockCount = 0;
        pauseCount = 0;
        pendingName = "";
        pendingPlay = false;
        hasPending = false;
    }

    /**
     * Returns true when the track was recorded for playPending, and false when playback is locked
     * or the same track is already playing.
     */
    public final boolean requestPlay(String name, boolean loop) {
        if (lockCount == 0) {
            if (!name.equals(currentName) || !player.isPlaying()) {
                pendingName = name;
                pendingPlay = loop;
                hasPending = true;
                return true;
            }
        }
        return false;
    }

    /**
     * Also forces volumeScale to 1, which ends any fade in progress.
     */
    public final void playPending() {
        if (hasPending) {
            play(pendingName, pendingPlay);
            volumeScale = 1.0f;
            applyVolume(volumeScale);
        }
    }

    public final void unlock() {
        lockCount = 0;
    }

    /**
     * Expected to run once per frame. Example: fading out from 1.0 by 0.02 passes below 0 after
     * about 51 calls, clamps to 0 and stops the track.
     */
    public final void updateFade() {
        if (fadeState != 0) {
            if (fadeState == 1) {
                volumeScale -= fadeStep;
                if (volumeScale < 0.0f) {
                    volumeScale = 0.0f;
                    fadeState = 0;
                    stop();
                }
            } else if (fadeState == 2) {
                volumeScale += fadeStep;
                if (volumeScale > 1.0f) {
                    volumeScale = 1.0f;
                    fadeState = 0;
                }
            }
            applyVolume(volumeScale);
        }
    }

    /**
     * Also drops any pending requestPlay.
     */
    public final void stop() {
        player.stop();
        hasPending = false;
    }

    /**
     * Clears currentName to null, unlike reset, which sets it to an empty string.
     */
    public final void release() {
        currentName = null;
        player.release();
    }

    public final void pause() {
        pauseInternal();
    }

    /**
     * A call without a matching pause clamps the counter at 0. Playback restarts only if a track
     * name was set.
     */
    public final void resume() {
        pauseCount--;
        if (pauseCount == 0) {
            if (currentName.length() > 0) {
                player.start();
            }
        } else if (pauseCount < 0) {
            pauseCount = 0;
        }
    }
}
